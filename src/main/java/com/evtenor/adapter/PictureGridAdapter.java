/*
 * Backs a picture-picking grid that shows each chosen image path plus one trailing placeholder
 * cell while fewer than nine are chosen. getCount recomputes maxItemCount on every call, which
 * fixes where the placeholder sits. getView draws the placeholder drawable at the index equal to
 * the list size and loads real paths through a shared LIFO ImageLoader.
 */
package com.evtenor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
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

@SuppressLint("UseSparseArrays")
public class PictureGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> mImageArray = new ArrayList<String>();
	/**
	 * -1 means no selection; the value is only stored and returned here.
	 */
	private int selectedPosition = -1;

	private int maxItemCount = 9;

	private Activity context;

	public List<String> getmImageArray() {
		return mImageArray;
	}

	public void setImageArray(List<String> mImageArray) {
		this.mImageArray = mImageArray;
	}

	public PictureGridAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		// Nine or more paths give nine cells with no placeholder; with four paths the count is 5,
		// and position 4 is the placeholder.
		if (mImageArray.size() >= 9) {
			maxItemCount = 9;
		} else {
			maxItemCount = mImageArray.size() + 1;
		}
		return maxItemCount;
	}

	public Object getItem(int position) {
		return mImageArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {

		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picture_grid_view_item,
					parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.e("PictureGridAdapter", "maxItemCount===" + maxItemCount + "p=="
				+ position);
		// The cell is filled only when the parent's child count equals this position, so a call
		// for a position whose view is already attached leaves the image as it is.
		if (parent.getChildCount() == position) {
			if (position == mImageArray.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.picture_grid_view_default));

			} else {
				ImageLoader instance = ImageLoader.getInstance(3,ImageLoader.Type.LIFO);
				instance.loadImage(mImageArray.get(position), holder.image);
			}
		}
		return convertView;
	}

	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int maxItemCount) {
		// The next getCount call overwrites this value.
		this.maxItemCount = maxItemCount;
	}

	public class ViewHolder {
		public ImageView image;
	}
}
