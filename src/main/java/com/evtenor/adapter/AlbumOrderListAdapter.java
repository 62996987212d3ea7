/*
 * Binds a list of album orders to rows of one layout, showing each order's buyer-side state and
 * one action button whose label and handler depend on the numeric order status. setList only swaps
 * the list reference, so the owning screen has to refresh the list view itself after calling it.
 * getView inflates or reuses a row through a ViewHolder, fills every field from the model, and
 * reattaches click listeners that capture that model. Statuses 2 and 3 open photo selection and
 * status 1 opens the payment screen. Status 6 asks for confirmation and then reports the new
 * status 7 through onSubmitClickListener, which leaves the actual change to the listener's owner;
 * a dir of 2 also shows the buyer's name.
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
import com.evtenor.activity.AlbumPayResultActivity;
import com.evtenor.activity.AlbumSelectActivity;
import com.evtenor.activity.R;
import com.evtenor.model.AlbumOrderItemModel;
import com.evtenor.model.AlbumWxPayModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AlbumOrderListAdapter extends BaseAdapter {
	private String TAG = this.getClass().getSimpleName();
	private Context context;
	private LayoutInflater mLayoutInflater;
	private DialogUtil dialogUtil;
	
	private HFinalBitmap mFinalBitMap;

	/**
	 * Gives at least one integer digit and exactly two decimals; the fee is divided by 100 before
	 * formatting, so a fee of 1999 is shown as ¥19.99 and 5 as ¥0.05.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private List<AlbumOrderItemModel> mList;
	/**
	 * Only the value 2 matters: it makes each row show the buyer name row, and any other value
	 * hides it.
	 */
	private int dir;
	/**
	 * Called only after the user confirms receipt in the dialog, so it must be non-null by the
	 * time a status 6 button is clicked.
	 */
	private onSubmitClickListener submitClickListener;
	
	/**
	 * The context is kept for starting activities and for the dialog helper, while the image
	 * loader is built from the application context.
	 */
	public AlbumOrderListAdapter(Context ctx,int dir,onSubmitClickListener submitClickListener) {
		this.context = ctx;
		this.dir = dir;
		this.submitClickListener = submitClickListener;
		
		mLayoutInflater = LayoutInflater.from(ctx);
		dialogUtil = new DialogUtil(ctx);
		mFinalBitMap = HFinalBitmap.create(HFApplication.getContext());
	}

	/**
	 * Stores the reference as is, without calling notifyDataSetChanged.
	 */
	public void setList(List<AlbumOrderItemModel> mList) {
		this.mList = mList;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes setList has supplied a list that covers position; getCount only guards against a
		// null list.
		final AlbumOrderItemModel model = mList.get(position);
		// ViewHolder 静态类
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in the tag. Recycled rows
		// reuse that holder, so every field below must be set on each call or it keeps the
		// previous order's value.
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
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvAlbumName.setText(model.getAlbumName());

		// Each status sets both the label and the button; a status outside 1 to 7 matches no
		// branch and leaves the label, colour and button as the recycled row had them.
		if (model.getOrderStatus() == 1) { // 待付款
			holder.tvAlbumStatus.setText("待付款");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext()
					.getResources().getColor(R.color.cr_title_bar_bg));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);// 显示去付款按钮
			holder.tvAlbumSubmit.setText("去付款"); 
            holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
		} else if(model.getOrderStatus() == 3){ // 未选片
			holder.tvAlbumStatus.setText("未选片");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_red));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);
			holder.tvAlbumSubmit.setText("添加照片");
			holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_red));
		}else if (model.getOrderStatus() == 4) { // 待制作
			holder.tvAlbumStatus.setText("待制作");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.GONE);//隐藏按钮
		} else if (model.getOrderStatus() == 2) {// 未拍摄
			holder.tvAlbumStatus.setText("未拍摄");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);
			holder.tvAlbumSubmit.setText("添加照片");
			holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_red));
		} else if (model.getOrderStatus() == 7) { // 已完成
			holder.tvAlbumStatus.setText("已完成");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.GONE);//隐藏按钮
		}else if (model.getOrderStatus() == 5) { // 待收货
			holder.tvAlbumStatus.setText("待收货");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.GONE);//隐藏按钮
		} else if (model.getOrderStatus() == 6) { // 已发货
			holder.tvAlbumStatus.setText("已发货");
			holder.tvAlbumStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
			holder.tvAlbumSubmit.setVisibility(View.VISIBLE);//显示确认收货按钮
			holder.tvAlbumSubmit.setText("确认收货"); 
            holder.tvAlbumSubmit.setBackgroundColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_yellow));
		}
		
		// A new listener is attached on every bind so it captures the current model; statuses 4, 5
		// and 7 fall through with no action.
		holder.tvAlbumSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.getOrderStatus() == 3||model.getOrderStatus() == 2) {
					//如果未选片或者未拍摄，点击添加照片，跳到选片界面
					Intent intent = new Intent();
					intent.setClass(context, AlbumSelectActivity.class);
					// The selection screen receives the photo count, school and order id of this
					// order.
					intent.putExtra("albumCount", model.getAlbumPhotoCnt());
					intent.putExtra("schoolId", model.getSchoolId());
					intent.putExtra("orderId", model.getOrderId());
					context.startActivity(intent);
				}else if(model.getOrderStatus() == 1) {
					//去付款
					AlbumWxPayModel payModel =  new AlbumWxPayModel();
					// The fee is passed unscaled, in the units getOrderFee returns, whereas the
					// row text divides it by 100.
					payModel.setOrderId(model.getOrderId());
					payModel.setTotalFee(model.getOrderFee());
					payModel.setFeeType("CNY");
					
					Intent intent = new Intent();
					intent.setClass(context, AlbumPayResultActivity.class);
					intent.putExtra("wxPayModel", payModel);
					intent.putExtra("fromOrder", true);
					intent.putExtra("albumName", model.getAlbumName());
					context.startActivity(intent);
				}else if(model.getOrderStatus() == 6){//确认收货 跳出dialog 点击确认按钮修改该 当前的状态
					// Only the positive button reports status 7; the negative callback is empty,
					// so cancelling leaves the order unchanged.
					dialogUtil.customOneImgDialog("我的宝贝已收到啦!", "确定", model.getOrderStatus(), new DialogUtil.ClickYes(){

						@Override
						public void onClickYes() {
							//完成
							submitClickListener.onClickChanged(model.getOrderId(), 7);
						}
					}, new DialogUtil.ClickNo(){

						@Override
						public void onClickNo() {
							
						}});
				}
			}
		});
		
		// dir 2 shows who placed the order; the else branch is needed so a recycled row does not
		// keep a visible buyer row.
		if (dir == 2) {
			holder.rlBuyer.setVisibility(View.VISIBLE);
			holder.tvBuyer.setText(model.getFromUserName());
		} else {
			holder.rlBuyer.setVisibility(View.GONE);
		}
		
		// An icon value of 0 means no cover. Any other value is passed to the loader as a decimal
		// string with sizes pix * 2 and pix taken from getPix(120), and the else branch replaces a
		// poster left on a recycled row.
		if (model.getAlbumIcon()!=0) {
			int pix = PictureSizeUtil.getPix(120);
			mFinalBitMap.display(holder.ivAlbumPoster, String.valueOf(model.getAlbumIcon()),
					pix * 2, pix, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			holder.ivAlbumPoster.setImageResource(R.drawable.campaign_defult_poster);
		}
		
		// A zero order time clears the text rather than formatting it, so a recycled row never
		// shows another order's date.
		if (model.getOrderTime()!=0) {
			// 下单时间
			String alubmOrderTime = DateUtils.getAlubmOrderTime(model.getOrderTime());
			holder.tvAlbumDate.setText(alubmOrderTime);
		} else {
			holder.tvAlbumDate.setText("");
		}

		// Order type 1 is labelled as a service booking; every other value, including 0, is
		// labelled as album production.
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

		// Tapping the row opens the order detail screen for every status except 1, so an unpaid
		// order can only be acted on through its pay button.
		holder.rlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(model.getOrderStatus() != 1){
					Intent intent = new Intent();
					intent.setClass(context, AlbumOrderDetailActivity.class);
					intent.putExtra("orderId", model.getOrderId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one, so the list shows no rows until setList
		// supplies data.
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
		// The id is just the position, so it does not stay tied to an order when the list contents
		// change.
		return position;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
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
		RelativeLayout rlItem;
	}
	
	/**
	 * Implemented by the adapter's owner, which receives the order id and the requested new
	 * status, for example (orderId, 7) after receipt is confirmed.
	 */
	public interface onSubmitClickListener {
		public void onClickChanged(String orderId,int state);
	}
}
