/*
 * Shows a list of campaign orders and starts WeChat payment from pay data, and both are driven by
 * EventCenter events handled in update. onCreateView registers the fragment for two event ids
 * through initViews, then sets up the image loader and pay parser in initData. onDestroy removes
 * both listeners. On the order-list event, update stores the list and, on the UI thread, builds an
 * adapter whose rows show each order's status, sponsor, poster, date, address, ticket count and
 * total, each with its own nested ticket list. On the pay event, update creates and registers a
 * WeChat API, and when WeChat is installed and the model is non-null, wxPay sends a PayReq built
 * from that model.
 */
package com.evtenor.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.evtenor.event.parse.CampaignWxPayParse;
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
 * des:参加列表 ==》未支付订单
 */

public class UnpaidCampaignOrderFragment extends HFBaseFragment implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private NestFullListView campaignOrderNfl;
    private GetOrderListParse mGetOrderListParse;
    private List<OrderItemModel> orderList = new ArrayList<>();
    /**
     * Formats amounts with at least one integer digit and exactly two decimals; prices are divided
     * by 100 first, so 1999 becomes "19.99" and 50 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private HFinalBitmap mFinalBitMap;
    private CampaignWxPayParse mCampaignWxPayParse;
    /**
     * Latest pay model taken from a CAMPAIGN_WX_PAY_RETURN_UNPAID event, or null if the event
     * carried none.
     */
    private CampaignWxPayModel wxModel;

    /**
     * Set in update on every pay event before wxPay is called; wxPay checks it for null.
     */
    private IWXAPI msgApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_order, null);
        initViews(view);
        // Row binding calls mFinalBitMap, so this must run before any order-list event is
        // rendered.
        initData();
        return view;
    }

    @Override
    public void initData() {
        mFinalBitMap = HFinalBitmap.create(getActivity());
        mCampaignWxPayParse = CampaignWxPayParse.getInstance(getActivity());
    }

    @Override
    public void initViews(View view) {
        // Registration happens before any data exists; view changes made in update are posted
        // through runOnUiThread.
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_UNPAID_ORDER_LIST_RETURN, this);//获取报名的活动订单列表 ==》未支付状态
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_WX_PAY_RETURN_UNPAID, this);//微信支付获取到的信息
        campaignOrderNfl = (NestFullListView) view.findViewById(R.id.nfl_campaign_order);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case Source.CAMPAIGN_UNPAID_ORDER_LIST_RETURN:
                // Replaces the field itself, and the Runnable below reads the field rather than a
                // local copy, so it renders whatever list is stored when it runs.
                orderList = (List<OrderItemModel>) event.getObject();

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list builds no adapter, so any rows from an earlier event stay
                        // on screen.
                        if(orderList.size() != 0){
                            campaignOrderNfl.setAdapter(new NestFullListViewAdapter<OrderItemModel>(R.layout.campaign_order_list_item,orderList) {
                                @Override
                                public void onBind(int i, OrderItemModel orderItemModel, NestFullViewHolder holder) {
                                    // Status codes 1 to 4 each set a label, a color and the submit
                                    // button's visibility, and only status 1 shows the button; any
                                    // other value leaves all three untouched by this bind.
                                    holder.setText(R.id.tv_sponsor_account,orderItemModel.getFromName());
                                    //1-待支付; 2-待参与; 3-已完成; 4-已失效
                                    if(orderItemModel.getOrderStatus() == 1){
                                        holder.setText(R.id.tv_order_state,"待支付");
                                        holder.setTextColorRes(R.id.tv_order_state,R.color.order_state_color_red);
                                        holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.VISIBLE);
                                    }else if(orderItemModel.getOrderStatus() == 2){
                                        holder.setText(R.id.tv_order_state,"待参与");
                                        holder.setTextColorRes(R.id.tv_order_state,R.color.cr_title_bar_bg);
                                        holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                    }else if(orderItemModel.getOrderStatus() == 3){
                                        holder.setText(R.id.tv_order_state,"已完成");
                                        holder.setTextColorRes(R.id.tv_order_state,R.color.order_state_color_bule);
                                        holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                    }else if(orderItemModel.getOrderStatus() == 4){
                                        holder.setText(R.id.tv_order_state,"已失效");
                                        holder.setTextColorRes(R.id.tv_order_state,R.color.grey);
                                        holder.getView(R.id.tv_campaign_submit_order).setVisibility(View.GONE);
                                    }
                                    // The listener is set on every row, even where the button is
                                    // hidden; it passes the raw getTotalFee value (the same number
                                    // shown divided by 100) and the order id as a string.
                                    holder.setOnClickListener(R.id.tv_campaign_submit_order, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(),SocialClassPayActivity.class);
                                            intent.putExtra("fromType",6);
                                            intent.putExtra("orderPrice",orderItemModel.getTotalFee());
                                            intent.putExtra("platformId",3);
                                            intent.putExtra("orderId",String.valueOf(orderItemModel.getOrderId()));
                                            startActivity(intent);
                                        }
                                    });
                                    //发起人头像
                                    if(orderItemModel.getFromIcon() != 0){
                                        // A nonzero icon id is loaded by its string form into a
                                        // square of getPix(120) on each side; zero uses the
                                        // default head drawable.
                                        int size = PictureSizeUtil.getPix(120);
                                        mFinalBitMap.display((ImageView) holder.getView(R.id.iv_sponsor_avatar),String.valueOf(orderItemModel.getFromIcon()), size, size, ResUrlType.HEAD_PHOTO_GET, true);
                                    }else{
                                        holder.setImageResource(R.id.iv_sponsor_avatar,R.drawable.hf_defult_head);
                                    }
                                    //海报
                                    if(orderItemModel.getBannerId() != 0){
                                        int size = PictureSizeUtil.getPix(120);
                                        // The poster is twice as wide as it is tall, so a size of
                                        // 240 loads it at 480 by 240; a zero banner id hides the
                                        // poster view.
                                        mFinalBitMap.display((ImageView) holder.getView(R.id.iv_poster),String.valueOf(orderItemModel.getBannerId()), size*2, size, ResUrlType.HEAD_PHOTO_GET, true);
                                    }else {
                                        holder.getView(R.id.iv_poster).setVisibility(View.GONE);
                                    }
                                    //活动标题
                                    holder.setText(R.id.iv_campaign_name,orderItemModel.getSubject());
                                    //活动开始日期
                                    if(orderItemModel.getBeginTime() != 0){
                                        // A zero begin time shows empty text instead of a
                                        // formatted date.
                                        holder.setText(R.id.tv_campaign_date,DateUtils.getLongToDay(orderItemModel.getBeginTime())+"开始");
                                    }else {
                                        holder.setText(R.id.tv_campaign_date,"");
                                    }
                                    //活动地址
                                    holder.setText(R.id.tv_campaign_address,orderItemModel.getLocation());
                                    //共xx张票
                                    holder.setText(R.id.tv_ticket_sum,"共"+orderItemModel.getTicketSum()+"张票");
                                    //订单总金额
                                    holder.setText(R.id.tv_order_sum,"¥"+df.format((double)orderItemModel.getTotalFee()/100));

                                    //门票列表适配
                                    NestFullListView nlv_tickets = (NestFullListView) holder.getView(R.id.nfl_tickets);
                                    // Each order row gets its own adapter over that order's ticket
                                    // list; holder1 keeps the outer holder reachable inside this
                                    // bind.
                                    nlv_tickets.setAdapter(new NestFullListViewAdapter<TicketItem>(R.layout.campaign_buy_tickets_info_item,orderItemModel.getTicketList()) {
                                        @Override
                                        public void onBind(int j, TicketItem ticketItem, NestFullViewHolder holder1) {
                                            Log.e(TAG,"positon==="+j+"Subject===="+orderItemModel.getSubject()+"name===="+ticketItem.getTicketName());
                                            holder1.setText(R.id.tv_ticket_type,ticketItem.getTicketName());
                                            // The ticket price is also divided by 100, so 5000
                                            // shows as "¥50.00", and a count of 2 shows as "x2".
                                            holder1.setText(R.id.tv_ticket_sum,"¥"+df.format((double)ticketItem.getTicketPrice()/100));
                                            holder1.setText(R.id.tv_ticket_count,"x"+ticketItem.getTicketCount());
                                        }
                                    });

                                }
                            });
                        }
                    }
                });
                break;
            case Source.CAMPAIGN_WX_PAY_RETURN_UNPAID://微信支付
                // The model can be null; that is only reported once WeChat is known to be
                // installed.
                wxModel = (CampaignWxPayModel) event.getObject();
                // A new API instance is created for every pay event and replaces the previous one
                // in msgApi.
                msgApi = WXAPIFactory.createWXAPI(HFApplication.getContext(),null);
                // 将该app注册到微信
                msgApi.registerApp("YOUR_WX_APP_ID");

                // A missing WeChat client is reported before a missing model, and both messages
                // are posted to the UI thread.
                if(!msgApi.isWXAppInstalled()){
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(),"您还未安装微信客户端");
                        }
                    });
                }else if(wxModel == null){
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(),"支付信息不完整,请重新提交订单");
                        }
                    });
                }else{
                    wxPay(wxModel);
                }
                break;
        }
    }

    /**
     * 调起弹框 微信支付
     */
    public void wxPay(CampaignWxPayModel model){

       // msgApi is null only when wxPay runs before any pay event has reached update.
       if(msgApi != null){
           PayReq req = new PayReq();
           req.appId = model.getAppId();
           req.partnerId = model.getPartnerId();
           req.prepayId = model.getPrepayID();
           req.packageValue = model.getPackageStr();
           req.nonceStr = model.getNonceStr();
           // The model's numeric timestamp is turned into text because PayReq holds it as a
           // string.
           req.timeStamp = String.valueOf(model.getTimeStamp());
           req.sign = model.getSign();
           // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
           msgApi.sendReq(req);
       }else{
           HFApplication.getInstance().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   T.showShort(HFApplication.getContext(),"支付信息不完整,请重新提交订单");
               }
           });
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both ids stops EventCenter from calling update on a destroyed fragment whose
        // views are gone.
        EventCenter.removeListener(Source.CAMPAIGN_UNPAID_ORDER_LIST_RETURN,this);
        EventCenter.removeListener(Source.CAMPAIGN_WX_PAY_RETURN_UNPAID,this);
    }
}
