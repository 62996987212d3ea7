/*
 * Shows the photos of one class album folder, fetched from the server page by page, in a
 * sticky-header grid grouped by day, and lets the user pick photos to preview or save to the class
 * album. The flow is: onCreate sets up the views and registers with EventCenter for two event ids,
 * then asks GetClassAlbumPhotosParse for the first page. update receives each page, merges it into
 * the static mGirdList, sorts it, gives each date a section number, and then binds or refreshes
 * the adapter. Load-more requests pass clientAnchor, the smallest anchor of the last page.
 * Selection and id lists are static, go to the preview screen as extras, and are cleared on back
 * and in onDestroy.
 */
package com.evtenor.activity;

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
import com.evtenor.adapter.SelectAlbumZoneAdapter;
import com.evtenor.dao.AlbumManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetClassAlbumPhotosParse;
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

/**
 * Acts as the folder popup callback, the adapter's check and click listener, the view click
 * handler and the EventCenter listener, so all user and network callbacks land here.
 */
public class AlbumZoneActivity extends BaseActivity implements
		ListImageDirPopupWindow.OnImageDirSelected,
		SelectAlbumZoneAdapter.onPhotoItemCheckedListener, View.OnClickListener, SelectAlbumZoneAdapter.onPhotoItemClickListener, EventUpdateListener {

	/**
	 * Request code for PermissionsActivity; onActivityResult closes this page when that request
	 * returns result code 1.
	 */
	private static final int REQUEST_CODE = 0;

	/**
	 * Checked on every onResume; if any is missing, the permission screen is started.
	 */
	static final String[] PERMISSIONS = new String[]{
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.MODIFY_AUDIO_SETTINGS"
	};

	private PermissionsChecker mPermissionsChecker; // 权限检测器

	private String TAG = this.getClass().getSimpleName();

	private StickyGridHeadersGridView mGirdView;
	private SelectAlbumZoneAdapter mAdapter;
	private TextView mImageCount;
	private int mScreenHeight;

	private ProgressDialog mProgressDialog;

	/**
	 * 存储文件夹中的图片数量
	 */
	private int mPicsSize;
	/**
	 * Only getImages adds to this, summing the matching file counts of each newly seen directory.
	 */
	int totalCount = 0;
	/**
	 * 所有的图片
	 */
	public static List<AlbumGridItem> mGirdList = new ArrayList<AlbumGridItem>();
	/**
	 * 选取的图片
	 */
	private static List<String> mSelectedImage = new LinkedList<String>();
	/**
	 * 临时的辅助类，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/**
	 * 底部栏
	 */
	private RelativeLayout mBottomLy;
	/**
	 * 显示选中照片数
	 */
	private TextView mselectPicCounts;
	/**
	 * 返回键
	 */
	private LinearLayout bv_back_lh;
	/**
	 * 预览键
	 */
	private LinearLayout ll_right_lh;
	/**
	 * 标题
	 */
	private TextView titleTv;
	/**
	 * 没有数据时显示
	 */
	private LinearLayout noDataLl;
	private TextView noDataTv;
	private ImageView noDataIv;
	/**
	 * 保存图片
	 */
	private TextView tvSave;

	/**
	 * Both values serve as the "model" extra sent to the preview screen and as the request code of
	 * that launch.
	 */
	private static int SELECT_PHOTOS_TO_PREVIEW = 0x01;
	private static int SELECT_PHOTOS_TO_BIG = 0x02;

	/**
	 * 上拉加载
	 */
	private RefreshLayout refreshLayout;
	/**
	 * Issues the photo list requests; replies arrive asynchronously through update, not as return
	 * values.
	 */
	private GetClassAlbumPhotosParse mGetClassAlbumPhotosParse;
	private int schoolId;
	private int classId;
	private int folderId;
	private String folderName;
	/**
	 * 占位区块
	 */
	private static int section = 1;
	/**
	 * Maps a day string to its section number; together with the static section counter, each
	 * distinct day gets one number, in the order it is first met after sorting.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private AlbumManager mManager;
	/**
	 * String ids of every photo loaded so far, kept free of duplicates and passed whole to the
	 * preview screen.
	 */
	private static List<String> allPhotoIds = new LinkedList<>();
	/**
	 * Paging cursor: 0 for the first request, and after each non-empty page it becomes the
	 * smallest anchor in that page.
	 */
	private int clientAnchor = 0;
	/**
	 * Holds the anchors of the latest page only; it is cleared before each page so the minimum
	 * reflects that page.
	 */
	private List<Integer> photoTime = new ArrayList<>();
	/**
	 * Rebuilt from the current selection on each save click before it is handed to AlbumManager.
	 */
	private List<AlbumPhotos> savePhotos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_zone);

		//权限
		mPermissionsChecker = new PermissionsChecker(this);

		// 获得屏幕相关数据
		DisplayMetrics metrics = new DisplayMetrics();
		// The screen height is kept only to size the folder popup to 70% of it.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenHeight = metrics.heightPixels;

		// Translucent status bar with a tint colour is applied only from API 19, the level the
		// flag requires.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.cr_title_bar_bg);
		}

		//初始化控件
		initView();

		//获取网络图片
		getPhotos();
	}

	/**
	 * Sets or clears the translucent-status bit in the window attributes, then writes them back,
	 * since changed attributes only apply once set on the window again.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {

		// Registered before getPhotos sends the first request so its reply is not missed;
		// onDestroy removes both.
		EventCenter.addEventUpdateListener(Source.ALBUM_CLASS_PHOTOS_LIST_RETURN, this);
		EventCenter.addEventUpdateListener(Source.ALBUM_CLASS_PHOTOS_LIST_NO_DATA, this);

		mManager = AlbumManager.getInstance(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave the ids at 0 and the title null.
			schoolId = intent.getIntExtra("schoolId", 0);
			folderId = intent.getIntExtra("folderId", 0);
			classId = intent.getIntExtra("classId", 0);
			folderName = intent.getStringExtra("folderName");
		}

		bv_back_lh = (LinearLayout) findViewById(R.id.bv_back_lh);
		bv_back_lh.setOnClickListener(this);

		ll_right_lh = (LinearLayout) findViewById(R.id.ll_right_lh);
		ll_right_lh.setOnClickListener(this);


		titleTv = (TextView) findViewById(R.id.tv_title_lh);
		titleTv.setText(folderName);

		noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
		noDataTv = (TextView) findViewById(R.id.tv_no_data);
		noDataTv.setText("还未上传过照片哦~");
		noDataIv = (ImageView) findViewById(R.id.iv_no_data);
		noDataIv.setImageResource(R.drawable.album_no_data_icon);

		mGirdView = (StickyGridHeadersGridView) findViewById(R.id.id_gridView);

		mImageCount = (TextView) findViewById(R.id.id_total_count);

		mselectPicCounts = (TextView) findViewById(R.id.select_pic_counts);

		tvSave = (TextView) findViewById(R.id.tv_preview_ar);
		tvSave.setOnClickListener(this);

		mBottomLy = (RelativeLayout) findViewById(R.id.id_choose_dir);

		mGetClassAlbumPhotosParse = GetClassAlbumPhotosParse.getInstance(this);

		// The adapter shares the static mGirdList and uses this activity for both check and click
		// callbacks; it is not attached to the grid until the first page arrives in update.
		mAdapter = new SelectAlbumZoneAdapter(HFApplication.getContext(), mGirdList, R.layout.grid_item, this, this);

		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

//设置 Footer 为 球脉冲 样式
		refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
		// Only pull-up load-more is used; pull-down refresh is switched off.
		refreshLayout.setEnableRefresh(false);

		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// Fetches the next page after clientAnchor; the footer is closed after 2000 ms
				// whether or not the reply has come, and the data itself is handled in update.
				mGetClassAlbumPhotosParse.getClassAlbumPhotos(folderId, 20, 2, clientAnchor);
				refreshlayout.finishLoadmore(2000);
			}
		});
	}

	private void getPhotos() {
		// First request: clientAnchor is still 0 here.
		mGetClassAlbumPhotosParse.getClassAlbumPhotos(folderId, 20, 2, clientAnchor);
	}

	/**
	 * 显示图片，通过异步加载获取本地所有图片，需要扫描本地磁盘
	 */
	private void getImages() {

		// Local scanning needs mounted external storage; otherwise a toast is shown and nothing is
		// loaded.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog stays up until the worker thread posts message 0x110 and mHandler dismisses
		// it.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumZoneActivity.this
						.getContentResolver();

				// Matches any of five MIME type strings, newest modified first; the later sort by
				// day decides the grid order.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png", "image/jpg", "image/JPG", "image/PNG"},
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				Log.e("TAG", mCursor.getCount() + "1.");
				String firstImage = null;
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					//获取时间
					long time = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

					Log.e("TAG", path + " .....");
					// DATE_ADDED is in seconds, which is the unit paserTimeToYM expects before
					// multiplying by 1000.
					AlbumGridItem item = new AlbumGridItem(path, paserTimeToYM(time));
					mGirdList.add(item);

					// 拿到第一张图片的路径
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					// A path with no parent still adds its grid item but skips the folder
					// bookkeeping.
					if (parentFile == null) continue;
					String dirPath = parentFile.getAbsolutePath();
					//dirPaths 目录防止多次存储
					//单独存储各个目录下的图片 ImageFloder
					//目的： 防止多次遍历文件
					//先判断是否扫描过这个文件夹，
					if (mDirPaths.contains(dirPath)) {
						continue;
					}
					mDirPaths.add(dirPath);
					// 初始化imageFloder
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// Counts files in the directory whose names end in the five listed extensions;
					// a directory that cannot be listed is skipped.
					if (parentFile.list() == null) continue;
					int picSize = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".JPG")
									|| filename.endsWith(".png") || filename.endsWith(".PNG")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}).length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// mPicsSize ends as the largest single-folder count, e.g. folders of 3, 12 and
					// 7 give 12.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
					}
				}
				mCursor.close();
				// Sorting must come before numbering so equal days are adjacent; e.g. sorted days
				// A, A, B with section at 1 give A=1, A=1, B=2, and section continues from 3 on
				// the next pass.
				Collections.sort(mGirdList, new YMComparator());

				ListIterator<AlbumGridItem> iterator = mGirdList.listIterator();
				while (iterator.hasNext()) {
					AlbumGridItem b = iterator.next();
					String time = b.getTime();
					if (!sectionMap.containsKey(time)) {
						b.setSection(section);
						sectionMap.put(time, section);
						section++;
					} else {
						b.setSection(sectionMap.get(time));
					}
				}
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();
	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		// The popup is 70% of the screen height, e.g. 1920 px gives 1344.
		double scaleHeight = mScreenHeight * 0.7;
		scaleHeight = (int) scaleHeight;

		List<ImageFloder> folderList = mImageFloders;
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null);
		mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) scaleHeight, folderList, contentView);

		// 恢复背景透明度
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// Restores full window opacity when the popup closes.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);

			}
		});

		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	/**
	 * Treats the argument as seconds since the epoch and formats it as a year-month-day string
	 * with Chinese unit characters, e.g. 0 gives 1970年01月01日. Each call sets the process-wide
	 * default time zone to Asia/Shanghai first. The string is the key used for sorting and
	 * sections.
	 */
	public static String paserTimeToYM(long times) {
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date(times * 1000L));
	}

	/**
	 * Created with the activity on the main thread, so the dialog and popup work runs there after
	 * the scan thread finishes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mProgressDialog.dismiss();

			data2View();

			//初始化展示文件夹的popupWindw
			initListDirPopupWindw();
		}
	};


	private void data2View() {
	}

	/**
	 * 展示文件夹的popupWindw
	 */
	private ListImageDirPopupWindow mListImageDirPopupWindow;

	/**
	 * Opens the folder popup below the bottom bar; mListImageDirPopupWindow must already exist,
	 * which happens only after the scan's handler message.
	 */
	private void initEvent() {
		/**
		 * 为底部的布局设置点击事件，弹出popupWindow
		 */
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
			}
		});
	}


	/**
	 * 选中一组图片后
	 *
	 * @param folder
	 */
	@Override
	public void selected(ImageFloder folder) {
	}

	/**
	 * 照片选取改变
	 */
	@Override
	public void onCheckedChanged(List<String> mSelectedImage) {
		// Keeps the adapter's selection list as the shared static one, so preview and save read
		// the current picks.
		AlbumZoneActivity.mSelectedImage = mSelectedImage;
		mselectPicCounts.setText("(" + (mSelectedImage.size()) + ")");
	}

	/**
	 * 照片选取点击事件
	 */
	@Override
	public void onClickChanged(int pos) {
		// Opens the preview at the tapped grid position, passing the selection, every loaded id
		// and the full grid list; the outcome comes back in onActivityResult.
		Intent intent = new Intent(AlbumZoneActivity.this, AlbumZonePreviewActivity.class);
		intent.putExtra("model", SELECT_PHOTOS_TO_BIG);
		intent.putExtra("position", pos);
		Log.e("SelectPhotoActivity...", "" + pos);
		intent.putExtra("selectedImage", (Serializable) mSelectedImage);
		intent.putExtra("allPhotoIds", (Serializable) allPhotoIds);
		intent.putExtra("mGirdList", (Serializable) mGirdList);
		//AlbumZonePreviewActivity部分需要以下数据
		intent.putExtra("schoolId", schoolId);
		intent.putExtra("folderId", folderId);
		intent.putExtra("classId", classId);
		startActivityForResult(intent, SELECT_PHOTOS_TO_BIG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bv_back_lh:
				// The lists are static, so they are emptied here or the next opening of this
				// screen would still show them.
				mSelectedImage.clear();
				mGirdList.clear();
				allPhotoIds.clear();
				finish();
				break;
			case R.id.ll_right_lh:
				// Preview needs at least one selected photo.
				if (mSelectedImage.isEmpty()) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort(AlbumZoneActivity.this, "请选择想要预览的照片");
						}
					});
				} else {
					Intent intent = new Intent(AlbumZoneActivity.this, AlbumZonePreviewActivity.class);
					intent.putExtra("model", SELECT_PHOTOS_TO_PREVIEW);
					intent.putExtra("selectedImage", (Serializable) mSelectedImage);
					intent.putExtra("mGirdList", (Serializable) mGirdList);
					//AlbumZonePreviewActivity部分需要以下数据
					intent.putExtra("schoolId", schoolId);
					intent.putExtra("folderId", folderId);
					intent.putExtra("classId", classId);
					startActivityForResult(intent, SELECT_PHOTOS_TO_PREVIEW);
				}
				break;
			case R.id.tv_preview_ar:
				Log.e("SelectPhotoActivity", mSelectedImage.size() + "=========" + mSelectedImage.toString());
				if (mSelectedImage.isEmpty()) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort(AlbumZoneActivity.this, "请选择想要保存的照片");
						}
					});

				}else {
				savePhotos.clear();
				// Selected entries are grid paths, which for server photos hold the photo id as
				// text, so the matching item's path is parsed back to an int for the save request.
				for (AlbumGridItem item : mGirdList) {
					for (String photoId : mSelectedImage) {
						if (item.getPath().equals(photoId)) {
							//筛选图片
							AlbumPhotos savePhoto = new AlbumPhotos();
							savePhoto.setPhotoId(Integer.parseInt(item.getPath()));
							savePhoto.setAuthorId(item.getAuthorId());
							savePhotos.add(savePhoto);
						}
					}
				}
				// A selection that matches no grid item shows an error instead of calling
				// savePhotos.
				if (savePhotos.size() != 0) {
					mManager.savePhotos(savePhotos, classId);
				} else {
					T.showShort(HFApplication.getContext(), "保存图片出错,请重新选择");
				}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// finish() does not return, so the result forwarding below still runs.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			//从权限界面返回该结果时关闭页面
			finish();
		}
		Log.e("SelectPhotoActivity", "收到预览界面数据后返回主页面");
		// By default the preview's result is passed on unchanged to this screen's caller.
		setResult(resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				List<String> selectImagesList = bundle.getStringArrayList("selectImagesList");
				//当从预览界面返回后，收到数据
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent();
					intent.putExtra("img_list", (Serializable) selectImagesList);
					setResult(RESULT_OK, intent);
					finish();
				} else if (resultCode == RESULT_CANCELED) {
					//收到未选取数据，防止预览界面数据重置
					mSelectedImage = selectImagesList;
					mAdapter.mSelectedImage.clear();
					mAdapter.mSelectedImage.addAll(selectImagesList);
					mAdapter.notifyDataSetChanged();
					mselectPicCounts.setText("(" + selectImagesList.size() + "张)");
				}
			}
		}
	}

	/**
	 * Orders files newest first by lastModified; e.g. lhs at 100 and rhs at 200 returns 1, placing
	 * rhs first.
	 */
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() < rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() > rhs.lastModified()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 处理相册照片事件
	 */
	@Override
	public void update(final Event event) {
		switch (event.getId()) {
			case Source.ALBUM_CLASS_PHOTOS_LIST_RETURN:
				// The event object is cast to a list of AlbumPhotos without a check.
				final List<AlbumPhotos> albumPhotosList = (List<AlbumPhotos>) event.getObject();
				// The list the grid shows is changed on the main thread only, so update may be
				// called from any thread.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
				// An empty page leaves clientAnchor and the list unchanged, but the list is still
				// re-sorted and renumbered below.
				if (albumPhotosList.size()>0){
					photoTime.clear();
					for (AlbumPhotos photo :albumPhotosList){
						Log.e(TAG,"photo.getPhotoId()==="+photo.getPhotoId()+"photo.getPhotoAnchor()==="+photo.getPhotoAnchor());
						AlbumGridItem item = new AlbumGridItem(
								String.valueOf(photo.getPhotoId()),
								paserTimeToYM(photo.getPhotoAnchor()));
						item.setAuthorId(photo.getAuthorId());
						photoTime.add(photo.getPhotoAnchor());
						if (!allPhotoIds.contains(String.valueOf(photo.getPhotoId()))) {
							allPhotoIds.add(String.valueOf(photo.getPhotoId()));
						}
						// Duplicate detection depends on AlbumGridItem's equals, so a page
						// returned twice does not add items twice.
						if (!mGirdList.contains(item)) {
							mGirdList.add(item);
						}
					}
					// E.g. anchors 500, 420 and 460 make 420 the cursor for the next load-more.
					clientAnchor = Collections.min(photoTime);
				}
				Collections.sort(mGirdList, new YMComparator());

				ListIterator<AlbumGridItem> iterator = mGirdList.listIterator();
				while (iterator.hasNext()) {
					AlbumGridItem b = iterator.next();
					String time = b.getTime();
					if (!sectionMap.containsKey(time)) {
						b.setSection(section);
						sectionMap.put(time, section);
						section++;
					}else {
						b.setSection(sectionMap.get(time));
					}
				}

						// The first delivery attaches the adapter and hides the empty view if it
						// was shown; later pages only notify the adapter.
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
						mImageCount.setText("(" + mGirdList.size() + "张)");
					}
				});
				break;
			case Source.ALBUM_CLASS_PHOTOS_LIST_NO_DATA:
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The empty view is shown only when nothing is loaded yet, so a no-data
						// reply to load-more keeps the photos already shown.
						if (mGirdList.size() == 0 && noDataLl.getVisibility()== View.GONE){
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
		// Checking on each resume also covers coming back from the permission screen or system
		// settings.
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			//如果有未获得权限的，那么跳转权限获得界面
			startPermissionsActivity();
		}
	}

	private void startPermissionsActivity() {//动态权限申请
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both event ids and empties the static lists so a later instance starts
		// fresh.
		EventCenter.removeListener(Source.ALBUM_CLASS_PHOTOS_LIST_RETURN, this);
		EventCenter.removeListener(Source.ALBUM_CLASS_PHOTOS_LIST_NO_DATA, this);
		ImageLoader.getInstance().clearCache();
		mSelectedImage.clear();
		mGirdList.clear();
		allPhotoIds.clear();
		mGirdView = null;
		mAdapter = null;
		Log.e("当前有选中的图片", "onDestroy啦................ ...." + mSelectedImage.size());
	}
}
