/*
 * Lists the months in mListMonth as "year年month月" rows, with a marker shown for months flagged as
 * new. Tapping a row opens BabyMonthActivity with that month's model and a flag saying it came
 * from the baby fragment. It then dispatches an event asking the sliding layer to close.
 * setListMonth replaces the month list as a whole and redraws; getListMonth reads it back.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.BabyMonthActivity;
import com.evtenor.activity.BabyPublicPtoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BabySlidingAdapter extends BaseAdapter {
	private Context mContext;
	private ITitleLayoutListener titleLayoutListener;
    private BabyPhotoInfoDao mPhotoInfoDao;

	public List<BabyMonthModel> getListMonth() {
		return mListMonth;
	}

	
	public BabySlidingAdapter(Context context){
		mContext=context;
	}

	private  List<BabyMonthModel> mListMonth;
	public void setListMonth(List<BabyMonthModel> mListMonth) {
		this.mListMonth = mListMonth;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one so the view can be drawn before setListMonth is called;
		// after that, getListMonth returns this empty list rather than null.
		if (mListMonth==null) {
			mListMonth=new ArrayList<BabyMonthModel>();
		}
		return mListMonth.size();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int id) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;		
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.adapter_baby_sliding, null);
			holder.tvMonth=(TextView) view.findViewById(R.id.tv_month);
			holder.ivSelect=(ImageView) view.findViewById(R.id.iv_select);
			holder.llMonth=(LinearLayout) view.findViewById(R.id.ll_month);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			view=convertView;
		}
		holder.tvMonth.setText(mListMonth.get(position).getYear()+"年"+mListMonth.get(position).getMonth()+"月");
		// INVISIBLE rather than GONE keeps the marker's space, so the month labels stay aligned
		// whether or not a month is new.
		if (mListMonth.get(position).isNew()) {
			holder.ivSelect.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelect.setVisibility(View.INVISIBLE);
		}
		holder.llMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The list is read when the row is tapped, not when it was bound, so it is checked
				// again in case it has been replaced by an empty one.
				if (mListMonth != null && mListMonth.size() != 0) {
					Intent intent = new Intent(mContext,BabyMonthActivity.class);
					intent.putExtra("model", (Serializable)mListMonth.get(position));
					intent.putExtra(BabyPublicPtoActivity.FROM_WHERE, BabyPublicPtoActivity.IS_FROM_BABYFRAGMENT);
					mContext.startActivity(intent);
					EventCenter.dispatch(new Event(Source.BABY_CLOSE_SlIDING_LAYER));
				}
			}
		});
		
		return view;
	}

	static class ViewHolder {
		private LinearLayout llMonth;
		private TextView tvMonth;
		private ImageView ivSelect;
	}

}
