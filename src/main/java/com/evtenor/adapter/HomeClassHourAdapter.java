/*
 * Renders the lesson rows of a course: a title, a duration shown in seconds, minutes or hours, a
 * status label, and a playing marker for the selected lesson. Each row's look comes from the
 * lesson's flag bits together with the course-wide courseFlag set by the caller. setList and
 * setCourseFlag only store values, and getView reads them when rows are drawn.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.model.HomeClassHourModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeClassHourAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();

    private Context context;
    private LayoutInflater mLayoutInflater;
    // 是否免费
    private int courseFlag;

    private List<HomeClassHourModel> mList;
    /**
     * Formats with no decimal places; DecimalFormat rounds half-even by default, so a one-decimal
     * quotient of 2.5 shows as 2 and 1.5 also shows as 2.
     */
    private DecimalFormat df = new DecimalFormat("######0");
    private BigDecimal bd_60 = new BigDecimal(60);
    private BigDecimal bd_3600 = new BigDecimal(3600);

    public HomeClassHourAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference only; no change notification is sent here.
     */
    public void setList(List<HomeClassHourModel> lists){
        mList=lists;
    }

    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so passing null to setList shows zero rows
        // instead of failing.
        if (mList == null){
            mList = new ArrayList<HomeClassHourModel>();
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
        final HomeClassHourModel model= (HomeClassHourModel) mList.get(position);
        Log.e(TAG, "position===" + position + "flag===" + model.getFlags());
        ViewHolder vh = null;

        if (convertView == null) {
            vh = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.home_class_hour_item, null);
            vh.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
            vh.tvFreeWatch = (TextView) convertView.findViewById(R.id.tv_free_watch);
            vh.tvLessonTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.ivPlaying = (ImageView) convertView.findViewById(R.id.iv_playing);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // 视频时间（秒）
        if (model.getLessonDuration() < 60) {
            // Below 60 the raw second count is shown, e.g. 45 gives 45秒.
            vh.tvLessonTime.setText(model.getLessonDuration() + "秒");
        } else {
            BigDecimal bd = new BigDecimal(model.getLessonDuration());
            if (60 <= model.getLessonDuration() && model.getLessonDuration() < 3600) {
                // Minutes use two rounding steps: divide to one decimal with HALF_UP, then the
                // formatter drops the decimal half-even, e.g. 150 s → 2.5 → 2分钟 and 90 s → 1.5 →
                // 2分钟.
                vh.tvLessonTime.setText(df.format(bd.divide(bd_60, 1, BigDecimal.ROUND_HALF_UP)) + "分钟");
            } else if (model.getLessonDuration() >= 3600) {
                // Hours use the same two-step rounding, e.g. 5400 s → 1.5 → 2小时 and 9000 s → 2.5 →
                // 2小时.
                vh.tvLessonTime.setText(df.format(bd.divide(bd_3600, 1, BigDecimal.ROUND_HALF_UP)) + "小时");
            }
        }
        // 视频名字/标题
        vh.tvLessonName.setText(model.getLessonTitle());
        // 待更新的课时
        if ((model.getFlags() & 0x0010) != 0) {
            // Bit 0x0010 marks a lesson awaiting an update: both texts turn grey, the label reads
            // 待更新, and the playing marker is hidden even if the lesson is selected.
            vh.tvFreeWatch.setText("待更新");
            // Both branches load the same colour through the application context, using
            // ContextCompat from API 23 up and Resources.getColor below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.tvFreeWatch.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.grey_font_d));
                vh.tvLessonName.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.grey_font_d));
            } else {
                vh.tvFreeWatch.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey_font_d));
                vh.tvLessonName.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey_font_d));
            }

            // Visibility is set in every branch because rows are recycled; otherwise a row last
            // used for a selected lesson would keep its marker or its hidden time.
            vh.tvFreeWatch.setVisibility(View.VISIBLE);
            vh.ivPlaying.setVisibility(View.GONE);
            vh.tvLessonTime.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vh.tvFreeWatch.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                vh.tvLessonName.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_descrip));
            } else {
                vh.tvFreeWatch.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
                vh.tvLessonName.setTextColor(HFApplication.getContext().getResources().getColor(R.color.baby_image_descrip));
            }

            // The free label shows only when the course has bit 0x04 set and this lesson does not;
            // the text is reset in both branches so that a recycled 待更新 row does not keep that
            // text.
            if ((courseFlag & 0x04) != 0 && (model.getFlags() & 0x04) == 0) {
                vh.tvFreeWatch.setText("免费");
                vh.tvFreeWatch.setVisibility(View.VISIBLE);
            } else {
                vh.tvFreeWatch.setText("免费");
                vh.tvFreeWatch.setVisibility(View.GONE);
            }

            // A selected lesson is highlighted and shows the playing marker instead of the
            // duration; INVISIBLE keeps the time's space, so the row layout does not shift.
            if (model.isSelected()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    vh.tvLessonName.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                } else {
                    vh.tvLessonName.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
                }

                vh.ivPlaying.setVisibility(View.VISIBLE);
                vh.tvLessonTime.setVisibility(View.INVISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    vh.tvLessonName.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_descrip));
                } else {
                    vh.tvLessonName.setTextColor(HFApplication.getContext().getResources().getColor(R.color.baby_image_descrip));
                }

                vh.ivPlaying.setVisibility(View.GONE);
                vh.tvLessonTime.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        // 课时标题
        TextView tvLessonName;
        // 是否免费
        TextView tvFreeWatch;
        // 播放标识
        ImageView ivPlaying;
        // 课时时长
        TextView tvLessonTime;
    }

    public int getCourseFlag() {
        return courseFlag;
    }

    public void setCourseFlag(int courseFlag) {
        // Course-level bits tested in getView; rows drawn before this is set see 0, so no free
        // label shows on them.
        this.courseFlag = courseFlag;
    }

    public interface onSubmitClickListener {
        void onClickChanged(String classHourId, int position);
    }
}
