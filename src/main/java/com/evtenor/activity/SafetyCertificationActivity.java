/*
 * Collects a child's name, sex and birthday plus the user's relationship to the child, asks the
 * server to check them against the kindergarten passed in the intent, and on a match opens
 * SafetyCertificationSecondActivity. initView binds the views and reads "kinderModel". initData
 * registers the listeners and builds two single-group expandable lists whose child taps set
 * mChildSex and mChildRelation; the date dialog sets mBirthday. onClick sends CheckChildInfoReq
 * only when Client reports a connection, and update handles the reply or a network error. A
 * 60-second Timer dismisses the dialog if nothing arrives, and onDestroy unregisters both
 * listeners and cancels it.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 安全认证：填写孩子信息并校验
 */
public class SafetyCertificationActivity extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener {

	/**
	 * Read from the "kinderModel" intent extra; its kindergarten id goes into the request, and the
	 * model is forwarded unchanged to the next screen.
	 */
	private KindergartenModel mKinderModel;
	/**
	 * Static, so it is shared by every instance of this class. checkChildInfoReq overwrites it and
	 * update reads it when storing and forwarding the name.
	 */
	private static String mBabyName;
	private EditText mChildName;
	private Button mBtnNext;
	private ExpandableListView exListViewSex;
	private ExpandableListView exListViewRelation;
	private TextView mTextBirthday;
	private RelativeLayout mRelBirthday;
	private RegisterExpendListViewAdapter sexAdapter;
	/**
	 * Holds one RegisterSelectBean whose group name starts as a prompt and is replaced by the
	 * chosen option.
	 */
	private ArrayList<RegisterSelectBean> sexList;
	private RegisterExpendListViewAdapter relationAdapter;
	private ArrayList<RegisterSelectBean> relationList;
	/**
	 * Null until a sex row is tapped; checkChildInfoReq rejects it while empty.
	 */
	private String mChildSex;
	/**
	 * Not sent in the check request; it is only forwarded to the next screen.
	 */
	private String mChildRelation;
	private CustomProgressDialog mProgressDialog;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private AlertDialog dialogBirthday;
	/**
	 * Text returned by DialogUtil's confirm callback, sent to the server without changes.
	 */
	private String mBirthday;
	private final String TAG = getClass().getSimpleName();

	@Override
	public void initView() {
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15);
		mChildName = (EditText) findViewById(R.id.register_first_child_name);
		mBtnNext = (Button) findViewById(R.id.register_first_home_btn_next);
		mBtnNext.setOnClickListener(this);
		setTitleText(getResString(R.string.login_home_btn_safeauth));

		exListViewSex = (ExpandableListView) findViewById(R.id.register_first_expendList_sex);
		exListViewRelation = (ExpandableListView) findViewById(R.id.register_first_expendList_relationShip);
		mTextBirthday = (TextView) findViewById(R.id.register_first_child_birthday_tv);
		mRelBirthday = (RelativeLayout) findViewById(R.id.register_first_child_birthday_rel);
		mRelBirthday.setOnClickListener(this);
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra(
				"kinderModel");
		// Cleared on entry; this activity does not set it back.
		MyUserUtil.setCanExit(false);
	}

	@Override
	public void initData() {
		// 30: 全局错误, 207: 校验孩子信息响应
		EventCenter.addEventUpdateListener(Source.NET_ERROR,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckChildInfoRes, this);
		// Both lists are built after the listeners are registered.
		initSexExpendLv();
		initRelationExpendLv();
	}

	private void initSexExpendLv() {
		String[] arrays = getResources().getStringArray(
				R.array.register_sex_array);
		// A single group whose title begins as the select-sex prompt and whose children are the
		// strings from register_sex_array.
		RegisterSelectBean registerSelectBean = new RegisterSelectBean();
		registerSelectBean
				.setGroupName(getResString(R.string.register_select_sex));
		registerSelectBean.setListSelects(arrays);

		sexAdapter = new RegisterExpendListViewAdapter(
				SafetyCertificationActivity.this);
		sexList = new ArrayList<RegisterSelectBean>();
		sexList.add(registerSelectBean);
		sexAdapter.setReisterList(sexList);
		exListViewSex.setAdapter(sexAdapter);
		exListViewSex
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						((RegisterSelectBean) sexAdapter
								.getGroup(groupPosition)).setExpend(true);
						ViewUtils
								.setExListViewHeight(SafetyCertificationActivity.this.exListViewSex);
						sexAdapter.notifyDataSetChanged();
					}
				});
		exListViewSex
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						((RegisterSelectBean) sexAdapter
								.getGroup(groupPosition)).setExpend(false);
						ViewUtils
								.setExListViewHeight(SafetyCertificationActivity.this.exListViewSex);
						sexAdapter.notifyDataSetChanged();
					}
				});

		/**
		 * 子选项点击事件
		 */
		exListViewSex
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// Collapses the group, then writes the picked option into the group name;
						// tapping child 1 makes the header read arrays[1], and mChildSex is read
						// back from that header. Returning false leaves the click unconsumed.
						exListViewSex.collapseGroup(groupPosition);
						sexList.get(groupPosition).setGroupName(
								sexList.get(groupPosition).getSingleContant(
										childPosition));
						mChildSex = sexList.get(groupPosition).getGroupName();
						sexAdapter.notifyDataSetChanged();
						return false;
					}
				});

	}

	/**
	 * Same pattern as initSexExpendLv, using register_relation_array; a tap stores the choice in
	 * mChildRelation.
	 */
	private void initRelationExpendLv() {
		String[] arrays = getResources().getStringArray(
				R.array.register_relation_array);
		RegisterSelectBean registerSelectBean = new RegisterSelectBean();
		registerSelectBean
				.setGroupName(getResString(R.string.register_select_relationship));
		registerSelectBean.setListSelects(arrays);

		relationAdapter = new RegisterExpendListViewAdapter(
				SafetyCertificationActivity.this);
		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(registerSelectBean);
		relationAdapter.setReisterList(relationList);
		exListViewRelation.setAdapter(relationAdapter);
		exListViewRelation
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						((RegisterSelectBean) relationAdapter
								.getGroup(groupPosition)).setExpend(true);
						ViewUtils
								.setExListViewHeight(SafetyCertificationActivity.this.exListViewRelation);
						relationAdapter.notifyDataSetChanged();
					}
				});
		exListViewRelation
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						((RegisterSelectBean) relationAdapter
								.getGroup(groupPosition)).setExpend(false);
						ViewUtils
								.setExListViewHeight(SafetyCertificationActivity.this.exListViewRelation);
						relationAdapter.notifyDataSetChanged();
					}
				});
		exListViewRelation
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						exListViewRelation.collapseGroup(groupPosition);
						relationList.get(groupPosition).setGroupName(
								relationList.get(groupPosition)
										.getSingleContant(childPosition));
						mChildRelation = relationList.get(groupPosition)
								.getGroupName();
						relationAdapter.notifyDataSetChanged();

						return false;
					}
				});
	}

	// 选择出生日期
	private void datePickerDialog() {
	    // Confirm stores the chosen birthday and shows it; cancel does nothing, so an earlier
	    // choice is kept.
	    DialogUtil dialogUtil = new DialogUtil(this);
	    dialogUtil.birthDayNumberPickerDialog("请选择出生日期", "确定", "取消", new DialogUtil.ClickNumberPickerYes() {
	      @Override
	      public void onClickNumberPickerYes(String birthday) {
	        Log.e(TAG, "xuanze shi " + birthday);
	        mBirthday = birthday;
	        mTextBirthday.setText(mBirthday);
	      }
	    }, new DialogUtil.ClickNo() {
	      @Override
	      public void onClickNo() {

	      }
	    });
	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_first_child_birthday_rel:
			datePickerDialog();
			break;
		case R.id.register_first_home_btn_next:
			// The connection state comes from Client, not from a network check; the timeout is
			// started before validation runs.
			if (Client.getInstance().isConnection()) {
				setTimerDialog();
				checkChildInfoReq();
			} else {
				T.showShort(context, R.string.login_can_not);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验孩子信息
	 */
	private void checkChildInfoReq() {
		// The checks run in order (name, sex, birthday, relationship), and the first empty value
		// stops the request with its own toast.
		mBabyName = mChildName.getText().toString().trim();
		Log.e(TAG, "babyName:" + mBabyName);
		if (TextUtils.isEmpty(mBabyName)) {
			showToast(R.string.register_toast_chird_name);
			return;
		}
		if (TextUtils.isEmpty(mChildSex)) {
			showToast(R.string.register_select_sex);
			return;
		}
		if (TextUtils.isEmpty(mBirthday)) {
			showToast(R.string.register_select_date);
			return;
		}
		if (TextUtils.isEmpty(mChildRelation)) {
			showToast(R.string.register_select_relationship);
			return;
		}
		Packet body = null;
		HfProtocol.CheckChildInfoReq.Builder ci = HfProtocol.CheckChildInfoReq.newBuilder();
		ci.setKindergartenId(mKinderModel.getKindergartenId());
		ci.setBabyBirthday(mBirthday);
		ci.setBabyName(mBabyName);
		// The sex flag is true only when the selected text equals "男孩" exactly; every other option
		// sends false.
		if ("男孩".equals(mChildSex)) {
			ci.setBabySex(true);
		} else {
			ci.setBabySex(false);
		}
		body = new Packet(ProtoIncPB.CMD_CheckChildInfoReq);
		body.setBody(ci.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(body));
		// The dialog appears only after dispatch; validation failures return before this point.
		showLoadingProgressDialog();
		Log.e(TAG, "babyName3:" + mBabyName);
	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "babyName4:" + mBabyName);
		switch (event.getId()) {
		case ProtoIncPB.CMD_CheckChildInfoRes:
			Packet packet = ((PacketEvent) event).getPacket();
			HfProtocol.CheckChildInfoRes checkChildInfoRes;
			try {
				checkChildInfoRes = HfProtocol.CheckChildInfoRes.parseFrom(packet
						.getBody());
				Log.e(TAG,
						"CheckChildInfoRes:"
								+ checkChildInfoRes.getBabyListList().size()
								+ checkChildInfoRes.getBabyListCount());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
				// A non-zero baby list count counts as a match. The name is saved in MyUserUtil
				// and in the user DAO, keyed by the current user id, and then the next screen
				// starts with the kindergarten, name, relationship and the whole response.
				if(checkChildInfoRes.getBabyListCount() != 0) {
					MyUserUtil.setBabyName(mBabyName);
					UserModel user = new UserModel();
					user.setUserId(MyUserUtil.getUserId());
					user.setBabyName(mBabyName);
					AppBaseDaoFactory.getUserDao(HFApplication.getContext())
							.updateBabyName(user);
					Intent intent = new Intent(this,
							SafetyCertificationSecondActivity.class);
					intent.putExtra("kinderModel", mKinderModel);
					intent.putExtra("babyName", mBabyName);
					intent.putExtra("relations", mChildRelation);
					intent.putExtra("classList", checkChildInfoRes);
					startActivity(intent);
				} else {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									showToast(R.string.register_chird_info_error);
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Source.NET_ERROR:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(SafetyCertificationActivity.this,getString(R.string.hf_net_slow));
					dismissProgressDialog();
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public int layoutResID() {
		return R.layout.register_testing_contact;
	}
	
	/**
	 * The new Timer is held in a final local so the task cancels its own Timer even if a later tap
	 * replaces mTimer.
	 */
	private void setTimerDialog(){
		if (mTimer != null) {
			mTimer.cancel();
		}
		final Timer timer = new Timer();
		mTimer = timer;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				dismissProgressDialog();
				timer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 60 * 1000);
	}
	
	public void showLoadingProgressDialog() {
	    T.showShort(this, getString(R.string.certification_loaging));
	    if (mProgressDialog == null) {
	      mProgressDialog = CustomProgressDialog.createDialog(this);
	    }
	    mProgressDialog.show();
	  }
	public final void dismissProgressDialog() {
		if (mProgressDialog != null && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, this activity is popped from CommonActivityManager; every key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both registrations from initData and cancels any pending timeout.
		EventCenter.removeListener(ProtoIncPB.CMD_CheckChildInfoRes, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
