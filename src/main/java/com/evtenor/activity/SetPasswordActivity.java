/*
 * Lets the signed-in user change their password, either from the settings screen or, when the
 * CHANGE_PASSWORD extra is FROM_LOGIN, as a step of logging in. A tap on the set button shows a
 * progress dialog, and login() checks the three inputs. changePasswordReq() then sends MD5 hashes
 * of the old and new passwords as a CMD_ChangePasswordReq packet through EventCenter. The
 * CMD_ChangePasswordRes reply arrives in update(). On success, the plain new password held in
 * newPwd is saved to MyUserUtil and the user DAO before the screen closes. While the screen is
 * open, MyUserUtil's can-exit flag is held false.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;

public class SetPasswordActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Intent extra key telling the screen whether it was opened from login or settings.
     */
    public static final String CHANGE_PASSWORD = "changePassWord";
    /**
     * 从登录页进入
     */
    public static final int FROM_LOGIN = 1;
    /** 从设置页进入*/
    public static final int FROM_SET = 2;
    /**
     * Defaults to FROM_SET when the extra is absent; FROM_LOGIN changes both the back-key
     * behaviour and what happens after success.
     */
    private int from_where;
    private Activity mContext = this;
    private CustomProgressDialog mProgressDialog;
    EditText mOldPwd, mNewPwd, mConfirmPwd;
    TextView mSetPwd;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean result;
    /**
     * Set in login() and read again when the reply arrives, so the value saved is what the field
     * held when the request was validated.
     */
    private String newPwd;

    @Override
    public int layoutResID() {
        return R.layout.set_password_activity;
    }

    @Override
    public void initView() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Only FROM_LOGIN is checked elsewhere, so any other value behaves like FROM_SET.
            from_where = intent.getIntExtra(CHANGE_PASSWORD, FROM_SET);
        }
        setTitleText(getResString(R.string.set_change_password));
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back-key handling so the title-bar arrow and the hardware back key
                // leave the screen the same way.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        mOldPwd = (EditText) findViewById(R.id.set_old_pwd);
        mNewPwd = (EditText) findViewById(R.id.set_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.set_confirm_new_pwd);
        mSetPwd = (TextView) findViewById(R.id.set_pwd);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ChangePasswordRes, this);
        mSetPwd.setOnClickListener(this);

        // Cleared here and set back to true only after a successful change.
        MyUserUtil.setCanExit(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pwd:
                if (Client.getInstance().isConnection()) {
                    // The dialog is shown before validation, so every early return in login() must
                    // dismiss it.
                    showLoadingProgressDialog();
                    login();
                } else {
                    T.showShort(mContext, getString(R.string.login_can_not));
                }
                break;
            default:
                break;
        }
    }

    /**
     * All three fields are trimmed before checking, so " abc " and "abc" count as equal. Checks
     * run in this order: all fields filled, old password matches the stored one, new equals
     * confirmation, new differs from old, new is not the last six characters of the account.
     */
    public void login() {
        try {
            String oldpwd = mOldPwd.getText().toString().trim();
            newPwd = mNewPwd.getText().toString().trim();
            String confirmNewPwd = mConfirmPwd.getText().toString().trim();
            if (TextUtils.isEmpty(oldpwd)) {
                dismissProgressDialog();
                showToast(R.string.register_toast_set_pwd);
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_toast_new_pwd);
                return;
            }
            if (TextUtils.isEmpty(confirmNewPwd)) {
                dismissProgressDialog();
                showToast(R.string.register_toast_confirm_pwd);
                return;
            }
            if (!oldpwd.equals(MyUserUtil.getPassWordW())) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_old_unlike);
                return;
            }
            if (!newPwd.equals(confirmNewPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_unlike);
                return;
            }
            if (oldpwd.equals(newPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_same);
                return;
            }
            //不可设置手机尾号作为密码
            String account = MyUserUtil.getAccount();
            // For an account "13800001234" this yields "001234", which is then refused as the new
            // password.
            String pwd = account.substring((account.length() - 6), (account.length()));
            if (newPwd.equals(pwd)) {
                dismissProgressDialog();
                showToast(R.string.register_toast_chird_pwd);
                return;
            }
            changePasswordReq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Event event) {
        if (event.getId() == ProtoIncPB.CMD_ChangePasswordRes) {
            changePasswordRes(event);
        }
    }

    public void showLoadingProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.show();
    }

    public final void dismissProgressDialog() {
        // Skipped while the activity is finishing, so a reply arriving during close does not
        // dismiss a dialog on a closing window.
        if (mProgressDialog != null && !mContext.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * 修改用户自己密码
     */
    private void changePasswordReq() {
        HfProtocol.ChangePasswordReq.Builder builder = HfProtocol.ChangePasswordReq.newBuilder();
        // The fields are read again rather than reusing the values login() checked; both go out as
        // MD5 hashes, while the local copy keeps the plain text.
        builder.setOldPassword(MD5.getMD5(mOldPwd.getText().toString().trim()));/*旧*/
        builder.setNewPassword(MD5.getMD5(mNewPwd.getText().toString().trim()));/*新*/
        builder.setUserId(MyUserUtil.getUserId());
        Log.e(TAG, "修改密码，用户：" + MyUserUtil.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_ChangePasswordReq);
        packet.setBody(builder.build().toByteArray());
        // The packet is handed to EventCenter rather than written to Client directly; the reply
        // comes back as a CMD_ChangePasswordRes event to update().
        EventCenter.dispatch(new PacketEvent(packet));
    }


    private void changePasswordRes(Event event) {
        try {
            // The body is parsed as protobuf; a parse failure is caught below, leaving the
            // progress dialog shown.
            HfProtocol.ChangePasswordRes response = HfProtocol.ChangePasswordRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e("SetPasswordActivity---", "changePasswordRes:---------" + response.getResult()/*结果*/);
            // update() may run off the UI thread, so every dialog and view change here is posted
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            if (response.getResult()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserModel um = new UserModel();
                        um.setHasPassword(true);
                        um.setPassWord(newPwd);
                        um.setUserId(MyUserUtil.getUserId());
                        // The plain new password replaces the one login() compares against, so a
                        // later change must enter this password as the old one.
                        MyUserUtil.setPassWord(newPwd);
                        AppBaseDaoFactory.getUserDao(mContext).updateUser(um);
                        Log.e(TAG, "新密码已保存");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the change was part of logging in, the home screen is
                                // opened before this screen is popped.
                                if (from_where == FROM_LOGIN) {
                                    Intent main = new Intent(mContext, HomePageActivity.class);
                                    mContext.startActivity(main);
                                }
                                if (!MyUserUtil.isCanExit()) {
                                    MyUserUtil.setCanExit(true);
                                }
                                showToast(R.string.set_pwd_successful);
                                // Removes this screen through CommonActivityManager instead of
                                // calling finish directly.
                                CommonActivityManager.getActivityManager().popActivity(mContext);
                            }
                        });
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.set_pwd_failure);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView so replies stop reaching a destroyed screen.
        EventCenter.removeListener(ProtoIncPB.CMD_ChangePasswordRes, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Backing out of the login flow exits the whole app, with System.exit run on a
            // background thread after exitApp; from settings it only closes this screen.
            if (from_where == FROM_LOGIN) {
                CommonActivityManager.getActivityManager().exitApp();
                HFApplication.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                });
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
