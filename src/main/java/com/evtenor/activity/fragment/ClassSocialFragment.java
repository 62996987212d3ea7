/*
 * Shows the class feed as a pull-to-refresh list of photo batches, reading cached batches from the
 * local database on background tasks and merging them into mClassBatchList, which the shared
 * adapter renders. Server-side work such as checking for new photos, loading more and fetching
 * summaries is requested through parser singletons, and the results come back as EventCenter
 * events handled in update. A Timer asks for a summary of newer items every minute, and the reply
 * shows a "new items" prompt. A header WebView loads a local asset page that can call back through
 * a JavaScript bridge. onAttach must supply the title widgets before onCreateView, which registers
 * listeners, builds views and then loads data; onDestroy cancels the timer and removes every
 * listener it added.
 */
package com.evtenor.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.PersonCenterActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.VelvoDexAlbumActivity;
import com.evtenor.activity.SelectIdentityActivity;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.OssUploadPhotoDao;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyBookSyncFileParse;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.event.parse.GetClassListReqAndResParse;
import com.evtenor.event.parse.GetSummaryParse;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.event.parse.UploadOssParse;
import com.evtenor.model.ComparatorClassBatchTime;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.webView4H5.MyWebChomeClient;
import com.evtenor.view.FloatDragView;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.core.AsyncTask;

/**
 * Acts as its own event listener and as the list's refresh and load-more listener, so MyListView
 * gestures call onRefresh and onLoadMore here directly.
 */
public class ClassSocialFragment extends HFBaseFragment implements EventUpdateListener,
		SharedPrefConstant, MyListView.OnRefreshListener, MyListView.OnLoadMoreListener,
		MyWebChomeClient.OpenFileChooserCallBack {
	/** 标题栏接口 */
	private ITitleLayoutListener titleLayoutListener;
	/** 上传相片类 */
	private UploadOssParse uploadOssParse;
	/** 发布照片 */
	private PublishClassPtoParse mPublicClassPhotoParse;
	/** OSS相片dao */
	private OssUploadPhotoDao ossUploadPhotoDao;
	/** 解析宝宝簿中转站 */
	private BabyBookSyncFileParse babyBookSyncFileParse;
	/** 刷新listview */
	private MyListView mLvClass;
	/** 统一管理四个后端传递过来的信息 */
	private ClassBatchsParse mClassBatchParse;
	/** 班级首页的Adapter */
	private ClassHomeAdapter mClassAdapter;
	/** finalbitmap */
	private HFinalBitmap mFinalBitmap;
	/** 班级列表请求 */
	private GetClassListReqAndResParse mClassListReqAndParse;
	/** 班级列表 */
	private List<ClassNameModel> mClassNameList;
	/**
	 * Holds the class last chosen through a CLASS_NAME_CLICK event or restored by getDaoClassList;
	 * getModel returns it as is, null before either has run.
	 */
	private ClassNameModel model;// 班级列表Model
	/** 服务器给我的班级 */
	private ContactClassModel mClassNameModel;
	/** 定时获取摘要的任务 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			int batchId = mClassBatchParse.getClassBatchDao().getClassBatchByMaxId()
					.getBatchId();
			if (batchId != 0) {
				mGetSummaryParse.getSummary(batchId);
			}
		}
	};
	/** 网络异常 */
	private View mLayoutNetError;
	/** 标题字体 */
	private TextView mTitle;
	/** 标题右边和左边图片 */
	private ImageView rightTi, leftTi;
	/** 标题左边的TvLin */
	private LinearLayout mLeftLin;
	
	/**
	 * Header WebView placed above the list rows; it loads a local asset page, and touches on it
	 * are kept from the list while a finger is down.
	 */
	private WebView bannerWebview;
	/** 大批次列表 */
	private List<ClassBatchModel> mClassBatchList;
	/** 定位 */
	private int position = 0;
	/** 每面显示50条 */
	private final int ITEMS_PER_PAGE = 50;
	/** 班级名称的LinearLayout */
	private LinearLayout mLinClassName;
	/** 班级名称 */
	private String className = "";
	/** 底层推送 照片 */
	private ClassPhotoModel classPhotoModel;
	/** 未认证页面背景图片 */
	private ImageView unverifiedBg;
	/** 未认证页面布局 */
	private RelativeLayout classUnverifiedLayout;
	/** 未认证按钮 */
	private Button unverifiedBtn;
	/** 领取摘要总数提示布局 */
	private View mLayoutSummaryPrompt;
	/** 摘要显示新消息的 */
	private TextView summaryPromptTv;
	/** 宝宝画报存储 */
	private BabyPhotoInfoDao mPhotoInfoDao;
	final String TAG = ClassSocialFragment.class.getSimpleName();
	/** 页数初始化 */
	private int page = 1;
	/** 摘要 */
	private GetSummaryParse mGetSummaryParse;
	/** 定时器 */
	private Timer mTimer;
	private ClassNameModel classNameModel;
	private boolean setName;
	private LayoutInflater mLayoutInflater;
	/** 班级圈头像 */
	private ImageView mIvhead;
	/** 班级圈下方顶部 用户名称 */
	private TextView userName;
	/** 标记 */
	private boolean isFirst = true;
	private RelativeLayout mRelBg;
	/** 网页传来的标题 */
	private String titleStr;

	/**
	 * Returns the last selected class; it can be null until a class is chosen or getDaoClassList
	 * has run.
	 */
	public ClassNameModel getModel() {
		return model;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params come from the container the
		// fragment is added to.
		View view = inflater.inflate(R.layout.class_social_home_fragment, null);
		// initViews must run before initData, because initData sets the adapter on mLvClass and
		// configures mIvhead and bannerWebview, which initViews creates.
		registerListener();// 注册事件
		initViews(view);// 初始化控件
		initData();// 从本地数据库获取缓存至内存中
		return view;
	}

	/**
	 * 从activity或者其余view传递过来的信息
	 * */
	@Override
	public void initViews(View view) {
		// The title bar widgets belong to the host activity and are reached through
		// titleLayoutListener, which onAttach has already set; changes made here show in the
		// shared title bar.
		mLinClassName = (LinearLayout) titleLayoutListener.getClassLin();
		mTitle = titleLayoutListener.getTitleTextView();
		// 班级的接口，滑动的背景，图片的切换图片
		rightTi = (ImageView) titleLayoutListener.getRightImg();
		leftTi = (ImageView) titleLayoutListener.getLeftImg();
		leftTi.setVisibility(View.GONE);
		// 切换班级之后的注销
		mLeftLin = titleLayoutListener.getLeftTvLin("注销", 17f);
		mRelBg = (RelativeLayout) titleLayoutListener.getRelSliding();
		mLvClass = (MyListView) view.findViewById(R.id.class_home_frament_pullToZoomListView);
		mLayoutNetError = view.findViewById(R.id.message_list_net_error_layout);
		mLayoutSummaryPrompt = view.findViewById(R.id.summary_prompt_layout);
		summaryPromptTv = (TextView) view.findViewById(R.id.summary_prompt_tv);
		// 未认证页面
		classUnverifiedLayout = (RelativeLayout) view.findViewById(R.id.class_unverified_layout);
		classUnverifiedLayout.setVisibility(View.GONE);
		unverifiedBg = (ImageView) view.findViewById(R.id.unverified_bg);
		unverifiedBtn = (Button) view.findViewById(R.id.unverified_btn);
		
		// The header is added here, before initData calls setAdapter, which older ListView
		// versions require for addHeaderView to work.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.class_social_home_frament_head, null);
		bannerWebview = (WebView) headView.findViewById(R.id.banner_webview);
		// 用户的名称
		userName = (TextView) headView.findViewById(R.id.class_social_home_user_name);
		userName.setText(MyUserUtil.getUserName());
		// 班级圈头像
		mIvhead = (ImageView) headView.findViewById(R.id.class_social_head_img);
		mLvClass.addHeaderView(headView);
		// Load-more and refresh both call back into this fragment; their spinners are ended later
		// by completion events or by getClassBatchFromDao.
		mLvClass.setCanLoadMore(true);// 开启上拉刷新功能
		mLvClass.setAutoLoadMore(true);// 自动上拉刷新
		mLvClass.setOnLoadListener(ClassSocialFragment.this);
		mLvClass.setCanRefresh(true);// 开启下拉加载功能
		mLvClass.setOnRefreshListener(ClassSocialFragment.this);
		
		//快速拍照录像
		FloatDragView.addFloatDragView(getActivity(),(RelativeLayout)view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Event event = new Event(Source.CLASS_PUBLISH_PHOTO_HEART);
				EventCenter.dispatch(event);
			}
		});
	}

	/**
	 * 获得数据库中的班级、班级列表等
	 * */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initData() {
		// Parsers and DAOs are per-activity singletons shared with other screens, so state such as
		// the current page lives in them and not in this fragment.
		ossUploadPhotoDao = DaoFactory.getOssUploadPhotoDao(getActivity());
		babyBookSyncFileParse = BabyBookSyncFileParse.getInstance(getActivity());
		uploadOssParse = UploadOssParse.getInstance(getActivity());
		mClassBatchParse = ClassBatchsParse.getInstance(getActivity());
		mGetSummaryParse = GetSummaryParse.getInstance(getActivity());
		mClassListReqAndParse = GetClassListReqAndResParse.getInstance(getActivity());
		mPublicClassPhotoParse = PublishClassPtoParse.getInstance(getActivity());
		mPhotoInfoDao = DaoFactory.getBabyPhoto(getActivity());
		// 读取数据库
		mClassAdapter = ClassHomeAdapter.getInstance(getActivity(), 1);
		mClassBatchList = new ArrayList<>();
		mLvClass.setAdapter(mClassAdapter);
		mFinalBitmap = HFinalBitmap.create(getActivity());
		mLayoutInflater = LayoutInflater.from(getActivity());
		// Runs database reads and writes on the calling thread, before sync starts, so photo
		// states are set before synchronizationPhotos can act on them.
		setUploadPhotoFail();// 设置上传失败
		// 刷新用户信息
		refreshMyinfo();
		mIvhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
				ClassBatchModel model = new ClassBatchModel();
				model.setClassId(MyUserUtil.getClassId());
				model.setSenderName(MyUserUtil.getUserName());
				model.setSenderIconUri(MyUserUtil.getIconUrl());
				model.setSenderId(MyUserUtil.getUserId());
				intent.putExtra("person_class_batchModel", model);
				getActivity().startActivity(intent);
			}
		});
		// 检测摘要,每取回摘要便传给UI线程
		mClassBatchParse.checkClassPhotoList(false);
		// Starts the one-minute summary poll; the first request goes out immediately.
		startTimer();
		// 网络类型
		int netType = NetWorkUtil.getNetWorkType(HFApplication.getContext());
		if (netType != 0) {
			if (MyUserUtil.getWifiUpload() == 2
					&& NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4) {
				uploadOssParse.synchronizationPhotos();
			} else if (MyUserUtil.getTrafficUpload() == 2) {
				uploadOssParse.synchronizationPhotos();
			}
		}
		
		WebSettings webSettings = bannerWebview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provide的资源
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false); // 是否允许通过file url加载的Javascript读取其他的本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);// 是否允许通过file url加载的Javascript可以访问其他的源(包括http、https等源)
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        bannerWebview.setVerticalScrollbarOverlay(true);
        bannerWebview.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        	}
        });
        // A null URL is swallowed, local asset URLs load inside the banner, and every other URL
        // goes to an ACTION_VIEW intent. When no app can open it, the error is logged and loading
        // in the banner is still cancelled.
        bannerWebview.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// 只在本控件内打开本地页面，其余链接交给系统处理
        		if (url == null) {
        			return true;
        		}
        		if (url.startsWith("file:///android_asset/")) {
        			return false;
        		}
        		try {
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			view.getContext().startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			Log.e(TAG, "no activity for url");
        		}
        		return true;
        	}
        });
		// On every action except ACTION_UP the list is told not to intercept touches, so the
		// WebView gets the whole gesture; UP gives control back. Returning false lets the WebView
		// still handle each event.
		bannerWebview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_UP){
					mLvClass.requestDisallowInterceptTouchEvent(false);
				}else{
					mLvClass.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}});
        bannerWebview.setVerticalScrollbarOverlay(true);
        // Page scripts reach the bridge methods under the global name JavaScriptInterface.
        bannerWebview.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
        // The query string passes the user id, account and MD5 password to the local page.
        String url = "file:///android_asset/index.html" + "?userId=" + MyUserUtil.getUserId() + "&account=" + MyUserUtil.getAccount() + "&pwd=" + MyUserUtil.getMd5PassWord();
        // 日志中不输出密码
        Log.e(TAG, "url=========" + url.substring(0, url.indexOf("&pwd=")));
        bannerWebview.loadUrl(url);
        
	}

	/**
	 * The Timer runs on its own thread with delay 0 and period 60,000 ms, so the database read and
	 * summary request happen off the UI thread. The reply returns as GET_SUMMARY_RUTURN. Each call
	 * replaces mTimer, and onDestroy cancels it.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 关于摘要
				ClassBatchModel model2 = mClassBatchParse.getClassBatchDao()
						.getClassBatchByMaxId();
				if (model2.getBatchId() != 0) {
					mGetSummaryParse.getSummary(model2.getBatchId());
				}
			}
		}, 0, 60 * 1000);

	}

	/** 初始化未被认证和已被认证 */
	public void initUnverifiedData() {
		// Level 1 shows the overlay, whose button opens identity selection. Any other level hides
		// the overlay and the left text, and shows the camera icon only when bit 0 of the
		// privileges is set: privileges 5 (binary 101) show it, 4 (binary 100) hide it.
		if (MyUserUtil.getUserLevel() == 1) {
			classUnverifiedLayout.setVisibility(View.VISIBLE);
			unverifiedBg.setImageResource(R.drawable.class_unverified_bg);
			unverifiedBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),SelectIdentityActivity.class);
					getActivity().startActivity(intent);
				}
			});
		} else {
			classUnverifiedLayout.setVisibility(View.GONE);// 认证的时候隐藏
			mLeftLin.setVisibility(View.GONE);
			if ((MyUserUtil.getUserPrivileges() & 1) == 0) {
				rightTi.setVisibility(View.GONE);
			} else {
				rightTi.setImageResource(R.drawable.image_camera);
				rightTi.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化选择
	 * */
	private void initFillDate() {
		// Posted to the UI thread and skipped unless the class page is visible. An empty list is
		// reloaded from rows 0 to currentPage * 10 (page 3 reads 0 to 30), and errors in that call
		// are ignored. The network error layout is only hidden here when connected, never shown.
		HFApplication.getInstance().runOnUiThread(
				new Runnable() {
			@Override
			public void run() {
				if (HomePageActivity.isClassVisiable) {
					initUnverifiedData();
					// 更新用户名
					if (TextUtils.isEmpty(userName.getText().toString())) {
						refreshMyinfo();
					}
					if (mClassBatchList.size() == 0) {
						try {
							getClassBatchListFromDao(0,mClassBatchParse.getCurrentPage()*10);
						} catch (Exception e) {
						}
					}
					// 网络状态提示
					if(Client.getInstance().isConnection()){
						mLayoutNetError.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		initFillDate();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved so the next getClassBatchListFromDao reload can scroll back near this row.
		position = mLvClass.getFirstVisiblePosition();
		Log.e(TAG, "第一个可见的位置=" + position);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		// Each of these 17 sources is removed again in onDestroy. ClASS_CAN_NOT_LOADMORE has no
		// case of its own in update and falls to default.
		EventCenter.addEventUpdateListener(Source.CLASS_NAME_CHANGE, this);// 添加班级大批次更新
		EventCenter.addEventUpdateListener(Source.CLASS_TITLE_CLICK, this);
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PUBLIC_REFRESH, this);// 发布照片成功的回调
		EventCenter.addEventUpdateListener(Source.CLASS_BATCH_PUBLIC_ADD, this);// 发布选择班级
		EventCenter.addEventUpdateListener(Source.CLASS_LOADMORE_COMPLETE, this);// 加载更多完成
		EventCenter.addEventUpdateListener(Source.ClASS_REFRESH_COMPLETE, this);// 刷新完成
		EventCenter.addEventUpdateListener(Source.ClASS_CAN_NOT_LOADMORE, this);
		EventCenter.addEventUpdateListener(Source.MY_INFO_NOTIFY, this);// 刷新个人信息
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);// 网络异常
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);// 检测网络
		EventCenter.addEventUpdateListener(Source.CLASS_REFRESH_NEW_DATA, this);// 清除批次
		EventCenter.addEventUpdateListener(Source.CLICK_CLASS_SOCIAL, this);// 点击班级圈
		EventCenter.addEventUpdateListener(Source.CLASS_NAME_CLICK, this);// 更换班级
		EventCenter.addEventUpdateListener(Source.CLASS_GET_USER_INFO, this);// 用户名改变
		EventCenter.addEventUpdateListener(Source.GET_SUMMARY_RUTURN, this);// 摘要返回
		EventCenter.addEventUpdateListener(Source.OPEN_CLASS_SOCIAL_BIG_PHOTO, this);// 停止动画
		EventCenter.addEventUpdateListener(Source.CLOSE_CLASS_SOCIAL_BIG_PHOTO, this);// 开始动画
	}

	/**
	 * Activity绑定的时候触发的 *
	 */
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement ITitleLayoutListener; otherwise attaching fails with a
		// ClassCastException naming the activity.
		super.onAttach(activity);
		try {
			titleLayoutListener = (ITitleLayoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement ITitleLayoutListener");
		}
	}

	/**
	 * Class id 0 reads batches of all classes in the given range, any other id reads only the
	 * current class. Results are merged into mClassBatchList, the adapter is pointed at that list
	 * and refreshed, and the load-more footer is ended. synchronized only covers starting the
	 * task, not the background query.
	 */
	private synchronized void getClassBatchFromDao(final int startNumber,
			final int endNumber) {
		new AsyncTask<String, Integer, List<ClassBatchModel>>() {
			protected java.util.List<ClassBatchModel> doInBackground(String... params) {
				List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
				if (MyUserUtil.getClassId() == 0) {
					list = mClassBatchParse.getAllClassBatchList(startNumber,
							endNumber);
				} else {
					list = mClassBatchParse.getClassBatchList(startNumber,
							endNumber);
				}
				Log.e("发布照片", "getClassBatchList---------------------" + list.size());
				for (int i = 0; i < list.size(); i++) {
					Log.e(TAG, "getClassBatchList:从数据库获取的班级批次 "
							+ list.get(i).getClassName());
				}
				return list;
			}

			protected void onPostExecute(List<ClassBatchModel> result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				// Even with no rows, the adapter is pointed at mClassBatchList, so a list cleared
				// by changeClassName is shown empty.
				if (result.size() > 0) {
					Log.e("发布照片", "getClassBatchFromDao(" + result.size());
					comparedWithUI(result);
					if (mClassAdapter == null) {
						mClassAdapter = ClassHomeAdapter.getInstance(
								getActivity(), 1);
					}
					mClassAdapter.setClassList(mClassBatchList);
					// Safe to index 0 here because the merge above added at least one row.
					Log.e("发布照片", mClassBatchList.get(0).getBatchTime()+ "最后一条时间");
				} else {
					if (mClassAdapter == null) {
						mClassAdapter = ClassHomeAdapter.getInstance(
								getActivity(), 1);
					}
					mClassAdapter.setClassList(mClassBatchList);
				}
				Log.e("发布照片", mClassAdapter + "最后一条时间");
				mClassAdapter.notifyDataSetChanged();
				Log.e("发布照片", mClassAdapter + "最后急急急条时间");
				
				// Ends the load-more footer whether or not rows were found.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mLvClass.onLoadMoreComplete();
					}
				});
			};
		}.execute(new String[0]);

	}

	/*
	 * 选择本地数据库
	 */
	private synchronized void getClassBatchListFromDao(final int startNumber,
			final int endNumber) {
		new AsyncTask<String, Integer, List<ClassBatchModel>>() {
			protected java.util.List<ClassBatchModel> doInBackground(String... params) {
				List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
				if (MyUserUtil.getClassId() == 0) {
					list = mClassBatchParse.getAllClassBatchList(startNumber,
							endNumber);
				} else {
					list = mClassBatchParse.getClassBatchList(startNumber,
							endNumber);
				}
				return list;
			}

			protected void onPostExecute(List<ClassBatchModel> result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				if (result.size() > 0) {
					comparedWithUI(result);// 界面显示与数据库脏数据对比，显示后便更新到UI
					mClassAdapter.setClassList(mClassBatchList);
					Log.e(TAG, "第yi个可见的位置=" + position);
					// Posted so the selection is applied after the list has laid out the new rows.
					mLvClass.post(new Runnable() {// 回到刷新之前的位置
						@Override
						public void run() {
							mLvClass.setSelection(position + 1);
						}
					});
					mClassAdapter.notifyDataSetChanged();
				} else {
					if (mClassAdapter == null) {
						mClassAdapter = ClassHomeAdapter.getInstance(
								getActivity(), 1);
					}
					mClassAdapter.setClassList(mClassBatchList);
				}
			};
		}.execute(new String[0]);

	}

	// 界面显示与数据库脏数据对比，显示后便更新
	private void comparedWithUI(List<ClassBatchModel> result)
			throws NullPointerException {
		// 如果请求结果大于就遍历
		if (result.size() > 0) {
			// Merges by id, scanning from the end: a matching row is replaced in place, otherwise
			// the row is appended. For example, list ids [7,5] with result [5,9] become [7,5,9] (5
			// replaced, 9 added). The list is then sorted by batch time. An empty result only
			// re-sorts.
			for (ClassBatchModel model : result) {
				boolean hasValue = false;
				long id = model.getId();
				for (int i = mClassBatchList.size()-1; i >=0;--i) {// 一样就
																// 直接更新一下
					if (id == mClassBatchList.get(i).getId()) {
						mClassBatchList.set(i, model);
						hasValue = true;
						break;
					}
				}
				if (!hasValue) {
					Log.e("发布照片", mClassBatchList.size() + "数据从数据库来");
					mClassBatchList.add(model);// 添加就够了
					Log.e("发布照片", mClassBatchList.size() + "数据从数据库来1111");
				}
			}
		}
		ComparatorClassBatchTime comparatorClassBatchTime = new ComparatorClassBatchTime();// 时间排序
		Collections.sort(mClassBatchList, comparatorClassBatchTime);
		Log.e(TAG, mClassBatchList.size() + "数据从数据库来");
	}

	// 当状态为修改状态的时候便
	private synchronized void updateBatchByPhoto(final ClassPhotoModel photoModel) {
		// Fetches the batches that hold the given photo so its changed state replaces the shown
		// row through comparedWithUI.
		new AsyncTask<String, Integer, List<ClassBatchModel>>() {
			protected java.util.List<ClassBatchModel> doInBackground(String... params) {
				return mClassBatchParse.getClassBatchById(photoModel);
			}

			protected void onPostExecute(List<ClassBatchModel> result) {
				super.onPostExecute(result);
				if (result.size() > 0) {
					Log.e("发布照片1", "updateBatchByPhoto" + result.get(0).getPhotoList().size());
					comparedWithUI(result);// 界面显示与数据库脏数据对比，显示后便更新
					if (mClassAdapter == null) {
						mClassAdapter = ClassHomeAdapter.getInstance(getActivity(), 1);
					}
					mClassAdapter.setClassList(mClassBatchList);
					mClassAdapter.notifyDataSetChanged();
				}
			};
		}.execute(new String[0]);
	}

	/** 当事件通知时 */
	@Override
	public void update(final Event event) {
		// Runs on the dispatching thread; view changes in most cases are posted with
		// runOnUiThread. CLASS_TITLE_CLICK and CLASS_NAME_CLICK touch views directly and so depend
		// on the thread they are dispatched on.
		Log.e(TAG, "event.getId() " + event.getId());
		switch (event.getId()) {
		case Source.CLASS_REFRESH_NEW_DATA:
			// The clear is posted to the UI thread so the list the adapter is reading does not
			// change between drawing passes.
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mClassBatchList.clear();
				}
			});
			break;
		// 主页班级圈
		case Source.CLICK_CLASS_SOCIAL:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A non-zero class id shows the back icon and the saved class name, or "班级圈"
					// when none is saved; class id 0 always shows "班级圈".
					if (MyUserUtil.getClassId() != 0) {
						leftTi.setVisibility(View.VISIBLE);
						leftTi.setImageResource(R.drawable.image_back);
						if (!TextUtils.isEmpty(className)) {
							titleLayoutListener.setTitleText(className);
							mTitle.setText(className);
						} else {
							titleLayoutListener.setTitleText("班级圈");
							mTitle.setText("班级圈");
						}
					} else {
						titleLayoutListener.setTitleText("班级圈");
						mTitle.setText("班级圈");
					}
					initUnverifiedData();
					// 更新用户名
					if (TextUtils.isEmpty(userName.getText().toString())) {
						refreshMyinfo();
					}
		            if(Client.getInstance().isConnection()){
		    			Log.e(TAG, "CLICK_CLASS_SOCIAL");
						mLayoutNetError.setVisibility(View.GONE);
					}
				}
			});
			break;
		case Source.CLASS_TITLE_CLICK:
			if (MyUserUtil.getUserLevel() == 2) {
				MyUserUtil.getClassId();
			}
			initUnverifiedData();
			getDaoClassList();
			break;
		// Handled only while the class page is visible. The event object is an Integer: 0 resets
		// the title, deletes every stored batch and reloads rows 0 to 50; any other value re-reads
		// the class list.
		case Source.CLASS_NAME_CHANGE:
			Log.e(TAG, "班级圈。。。。。。。。。。。。。。。。。。。update");
			if (HomePageActivity.isClassVisiable) {
				// 更新列表，默认原因为0
				int sourceType = ((Integer) event.getObject()).intValue();
				if (sourceType == 0)// 默认原因
				{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleLayoutListener.setTitleText(
									getString(R.string.home_page_title_class));
							mTitle.setText(getString(R.string.home_page_title_class));
							mTitle.setCompoundDrawables(null, null, null,null);
							mClassBatchParse.getClassBatchDao().deleteAllBatch();
							getClassBatchFromDao(0,50);
						}
					});
				} else {
					getDaoClassList();
				}
			}
			break;
		case Source.CLASS_BATCH_PUBLIC_REFRESH:// 底层推送 班级小批次 班级批次ID发布照片成功的回调
			// Receiving a pushed photo hides the summary prompt, since the list is about to update
			// itself.
			classPhotoModel = (ClassPhotoModel) event.getObject();
			if (mLayoutSummaryPrompt.getVisibility() == View.VISIBLE) {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLayoutSummaryPrompt.setVisibility(View.GONE);
					}
				});

			}
			if (classPhotoModel != null) {
				updateBatchByPhoto(classPhotoModel);// （不是最后一条消息）
			}
			break;
		case Source.CLASS_BATCH_PUBLIC_ADD:// 底层推送 班级总名单
			mClassNameModel = (ContactClassModel) event.getObject();
			Log.e("发布照片", "收到回调" + mClassNameModel.getClassName() + "要发布班级的id"+ mClassNameModel.getClassId() + "本地班级id"+ MyUserUtil.getClassId());
			// A push for the current class, or while viewing all classes (id 0), reloads row range
			// 0 to 1; otherwise range 0 to 5.
			if (mClassNameModel.getClassId() == MyUserUtil.getClassId()|| MyUserUtil.getClassId() == 0) {// 当变的消息被是当前班级的时候显示
				getClassBatchFromDao(0,1);
				Log.e(TAG, "从数据库取一条");// 最后一条算在内
			} else {
				Log.e(TAG, "从数据库取5条");// 最后一条算在内
				getClassBatchFromDao(0,5);
			}
			break;
		case Source.CLASS_LOADMORE_COMPLETE:// 加载更多完毕事件
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLvClass.onLoadMoreComplete();
				}
			});
			break;
		case Source.ClASS_REFRESH_COMPLETE:// 加载刷新完毕事件
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLvClass.onRefreshComplete();
				}
			});
			break;
		case Source.MY_INFO_NOTIFY:// 刷新用户信息
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshMyinfo();
				}
			});
			break;
		case Source.NET_ERROR:
			// 提示网络异常
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "检查网络！");
					mLayoutNetError.setVisibility(View.VISIBLE);
					mLvClass.onLoadMoreComplete();
					mLvClass.onRefreshComplete();
				}
			});
			break;
		case Source.RESEND_FILE:
			// 网络已连接
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "检查设置隐藏");
					mLayoutNetError.setVisibility(View.GONE);
					mLvClass.onLoadMoreComplete();
					mLvClass.onRefreshComplete();
				}
			});
			break;
		case Source.CLASS_GET_USER_INFO:// 用户修改名称的通知
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (event.getObject() != null) {
						String userNameStr = (String) event.getObject();
						userName.setText(userNameStr);
						MyUserUtil.setUserName(userNameStr);
					}
				}
			});
			break;
		case Source.CLASS_NAME_CLICK://更换班级名称
			model = null;
			// The chosen class is saved in MyUserUtil before changeClassName, which reads and
			// overwrites the class id there.
			model = (ClassNameModel) event.getObject();
			MyUserUtil.setModel(model);//！！！设置班级id
			changeClassName(model);
			break;
		case Source.GET_SUMMARY_RUTURN://摘要消息生成
			Log.e(TAG, "GET_SUMMARY_RUTURN1111");
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (event.getObject() != null) {
						Log.e(TAG, "GET_SUMMARY_RUTURN22222");
						// The event object is the new-item count; 3 gives "班级圈有3条更新". Showing the
						// prompt also hides the network error layout.
						int number = (Integer) event.getObject();
						summaryPromptTv.setText("班级圈有" + number+ "条更新");
						mLayoutSummaryPrompt.setVisibility(View.VISIBLE);
						if (mLayoutNetError.getVisibility() == View.VISIBLE) {
							mLayoutNetError.setVisibility(View.GONE);
						}
					}
				};
			});
			break;
			// Both photo-viewer events only log.
			case Source.OPEN_CLASS_SOCIAL_BIG_PHOTO://停止动画
				HFApplication.getInstance().runOnUiThread(
						new Runnable() {
							
							@Override
							public void run() {
								Log.e(TAG, "clearAnimationclearAnimationclearAnimation");
							}
						});
				
				break;
			case Source.CLOSE_CLASS_SOCIAL_BIG_PHOTO://开始动画
				HFApplication.getInstance().runOnUiThread(
						new Runnable() {
							
							@Override
							public void run() {
								Log.e(TAG, "startAnimationstartAnimationstartAnimationstartAnimation");
							}
						});
				
				break;
		default:
			break;
		}
	}

	/** 从数库中获取 班级的列表 :查询数据库班级列表 */
	public synchronized void getDaoClassList() {
		// Reads the stored class list off the UI thread. When it is non-empty, the saved model, or
		// a default with id 0 and name "班级圈", is applied through changeClassName. When it is
		// empty, the default title is shown, the class name row is made visible and the title
		// drawable is removed.
		new AsyncTask<String, Integer, List<ClassNameModel>>() {

			protected java.util.List<ClassNameModel> doInBackground(
					String... params) {
				return mClassListReqAndParse.getClassNameDao()
						.getClassNameList();
			}

			protected void onPostExecute(List<ClassNameModel> result) {
				super.onPostExecute(result);
				Log.e(TAG, "result 班级圈列表 " + result.size() + MyUserUtil.getClassId());
				if (result.size() > 0) {
					model = MyUserUtil.getModel();
					if (model == null) {
						model = new ClassNameModel(0, "班级圈");
					}
					Log.e(TAG, model + model.getClassName() + "班级名字");
					// 设置班级圈
					changeClassName(model);
				} else {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {
								public void run() {
									titleLayoutListener
											.setTitleText(getString(
													R.string.home_page_title_class));
									mTitle.setText(getString(R.string.home_page_title_class));
									mLinClassName.setVisibility(View.VISIBLE);
									mTitle.setCompoundDrawables(null, null,null, null);
								};
							});
				}
			}
		}.execute(new String[0]);
	}

	/** 刷新用户信息 */
	private void refreshMyinfo() {
		// 判断本地用户的头像是否为空或者0
		if (!TextUtils.isEmpty(MyUserUtil.getIconUrl())
				&& !"0".equals(MyUserUtil.getIconUrl())) {
			//如果不为空和0就从网络获取头像
			int size = PictureSizeUtil.getPix(120);
			// A stored icon URL that is empty or "0" falls through to the contact record. Both
			// paths load at the pixel size for 120 and differ only in the resource URL type. A URL
			// found in the contact record is written back to MyUserUtil so later calls take the
			// first branch.
			mFinalBitmap.display(mIvhead, MyUserUtil.getIconUrl(),size, size, ResUrlType.CLASS_GET,true);
			Log.e(TAG, "设置头像");
		} else {//从 数据库
			ContactUserModel contactUserModel = AppBaseDaoFactory.getContactUserDao(HFApplication.getContext())
							.getContactUserModelByUserId(MyUserUtil.getUserId());
			if (contactUserModel != null&& !TextUtils.isEmpty(contactUserModel.getIconUrl())) {
				int size = PictureSizeUtil.getPix(120);
				mFinalBitmap.display(mIvhead, contactUserModel.getIconUrl(),size, size, ResUrlType.HEAD_PHOTO_GET,true);
				MyUserUtil.setIconUrl(contactUserModel.getIconUrl());
			}
		}
		//判断是否为空
		if (!TextUtils.isEmpty(MyUserUtil.getUserName())) {
			userName.setText(MyUserUtil.getUserName());
		} else//如果为空有从数据库获取
		{
			// If neither MyUserUtil nor the contact record has a name, a server request is
			// started; this method does not wait for it, and the name is filled in later.
			ContactUserModel contactUserModel = AppBaseDaoFactory.getContactUserDao(HFApplication.getContext())
							.getContactUserModelByUserId(MyUserUtil.getUserId());
			if (contactUserModel != null&& !TextUtils.isEmpty(contactUserModel.getUserName())) {
				userName.setText(contactUserModel.getUserName());
				MyUserUtil.setUserName(contactUserModel.getUserName());
			} else {
				// 服务器请求个人信息
				ContactManager.getInstance(getActivity()).getUserInfo(MyUserUtil.getUserId());
			}
		}
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Asks for new photos without network checks of its own; the spinner is ended by the
		// ClASS_REFRESH_COMPLETE or NET_ERROR events.
		if (NetUtils.isNetworkAvailable(getActivity())) {
			mClassBatchParse.checkClassPhotoList(false);
			if (mLayoutSummaryPrompt.getVisibility() == View.VISIBLE) {
				mLayoutSummaryPrompt.setVisibility(View.GONE);
			}
		}else {
			T.showShort(getActivity(), getString(R.string.connect_server_string));
		}
		
	}

	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {

		// Online, the parser loads the next page and signals through events. Offline, the cached
		// range widens: page 1 becomes 2 and rows 0 to 100 are read.
		if (NetUtils.isNetworkAvailable(getActivity())) {
			mClassBatchParse.onLoadMoreData();
		} else {
			page++;
			getClassBatchFromDao(0, page * ITEMS_PER_PAGE);
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLvClass.onRefreshComplete();
				}
			});
			
		}
	
	}

	/**
	 * 设置标题有图片的字样
	 * 
	 * */
	private void setTitleDrawableRight(int isEdit) {
		// setCompoundDrawables draws nothing unless the drawable's bounds are set, hence the
		// setBounds call below.
		Drawable drawable = getResources().getDrawable(
				isEdit);
		// 此处一定要做此操作，否则不会显示图片
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		mTitle.setCompoundDrawablePadding(5);
		mTitle.setCompoundDrawables(null, null, drawable, null);
	}

	/** 设置上传照片失败 */
	private void setUploadPhotoFail() {
		// 设置获取本地都没有的数据，这些消息都构成小批次
		List<Long> sendingPhotoList = mClassBatchParse.getClassBatchDao()
				.getAllSentClassBatchList();
		// Batches still marked as sending get state 2.
		if (sendingPhotoList != null && sendingPhotoList.size() != 0) {
			for (Long list : sendingPhotoList) {
				mClassBatchParse.getClassBatchDao().updateBatchSendState(list,2);
			}
		}// 这些是发送了且没有成功的
		List<Long> sendPhotoList = new ArrayList<>();
		sendPhotoList = mClassBatchParse.getClassBatchDao().getAllUnSendClassBatchList();
		// For each unsent batch, every photo not in SUCCESS state is marked failed.
		if (sendPhotoList.size() != 0) {
			for (Long list : sendPhotoList) {
				List<ClassPhotoModel> photoList = mPublicClassPhotoParse.getPtoDao().getPhotoList(list);
				Log.e(TAG, "sendPhotoList.size" + photoList.size());
				if (photoList != null && photoList.size() != 0) {
					for (ClassPhotoModel model : photoList) {
						Log.e(TAG, "设置上传失败" + model.getId());
						if (model.getSendState() != PhotoState.SUCCESS.value()) {
							mPublicClassPhotoParse.updatePhotoFailStateById(model);
						}
					}
				}
			}
		}
		// 设置失败 宝宝画报状态 mPhotoInfoDao
		List<BabyPhotoInfoModel> uploadBabyInfoModel = new ArrayList<>();
		// Each baby photo not in SUCCESS state is set to FAIL, saved, and followed by one
		// BABY_MONTH_PHOTO_REFRESH event, so several failed photos give several events.
		uploadBabyInfoModel = mPhotoInfoDao.unSendBabyPhotoList();// 不管有没有发送成功了，只拿出我发的图就好了
		Log.e(TAG, "uploadBabyInfoModel.size===========================================" + uploadBabyInfoModel.size());
		if (uploadBabyInfoModel.size() != 0 && uploadBabyInfoModel != null) {
			for (BabyPhotoInfoModel model : uploadBabyInfoModel) {
				Log.e(TAG, "宝宝画报设置上传失败" + model.getId() + " "+ model.getPhotState());
				if (model.getPhotState() != PhotoState.SUCCESS.value()) {
					model.setPhotState(PhotoState.FAIL.value());
					mPhotoInfoDao.updateIdState(model);
					Event event = new Event(Source.BABY_MONTH_PHOTO_REFRESH);
					EventCenter.dispatch(event);// 当未被发现界面，判断是否为空和失败状态
				}
			}
		}
	}

	/** Fragment销毁 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "Fragment的onDestroy走了");
		// Cancelling the timer stops the one-minute summary requests; the rest releases the list
		// and adapter and removes the same 17 listeners registerListener added, so no event
		// reaches the nulled mLvClass.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mClassBatchList != null) {
			mClassBatchList.clear();
		}
		mLvClass.setAdapter(null);
		mClassAdapter = null;
		mLvClass = null;
		EventCenter.removeListener(Source.CLASS_NAME_CHANGE, this);
		EventCenter.removeListener(Source.CLASS_TITLE_CLICK, this);
		EventCenter.removeListener(Source.CLASS_BATCH_PUBLIC_REFRESH, this);
		EventCenter.removeListener(Source.CLASS_BATCH_PUBLIC_ADD, this);
		EventCenter.removeListener(Source.CLASS_LOADMORE_COMPLETE, this);
		EventCenter.removeListener(Source.ClASS_REFRESH_COMPLETE, this);
		EventCenter.removeListener(Source.ClASS_CAN_NOT_LOADMORE, this);
		EventCenter.removeListener(Source.MY_INFO_NOTIFY, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.RESEND_FILE, this);
		EventCenter.removeListener(Source.CLASS_REFRESH_NEW_DATA, this);
		EventCenter.removeListener(Source.CLICK_CLASS_SOCIAL, this);
		EventCenter.removeListener(Source.CLASS_NAME_CLICK, this);
		EventCenter.removeListener(Source.CLASS_GET_USER_INFO, this);
		EventCenter.removeListener(Source.GET_SUMMARY_RUTURN, this);
		EventCenter.removeListener(Source.OPEN_CLASS_SOCIAL_BIG_PHOTO, this);
		EventCenter.removeListener(Source.CLOSE_CLASS_SOCIAL_BIG_PHOTO, this);
	}
	
	/** 更换班级名称 */
	public void changeClassName(ClassNameModel model) {
		// A null class name keeps the previous title and className. Class id 0 hides the back
		// icon. The id is saved in MyUserUtil and through the parser, then the list is emptied and
		// load-more turned back on. The first rows (range 0 to 5) are read from the database, and
		// the server is asked for newer photos.
		mRelBg.setVisibility(View.GONE);
		if (model.getClassName() != null) {
			titleLayoutListener.setTitleText(model.getClassName());
			mTitle.setText(model.getClassName());
			className = model.getClassName();
			MyUserUtil.setClassName(className);
		}// 当班级圈id不等于0时显示返回图片
		if(model.getClassId() == 0)
		{
			leftTi.setVisibility(View.GONE);
		} else {
			leftTi.setVisibility(View.VISIBLE);
			leftTi.setImageResource(R.drawable.image_back);
		}
		MyUserUtil.setClassId(model.getClassId());
		mClassListReqAndParse.saveCurrentClassId(model.getClassId());
		mClassBatchList.clear();
		mClassAdapter.notifyDataSetChanged();
		mLvClass.setCanLoadMore(true);
		mLvClass.setAutoLoadMore(true);
		getClassBatchFromDao(0,5);
		mClassBatchParse.checkClassPhotoList(true);//查询最新的消息
	}

	/**
	 * Neither file-chooser callback does anything; the second returns false.
	 */
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> mUploadMessage,
			String acceptType) {
	}

	@Override
	public boolean openFileChooserCallBackAndroid5(WebView fCallback,
			ValueCallback<Uri[]> mUploadCallbackAboveL,
			WebChromeClient.FileChooserParams fileChooserParams) {
		return false;
	}
	
	public class JavaScriptInterface {
		
		/**
		 * 生成相册到相册模板界面
		 */
		@JavascriptInterface
		public void bulidAlbumMouldFromJS(String url)
		{
			Log.e(TAG, "url=========" + url);
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					VelvoDexAlbumActivity.class);
			intent.putExtra("title", titleStr);
			intent.putExtra("albumUrl", url);
			getActivity().startActivity(intent);
		}
		
		@JavascriptInterface
		public void changeTitleContent(final String title)
		{
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "title=========" + title);
					titleStr = title;
				}
			});
		}
	}
}
