/*
 * Lists the user's schools, with each row showing a logo and the school name. setList stores the
 * list without notifying the view, and getCount turns a null list into an empty one so nothing is
 * drawn before data arrives. getView recycles rows through a ViewHolder kept in the view tag. Each
 * logo is loaded by HFinalBitmap from the school's numeric icon id, passed as a string, at a
 * square size derived from 56 by PictureSizeUtil.getPix.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 我的学校列表
 *
 */
public class MySchoolAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	
	//数据元
	private List<ContactSchoolModel> mList;
	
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
	public MySchoolAdapter(Context context) {
		mFinalBitMap=HFinalBitmap.create(context);
		mLayoutInflater = LayoutInflater.from(context);

	}
	
	/**
	 * 设置数据
	 * 
	 * @param mList
	 *            数据源
	 */
	public void setList(List<ContactSchoolModel> mList) {
		this.mList=mList;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		
		//当前元素
		ContactSchoolModel model=mList.get(position);
		
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.my_school_item, null);
			holder=new ViewHolder();
			holder.logoImg=(ImageView)view.findViewById(R.id.my_school_img_icon);
			holder.tvName=(TextView)view.findViewById(R.id.school_name);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
		//logo图片显示
		int pix=PictureSizeUtil.getPix(56);
		// An icon id of 0 means there is no logo. In that case the default head drawable is set
		// explicitly, so a recycled row does not keep the previous school's image.
		if(model.getSchoolIcon()!=0){
			mFinalBitMap.display(holder.logoImg,String.valueOf(model.getSchoolIcon()),pix,pix, ResUrlType.COVER_GET);
		}else{
			holder.logoImg.setImageResource(R.drawable.hf_defult_head);
		}
		//学校名称显示
		holder.tvName.setText(model.getSchoolName());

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
		//学校logo
		ImageView logoImg;
		//学校名称
		TextView tvName;
	}
}
