/*
 * Runs a check-in screen for an order. A Baidu map tracks the device location once per second, and
 * tapping the sign button opens a popup that launches the camera. The captured photo is resized
 * and uploaded, and the upload-complete event returns a resource id. That id is sent to the
 * check-in request together with the order id and the latest coordinates and street address. A
 * success event marks the screen as signed, so the popup no longer opens. The location listener
 * and the check-in step share addressSb and latlngSb, and MyUserUtil's exit flag is cleared while
 * the photo is taken and set again when the upload completes.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ActivityCheckInParse;
import com.evtenor.event.parse.SendSocialClassSignPhotoParse;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.io.File;
import java.io.IOException;

public class SocialClassSignActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener, SensorEventListener {
    private String TAG = getClass().getSimpleName();
    private Activity context = this;
    /**
     * Request code passed to startActivityForResult in takePhoto and matched in onActivityResult;
     * results with any other code are ignored there.
     */
    private static final int REQUEST_CODE_TAKEPHOTO = 3;
    //百度地图start
    private TextView locationTv;
    private TextView signTv;
    private TextView dateTv;
    private String orderId;//订单ID
    MapView mMapView;
    BaiduMap mBaiduMap;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with the location client in initView, so it receives each periodic fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationData locData;
    /**
     * Accuracy and coordinates of the last fix are cached so onSensorChanged can rebuild the
     * location marker with only a new direction.
     */
    private float mCurrentAccracy;
    /**
     * Last heading reading; each new reading is compared against it to skip changes of one degree
     * or less.
     */
    private Double lastX = 0.0;
    private SensorManager mSensorManager;
    private int mCurrentDirection = 0;
    private double mCurrentLat = 0;
    private double mCurrentLon = 0;
    /**
     * Only the first fix moves the map camera; later fixes move just the marker, so a map the user
     * has panned is not pulled back.
     */
    boolean isFirstLoc = true; // 是否首次定位
    String date;
    private SendSocialClassSignPhotoParse mSendSocialClassSignPhotoParse;//签到上传照片Parse
    private ActivityCheckInParse mActivityCheckInParse;//活动签到Parse
    /**
     * Written by the location listener and read when check-in is sent, so check-in uses whichever
     * fix arrived last; both buffers stay empty until a first fix arrives.
     */
    StringBuffer addressSb = new StringBuffer();//存储地址
    StringBuffer latlngSb = new StringBuffer();//存储经纬度
    private PopupWindow mPopup;
    private File mTakePhotoFile;
    private String filePath;
    /**
     * Set on the UI thread when the success event arrives; once true, tapping the sign button does
     * nothing.
     */
    private boolean signed = false;//标识是否已经签到过

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null){
                return;
            }
            // 只保留最新一次定位的地址和经纬度
            addressSb.setLength(0);
            latlngSb.setLength(0);
            // Street and number are appended only when present, so a fix without either leaves
            // addressSb empty and the label is cleared.
            if (location.getStreet() != null) {
                addressSb.append(location.getStreet());
            }
            if (location.getStreetNumber() != null) {
                addressSb.append(location.getStreetNumber());
            }
            // Latitude comes first, e.g. 39.9 and 116.4 give "39.9,116.4", which is the string
            // sent with check-in.
            latlngSb.append(location.getLatitude()).append(",").append(location.getLongitude());

            Log.e(TAG, "Street===" + location.getStreet() +
                    "StreetNum" + location.getStreetNumber() + "addStr===" + location.getAddrStr());
            // The label update is posted to the UI thread; the buffer is read when the runnable
            // runs, not when it is posted.
            HFApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(addressSb.toString())) {
                        locationTv.setText(addressSb.toString());
                    } else {
                        locationTv.setText("");
                    }
                }
            });

            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            // Direction comes from the last heading stored by onSensorChanged, so the marker keeps
            // its facing when only the position changes.
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // The first fix centres the map on the device at zoom 18 and clears the flag, so this
            // branch runs once per screen.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        /**
         * Left empty; POI results are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    //百度地图end

    @Override
    public int layoutResID() {
        return R.layout.activity_social_class_sign;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.publish_social_sign));
        dateTv = (TextView) findViewById(R.id.tv_date);
        locationTv = (TextView) findViewById(R.id.tv_local_address);
        signTv = (TextView) findViewById(R.id.tv_sign);
        signTv.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        //获取地图控制器
        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // Address lookup is enabled so the street fields are filled, GPS and high-accuracy mode
        // are on, coordinates are bd09ll to match the Baidu map, and a 1000 ms scan span repeats
        // fixes every second until onDestroy stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void initData() {
        mSendSocialClassSignPhotoParse = SendSocialClassSignPhotoParse.getInstance(this);
        mActivityCheckInParse = ActivityCheckInParse.getInstance(this);
        // Both registrations are undone in onDestroy.
        EventCenter.addEventUpdateListener(Source.UPLOAD_SOCIAL_CLASS_SIGN_PHOTO_COMPLETE, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_SIGN_SUCCESS, this);
        //获取当前日期
        date = DateUtils.getStringDateShort();
        if (!TextUtils.isEmpty(date)) {
            dateTv.setText(date);
        } else {
            dateTv.setText("");
        }
        //活动编号
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.UPLOAD_SOCIAL_CLASS_SIGN_PHOTO_COMPLETE:
                //上传签到活动照片二步骤,上传成功之后进行签到第三步骤
                int resId = (int) event.getObject();
                Log.e(TAG, "resId==========" + resId);

                // Restores the exit flag that takePhoto cleared, now that the upload has
                // completed.
                if (!MyUserUtil.isCanExit()) {
                    MyUserUtil.setCanExit(true);
                }

                //上传成功 调用签到
                mActivityCheckInParse.checkIn(orderId, resId, latlngSb.toString(), addressSb.toString());
                break;

            case Source.SOCIAL_CLASS_SIGN_SUCCESS:
                // The label change and the signed flag are posted to the UI thread, where onClick
                // reads signed.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signTv.setText("签到成功");
                        signed = true;
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign:
                //活动类签到，显示上传个人自己的线下活动的照片
                if (!signed) {
                    showPopup(signTv);
                }
                break;

        }
    }

    private void showPopup(View view) {
        // The popup and its listeners are built once and reused on later taps.
        if (mPopup == null) {
            View view1 = View.inflate(this, R.layout.popup_social_class_sign, null);
            TextView takePhotoTv = (TextView) view1.findViewById(R.id.sign_take_photo);
            TextView dismissTv = (TextView) view1.findViewById(R.id.class_social_item_dismiss);

            mPopup = new PopupWindow(view1, -1, -2, true);
            dismissTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopup.dismiss();
                }
            });
            takePhotoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed before the camera starts, so it is not left open when
                    // the camera returns.
                    mPopup.dismiss();
                    takePhoto();
                }
            });
            mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
            // Being focusable and outside-touchable, with a background drawable set, lets a tap
            // outside the popup close it.
            mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setSoftInputMode(16);
        }
        mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void takePhoto() {
        try {
            Log.e(TAG, "shangchuan");
            //拍照期间不允许退出
            MyUserUtil.setCanExit(false);
            // The camera writes the full image into this temp file through EXTRA_OUTPUT, so the
            // file is created first if it does not exist.
            mTakePhotoFile = IOUtils.getCameraTempFile();
            if (!mTakePhotoFile.exists()) {
                mTakePhotoFile.createNewFile();
            }
            filePath = mTakePhotoFile.getAbsolutePath();
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            //判断系统版本号，如果大于等于24，则使用FileProvider
            if (Build.VERSION.SDK_INT >= 24) {
                Uri contentUri = FileProvider.getUriForFile(HFApplication.getContext(), "com.evtenor.activity.fileprovider", mTakePhotoFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
            }
            startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKEPHOTO);
        } catch (IOException e) {
            // If the file cannot be created, no camera is launched and only the stack trace is
            // printed.
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the capture intent; a toast reports it.
            Toast.makeText(HFApplication.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "....-1" + resultCode + "-----data===" + data);
        // A cancelled or failed capture uploads nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKEPHOTO) {
            // Without the temp file reference there is nothing to upload, so a message is shown
            // instead.
            if (mTakePhotoFile == null) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "拍照功能当前无法使用");
                    }
                });
                return;
            }
            String filePath = mTakePhotoFile.getAbsolutePath();
            if (!TextUtils.isEmpty(filePath)) {
                // The photo is resized and saved first, and the path this call returns is what
                // gets uploaded with the sign-photo resource type; the upload-complete event then
                // drives check-in in update.
                String imgFilePath = CommonUtils.resizeAndSaveImg(HFApplication.getContext(), filePath);
                mSendSocialClassSignPhotoParse.publishClassPhotoReq(imgFilePath, UploadFileResType.SOCIAL_CLASS_SIGN_PHOTO.value());
            }
        }
    }

    //方向传感器
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only values[0] is used, as the heading in degrees.
        double x = event.values[SensorManager.DATA_X];
        // Example: with lastX 10.0, a reading of 10.6 changes nothing, while 11.5 sets direction
        // 11 and redraws the marker at the cached position. lastX is updated on every event, so
        // the threshold compares consecutive readings.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.UPLOAD_SOCIAL_CLASS_SIGN_PHOTO_COMPLETE, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_SIGN_SUCCESS, this);
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is nulled after it is destroyed, so a fix arriving late returns early in
        // onReceiveLocation.
        mMapView.onDestroy();
        mMapView = null;
    }
}
