/*
 * Backs a RecyclerView of cost rows, each with name, amount and places fields and a remove button.
 * Each bind gives the amount field a fresh TextWatcher and removes the previous one first. The
 * watcher clears a lone "." and dispatches a CAMPAIGN_AMOUNT_ZERO event on any other change.
 * addItem and removeItem change rows in place and notify only the affected position, while
 * setCostList replaces the list and redraws everything. Taps on the remove button are passed by
 * adapter position to the OnRemoveClickListener.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.model.CampaignCostSettingModel;

import java.util.List;

public class CampaignCostSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Called from onClick and onLongClick, which skip it when it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private Context mContext;

    private List<CampaignCostSettingModel> costList;


    /**
     * The list is kept by reference, so addItem and removeItem change the caller's list too.
     */
    public CampaignCostSettingAdapter(Context context,List<CampaignCostSettingModel> costList){
        mContext = context;
        this.costList = costList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setCostList(List<CampaignCostSettingModel> costList) {
        this.costList = costList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CostViewHolder(LayoutInflater.from(mContext).inflate(R.layout.campaign_cost_setting_item,parent,false));
    }

    /**
     * 当滑动时，position会变化，holder不会改变
     * 每新添加一个，都会走onBindViewHolder，每次都会在最下面添加一个holder
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CostViewHolder viewHolder = (CostViewHolder) holder;
        // A holder keeps its watcher between binds. Removing the old one before adding the new one
        // stops a recycled row from carrying two watchers and dispatching every event twice.
        if(viewHolder.amountWatcher!=null){
            viewHolder.amountEdit.removeTextChangedListener(viewHolder.amountWatcher);
        }
        viewHolder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached before setText("") because setText would otherwise run
                // afterTextChanged again on this same watcher. It is attached again afterwards so
                // later edits are still seen, and clearing the dot dispatches no event.
                if(s.toString().equals(".")){
                    ((CostViewHolder)holder).amountEdit.removeTextChangedListener(this);
                    Log.e("CampaignSettingAdapter",s+"111111");
                    //将“.”转化为空
                    ((CostViewHolder)holder).amountEdit.setText("");
                    ((CostViewHolder)holder).amountEdit.addTextChangedListener(this);
                }else {
                    Log.e("CampaignSettingAdapter",s+"");
                    // Any edit other than a lone dot dispatches the event, including one that
                    // empties the field.
                    EventCenter.dispatch(new Event(Source.CAMPAIGN_AMOUNT_ZERO));
                }
            }
        };
        viewHolder.amountEdit.addTextChangedListener(viewHolder.amountWatcher);
        viewHolder.removeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove listener must be set before a row can be tapped, because it is called
                // with no null check. The position is the holder's current adapter position.
                int pos = holder.getAdapterPosition();
                if(pos != RecyclerView.NO_POSITION){
                    listener.onRemoveClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // costList must not be null, since it is read with no check.
        return costList.size();
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener!=null){
            mOnItemClickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(mOnItemClickListener!=null){
            mOnItemClickListener.onItemLongClick(v);
        }
        return false;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener listener){
        this.listener = listener;
    }

    /**
     * position must lie between 0 and the list size inclusive, or List.add throws. Only the new
     * row is bound, so rows below keep the position value captured at their last bind.
     */
    public void addItem(CampaignCostSettingModel model,int position){
        costList.add(position,model);
        notifyItemInserted(position);
    }

    /**
     * Only the removed row is animated out; the rows below are not rebound.
     */
    public void removeItem(int position){
        costList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returning the position as the view type makes every index its own type, so RecyclerView
     * reuses a holder only for the same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class CostViewHolder extends RecyclerView.ViewHolder{
        EditText costNameEdit;
        EditText amountEdit;
        EditText placesEdit;
        ImageView removeIv;
        /**
         * The watcher last attached to amountEdit, kept so the next bind can remove it.
         */
        TextWatcher amountWatcher;
        public CostViewHolder(View itemView) {
            super(itemView);
            costNameEdit = (EditText) itemView.findViewById(R.id.edit_cost_name);
            amountEdit = (EditText)itemView.findViewById(R.id.edit_amount);
            placesEdit = (EditText) itemView.findViewById(R.id.edit_places);
            removeIv = (ImageView) itemView.findViewById(R.id.iv_remove_item);
        }
    }

    public static interface OnRecyclerViewItemClickListener{
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    /**
     * Set through setOnRemoveClickListener and called by the remove button's click handler.
     */
    private OnRemoveClickListener listener;
    public interface OnRemoveClickListener{
        void onRemoveClick(int position);
    }
}
