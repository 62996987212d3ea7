/*
 * Renders completed campaign orders into a NestFullListView. Each row shows the sponsor, poster,
 * campaign details and total, plus a nested list of the tickets bought. The fragment makes no
 * request itself: it registers for the completed-order-list event in initViews, and update takes
 * the list carried by each event and builds a fresh adapter on the UI thread. initData runs right
 * after initViews in onCreateView and creates the HFinalBitmap loader used for avatar and poster
 * images, so the loader exists before any row is bound. onDestroy removes the listener.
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

public class CompletedCampaignOrderFragment extends HFBaseFragment implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    private NestFullListView campaignOrderNfl;

    private GetOrderListParse mGetOrderListParse;

    /**
     * Replaced wholesale by each list event rather than merged, so the rows show only the latest
     * list.
     */
    private List<OrderItemModel> orderList = new ArrayList<>();

    private HFinalBitmap mFinalBitMap;

    /**
     * Formats cents as yuan with two decimals; for example 12345 becomes 123.45 and 5 becomes
     * 0.05.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so the container's layout parameters are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_campaign_order, null);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void initData() {
        // Image loader shared by every row binding below.
        mFinalBitMap = HFinalBitmap.create(getActivity());
    }

    @Override
    public void initViews(View view) {
        // Only this one event id is handled; no empty-list event is registered, so an empty result
        // has no visible effect.
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_COMPLETED_ORDER_LIST_RETURN, this);
        campaignOrderNfl = (NestFullListView) view.findViewById(R.id.nfl_campaign_order);

    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.CAMPAIGN_COMPLETED_ORDER_LIST_RETURN:
                // The event object is cast to a list of OrderItemModel without a type check.
                orderList = (List<OrderItemModel>) event.getObject();

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list leaves the previous adapter and rows untouched.
                        if (orderList.size() != 0) {

                            // A new adapter is built over the list just received for each event,
                            // so every row is bound again.
                            campaignOrderNfl.setAdapter(new NestFullListViewAdapter<OrderItemModel>(
                                    R.layout.campaign_order_list_item, orderList) {
                                @Override
                                public void onBind(int position, final OrderItemModel orderItemModel, NestFullViewHolder holder) {

                                    holder.setText(R.id.tv_sponsor_account, orderItemModel.getFromName());
                                    // Statuses 1 to 4 map to pending payment, waiting to take
                                    // part, completed and expired, and only pending payment shows
                                    // the submit button; any other value leaves the label and
                                    // button untouched.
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

                                    // An icon id of 0 means no avatar, so the default head
                                    // drawable is shown instead of loading by id.
                                    if (orderItemModel.getFromIcon() != 0) {
                                        // Example: if getPix(120) returns 180, the avatar is
                                        // requested at 180 by 180.
                                        int pix = PictureSizeUtil.getPix(120);
                                        mFinalBitMap.display((ImageView) holder.getView(R.id.iv_sponsor_avatar),
                                                String.valueOf(orderItemModel.getFromIcon()), pix, pix, ResUrlType.HEAD_PHOTO_GET, true);
                                    } else {
                                        holder.setImageResource(R.id.iv_sponsor_avatar, R.drawable.hf_defult_head);
                                    }
                                    if (orderItemModel.getBannerId() != 0) {
                                        int pix = PictureSizeUtil.getPix(120);

                                        // The poster is requested twice as wide as it is tall, 360
                                        // by 180 in the same example.
                                        mFinalBitMap.display((ImageView) holder.getView(R.id.iv_poster),
                                                String.valueOf(orderItemModel.getBannerId()), pix * 2, pix,
                                                ResUrlType.HEAD_PHOTO_GET, true);
                                    } else {
                                        // A banner id of 0 hides the poster view.
                                        holder.getView(R.id.iv_poster).setVisibility(View.GONE);
                                    }
                                    holder.setText(R.id.iv_campaign_name, orderItemModel.getSubject());
                                    // A begin time of 0 clears the date text; otherwise the day
                                    // string is followed by the word for start.
                                    if (orderItemModel.getBeginTime() != 0) {
                                        holder.setText(R.id.tv_campaign_date,
                                                DateUtils.getLongToDay(orderItemModel.getBeginTime()) + "开始");

                                    } else {
                                        holder.setText(R.id.tv_campaign_date, "");
                                    }

                                    holder.setText(R.id.tv_campaign_address, orderItemModel.getLocation());

                                    // Sums the entries' counts. For example, two entries with
                                    // x3 and x1 show 4 tickets.
                                    holder.setText(R.id.tv_ticket_sum,
                                            "共" + orderItemModel.getTicketSum() + "张票");

                                    // The total fee is in cents and is shown after the yuan sign;
                                    // for example 2590 shows ¥25.90.
                                    holder.setText(R.id.tv_order_sum, "¥" + df.format(((double) orderItemModel.getTotalFee() / 100)));
                                    // Each order row holds its own nested list, bound from that
                                    // order's ticket entries.
                                    NestFullListView nfl = (NestFullListView) holder.getView(R.id.nfl_tickets);
                                    nfl.setAdapter(new NestFullListViewAdapter<TicketItem>(
                                            R.layout.campaign_buy_tickets_info_item, orderItemModel.getTicketList()) {

                                        @Override
                                        public void onBind(int ticketPosition, TicketItem item, NestFullViewHolder ticketHolder) {
                                            Log.e(CompletedCampaignOrderFragment.this.TAG, "positon===" + ticketPosition + "Subject====" +orderItemModel.getSubject() + "name====" +item.getTicketName());
                                            ticketHolder.setText(R.id.tv_ticket_type, item.getTicketName());

                                            // Each ticket's price is converted from cents the same
                                            // way, so 1000 shows ¥10.00, and the count follows as
                                            // x and the number.
                                            ticketHolder.setText(R.id.tv_ticket_sum,
                                                    "¥" + df.format(((double) item.getTicketPrice() / 100)));
                                            ticketHolder.setText(R.id.tv_ticket_count, "x" + item.getTicketCount());
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initViews so events stop reaching the destroyed fragment.
        EventCenter.removeListener(Source.CAMPAIGN_COMPLETED_ORDER_LIST_RETURN, this);
    }
}
