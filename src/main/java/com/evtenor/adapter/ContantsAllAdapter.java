/*
 * Drives an expandable roster whose data is a list of RosterGroupModel set through
 * setGroupSortsList. Each group row shows a name, an expand indicator and an optional checkbox,
 * and each child row shows a contact's name, avatar and checkbox. Group checkbox changes are
 * written into the group model and passed to the OnGroupCheckBoxSelectChangeListener. A tap on
 * that box also sets the static isGroupCancle flag. Groups of type 4 hide their whole group row;
 * their children get an invisible checkbox and a channel icon when no avatar url is set.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContantsAllAdapter extends BaseExpandableListAdapter{
	private String TAG = getClass().getSimpleName();
	/**
	 * Has no default value, so setGroupSortsList must be called before the list view asks for
	 * counts.
	 */
	private List<RosterGroupModel> mGroupSortsList;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private OnGroupCheckBoxSelectChangeListener cbChangeListener;
	private HFinalBitmap mFinalBitMap;
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	private List<RosterModel> tempContants;
	/**
	 * Static, so one flag is shared by every adapter instance; within this class it is only ever
	 * set to true, in the group checkbox click handler.
	 */
	public  static boolean isGroupCancle;//组checkbox被点击过的标记
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupSortsList.get(groupPosition).getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupSortsList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupSortsList.size();
	}

	@Override
	public boolean hasStableIds() {//整个adapter的id是否稳定，当调用notifyDataSetChanged方法时，该id是否会随着数据的改变而改变，一般返回false
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child lookups go through the group model, so getChildrenCount and getChild agree only as
		// long as getChildCount matches what getSingleContant can return.
		return mGroupSortsList.get(groupPosition).getSingleContant(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {	//那些子项可以被选择进行点击的，一般是返回true
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition,boolean isExpanded, View convertView, ViewGroup parent) {
		RosterGroupModel mGroupModel = mGroupSortsList.get(groupPosition);
		tempContants = new ArrayList<RosterModel>();
		
		// A new row is inflated on every call and convertView is not reused, so each group row
		// gets its own holder, listeners and initial checkbox state.
		GroupViewHolder holder = new GroupViewHolder();
		convertView = mLayoutInflater.inflate(R.layout.contants_fragment_all_group_item, null);
		holder.tvGroupName = (TextView) convertView.findViewById(R.id.contants_all_groupName);
		holder.cBGroup = (CheckBox) convertView.findViewById(R.id.contants_all_group_checkbox);
		holder.indicator = (ImageView) convertView.findViewById(R.id.contants_all_group_indicator);
		holder.allSumRel = (RelativeLayout) convertView.findViewById(R.id.constants_all_sum_rel);
		
		convertView.setTag(holder);
		
		holder.tvGroupName.setText(mGroupModel.getRosterGroupName());
		
		// The arrow follows the model's isExpend flag, not the isExpanded argument the list view
		// passes in.
		if(mGroupModel.isExpend()){
			holder.indicator.setImageResource(R.drawable.hf_contants_icon_down);
		}else{
			holder.indicator.setImageResource(R.drawable.hf_contants_icon_up);
		}
		
		if(mGroupModel.getGroupType() == 4){//通道类型
			convertView.setVisibility(View.GONE);
			holder.tvGroupName.setVisibility(View.GONE);
			holder.indicator.setVisibility(View.GONE);
			holder.cBGroup.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
			holder.tvGroupName.setVisibility(View.VISIBLE);
			holder.indicator.setVisibility(View.VISIBLE);
			
			//判断是否有checkbox 
			if(mGroupModel.isCbGone()){
				holder.cBGroup.setVisibility(View.GONE);
			}else{
				holder.cBGroup.setVisibility(View.VISIBLE);
			}
			
		}
		
		// onClick runs only when the user taps the box, so isGroupCancle is raised for taps and
		// not for the programmatic setChecked further down.
		holder.cBGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isGroupCancle = true;
			}
		});
		
		//全部的checkBox状态改变监听
		holder.cBGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
				Log.e(TAG, "position的数据是什么"+groupPosition);
				mGroupSortsList.get(groupPosition).setChecked(isChecked);
				cbChangeListener.onGroupCheckBoxChange(groupPosition, isChecked);
			}
		});
		// Called after the change listener is attached, so if the new box's initial state differs
		// from the model, the listener runs and onGroupCheckBoxChange is called during binding.
		holder.cBGroup.setChecked(mGroupSortsList.get(groupPosition).isChecked());
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		Log.e(TAG, groupPosition + "+走了么"+ childPosition);
		RosterGroupModel mSingleModel = mGroupSortsList.get(groupPosition);
		RosterModel mContant = mSingleModel.getSingleContant(childPosition);
		
		ChildViewHodler hodler;
		// Unlike group rows, child rows reuse convertView and its ChildViewHodler.
		if (convertView == null) {
			hodler = new ChildViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.contants_fragment_all_child_item, null);
			hodler.tvChildName = (TextView) convertView.findViewById(R.id.contants_all_child_Name);
			hodler.cBChild = (CheckBox) convertView.findViewById(R.id.contants_all_child_checkbox);
			hodler.imgAvatar = (ImageView) convertView.findViewById(R.id.contants_all_child_img);
			hodler.divider = (View) convertView.findViewById(R.id.item_divider);
			hodler.divider.setTag(childPosition);
			convertView.setTag(hodler);
		} else {
			hodler = (ChildViewHodler) convertView.getTag();
		}
		
		//第一组的最后一项分割线加高，其余为细线
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hodler.divider.getLayoutParams();
		// Only the last child of group 0 gets a 20-pixel divider; with 5 children in group 0,
		// childPosition 4 with isLastChild true gets height 20 and every other child gets 1. The
		// else branch must reset the height because a recycled row may still carry 20.
		if(groupPosition == 0 && childPosition == mGroupSortsList.get(0).getChildCount() - 1 && isLastChild){
			Log.e(TAG, groupPosition + "+走了么"+ "111" + childPosition);
			layoutParams.height = 20;
			hodler.divider.setLayoutParams(layoutParams);
		}else{
			layoutParams.height = 1;
			hodler.divider.setLayoutParams(layoutParams);
		}
		
		// INVISIBLE keeps the checkbox's space, so child rows of type 4 keep the same layout width
		// as the rest.
		if(mSingleModel.getGroupType() == 4){//通道类型
			hodler.cBChild.setVisibility(View.INVISIBLE);
		}else{
			hodler.cBChild.setVisibility(View.VISIBLE);
		}
		
		// The child checkbox only shows the model state; this adapter attaches no change listener
		// to it.
		hodler.cBChild.setChecked(mContant.isChecked());
		hodler.tvChildName.setText(mContant.getName());
		// A null url or the string "0" counts as no avatar and falls back to a drawable that
		// depends on the group type.
		if (mContant.getIconUrl() != null && !mContant.getIconUrl().equals("0")) {
			Log.e(TAG, mContant.getIconUrl()+"...."+groupPosition+" childPosition.."+childPosition+mContant.getName());
			int size = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(hodler.imgAvatar, mContant.getIconUrl(), size, size, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			if(mSingleModel.getGroupType() == 4){//通道类型
				hodler.imgAvatar.setImageResource(R.drawable.channel_list_icon);
			}else{
				hodler.imgAvatar.setImageResource(R.drawable.hf_defult_head);
			}
		}
		return convertView;
	}
	
	static class GroupViewHolder {
		RelativeLayout allSumRel;
		TextView tvGroupName;
		CheckBox cBGroup;
		ImageView indicator;
	}

	static class ChildViewHodler {
		TextView tvChildName;
		CheckBox cBChild;
		ImageView imgAvatar;
		View divider;
	}
	
	/**
	 * The inflater and image loader are built once here and shared by all group and child rows.
	 */
	public ContantsAllAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mFinalBitMap = HFinalBitmap.create(context);
	}
	
	public void setCbChangeListener(OnGroupCheckBoxSelectChangeListener cbChangeListener) {
		this.cbChangeListener = cbChangeListener;
	}

	public List<RosterGroupModel> getGroupSortsList() {
		return mGroupSortsList;
	}
	
	public void setGroupSortsList(List<RosterGroupModel> mGroupSortsList) {
		this.mGroupSortsList = mGroupSortsList;
		notifyDataSetChanged();
	}

	public interface OnGroupCheckBoxSelectChangeListener {
		void onGroupCheckBoxChange(int position, boolean isCheked);
	}
}
