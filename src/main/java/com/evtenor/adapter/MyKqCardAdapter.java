/*
 * Shows attendance cards in a list, with each row giving the card number and the family label
 * linked to it. setList only stores the reference, so the caller must call notifyDataSetChanged
 * for changes to appear. getCount replaces a null list with an empty one, so the adapter shows no
 * rows before any data is set. getView reuses recycled rows through a ViewHolder kept in the view
 * tag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.CardInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤卡管理列表
 *
 */

public class MyKqCardAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	
	//数据元
	private List<CardInfoModel> mList;
	
	//日志
	private String TAG=getClass().getSimpleName();

	/**
	 * 构造
	 * @param context
	 */
	public MyKqCardAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);

	}
	
	/**
	 * 设置数据
	 * 
	 * @param mList
	 *            数据源
	 */
	public void setList(List<CardInfoModel> mList) {
		this.mList=mList;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		
		//当前元素
		CardInfoModel model=mList.get(position);
		
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.attendance_manager_item, null);
			holder=new ViewHolder();
			holder.tvCardNumber=(TextView)view.findViewById(R.id.card_number_text);
			holder.tvFamily=(TextView)view.findViewById(R.id.card_baby_family);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
		// Logs the card id, the label and the position at error level on every bind, including
		// binds of recycled rows.
		Log.e(TAG,"card.getCardId()==="+model.getCardId()+"model.getCardLabel()===" +model.getCardLabel()+"position==="+position);
		//考勤卡号
		holder.tvCardNumber.setText(model.getCardId());
		//关系
		holder.tvFamily.setText(model.getCardLabel());

		return view;
	}

	@Override
	public int getCount() {
		if(mList==null){
			mList=new ArrayList<>();
		}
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

	static class ViewHolder{
		//考勤卡号
		TextView tvCardNumber;
		//关系
		TextView tvFamily;
	}
	
}
