/*
 * Resets a user's password using their phone number and an SMS code. initView registers this
 * activity for the SMS-send response, the password-reset response and network errors, and onClick
 * sends button taps to getSmsIdReq or resetPasswordReq. Each request is built as a protobuf
 * message, wrapped in a Packet and passed to EventCenter.dispatch. Replies come back through
 * update, which posts its UI work with runOnUiThread. The smsId field links the two requests: it
 * is filled from the SMS response and later sent with the reset request. A 60-second Timer hides
 * the progress dialog when no reply comes, and onDestroy cancels that timer and unregisters the
 * listeners.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener {
	private String deviceId;
	private EditText mSetPwd,mConfirmPwd, phoneNum, verificationCode;
	private Button getVerificationCode;
	private TextView mResetCall,tvBoottom;
	private View mEduaView;
	private String mPwd;
	private String phoneNumStr;
	private String verificationCodeStr;
	/**
	 * Id taken from the last parsed SendSmsRes and copied into PasswdReq along with the typed
	 * code; stays 0 until a response is parsed.
	 */
	private int smsId;
	/**
	 * Countdown that locks the code button for 60 seconds after each SMS request.
	 */
	private TimeCount time;
	/**
	 * Created the first time the dialog is shown and reused after that.
	 */
	private CustomProgressDialog mProgressDialog;
	/**
	 * Replaced on each reset tap by setTimerDialog and cancelled in onDestroy.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private final String TAG = getClass().getSimpleName();
	private ImageView mlogo;

	@Override
	public void initView() {
		getLeftImg().setImageResource(R.drawable.register_back_icon);
		// 430: 验证码响应, 444: 重置密码响应, 30: 全局错误
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendSmsRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PasswdRes, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR,
				this);

		tvBoottom = (TextView) findViewById(R.id.login_home_bottom_tv);
		String bottomText = "《" + getResString(R.string.login_home_boottom_tv2)
				+ "》";
		// Wraps the bracketed text in <u> tags so Html.fromHtml renders it underlined.
		tvBoottom.setText(Html.fromHtml("<u>" + bottomText + "</u>"));

		phoneNum = (EditText) findViewById(R.id.reset_first_account);
		mSetPwd = (EditText) findViewById(R.id.reset_first_new_password);
		mConfirmPwd = (EditText) findViewById(R.id.login_edit_affirm_password);
		verificationCode = (EditText) findViewById(R.id.login_edit_verification);
		getVerificationCode = (Button) findViewById(R.id.login_verification);
		findViewById(R.id.login_reset_pass_btn).setOnClickListener(this);
		mEduaView = findViewById(R.id.login_eula);
		mResetCall = (TextView) findViewById(R.id.reset_call);
		// 60,000 ms in total with a tick every 1,000 ms, so onTick shows whole seconds left; for
		// example, 45,000 ms shows as "45s".
		time = new TimeCount(1000 * 60, 1000);
		mlogo = (ImageView) findViewById(R.id.login_home_img_logo);
		getVerificationCode.setOnClickListener(this);
		mEduaView.setOnClickListener(this);
		mResetCall.setOnClickListener(this);
		// Cleared here and set back to true only when update receives a successful reset result.
		MyUserUtil.setCanExit(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_call:
			HFUtil.MakePhone(ResetPasswordActivity.this, null);
			break;
		case R.id.login_reset_pass_btn:
			if (NetUtils.isNetworkAvailable(this)) {
				// Starts the 60-second dialog timeout before sending, so the progress dialog still
				// goes away if no reply or error event arrives.
				setTimerDialog();
				resetPasswordReq();
			} else {
				T.showShort(this, getString(R.string.connect_server_string));
			}
			break;
		case R.id.login_verification:
			if (NetUtils.isNetworkAvailable(this)) {
				// No dialog timeout on this path; the countdown starts only after getSmsIdReq's
				// checks pass.
				getSmsIdReq();
			} else {
				T.showShort(this, getString(R.string.connect_server_string));
			}
			break;
		case R.id.login_eula:
			startActivity(new Intent(this, EulaActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_SendSmsRes:// 获取验证码
			Packet sendSmsPacket = ((PacketEvent) event).getPacket();
			try {
				HfProtocol.SendSmsRes send = HfProtocol.SendSmsRes.parseFrom(sendSmsPacket.getBody());
				Log.e(TAG, "SmsId==" + send.getSmsId() + "Status===="+send.getStatus());
				// Only the id is kept. The status is logged and not acted on, so the reset request
				// carries whichever id arrived last.
				smsId = send.getSmsId();
			} catch (InvalidProtocolBufferException e1) {
				// When parsing fails, the previous smsId is left unchanged.
				e1.printStackTrace();
			}
			break;
		case ProtoIncPB.CMD_PasswdRes:// 重置密码
			Packet resetPwdPacket = ((PacketEvent) event).getPacket();
			HfProtocol.PasswdRes passwdRes;
			try {
				passwdRes = HfProtocol.PasswdRes.parseFrom(resetPwdPacket.getBody());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before the result is checked, so it closes on
						// both success and failure.
						dismissProgressDialog();
					}
				});
				// On success, canExit is restored and the screen closes. On a false result, only a
				// toast is shown and the form stays open for another try.
				if (passwdRes.getResult()) {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									if(!MyUserUtil.isCanExit()){
										MyUserUtil.setCanExit(true);
									}
									showToast(R.string.login_reset_pw_success);
									finish();
								}
							});
				} else {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									showToast(R.string.login_reset_pw_fail);
								}
							});
				}
			} catch (InvalidProtocolBufferException e) {
				// An unparseable body skips the dismiss above, so the dialog stays up until the
				// 60-second timer fires.
				e.printStackTrace();
			}

			break;
		case Source.NET_ERROR:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(ResetPasswordActivity.this,getString(R.string.hf_net_slow));
					dismissProgressDialog();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsIdReq() {
		// A phone number is accepted only if it is non-empty and exactly 11 characters after
		// trimming. Inner spaces count, so "138 0013 8000" has 13 characters and is rejected.
		phoneNumStr = phoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumStr)) {
			showToast(R.string.register_toast_parent_phone);
			return;
		}
		if (phoneNumStr.length() != 11) {
			showToast(R.string.register_toast_phone_error);
			return;
		}
		HfProtocol.SendSmsReq.Builder smBuilder = HfProtocol.SendSmsReq.newBuilder();
		smBuilder.setMobile(phoneNumStr);
		Packet smsPacket = new Packet(ProtoIncPB.CMD_SendSmsReq);
		smsPacket.setBody(smBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(smsPacket));
		// The countdown starts as soon as the request is dispatched, without waiting for the
		// response.
		time.start();
	}

	/**
	 * 重置密码
	 */
	private void resetPasswordReq() {
		// All four fields are read first. The checks below run in order and stop at the first
		// failure, so only one toast is shown.
		phoneNumStr = phoneNum.getText().toString().trim();
		mPwd = mSetPwd.getText().toString().trim();
		String confirmPwd = mConfirmPwd.getText().toString().trim();
		verificationCodeStr = verificationCode.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumStr)) {
			showToast(R.string.register_toast_parent_phone);
			return;
		}
		if (phoneNumStr.length() != 11) {
			showToast(R.string.register_toast_phone_error);
			return;
		}
		if (TextUtils.isEmpty(mPwd)) {
			showToast(R.string.register_toast_confirm_pwd);
			return;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			showToast(R.string.register_toast_reset_pwd);
			return;
		}
		// 新密码不能是手机号码的后6位
		String phone = phoneNumStr;
		// For example, phone 13800138000 gives the suffix "138000", and a new password of "138000"
		// is rejected before the confirm check runs.
		if (phoneNumStr.length() > 6) {
			phone = phone.substring(phone.length() - 6, phone.length());
			if (mPwd.equals(phone)) {
				showToast(R.string.register_toast_chird_pwd);
				return;
			}
		}
		if (!mPwd.equals(confirmPwd)) {
			showToast(R.string.set_pwd_unlike);
			return;
		}
		if (TextUtils.isEmpty(verificationCodeStr)) {
			showToast(R.string.register_enter_verification_code);
			return;
		}
		// The code must be at least 4 characters long; there is no upper limit and no digit check.
		if (verificationCodeStr.length() < 4) {
			showToast(R.string.register_toast_verification_code_error2);
			return;
		}
		try {
			HfProtocol.PasswdReq.Builder req = HfProtocol.PasswdReq.newBuilder();
			req.setMobile(phoneNumStr);
			req.setSmsId(smsId);
			// Only the MD5.getMD5 digest of the trimmed password goes into the request.
			req.setPassword(MD5.getMD5(mPwd));
			req.setValidatingCode(verificationCodeStr);
			Packet eLog = new Packet(ProtoIncPB.CMD_PasswdReq);
			eLog.setBody(req.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(eLog));
			// The dialog is shown only after dispatch; every validation failure returns before
			// this point.
			showLoadingProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class so it can reach getVerificationCode. onTick disables the button and shows the
	 * seconds left; onFinish restores the label and re-enables it.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getVerificationCode.setText("获取验证码");
			getVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Once the activity is finishing, the countdown is stopped and the button is left as
			// it is.
			if (ResetPasswordActivity.this == null
					|| ResetPasswordActivity.this.isFinishing()) {
				time.cancel();
			} else {
				getVerificationCode.setClickable(false);
				getVerificationCode.setText(millisUntilFinished / 1000 + "s");
			}
		}
	}
	
	@Override
	public int layoutResID() {
		return R.layout.reset_password_activity;
	}
	
	/**
	 * Cancels any earlier Timer so only one timeout is pending. After 60,000 ms, the task runs on
	 * the Timer's thread, dismisses the dialog and cancels mTimer.
	 */
	private void setTimerDialog(){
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
		mTimer.schedule(mTimerTask, 60 * 1000);
	}
	
	/**
	 * Shows a toast, then the dialog; the dialog is created once and reused on later calls.
	 */
	public void showLoadingProgressDialog() {
	    T.showShort(this, getString(R.string.login_reset_pw_loading));
	    if (mProgressDialog == null) {
	      mProgressDialog = CustomProgressDialog.createDialog(this);
	    }
	    mProgressDialog.show();
	  }
	public final void dismissProgressDialog() {
		// Does nothing while the activity is finishing or before the dialog has been created.
		if (mProgressDialog != null && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending timeout and removes all three registrations made in initView, so
		// EventCenter stops calling update on this destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(ProtoIncPB.CMD_SendSmsRes, this);
		EventCenter.removeListener(ProtoIncPB.CMD_PasswdRes, this);
	}
}
