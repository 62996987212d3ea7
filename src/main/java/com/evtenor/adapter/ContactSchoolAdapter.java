/*
 * Lists schools by name with a logo fetched by school icon id, or a default head drawable when the
 * id is 0. Each row has a checkbox that is hidden on every bind. Its change listener still records
 * the checked state on the model and calls the select listener. setList swaps in a new list and
 * notifies the attached view so it redraws.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 联系人中学校列表的适配器
 *
 */
public class ContactSchoolAdapter extends BaseAdapter {
	private String TAG=getClass().getSimpleName();
	private Context mContext;
	private HFinalBitmap mFinalBitMap;
	/**
	 * Starts empty, so getCount is 0 before setList is called.
	 */
	private List<ContactSchoolModel> list=new ArrayList<ContactSchoolModel>();
	public ContactSchoolAdapter(Context context){
		this.mContext=context;
		mFinalBitMap=HFinalBitmap.create(context);
	}
	public void setList(List<ContactSchoolModel> list){
		this.list=list;
		notifyDataSetChanged();
	}
	public List<ContactSchoolModel> getList(){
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
		final ContactSchoolModel mContent = list.get(position);

		if(convertView==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.contants_school_item, null);
			holder.ivShcoolIcon=(ImageView) view.findViewById(R.id.contacts_school_icon_iv);
			holder.tvSchoolName=(TextView) view.findViewById(R.id.contacts_school_name_tv);
			holder.cbSchool=(CheckBox) view.findViewById(R.id.contacts_school_cb);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			view=convertView;
		}

		holder.tvSchoolName.setText(mContent.getSchoolName());
		// The checkbox is hidden on every row whatever its model state, while its listener and
		// checked state are still bound below.
		holder.cbSchool.setVisibility(View.GONE);
		// Attached before setChecked, so restoring a recycled box's state updates this row's model
		// and reports this row's position.
		holder.cbSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mContent.setChecked(isChecked);
				listener.onSchoolSelect(position,isChecked);
			}
		});
		// If this call changes the box's state, it fires the listener above, which calls
		// onSchoolSelect; the listener must therefore already be set.
		holder.cbSchool.setChecked(mContent.isChecked());
		// An icon id of 0 means the school has no logo of its own.
		if(mContent.getSchoolIcon()!=0){
			Log.e(TAG, "幼儿园icon===="+mContent.getSchoolIcon()+"幼儿园名字为----"+mContent.getSchoolName());
			int size=PictureSizeUtil.getPix(120);
			// Requests the logo resource type at a square size derived from 120, in the same way
			// the channel list requests head photos.
			mFinalBitMap.display(holder.ivShcoolIcon, String.valueOf(mContent.getSchoolIcon()), size, size, ResUrlType.LOGO_GET, true);
		}else{
			// The fallback is set explicitly so a recycled row does not keep another school's
			// logo.
			holder.ivShcoolIcon.setImageResource(R.drawable.hf_defult_head);
		}
		return view;
	}


	static final class ViewHolder{
		ImageView ivShcoolIcon;
		TextView tvSchoolName;
		CheckBox cbSchool;
	}
	
	/**
	 * Despite its type-like name, this method only stores the listener used by the checkbox
	 * callback.
	 */
	public void OnSchoolSelectListener(OnSchoolSelectListener listener){
		this.listener=listener;
	}
	
	private OnSchoolSelectListener listener;
	public interface OnSchoolSelectListener{
		void onSchoolSelect(int position,boolean isChecked);
	}
}
