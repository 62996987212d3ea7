package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.AlbumClassFolderModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists class album folders with an icon, a name and a photo count.
 */
public class AlbumClassZoneAdapter extends BaseAdapter {
	private List<AlbumClassFolderModel> mList;
	private String TAG = getClass().getSimpleName();
	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitMap;

	public AlbumClassZoneAdapter(Context context) {
		super();
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitMap = HFinalBitmap.create(context);
	}
	
	public void setList(List<AlbumClassFolderModel> list) {
		this.mList = list;
	}

	/**
	 * A null list becomes empty here, which keeps getView and getItem from reading null.
	 */
	@Override
	public int getCount() {
		if (mList == null) {
			mList = new ArrayList<AlbumClassFolderModel>();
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

	/** 
	 * ViewHolder类用于缓存列表项的View对象 
	 */  
	static class ViewHolder{  
	    ImageView ivAlbumIcon;
	    TextView tvAlbumName;
	    TextView tvAlbumCount;
	}  


	/**
	 * Recycled rows carry their ViewHolder in the tag. Every field is rewritten on each call, so
	 * no old folder data stays visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AlbumClassFolderModel object = mList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.album_class_zone_item, null);
			holder.ivAlbumIcon = (ImageView) convertView.findViewById(R.id.iv_album_icon);//图标
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);//相册名称
			holder.tvAlbumCount = (TextView) convertView.findViewById(R.id.tv_album_count);//照片总数
			convertView.setTag(holder); //将控件缓存  
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAlbumName.setText(object.getFolderName());
		// Joining with "" passes a string. A numeric count is then never taken as a resource id by
		// setText(int).
		holder.tvAlbumCount.setText(object.getFolderSize()+"");
		// An icon id of 0 means the folder has no cover, so the default folder drawable is shown.
		if (object.getFolderIcon() != 0) {
			// The cover is requested twice as wide as it is tall. If getPix(120) = w, the size is
			// 2w × w.
			int iconWidth = PictureSizeUtil.getPix(120);
			mFinalBitMap.classDisplay(holder.ivAlbumIcon, String.valueOf(object.getFolderIcon()), iconWidth*2, 
					iconWidth, ResUrlType.HEAD_PHOTO_GET, true);
		} else {  
			holder.ivAlbumIcon.setImageResource(R.drawable.album_folder_icon);
        }
		
		return convertView;
	}
}
