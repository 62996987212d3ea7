/*
 * Lets the user pay one order, passed in through the intent, with either WeChat Pay or Alipay. The
 * intent supplies the order id, a price in hundredths of a yuan, a fromType that picks labels and
 * trade codes, and optionally a platform id and class name. Tapping submit hands a model to a
 * parse singleton. The signed payment parameters come back as EventCenter events in update(),
 * which passes them to the matching SDK. SDK outcomes arrive either as WXPAY events or through
 * mHandler, and all of them end in payResult(), which shows the result dialog and closes earlier
 * screens of the flow.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.AlbumAliPayParse;
import com.evtenor.event.parse.AlbumWxPayParse;
import com.evtenor.model.AlbumAliPayModel;
import com.evtenor.model.AlbumWxPayModel;
import com.evtenor.model.PayResultInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.pay.HfPayResult;
import com.evtenor.pay.PayResultV2;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 社会课堂 支付
 */

public class SocialClassPayActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    private RelativeLayout wxPayRl;
    private RelativeLayout aliPayRl;
    private ImageView wxPaySelectIv;
    private ImageView aliPaySelectIv;
    private TextView payTv;
    /**
     * Currency code copied into both the WeChat and the Alipay request models on submit.
     */
    private String feeType = "CNY";
    private String orderId;
    private int payType = 0;  //0默认都不选择 1 微信 2 支付宝
    /**
     * Amount in hundredths of the displayed yuan value, read once in initData and sent unchanged
     * as the total fee.
     */
    private int orderPrice;
    /**
     * The code also handles 4, 5, 6 and 7; any other value leaves the prompt, trade type and body
     * at their defaults.
     */
    private int fromType = 0; //1 表示报名付款 2购买小红花付款
    private TextView ticketPriceTv;
    private TextView buyPromptTv;
    private DialogUtil dialogUtil;
    /**
     * Shared between the success and failure branches of payResult; for a fromType with no branch
     * it keeps whatever it last held, starting as empty.
     */
    private String dialogTitle = "";
    private AlbumWxPayParse mAlbumWxPayParse;
    private AlbumAliPayParse mAlbumAliPayParse;
    private AlbumWxPayModel wxPayModel;
    /**
     * Read from the intent for most fromTypes, but replaced with 5 on submit when fromType is 1.
     */
    private int platfromId;
    private String className;
    /**
     * Marks the Message that carries the Alipay result map from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Stays null until a WeChat pay-parameter event arrives; wxPay checks it before sending a
     * request.
     */
    private IWXAPI msgApi;

    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the raw map returned by PayTask.payV2.
                    PayResultV2 payResult = new PayResultV2((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    HfPayResult hfPayResult = new HfPayResult();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payResult(1);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        payResult(3);
                    } else {
                        payResult(2);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void initView() {
        setTitleText(getResString(R.string.select_pay_type));
        wxPaySelectIv = (ImageView) findViewById(R.id.iv_wx_pay_select);
        aliPaySelectIv = (ImageView) findViewById(R.id.iv_ali_pay_select);
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        buyPromptTv = (TextView) findViewById(R.id.tv_social_class);

        wxPayRl = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        wxPayRl.setOnClickListener(this);
        aliPayRl = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        aliPayRl.setOnClickListener(this);
        payTv = (TextView) findViewById(R.id.tv_campaign_submit_order);
        payTv.setOnClickListener(this);
        // One DialogUtil is reused for the cancel, success and failure dialogs.
        dialogUtil = new DialogUtil(context);
    }

    @Override
    public void initData() {
        // These five registrations must match the removals in onDestroy, or EventCenter would keep
        // calling this activity after it is gone.
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_PAY_FAIL, this);
        EventCenter.addEventUpdateListener(Source.WXPAY_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.WXPAY_FAIL, this);
        // The parse singletons send the pay request and later dispatch the RETURN_PAY events
        // handled in update.
        mAlbumWxPayParse = AlbumWxPayParse.getInstance(this);
        mAlbumAliPayParse = AlbumAliPayParse.getInstance(this);
        // fromType chooses the prompt text here, and later the trade type, the body text and the
        // success actions.
        fromType = getIntent().getIntExtra("fromType", 0);
        if (fromType == 1) { //报名支付
            buyPromptTv.setText("单次报名费用:");
            className = getIntent().getStringExtra("className");
        } else if (fromType == 2) { //购买小红花
            buyPromptTv.setText("购买红花费用:");
            platfromId = getIntent().getIntExtra("platformId", 0);
        } else if (fromType == 5) { //下载照片
            buyPromptTv.setText("下载照片费用:");
            platfromId = getIntent().getIntExtra("platformId", 0);
        } else if (fromType == 4) { //校园活动付费
            buyPromptTv.setText("校园活动费用:");
            platfromId = getIntent().getIntExtra("platformId", 0);
        } else if (fromType == 6) { //官方活动付费
            // Official activities (6) reuse the campus-activity prompt text.
            buyPromptTv.setText("校园活动费用:");
            platfromId = getIntent().getIntExtra("platformId", 0);
        } else if (fromType == 7) { //社会和家庭课程
            buyPromptTv.setText("购买课程费用:");
            className = getIntent().getStringExtra("className");
            platfromId = getIntent().getIntExtra("platformId", 0);
        }
        orderPrice = getIntent().getIntExtra("orderPrice", 0);
        orderId = getIntent().getStringExtra("orderId");
        // Example: orderPrice 1990 becomes 1990 / 100 = 19.9, which "#0.00" formats as "19.90",
        // giving "¥19.90" and the button text "支付¥19.90元". Dividing by 100 always gives a
        // terminating decimal, so divide() without a scale does not throw.
        BigDecimal price = new BigDecimal(orderPrice);
        BigDecimal priceH = new BigDecimal(100);
        DecimalFormat formatter = new DecimalFormat("#0.00");
        // A zero price only sets the label; the pay button keeps its layout text.
        if (price.compareTo(BigDecimal.ZERO) == 0) {
            ticketPriceTv.setText("¥" + "0.00");
        } else {
            ticketPriceTv.setText("¥" + formatter.format(price.divide(priceH)));
            payTv.setText("支付¥" + formatter.format(price.divide(priceH)) + "元");
        }
    }

    /**
     * Shown when the user backs out or a payment step fails. "确认离开" finishes the activity, and
     * "继续支付" does nothing, so the page stays open.
     */
    public void payDialog() {
        dialogUtil.customTwoTextDialog("确定要取消付款?", "", "确认离开", "继续支付",
                new DialogUtil.ClickYes() {
                    @Override
                    public void onClickYes() {
                        finish();
                    }
                }, new DialogUtil.ClickNo() {
                    @Override
                    public void onClickNo() {
                    }
                });
    }

    @Override
    public void update(Event event) {
        // Events may arrive off the UI thread, so the branches wrap dialogs and toasts in
        // runOnUiThread.
        switch (event.getId()) {
            case Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY:
                wxPayModel = (AlbumWxPayModel) event.getObject();
                // The API object is built and registered here, before the install check, and wxPay
                // depends on it being non-null.
                msgApi = WXAPIFactory.createWXAPI(this, null);
                msgApi.registerApp("YOUR_WX_APP_ID");
                if (!msgApi.isWXAppInstalled()) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            payDialog();
                            T.showShort(HFApplication.getContext(), "您还未安装微信客户端");

                        }
                    });
                    // Returning here skips wxPay, so no request reaches WeChat.
                    return;
                } else {
                    if (wxPayModel == null) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                payDialog();
                                T.showShort(HFApplication.getContext(), "支付信息不完整,请重新提交订单");
                            }
                        });
                        return;
                    } else {
                        wxPay(wxPayModel);
                    }
                }
                break;

            case Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY:
                AlbumAliPayModel aliPayModel = (AlbumAliPayModel) event.getObject();
                // getRequestParams is the already-signed order string that PayTask.payV2 expects.
                aliPay(aliPayModel.getRequestParams());
                break;
            case Source.WXPAY_SUCCESS:
                Log.e(TAG, "WXPAY_SUCCESS");
                // The WeChat outcome arrives as a separate event after the request made in wxPay,
                // not as a return value.
                payResult(1);
                break;
            case Source.WXPAY_FAIL:
                Log.e(TAG, "WXPAY_FAIL");
                payResult(2);
                break;
            // Failure reported by the parse layer before any SDK is called; the user is asked
            // whether to leave.
            case Source.ALBUM_PAY_FAIL:
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        payDialog();
                    }
                });
                break;
        }
    }

    /**
     * 支付结果
     *
     * @param resultCode 1成功 2失败
     */
    public void payResult(final int resultCode) {
        HFApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (resultCode == 1) {  //支付成功
                    if (fromType == 1) {
                        // On success the sign-up and ticket screens are closed, and the detail
                        // screen is told by event to finish itself.
                        CommonActivityManager.getActivityManager().finishActivity(SocialClassSignUpInfoActivity.class);
                        CommonActivityManager.getActivityManager().finishActivity(SocialClassSelectTicketActivity.class);
                        EventCenter.dispatch(new Event(Source.FINISH_SOCIAL_CLASSROOM_DETAIL));
                        dialogTitle = "您已支付成功,请到“我的”-“我的订单”中查看";

                    } else if (fromType == 2) {
                        dialogTitle = "购买成功";
                    } else if (fromType == 5) {
                        dialogTitle = "购买成功";
                        //下载原图支付成功事件
                        Event event = new Event(Source.PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN);
                        PayResultInfoModel infoModel = new PayResultInfoModel();
                        infoModel.setOrderId(orderId);
                        infoModel.setTradeType(payType);
                        event.setObject(infoModel);
                        EventCenter.dispatch(event);
                    } else if (fromType == 4) {
                        dialogTitle = "您已支付成功,请到“我的”-“我的订单”中查看";
                        // The four campaign screens in the flow are closed so "返回首页" lands before
                        // them.
                        CommonActivityManager.getActivityManager().finishActivity(CampaignDetailActivity.class);
                        CommonActivityManager.getActivityManager().finishActivity(CampaignSelectTicketTypeActivity.class);
                        CommonActivityManager.getActivityManager().finishActivity(CampaignerInfoActivity.class);
                        CommonActivityManager.getActivityManager().finishActivity(CampaignSignUpInfoActivity.class);
                    } else if (fromType == 6) {
                        dialogTitle = "您已支付成功,请到“我的”-“我的订单”中查看";
                    } else if (fromType == 7) {
                        dialogTitle = "购买课程成功";
                        // Same payload as the photo case, but sent as the home-class success
                        // event.
                        Event event = new Event(Source.HOME_CLASS_PAY_SUCCESS);
                        PayResultInfoModel infoModel = new PayResultInfoModel();
                        infoModel.setOrderId(orderId);
                        infoModel.setTradeType(payType);
                        event.setObject(infoModel);
                        EventCenter.dispatch(event);
                    }
                    dialogUtil.customTwoTextDialog("支付成功", dialogTitle, "返回首页", "取消", new DialogUtil.ClickYes() {
                        @Override
                        public void onClickYes() {
                            // Only the confirm button finishes this page; "取消" leaves it open.
                            finish();
                        }
                    }, new DialogUtil.ClickNo() {
                        @Override
                        public void onClickNo() {
                        }
                    });
                } else if (resultCode == 2) {  //支付失败
                    if (fromType == 1) {
                        dialogTitle = "抱歉,交易失败~";
                    } else if (fromType == 2) {
                        dialogTitle = "抱歉,购买失败~";
                    } else if (fromType == 5) {
                        dialogTitle = "抱歉,购买失败~";
                    } else if (fromType == 4) {
                        dialogTitle = "抱歉,支付失败~";
                    } else if (fromType == 6) {
                        dialogTitle = "抱歉,支付失败~";
                    } else if (fromType == 7) {
                        dialogTitle = "抱歉,支付失败~";
                    }
                    dialogUtil.customTwoTextDialog("支付失败", dialogTitle, "继续支付", "返回首页",
                            new DialogUtil.ClickYes() {
                                @Override
                                public void onClickYes() {

                                }
                            }, new DialogUtil.ClickNo() {
                                @Override
                                public void onClickNo() {
                                    // "返回首页" closes the same flow screens as a success for
                                    // fromType 1 and 4, then this page.
                                    if (fromType == 1) {
                                        CommonActivityManager.getActivityManager().finishActivity(SocialClassSignUpInfoActivity.class);
                                        CommonActivityManager.getActivityManager().finishActivity(SocialClassSelectTicketActivity.class);
                                        EventCenter.dispatch(new Event(Source.FINISH_SOCIAL_CLASSROOM_DETAIL));
                                    } else if (fromType == 4) {
                                        CommonActivityManager.getActivityManager().finishActivity(CampaignDetailActivity.class);
                                        CommonActivityManager.getActivityManager().finishActivity(CampaignSelectTicketTypeActivity.class);
                                        CommonActivityManager.getActivityManager().finishActivity(CampaignerInfoActivity.class);
                                        CommonActivityManager.getActivityManager().finishActivity(CampaignSignUpInfoActivity.class);
                                    }
                                    finish();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wx_pay:
                // Re-tapping the selected method is ignored, so icons are redrawn only on a
                // change.
                if (payType != 1) {
                    payType = 1;
                    selectPayType();
                }
                break;
            case R.id.rl_ali_pay:
                if (payType != 2) {
                    payType = 2;
                    selectPayType();
                }
                break;
            case R.id.tv_campaign_submit_order:
                if (payType == 1) {
                    // Payment requests go through the Client connection, so submitting without one
                    // only shows a toast.
                    if (!Client.getInstance().isConnection()) {
                        T.showShort(context, R.string.login_can_not);
                        return;
                    }
                    AlbumWxPayModel wxPayModel = new AlbumWxPayModel();
                    wxPayModel.setFeeType(feeType);
                    // Total fee is sent in the same hundredths unit it arrived in; no conversion
                    // happens here.
                    wxPayModel.setTotalFee(orderPrice);
                    wxPayModel.setOrderId(orderId);
                    // With an unknown fromType these stay 0 and empty and are still sent.
                    int tradeType = 0;
                    String body = "";
                    if (fromType == 1) {
                        tradeType = GlobalVar.SOCIAL_CLASS_WXPAY;
                        // The body uses the class name when one was passed, else a generic
                        // social-class label.
                        body = TextUtils.isEmpty(className) ? "校脸-社会课堂" : "校脸-" + className;
                        // Overrides any platform id read from the intent for this flow.
                        platfromId = 5;
                    } else if (fromType == 2) {
                        tradeType = GlobalVar.BUY_FLOWER_WXPAY;
                        body = "校脸-购买小红花";
                    } else if (fromType == 5) {    //下载原图（照片)
                        tradeType = GlobalVar.DOWNLOAD_PIC_WXPAY;
                        body = "校脸-下载原片";
                    } else if (fromType == 4) {   //校园活动付费
                        tradeType = GlobalVar.CAMPAIGN_WXPAY;
                        body = "校脸-校园活动";
                    } else if (fromType == 6) {   //官方活动付费
                        tradeType = GlobalVar.CAMPAIGN_WXPAY;
                        body = "校脸-校园活动";
                    } else if (fromType == 7) {   //社会和家庭课程
                        tradeType = GlobalVar.HOME_CLASS_WXPAY;
                        body = TextUtils.isEmpty(className) ? "校脸-家庭课堂" : "校脸-" + className;
                    }
                    // Returns at once; the signed parameters come back later as
                    // SOCIAL_CLASS_WX_PAY_RETURN_PAY in update.
                    mAlbumWxPayParse.socialClassWxPayEvent(wxPayModel, tradeType, body, platfromId);
                } else if (payType == 2) {
                    if (!Client.getInstance().isConnection()) {
                        T.showShort(context, R.string.login_can_not);
                        return;
                    }
                    // Built the same way as the WeChat model; the reply comes back as
                    // SOCIAL_CLASS_ALI_PAY_RETURN_PAY.
                    AlbumAliPayModel mAlbumAliPayModel = new AlbumAliPayModel();
                    mAlbumAliPayModel.setOrderId(orderId);
                    mAlbumAliPayModel.setTotalFee(orderPrice);
                    mAlbumAliPayModel.setFeeType(feeType);
                    int tradeType = 0;
                    String subject = "";
                    if (fromType == 1) {
                        tradeType = GlobalVar.SOCIAL_CLASS_ALIPAY;
                        subject = TextUtils.isEmpty(className) ? "校脸-社会课堂" : "校脸-" + className;
                        platfromId = 5;
                    } else if (fromType == 2) {
                        tradeType = GlobalVar.BUY_FLOWER_ALIPAY;
                        subject = "校脸-购买小红花";
                    } else if (fromType == 5) {
                        tradeType = GlobalVar.DOWNLOAD_PIC_ALIPAY;
                        subject = "校脸-下载原片";
                    } else if (fromType == 4) {
                        tradeType = GlobalVar.CAMPAIGN_ALIPAY;
                        subject = "校脸-校园活动";
                    } else if (fromType == 6) {
                        tradeType = GlobalVar.CAMPAIGN_ALIPAY;
                        subject = "校脸-校园活动";
                    } else if (fromType == 7) {   //社会和家庭课程
                        tradeType = GlobalVar.HOME_CLASS_ALIPAY;
                        subject = TextUtils.isEmpty(className) ? "校脸-家庭课堂" : "校脸-" + className;
                    }
                    // subject plays the same role for Alipay that body plays for WeChat.
                    mAlbumAliPayParse.socialClassAliPayEvent(mAlbumAliPayModel, tradeType, subject, platfromId);
                } else {
                    // Reached when payType is still 0, meaning no method was tapped.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "请选择付款方式");
                        }
                    });
                }
                break;

        }
    }

    /**
     * 选择支付类型
     */
    private void selectPayType() {
        // The two icons are always set together, so exactly one or neither shows as selected.
        HFApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (payType == 1) {
                    wxPaySelectIv.setImageResource(R.drawable.social_class_pay_selected_icon);
                    aliPaySelectIv.setImageResource(R.drawable.social_class_pay_unselect_icon);
                } else if (payType == 2) {
                    wxPaySelectIv.setImageResource(R.drawable.social_class_pay_unselect_icon);
                    aliPaySelectIv.setImageResource(R.drawable.social_class_pay_selected_icon);
                } else {
                    wxPaySelectIv.setImageResource(R.drawable.social_class_pay_unselect_icon);
                    aliPaySelectIv.setImageResource(R.drawable.social_class_pay_unselect_icon);
                }
            }
        });

    }

    /**
     * Copies the server-signed fields into a PayReq; the outcome comes back later as a
     * WXPAY_SUCCESS or WXPAY_FAIL event, not from sendReq.
     */
    public void wxPay(AlbumWxPayModel wxPayModel) {
        if (msgApi != null) {
            PayReq req = new PayReq();
            req.appId = wxPayModel.getAppId();
            req.partnerId = wxPayModel.getPartnerId();
            req.prepayId = wxPayModel.getPrepayID();
            req.packageValue = wxPayModel.getPackageStr();
            req.nonceStr = wxPayModel.getNonceStr();
            // PayReq expects the timestamp as a string, so the model's value is converted.
            req.timeStamp = String.valueOf(wxPayModel.getTimeStamp());
            req.sign = wxPayModel.getSign();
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

    /**
     * 支付宝支付
     */
    public void aliPay(final String payInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and its
        // result is posted to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SocialClassPayActivity.this);
                // The true argument asks the SDK to show its own loading view while it works.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners after super.onDestroy still detaches all five registered in
        // initData.
        EventCenter.removeListener(Source.SOCIAL_CLASS_WX_PAY_RETURN_PAY, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ALI_PAY_RETURN_PAY, this);
        EventCenter.removeListener(Source.ALBUM_PAY_FAIL, this);
        EventCenter.removeListener(Source.WXPAY_SUCCESS, this);
        EventCenter.removeListener(Source.WXPAY_FAIL, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; any back press asks for confirmation before leaving.
        if (keyCode == 4) {
            payDialog();
        }
        // Returns false without calling super, so the key is reported as not consumed; the
        // dialog's confirm button is the exit path.
        return false;
    }


    @Override
    public int layoutResID() {
        // Layout resource the base activity inflates before calling initView and initData.
        return R.layout.activity_social_class_pay;
    }

}
