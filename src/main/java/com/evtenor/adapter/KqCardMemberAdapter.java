/*
 * Lists members in rows whose layout depends on user type: type 1 gets the student layout, and any
 * other value gets the teacher layout. Both layouts show getStudentName. getItemViewType and
 * getView make the same type-1 test, so the ListView only hands back a recycled row inflated for
 * the same type, and the holder field read during binding is always the one that was set.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.StudentModel;

import java.util.ArrayList;
import java.util.List;

public class KqCardMemberAdapter extends BaseAdapter {

	private String TAG = getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	private List<StudentModel> mList;

	public KqCardMemberAdapter(Context context) {

		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged after setting a new list.
	 */
	public void setList(List<StudentModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A missing list is replaced with an empty one, so the count is 0 and getItem and getView
		// never see null.
		if (mList == null) {
			mList = new ArrayList<StudentModel>();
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

	// students and teachers use different layouts, so recycled views must match the type
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: user type 1 maps to view type 0 (student); 2, 0 or any other value maps to 1
		// (teacher).
		return mList.get(position).getUserType() == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		StudentModel studentModel = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// user type 1 is a student
			if (studentModel.getUserType() == 1) {
				convertView = mLayoutInflater.inflate(
						R.layout.kq_card_student_item, null);
			} else {
				convertView = mLayoutInflater.inflate(
						R.layout.kq_card_teacher_item, null);
			}
			// Only the field for this row's type is filled; the other holder field stays null.
			if (studentModel.getUserType() == 1) {
				holder.tvStudentName = (TextView) convertView
						.findViewById(R.id.tv_student);
			} else {
				holder.tvTeacherName = (TextView) convertView
						.findViewById(R.id.teacher_text);
			}
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding repeats the type test, so the field it writes is the one found when the view was
		// inflated.
		if (studentModel.getUserType() == 1) {
			holder.tvStudentName.setText(studentModel.getStudentName());
		} else {
			holder.tvTeacherName.setText(studentModel.getStudentName());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvStudentName;
		TextView tvTeacherName;
	}

}
