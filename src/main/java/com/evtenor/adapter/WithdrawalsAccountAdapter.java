/*
 * Lists withdrawal accounts in a RecyclerView with single selection. Each row shows an account
 * type label, the bracketed account text and a check image drawn from the model's selected flag.
 * Tapping a row clears every flag, marks that account, redraws all rows and dispatches a
 * WITHDRAWALS_ACCOUNT_TYPE_CHANGE event through EventCenter carrying the chosen model. The adapter
 * also forwards view clicks and long clicks to an optional OnRecyclerViewItemClickListener, while
 * addItem and removeItem change the list with item-level notifications.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.model.WithdrawalsAccountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现账户adapter
 */
public class WithdrawalsAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private String TAG = getClass().getSimpleName();

    private Context mContext;
    private List<WithdrawalsAccountModel> accountList = new ArrayList<WithdrawalsAccountModel>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public WithdrawalsAccountAdapter(Context context){
        this.mContext = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Keeps the caller's list object, so addItem and removeItem change that same list.
     */
    public void setAccountList(List<WithdrawalsAccountModel> accountList){
        this.accountList = accountList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                      int i) {
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.withdrawals_account_item, viewGroup, false);
        holder = new AccountViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final WithdrawalsAccountModel account = accountList.get(position);

        // Type codes 1, 2 and 3 map to fixed labels; any other code sets no label text.
        if(account.getAccountType() == 1){
            ((AccountViewHolder) holder).accountTypeTv.setText("微信");
        }else if(account.getAccountType() == 2){
            ((AccountViewHolder) holder).accountTypeTv.setText("支付宝");
        }else if(account.getAccountType() == 3){
            ((AccountViewHolder) holder).accountTypeTv.setText("银行卡");
        }

        // A null or empty account clears the text instead of showing empty brackets; otherwise an
        // account of 1234 reads (1234).
        if(!TextUtils.isEmpty(account.getAccount())){
            ((AccountViewHolder) holder).accountTv.setText("(" + account.getAccount() + ")");
        }else{
            ((AccountViewHolder) holder).accountTv.setText("");
        }

        if(account.isSelected()){
            ((AccountViewHolder) holder).selectAccountIv.setImageResource(R.drawable.check_select_pressed);
        }else{
            ((AccountViewHolder) holder).selectAccountIv.setImageResource(R.drawable.check_select_normal);
        }

        ((AccountViewHolder) holder).accountRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag first keeps exactly one account selected; with three
                // accounts and the first chosen, tapping the third leaves only the third flagged.
                for(WithdrawalsAccountModel model:accountList){
                    model.setSelected(false);
                }
                account.setSelected(true);
                accountList.set(position, account);
                notifyDataSetChanged();

                // The event carries the chosen model so receivers learn which account was picked
                // without reading the adapter.
                Event event = new Event(Source.WITHDRAWALS_ACCOUNT_TYPE_CHANGE);
                event.setObject(account);
                EventCenter.dispatch(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    @Override
    public void onClick(View view) {
        // Forwards only when a listener has been set through setOnItemClickListener; otherwise the
        // click is dropped.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(view);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }
    /**
     * Item的点击和长按回调
     */
    public static interface OnRecyclerViewItemClickListener {

        /**
         * 判断你点击的是哪一项Item
         */
        public void onItemClick(View view);

        public void onItemLongClick(View view);
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout accountRl;
        ImageView selectAccountIv;
        TextView accountTypeTv;
        TextView accountTv;

        public AccountViewHolder(View view) {
            super(view);
            accountRl = (RelativeLayout) view.findViewById(R.id.rl_account);
            selectAccountIv = (ImageView) view.findViewById(R.id.iv_account_select);
            accountTypeTv = (TextView) view.findViewById(R.id.tv_account_type);
            accountTv = (TextView) view.findViewById(R.id.tv_account);
        }

    }

    public interface OnRemoveClickListener {
        void onRemoveClick(int position);
    }
    private OnRemoveClickListener listener;

    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        this.listener = listener;
    }

    /**
     * position must lie between 0 and the list size inclusive, or the list throws
     * IndexOutOfBoundsException; notifyItemInserted animates only the new row.
     */
    public void addItem(WithdrawalsAccountModel account, int position) {
        accountList.add(position, account); // 插入
        notifyItemInserted(position); // 通知演示插入动画
    }

    /**
     * position must be a valid index; notifyItemRemoved animates the removal without rebinding the
     * other rows.
     */
    public void removeItem(int position) {
        accountList.remove(position);
        notifyItemRemoved(position);
    }
}
