/*
 * Shows search matches as single-line rows, each showing a MatchModel's match path. The list comes
 * from the constructor or from setList, and setList redraws right away. Rows are reused through a
 * holder kept in the view's tag.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.MatchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表的adapter
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<MatchModel> list = new ArrayList<>();
	
	public SearchResultAdapter(Context context,List<MatchModel> list) {
		// A null argument becomes an empty list before it is stored, so getCount starts at 0.
		if (list == null)
			list = new ArrayList<>();
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Unlike the constructor, this setter stores whatever list it is given, then refreshes the
	 * rows.
	 */
	public void setList(List<MatchModel> list){
		this.list = list;
		this.notifyDataSetChanged();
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MatchModel model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView= LayoutInflater.from(mContext).inflate(R.layout.search_result_item, null);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.search_result_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//展示
		holder.tvTitle.setText(model.getMatchPath());
		return convertView;
	}

	static final class ViewHolder{
		TextView tvTitle;
	}
}
