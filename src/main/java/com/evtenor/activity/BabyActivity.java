/*
 * Shows the baby pictorial as a rotating ViewPager of month entries and swaps to a no-photo
 * background when the list is empty. Month rows are read from BabyMonthDao on an AsyncTask, and
 * refreshBabyMonthListView then asks the server for the month list through
 * BabyMonthAndPhotoParser. Nine event ids, registered in initView and removed in onDestroy, drive
 * reloads, clears and page jumps. Users of level 1 get the unverified overlay and no camera
 * button. Photos chosen through the inherited camera or gallery flow are handed to
 * BabyPublicPtoActivity.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.BabyImgAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.ViewpagerAnimation.RotateYTransformer;
import com.evtenor.view.selectimg.CutImageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyActivity extends CutImageActivity implements
		EventUpdateListener, View.OnClickListener {

	/**
	 * 轮播图
	 */
	private List<BabyMonthModel> mListSliding;
	/**
	 * Set to null in onDestroy; the load callback in refreshBabyMonthListView checks for that
	 * before touching it.
	 */
	private ViewPager viewPager;
	private BabyImgAdapter mImgAdapter;
	private RelativeLayout viewPagerContainer;
	private BabyMonthDao mBabyMonthDao;// 宝贝画报数据库操作

	private View rootView;
	private ImageView rightTi;

	private HomePageSelectedMenu menu;
	private TextView tvYear;// 宝贝界面年份
	private ImageView imgRight;
	private AlertDialog mdialogCalen;
	private static final String TAG = BabyActivity.class.getSimpleName();
	/**
	 * Used as the offscreen page limit, so the pager keeps up to 3 pages on each side of the
	 * current one.
	 */
	private static int TOTAL_COUNT = 3;

	// 没有关联孩子蒙版页面
	private RelativeLayout babyUnverifiedLayout;
	private ImageView unverifiedBg; // 标志图标
	private Button unverifiedBtn; // 证明关系

	@Override
	public int layoutResID() {
		return R.layout.baby_home;
	}

	@Override
	public void initView() {
		setTitleText("回忆胶卷");
		mBabyMonthDao = DaoFactory.getBabyMonthDao(HFApplication.getContext());
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_LIST, this);
		EventCenter.addEventUpdateListener(Source.BABY_MONTH_UPDATE_HOME_BY_MONTH, this);
		EventCenter.addEventUpdateListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
		EventCenter.addEventUpdateListener(Source.BABY_BOOK_MONTH_NODATA, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_NO_DATA, this);
		EventCenter.addEventUpdateListener(Source.GET_INTO_BABY, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_CHANGE, this);
		EventCenter.addEventUpdateListener(Source.BABY_PHOTO_UPLOAD, this);

		// Inflated on its own with a null root, so it is never attached to this screen's layout;
		// the code only gives it the click listener set below.
		tvYear = (TextView) LayoutInflater.from(HFApplication.getContext())
				.inflate(R.layout.adapter_baby_sliding_year, null)
				.findViewById(R.id.tv_year);

		rightTi = getRightImg();
		rightTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level-1 users get an error toast instead of the camera and gallery menu.
				if (MyUserUtil.getUserLevel() == 1)
					T.showShort(BabyActivity.this,
							getString(R.string.user_level_error));
				else
					menu.show(v);
			}
		});

		initPopupWindow();
		tvYear.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);

		// The no-photo background shows until the first load finishes.
		viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
		mImgAdapter = new BabyImgAdapter(this);
		// mListSliding is still null here, so the adapter starts without data.
		mImgAdapter.setPicList(mListSliding);

		babyUnverifiedLayout = (RelativeLayout) findViewById(R.id.baby_unverified);
		unverifiedBg = (ImageView) findViewById(R.id.unverified_bg);
		unverifiedBtn = (Button) findViewById(R.id.unverified_btn);
		unverifiedBtn.setOnClickListener(this);

		viewPager.setAdapter(mImgAdapter);
		viewPager.setOffscreenPageLimit(TOTAL_COUNT);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.baby_page_margin));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (viewPagerContainer != null) {
					viewPagerContainer.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Each page turns about the Y axis through RotateYTransformer(45), and true reverses the
		// drawing order of the pages.
		viewPager.setPageTransformer(true, new RotateYTransformer(45));

		initData();
	}

	@Override
	public void initData() {
		refreshBabyMonthListView();
	}

	/**
	 * Posted to the UI thread so it can run from event callbacks as well as from onResume. It
	 * shows or hides the overlay and the camera button by user level.
	 */
	public void initUnverifiedData() {
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (MyUserUtil.getUserLevel() == 1) {
					babyUnverifiedLayout.setVisibility(View.VISIBLE);
					unverifiedBg.setImageResource(R.drawable.baby_unverified_bg);
					rightTi.setVisibility(View.GONE);
				} else {
					babyUnverifiedLayout.setVisibility(View.GONE);
					rightTi.setImageResource(R.drawable.image_camera);
					rightTi.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_year:
			dateDialog();
			break;
		case R.id.unverified_btn: // 跳转关系页面
			Intent i = new Intent(BabyActivity.this,
					SelectIdentityActivity.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.BABY_MONTH_LIST:
			Log.e(TAG, "接收到更新信息");
			refreshNative();
			break;
		case Source.BABY_PHOTO_UPLOAD:
			// Starts the async reload, then falls through, so the pager is cleared at once and
			// stays empty until that reload's onPostExecute fills it.
			refreshBabyMonthListView();
			// falls through
		case Source.BABY_BOOK_MONTH_NODATA:
			Log.e(TAG, "BABY_BOOK_MONTH_NODATA");

			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mListSliding != null)
						mListSliding.clear();
					mImgAdapter.setPicList(mListSliding);
					viewPager.setAdapter(mImgAdapter);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
				}
			});
			break;
		case Source.GET_INTO_BABY:
			initUnverifiedData();
			refreshBabyMonthListView();
			break;
		case Source.BABY_PHOTO_DELETE:
			refreshBabyMonthListView();
			break;
		case Source.BABY_PHOTO_CHANGE:
			refreshNative();
			break;
		case Source.BABY_PHOTO_NO_DATA:
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mListSliding != null)
						mListSliding.clear();
					mImgAdapter.setPicList(mListSliding);
					viewPager.setAdapter(mImgAdapter);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
					Log.e(TAG, "refreshBabyMonthListView==========1");
				}
			});
			break;
		case Source.BABY_MONTH_UPDATE_HOME_BY_MONTH:
			// The event object must be an Integer page index, or the cast throws.
			int position = (Integer) event.getObject();
			viewPager.setCurrentItem(position);
			break;
		case Source.ClASS_SAVE_PHOTO_TO_PICTORIAL:
			Log.e(TAG, "宝宝画报有新保存");
			// A newly saved class photo only triggers a server month-list request; this handler
			// redraws nothing itself.
			BabyMonthAndPhotoParser.getInstance(HFApplication.getContext())
					.babyBookGetMonthList();
			break;
		}
	}

	/**
	 * 刷新宝贝画报轮播图
	 */
	private synchronized void refreshBabyMonthListView() {

		// synchronized only covers creating and starting the task. The DAO read runs in the
		// background and the UI work runs in onPostExecute.
		AsyncTask<String, Integer, List<BabyMonthModel>> task = new AsyncTask<String, Integer, List<BabyMonthModel>>() {

			@Override
			protected List<BabyMonthModel> doInBackground(String... arg0) {
				return mBabyMonthDao.getAllMonthList();
			}

			protected void onPostExecute(List<BabyMonthModel> list) {
				super.onPostExecute(list);
				// onDestroy nulls these fields, so a load that finishes after the screen is gone
				// stops here.
				if (mImgAdapter == null || viewPager == null)
					return;
				Log.e(TAG, "refreshBabyMonthListView==========2");
				Log.e(TAG, "refreshBabyMonthListView" + list.size());
				// The first check clears the old list, which is the same object the adapter holds.
				// The second check picks the background from the new list. For example, 3 old
				// months and 0 new ones end with the no-photo background and an empty adapter
				// list.
				if (mListSliding == null || mListSliding.size() == 0) {
					mImgAdapter.setPicList(mListSliding);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
				} else {
					mListSliding.clear();
					viewPagerContainer
							.setBackgroundResource(R.color.baby_month_bg);
				}

				mListSliding = list;

				Log.e(TAG, mListSliding.size() + "有多少张照片");
				if (mListSliding == null || mListSliding.size() == 0) {
					mImgAdapter.setPicList(mListSliding);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
				} else {
					mImgAdapter.setPicList(mListSliding);
					viewPager.setAdapter(mImgAdapter);
					viewPagerContainer
							.setBackgroundResource(R.color.baby_month_bg);
				}

				// After the local list is shown, the server list is requested; refreshNative, used
				// for BABY_MONTH_LIST, repeats the local load without this request.
				BabyMonthAndPhotoParser.getInstance(HFApplication.getContext())
						.babyBookGetMonthList();
			}

		};

		task.execute();
	}

	@Override
	public void saveImagePath(List<String> imgPathList) {
		Intent intent = new Intent(this, BabyPublicPtoActivity.class);
		intent.putStringArrayListExtra("imgList",
				(ArrayList<String>) imgPathList);
		this.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume走了");
		// Runs on every resume, so a change of user level shows without reopening the screen.
		initUnverifiedData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "babymonth ondestroy");
		if (mListSliding != null) {
			mListSliding.clear();
		}
		// The adapter is detached before the fields are nulled; pending load callbacks then hit
		// the null guard and return early.
		viewPager.setAdapter(null);
		mImgAdapter = null;
		viewPager = null;
		EventCenter.removeListener(Source.BABY_MONTH_LIST, this);
		EventCenter.removeListener(Source.BABY_MONTH_UPDATE_HOME_BY_MONTH, this);
		EventCenter.removeListener(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL, this);
		EventCenter.removeListener(Source.BABY_PHOTO_DELETE, this);
		EventCenter.removeListener(Source.BABY_PHOTO_NO_DATA, this);
		EventCenter.removeListener(Source.GET_INTO_BABY, this);
		EventCenter.removeListener(Source.BABY_PHOTO_CHANGE, this);
		EventCenter.removeListener(Source.BABY_PHOTO_UPLOAD, this);
		EventCenter.removeListener(Source.BABY_BOOK_MONTH_NODATA, this);
	}

	/**
	 * Builds the dialog once and reuses it. After show, it looks up the DatePicker and hides the
	 * second and third children of its inner group. The chosen year is only logged; the month-list
	 * request takes no year.
	 */
	private void datePickerDialog() {
		Calendar c = Calendar.getInstance();

		if (mdialogCalen == null) {
			mdialogCalen = new DatePickerDialog(HFApplication.getContext(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Log.e(TAG, "选择的年份是" + year);
							if (Client.getInstance().isConnection()) {
								BabyMonthAndPhotoParser.getInstance(
										HFApplication.getContext())
										.babyBookGetMonthList();
							} else {
								T.showShort(HFApplication.getContext(),
										R.string.connect_server_string);
							}

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DATE));
		}

		mdialogCalen.show();

		DatePicker dp = findDatePicker((ViewGroup) mdialogCalen.getWindow()
				.getDecorView());
		if (dp != null) {
			// hide the month and day spinners, leaving only the year
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * the group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * The yes button ignores the picked value and requests the month list, or shows a toast when
	 * not connected; the no button does nothing.
	 */
	private void dateDialog() {
		DialogUtil dialogUtil = new DialogUtil(HFApplication.getContext());
		dialogUtil.customNumberPickerDialog("请选择年份", "确定", "取消",
				new DialogUtil.ClickNumberPickerYes() {
					@Override
					public void onClickNumberPickerYes(String context) {
						if (Client.getInstance().isConnection()) {
							BabyMonthAndPhotoParser.getInstance(
									HFApplication.getContext())
									.babyBookGetMonthList();
						} else {
							T.showShort(HFApplication.getContext(),
									R.string.connect_server_string);
						}
					}
				}, new DialogUtil.ClickNo() {
					public void onClickNo() {

					}
				});
	}

	/**
	 * 获取宝贝画报留存
	 */
	private synchronized void refreshNative() {

		// Same DAO load and background logic as refreshBabyMonthListView, but with no null guard
		// on the adapter and no server request, so a BABY_MONTH_LIST event cannot start another
		// round trip.
		AsyncTask<String, Integer, List<BabyMonthModel>> task = new AsyncTask<String, Integer, List<BabyMonthModel>>() {

			@Override
			protected List<BabyMonthModel> doInBackground(String... arg0) {
				return mBabyMonthDao.getAllMonthList();
			}

			protected void onPostExecute(List<BabyMonthModel> list) {
				super.onPostExecute(list);
				if (mListSliding == null || mListSliding.size() == 0) {
					mImgAdapter.setPicList(mListSliding);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
				} else {
					mListSliding.clear();
					viewPagerContainer
							.setBackgroundResource(R.color.baby_month_bg);
				}

				mListSliding = list;

				if (mListSliding == null || mListSliding.size() == 0) {
					mImgAdapter.setPicList(mListSliding);
					viewPagerContainer
							.setBackgroundResource(R.drawable.baby_month_no_photo);
				} else {
					mImgAdapter.setPicList(mListSliding);
					viewPager.setAdapter(mImgAdapter);
					viewPagerContainer
							.setBackgroundResource(R.color.baby_month_bg);
				}
			}
		};
		task.execute();
	}

	/**
	 * Camera and gallery items start the inherited photo flows, whose chosen paths come back
	 * through saveImagePath. The dismiss item clears the baby-guide flag once, both in MyUserUtil
	 * and in the user table.
	 */
	private void initPopupWindow() {
		menu = new HomePageSelectedMenu(this);
		menu.setListener(new HomePageSelectedMenu.onItemClickListener() {

			@Override
			public void onItemClick(int id) {
				switch (id) {
				case R.id.ll_camera:

					takePhoto();
					break;
				case R.id.ll_gallery:
					seleteLocationPhoto();
					break;
				case R.id.class_social_item_dismiss:
					// Only acts while the flag is 1, so later dismissals skip the database write.
					if (MyUserUtil.getBabyGuide() == 1) {
						MyUserUtil.setBabyGuide(0);
						UserModel user = new UserModel();
						user.setUserId(MyUserUtil.getUserId());
						user.setBabyGuide(0);
						AppBaseDaoFactory.getUserDao(HFApplication.getContext())
								.updateBabyGuide(user);
					}
					break;
				}
			}
		});
	}
}
