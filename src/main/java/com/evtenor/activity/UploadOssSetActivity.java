/*
 * Lets the user switch automatic photo upload on or off separately for two network conditions,
 * saving each choice and starting or cancelling the upload task to match. onCreate runs mInitView,
 * which attaches the toggle listeners and sets each toggle from the stored setting. It then runs
 * mInitData, which fetches the UploadOssParse instance the listeners call into. Each toggle writes
 * 2 for on or 1 for off through MyUserUtil and persists the same value under its own preference
 * key. uploadPhotos starts synchronization only when the current network type and the stored
 * settings allow it, and onDestroy drops the photo-sync event registration.
 */
package com.evtenor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.UploadOssParse;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.ToggleButton;

/**
 * Description: 照片上传OSS
 */
public class UploadOssSetActivity extends HFBaseActivity implements View.OnClickListener,
        EventUpdateListener, SharedPrefConstant {

    private String TAG = getClass().getSimpleName();
    private ToggleButton wifiUploadToggleBtn;
    private ToggleButton trafficUploadToggleBtn;
    private RelativeLayout selectFoldersRel;
    private UploadOssSetActivity mActivity;
    private UploadOssParse uploadOssParse;

    @Override
    public int layoutResID() {
        return R.layout.activity_upload_oss_seting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitView();
        mInitData();
    }


    public void mInitView() {
        mActivity = UploadOssSetActivity.this;
        setTitleText(getResString(R.string.upload_oss_set_title));
        EventCenter.addEventUpdateListener(Source.SYNCHRONIZATION_PHOTO, this);
        wifiUploadToggleBtn = (ToggleButton) findViewById(R.id.wifi_toggle_btn);
        trafficUploadToggleBtn = (ToggleButton) findViewById(R.id.traffic_toggle_btn);
        selectFoldersRel = (RelativeLayout) findViewById(R.id.select_folders_rl);
        selectFoldersRel.setOnClickListener(this);

        wifiUploadToggleBtn.toggle();
        trafficUploadToggleBtn.toggle();
        wifiUploadToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Turning on stores 2 and tries an upload at once. Turning off stores 1 and
                // cancels the task only when getNetWorkType currently reports 4, the same type
                // uploadPhotos requires for this setting.
                if (on) {
                    //开启Wi-fi上传
                    MyUserUtil.setWifiUpload(2);
                    uploadPhotos();
                } else {
                    MyUserUtil.setWifiUpload(1);
                    if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4) {
                        uploadOssParse.cancelTask();
                    }
                }
                // The preference is written after the branch, so it mirrors whichever value was
                // just set in MyUserUtil.
                SpUtils.put(HFApplication.getContext(), "wifi_upload_oss", MyUserUtil.getWifiUpload());
            }
        });
        // Restores the toggle's look from the stored value: 0 and 1 both show off, and any other
        // value shows on.
        if (MyUserUtil.getWifiUpload() == 1 || MyUserUtil.getWifiUpload() == 0) {
            wifiUploadToggleBtn.setToggleOff();
        } else {
            wifiUploadToggleBtn.setToggleOn();
        }
        trafficUploadToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Turning off cancels the task only when the network type is neither 4 nor 0. With
                // type 4 an upload may still run under the other setting, and 0 is the type for
                // which uploadPhotos never starts anything.
                if (on) {
                    //开启流量上传
                    MyUserUtil.setTrafficUpload(2);
                    uploadPhotos();
                } else {
                    MyUserUtil.setTrafficUpload(1);
                    if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4
                            || NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 0) {
                    } else {
                        uploadOssParse.cancelTask();
                    }
                }
                // Persisted under its own key, separate from the other toggle's key, so the two
                // settings are restored independently.
                SpUtils.put(HFApplication.getContext(), "traffic_upload_oss", MyUserUtil.getTrafficUpload());
            }
        });
        // Same restore rule as the other toggle: 0 and 1 show off, anything else shows on.
        if (MyUserUtil.getTrafficUpload() == 1 || MyUserUtil.getTrafficUpload() == 0) {
            trafficUploadToggleBtn.setToggleOff();
        } else {
            trafficUploadToggleBtn.setToggleOn();
        }
    }


    public void mInitData() {
        // Both toggle listeners call into this instance, so it must be assigned before any toggle
        // change is handled.
        uploadOssParse = UploadOssParse.getInstance(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_folders_rl:
                break;
        }
    }

    @Override
    public void update(Event evt) {
        switch (evt.getId()) {

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in mInitView.
        EventCenter.removeListener(Source.SYNCHRONIZATION_PHOTO, this);
    }

    /**
     * 上传照片
     */
    private void uploadPhotos() {
        // For example, with the wifi setting at 2 and type 4, the first branch starts sync. With
        // type 4 but the wifi setting at 1, a traffic setting of 2 still starts it. Type 0 never
        // starts anything. Both branches call the same synchronizationPhotos.
        if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) != 0) {
            if (MyUserUtil.getWifiUpload() == 2 && NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4) {
                //开始任务
                uploadOssParse.synchronizationPhotos();
            } else if (MyUserUtil.getTrafficUpload() == 2) {
                //开始任务
                uploadOssParse.synchronizationPhotos();
            }
        }
    }

    @Override
    public void initView() {
    }
}
