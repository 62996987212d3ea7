/*
 * Drives a forgotten-password reset in which the user proves ownership by entering an account, a
 * new password and their child's details, then is logged in with the new password. initView finds
 * the views and reads the kindergarten model from the intent, and initData registers for the reset
 * and login events and builds the two pickers, so it depends on the views initView found. Tapping
 * the button validates the inputs and dispatches a ResetPasswordReq packet through EventCenter.
 * update handles the reset reply by starting a login, and handles the login reply by saving the
 * user and opening the home page. The listeners added in initData are removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**忘记密码，改密。
 */
public class LoginResetActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * The activity itself, kept so anonymous listeners and runnables can use it as a Context.
	 */
	private Activity mContext = this;
	
	private EditText mAccount;
	private EditText mPassword;
	
	private EditText mChildName;// 孩子姓名
	private Button mBtnNext; //确定按钮
	private TextView mTextBirthday; //孩子生日
	private RelativeLayout mRelBirthday; //选择生日布局

	/**
	 * Stays null until a child is picked in the sex list, and validation rejects an empty value.
	 */
	private String mChildSex; //孩子性别
	/**
	 * Filled the same way as mChildSex, but from the relation list.
	 */
	private String mChildRelation; //孩子关系
	private static String mBabyName;
	private String deviceId;
	//下面是账号和新密码
	private String maccount;
	/**
	 * Held as typed: it is hashed only for the reset request, and the plain value is used for the
	 * follow-up login and stored in the saved UserModel.
	 */
	private String mNewPassword;

	// 孩子的性别选择
	private ArrayList<RegisterSelectBean> sexList;
	private RegisterExpendListViewAdapter sexAdapter;
	private ExpandableListView exListViewSex;
	// 孩子关系
	private ArrayList<RegisterSelectBean> relationList;
	private RegisterExpendListViewAdapter relationAdapter;
	private ExpandableListView exListViewRelation;

	private LoginParse mLoginParse; // 登陆控制器
	private CustomProgressDialog mProgressDialog;
	private AlertDialog dialogBirthday; // 日期选择对话框
	/**
	 * Null until a date is picked, which blocks the request in validation.
	 */
	private String mBirthday;
	/**
	 * Supplies the kindergarten id sent with the reset request.
	 */
	private KindergartenModel mKinderModel;
	
	@Override
	public int layoutResID() {
		return R.layout.login_reset_password;
	}

	@Override
	public void initView() {
		mAccount = (EditText) findViewById(R.id.reset_first_account);
		mPassword = (EditText) findViewById(R.id.reset_first__new_password);
		mChildName = (EditText) findViewById(R.id.reset_first_child_name);
		mBtnNext = (Button) findViewById(R.id.reset_first_home_btn_next);
		mBtnNext.setOnClickListener(this);
		setTitleText(getResString(R.string.forget_password_titile));
		exListViewSex = (ExpandableListView) findViewById(R.id.reset_first_expendList_sex);
		exListViewRelation = (ExpandableListView) findViewById(R.id.reset_first_expendList_relationShip);
		mTextBirthday = (TextView) findViewById(R.id.reset_first_child_birthday_tv);
		mRelBirthday = (RelativeLayout) findViewById(R.id.reset_first_child_birthday_rel);
		mRelBirthday.setOnClickListener(this);
		mLoginParse = LoginParse.getInstance();
		// The caller must put this model under the "kinderModel" extra.
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
	}

	@Override
	public void initData() {
		// Each registration here is matched by a removal in onDestroy.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ResetPasswordRes, this);
		EventCenter.addEventUpdateListener(Source.LOGIN_RESULT, this);
		initSexExpendLv();
		initRelationExpendLv();
	}

	/**
	 * Builds a single group whose title starts as the prompt and whose children are the sex
	 * options from resources. Picking a child overwrites the group title, so the title shows the
	 * current choice and is also where mChildSex is read from.
	 */
	private  void initSexExpendLv() {
		String [] arrSex=getResources().getStringArray(R.array.register_sex_array);
		RegisterSelectBean model = new RegisterSelectBean();
		model.setGroupName(getResString(R.string.register_select_sex));
		model.setListSelects(arrSex);
		sexAdapter= new RegisterExpendListViewAdapter(this);	
		sexList = new ArrayList<RegisterSelectBean>();
		sexList.add(model);
		sexAdapter.setReisterList(sexList);
		exListViewSex.setAdapter(sexAdapter);
		exListViewSex.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(true);
				// The expanded state changes how much the list needs to show, so ViewUtils is
				// asked to resize it before the adapter refreshes.
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}
		});
		exListViewSex.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}
		});
		exListViewSex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				exListViewSex.collapseGroup(groupPosition);
				// The chosen option replaces the group title, and the next line reads that title
				// back into mChildSex.
				sexList.get(groupPosition).setGroupName(sexList.get(groupPosition).getSingleContant(childPosition));
				mChildSex = sexList.get(groupPosition).getGroupName();
				sexAdapter.notifyDataSetChanged();
				return false;
				}
		});
		}

	/**
	 * Same construction as initSexExpendLv, using the relation array and writing the choice into
	 * mChildRelation.
	 */
	private  void initRelationExpendLv() {
		String [] arrRelation=getResources().getStringArray(R.array.register_relation_array);
		RegisterSelectBean model = new RegisterSelectBean();
		model.setGroupName(getResString(R.string.register_select_relationship));
		model.setListSelects(arrRelation);
		relationAdapter= new RegisterExpendListViewAdapter(this);		
		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(model);
		relationAdapter.setReisterList(relationList);
		exListViewRelation.setAdapter(relationAdapter);
		exListViewRelation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(true);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});
		exListViewRelation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});
		exListViewRelation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				exListViewRelation.collapseGroup(groupPosition);
				relationList.get(groupPosition).setGroupName(relationList.get(groupPosition).getSingleContant(childPosition));
                mChildRelation = relationList.get(groupPosition).getGroupName();
				relationAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}
	

	// 弹出日期选择
	private void datePickerDialog() {
		Calendar cd = Calendar.getInstance();
		// The dialog is built once, starting on today's date, and later taps reuse the same
		// dialog.
		if (dialogBirthday == null) {
			DatePickerDialog.OnDateSetListener dateDia = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The month is zero-based, so picking 5 January 2015 gives "2015-1-5", with no
					// zero padding.
					mBirthday = year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth;
					mTextBirthday.setText(mBirthday);
				}
			};
			dialogBirthday = new DatePickerDialog(this,dateDia, cd.get(Calendar.YEAR),cd.get(Calendar.MONTH),cd.get(Calendar.DAY_OF_MONTH));
		}
		dialogBirthday.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_first_home_btn_next: //确定按钮
			// Without a connection the inputs are not even validated, and only a toast is shown.
			if (Client.getInstance().isConnection()) {
				checkChildInfoReq();
			}else{
				T.showShort(context, R.string.login_can_not);
			}
			break;
		// 弹出日期对话框
		case R.id.reset_first_child_birthday_rel:
			datePickerDialog();
			break;
		default:
			break;
		}
	}

	// 发送重置密码请求
	private void checkChildInfoReq() {
		// All three inputs are trimmed before they are checked and sent.
		mBabyName = mChildName.getText().toString().trim();
		maccount = mAccount.getText().toString().trim();
		mNewPassword = mPassword.getText().toString().trim();
		Log.e(TAG, "孩子1:" + mBabyName + "账号：" + maccount);
		
		if (TextUtils.isEmpty(maccount)) {
            showToast(R.string.reset_password_acctount);
            return;
        } else if (mAccount.length()!=11){
        	showToast(R.string.register_toast_phone_error);
            return;
		} else if (TextUtils.isEmpty(mNewPassword)) {
            showToast(R.string.reset_new_password);
            return;
        }else {
        	// Takes the last 6 characters: for account "12345678901" the suffix is "678901", and a
        	// new password equal to it is refused as too simple.
        	String accountSuffix = maccount.substring(maccount.length()-6,maccount.length());
        	if (mNewPassword.equals(accountSuffix)) {
				showToast(R.string.set_pwd_simple);
				return;
			}
		}
		
		// The child fields are checked in order, and only the first missing one gets a toast.
		if( TextUtils.isEmpty(mBabyName)){
			showToast(R.string.register_toast_chird_name);
			return;
		}else if (TextUtils.isEmpty(mChildSex)) {
			showToast(R.string.register_select_sex);
			return;
		}else if (TextUtils.isEmpty(mBirthday)) {
			showToast(R.string.register_select_date);
			return;
		}else if (TextUtils.isEmpty(mChildRelation)) {
			showToast(R.string.register_select_relationship);
			return;
		}
		HfProtocol.ResetPasswordReq.Builder builder=HfProtocol.ResetPasswordReq.newBuilder();
		builder.setAccount(maccount);
		// The server gets the lower-cased MD5 of the new password, not the plain text.
		builder.setNewPassword(MD5.getMD5(mNewPassword).toLowerCase(Locale.getDefault()));
		builder.setKindergartenId(mKinderModel.getKindergartenId());
		builder.setBabyBirthday(mBirthday);
		builder.setBabyName(mBabyName);
        // The sex is sent as true only when the chosen option equals the literal "男孩"; any other
        // choice sends false.
        if ("男孩".equals(mChildSex)) {
			builder.setBabySex(true);
		}else {
			builder.setBabySex(false);
		}
		// The packet carries the request command id, and the serialized protobuf is its body. The
		// reply comes back to update as CMD_ResetPasswordRes.
		Packet packet = new Packet(ProtoIncPB.CMD_ResetPasswordReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		Log.e(TAG, "孩子2:" + mBabyName);
	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "孩子:" + mBabyName);
		switch (event.getId()) {
		// 登陆事件
		case Source.LOGIN_RESULT:
			try {
				// The login event carries an already parsed SigninRes as its object.
				HfProtocol.SigninRes res = (HfProtocol.SigninRes) event.getObject();
				Log.e(TAG, "结果是什么?" + res.getResult());
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.hideToast();
						dismissProgressDialog();
					}
				});
                
				if (res.getResult()) { 
					Log.e(TAG, "登陆后返回的结果" + res.getResult());
					// With more than one school, only the school list is saved, and this branch
					// neither stores a user nor navigates.
					if(res.getSchoolListCount()>1){
						MyUserUtil.saveSchoolListBySignin(res.getSchoolListList());
					}else{
						// With zero or one school, a UserModel is built. Its kindergarten id is
						// the first school's id, or 0 when the list is empty.
						UserModel model=new UserModel();
						model.setUserId(res.getUserId());
						if(res.getSchoolListCount()!=0){
							MyUserUtil.saveSchoolListBySignin(res.getSchoolListList());
							model.setKindergartenId(res.getSchoolList(0).getSchoolId());
						}else{
							model.setKindergartenId(0);
						}
						model.setUserName(res.getUserName());
						model.setAccount(maccount);
						model.setPassWord(mNewPassword);
						model.setIconUrl(String.valueOf(res.getUserIcon()));// 头像地址
						model.setType(res.getUserType());
						model.setUserLevel(res.getUserLevel());
						model.setDeviceId(deviceId);
						// The user is marked as logged in and saved first; then, on the UI thread,
						// the home page opens and this activity is popped.
						MyUserUtil.setLogin(mContext, true);
						MyUserUtil.saveMyUserModelAndGetRosterId(model);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent=new Intent(mContext, HomePageActivity.class);
								mContext.startActivity(intent);
								CommonActivityManager.getActivityManager().popActivity(mContext);
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Error codes 1 to 4 each map to a message, and any other code shows
							// nothing.
							switch (res.getErrorCode()) {
							case 1:
								showToast(R.string.login_error_one);
								break;
	
							case 2:
								showToast(R.string.login_error_two);
								break;
							case 3:
								T.showShort(mContext, getString(R.string.login_error_three));
								break;
							case 4:
								T.showShort(mContext, getString(R.string.login_error_four));
								break;
							default:
								break;
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 重置密码结果
		case ProtoIncPB.CMD_ResetPasswordRes:
			try {
				// The raw packet body is parsed as a ResetPasswordRes, and parse errors fall to
				// the catch below.
				HfProtocol.ResetPasswordRes resetRes=HfProtocol.ResetPasswordRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "返回结果"+resetRes.getResult());
				if (resetRes.getResult()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.register_cheng);
							showLoadingProgressDialog();
						}
					});
					
					MyUserUtil.getLoginUser(HFApplication.getContext());
					// Logs in with the plain new password. The result returns as a LOGIN_RESULT
					// event and is handled in the case above.
					mLoginParse.loginAction(maccount, mNewPassword,"","","");// 调用登陆接口
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.register_info_error);
						}
					});
				}
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	// 耐心等待对话框
	public void showLoadingProgressDialog() {
		// The dialog is created on first use and reused after that.
		T.showShort(mContext, getString(R.string.login_waiting));
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mContext);
		}
		mProgressDialog.show();
	}

	public final void dismissProgressDialog() {
		// Dismissing is skipped once the activity is finishing.
		if (mProgressDialog != null && !mContext.isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity through CommonActivityManager, and the method returns false
		// for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After removal, no later reset or login event reaches this destroyed activity.
		EventCenter.removeListener(ProtoIncPB.CMD_ResetPasswordRes, this);
		EventCenter.removeListener(Source.LOGIN_RESULT, this);
	}

}
