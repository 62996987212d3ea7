/*
 * Lists kindergarten entries for picking a school, with a logo, name and address on each row.
 * setList stores the list without a redraw, so the caller triggers notifyDataSetChanged. getCount
 * swaps a null list for an empty one, which gives zero rows before any data arrives. getView binds
 * each row through a cached holder and loads the logo through HFinalBitmap.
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
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校时的adapter
 */
public class SchoolSelectAdapter extends BaseAdapter {

	private HFinalBitmap mFinalBitMap;
	
	private LayoutInflater mLayoutInflater;
	private String TAG = getClass().getSimpleName();
	/**
	 * Null until setList runs or until getCount replaces it with an empty list.
	 */
	private List<KindergartenModel> mList;
	
	public SchoolSelectAdapter(Context con){
		this.mFinalBitMap = HFinalBitmap.create(con);
		mLayoutInflater = LayoutInflater.from(con);
	}
	
	public void setList(List<KindergartenModel> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A view attached before setList sees zero rows here, so getView and getItem are not
		// reached.
		if (mList == null)
			mList = new ArrayList<KindergartenModel>();
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		KindergartenModel mKindergartenModel = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.login_school_select_item,
					null);
			viewHolder.logoImg = (ImageView) convertView
					.findViewById(R.id.login_school_img_icon);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.login_school_name);
			viewHolder.tvAdress = (TextView) convertView
					.findViewById(R.id.login_school_adress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A 56-unit logo edge converted by PictureSizeUtil is used for both dimensions.
		int pix = PictureSizeUtil.getPix(56);
		// A null or empty logo URI falls back to the bundled default head image. That fallback
		// also overwrites any logo left on a recycled row.
		if (!TextUtils.isEmpty(mKindergartenModel.getLogoUri())) {
			this.mFinalBitMap.display(viewHolder.logoImg, mKindergartenModel.getLogoUri(),
					pix, pix, ResUrlType.COVER_GET);
		} else {
			// 展示本地图片
			viewHolder.logoImg.setImageResource(R.drawable.hf_defult_head);
		}
		
		// Name and address are set on every bind, so reused rows never show stale text.
		viewHolder.tvName.setText(mKindergartenModel.getName());
		viewHolder.tvAdress.setText(mKindergartenModel.getAdress());
		return convertView;
	}
	static class ViewHolder{
		ImageView logoImg;
		TextView tvName;
		TextView tvAdress;
	}
	

}
