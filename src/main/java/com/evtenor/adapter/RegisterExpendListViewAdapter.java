/*
 * Feeds an ExpandableListView from a list of RegisterSelectBean groups. Each bean supplies its
 * group name, its child count, its child strings by index and an expansion flag. setReisterList
 * has to run before the list asks for counts, because every count and lookup reads mReisterList
 * directly. Group rows and child rows are inflated once and then reused through a holder kept in
 * the row's tag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.RegisterSelectBean;

import java.util.List;

public class RegisterExpendListViewAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing data. It is null until setReisterList runs, and that setter keeps the caller's list
	 * object itself.
	 */
	private List<RegisterSelectBean> mReisterList;	
	
	public RegisterExpendListViewAdapter (Context con){
		this.mContext = con;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	

	public List<RegisterSelectBean> getReisterList() {
		return mReisterList;
	}
	
	/**
	 * No notifyDataSetChanged call here, so a caller that swaps data on a list already on screen
	 * refreshes it separately.
	 */
	public void setReisterList(List<RegisterSelectBean> mReisterList) {
		this.mReisterList = mReisterList;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return mReisterList.get(groupPosition).getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mReisterList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mReisterList.size();
	}

	/**
	 * Ids are plain positions and change whenever groups move, which matches hasStableIds
	 * returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mReisterList.get(groupPosition).getSingleContant(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		RegisterSelectBean select =mReisterList.get(groupPosition);
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.register_first_group_item, null);
			groupHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.register_expend_group_item_text);
			groupHolder.indicator = (ImageView) convertView
					.findViewById(R.id.register_expend_group_item_img);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		
		// 根据展开状态切换指示图标
		if (!select.isExpend()) {
			groupHolder.indicator.setImageResource(R.drawable.hf_next_icon);
		} else {
			groupHolder.indicator.setImageResource(R.drawable.hf_down_icon);
		}
		
		
		groupHolder.tvGroupName.setText(select.getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHodler hodler = null;
		// The child text comes from getSingleContant by index. childPosition runs from 0 to that
		// group's getChildCount minus one.
		String child=mReisterList.get(groupPosition).getSingleContant(childPosition);
		if (convertView == null) {
			hodler = new ChildViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.register_first_child_item, null);
			hodler.tvChildName = (TextView) convertView
					.findViewById(R.id.register_expend_child_item_text);
			convertView.setTag(hodler);
		} else {
			hodler = (ChildViewHodler) convertView.getTag();
		}
		
		hodler.tvChildName.setText(child);
		return convertView;

	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holders cache the findViewById results, so a reused row skips the lookups.
	 */
	static class ChildViewHodler {
		TextView tvChildName;
	}
	
	static class GroupViewHolder {

		TextView tvGroupName;
		ImageView indicator;
	}
	
}
