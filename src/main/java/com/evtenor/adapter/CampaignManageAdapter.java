/*
 * Builds ListView rows for campaigns in a management list, showing the subject, start date, a
 * state label and a poster. Each row also has a participant area that opens
 * ParticipantManageActivity for that campaign's eventId. Rows reuse the ViewHolder kept in the
 * convertView tag, and all the shown fields plus the click handler are set again on every getView.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.ParticipantManageActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.EventItem;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class CampaignManageAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();
	private List<EventItem> list = new ArrayList<EventItem>();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;


	public CampaignManageAdapter(Context context) {
		super();
		this.mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	/**
	 * Keeps the caller's list reference, which getList returns, and redraws.
	 */
	public void setList(List<EventItem> list) {
		this.list = list;
		notifyDataSetChanged();
	};

	public List<EventItem> getList() {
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
		final EventItem mContent = list.get(position);
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.campaign_manage_list_item, null);
			vh.ivCampaignPoster = (ImageView) convertView.findViewById(R.id.iv_poster);
			vh.tvCampaignName = (TextView) convertView.findViewById(R.id.tv_campaign_name);
			vh.tvStartTime = (TextView) convertView.findViewById(R.id.tv_campaign_date);
			vh.tvCampaignStatus = (TextView) convertView.findViewById(R.id.tv_campaign_status);
			vh.rlParticipantManage = (RelativeLayout) convertView.findViewById(R.id.rl_participant_manage);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tvCampaignName.setText(mContent.getSubject());

		long time = mContent.getBeginTime();
		String startTime = DateUtils.getLongToDay(time);

		// The begin time, not the end time, is formatted and shown with a start suffix.
		vh.tvStartTime.setText(startTime + "开始");

		// States 0, 1 and 2 map to not started, started and ended. Any other value leaves the
		// label as it was, which on a recycled row is the previous item's text.
		if (mContent.getState() == 0) {
			vh.tvCampaignStatus.setText("未进行");
		} else if (mContent.getState() == 1) {
			vh.tvCampaignStatus.setText("已开始");
		} else if (mContent.getState() == 2) {
			vh.tvCampaignStatus.setText("已结束");
		}

		if (mContent.getBannerId() != 0) {

			int picSize = PictureSizeUtil.getPix(120);
			// The poster is requested at a 2:1 size: twice picSize wide and picSize tall.
			mFinalBitMap.display(vh.ivCampaignPoster, String.valueOf(mContent.getBannerId()), picSize * 2, picSize, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			vh.ivCampaignPoster.setImageResource(R.drawable.campaign_defult_poster);
		}

		// A new listener is attached on every bind and replaces the old one. It captures this
		// row's item, so a recycled row opens the event it currently shows.
		vh.rlParticipantManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Intent intent = new Intent();
				intent.setClass(HFApplication.getContext(), ParticipantManageActivity.class);
				// The campaign's id is passed under the key "eventId", and the activity is started
				// from the adapter's context.
				intent.putExtra("eventId", mContent.getEventId());
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView tvCampaignName;
		TextView tvStartTime;
		ImageView ivCampaignPoster;
		TextView tvCampaignStatus;
		RelativeLayout rlParticipantManage;

	}

	private OnSchoolSelectListener listener;

	public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSchoolSelectListener {
		public void onSchoolSelect(int position, boolean islistEmpty);
	}
}
