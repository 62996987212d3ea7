/*
 * Shows the campaigns the user has joined as four swipeable tabs: all, unpaid, not yet attended
 * and completed orders, each backed by a fragment in fragmentlist. onCreate sets the layout, then
 * initView builds the fragments and fetches the CampaignOrderListManager singleton, then initData
 * wires up the pager, tab strip, back button and page listener. Each tab selection asks the
 * manager for the order list at that tab's position, and the first tab is requested once after
 * layout.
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
import com.evtenor.activity.fragment.AllCampaignOrderFragment;
import com.evtenor.activity.fragment.CompletedCampaignOrderFragment;
import com.evtenor.activity.fragment.UnParticipateCampaignOrderFragment;
import com.evtenor.activity.fragment.UnpaidCampaignOrderFragment;
import com.evtenor.dao.CampaignOrderListManager;

import java.util.ArrayList;

public class CampaignOrderListActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;

	private ViewPager pager;

	private ImageView backImage;

	private TextView titleText;

	private MyPagerAdapter pagerAdapter;

	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	private CampaignOrderListManager mManager;;

	/**
	 * Holds a colour resource id, not a resolved colour; changeColor resolves it through
	 * getResources() when it applies it to the tab text.
	 */
	private int currentColor = R.color.cr_title_bar_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_order_list);
		initView();
		initData();
	}

	public void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.viewPager);
		backImage = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		titleText = (TextView) findViewById(R.id.hf_base_text_title);
		titleText.setText("参与的活动");
		AllCampaignOrderFragment allCampaignOrderFragment = new AllCampaignOrderFragment();
		UnpaidCampaignOrderFragment unpaidCampaignOrderFragment = new UnpaidCampaignOrderFragment();
		UnParticipateCampaignOrderFragment unParticipateCampaignOrderFragment = new UnParticipateCampaignOrderFragment();
		CompletedCampaignOrderFragment completedCampaignOrderFragment = new CompletedCampaignOrderFragment();

		// Insertion order fixes each fragment's tab position, which must match the TITLES array in
		// MyPagerAdapter and the index sent to getOrderList.
		fragmentlist.add(allCampaignOrderFragment);
		fragmentlist.add(unpaidCampaignOrderFragment);
		fragmentlist.add(unParticipateCampaignOrderFragment);
		fragmentlist.add(completedCampaignOrderFragment);

		mManager = CampaignOrderListManager.getInstance(HFApplication
				.getContext());

	}

	public void initData() {

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragmentlist);
		pager.setAdapter(pagerAdapter);
		// Converts 4dp to pixels for the current screen, for example 8px at a density of 2.0, and
		// uses it as the gap between pages while swiping.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		changeColor(currentColor);

		// The listener only fires when the selection changes, so the first tab (index 0) is
		// requested explicitly, once the pager has made its pages at its first layout, so that
		// the first tab's fragment listens for the reply.
		setPageChangeListener();
		// 开始请求数据
		pager.post(new Runnable() {
			@Override
			public void run() {
				mManager.getOrderList(0);
			}
		});
	}

	private void changeColor(int newColor) {

		tabs.setTextColor(getResources().getColor(newColor));

		currentColor = newColor;
	}

	/**
	 * Serves the prebuilt fragments from the shared list instead of creating new ones per
	 * position. getCount follows the list size, while getPageTitle indexes the fixed four-entry
	 * TITLES array, so a fifth fragment would throw when its title is asked for.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = { "全部", "待付款", "待参与", "已完成" };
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

	public void setPageChangeListener() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

				// The tab position goes to the manager unchanged, so reordering fragmentlist
				// changes which list each tab requests.
				mManager.getOrderList(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
