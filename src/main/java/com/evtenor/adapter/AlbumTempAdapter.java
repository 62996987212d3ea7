/*
 * Backs a ListView of album templates. setList stores the caller's list itself, not a copy, so the
 * caller changes it and then notifies the adapter. getCount turns a null list into an empty one,
 * so the adapter can be attached before setList. getView reuses recycled rows through ViewHolder
 * and fills every field on each call, so no value from a previous template stays in a reused row.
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
import com.evtenor.model.AlbumTemp;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册模板列表: each row shows a template's cover, name, number of photos and price.
 */
public class AlbumTempAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitMap;
	private List<AlbumTemp> mList;
	/** Prices are held in fen: 1999 shows as "19.99". */
	private DecimalFormat df = new DecimalFormat("######0.00");

	public AlbumTempAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitMap = HFinalBitmap.create(context);
	}

	public void setList(List<AlbumTemp> list) {
		// Keeps a reference, so later changes by the caller show after notifyDataSetChanged.
		this.mList = list;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			// Before setList is called, an empty list is used, so the ListView sees zero rows
			// instead of a null.
			mList = new ArrayList<AlbumTemp>();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AlbumTemp model = mList.get(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_album_temp, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.album_temp_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.album_temp_name);
			holder.tvPhotos = (TextView) convertView.findViewById(R.id.album_temp_photos);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.album_temp_price);
			convertView.setTag(holder);
		} else {
			// A recycled row brings its holder, so the findViewById calls run once per inflated
			// row.
			holder = (ViewHolder) convertView.getTag();
		}
		// An icon id of 0 means the template has no cover.
		if (model.getAlbumIcon() != 0) {
			// The same PictureSizeUtil.getPix(120) value is used for width and height, so the
			// cover is requested square.
			int pix = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivIcon, String.valueOf(model.getAlbumIcon()), pix, pix, ResUrlType.COVER_GET);
		} else {
			// Clearing the image keeps a recycled row from showing another template's cover.
			holder.ivIcon.setImageDrawable(null);
		}
		holder.tvName.setText(model.getAlbumName());
		holder.tvPhotos.setText(model.getPtotoCounts() + "张照片");
		// The price is cast to double before dividing. Integer division would drop the fen, so
		// 1950 would show "19.00" instead of "19.50".
		holder.tvPrice.setText("¥" + df.format((double) model.getAlbumPrice() / 100));
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvPhotos;
		TextView tvPrice;
	}
}
