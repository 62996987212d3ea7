/*
 * Lists a school's students, with each row showing the student's name and a tappable area for
 * binding an attendance card. setList stores the list without notifying the view, getCount turns a
 * null list into an empty one, and getView recycles rows through a ViewHolder kept in the view
 * tag. Tapping the area shows a toast rejecting the action when the user level is 1. Otherwise it
 * records the student id in MyUserUtil and broadcasts a SELECT_STUDENT event through EventCenter.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.model.MySchoolStudentModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 学校学生列表
 *
 */
public class MySchoolStudentAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	
	//数据元
	private List<MySchoolStudentModel> mList;
	
	//日志
	private String TAG=getClass().getSimpleName();

	/**
	 * 图片工具
	 */
	private HFinalBitmap mFinalBitMap;

	/**
	 * 构造
	 * @param context
	 */
	public MySchoolStudentAdapter(Context context) {
		mFinalBitMap=HFinalBitmap.create(context);
		mLayoutInflater = LayoutInflater.from(context);

	}
	
	/**
	 * 设置数据
	 * 
	 * @param mList
	 *            数据源
	 */
	public void setList(List<MySchoolStudentModel> mList) {
		this.mList=mList;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		View view = null;

		//当前元素
		final MySchoolStudentModel model=mList.get(position);
		
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.my_school_student_item, null);
			holder=new ViewHolder();
			holder.llTimeCard=(LinearLayout)view.findViewById(R.id.binding_time_card_ll);
			holder.tvStudentName=(TextView)view.findViewById(R.id.student_name);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
		holder.tvStudentName.setText(model.getStudentName());

		//添加时间卡号点击
		holder.llTimeCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyUserUtil.getUserLevel()==1) {
					T.showShort(HFApplication.getContext(), HFApplication.getContext().getString(R.string.user_level_error));
				}else{
					// The id is stored before the event is dispatched, so handlers of
					// SELECT_STUDENT can already read it from MyUserUtil.
					MyUserUtil.setStudentId(model.getStudentId());
					EventCenter.dispatch(new Event(Source.SELECT_STUDENT));
				}

			}
		});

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
		//姓名
		TextView tvStudentName;
		//添加时间卡号
		LinearLayout llTimeCard;
	}
}
