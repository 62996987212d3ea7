/*
 * Adapter for a list of image buckets, one row per BucketEntry, showing the bucket's image through
 * ImageLoader, its name, and a count from MediaChooserUtil.getImagesCount. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.evtenor.view.selectimg;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectImgListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    private List<BucketEntry> data;

    public SelectImgListViewAdapter(FragmentActivity context, ArrayList<BucketEntry> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        setData(list);
    }

    /**
     * Null becomes an empty list, so getCount never fails. The given list is kept as is, not
     * copied, and setData does not notify, so callers that replace the data must call
     * notifyDataSetChanged themselves.
     */
    public void setData(List<BucketEntry> list) {
        this.data = list == null ? new ArrayList<BucketEntry>() : list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from BucketEntry's hashCode, not from the position.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.select_img_item_layout, null);
            holder.imgIv = (ImageView) convertView.findViewById(R.id.imgIv);
            holder.imgNameTv = (TextView) convertView.findViewById(R.id.imgNameTv);
            holder.imgCountTv = (TextView) convertView.findViewById(R.id.imgCountTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BucketEntry entry = data.get(position);
        /*
         * 显示对应的数据
         */
        String bucketUriString = entry.getBucketUrl();
        String mUriString = UriUtil.CheckUri(bucketUriString);

        // The count is fetched by bucket name on every bind, including each time a recycled row is
        // reused.
        int imgCount = MediaChooserUtil.getImagesCount(mContext, entry.getBucketName());

        ImageLoader.getInstance().displayImage(mUriString, holder.imgIv);
        holder.imgNameTv.setText(entry.getBucketName());
        holder.imgCountTv.setText(String.valueOf(imgCount));

        return convertView;
    }

    class ViewHolder {
        private TextView imgNameTv;
        private TextView imgCountTv;
        private ImageView imgIv;
    }
}
