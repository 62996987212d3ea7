/*
 * Supplies the rows of a system-message list and picks one of three row layouts from each
 * message's type: type 3 gets one layout, type 2 another, and every other type a third.
 * getItemViewType maps types to the same three buckets, so a recycled view always has the layout
 * that getView expects. getView inflates a layout once, caches its child views in a ViewHolder
 * stored as the view's tag, and then fills the text, avatar, time and red dot for the row's type.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: NotifyListAdapter.java
 * @Package com.evtenor.adapter
 */
public class NotifyListAdapter extends BaseAdapter {
	
	private String TAG = this.getClass().getSimpleName();
	
	
	private Context mContext;
	/**
	 * Starts empty, but setList swaps in the caller's list, which may be null; getCount covers the
	 * null case by reporting no rows.
	 */
	private List<SysMessageModel> mList = new ArrayList<SysMessageModel>();
	private HFinalBitmap mFinalBitmap ; 
	
	public NotifyListAdapter( Context context) {
		this.mContext = context;
		mFinalBitmap = HFinalBitmap.create(mContext);
	}

	
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return 0;
	}

	// One view type per layout, so recycled views always carry the matching holder fields
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for type 3, 1 for type 2 and 2 for everything else, matching the three layout
		// branches in getView.
		int msgType = mList.get(position).getMsgType();
		if (msgType == 3) {
			return 0;
		} else if (msgType == 2) {
			return 1;
		}
		return 2;
	}
	
	
	/**
	 * Keeps the caller's list reference and triggers no refresh, so the list view redraws only
	 * after notifyDataSetChanged is called.
	 */
	public void setList(List<SysMessageModel> list){
		this.mList = list;		
	}
	/**
	 * Returns the live list, so edits made through it change what the adapter shows.
	 */
	public List<SysMessageModel> getmList(){
  return mList;		
	}
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		SysMessageModel messageModel = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();	
			if (messageModel.getMsgType() == 3) {  //考勤类型
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chat_item_kq, null);
				holder.tvNotifyItemDate = (TextView) convertView
						.findViewById(R.id.tv_notify_date);
				
			}else  if (messageModel.getMsgType() == 2) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chat_item_sys_msg, null);
				holder.tvNotifyItemDate = (TextView) convertView
						.findViewById(R.id.tv_notify_date);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.notify_item_title);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chat_item_home_work, null);
				holder.ivUserIcon= (ImageView) convertView
						.findViewById(R.id.chat_notify_icon);
				holder.tvNotifyFromUser = (TextView) convertView
						.findViewById(R.id.notify_from_user);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.notify_item_title);
			}
			// Time, content and red dot are looked up in all three layouts; fields a layout lacks
			// stay null in the holder.
			holder.tvNotifyItemTime = (TextView) convertView
					.findViewById(R.id.tv_notify_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.notify_item_content);
			holder.ivRedDot = (ImageView) convertView
					.findViewById(R.id.red_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (messageModel != null) {

			holder.tvContent.setText(messageModel.getMsgContent());
			switch (messageModel.getMsgType()) {
			case 1:
				if (messageModel.getUserIcon() != 0) {
					// The avatar is requested at twice the scaled width by that width.
					int w = PictureSizeUtil.getPix(120);
					mFinalBitmap.display(holder.ivUserIcon,String.valueOf(messageModel.getUserIcon()),w*2,w,ResUrlType.HEAD_PHOTO_GET,true);
				}else {
					holder.ivUserIcon.setImageResource(R.drawable.hf_defult_head);
				}
				holder.tvTitle.setText(messageModel.getMsgTitle());
				// The sender name shows only for a nonzero sender id with a non-empty name;
				// otherwise the text is cleared so a recycled row does not keep the previous
				// sender.
				if (messageModel.getFromId() != 0 && !TextUtils.isEmpty(messageModel.getUserName())) {
					holder.tvNotifyFromUser.setText(messageModel.getUserName());
				}else {
					holder.tvNotifyFromUser.setText("");
				}
				holder.tvNotifyItemTime.setText(DateUtils.getLongToSysMsgTime(messageModel.getMsgTime()));
				break;

			case 5:
				if (messageModel.getUserIcon() != 0) {
					int w = PictureSizeUtil.getPix(120);
					mFinalBitmap.display(holder.ivUserIcon,String.valueOf(messageModel.getUserIcon()),w*2,w,ResUrlType.HEAD_PHOTO_GET,true);
				}else {
					holder.ivUserIcon.setImageResource(R.drawable.hf_defult_head);
				}
				holder.tvTitle.setText(messageModel.getMsgTitle());
				
				if (messageModel.getFromId() != 0 && !TextUtils.isEmpty(messageModel.getUserName())) {
					holder.tvNotifyFromUser.setText(messageModel.getUserName());
				}else {
					holder.tvNotifyFromUser.setText("");
				}
				
				holder.tvNotifyItemTime.setText(DateUtils.getLongToSysMsgTime(messageModel.getMsgTime()));
				break;
			case 2:
				holder.tvTitle.setText(messageModel.getMsgTitle());
				String date = DateUtils.getLongToSysMsgDate(messageModel.getMsgTime());
				// The formatted string's first ten characters go to the date view and its last
				// five to the time view, so the string must be at least ten characters long or
				// substring throws.
				String tvDate =  date.substring(0, 10);
				String tvTime =  date.substring(date.length() - 5, date.length());
				holder.tvNotifyItemDate.setText(tvDate);
				holder.tvNotifyItemTime.setText(tvTime);
				break;
			case 3:
				String timeChat = DateUtils.getLongToSysMsgDate(messageModel.getMsgTime());
				String tvDateChat =  timeChat.substring(0, 10);
				String tvTimeChat =  timeChat.substring(timeChat.length() - 5, timeChat.length());
				holder.tvNotifyItemDate.setText(tvDateChat);
				holder.tvNotifyItemTime.setText(tvTimeChat);
				break;
			}

			// INVISIBLE hides the dot but keeps its space, so the row layout does not shift
			// between read and unread.
			if (messageModel.isRead()) { //已读
			holder.ivRedDot
			.setVisibility(View.INVISIBLE);
			}else {
				holder.ivRedDot
				.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	
	 /**
	  * Holds only the views of the layout it was created for; types 0 and 1 leave the icon and
	  * sender fields null.
	  */
	 static final class ViewHolder {
		TextView tvNotifyItemDate;
		TextView tvNotifyItemTime;
		TextView tvTitle;
		TextView tvContent;
		TextView tvNotifyFromUser;
		ImageView ivRedDot;
		ImageView ivUserIcon;
		
	}
}
