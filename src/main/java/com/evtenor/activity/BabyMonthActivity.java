/*
 * Shows one month of baby photos as a list under a title bar that a quick-return header helper
 * manages. The month comes either from a month model passed in, or from the last photo in a passed
 * list of newly published photos. The month's photos are then read from the local database on a
 * background task. Event-center callbacks for upload progress, deletions, refreshes and
 * description edits update the shared mListBaby and its adapter on the UI thread. A popup from the
 * right title button opens the thumbnail or template screens, and every listener added in onCreate
 * is removed in onDestroy.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.BabyMonthAdapter;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.BabyPhotoManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.BabyMonthUpdateDescriptionEvent;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.event.parse.PublishBabyPhotoParse;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.evtenor.view.quickreturn.QuickReturnHeaderHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("UseValueOf")
public class BabyMonthActivity extends BaseActivity implements OnClickListener, EventUpdateListener {
	public  final String TAG = BabyMonthActivity.class.getSimpleName();

	// 页面来源
	public static int FROM_BABYMONTH = 1;
	/**
	 * Intent extra key under which callers may say which screen opened a page.
	 */
	public static String FROM_WHERE = "from_babyMonthActivity";

	/**
	 * Extra key shared with the thumbnail screens for passing the current BabyMonthModel.
	 */
	public static final String MODEL = "model";
	public static final String MODELPHOTO = "model";

	private View titleLayout;
	private View footLayout;
	private Dialog calendarDialog;

	private ImageView imgLeft;
	private ImageView imgRight;
	private ImageView imgThum;

	private BabyPhotoManager mBabyManager;

	/**
	 * Declared but not read or written in this class.
	 */
	private List<List<Calendar>> mIsReadList;

	private int mMonth;
	private int mYear;

	private PopupWindow mPopWindow;

	/**
	 * Value of the "position" extra, kept only so it can be forwarded to BabyThum2Activity.
	 */
	private int position;

	private BabyMonthAdapter mMonthAdapter;
	private MyListView mListView;

	/**
	 * Photos currently shown for mYear/mMonth; replaced by each non-null database result and
	 * indexed directly by click, long-click and event handlers.
	 */
	private List<BabyPhotoInfoModel> mListBaby;

	private BabyMonthModel mMonthModel;

	private BabyMonthAndPhotoParser mBabyMonAndPtoParser;
	private BabyPhotoInfoModel mMonthInfoModel;
	private BabyPhotoInfoDao mPhotoInfoDao;// 图片数据库

	private BabyMonthDao mBabyMonthDao;
	private Activity context = this;

	/**
	 * Measured title height, refreshed on every window focus change and reused when a deletion
	 * rebuilds the list.
	 */
	private int titleHeight = 0;
	private int headerCount;
	/**
	 * Guards the dummy header so it is added to the list only once.
	 */
	private boolean hasAdded = false;
	private View dummyHeader;
	private QuickReturnHeaderHelper helper;
	private TextView tvTitle;
	private List<BabyPhotoInfoModel> modelList = new ArrayList<BabyPhotoInfoModel>();
	// 是从哪个界面进入的
	private int whereFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The foot view and real header must be handed to the helper before createView builds the
		// content view.
		helper = new QuickReturnHeaderHelper(this, R.layout.baby_month);
		titleLayout = LayoutInflater.from(this)
				.inflate(R.layout.hf_base_activity_title, null);
		footLayout = LayoutInflater.from(this).inflate(
				R.layout.baby_month_footview, null);
		// 最底下的脚布局
		footLayout.setVisibility(View.GONE);
		helper.setFootView(footLayout);
		helper.setRealHeader(titleLayout);
		// setContentView must run before initView, whose findViewById calls depend on this layout.
		setContentView(helper.createView());
		// Listeners are registered before initDatas starts loading, so events raised during the
		// first load still reach update().
		registerListener();
		initView();
		initDatas();

	}

	private void registerListener() {
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_UPDATE_DESCRIPTION, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
		// 上传进度的监听
		EventCenter.addChatEventUpdateListener(Source.UPLOAD_BABY_PHOTO_AGENT, this);
	}

	private void initView() {
		// On KitKat and later the title is padded down by the status bar height so its content
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		loadingLayout = findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		mListView = (MyListView) findViewById(R.id.baby_month_ListView);
		mListView.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		imgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		imgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		imgRight.setImageResource(R.drawable.image_menu);
		imgThum = (ImageView) findViewById(R.id.baby_month_thum);

		imgThum.setOnClickListener(this);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		// 列表头部视图的数量，用于换算点击的位置
		headerCount = mListView.getHeaderViewsCount();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(context,
						BabyMonthBigPhotoActivity.class);

				// Converts the list row to an index in mListBaby, e.g. with one header row, index
				// 3 opens the third element (index 2).
				BabyMonthInfo info = new BabyMonthInfo(index - headerCount,
						mListBaby);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}

		});
	}

	private void initDatas() {
		mBabyManager = BabyPhotoManager.getInstance(this);
		mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
		mBabyMonthDao = DaoFactory.getBabyMonthDao(context);
		mBabyMonAndPtoParser = BabyMonthAndPhotoParser
				.getInstance(BabyMonthActivity.this);
		mPublishBabyPhotoParse = PublishBabyPhotoParse
				.getInstance(BabyMonthActivity.this);
		tvTitle.setText(getResources().getString(R.string.home_page_title_baby));
		mListBaby = new ArrayList<BabyPhotoInfoModel>();
		mMonthAdapter = new BabyMonthAdapter(this);

		whereFrom = 0;
		// Defaults to IS_FROM_CONTANT when the extra is missing, so only an explicit
		// IS_FROM_BABYFRAGMENT value takes the month-model path.
		whereFrom = getIntent().getIntExtra(BabyPublicPtoActivity.FROM_WHERE,
				BabyPublicPtoActivity.IS_FROM_CONTANT);

		if (whereFrom == BabyPublicPtoActivity.IS_FROM_BABYFRAGMENT)// 如果是babyFragment
		{
			mMonthModel = (BabyMonthModel) getIntent().getSerializableExtra(
					MODEL);
			mYear = mMonthModel.getYear();
			mMonth = mMonthModel.getMonth();
			position = getIntent().getIntExtra("position", 0); // position说的是哪个点
			Log.e("position", position + "当前点击了babyMonth");
			// The month-model path loads from the database and also asks the server for the month.
			refreshListView();
		}
		// 其他情况传过来的是照片的集合
		else {
			modelList = (List<BabyPhotoInfoModel>) getIntent()
					.getSerializableExtra("modelList");
			Log.e(TAG, "发布照片界面传递过来的照片数量" + modelList.size());

			// Each photo overwrites mYear/mMonth, so the month shown is that of the last photo;
			// with three photos the third one decides, and an empty list leaves both at 0.
			for (BabyPhotoInfoModel model : modelList) {
				mYear = model.getYear();
				mMonth = model.getMonth();
				Log.e(TAG,
						"照片发布" + model.getComment() + " " + model.getId() + " "
								+ modelList.size());
			}
			// Builds a month model from the derived year and month so the thumbnail screens get
			// the same shape of extra as the other path.
			mMonthModel = new BabyMonthModel();
			mMonthModel.setYear(mYear);
			mMonthModel.setMonth(mMonth);

			refreshNativeListView();
		}

		// 长按失败的retry上传
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// The row index is shifted back by two to address mListBaby.
				BabyPhotoInfoModel model = mListBaby.get(itemPosition - 2);
				// Only a photo in the FAIL state is retried: it is marked SENDING in the database
				// before the publish request is issued. Returning false leaves the long click
				// unconsumed, while true consumes it for any other state.
				if (model.getPhotState() == PhotoState.FAIL.value()) {
					model.setPhotState(PhotoState.SENDING.value());
					mPhotoInfoDao.updateIdState(model);
					mPublishBabyPhotoParse
							.publishBabyPhotoReq(UploadFileResType.BABY_PHOTO
									.value());
					mMonthAdapter.notifyDataSetChanged();
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * 从本地数据库刷新列表，连接正常时再向服务器请求本月的照片
	 */
	public synchronized void refreshListView() {
		// synchronized covers only creating and starting the task; the query itself runs on the
		// AsyncTask background thread.
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			// 获得数据库的集合
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(String... params) {
					return mPhotoInfoDao.getPhotoListByDate(mYear, mMonth);
			}

			@Override
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				// 如果拿到这个list
				if (result != null) {
					// A null result keeps the previous list, so the adapter never receives null.
					mListBaby = result;
				}
				Log.e(TAG, "每月的所有照片数量" + mListBaby.size());
				if (mMonthAdapter == null) {
					mMonthAdapter = new BabyMonthAdapter(BabyMonthActivity.this);
				}
				mMonthAdapter.setList(mListBaby);
				if (mListView == null) {
					mListView = (MyListView) findViewById(R.id.baby_month_ListView);
				}
				// The adapter is attached on the first load; later loads only notify it of the new
				// data.
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mMonthAdapter);
				} else {
					mMonthAdapter.notifyDataSetChanged();
				}
				loadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// After the local list is shown, the month's photos are requested from the server
				// only while the client reports a connection; otherwise a short toast is shown.
				if (Client.getInstance().isConnection()) {
					Log.e(TAG, "从网络加载图片");
					mBabyMonAndPtoParser.getGetPictorialMonthPhotosReq(
							mMonthModel);
				} else {
					T.showShort(BabyMonthActivity.this,
							R.string.connect_server_string);
				}
			}
		}.execute();
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            点击的按钮
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hf_base_btn_right:
			// isPopShow toggles the popup; the dismiss listener also resets it when the popup
			// closes by an outside touch.
			if (!isPopShow) {
				showPopupWindow();
				isPopShow = true;
			} else {
				mPopWindow.dismiss();
				isPopShow = false;
			}
			break;

		// 选择模板
		case R.id.tv_choice_online:
			mPopWindow.dismiss();
			// Sets the to-photo flag before opening the shop, then removes this activity through
			// the shared activity manager.
			MyUserUtil.setIsToPhoto(true);
			Intent intent1= new Intent(this, ShopActivity.class);
			startActivity(intent1);
			CommonActivityManager.getActivityManager().popActivity(context);
			break;
		// 查看页面
		case R.id.tv_check_least:
			mPopWindow.dismiss();

			Intent intent = new Intent(BabyMonthActivity.this,
					BabyThumActivitiy.class);
			intent.putExtra(MODEL, mMonthModel);
			startActivity(intent);
			break;
		case R.id.tv_toSmall:
			mPopWindow.dismiss();
			// Unlike the other thumbnail entry, this one also forwards the original position and
			// the year and month.
			Intent intent2 = new Intent(this,
					BabyThum2Activity.class);
			intent2.putExtra(MODEL, mMonthModel);
			intent2.putExtra("position", position);
			intent2.putExtra("YEAR", mYear);
			intent2.putExtra("MONTH", mMonth);
			startActivity(intent2);
			break;
		// 点击返回
		case R.id.hf_base_btn_sliding:

			// Dismisses an open popup before leaving so it is not left attached to a finishing
			// window.
			if (isPopShow && mPopWindow != null) {
				mPopWindow.dismiss();
			}
			CommonActivityManager.getActivityManager().popActivity(context);
			break;
		case R.id.baby_month_thum:
			Intent intent3 = new Intent(this,
					BabyThumActivitiy.class);
			intent3.putExtra(MODEL, mMonthModel);
			startActivity(intent3);
			break;
		}
	}

	private PublishBabyPhotoParse mPublishBabyPhotoParse;
	private View loadingLayout;
	private boolean isPopShow = false;

	/**
	 * Holds the most recent upload progress object received from UPLOAD_BABY_PHOTO_AGENT.
	 */
	private UploadInfoModel mInfo = new UploadInfoModel();

	/**
	 * 实现EventUpdateListener，更新接口
	 */
	@Override
	public void update(final Event event) {

		// Events can arrive off the main thread, so every branch that touches the list or adapter
		// posts its work to the UI thread.
		switch (event.getId()) {
		// 获得进度
		case Source.UPLOAD_BABY_PHOTO_AGENT:
			// 当前进度的对象(UploadInfoModel)
			final UploadInfoModel uploadInfo = (UploadInfoModel) event.getObject();
			mInfo = uploadInfo;
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Progress is stored in the shared map by client context so it is kept even
					// when no row in this month matches.
					MyUserUtil.babyPhotoProgressMap.put(uploadInfo.getClientContext(),
							uploadInfo.getUploadProgress());
					// The client context is turned into an int photo id via its string form. Only
					// the first photo with that id gets the progress.
					int id = Integer.parseInt(String.valueOf(uploadInfo
							.getClientContext()));
					for (BabyPhotoInfoModel model : mListBaby) {
						if (id == model.getId()) {
							model.setUploadProgress(uploadInfo.getUploadProgress());
							break;
						}
					}
					mMonthAdapter.notifyDataSetChanged();
				}
			});
			break;
		case Source.BABY_PHOTO_DELETE:
			// Starts an async reload; the runnable below re-binds the adapter to the list as it is
			// now, and the reload then replaces mListBaby and notifies the adapter once it
			// finishes.
			refreshNativeListView();
			runOnUiThread(new Runnable() {
				public void run() {
					// Re-applies the header scroll state using the last measured title height and
					// whether the dummy header exists.
					helper.onNewScroll(titleHeight, hasAdded);
					mMonthAdapter.setList(mListBaby);
					mListView.setAdapter(mMonthAdapter);
				}
			});
			break;

		case Source.BABY_MONTH_PHOTO_REFRESH:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					refreshNativeListView();
					Log.e(TAG, "哎哟喂");
				}
			});

			break;
		// 对照片的描述修改完毕后发出这个的回调
		case Source.BABY_MONTH_UPDATE_DESCRIPTION:
			// 直接修改当前点击位置的照片描述
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					BabyMonthUpdateDescriptionEvent event1 = (BabyMonthUpdateDescriptionEvent) event;
					// The edited comment is written into the photo at the adapter's last clicked
					// position rather than looked up by id.
					mListBaby.get(mMonthAdapter.getOnclickPosition()).setComment(event1.getModel().getComment());
					mMonthAdapter.setList(mListBaby);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 只从本地数据库刷新列表，不请求网络
	 */
	public synchronized void refreshNativeListView() {
		// Same database load as refreshListView, but it never contacts the server, so it suits
		// local changes such as deletes and refreshes.
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(String... params) {
				return mPhotoInfoDao.getPhotoListByDate(mYear, mMonth);
			}

			@Override
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				// 如果拿到这个list
				if (result != null) {
					mListBaby = result;
				}
				Log.e(TAG, "从数据库获取图片数量" + mListBaby.size());
				if (mMonthAdapter == null) {
					mMonthAdapter = new BabyMonthAdapter(BabyMonthActivity.this);
				}
				mMonthAdapter.setList(mListBaby);
				if (mListView == null) {
					mListView = (MyListView) findViewById(R.id.baby_month_ListView);
				}
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mMonthAdapter);
				} else {
					mMonthAdapter.notifyDataSetChanged();
				}
				loadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				Log.e(TAG, "每次进来呢 "+mListBaby.size());
			}
		}.execute();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Focus changes can happen many times, but only the first adds the header; later ones just
		// re-measure the title.
		titleHeight = titleLayout.getHeight();
		if (!hasAdded) {
			// A blank header as tall as the title keeps the first photo from starting under the
			// overlaid title. It is added with isSelectable false, so it cannot be clicked.
			dummyHeader = new View(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, titleHeight);
			dummyHeader.setLayoutParams(params);
			// 添加一个假的Header，给标题栏留出位置
			mListView.addHeaderView(dummyHeader, null, false);
			hasAdded = true;
		}
	}

	private void showPopupWindow() {

		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.baby_pop, null);
		// A new popup and view are inflated on every show, and each menu item routes to onClick in
		// this activity.
		mPopWindow = new PopupWindow(popupWindow_view);
		// 指定view的宽高
		mPopWindow.setWidth(AbsListView.LayoutParams.WRAP_CONTENT);
		mPopWindow.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
		TextView tvToSmall = (TextView) popupWindow_view
				.findViewById(R.id.tv_toSmall);
		TextView tvCheckLeast = (TextView) popupWindow_view
				.findViewById(R.id.tv_check_least);
		TextView tvChoiceOnline = (TextView) popupWindow_view
				.findViewById(R.id.tv_choice_online);
		tvToSmall.setOnClickListener(this);
		tvCheckLeast.setOnClickListener(this);
		tvChoiceOnline.setOnClickListener(this);
		// A background drawable is set together with setOutsideTouchable so that touching outside
		// the popup dismisses it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopShow = false;
			}
		});
		// Anchored below the right title button and shifted 35 pixels up.
		mPopWindow.showAsDropDown(imgRight, 0, -35);

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy寶寶畫報");
		super.onDestroy();
		// Clears the shared list and drops the adapter, list view and helper references when the
		// activity is destroyed.
		if(mListBaby != null){
			mListBaby.clear();
		}
		mListView.setAdapter(null);
		mMonthAdapter = null;
		mListView = null;
		helper = null;
		if (isPopShow && null != mPopWindow) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		// Removes this activity from all four event sources it registered for in registerListener.
		EventCenter.removeListener(Source.BABY_MONTH_UPDATE_DESCRIPTION, this);
		EventCenter.removeListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
		EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.removeListener(Source.UPLOAD_BABY_PHOTO_AGENT, this);

	}

}
