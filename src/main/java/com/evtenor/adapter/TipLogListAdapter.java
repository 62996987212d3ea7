/*
 * Fills a list of tip records, one row per LogModel showing the tipper's name, the tip count, a
 * formatted time, an avatar and the tipped photo. setList swaps in the caller's list and triggers
 * a redraw. getView recycles rows through a ViewHolder and loads both images through one
 * HFinalBitmap instance created together with the adapter.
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
import com.evtenor.model.LogModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

public class TipLogListAdapter extends BaseAdapter {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private List<LogModel> list = new ArrayList<LogModel>();
    private HFinalBitmap mFinalBitMap;

    public TipLogListAdapter(Context mContext) {
        this.mContext = mContext;
        mFinalBitMap = HFinalBitmap.create(mContext);
    }

    /**
     * Stores the caller's list object rather than a copy, so getCount and getView read that same
     * list.
     */
    public void setList(List<LogModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public List<LogModel> getList(){
        return list;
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
        ViewHolder holder;
        final LogModel model = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.get_and_give_flower_list_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvFlowerCount = (TextView) convertView.findViewById(R.id.tv_flower_count);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.ivTipPhoto = (ImageView) convertView.findViewById(R.id.iv_tip_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view in the holder is written on each bind, so a recycled row never keeps the
        // previous record's text or image.
        holder.tvName.setText(model.getUserName());
        // The count gets an x prefix, so a tip count of 3 reads x3.
        holder.tvFlowerCount.setText("x"+model.getTipCount());
        String time = DateUtils.getSocialClassOrderDetailTime(model.getLogTime());
        holder.tvDate.setText(time);
        //头像
        if (model.getUserIcon() != 0) {
            // An icon id of 0 falls back to the default head drawable; any other id is passed to
            // the loader as a string, together with PictureSizeUtil.getPix(120) doubled and as is.
            int pix = PictureSizeUtil.getPix(120);
            mFinalBitMap.display(holder.ivAvatar, String.valueOf((model.getUserIcon())), pix * 2, pix, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            holder.ivAvatar.setImageResource(R.drawable.hf_defult_head);
        }
        //打赏图片
        if (model.getPhotoId() != 0) {
            // The photo follows the same rule: id 0 shows the default class picture, and any other
            // id goes through classDisplay with the same sizes.
            int pixU = PictureSizeUtil.getPix(120);
            mFinalBitMap.classDisplay(holder.ivTipPhoto, String.valueOf(model.getPhotoId()), pixU * 2, pixU, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            holder.ivTipPhoto.setImageResource(R.drawable.class_social_defult_pic);
        }

        return convertView;
    }

    final static class ViewHolder
    {
        ImageView ivAvatar;  //头像
        TextView tvName;
        TextView tvFlowerCount;
        TextView tvDate;
        ImageView ivTipPhoto;
    }

    public interface OnSchoolSelectListener {
        void onSchoolSelect(int position, boolean isOpenRecv);
    }
    private OnSchoolSelectListener listener;

    public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }
}
