/*
 * Shows a swipeable full-screen pager of baby photos handed over in the launching Intent as a
 * BabyMonthInfo, opening at its 1-based position, and lets the user tip flowers, record or play a
 * voice note, reload, download, buy or delete the shown photo. onCreate builds CommentAdapter over
 * mListBaby and registers this activity with EventCenter. User actions fire requests through the
 * parse singletons, and their answers come back as events handled in update(Event), which checks
 * the photo id against the pager's current item before touching the screen. The pager listener
 * keeps mPosition, the description and the tip count in step. isReload and currentPage let one
 * page be rebuilt from the network. Every listener added in onCreate is removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.DownloadFileDao;
import com.evtenor.dao.DownloadManager;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.event.parse.DownloadPhotoParse;
import com.evtenor.event.parse.PhotoVoiceGetParse;
import com.evtenor.event.parse.TipGiveParse;
import com.evtenor.event.parse.UploadVoiceOssParse;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.model.DownloadPhotoModel;
import com.evtenor.model.PayResultInfoModel;
import com.evtenor.model.TipUserModel;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.floatingView.Floating;
import com.evtenor.view.floatingView.FloatingBuilder;
import com.evtenor.view.floatingView.FloatingElement;
import com.evtenor.view.floatingView.effect.TranslateFloatingTransition;
import com.evtenor.view.media.LinxunCoreUiHelper;
import com.evtenor.view.media.record.OnRecordCallback;
import com.evtenor.view.media.record.RecordResultCallBack;
import com.evtenor.view.media.record.RecordTouchListener;
import com.evtenor.view.photoView.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function:班级——图片大图界面
 */
public class BabyMonthBigPhotoActivity extends BaseActivity implements EventUpdateListener, OnClickListener {
    private final String TAG = BabyMonthBigPhotoActivity.class.getSimpleName();
    /**
     * Held as a field so anonymous listeners and dialogs can use the activity without writing
     * BabyMonthBigPhotoActivity.this.
     */
    private Activity context = this;
    private ViewPager mVpImg;
    private ProgressBar loadbar;
    private TextView mDescrip;
    private HFinalBitmap mHfinalBitmap;
    private PopupWindow mPopup;
    private PopupWindow recordPopup;
    /**
     * 1-based position from the Intent's BabyMonthInfo; every use subtracts one to get a list
     * index.
     */
    private int page;
    private ImageView mImgLeft, mImgRight, mImgPullDrop;
    private TextView mTvTitle;
    private TextView mTvPraiseRed;
    private TextView mTvPraiseName;
    private View flowerView;
    private RelativeLayout mRelPullDrop;
    private LinearLayout mLinBottomTextView, BottomLl;
    private Floating mFloating;
    private RelativeLayout mRlTitle;
    /**
     * Set from the first argument of onPageScrolled, the page left of the scroll offset, so during
     * a swipe it can differ from mVpImg.getCurrentItem(). The description, delete, record and
     * playback code read it, while tipping and downloading read the pager's current item.
     */
    private int mPosition = 0;
    /**
     * Backing list for both the adapter and the event handlers; its index equals the pager
     * position, and photo ids from events are compared against its entries.
     */
    private List<BabyPhotoInfoModel> mListBaby;
    private BabyPhotoInfoDao mPhotoInfoDao;
    private String descrip;
    /**
     * Filled with the screen resolution when instantiateItem takes the network branch, and reused
     * by the reload action to rebuild the identical ImageLoader cache key. They are 0 until such a
     * load has happened.
     */
    private int width;
    private int height;
    /**
     * Set by the reload action and cleared by every ImageLoader outcome; while true,
     * instantiateItem skips the local file and getItemPosition discards the page whose tag equals
     * currentPage.
     */
    private boolean isReload = false;
    /**
     * Pager index chosen for reload; -1 matches no page tag, so nothing is discarded until a
     * reload sets it.
     */
    private int currentPage = -1;
    private LinearLayout mTitleLin;
    /**
     * Guards the low-balance dialog so repeated GIVE_TIP_NOT_ENOUGH events do not open one dialog
     * per event; each of the dialog's buttons resets it.
     */
    private boolean isDialog = false;
    private LinearLayout mLlDownload;
    private DownloadManager mDownLoadManager;
    private DownloadFileDao mDownloadFileDao;
    private DownloadPhotoParse mDownloadPhotoParse;

    private TipGiveParse mTipGiveParse;
    private PhotoVoiceGetParse mPhotoVoiceGetParse;
    private UploadVoiceOssParse mUploadVoiceOssParse;

    private LinearLayout voiceLl;
    private ImageView voiceIv;

    //记录
    private DialogUtil dialogUtil;

    /**
     * Reads the photo list from the Intent, wires the title bar, voice bar, download and menu
     * buttons, sets up the pager, and asks for the voice note of the first photo shown. The event
     * listeners registered here must be removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_month_big_photo);
        mFloating = new Floating(this);
        // Nine event sources are registered here and BABY_PHOTO_DELETE further down; onDestroy
        // removes exactly these ten.
        EventCenter.addEventUpdateListener(Source.GIVE_TIP_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.GIVE_TIP_NOT_ENOUGH, this);
        EventCenter.addEventUpdateListener(Source.GIVE_TIP_ONESELF, this);
        EventCenter.addEventUpdateListener(Source.PHOTO_VOICE_RETURN, this);
        EventCenter.addEventUpdateListener(Source.PHOTO_VOICE_NONE, this);
        EventCenter.addEventUpdateListener(Source.VOICE_PHOTO_UPLOAD_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.PHOTO_CAN_DOWNLOAD, this);
        EventCenter.addEventUpdateListener(Source.PHOTO_NEED_PAY, this);
        EventCenter.addEventUpdateListener(Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN, this);
        mTipGiveParse = TipGiveParse.getInstance(this);
        mPhotoVoiceGetParse = PhotoVoiceGetParse.getInstance(this);
        mUploadVoiceOssParse = UploadVoiceOssParse.getInstance(this);
        mTitleLin = (LinearLayout) findViewById(R.id.hf_base_title_lin);
        // From KitKat on the title bar gets top padding equal to the status-bar height, so its
        // contents sit below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//版本大于或等于4.4
            mTitleLin.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mTitleLin.setBackgroundResource(R.drawable.class_social_detail_lin_top_bg);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title_bg);
        mRlTitle.setBackgroundResource(R.color.transparent);
        mTvTitle = (TextView) findViewById(R.id.hf_base_text_title);

        mRelPullDrop = (RelativeLayout) findViewById(R.id.class_social_rel_detail);
        mImgPullDrop = (ImageView) findViewById(R.id.class_comment_triangle_img);
        mImgPullDrop.setOnClickListener(this);
        mRelPullDrop.setOnClickListener(this);
        flowerView = findViewById(R.id.img_red);
        mLinBottomTextView = (LinearLayout) findViewById(R.id.class_comment_lin_bottom_textView);
        mTvPraiseName = (TextView) findViewById(R.id.class_social_comment_commentusers);
        mTvPraiseRed = (TextView) findViewById(R.id.class_comment_text_red);

        voiceLl = (LinearLayout) findViewById(R.id.voice_ll);
        voiceLl.clearAnimation();
        // The voice bar starts hidden and is shown only when a PHOTO_VOICE_RETURN for the current
        // photo carries a non-empty server voice path.
        voiceLl.setVisibility(View.INVISIBLE);
        voiceIv = (ImageView) findViewById(R.id.voice_icon_iv);
        voiceIv.setOnClickListener(this);

        mVpImg = (ViewPager) findViewById(R.id.baby_month_big_photo_viewpage);
        mDescrip = (TextView) findViewById(R.id.baby_month_big_Descirp);
        // Makes a long description scroll inside its TextView instead of being cut off.
        mDescrip.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadbar = (ProgressBar) findViewById(R.id.loadbarphoto);
        mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
        BabyMonthInfo info = (BabyMonthInfo) getIntent()
                .getSerializableExtra("info");
        mHfinalBitmap = HFinalBitmap.create(context);
        page = info.getPosition();
        mListBaby = info.getmListBaby();
        // mPosition is still 0 here, so the first photo's comment shows until onPageScrolled runs
        // for the page actually displayed.
        descrip = mListBaby.get(mPosition).getComment();
        mDescrip.setText(descrip);
        //记录
        dialogUtil = new DialogUtil(this);

        //下载
        mDownLoadManager = DownloadManager.getInstance(this);
        mDownloadPhotoParse = DownloadPhotoParse.getInstance(this);
        mDownloadFileDao = DaoFactory.getDownloadFileDao(this);

        mLlDownload = (LinearLayout) findViewById(R.id.ll_download_photo);
        mLlDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // First download attempt for the shown photo, with empty order id and zero trade
                // type; the server answers with PHOTO_CAN_DOWNLOAD or PHOTO_NEED_PAY, and after
                // payment PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN resends this call with the order id and
                // trade type.
                mDownloadPhotoParse.downloadPhoto("",
                        mListBaby.get(mVpImg.getCurrentItem()).getPhotoId(),"",0);
            }
        });

        mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
        mImgLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow takes the same path as the hardware back key, which pops this
                // activity through CommonActivityManager.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
        mImgRight.setImageResource(R.drawable.image_menu);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(mImgRight);
            }
        });

        EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
        CommentAdapter adapter = new CommentAdapter();
        mVpImg.setAdapter(adapter);
        // Converts the 1-based position to an index; a BabyMonthInfo position of 3 opens the third
        // photo at index 2.
        mVpImg.setCurrentItem(page - 1);

        // The page listener is attached after setCurrentItem, so it never sees this initial page;
        // its voice note is therefore requested here, and only when the DAO holds a row for the
        // photo id.
        BabyPhotoInfoModel m = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(page - 1).getPhotoId());
        if (m != null) {
            mPhotoVoiceGetParse.photoVoiceGet(m.getPhotoId(), GlobalVar.BABY_PIC_VOICE);
        }

        mVpImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "position:" + position);
                // Hides the voice bar on every page change until the voice reply for the new photo
                // arrives.
                handler.post(invisibleThread);
                // Requests the voice note of the newly selected photo; the reply comes back as
                // PHOTO_VOICE_RETURN or PHOTO_VOICE_NONE carrying that photo id.
                BabyPhotoInfoModel m = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(position).getPhotoId());
                mPhotoVoiceGetParse.photoVoiceGet(m.getPhotoId(),
                        GlobalVar.BABY_PIC_VOICE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Called repeatedly while a swipe moves, so the description and the tip counter,
                // read fresh from the DAO row, follow the page under the finger.
                mPosition = arg0;
                descrip = mListBaby.get(mPosition).getComment();
                BabyPhotoInfoModel photoInfoModel = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(mPosition).getPhotoId());
                mTvPraiseRed.setText("" + photoInfoModel.getTipCnt());
                mDescrip.setText(descrip);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Resets the description once the scroll state changes, using the last mPosition
                // from onPageScrolled.
                mDescrip.setText(mListBaby.get(mPosition).getComment());
            }
        });

        BottomLl = (LinearLayout) findViewById(R.id.ll_bottom_layout);

    }

    /**
     * Toggles the panel that lists who tipped, swapping the arrow icon between up (open) and down
     * (closed); it runs after each GIVE_TIP_ONESELF event.
     */
    private void linPullDrop() {
        if (mLinBottomTextView.getVisibility() != View.VISIBLE) {
            mImgPullDrop
                    .setImageResource(R.drawable.class_social_comment_triangle_up);
            mLinBottomTextView.setVisibility(View.VISIBLE);
        } else {
            mImgPullDrop
                    .setImageResource(R.drawable.class_social_comment_triangle_down);
            mLinBottomTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh bottom menu on each call with record, reload, download, report and delete
     * actions; the collect entry is hidden. Actions that need a photo take it from mPosition or
     * mVpImg.getCurrentItem().
     */
    private void showPopup(View view) {
        View contentView = View.inflate(this, R.layout.popup_class_praise, null);
        ImageView recoderIv = (ImageView) contentView.findViewById(R.id.pic_record_iv);
        TextView recoderTv = (TextView) contentView.findViewById(R.id.tv_pic_record);
        LinearLayout ll_download_pic = (LinearLayout) contentView.findViewById(R.id.ll_download_pic);
        LinearLayout ll_recoder_pic = (LinearLayout) contentView.findViewById(R.id.ll_record_pic);
        LinearLayout ll_reload_pic = (LinearLayout) contentView.findViewById(R.id.ll_reload_pic);
        //收藏屏蔽
        LinearLayout ll_collection_pic = (LinearLayout) contentView.findViewById(R.id.ll_collection_pic);
        ll_collection_pic.setVisibility(View.GONE);
        LinearLayout ll_delete_pic = (LinearLayout) contentView.findViewById(R.id.ll_delete_pic);
        LinearLayout ll_report_pic = (LinearLayout) contentView.findViewById(R.id.ll_report_pic);
        TextView tv_dismiss = (TextView) contentView.findViewById(R.id.class_social_item_dismiss);
        mPopup = new PopupWindow(contentView,
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.WRAP_CONTENT, true);
        tv_dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
        mPhotoInfoDao.getPhotoInfoById(mListBaby.get(mPosition).getPhotoId());

        Log.e(TAG, "mPosition===" + mPosition + "------mPopup == null,getPhotoId==" + mListBaby.get(mPosition).getPhotoId());
        recoderIv.setImageResource(R.drawable.dialog_recording_icon);
        recoderTv.setText("照片录音");
        ll_recoder_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the recording permission, then opens the record popup anchored to the
                // right title button before this menu closes.
                CheckRecorderPermission();
                showRecordPopup(mImgRight);
                mPopup.dismiss();
            }
        });
        ll_reload_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                // Rebuilds the same URL that instantiateItem passed to ImageLoader, using the last
                // stored width and height, so the disk and memory cache entries removed below are
                // the ones that page used.
                String u = ResManager.getDownLoadUrl(ResUrlType.BABY_GET,
                        Integer.parseInt("" + mListBaby.get(mVpImg.getCurrentItem()).getPhotoId()), width, height);
                File standbyMediaFile = ImageLoader.getInstance().getDiskCache().get(u);
                standbyMediaFile.getPath();
                Log.e(TAG, "removeDiskCache===" + ImageLoader.getInstance().getDiskCache().remove(u));
                Log.e(TAG, "removeMemoryCache===" + ImageLoader.getInstance().getMemoryCache().get(u));
                MemoryCacheUtils.removeFromCache(u, ImageLoader.getInstance().getMemoryCache());
                // With isReload true and currentPage set, notifyDataSetChanged makes
                // getItemPosition return POSITION_NONE for this page only; the pager then calls
                // instantiateItem again, which skips the local file and loads the uncached URL
                // from the network.
                isReload = true;
                currentPage = mVpImg.getCurrentItem();
                mVpImg.getAdapter().notifyDataSetChanged();
            }
        });
        ll_download_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                mDownloadPhotoParse.downloadPhoto("",
                        mListBaby.get(mVpImg.getCurrentItem()).getPhotoId(),"",0);
            }
        });
        ll_report_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting only shows a toast; no request is sent from here.
                showToast(R.string.toast_class_social_item_inform);
                mPopup.dismiss();
            }
        });
        ll_delete_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion targets the photo at mPosition, and the confirmation dialog in
                // deleBabyPhoto decides between a server delete and a local delete.
                int photoId = mListBaby.get(mPosition).getPhotoId();
                BabyPhotoInfoModel info = mListBaby.get(mPosition);
                deleBabyPhoto(photoId, mPosition, info);
                mPopup.dismiss();
            }
        });
        mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Creates the recording popup on first use and reuses it on later calls, so its listeners are
     * attached once. Holding the record image drives RecordTouchListener, and a finished recording
     * leads to a playback-and-confirm dialog.
     */
    private void showRecordPopup(View view) {
        if (recordPopup == null) {
            View contentView2 = View.inflate(this, R.layout.popup_pic_record,
                    null);
            ImageView ll_record_pic = (ImageView) contentView2.findViewById(R.id.ll_record_pic);
            TextView tv_dismiss_record = (TextView) contentView2
                    .findViewById(R.id.class_social_item_dismiss);
            recordPopup = new PopupWindow(contentView2,
                    android.app.ActionBar.LayoutParams.MATCH_PARENT,
                    android.app.ActionBar.LayoutParams.WRAP_CONTENT, true);
            tv_dismiss_record.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPopup.dismiss();
                }
            });
            ll_record_pic.setOnTouchListener(new RecordTouchListener(this, ll_record_pic, recordCallBack(), new RecordResultCallBack() {
                @Override
                public void recordResult(final String audiopath, final long secondTime) {
                    // Continues only when the reported audio file exists; the dialog is then shown
                    // on the UI thread through the application's runOnUiThread.
                    if (FileUtil.fileIsExists(audiopath)) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogUtil.customRecordDialog("播放录音  " + secondTime + "''", audiopath, mPosition,
                                        new DialogUtil.ClickYes() {
                                            @Override
                                            public void onClickYes() {
                                                //记录上传播放地址，录音文件
                                                BabyPhotoInfoModel mBabyPhotoInfoModel = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(mPosition).getPhotoId());
                                                // On confirm, the local recording path is saved to
                                                // the DAO row of the photo at mPosition, and the
                                                // file is uploaded; success comes back as
                                                // VOICE_PHOTO_UPLOAD_SUCCESS, which fetches the
                                                // voice info again.
                                                mBabyPhotoInfoModel.setRecordPath(audiopath);
                                                mPhotoInfoDao.updateBabyPicRecord(mBabyPhotoInfoModel);
                                                recordPopup.dismiss();
                                                List<String> files = new ArrayList<>();
                                                files.add(audiopath);
                                                mUploadVoiceOssParse.ossUpload(files, GlobalVar.BABY_PIC_VOICE);
                                            }
                                        }, new DialogUtil.ClickNo() {
                                            @Override
                                            public void onClickNo() {

                                            }
                                        });
                            }
                        });

                    }
                }
            }));
            recordPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
            recordPopup.setFocusable(true);
            recordPopup.setOutsideTouchable(true);
            recordPopup.setBackgroundDrawable(new BitmapDrawable());
            recordPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        recordPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Recording start, cancel-state and stop callbacks are all left empty, so this screen gives no
     * feedback of its own while recording.
     */
    private OnRecordCallback recordCallBack() {
        return new OnRecordCallback() {
            @Override
            public void onStartRecord() {

            }

            @Override
            public void onShowCancelStateChanged(boolean willCancel) {

            }

            @Override
            public void onStopRecord() {

            }
        };
    }

    /**
     * Asks for confirmation before deleting. A non-zero photo id sends a server delete request; an
     * id of 0 deletes only the local DAO row and dispatches BABY_PHOTO_DELETE, which closes this
     * screen through update.
     */
    private void deleBabyPhoto(final int photoId, final int position, final BabyPhotoInfoModel info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定删除该照片？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (photoId != 0) {
                    BabyMonthAndPhotoParser.getInstance(context)
                            .deletePhotoFromPictorialReq(photoId);
                    Log.e(TAG, "到没到？？？？" + photoId);
                } else {
                    Log.e(TAG, "删除了吗？？？？" + photoId);
                    mPhotoInfoDao.deletedId(info.getId());
                    EventCenter.dispatch(new Event(Source.BABY_PHOTO_DELETE));
                }
                // Removes the row id from the shared MyUserUtil list in both branches; the value
                // is boxed as a Long so List.remove(Object) runs, not the remove(int index)
                // overload.
                if (MyUserUtil.babyPhotoIdList.contains(info.getId())) {
                    MyUserUtil.babyPhotoIdList.remove(new Long(info.getId()));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Dispatches EventCenter events by source id. Cases that change views run their work through
     * HFApplication.runOnUiThread or the main-thread handler, and voice and tip replies are
     * applied to the screen only when their photo id matches the pager's current item.
     */
    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.BABY_PHOTO_DELETE:

                // Any BABY_PHOTO_DELETE event closes this screen, wherever it was dispatched from.
                CommonActivityManager.getActivityManager().popActivity(this);
                break;
            case Source.VOICE_PHOTO_UPLOAD_SUCCESS:
                // The event object is the id of the photo whose voice just uploaded; fetching its
                // voice info again delivers the new server path through PHOTO_VOICE_RETURN.
                int photoId = (int) event.getObject();
                mPhotoVoiceGetParse.photoVoiceGet(photoId, GlobalVar.BABY_PIC_VOICE);
                break;

            case Source.PHOTO_VOICE_RETURN://播放图片语音
                int photoIdVoice = (int) event.getObject();
                Log.e(TAG, "photoId===" + photoIdVoice + "mVpImg.getCurrentItem().photoId====" + mListBaby.get(mVpImg.getCurrentItem()).getPhotoId() + "VioceService======" + mPhotoInfoDao.getPhotoInfoById(photoIdVoice).getVioceServicePath());
                // A reply for a photo that is no longer on screen is ignored; for the shown photo
                // the bar appears only when its DAO row has a non-empty server voice path.
                if (photoIdVoice == mListBaby.get(mVpImg.getCurrentItem()).getPhotoId()) {
                    if (!TextUtils.isEmpty(mPhotoInfoDao.getPhotoInfoById(photoIdVoice).getVioceServicePath())) {
                        Log.e(TAG, "getVioceServicePath===" + mPhotoInfoDao.getPhotoInfoById(photoIdVoice).getVioceServicePath());
                        handler.post(visibleThread);
                    }
                }
                break;
            case Source.PHOTO_VOICE_NONE:
                int photoIdVoiceEnd = (int) event.getObject();
                if (photoIdVoiceEnd == mListBaby.get(mVpImg.getCurrentItem()).getPhotoId()) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceLl.clearAnimation();
                            voiceLl.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;
            case Source.GIVE_TIP_SUCCESS://送花
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply carries the photo's new total tip count and its id; the
                        // on-screen counter changes only if that photo is still displayed.
                        HfProtocol.TipGiveRes res = (HfProtocol.TipGiveRes) event.getObject();
                        int totalCnt = res.getTotalCnt();
                        int photoId = res.getPhotoId();
                        if (mListBaby.get(mVpImg.getCurrentItem()).getPhotoId() == photoId) {
                            mTvPraiseRed.setText(totalCnt + "");
                        }
                        // The count is written to the list item and the database row that match
                        // the photo id in the reply.
                        for (BabyPhotoInfoModel item : mListBaby) {
                            if (item.getPhotoId() == photoId) {
                                item.setTipCnt(totalCnt);
                            }
                        }
                        // The count is also written to the DAO row, which onPageScrolled reads
                        // when showing the counter.
                        BabyPhotoInfoModel babyPhotoInfoModel = mPhotoInfoDao.getPhotoInfoById(photoId);
                        babyPhotoInfoModel.setTipCnt(totalCnt);
                        Log.e(TAG, "photoId===" + photoId + "TipCnt()===" + babyPhotoInfoModel.getTipCnt());
                        mPhotoInfoDao.updateBabyPraises(babyPhotoInfoModel);
                        // Builds a flower image the size of flowerView and floats it from that
                        // anchor with a translate transition, as feedback that the tip went
                        // through.
                        ImageView view = new ImageView(BabyMonthBigPhotoActivity.this);
                        view.setLayoutParams(new ViewGroup.LayoutParams(flowerView
                                .getMeasuredWidth(), flowerView
                                .getMeasuredHeight()));
                        view.setImageResource(R.drawable.flower);
                        FloatingElement element = new FloatingBuilder().anchorView(
                                flowerView).targetView(view).floatingTransition(
                                new TranslateFloatingTransition()).build();
                        mFloating.startFloating(element);
                    }
                });
                break;
            case Source.GIVE_TIP_NOT_ENOUGH:
                // Only one low-balance dialog at a time: isDialog turns true when the dialog opens
                // and false after either button, and the buy button also opens BuyFlowerActivity.
                if (!isDialog) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isDialog = true;
                            dialogUtil.customTwoTextDialog("小红花余额不足", "", "去购买", "取消", new DialogUtil.ClickYes() {
                                @Override
                                public void onClickYes() {
                                    final Intent intent = new Intent();
                                    intent.setClass(BabyMonthBigPhotoActivity.this, BuyFlowerActivity.class);
                                    startActivity(intent);
                                    isDialog = false;
                                }
                            }, new DialogUtil.ClickNo() {
                                @Override
                                public void onClickNo() {
                                    isDialog = false;
                                }
                            });
                        }
                    });

                }
                break;
            case Source.GIVE_TIP_ONESELF:
                // Joins the tipping users as name(count) separated by commas, with no trailing
                // comma; users A with 2 and B with 1 give "A(2),B(1)". An empty list leaves the
                // text as it was, but the panel is still toggled.
                StringBuffer mBuffer = new StringBuffer();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<TipUserModel> mTipUserModels = (List<TipUserModel>) event.getObject();
                        if (mTipUserModels.size() > 0) {
                            for (int i = 0; i < mTipUserModels.size(); i++) {
                                if (i != mTipUserModels.size() - 1) {
                                    mBuffer.append(mTipUserModels.get(i).getUserName()).append("(").append(mTipUserModels.get(i).getUserCnt()).append(")").append(",");
                                } else {
                                    mBuffer.append(mTipUserModels.get(i).getUserName()).append("(").append(mTipUserModels.get(i).getUserCnt()).append(")");
                                }

                            }
                            mTvPraiseName.setText(mBuffer.toString());
                        }
                        linPullDrop();
                    }
                });

                break;
            case Source.PHOTO_CAN_DOWNLOAD://下载照片
                final DownloadPhotoModel downloadPhotoModel = (DownloadPhotoModel) event.getObject();
                DownloadFileModel df = null;
                // A new download record with download id 0, status 1, the server URL and a local
                // path from IOUtils is made when none exists for the photo or the stored one has
                // download id 0; otherwise the stored record is reused.
                if (null == mDownloadFileDao.getDownloadFileByPhotoId(downloadPhotoModel.getPhotoId())
                        || mDownloadFileDao.getDownloadFileByPhotoId(downloadPhotoModel.getPhotoId()).getDownloadId() == 0) {
                    df = new DownloadFileModel();
                    df.setPhotoId(downloadPhotoModel.getPhotoId());
                    df.setDownloadId(0);
                    df.setFileUrl(downloadPhotoModel.getPhotoUrl());
                    df.setLocalPath(IOUtils.getDownloadFile(downloadPhotoModel.getFileName()).getPath());
                    df.setFileName(downloadPhotoModel.getFileName());
                    df.setDownloadStatus(1);
                } else {
                    df = mDownloadFileDao.getDownloadFileByPhotoId(downloadPhotoModel.getPhotoId());
                }
                // The record is saved before the download starts, and the download then runs for
                // both a new and a reused record.
                mDownloadFileDao.updateAndAddDownloadFile(df);
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "正在下载中");
                    }
                });

                mDownLoadManager.downloadPhotos(downloadPhotoModel.getPhotoUrl(),
                        IOUtils.getDownloadFile(downloadPhotoModel.getFileName()).getPath(), downloadPhotoModel.getPhotoId());
                break;
            case Source.PHOTO_NEED_PAY://去支付购买图片
                // The server asked for payment: the dialog shows the author icon, name and fee,
                // and confirming opens SocialClassPayActivity with fromType 5, price, platform id
                // and order id.
                final DownloadPhotoModel payPhoto = (DownloadPhotoModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogUtil.buyPhotoDialog(payPhoto.getPhotoAuthorIcon() + "",
                                payPhoto.getPhotoAuthorName(),
                                payPhoto.getPhotoFee(),
                                new DialogUtil.ClickYes() {
                                    @Override
                                    public void onClickYes() {
                                        Intent intent = new Intent();
                                        intent.setClass(BabyMonthBigPhotoActivity.this, SocialClassPayActivity.class);
                                        intent.putExtra("fromType", 5);
                                        intent.putExtra("orderPrice", payPhoto.getPhotoFee());
                                        intent.putExtra("platformId", payPhoto.getPlatformId());
                                        intent.putExtra("orderId", payPhoto.getOrderId());
                                        startActivity(intent);
                                    }
                                }, new DialogUtil.ClickNo() {
                                    @Override
                                    public void onClickNo() {

                                    }
                                });
                    }
                });
                break;
            case Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN:
                PayResultInfoModel payResultInfoModel = (PayResultInfoModel) event.getObject();
                // After payment the download request is sent again for the photo now shown, this
                // time with the order id and trade type from the payment result.
                mDownloadPhotoParse.downloadPhoto("",
                        mListBaby.get(mVpImg.getCurrentItem()).getPhotoId(),payResultInfoModel.getOrderId(),payResultInfoModel.getTradeType());
                break;
        }
    }

    /**
     * Pages are PhotoView instances created per position and tagged with that position; the tag
     * lets getItemPosition single out the page chosen for reload.
     */
    public class CommentAdapter extends PagerAdapter {
        @Override
        public void startUpdate(View view) {

        }

        @Override
        public void finishUpdate(View view) {

        }

        /**
         * Also refreshes the "current/total" title as a side effect, since the pager calls this
         * often; at index 2 of 10 photos the title reads "3/10".
         */
        @Override
        public int getCount() {
            if (mListBaby != null) {
                int currentNumber = mVpImg.getCurrentItem() + 1;
                mTvTitle.setText(currentNumber + "/" + mListBaby.size());
                return mListBaby.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key object, so identity of view
            // and key decides the match.
            return view.equals(obj);
        }

        /**
         * Returns POSITION_NONE only for the page tagged with currentPage while isReload is true,
         * so the pager rebuilds that one page and keeps the others.
         */
        @Override
        public int getItemPosition(Object object) {
            View v = (View) object;
            if (currentPage == (Integer) v.getTag() && isReload == true) {
                return PagerAdapter.POSITION_NONE;
            } else {
                return PagerAdapter.POSITION_UNCHANGED;
            }
        }

        /**
         * Shows the photo from its stored local path through HFinalBitmap when one exists and no
         * reload is pending; otherwise loads a screen-sized URL through ImageLoader with caching
         * and a placeholder, toggling the shared progress bar.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BabyPhotoInfoModel m = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(position).getPhotoId());
            PhotoView photoView = new PhotoView(getBaseContext());
            photoView.setTag(position);
            photoView.enable();
            photoView.setScaleType(ScaleType.FIT_CENTER);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            photoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CheckRecorderPermission();
                    showRecordPopup(mImgRight);
                    // Returning false leaves the long click unconsumed after opening the record
                    // popup.
                    return false;
                }
            });
            if (!TextUtils.isEmpty(m.getLocalUrl()) && isReload == false) {
                mHfinalBitmap.classDisplay(photoView, m.getLocalUrl());
            } else {
                // Stored in the fields so the reload action can rebuild exactly this URL as the
                // cache key.
                width = HFUtil.getScreenResolutionWidth();
                height = HFUtil.getScreenResolutionHeight();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.class_social_defult_pic)
                        .showImageForEmptyUri(
                                R.drawable.class_social_defult_pic)
                        .showImageOnFail(R.drawable.class_social_defult_pic)
                        .cacheInMemory(true).cacheOnDisk(true).build();
                String u = ResManager.getDownLoadUrl(ResUrlType.BABY_GET,
                        Integer.parseInt("" + mListBaby.get(position).getPhotoId()), width, height);
                ImageLoader.getInstance().displayImage(u, photoView, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                loadbar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
                                // Clearing isReload on failure, completion and cancellation means
                                // pages created later use the local file again; the progress bar
                                // is one view shared by all pages.
                                isReload = false;
                                loadbar.setVisibility(View.GONE);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                isReload = false;
                                loadbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                isReload = false;
                                loadbar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
            }
            ViewPager vp = ((ViewPager) container);
            // The page must be added to the container here, because destroyItem removes it again
            // by the same object.
            vp.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView((View) object);
        }
    }

    /**
     * Tapping the flower area sends a tip request for the shown photo, answered by
     * GIVE_TIP_SUCCESS or GIVE_TIP_NOT_ENOUGH; tapping the voice icon plays the server voice path
     * stored for the shown photo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_social_rel_detail:
                mTipGiveParse.tipGive(mListBaby.get(mVpImg.getCurrentItem()).getPhotoId(), 1);
                break;
            case R.id.voice_icon_iv:
                BabyPhotoInfoModel photoInfoModel = mPhotoInfoDao.getPhotoInfoById(mListBaby.get(mVpImg.getCurrentItem()).getPhotoId());
                LinxunCoreUiHelper.playRecord(context, photoInfoModel.getVioceServicePath(), mPosition);
                break;
        }
    }

    /**
     * Removes the same ten event sources registered in onCreate, so the EventCenter keeps no
     * reference to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.GIVE_TIP_SUCCESS, this);
        EventCenter.removeListener(Source.GIVE_TIP_NOT_ENOUGH, this);
        EventCenter.removeListener(Source.GIVE_TIP_ONESELF, this);
        EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
        EventCenter.removeListener(Source.PHOTO_CAN_DOWNLOAD, this);
        EventCenter.removeListener(Source.PHOTO_NEED_PAY, this);
        EventCenter.removeListener(Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN, this);
        EventCenter.removeListener(Source.PHOTO_VOICE_RETURN, this);
        EventCenter.removeListener(Source.PHOTO_VOICE_NONE, this);
        EventCenter.removeListener(Source.VOICE_PHOTO_UPLOAD_SUCCESS, this);
    }

    /**
     * Created during field initialisation, on the thread that builds the activity, so the two
     * runnables posted to it run on that thread's looper and may change the voice bar.
     */
    private Handler handler = new Handler();
    /**
     * Shows the voice bar; clearAnimation first so a running animation does not override the new
     * visibility.
     */
    Runnable visibleThread = new Runnable() {
        @Override
        public void run() {
            voiceLl.clearAnimation();
            voiceLl.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the voice bar, posted on each page change and in effect until a voice reply for the
     * new page arrives.
     */
    Runnable invisibleThread = new Runnable() {
        @Override
        public void run() {
            voiceLl.clearAnimation();
            voiceLl.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Back pops this activity through CommonActivityManager instead of calling finish directly;
     * the method returns false for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonActivityManager.getActivityManager().popActivity(this);

        }
        return false;
    }
}
