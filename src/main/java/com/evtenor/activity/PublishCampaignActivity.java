/*
 * Collects a campaign's poster, theme, start and end times, location, description, sign-up
 * settings and cost settings, then sends them as one build request. The poster comes from the
 * camera or gallery, is copied, cropped in ClipImageActivity and uploaded through
 * UploadPosterParse; progress and completion come back through EventCenter into update(), and
 * completion supplies the posterId that publishing requires. Sign-up and cost settings come back
 * from two child activities through onActivityResult. The "完成" button runs validatePublishInfo,
 * which checks the form and fills publishModel before BuildEventParse sends it. The image paths
 * and Uri are kept in the saved-state Bundle so the flow survives the activity being recreated
 * while the camera or gallery is open.
 */
package com.evtenor.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BuildEventParse;
import com.evtenor.event.parse.UploadPosterParse;
import com.evtenor.model.CampaignCostSettingModel;
import com.evtenor.model.CampaignSignUpSettingModel;
import com.evtenor.model.PublishCampaignModel;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.SystemVersionGetPicPathUtil;
import com.evtenor.utils.T;
import com.evtenor.view.HomePageSelectedMenu;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PublishCampaignActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{

    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private final String IMAGE_TYPE = "image/*";
    /**
     * Request codes for the image flow; onActivityResult dispatches on them, so they must stay
     * distinct from each other and from the two settings codes below.
     */
    private static final int REQUEST_CODE_SELECT_PIC = 2;
    private static final int REQUEST_CODE_TAKEPHOTO = 3;
    private static final int REQUEST_CODE_CROP_PIC = 8;
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 4;
    /**
     * Path of the image shown as the poster once its upload completes: cropImage sets it to the
     * copied original, and the crop result then replaces it with the cropped file's path.
     */
    private String mPicTmpPath;
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * Chooses which gallery intent and request code initPopupWindow uses: API 19 and above use
     * SELECET_A_PICTURE_AFTER_KIKAT.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;

    private LinearLayout
            endTimeLayout,
            mlinRight,
            startTimeLayout,
            addressLayout;

    private RelativeLayout
                settingLayout,
                expenseLayout;

    private EditText
                themeEditText,
                addressEt,
                campaignContentEt;

    private TextView
            startTimeText,
            endTimeText,
            settingAlreadyTv,
            posterPbTv,
            expenseAlreadyTv,
            addressText;

    private ImageView
                     addImageView,
                     PosterImageView;

    /**
     * Latest progress event payload, written by update() and read inside the posted UI runnable.
     */
    private UploadInfoModel uploadModel;
    /**
     * Absolute path of the camera temp file, saved in onSaveInstanceState so mTakePhotoFile can be
     * rebuilt in onCreate if the activity is recreated while the camera app is in front.
     */
    private String filePath;
    private File mTakePhotoFile;
    private Dialog dialog;
    private HomePageSelectedMenu menu;
    private BuildEventParse mBuildEventParse;
    private UploadPosterParse mUploadPosterParse;
    /**
     * Uri of the picked or copied image; the crop result is ignored while it is null.
     */
    private Uri avatarUri;

    /**
     * Request codes for the sign-up and cost settings screens, handled at the end of
     * onActivityResult.
     */
    private int REQUEST_SIGN_UP_SETTING = 1088;
    private int REQUEST_COST_SETTING = 2088;

    private PublishCampaignModel publishModel = new PublishCampaignModel();
    /**
     * serviceTel and endTime arrive from the sign-up settings screen; registionTime is endTime
     * parsed to a long, and an empty serviceTel blocks publishing.
     */
    private String serviceTel = "";
    private String endTime = "";
    private Long registionTime = 0L;
    /**
     * Replaced wholesale by each settings result; validatePublishInfo fills in two default items
     * when it is still empty.
     */
    private List<CampaignSignUpSettingModel> signUpSettingList = new ArrayList<>();
    private List<CampaignCostSettingModel> costSettingList = new ArrayList<>();

    /**
     * Refund options from the cost settings screen; refundDays is only copied into the model when
     * refundType is 2.
     */
    private int refundType = 1;
    private int refundDays = 0;

    private PopupWindow mPopup;
    /**
     * Decides which address view validation and the model read: the fixed label when online, the
     * free-text field when offline.
     */
    private boolean isOnlineEvent = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the state written in onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            mPicTmpPath = savedInstanceState.getString("mPicTmpPath");

            if (savedInstanceState.getString("uriStr") != null) {
                avatarUri = Uri.parse(savedInstanceState.getString("uriStr"));
            }

            Log.e(TAG, "filePath===" + filePath + "-avatarUri===" + avatarUri);
            if (filePath != null) {
                mTakePhotoFile = new File(filePath);
            }
            // Reloads the user by the saved id and restores the exit flag that the picking flow
            // clears and upload completion sets again.
            MyUserUtil.getUserInfo(savedInstanceState.getInt("myUserId"));
            MyUserUtil.setCanExit(savedInstanceState.getBoolean("isCanExit"));
        }

        initView();

        initData();
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_publish_campaign;
    }

    @Override
    public void initView() {
        // These three registrations are undone in onDestroy; any source added here needs a
        // matching removal there.
        EventCenter.addEventUpdateListener(Source.UPLOAD_CAMPAIGN_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_CAMPAIGN_PHOTO_PROGRESS, this);
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_PUBLISH_SUCCESS, this);

        setTitleText("发布活动");

        //主题
        themeEditText = (EditText)findViewById(R.id.et_campaign_theme);

        //活动起始时间
        startTimeLayout = (LinearLayout)findViewById(R.id.ll_start_time);
        startTimeLayout.setOnClickListener(this);

        //活动结束时间
        endTimeLayout = (LinearLayout)findViewById(R.id.ll_end_time);
        endTimeLayout.setOnClickListener(this);
        startTimeText = (TextView)findViewById(R.id.tv_start_time);
        endTimeText = (TextView)findViewById(R.id.tv_end_time);

        //活动地点
        addressLayout = (LinearLayout)findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);
        addressText = (TextView)findViewById(R.id.tv_address);
        addressEt = (EditText)findViewById(R.id.edit_address);

        //活动内容
        campaignContentEt = (EditText)findViewById(R.id.et_campaign_content);


        //报名设置
        settingLayout = (RelativeLayout)findViewById(R.id.ll_sign_up_setting);
        settingLayout.setOnClickListener(this);

        //报名费用
        expenseLayout = (RelativeLayout)findViewById(R.id.ll_sign_up_expense);
        expenseLayout.setOnClickListener(this);

        //添加图片
        addImageView = (ImageView)findViewById(R.id.iv_add_image);
        addImageView.setOnClickListener( this);

        //活动海报
        PosterImageView = (ImageView)findViewById(R.id.iv_campaign_poster);
        PosterImageView.setOnClickListener(this);
        posterPbTv = (TextView)findViewById(R.id.pbtv_campaign_poster);
        // Hidden until the crop result starts an upload, then shows the percentage from progress
        // events.
        posterPbTv.setVisibility(View.GONE);

        settingAlreadyTv = (TextView)findViewById(R.id.tv_sign_up_already_set);
        expenseAlreadyTv = (TextView)findViewById(R.id.tv_sign_up_expense_already_set);
    }

    @Override
    public void initData() {

        mBuildEventParse = BuildEventParse.getInstance(this);
        mUploadPosterParse = UploadPosterParse.getInstance(this);
        // Generated once per initData, so every tap of the done button on this screen instance
        // sends the same identifier.
        final String uuid = UUID.randomUUID().toString();

        mlinRight = getRightTvLin("完成", 18);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // validatePublishInfo both checks the form and fills publishModel, so the send
                    // only happens with a fully populated model; a ParseException from date
                    // parsing is printed and nothing is sent.
                    if(validatePublishInfo()){
                        mBuildEventParse.sendBuildEvent(uuid, publishModel);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //活动起始时间
            case R.id.ll_start_time:
                dateDialog("选择活动开始时间", true);
                break;

            //活动结束时间
            case R.id.ll_end_time:
                dateDialog("选择活动结束时间", false);
                break;

            case R.id.ll_address:
                showPopup(addressLayout);
                break;

            case R.id.iv_add_image:
                Log.e(TAG, "走没走啊1111111111");
                // The picker menu is rebuilt on each tap, so its listener always belongs to this
                // activity instance.
                initPopupWindow();
                menu.show(v);
                break;

            case R.id.ll_sign_up_setting:
                Intent settingIntent = new Intent();
                settingIntent.setClass(this, CampaignSignUpSettingActivity.class);
                // The result arrives in onActivityResult and supplies the phone, endTime and
                // signUpList extras.
                startActivityForResult(settingIntent, REQUEST_SIGN_UP_SETTING);
                break;

            case R.id.ll_sign_up_expense:
                Intent expenseIntent = new Intent();
                expenseIntent.setClass(this, CampaignCostSettingActivity.class);
                // The result supplies costList, refundType and refundDays extras.
                startActivityForResult(expenseIntent, REQUEST_COST_SETTING);
                break;

        }
    }

    private void dateDialog(String title, final boolean isStart){

        // Rejected choices return before dismiss, so the dialog stays open for another pick. For
        // example, a start earlier than now compares below zero and is refused, and an end equal
        // to the start compares to zero and is also refused because the test is >= 0.
        dialog = new DialogUtil(this).campaignSignUpPickerDialog(title, "确定", "取消", new DialogUtil.ClickNumberPickerYes() {
            @Override
            public void onClickNumberPickerYes(final String time) {

                if(isStart){

                    if(DateUtils.getCompareToTime(time, DateUtils.getNowString()) < 0){
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(PublishCampaignActivity.this, "活动开始时间不能小于当前时间");
                            }
                        });
                        return;
                    }
                }else {
                    // An end time can only be checked against a start time, so the start must be
                    // chosen first.
                    if(TextUtils.isEmpty(startTimeText.getText().toString())){
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(PublishCampaignActivity.this, "请先设置活动开始时间");
                            }
                        });
                        return;

                    }else if(DateUtils.getCompareToTime(startTimeText.getText().toString(), time) >= 0){
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(PublishCampaignActivity.this, "活动结束时间不能小于开始时间");
                            }
                        });
                        return;
                    }
                }

                if(isStart){
                    startTimeText.setText(time);
                }else {
                    endTimeText.setText(time);
                }

                // Reached only when the chosen time passed its checks.
                dialog.dismiss();
            }
        }, new DialogUtil.ClickNo() {
            @Override
            public void onClickNo() {

            }
        });
    }



    /**
     * 选择线上活动/线下活动DIALOG
     */
    private void showPopup(View addImageLayout) {
        // Built once on first use and reused; the click listeners close over mPopup, so it must
        // exist before any of them runs.
        if (mPopup == null) {
            View popView = View.inflate(this, R.layout.popup_select_location, null);

            RelativeLayout onlineEventLayout = (RelativeLayout)popView.findViewById(R.id.rl_online_campaign);
            RelativeLayout offlineEventLayout = (RelativeLayout)popView.findViewById(R.id.rl_offline_campaign);
            TextView dismissText = (TextView)popView.findViewById(R.id.class_social_item_dismiss);

            mPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dismissText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            onlineEventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Online events store the fixed text as the address, and validation reads that
                    // label instead of the edit field.
                    mPopup.dismiss();
                    addressText.setVisibility(View.VISIBLE);
                    addressEt.setVisibility(View.GONE);
                    isOnlineEvent = true;
                    addressText.setText("线上活动");
                }
            });

            offlineEventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    // Offline events hide the label and let the user type the address, which
                    // validation then requires to be non-empty.
                    addressText.setVisibility(View.GONE);
                    addressEt.setVisibility(View.VISIBLE);
                    isOnlineEvent = false;
                }
            });
                mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
                mPopup.setFocusable(true);
                mPopup.setOutsideTouchable(true);
                // Gives the popup a background together with outside-touch dismissal, so tapping
                // outside closes it.
                mPopup.setBackgroundDrawable(new BitmapDrawable());
                mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mPopup.showAtLocation(addImageLayout, Gravity.BOTTOM, 0, 0);
    }

    private boolean validatePublishInfo() throws ParseException {

        // posterId stays 0 until an upload-complete event arrives, so publishing needs a finished
        // upload, not just a picked image.
        if(posterId == 0){
            T.showShort(this, "请上传活动主题图片");
            return false;

        }if(TextUtils.isEmpty(themeEditText.getText().toString())){
            T.showShort(this, "请填写活动主题");
            return false;

        }else if(TextUtils.isEmpty(startTimeText.getText().toString())){
            T.showShort(this, "请选择活动开始时间");
            return false;

        }else if(TextUtils.isEmpty(endTimeText.getText().toString())){
            T.showShort(this, "请选择活动结束时间");
            return false;

        }else if(isOnlineEvent){
            if(TextUtils.isEmpty(addressText.getText().toString())){
                T.showShort(this, "请填写活动地点");
                return false;
            }

        }else if(!isOnlineEvent){
            if(TextUtils.isEmpty(addressEt.getText().toString())){
                T.showShort(this, "请填写活动地点");
                return false;
            }
        }

        if (TextUtils.isEmpty(campaignContentEt.getText().toString())){
            T.showShort(this, "请填写活动详细描述");
            return false;

        }else if(!TextUtils.isEmpty(endTime)){
            if(DateUtils.getCompareToTime(endTime, endTimeText.getText().toString()) > 0){
                T.showShort(this, "报名截止时间不能大于活动结束时间");
                return false;
            }
        }

        // With no sign-up settings returned, two default items are added. They stay in the list
        // even if a later check fails, and a later tap sees size 2 and adds nothing more.
        if(signUpSettingList.size() == 0){
            CampaignSignUpSettingModel signModel1 = new CampaignSignUpSettingModel();
            signModel1.setItemName("姓名");
            CampaignSignUpSettingModel signModel2 = new CampaignSignUpSettingModel();
            signModel2.setItemName("手机");
            signUpSettingList.add(signModel1);
            signUpSettingList.add(signModel2);
        }

        if(TextUtils.isEmpty(serviceTel)){
            T.showShort(this, "请在报名设置页面填写咨询电话");
            return false;
        }

        if(costSettingList.size() == 0){
            T.showShort(this, "请在报名费用页面完善自定义费用项目");
            return false;
        }


        // The connection check comes after all field checks, so the model is only filled when the
        // form is complete and the client is connected.
        if (!Client.getInstance().isConnection()) {

            T.showShort(context, R.string.login_can_not);
            return false;
        }

        publishModel.setBannerId(posterId);
        publishModel.setTheme(themeEditText.getText().toString());
        // getLongTime can throw ParseException here, which propagates to the click handler and
        // aborts the send.
        publishModel.setBeginTime(DateUtils.getLongTime(startTimeText.getText().toString()));
        publishModel.setEndTime(DateUtils.getLongTime(endTimeText.getText().toString()));

        if(!isOnlineEvent) {
            publishModel.setLocation(addressEt.getText().toString());
        }else {
            // Online events always send the fixed label as the location, whatever the field shows.
            publishModel.setLocation("线上活动");
        }

        publishModel.setServiceTel(serviceTel);
        publishModel.setOnlineEvent(isOnlineEvent);
        publishModel.setDetial(campaignContentEt.getText().toString());
        publishModel.setRegistionTime(registionTime);

        publishModel.setSignUpSettingList(signUpSettingList);
        publishModel.setRefundType(refundType);
        // publishModel is reused across taps, so for other refund types refundDays is left
        // untouched rather than reset.
        if(refundType == 2){
            publishModel.setRefundDays(refundDays);
        }

        publishModel.setCostSettingList(costSettingList);
        return  true;
    }

    /**
     * Uploaded poster id from the complete event; 0 means no poster yet.
     */
    private int posterId = 0;

    @Override
    public void update(Event event) {
        // View changes from these events are posted to the UI thread; field assignments happen
        // directly in the callback.
        switch (event.getId()){
            case Source.UPLOAD_CAMPAIGN_PHOTO_COMPLETE:
                // The complete event carries the server id of the uploaded image as an Integer.
                this.posterId = (int)event.getObject();

                // The exit flag was cleared when picking began in takePhoto or the gallery branch;
                // a finished upload allows exit again.
                if(!MyUserUtil.isCanExit()){
                    MyUserUtil.setCanExit(true);
                }

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PosterImageView.setColorFilter(null);
                        posterPbTv.setVisibility(View.GONE);
                        // mPicTmpPath holds the cropped file path set by the crop result, so the
                        // shown image matches what was uploaded.
                        PosterImageView.setImageBitmap(BitmapFactory.decodeFile(mPicTmpPath));
                    }
                });

                break;
            case Source.UPLOAD_CAMPAIGN_PHOTO_PROGRESS:

                uploadModel = (UploadInfoModel)event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        posterPbTv.setText(uploadModel.getUploadProgress() + "%");
                    }
                });
                break;

            case Source.CAMPAIGN_PUBLISH_SUCCESS:
                // A successful publish closes this screen through the activity manager.
                CommonActivityManager.getActivityManager().popActivity(this);
                break;

            // Parses the protobuf body of the raw packet; only a true result is reported, and a
            // false result or a parse failure is silent apart from the log and stack trace.
            case ProtoIncPB.CMD_UploadPortraitRes:
                HfProtocol.UploadPortraitRes message = null;
                try {
                    message = HfProtocol.UploadPortraitRes.parseFrom(((PacketEvent)event).getPacket().getBody());
                    Log.e(TAG, "上传海报结果。。" + message.getResult());

                    if(message.getResult()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(PublishCampaignActivity.this, "上传海报成功！");
                            }
                        });
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Camera goes to takePhoto. Gallery uses ACTION_GET_CONTENT: on API 19+ with the openable
     * category and a code whose result path is resolved by SystemVersionGetPicPathUtil, otherwise
     * with the code resolved through the MediaStore DATA column.
     */
    private void initPopupWindow() {
        Log.e(TAG, "走没走啊2222222222");
        menu = new HomePageSelectedMenu(this);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
            @Override
            public void onItemClick(int resId) {
                switch (resId) {
                    case R.id.ll_camera:
                        takePhoto();
                        break;
                    case R.id.ll_gallery:
                        // Exit is disabled while a poster is being chosen and uploaded; the
                        // upload-complete event sets it back.
                        MyUserUtil.setCanExit(false);
                        if (mIsKitKat) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(IMAGE_TYPE);
                            startActivityForResult(intent,
                                    SELECET_A_PICTURE_AFTER_KIKAT);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType(IMAGE_TYPE);
                            startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
                        }
                        break;
                    case R.id.class_social_item_dismiss:
                        // do nothing
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void takePhoto() {
        try {
            Log.e(TAG, "shangchuan");
            MyUserUtil.setCanExit(false);
            mTakePhotoFile = IOUtils.getCameraTempFile();

            if (!mTakePhotoFile.exists()) {
                mTakePhotoFile.createNewFile();
            }
            filePath = mTakePhotoFile.getAbsolutePath();

            Uri fileUri = null;
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //如果在Android7.0以上,使用FileProvider获取Uri
                fileUri = FileProvider.getUriForFile(HFApplication.getContext(), "com.evtenor.activity.fileprovider", mTakePhotoFile);

            } else {    //否则使用Uri.fromFile(file)方法获取Uri
                fileUri = Uri.fromFile(mTakePhotoFile);
            }
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(mIntent, REQUEST_CODE_TAKEPHOTO);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Toast
                    .makeText(this, R.string.msg_photo_picker_notfound,
                            Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int
            resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,  requestCode + "....-1" + resultCode + "-----data===" + data);

        // Cancelled results are dropped for every request code, so backing out of a settings
        // screen keeps the earlier settings.
        if (resultCode != RESULT_OK) {
            return;
        }

        /**
         * 选择照片
         */
        if (requestCode == REQUEST_CODE_SELECT_PIC) {
            if(data == null)
                return;
            avatarUri = data.getData();

            if (data.getData() != null) {
                String[] proj = { MediaStore.Images.Media.DATA };
                // managedQuery ties the cursor to the activity, and the explicit close below runs
                // only below API 14.
                Cursor cursor = managedQuery(avatarUri, proj, null,
                        null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                Log.e(TAG, "path===" + path);
                // cropImage copies the image and starts the crop screen; the upload waits for
                // REQUEST_CODE_CROP_PIC.
                mPicTmpPath = cropImage(path, avatarUri);
                Log.e("log", path + "----url:" + avatarUri + "----" + mPicTmpPath);

                if (cursor != null && Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            }


        }
        else if(requestCode == SELECET_A_PICTURE_AFTER_KIKAT){
            if(data == null)
                return;
            String path = SystemVersionGetPicPathUtil.getPath(getApplicationContext(),
                    data.getData());
            Log.e(TAG, "path===" + path);
            // The resolved file path is parsed as the Uri here, and cropImage then replaces it
            // with the copy's file Uri.
            avatarUri = Uri.parse(path);
            mPicTmpPath = cropImage(path, avatarUri);
            Log.e("log", path + "----url:----" + mPicTmpPath);
        }


        /**
         * 拍照后
         */
        else if (requestCode == REQUEST_CODE_TAKEPHOTO){
            // The file can be null if the activity was recreated without a saved filePath, so the
            // photo cannot be found.
            if(mTakePhotoFile == null)
            {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
                    }
                });
                return;
            }
            String filePath = mTakePhotoFile.getAbsolutePath();



                if (!TextUtils.isEmpty(filePath)) {
                    avatarUri = Uri.parse(filePath);
                    mPicTmpPath = cropImage(filePath, avatarUri);
                    Log.e("picPaths", mPicTmpPath + "");
                }


        }else if(requestCode == REQUEST_CODE_CROP_PIC){
            Log.e(TAG, "" + mPicTmpPath);
            Log.e(TAG, "8---------filePath===" + filePath + "-avatarUri===" + avatarUri);

            // Without avatarUri no image was prepared in this flow, so the crop result is ignored.
            if (avatarUri == null)
                return;

            // The crop screen returns the cropped file's path in the "crop_image" extra.
            String path = data.getStringExtra("crop_image");
            BitmapFactory.decodeFile(path);

            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PosterImageView.setVisibility(View.VISIBLE);
                    posterPbTv.setVisibility(View.VISIBLE);
                    // Darkens the poster with a translucent overlay and shows the progress text
                    // until the complete event clears both.
                    PosterImageView.setColorFilter(Color.parseColor("#77000000"));
                }
            });

            mPicTmpPath = path;
            // Starts the upload as a campaign photo; progress and completion come back through
            // update().
            mUploadPosterParse.publishClassPhotoReq(path, UploadFileResType.CAMPAIGN_PHOTO.value());

        }else if(requestCode == REQUEST_SIGN_UP_SETTING){

            serviceTel = data.getStringExtra("phone");
            try {
                // endTime is assigned before parsing, so a ParseException leaves endTime updated
                // and registionTime at its previous value.
                endTime = data.getStringExtra("endTime");
                registionTime = DateUtils.getLongTime(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The returned list replaces the current one, including any defaults added earlier by
            // validation.
            signUpSettingList = (List<CampaignSignUpSettingModel>)data.getSerializableExtra("signUpList");

            for (CampaignSignUpSettingModel model : signUpSettingList){
                Log.e(TAG, "signUpSettingList.size===" + signUpSettingList.size() +"name===" + model.getItemName());
            }

            settingAlreadyTv.setVisibility(View.VISIBLE);

        }else if(requestCode == REQUEST_COST_SETTING){

            costSettingList = (List<CampaignCostSettingModel>)data.getSerializableExtra("costList");

            for (CampaignCostSettingModel model : costSettingList){
                Log.e(TAG, "costSettingList.size===" + costSettingList.size() +"name===" + model.getCostName());
            }
            // Missing extras fall back to refund type 1 and 0 days, matching the field defaults.
            refundType = data.getIntExtra("refundType", 1);
            refundDays = data.getIntExtra("refundDays", 0);
            expenseAlreadyTv.setVisibility(View.VISIBLE);
        }

    }

    private void startCropImageActivity(String filePath) {
        ClipImageActivity.startActivity(this, filePath, REQUEST_CODE_CROP_PIC);
    }

    /**
     * Reads only the image bounds, without decoding pixels, then copies the original to a fresh
     * temp file and points avatarUri at the copy. The crop screen gets the original path, and the
     * copy's path is returned to become mPicTmpPath until the crop result replaces it.
     */
    private String cropImage(String path, Uri uri) {
        File targetFile = IOUtils
                .getCameraTempFile();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;
        int side = Math.min(width, height);

        //原图
        File origin = new File(path);
        FileUtil.copy(origin, targetFile);
        avatarUri = Uri.fromFile(targetFile);
        // 裁剪后的图片将会被保存
        startCropImageActivity(path);
        return targetFile.getAbsolutePath();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        outState.putInt("myUserId", MyUserUtil.getUserId());
        outState.putBoolean("isCanExit", MyUserUtil.isCanExit());
        outState.putString("mPicTmpPath", mPicTmpPath);

        // The Uri is written only when set, matching the null check on restore.
        if (avatarUri != null) {
            outState.putString("uriStr", avatarUri.toString());
        }
    }


    @Override
    protected void onDestroy() {

        // Unregisters the three sources added in initView and clears the upload-poster flag if it
        // is still set.
        super.onDestroy();
        //移除各种广播监听者
        EventCenter.removeListener(Source.UPLOAD_CAMPAIGN_PHOTO_COMPLETE, this);
        EventCenter.removeListener(Source.UPLOAD_CAMPAIGN_PHOTO_PROGRESS, this);
        EventCenter.removeListener(Source.CAMPAIGN_PUBLISH_SUCCESS,this);
        if (MyUserUtil.isUploadPoster()) {
            MyUserUtil.setUploadPoster(false);
        }
    }
}
