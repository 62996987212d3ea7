/*
 * Binds album orders to the same row layout as the buyer list, but for the side that moves an
 * order through production: its action button confirms that shooting, making or shipping is done.
 * Each confirmation passes through a dialog and then reports the next status through
 * onSubmitClickListener: 2 becomes 3, 4 becomes 5 and 5 becomes 6. Rows are reused through a
 * ViewHolder, and every bind rewrites the fields and click listeners from the current model.
 * Tapping anywhere on the row opens the order detail screen whatever the status, and a dir of 2
 * shows the buyer's name.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.AlbumOrderDetailActivity;
import com.evtenor.activity.R;
import com.evtenor.model.AlbumOrderItemModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AlbumOrderListPhotoGrapherAdapter extends BaseAdapter {
	private String TAG = this.getClass().getSimpleName();
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * At least one integer digit and two decimals; with the division by 100 below, a fee of 12000
	 * reads ¥120.00.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private List<AlbumOrderItemModel> mList;
	private DialogUtil dialogUtil;
	private HFinalBitmap mFinalBitMap;
	/**
	 * Only the value 2 shows the buyer name row.
	 */
	private int dir;
	/**
	 * Receives the next status after a confirmation dialog; it must be non-null before any status
	 * 2, 4 or 5 button is clicked.
	 */
	private onSubmitClickListener submitClickListener;
	
	/**
	 * The context starts the detail activity and backs the dialog helper; the image loader uses
	 * the application context.
	 */
	public AlbumOrderListPhotoGrapherAdapter(Context ctx,int dir,onSubmitClickListener submitClickListener) {
		this.context = ctx;
		this.dir = dir;
		this.submitClickListener = submitClickListener;
		mLayoutInflater = LayoutInflater.from(ctx);
		dialogUtil = new DialogUtil(ctx);
		mFinalBitMap = HFinalBitmap.create(HFApplication.getContext());
	}

	/**
	 * Keeps the caller's list reference without copying it or calling notifyDataSetChanged.
	 */
	public void setList(List<AlbumOrderItemModel> mList) {
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes setList has supplied a list long enough for this position.
		final AlbumOrderItemModel model = mList.get(position);
		// ViewHolder 静态类
		ViewHolder holder;
		// A fresh row is inflated and its views are cached in the tag once; a recycled row reuses
		// them, so each field must be rewritten below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.album_order_list_item, null);
			holder.ivAlbumPoster = (ImageView) convertView
					.findViewById(R.id.iv_album_cover);
			holder.tvAlbumName = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			holder.tvAlbumStatus = (TextView) convertView
					.findViewById(R.id.tv_album_status);
			holder.tvAlbumSchool = (TextView) convertView
					.findViewById(R.id.tv_album_school);
			holder.tvAlbumDate = (TextView) convertView
					.findViewById(R.id.tv_album_date);
			holder.tvAlbumType = (TextView) convertView
					.findViewById(R.id.tv_album_tpye);
			holder.tvAlbumFee = (TextView) convertView
					.findViewById(R.id.tv_album_order_sum);
			holder.tvAlbumSubmit = (TextView) convertView.findViewById(R.id.tv_album_submit_order);
			
			holder.rlBuyer = (RelativeLayout)convertView.findViewById(R.id.rl_buyer);
			holder.tvBuyer = (TextView)convertView.findViewById(R.id.tv_buyer_name);
		
			holder.itemRl = (RelativeLayout)convertView.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvAlbumName.setText(model.getAlbumName());
		
		// Status 1 has no branch here, so a status 1 row, like any value outside 2 to 7, keeps the
		// label and button of whatever order the recycled row showed before.
		if (model.getOrderStatus() == 3) { // 未选片
			holder.tvAlbumStatus.setText("未选片");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.gray));
			// Statuses 3, 6 and 7 hide the button, since nothing is left for this side to confirm.
			holder.tvAlbumSubmit.setVisibility(View.GONE);
		}else if (model.getOrderStatus() == 4) { // 待制作
			holder.tvAlbumStatus.setText("待制作");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);
			holder.tvAlbumSubmit.setText("已制作"); 
            holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_green));
		} else if (model.getOrderStatus() == 2) {// 未拍摄
			holder.tvAlbumStatus.setText("未拍摄");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);
			holder.tvAlbumSubmit.setText("已拍摄");
			holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_green));
		} else if (model.getOrderStatus() == 7) { // 已完成
			holder.tvAlbumStatus.setText("已完成");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.GONE);
		}else if (model.getOrderStatus() == 5) { // 待发货
			holder.tvAlbumStatus.setText("待发货");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);//显示确认发货按钮 
			holder.tvAlbumSubmit.setText("确认发货"); 
            holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_yellow));
		} else if (model.getOrderStatus() == 6) { // 已发货
			holder.tvAlbumStatus.setText("已发货");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.GONE);//隐藏按钮
		}
		
		// The status is read at click time; only 4, 2 and 5 have an action, which matches the rows
		// where the button is visible.
		holder.tvAlbumSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch differs only in message and target status; the target is passed only
				// from the positive button, and cancelling reports nothing.
				if (model.getOrderStatus() == 4) {
					//已制作 状态4 -> back状态5
					dialogUtil.customOneImgDialog("确定已经制作啦~~", "确定",  model.getOrderStatus(), new DialogUtil.ClickYes(){
						
						@Override
						public void onClickYes() {
							submitClickListener.onClickChanged(model.getOrderId(), 5);
						}
					}, new DialogUtil.ClickNo() {
						
						@Override
						public void onClickNo() {
							
						}
					});
				} else if (model.getOrderStatus() == 2) {
					//已拍摄 状态2 -> back状态3
					dialogUtil.customOneImgDialog("确定已经拍摄啦~~", "确定",  model.getOrderStatus(), new DialogUtil.ClickYes(){
						
						@Override
						public void onClickYes() {
							// Reporting 3 puts the order into the state where the buyer list shows
							// its add-photos button.
							submitClickListener.onClickChanged(model.getOrderId(), 3);
						}
					}, new DialogUtil.ClickNo() {
						
						@Override
						public void onClickNo() {
							
						}
					});
				} else if (model.getOrderStatus() == 5) {
					//发货 状态5 -> back 状态6
					dialogUtil.customOneImgDialog("确定已经发货啦~~", "确定",  model.getOrderStatus(), new DialogUtil.ClickYes(){
						
						@Override
						public void onClickYes() {
							// Reporting 6 puts the order into the state where the buyer list
							// offers a confirm-receipt button that reports 7.
							submitClickListener.onClickChanged(model.getOrderId(), 6);
						}
					}, new DialogUtil.ClickNo() {
						
						@Override
						public void onClickNo() {
							
						}
					});
				} 
			}
		});
		
		// The else branch keeps a recycled row from showing a previous buyer.
		if (dir == 2) {
			holder.rlBuyer.setVisibility(View.VISIBLE);
			holder.tvBuyer.setText(model.getFromUserName());
		} else {
			holder.rlBuyer.setVisibility(View.GONE);
		}
		
		// An icon value of 0 falls back to the default poster, which also overwrites any poster
		// left on a recycled row.
		if (model.getAlbumIcon()!=0) {
			int pix = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivAlbumPoster, String.valueOf(model.getAlbumIcon()),
					pix * 2, pix, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			holder.ivAlbumPoster.setImageResource(R.drawable.campaign_defult_poster);
		}
		
		// A zero order time clears the date text instead of formatting it.
		if (model.getOrderTime()!=0) {
			// 下单时间
			String alubmOrderTime = DateUtils.getAlubmOrderTime(model.getOrderTime());
			holder.tvAlbumDate.setText(alubmOrderTime);
		} else {
			holder.tvAlbumDate.setText("");
		}

		// Only order type 1 is labelled as a service booking; all other values are labelled as
		// album production.
		if (model.getOrderType() == 1) { // 服务预定
			holder.tvAlbumType.setBackgroundResource(R.drawable.album_order_o_right_shape_bg);
			holder.tvAlbumType.setText("服务预定");
		} else {
			holder.tvAlbumType.setBackgroundResource(R.drawable.album_order_p_right_shape_bg);
			holder.tvAlbumType.setText("相册制作");
		}

		// 学校信息
		holder.tvAlbumSchool.setText(model.getSchoolName());
		
		// 实付金额
		holder.tvAlbumFee.setText("¥"+df.format((double) model.getOrderFee()/100));

		// Unlike the buyer list, no status is excluded here, so unpaid orders also open the detail
		// screen.
		holder.itemRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AlbumOrderDetailActivity.class);
				intent.putExtra("orderId", model.getOrderId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one, so the view shows zero rows until setList is called.
		if (mList == null)
			mList = new ArrayList<AlbumOrderItemModel>();
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	/**
	 * itemRl holds the same rl_item view that the buyer list stores as rlItem.
	 */
	static class ViewHolder {
		ImageView ivAlbumPoster;
		TextView tvAlbumName;
		TextView tvAlbumStatus;
		TextView tvAlbumSchool;
		TextView tvAlbumDate;
		TextView tvAlbumType;
		TextView tvAlbumFee;
		TextView tvAlbumSubmit;
		
		RelativeLayout rlBuyer;
		TextView tvBuyer;
		RelativeLayout itemRl;
	}
	
	/**
	 * The owner gets the order id and the next status, for example (orderId, 5) after making is
	 * confirmed.
	 */
	public interface onSubmitClickListener {
		public void onClickChanged(String orderId,int state);
	}
}
