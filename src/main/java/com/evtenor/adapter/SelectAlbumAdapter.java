/*
 * Backs a sticky-header photo grid where the user ticks photos, up to maxCounts of them. Each cell
 * shows an AlbumGridItem image. Tapping the select area toggles that item's path in
 * mSelectedImage, redraws the grid and passes the whole selection to the checked listener. Tapping
 * the image reports the position to the click listener. Headers group cells by each item's section
 * value and show its time text. Selection is keyed by path, so it carries over through
 * setPhotoList for items whose paths match.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.model.AlbumGridItem;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.StickyGirdHeaders.StickyGridHeadersSimpleAdapter;

import java.util.LinkedList;
import java.util.List;

public class SelectAlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private List<AlbumGridItem> list;  
    private LayoutInflater mInflater;  
    /**
     * Selected paths in the order they were picked. Because entries are paths rather than
     * positions, two items with the same path toggle together.
     */
    public  List<String> mSelectedImage = new LinkedList<String>();  
    private HFinalBitmap mHFinalBitmap;
    private onPhotoItemCheckedListener listener;
    private onPhotoItemClickListener itemClickListener;
    /**
     * Selection limit. The size is compared with == before adding, so adding stops exactly at this
     * count.
     */
    private int maxCounts;



    public SelectAlbumAdapter(Context context, List<AlbumGridItem> list, int type, int maxCounts, onPhotoItemCheckedListener listener, onPhotoItemClickListener itemClickListener) {

        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        this.maxCounts = maxCounts;
        this.mHFinalBitmap = HFinalBitmap.create(context);
        Log.e("MyAdapter", "maxCounts===" + this.maxCounts);
    }

    public void setPhotoList(List<AlbumGridItem> list) {
        this.list = list;
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView)convertView.findViewById(R.id.id_item_image);
            holder.mSelect = (ImageView)convertView.findViewById(R.id.id_item_select);
            holder.lSelect = (LinearLayout) convertView.findViewById(R.id.ll_select_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // An empty path shows the placeholder. Any other path loads at screen resolution through
        // classDisplay with BABY_GET.
        if (TextUtils.isEmpty(list.get(position).getPath())) {
			holder.mImageView.setImageResource(R.drawable.class_social_defult_pic);
		}else{
			this.mHFinalBitmap.classDisplay(holder.mImageView, list.get(position).getPath(), HFUtil.getScreenResolutionWidth(), HFUtil.getScreenResolutionHeight(), ResUrlType.BABY_GET);
		}
        
        // Resets the tint. The selection check at the end of getView then sets the final state.
        holder.mImageView.setColorFilter(null);  
        // A new listener is attached on each bind, so it captures this call's position and holder.
        holder.lSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// 已经选择过该图片
				if (mSelectedImage.contains(list.get(position).getPath())) {
					mSelectedImage.remove(list.get(position).getPath());
					holder.mSelect.setImageResource(R.drawable.picture_unselected);
					holder.mImageView.setColorFilter(null);
				}
				// 未选择该图片
				else {

					Log.e("MyAdapter", "mSelectedImage.size==" + mSelectedImage.size() + "maxCounts" + maxCounts);
					// At the limit, the tap only shows a toast built from select_max, the count
					// and select_max_photos, and the selection stays unchanged. Example: with
					// maxCounts 9 and 9 photos picked, a tenth tap returns here.
					if (mSelectedImage.size() == maxCounts) {

						T.showShort(HFApplication.getContext(), HFApplication.getContext().getString(R.string.select_max) + maxCounts + HFApplication.getContext().getString(R.string.select_max_photos));
						return;
					}

					mSelectedImage.add(list.get(position).getPath());
					holder.mSelect.setImageResource(R.drawable.pictures_selected);
					holder.mImageView.setColorFilter(Color.parseColor("#77000000"));
				}

				Log.e("MyAdapter", list.get(position).getPath() + "position" + position);
				// Rebinds the visible cells, and the final check in getView repaints their icons
				// from mSelectedImage.
				notifyDataSetChanged();
				// The listener receives the live list, not a copy, so later toggles change what it
				// holds.
				listener.onCheckedChanged(mSelectedImage);
            }
        });

		// Tapping the image itself does not change the selection. It only reports the position.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.onClickChanged(position);
			}
		});
          
        // Tick and tint are repainted from mSelectedImage on every bind, so a recycled cell does
        // not keep another photo's state. The tint is a translucent dark overlay.
        if (mSelectedImage.contains(list.get(position).getPath())) {  
            Log.e("当前有选中的图片",""+mSelectedImage.size());
            holder.mSelect.setImageResource(R.drawable.pictures_selected);
            holder.mImageView.setColorFilter(Color.parseColor("#77000000"));  
        } else {  
            // 未选择
            holder.mSelect.setImageResource(R.drawable.picture_unselected);
            holder.mImageView.setColorFilter(null);  
        }  
  
        return convertView;  
    }  
          
    public static class ViewHolder{  
        public ImageView mImageView;  
        public ImageView mSelect;
        public LinearLayout lSelect;
    }
    public static class HeaderViewHolder{
        public TextView mTextView;
    }
    @Override
    public long getHeaderId(int position) {
        return list.get(position).getSection();
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated against parent without attaching, so the header root keeps its layout
            // params.
            convertView = mInflater.inflate(R.layout.album_header, parent, false);
            holder.mTextView = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(list.get(position).getTime());
        return convertView;
    }
    
    /**
     * Receives the full list of selected paths after each successful toggle.
     */
    public interface onPhotoItemCheckedListener{
    	public void onCheckedChanged(List<String> selectedPaths);
	}
	/**
	 * Receives the grid position of a tapped image.
	 */
	public interface onPhotoItemClickListener{
		public void onClickChanged(int position);
	}

}
