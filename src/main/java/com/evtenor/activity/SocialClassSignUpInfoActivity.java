/*
 * Shows the sign-up summary for a class order from values passed in the launching intent. On
 * submit it forwards the order id, class name and raw price to the pay screen. Exiting is
 * disallowed through MyUserUtil while this screen exists: the flag is cleared in initData and
 * restored in onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SocialClassSignUpInfoActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {
    /**
     * Price in hundredths of the displayed unit; fillData divides it by 100 for display.
     */
    private int orderPrice;//活动价格
    private int orderTime;//活动时间
    /**
     * Resource id of the banner image; 0 means none and selects the default drawable.
     */
    private int bannerId;//类头像
    private String className;//类名字
    private String classIntroduce;//类介绍
    private String orderId;//订单ID
    private TextView socialClassDateTv;
    private ImageView socialClassBannerIv;
    private TextView classNameTv;
    private TextView classIntroduceTv;

    private TextView orderSumTv;//订单总额
    private TextView ticketPriceTv;//费用
    private TextView orderNumberTv;//订单编号
    private TextView submitOrderBtn;
    private HFinalBitmap mFinalBitMap;

    @Override
    public int layoutResID() {
        return R.layout.activity_social_class_sign_up_info;
    }

    @Override
    public void initView() {
        setTitleText("报名信息");
        submitOrderBtn = (TextView) findViewById(R.id.tv_campaign_submit_order);
        submitOrderBtn.setOnClickListener(this);

        socialClassDateTv = (TextView) findViewById(R.id.tv_social_class_date);
        socialClassBannerIv = (ImageView) findViewById(R.id.iv_class_banner);
        classNameTv = (TextView) findViewById(R.id.tv_class_name);
        classIntroduceTv = (TextView) findViewById(R.id.tv_social_class_introduce);

        orderSumTv = (TextView) findViewById(R.id.tv_order_sum);
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        orderNumberTv = (TextView) findViewById(R.id.tv_order_number);
    }

    @Override
    public void initData() {
        //接收上个界面带过来的参数并进行展示
        Intent intent = getIntent();
        // Missing int extras default to 0, which fillData treats as no banner and no date.
        bannerId = intent.getIntExtra("bannerId", 0);
        className = intent.getStringExtra("className");
        classIntroduce = intent.getStringExtra("classIntroduce");
        orderId = intent.getStringExtra("orderId");
        orderPrice = intent.getIntExtra("orderPrice", 0);
        orderTime = intent.getIntExtra("orderTime", 0);
        mFinalBitMap = HFinalBitmap.create(this);
        // Paired with onDestroy, which sets the flag back to true.
        MyUserUtil.setCanExit(false);
        fillData();
    }

    private void fillData() {
        //设置界面展示的数据
        if (bannerId != 0) {
            // Height 120 is scaled by PictureSizeUtil.getPix, and the width requested is double
            // the result; e.g. if getPix returns 240, the image is requested at 480x240.
            int height = 120;
            int heightConfort = PictureSizeUtil.getPix(height);
            //加载图片，宽为高的两倍
            mFinalBitMap.display(socialClassBannerIv, String.valueOf(bannerId), heightConfort * 2, heightConfort, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            socialClassBannerIv.setImageResource(R.drawable.class_social_defult_pic);
        }
        classNameTv.setText(className);
        // With no time given, the date label keeps whatever text the layout set.
        if (orderTime != 0) {
            String classTime = DateUtils.getSocialClassCommentTime(orderTime);
            socialClassDateTv.setText(classTime);
        }
        classIntroduceTv.setText(classIntroduce);
        orderNumberTv.setText(orderId);
        // Example: an orderPrice of 1999 divides to 19.99 and shows "¥19.99", and 5 shows "¥0.05".
        // Dividing by 100 always gives an exact decimal, so BigDecimal.divide does not throw here.
        BigDecimal bigDecimal = new BigDecimal(orderPrice);
        BigDecimal bigPrecent = new BigDecimal(100);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        // Zero is written as a fixed string, the same text the format would produce.
        if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            orderSumTv.setText("¥0.00");
            ticketPriceTv.setText("¥0.00");
        } else {
            orderSumTv.setText("¥" + decimalFormat.format(bigDecimal.divide(bigPrecent)));
            ticketPriceTv.setText("¥" + decimalFormat.format(bigDecimal.divide(bigPrecent)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_campaign_submit_order:
                Intent intent = new Intent();
                intent.setClass(this, SocialClassPayActivity.class);
                intent.putExtra("fromType",1);
                // The raw hundredths value is passed on, not the formatted amount.
                intent.putExtra("orderPrice",orderPrice);
                intent.putExtra("className",className);
                intent.putExtra("orderId",orderId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Event event) {
        // No event ids are handled, so every event is ignored.
        switch (event.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the user exit again once this screen is destroyed, whether or not payment was
        // started.
        MyUserUtil.setCanExit(true);
    }
}
