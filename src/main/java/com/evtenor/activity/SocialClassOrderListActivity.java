/*
 * Hosts the charity class order list as four tabbed fragment pages: all, unpaid, pending and
 * completed orders. onCreate sets the layout, then initView looks up the views and builds the
 * fragment list. initData then wires the back button, attaches the list to the ViewPager through
 * MyPagerAdapter and links the PagerSlidingTabStrip, so initView has to run first.
 */
package com.evtenor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evtenor.HFApplication;
import com.evtenor.activity.fragment.AllSocialClassOrderFragment;
import com.evtenor.activity.fragment.CompletedSocialClassOrderFragment;
import com.evtenor.activity.fragment.PendingSocialClassOrderFragment;
import com.evtenor.activity.fragment.UnpaidSocialClassOrderFragment;
import com.evtenor.dao.AlbumOrderListManager;

import java.util.ArrayList;

/**
 * 
 * 类描述： 公益订单列表页
 */
public class SocialClassOrderListActivity extends FragmentActivity {

	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;

	private TextView titleText;
	private ImageView backImage;
	/**
	 * Shared with MyPagerAdapter. Its order sets the page order and must line up with the
	 * adapter's TITLES.
	 */
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
	/**
	 * Holds a colour resource id, not a colour value; changeColor resolves it and keeps the last
	 * id applied.
	 */
	private int currentColor = R.color.cr_title_bar_bg;

	private int dir = 1;

	private AlbumOrderListManager mManager;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_class_order_list);
		initView();
		initData();
	}

	public void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.viewPager);
		backImage = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		titleText = (TextView) findViewById(R.id.hf_base_text_title);

		titleText.setText(getString(R.string.social_class_order));

		AllSocialClassOrderFragment allOrderFrag = new AllSocialClassOrderFragment();
		UnpaidSocialClassOrderFragment unpaidOrderFrag = new UnpaidSocialClassOrderFragment();
		PendingSocialClassOrderFragment pendingOrderFrag = new PendingSocialClassOrderFragment();
		CompletedSocialClassOrderFragment completedOrderFrag = new CompletedSocialClassOrderFragment();

		// The add order decides the tab order: index 0 is all, 1 unpaid, 2 pending and 3
		// completed, matching TITLES.
		fragmentlist.add(allOrderFrag);
		fragmentlist.add(unpaidOrderFrag);
		fragmentlist.add(pendingOrderFrag);
		fragmentlist.add(completedOrderFrag);
		mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());

	}

	public void initData() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentlist);
		pager.setAdapter(pagerAdapter);

		// Converts 4 dp to pixels for the gap between pages; on a screen with density 2.0 this
		// gives 8.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The strip reads its tabs and titles from the pager's adapter, so the adapter must
		// already be set, as it is a few lines above.
		tabs.setViewPager(pager);
		changeColor(currentColor);
		setPageChangeListener();
	}

	private void changeColor(int newColor) {
		tabs.setTextColor(getResources().getColor(newColor));
		currentColor = newColor;
	}

	public void setPageChangeListener() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}

		});
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * getPageTitle indexes this array directly, so the fragment list must not grow past these
		 * four entries or the title lookup goes out of range.
		 */
		private final String[] TITLES = { "全部", "待付款", "待完成", "已完成" };
		private ArrayList<Fragment> fragmentlist;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentlist) {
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

		/**
		 * FragmentPagerAdapter calls this only when no fragment for the position is already held
		 * by the manager, so after a recreation the shown fragments may not be these instances.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
