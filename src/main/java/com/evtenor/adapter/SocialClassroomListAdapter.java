/*
 * Shows social classrooms as list rows, each with a poster, title, optional star rating, sponsor,
 * joined and total head counts, a starting price and a set of tag chips, recycling rows through a
 * ViewHolder kept in the view tag. setList swaps the backing list and refreshes at once; getView
 * then reads each SocialClassroomModel to fill its row. The price comes from the smallest entry in
 * the fee list, and the rating is the ranking divided by ten. Tags are rebuilt as TextViews inside
 * a FlowLayout on every bind, and tapping a row opens the detail screen for that course.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassroomDetailActivity;
import com.evtenor.model.SocialClassroomModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.FlowLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialClassroomListAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Starts empty, so getCount is zero before setList is called.
     */
    private List<SocialClassroomModel> list = new ArrayList<SocialClassroomModel>();
    private HFinalBitmap mFinalBitMap; // 网络图片加载
    private Context mContext;

    public SocialClassroomListAdapter(Context context) {
        this.mContext = context;
        mFinalBitMap = HFinalBitmap.create(mContext);
    }

    /**
     * Takes the list by reference and calls notifyDataSetChanged itself, so the list view re-reads
     * the count and rows right away.
     */
    public void setList(List<SocialClassroomModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public List<SocialClassroomModel> getList(){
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
        Log.e(TAG, "list.size===" + list.size() + "position===" + position);
        ViewHolder holder = null;
        // The model is read before the row is inflated or reused, so a position outside the list
        // throws here.
        final SocialClassroomModel mContent = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.social_classroom_list_item, null);
            holder.itemLl = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.ivClassPoster = (ImageView) convertView.findViewById(R.id.iv_publisher_avatar);
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.tvRatingScore = (TextView) convertView.findViewById(R.id.tv_rating_score);
            holder.rgScore = (RatingBar) convertView.findViewById(R.id.rb_score);
            holder.tvSponsor = (TextView) convertView.findViewById(R.id.tv_sponsor);
            holder.tvOrderCount = (TextView) convertView.findViewById(R.id.tv_order_count);
            holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvCourseIntroduction = (TextView) convertView.findViewById(R.id.tv_course_introduction);
            holder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvClassName.setText(mContent.getTitle());

        // A ranking of 0 hides both the stars and the score text; otherwise it is divided by 10,
        // so 45 gives 4.5 stars and the text 4.5.
        if(mContent.getRanking()==0){
            holder.rgScore.setVisibility(View.GONE);
            holder.tvRatingScore.setVisibility(View.GONE);
        }else{
            holder.rgScore.setVisibility(View.VISIBLE);
            holder.tvRatingScore.setVisibility(View.VISIBLE);
            BigDecimal decimal = new BigDecimal(mContent.getRanking());
            BigDecimal divisor = new BigDecimal(10);
            DecimalFormat format = new DecimalFormat("#0.0");
            holder.rgScore.setRating(decimal.divide(divisor).floatValue());
            Log.e(TAG,"评分---"+decimal.divide(divisor).floatValue());
            holder.tvRatingScore.setText(format.format(decimal.divide(divisor)));
        }

        holder.tvSponsor.setText(mContent.getSponsorName());
        holder.tvOrderCount.setText(mContent.getJoinedCount()+"人");
        holder.tvTotalNum.setText(mContent.getTotalCount()+"人");

        // This loop only logs each fee and changes nothing shown.
        for (Integer i:mContent.getFeeList()){
            Log.e(TAG,"主题---"+mContent.getTitle()+"mContent.getFeeList().get(0)===="+i);

        }

        // The price reads free when the fee list is empty or holds a single 0. Otherwise the
        // smallest fee is divided by 100 and shown as a starting price, so [1500, 3000] gives
        // ¥15.00元起, while [0, 3000] has a minimum of 0 and shows ¥0元起 rather than free.
        if(mContent.getFeeList().size()==1&&mContent.getFeeList().get(0)==0){
            holder.tvAmount.setText("免费");
        }else if(mContent.getFeeList().size()==0) {
            holder.tvAmount.setText("免费");
        }else{
            BigDecimal decimal = new BigDecimal(Collections.min(mContent.getFeeList()));
            BigDecimal divisor = new BigDecimal(100);
            DecimalFormat format = new DecimalFormat("#0.00");
            if (decimal.compareTo(BigDecimal.ZERO) == 0) {
                holder.tvAmount.setText("¥0元起");
            } else {
                holder.tvAmount.setText("¥" + format.format(decimal.divide(divisor)) + "元起");
            }
        }

        holder.tvCourseIntroduction.setText(mContent.getDesc());

        // Banner
        if (mContent.getBannerId() != 0) {
            // A banner id of 0 means no image and shows the default poster; otherwise the id is
            // loaded at the getPix(120) size for both dimensions.
            int mBannerWidth = PictureSizeUtil.getPix(120); // 默认为正方形
            mFinalBitMap.display(holder.ivClassPoster, String.valueOf(mContent.getBannerId()), mBannerWidth, mBannerWidth,
                    ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            holder.ivClassPoster.setImageResource(R.drawable.campaign_defult_poster);
        }

        // Tags become new TextViews on each bind: each is 30dp high with 10dp side margins and
        // 15dp side padding, showing one line of 12sp text on the tag background. An empty tag
        // list hides the FlowLayout.
        if (mContent.getTagList().size()>0){
            holder.flowLayout.setVisibility(View.VISIBLE);
            // Clearing first matters because a recycled row still holds the previous classroom's
            // chips; without it tags would pile up across binds.
            holder.flowLayout.removeAllViews();
            for (String str:mContent.getTagList()) {
                int heights = ViewUtils.dip2px(mContext, 30);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        heights);

                params.setMargins(ViewUtils.dip2px(mContext, 10), 0, ViewUtils.dip2px(mContext, 10), 0);
                TextView textView = new TextView(mContext);
                textView.setPadding(ViewUtils.dip2px(mContext, 15), 0, ViewUtils.dip2px(mContext, 15), 0);
                textView.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText(str);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setLines(1);
                textView.setBackgroundResource(R.drawable.social_classroom_o_bg);
                holder.flowLayout.addView(textView, params);
            }
        }else{
            holder.flowLayout.setVisibility(View.GONE);
        }

        // The listener captures this bind's model, so a recycled row opens the classroom it now
        // shows, passing its activity id as courseId.
        holder.itemLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SocialClassroomDetailActivity.class);
                intent.putExtra("courseId",mContent.getActivityId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private OnSchoolSelectListener listener;

    public interface OnSchoolSelectListener {
        public void onSchoolSelect(int position, boolean selectType);
    }

    /**
     * Stores the listener, replacing any earlier one.
     */
    public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's child views, looked up once when the row is first inflated.
     */
    static final class ViewHolder {
        LinearLayout itemLl; // 整个项
        ImageView ivClassPoster; // 海报
        TextView tvClassName; // 课程主题
        TextView tvRatingScore; // 课程评分
        RatingBar rgScore; // 课程评分星级
        TextView tvSponsor; // 组织单位
        TextView tvOrderCount; // 已预约数量
        TextView tvTotalNum; // 总量
        TextView tvAmount; // 课程价格
        TextView tvCourseIntroduction; // 课程介绍
        FlowLayout flowLayout;
    }

}
