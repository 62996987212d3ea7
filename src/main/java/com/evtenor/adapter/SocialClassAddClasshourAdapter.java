/*
 * Shows a read-only list of lessons, with one row per SocialClassPublishLessonModel giving its
 * name, its start time formatted by DateUtils, and its allowed count. The caller supplies data
 * through setList, which does not refresh the view, so notifyDataSetChanged must follow. getCount
 * turns a null list into an empty one, so the list can be bound before any data is set.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.SocialClassPublishLessonModel;
import com.evtenor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialClassAddClasshourAdapter extends BaseAdapter {

  private List<SocialClassPublishLessonModel> mList;
  /**
   * 布局填充器
   */
  private LayoutInflater mLayoutInflater;

  private String TAG = this.getClass().getSimpleName();

  public SocialClassAddClasshourAdapter(Context context) {
    mLayoutInflater = LayoutInflater.from(context);
  }

  /**
   * Stores the reference only, without calling notifyDataSetChanged.
   */
  public void setList(List<SocialClassPublishLessonModel> mList) {
    this.mList = mList;
  }

  @Override public int getCount() {
    // Replaces a null list with an empty list the first time the count is asked for. getItem and
    // getView depend on getCount having run first, as the list view calls it before them.
    if (mList == null) {
      mList = new ArrayList<>();
    }
    return mList.size();
  }

  @Override public Object getItem(int position) {
    return mList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    SocialClassPublishLessonModel lesson = mList.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mLayoutInflater.inflate(R.layout.social_class_publish_item, null);
      holder.tvClassTime = (TextView) convertView.findViewById(R.id.tv_item_name);
      holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
      holder.tvCoupon = (TextView) convertView.findViewById(R.id.tv_coupon);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.tvClassName.setText(lesson.getLessonName());
    String studyTime = DateUtils.getLongToSysMsgDate(lesson.getStartTime());
    // When the formatter returns an empty string, the time view is not updated and keeps the text
    // it already had.
    if (!TextUtils.isEmpty(studyTime)) {
      holder.tvClassTime.setText(studyTime);
    }
    // Concatenating with an empty string turns the count into text, because TextView.setText with
    // an int argument treats it as a string resource id.
    holder.tvCoupon.setText("" + lesson.getAllowedCount());
    return convertView;
  }

  static class ViewHolder {
    TextView tvClassName;
    TextView tvClassTime;
    TextView tvCoupon;
  }
}
