/*
 * Shows channels as list rows, each with a header naming the channel and up to three course tiles
 * taken from the channel's course list. getView reuses row views through a ViewHolder stored in
 * the view tag. It hides all tiles, reveals as many as there are courses, fills each visible tile,
 * and then attaches click listeners. A tile opens HomeClassroomDetailActivity with that course's
 * details, and the header opens ChatActivity for the channel. The list given to setList and the
 * tile size worked out once in the constructor are shared by every row bound.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.HomeClassroomDetailActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.model.HomeClassChannelModel;
import com.evtenor.model.HomeClassCourseModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeClassroomListAdapter extends BaseAdapter {

	private String TAG = getClass().getSimpleName();
	private Context mContext;

	/**
	 * Starts as an empty list so getCount returns 0 before setList is called; setList later swaps
	 * in the caller's list itself rather than copying its entries.
	 */
	private List<HomeClassChannelModel> list = new ArrayList<HomeClassChannelModel>();
	private OnSchoolSelectListener listener;
	private HFinalBitmap mFinalBitMap;

	private int screenWidth;
	/**
	 * Side length in pixels of every square tile image, set once in the constructor and used both
	 * for the image view size and for the size requested in the download URL.
	 */
	private int imageWidth;

	/**
	 * Fees are divided by 100 and printed with pattern #0, which shows no decimals; with
	 * DecimalFormat's default HALF_EVEN rounding a fee of 1999 becomes 19.99 and then "20", and a
	 * fee of 250 becomes 2.5 and then "2".
	 */
	BigDecimal bd_100 = new BigDecimal(100);
	DecimalFormat df = new DecimalFormat("#0");

	public HomeClassroomListAdapter(Context context) {

		mContext = context;
		mFinalBitMap = HFinalBitmap.create(context);
		// Example: with a screen width of 1080 and dip2px returning 105 for 35, the tile side is
		// (1080 - 105) / 3 = 325; integer division drops any remainder.
		screenWidth = ViewUtils.getScreenWidth(context);
		// ItemWidth=（屏幕宽度－35）/3
		imageWidth = (screenWidth - ViewUtils.dip2px(context, 35)) / 3;
	}

	/**
	 * Keeps the caller's list and has the ListView rebind; later changes to that list appear only
	 * after another notifyDataSetChanged.
	 */
	public void setList(List<HomeClassChannelModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so changes a caller makes to it affect what is shown.
	 */
	public List<HomeClassChannelModel> getList() {
		return this.list;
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.e(TAG, "list.size===" + list.size() + "position===" + position);
		ViewHolder holder;
		// Final so the header click listener reads this row's channel when it is tapped, even if
		// the view is rebound to another row later.
		final HomeClassChannelModel mContent = list.get(position);

		// Views are looked up only when a row is first inflated; the holder is stored in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_classroom_item, null);

			holder = new ViewHolder();
			holder.itemLl = (LinearLayout) convertView
					.findViewById(R.id.ll_item);

			holder.channelRl = (RelativeLayout) convertView
					.findViewById(R.id.rl_channel_title);
			holder.tvChannelName = (TextView) convertView
					.findViewById(R.id.tv_channel_name);

			holder.LlhomeClassItem1 = (LinearLayout) convertView
					.findViewById(R.id.ll_home_class_item1);
			holder.LlhomeClassItem2 = (LinearLayout) convertView
					.findViewById(R.id.ll_home_class_item2);
			holder.LlhomeClassItem3 = (LinearLayout) convertView
					.findViewById(R.id.ll_home_class_item3);

			holder.ivHomeClassPic1 = (RoundedImageView) convertView
					.findViewById(R.id.iv_home_class_item_pic1);
			holder.ivHomeClassPic2 = (RoundedImageView) convertView
					.findViewById(R.id.iv_home_class_item_pic2);
			holder.ivHomeClassPic3 = (RoundedImageView) convertView
					.findViewById(R.id.iv_home_class_item_pic3);

			holder.tvHomeClassPlayCount1 = (TextView) convertView
					.findViewById(R.id.tv_play_counts1);
			holder.tvHomeClassPlayCount2 = (TextView) convertView
					.findViewById(R.id.tv_play_counts2);
			holder.tvHomeClassPlayCount3 = (TextView) convertView
					.findViewById(R.id.tv_play_counts3);

			holder.tvHomeClassName1 = (TextView) convertView
					.findViewById(R.id.tv_class_name1);
			holder.tvHomeClassName2 = (TextView) convertView
					.findViewById(R.id.tv_class_name2);
			holder.tvHomeClassName3 = (TextView) convertView
					.findViewById(R.id.tv_class_name3);

			holder.tvHomeClassDesc1 = (TextView) convertView
					.findViewById(R.id.tv_class_desc1);
			holder.tvHomeClassDesc2 = (TextView) convertView
					.findViewById(R.id.tv_class_desc2);
			holder.tvHomeClassDesc3 = (TextView) convertView
					.findViewById(R.id.tv_class_desc3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvChannelName.setText(mContent.getChannelName());
		// The row view may be recycled, so all tiles are hidden first. A course count of 0
		// matches no branch below and leaves every tile hidden.
		holder.LlhomeClassItem1.setVisibility(View.GONE);
		holder.LlhomeClassItem2.setVisibility(View.GONE);
		holder.LlhomeClassItem3.setVisibility(View.GONE);

		// Slots with no course keep these empty models; they are read only inside the blocks
		// guarded by tile visibility, so they never reach the views.
		HomeClassCourseModel mClassCourseModel1 = new HomeClassCourseModel();
		HomeClassCourseModel mClassCourseModel2 = new HomeClassCourseModel();
		HomeClassCourseModel mClassCourseModel3 = new HomeClassCourseModel();
		// One or two courses leave the unused tiles INVISIBLE rather than GONE, so they keep their
		// space in the row's layout; for example, two courses show tiles 1 and 2 and leave tile 3
		// as an empty gap.
		if (mContent.getCourses().size() == 1) {
			holder.LlhomeClassItem1.setVisibility(View.VISIBLE);
			holder.LlhomeClassItem2.setVisibility(View.INVISIBLE);
			holder.LlhomeClassItem3.setVisibility(View.INVISIBLE);
			mClassCourseModel1 = (HomeClassCourseModel) mContent.getCourses().get(0);
		} else if (mContent.getCourses().size() == 2) {
			holder.LlhomeClassItem1.setVisibility(View.VISIBLE);
			holder.LlhomeClassItem2.setVisibility(View.VISIBLE);
			holder.LlhomeClassItem3.setVisibility(View.INVISIBLE);
			mClassCourseModel1 = (HomeClassCourseModel) mContent.getCourses().get(0);
			mClassCourseModel2 = (HomeClassCourseModel) mContent.getCourses().get(1);
		} else if (mContent.getCourses().size() >= 3) {
			holder.LlhomeClassItem1.setVisibility(View.VISIBLE);
			holder.LlhomeClassItem2.setVisibility(View.VISIBLE);
			holder.LlhomeClassItem3.setVisibility(View.VISIBLE);
			mClassCourseModel1 = (HomeClassCourseModel) mContent.getCourses().get(0);
			mClassCourseModel2 = (HomeClassCourseModel) mContent.getCourses().get(1);
			mClassCourseModel3 = (HomeClassCourseModel) mContent.getCourses().get(2);
		}

		// The visibility set by the count branches above decides which tiles get filled, so those
		// branches must run before these checks.
		if (holder.LlhomeClassItem1.getVisibility() == View.VISIBLE) {
			// A logo value of 0 means no logo and falls through to the placeholder image.
			if (mClassCourseModel1.getCourseLogo() != 0) {
				// The view is forced to a square of the tile side, and the URL below asks for an
				// image of the same size.
				ViewGroup.LayoutParams mLp = holder.ivHomeClassPic1.getLayoutParams();
				mLp.height = imageWidth;
				mLp.width = imageWidth;
				holder.ivHomeClassPic1.setLayoutParams(mLp);
				Log.e(TAG, "width===" + mLp.width + "height===" + mLp.height);
				String url = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, ""
						+ mClassCourseModel1.getCourseLogo(), imageWidth,
						imageWidth);
				ImageLoader.getInstance().displayImage(url,
						holder.ivHomeClassPic1);
			} else {
				// A recycled view may still have a load pending for the course it showed before;
				// cancelling it stops that image from replacing the placeholder once it arrives.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivHomeClassPic1);
				holder.ivHomeClassPic1
						.setImageResource(R.drawable.class_social_defult_pic);
			}
			holder.tvHomeClassPlayCount1.setText(""
					+ mClassCourseModel1.getPlays());
			holder.tvHomeClassName1.setText(mClassCourseModel1.getCourseTitle());
			holder.tvHomeClassDesc1.setText(mClassCourseModel1.getCourseDesc());

			final int courseId1 = mClassCourseModel1.getCourseId();
			final int courseRanking1 = mClassCourseModel1.getCourseRanking();
			final int flag1 = mClassCourseModel1.getFlags();

			// Dividing by 100 always gives a finite decimal, so divide without a rounding mode
			// cannot throw here.
			BigDecimal amount = new BigDecimal(mClassCourseModel1.getFee());
			BigDecimal real = amount.divide(bd_100);

			final String price1 = "订阅: " + df.format(real) + "元";

			final String courseName1 = mClassCourseModel1.getCourseTitle();
			final String teacherName1 = mClassCourseModel1.getTeacherName();
			final String dataUrl1 = mClassCourseModel1.getCourseUrl();
			// The listener is set again on each bind, so a recycled tile opens the course it now
			// shows and not the one it showed before.
			holder.LlhomeClassItem1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The detail screen receives the course through these extra keys; renaming a
					// key here needs the same change wherever it is read.
					Intent intent = new Intent();
					intent.setClass(mContext, HomeClassroomDetailActivity.class);
					intent.putExtra("courseId", courseId1);
					intent.putExtra("courseRanking", courseRanking1);
					intent.putExtra("flag", flag1);
					intent.putExtra("courseName", courseName1);
					intent.putExtra("teacherName", teacherName1);
					intent.putExtra("dataUrl", dataUrl1);
					intent.putExtra("price", price1);
					mContext.startActivity(intent);
				}
			});
		}

		// Repeats the tile-1 steps for the second course; a change to how one tile is bound must
		// be made in all three blocks.
		if (holder.LlhomeClassItem2.getVisibility() == View.VISIBLE) {
			if (mClassCourseModel2.getCourseLogo() != 0) {
				ViewGroup.LayoutParams mLp = holder.ivHomeClassPic2.getLayoutParams();
				mLp.height = imageWidth;
				mLp.width = imageWidth;
				holder.ivHomeClassPic2.setLayoutParams(mLp);
				String url = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, ""
						+ mClassCourseModel2.getCourseLogo(), imageWidth,
						imageWidth);
				ImageLoader.getInstance().displayImage(url,
						holder.ivHomeClassPic2);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.ivHomeClassPic2);
				holder.ivHomeClassPic2
						.setImageResource(R.drawable.class_social_defult_pic);
			}
			holder.tvHomeClassPlayCount2.setText(""
					+ mClassCourseModel2.getPlays());
			holder.tvHomeClassName2.setText(mClassCourseModel2.getCourseTitle());
			holder.tvHomeClassDesc2.setText(mClassCourseModel2.getCourseDesc());

			BigDecimal amount2 = new BigDecimal(mClassCourseModel2.getFee());
			final String courseName2 = mClassCourseModel2.getCourseTitle();
			final int courseId2 = mClassCourseModel2.getCourseId();
			final int courseRanking2 = mClassCourseModel2.getCourseRanking();
			final int flag2 = mClassCourseModel2.getFlags();

			BigDecimal real2 = amount2.divide(bd_100);

			final String price2 = "订阅: " + df.format(real2) + "元";

			final String teacherName2 = mClassCourseModel2.getTeacherName();
			final String dataUrl2 = mClassCourseModel2.getCourseUrl();
			holder.LlhomeClassItem2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(mContext,
									HomeClassroomDetailActivity.class);
							intent.putExtra("courseId", courseId2);
							intent.putExtra("courseRanking", courseRanking2);
							intent.putExtra("flag", flag2);
							intent.putExtra("courseName", courseName2);
							intent.putExtra("teacherName", teacherName2);
							intent.putExtra("dataUrl", dataUrl2);
							intent.putExtra("price", price2);
							mContext.startActivity(intent);
						}
					});
		}

		// Same steps for the third course, run only when the channel has at least three courses.
		if (holder.LlhomeClassItem3.getVisibility() == View.VISIBLE) {
			if (mClassCourseModel3.getCourseLogo() != 0) {
				ViewGroup.LayoutParams mLp = holder.ivHomeClassPic3.getLayoutParams();
				mLp.height = imageWidth;
				mLp.width = imageWidth;
				holder.ivHomeClassPic3.setLayoutParams(mLp);
				String url = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, ""
						+ mClassCourseModel3.getCourseLogo(), imageWidth,
						imageWidth);
				ImageLoader.getInstance().displayImage(url,
						holder.ivHomeClassPic3);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.ivHomeClassPic3);
				holder.ivHomeClassPic3
						.setImageResource(R.drawable.class_social_defult_pic);
			}
			holder.tvHomeClassPlayCount3.setText(""
					+ mClassCourseModel3.getPlays());
			holder.tvHomeClassName3.setText(mClassCourseModel3.getCourseTitle());
			holder.tvHomeClassDesc3.setText(mClassCourseModel3.getCourseDesc());

			BigDecimal amount3 = new BigDecimal(mClassCourseModel3.getFee());
			final int courseId3 = mClassCourseModel3.getCourseId();
			final int courseRanking3 = mClassCourseModel3.getCourseRanking();
			final int flag3 = mClassCourseModel3.getFlags();

			BigDecimal real3 = amount3.divide(bd_100);

			final String price3 = "订阅: " + df.format(real3) + "元";

			final String courseName3 = mClassCourseModel3.getCourseTitle();
			final String teacherName3 = mClassCourseModel3.getTeacherName();
			final String dataUrl3 = mClassCourseModel3.getCourseUrl();
			holder.LlhomeClassItem3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(mContext,
									HomeClassroomDetailActivity.class);
							intent.putExtra("courseId", courseId3);
							intent.putExtra("courseRanking", courseRanking3);
							intent.putExtra("flag", flag3);
							intent.putExtra("courseName", courseName3);
							intent.putExtra("teacherName", teacherName3);
							intent.putExtra("dataUrl", dataUrl3);
							intent.putExtra("price", price3);

							mContext.startActivity(intent);
						}
					});
		}
		// The header opens the channel as a chat: the message item is typed as an AD audience and
		// AD group, and the channel id serves as both audience id and recipient id.
		holder.channelRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						MsgItem msgItem = new MsgItem();
						msgItem.setAudienceType(AudienceType.AUDIENCE_AD);
						msgItem.setGroupType(GroupType.AD);
						msgItem.setName(mContent.getChannelName());
						msgItem.setAudienceId(String.valueOf(mContent
								.getChannelId()));
						msgItem.setToId(String.valueOf(mContent.getChannelId()));
						// The timestamp is taken when the header is tapped, not when the row is
						// bound.
						msgItem.setMsgTime(System.currentTimeMillis());
						intent.putExtra("msgItem", msgItem);
						// Launch marker: HfNotificationManager's FROM_WHERE key set to
						// IS_FROM_CONTANT.
						intent.putExtra(HfNotificationManager.FROM_WHERE,
								HfNotificationManager.IS_FROM_CONTANT);
						mContext.startActivity(intent);
					}
				});

		return convertView;
	}

	public void OnSchoolSelectListener(OnSchoolSelectListener mOnSchoolSelectListener) {
		this.listener = mOnSchoolSelectListener;
	}

	public interface OnSchoolSelectListener {
		public void onSchoolSelect(int x, boolean bValue);
	}

	/**
	 * Tile fields numbered 1 to 3 hold course indexes 0 to 2 of the channel.
	 */
	static final class ViewHolder {
		LinearLayout itemLl;
		RelativeLayout channelRl;
		TextView tvChannelName;
		LinearLayout LlhomeClassItem1;
		LinearLayout LlhomeClassItem2;
		LinearLayout LlhomeClassItem3;
		RoundedImageView ivHomeClassPic1;
		RoundedImageView ivHomeClassPic2;
		RoundedImageView ivHomeClassPic3;
		TextView tvHomeClassPlayCount1;
		TextView tvHomeClassPlayCount2;
		TextView tvHomeClassPlayCount3;
		TextView tvHomeClassName1;
		TextView tvHomeClassName2;
		TextView tvHomeClassName3;
		TextView tvHomeClassDesc1;
		TextView tvHomeClassDesc2;
		TextView tvHomeClassDesc3;

	}
}
