/*
 * Shows a list of event members, each row holding a name and an avatar loaded through
 * HFinalBitmap, and reuses recycled rows through a ViewHolder. setList swaps in a new list and
 * refreshes the view, and getCount, getItem and getView all read that list, so it must not be
 * null.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.EventMemberModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**  
 * 联系人列表适配器

 */  
public class EventMemberListAdapter extends BaseAdapter {
	private String TAG = this.getClass().getSimpleName();

	private Context mContext;
	/**
	 * Starts as an empty list; setList replaces the reference without copying it, so later changes
	 * to the caller's list show up at the next refresh.
	 */
	private List<EventMemberModel> list;
	private OnSchoolSelectListener listener;
	private HFinalBitmap mFinalBitMap;

	public EventMemberListAdapter(Context context) {
		this.list = new ArrayList<EventMemberModel>();
		this.mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	public void setList(List<EventMemberModel> lists) {
		list = lists;
		notifyDataSetChanged();
	}

	public List<EventMemberModel> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final EventMemberModel mEventMemberModel = list.get(position);
		ViewHolder holder = null;

		// Inflates the row and caches its two views only for a new row; a recycled row brings its
		// holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.member_list_item, null);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(mEventMemberModel.getName());
        // An icon value of 0 means no avatar; otherwise the number is passed as a string key to
        // HFinalBitmap with a square size from PictureSizeUtil.getPix(120) and the HEAD_PHOTO_GET
        // type. Both branches set the image, so a recycled row does not simply keep the previous
        // member's picture.
        if (mEventMemberModel.getUserIcon() != 0) {
			int iconSize = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivAvatar, String.valueOf(mEventMemberModel.getUserIcon()), iconSize, iconSize, ResUrlType.HEAD_PHOTO_GET, true);
        }else {
            // 没有用户头像，则使用默认的头像
            holder.ivAvatar.setImageResource(R.drawable.hf_defult_head);
        }

		return convertView;
	}

	static final class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
	}

	public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSchoolSelectListener {
		void onSchoolSelect(int position, boolean isChecked);
	}
}
