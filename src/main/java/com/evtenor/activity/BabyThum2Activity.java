/*
 * Shows one month's baby photos grouped by day in a list, newest day first. initView reads year,
 * month and the month model from the intent, attaches the adapter and listens for photo deletions.
 * initData creates the day map and calls refreshNativeListView, which loads the month from the DAO
 * off the UI thread and then rebuilds the shared map, mDateList and mDatePicList on the UI thread
 * before handing the map and the sorted dates to the adapter. update reruns that reload when a
 * refresh or delete event arrives.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyThum2Adapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 按日期展示宝宝当月的照片
 * 
 */
public class BabyThum2Activity extends HFBaseActivity implements EventUpdateListener{
	
	private ImageView imageRight; // 标题栏右侧按钮
	private  ListView mBabyListView; // List展示宝宝成长图片和日期的主界面
	private List<String> mDateList = new ArrayList<String>(); // 存放日期的数组
	/**
	 * Filled in map iteration order by getDateAndPictureList and not re-sorted, so it need not
	 * line up with the sorted mDateList; the adapter is given the map instead.
	 */
	private List<ArrayList<BabyPhotoInfoModel>> mDatePicList = new ArrayList<ArrayList<BabyPhotoInfoModel>>(); // 存放每天图片信息的二维数组
	private BabyMonthModel mMonthModel; // 建立宝宝月模型
	private int year; // 年份
	private int month; // 月份
	private List<BabyPhotoInfoModel> mListBaby; // 获取数据库数据
	private BabyPhotoInfoDao mPhotoInfoDao; // 拿到数据库的针对宝宝模型的Dao类
	private BabyMonthAndPhotoParser mBabyMonAndPtoParser; // 拿到月日志解析层对象
	private Map<String, ArrayList<BabyPhotoInfoModel>> map; // 日期到当天照片的映射
	private BabyThum2Adapter mbabyThum2Adapter; // 按日期展示照片的适配器
	private String TAG = this.getClass().getSimpleName();
	public static final String MODEL = "model";
	public final static int IS_FROM_BABYTHUM2=6;
	@Override
	public void initView() {
		mBabyMonAndPtoParser=BabyMonthAndPhotoParser.getInstance(this);
		mPhotoInfoDao=DaoFactory.getBabyPhoto(context);
		mBabyListView=(MyListView)findViewById(R.id.lv_babythum2); // 展示宝宝成长的主界面
		mbabyThum2Adapter=new BabyThum2Adapter(this);
		mbabyThum2Adapter.setDateList(mDateList);
		mbabyThum2Adapter.setDatePicList(map);
		mBabyListView.setAdapter(mbabyThum2Adapter);
		mMonthModel=(BabyMonthModel)getIntent().getSerializableExtra(MODEL); // 月份的模型
		// Both year and month fall back to 1 when the extra is absent, and refreshNativeListView
		// queries the DAO with exactly these values.
		year=getIntent().getIntExtra("YEAR",1);
		month=getIntent().getIntExtra("MONTH",1);
		imageRight=getRightImg();
		imageRight.setImageResource(R.drawable.big);
		imageRight.setOnClickListener(new View.OnClickListener() {// 关闭当前页面
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Registers for deletions so update can reload; onDestroy removes this listener together
		// with the month refresh one.
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.removeListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
	}
	@Override
	public void initData() {
		setTitleText("成长印记");
		map = new HashMap<String, ArrayList<BabyPhotoInfoModel>>();
		mDateList=new ArrayList<String>();
		refreshNativeListView(); // 更新数据库图片
		
	}

	/**
	 * 主要做的事情 按天把显示宝宝图片的二维数组排列好
	 */
	public void getPhotoMap() {
		// Groups mListBaby by the day string from DateUtils.getLongToDate, appending to that day's
		// list or starting a new one. mListBaby and map must both exist first, and since nothing
		// is removed, callers clear map beforehand or photos are counted twice.
		for (int i = 0; i < mListBaby.size(); i++) {
			BabyPhotoInfoModel ageModel = mListBaby.get(i);
			String date = DateUtils.getLongToDate(ageModel.getPhotoTime());
			if (map.containsKey(date)) { // 如果有这一天的 就要把当前照片传进去
				map.get(date).add(ageModel);
			} else { // 没有这一天就别忘了创建一个这一天的
				ArrayList<BabyPhotoInfoModel> mapLists = new ArrayList<BabyPhotoInfoModel>();
				mapLists.add(ageModel);
				map.put(date, mapLists);
			}
		}
	}
	/**
	 * 始终保证mDateList里面的日期按由近到远的顺序排列
	 */
	public void orderDateList(){
		// Sorts in place by the two characters at index 3 and 4 of each date string, read as an
		// integer, largest first. For example, "15" against "08" gives 8 - 15 = -7, so the "15"
		// date comes first. Each string needs at least five characters with digits there, or
		// substring or Integer.valueOf throws.
		Collections.sort(mDateList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				int time1 = Integer.valueOf(lhs.substring(3, 5));
				int time2 = Integer.valueOf(rhs.substring(3, 5));
				return time2-time1;
			}
		});
		for(String date:mDateList){
			Log.e(TAG, ""+date);
		}
	}
	/**
	 * 将map中的日期和当天图片分别放到mDateList和mDatePicList中<br>
	 */
	public void getDateAndPictureList() {
		// Copies each map key into mDateList and its photo list into mDatePicList in the same
		// step, so both lists match index by index before sorting; neither list is cleared here.
		Iterator<Entry<String, ArrayList<BabyPhotoInfoModel>>> iter = map
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<BabyPhotoInfoModel>> entry = (Map.Entry<String, ArrayList<BabyPhotoInfoModel>>) iter
					.next(); // 图片的日期和List
			String bbMessModel = entry.getKey(); // 图片的日期
			ArrayList<BabyPhotoInfoModel> picLists = entry.getValue(); // 当天图片
			mDateList.add(bbMessModel);
			mDatePicList.add(picLists);
		}
	}

	/**
	 * 重新获取数据库图片 更新adapter
	 */
	public synchronized void refreshNativeListView(){
		// The synchronized lock covers only creating and starting the task; doInBackground runs
		// the DAO query on a worker thread, and onPostExecute applies the result later on the UI
		// thread.
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(
					String... params) {
				return mPhotoInfoDao.getPhotoListByDate(year,
						month);
			}

			@Override
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				// A null query result leaves the previous mListBaby in place instead of replacing
				// it.
				if (result != null) {
					mListBaby = result;
				}
				Log.e(TAG, mListBaby.size() + "每月的所有照片数量222");
				// All three collections are cleared before regrouping because getPhotoMap and
				// getDateAndPictureList only append.
				if (mDateList != null) {
					mDateList.clear();
				}
				mDatePicList.clear();

				if (map != null) {
					map.clear();
				}
				getPhotoMap(); // 按日期归类本月所有照片
				getDateAndPictureList();
				Log.e(TAG, "图片张数是"+mDatePicList.size());
				orderDateList();//按时间顺序排列mDateList
				// map.get cannot return null here, since every entry in mDateList was copied from
				// the map's keys.
				for(int i=0;i<mDateList.size();i++){
					Log.e(TAG,"日期是"+mDateList.get(i)+"当天照片张数是"+map.get(mDateList.get(i)).size());
				}
				if (mbabyThum2Adapter == null) {
					mbabyThum2Adapter = new BabyThum2Adapter(
							BabyThum2Activity.this);
				}
				mbabyThum2Adapter.setDateList(mDateList);
				mbabyThum2Adapter.setDatePicList(map);
				if (mBabyListView == null) {
					mBabyListView = (ListView) findViewById(R.id.lv_babythum2);
				}
				// On the first pass the adapter is attached to the list view; on later passes it
				// is only notified.
				if (mBabyListView.getAdapter() == null) {
					mBabyListView.setAdapter(mbabyThum2Adapter);
				} else {
					mbabyThum2Adapter.notifyDataSetChanged();
				}
				mbabyThum2Adapter.notifyDataSetChanged();

				Log.e(TAG, "每次进来呢 "+mListBaby.size());
			}
		}.execute();
	}
	
	/**
	 * 用已有照片重新整理列表，并向服务器请求本月照片<br>
	 */
	public synchronized void refreshListView(){
		// Regroups the photos already held in mListBaby, because doInBackground just returns that
		// cached list and does no loading. It then asks the server for the month when the client
		// is connected.
		Log.e(TAG, "");
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(
					String... params) {
				return mListBaby;
			}

			@Override
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				if (result != null) {
					mListBaby = result;
				}
				Log.e(TAG, mListBaby.size() + "每月的所有照片数量111");
				if (mDateList != null) {
					mDateList.clear();
				}

				if (map != null) {
					map.clear();
				}
				getPhotoMap(); // 按日期归类本月所有照片
				getDateAndPictureList();
				orderDateList();//按时间顺序排列mDateList
				for(int i=0;i<mDateList.size();i++){
					Log.e(TAG,"日期是"+mDateList.get(i)+"当天照片张数是"+map.get(mDateList.get(i)).size()+"照片总张数"+result.size());
				}
				Log.e(TAG, "从封面进来取了几张 "+result.size());
				if (mbabyThum2Adapter == null) {
					mbabyThum2Adapter = new BabyThum2Adapter(
							BabyThum2Activity.this);
				}
				mbabyThum2Adapter.setDateList(mDateList);
				mbabyThum2Adapter.setDatePicList(map);
				if (mBabyListView == null) {
					mBabyListView = (ListView) findViewById(R.id.lv_babythum2);
				}
				if (mBabyListView.getAdapter() == null) {
					mBabyListView.setAdapter(mbabyThum2Adapter);
				} else {
					mbabyThum2Adapter.notifyDataSetChanged();
				}
				// The month request for mMonthModel is sent only with a live connection; otherwise
				// a short toast shows the connect-server string and nothing is sent.
				if (Client.getInstance().isConnection()) {
					mBabyMonAndPtoParser.getGetPictorialMonthPhotosReq(mMonthModel);
				}else{
					T.showShort(BabyThum2Activity.this, R.string.connect_server_string);
				}
			}
		}.execute();
	}
	
	/**
	 * 实现接口方法
	 */
	@Override
	public void update(Event event) {
		// Both cases end in refreshNativeListView. The refresh event posts it to the UI thread,
		// where the AsyncTask is created and executed. The delete case calls it directly, then
		// sets the adapter's lists again on the UI thread; onPostExecute sets them once more when
		// the query returns.
		short id=event.getId();
		switch (id) {
			case Source.BABY_MONTH_PHOTO_REFRESH:
				// 重新获取数据库图片 更新adapter
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshNativeListView();
							Log.e(TAG, "哎呦喂");
						}
					});
				break;
			case Source.BABY_PHOTO_DELETE:
				Log.e(TAG, "走了么偶删除成功"+mDateList.size());
				refreshNativeListView();
				runOnUiThread(new Runnable() {
					public void run() {
						mbabyThum2Adapter.setDateList(mDateList);
				        mbabyThum2Adapter.setDatePicList(map);
					}
				});
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the photo list and detaches the adapter from the list view, then drops both event
		// listeners.
		if(mListBaby!=null){
			mListBaby.clear();
		}
		mBabyListView.setAdapter(null);
		mbabyThum2Adapter=null;
		mBabyListView=null;
		EventCenter.removeListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
		EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
		
	}
	/**
	 * 向服务器请求本月照片
	 */
	private void getDataFromNet(){
		if (Client.getInstance().isConnection()) {
			mBabyMonAndPtoParser.getGetPictorialMonthPhotosReq(mMonthModel);
		} else {
			T.showShort(this,
					R.string.connect_server_string);
		}
	}
	/**
	 * 返回时同时关闭月份页面和本页面
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this page first. Then, only if both the month page and this
		// page are still found in CommonActivityManager, both are passed to popActivity, so going
		// back also closes the month page.
		super.onBackPressed();
		Activity monthActivity=CommonActivityManager.getActivityManager().findActivity(BabyMonthActivity.class);
		Activity thum2Activity=CommonActivityManager.getActivityManager().findActivity(BabyThum2Activity.class);
		if(monthActivity!=null&&thum2Activity!=null){
			CommonActivityManager.getActivityManager().popActivity(monthActivity);
			CommonActivityManager.getActivityManager().popActivity(thum2Activity);
		}
	}

	@Override
	public int layoutResID() {
		return R.layout.baby_thum2;
	}

}
