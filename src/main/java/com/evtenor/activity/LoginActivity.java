/*
 * Signs the user in by one of two routes: an account and password typed into the form, or a WeChat
 * authorization that is exchanged for a mobile number and a hashed password. Clicks start a
 * request through LoginParse while a progress dialog and a 60-second timer run. Replies arrive
 * later through update(), which listens on EventCenter for the login result, network errors and
 * two WeChat events. The WeChat route runs as a chain: the authorization event goes to
 * WxAuthParse, then a WxAuthRes event goes to wxLoginAction, then the same LOGIN_RESULT handling
 * follows. On success the credentials and the user record are saved, and intentActivity picks the
 * next screen. Listeners registered in initView are removed in onDestroy.
 */
package com.evtenor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.event.parse.WxAuthParse;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UpdateManager;
import com.evtenor.utils.permissions.PermissionsActivity;
import com.evtenor.utils.permissions.PermissionsChecker;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主登陆界面.
 * 
 */
public class LoginActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener, SharedPrefConstant {
	private String TAG = getClass().getSimpleName();
	private Activity mContext = this;
	private int count = 0;
	/**
	 * Holds the timer that currently guards the progress dialog, so setTimerDialog can cancel the
	 * previous one and onDestroy can stop the pending one.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private View mForgetPassword;// 忘记密码
	private TextView tvBoottom;

	private LinearLayout wxLoginLl;

	private TextView mloginCall;

	private EditText mEtUserName;
	private EditText mEtPaswWord;
	/**
	 * Account and password last read from the form; textwatcher also keeps them in step with each
	 * edit, and on the WeChat route mAccount is replaced by the mobile number or user id.
	 */
	private String mAccount;
	private String mPassWord;

	private Button mBtnLogin;
	private View mBtnRegisert;
	private ImageView mImgLogo;
	private HfProtocol.SigninRes res;
	private View mEduaView;
	/**
	 * Hashed password received on the WeChat route; the success handler stores it when no plain
	 * password was typed.
	 */
	private String md5PassWord;

	/**
	 * onActivityResult matches this code to close the page when permissions are refused.
	 */
	private static final int REQUEST_CODE = 0;// 请求码
	/**
	 * Checked on every onResume; if any one of these is missing, the permission page opens.
	 */
	static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
			.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission
			.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	// 权限判断和申请
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	private CustomProgressDialog mProgressDialog;

	private LoginParse mLoginParse;

	private WxAuthParse mWxAuthParse;

	@Override
	public int layoutResID() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		UpdateManager.checkUpdate(this, HFUtil.initConfig().getCheckVerUrl(), true);

		mPermissionsChecker = new PermissionsChecker(this);

		getLeftImg().setVisibility(View.INVISIBLE);
		tvBoottom = (TextView) findViewById(R.id.login_home_bottom_tv);
		// Wraps the agreement title in book-title brackets and underlines it through HTML.
		final String install = "《" + getResString(R.string.login_home_boottom_tv2) + "》";
		tvBoottom.setText(Html.fromHtml("<u>" + install + "</u>"));

		mBtnLogin = (Button) findViewById(R.id.login_home_btn_login);
		mBtnRegisert = findViewById(R.id.login_home_btn_register);

		mEtUserName = (EditText) findViewById(R.id.login_home_edit_username);
		mEtPaswWord = (EditText) findViewById(R.id.login_home_edit_password);

		mImgLogo = (ImageView) findViewById(R.id.login_home_img_logo);
		mEduaView = findViewById(R.id.login_eula);

		mForgetPassword = findViewById(R.id.forget_password_tv);
		mForgetPassword.setOnClickListener(this);
		findViewById(R.id.login_select_school).setOnClickListener(this);

		wxLoginLl = (LinearLayout) findViewById(R.id.ll_wx_login);
		wxLoginLl.setOnClickListener(this);

		mloginCall = (TextView) findViewById(R.id.login_call);
		mloginCall.setOnClickListener(this);

		mBtnLogin.setOnClickListener(this);
		mBtnRegisert.setOnClickListener(this);
		mEduaView.setOnClickListener(this);

		// Registers for the four event sources that update() handles; onDestroy removes each one
		// again.
		EventCenter.addEventUpdateListener(Source.LOGIN_RESULT, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.WX_AUTH_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.WX_LOGIN_SUCCESS, this);

		mLoginParse = LoginParse.getInstance();
		mWxAuthParse = WxAuthParse.getInstance(this);
		PictureSizeUtil.getPix(78);
		mImgLogo.setBackgroundResource(R.drawable.logo_tu);
		mEtUserName.addTextChangedListener(textwatcher);
		mEtPaswWord.addTextChangedListener(textwatcher);
	}

	/**
	 * Copies both fields after every edit, without trimming, so the success handler sees current
	 * values even when login() was not the path taken.
	 */
	TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int before, int after) {

		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			mAccount = mEtUserName.getText().toString();
			mPassWord = mEtPaswWord.getText().toString();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.forget_password_tv: // 忘记密码
				// Clears the typed password before leaving for the reset screen.
				mEtPaswWord.setText("");
				startActivity(new Intent(this, ResetPasswordActivity.class));
				break;
			case R.id.ll_wx_login: // 微信登录
				// Both WeChat sign-in and password sign-in need a live connection from Client;
				// without one, only a toast is shown.
				if (Client.getInstance().isConnection()) {
					wxLogin();
				} else {
					T.showShort(mContext, getString(R.string.login_can_not));
				}
				break;
			case R.id.login_call:
				HFUtil.MakePhone(this, null);
				break;
			case R.id.login_eula: // 用户协议
				startActivity(new Intent(this, EulaActivity.class));
				break;
			case R.id.login_home_btn_login:

				if (Client.getInstance().isConnection()) {
					// The dialog and the timeout start before login(), which closes the dialog
					// again itself if a field is empty.
					showLoadingProgressDialog();
					setTimerDialog();
					login();
				} else {
					T.showShort(mContext, getString(R.string.login_can_not));
				}
				break;
			case R.id.login_home_btn_register:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.login_select_school: // 选学校后按孩子信息注册
				startActivity(new Intent(this, CitySelectActivity.class));
				break;
		}
	}

	// 微信授权登录
	public void wxLogin() {
		// Sends the authorization request to the installed WeChat app; nothing returns here, and
		// the reply is handled in update() as WX_AUTH_SUCCESS carrying a string.
		if (!HFApplication.msgApi.isWXAppInstalled()) {
			T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "diandi_wx_login";
			HFApplication.msgApi.sendReq(req);
		}
	}

	@Override
	public void update(Event event) {
		Log.e(TAG, "UI 登陆结果");
		// Handlers post toast and dialog changes through runOnUiThread rather than touching views
		// directly.
		switch (event.getId()) {
			case Source.LOGIN_RESULT:
				try {
					// If the payload has another type, the cast throws, the catch below swallows
					// it, and the dialog stays open until the timer fires, because the dismiss
					// comes after the cast.
					HfProtocol.SigninV2Res res = (HfProtocol.SigninV2Res) event.getObject();
					Log.e(TAG, "结果是什么?" + res.getResult());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
					// Result 0 is success, and 1 to 7 each map to one error string; any other code
					// closes the dialog and shows no message.
					switch (res.getResult()) {
						case 0:
							Log.e(TAG, "登陆后返回的结果拉拉拉拉拉" + res.getResult() + "--res.getUserPrivileges().size===" + res.getUserPrivileges());
							Log.e("微信登录成功", res.getWxStatus() + "++++++++++++++++");
							MyUserUtil.setUserId(res.getUserId());
							// A typed password takes priority and its own MD5 is stored; only when
							// none was typed is the hash received from the server stored instead.
							if (!TextUtils.isEmpty(mAccount)) {
								MyUserUtil.setAccountW(mAccount);
							}
							if (mPassWord != null && !TextUtils.isEmpty(mPassWord)) {
								MyUserUtil.setPassWord(mPassWord);
								MyUserUtil.setMd5PassWord(MD5.getMD5(mPassWord));
							} else {
								if (!TextUtils.isEmpty(md5PassWord)) {
									MyUserUtil.setMd5PassWord(md5PassWord);
								}
							}
							MyUserUtil.setUserPrivileges(res.getUserPrivileges());
							MyUserUtil.setUserLevel(res.getUserLevel());
							// Clears cached schools before the new user's data is written.
							MyUserUtil.delAllSchool();

							// Updates the stored record for this user id field by field and writes
							// it back with addUser; account and passwords are overwritten only
							// when non-empty, so a login without a typed password keeps the
							// earlier stored plain password.
							UserModel userInformaModel = AppBaseDaoFactory.getUserDao(HFApplication.getContext()).getUserById(res.getUserId());
							userInformaModel.setUserId(res.getUserId());
							userInformaModel.setKindergartenId(0);
							userInformaModel.setUserName(res.getUserName());
							if (!TextUtils.isEmpty(mAccount)) {
								userInformaModel.setAccount(mAccount);
							}
							if (!TextUtils.isEmpty(mPassWord)) {
								userInformaModel.setPassWord(mPassWord);
							}
							if (!TextUtils.isEmpty(md5PassWord)) {
								userInformaModel.setMd5Password(md5PassWord);
							}
							userInformaModel.setIconUrl(String.valueOf(res.getUserIcon()));

							Log.e(TAG, "UserIcon======" + res.getUserIcon() + " " + res.getUserId());

							userInformaModel.setUserLevel(res.getUserLevel());
							userInformaModel.setDeviceId("");
							userInformaModel.setUserPrivileges(res.getUserPrivileges());
							AppBaseDaoFactory.getUserDao(HFApplication.getContext()).addUser(userInformaModel);

							// 标记用户成功登陆
							MyUserUtil.setLogin(mContext, true);
							// 每次登陆获取自己信息
							MyUserUtil.getUserInfo(res.getUserId());
							MyUserUtil.saveMyUserModelAndGetRosterId(userInformaModel);
							// Chooses the next screen from the account and the saved password.
							intentActivity();
							break;
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.e(TAG, "能不能走这啊 ");
									T.showShort(mContext, getString(R.string.login_error_one));
								}
							});
							break;
						case 2:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_two));
								}
							});
							break;
						case 3:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_three));
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_four));
								}
							});
							break;
						case 5:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_unallowed));
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_server));
								}
							});
							break;
						case 7:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(mContext, getString(R.string.login_error_verification_code));
								}
							});
							break;

						default:
							break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case Source.NET_ERROR:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A network error only shows a slow-network toast and closes the dialog;
						// the pending timer stays scheduled.
						T.showShort(mContext, getString(R.string.hf_net_slow));
						dismissProgressDialog();
					}
				});
				break;

			case Source.WX_AUTH_SUCCESS:
				Log.e(TAG, "微信登录返回结果");
				// First step of the WeChat route: the string from the authorization reply is
				// passed to WxAuthParse.wxAuth, and the WX_LOGIN_SUCCESS case below receives a
				// WxAuthRes.
				String data = (String) event.getObject();
				Log.e(TAG, "微信登录返回结果+吗" + data);
				mWxAuthParse.wxAuth(data, 1);

				break;
			case Source.WX_LOGIN_SUCCESS:
				try {
					HfProtocol.WxAuthRes res = (HfProtocol.WxAuthRes) event.getObject();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoadingProgressDialog();
							setTimerDialog();
						}
					});
					String userMobile = res.getUserMobile();
					// Falls back to the numeric user id when the server sends no mobile number;
					// for example, user id 1024 becomes the account "1024".
					if (TextUtils.isEmpty(userMobile)) {
						userMobile = String.valueOf(res.getUserId());
					}
					String userPassword = res.getUserPassword();
					mAccount = userMobile;
					// The returned password is kept as an already hashed value; the LOGIN_RESULT
					// handler stores it when no password was typed.
					md5PassWord = userPassword;
					MyUserUtil.setWxMd5PassWord(md5PassWord);

					mLoginParse.wxLoginAction(userMobile, userPassword, "", "", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	private void login() {
		try {
			// Only the account is trimmed; the password is sent exactly as typed, so leading or
			// trailing spaces count.
			mAccount = mEtUserName.getText().toString().trim();
			mPassWord = mEtPaswWord.getText().toString();
			// An empty field stops the request here with a field error; the dialog closes, but the
			// 60-second timer started by onClick stays scheduled.
			if (TextUtils.isEmpty(mAccount)) {
				dismissProgressDialog();
				mEtUserName.setError(getString(R.string.login_userName_unable_null));
				return;
			}
			if (TextUtils.isEmpty(mPassWord)) {
				dismissProgressDialog();
				mEtPaswWord.setError(getString(R.string.login_password_unable_null));
				return;
			}
			mLoginParse.loginAction(mAccount, mPassWord, "", "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置定时器，超时后关闭加载框
	private void setTimerDialog() {
		// Cancels the previous timer so only one timeout is pending; a fresh Timer is needed
		// because a cancelled java.util.Timer cannot schedule again.
		if (mTimer != null) {
			mTimer.cancel();
		}
		final Timer timer = new Timer();
		mTimer = timer;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				dismissProgressDialog();
				// Cancels its own timer after the single run, which ends the timer's background
				// thread.
				timer.cancel();
			}
		};
		// Fires once after 60000 ms (60 s); only a newer request or onDestroy cancels it, and a
		// reply from the server does not.
		timer.schedule(mTimerTask, 60000);
	}

	/**
	 * 登录时loading.
	 */
	public void showLoadingProgressDialog() {
		T.showShort(mContext, getString(R.string.login_waiting));
		// Creates the dialog once and reuses it for later requests.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mContext);
		}
		mProgressDialog.show();
	}

	/**
	 * Hides the progress dialog shown by this activity.
	 */
	public final void dismissProgressDialog() {

		// Skips the dismiss while the activity is finishing.
		if (mProgressDialog != null && !mContext.isFinishing()) {

			mProgressDialog.dismiss();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setElevation exists only from API 21 on.
		if (Build.VERSION.SDK_INT >= 21) {
			mViewTitle.setElevation(0);
		}
		mTitleBg.setBackgroundResource(R.color.transparent);
		mViewTitle.setBackgroundResource(R.color.transparent);
		// 缺少权限时, 进入权限配置页面
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			startPermissionsActivity();
		}
	}

	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拒绝时, 关闭页面, 缺少主要权限, 功能不可用
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			// Result code 1 counts as refusal; any other result code leaves the page open.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Mirrors the registrations made in initView.
		EventCenter.removeListener(Source.LOGIN_RESULT, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.WX_AUTH_SUCCESS, this);
		EventCenter.removeListener(Source.WX_LOGIN_SUCCESS, this);

		// Stops a pending timeout so it cannot run after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private GoogleApiClient client;

	/* mAccount是账号 mPassWord是密码 */
	private void intentActivity() {
		// If the account is longer than six characters and its last six equal
		// MyUserUtil.getPassWordW(), the user is sent to SetPasswordActivity instead of home; for
		// example, account "user123456" with "123456" stored leads to the change screen.
		String mPhoneNum = mAccount;
		if (!TextUtils.isEmpty(mAccount) && mAccount.length() > 6) {
			String substring = mPhoneNum.substring(mPhoneNum.length() - 6, mPhoneNum.length());
			if (substring.equals(MyUserUtil.getPassWordW())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEtPaswWord.setText("");
						T.showShort(mContext, R.string.login_password_modi);
						Intent intent = new Intent(mContext, SetPasswordActivity.class);
						intent.putExtra("changePassWord", SetPasswordActivity.FROM_LOGIN);
						mContext.startActivity(intent);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.hideToast();
						Intent intent = new Intent(mContext, HomePageActivity.class);
						mContext.startActivity(intent);
						// Passes this activity to CommonActivityManager.popActivity after home
						// starts; the change-password branch does not.
						CommonActivityManager.getActivityManager().popActivity(mContext);
					}
				});
			}
		} else {
			// An empty account, or one of six characters or fewer, goes straight home.
			Intent intent = new Intent(mContext, HomePageActivity.class);
			mContext.startActivity(intent);
			CommonActivityManager.getActivityManager().popActivity(mContext);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so that onStart and onStop can connect it and report an App Indexing view
		// around the visible period.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		// Each start is paired with an end for an identical action in onStop.
		Action viewAction = Action.newAction(Action.TYPE_VIEW, "Login Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.evtenor.activity/http/host/path"));
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(Action.TYPE_VIEW, "Login Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.evtenor.activity/http/host/path"));
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}
}
