/*
 * Backs a single-choice list of classes, where each row shows a class name with a check icon. The
 * checked state lives on the ContactClassModel objects themselves, through isPublicPhotoChecked.
 * listSelected mirrors that state and holds at most one model. A tap first clears the flag on
 * every model. It then either leaves all of them unchecked, when the tapped row was already
 * checked, or checks only the tapped model. notifyDataSetChanged then rebinds the rows, and
 * getView repaints each icon and text color from its model's flag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级Adapter，单选
 */
public class SelectClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactClassModel> mClassNameModelList = new ArrayList<>();
	/**
	 * Holds zero or one model, because the click handler clears it before every add.
	 * getListSelected hands out this live list rather than a copy.
	 */
	private List<ContactClassModel> listSelected = new ArrayList<>();

	private static final String TAG = "SelectClassAdapter";

	public SelectClassAdapter(Context context) {
		mContext = context;
	}

	public List<ContactClassModel> getListSelected() {
		return listSelected;
	}

	/**
	 * Stores the caller's list reference as given. Flags already set on the new models appear as
	 * checked rows, but listSelected is not reset here, so it can still hold a model from an
	 * earlier list.
	 */
	public void setClassNameModelList(List<ContactClassModel> mClassNameModelList) {
		this.mClassNameModelList = mClassNameModelList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mClassNameModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassNameModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the row slot rather than the model when the
		// list changes.
		return position;
	}

	static class ViewHolder {
		ImageView imgSelect;
		TextView tvClassName;
		LinearLayout llSelectClass;
		View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_class_item, null);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.llSelectClass = (LinearLayout) convertView.findViewById(R.id.ll_select_class);
			holder.divider = (View) convertView.findViewById(R.id.select_divider);

			// This tag is set only when a row is first inflated, so a recycled row keeps the
			// position it was created for, not the one it currently shows.
			holder.llSelectClass.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactClassModel model = mClassNameModelList.get(position);
		holder.tvClassName.setText(model.getClassName());
		// A fresh listener is attached on every bind so that it captures this position's model and
		// holder, replacing the one a recycled row carried.
		holder.llSelectClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model.isPublicPhotoChecked()) {
					Log.e(TAG, "选中的班级是" + model.getClassName() + model.isPublicPhotoChecked());

					holder.imgSelect.setImageResource(R.drawable.selclass_normal);
					holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));
					// Clears every model's flag, the tapped one included, so tapping a checked row
					// leaves the whole list unchecked.
					setItemCheckStatus(false);

					if (listSelected.contains(model)) {
						listSelected.clear();
						Log.e(TAG, "还在么" + listSelected.contains(model));
					}
				} else {
					Log.e(TAG, "选中的班级是" + model.getClassName() + model.isPublicPhotoChecked());

					holder.imgSelect.setImageResource(R.drawable.selclass_selected);
					holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));

					// Unchecks all models before setting the tapped one, so exactly one flag ends
					// up true. For example, with B checked, tapping C leaves only C true.
					setItemCheckStatus(false);
					model.setPublicPhotoChecked(true);
					listSelected.clear();
					listSelected.add(model);
				}
				// Rebinds the visible rows so that a row that lost its check repaints from its
				// now-false flag.
				notifyDataSetChanged();
			}

		});
		// Hides the divider for the last row and shows it for every other row.
		if (position == mClassNameModelList.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// Repaints from the flag on every bind because a recycled row still shows the icon and
		// color of the item it last displayed.
		if (!model.isPublicPhotoChecked()) {
			holder.imgSelect.setImageResource(R.drawable.selclass_normal);
			holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.baby_image_descrip));

		} else {
			holder.imgSelect.setImageResource(R.drawable.selclass_selected);
			holder.tvClassName.setTextColor(mContext.getResources().getColor(R.color.cr_title_bar_bg));
		}
		return convertView;
	}

	/**
	 * Public, so callers can set or clear all flags at once, but listSelected is left as it was
	 * and may then disagree with the flags.
	 */
	public void setItemCheckStatus(boolean bSelected) {
		for (ContactClassModel model : mClassNameModelList) {
			model.setPublicPhotoChecked(bSelected);
		}
	}

}
