/*
 * Lists classes by name. Each row has a checkbox that is shown only when the class's privileges
 * share a bit with the isSelected mask. Checking a box stores the state on the model and reports
 * the row position to the class click listener. That listener must be set through
 * OnClassClickListener before any box changes, because the callback calls it directly. setList
 * swaps in a new list and notifies the attached view.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.utils.HFinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 联系人中班级列表的适配器
 *
 */
public class ContactClassAdapter extends BaseAdapter {
	private String TAG=getClass().getSimpleName();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;
	private List<ContactClassModel> list=new ArrayList<ContactClassModel>();
	/**
	 * With the mask at 1, privileges of 3 give 3 & 1 = 1 and show the box, while privileges of 2
	 * give 0 and hide it.
	 */
	private int isSelected=1;//权限位掩码，决定是否显示选择框
	public ContactClassAdapter(Context context){
		this.mContext=context;
		mFinalBitMap=HFinalBitmap.create(context);
	}
	
	public void setList(List<ContactClassModel> list){
		this.list=list;
		notifyDataSetChanged();
	}
	public List<ContactClassModel> getList(){
		return list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View view;
		final ContactClassModel mContent = list.get(position);

		if(convertView==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.contants_class_item, null);
			holder.ivClassIcon=(ImageView) view.findViewById(R.id.contacts_class_icon_iv);
			holder.tvClassName=(TextView) view.findViewById(R.id.contacts_class_name_tv);
			holder.cbClass=(CheckBox) view.findViewById(R.id.contacts_class_cb);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			view=convertView;
		}
		holder.tvClassName.setText(mContent.getClassName());

		// The new listener is attached before setChecked below. When a recycled box changes state,
		// it then updates this row's model and reports this position rather than the previous
		// row's.
		holder.cbClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mContent.setChecked(isChecked);
				listener.onClassClick(position,isChecked);
			}
		});
		if((mContent.getPrivileges()&isSelected)==0){
			holder.cbClass.setVisibility(View.GONE);
		}else{

			holder.cbClass.setVisibility(View.VISIBLE);
		}
		// setChecked fires the listener only when the box's state actually changes, writing the
		// same value back to the model and reporting this position.
		holder.cbClass.setChecked(mContent.isChecked());
		return view;
	}

	static final class ViewHolder{
		ImageView ivClassIcon;
		TextView tvClassName;
		CheckBox cbClass;
	}
	
	/**
	 * Despite its type-like name, this method only stores the listener.
	 */
	public void OnClassClickListener(OnClassClickListener listener){
		this.listener=listener;
	}
	
	private OnClassClickListener listener;
	public interface OnClassClickListener{
		void onClassClick(int position,boolean isChecked);
	}
}
