package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists class names. The list may be null until setList is called.
 */
public class AlbumClassAdapter extends BaseAdapter {
	private List<ContactClassModel> mList;
	private String TAG = getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;

	public AlbumClassAdapter(Context context) {
		super();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void setList(List<ContactClassModel> list) {
		this.mList = list;
	}

	/**
	 * A null list is replaced by an empty one, so the adapter shows zero rows instead of failing.
	 * getView and getItem then never see null.
	 */
	@Override
	public int getCount() {
		if (mList == null) {
			mList = new ArrayList<ContactClassModel>();
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position is the id, so ids are not stable across list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 
	 * ViewHolder类用于缓存列表项的View对象 
	 */  
	static class ViewHolder{  
	    TextView tvName;
	}  


	/**
	 * Recycled rows reuse the holder stored in the tag, so the findViewById lookup runs once per
	 * inflated row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ContactClassModel object = mList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.album_class_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(holder); //将控件缓存  
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(object.getClassName());
		return convertView;
	}

}
