/*
 * Shows one social class course: a three-tab pager (introduction, lesson list, reviews) under a
 * banner image, with sign-up, consult and favourite buttons. initView registers the activity with
 * EventCenter for three event sources, and onDestroy removes it from the same three. update
 * receives the course detail model, copies its phone, id, title, description and banner id into
 * fields, converts protocol lessons and fees into SocialClassLessonModel objects, then sets the
 * banner and favourite button on the UI thread. Favourite clicks go through
 * SetFavouriteCourseParse, whose outcome comes back as ACTIVITY_FAVOURITE_RETURN. Sign-up forwards
 * the lessons and fields collected by update to SocialClassSelectTicketActivity.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.astuetz.PagerSlidingTabStrip;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.activity.fragment.SocialClassCommentFragment;
import com.evtenor.activity.fragment.SocialClassHourFragment;
import com.evtenor.activity.fragment.SocialClassRoomIntroduceFragment;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.SetFavouriteCourseParse;
import com.evtenor.model.SocialClassDetailModel;
import com.evtenor.model.SocialClassFeeModel;
import com.evtenor.model.SocialClassLessonModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 社会课堂详情
public class SocialClassroomDetailActivity extends FragmentActivity implements OnClickListener, EventUpdateListener {
	/**
	 * Used as the log tag for the Log.e calls in update.
	 */
	private String TAG = this.getClass().getSimpleName();
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Fragment order here is the page order, and it must match the order of TITLES in
	 * MyPagerAdapter.
	 */
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
	private ImageView backImage;
	private TextView titleText;

	/**
	 * Holds a color resource id rather than a color value; changeColor resolves it through
	 * getResources.
	 */
	private int currentColor = R.color.cr_title_bar_bg;
	private LinearLayout signUpLl, consultLl, collectionLl;
	private ImageView courseBanner;
	private HFinalBitmap mFinalBitMap;
	/**
	 * Last favourite state known to the screen: set from the detail model, then changed only by a
	 * favourite result that differs from it.
	 */
	private boolean isFavourite;
	/**
	 * courseId is what setFavouriteCourse is called with; bannerId is forwarded to the ticket
	 * screen.
	 */
	private int courseId, bannerId;
	private TextView collectionTv;
	private ImageView collectionIv;
	private SetFavouriteCourseParse mSetFavouriteCourseParse;
	/**
	 * Filled in update's UI runnable and handed to the ticket screen as an extra; the Serializable
	 * cast holds because the object is an ArrayList.
	 */
	private List<SocialClassLessonModel> lessonList = new ArrayList<SocialClassLessonModel>();
	private String className, classIntroduce;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_classroom_detail);
		initView();
		initData();
	}

	public void initView() {
		// Paired with setCanExit(true) in onDestroy, so the flag stays false for as long as this
		// screen exists.
		MyUserUtil.setCanExit(false);
		// Each of these three registrations is undone in onDestroy with the same source id.
		EventCenter.addEventUpdateListener(Source.ACTIVITY_DETAIL_OTHER_DATA, this);
		EventCenter.addEventUpdateListener(Source.ACTIVITY_FAVOURITE_RETURN, this);
		EventCenter.addEventUpdateListener(Source.FINISH_SOCIAL_CLASSROOM_DETAIL, this);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.viewPager);
		backImage = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		titleText = (TextView) findViewById(R.id.hf_base_text_title);
		titleText.setText("课堂详情");
		// 下面三个按钮
		signUpLl = (LinearLayout) findViewById(R.id.llayout_sign_up);
		signUpLl.setOnClickListener(this);
		consultLl = (LinearLayout) findViewById(R.id.llayout_consult);
		consultLl.setOnClickListener(this);
		collectionLl = (LinearLayout) findViewById(R.id.llayout_collection);
		// onClick has no case for this id, so until update installs its own listener a click on
		// the favourite button does nothing.
		collectionLl.setOnClickListener(this);
		courseBanner = (ImageView) findViewById(R.id.iv_campaign_poster);
		collectionIv = (ImageView) findViewById(R.id.iv_collection);
		collectionTv = (TextView) findViewById(R.id.tv_collection);
	}

	public void initData() {
		mSetFavouriteCourseParse = SetFavouriteCourseParse
				.getInstance(SocialClassroomDetailActivity.this);
		mFinalBitMap = HFinalBitmap.create(SocialClassroomDetailActivity.this);
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		SocialClassRoomIntroduceFragment introduceFragment = new SocialClassRoomIntroduceFragment();
		SocialClassHourFragment hourFragment = new SocialClassHourFragment();
		SocialClassCommentFragment commentFragment = new SocialClassCommentFragment();
		fragmentlist.add(introduceFragment);
		fragmentlist.add(hourFragment);
		fragmentlist.add(commentFragment);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragmentlist);
		pager.setAdapter(pagerAdapter);
		// With three pages, a limit of two keeps every fragment alive no matter which tab is
		// shown.
		pager.setOffscreenPageLimit(2);
		// Converts 5 dp to pixels; at a density of 2.0 the margin is 10 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		changeColor(currentColor);
		setPageChangeListener();

	}

	/**
	 * Takes a resource id, resolves it to a color for the tab text and remembers the id.
	 */
	private void changeColor(int newColor) {
		tabs.setTextColor(getResources().getColor(newColor));
		currentColor = newColor;
	}

	public void setPageChangeListener() {
		pager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	/**
	 * Titles and fragments are indexed in parallel: position 1 returns the lesson-list fragment
	 * and the title "课时列表".
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "介绍", "课时列表", "评价" };
		private ArrayList<Fragment> fragmentlist;

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentlist) {
			super(fm);
			this.fragmentlist = fragmentlist;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

	}

	/**
	 * Empty until the detail event sets it from the course model.
	 */
	String phoneNumber = "";

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.llayout_consult:
			if (TextUtils.isEmpty(phoneNumber)) {
				// The message is posted through the application object rather than this activity.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showShort(HFApplication.getContext(), "课堂详情加载有误,请重试");
					}

				});
			}
			HFUtil.MakePhone(this, phoneNumber);
			break;
		// 报名
		case R.id.llayout_sign_up:
			Intent intent = new Intent();
			intent.setClass(SocialClassroomDetailActivity.this,
					SocialClassSelectTicketActivity.class);
			// Lessons, title, description and banner id are the values update copied from the
			// detail model.
			intent.putExtra("lessonList", (Serializable) lessonList);
			intent.putExtra("className", className);
			intent.putExtra("classIntroduce", classIntroduce);
			intent.putExtra("bannerId", bannerId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Event event) {
		// The event id selects the source; each case casts the event object to the type that
		// source carries.
		short code = event.getId();
		switch (code) {
		case Source.ACTIVITY_DETAIL_OTHER_DATA:
			final SocialClassDetailModel detailModel = (SocialClassDetailModel) event
					.getObject();
			// Fields are copied on the calling thread so that onClick and the favourite listeners
			// can read them later.
			phoneNumber = detailModel.getCourseTel();
			isFavourite = detailModel.isbFavourite();
			courseId = detailModel.getCourseId();
			className = detailModel.getCourseTitle();
			classIntroduce = detailModel.getCourseDesc();
			bannerId = detailModel.getCourseBannerId();
			// Every view change below is posted to the UI thread through the application object.
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Each protocol lesson becomes one SocialClassLessonModel, and its fees become
					// a list of SocialClassFeeModel attached to it.
					if (detailModel.getLessonList().size() > 0) {
						for (HfProtocol.GetActivityDetailsRes.Lesson lesson : detailModel
								.getLessonList()) {
							SocialClassLessonModel item = new SocialClassLessonModel();
							item.setLessonId(lesson.getLessonId());
							item.setTeacher(lesson.getTeacher());
							item.setTeacherId(lesson.getTeacherId());
							item.setTotalCount(lesson.getTotalCount());
							item.setJoinedCount(lesson.getJoinedCount());
							item.setStartTime(lesson.getStartTime());
							// Each lesson starts unselected.
							item.setSelected(false);

							List<SocialClassFeeModel> feelist = new ArrayList<SocialClassFeeModel>();
							Log.e(TAG,
									"lesson.getFeeListCount()==="
											+ lesson.getFeeListCount());
							if (lesson.getFeeListCount() > 0) {
								for (HfProtocol.GetActivityDetailsRes.Fee fee : lesson
										.getFeeListList()) {
									SocialClassFeeModel feeModel = new SocialClassFeeModel();
									feeModel.setFeeId(fee.getFeeId());
									feeModel.setFeePrice(fee.getFeePrice());
									feeModel.setFeeLabel(fee.getFeeLabel());
									// The count is read from the protocol's getFreeCount.
									feeModel.setFeeCount(fee.getFreeCount());
									feelist.add(feeModel);
								}
							}
							// A lesson with no fees still gets an empty list rather than none.
							item.setFeeList(feelist);
							lessonList.add(item);
						}
					}

					// A banner id of 0 means the course has no banner, so the default drawable is
					// shown.
					if (detailModel.getCourseBannerId() != 0) {
						int width = ViewUtils
								.getScreenWidth(SocialClassroomDetailActivity.this)
								- ViewUtils.dip2px(
										SocialClassroomDetailActivity.this, 0);

						// The height keeps a 3:2 ratio with the width: if the width works out to
						// 1080 px, the height is 720.
						int height = (int) ((double) (ViewUtils
								.getScreenWidth(SocialClassroomDetailActivity.this) - ViewUtils
								.dip2px(SocialClassroomDetailActivity.this, 0)) / 1.5);
						Log.e(TAG,
								"detailModel.getCourseBannerId()==="
										+ detailModel.getCourseBannerId()
										+ "para.width ===" + width
										+ "para.height===" + height);
						// The banner id, turned into a string, is the key the image loader
						// fetches, at the computed size.
						mFinalBitMap.display(courseBanner,
								String.valueOf(detailModel
										.getCourseBannerId()), width, height,
								ResUrlType.HEAD_PHOTO_GET, true);
					} else {
						courseBanner
								.setImageResource(R.drawable.class_social_defult_pic);

					}
					// The listener is replaced so that a click always asks for the opposite of the
					// state now shown.
					if (detailModel.isbFavourite()) {
						collectionTv.setText("已收藏");
						collectionIv
								.setImageResource(R.drawable.activity_collectioned_icon);
						collectionLl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mSetFavouriteCourseParse
										.setFavouriteCourse(courseId, false);
							}
						});

					} else {
						collectionTv.setText("收藏");
						collectionIv
								.setImageResource(R.drawable.activity_collection_icon);
						collectionLl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mSetFavouriteCourseParse.setFavouriteCourse(
										courseId, true);
							}
						});
					}
				}
			});

			break;

		case Source.ACTIVITY_FAVOURITE_RETURN:
			// The event object is the favourite state the server call reports for the course.
			final boolean favouriteResult = (Boolean) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// A result equal to the current state means the request did not change it. For
					// example, with isFavourite true, a result of false records the cancel and
					// turns the button back to "收藏", while true shows the cancel-failed message.
					if (isFavourite) {
						if (!favouriteResult) {
							isFavourite = favouriteResult;
							collectionTv.setText("收藏");
							collectionIv
									.setImageResource(R.drawable.activity_collection_icon);
							collectionLl
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											mSetFavouriteCourseParse
													.setFavouriteCourse(
															courseId, true);
										}
									});
						} else {
							T.showShort(HFApplication.getContext(),
									"取消收藏失败,请重试");
						}
					} else {
						// Mirror case: not yet a favourite, and a true result confirms that adding
						// it worked.
						if (favouriteResult) {
							isFavourite = favouriteResult;
							collectionTv.setText("已收藏");
							collectionIv
									.setImageResource(R.drawable.activity_collectioned_icon);
							collectionLl
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											mSetFavouriteCourseParse
													.setFavouriteCourse(
															courseId, false);
										}
									});
						} else {
							T.showShort(HFApplication.getContext(), "收藏失败,请重试");
						}
					}

				}
			});

			break;

		case Source.FINISH_SOCIAL_CLASSROOM_DETAIL:
			// Another screen can close this one by posting this source.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the flag cleared in initView and detaches from all three event sources, so that
		// later events do not reach a destroyed activity.
		MyUserUtil.setCanExit(true);
		EventCenter.removeListener(Source.ACTIVITY_DETAIL_OTHER_DATA, this);
		EventCenter.removeListener(Source.ACTIVITY_FAVOURITE_RETURN, this);
		EventCenter.removeListener(Source.FINISH_SOCIAL_CLASSROOM_DETAIL, this);
	}
}
