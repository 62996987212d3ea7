/*
 * Binds each BabyPhotoInfoModel in a month list to a baby_month_item row. Each row shows the date
 * and comment text, an upload-status overlay chosen from the photo's stored state, and the photo
 * itself, loaded through Universal Image Loader from a URL built with the screen size. setList
 * replaces the list as a whole and redraws. Each row has two buttons that start other screens;
 * tapping publish records the row's position, which callers can read afterwards through
 * getOnclickPosition. Progress for photos still being sent comes either from the model or from the
 * shared MyUserUtil.babyPhotoProgressMap, keyed by the model's id.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.BabyBookAddTag2PhotoActivity;
import com.evtenor.activity.BabyMonthDescription;
import com.evtenor.activity.R;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BabyMonthAdapter extends BaseAdapter {
	private Context mContext;
	private final String TAG=BabyMonthAdapter.class.getSimpleName();
	private DisplayImageOptions mDispImageOptions;
	private BabyPhotoInfoDao mBabyPhotoInfoDao;
	/**
	 * Set only by the publish button's click handler, to the list index of the last row whose
	 * publish button was tapped; it is 0 before any tap.
	 */
	private int onclickPosition;
	 
	private int mScreenHeight;
	private int mScreenWidth;
	private View titleLayout;
	private UploadInfoModel infoModel=new UploadInfoModel();

	 
	public void setInfo(UploadInfoModel infoModel) {
		this.infoModel = infoModel;
		
	}
	private List<BabyPhotoInfoModel> mList;
	/**
	 * Keeps the caller's list by reference and redraws; a null list is turned into an empty one by
	 * the next getCount.
	 */
	public void setList(List<BabyPhotoInfoModel> mList) {
		this.mList = mList;
		this.notifyDataSetChanged();
	}

	public int getOnclickPosition() {
		return onclickPosition;
	}

	public BabyMonthAdapter(Context context) {
		mContext = context;
		mScreenWidth = HFUtil.getScreenResolutionWidth(context);
		mScreenHeight = HFUtil.getScreenResolutionHeight(context);
		// The same placeholder drawable is used while loading, for an empty URL and on failure.
		// Results are cached both in memory and on disk, so scrolling back to a row does not fetch
		// its image again.
		mDispImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.class_social_defult_pic)
				.showImageForEmptyUri(R.drawable.class_social_defult_pic)
				.showImageOnFail(R.drawable.class_social_defult_pic)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mBabyPhotoInfoDao=DaoFactory.getBabyPhoto(context);
	}

	@Override
	public int getCount() {
		// Replaces a null list with an empty one, so the view can be drawn with no rows before
		// setList is called.
		if (mList==null) {
			mList=new ArrayList<BabyPhotoInfoModel>();
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the model; the model has to be read from the list passed
		// to setList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class ViewHolder {
		TextView tvDate;
		ImageView imgContent;
		LinearLayout  imagLin;
		TextView imgItemtv;
		TextView imgPbtv;
		TextView tvDescribe;
		ImageView imgPublish;
		ImageView addTagIv;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		// The two click handlers below do not use this model; they call mList.get(position) when
		// tapped, so they see whatever list is current at that moment.
		final BabyPhotoInfoModel model = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.baby_month_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.baby_month_item_date);
			holder.imgContent= (ImageView) convertView.findViewById(R.id.baby_month_item_img_content);
			// The tag is set only when the row is first inflated, so a recycled row keeps its
			// first position here; it is read only by the log further down.
			holder.imgContent.setTag(position);
			holder.imagLin=(LinearLayout) convertView.findViewById(R.id.baby_month_img_lin);
			holder.imgItemtv=(TextView) convertView.findViewById(R.id.baby_month_item_tv);
			holder.imgPbtv=(TextView) convertView.findViewById(R.id.baby_img_pbtv);
			holder.tvDescribe = (TextView) convertView.findViewById(R.id.baby_month_item_tv_content);
			holder.imgPublish=(ImageView) convertView.findViewById(R.id.baby_month_item_img_public);
			holder.addTagIv=(ImageView) convertView.findViewById(R.id.baby_month_item_img_add_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDate.setText(HFTimeUtil.getDate1(mList.get(position).getPhotoTime()));
		holder.tvDescribe.setText(mList.get(position).getComment());
		//根据数据库上传的状态改变展示的内容
		int photState = model.getPhotState();
		Log.e(TAG, "这个状态是什么 " +photState+" " +model.getPhotoId()+" "+model.getId());
		// Each case sets every visibility and color filter it touches, because a recycled row may
		// still carry another photo's state. States outside these three cases leave the recycled
		// row's overlay as it was.
		switch (PhotoState.getType(photState) ) {
		case SUCCESS:
		//不显示上传的相关内容
			holder.imagLin.setVisibility(View.GONE);
			holder.imgContent.setColorFilter(null);
			holder.imgPbtv.setVisibility(View.GONE);
			break;
		case FAIL:
			//未上传，显示失败
			holder.imagLin.setVisibility(View.VISIBLE);
			holder.imgItemtv.setVisibility(View.VISIBLE);
			holder.imgContent.setColorFilter(null);
			holder.imgPbtv.setVisibility(View.GONE);
			break;
		
		case SENDING:
			//显示上传进度
			holder.imagLin.setVisibility(View.VISIBLE);
			holder.imgItemtv.setVisibility(View.GONE);
			holder.imgPbtv.setVisibility(View.VISIBLE);
			//蒙层
			holder.imgContent.setColorFilter(Color.parseColor("#77000000"));
			//判断获取的是哪一条数据
			if (model.getId()==0||model.getUploadProgress()==0) {
				//如果不是这一条数据，取出集合中的百分数
				holder.imgPbtv.setText("0"+"%");
				
				for (Long id:MyUserUtil.babyPhotoProgressMap.keySet()) {
					if (Long.parseLong(String.valueOf(model.getId()))==id) {
						Log.e(TAG, "应该显示的百分数为"+String.valueOf(MyUserUtil.babyPhotoProgressMap.get(id)));
						// A key that is present but holds a null value also shows 0%.
						if (MyUserUtil.babyPhotoProgressMap.get(id)==null) {
							holder.imgPbtv.setText("0"+"%");
						}else {
							holder.imgPbtv.setText(String.valueOf(MyUserUtil.babyPhotoProgressMap.get(id))+"%");
						}
					}
				}
				
			}else {
				//如果是自己的话，直接显示
				holder.imgPbtv.setText(model.getUploadProgress()+"%");
			}
			break;
		default:
			break;}
		Log.e(TAG, "tag"+model.getPhotoId()+"holder"+holder.imgContent.getTag());		
		String url = ResManager.getDownLoadUrl(ResUrlType.BABY_GET, model.getPhotoId(), mScreenWidth, mScreenHeight);
		ImageLoader.getInstance().displayImage(url, holder.imgContent, mDispImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Shows a short toast through the application context on every failed load, so
				// several failing rows produce several toasts.
				T.showShort(HFApplication.getContext(), "加载图片失败,请重新加载");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		},new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				
			}
		});

			// Opens BabyMonthDescription with the row's model as a Serializable extra named
			// "info". The cast throws ClassCastException when tapped unless BabyPhotoInfoModel
			// implements Serializable.
			holder.imgPublish.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onclickPosition = position;
					Intent intent = new Intent(mContext,
							BabyMonthDescription.class);
					
					intent.putExtra("info", (Serializable) mList.get(position));
					mContext.startActivity(intent);
				}
			});
		
			// Passes only the photo id, under the key "photoId", to the tag screen.
			holder.addTagIv.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							BabyBookAddTag2PhotoActivity.class);
					intent.putExtra("photoId", mList.get(position).getPhotoId());
					mContext.startActivity(intent);
				}
			});		
		return convertView;
	}

}
