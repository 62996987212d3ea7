/*
 * Lists schools by name, one per row. Each row's class-management text opens Class_Manger_Activity
 * with that row's school id in the "schoolId" extra. setList stores the list but does not call
 * notifyDataSetChanged, so a caller has to set it before attaching the adapter or notify
 * afterwards.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.Class_Manger_Activity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactSchoolModel;

import java.util.List;

public class Create_School_Adapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Has no default value, so getCount needs setList to have been called first.
	 */
	private List<ContactSchoolModel> list;

	public Create_School_Adapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(List<ContactSchoolModel> list) {
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		Create_ViewHolder holder = null;
		// Final so the click handler can capture this row's model; the handler is replaced on
		// every bind, so a recycled row opens the school it currently shows.
		final ContactSchoolModel contactSchoolModel = list.get(position);
		if (view == null) {
			holder = new Create_ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.ceate_school_adapter, null);

			holder.school_name = (TextView) view.findViewById(R.id.school_name);
			holder.class_manger = (TextView) view.findViewById(R.id.class_manger);
			view.setTag(holder);
		} else {
			holder = (Create_ViewHolder) view.getTag();
		}
		Log.e("shipien", contactSchoolModel.getSchoolName());
		holder.school_name.setText(contactSchoolModel.getSchoolName());
		holder.class_manger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("schoolId", contactSchoolModel.getSchoolId());
				// The intent is explicit, naming the target class, and is started from the
				// adapter's context.
				intent.setClass(mContext,Class_Manger_Activity.class);
				mContext.startActivity(intent);
			}
		});

		return view;

	}

	class Create_ViewHolder {
		TextView class_manger, school_name;
	}
}
