/*
 * Backs a photo grid that shows at most the first nine photos of a list, sizing each cell to a
 * square of the given width and marking each photo's upload state. setPhotoList copies up to nine
 * entries into mClassPhotoList, and that copy drives getCount. getView reads the same positions
 * from the full list. Each cell loads its image from a local path when one is set, otherwise by
 * photo id through HFinalBitmap, and then shows a fail label or a progress text according to the
 * photo's send state. setInfo supplies the upload progress, which is shown only on the cell whose
 * id matches the info's client context.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class ClassHomeGridAdapter extends BaseAdapter {
	private Context context;
	private int width;
	private HFinalBitmap mHFinalBitmap;
	/**
	 * Full list as given; getView indexes it directly, which lines up with the trimmed list
	 * because the trimmed list holds this list's first entries in the same order.
	 */
	private List<ClassPhotoModel> mPhotoList;
	/**
	 * Trimmed list of at most nine entries; its size is the grid's item count.
	 */
	private List<ClassPhotoModel> mClassPhotoList;
	private UploadInfoModel infoModel;
	private int imgWidth;

	public ClassHomeGridAdapter(Context context, int width) {
		// A default info object lets getView read progress fields before setInfo is ever called.
		infoModel=new UploadInfoModel();
		mClassPhotoList=new ArrayList<ClassPhotoModel>();
		this.context = context;
		this.width = width;
		mHFinalBitmap = HFinalBitmap.create(context);
	}
	
	public void setInfo(UploadInfoModel infoModel){
		this.infoModel=infoModel;
		
	}

	public void setPhotoList(List<ClassPhotoModel> mPhotoList) {
		this.mPhotoList = mPhotoList;
		// mPhotoList must be assigned first, because getPhotoList takes its size from the field
		// rather than from its argument.
		mClassPhotoList=getPhotoList(mPhotoList);
		
	}
	public void setImgHeight(int width) {
		this.imgWidth = width;
	}

	@Override
	public int getCount() {
		
		if (mClassPhotoList != null)
			return mClassPhotoList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		ClassPhotoModel model=mPhotoList.get(position);
		if (convertView == null) {
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.class_social_home_fragment_gridview_item, null);
			holder.img = (ImageView) view
					.findViewById(R.id.class_home_page_gridview_item_img);
			
			// A single params object, a square of width by width, is applied to both the photo and
			// the overlay image so they cover the same area.
			ViewGroup.LayoutParams  l=holder.img.getLayoutParams();
			l.height=width;
			l.width=width;
			holder.img.setLayoutParams(l);
			holder.more_img=(ImageView) view
					.findViewById(R.id.class_home_page_gridview_more_item_img);
			
			holder.more_img.setLayoutParams(l);
			
			holder.linImgState=(LinearLayout) view
					.findViewById(R.id.class_home_page_gridview_item_rel);
			holder.tvFail=(TextView) view
					.findViewById(R.id.class_home_page_gridview_item_tv);
			holder.pbtv=(TextView) view
					.findViewById(R.id.class_home_page_gridview_item_pbtv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view=convertView;
		}
		// With more than nine photos, position 8 is the last cell shown, so it gets the "more"
		// overlay; for example, 12 photos give a count of 9 and the overlay on position 8.
		if(mPhotoList.size()>9&&position==8){
			holder.more_img.setVisibility(View.VISIBLE);
		}
		Log.e("ClassHomeGridAdapter", "width==="+width);
		if(!TextUtils.isEmpty(model.getLocalUrl())){
			//本应用内的
			mHFinalBitmap.classDisplay(holder.img, model.getLocalUrl());
		}else{
			//总返回值者是网络获得的
			mHFinalBitmap.classDisplay(holder.img, model.getPhotoId()+"", 100, 100, ResUrlType.CLASS_GET, true);
		}
		Log.e("ClassHomeGridAdapter", "ImageWidth==="+(holder.img.getWidth())+"ImageHeight==="+holder.img.getHeight());
		
		int stye=model.getSendState();
		// Every state sets the visibility of the state views, so a recycled cell does not keep the
		// previous photo's state.
		switch (PhotoState.getType(stye)) {
		case SUCCESS:
			holder.linImgState.setVisibility(View.GONE);
			
			break;
		case FAIL:
			holder.linImgState.setVisibility(View.VISIBLE);
			holder.tvFail.setVisibility(View.VISIBLE);
			holder.pbtv.setVisibility(View.GONE);
			break;
		case SENDING:
			holder.linImgState.setVisibility(View.VISIBLE);
			holder.tvFail.setVisibility(View.GONE);
			holder.pbtv.setVisibility(View.VISIBLE);
			break;
		}
		Log.e("GridView", "position==="+position+"---getPosition==="+infoModel.getPosition()+"---uploadProgress==="+infoModel.getUploadProgress()+" "+model.getId()+" "+infoModel.getClientContext());
		// Only the photo whose id equals the upload's client context gets a percentage; for other
		// cells pbtv keeps its current text.
		if(model.getId()==infoModel.getClientContext()){
			holder.pbtv.setText(infoModel.getUploadProgress()+"%");
		}
		
		return view;
	}
	/**
	 * 判断是否大于九，展示九个值
	 */
	private List<ClassPhotoModel> getPhotoList(List<ClassPhotoModel> list){
		// Clears and refills the same list instance, so a list returned earlier changes too; a
		// source of 4 copies 4 entries, and a source of 15 copies the first 9.
		mClassPhotoList.clear();
		int i=9;
		if(mPhotoList.size()<9){
			i=mPhotoList.size();
		}
		for(int j=0;j<i;j++){
			mClassPhotoList.add(list.get(j));
		}
		return mClassPhotoList;
	}

	static class ViewHolder {
		ImageView img;
		ImageView more_img;
		ProgressBar pb;
		LinearLayout linImgState;
		TextView tvFail;
		TextView pbtv;
	}
}
