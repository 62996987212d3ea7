/*
 * Lists notification type labels, one row each, and reports the tapped row's position to an
 * OnTypeClickListener. setList replaces the data and refreshes the view at once, and rows reuse
 * views through a ViewHolder kept in the view's tag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.NotifyTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: NotifyTypeAdapter.java
 * @Package com.evtenor.adapter
 */
public class NotifyTypeAdapter extends BaseAdapter {
	private OnTypeClickListener listener;
	
	private List<NotifyTypeModel> list = new ArrayList<NotifyTypeModel>();
	private Context mContext;
	
	
	/**
	 * Stores the caller's list, not a copy, and calls notifyDataSetChanged so the new rows appear
	 * right away.
	 */
	public void setList(List<NotifyTypeModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public NotifyTypeAdapter(Context context) {
		this.mContext = context;
	}

	
	public int getCount() {
		return list.size();
	}

	
	public Object getItem(int position) {
		return list.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		NotifyTypeModel notifyTypeModel = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notify_type_item, null);
			holder.tvNotifyType = (TextView) convertView
					.findViewById(R.id.notify_type_tv);
			holder.llNotifyType=(LinearLayout)convertView.findViewById(R.id.notify_type_ll)	;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvNotifyType.setText(notifyTypeModel.getNotifyType());
		// The listener is attached again on every bind so a recycled row reports its current
		// position.
		holder.llNotifyType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Used with no null check, so setOnTypeClickListener must run before any row can
				// be tapped.
				listener.onTypeClick(position);
			}
		});
		return convertView;
	}
	
	public void setOnTypeClickListener(OnTypeClickListener listener){
		this.listener = listener;
	}
	
	 static final class ViewHolder {
		TextView tvNotifyType;
		LinearLayout llNotifyType;
	}
	 
	 public interface OnTypeClickListener{
		 void onTypeClick(int position);
	 }
	
}
