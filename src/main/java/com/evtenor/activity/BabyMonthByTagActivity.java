/*
 * Shows the baby photos that belong to one tag in a quick-return list, and keeps that list in step
 * with events from EventCenter. onCreate builds the view through QuickReturnHeaderHelper,
 * registers for five event sources, then sends the by-tag request. Photos come back one per
 * BABY_MONTH_PHOTO_REFRESH event and are appended to mListBaby. That one list is shared by the
 * adapter and by the upload-progress, description and delete handlers. Each handler moves its view
 * work onto the UI thread, and onDestroy clears the list and unregisters the same five sources.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.BabyMonthAdapter;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.BabyMonthUpdateDescriptionEvent;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.MyListView;
import com.evtenor.view.quickreturn.QuickReturnHeaderHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("UseValueOf") public class BabyMonthByTagActivity extends BaseActivity implements
		OnClickListener, EventUpdateListener {
	public final String TAG = BabyMonthByTagActivity.class.getSimpleName();
	public static String FROM_WHERE = "from_babyMonthActivity";
	

	public static final String MODEL = "model";
	public static final String MODELPHOTO = "model";
	private MyListView mListView;
	private ImageView imgLeft;
	private Activity context = this;
	private int mYear, mMonth, position;
	private BabyMonthModel mMonthModel;
	private BabyMonthAdapter mMonthAdapter;
	private BabyMonthAndPhotoParser mBabyMonAndPtoParser;
	private BabyPhotoInfoModel mMonthInfoModel;
	private QuickReturnHeaderHelper helper;
	private TextView tvTitle;
	/**
	 * Number of header views in mListView at the time initView ran; the item click handler
	 * subtracts it from the clicked position.
	 */
	private int headerCount;
	private View dummyHeader;
	private View loadingLayout;
	/**
	 * Measured height of titleLayout, re-read on every window focus change and zero until the
	 * first one.
	 */
	private int titleHeight = 0;
	/**
	 * Makes sure the spacer header is added to the list only once; it is also passed to
	 * helper.onNewScroll after a deletion.
	 */
	private boolean hasAdded = false;
	private View footLayout;
	private View titleLayout;
	private TextView loadingTv;
	private List<List<Calendar>> mIsReadList;
	private List<BabyPhotoInfoModel> modelList = new ArrayList<BabyPhotoInfoModel>();
	private List<BabyPhotoInfoModel> mListBaby;// 当前浏览的相册数据

	private UploadInfoModel mInfo = new UploadInfoModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The foot view and real header are handed to the helper before createView, and
		// findViewById in initView works only after setContentView has installed the created view.
		helper = new QuickReturnHeaderHelper(BabyMonthByTagActivity.this, R.layout.baby_month);
		titleLayout = LayoutInflater.from(this).inflate(R.layout.hf_base_activity_title,
				null);
		footLayout = LayoutInflater.from(this).inflate(R.layout.baby_month_footview, null);
		footLayout.setVisibility(View.GONE);
		helper.setFootView(footLayout);
		helper.setRealHeader(titleLayout);
		setContentView(helper.createView());

		// Listeners are registered before initDatas sends the request, so a reply dispatched right
		// away still reaches update.
		registerListener();
		initView();
		initDatas();
	}

	private void registerListener() {
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_UPDATE_DESCRIPTION, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.addChatEventUpdateListener(Source.UPLOAD_BABY_PHOTO_AGENT, this);
		EventCenter.addEventUpdateListener(Source.BABYBOOK_PHOTO_TAG_NODATA, this);
	}

	// 初始化view
	private void initView() {
		// On API 19 and later the title is padded down by the status-bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		loadingLayout = (View) findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingTv = (TextView) findViewById(R.id.tv_loading);
		mListView = (MyListView) findViewById(R.id.baby_month_ListView);
		// The list stays hidden behind the loading layout until the first photo event arrives.
		mListView.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		imgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		imgLeft.setOnClickListener(this);
		headerCount = mListView.getHeaderViewsCount();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				Intent intent = new Intent(context, BabyMonthBigPhotoActivity.class);
				// itemPosition counts header rows, so headerCount is subtracted; that index and
				// the whole mListBaby list go to BabyMonthBigPhotoActivity inside a BabyMonthInfo.
				BabyMonthInfo info = new BabyMonthInfo(itemPosition - headerCount, mListBaby);
				intent.putExtra("info", info);
				startActivity(intent);

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mBabyMonAndPtoParser = BabyMonthAndPhotoParser.getInstance(BabyMonthByTagActivity.this);
		String title = getIntent().getStringExtra("title");
		// tagId falls back to 0 when the intent has none, and the title falls back to the baby
		// home-page string when it is missing or empty.
		int tagId = getIntent().getIntExtra("tagId", 0);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText(getResources().getString(R.string.home_page_title_baby));
		}
		mListBaby = new ArrayList<BabyPhotoInfoModel>();
		mMonthAdapter = new BabyMonthAdapter(BabyMonthByTagActivity.this);
		// Only the request is sent here; update appends photos as BABY_MONTH_PHOTO_REFRESH events
		// arrive and changes the loading text on BABYBOOK_PHOTO_TAG_NODATA.
		mBabyMonAndPtoParser.babyBookGetPhotosByTagReq(tagId, mListBaby);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hf_base_btn_sliding:
			CommonActivityManager.getActivityManager().popActivity(context);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(final Event event) {
		switch (event.getId()) {
		case Source.UPLOAD_BABY_PHOTO_AGENT:
			final UploadInfoModel uploadInfo = (UploadInfoModel) event.getObject();
			mInfo = uploadInfo;
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Progress is recorded in the shared MyUserUtil map keyed by client context,
					// then copied onto the first photo with the same id. clientContext must print
					// as a decimal integer, or parseInt throws NumberFormatException.
					MyUserUtil.babyPhotoProgressMap.put(uploadInfo.getClientContext(),
							uploadInfo.getUploadProgress());
					int photoId = Integer.parseInt(String.valueOf(uploadInfo.getClientContext()));
					for (BabyPhotoInfoModel model : mListBaby) {
						if (photoId == model.getId()) {
							model.setUploadProgress(uploadInfo.getUploadProgress());
							break;
						}
					}
					mMonthAdapter.notifyDataSetChanged();
				}
			});
			break;
		case Source.BABY_MONTH_PHOTO_REFRESH:
			final BabyPhotoInfoModel model = (BabyPhotoInfoModel) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the first photo event swaps the loading layout for the list; later ones
					// just append. Every append resets the adapter on the list.
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					mListBaby.add(model);
					mMonthAdapter.setList(mListBaby);
					mListView.setAdapter(mMonthAdapter);
				}
			});
			break;
		case Source.BABYBOOK_PHOTO_TAG_NODATA:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The no-data text is shown only if no photo has been appended yet.
					if(mListBaby.size() == 0){
						loadingTv.setText("当前标签下无照片");
					}
				}
			});
			break;
		case Source.BABY_MONTH_UPDATE_DESCRIPTION:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BabyMonthUpdateDescriptionEvent e = (BabyMonthUpdateDescriptionEvent) event;
					// The edited photo is found by the adapter's last clicked position, not by
					// photo id, and only its comment is copied from the event's model.
					BabyPhotoInfoModel infoModel = mListBaby.get(mMonthAdapter
							.getOnclickPosition());
					infoModel.setComment(e.getModel().getComment());
					mMonthAdapter.setList(mListBaby);
				}
			});
			break;
		case Source.BABY_PHOTO_DELETE:// 删除照片
			// The list is changed on the event's own thread, and only the view refresh is posted
			// to the UI thread. If no item has deletedId, model1 stays the fresh placeholder, and
			// it is removed only when its id is non-zero.
			int deletedId = (Integer) event.getObject();
			BabyPhotoInfoModel model1 = new BabyPhotoInfoModel();
			for (BabyPhotoInfoModel item : mListBaby) {
				if (item.getId() == deletedId) {
					model1 = item;
					break;
				}
			}
			if (model1.getId() != 0L) {
				mListBaby.remove(model1);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// helper.onNewScroll receives the current title height and whether the spacer
					// exists, then the adapter is reset with the shortened list.
					helper.onNewScroll(titleHeight, hasAdded);
					mMonthAdapter.setList(mListBaby);
					mListView.setAdapter(mMonthAdapter);
				}
			});
			break;	
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Example: a title measured at 120 px gives a 120 px tall, non-selectable spacer as the
		// list's first header. It is added once, while titleHeight is refreshed on every focus
		// gain or loss.
		titleHeight = titleLayout.getHeight();
		if (!hasAdded) {
			dummyHeader = new View(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHeight);
			dummyHeader.setLayoutParams(params);
			mListView.addHeaderView(dummyHeader, null, false);
			hasAdded = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared and the adapter detached before the five sources registered in
		// registerListener are removed.
		if (mListBaby != null) {
			mListBaby.clear();
		}
		mListView.setAdapter(null);
		mMonthAdapter = null;
		mListView = null;
		helper = null;
		EventCenter.removeListener(Source.BABY_MONTH_UPDATE_DESCRIPTION, this);
		EventCenter.removeListener(Source.BABY_MONTH_PHOTO_REFRESH, this);
		EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.removeListener(Source.UPLOAD_BABY_PHOTO_AGENT, this);
		EventCenter.removeListener(Source.BABYBOOK_PHOTO_TAG_NODATA, this);
	}
}
