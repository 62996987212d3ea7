/*
 * Shows photos grouped by day: each row holds one date string from mDateList and a grid of that
 * date's photos taken from the map. Both setDateList and setDatePicList must be called before the
 * list is drawn, because getCount and getView read them without null checks. Every date in the
 * list also needs a map entry, because its size is read for the log. Neither setter redraws, so
 * callers have to call notifyDataSetChanged themselves.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BabyThum2Adapter extends BaseAdapter {
	private Context context;
	private HFinalBitmap mHfinalBitmap;
	private List<String> mDateList;
	private Map<String , ArrayList<BabyPhotoInfoModel>> map;
	private ArrayList<BabyPhotoInfoModel> list;
	
	
	public BabyThum2Adapter(Context context) {
		super();
		this.context = context;
		mHfinalBitmap=HFinalBitmap.create(context);
	}

	public void setDateList(List<String> mDateList) {
		this.mDateList = mDateList;
	}
	
	public void setDatePicList(Map<String, ArrayList<BabyPhotoInfoModel>>map){
		this.map=map;
	}
	
	@Override
	public int getCount() {
		return mDateList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder ;
		View view;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			view=View.inflate(context, R.layout.baby_thum2_item, null);
			viewHolder.date=(TextView)view.findViewById(R.id.baby_thum_tv);
			viewHolder.gv=(NoScrollGridView) view.findViewById(R.id.baby_thum_grid);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
			view=convertView;
		}
		// Width of one grid cell: the screen width less 12dp, split into three columns. For
		// example, 1080px at 3x density gives (1080 - 36) / 3 = 348.
		int with = (HFUtil.getScreenResolutionWidth(context)-ViewUtils.dip2px(context, 12))/3;
		LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(with, with);
		viewHolder.date.setText(mDateList.get(position));
		// A new inner adapter is built on every bind. isLater is false, so each day's grid shows
		// all of that day's photos rather than only the first ten.
		BabyThumAdapter adapter=new BabyThumAdapter(context,false);
		Log.e("当月照片张数", mDateList.get(position)+"日照片张数是"+map.get(mDateList.get(position)).size());
		adapter.setList(map.get(mDateList.get(position)));
		viewHolder.gv.setAdapter(adapter);
		ViewUtils.setGridViewHeight(viewHolder.gv,3);
		return view;
	}
	static class ViewHolder{
		TextView date;
		NoScrollGridView gv;
	};
}
