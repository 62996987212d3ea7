/*
 * Fills ticket-selection rows from a list of fee tiers, each row showing the tier's label, its
 * price divided by 100, how many tickets remain, and a background that marks whether the tier is
 * selected. getView only reads the models; the owner sets the selected flags and can read the list
 * back through getList. A count callback passes amounts on to a listener registered with
 * OnTicketSelectListener.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.SocialClassFeeModel;
import com.evtenor.view.customcarcountview.IChangeCoutCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocialClassSelectTicketAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Starts empty, so getCount works before setList is called.
     */
    private List<SocialClassFeeModel> list = new ArrayList<>();

    private Context mContext;

    public SocialClassSelectTicketAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the backing list by reference and does not refresh; the owner must call
     * notifyDataSetChanged for the rows to change.
     */
    public void setList(List<SocialClassFeeModel> list) {
        this.list = list;
    }

    public List<SocialClassFeeModel> getList(){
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
        ViewHolder holder = null;
        final SocialClassFeeModel model = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.social_class_select_ticket_item, null);
            holder.tvTicketType = (TextView) convertView.findViewById(R.id.tv_ticket_type);
            holder.tvTicketSum = (TextView) convertView.findViewById(R.id.tv_ticket_sum);
            holder.tvTicketCount = (TextView) convertView.findViewById(R.id.tv_ticket_count);
            holder.rlFee = (RelativeLayout) convertView.findViewById(R.id.rl_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTicketType.setText(model.getFeeLabel());

        // The price is divided by 100 and printed with two decimals, so 2500 shows as ¥25.00 and 5
        // as ¥0.05; zero gets the fixed text ¥0.00.
        DecimalFormat format = new DecimalFormat("#####0.00");
        BigDecimal decimal = new BigDecimal(model.getFeePrice());
        BigDecimal divisor = new BigDecimal(100);
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            holder.tvTicketSum.setText("¥0.00");
        } else {
            holder.tvTicketSum.setText("¥" + format.format(decimal.divide(divisor)));
        }

        // The background follows the model's selected flag on each bind, so toggling isSelected
        // and refreshing moves the highlight.
        if (model.isSelected()) {
            holder.rlFee.setBackgroundResource(R.drawable.social_classroom_lesson_o_bg);
        } else {
            holder.rlFee.setBackgroundResource(R.drawable.social_classroom_lesson_g_bg);
        }

        // Shows the remaining ticket count, so a count of 3 gives 剩余3张.
        holder.tvTicketCount.setText("剩余"+model.getFeeCount()+"张");


        return convertView;
    }

    /**
     * change only logs the new count, while amount passes position, count and price straight to
     * the listener, so a listener must be registered before amount runs.
     */
    private IChangeCoutCallback callback = new IChangeCoutCallback() {

        @Override
        public void change(int count) {
            Log.e(TAG, "我变成了" + count);

        }

        @Override
        public void amount(int position, int count, double goodsPrice) {
            listener.onTicketSelect(position,count,goodsPrice);
        }

    };

    private OnTicketSelectListener listener;
    public interface OnTicketSelectListener{
        public void onTicketSelect(int position, int amount, double feePrice);
    }

    /**
     * Registers the selection listener used by the callback, replacing any earlier one.
     */
    public void OnTicketSelectListener(OnTicketSelectListener listener){
        this.listener = listener;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static final class ViewHolder {
        TextView tvTicketType; // 票种
        TextView tvTicketSum; // 票价
        TextView tvTicketCount; // 剩余票数
        RelativeLayout rlFee;
    }

}
