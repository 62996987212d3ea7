/*
 * Lists event participants with avatar, name, ticket name, a fixed completed status and the ticket
 * price. setList replaces the data and refreshes the list. getView reuses views through a
 * ViewHolder kept in the view's tag and formats the price from the model's amount in hundredths.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.model.EventMemberModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ParticipantManageAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();

    private List<EventMemberModel> list = new ArrayList<EventMemberModel>();
    private OnSchoolSelectListener listener;
    private Context mContext;
    private HFinalBitmap mFinalBitMap;

    public ParticipantManageAdapter(Context context) {
        this.mContext = context;
        mFinalBitMap = HFinalBitmap.create(mContext);
    }

    /**
     * Keeps the caller's list, so getList returns that same object.
     */
    public void setList(List<EventMemberModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<EventMemberModel> getList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        EventMemberModel model = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_participator_manage_item, null);
            holder.ivParticipantAvatar = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            holder.tvParticipantName = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tvTicketName = (TextView) convertView.findViewById(R.id.tv_ticket_name);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.tvTicketSum = (TextView) convertView.findViewById(R.id.tv_ticket_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvParticipantName.setText(model.getName());
        holder.tvTicketName.setText(model.getTicketName());
        holder.tvOrderStatus.setText("已完成");
        //需要设置订单状态
        DecimalFormat decimalFormat = new DecimalFormat("####0.00");
        // The stored amount is in hundredths; for example 1250 divided by 100 gives 12.5, which
        // the pattern prints as "¥12.50".
        BigDecimal bigDecimal = new BigDecimal(model.getTicketPrice());
        BigDecimal divide = new BigDecimal(100);
        // compareTo ignores scale, so a price of zero written as 0.00 still counts as zero and the
        // row shows the free label.
        if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            holder.tvTicketSum.setText("免费");
        } else {
            // Dividing by 100 always gives a terminating decimal, so divide without a rounding
            // mode does not throw; the pattern keeps at least one integer digit and exactly two
            // decimals, so 5 shows as "¥0.05".
            holder.tvTicketSum.setText("¥" + decimalFormat.format(bigDecimal.divide(divide)));
        }
        if (model.getUserIcon() != 0) {
            // The avatar is requested as a w by w square, with w the scaled value of 120.
            int w = PictureSizeUtil.getPix(120);
            mFinalBitMap.display(holder.ivParticipantAvatar, String.valueOf(model.getUserIcon()), w, w, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            // An icon id of 0 means no uploaded avatar, so the bundled default head is shown.
            holder.ivParticipantAvatar.setImageResource(R.drawable.hf_defult_head);
        }

        return convertView;
    }

    /**
     * Only stores the listener.
     */
    public void OnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }

    static final class ViewHolder {
        ImageView ivParticipantAvatar;
        TextView tvParticipantName;
        TextView tvTicketName;
        TextView tvOrderStatus;
        TextView tvTicketSum;
    }

    public interface OnSchoolSelectListener {
        void onSchoolSelect(int position, boolean isSelect);
    }
}
