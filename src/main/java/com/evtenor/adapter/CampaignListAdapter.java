/*
 * Builds ListView rows for EventItem campaigns, showing the publisher's name and avatar, the
 * subject, the end date, the location, the lowest fee and an optional poster. getView reuses a
 * convertView together with the ViewHolder stored in its tag, then sets every field again so a
 * recycled row keeps nothing from its previous item. Images load through HFinalBitmap by numeric
 * id. An id of 0 selects the default avatar or hides the poster.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.EventItem;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignListAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();
	private List<EventItem> list = new ArrayList<EventItem>();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;

	public CampaignListAdapter(Context context) {
		super();
		this.mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
	}

	/**
	 * Stores the given list reference, which getList then returns, and redraws every row.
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
		// Row ids are just positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		final EventItem mContent = list.get(position);
		// Views are looked up only when a new row is inflated. A recycled row gets its holder back
		// from the tag.
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.campaign_list_item, null);
			vh.ivPublisherAvatar = (ImageView) convertView.findViewById(R.id.iv_publisher_avatar);
			vh.ivCampaignPoster = (ImageView) convertView.findViewById(R.id.iv_campaign_poster);
			vh.tvPublisherName = (TextView) convertView.findViewById(R.id.tv_publisher_name);
			vh.tvCampaignName = (TextView) convertView.findViewById(R.id.tv_campaign_name);
			vh.tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
			vh.tvCampaignAddress = (TextView) convertView.findViewById(R.id.tv_address);
			vh.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tvPublisherName.setText(mContent.getFromName());
		vh.tvCampaignName.setText(mContent.getSubject());

		long time = mContent.getEndTime();
		String dateTime = DateUtils.getLongToDay(time);

		vh.tvEndTime.setText(dateTime + "结束");

		vh.tvCampaignAddress.setText(mContent.getLocation());

		for (Integer entry : mContent.getFeeList()) {
			Log.e(TAG, "主题---" + mContent.getSubject() + "mContent.getFeeList().get(0)====" + entry);
		}
		// A row counts as free when it has exactly one fee equal to 0 or no fees at all. A list
		// such as [0, 500] goes to the else branch, where the minimum 0 shows "¥0元起".
		if (mContent.getFeeList().size() == 1 && mContent.getFeeList().get(0) == 0) {
			vh.tvAmount.setText("免费");
		} else if (mContent.getFeeList().size() == 0) {
			vh.tvAmount.setText("免费");
		} else {
			// 费用以分为单位，显示最低价（元）
			BigDecimal bd1 = new BigDecimal(Collections.min(mContent.getFeeList()));
			BigDecimal bd2 = new BigDecimal(100);
			DecimalFormat df = new DecimalFormat("#0.00");
			if (bd1.compareTo(BigDecimal.ZERO) == 0) {
				vh.tvAmount.setText("¥0元起");
			} else {
				vh.tvAmount.setText("¥" + df.format(bd1.divide(bd2)) + "元起");
			}

		}

		// An icon id of 0 means no avatar, so the bundled default head is shown.
		if (mContent.getFromIcon() != 0) {
			int picSize = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(vh.ivPublisherAvatar, String.valueOf(mContent.getFromIcon()), picSize, picSize, ResUrlType.HEAD_PHOTO_GET, true);

		} else {
			vh.ivPublisherAvatar.setImageResource(R.drawable.hf_defult_head);
		}

		// The poster width is the full screen width, since dip2px of 0 subtracts nothing, and the
		// height is that width divided by 1.5. For example, 1080 gives 720. The same size is
		// requested from the image loader.
		if (mContent.getBannerId() != 0) {
			vh.ivCampaignPoster.setVisibility(View.VISIBLE);
			int screenWidth = ViewUtils.getScreenWidth(mContext);
			ViewGroup.LayoutParams param = vh.ivCampaignPoster.getLayoutParams();
			param.width =  screenWidth - ViewUtils.dip2px(mContext, 0);
			param.height = (int) ((screenWidth - ViewUtils.dip2px(mContext, 0)) / 1.5);

			vh.ivCampaignPoster.setLayoutParams(param);
			mFinalBitMap.display(vh.ivCampaignPoster, String.valueOf(mContent.getBannerId()),param.width, param.height, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			// GONE collapses the poster's space and also undoes the VISIBLE set by an earlier bind
			// of a recycled row.
			vh.ivCampaignPoster.setVisibility(View.GONE);
		}

		return convertView;
	}

	static final class ViewHolder {
		ImageView ivPublisherAvatar;
		TextView tvPublisherName;
		TextView tvCampaignName;
		TextView tvEndTime;
		ImageView ivCampaignPoster;
		TextView tvCampaignAddress;
		TextView tvAmount;
	}

	private OnSchoolSelectListener listener;

	public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSchoolSelectListener {
		public void onSchoolSelect(int position, boolean islistEmpty);
	}
}
