/*
 * Binds comments on a social class. Each row shows the commenter's name, a formatted comment time,
 * the comment text, an optional star rating, an avatar, and the first reply from the comment's
 * nested list. Data comes in through setList, which does not refresh the view. getCount turns a
 * null list into an empty one. Each row's visibility choices are made on every bind, so recycled
 * views drop the reply section, rating bar or avatar left over from a previous item.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.activity.R;
import com.evtenor.model.SocialClassCommentModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SocialClassCommentAdapter extends BaseAdapter {

  private List<SocialClassCommentModel> mList;
  /**
   * 布局填充器
   */
  private LayoutInflater mLayoutInflater;

  /**
   * 图片显示工具
   */
  private HFinalBitmap mFinalBitMap;
  private String TAG = this.getClass().getSimpleName();

  private Context context;

  public SocialClassCommentAdapter(Context context) {
    this.context = context;
    mLayoutInflater = LayoutInflater.from(context);
    // One image loader per adapter, shared by every row for avatar loading.
    mFinalBitMap = HFinalBitmap.create(context);
  }

  public void setList(List<SocialClassCommentModel> mList) {
    this.mList = mList;
  }

  /**
   * A null list becomes an empty list here, so the count is zero until setList provides data.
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
    SocialClassCommentModel comment = mList.get(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mLayoutInflater.inflate(R.layout.social_class_comment_item, null);
      holder.ivCommentIcon = (ImageView) convertView.findViewById(R.id.iv_publisher_avatar);
      holder.tvCommentName = (TextView) convertView.findViewById(R.id.tv_class_name);
      holder.tvCommentRanking = (RatingBar) convertView.findViewById(R.id.rb_score);
      holder.tvCommentDate = (TextView) convertView.findViewById(R.id.tv_rating_score);
      holder.tvComment = (TextView) convertView.findViewById(R.id.tv_questioner);
      holder.tvTeacherComment = (TextView) convertView.findViewById(R.id.tv_course_introduction);
      holder.llTeacherComment = (LinearLayout) convertView.findViewById(R.id.ll_course_introduction);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    String commentTime = DateUtils.getSocialClassCommentTime(comment.getCommentTime());
    holder.tvCommentDate.setText(commentTime);
    holder.tvCommentName.setText(comment.getFromName());
    holder.tvComment.setText(comment.getCommentContent());
    // getCommentList must not be null. Only element zero is shown, cast to the protocol's Comment
    // type, and any later replies are ignored. An empty list hides both the text view and its
    // container.
    if (comment.getCommentList().size() > 0) {
      holder.tvTeacherComment.setVisibility(View.VISIBLE);
      holder.llTeacherComment.setVisibility(View.VISIBLE);
      holder.tvTeacherComment.setText(
          ((HfProtocol.GetCommentRes.Comment) comment.getCommentList().get(0)).getCommentContent());
    } else {
      holder.tvTeacherComment.setVisibility(View.GONE);
      holder.llTeacherComment.setVisibility(View.GONE);
    }
    // A ranking of zero means no rating, so the bar is hidden rather than drawn with no stars.
    if (comment.getCommentRanking() == 0) {
      holder.tvCommentRanking.setVisibility(View.GONE);
    } else {
      holder.tvCommentRanking.setVisibility(View.VISIBLE);
      // The ranking is ten times the star value: 45 divided by 10 sets 4.5 stars.
      BigDecimal b1 = new BigDecimal(comment.getCommentRanking());
      // BigDecimal.divide without a scale needs an exact result. Dividing by ten always
      // terminates, for example 7 gives 0.7, so no ArithmeticException can come from this call.
      BigDecimal b2 = new BigDecimal(10);
      holder.tvCommentRanking.setRating(b1.divide(b2).floatValue());
      // The same quotient is computed again just for the log line.
      Log.e(TAG, "评分---" + b1.divide(b2).floatValue());
    }
    // The commenter icon is a numeric id, with zero meaning none. In that case the default head
    // image is set explicitly, so a recycled row does not keep the previous commenter's avatar.
    if (comment.getFromIcon() != 0) {
      // The same pixel value is passed as both width and height, so the avatar is requested as a
      // square.
      int pix = PictureSizeUtil.getPix(120);
      mFinalBitMap.display(holder.ivCommentIcon, String.valueOf(comment.getFromIcon()), pix, pix,
          ResUrlType.HEAD_PHOTO_GET, true);
    } else {
      holder.ivCommentIcon.setImageResource(R.drawable.hf_defult_head);
    }
    return convertView;
  }

  public interface onSubmitClickListener {

    void onClickChanged(String compressFilePath, int request_upload_result);
  }

  /**
   * The field names do not all match their contents: tvCommentRanking is a RatingBar, and
   * tvCommentDate holds the comment time.
   */
  static class ViewHolder {
    ImageView ivCommentIcon;
    TextView tvCommentName;
    RatingBar tvCommentRanking;
    TextView tvCommentDate;
    TextView tvComment;
    TextView tvTeacherComment;
    LinearLayout llTeacherComment;
  }
}
