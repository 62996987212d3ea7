/*
 * Shows a school's album photos in a date-sectioned grid so the user can pick exactly albumCount
 * of them for an order. Photos arrive as events from the album parser, a page at a time; each page
 * is merged into the shared grid list, sorted, given section numbers by day and pushed to the
 * adapter on the UI thread. The selection, the grid list and the photo ids are static lists shared
 * with the adapter and the preview screen, so they are cleared on back and in onDestroy. Preview
 * screens return either a final list, which is passed back to the caller, or an edited selection
 * that is synced into the adapter.
 */
package com.evtenor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.SelectAlbumAdapter;
import com.evtenor.dao.AlbumManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetAlbumPhotosParse;
import com.evtenor.model.AlbumGridItem;
import com.evtenor.model.AlbumPhotos;
import com.evtenor.utils.SystemBarTintManager;
import com.evtenor.utils.T;
import com.evtenor.utils.YMComparator;
import com.evtenor.utils.permissions.PermissionsActivity;
import com.evtenor.utils.permissions.PermissionsChecker;
import com.evtenor.view.StickyGirdHeaders.StickyGridHeadersGridView;
import com.evtenor.view.new_select_photo.ImageFloder;
import com.evtenor.view.new_select_photo.ImageLoader;
import com.evtenor.view.new_select_photo.ListImageDirPopupWindow;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class AlbumSelectActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected,
        SelectAlbumAdapter.onPhotoItemCheckedListener, View.OnClickListener, SelectAlbumAdapter.onPhotoItemClickListener, EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    // ================================权限相关 ====================
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };
    // 权限相关 -  权限校验
    private PermissionsChecker mPermissionsChecker;
    // ============================== 权限相关 ====================

    private int mScreenHeight;
    private ProgressDialog mProgressDialog;  // 加载动画
    private HashSet<String> mDirPaths = new HashSet<>();  // 存放所有图片文件夹的路径
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();  // 存放所有文件夹实例对象
    private RelativeLayout mBottomLy; // 图片列表的popupWindow底部 视图
    private StickyGridHeadersGridView mGirdView;
    private TextView mImageCount; // 图片数量
    private int mPicsSize; // 图片最多的文件夹下的图片数量
    private SelectAlbumAdapter mAdapter;
    private ListImageDirPopupWindow mListImageDirPopupWindow;  // 图片文件夹列表
    private LinearLayout bv_back_lh, ll_right_lh;
    private LinearLayout noDataLl;
    private TextView noDataTv;
    private ImageView noDataIv;
    private TextView mselectPicCounts;  // 已选择的图片数量
    /**
     * Static, so it outlives the activity. onCheckedChanged and onActivityResult replace it with
     * the list they receive, so it may end up being the same list object the adapter or preview
     * returned.
     */
    private static List<String> mSelectedImage = new LinkedList<>(); //已选中的图片
    /**
     * Sent to the preview as the "model" extra and also used as the request code, so this and
     * SELECT_PHOTOS_TO_BIG each serve both purposes.
     */
    private static int SELECT_PHOTOS_TO_PREVIEW = 1;
    private static int SELECT_PHOTOS_TO_BIG = 2;
    private TextView tvPreview;  //预览
    /**
     * Public and static, and the same list is handed to the adapter, so changes here show in the
     * grid after notifyDataSetChanged.
     */
    public static List<AlbumGridItem> mGirdList = new ArrayList<>();  // 图片文件列表
    /**
     * Static counter that is never reset, so section numbers keep growing across pages and across
     * later instances of this activity.
     */
    private static int section = 1; // 按日期排列，划分不同的时间组
    /**
     * Ids of every photo received so far, without duplicates; passed whole to the full-size
     * preview so it can page through them.
     */
    private static List<String> allPhotoIds = new LinkedList<>();  //所有的相片id集合
    private int schoolId;
    private GetAlbumPhotosParse mGetAlbumPhotosParse;
    private RefreshLayout refreshLayout;

    private AlbumManager mManager;
    private String orderId;
    // 扫描到的图片总数
    int totalCount = 0;
    /**
     * Kept per instance and never cleared, so a day label keeps the same section number as later
     * pages arrive.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();  /*保存每个日期对应的section*/
    private int albumCount = 0;
    /**
     * Starts at 0 for the first request; after each non-empty page it becomes the smallest anchor
     * in that page and is sent with the next load-more request.
     */
    private int clientAnchor = 0; /*用于分页拉取照片数据的时间节点*/
    /**
     * Holds the anchors of the latest page only; it is cleared before each non-empty page is read.
     */
    private List<Integer> photoTime = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);

        //权限校验
        mPermissionsChecker = new PermissionsChecker(this);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        mScreenHeight = outMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cr_title_bar_bg);
        }

        // Listeners are registered in initView before getPhotos sends the first request, so its
        // reply is delivered to update.
        initView();
        getPhotos();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        // 监听相册照片数据事件
        EventCenter.addEventUpdateListener(Source.ALBUM_PHOTOS_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_PHOTOS_LIST_NO_DATA, this);

        mManager = AlbumManager.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            albumCount = intent.getIntExtra("albumCount", 0);
            schoolId = intent.getIntExtra("schoolId", 0);
            orderId = intent.getStringExtra("orderId");
        }

        bv_back_lh = (LinearLayout) findViewById(R.id.bv_back_lh);
        bv_back_lh.setOnClickListener(this);
        ll_right_lh = (LinearLayout) findViewById(R.id.ll_right_lh);
        ll_right_lh.setOnClickListener(this);
        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataTv.setText("还未上传过照片哦~");
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataIv.setImageResource(R.drawable.album_no_data_icon);
        mGirdView = (StickyGridHeadersGridView) findViewById(R.id.id_gridView);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mselectPicCounts = (TextView) findViewById(R.id.select_pic_counts);
        // At start this shows the count left in the static selection, for example "0/9" when
        // albumCount is 9 and nothing is selected.
        mselectPicCounts.setText(mSelectedImage.size() + "/" + albumCount);
        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        tvPreview.setOnClickListener(this);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_choose_dir);

        mGetAlbumPhotosParse = GetAlbumPhotosParse.getInstance(this);

        mAdapter = new SelectAlbumAdapter(HFApplication.getContext(), mGirdList, R.layout.grid_item, albumCount, this, this);

        // 上拉加载
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down refresh is off; only the footer's load-more is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //上拉加载 加载更多
                mGetAlbumPhotosParse.getAlbumPhotos(schoolId, 20, 2, clientAnchor);

                // Ends the footer spinner after 2000 ms whether or not the reply has arrived yet;
                // the grid is updated only when update receives the event.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    private void getPhotos() {
        mGetAlbumPhotosParse.getAlbumPhotos(schoolId, 20, 2, clientAnchor);
    }

    private void getImages() {
        // 判断内存卡是否可用
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The MediaStore query and file listing run off the UI thread; results go back through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 扫描图片
                Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = AlbumSelectActivity.this.getContentResolver();
                String condition = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";

                // Rows come newest-modified first, so firstImage and each folder's first image
                // path are the newest ones in that set.
                String select = "date_modified desc";
                Cursor cursor = mContentResolver.query(mImgUri, null, condition,
                        new String[]{"image/jpeg", "image/png", "image/jpg", "image/JPG", "image/PNG"}, select);

                String firstImage = null;
                String path;
                Log.e("TAG", cursor.getCount() + "" + "1.");

                while (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // DATE_ADDED is in seconds, which is the unit paserTimeToYM expects.
                    long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)); //照片的创建时间
                    Log.e("TAG", path + " .....");
                    //存入列表
                    AlbumGridItem item = new AlbumGridItem(path, paserTimeToYM(time));
                    mGirdList.add(item);

                    if (firstImage == null) {
                        firstImage = path;
                    }

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;

                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }


                    if (parentFile.list() == null) {
                        continue;
                    }
                    // Counts files in the folder by extension instead of by MediaStore rows, so
                    // the count can include files not returned by the query; ".jpeg" is matched in
                    // lower case only.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".png") || filename.endsWith(".PNG") || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }).length;
                    // Adds each folder's count once; mPicsSize keeps the largest single folder,
                    // for example folders of 12 and 40 give a total of 52 and a largest of 40.
                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                    }
                }
                cursor.close();


                Collections.sort(mGirdList, new YMComparator());   //排序

                // Same grouping as in update: after sorting, the first item of a new day label
                // gets the next section number and later items with that label reuse it.
                ListIterator<AlbumGridItem> iterator = mGirdList.listIterator();

                while (iterator.hasNext()) {
                    AlbumGridItem gridItem = iterator.next();

                    String time = gridItem.getTime();

                    if (!sectionMap.containsKey(time)) {
                        gridItem.setSection(section);
                        sectionMap.put(time, section);
                        section++;
                    } else {
                        gridItem.setSection(sectionMap.get(time));
                    }
                }

                // 需销毁
                mDirPaths = null;

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();

    }

    public class FileComparator implements Comparator<File> {
        /**
         * Orders files newest-modified first: it returns 1 when the first file is older, so it
         * sorts after the second.
         */
        public int compare(File file, File newFile) {
            if (file.lastModified() < newFile.lastModified()) {
                return 1;
            } else if (file.lastModified() == newFile.lastModified()) {
                return 0;
            } else {
                return -1;
            }

        }
    }

    /**
     * Built with the default constructor while the activity is created on the main thread, so
     * handleMessage runs on the UI thread; the message content is not read.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Assumes getImages has already shown the dialog; without that, mProgressDialog is
            // still null here.
            mProgressDialog.dismiss();
            // 为View绑定数据
            data2View();
            // 初始化展示文件夹的popupWindw

            initListDirPopupWindw();
        }
    };

    private void data2View() {
    }

    private void initListDirPopupWindw() {
        // The folder list takes 70% of the screen height, for example 1344 px on a 1920 px tall
        // screen.
        int height = (int) (mScreenHeight * 0.7);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.list_dir, null);
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                mImageFloders,
                contentView);

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Sets the window alpha back to fully opaque each time the folder list
                        // closes.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 将秒数解析为日期文字
     *
     * @param time 单位秒
     */
    public static String paserTimeToYM(long time) {
        // Sets the process-wide default time zone on every call, so any later formatting that uses
        // the default zone also uses this one.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy年MM月dd日");
        // Seconds become milliseconds, so 86400 turns into 86400000 ms and formats as the day
        // after the epoch day in that zone.
        return pattern.format(new Date(time * 1000l));
    }

    @Override
    public void selected(ImageFloder floder) {
    }

    private void initEvent() {
        /*  设置底部条的点击事件 */
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListImageDirPopupWindow is created in initListDirPopupWindw, so this click
                // needs that method to have run first.
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
            }
        });
    }

    /**
     * @param list 已选中的图片列表
     */
    @Override
    public void onCheckedChanged(final List<String> list) {
        // The adapter sends its selected list here; the labels are then posted to the UI thread
        // through the application, as the callback may come from another thread.
        mSelectedImage = list;
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mselectPicCounts.setText(list.size() + "/" + albumCount);
                tvPreview.setText("预览(" + list.size() + ")");
            }
        });
    }

    /**
     * @param position 点击的Item位置
     */
    @Override
    public void onClickChanged(int position) {
        // Opens the full-size preview at the tapped grid position, with the current selection and
        // every loaded photo id, so the user can page through them all.
        Intent intent = new Intent(this, AlbumPhotoPreviewActivity.class);
        intent.putExtra("model", SELECT_PHOTOS_TO_BIG);
        intent.putExtra("position", position);
        Log.e("SelectPhotoActivity...", position + "");
        intent.putExtra("selectedImage", (Serializable) mSelectedImage);
        intent.putExtra("allPhotoIds", (Serializable) allPhotoIds);
        intent.putExtra("albumCount", albumCount);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, SELECT_PHOTOS_TO_BIG);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bv_back_lh:
                // The static lists would otherwise still hold this session's data the next time
                // the screen is opened.
                mSelectedImage.clear();
                mGirdList.clear();
                allPhotoIds.clear();
                finish();
                break;
            case R.id.ll_right_lh:
                // Confirm works only with exactly albumCount photos: with albumCount 9, 9 selected
                // ids are sent to the manager and 8 or 10 only show a hint.
                if (mSelectedImage.size() == albumCount) {
                    List<Integer> photos = new ArrayList<Integer>();
                    for (String s : mSelectedImage) {
                        // Selected entries are photo ids held as strings; each must be a decimal
                        // integer, or parseInt throws.
                        photos.add(Integer.parseInt(s));
                    }
                    mManager.addPhotos(orderId, photos);
                } else {
                    T.showShort(this, "请选择" + albumCount + "张照片");
                }
                break;
            case R.id.tv_preview_ar:
                Log.e("SelectPhotoActivity", mSelectedImage.size() + "=========" + mSelectedImage.toString());
                if (mSelectedImage.isEmpty()) {
                    // With nothing selected the preview is not opened; the label is just reset to
                    // "预览(0)".
                    tvPreview.setText("预览(" + mSelectedImage.size() + ")");
                } else {
                    /* 预览之前应该判断是否有已选中的照片，如果为空，就不跳转到预览界面 */
                    intent = new Intent(this, AlbumPhotoPreviewActivity.class);
                    intent.putExtra("model", SELECT_PHOTOS_TO_PREVIEW);
                    intent.putExtra("selectedImage", (Serializable) mSelectedImage);
                    intent.putExtra("albumCount", albumCount);
                    intent.putExtra("schoolId", schoolId);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, SELECT_PHOTOS_TO_PREVIEW);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }

        Log.e("SelectPhotoActivity", "收到预览界面数据后返回主页面");
        // Passes the preview's result on to this screen's caller first; the RESULT_OK branch then
        // replaces it with the final list.
        setResult(resultCode, data);

        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;

        // Every request code is handled the same way, so both preview modes return their edited
        // selection under this key.
        List<String> list = bundle.getStringArrayList("selectImagesList");
        /* 判断是否点击发送按钮，如果是，就将选中照片预览列表回传给上个界面*/
        if (resultCode == RESULT_OK) {
            // A confirmed preview ends this screen too, handing the chosen photos back under
            // "img_list".
            Intent intent = new Intent();
            intent.putExtra("img_list", (Serializable) list);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            mSelectedImage = list;
            // A cancelled preview may have changed the selection, so the adapter's own list is
            // replaced in place and both labels are refreshed.
            mAdapter.mSelectedImage.clear();
            mAdapter.mSelectedImage.addAll(list);
            mAdapter.notifyDataSetChanged();
            mselectPicCounts.setText(list.size() + "/" + albumCount);
            tvPreview.setText("预览(" + mSelectedImage.size() + ")");
        }
    }

    @Override
    public void update(Event e) {
        switch (e.getId()) {
            case Source.ALBUM_PHOTOS_LIST_RETURN: /*  获取图片数据, 存入图片数据列表*/
                final List<AlbumPhotos> list = (List<AlbumPhotos>) e.getObject();
                // The event may come from a worker thread, so merging, sorting and view changes
                // all run inside this Runnable on the UI thread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if (list.size() > 0) {
                    photoTime.clear();
                    for (AlbumPhotos photo : list) {
                        AlbumGridItem gridItem = new AlbumGridItem(String.valueOf(photo.getPhotoId()), paserTimeToYM(photo.getPhotoAnchor()));
                        photoTime.add(photo.getPhotoAnchor());
                        // Duplicate ids are skipped, so a page that overlaps the previous one adds
                        // nothing twice.
                        if (!allPhotoIds.contains(String.valueOf(photo.getPhotoId()))) {
                            allPhotoIds.add(String.valueOf(photo.getPhotoId()));
                        }
                        // Whether an item is already present depends on how AlbumGridItem defines
                        // equality.
                        if (!mGirdList.contains(gridItem)) {
                            mGirdList.add(gridItem);
                        }
                    }
                    // The next page is requested from the smallest anchor of this page: anchors
                    // 1700, 1650 and 1600 give 1600.
                    clientAnchor = Collections.min(photoTime);
                    Log.e(TAG, "clientAnchor====" + clientAnchor);
                }
                //对数据排序,按时间降序
                Collections.sort(mGirdList, new YMComparator());
                /*对数据进行分组，以照片的日期作为分组依据*/
                ListIterator<AlbumGridItem> iterator1 = mGirdList.listIterator();
                while (iterator1.hasNext()) {
                    AlbumGridItem item1 = iterator1.next();
                    String time1 = item1.getTime();
                    // For example, sorted labels A, A, B get sections 1, 1, 2; a later page adding
                    // label C gives it 3, while A and B keep 1 and 2.
                    if (!sectionMap.containsKey(time1)) {
                        item1.setSection(section);
                        sectionMap.put(time1, section);
                        section++;
                    } else {
                        item1.setSection(sectionMap.get(time1));
                    }
                }

                        // The first page with data attaches the adapter and hides the empty view;
                        // later pages only refresh the adapter.
                        if (mGirdView.getAdapter() == null) {
                            if (noDataLl.getVisibility() == View.VISIBLE) {
                                noDataLl.setVisibility(View.GONE);
                                mGirdView.setVisibility(View.VISIBLE);
                            }
                            mGirdView.setAdapter(mAdapter);
                            mAdapter.setPhotoList(mGirdList);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Shows how many items are in the grid, not how many were returned by this
                        // page.
                        mImageCount.setText("(" + mGirdList.size() + "张)");
                    }
                });

                break;
            case Source.ALBUM_PHOTOS_LIST_NO_DATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty view appears only if nothing has loaded yet, so an empty
                        // load-more reply leaves photos already shown in place.
                        if (mGirdList.size() == 0 && noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            mGirdView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission screen, so it asks again
        // while any permission is still missing.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    //启动 权限校验界面
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in initView, so this activity no longer receives photo
        // events.
        EventCenter.removeListener(Source.ALBUM_PHOTOS_LIST_RETURN, this);
        EventCenter.removeListener(Source.ALBUM_PHOTOS_LIST_NO_DATA, this);
        ImageLoader.getInstance().clearCache();
        // The static lists outlive the activity, so they are cleared here as well as on back.
        mSelectedImage.clear();
        mGirdList.clear();
        allPhotoIds.clear();
        mGirdView = null;
        mAdapter = null;
        Log.e("当前有选中的图片", "onDestroy啦................ ...." + mSelectedImage.size());
    }
}
