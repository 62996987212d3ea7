/*
 * Binds a list of BillModel bills to list rows that show the subject, creation date, order id and
 * amount. setList swaps in a new list and triggers a redraw. getView reuses recycled rows through
 * a ViewHolder kept in the view tag, then fills every field from the model at that position.
 * Amounts are divided by 100 and shown with two decimals. Positive amounts get a leading plus and
 * the title bar colour, while zero and negative amounts get the faded black colour.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.dao.model.BillModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyBillListAdapter extends BaseAdapter {
	private String TAG = getClass().getSimpleName();

	private Context mContext;
	/**
	 * 图片工具
	 */
	private HFinalBitmap mFinalBitMap;
	/**
	 * 数据
	 */
	private List<BillModel> list = new ArrayList<>();
	public MyBillListAdapter(Context context) {
		this.mContext = context;
		
		mFinalBitMap=HFinalBitmap.create(mContext);
		
	}
	/**
	 * Divisor that turns the stored money value into the displayed amount, so 1250 is shown as
	 * 12.50.
	 */
	private BigDecimal bd_100=new BigDecimal(100);
	/**
	 * Keeps exactly two decimals and at least one integer digit, so 0.5 shows as 0.50 and 0 shows
	 * as 0.00.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00"); 
	

	/**
	 * The list is kept by reference and must be non-null, because getCount reads its size
	 * directly.
	 */
	public void setList(List<BillModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	public List<BillModel> getList(){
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		BillModel model = list.get(position);
		View view;
		// Only a fresh row is inflated and has its four text views looked up; a recycled row gets
		// its holder back from the tag.
		if (contentView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_order_item, null);
			holder.tvCampaignName = (TextView) view.findViewById(R.id.tv_item_name);
			holder.tvMoney = (TextView) view.findViewById(R.id.tv_ticket_sum);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvOrderId = (TextView) view.findViewById(R.id.tv_order_number);
			view.setTag(holder);
		} else {
			view=contentView;
			holder = (ViewHolder) view.getTag();
		}
		//活动名称
		holder.tvCampaignName.setText(model.getSubject());
		//时间
		String hourTime = DateUtils.getLongToDay(model.getCreatTime());
		holder.tvDate.setText(hourTime);
		//订单id
		holder.tvOrderId.setText(model.getOrderId());
		//总价格
		if(model.getMoney()>0){
            BigDecimal bd_price=new BigDecimal(model.getMoney());
            holder.tvMoney.setText("+"+df.format(bd_price.divide(bd_100)));
            // From API 23 on, the colour is read with ContextCompat.getColor; older versions read
            // it through Resources.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.tvMoney.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
            } else {
                holder.tvMoney.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
            }
        }else{
            BigDecimal bd_price=new BigDecimal(model.getMoney());
            holder.tvMoney.setText(""+df.format(bd_price.divide(bd_100)));
            if (Build.VERSION.SDK_INT >= 23) {
                holder.tvMoney.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.fade_black));
            } else {
                holder.tvMoney.setTextColor(HFApplication.getContext().getResources().getColor(R.color.fade_black));
            }
        }
		
		return view;
	}
	
	private OnSchoolSelectListener listener;
	public interface OnSchoolSelectListener {
		/**
		 * 选中项回调
		 * @param id
		 * @param isCheck
		 */
		public void onSchoolSelect(int id,boolean isCheck);
	}
	
	
	public void OnSchoolSelectListener(OnSchoolSelectListener listener){
		this.listener=listener;
	}
	
	
	
	static final class ViewHolder{
		//活动名称
		TextView tvCampaignName;
		//时间
		TextView tvDate;
		//金额
		TextView tvMoney;
		//订单号
		TextView tvOrderId;
	}	
	
}
