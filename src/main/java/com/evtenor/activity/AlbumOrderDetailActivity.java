/*
 * Shows the details of one album order and lets the user have its package sent to an email
 * address. `initView` registers for two `EventCenter` sources and binds the views. `initData`
 * reads the order id from the intent and asks `GetAlbumOrderDetailParse` for the order. The result
 * arrives through `update`, which fills the views on the UI thread. The export link asks for an
 * email and calls `GetAlbumOrderPackageParse`; its success event shows a confirmation dialog. Both
 * listeners must be removed again in `onDestroy`, which the class does.
 */
package com.evtenor.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetAlbumOrderDetailParse;
import com.evtenor.event.parse.GetAlbumOrderPackageParse;
import com.evtenor.model.AlbumOrderDetailModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AlbumOrderDetailActivity extends HFBaseActivity implements
        EventUpdateListener, OnClickListener {
    private String TAG = getClass().getSimpleName();

    private GetAlbumOrderDetailParse mGetOrderDetailParse;
    private HFinalBitmap mFinalBitMap;
    /**
     * Starts as an empty model and is replaced by the one carried in the detail event.
     */
    private AlbumOrderDetailModel model = new AlbumOrderDetailModel();

    private ImageView albumPosterIv;
    private TextView albumNameTv;
    private TextView createTimeTv;
    private TextView paidTimeTv;
    private TextView orderStatusTv;
    private TextView orderIdTv;
    private TextView userNameTv;
    private TextView descTv;
    private TextView schoolNameTv;
    private TextView albumDateTv;
    private TextView albumMoneyTv;
    private TextView albumTypeTv;
    private TextView receiverTv;
    private TextView phoneTv;
    private TextView addressTv;
    private String orderId;
    private TextView exportTv;
    private GetAlbumOrderPackageParse mGetAlbumOrderPackageParse;

    @Override
    public int layoutResID() {
        return R.layout.activity_album_order_detail;
    }

    @Override
    public void initView() {
        // Listeners are added before `initData` sends the request, so the reply event has a
        // receiver; `onDestroy` removes both.
        EventCenter.addEventUpdateListener(Source.ALBUM_ORDER_DETAIL_RETURN, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_ORDER_PACKAGE_SUCCESS, this);
        setTitleText("订单详情");
        albumPosterIv = (ImageView) findViewById(R.id.iv_album_cover);
        albumNameTv = (TextView) findViewById(R.id.tv_album_name);
        createTimeTv = (TextView) findViewById(R.id.tv_order_create_time);
        paidTimeTv = (TextView) findViewById(R.id.tv_order_paid_time);
        orderStatusTv = (TextView) findViewById(R.id.tv_order_status);
        orderIdTv = (TextView) findViewById(R.id.tv_order_id);
        userNameTv = (TextView) findViewById(R.id.tv_order_buyer);
        descTv = (TextView) findViewById(R.id.tv_order_dec);
        schoolNameTv = (TextView) findViewById(R.id.tv_album_school);
        albumDateTv = (TextView) findViewById(R.id.tv_album_date);
        albumMoneyTv = (TextView) findViewById(R.id.tv_album_order_sum);
        albumTypeTv = (TextView) findViewById(R.id.tv_album_tpye);
        receiverTv = (TextView) findViewById(R.id.tv_order_receiver);
        phoneTv = (TextView) findViewById(R.id.tv_order_phone);
        addressTv = (TextView) findViewById(R.id.tv_order_adddress);
        exportTv = (TextView) findViewById(R.id.tv_export);
        exportTv.setOnClickListener(this);

    }

    @Override
    public void initData() {
        mGetOrderDetailParse = GetAlbumOrderDetailParse
                .getInstance(AlbumOrderDetailActivity.this);

        mGetAlbumOrderPackageParse = GetAlbumOrderPackageParse
                .getInstance(this);
        // With a missing or empty id the screen is closed and no request is sent, so
        // `mFinalBitMap` stays null on that path.
        orderId = getIntent().getStringExtra("orderId");
        if(TextUtils.isEmpty(orderId)){
            // The toast and `finish()` are posted to the UI thread instead of running inline;
            // `return` stops `initData` right away either way.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(HFApplication.getContext(), "订单ID有误,请重试");
                    finish();
                }
            });

            return;
        }
        mGetOrderDetailParse.getAlbumOrderDetail(orderId);
        mFinalBitMap = HFinalBitmap.create(AlbumOrderDetailActivity.this);

    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
        case Source.ALBUM_ORDER_DETAIL_RETURN:
            // The event may arrive off the UI thread, so the model is stored here and the views
            // are only touched inside the posted runnable.
            model = (AlbumOrderDetailModel) event.getObject();
            HFApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fillData(model);
                }
            });

            break;
        case Source.ALBUM_ORDER_PACKAGE_SUCCESS:
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "ALBUM_ORDER_PACKAGE_SUCCESS");
                    // Passes `true` as the dialog's back-press flag; the confirm button does
                    // nothing beyond closing.
                    dialog("已发送到邮箱! 如遇到网络延迟,请耐心等待", true);
                    
                }
            });

            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.ALBUM_ORDER_DETAIL_RETURN, this);
        EventCenter.removeListener(Source.ALBUM_ORDER_PACKAGE_SUCCESS, this);
        
    }

    /**
     * Maps status codes 1 to 7 to labels; any other code leaves the status text as it was.
     */
    private void fillData(AlbumOrderDetailModel model) {

        if (model.getOrderStatus() == 1) {
            orderStatusTv.setText("待付款");

        } else if (model.getOrderStatus() == 2) {
            orderStatusTv.setText("未拍摄");

        } else if (model.getOrderStatus() == 3) {
            orderStatusTv.setText("未选片");

        } else if (model.getOrderStatus() == 4) {
            orderStatusTv.setText("待制作");

        } else if (model.getOrderStatus() == 5) {
            orderStatusTv.setText("待发货");

        } else if (model.getOrderStatus() == 6) {
            orderStatusTv.setText("已发货");

        } else if (model.getOrderStatus() == 7) {
            orderStatusTv.setText("已完成");

        }
        orderIdTv.setText("订单编号:" + model.getOrderId());
        userNameTv.setText("买家:" + model.getUserName());
        descTv.setText("描述:" + model.getConsigneeDesc());
        albumNameTv.setText(model.getAlbumName());
        schoolNameTv.setText(model.getSchoolName());
        // Order type 1 gets the photo-service label and background; every other value is shown as
        // album production.
        if (model.getOrderType() == 1) {
            albumTypeTv.setText("摄影服务");
            albumTypeTv
                    .setBackgroundResource(R.drawable.album_order_o_right_shape_bg);
        } else {
            albumTypeTv.setText("制作相册");
            albumTypeTv
                    .setBackgroundResource(R.drawable.album_order_p_right_shape_bg);
        }
        
        receiverTv.setText("收货人:" + model.getConsigneeName());
        addressTv.setText("收货地址:" + model.getConsigneeAddress());
        phoneTv.setText(model.getConsigneeTel());
        // The amount is divided by 100 before display. For example, 12345 becomes 123.45 and is
        // shown as "¥123.45". Dividing by 100 always gives an exact decimal, so `divide` cannot
        // throw here.
        BigDecimal price = new BigDecimal(model.getAlbumMoney());
        BigDecimal over = new BigDecimal(100);

        // The pattern keeps at least one integer digit and always two decimals, so 5 becomes 0.05
        // and is shown as "0.05".
        DecimalFormat df = new DecimalFormat("#0.00");
        albumMoneyTv.setText("¥" + df.format(price.divide(over)));
        // A time of 0 is treated as unset: the create and pay labels and the album date keep their
        // layout text.
        if (model.getOrderCreateTime() != 0) {
            createTimeTv.setText("创建时间:"
                    + DateUtils.getAlubmOrderCreateTime(model
                            .getOrderCreateTime()));
            albumDateTv.setText(DateUtils.getAlubmOrderTime(model
                    .getOrderCreateTime()));
        }

        if (model.getOrderPayTime() != 0) {
            paidTimeTv.setText("付款时间:"
                    + DateUtils.getAlubmOrderCreateTime(model.getOrderPayTime()));
        }

        if (model.getAlbumIcon() != 0) {
            // The cover is requested at twice the pixel size `getPix` gives for 120, in both width
            // and height; an icon id of 0 shows the default picture instead.
            int imgWidth = PictureSizeUtil
                    .getPix(120);
            mFinalBitMap.display(albumPosterIv,
                    String.valueOf(model.getAlbumIcon()), imgWidth * 2, imgWidth * 2,
                    ResUrlType.HEAD_PHOTO_GET, true);

        } else {
            albumPosterIv.setImageResource(R.drawable.class_social_defult_pic);
        }
        // The export link is shown only when `canDownload` is exactly 1.
        if(model.getCanDownload()==1){
            exportTv.setVisibility(View.VISIBLE);
        }else{
            exportTv.setVisibility(View.GONE);
        }

    }

    /**
     * 显示只有一个确定按钮的对话框
     */
    private void dialog(String dialogText, boolean canotBackPressed) {

        new DialogUtil(AlbumOrderDetailActivity.this).customOneBtnDialog(canotBackPressed, dialogText,"确定",new DialogUtil.ClickYes() {
			
			@Override
			public void onClickYes() {
			}
		});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_export:
            // The entered text is sent unchecked as the email together with this screen's order
            // id; success is reported through the `ALBUM_ORDER_PACKAGE_SUCCESS` event handled in
            // `update`. Cancel does nothing.
            new DialogUtil(this).customEditDialog("请输入邮箱", "发送", "取消",
                    InputType.TYPE_CLASS_TEXT,
                    new DialogUtil.ClickEditYes() {

                        @Override
                        public void onClickEditYes(String text) {
                            mGetAlbumOrderPackageParse.getAlbumOrderPackage(
                                    text, orderId);

                        }
                    }, new DialogUtil.ClickNo() {

                        @Override
                        public void onClickNo() {

                        }
                    });

            break;
        }
    }
}
