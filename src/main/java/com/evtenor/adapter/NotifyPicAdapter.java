/*
 * Shows a grid of image paths, each with a delete button that reports the row position to an
 * OnDeleteClickListener. Each getView call inflates a new view, tags the image view with its path
 * and loads the path through a shared LIFO ImageLoader. setImageArray replaces the list reference
 * without refreshing the grid.
 */
package com.evtenor.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtenor.activity.R;
import com.evtenor.view.new_select_photo.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotifyPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> mImageArray = new ArrayList<String>();
	private int maxItemCount = 9;

	private Activity context;
	private OnDeleteClickListener listener;
	
	
	public void setImageArray(List<String> mImageArray) {
		this.mImageArray = mImageArray;
	}

	public NotifyPicAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return mImageArray.size();
	}

	public Object getItem(int position) {
		return mImageArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		String path = mImageArray.get(position);
		View v = inflater.inflate(R.layout.notify_pic_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.item_grida_image);
		holder.imageDelete = (ImageView) v.findViewById(R.id.item_delete);
		holder.image.setTag(path);
		Log.e("PictureGridAdapter", "maxItemCount===" + maxItemCount + "p=="
				+ position);
		// The image loads only when the parent's child count equals this position, so a call for a
		// position whose view is already attached skips the load.
		if (parent.getChildCount() == position) {

			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
					path, holder.image);
			
		}
		
		Log.e("删除是空么","getView: "+holder.imageDelete );
		holder.imageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is used with no null check, so setOnDeleteClickListener must run
				// before any delete tap.
				listener.onDeleteClick(position);
			}
		});
		return v;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener){
		this.listener=listener;
	}
	public class ViewHolder {
		public ImageView image;
		public ImageView imageDelete;
	}
	
	public interface OnDeleteClickListener{
		void onDeleteClick(int position);
	}
}
