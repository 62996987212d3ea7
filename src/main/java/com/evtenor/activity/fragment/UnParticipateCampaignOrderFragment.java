/*
 * Shows a list of campaign orders that arrives as an EventCenter event. initViews registers for
 * CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN and finds the outer list. initData creates the image
 * loader that row binding uses. When update receives a list, it switches to the UI thread and
 * binds one row per order, and each row holds a nested list of that order's tickets. onDestroy
 * removes the listener.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.dao.model.OrderItemModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetOrderListParse;
import com.evtenor.model.TicketItem;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.NestFullListview.NestFullListView;
import com.evtenor.view.NestFullListview.NestFullListViewAdapter;
import com.evtenor.view.NestFullListview.NestFullViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UnParticipateCampaignOrderFragment extends HFBaseFragment implements EventUpdateListener {

    private String TAG = this.getClass().getSimpleName();
    //未支付的活动
    private NestFullListView campaignOrderNfl;
    /**
     * Replaced in full by each event; it starts empty.
     */
    private List<OrderItemModel> orderList = new ArrayList<>();

    /*
     * 获取订单的列表
     */
    private GetOrderListParse mGetOrderListParse;
    /*
     * 保留两位小数点的格式化类
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Image loader created in initData and used for avatar and poster images.
     */
    private HFinalBitmap mFinalBitMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_campaign_order, null);
        initViews(inflate);
        initData();
        return inflate;
    }

    @Override
    public void initData() {
        // Runs after initViews, so the listener is already registered before the loader exists.
        mFinalBitMap = HFinalBitmap.create(getActivity());
    }

    @Override
    public void initViews(View view) {
        //注意:只有注册了才可以进行更新。
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN, this);
        campaignOrderNfl = (NestFullListView) view.findViewById(R.id.nfl_campaign_order);

    }

    @Override
    public void update(Event event) {
        if (event.getId() == Source.CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN) {
            // The payload replaces orderList before the UI-thread work runs, so the runnable reads
            // the most recent list.
            orderList = (List<OrderItemModel>) event.getObject();
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty list sets no adapter, so the view keeps whatever it showed before.
                    if (orderList.size() != 0) {
                        //根据不同的下单状态设置字段,1:待支付,2:待参与,3:已完成,4:已失效
                        campaignOrderNfl.setAdapter(new NestFullListViewAdapter<OrderItemModel>(R.layout.campaign_order_list_item, orderList) {
                            @Override
                            public void onBind(int position, final OrderItemModel orderItemModel, NestFullViewHolder holder) {
                                holder.setText(R.id.tv_sponsor_account, orderItemModel.getFromName());
                                // Status 1 is the only state that shows the submit-order view;
                                // values outside 1 to 4 set neither the state text nor that view.
                                if (orderItemModel.getOrderStatus() == 1) {
                                    holder.setText(R.id.tv_order_state, "待支付");
                                    holder.setTextColorRes(R.id.tv_order_state, R.color.order_state_color_red);
                                    holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.VISIBLE);
                                } else if (orderItemModel.getOrderStatus() == 2) {
                                    holder.setText(R.id.tv_order_state, "待参与");
                                    holder.setTextColorRes(R.id.tv_order_state, R.color.cr_title_bar_bg);
                                    holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                } else if (orderItemModel.getOrderStatus() == 3) {
                                    holder.setText(R.id.tv_order_state, "已完成");
                                    holder.setTextColorRes(R.id.tv_order_state, R.color.order_state_color_bule);
                                    holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                } else if (orderItemModel.getOrderStatus() == 4) {
                                    holder.setText(R.id.tv_order_state, "已失效");
                                    holder.setTextColorRes(R.id.tv_order_state, R.color.grey);
                                    holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                }
                                // A zero icon id shows the default head image; otherwise the id is
                                // passed to the loader as a string, with the same size from
                                // PictureSizeUtil.getPix(120) for width and height.
                                if (orderItemModel.getFromIcon() != 0) {
                                    //注意:这样获取就没有办法获取到除了id号以外的其他东西了,这里直接已经把数据转换成了字符串.
                                    int iconSize = PictureSizeUtil.getPix(120);
                                    UnParticipateCampaignOrderFragment.this.mFinalBitMap.display((ImageView) holder.getView(R.id.iv_sponsor_avatar), String.valueOf(orderItemModel.getFromIcon()), iconSize, iconSize, ResUrlType.HEAD_PHOTO_GET, true);
                                } else {
                                    holder.setImageResource(R.id.iv_sponsor_avatar, R.drawable.hf_defult_head);
                                }
                                // A banner id of 0 hides the poster; any other id is loaded at
                                // twice the width of its height.
                                if (orderItemModel.getBannerId() == 0) {
                                    holder.getView(R.id.iv_poster).setVisibility(View.GONE);
                                } else {
                                    int mWidth = PictureSizeUtil.getPix(120);
                                    UnParticipateCampaignOrderFragment.this.mFinalBitMap.display((ImageView) holder.getView(R.id.iv_poster), String.valueOf(orderItemModel.getBannerId()), mWidth * 2, mWidth, ResUrlType.HEAD_PHOTO_GET, true);
                                }
                                holder.setText(R.id.iv_campaign_name, orderItemModel.getSubject());
                                // A begin time of 0 clears the date text instead of converting it.
                                if (orderItemModel.getBeginTime() != 0) {
                                    //这里是将开始时间转换成日期
                                    holder.setText(R.id.tv_campaign_date, DateUtils.getLongToDay(orderItemModel.getBeginTime()) + "开始");
                                } else {
                                    holder.setText(R.id.tv_campaign_date, "");
                                }
                                // Amounts below are stored in hundredths of the currency unit and
                                // divided by 100.00 before formatting: a total of 12345 is shown
                                // as ¥123.45.
                                holder.setText(R.id.tv_campaign_address, orderItemModel.getLocation());
                                //活动的总票数(显示一条)
                                holder.setText(R.id.tv_ticket_sum, "共" + orderItemModel.getTicketSum() + "张票");
                                //总订单金额
                                holder.setText(R.id.tv_order_sum, "¥" + df.format(orderItemModel.getTotalFee() / 100.00));
                                // Each order row gets its own nested adapter over that order's
                                // ticket list.
                                NestFullListView nfl_tickets = (NestFullListView) holder.getView(R.id.nfl_tickets);
                                nfl_tickets.setAdapter(new NestFullListViewAdapter<TicketItem>(R.layout.campaign_buy_tickets_info_item, orderItemModel.getTicketList()) {
                                    @Override
                                    public void onBind(int topPosition, TicketItem ticketItem, NestFullViewHolder holder) {
                                        Log.e(TAG, "positon===" + topPosition + "Subject====" + orderItemModel.getSubject() + "name====" + ticketItem.getTicketName());
                                        holder.setText(R.id.tv_ticket_type, ticketItem.getTicketName());
                                        // The same conversion applies to ticket prices; df keeps
                                        // two decimals and at least one integer digit, so a price
                                        // of 5 is shown as 0.05.
                                        holder.setText(R.id.tv_ticket_sum, "¥" + df.format(ticketItem.getTicketPrice() / 100.00));
                                        holder.setText(R.id.tv_ticket_count, "x" + ticketItem.getTicketCount());
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Without this removal, a later event would still reach this fragment and touch views that are
     * already gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除该注册以防止内存泄露释放
        EventCenter.removeListener(Source.CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN, this);
    }
}
