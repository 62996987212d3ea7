/*
 * Shows a campaign's sign-up form fields as RecyclerView rows, picking the row holder from each
 * field's item type. Name and phone fields get view type 0 and a DefultViewHolder, which shows the
 * required marker for those two types. Every other type gets view type 1 and a RequiredViewHolder,
 * which shows a remove icon for the four custom types. Row taps go through onClick/onLongClick to
 * mOnItemClickListener, and remove-icon taps go to the OnRemoveClickListener. The list is shared
 * by reference with the caller, so addItem, removeItem and setSettingsList all change the data the
 * view reads.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.CampaignSignUpSettingModel;
import com.evtenor.utils.GlobalVar;

import java.util.List;

public class CampaignSignUpSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private int ITEM_TYPE_NAME = 200000;
    private int ITEM_TYPE_PHONE = 200001;
    private int ITEM_TYPE_SINGLELINE_TEXT = 200002;
    private int ITEM_TYPE_MULTILINE_TEXT = 200003;
    private int ITEM_TYPE_SINGLE_SELECT = 200004;
    private int ITEM_TYPE_MULTI_SELECT = 200005;


    private Context mContext;
    /**
     * Stored by reference, not copied, so addItem and removeItem change the caller's list too.
     */
    private List<CampaignSignUpSettingModel> settingsList;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Called with no null check when a remove icon is tapped, so setOnRemoveClickListener must run
     * before any type-1 row can be tapped.
     */
    private OnRemoveClickListener listener;

    public CampaignSignUpSettingAdapter(Context mContext, List<CampaignSignUpSettingModel> settingsList) {
        this.mContext = mContext;
        this.settingsList = settingsList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Swaps in the new list and redraws every row, unlike addItem/removeItem, which notify a
     * single position.
     */
    public void setSettingsList(List<CampaignSignUpSettingModel> settingsList) {
        this.settingsList = settingsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Name and phone map to type 0 and everything else to type 1; onCreateViewHolder chooses
        // the holder class from this number alone.
        if (settingsList.get(position).getItemType() == (GlobalVar.ITEM_TYPE_NAME) || settingsList.get(position).getItemType() == (GlobalVar.ITEM_TYPE_PHONE)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both branches inflate the same layout. Only type-1 rows get the click and long-click
        // listeners that route to this adapter.
        if(viewType==0){
            holder=new DefultViewHolder(LayoutInflater.from(mContext).inflate(R.layout.campaign_sign_up_setting_item,parent,false));
        }else {
            View view =LayoutInflater.from(mContext).inflate(R.layout.campaign_sign_up_setting_item,parent,false);
            holder=new RequiredViewHolder(view);
            //将创建的View注册点击事件
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof DefultViewHolder) {

            // Name and phone show their own icon and the required marker. The four custom types
            // share one icon with the marker hidden, and an unknown type leaves the icon and
            // marker as they were.
            int itemType = settingsList.get(position).getItemType();

            switch (itemType) {
                case 200000:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_name_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.VISIBLE);
                    break;
                case 200001:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_phone_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.VISIBLE);
                    break;
                case 200002:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.GONE);
                    break;
                case 200003:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.GONE);
                    break;
                case 200004:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.GONE);
                    break;
                case 200005:
                    ((DefultViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((DefultViewHolder) holder).itemRequiredIv.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            ((DefultViewHolder) holder).itemNameTv.setText(settingsList.get(position).getItemName());
        } else if (holder instanceof RequiredViewHolder) {
            // Name and phone hide the remove icon so they can't be deleted, while custom types
            // (200002–200005) show it.
            int itemType = settingsList.get(position).getItemType();

            switch (itemType) {
                case 200000:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_name_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.GONE);
                    break;
                case 200001:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_phone_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.GONE);
                    break;
                case 200002:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.VISIBLE);
                    break;
                case 200003:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.VISIBLE);
                    break;
                case 200004:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.VISIBLE);
                    break;
                case 200005:
                    ((RequiredViewHolder) holder).itemIconIv.setImageResource(R.drawable.campaign_setting_custom_icon);
                    ((RequiredViewHolder) holder).itemRemoveIv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }


            ((RequiredViewHolder) holder).itemRemoveIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the position captured when this row was bound; it is not re-read from
                    // the holder at click time.
                    listener.onRemoveClick(position);
                }
            });

            ((RequiredViewHolder) holder).itemNameTv.setText(settingsList.get(position).getItemName());

        }
    }


    @Override
    public int getItemCount() {
        // Throws if settingsList is null, because the constructor and setter both store the given
        // list as is.
        return settingsList.size();
    }

    /**
     * 创建ViewHolder
     */
    class RequiredViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameTv;
        ImageView itemIconIv;
        ImageView itemRemoveIv;

        /**
         * Uses the same layout as DefultViewHolder but keeps iv_item_remove instead of
         * iv_item_required.
         */
        public RequiredViewHolder(View itemView) {
            super(itemView);
            itemNameTv = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemIconIv = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            itemRemoveIv = (ImageView) itemView.findViewById(R.id.iv_item_remove);

        }
    }

    /**
     * 创建ViewHolder
     */
    class DefultViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameTv;
        ImageView itemIconIv;
        ImageView itemRequiredIv;

        public DefultViewHolder(View itemView) {
            super(itemView);
            itemNameTv = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemIconIv = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            itemRequiredIv = (ImageView) itemView.findViewById(R.id.iv_item_required);

        }
    }


    @Override
    public void onClick(View v) {
        // With no listener set, row taps are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(view);
        }
        // Returning false leaves the long press unconsumed, so the view can still deliver a normal
        // click when the finger lifts.
        return false;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    /**
     * The callback receives the bind-time position; the receiver decides whether to call
     * removeItem with it.
     */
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
    public void addItem(CampaignSignUpSettingModel model, int position) {
        //在list中添加数据，并通知条目加入一条
        settingsList.add(position, model);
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
        settingsList.remove(position);
        //移除动画
        notifyItemRemoved(position);
    }


}
