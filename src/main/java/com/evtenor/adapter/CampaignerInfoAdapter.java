/*
 * Shows one row per FeeOptions entry, each with a title, a signer number and a nested RecyclerView
 * of registration questions. The first bind of a holder builds the nested
 * CampaignCustomInfoAdapter, sizes it by question count, and passes the nested view out through
 * OnAddRecycleViewListener. Edits inside a nested list come back through onAddEditClick and go on
 * to OnAddAnswerListener with the parent row position. All nested lists share the same
 * registionOptionsList, so it must be set before rows bind.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.FeeOptions;
import com.evtenor.model.RegistionOptions;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.RecycleLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAddEditListener so every nested adapter can report answer edits back through this
 * one.
 */
public class CampaignerInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, CampaignCustomInfoAdapter.OnAddEditListener {
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private List<FeeOptions> feeOptionsesList = new ArrayList<>();

    /**
     * The same list is handed to every nested adapter, so all rows show the same questions.
     */
    private List<RegistionOptions> registionOptionsList = new ArrayList<>();
    // 已经创建过子列表的位置
    private List<Integer> positionList = new ArrayList<>();
    /**
     * Overwritten on each nested-list build, so it only refers to the most recently created layout
     * manager.
     */
    private RecycleLinearLayoutManager mLayoutManager;


    private OnAddRecycleViewListener listener;
    private OnAddAnswerListener answerListener;

    @Override
    public void onAddEditClick(int parentPosition, int position, String text, int type, boolean isLast) {
        // Forwarded with no null check, so setOnAddAnswerListener must be called before any nested
        // edit fires.
        answerListener.onAddAnswerClick(parentPosition, position, text, type, isLast);
        Log.e("CampaignerInfoAdapter", "parentPosition===" + parentPosition + "s===" + text);
    }

    public CampaignerInfoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setFeeOptionsesList(List<FeeOptions> feeOptionsesList) {
        this.feeOptionsesList = feeOptionsesList;
        notifyDataSetChanged();
    }

    public void setRegistionOptionsList(List<RegistionOptions> registionOptionsList) {
        // Does not notify. Rows already built keep their nested list, so this must be called
        // before setFeeOptionsesList or before rows first bind.
        this.registionOptionsList = registionOptionsList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, and together with setIsRecyclable(false) each row keeps
        // its own holder and nested list.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        holder = new CostViewHolder(LayoutInflater.from(mContext).inflate(R.layout.campaigner_info_item, parent, false));
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FeeOptions feeOptions = feeOptionsesList.get(holder.getAdapterPosition());
        // Keeps this holder out of the recycle pool, so the nested adapter built below stays tied
        // to this row.
        holder.setIsRecyclable(false);
        ((CostViewHolder) holder).ticketTypeTv.setText(feeOptions.getTitle());
        ((CostViewHolder) holder).ticketNumTv.setText("#报名人" + feeOptions.getSignerNum() + "#");

        // The nested list is built only on the first bind of a holder. Later binds refresh just
        // the title and signer number.
        if (((CostViewHolder) holder).customRlv.getAdapter() == null) {
            // Records the adapter position of each row whose nested list has been built.
            positionList.add(holder.getAdapterPosition());
            // Given the parent position so its edit callbacks can say which attendee row they
            // belong to.
            CampaignCustomInfoAdapter customInfoAdapter = new CampaignCustomInfoAdapter(mContext, holder.getAdapterPosition()
            );
            customInfoAdapter.setOnAddEditListener(this);
            mLayoutManager = new RecycleLinearLayoutManager(mContext);
            ((CostViewHolder) holder).customRlv.setLayoutManager(mLayoutManager);
            customInfoAdapter.setRegistionOptionsList(registionOptionsList);
            customInfoAdapter.setOnAddEditListener(this);
            Log.e("CampaignerInfoAdapter", "position===" + holder.getAdapterPosition());
            // 子列表高度按每项65dp计算
            ViewGroup.LayoutParams linearParams = ((CostViewHolder) holder).customRlv.getLayoutParams();
            // The height is 65dp per question. For example, 3 questions give dip2px(195), so the
            // nested list is tall enough to show every item without scrolling.
            linearParams.height = ViewUtils.dip2px(mContext, 65 * registionOptionsList.size());
            ((CostViewHolder) holder).customRlv.setLayoutParams(linearParams);

            ((CostViewHolder) holder).customRlv.setAdapter(customInfoAdapter);
            customInfoAdapter.notifyDataSetChanged();
            // Passes the new nested RecyclerView out with its row position. It is called with no
            // null check, so setOnAddRecycleViewListener must run before the first bind.
            listener.onAddRlvClick(holder.getAdapterPosition(), ((CostViewHolder) holder).customRlv);
        }


    }

    @Override
    public int getItemCount() {
        return feeOptionsesList.size();
    }

    /**
     * 创建ViewHolder
     */
    class CostViewHolder extends RecyclerView.ViewHolder {
        TextView ticketTypeTv;
        TextView ticketNumTv;
        RecyclerView customRlv;


        public CostViewHolder(View itemView) {
            super(itemView);
            ticketTypeTv = (TextView) itemView.findViewById(R.id.tv_ticket_type);
            ticketNumTv = (TextView) itemView.findViewById(R.id.tv_ticket_number);
            customRlv = (RecyclerView) itemView.findViewById(R.id.rlv_custom);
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

    public interface OnAddAnswerListener {
        void onAddAnswerClick(int parentPosition, int position, String text, int type, boolean isLast);
    }

    public interface OnAddRecycleViewListener {
        void onAddRlvClick(int position, RecyclerView recycleView);
    }

    public void setOnAddRecycleViewListener(OnAddRecycleViewListener listener) {
        this.listener = listener;
    }

    public void setOnAddAnswerListener(OnAddAnswerListener listener) {
        this.answerListener = listener;
    }


    /**
     * 添加单独列表数据
     *
     * @param model
     * @param position
     */
    public void addItem(FeeOptions model, int position) {
        //在list中添加数据，并通知条目加入一条
        feeOptionsesList.add(position, model);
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
        feeOptionsesList.remove(position);
        //移除动画
        notifyItemRemoved(position);
    }
}
