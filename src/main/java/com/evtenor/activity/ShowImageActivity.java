/*
 * Full-screen pager for the photos of one chat conversation, opened from a MsgItem passed in the
 * intent as "msgItem". onCreate loads that conversation's rows from ChatManager, using the mix DAO
 * or the chat DAO depending on the group type, sorts them by time and opens the pager on the
 * tapped message. Each page shows a local file through HFinalBitmap when the row has one, and
 * otherwise loads the picture from the network with ImageLoader. A lazily built popup can reload
 * the current picture by evicting it from ImageLoader's caches, or send a save-to-pictorial
 * request packet whose response arrives through EventCenter in update().
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ComparatorChatMixModelTime;
import com.evtenor.model.ComparatorChatModelTime;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.new_select_photo.MutipleTouchViewPager;
import com.evtenor.view.new_select_photo.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 单图大图界面
 *
 */
public class ShowImageActivity extends BaseActivity implements
        EventUpdateListener {
    private final String TAG = ShowImageActivity.class.getSimpleName();
    private Activity mContext = this;
    private ImageView mImgLeft;
    private ImageView mImgRight;
    private RelativeLayout mRlTitle;
    private LinearLayout mTitleLin;
    private HFinalBitmap mHfinalBitmap;
    private MutipleTouchViewPager mViewPager;
    private PopupWindow mPopup;
    /**
     * Set by the popup's reload action and cleared by the ImageLoader callbacks; while true,
     * getItemPosition drops the page at currentPage so that page gets rebuilt.
     */
    private boolean isReload = false;
    private ChatManager mChatManager;
    /**
     * Only one of the two lists is filled, chosen by isMix; the pager's count and every position
     * lookup read the same list.
     */
    private List<ChatModel> mChatList = new LinkedList<ChatModel>();
    private List<ChatMixModel> mChatMixList = new LinkedList<ChatMixModel>();
    private ViewPagerAdapter pagerAdapter;
    private ImageView view = null;
    /**
     * Pager index captured when reload is chosen; -1 means no page has been marked for rebuilding
     * yet.
     */
    private int currentPage = -1;
    /**
     * Index of the row the popup actions work on, kept current by the page change listener.
     */
    private int mPosition = 0;
    /**
     * Screen size used to build picture URLs; set by loadPicFromNet, and reused by reload so that
     * it rebuilds the same URL, which is also the cache key.
     */
    private int width;
    private int height;
    private ProgressBar loadbar;
    private MsgItem msgItem;
    /**
     * True for GroupType.MIX messages; it decides which DAO, list and local path field every later
     * step uses.
     */
    private boolean isMix = false;
    /**
     * Connected in onStart and disconnected in onStop around the App Indexing view action.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        mTitleLin = (LinearLayout)findViewById(R.id.title_layout);
        // From API 19 the title bar is padded by the status bar height, which keeps its buttons
        // below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            mTitleLin.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mRlTitle = (RelativeLayout)findViewById(R.id.rl_title_bg);
        mTitleLin.setBackgroundResource(R.drawable.class_social_detail_lin_top_bg);
        mRlTitle.setBackgroundResource(R.color.transparent);
        mImgLeft = (ImageView)findViewById(R.id.hf_base_btn_sliding);
        mImgLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
        mImgRight = (ImageView)findViewById(R.id.hf_base_btn_right);
        mImgRight.setImageResource(R.drawable.image_menu);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(mImgRight);
            }
        });
        loadbar = (ProgressBar)findViewById(R.id.loadbarphoto);
        mViewPager = (MutipleTouchViewPager)findViewById(R.id.id_viewpager);
        mChatManager = ChatManager.getInstance(this);
        mHfinalBitmap = HFinalBitmap.create(this);
        msgItem = (MsgItem) getIntent().getSerializableExtra("msgItem");

        // Must be set before anything reads mChatList or mChatMixList, because getCount and
        // instantiateItem branch on it.
        isMix = msgItem.getGroupType() == GroupType.MIX ? true : false;
        int index = 0;
        mHfinalBitmap = HFinalBitmap.create(mContext);
        ChatModel mModel = new ChatModel();
        ChatMixModel mixModel = new ChatMixModel();
        List<Integer> dword = new ArrayList<Integer>();
        if (!isMix) {
            mModel = mChatManager.getChatDao().getChatByContextId(
                    msgItem.getContextId());
            // The plain branch queries by the MsgItem's audience id and type, while the mix branch
            // queries by the audience id and message type of the stored mix row.
            mChatList = mChatManager.getChatDao().getChatListForMsg(
                    msgItem.getAudienceId(), msgItem.getAudienceType().value());
            ComparatorChatModelTime compa = new ComparatorChatModelTime();

            // An ArrayIndexOutOfBoundsException from the sort is swallowed, and the list is then
            // used in whatever order the sort left it.
            try {
                Collections.sort(mChatList, compa);

            } catch (ArrayIndexOutOfBoundsException e) {

            }

            dword.clear();
            for (ChatModel chat : mChatList) {
                dword.add(chat.getId());
            }

            // Row ids are copied in sorted order so the tapped message's id maps to a pager index;
            // for example ids [7, 12, 15] with contextId 12 give index 1. lastIndexOf yields -1
            // when the id is absent.
            index = dword.lastIndexOf(msgItem.getContextId());
            Log.e(TAG, "当前照片在整个列表中所在位置为=======" + index + "mModel的内容为"
                    + mModel.getMsgContent());
            pagerAdapter = new ViewPagerAdapter();

        } else {
            mixModel = mChatManager.getMixDao().getChatByContextId(
                    msgItem.getContextId());
            // Unlike the plain branch, this one keeps no pagerAdapter of its own; the shared one
            // is created just below.
            mChatMixList = mChatManager.getMixDao().getChatMixListForMsg(
                    mixModel.getAudienceId(), mixModel.getMsgType());
            Log.e(TAG, "msgItem.getAudienceId()====" + msgItem.getAudienceId()
                    + ",,msgItem.getAudienceType============"
                    + msgItem.getAudienceType().value());
            ComparatorChatMixModelTime compa = new ComparatorChatMixModelTime();
            try {
                Collections.sort(mChatMixList, compa);

            } catch (ArrayIndexOutOfBoundsException e) {

            }

            dword.clear();
            for (ChatMixModel chat : mChatMixList) {
                dword.add(chat.getId());
            }

            index = dword.lastIndexOf(msgItem.getContextId());
            Log.e(TAG, "当前照片在整个列表中所在位置为=======" + index + "mModel的内容为"
                    + mixModel.getMsgContent() + "contextId========"
                    + msgItem.getContextId() + "mChatMixList.size==="
                    + mChatMixList.size());
        }
        // The adapter reads the list fields directly, so it must be attached only after the list
        // has been filled and sorted.
        pagerAdapter = new ViewPagerAdapter();

        mViewPager.setAdapter(pagerAdapter);
        // Jumps straight to the tapped message instead of the first photo in the conversation.
        mViewPager.setCurrentItem(index);
        setListener();
        // Subscribes to save responses; onDestroy removes this listener, so responses after that
        // are not handled here.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void update(Event event) {
        // Only the save response is routed here, because that is the only id this activity
        // registers for.
        if (event.getId() == ProtoIncPB.CMD_SavePhotoToPictorialRes) {
            savePhotoToPictorialRes(event);
        }
    }

    /**
     * Parses the packet body as a SavePhotoToPictorialRes and shows the outcome on the UI thread.
     * On success it also dispatches a ClASS_SAVE_PHOTO_TO_PICTORIAL event so other listeners can
     * react. Any parse or cast failure is caught and only printed.
     */
    private void savePhotoToPictorialRes(Event event) {
        try {
            final HfProtocol.SavePhotoToPictorialRes res = HfProtocol.SavePhotoToPictorialRes
                    .parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e("ShowImageActivity",
                    "savePhotoToPictorialRes" + res.getResult());
            // Both branches post to HFApplication's UI thread, since they dismiss the popup and
            // show toasts.
            if (res.getResult()) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopup.dismiss();
                        T.showShort(ShowImageActivity.this, "加入成长印记成功");
                        EventCenter.dispatch(new Event(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL));
                    }
                });


            } else {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopup.dismiss();
                        // Error number 2 gets its own message from already_save_to_baby; every
                        // other failure shows the generic one.
                        if (res.getErrorNo() == 2) {
                            T.showShort(mContext,R.string.already_save_to_baby);
                        } else {
                            T.showShort(mContext, "保存至成长印记失败");
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化弹出窗口
     *
     * @param view 弹出窗口依附的视图
     */
    private void showPopup(View view) {
        // The popup and its listeners are built on the first tap only and reused afterwards, so
        // each listener reads mPosition when it is clicked rather than when it was created.
        if (null == mPopup) {
            View popupView = View.inflate(this, R.layout.popup_class_praise,
                    null);
            // The record, delete and download entries are hidden, so the menu offers reload,
            // collect, report and dismiss.
            popupView.findViewById(R.id.ll_record_pic).setVisibility(View.GONE);
            LinearLayout llLoadLayout = (LinearLayout)popupView.findViewById(R.id.ll_download_pic);
            // 点击重载
            LinearLayout llReloadLinear = (LinearLayout)popupView.findViewById(R.id.ll_reload_pic);
            // 收藏
            LinearLayout llCollectLayout = (LinearLayout)popupView.findViewById(R.id.ll_collection_pic);
            // 删除
            popupView.findViewById(R.id.ll_delete_pic)
                    .setVisibility(View.GONE);
            // 保存到本地
            llLoadLayout.setVisibility(View.GONE);
            // 举报
            LinearLayout llReportLinear = (LinearLayout)popupView.findViewById(R.id.ll_report_pic);
            // 消失
            TextView tvDismissText = (TextView)popupView
                    .findViewById(R.id.class_social_item_dismiss);

            // The final true makes the window focusable, so it takes touches and key events while
            // it is shown.
            mPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // 设置popupwindow相关属性
            tvDismissText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            // Reload removes the current picture from ImageLoader's disk and memory caches, marks
            // the current page, and calls notifyDataSetChanged. getItemPosition then returns
            // POSITION_NONE for that page, and instantiateItem loads it again from the network.
            llReloadLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    // The message content must hold the numeric photo id, because it is parsed
                    // with Integer.parseInt to build the URL.
                    String path = "";
                    if (isMix) {
                        path = ResManager.getDownLoadUrl(
                                ResUrlType.CHAT_PIC_GET, Integer.parseInt(mChatMixList
                                        .get(mPosition).getMsgContent()), width,
                                height);
                    } else {
                        path = ResManager.getDownLoadUrl(
                                ResUrlType.CHAT_PIC_GET, Integer.parseInt(mChatList
                                        .get(mPosition).getMsgContent()), width,
                                height);
                    }
                    // The disk cache file is looked up before it is removed; its path goes into
                    // localPath.
                    File cacheFile = ImageLoader.getInstance().getDiskCache()
                            .get(path);
                    String localPath = cacheFile.getPath();
                    Log.e(TAG,
                            "removeDiskCache==="
                                    + ImageLoader.getInstance().getDiskCache()
                                    .remove(path));
                    Log.e(TAG,
                            "removeMemoryCache==="
                                    + ImageLoader.getInstance().getMemoryCache()
                                    .get(path));
                    // The memory cache is cleared through MemoryCacheUtils, which drops every
                    // entry for this URL, since the same URL can be cached at more than one size.
                    MemoryCacheUtils.removeFromCache(path,
                            ImageLoader.getInstance().getMemoryCache());
                    // isReload is set before currentPage and notifyDataSetChanged, because
                    // getItemPosition reads both fields during that call.
                    isReload = true;
                    currentPage = mViewPager.getCurrentItem();
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            });
            // 收藏
            llCollectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    // The request is built only when the row's content is non-empty; the content
                    // is parsed as the photo id, the comment is left empty, and the user id comes
                    // from MyUserUtil.
                    if (isMix) {
                        if (mChatMixList.get(mPosition).getMsgContent() != null
                                && !TextUtils.isEmpty(mChatMixList.get(mPosition).getMsgContent())) {
                            final HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq
                                    .newBuilder();
                            builder.setUserId(MyUserUtil.getUserId());
                            builder.setPhotoId(Integer.parseInt(mChatMixList
                                    .get(mPosition).getMsgContent()));
                            builder.setComment("");
                            Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
                            packet.setBody(builder.build().toByteArray());
                            // The packet leaves through EventCenter; the answer comes back as
                            // CMD_SavePhotoToPictorialRes in update(), which dismisses the popup
                            // again.
                            EventCenter.dispatch(new PacketEvent(packet));
                        }
                    } else {
                        if (mChatList.get(mPosition).getMsgContent() != null
                                && !TextUtils.isEmpty(mChatList.get(mPosition).getMsgContent())) {
                            final HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq
                                    .newBuilder();
                            builder.setUserId(MyUserUtil.getUserId());
                            builder.setPhotoId(Integer.parseInt(mChatList
                                    .get(mPosition).getMsgContent()));
                            builder.setComment("");
                            Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
                            packet.setBody(builder.build().toByteArray());
                            EventCenter.dispatch(new PacketEvent(packet));
                        }
                    }
                }
            });
            // 举报
            llReportLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 举报
                    showToast(R.string.toast_class_social_item_inform);
                    mPopup.dismiss();
                }
            });

            mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
            mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
            // A background drawable is set so that, together with outside-touchable, a tap outside
            // the popup closes it.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }

        // Anchored to the bottom of the window that holds the given view, with no offset.
        mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    // 加载网络图片
    private void loadPicFromNet(final ZoomImageView imageView, final int position) {
        // The size is read on every load and also stored in the fields, so a later reload builds
        // an identical URL.
        width = HFUtil.getScreenResolutionWidth();
        height = HFUtil.getScreenResolutionHeight();
        // When the row's content is null the path stays empty, and ImageLoader then shows the
        // showImageForEmptyUri placeholder.
        String path = "";
        if (isMix) {
            if (mChatMixList.get(position).getMsgContent() != null) {
                path = ResManager.getDownLoadUrl(ResUrlType.CHAT_PIC_GET,
                        Integer.parseInt(mChatMixList.get(position)
                                .getMsgContent()), width, height);
            }
        } else {
            if (mChatList.get(position).getMsgContent() != null) {
                path = ResManager.getDownLoadUrl(ResUrlType.CHAT_PIC_GET,
                        Integer.parseInt(mChatList.get(position).getMsgContent()),
                        width, height);
            }
        }

        // Loading, empty and failed states all use the same default picture; results are cached in
        // memory and on disk, which is why reload has to evict both.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.class_social_defult_pic)
                .showImageForEmptyUri(R.drawable.class_social_defult_pic)
                .showImageOnFail(R.drawable.class_social_defult_pic)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(path, imageView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        // A single shared progress bar serves every page, so whichever load
                        // reports last sets its visibility.
                        loadbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
                        // Every finishing callback clears isReload, so later notifyDataSetChanged
                        // calls keep their pages instead of rebuilding them.
                        isReload = false;
                        loadbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View view,
                                                  Bitmap arg2) {
                        isReload = false;
                        loadbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        isReload = false;
                        loadbar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String arg0, View arg1,
                                                 int current, int total) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, this activity is removed from CommonActivityManager's stack before the method
        // returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // 返回键时将页面移出页面栈
            CommonActivityManager.getActivityManager().popActivity(this);
        }
        return false;
    }

    /**
     * Adapter over whichever list isMix selects; page views are ZoomImageView instances tagged
     * with their position.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from the same list the pager was opened on in onCreate.
            if (isMix) {
                return mChatMixList.size();
            } else {
                return mChatList.size();
            }

        }

        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            // The tag set in instantiateItem is the page's position, compared here with the page
            // marked for reload.
            int phtoNum = ((Integer)view.getTag()).intValue();
            // Only the marked page, and only while a reload is pending, is reported as gone; every
            // other page keeps its view.
            if (currentPage == phtoNum && isReload) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        /**
         * Builds one full-size zoomable page and adds it to the container. Mix rows are shown from
         * getVoicePath and plain rows from getLocalPath when that value is non-empty. Otherwise
         * loadPicFromNet fetches the picture for this position.
         */
        public Object instantiateItem(final ViewGroup container,
                                      final int position) {

            final ZoomImageView imageView = new ZoomImageView(getApplicationContext());
            // getItemPosition reads this tag back to find the page marked for reload.
            imageView.setTag(position);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            if (isMix) {
                if (!TextUtils.isEmpty(mChatMixList.get(position).getVoicePath())) {
                    mHfinalBitmap.display(imageView,
                            mChatMixList.get(position).getVoicePath());
                } else {
                    loadPicFromNet(imageView, position);
                }
            } else {
                if (!TextUtils.isEmpty(mChatList.get(position).getLocalPath())) {
                    mHfinalBitmap.display(imageView,
                            mChatList.get(position).getLocalPath());
                } else {
                    loadPicFromNet(imageView, position);
                }
            }

            // The returned view doubles as the key object, which isViewFromObject checks by
            // identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position,
                                Object object) {
            // The bitmap is cleared before the view is removed, so the page holds no reference to
            // the picture after it leaves the pager.
            view = (ImageView) object;
            view.setImageBitmap(null);
            container.removeView(view);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so save responses no longer reach this activity
        // once it is destroyed.
        EventCenter.removeListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // mPosition follows the position reported during scrolling; the reload and collect
                // actions use it as the list index.
                mPosition = position;
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Inserts the file into MediaStore, then broadcasts a media scan for its path. A missing file
     * is only printed, and a NullPointerException shows a failure toast.
     */
    private void save2Gallery(File file) {
        try {
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getPath())));
        } catch (NullPointerException e) {
            T.showShort(this, "插入图库失败");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view action starts; onStop ends that action before it
        // disconnects.
        client.connect();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "ShowImage Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.evtenor.activity/http/host/path")
        );
        // Starts recording this screen's view action; onStop ends it with an action built the same
        // way.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "ShowImage Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.evtenor.activity/http/host/path")
        );
        // The action is ended before the disconnect, because AppIndexApi.end needs the connected
        // client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
