/*
 * Lists a user's campaign orders and starts WeChat payment for them. Each order-list event
 * rebuilds the list with a new adapter. Each row shows status text and colour, sponsor avatar,
 * poster, date, place, totals and a nested ticket list, and an unpaid order's button opens
 * SocialClassPayActivity. A separate pay event builds a WeChat API client, checks that WeChat is
 * installed and that the payload is present, then wxPay sends a PayReq. Listeners are added in
 * initViews and removed in onDestroy.
 */
package com.evtenor.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassPayActivity;
import com.evtenor.dao.model.OrderItemModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetOrderListParse;
import com.evtenor.model.CampaignWxPayModel;
import com.evtenor.model.TicketItem;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.NestFullListview.NestFullListView;
import com.evtenor.view.NestFullListview.NestFullListViewAdapter;
import com.evtenor.view.NestFullListview.NestFullViewHolder;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @class: AllCampaignOrderFragment
 */
public class AllCampaignOrderFragment extends HFBaseFragment implements EventUpdateListener {
    private NestFullListView campaignOrderNfl;
    private GetOrderListParse mGetOrderListParse;
    private String TAG = getClass().getSimpleName();
    /**
     * Replaced whole by each list event rather than appended to.
     */
    private List<OrderItemModel> orderList = new ArrayList<>();
    /**
     * Two fixed decimals with at least one integer digit. For example, 5 cents / 100 gives "0.05"
     * and 2599 / 100 gives "25.99".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private HFinalBitmap mFinalBitMap;
    /**
     * Created only when a pay event arrives. wxPay checks it and shows a toast while it is still
     * null.
     */
    private IWXAPI msgApi;
    private CampaignWxPayModel wxModel;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        // The bitmap loader is needed by every row bind for the avatar and poster images.
        mFinalBitMap = HFinalBitmap.create(getActivity());
    }

    @Override
    public void initViews(View view) {
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_ALL_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_WX_PAY_RETURN_ALL, this);
        campaignOrderNfl = (NestFullListView) view.findViewById(R.id.nfl_campaign_order);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }


    @Override
    public void update(Event event) {
        short messageCode = event.getId();
        switch (messageCode) {
            case Source.CAMPAIGN_ALL_ORDER_LIST_RETURN:
                // The event's list becomes the backing list before the UI-thread block reads it.
                orderList = (List<OrderItemModel>) event.getObject();
                Log.e("AllOrderFragment", "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result keeps whatever adapter was already showing.
                        if (orderList.size() != 0) {
                            // A new adapter each time rebinds every row from the current
                            // orderList.
                            campaignOrderNfl.setAdapter(new NestFullListViewAdapter<OrderItemModel>(R.layout.campaign_order_list_item, orderList) {
                                @Override
                                public void onBind(int pos, final OrderItemModel orderItemModel, NestFullViewHolder holder) {
                                    holder.setText(R.id.tv_sponsor_account, orderItemModel.getFromName());
                                    // Statuses 1 to 4 each set their own label and colour. Only
                                    // status 1 shows the pay button; any other value leaves the
                                    // row's earlier label and button state as they were.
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

                                    // The listener is set on every row, but it can only be tapped
                                    // where status 1 made the button visible.
                                    holder.setOnClickListener(R.id.tv_campaign_submit_order, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转到SocialClassPayActivity
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), SocialClassPayActivity.class);
                                            // The extras are read by SocialClassPayActivity.
                                            // orderPrice is the raw totalFee, in the same units
                                            // that the row divides by 100, and orderId is sent as
                                            // a string.
                                            intent.putExtra("fromType", 6);
                                            intent.putExtra("orderPrice", orderItemModel.getTotalFee());
                                            intent.putExtra("platformId", 3);
                                            intent.putExtra("orderId", String.valueOf(orderItemModel.getOrderId()));
                                            startActivity(intent);

                                        }
                                    });

                                    // An icon id of 0 means no avatar, so the default drawable is
                                    // used. Otherwise the avatar loads as a getPix(120) square.
                                    if (orderItemModel.getFromIcon() != 0) {
                                        int px = PictureSizeUtil.getPix(120);
                                        mFinalBitMap.display((ImageView) (holder.getView(R.id.iv_sponsor_avatar)), String.valueOf(orderItemModel.getFromIcon()), px, px, ResUrlType.HEAD_PHOTO_GET, true);
                                    } else {
                                        holder.setImageResource(R.id.iv_sponsor_avatar, R.drawable.hf_defult_head);
                                    }
                                    // The poster loads at twice the avatar width by the same
                                    // height. A banner id of 0 hides the poster view.
                                    if (orderItemModel.getBannerId() != 0) {
                                        int px = PictureSizeUtil.getPix(120);
                                        mFinalBitMap.display((ImageView) (holder.getView(R.id.iv_poster)), String.valueOf(orderItemModel.getBannerId()), px * 2, px, ResUrlType.HEAD_PHOTO_GET, true);
                                    } else {
                                        holder.getView(R.id.iv_poster).setVisibility(View.GONE);
                                    }
                                    holder.setText(R.id.iv_campaign_name, orderItemModel.getSubject());
                                    // A begin time of 0 leaves the date blank; otherwise the
                                    // formatted day gets the "开始" suffix.
                                    if (orderItemModel.getBeginTime() != 0) {
                                        holder.setText(R.id.tv_campaign_date, DateUtils.getLongToDay(orderItemModel.getBeginTime()) + "开始");
                                    } else {
                                        holder.setText(R.id.tv_campaign_date, "");
                                    }
                                    holder.setText(R.id.tv_campaign_address, orderItemModel.getLocation());
                                    // The count is the sum of the ticket entries' quantities.
                                    holder.setText(R.id.tv_ticket_sum, "共" + orderItemModel.getTicketSum() + "张票");

                                    // The total is divided by 100 as a double before formatting.
                                    // For example, 12000 shows as "¥120.00".
                                    holder.setText(R.id.tv_order_sum, "¥" + df.format((double) orderItemModel.getTotalFee() / 100));
                                    final NestFullListView nfl_tickets = (NestFullListView) holder.getView(R.id.nfl_tickets);
                                    // Each row gets its own nested adapter over that order's
                                    // tickets. The inner holder parameter shadows the outer one.
                                    nfl_tickets.setAdapter(new NestFullListViewAdapter<TicketItem>(R.layout.campaign_buy_tickets_info_item, orderItemModel.getTicketList()) {

                                        @Override
                                        public void onBind(int pos, TicketItem item, NestFullViewHolder holder) {
                                            Log.e(TAG, "positon===" + pos + "Subject====" + orderItemModel.getSubject() + "name====" + item.getTicketName());
                                            holder.setText(R.id.tv_ticket_type, item.getTicketName());
                                            // Each ticket's price uses the same divide-by-100
                                            // scaling as the row total.
                                            holder.setText(R.id.tv_ticket_sum, "¥" + df.format((double) item.getTicketPrice() / 100));
                                            holder.setText(R.id.tv_ticket_count, "x" + item.getTicketCount());

                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                break;

            case Source.CAMPAIGN_WX_PAY_RETURN_ALL:
                // The steps run in this order: store the payload, create and register the client,
                // check that WeChat is installed, check the payload, then pay.
                wxModel = (CampaignWxPayModel) event.getObject();
                msgApi = WXAPIFactory.createWXAPI(HFApplication.getContext(), null);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                // The install check comes before the null check, so the missing-client toast wins
                // even when the payload is also absent.
                if (!msgApi.isWXAppInstalled()) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
                        }
                    });
                } else if (wxModel == null) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "支付信息不完整,请重新提交订单");

                        }
                    });
                } else {
                    // The payload is known to be non-null at this point, and msgApi was just
                    // created above.
                    wxPay(wxModel);
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.CAMPAIGN_ALL_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.CAMPAIGN_WX_PAY_RETURN_ALL, this);
    }

    /**
     * 微信支付
     */
    public void wxPay(CampaignWxPayModel wxModel) {
        // msgApi is only assigned in the pay event, so calling wxPay before any such event leads
        // to the toast.
        if (msgApi != null) {
            PayReq req = new PayReq();
            req.appId = wxModel.getAppId();
            req.partnerId = wxModel.getPartnerId();
            req.prepayId = wxModel.getPrepayID();
            req.packageValue = wxModel.getPackageStr();
            req.nonceStr = wxModel.getNonceStr();
            // The numeric timestamp is turned into the string form that PayReq holds.
            req.timeStamp = String.valueOf(wxModel.getTimeStamp());
            req.sign = wxModel.getSign();
            Log.e(TAG, "appId==" + wxModel.getAppId() + "partnerId===" + wxModel.getPartnerId() + "prepayId===" + wxModel.getPrepayID() + "packageValue===" + wxModel.getPackageStr() + "nonceStr===" + wxModel.getNonceStr() + "timeStamp===" + wxModel.getTimeStamp() + "sign===" + wxModel.getSign());
            // The signed request goes to the WeChat client; nothing in this class handles its
            // payment result.
            msgApi.sendReq(req);
        } else {
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(HFApplication.getContext(), "支付信息不完整,请重新提交订单");

                }
            });

        }
    }
}
