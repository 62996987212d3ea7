/*
 * Drives a signup screen that collects name, phone, password, ID number and sex, fetches an SMS
 * code, and submits a signup packet over the event bus. initView registers this activity for
 * SMS-response, signup-response and network-error events, and onDestroy removes the same three.
 * Tapping the code link validates the phone, dispatches a SendSmsReq and starts a 60 s countdown,
 * and update later stores the returned smsId. The register button arms a 60 s dialog timeout, then
 * validates the fields and dispatches a SignupV2Req carrying that smsId. update handles the signup
 * response by either saving the user and opening the home page or showing an error toast.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends HFBaseActivity implements
		View.OnClickListener,EventUpdateListener{
	private final String TAG = getClass().getSimpleName();
	private EditText mSetPwd;
	private EditText mConfirmPwd;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private String mPwd;
	private EditText verificationCode;
	private String verificationCodeStr;
	private EditText IDNum;
	private String mIDNumStr;
	private TextView getVerificationCode;
	private EditText phoneNum;
	private String phoneNumStr;
	private Button registerBtn;
	private View mEduaView;
	private ImageView mlogo;
	private ClearEditText nameClearEdit;
	private String nameStr;
	private String deviceId;
	private TextView mregisterCall;
	/**
	 * Filled from the SendSmsRes in update and copied into the signup request, so it keeps its
	 * default of 0 if no SMS response has arrived before registering.
	 */
	private int smsId;
	private String mBirthday = "";
	private CustomProgressDialog mProgressDialog;
	public Activity context = this;
	private TextView tvBoottom;

	private LinearLayout boyLl;
	private LinearLayout girlLl;
	private ImageView boyIv;
	private ImageView girlIv;
	private TextView boyTv;
	private TextView girlTv;
	/**
	 * Starts at 0, so the request sends sex false unless ll_boy has been tapped.
	 */
	private int isBoy = 0; // 男就是1 女就是0

	@Override
	public int layoutResID() {
		return R.layout.activity_register;
	}

	@Override
	public void initView() {
		getLeftImg().setImageResource(R.drawable.register_back_icon);
		// Each id registered here routes its events to update, and onDestroy removes all three
		// registrations.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendSmsRes,
				this);
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_SignupV2Res, this);

		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);

		tvBoottom = (TextView) findViewById(R.id.login_home_bottom_tv);
		String boottomText = "《" + getResString(R.string.login_home_boottom_tv2)
				+ "》";
		tvBoottom.setText(Html.fromHtml("<u>" + boottomText + "</u>"));
		phoneNum = (EditText) findViewById(R.id.login_home_edit_username);
		mSetPwd = (EditText) findViewById(R.id.login_home_edit_set_password);
		mConfirmPwd = (EditText) findViewById(R.id.login_edit_affirm_password);
		verificationCode = (EditText) findViewById(R.id.login_edit_verification);
		getVerificationCode = (TextView) findViewById(R.id.login_verification);
		registerBtn = (Button) findViewById(R.id.login_home_btn_register);
		mlogo = (ImageView) findViewById(R.id.login_home_img_logo);
		mlogo.setImageResource(R.drawable.logo_tu);
		mEduaView = findViewById(R.id.login_eula);
		mregisterCall = (TextView) findViewById(R.id.register_call);
		nameClearEdit = (ClearEditText) findViewById(R.id.login_home_edit_name);
		IDNum = (EditText) findViewById(R.id.login_home_edit_id);

		boyLl = (LinearLayout) findViewById(R.id.ll_boy);
		boyLl.setOnClickListener(this);
		girlLl = (LinearLayout) findViewById(R.id.ll_girl);
		girlLl.setOnClickListener(this);
		boyIv = (ImageView) findViewById(R.id.iv_boy);
		girlIv = (ImageView) findViewById(R.id.iv_girl);
		boyTv = (TextView) findViewById(R.id.tv_boy);
		girlTv = (TextView) findViewById(R.id.tv_girl);

		// Runs for 60000 ms with a tick every 1000 ms, and onTick turns the remaining milliseconds
		// into whole seconds for the label.
		time = new TimeCount(60000, 1000);

		mregisterCall.setOnClickListener(this);
		getVerificationCode.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		mEduaView.setOnClickListener(this);
		// Reset to true only on the successful signup path in update.
		MyUserUtil.setCanExit(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拨打客服电话
		case R.id.register_call:
			HFUtil.MakePhone(this, null);
			break;
		// 免责声明
		case R.id.login_eula:
			Intent intent = new Intent(RegisterActivity.this, EulaActivity.class);
			startActivity(intent);
			break;
		// 获取验证码
		case R.id.login_verification:
			registerUserReq();
			break;
		case R.id.ll_boy:
			// Does nothing if boy is already selected. Otherwise the runnable swaps the icons,
			// gives the selected label cr_title_bar_bg and the other fade_black, and sets isBoy
			// only when it actually runs.
			if (isBoy != 1) {
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boyIv.setImageResource(R.drawable.selclass_selected);
						girlIv.setImageResource(R.drawable.selclass_normal);
						// Only the boy label's color lookup differs by SDK level; the girl label
						// uses ContextCompat in both branches.
						if (Build.VERSION.SDK_INT >= 23) {
							boyTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
							girlTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.fade_black));
						}else {
							boyTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
							girlTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.fade_black));
						}
						isBoy = 1;
					}
				});
			}
			break;
		case R.id.ll_girl:
			if (isBoy != 0) {
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boyIv.setImageResource(R.drawable.selclass_normal);
						girlIv.setImageResource(R.drawable.selclass_selected);
						if (Build.VERSION.SDK_INT >= 23) {
							boyTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.fade_black));
							girlTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
						}else {
							boyTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.fade_black));
							girlTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
						}
						isBoy = 0;
					}
				});
			}
			break;
		// 注册按钮的点击
		case R.id.login_home_btn_register:
			// The connection is checked first. The 60 s dismissal timer is then armed before
			// registerReq validates anything, so it is scheduled even when validation stops the
			// request.
			if(Client.getInstance().isConnection()){
				setTimerDialog();
				registerReq();
			}else{
				T.showShort(context, getString(R.string.login_can_not));	
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.NET_ERROR:
			// 网络异常时,页面弹出toast,取消Dialog
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(RegisterActivity.this, getString(R.string.hf_net_slow));
					dismissProgressDialog();
				}
			});
			break;
		case ProtoIncPB.CMD_SignupV2Res:
			try {
				// The cast assumes every event with this id is a PacketEvent. If parsing fails,
				// the exception is only printed and the dialog stays open until the 60 s timer
				// hides it.
				final HfProtocol.SignupV2Res signUpRes = HfProtocol.SignupV2Res
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Dismissed before the result is checked, so the dialog closes on success
						// and on every error code.
						dismissProgressDialog();
					}
				});
				// Result 0 means success. The saved model takes the name, phone and password
				// captured in registerReq when the request was sent, plus the id, level and
				// privileges from the response.
				if(signUpRes.getResult() == 0){
					MyUserUtil.setUserId(signUpRes.getUserId());
					UserModel model = new UserModel();
					model.setUserId(signUpRes.getUserId());
					model.setKindergartenId(0);
					model.setUserName(nameStr);
					model.setAccount(phoneNumStr);
					model.setPassWord(mPwd);
					model.setUserLevel(signUpRes.getUserLevel());
					model.setDeviceId(deviceId);
					model.setUserLevel(signUpRes.getUserLevel());
					model.setUserPrivileges(signUpRes.getUserPrivileges());
					MyUserUtil.saveMyUserModelAndGetRosterId(model);
					MyUserUtil.setUserName(nameStr);
					MyUserUtil.setUserLevel(signUpRes.getUserLevel());
					Log.e(TAG, "注册的姓名为-----------" + nameStr);
					MyUserUtil.setLogin(this, true);
					
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!MyUserUtil.isCanExit()){
								MyUserUtil.setCanExit(true);
							}
							T.showShort(HFApplication.getContext(), "登陆成功");
							
							Intent intent = new Intent(RegisterActivity.this, HomePageActivity.class);
							startActivity(intent);
							// Removes this activity through the shared manager right after the
							// home page is started.
							CommonActivityManager.getActivityManager().popActivity(RegisterActivity.this);
						}
					});
				}else {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Codes 1, 2 and 3 each map to their own message; any other nonzero
							// code shows the same message as code 1.
							switch (signUpRes.getResult()) {
							case 1:
								showToast(R.string.register_toast_chird_phone);
								break;
							case 2:
								showToast(R.string.register_toast_verification_code_error);
								break;
							case 3:
								showToast(R.string.register_toast_sever_error);
								break;

							default:
								showToast(R.string.register_toast_chird_phone);
								break;
							}
						}
					});
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		case ProtoIncPB.CMD_SendSmsRes:
			try {
				HfProtocol.SendSmsRes sendSMSRes = HfProtocol.SendSmsRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "SmsId==" + sendSMSRes.getSmsId() + "Status===="
						+ sendSMSRes.getStatus());
				// Only the id is kept for the signup request; the status is just logged.
				smsId = sendSMSRes.getSmsId();
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * 发送请求--获取验证码请求
	 */
	private void registerUserReq() {
		// The phone must be non-empty and exactly 11 characters long. Nothing here checks that
		// those characters are digits.
		phoneNumStr = phoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumStr)) {
			showToast(R.string.register_toast_parent_phone);
			return;
		}
		if (phoneNumStr.length() != 11) {
			showToast(R.string.register_toast_phone_error);
			return;
		}
		HfProtocol.SendSmsReq.Builder builder = HfProtocol.SendSmsReq
				.newBuilder();
		builder.setMobile(phoneNumStr);
		Packet packet = new Packet(ProtoIncPB.CMD_SendSmsReq);
		packet.setBody(builder.build().toByteArray());

		EventCenter.dispatch(new PacketEvent(packet));
		// Started only after the request is dispatched. The label is made unclickable on the first
		// tick and stays that way until onFinish.
		time.start();
	}

	private TimeCount time;

	/*
	 * 倒计时60s，并将按钮调为不可点击
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and lets the user request a new code.
			getVerificationCode.setText("获取验证码");
			getVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// If the activity is finishing, the countdown is cancelled instead of updating the
			// label.
			if ((RegisterActivity.this != null && !RegisterActivity.this
					.isFinishing())) {
				getVerificationCode.setClickable(false);
				// Integer division truncates, so 59500 ms remaining shows as "59s".
				getVerificationCode.setText(millisUntilFinished / 1000 + "s");
			} else {
				time.cancel();
			}
		}

	}

	/**
	 * 拼和注册用的数据，发送结合注册按钮使用
	 */
	private void registerReq() {
		// Every field is read before validation. The checks then run in this order, each stopping
		// at the first failure with a toast: name, phone, password, confirmation, password not
		// equal to the phone's last six characters, password equals confirmation, code present,
		// and code at least 4 characters. The ID number is not checked.
		nameStr = nameClearEdit.getText().toString().trim();
		phoneNumStr = phoneNum.getText().toString().trim();
		mPwd = mSetPwd.getText().toString().trim();
		mIDNumStr = IDNum.getText().toString().trim();
		String mAffirmPwd = mConfirmPwd.getText().toString().trim();
		verificationCodeStr = verificationCode.getText().toString().trim();
		String tailPwd = phoneNumStr;

		if (TextUtils.isEmpty(nameStr)) {
			showToast(R.string.register_toast_name);
			return;
		}
		if (TextUtils.isEmpty(phoneNumStr)) {
			showToast(R.string.register_toast_parent_phone);
			return;
		} else {
			if (phoneNumStr.length() != 11) {
				showToast(R.string.register_toast_phone_error);
				return;
			}
		}

		if (TextUtils.isEmpty(mPwd)) {
			showToast(R.string.prompt_password);
			return;
		}
		if (TextUtils.isEmpty(mAffirmPwd)) {
			showToast(R.string.register_toast_reset_pwd);
			return;
		}
		// 解析密码，不能为后6位相同
		if (phoneNumStr.length() > 6) {
			tailPwd = tailPwd.substring(tailPwd.length() - 6,
					tailPwd.length());
			if (mPwd.equals(tailPwd)) {
				showToast(R.string.register_toast_chird_pwd);
				return;
			}
		}

		if (!mPwd.equals(mAffirmPwd)) {
			showToast(R.string.set_pwd_unlike);
			return;
		}

		if (TextUtils.isEmpty(verificationCodeStr)) {
			showToast(R.string.register_enter_verification_code);
			return;
		}

		if (verificationCodeStr.length() < 4) {
			showToast(R.string.register_toast_verification_code_error2);
			return;
		}

		try {
			HfProtocol.SignupV2Req.Builder builder = HfProtocol.SignupV2Req.newBuilder();
			builder.setName(nameStr);
			
			if (isBoy == 1) {
				builder.setSex(true);
			}else {
				builder.setSex(false);
			}
			
			builder.setMobile(phoneNumStr);
			builder.setSmsId(smsId);
			// Only the MD5 hash from the MD5 helper goes into the request. mPwd itself keeps the
			// trimmed text and is what update later saves.
			String encode = MD5.getMD5(mPwd);
			builder.setPassword(encode);
			builder.setValidatingCode(verificationCodeStr);
			builder.setBirthday(mBirthday);
			builder.setIdCard(mIDNumStr);
			builder.setDeviceToken("");
			// getPackageInfo can throw. The catch below then swallows it, so no packet is
			// dispatched and no dialog is shown.
			builder.setClientVersion(String.valueOf(HFApplication.getContext().getPackageManager().getPackageInfo(HFApplication.getContext().getPackageName(), 0).versionCode));//app版本
			builder.setClientLatlng(MyUserUtil.getLocLat());//位置信息
			// This overwrites the empty token set earlier, so the request carries "1".
			builder.setDeviceToken(String.valueOf(1));//设备标识
			
			Packet packet = new Packet(
					ProtoIncPB.CMD_SignupV2Req);
			packet.setBody(builder.build().toByteArray());

			EventCenter.dispatch(new PacketEvent(packet));
			// Shown only after a successful dispatch. The timer armed in setTimerDialog or a
			// signup response dismisses it.
			showLoadingProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any earlier timer first, so at most one pending dismissal exists. The new task hides
	 * the dialog after 60000 ms and then cancels its own timer.
	 */
	private void setTimerDialog() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {// 跑在子线程中
				dismissProgressDialog();
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 60000);
	}

	/**
	 * The dialog is created on first use and reused by later calls.
	 */
	public void showLoadingProgressDialog() {
		T.showShort(this,getString(R.string.register_loading));
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		mProgressDialog.show();
	}

	/**
	 * Skips the dismissal when no dialog was ever created or when the activity is already
	 * finishing.
	 */
	public final void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (!this.isFinishing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(ProtoIncPB.CMD_SendSmsRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_SignupV2Res, this);
	}

}
