/*
 * Lists SocialClassLessonModel entries, with each row showing start time, teacher and remaining
 * places (total count minus joined count). A selected lesson gets a different background. The
 * full-booking text and its color apply when the difference is exactly zero. Otherwise the row
 * shows the count in the original text color, which each holder keeps from inflation time. The
 * selection flag is only read here and is set elsewhere on the models. setList does not refresh
 * the view, and getCount returns zero for a null list by replacing it with an empty one.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.model.SocialClassLessonModel;
import com.evtenor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialClassLessonAdapter extends BaseAdapter {

  private List<SocialClassLessonModel> mList;
  /**
   * 布局填充器
   */
  private LayoutInflater mLayoutInflater;

  private String TAG = this.getClass().getSimpleName();

  /**
   * Static and overwritten by every constructor, so all instances share the context of the most
   * recently created adapter.
   */
  private static Context context;

  public SocialClassLessonAdapter(Context context) {
    SocialClassLessonAdapter.context = context;
    mLayoutInflater = LayoutInflater.from(context);
  }

  public void setList(List<SocialClassLessonModel> mList) {
    this.mList = mList;
  }

  /**
   * The list is created lazily here, which lets getItem and getView index it after the list view
   * has asked for the count.
   */
  @Override public int getCount() {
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
    SocialClassLessonModel lesson = mList.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mLayoutInflater.inflate(R.layout.social_class_lesson_item, null);
      holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_class_hour_time);
      holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_teacher);
      holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
      // Read right after inflation, while the text still has the layout's colors, so that a later
      // bind can undo the full-booking recoloring.
      holder.defaultCountColors = holder.tvCount.getTextColors();
      holder.rlLesson = (RelativeLayout) convertView.findViewById(R.id.rl_lesson);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    String startTime = DateUtils.getLongToSysMsgDate(lesson.getStartTime());
    holder.tvStartTime.setText(startTime);
    holder.tvTeacher.setText(lesson.getTeacher());
    // Only a difference of exactly zero counts as full. For example, total 12 with 12 joined shows
    // "已约满" in the highlight color.
    if (lesson.getTotalCount() - lesson.getJoinedCount() == 0) {
      holder.tvCount.setText("已约满");
      holder.tvCount.setTextColor(
          ContextCompat.getColor(HFApplication.getContext(), R.color.PhotoDetails));
    } else {
      // For example, total 12 with 9 joined shows "剩余名额3".
      holder.tvCount.setText("剩余名额" + (lesson.getTotalCount() - lesson.getJoinedCount()));
      // Resets the text to the saved colors because recycled rows may still carry the full-booking
      // color.
      holder.tvCount.setTextColor(holder.defaultCountColors);
    }
    // Both branches set a background, so a recycled row never keeps the selected look of the
    // lesson it showed before.
    if (lesson.isSelected()) {
      holder.rlLesson.setBackgroundResource(R.drawable.social_classroom_lesson_o_bg);
    } else {
      holder.rlLesson.setBackgroundResource(R.drawable.social_classroom_lesson_g_bg);
    }
    return convertView;
  }

  public interface onSubmitClickListener {

    void onClickChanged(String compressFilePath, int request_upload_result);
  }

  static class ViewHolder {
    TextView tvStartTime;
    TextView tvTeacher;
    TextView tvCount;
    ColorStateList defaultCountColors;
    RelativeLayout rlLesson;
  }
}
