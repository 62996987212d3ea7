/*
 * Binds a feed of photo batches to list rows. getView picks one of six fixed layouts for one to
 * six photos, or a grid layout for any other count. It sizes each image cell from the screen
 * width, overlays each photo's upload state and progress, and wires praise, retry, delete, comment
 * and navigation clicks. One shared instance comes from getInstance, which stores the calling
 * activity and the caller code in static fields that every call overwrites; the list given to
 * setClassList is held by reference. The constructor subscribes the instance to EventCenter for
 * batch delete, comment, praise, praise-success and upload-progress events, and update() routes
 * each to a handler that edits mBatchInfoList in place and then posts notifyDataSetChanged to the
 * UI thread. Remote photos load through ImageLoader, whose completion callbacks resize the image
 * view to the bitmap's shape, while avatars and photos with a local path go through HFinalBitmap.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.ClassHomeCommentActivity;
import com.evtenor.activity.ClassSelectPicActvity;
import com.evtenor.activity.ClassSocialCommentActivity;
import com.evtenor.activity.PersonCenterActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.PraiseManager;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.event.parse.ClassCommentAndDeleteParser;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.ButtonUtils;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UploadFileUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.MyListView2;
import com.evtenor.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 班级社交适配器
 * @File: ClassHomeAdapter.java
 * @Package com.evtenor.adapter
 */

public class ClassHomeAdapter extends BaseAdapter implements EventUpdateListener,
        SharedPrefConstant {

    /**
     * Caller codes kept in the static fromWhere. In the code below, FROM_HOME is the only value
     * that enables the avatar link, the class-name row and the handling of delete, praise and
     * praise-success events. FROM_COMMENT only switches each row's comment list into its
     * comment-screen mode, and FROM_PERSON behaves like any other non-home value.
     */
    public static final int FROM_COMMENT = 2;
    public static final int FROM_HOME = 1;
    public static final int FROM_PERSON = 3;
    private final String TAG = ClassHomeAdapter.class.getSimpleName();
    /**
     * Static, so every row, dialog, popup and started activity uses whichever context getInstance
     * was last given. A screen that shows this list should therefore fetch the adapter with itself
     * before rows are bound.
     */
    private static Context mContext;
    /**
     * Replaced with a fresh grid adapter each time a grid-layout row is bound, so it only refers
     * to the grid of the most recently bound grid row.
     */
    private ClassHomeGridAdapter gridAdapter; // 九宫格适配器
    /**
     * Assigned each time the comment popup is built. commentPhotoReq, the length watcher and
     * popupInputMethodWindow all read this field, so they act on the most recently created popup's
     * input box and need a popup to have been shown first.
     */
    private EditText etDiscuss; // 发送评论所在的EditText
    /**
     * The caller's list, held by reference rather than copied: the event handlers below remove and
     * replace entries in it directly, and the caller sees those edits. It stays null until
     * setClassList is called; getCount copes with that, but getView and getItem do not.
     */
    private List<ClassBatchModel> mBatchInfoList; // 存储的数据信息
    /**
     * Trimmed text of the popup's input box, captured by the send button just before
     * commentPhotoReq, which sends this value as the comment body.
     */
    private String mComment; // 评论内容
    private TextView tv_copy;
    /**
     * Latest upload-progress model, replaced by each UPLOAD_PROGRESS event. It starts as an empty
     * model, so the null checks in getView pass from the start. Its client context is compared
     * with photo ids to decide which progress label receives the percentage.
     */
    private UploadInfoModel mInfo = new UploadInfoModel();
    /**
     * Passed to praiseBatchReq as the source code of a praise request made from this list.
     */
    private int FROM_CLASS_SOCIAL = 1;
    /**
     * Static and overwritten by every getInstance call, so the last screen that fetched the
     * adapter decides how rows are bound and which events update() acts on.
     */
    private static int fromWhere = FROM_HOME; // FROM_HOME表明是从首页来的，FROM_COMMENT表示从评论界面过来,FROM_PERSON表示个人主页来
    private List<ImageView> imageviews = new ArrayList<ImageView>();
    /**
     * The single shared adapter, created on the first getInstance call; nothing in this class
     * replaces it afterwards.
     */
    private static ClassHomeAdapter instance; // 这是一个单例模式
    /**
     * Bit mask tested against each batch's privileges to decide whether the comment entry is
     * shown. With a batch value of 3, 3 & 1 = 1 and the entry is visible; with 2, 2 & 1 = 0 and it
     * becomes invisible.
     */
    private int batchPrivileges = 1;
    /**
     * Loads avatars and photos that still have a local file path; photos known only by server id
     * go through ImageLoader with dio instead.
     */
    private HFinalBitmap mFinalBitmap = null;
    /**
     * Helpers for the click and event handlers. The publish parser re-sends a batch after a failed
     * upload, and the batch parser supplies the DAOs and the batch lookups used by the praise
     * handlers. The DAOs delete local batches and record photo states, and the praise manager
     * sends praise requests.
     */
    private PublishClassPtoParse mPublishParse;
    private ClassBatchsParse mBatchParse;
    private ClassBatchDao mBatchDao;
    private ClassPhotoDao mPhotoDao;
    private PraiseManager mPraiseManager;
    /**
     * Built once in the constructor and reused by both image-sizing methods, so every remote photo
     * shows the same placeholder while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions dio;

    /**
     * Takes the DAOs from the batch parser rather than creating new ones, so local deletes and
     * photo-state writes here go to the objects that parser hands out. It also subscribes this
     * instance to five event sources; since only getInstance constructs it, that subscription
     * happens once for the shared instance.
     */
    private ClassHomeAdapter(Context mContext, int fromWhere) {
        // Writes the static field through this, so the value is shared; getInstance overwrites it
        // again right after construction.
        this.mContext = mContext;
        this.fromWhere = fromWhere;
        this.mFinalBitmap = HFinalBitmap.create(mContext);
        this.mPublishParse = PublishClassPtoParse.getInstance(mContext);
        this.mBatchParse = ClassBatchsParse.getInstance(mContext);
        this.mBatchDao = mBatchParse.getClassBatchDao();
        this.mPhotoDao = mBatchParse.getPhotoDao();
        this.mPraiseManager = PraiseManager.getInstance(mContext);


        // update() routes each source registered here. Delete and the two praise sources are acted
        // on only while fromWhere is FROM_HOME, while comments and upload progress are always
        // handled.
        EventCenter.addEventUpdateListener(Source.CLASS_BATCH_DELETE, this);
        EventCenter.addEventUpdateListener(Source.CLASS_BATCH_COMMENT, this);
        EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISER, this);
        // 重新的批次点赞
        EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PRAISE_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_PROGRESS, this);

        //统一图片加载设置
        dio = new DisplayImageOptions.Builder()
                //设置图片在下载期间显示图片
                .showImageOnLoading(R.drawable.class_social_defult_pic)
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.class_social_defult_pic)
                //设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.class_social_defult_pic)
                //设置是否将图片加入内存中
                .cacheInMemory(true)
                //设置是否将图片缓存到sd卡中
                .cacheOnDisk(true)
                .build();

    }

    /**
     * 因为存在着多个类对此进行调用，而且只需要一个即可
     *
     * @param value
     * @return 返回自身的对象
     */
    public static ClassHomeAdapter getInstance(Activity value, int fromWhere) {

        // On the first call the constructor receives the stored static fromWhere rather than the
        // argument. Both the context and fromWhere are then overwritten with the arguments before
        // returning, so after any call they hold the values just passed. Example: a first call
        // with FROM_PERSON constructs with FROM_HOME, then sets fromWhere to FROM_PERSON.
        if (instance == null) {
            instance = new ClassHomeAdapter(value, ClassHomeAdapter.fromWhere);
        }
        mContext = value;
        ClassHomeAdapter.fromWhere = fromWhere;
        return instance;
    }

    /**
     * Stores the caller's list itself and redraws. A later call replaces the reference, and events
     * that arrive afterwards edit the new list.
     */
    public void setClassList(List<ClassBatchModel> classPhotolist) {
        this.mBatchInfoList = classPhotolist;
        notifyDataSetChanged();
    }


    /**
     * Returns the same list instance, including any removals and replacements made by the event
     * handlers.
     */
    public List<ClassBatchModel> getClassList() {
        return mBatchInfoList;
    }


    /**
     * 设置评论内容
     *
     * @param comment
     */
    public void setComment(String comment) {
        // The send button overwrites mComment with the popup text before commentPhotoReq reads it,
        // so a value set here is only used if no popup send happens in between.
        this.mComment = comment;
    }

    /**
     * Builds one row in three stages. First it picks or reuses a layout by photo count and
     * collects its views into a ViewHolder. Next it sizes every image cell from the screen width
     * and shows each photo's upload state. Last it attaches click listeners. The listeners capture
     * batchInfo and position from this bind, and several of them re-read mBatchInfoList at click
     * time instead.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // Final so the listeners created below can capture it; they keep the object from this bind
        // even if a praise event later replaces the list entry.
        final ClassBatchModel batchInfo = (ClassBatchModel) mBatchInfoList.get(position);
        Log.e("点赞事件","点赞数更新getview。。。。333"+fromWhere+"当前批次照片数量"+batchInfo.getPhotoList().size());
        ViewHolder holder;
        //找寻是否ID是否一样，一样判断有几个tag
        if (convertView != null && convertView.getTag(R.id.app_name
                + batchInfo.getPhotoList().size()) != null) {
            // A recycled view is reused only when it has a non-null tag under the key
            // R.id.app_name plus this batch's photo count, and that tag is taken as the holder.
            // Otherwise a new layout is inflated, because the layouts for different counts contain
            // different views.
            holder = (ViewHolder) convertView.getTag(R.id.app_name
                    + batchInfo.getPhotoList().size());
            view = convertView;
        } else {
            // Only the views present in the chosen layout are looked up; the others stay null in
            // the holder, which is why the image click wiring further down checks each slot for
            // null.
            holder = new ViewHolder();
            // One layout per count from one to six. Each photo slot has its image plus an overlay
            // container with a status text and a progress text, found by the same ids in every
            // layout.
            if (batchInfo.getPhotoList().size() == 1) {
                //如果一张
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_one_pic, null);
                //一张图片
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
            } else if (batchInfo.getPhotoList().size() == 2) {
                //两张图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_two_pic, null);
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.secondImage = (ImageView) view.findViewById(R.id.second_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
                holder.llSecondImage = (LinearLayout) view.findViewById(R.id.ll_second_image);
                holder.tvTypeSecondImage = (TextView) view.findViewById(R.id.typetv_second_image);
                holder.tvProgressSecondImage = (TextView) view.findViewById(R.id.pbtv_second_image);
            } else if (batchInfo.getPhotoList().size() == 3) {
                //三张图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_three_pic, null);
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.secondImage = (ImageView) view.findViewById(R.id.second_image);
                holder.thirdImage = (ImageView) view.findViewById(R.id.third_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
                holder.llSecondImage = (LinearLayout) view.findViewById(R.id.ll_second_image);
                holder.tvTypeSecondImage = (TextView) view.findViewById(R.id.typetv_second_image);
                holder.tvProgressSecondImage = (TextView) view.findViewById(R.id.pbtv_second_image);
                holder.llThirdImage = (LinearLayout) view.findViewById(R.id.ll_third_image);
                holder.tvTypeThirdImage = (TextView) view.findViewById(R.id.typetv_third_image);
                holder.tvProgressThirdImage = (TextView) view.findViewById(R.id.pbtv_third_image);
            } else if (batchInfo.getPhotoList().size() == 4) {
                //四张图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_four_pic, null);
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.secondImage = (ImageView) view.findViewById(R.id.second_image);
                holder.thirdImage = (ImageView) view.findViewById(R.id.third_image);
                holder.fourthImage = (ImageView) view.findViewById(R.id.fourth_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
                holder.llSecondImage = (LinearLayout) view.findViewById(R.id.ll_second_image);
                holder.tvTypeSecondImage = (TextView) view.findViewById(R.id.typetv_second_image);
                holder.tvProgressSecondImage = (TextView) view.findViewById(R.id.pbtv_second_image);
                holder.llThirdImage = (LinearLayout) view.findViewById(R.id.ll_third_image);
                holder.tvTypeThirdImage = (TextView) view.findViewById(R.id.typetv_third_image);
                holder.tvProgressThirdImage = (TextView) view.findViewById(R.id.pbtv_third_image);
                holder.llFourthImage = (LinearLayout) view.findViewById(R.id.ll_fourth_image);
                holder.tvTypeFourthImage = (TextView) view.findViewById(R.id.typetv_fourth_image);
                holder.tvProgressFourthImage = (TextView) view.findViewById(R.id.pbtv_fourth_image);
            } else if (batchInfo.getPhotoList().size() == 5) {
                //五张图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_five_pic, null);
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.secondImage = (ImageView) view.findViewById(R.id.second_image);
                holder.thirdImage = (ImageView) view.findViewById(R.id.third_image);
                holder.fourthImage = (ImageView) view.findViewById(R.id.fourth_image);
                holder.fifthImage = (ImageView) view.findViewById(R.id.fifth_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
                holder.llSecondImage = (LinearLayout) view.findViewById(R.id.ll_second_image);
                holder.tvTypeSecondImage = (TextView) view.findViewById(R.id.typetv_second_image);
                holder.tvProgressSecondImage = (TextView) view.findViewById(R.id.pbtv_second_image);
                holder.llThirdImage = (LinearLayout) view.findViewById(R.id.ll_third_image);
                holder.tvTypeThirdImage = (TextView) view.findViewById(R.id.typetv_third_image);
                holder.tvProgressThirdImage = (TextView) view.findViewById(R.id.pbtv_third_image);
                holder.llFourthImage = (LinearLayout) view.findViewById(R.id.ll_fourth_image);
                holder.tvTypeFourthImage = (TextView) view.findViewById(R.id.typetv_fourth_image);
                holder.tvProgressFourthImage = (TextView) view.findViewById(R.id.pbtv_fourth_image);
                holder.llFifthImage = (LinearLayout) view.findViewById(R.id.ll_fifth_image);
                holder.tvTypeFifthImage = (TextView) view.findViewById(R.id.typetv_fifth_image);
                holder.tvProgressFifthImage = (TextView) view.findViewById(R.id.pbtv_fifth_image);
            } else if (batchInfo.getPhotoList().size() == 6) {
                //六张图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_fragment_item_six_pic, null);
                holder.firstImage = (ImageView) view.findViewById(R.id.first_image);
                holder.secondImage = (ImageView) view.findViewById(R.id.second_image);
                holder.thirdImage = (ImageView) view.findViewById(R.id.third_image);
                holder.fourthImage = (ImageView) view.findViewById(R.id.fourth_image);
                holder.fifthImage = (ImageView) view.findViewById(R.id.fifth_image);
                holder.sixthImage = (ImageView) view.findViewById(R.id.sixth_image);
                holder.llFirstImage = (LinearLayout) view.findViewById(R.id.ll_first_image);
                holder.tvTypeFirstImage = (TextView) view.findViewById(R.id.typetv_first_image);
                holder.tvProgressFirstImage = (TextView) view.findViewById(R.id.pbtv_first_image);
                holder.llSecondImage = (LinearLayout) view.findViewById(R.id.ll_second_image);
                holder.tvTypeSecondImage = (TextView) view.findViewById(R.id.typetv_second_image);
                holder.tvProgressSecondImage = (TextView) view.findViewById(R.id.pbtv_second_image);
                holder.llThirdImage = (LinearLayout) view.findViewById(R.id.ll_third_image);
                holder.tvTypeThirdImage = (TextView) view.findViewById(R.id.typetv_third_image);
                holder.tvProgressThirdImage = (TextView) view.findViewById(R.id.pbtv_third_image);
                holder.llFourthImage = (LinearLayout) view.findViewById(R.id.ll_fourth_image);
                holder.tvTypeFourthImage = (TextView) view.findViewById(R.id.typetv_fourth_image);
                holder.tvProgressFourthImage = (TextView) view.findViewById(R.id.pbtv_fourth_image);
                holder.llFifthImage = (LinearLayout) view.findViewById(R.id.ll_fifth_image);
                holder.tvTypeFifthImage = (TextView) view.findViewById(R.id.typetv_fifth_image);
                holder.tvProgressFifthImage = (TextView) view.findViewById(R.id.pbtv_fifth_image);
                holder.llSixthImage = (LinearLayout) view.findViewById(R.id.ll_sixth_image);
                holder.tvTypeSixthImage = (TextView) view.findViewById(R.id.typetv_sixth_image);
                holder.tvProgressSixthImage = (TextView) view.findViewById(R.id.pbtv_sixth_image);
            } else {
                //七张以上图片
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.class_social_home_fragment_item, null);
                // Counts of seven or more, and also an empty photo list, fall through to the grid
                // layout. For an empty list the grid view is found but never given an adapter or a
                // size below.
                holder.gbBitmap = (NoScrollGridView) view
                        .findViewById(R.id.class_home_item_gridView);
            }
            // These views are looked up in every layout, so each of the seven layouts must contain
            // all of these ids for the binding code below to work.
            holder.headPortrait = (ImageView) view.findViewById(R.id.class_home_item_img_avater);
            holder.lvComment = (MyListView2) view.findViewById(R.id.class_home_item_listview);
            holder.tvName = (TextView) view.findViewById(R.id.class_home_item_name);
            holder.tvContent = (TextView) view.findViewById(R.id.class_home_item_content);
            holder.tvDate = (TextView) view.findViewById(R.id.class_home_item_date);
            holder.lyPraise = (LinearLayout) view.findViewById(R.id.class_home_item_praise_lin);
            holder.ivPraise = (ImageView) view.findViewById(R.id.iv_praise);
            holder.tvPraise = (TextView) view.findViewById(R.id.class_home_item_praise);
            holder.llDiscuss = (LinearLayout) view.findViewById(R.id.class_home_item_discuss_lin);
            holder.tvDelete = (TextView) view.findViewById(R.id.class_home_item_delete);
            holder.tvMoreComment = (TextView) view.findViewById(R.id.class_discuss_text_time);
            holder.tvFail = (TextView) view.findViewById(R.id.class_home_item_tv_fail);
            holder.tvPhotoCounts = (TextView) view.findViewById(R.id.photo_count_tv);
            holder.tvClassName = (TextView) view.findViewById(R.id.tv_schoolId);
            holder.llClassName = (LinearLayout) view.findViewById(R.id.ll_class_from);
            // The batch id tag on the class name is set only when the row is inflated, not when a
            // view is reused.
            holder.tvClassName.setTag(batchInfo.getBatchId());
            view.setTag(R.string.app_name, R.id.app_name + batchInfo.getPhotoList().size());
        }
        // When any photo failed, the failure banner takes the date's place and starts with the
        // failed count, so two failed photos show 2 followed by the fixed retry message.
        if (batchInfo.getFailPhotoList().size() > 0) {

            holder.tvFail.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.GONE);
            holder.tvFail.setText(batchInfo.getFailPhotoList().size()
                    + "张上传失败，点击重传!");
        } else {

            holder.tvFail.setVisibility(View.GONE);
            holder.tvDate.setVisibility(View.VISIBLE);
        }
        // Fast repeat taps are filtered through ButtonUtils, keyed on the praise layout id.
        // Without a server connection a tap only shows a message. A batch already marked praised
        // (isPraise 1) also only shows a message, and a batch with no photos sends nothing. The
        // icon and count do not change here; they change when a praise event reaches update() and
        // the list is redrawn.
        holder.lyPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtils.isFastDoubleClick(R.id.class_home_item_praise_lin)) {
                    Log.e("点赞事件", "点赞按钮点击走了吗");
                    if (Client.getInstance().isConnection()) {
                        if (batchInfo.getIsPraise() == 1) {
                            //这一批图片已经点过赞了
                            T.showShort(mContext, "这张图片已经点过赞了~");
                        } else {
                            if (batchInfo.getPhotoList().size() != 0) {
                                mPraiseManager.praiseBatchReq(batchInfo.getBatchId(),
                                        FROM_CLASS_SOCIAL);
                            }
                        }
                    } else {
                        T.showShort(mContext, R.string.connect_server_string);
                    }
                }
            }
        });
        // Retry switches every photo in FAIL state to SENDING in memory and passes its id to the
        // photo DAO. It then empties the failed list so the banner hides on the next bind, hands
        // the whole batch back to the publish parser as a class-photo upload, and redraws. Photos
        // in any other state are left untouched.
        holder.tvFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将所有失败为待发状态
                for (int i = 0; i < batchInfo.getPhotoList().size(); i++) {
                    ClassPhotoModel tem = batchInfo.getPhotoList().get(i);
                    if (tem.getSendState() == PhotoState.FAIL.value()) {
                        batchInfo.getPhotoList().get(i)
                                .setSendState(PhotoState.SENDING.value());
                        mPhotoDao.updatePhotoState(tem.getId());
                    }
                }
                batchInfo.getFailPhotoList().clear();
                mPublishParse.publicPhotos(batchInfo, true, 0, true,
                        UploadFileResType.CLASS_PHOTO.value());
                notifyDataSetChanged();
            }

        });
        // 加载头像
        holder.tvName.setText(batchInfo.getSenderName());
        // An empty avatar URI or the literal "0" selects the built-in default head. Anything else
        // is loaded as a square of PictureSizeUtil.getPix(120) on each side.
        if (TextUtils.isEmpty(batchInfo.getSenderIconUri()) || "0".equals(batchInfo.getSenderIconUri())) {
            holder.headPortrait.setImageResource(R.drawable.hf_defult_head);
        } else {
            int pix = PictureSizeUtil.getPix(120);
            mFinalBitmap
                    .display(holder.headPortrait, batchInfo.getSenderIconUri(),
                            pix, pix, ResUrlType.CLASS_GET, true);
        }

        // An empty description clears the text and hides the view, so a recycled row never shows
        // another batch's description.
        if (TextUtils.isEmpty(batchInfo.getDescription()))
            holder.tvContent.setText("");
        else
            holder.tvContent.setText(batchInfo.getDescription());
        holder.tvContent.setVisibility(TextUtils.isEmpty(batchInfo
                .getDescription()) ? View.GONE : View.VISIBLE);

        // The date comes from the batch time of the same position, formatted by DateUtils; the
        // empty-list branch only clears it.
        if (mBatchInfoList.size() == 0) {
            holder.tvDate.setText("");
        } else {
            holder.tvDate.setText(DateUtils.strToDateString(mBatchInfoList
                    .get(position).getBatchTime()));
        }
        // Screen size drives every cell size below. screenHeight is used only as a cap passed to
        // the image loaders: a third of it for tall cells and a sixth for half-height cells.
        int screenWidth = ViewUtils.getScreenWidth(mContext);// 获取屏幕宽度
        int screenHeight = ViewUtils.getScreenHeight(mContext);// 获取屏幕高度度
        float imageWidth = mContext.getResources().getDimension(
                R.dimen.class_home_item_img_width);
        int otherwidth = ViewUtils.dip2px(mContext, imageWidth);
        // The grid is the screen width less 20 dp. On a 720 px screen where 20 dp converts to 40
        // px, that is 680 px.
        int gridview_width = screenWidth
                - ViewUtils.dip2px(mContext, 20);
        Log.e(TAG, "gridview_width===" + gridview_width + "imageWidth"
                + imageWidth + "otherwidth" + otherwidth);
        // Integer division drops the remainder, so 680 / 3 = 226 px. h is built from this value as
        // if each grid cell were square.
        int itemWidth = gridview_width / 3;// 间距为10,每个item宽高相等
        int h = 1;
        // Only the grid branch below reads h. For 7 or more photos it is three rows, 3 x 340 =
        // 1020 px on the screen above.
        if (batchInfo.getPhotoList().size() <= 3) {
            h = itemWidth;
        } else if (batchInfo.getPhotoList().size() > 3
                && batchInfo.getPhotoList().size() <= 6) {
            h = itemWidth * 2;
        } else if (batchInfo.getPhotoList().size() > 6) {
            h = itemWidth * 3;
        }

        // An empty photo list binds no images, and its row keeps whatever the grid layout showed.
        if (batchInfo.getPhotoList() == null
                || batchInfo.getPhotoList().size() == 0) {
            // 图像数据为空
        } else if (batchInfo.getPhotoList().size() == 1) {//一张图片
            // One photo fills the row. Width is screenWidth less dip2px(0), and height is that
            // width divided by 1.5 and truncated; taking the offset as zero, a 1080 px screen
            // gives 1080 x 720. The same LayoutParams object goes on the image and its overlay, so
            // the overlay covers it exactly.
            ViewGroup.LayoutParams para = holder.firstImage.getLayoutParams();
            para.width = screenWidth - ViewUtils.dip2px(mContext, 0);
            para.height = (int) ((screenWidth - ViewUtils.dip2px(mContext, 0)) / 1.5);
            holder.firstImage.setLayoutParams(para);
            holder.llFirstImage.setLayoutParams(para);
            // SUCCESS hides the overlay, FAIL shows the status text without progress, and SENDING
            // shows the progress text without status. A state matching none of these leaves the
            // overlay as it was.
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            // The percentage is written only to the photo whose id equals the client context of
            // the latest progress event; other photos keep whatever text their label had.
            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                }
            }
            // A photo with a local path is shown from that path; one without is fetched by server
            // id. The id is turned into an int through its string form, so an id outside int range
            // throws NumberFormatException.
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap
                        .classDisplay(holder.firstImage,
                                batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                // The target width is the full screen, the height cap is a third of the screen
                // height, and fix_height is true, so setImageUIDetail reshapes the view from the
                // downloaded bitmap once it arrives.
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo
                                .getPhotoList().get(0).getPhotoId()),
                        para.width, para.height), holder.firstImage, screenWidth, screenHeight / 3, true);
            }
        } else if (batchInfo.getPhotoList().size() == 2) {//两章图片
            // Two photos sit side by side, each half the width and as tall as the one-photo row;
            // with zero offset, 1080 px gives 540 x 720 per cell. One params object is shared by
            // both images and both overlays.
            ViewGroup.LayoutParams para = holder.firstImage.getLayoutParams();
            para.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 2;
            para.height = (int) ((screenWidth - ViewUtils.dip2px(mContext, 0)) / 1.5);
            holder.firstImage.setLayoutParams(para);
            holder.secondImage.setLayoutParams(para);
            holder.llFirstImage.setLayoutParams(para);
            holder.llSecondImage.setLayoutParams(para);
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            int twoState = batchInfo.getPhotoList().get(1).getSendState();
            if (PhotoState.getType(twoState) == PhotoState.SUCCESS) {
                holder.llSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.FAIL) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
                holder.tvProgressSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.SENDING) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.GONE);
                holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
            }
            // There is only one progress model, so at most one label in the batch gets a new
            // percentage per bind; the else-if chain stops at the first id match.
            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(1).getId()) {
                    holder.tvProgressSecondImage.setText(mInfo.getUploadProgress() + "%");
                }
            }

            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.firstImage,
                        batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                // setImageUIDetailW2H receives the cell size, a height cap of a third of the
                // screen height and a width threshold of half the screen. With fix_height true,
                // the height is recomputed from the bitmap when the bitmap is not wider than that
                // threshold.
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(0).getPhotoId()),
                        para.width, para.height), holder.firstImage, para.width, para.height, screenHeight / 3, screenWidth / 2, true);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.secondImage,
                        batchInfo.getPhotoList().get(1).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(1).getPhotoId()),
                        para.width, para.height), holder.secondImage, para.width, para.height, screenHeight / 3, screenWidth / 2, true);
            }
        } else if (batchInfo.getPhotoList().size() == 3) {//三张图片
            // Three photos make a tall left cell, 540 x 720 on a 1080 px screen with zero offset,
            // and a right column of two cells with the same width and half the height, 540 x 360.
            ViewGroup.LayoutParams para = holder.firstImage.getLayoutParams();
            para.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 2;
            para.height = (int) ((screenWidth - ViewUtils.dip2px(mContext, 0)) / 1.5);
            holder.firstImage.setLayoutParams(para);
            holder.llFirstImage.setLayoutParams(para);
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            // These params come from the second image but are also applied to the third image and
            // both overlays, so all four share one size.
            ViewGroup.LayoutParams params = holder.secondImage
                    .getLayoutParams();
            params.width = para.width;
            params.height = para.height / 2;
            holder.secondImage.setLayoutParams(params);
            holder.thirdImage.setLayoutParams(params);
            holder.llSecondImage.setLayoutParams(params);
            holder.llThirdImage.setLayoutParams(params);
            int twoState = batchInfo.getPhotoList().get(1).getSendState();
            if (PhotoState.getType(twoState) == PhotoState.SUCCESS) {
                holder.llSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.FAIL) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
                holder.tvProgressSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.SENDING) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.GONE);
                holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
            }
            int threeState = batchInfo.getPhotoList().get(2).getSendState();
            if (PhotoState.getType(threeState) == PhotoState.SUCCESS) {
                holder.llThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.FAIL) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
                holder.tvProgressThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.SENDING) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.GONE);
                holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
            }
            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(1).getId()) {
                    holder.tvProgressSecondImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(2).getId()) {
                    holder.tvProgressThirdImage.setText(mInfo.getUploadProgress() + "%");
                }
            }

            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.firstImage,
                        batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                // The big cell uses fix_height false here, so it keeps its 540 x 720 size. It only
                // switches to centre-crop when the bitmap is wider than half the screen, or wider
                // than it is tall.
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(0).getPhotoId()),
                        para.width, para.height), holder.firstImage, para.width, para.height, screenHeight / 3, screenWidth / 2, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.secondImage,
                        batchInfo.getPhotoList().get(1).getLocalUrl());
            } else {
                // Small cells go through setImageUIDetail with their own width and a cap of a
                // sixth of the screen height, without fix_height. Their final height follows the
                // bitmap scaled to the cell width unless the bitmap is taller than that cap.
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(1).getPhotoId()),
                        params.width, params.height), holder.secondImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.thirdImage,
                        batchInfo.getPhotoList().get(2).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(2).getPhotoId()),
                        params.width, params.height), holder.thirdImage, params.width, screenHeight / 6, false);
            }
        } else if (batchInfo.getPhotoList().size() == 4) {//四章图片
            // Four photos form a two-by-two block of squares, each half the screen wide: 540 x 540
            // on a 1080 px screen with zero offset. All eight views share one params object.
            ViewGroup.LayoutParams params = holder.firstImage
                    .getLayoutParams();
            params.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 2;
            params.height = params.width;
            holder.firstImage.setLayoutParams(params);
            holder.secondImage.setLayoutParams(params);
            holder.thirdImage.setLayoutParams(params);
            holder.fourthImage.setLayoutParams(params);
            holder.llFirstImage.setLayoutParams(params);
            holder.llSecondImage.setLayoutParams(params);
            holder.llThirdImage.setLayoutParams(params);
            holder.llFourthImage.setLayoutParams(params);
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            int twoState = batchInfo.getPhotoList().get(1).getSendState();
            if (PhotoState.getType(twoState) == PhotoState.SUCCESS) {
                holder.llSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.FAIL) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
                holder.tvProgressSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.SENDING) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.GONE);
                holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
            }
            int threeState = batchInfo.getPhotoList().get(2).getSendState();
            if (PhotoState.getType(threeState) == PhotoState.SUCCESS) {
                holder.llThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.FAIL) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
                holder.tvProgressThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.SENDING) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.GONE);
                holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
            }
            int fourState = batchInfo.getPhotoList().get(3).getSendState();
            if (PhotoState.getType(fourState) == PhotoState.SUCCESS) {
                holder.llFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.FAIL) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
                holder.tvProgressFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.SENDING) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.GONE);
                holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
            }
            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(1).getId()) {
                    holder.tvProgressSecondImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(2).getId()) {
                    holder.tvProgressThirdImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(3).getId()) {
                    holder.tvProgressFourthImage.setText(mInfo.getUploadProgress() + "%");
                }
            }

            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.firstImage,
                        batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(0).getPhotoId()),
                        params.width, params.height), holder.firstImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.secondImage,
                        batchInfo.getPhotoList().get(1).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(1).getPhotoId()),
                        params.width, params.height), holder.secondImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.thirdImage,
                        batchInfo.getPhotoList().get(2).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(2).getPhotoId()),
                        params.width, params.height), holder.thirdImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.fourthImage,
                        batchInfo.getPhotoList().get(3).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(3).getPhotoId()),
                        params.width, params.height), holder.fourthImage, params.width, screenHeight / 6, false);
            }
        } else if (batchInfo.getPhotoList().size() == 5) {//五章 图片
            // Five photos give a top row of two squares, 540 x 540, and below it three cells a
            // third as wide and just as tall, 360 x 540, on a 1080 px screen with zero offset.
            ViewGroup.LayoutParams params = holder.firstImage
                    .getLayoutParams();
            params.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 2;
            params.height = params.width;
            holder.firstImage.setLayoutParams(params);
            holder.secondImage.setLayoutParams(params);
            holder.llFirstImage.setLayoutParams(params);
            holder.llSecondImage.setLayoutParams(params);
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            int twoState = batchInfo.getPhotoList().get(1).getSendState();
            if (PhotoState.getType(twoState) == PhotoState.SUCCESS) {
                holder.llSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.FAIL) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
                holder.tvProgressSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.SENDING) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.GONE);
                holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params2 = holder.thirdImage.getLayoutParams();
            params2.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 3;
            params2.height = params.height;
            holder.thirdImage.setLayoutParams(params2);
            holder.fourthImage.setLayoutParams(params2);
            holder.fifthImage.setLayoutParams(params2);
            holder.llThirdImage.setLayoutParams(params2);
            holder.llFourthImage.setLayoutParams(params2);
            holder.llFifthImage.setLayoutParams(params2);
            int threeState = batchInfo.getPhotoList().get(2).getSendState();
            if (PhotoState.getType(threeState) == PhotoState.SUCCESS) {
                holder.llThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.FAIL) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
                holder.tvProgressThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.SENDING) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.GONE);
                holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
            }
            int fourState = batchInfo.getPhotoList().get(3).getSendState();
            if (PhotoState.getType(fourState) == PhotoState.SUCCESS) {
                holder.llFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.FAIL) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
                holder.tvProgressFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.SENDING) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.GONE);
                holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
            }
            int fifthState = batchInfo.getPhotoList().get(4).getSendState();
            if (PhotoState.getType(fifthState) == PhotoState.SUCCESS) {
                holder.llFifthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fifthState) == PhotoState.FAIL) {
                holder.llFifthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFifthImage.setVisibility(View.VISIBLE);
                holder.tvProgressFifthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fifthState) == PhotoState.SENDING) {
                holder.llFifthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFifthImage.setVisibility(View.GONE);
                holder.tvProgressFifthImage.setVisibility(View.VISIBLE);
            }
            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(1).getId()) {
                    holder.tvProgressSecondImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(2).getId()) {
                    holder.tvProgressThirdImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(3).getId()) {
                    holder.tvProgressFourthImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(4).getId()) {
                    holder.tvProgressFifthImage.setText(mInfo.getUploadProgress() + "%");
                }
            }

            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.firstImage,
                        batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(0).getPhotoId()),
                        params.width, params.height), holder.firstImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.secondImage,
                        batchInfo.getPhotoList().get(1).getLocalUrl());
            } else {
                setImageUIDetail(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(1).getPhotoId()),
                        params.width, params.height), holder.secondImage, params.width, screenHeight / 6, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.thirdImage,
                        batchInfo.getPhotoList().get(2).getLocalUrl());
            } else {
                // The bottom three cells use a width threshold of a third of the screen and
                // fix_height false, so they keep the 360 x 540 cell and only their scale type can
                // change.
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(2).getPhotoId()),
                        params2.width, params2.height), holder.thirdImage, params2.width, params2.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.fourthImage,
                        batchInfo.getPhotoList().get(3).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(3).getPhotoId()),
                        params2.width, params2.height), holder.fourthImage, params2.width, params2.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(4).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.fifthImage,
                        batchInfo.getPhotoList().get(4).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(4).getPhotoId()),
                        params2.width, params2.height), holder.fifthImage, params2.width, params2.height, screenHeight / 3, screenWidth / 3, false);
            }
        } else if (batchInfo.getPhotoList().size() == 6) {//六张图片
            // All six photos share one size: a third of the width by half the width, 360 x 540 on
            // a 1080 px screen with zero offset, so the cells are taller than wide.
            ViewGroup.LayoutParams params = holder.firstImage
                    .getLayoutParams();
            params.width = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 3;
            params.height = (screenWidth - ViewUtils.dip2px(mContext, 0)) / 2;
            holder.firstImage.setLayoutParams(params);
            holder.secondImage.setLayoutParams(params);
            holder.thirdImage.setLayoutParams(params);
            holder.fourthImage.setLayoutParams(params);
            holder.fifthImage.setLayoutParams(params);
            holder.sixthImage.setLayoutParams(params);
            holder.llFirstImage.setLayoutParams(params);
            holder.llSecondImage.setLayoutParams(params);
            holder.llThirdImage.setLayoutParams(params);
            holder.llFourthImage.setLayoutParams(params);
            holder.llFifthImage.setLayoutParams(params);
            holder.llSixthImage.setLayoutParams(params);
            int oneState = batchInfo.getPhotoList().get(0).getSendState();
            if (PhotoState.getType(oneState) == PhotoState.SUCCESS) {
                holder.llFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.FAIL) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.VISIBLE);
                holder.tvProgressFirstImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(oneState) == PhotoState.SENDING) {
                holder.llFirstImage.setVisibility(View.VISIBLE);
                holder.tvTypeFirstImage.setVisibility(View.GONE);
                holder.tvProgressFirstImage.setVisibility(View.VISIBLE);
            }
            int twoState = batchInfo.getPhotoList().get(1).getSendState();
            if (PhotoState.getType(twoState) == PhotoState.SUCCESS) {
                holder.llSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.FAIL) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.VISIBLE);
                holder.tvProgressSecondImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(twoState) == PhotoState.SENDING) {
                holder.llSecondImage.setVisibility(View.VISIBLE);
                holder.tvTypeSecondImage.setVisibility(View.GONE);
                holder.tvProgressSecondImage.setVisibility(View.VISIBLE);
            }
            int threeState = batchInfo.getPhotoList().get(2).getSendState();
            if (PhotoState.getType(threeState) == PhotoState.SUCCESS) {
                holder.llThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.FAIL) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.VISIBLE);
                holder.tvProgressThirdImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(threeState) == PhotoState.SENDING) {
                holder.llThirdImage.setVisibility(View.VISIBLE);
                holder.tvTypeThirdImage.setVisibility(View.GONE);
                holder.tvProgressThirdImage.setVisibility(View.VISIBLE);
            }
            int fourState = batchInfo.getPhotoList().get(3).getSendState();
            if (PhotoState.getType(fourState) == PhotoState.SUCCESS) {
                holder.llFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.FAIL) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.VISIBLE);
                holder.tvProgressFourthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fourState) == PhotoState.SENDING) {
                holder.llFourthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFourthImage.setVisibility(View.GONE);
                holder.tvProgressFourthImage.setVisibility(View.VISIBLE);
            }
            int fifthState = batchInfo.getPhotoList().get(4).getSendState();
            if (PhotoState.getType(fifthState) == PhotoState.SUCCESS) {
                holder.llFifthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fifthState) == PhotoState.FAIL) {
                holder.llFifthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFifthImage.setVisibility(View.VISIBLE);
                holder.tvProgressFifthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(fifthState) == PhotoState.SENDING) {
                holder.llFifthImage.setVisibility(View.VISIBLE);
                holder.tvTypeFifthImage.setVisibility(View.GONE);
                holder.tvProgressFifthImage.setVisibility(View.VISIBLE);
            }
            int sixthState = batchInfo.getPhotoList().get(5).getSendState();
            if (PhotoState.getType(sixthState) == PhotoState.SUCCESS) {
                holder.llSixthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(sixthState) == PhotoState.FAIL) {
                holder.llSixthImage.setVisibility(View.VISIBLE);
                holder.tvTypeSixthImage.setVisibility(View.VISIBLE);
                holder.tvProgressSixthImage.setVisibility(View.GONE);
            } else if (PhotoState.getType(sixthState) == PhotoState.SENDING) {
                holder.llSixthImage.setVisibility(View.VISIBLE);
                holder.tvTypeSixthImage.setVisibility(View.GONE);
                holder.tvProgressSixthImage.setVisibility(View.VISIBLE);
            }

            if (mInfo != null) {
                if (mInfo.getClientContext() == batchInfo.getPhotoList().get(0).getId()) {
                    holder.tvProgressFirstImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(1).getId()) {
                    holder.tvProgressSecondImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(2).getId()) {
                    holder.tvProgressThirdImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(3).getId()) {
                    holder.tvProgressFourthImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(4).getId()) {
                    holder.tvProgressFifthImage.setText(mInfo.getUploadProgress() + "%");
                } else if (mInfo.getClientContext() == batchInfo.getPhotoList().get(5).getId()) {
                    holder.tvProgressSixthImage.setText(mInfo.getUploadProgress() + "%");
                }
            }

            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(0).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.firstImage,
                        batchInfo.getPhotoList().get(0).getLocalUrl());
            } else {
                // Each of the six cells goes through setImageUIDetailW2H with a width threshold of
                // a third of the screen and fix_height false, so the cell keeps its 360 x 540 size
                // and only the scale type can change.
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(0).getPhotoId()),
                        params.width, params.height), holder.firstImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(1).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.secondImage,
                        batchInfo.getPhotoList().get(1).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(1).getPhotoId()),
                        params.width, params.height), holder.secondImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(2).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.thirdImage,
                        batchInfo.getPhotoList().get(2).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(2).getPhotoId()),
                        params.width, params.height), holder.thirdImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(3).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.fourthImage,
                        batchInfo.getPhotoList().get(3).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(3).getPhotoId()),
                        params.width, params.height), holder.fourthImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(4).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.fifthImage,
                        batchInfo.getPhotoList().get(4).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(4).getPhotoId()),
                        params.width, params.height), holder.fifthImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
            if (!TextUtils.isEmpty(batchInfo.getPhotoList().get(5).getLocalUrl())) {
                mFinalBitmap.classDisplay(holder.sixthImage,
                        batchInfo.getPhotoList().get(5).getLocalUrl());
            } else {
                setImageUIDetailW2H(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt("" + batchInfo.getPhotoList().get(5).getPhotoId()),
                        params.width, params.height), holder.sixthImage, params.width, params.height, screenHeight / 3, screenWidth / 3, false);
            }
        } else {//七张以上图片情况
            // The grid gets the width and row-based height computed above. For 7 or more photos on
            // a 1080 px screen that is 1020 x 1020.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridview_width, h);
            holder.gbBitmap.setLayoutParams(lp);
            // 调用九宫格适配器
            gridAdapter = new ClassHomeGridAdapter(mContext, itemWidth);
            Log.e("点赞事件", "设置点赞数。。。。888走了没有啊啊啊啊啊啊啊");
            holder.gbBitmap.setVisibility(View.VISIBLE);
            gridAdapter
                    .setPhotoList(batchInfo.getPhotoList());
            if (mInfo != null) {
                gridAdapter.setInfo(mInfo);
            }
            // The grid's image height comes from OnMeasuredGridWidth, a separate formula, not from
            // itemWidth.
            gridAdapter.setImgHeight(OnMeasuredGridWidth());

            holder.gbBitmap.setAdapter(gridAdapter);
        }
        // The praise icon, praise count and photo count are bound only for batches with photos; an
        // empty batch keeps whatever those views showed.
        if (batchInfo.getPhotoList() != null
                && batchInfo.getPhotoList().size() != 0) {
            if (holder.ivPraise != null) {
                // Only isPraise 0 shows the normal icon; any other value shows the pressed one.
                if (batchInfo.getIsPraise() == 0) {
                    //还未点赞
                    holder.ivPraise.setImageResource(R.drawable.compliment_normal);
                } else {
                    //点过赞了
                    holder.ivPraise.setImageResource(R.drawable.compliment_pressed);
                }
                Log.e("点赞事件", batchInfo.getPraiseNumber() + "点赞数量是");
                holder.tvPraise.setText(batchInfo.getPraiseNumber() + "");
            }
            holder.tvPhotoCounts.setText(Integer.toString(batchInfo
                    .getPhotoList().size()));// 设置照片数量
        }
        // Only the sender of the batch, matched by user id, gets a working delete action in the
        // title colour. Other rows still show the delete text, greyed, with the listener cleared,
        // so a recycled row does not keep a delete handler from an earlier bind.
        if (batchInfo.getSenderId() == MyUserUtil.getUserId()) {
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDelete.setTextColor(HFApplication
                    .getContext().getResources()
                    .getColor(R.color.class_title_blue));
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("删除", "删除的点击事件走了");
                    if (mBatchInfoList.size() == 0)
                        return;
                    // The batch id is read from the list at click time, not from batchInfo. An id
                    // of 0 is passed on, and deleteMyBatch treats it as a batch that exists only
                    // locally.
                    int deleteBatchId = mBatchInfoList.get(position)
                            .getBatchId();
                    deleteMyBatch(deleteBatchId, position);
                }
            });
        } else {
            holder.tvDelete.setTextColor(HFApplication.getContext()
                    .getResources().getColor(R.color.gray_text_color));
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDelete.setOnClickListener(null);
        }

        // 加载评论内容
        ClassHomeListViewAdapter adapter = new ClassHomeListViewAdapter(mContext);
        // A fresh comment list adapter is made on each bind. It is told whether the list is inside
        // the comment screen, which depends only on fromWhere being FROM_COMMENT.
        if (fromWhere == ClassHomeAdapter.FROM_COMMENT) {
            adapter.setIsCommentActivity(true);
        } else {
            adapter.setIsCommentActivity(false);
        }

        // A null or empty comment list hides the list view without attaching the new adapter;
        // otherwise the adapter gets the batch's own comment list object.
        if (batchInfo.getCommentList() == null
                || batchInfo.getCommentList().size() == 0) {
            holder.lvComment.setVisibility(View.GONE);
        } else {
            holder.lvComment.setVisibility(View.VISIBLE);
            adapter.setCommentList(batchInfo.getCommentList());
            holder.lvComment.setAdapter(adapter);
        }

        // 设置查看更多的有没有显示和隐藏
        holder.tvMoreComment.setVisibility(View.GONE);

        // The comment entry uses INVISIBLE rather than GONE, so the row keeps the entry's space
        // when a batch lacks the privilege bit.
        if (0 == (batchInfo.getBatchPrivileges() & batchPrivileges)) {
            holder.llDiscuss.setVisibility(View.INVISIBLE);
        } else {
            holder.llDiscuss.setVisibility(View.VISIBLE);
        }
        holder.llDiscuss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("评论", "评论按钮点击");
                // 进入发布评论的状态
                if (mBatchInfoList.size() == 0)
                    return;
                // A batch id of 0 marks a local-only batch in this class (see deleteMyBatch), so
                // commenting on it is refused with a message.
                if (mBatchInfoList.get(position).getBatchId() == 0) {
                    T.showShort(mContext, R.string.upload_error_no_operation);
                } else {
                    // The popup is shown before the keyboard is toggled because showDiscussPopup
                    // assigns etDiscuss, which popupInputMethodWindow reads.
                    showDiscussPopup(v, position);
                    // 弹出输入法
                    popupInputMethodWindow();
                }
            }
        });

        // 编辑评论
        holder.tvMoreComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击进入评论页面
                Intent intent = new Intent(mContext,
                        ClassHomeCommentActivity.class);
                // Passes the batch as a Serializable extra, read from the list at click time,
                // together with its list position.
                intent.putExtra("comment", (Serializable) mBatchInfoList
                        .get(position));
                intent.putExtra("commentPosition", position);
                mContext.startActivity(intent);
            }
        });


        // Avatars link to the sender's personal page only on the home feed; on other screens no
        // avatar listener is set here.
        if (fromWhere == ClassHomeAdapter.FROM_HOME) {
            // 如果是在首页
            holder.headPortrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(TAG, position + "点击的位置");
                    if (mBatchInfoList.size() == 0)
                        return;
                    Intent intent = new Intent(mContext,
                            PersonCenterActivity.class);
                    intent.putExtra("person_class_batchModel",
                            (Serializable) mBatchInfoList.get(position));
                    Log.e(TAG, mBatchInfoList.get(position).getSenderName()
                            + position);
                    mContext.startActivity(intent);
                }
            });
        }

        // 页面跳转，当照片超过六张
        if (batchInfo.getPhotoList().size() > 6) {
            // A grid cell tap opens the photo viewer at the tapped index. In a batch of more than
            // nine photos, though, the ninth cell (index 8) opens the photo selection screen with
            // the whole batch. With 12 photos, tapping index 8 opens the selection screen; with 9
            // photos the same tap opens the ninth photo.
            holder.gbBitmap.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int childPosition, long id) {
                    if (mBatchInfoList.size() == 0)
                        return;
                    Log.e(TAG, "gbBitmap:" + position + "---" + position + "childPosition===" + childPosition + "size===" + mBatchInfoList.get(position).getPhotoList().size());
                    // Does nothing when the entry at the bound position is null or has no photos.
                    if (mBatchInfoList.get(position) == null
                            || mBatchInfoList.get(position).getPhotoList().size() == 0)
                        return;

                    if (mBatchInfoList.get(position).getPhotoList().size() > 9
                            && childPosition == 8) {
                        // 低八的时候就显示选择照片界面
                        Intent intent = new Intent(mContext,
                                ClassSelectPicActvity.class);
                        // putExtra里的是ClassBatchModel
                        intent.putExtra("photo", batchInfo);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                ClassSocialCommentActivity.class);
                        intent.putExtra("child_position", childPosition);
                        intent.putExtra("comment_classBatchModel",
                                (Serializable) mBatchInfoList.get(position));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        //跳转图片
        if (holder.firstImage != null) {
            // Taps on fixed-layout images open the photo viewer at that slot's index. Slots
            // missing from the chosen layout are null and get no listener.
            holder.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(0, batchInfo);
                }
            });
        }
        if (holder.secondImage != null) {
            holder.secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(1, batchInfo);

                }
            });
        }
        if (holder.thirdImage != null) {
            holder.thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(2, batchInfo);
                }
            });
        }
        if (holder.fourthImage != null) {
            holder.fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(3, batchInfo);
                }
            });
        }
        if (holder.fifthImage != null) {
            holder.fifthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(4, batchInfo);
                }
            });
        }
        if (holder.sixthImage != null) {
            holder.sixthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImageClick(5, batchInfo);

                }
            });
        }

        //加载班级
        Log.e(TAG, "学校名称" + batchInfo.getSchoolName() + batchInfo.getClassName());
        // The class label is set only when both the school and class names are non-null; otherwise
        // it keeps its previous text.
        if (batchInfo.getSchoolName() != null && batchInfo.getClassName() != null) {
            holder.tvClassName.setText(batchInfo.getSchoolName() + batchInfo.getClassName());
        }

        // Clicking the class name navigates nowhere here. It dispatches a CLASS_NAME_CLICK event
        // carrying the batch's class id and name, for other listeners to handle.
        holder.tvClassName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Event event = new Event(Source.CLASS_NAME_CLICK);
                ClassNameModel cm = new ClassNameModel();
                cm.setClassId(batchInfo.getClassId());
                cm.setClassName(batchInfo.getClassName());
                event.setObject(cm);
                EventCenter.dispatch(event);
                Log.e(TAG, "发出班级名称被点击事件");
            }
        });
        //当管理员未选择任何班级的时候要显示班级名称:
        if (MyUserUtil.getClassId() == 0 && fromWhere == FROM_HOME) {
            // The class row is shown only on the home feed when MyUserUtil reports class id 0;
            // every other case hides it.
            holder.llClassName.setVisibility(View.VISIBLE);
        } else {
            holder.llClassName.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so the list view shows no rows before
        // setClassList.
        if (mBatchInfoList != null)
            return mBatchInfoList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, so a valid position and a prior setClassList are
        // required.
        return mBatchInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when earlier entries are removed.
        return position;
    }

    /**
     * 九宫格item大小
     */
    private int OnMeasuredGridWidth() {
        // Grid cell image height is the screen resolution width less 104 dp, split in three. On a
        // 1080 px screen where 104 dp converts to 312 px, that is (1080 - 312) / 3 = 256 px.
        return (HFUtil.getScreenResolutionWidth(mContext) - ViewUtils.dip2px(mContext, 104)) / 3;
    }

    /**
     * Holds the views of one row's layout. Which image slots are filled depends on the photo count
     * of the batch that inflated it, and the grid view is set only for the grid layout.
     */
    static class ViewHolder {
        ImageView headPortrait; // 头像
        TextView tvName; // 姓名
        TextView tvContent; // 上传图片的描述
        TextView tvDate; // 上传图片的时间
        GridView gbBitmap; // 显示图片
        TextView tvDelete;// 删除

        TextView tvNumber;
        MyListView2 lvComment; // 评论内容
        TextView tvMoreComment; // 查看更多
        TextView tvFail;// 重新上传失败图片
        LinearLayout llDiscuss; // 评论内容
        TextView tvPhotoCounts; // 显示图片的张数
        // 点赞
        LinearLayout lyPraise; // 点赞布局
        ImageView ivPraise; // 点赞图片
        TextView tvPraise; // 点赞数量标签

        /**
         * Up to six image slots for the fixed layouts. Slot N pairs with llNth (the overlay
         * container), tvTypeNth (the status text shown on failure) and tvProgressNth (the
         * percentage shown while sending).
         */
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;
        ImageView fourthImage;
        ImageView fifthImage;
        ImageView sixthImage;
        LinearLayout llFirstImage;
        TextView tvTypeFirstImage;
        TextView tvProgressFirstImage;
        LinearLayout llSecondImage;
        TextView tvTypeSecondImage;
        TextView tvProgressSecondImage;
        LinearLayout llThirdImage;
        TextView tvTypeThirdImage;
        TextView tvProgressThirdImage;
        LinearLayout llFourthImage;
        TextView tvTypeFourthImage;
        TextView tvProgressFourthImage;
        LinearLayout llFifthImage;
        TextView tvTypeFifthImage;
        TextView tvProgressFifthImage;
        LinearLayout llSixthImage;
        TextView tvTypeSixthImage;
        TextView tvProgressSixthImage;
        TextView tvTime;
        LinearLayout llClassName;
        TextView tvClassName;// 班级名称
    }


    /**
     * Opens the photo viewer at the given index with the bound batch object, using the same extras
     * as a grid cell tap.
     */
    private void setImageClick(int index, ClassBatchModel batchInfo) {
        Intent intent = new Intent(mContext,
                ClassSocialCommentActivity.class);
        intent.putExtra("child_position", index);
        intent.putExtra("comment_classBatchModel", batchInfo);
        mContext.startActivity(intent);
    }

    /**
     * Builds a fresh comment popup each time. Its input box becomes etDiscuss and gets the
     * 128-character limit, and the send button validates, sends and closes. An empty trimmed text
     * only shows a message and leaves the popup open; otherwise the popup is dismissed whether or
     * not the server connection was up.
     */
    private void showDiscussPopup(View parent, final int position) {
        Log.e(TAG, "position..." + position);
        View contentView = View.inflate(mContext,
                R.layout.popup_class_home, null);
        etDiscuss = (EditText) contentView
                .findViewById(R.id.popup_class_home_discuss);
        setTextCountLimit();
        TextView tvSend = (TextView) contentView
                .findViewById(R.id.popup_class_home_send_comment);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mComment = etDiscuss.getText().toString().trim();
                if (TextUtils.isEmpty(mComment)) {
                    T.showShort(mContext, R.string.class_content_cannot_null);
                } else {
                    // 正式发送评论请求，上传本地评论
                    if (Client.getInstance().isConnection()) {
                        commentPhotoReq(position);
                        etDiscuss.setText("");
                    } else {
                        T.showShort(mContext, R.string.connect_server_string);
                    }
                    // 关闭弹出窗口
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.Animations_MenuAnimation); // 设置动画效果
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside close the
        // popup. The resize input mode lets the keyboard push the popup up instead of covering the
        // input box.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置PopupWindow的显示位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // 强制获取焦点
        etDiscuss.requestFocus();

        // The interceptor never consumes a touch, because it returns false, so events reach the
        // popup normally. Each touch also installs a long-click listener on the input box that
        // returns false, leaving the default long-press behaviour in place.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etDiscuss.setOnLongClickListener(new View.OnLongClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                return false;
            }
        });
    }

    private void findCommentView(final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_class_home, null);
        etDiscuss = (EditText) view
                .findViewById(R.id.popup_class_home_discuss);
        TextView tvSend = (TextView) view
                .findViewById(R.id.popup_class_home_send_comment);// 发送评论
        tvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mComment = etDiscuss.getText().toString().trim();
                if (TextUtils.isEmpty(mComment)) {
                    T.showShort(mContext, R.string.class_content_cannot_null);
                } else {
                    // 正式发送评论请求，上传本地评论
                    if (NetUtils.isNetworkAvailable(mContext)) {
                        commentPhotoReq(position);
                        etDiscuss.setText("");
                    } else {
                        T.showShort(mContext, R.string.connect_server_string);
                    }
                    // 关闭弹出窗口
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 弹出输入法界面
     */
    private void popupInputMethodWindow() {
        // The toggle is posted with zero delay so it runs after the current click has finished and
        // the popup is on screen. toggleSoftInput flips the keyboard's state, so it shows the
        // keyboard only if the keyboard is hidden at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) etDiscuss
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * Handlers edit mBatchInfoList on the calling thread and post only the redraw to the UI
     * thread. Delete and both praise sources are ignored unless fromWhere is FROM_HOME.
     */
    @Override
    public void update(Event event) {
        Log.e(TAG, "event.getid:" + event.getId());
        switch (event.getId()) {
            case Source.CLASS_BATCH_DELETE:
                Log.e("删除批次", "adapter接收到批次删除回调");
                if (fromWhere == FROM_HOME) {
                    Log.e("删除事件", "adapter的点赞事件收到了");
                    updateDeleteBatch(event);
                }
                break;
            case Source.CLASS_BATCH_COMMENT: // 添加评论
                Log.e("ClassHomeAdapter收到评论",
                        "在这");
                updateComment(event);
                break;
            //点赞成功
            case Source.CLASS_BATCH_PRAISER:
                if (fromWhere == FROM_HOME) {
                    Log.e("点赞事件", "adapter的点赞事件收到了");
                    updatePraiser(event);
                }
                break;

            //重设批次点赞数量
            case Source.CLASS_BATCH_PRAISE_SUCCESS:
                if (fromWhere == FROM_HOME) {
                    Log.e("BATCH_PRAISE点赞事件", "adapter的点赞事件收到了");
                    updateBatchPraiser(event);
                }
                break;

            // 上传进度
            case Source.UPLOAD_PROGRESS:
                // mInfo is replaced before the redraw is posted, so when run() executes it may
                // already hold a later event's progress; the redraw always shows the latest value.
                mInfo = (UploadInfoModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "progress===" + mInfo.getUploadProgress());
                        ClassHomeAdapter.this.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Removes entries whose batch id equals the Integer carried by the event, then posts a redraw.
     * A delete for a batch not in the list changes nothing but still redraws.
     */
    public void updateDeleteBatch(Event event) {
        Log.e("删除", "adapter的删除更新");
        for (int i = 0; i < mBatchInfoList.size(); i++) {
            // The event object must be an Integer batch id; anything else throws
            // ClassCastException whenever the list is not empty.
            int batchIdDeleted = (Integer) (event.getObject());
            if (mBatchInfoList.get(i).getBatchId() == batchIdDeleted) {
                mBatchInfoList.remove(i);
                Log.e("删除批次", "批次信息列表删除批次");
            }
        }
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends the event's comment to the first batch with the same batch id and stops. When no
     * batch matches, nothing is added but the redraw is still posted. The matching batch must have
     * a non-null comment list.
     */
    public void updateComment(Event event) {
        Log.e("评论", "评论更新了");
        final BatchCommentModel model = (BatchCommentModel) event.getObject();
        for (int i = 0; i < mBatchInfoList.size(); i++) {
            if (mBatchInfoList.get(i).getBatchId() == model.getBatchId()) {
                mBatchInfoList
                        .get(i)
                        .getCommentList()
                        .add((BatchCommentModel) event.getObject());


                break;
            }
        }
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "评论更新。。。。");
                notifyDataSetChanged();
                Log.e("评论", "评论更新了吗");
            }
        });
    }

    //更新对应的批次点赞
    public void updateBatchPraiser(Event event) {
        Log.e("updateBatchPraiser点赞事件", "更新点赞数");
        // Looks up the batches the parser returns for the praised batch and picks the one with the
        // same batch id, or the first one when none matches. It copies the praise flag and count
        // onto that object, then puts the object into mBatchInfoList in place of the entry with
        // that batch id. getClassBatchById runs again on every loop test and once more after the
        // loop.
        int position = 0;
        ClassBatchModel praisedBatch = (ClassBatchModel) event.getObject();
        ClassBatchModel model = null;
        for (int k = 0; k < mBatchParse.getClassBatchById(praisedBatch).size(); k++) {
            if (((ClassBatchModel) mBatchParse.getClassBatchById(praisedBatch).get(k)).getBatchId() == praisedBatch.getBatchId()) {
                position = k;
                break;
            }
        }
        // The looked-up object itself is modified, so the new flag and count are also visible to
        // anything else holding it.
        model = (ClassBatchModel) mBatchParse.getClassBatchById(praisedBatch).get(position);
        model.setIsPraise(praisedBatch.getIsPraise());
        model.setPraiseNumber(praisedBatch.getPraiseNumber());

        if (model == null) {
            return;
        }
        for (int i = 0; i < mBatchInfoList.size(); i++) {
            if (mBatchInfoList.get(i).getBatchId() == model.getBatchId()) {
                Log.e("updateBatchPraiser点赞事件", "有没有");
                // The list entry is replaced by the parser's object, not updated field by field. A
                // row bound earlier keeps its captured batchInfo until it is bound again.
                mBatchInfoList.set(i, model);
                Log.e("updateBatchPraiser点赞事件", mBatchInfoList.get(i).getPraiseNumber()
                        + "点赞数量是");
                break;
            }
        }
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The event carries a photo. The first batch the parser returns for that photo replaces the
     * list entry whose batch id equals the photo's batch id, and a redraw is posted. No praise
     * fields are copied here; the parser's batch is used as it is.
     */
    public void updatePraiser(Event event) {
        Log.e("点赞事件", "更新点赞数");
        ClassPhotoModel tempmodel = (ClassPhotoModel) event.getObject();
        List<ClassBatchModel> batchInfoList = mBatchParse.getClassBatchById(tempmodel);
        ClassBatchModel model = batchInfoList.get(0);
        Log.e("点赞事件", tempmodel.getPraisesNumber() + "点赞数量是");
        if (model == null) {
            return;
        }
        for (int i = 0; i < mBatchInfoList.size(); i++) {
            if (mBatchInfoList.get(i).getBatchId() == tempmodel.getBatchId()) {
                Log.e("点赞事件", "有没有");
                mBatchInfoList.set(i, model);
                Log.e("点赞事件", mBatchInfoList.get(i).getPraiseNumber() + "点赞数量是");
                break;
            }
        }
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for confirmation. On confirm it drops the batch's local id from the pending-upload list
     * saved in shared preferences and from MyUserUtil.uploadImageIdList, then deletes the batch. A
     * batch with a server id is deleted by a server request and stays in the list until a
     * CLASS_BATCH_DELETE event arrives, which is acted on only on the home feed. A batch with id 0
     * is removed from both DAOs and the list at once.
     */
    @SuppressLint("UseValueOf")
    private void deleteMyBatch(final int deleteBatchId, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("您确定删除该批次照片及评论？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 如果还有没上传成功的批次，就要删除上传的list中的对应我项
                String uploadBatchListJson = (String) SpUtils.get(HFApplication.getContext(), "classUploadFileBatchList", "");
                // If the saved string cannot be decoded, the exception is printed and the saved
                // list is left as it was; the deletion continues regardless.
                List<Long> uploadingBatchList = new ArrayList<Long>();
                if (!TextUtils.isEmpty(uploadBatchListJson)) {
                    try {
                        uploadingBatchList = UploadFileUtil.String2SceneList(uploadBatchListJson);
                        // Long.valueOf guarantees the remove(Object) overload, so the local id is
                        // removed by value and never taken as an index.
                        uploadingBatchList.remove(Long.valueOf(mBatchInfoList.get(position).getId()));
                        // Writes the shortened list back under the same preference key, so later
                        // upload passes skip this batch.
                        SpUtils.put(HFApplication.getContext(), "classUploadFileBatchList", UploadFileUtil.SceneList2String(uploadingBatchList));
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //判断批次是否在上传
                if (MyUserUtil.uploadImageIdList.contains(mBatchInfoList.get(position).getId())) {
                    // The boxed Long again selects remove(Object); the SuppressLint on the method
                    // covers this constructor call.
                    MyUserUtil.uploadImageIdList.remove(new Long(mBatchInfoList.get(position).getId()));
                }
                // The server request uses the batch id argument, while the upload lists and local
                // DAOs use the entry's local getId().
                if (deleteBatchId != 0) {
                    Log.e("删除", "发送删除请求");
                    ClassCommentAndDeleteParser.getInstance(mContext).DeleteBatchReq(deleteBatchId);
                } else {
                    mBatchDao.deleteId(mBatchInfoList.get(position).getId());
                    // The photo DAO takes the local id narrowed to int.
                    mPhotoDao.deleteClassBatchID((int) mBatchInfoList.get(position).getId());
                    mBatchInfoList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        // Cancel only closes the dialog; show() is called on the builder returned by
        // setNegativeButton.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 发送评论请求
     *
     * @param position 位置
     */
    private void commentPhotoReq(final int position) {
        // Re-checks the input box, which still holds the typed text because the send button clears
        // it only after this call. The request sends the batch's server id and mComment; no
        // comment is added to the local list here.
        Log.e("评论", "评论发送请求");
        if (TextUtils.isEmpty(etDiscuss.getText().toString().trim())) {
            T.showShort(mContext, R.string.class_content_cannot_null);
        } else {
            ClassCommentAndDeleteParser.getInstance(mContext).commentPhotoReq(mBatchInfoList.get(position).getBatchId(),
                    mComment);
        }
    }

    /**
     * Adds a watcher to the current etDiscuss, once per popup since each popup has a new input
     * box. Text beyond 128 characters is cut back to the first 128, and the cursor is restored,
     * clamped to the new length. Pasting 10 characters into 125 with the cursor at the end leaves
     * 128 characters and the cursor at 128.
     */
    private void setTextCountLimit() {

        etDiscuss.addTextChangedListener(new TextWatcher() {
            // Counted in chars as returned by Editable.length(), so a character outside the basic
            // plane counts as two.
            private int maxLen = 128;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable mEditable = etDiscuss.getText();

                int len = mEditable.length();

                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(mEditable);
                    String str = mEditable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLen);
                    // setText re-enters this watcher, but the new length is 128, which is not
                    // above maxLen, so the truncation runs only once.
                    etDiscuss.setText(newStr);
                    mEditable = etDiscuss.getText();

                    // 新字符串的长度
                    int newLen = mEditable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = mEditable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(mEditable, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message appears whenever the text is exactly 128 long after a change,
                // including right after a truncation.
                if (s.length() == maxLen) {
                    T.showShort(mContext, "单条评论最多128字");
                }
            }
        });
    }

    /**
     * Loads url into imageView with the shared options. Once the bitmap arrives, the view's width
     * becomes screenWidth, which callers pass as the cell width, and its height depends on the
     * bitmap and gold_height. A failure leaves the size unchanged and shows the failure image from
     * dio.
     */
    public void setImageUIDetail(String url, final ImageView imageView, final int screenWidth, final int gold_height, final boolean fix_height) {
        ImageLoader.getInstance().displayImage(url.trim(), imageView, dio, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                //在得到这个之后进行bitmap 最后设置宽度和高度
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                double ratio = 0.0;
                if (loadedImage.getWidth() < screenWidth) {
                    // A 540 px target and a 200 px wide bitmap give 2.7. When the bitmap is at
                    // least as wide as the target, ratio stays 0 and the bitmap's own height is
                    // used unscaled.
                    ratio = (double) screenWidth / loadedImage.getWidth();
                }
                params.width = screenWidth;
                Log.e(TAG, "loadedImage.getHeight()====" + loadedImage.getHeight() + "gold_height====" + gold_height
                        + "loadedImage.getWidth()===" + loadedImage.getWidth());
                // Bitmaps taller than gold_height are centre-cropped. With fix_height, a portrait
                // bitmap is capped at gold_height while a landscape or square one keeps its own
                // height: with gold_height 640, a 600 x 900 bitmap gives 640 and a 1000 x 800 one
                // gives 800. Without fix_height the height is always gold_height.
                if (loadedImage.getHeight() > gold_height) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (fix_height) {
                        if (loadedImage.getHeight() > loadedImage.getWidth()) {
                            params.height = gold_height;
                        } else {
                            params.height = loadedImage.getHeight();
                        }
                    } else {
                        params.height = gold_height;
                    }

                } else {
                    // This covers bitmaps no taller than gold_height when fix_height is set.
                    // Landscape or square ones are cropped to gold_height. Portrait ones are
                    // scaled by ratio, but a ratio above 1.5 crops to gold_height instead.
                    if (fix_height) {//要根据宽度和高度判断
                        if (loadedImage.getWidth() >= loadedImage.getHeight()) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            params.height = gold_height;
                        } else {//高度大于宽度 求出ratio 进行放大
                            if (ratio != 0) {
                                if (ratio > 1.5) {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    params.height = gold_height;
                                } else {
                                    params.height = (int) (loadedImage.getHeight() * ratio);
                                }
                            } else {
                                params.height = loadedImage.getHeight();
                            }

                        }
                    } else {
                        // Without fix_height the bitmap height is scaled by ratio. For example, a
                        // 200 x 150 bitmap in a 540 px target gives ratio 2.7 and a height of 405.
                        if (ratio != 0) {
                            params.height = (int) (loadedImage.getHeight() * ratio);
                        } else {
                            params.height = loadedImage.getHeight();
                        }
                    }

                }
                Log.e(TAG, "loadedImage.getHeight()===" + loadedImage.getHeight() + "gold_height===" + gold_height);
                // Applied from the load callback, so the row's height changes after it has first
                // been laid out.
                imageView.setLayoutParams(params);


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }

    /**
     * Variant for fixed-height cells. screenWidth and screenHeight are the cell size passed by the
     * caller, gold_width is the width threshold, and gold_height appears only in the log. The
     * height is first set to the cell height and is recomputed only in the fix_height branch
     * below.
     */
    public void setImageUIDetailW2H(String url, final ImageView imageView, final int screenWidth, final int screenHeight, final int gold_height, final int gold_width, final boolean fix_height) {
        ImageLoader.getInstance().displayImage(url.trim(), imageView, dio, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                //在得到这个之后进行bitmap 最后设置宽度和高度
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                double ratio = 0.0;
                if (loadedImage.getHeight() < screenHeight) {
                    // A 720 px cell and a 300 px tall bitmap give 2.4; a bitmap at least as tall
                    // as the cell leaves ratio at 0.
                    ratio = (double) screenHeight / loadedImage.getHeight();
                }

                params.height = screenHeight;
                // A bitmap wider than gold_width is centre-cropped into the full cell. With a 540
                // x 720 cell and gold_width 540, an 800 x 600 bitmap is shown cropped at 540 x
                // 720.
                if (loadedImage.getWidth() > gold_width) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    params.width = screenWidth;

                } else {
                    // Narrower landscape bitmaps are cropped too. The height is recomputed only
                    // with fix_height: a square bitmap takes the current width as its height, and
                    // any other takes its own height times ratio, for example 300 x 2.4 = 720.
                    if (loadedImage.getWidth() > loadedImage.getHeight()) {//如果宽度大于高度
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    if (fix_height) {//要根据宽度和高度判断
                        if (loadedImage.getWidth() == loadedImage.getHeight()) {
                            params.height = params.width;
                        } else {
                            if (ratio != 0) {
                                params.height = (int) (loadedImage.getHeight() * ratio);
                            } else {
                                params.height = loadedImage.getHeight();
                            }

                        }
                    }
                }
                Log.e(TAG, "loadedImage.getHeight()===" + loadedImage.getHeight() + "gold_height===" + gold_height);
                // As in setImageUIDetail, the new size is applied only after the bitmap has
                // loaded; until then the cell keeps the size set in getView.
                imageView.setLayoutParams(params);


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }
}
