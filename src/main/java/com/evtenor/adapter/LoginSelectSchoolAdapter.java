/*
 * Binds a list of school entries to rows that show each school's icon and name. getView inflates
 * the item layout once per row view, keeps its views in a ViewHolder tag, then loads the icon
 * through a shared HFinalBitmap at a fixed square size. If the icon value is judged empty, a
 * default drawable is shown instead. The list is supplied through setList, and getCount turns a
 * missing list into an empty one.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class LoginSelectSchoolAdapter extends BaseAdapter {
	
	private String TAG = getClass().getSimpleName();
    /** 普通imageView 缓存 ***/
    private HFinalBitmap mFinalBitMap;
    
    private LayoutInflater mLayoutInflater;
    
    private List<SchoolListModel> mList;
	
	/**
	 * One HFinalBitmap instance serves every row this adapter binds.
	 */
	public LoginSelectSchoolAdapter(Context context){
        mFinalBitMap = HFinalBitmap.create(context);
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Does not notify; the caller must call notifyDataSetChanged after setting a list.
	 */
	public void setList(List<SchoolListModel> list){
	    mList = list;
	}
	
    @Override
    public int getCount()
    {
        // A missing list is replaced with an empty one, so the count is 0 and later calls never
        // see null.
        if(null == mList) {
            mList = new ArrayList<SchoolListModel>();
        }
        return mList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
    	ViewHolder holder = null;
    	SchoolListModel content = mList.get(position);
        if (convertView == null)
        {
        	holder = new ViewHolder();
        	convertView = mLayoutInflater.inflate(R.layout.login_school_select_item, null);
        	
        	holder.logoImg = (ImageView)convertView.findViewById(R.id.login_school_img_icon);
        	holder.tvName = (TextView)convertView.findViewById(R.id.login_school_name);
        	holder.tvAdress = (TextView)convertView.findViewById(R.id.login_school_adress);
        	
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Both sides come from the same PictureSizeUtil.getPix(56) call, so the requested icon is
        // square.
        int width = PictureSizeUtil.getPix(56);
        int height = PictureSizeUtil.getPix(56);
        if(!TextUtils.isEmpty(String.valueOf(content.getSchoolIcon()))) {
            // Passes the icon value as text, the square size and ResUrlType.COVER_GET to
            // HFinalBitmap, which puts the result into logoImg.
            mFinalBitMap.display(holder.logoImg,
                                 String.valueOf(content.getSchoolIcon()),
                                 width,
                                 height,
                                 ResUrlType.COVER_GET);
            
        } else {
            // Default drawable for rows whose icon value is judged empty.
            holder.logoImg.setImageResource(R.drawable.hf_defult_head);
        }

        // Only the name is written; the address view found in the holder is left as inflated or
        // recycled.
        holder.tvName.setText(content.getSchoolName());
        
        return convertView;
    }
    
    /**
     * One holder per inflated row, stored in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder
	 {
		 ImageView logoImg;//头像imageview
		 TextView tvName;//名字
		 TextView tvAdress;//地址
	 }
}
