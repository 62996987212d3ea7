/*
 * Displays baby photo thumbnails as square cells about a third of the screen wide, each loaded by
 * HFinalBitmap from the photo id. When built with isLater true it shows at most the first ten
 * photos; otherwise it shows all of them. Tapping a cell opens BabyMonthBigPhotoActivity with a
 * BabyMonthInfo that carries the 1-based position and the list. setList does not redraw by itself.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.activity.BabyMonthBigPhotoActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/***
 * 宝宝书相册
 *
 */

public class BabyThumAdapter extends BaseAdapter {
	private Context context;
	private HFinalBitmap mHfinalBitmap;
	private List<BabyPhotoInfoModel> mListBaby;

	public void setList(List<BabyPhotoInfoModel> mList) {
		this.mListBaby = mList;
	}

	private List<BabyPhotoInfoModel> mBigListBaby;
	/**
	 * When true, getCount caps the grid at ten cells.
	 */
	private boolean isLater;
	
	public BabyThumAdapter(Context context, boolean isLater) {
		super();
		this.context = context;
		this.isLater = isLater;
		mHfinalBitmap = HFinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		if (mListBaby != null) {
			if (!isLater) {
				return mListBaby.size();
			} else {
				// For example, with isLater true, 25 photos give 10 cells and 7 photos give 7.
				if (mListBaby.size() < 10) {
					return mListBaby.size();
				} else {
					return 10;
				}
			}
		}

		return 0;

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.baby_thum_item, null);
			viewHolder.img = (ImageView) view
					.findViewById(R.id.baby_thum_item_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		// Cell side: the screen width minus 16dp, divided by three. It is used as both width and
		// height so each cell is square, and it is also passed as the requested image size below.
		int with = (HFUtil.getScreenResolutionWidth(context) - ViewUtils
				.dip2px(context, 16)) / 3;
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				with, with);

		viewHolder.img.setLayoutParams(mLayoutParams);

		// The image is loaded only when the position lies inside the current list; otherwise the
		// reused view keeps its earlier image.
		if (position < mListBaby.size()) {
			mHfinalBitmap.classDisplay(viewHolder.img, ""
					+ mListBaby.get(position).getPhotoId(), with, with,
					ResUrlType.BABY_GET, true);
		}
		viewHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						BabyMonthBigPhotoActivity.class);
				mBigListBaby = new ArrayList<>();
				// 防止集合操作越界
				if (isLater && mListBaby.size() > 10) {
					for (int i = 0; i < getCount(); i++) {
						mBigListBaby.add(mListBaby.get(i));
					}
				} else {
					mBigListBaby = mListBaby;
				}
				// position + 1 makes the index 1-based. The whole of mListBaby is passed,
				// including photos past the tenth when the grid is capped.
				intent.putExtra("info", new BabyMonthInfo(position + 1,
						mListBaby));
				context.startActivity(intent);
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView img;
	}
}
