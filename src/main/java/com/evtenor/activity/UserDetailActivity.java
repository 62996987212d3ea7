/*
 * Shows one user's profile, with avatar, name, role and signature, for the id passed in the launch
 * intent. onCreate inflates the layout, binds the views and registers for the GET_USER_DETAIL
 * event, then asks UserDetailParse for the details if the id is non-zero. The reply arrives
 * through update, which stores the model and hops to the UI thread to call refreshUI. refreshUI
 * fills each view, using a fallback for any missing field. Both the back icon and the send button
 * close the screen through CommonActivityManager, and onDestroy unregisters the listener.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.dao.model.UserDetailModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.UserDetailParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;

public class UserDetailActivity extends BaseActivity implements EventUpdateListener, View.OnClickListener, SharedPrefConstant {

    public final String TAG = UserDetailActivity.class.getSimpleName();

    /**
     * Holds the activity itself, used as the context for the bitmap loader and for popping the
     * activity.
     */
    private Activity mContext = this;

    //视图控件
    private LinearLayout mTitleLin;
    private TextView tvTitle;
    private ImageView imgLeft;

    // 头像
    private ImageView iv_user_avater;
    // 用户名
    private TextView tv_user_name;
    // 身份
    private TextView tv_user_status;
    // 签名
    private TextView tv_user_from;
    //添加校外好友
    private Button user_detail_send_btn;

    /**
     * Starts as an empty model and is replaced whole by each GET_USER_DETAIL event; refreshUI
     * reads only this field.
     */
    private UserDetailModel userDetailModel = new UserDetailModel();

    /**
     * Stays 0 when the intent lacks the AudienceId extra, and 0 means no request is sent.
     */
    private int audienceId;

    // finalBitmap
    private HFinalBitmap mFinalBitMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail_activity);

        initView();
        initData();
    }

    private void initView() {
        mTitleLin = (LinearLayout) findViewById(R.id.hf_base_head);
        // From API 19 (KITKAT) on, the title bar gets top padding equal to the status bar height,
        // so its content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTitleLin.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        tvTitle = (TextView) findViewById(R.id.hf_base_text_title);
        imgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
        imgLeft.setOnClickListener(this);
        iv_user_avater = (ImageView) findViewById(R.id.iv_user_avater);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_status = (TextView) findViewById(R.id.tv_user_status);
        tv_user_from = (TextView) findViewById(R.id.tv_user_from);
        user_detail_send_btn = (Button) findViewById(R.id.user_detail_send_btn);
        user_detail_send_btn.setOnClickListener(this);
    }

    private void initData() {
        // Registered before the request below is sent, so the reply has a listener; onDestroy
        // removes it.
        EventCenter.addEventUpdateListener(Source.GET_USER_DETAIL, this);
        mFinalBitMap = HFinalBitmap.create(mContext);
        tvTitle.setText(getResources().getString(R.string.user_detail_title));
        if (getIntent() != null) {
            audienceId = getIntent().getIntExtra("AudienceId", 0);
        }
        // A missing or 0 id leaves the layout defaults on screen, since no request is made and
        // refreshUI never runs.
        if (audienceId != 0) {
            UserDetailParse.getInstance(HFApplication.getContext()).getUserDetailReq(audienceId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hf_base_btn_sliding:
                CommonActivityManager.getActivityManager().popActivity(mContext);
                break;
            case R.id.user_detail_send_btn:
                CommonActivityManager.getActivityManager().popActivity(mContext);
                break;
        }
    }

    @Override
    public void update(Event event) {
        if (event.getId() == Source.GET_USER_DETAIL) {
            userDetailModel = (UserDetailModel) event.getObject();
            // update may run on the thread that posted the event, so the view changes are posted
            // to the UI thread.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI();
                }
            });
        }
    }

    private void refreshUI() {

        // 头像
        if (userDetailModel.getIconUrl() != null && !TextUtils.isEmpty(userDetailModel.getIconUrl())) {
            // The avatar is requested square, with getPix(120) used for both width and height.
            int pix = PictureSizeUtil.getPix(120);
            mFinalBitMap.display(iv_user_avater, userDetailModel.getIconUrl(), pix, pix, ResUrlType.HEAD_PHOTO_GET);
        } else {
            // A null or empty icon URL falls back to the bundled default head image.
            iv_user_avater.setImageResource(R.drawable.hf_defult_head);
        }

        // 用户名
        if (userDetailModel.getUserName() != null && !TextUtils.isEmpty(userDetailModel.getUserName())) {
            tv_user_name.setText(userDetailModel.getUserName());
        } else {
            // The name is cleared rather than left unchanged, so an empty value never keeps the
            // text that was there before.
            tv_user_name.setText("");
        }

        // 身份
        Log.e(TAG, "getUserType==========" + userDetailModel.getUserType());
        // Maps user type codes 0 through 8 to role strings; any other code, including negatives,
        // leaves the role blank. For example, type 1 shows the teacher string.
        switch (userDetailModel.getUserType()) {
            case 0:
                tv_user_status.setText(getResources().getString(R.string.user_type_parent));
                break;
            case 1:
                tv_user_status.setText(getResources().getString(R.string.user_type_teacher));
                break;
            case 2:
                tv_user_status.setText(getResources().getString(R.string.user_type_yuanzhang));
                break;
            case 3:
                tv_user_status.setText(getResources().getString(R.string.user_type_photograter));
                break;
            case 4:
                tv_user_status.setText(getResources().getString(R.string.user_type_agent));
                break;
            case 5:
                tv_user_status.setText(getResources().getString(R.string.user_type_jiaowei));
                break;
            case 6:
                tv_user_status.setText(getResources().getString(R.string.user_type_yunwei));
                break;
            case 7:
                tv_user_status.setText(getResources().getString(R.string.user_type_yunying));
                break;
            case 8:
                tv_user_status.setText(getResources().getString(R.string.user_type_shangyezhanghu));
                break;
            default:
                tv_user_status.setText("");
                break;
        }

        // 用户签名
        if (userDetailModel.getUserDetails() != null && !TextUtils.isEmpty(userDetailModel.getUserDetails())) {
            tv_user_from.setText(userDetailModel.getUserDetails());
        } else {
            // As with the name, an empty signature clears the view instead of keeping earlier
            // text.
            tv_user_from.setText("");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.GET_USER_DETAIL, this);
    }

}
