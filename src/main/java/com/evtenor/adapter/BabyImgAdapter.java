/*
 * Builds pager pages in code, each a FrameLayout with a full-size cover image and a month label
 * strip along the bottom. setPicList swaps the month list and notifies the pager. Because
 * getItemPosition answers POSITION_NONE, the pager then drops every page through destroyItem and
 * builds it again through instantiateItem. The page view itself is the key object, and
 * isViewFromObject compares it by identity.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.BabyMonthActivity;
import com.evtenor.activity.BabyPublicPtoActivity;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.util.List;

/**
 * 宝宝画报轮播: one page per month with photos, showing the month's cover photo and "year年month月".
 * Tapping a page opens that month.
 */
public class BabyImgAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Image loader built once per adapter from the same context and used by every page.
	 */
	private HFinalBitmap mFinalBitmap;
	private List<BabyMonthModel> mPicList;

	public BabyImgAdapter(Context context) {
		mContext = context;
		mFinalBitmap = HFinalBitmap.create(context);
	}

	/** Shows a new month list; a null list shows no pages. */
	public void setPicList(List<BabyMonthModel> picList) {
		mPicList = picList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPicList == null ? 0 : mPicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt whenever the list changes.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BabyMonthModel model = mPicList.get(position);
		FrameLayout page = new FrameLayout(mContext);
		ImageView cover = new ImageView(mContext);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cover.setBackgroundColor(Color.LTGRAY);
		// A cover id of 0 loads nothing, leaving the light-gray background as the placeholder.
		if (model.getCoverPhotoId() != 0) {
			// The photo id goes in as a string key, requested at full screen size under the baby
			// resource type.
			mFinalBitmap.classDisplay(cover, String.valueOf(model.getCoverPhotoId()),
					HFUtil.getScreenResolutionWidth(), HFUtil.getScreenResolutionHeight(), ResUrlType.BABY_GET);
		}
		page.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView month = new TextView(mContext);
		// No zero padding: month 3 gives "3月".
		month.setText(model.getYear() + "年" + model.getMonth() + "月");
		month.setTextColor(Color.WHITE);
		month.setTextSize(18);
		// Semi-transparent black behind white text keeps the label readable over any photo.
		month.setBackgroundColor(Color.parseColor("#66000000"));
		month.setGravity(Gravity.CENTER);
		page.addView(month, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// The listener captures this page's model, so a tap opens the month the page was built
		// for, with an extra marking the baby screen as the starting point.
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BabyMonthActivity.class);
				intent.putExtra("model", model);
				intent.putExtra(BabyPublicPtoActivity.FROM_WHERE, BabyPublicPtoActivity.IS_FROM_BABYFRAGMENT);
				mContext.startActivity(intent);
			}
		});
		// The page must be added to the container here and returned, since destroyItem later
		// removes that same object.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
