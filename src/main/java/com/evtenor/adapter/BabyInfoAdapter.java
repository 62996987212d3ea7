/*
 * Shows one row per BabyInfoModel, all under the same child name, and keeps a single-choice check
 * state in mCheckedId. Each bind checks a row's box only when its babyId equals mCheckedId. A tap
 * updates that id, tells the listener, and redraws every row so the previous choice unchecks.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.BabyInfoModel;

import java.util.List;

/**
 * The children found under one name: each row shows the name, the class and the relatives already
 * linked, with a check box. At most one child is checked; the listener hears each change.
 */
public class BabyInfoAdapter extends BaseAdapter {

	public interface onBabyInfoCheckedListener {
		void onCheckedChanged(int babyId, boolean isChecked);
	}

	private LayoutInflater mInflater;
	private List<BabyInfoModel> mList;
	private String mBabyName;
	private onBabyInfoCheckedListener mListener;
	/** The checked child's id, 0 for none. */
	private int mCheckedId;

	public BabyInfoAdapter(Context context, List<BabyInfoModel> list, String babyName, onBabyInfoCheckedListener listener) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mBabyName = babyName;
		mListener = listener;
	}

	public void setList(List<BabyInfoModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_baby_info, null);
		}
		final BabyInfoModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.baby_info_name)).setText(mBabyName);
		((TextView) convertView.findViewById(R.id.baby_info_class)).setText(model.getClassName());
		TextView relations = (TextView) convertView.findViewById(R.id.baby_info_relations);
		relations.setVisibility(TextUtils.isEmpty(model.getOtherRelations()) ? View.GONE : View.VISIBLE);
		// Commas become line breaks so each relative sits on its own line, e.g. "a,b" shows as two
		// lines; a null value shows nothing and the view stays hidden.
		relations.setText(model.getOtherRelations() == null ? "" : model.getOtherRelations().replace(",", "\n"));
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.baby_info_check);
		check.setChecked(model.getBabyId() == mCheckedId);
		// The listener is set again on every bind, so a recycled row acts on the model it now
		// shows.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By onClick the box has already toggled itself, so isChecked is the new state.
				// Example: child 5 is checked, a tap on child 8 sets mCheckedId to 8 and the
				// redraw unchecks 5; tapping 8 again sets 0.
				mCheckedId = check.isChecked() ? model.getBabyId() : 0;
				// mListener is called without a null check, so the constructor must get one.
				mListener.onCheckedChanged(model.getBabyId(), check.isChecked());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
