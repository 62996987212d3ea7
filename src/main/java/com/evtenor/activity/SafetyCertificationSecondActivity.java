/*
 * Second step of safety certification, where the user picks one of the children returned by the
 * server, optionally adds an 11-digit emergency contact with a relation, and sends a
 * join-kindergarten request. initView reads the kindergarten, child name, operator relation and
 * server child list from the launching Intent; initData binds the child adapter and relation list
 * and subscribes to the join response and network-error events. Tapping Next starts a 60-second
 * dialog timer, validates the input and dispatches a JoinSchoolReq packet. update handles the
 * reply: on success it may persist new privileges and the school, closes earlier screens and opens
 * the home page.
 */
package com.evtenor.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyInfoAdapter;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.UserDao;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.BabyInfoModel;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.CustomProgressDialog;
import com.evtenor.view.ScrollListView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//select class
public class SafetyCertificationSecondActivity extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener, BabyInfoAdapter.onBabyInfoCheckedListener {

	/**
	 * Set by onCheckedChanged; 0 means no child is selected, and checkChildInfoReq refuses to send
	 * in that case.
	 */
	private int mBabyId; // 记录孩子id
	/**
	 * Built in initView from the server's baby items, then shared with the adapter.
	 */
	private List<BabyInfoModel> mArrayList = new ArrayList<BabyInfoModel>(); // 孩子model
	private ScrollListView2 babyInfoList; // 孩子列表的父类容器
	private BabyInfoAdapter mBabyAdapter; // 孩子列表的适配器
	/**
	 * Static, so the value is shared by every instance of this screen and is overwritten each time
	 * initView runs.
	 */
	private static String mBabyName; // 孩子姓名
	private KindergartenModel mKinderModel; // 幼儿园model
	private Button mBtnNext; // 下一步
	/**
	 * Relation passed in from the previous screen and sent as the operator relation.
	 */
	private String mOperatorRelation; // 联系人关系
	/**
	 * Relation of the emergency contact, set only by choosing an item in the relation list.
	 */
	private String mChildRelation; // 孩子关系
	private ScrollView sv;
	
	/**
	 * Request code used to match the contact picker result in onActivityResult.
	 */
	private static final int REQUEST_CONTACT = 0;
	private ExpandableListView exListViewRelationShip;
	private RegisterExpendListViewAdapter relationAdapter;
	private ArrayList<RegisterSelectBean> relationList;
	private EditText emergencyPhone;
	private ImageView mPhoneSelect; // 紧急联系人
	/**
	 * Server reply carrying the child list; initView reads it without a null check, so the
	 * launching Intent must supply "classList".
	 */
	private HfProtocol.CheckChildInfoRes mRes; // 返回的孩子信息
	private CustomProgressDialog mProgressDialog; // 等待进度条

	private final String TAG = getClass().getSimpleName();
	/**
	 * Rebuilt on every Next tap so that only the latest 60-second timeout is pending.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	@Override
	public int layoutResID() {
		return R.layout.register_select_class;
	}

	@Override
	public void initView() {
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15);
		mBtnNext = (Button) findViewById(R.id.login_btn_next);
		mBtnNext.setOnClickListener(this);
		sv=(ScrollView) findViewById(R.id.safe_certification_sv);
		sv.smoothScrollTo(0, 0);
		babyInfoList = (ScrollListView2) findViewById(R.id.baby_info_lv);
		setTitleText(getResString(R.string.login_home_btn_safeauth));
		emergencyPhone = (EditText) findViewById(R.id.register_emergency_phone);
		mPhoneSelect = (ImageView) findViewById(R.id.register_emergency_select);
		mPhoneSelect.setOnClickListener(this);
		
		exListViewRelationShip = (ExpandableListView) findViewById(R.id.register_expendList_relationShip);

		// The Intent extras must be present before initData runs, because the adapter and the
		// request builder use these fields.
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra(
				"kinderModel");
		mBabyName = (String) getIntent().getSerializableExtra("babyName");
		mOperatorRelation = (String) getIntent().getSerializableExtra(
				"relations");
		mRes = (HfProtocol.CheckChildInfoRes) getIntent().getSerializableExtra(
				"classList");

		// Each BabyItem becomes a BabyInfoModel holding id, class name and other relations; the
		// child name comes from the separate "babyName" extra.
		for (HfProtocol.CheckChildInfoRes.BabyItem item : mRes.getBabyListList()) {
			BabyInfoModel model = new BabyInfoModel();
			model.setBabyId(item.getBabyId());
			model.setClassName(item.getClassName());
			model.setOtherRelations(item.getOtherRelations());
			mArrayList.add(model);
		}
		MyUserUtil.setCanExit(false);

	}

	@Override
	public void initData() {
		// These two subscriptions are removed in onDestroy; both must stay paired, or update keeps
		// receiving events after the screen is gone.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinSchoolRes, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		// The adapter reports selection back through onCheckedChanged, since this activity is
		// passed as the listener.
		mBabyAdapter = new BabyInfoAdapter(this, mArrayList, mBabyName,this);
		babyInfoList.setAdapter(mBabyAdapter);
		mBabyAdapter.setList(mArrayList);
		Log.e(TAG, mArrayList.toArray() + "");
		getDaoListView();
		initRelationExpendLv();

	}

	/** 初始化紧急联系人 关系的列表 */
	private void initRelationExpendLv() {
		// Builds a single group whose child rows are the relation strings; the group title doubles
		// as the current selection.
		String[] stringArray = getResources().getStringArray(
				R.array.register_relation_array);
		RegisterSelectBean bean = new RegisterSelectBean();
		bean.setGroupName(getResString(R.string.register_select_relationship));
		bean.setListSelects(stringArray);
		relationAdapter = new RegisterExpendListViewAdapter(this);

		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(bean);

		relationAdapter.setReisterList(relationList);
		exListViewRelationShip.setAdapter(relationAdapter);

		// 监听展开事件
		exListViewRelationShip
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						RegisterSelectBean group = (RegisterSelectBean) relationAdapter
								.getGroup(groupPosition);
						group.setExpend(true);
						// The height is recalculated after every expand and collapse so the list's
						// visible size follows its content.
						ViewUtils.setExListViewHeight(exListViewRelationShip);
						relationAdapter.notifyDataSetChanged();
					}
				});

		// 监听关闭事件
		exListViewRelationShip
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						RegisterSelectBean group = (RegisterSelectBean) relationAdapter
								.getGroup(groupPosition);
						group.setExpend(false);
						ViewUtils.setExListViewHeight(exListViewRelationShip);
						relationAdapter.notifyDataSetChanged();
					}
				});

		// 监听子项的点击事件
		exListViewRelationShip.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Choosing a relation closes the group and replaces the group title with the
				// chosen text, so the header shows the selection and mChildRelation takes the same
				// string.
				exListViewRelationShip.collapseGroup(groupPosition);
				relationList.get(groupPosition).setGroupName(
						relationList.get(groupPosition).getSingleContant(
								childPosition));
				mChildRelation = relationList.get(groupPosition)
						.getGroupName();
				relationAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	/**
	 * 加载孩子列表
	 */
	private void getDaoListView() {
		// The background step does no loading and just returns the list already built in initView;
		// onPostExecute reassigns it and refreshes the adapter only when it holds at least one
		// child.
		new AsyncTask<String, Integer, List<BabyInfoModel>>() {

			@Override
			protected List<BabyInfoModel> doInBackground(String... params) {
				return mArrayList;
			}

			@Override
			protected void onPostExecute(List<BabyInfoModel> result) {
				mArrayList = result;
				if (mArrayList.size() > 0) {
					mBabyAdapter.setList(mArrayList);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn_next) {
			// The request is sent only while the client reports a connection; otherwise a short
			// toast is shown and no timer starts.
			if (Client.getInstance().isConnection()) {
				// The timer starts before validation, so it also runs when validation fails and
				// nothing is sent.
				setTimerDialog();
				checkChildInfoReq();
			} else {
				T.showShort(context, R.string.login_can_not);
			}
		} else if (id == R.id.register_emergency_select) {
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_PICK);
	        intent.setData(ContactsContract.Contacts.CONTENT_URI);
	        startActivityForResult(intent, REQUEST_CONTACT);
		}
	}

	/**
	 * 发送加入幼儿园的请求
	 */
	private void checkChildInfoReq() {

		// Validation order: a child must be chosen; an empty phone clears the relation and is
		// allowed; a non-empty phone must be exactly 11 characters and then needs a relation.
		String mPhone = emergencyPhone.getText().toString().trim(); // 紧急联系人
		Log.e(TAG, "babyName:" + mBabyName);
		// 判断是否选择了孩子.如果选择了就进入,否则不进入下一步
		if (mBabyId == 0) {
			showToast(R.string.register_toast_select_chird);
			return;
		}
		// With no phone, both mobile and relation are sent as empty strings.
		if (TextUtils.isEmpty(mPhone)) {
			mPhone = "";
			mChildRelation = "";
		}else if (mPhone.length()!=11) {
			showToast(R.string.emergency_contact_phone_error);
			return;
		}else if (TextUtils.isEmpty(mChildRelation)) {
			showToast(R.string.emergency_contact_relation_null);
			return;
		}
		// Uses the logged-in user id, the kindergarten id from the Intent and the selected child
		// id.
		HfProtocol.JoinSchoolReq.Builder reqBuilder = HfProtocol.JoinSchoolReq
				.newBuilder();
		// 设置用户id
		reqBuilder.setOperatorUserId(MyUserUtil.getUserId());
		// 设置幼儿园id
		reqBuilder.setKindergartenId(mKinderModel.getKindergartenId());
		// 设置孩子ID
		reqBuilder.setBabyId(mBabyId);
		// 设置家长和孩子的关系
		reqBuilder.setRelations(mChildRelation);
		// 设置手机号
		reqBuilder.setMobile(mPhone);
		// 设置密码,默认是手机号的后六位... MD5格式
		reqBuilder.setPassword(MD5.getMD5(TextUtils.isEmpty(mPhone) ? "" :mPhone.substring(mPhone.length() - 6, mPhone.length())));
		// The password is MD5.getMD5 of the phone's last six characters, for example "13800001234"
		// gives "001234"; an empty phone passes "" instead, and the 11-character check above
		// guarantees substring has six characters to take.
		reqBuilder.setBabyName(mBabyName);
		reqBuilder.setOperatorRelation(mOperatorRelation);
		Packet pkt = new Packet(ProtoIncPB.CMD_JoinSchoolReq);
		pkt.setBody(reqBuilder.build().toByteArray());
		// The packet goes out through EventCenter rather than the client directly; the reply
		// arrives as CMD_JoinSchoolRes in update.
		EventCenter.dispatch(new PacketEvent(pkt));
		this.showLoadingProgressDialog();

	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "babyName4:" + mBabyName);
		// Both cases post their UI work with runOnUiThread, so update may be called off the main
		// thread.
		switch (event.getId()) {
		case Source.NET_ERROR:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(SafetyCertificationSecondActivity.this,
							getString(R.string.hf_net_slow));
					dismissProgressDialog();
				}
			});
			break;
		case ProtoIncPB.CMD_JoinSchoolRes:
			try {
				// Any parse or handling failure is caught below and only printed, so the dialog
				// stays until the timer closes it.
				HfProtocol.JoinSchoolRes joinRes = HfProtocol.JoinSchoolRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
				if (joinRes.getResult()) {
					/**
					 * 这里处理权限
					 * */
					if (MyUserUtil.getUserLevel() == 1) {
						MyUserUtil.setUserLevel(joinRes.getOperatorLevel());
						MyUserUtil.setKindergartenId(mKinderModel.getKindergartenId());
						// 存储权限
						MyUserUtil.setUserPrivileges(joinRes.getUserPrivileges());
						MyUserUtil.setChatGuide(0);
						MyUserUtil.setClassGuide(1);
						MyUserUtil.setBabyGuide(1);
						UserModel model = new UserModel();
						model.setUserId(MyUserUtil.getUserId());
						model.setUserLevel(joinRes.getOperatorLevel());
						model.setUserPrivileges(joinRes.getUserPrivileges());
						model.setChatGuide(0);
						model.setClassGuide(1);
						model.setBabyGuide(1);
						model.setKindergartenId(mKinderModel.getKindergartenId());
						UserDao userDao = AppBaseDaoFactory.getUserDao(HFApplication.getContext());
						userDao.updateUserPrivileges(model);
						userDao.updateChatGuide(model);
						userDao.updateClassGuide(model);
						userDao.updateBabyGuide(model);
						userDao.updateKindergartenId(model);

						SchoolListModel school = new SchoolListModel();
						school.setSchoolName(mKinderModel.getName());
						school.setSchoolId(mKinderModel.getKindergartenId());
						List<SchoolListModel> list = new ArrayList<SchoolListModel>();
						list.add(school);
						DaoFactory.getSchoolListDao(this).addSchool2Dao(list);
						// The contacts-loaded flag is reset after joining a school.
						MyUserUtil.setContactsLoadSuccess(false);
					}
					Intent intent = new Intent(
							SafetyCertificationSecondActivity.this,
							HomePageActivity.class);
					// CLEAR_TOP, plus finishing the listed registration and settings screens and
					// popping this one, leaves the home page without the certification flow behind
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(HfNotificationManager.FROM_WHERE,
							HfNotificationManager.IS_FROM_NOTIFY);
					CommonActivityManager.getActivityManager().finishActivity(
							SchoolSelectActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							AreaSelectActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							CitySelectActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							LoginBriefActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							SafetyCertificationActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							SearchResultActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							MySchoolActivity.class);
					CommonActivityManager.getActivityManager().finishActivity(
							SetActivity.class);
					CommonActivityManager.getActivityManager().popActivity();
					startActivity(intent);
				} else {
					// A false result keeps the user on this screen with an error toast.
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.register_iphone_error);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(int babyId, boolean isChecked) {
		// Unchecking any child resets the selection to 0, so at most the last checked child is
		// remembered.
		if (isChecked) {
			mBabyId = babyId;
		} else {
			mBabyId = 0;
		}
	}

	/**
	 * Closes the loading dialog after 60000 ms if no reply has done so; the task also cancels its
	 * timer so the thread ends.
	 */
	private void setTimerDialog() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				dismissProgressDialog();
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 60000);
	}

	/**
	 * Loading
	 */
	public void showLoadingProgressDialog() {

		// Every call shows a toast and reuses one dialog, created on first use.
		T.showShort(this, getString(R.string.certification_loaging));

		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog
					.createDialog(this);
		}
		mProgressDialog.show();
	}

	/**
	 * dismiss
	 */
	public final void dismissProgressDialog() {
		// Skipped while finishing, so a late reply or timer does not dismiss the dialog during
		// teardown.
		if (mProgressDialog != null && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity from the manager, and returning false lets the default back
		// handling continue.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonActivityManager.getActivityManager().popActivity(SafetyCertificationSecondActivity.this);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(ProtoIncPB.CMD_JoinSchoolRes, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT) {
        	// A null result, for instance when the picker is cancelled, shows a toast and returns
        	// before super is called.
        	if (null==data) {
				com.evtenor.utils.T.showLong(context, "请选择联系人");
				return;
			}
            Uri contactUri = data.getData();
			String phoneNumber;
			try {
				// Element 1 holds the first phone number of the picked contact; a cursor with no
				// rows throws CursorIndexOutOfBoundsException, which is caught and leaves the
				// field unchanged.
				String[] phoneContacts = getPhoneContacts(contactUri);
				phoneNumber = phoneContacts[1];
				emergencyPhone.setText(phoneNumber);
			} catch (CursorIndexOutOfBoundsException e) {
			}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Returns [display name, phone number]; the contact's _ID is read from the picked row and used
	 * to query the phone table, and the number stays null if that contact has no phone rows.
	 */
	private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[] { ContactId },
                    null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                
            }
            phone.close();
            cursor.close();
        }else {
            return null;
        }
        return contact;
    }

}
