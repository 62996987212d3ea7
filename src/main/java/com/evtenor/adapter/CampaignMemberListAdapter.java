/*
 * Builds ListView rows for EventMemberModel entries, each showing a member's name, join time and
 * avatar. Rows reuse the ViewHolder kept in the convertView tag. The join time is formatted by
 * DateUtils.getLongToSysMsgTime. The avatar loads through HFinalBitmap as a square of
 * PictureSizeUtil.getPix(120), or falls back to the default head image when the icon id is 0.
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
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class CampaignMemberListAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();
	private List<EventMemberModel> list = new ArrayList<EventMemberModel>();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;


	public CampaignMemberListAdapter(Context context) {
		super();
		this.mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	/**
	 * Keeps the caller's list reference, which getList returns, and redraws every row.
	 */
	public void setList(List<EventMemberModel> list) {
		this.list = list;
		notifyDataSetChanged();
	};

	public List<EventMemberModel> getList() {
		return list;
	};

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
		final ViewHolder vh;
		final EventMemberModel mContent = list.get(position);
		// Inflation and view lookup happen only for new rows. Recycled rows take the holder back
		// from the tag.
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_event_member_list_item, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_item_time);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tvName.setText(mContent.getName());

		long time = mContent.getJoinTime();
		// The join time uses a different DateUtils formatter from the campaign lists.
		String dateTime = DateUtils.getLongToSysMsgTime(time);
		vh.tvTime.setText(dateTime);



		// Both branches set the image, so a recycled row never keeps the previous member's avatar.
		if (mContent.getUserIcon() != 0) {
			int picSize = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(vh.ivAvatar, String.valueOf(mContent.getUserIcon()), picSize, picSize, ResUrlType.HEAD_PHOTO_GET, true);

		} else {
			vh.ivAvatar.setImageResource(R.drawable.hf_defult_head);
		}

		return convertView;
	}

	/**
	 * Caches the three views found when the row was inflated.
	 */
	static final class ViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			TextView tvTime;
	}

	private OnSchoolSelectListener listener;

	public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSchoolSelectListener {
		public void onSchoolSelect(int position, boolean islistEmpty);
	}
}
