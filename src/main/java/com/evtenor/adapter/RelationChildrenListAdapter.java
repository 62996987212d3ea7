/*
 * Shows ChildInfo entries as rows with avatar, name, account id and mobile number. setList
 * replaces the list and redraws at once. getView binds each row through a cached ViewHolder and
 * either loads the avatar through HFinalBitmap or falls back to a bundled default image.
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
import com.evtenor.model.ChildInfo;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class RelationChildrenListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setList is called.
	 */
	private List<ChildInfo> list = new ArrayList<>();
	private Context mContext;
	private String TAG = getClass().getSimpleName();
	private HFinalBitmap mFinalBitMap;

	public RelationChildrenListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mFinalBitMap = HFinalBitmap.create(mContext);

	}

	/**
	 * Keeps the given list object itself rather than copying it, then redraws every visible row.
	 */
	public void setList(List<ChildInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public List<ChildInfo> getList() {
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
		ViewHolder holder = null;
		ChildInfo child = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.children_info_item, null);
			holder.ivChildAvatar = (ImageView) convertView
					.findViewById(R.id.iv_child_avatar);
			holder.tvChildName = (TextView) convertView
					.findViewById(R.id.tv_child_name);
			holder.tvChildId = (TextView) convertView
					.findViewById(R.id.tv_child_id);
			holder.tvChildMobile = (TextView)convertView.findViewById(R.id.tv_child_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvChildName.setText(child.getUserName());
		// The account id is shown after a fixed label prefix.
		holder.tvChildId.setText("账号:" + child.getUserId());
		holder.tvChildMobile.setText(child.getUserMobile());
		// getUserIcon is numeric, and 0 counts as no avatar. Any other value is converted to a
		// string and requested as HEAD_PHOTO_GET.
		if (child.getUserIcon() != 0) {
			// One edge size from PictureSizeUtil.getPix(120) is passed as both width and height,
			// so the request is square.
			int pix = PictureSizeUtil.getPix(120);
			// 展示图片
			mFinalBitMap.display(holder.ivChildAvatar,
					String.valueOf(child.getUserIcon()), pix, pix,
					ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			// Setting the default here also clears an avatar left over from a recycled row.
			holder.ivChildAvatar.setImageResource(R.drawable.hf_defult_head);
		}

		return convertView;
	}

	static final class ViewHolder {
		ImageView ivChildAvatar;
		TextView tvChildName;
		TextView tvChildId;
		TextView tvChildMobile;
	}

}
