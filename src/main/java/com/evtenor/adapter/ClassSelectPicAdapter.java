/*
 * Shows photos in a grid. Each photo is fetched by its id at a third of the screen width and can
 * be ticked for selection. The selection is kept in a static list of photo id strings shared by
 * every instance. A tick adds or removes the id, redraws the tick and a dark overlay, and passes
 * the whole list to the checked listener. Tapping the image reports its position to the click
 * listener. getView rebinds both listeners and the selected look on every call, so recycled cells
 * follow the photo they currently show.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ClassSelectPicAdapter extends BaseAdapter {
	private List<ClassPhotoModel> mPhotoList;
	private Context mContext;
	private onPicItemCheckedListener listener;
	private onPicItemClickListener itemClickListener;
	private HFinalBitmap mHfinalBitmap;
	/**
	 * Static, so selections persist across instances and must be cleared by callers when a new
	 * selection starts.
	 */
	public static List<String> mSelectedImages = new LinkedList<String>();


	public ClassSelectPicAdapter(Context context,List<ClassPhotoModel> mPhotoList,onPicItemCheckedListener listener,onPicItemClickListener itemClickListener) {
		this.mPhotoList = mPhotoList;
		this.mContext = context;
		this.listener = listener;
		this.itemClickListener=itemClickListener;
		mHfinalBitmap = HFinalBitmap.create(context);
	}
	

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ClassPhotoModel model=mPhotoList.get(position);
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			holder=new ViewHolder();
			view=View.inflate(mContext,R.layout.grid_item, null);
			// This position tag is replaced by the holder a few lines later, so only the holder
			// remains as the tag.
			view.setTag(position);
			holder.mImageView = (ImageView) view.findViewById(R.id.id_item_image);
			holder.mImageSelect = (ImageView) view.findViewById(R.id.id_item_select);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			view=convertView;
		}
		
		// 最土的方法
		int imageWidth=HFUtil.getScreenResolutionWidth(mContext)/3;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imageWidth,imageWidth);
		holder.mImageView.setLayoutParams(params);//给ImageView设置屏幕宽度三分之一的宽高
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.class_social_defult_pic)
		.showImageForEmptyUri(R.drawable.class_social_defult_pic).
		showImageOnFail(R.drawable.class_social_defult_pic).cacheInMemory(true)
		.cacheOnDisk(true).build();

		// The id is turned into text and parsed back, so its text form must parse as an int or
		// parseInt throws.
		String imagePath = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, Integer.parseInt(model.getPhotoId()+""), imageWidth, imageWidth);
		holder.mImageSelect.setImageResource(R.drawable.picture_unselected);//这样设置默认的小圆圈
		imageLoader.displayImage(imagePath, holder.mImageView,options);//加载图片
		holder.mImageView.setColorFilter(null);
		// The click handler captures this holder and this call's model; it is replaced on each
		// bind, so a recycled cell toggles the photo it now shows.
		ViewHolder finalHolder = holder;
		holder.mImageSelect.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				//当此checkbox被点击的时候，判断当前集合中是否包含此路径，意味着是否被点击过
				if (mSelectedImages.contains(model.getPhotoId()+"")) {
					
					Log.e("添加图片",mSelectedImages.size()+"");
					mSelectedImages.remove(model.getPhotoId()+"");//如果被点击过，从集合中移除，并切换checkbox图片，且将蒙层隐藏。
					
					finalHolder.mImageSelect.setImageResource(R.drawable.picture_unselected);
					finalHolder.mImageView.setColorFilter(null);//此设置是去掉蒙层
					
				} else {//如果没有被点过，则添加进集合，切换成选中状态，且将图片蒙层显示
					
					mSelectedImages.add(model.getPhotoId()+"");

					Log.e("添加图片背景","德玛西亚");
					finalHolder.mImageSelect.setImageResource(R.drawable.pictures_selected);
					finalHolder.mImageView.setColorFilter(Color.parseColor("#77000000"));//此设置是加蒙层
					
				}
				// The listener receives the shared list itself after every toggle, not a copy.
				listener.onCheckedChanged(mSelectedImages);
				
			}
		});


		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("哪个为空", "111111"+String.valueOf(itemClickListener)+"2222"+position);
				itemClickListener.onClickChanged(position);
			}
		});
		// The final look comes from the shared selection list, which overrides the defaults set
		// above for recycled cells.
		if(mSelectedImages.contains(model.getPhotoId()+"")){
			holder.mImageSelect.setImageResource(R.drawable.pictures_selected);
			holder.mImageView.setColorFilter(Color.parseColor("#77000000"));
		}else{
			holder.mImageSelect.setImageResource(R.drawable.picture_unselected);
			holder.mImageView.setColorFilter(null);
		}
		return view;

	}
	
	
	
	static class ViewHolder {

       ImageView  mImageView;
       ImageView  mImageSelect;
	}
	
	public interface onPicItemCheckedListener{
		
		//mSelectedImages参数代表已经选好的图片ID
		void onCheckedChanged(List<String> mSelectedImages );
	}

	public interface onPicItemClickListener{

		void onClickChanged(int position );
	}
}
