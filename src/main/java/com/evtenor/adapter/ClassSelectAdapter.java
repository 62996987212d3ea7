/*
 * Lists classes by name for a selection list. setList stores the list without notifying, so the
 * caller triggers any refresh.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.SchoolClassModel;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectAdapter extends BaseAdapter {
	private String TAG=getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	private List<SchoolClassModel> mList;

	public ClassSelectAdapter(Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public void setList(List<SchoolClassModel> mList) {
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		SchoolClassModel model = mList.get(position);
		if (convertView == null) {
			holder=new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.class_select_item, null);
			holder.tvName=(TextView) view.findViewById(R.id.class_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view=convertView;
		}
		holder.tvName.setText(model.getClassName());
		
		return view;
	}

	@Override
	public int getCount() {
		// A missing list is replaced by an empty one, giving a count of zero until setList
		// supplies data.
		if(mList==null){
			mList=new ArrayList<SchoolClassModel>();
		}
		return mList.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the model itself, while getItemId returns only the position.
		return mList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder{
		TextView tvName;
	}

}
