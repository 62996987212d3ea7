/*
 * Shows the signed-in user's profile screen and keeps it in step with account events. initView
 * subscribes to EventCenter ids and binds the views and click handler. initData then fills the
 * name, account, avatar and WeChat label from MyUserUtil. update reacts to event results by
 * changing labels or starting the bind request. Clicks open a rename dialog, the password screen,
 * a logout sequence, or the WeChat bind/unbind flow, whose results come back through update, and
 * onDestroy removes the listeners initView added.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.GlobalHelperDao;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ModifyUserNameParse;
import com.evtenor.event.parse.WxAuthParse;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class PersonInfoActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener, SharedPrefConstant {

    private String TAG = getClass().getSimpleName();
    private HFinalBitmap mFinalBitmap;
    private ImageView mImgHead;
    private TextView mUserName;
    private TextView mAccountNumber;
    private RelativeLayout mSetPassword;
    private LinearLayout mCancelAccout;
    private WxAuthParse mWxAuthParse;
    private TextView mBindWX;
    private RelativeLayout mNameRl;
    private ModifyUserNameParse mModifyUserNameParse;

    @Override
    public void initView() {
        // Each id added here has a matching removeListener call in onDestroy; keep the two lists
        // in step when adding or dropping an id.
        EventCenter.addEventUpdateListener(Source.ALBUM_ORDER_DETAIL_RETURN,this);
        EventCenter.addEventUpdateListener(Source.ALBUM_ORDER_PACKAGE_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.WX_AUTH_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.WX_BIND_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.WX_UNBIND_SUCCESS,this);
        EventCenter.addEventUpdateListener(Source.MODIFY_USERNAME_SUCCESS,this);
        setTitleText("个人信息");
        mImgHead = (ImageView) findViewById(R.id.set_img_avater);
        mUserName = (TextView) findViewById(R.id.set_user_name);
        mAccountNumber = (TextView) findViewById(R.id.set_account_number);
        mSetPassword = (RelativeLayout) findViewById(R.id.set_rel_change_password);
        mCancelAccout = (LinearLayout) findViewById(R.id.set_lin_exit);
        mBindWX = (TextView) findViewById(R.id.tv_bind_wx);
        mNameRl = (RelativeLayout) findViewById(R.id.rl_name);
        mNameRl.setOnClickListener(this);
        mSetPassword.setOnClickListener(this);
        mCancelAccout.setOnClickListener(this);
        mBindWX.setOnClickListener(this);
        // The bitmap loader and the two request helpers are set up here and used later by
        // initData, update and onClick, so initView has to run before any of them.
        mFinalBitmap = HFinalBitmap.create(HFApplication.getContext());
        mWxAuthParse = WxAuthParse.getInstance(this);
        mModifyUserNameParse = ModifyUserNameParse.getInstance(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_person_info;
    }

    @Override
    public void initData() {
        mUserName.setText(MyUserUtil.getUserName());
        mAccountNumber.setText(MyUserUtil.getAccount());
        // Avatar source order: first the URL stored in MyUserUtil, then the cached roster entry
        // for the current user id, then the bundled placeholder image.
        if (!TextUtils.isEmpty(MyUserUtil.getIconUrl())) {
            // Both display branches request a square image of PictureSizeUtil.getPix(120) on each
            // side.
            int pix = PictureSizeUtil.getPix(120);
            mFinalBitmap.display(mImgHead, MyUserUtil.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            RosterModel rosterModel = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
            if (rosterModel != null && !TextUtils.isEmpty(rosterModel.getIconUrl())) {
                int pix = PictureSizeUtil.getPix(120);
                mFinalBitmap.display(mImgHead, rosterModel.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
                // Copying the roster URL into MyUserUtil means the next initData takes the first
                // branch and skips the roster lookup.
                MyUserUtil.setIconUrl(rosterModel.getIconUrl());
            } else {
                mImgHead.setImageResource(R.drawable.upload_avater);
            }
        }
        // A WeChat status of 0 shows the "bind now" label, and any other value shows "unbind".
        // onClick tests this same status rather than the label text.
        if (MyUserUtil.getWxStatus() == 0) {
            mBindWX.setText("立即绑定");
        } else {
            mBindWX.setText("解除绑定");
        }
    }

    @Override
    public void update(Event event) {
        // Cases that change views post the change through runOnUiThread, so it runs on the UI
        // thread whatever thread delivers the event. The auth case only starts a request and runs
        // inline.
        switch (event.getId()) {
            case Source.WX_AUTH_SUCCESS://获取微信授权code后进行绑定
                // The event object is cast to String and passed on with 2 for the bind request.
                // The unbind dialog in onClick calls the same method with an empty code and 3.
                String code = (String) event.getObject();
                mWxAuthParse.wxAuth(code, 2);
                break;
            case Source.WX_BIND_SUCCESS://绑定微信成功
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindWX.setText("解除绑定");
                    }
                });
                break;
            case Source.MODIFY_USERNAME_SUCCESS://修改用户名称成功
                // The new name is final so the Runnable can capture it. The label and MyUserUtil
                // are updated together so that a later initData shows the new name.
                final String newName = (String) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserName.setText(newName);
                        MyUserUtil.setUserName(newName);
                    }
                });
                break;
            case Source.WX_UNBIND_SUCCESS://解除微信绑定成功
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindWX.setText("立即绑定");
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_name:
                // Confirming sends the entered text to ModifyUserNameParse. The name label only
                // changes when MODIFY_USERNAME_SUCCESS arrives in update, and cancel does nothing.
                new DialogUtil(this).customEditDialog("请输入新名字", "确定", "取消", 4, new DialogUtil.ClickEditYes() {
                    @Override
                    public void onClickEditYes(String content) {
                        mModifyUserNameParse.modifyUserName(content);
                    }
                }, new DialogUtil.ClickNo() {
                    @Override
                    public void onClickNo() {

                    }
                });
                break;
            case R.id.set_rel_change_password://设置密码
                startActivity(new Intent(HFApplication.getContext(), SetPasswordActivity.class));
                break;
            case R.id.set_lin_exit://注销当前帐号
                // Local data is wiped first: database tables, the group list marker reset to 0,
                // and chats other than group ones. Only then does MyUserUtil.logout run.
                new GlobalHelperDao(HFApplication.getContext()).clearTables();
                SpUtils.put(HFApplication.getContext(), "group_list_mark", 0);
                DaoFactory.getChatDao(HFApplication.getContext()).deleteChatExceptGroups();
                MyUserUtil.logout(HFApplication.getContext());
                break;
            case R.id.tv_bind_wx:
                // Unbound accounts go straight to WeChat authorization. Bound accounts must
                // confirm first, after which wxAuth is called with an empty code and 3.
                if (MyUserUtil.getWxStatus() == 0) {
                    wxLogin();
                } else {
                    new DialogUtil(this).customTwoButtonDialog("确定解除绑定吗", "确定", "取消", new DialogUtil.ClickYes() {
                        @Override
                        public void onClickYes() {
                            mWxAuthParse.wxAuth("", 3);
                        }
                    }, new DialogUtil.ClickNo() {
                        @Override
                        public void onClickNo() {

                        }
                    });
                }
                break;
        }
    }

    public void wxLogin() {
        // Without the WeChat client installed, a short toast is shown and no request is sent.
        if (!HFApplication.msgApi.isWXAppInstalled()) {
            T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The request asks for the snsapi_userinfo scope and carries the state string. The
        // returned code reaches this screen as WX_AUTH_SUCCESS in update.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        HFApplication.msgApi.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal covers every id registered in initView().
        EventCenter.removeListener(Source.ALBUM_ORDER_DETAIL_RETURN,this);
        EventCenter.removeListener(Source.ALBUM_ORDER_PACKAGE_SUCCESS,this);
        EventCenter.removeListener(Source.WX_AUTH_SUCCESS,this);
        EventCenter.removeListener(Source.WX_BIND_SUCCESS,this);
        EventCenter.removeListener(Source.WX_UNBIND_SUCCESS,this);
        EventCenter.removeListener(Source.MODIFY_USERNAME_SUCCESS,this);
    }
}
