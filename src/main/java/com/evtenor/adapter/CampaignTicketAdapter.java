/*
 * Lists a campaign's ticket choices, each row showing a FeeOptions title, a count such as "x3",
 * and a price turned from cents into yuan. setFeeOptionsList replaces the list and redraws
 * everything, and addItem/removeItem change the list and animate one row. Rows get no click
 * listeners when they are created here, and every position has its own view type.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.FeeOptions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CampaignTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Starts empty so getItemCount returns 0 before setFeeOptionsList is called; the setter then
     * holds the caller's list by reference.
     */
    private List<FeeOptions> feeOptionsList = new ArrayList<>();


    private OnRemoveClickListener listener;

    public CampaignTicketAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setFeeOptionsList(List<FeeOptions> feeOptionsList) {
        this.feeOptionsList = feeOptionsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means no holder is reused between different rows.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        holder = new CostViewHolder(LayoutInflater.from(mContext).inflate(R.layout.campaign_buy_tickets_info_item, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FeeOptions feeOptions = feeOptionsList.get(position);
        ((CostViewHolder) holder).ticketTypeTv.setText(feeOptions.getTitle());
        ((CostViewHolder) holder).ticketCountTv.setText("x" + feeOptions.getCount());

        // 金额以分为单位，显示时换算成元
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        BigDecimal fee = new BigDecimal(feeOptions.getFee());
        BigDecimal word = new BigDecimal(100);
        // The fee is in cents. Dividing by 100 always ends in a finite decimal, so divide needs no
        // rounding mode: 1250 becomes 12.5, shown as "12.50", and 5 becomes 0.05.
        BigDecimal bigDecimal = fee.divide(word);
        // A zero fee is written straight as ¥0.00. Any other value goes through the "#####0.00"
        // pattern, which always gives at least one integer digit and exactly two decimals.
        if (fee.compareTo(BigDecimal.ZERO) == 0) {
            ((CostViewHolder) holder).ticketSumTv.setText("¥" + "0.00");
        }else {
            ((CostViewHolder) holder).ticketSumTv.setText("¥" + decimalFormat.format(bigDecimal));
        }

    }

    @Override
    public int getItemCount() {
        // Depends on feeOptionsList not being null, which setFeeOptionsList does not check.
        return feeOptionsList.size();
    }

    /**
     * 创建ViewHolder
     */
    class CostViewHolder extends RecyclerView.ViewHolder {
        TextView ticketTypeTv;
        TextView ticketCountTv;
        TextView ticketSumTv;


        public CostViewHolder(View itemView) {
            super(itemView);
            ticketTypeTv = (TextView) itemView.findViewById(R.id.tv_ticket_type);
            ticketCountTv = (TextView) itemView.findViewById(R.id.tv_ticket_count);
            ticketSumTv = (TextView) itemView.findViewById(R.id.tv_ticket_sum);
        }
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(view);
        }
        return false;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(int position);
    }


    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        this.listener = listener;
    }


    /**
     * 添加单独列表数据
     *
     * @param model
     * @param position
     */
    public void addItem(FeeOptions model, int position) {
        //在list中添加数据，并通知条目加入一条
        feeOptionsList.add(position, model);
        //添加动画
        notifyItemInserted(position);
    }

    /**
     * 删除单独列表数据
     *
     * @param position
     */
    public void removeItem(int position) {
        //移除删除itme
        feeOptionsList.remove(position);
        //移除动画
        notifyItemRemoved(position);
    }
}
