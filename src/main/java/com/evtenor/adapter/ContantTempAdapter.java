/*
 * Shows a flat list of temporary contacts, one RosterModel name per row, reusing rows through a
 * ViewHolder kept in the view tag; setContantList replaces the list and triggers a redraw.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.RosterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 暂时联系人adapter
 *
 */
public class ContantTempAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Empty until setContantList is called, so no rows render; the setter keeps the caller's list
	 * itself rather than a copy.
	 */
	private List<RosterModel> mContantList = new ArrayList<RosterModel>();//暂时联系人集合
	
	public ContantTempAdapter(Context context){
		this.mContext = context;
	}
	
	public void setContantList(List<RosterModel> mContantList) {
		this.mContantList = mContantList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContantList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Read before the recycle check so fresh and reused rows bind the same model.
		RosterModel rostModel = mContantList.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contants_fragment_temp_item, null);
			holder.userName = (TextView) view.findViewById(R.id.contants_temp_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.userName.setText(rostModel.getName());
		return view;
	}

	static class ViewHolder {
		TextView userName;
	}
	
	
}
