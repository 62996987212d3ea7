/*
 * Binds a list of social-class orders to ListView rows, reusing recycled rows through a ViewHolder
 * kept in each view's tag. getView turns each SocialClassOrderModel into a status label and
 * colour, action buttons shown or hidden by bits of the order's privilege mask, a banner image, a
 * formatted order time and a fee divided by 100. Each button and the row itself start a different
 * activity, each carrying the order id as an extra. The list comes from setList and is read on
 * every getCount and getView call.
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
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassOrderDetailActivity;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.activity.SocialClassPublicCommentActivity;
import com.evtenor.activity.SocialClassSignActivity;
import com.evtenor.model.SocialClassOrderModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocialClassOrderListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<SocialClassOrderModel> mList;
    private onSubmitClickListener submitClickListener;
    private int dir;
    private DialogUtil dialogUtil;
    private HFinalBitmap mFinalBitMap; // 网络图片加载

    private String TAG = this.getClass().getSimpleName();
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Keeps the caller's context for starting activities; the image loader is built from the
     * application context instead.
     */
    public SocialClassOrderListAdapter(Context context, int dir, onSubmitClickListener listener) {
        this.context = context;
        this.dir = dir;
        this.submitClickListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
        this.dialogUtil = new DialogUtil(context);
        mFinalBitMap = HFinalBitmap.create(HFApplication.getContext());
    }

    /**
     * Stores the caller's list object itself, not a copy, and does not refresh the view, so rows
     * change only once the owner calls notifyDataSetChanged; a null argument is tolerated because
     * getCount replaces it.
     */
    public void setList(List<SocialClassOrderModel> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list is swapped for an empty one here, so a count requested before setList
        // reports zero rows instead of throwing.
        if (mList == null) {
            mList = new ArrayList<SocialClassOrderModel>();
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface onSubmitClickListener {
        void onClickChanged(String trim, int i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its children looked up once; after that the holder rides in
        // the view's tag, so recycled rows skip findViewById.
        ViewHolder holder = null;
        final SocialClassOrderModel model = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.social_class_order_list_item, null);
            holder.ivOrderBanner = (ImageView) convertView.findViewById(R.id.iv_class_banner);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_social_class_status);
            holder.tvOrderIntroduce = (TextView) convertView.findViewById(R.id.tv_social_class_introduce);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_social_class_date);
            holder.tvOrderFee = (TextView) convertView.findViewById(R.id.tv_order_fee);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvRead = (TextView) convertView.findViewById(R.id.tv_read);
            holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
            holder.tvPay = (TextView) convertView.findViewById(R.id.tv_pay);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvOrderIntroduce.setText(model.getCourseDesc());

        // Only status values 1, 5 and 7 set the label, colour and pay button: status 1 is awaiting
        // payment and is the only one that shows the pay button, 5 is awaiting completion in red,
        // and 7 is completed in grey.
        if(model.getOrderStatus()==1){
            holder.tvOrderStatus.setText("待付款");
            holder.tvOrderStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
            holder.tvPay.setVisibility(View.VISIBLE);
        }else if(model.getOrderStatus()==5){
            holder.tvOrderStatus.setText("待完成");
            holder.tvOrderStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.album_order_state_color_red));
            holder.tvPay.setVisibility(View.GONE);
        }else if(model.getOrderStatus()==7){
            holder.tvOrderStatus.setText("已完成");
            holder.tvOrderStatus.setTextColor(HFApplication.getContext().getResources().getColor(R.color.grey));
            holder.tvPay.setVisibility(View.GONE);
        }

        // Privileges are a bit mask tested one bit at a time: 1 shows the read button, 2 the
        // comment button and 4 the sign-in button, so a mask of 5 shows read and sign-in and hides
        // comment. Each branch sets visibility both ways because a recycled row may still hold the
        // previous order's state.
        if((model.getOrderPrivs()&1)!=0){
            holder.tvRead.setVisibility(View.VISIBLE);
        }else{
            holder.tvRead.setVisibility(View.GONE);
        }

        if((model.getOrderPrivs()&2)!=0){
            holder.tvComment.setVisibility(View.VISIBLE);
        }else{
            holder.tvComment.setVisibility(View.GONE);
        }

        if((model.getOrderPrivs()&4)!=0){
            holder.tvSign.setVisibility(View.VISIBLE);
        }else{
            holder.tvSign.setVisibility(View.GONE);

        }

        // Listeners are set again on every bind, so the captured model is the order now in this
        // row, not the one the recycled view first showed; this button sends commentType 1.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SocialClassPublicCommentActivity.class);
                intent.putExtra("orderId",model.getOrderId());
                intent.putExtra("commentType",1);
                context.startActivity(intent);

            }
        });

        // Opens the same screen as the comment button but with commentType 0, so that screen can
        // tell the two buttons apart.
        holder.tvRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SocialClassPublicCommentActivity.class);
                intent.putExtra("orderId",model.getOrderId());
                intent.putExtra("commentType",0);
                context.startActivity(intent);

            }
        });

        // The status is checked again at click time; payment gets fromType 1 plus the order id,
        // raw fee and course name.
        holder.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.getOrderStatus()==1){
                    Intent intent = new Intent();
                    intent.setClass(context, SocialClassPayActivity.class);
                    intent.putExtra("fromType", 1);
                    intent.putExtra("orderId", model.getOrderId());
                    intent.putExtra("orderPrice", model.getOrderFee());
                    intent.putExtra("className", model.getCourseName());
                    context.startActivity(intent);
                }
            }
        });

        holder.tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SocialClassSignActivity.class);
                intent.putExtra("orderId",model.getOrderId());
                context.startActivity(intent);
            }
        });

        // Banner
        if (model.getCourseIcon() != 0) {
            // A course icon id of 0 means no image, so the default poster is shown; otherwise the
            // id, as a string, goes to the loader with twice the getPix(120) size and that size
            // itself as the two requested dimensions.
            int mBannerWidth = PictureSizeUtil.getPix(120);
            mFinalBitMap.display(holder.ivOrderBanner, String.valueOf(model.getCourseIcon()), 2 * mBannerWidth, mBannerWidth, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            holder.ivOrderBanner.setImageResource(R.drawable.campaign_defult_poster);
        }

        // An order time of 0 counts as unset and clears the text, which also wipes a date left by
        // a recycled row.
        if (model.getOrderTime() != 0) {
            String str = DateUtils.getSocialClassCommentTime(model.getOrderTime());
            holder.tvOrderDate.setText(str);
        }else{
            holder.tvOrderDate.setText("");
        }

        // The stored fee is shown divided by 100 with two decimals, so 1999 becomes 19.99 and 50
        // becomes 0.50. Dividing any BigDecimal by 100 terminates, so divide without a scale
        // cannot throw here.
        BigDecimal decimal = new BigDecimal(model.getOrderFee());
        BigDecimal divisor = new BigDecimal(100);
        DecimalFormat format = new DecimalFormat("#0.00");
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            holder.tvOrderFee.setText("实付款:¥0.00");
        } else {
            holder.tvOrderFee.setText("实付款:¥" + format.format(decimal.divide(divisor)));
        }

        // Tapping the row opens the order detail with the id and raw fee, except for status 1
        // orders, where the tap does nothing.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.getOrderStatus()!=1){
                    Intent intent = new Intent();
                    intent.setClass(context, SocialClassOrderDetailActivity.class);
                    intent.putExtra("orderId",model.getOrderId());
                    intent.putExtra("orderPrice",model.getOrderFee());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is first inflated.
     */
    static class ViewHolder {
        ImageView ivOrderBanner; // 图片
        TextView tvOrderDate; // 下单时间
        TextView tvOrderFee; // 实付款
        TextView tvComment; // 评价
        TextView tvRead; // 查看
        TextView tvSign; // 签到
        TextView tvOrderStatus; // 订单状态
        TextView tvOrderIntroduce; // 课程介绍
        TextView tvPay; // 去付款
        RelativeLayout rlItem;
    }

}
