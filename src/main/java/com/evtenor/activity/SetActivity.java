/*
 * Shows the settings screen and keeps its three switches (upload on network type 4, upload on
 * other networks, sound) in step with the flags in MyUserUtil, saving each change through SpUtils.
 * onCreate runs mInitView, which binds the views and switch callbacks, and then mInitData, which
 * creates the upload and price helpers those callbacks use. The download-price row sends a price
 * in hundredths through SetPhotoPriceParse. SET_PHOTO_PRICE_COMPLETE events then come back through
 * update() to refresh the price label. Other rows open further screens, dial out, or check for a
 * new version.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.OssUploadPhotoDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.SetPhotoPriceParse;
import com.evtenor.event.parse.UploadOssParse;
import com.evtenor.google.zxing.activity.CaptureActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UpdateManager;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.ToggleButton;
import com.tencent.bugly.beta.Beta;

import java.math.BigDecimal;

/**
 * 设置
 */
public class SetActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener, SharedPrefConstant {
	private String TAG = getClass().getSimpleName();
	private SetActivity mActivity;
	private RelativeLayout mAbout;
	private RelativeLayout mTermsForUsage;
	private RelativeLayout photoSyncRel;
	private ToggleButton toggleBtn;
	private ToggleButton wifiUploadToggleBtn;
	private ToggleButton trafficUploadToggleBtn;
	private RelativeLayout selectFoldersRel;
	private LinearLayout mVersions;
	private RelativeLayout mSetPhotoPrice;
	private TextView tvPhotoPrice;
	private OSS oss;
	/**
	 * Assigned only in mInitData, which onCreate calls after mInitView, so the switch callbacks
	 * that cancel or start uploads depend on onCreate having run both steps.
	 */
	private UploadOssParse uploadOssParse;
	private OssUploadPhotoDao ossUploadPhotoDao;
	private LinearLayout mScanning;
	/**
	 * Request code used when starting CaptureActivity from the scanning row.
	 */
	private static final int SCANNING_REQUEST_CODE = 0xA1;
	private SetPhotoPriceParse mSetPhotoPriceParse;
    private RelativeLayout mCall;
	
	@Override
	public void initView() {

	}

	@Override
	public int layoutResID() {
		return R.layout.set;
	}
	private static final int PHOTO_CALL  = 0x09;
	@Override
	protected void onCreate(Bundle bundle) {
		// Views and listeners come first so that the helpers created in mInitData find the price
		// label and event registration already in place.
		super.onCreate(bundle);
		mInitView();
		mInitData();
	}

	public void mInitView() {
		mActivity = SetActivity.this;
		setTitleText(getResString(R.string.set_title));
		// Paired with removeListener in onDestroy, so this screen receives price events only while
		// it exists.
		EventCenter.addEventUpdateListener(Source.SET_PHOTO_PRICE_COMPLETE, this);
		wifiUploadToggleBtn = (ToggleButton) findViewById(R.id.wifi_toggle_btn);
		trafficUploadToggleBtn = (ToggleButton) findViewById(R.id.traffic_toggle_btn);
		selectFoldersRel = (RelativeLayout) findViewById(R.id.select_folders_rl);
		selectFoldersRel.setOnClickListener(this);
		mSetPhotoPrice = (RelativeLayout) findViewById(R.id.set_download_price);
		photoSyncRel = (RelativeLayout) findViewById(R.id.set_rel_photo_sync);
		tvPhotoPrice = (TextView) findViewById(R.id.tv_download_price);
		mTermsForUsage = (RelativeLayout) findViewById(R.id.set_rel_description);
		mVersions = (LinearLayout) findViewById(R.id.set_lin_update);
		mAbout = (RelativeLayout) findViewById(R.id.set_rel_about);
		mScanning = (LinearLayout) findViewById(R.id.set_lin_scanning);
		// The scanning row is hidden, so its click handler is reachable only if the row is made
		// visible again.
		mScanning.setVisibility(View.GONE);
		toggleBtn = (ToggleButton) findViewById(R.id.toggle_btn);
		mCall = (RelativeLayout) findViewById(R.id.set_call);
		mCall.setOnClickListener(this);
		mTermsForUsage.setOnClickListener(this);
		photoSyncRel.setOnClickListener(this);
		mVersions.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mSetPhotoPrice.setOnClickListener(this);
		mScanning.setOnClickListener(this);
		// These flips happen before any OnToggleChanged callback is attached, so they change only
		// the drawn state and store nothing; the real state is restored further down from
		// MyUserUtil.
		wifiUploadToggleBtn.toggle();
		trafficUploadToggleBtn.toggle();
		toggleBtn.toggle();
		wifiUploadToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Flag value 2 means enabled and 1 disabled; turning on also tries an upload
				// straight away through uploadPhotos.
				if (on) {
					MyUserUtil.setWifiUpload(2);
					uploadPhotos();
				} else {
					MyUserUtil.setWifiUpload(1);
					// A running upload is cancelled only when the current network type is 4, the
					// case this switch governs.
					if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4){
						uploadOssParse.cancelTask();
					}
				}
				// Stores whatever flag MyUserUtil now holds, so the choice survives restarts.
				SpUtils.put(HFApplication.getContext(), "wifi_upload_oss", MyUserUtil.getWifiUpload());
			}
		});
		// A stored 0 is treated the same as 1, so a flag that was never set shows as off.
		if (MyUserUtil.getWifiUpload() == 1 || MyUserUtil.getWifiUpload() == 0) {
			wifiUploadToggleBtn.setToggleOff();
		} else {
			wifiUploadToggleBtn.setToggleOn();
		}

		trafficUploadToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on){
					// Turning this switch on is not applied here; initTrafficDialog asks first and
					// sets the flag only on confirmation.
					initTrafficDialog();
				}else {
					MyUserUtil.setTrafficUpload(1);
					// The cancel is skipped when the network type is 0 or 4, since this switch
					// does not cover those cases.
					if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 0 || NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4){
						
					}else {
						uploadOssParse.cancelTask();
					} 
				}
				SpUtils.put(HFApplication.getContext(), "traffic_upload_oss", MyUserUtil.getTrafficUpload());
			}
		});
		if (MyUserUtil.getTrafficUpload() == 1 || MyUserUtil.getTrafficUpload() == 0) {
			trafficUploadToggleBtn.setToggleOff();
		} else {
			trafficUploadToggleBtn.setToggleOn();
		}
		toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					// Sound uses the same 2 = on, 1 = off values as the upload flags.
					MyUserUtil.setIsSound(2);
				} else {
					MyUserUtil.setIsSound(1);
				}
				SpUtils.put(HFApplication.getContext(), "open_the_sound" ,MyUserUtil.getIsSound());
			}
		});
		
		
		// Unlike the upload switches, only 1 shows as off here, so a stored 0 shows sound as on.
		if (MyUserUtil.getIsSound() == 1) {
			toggleBtn.setToggleOff();
		} else {
			toggleBtn.setToggleOn();
		}
	}
	
	public void mInitData(){
		ossUploadPhotoDao = DaoFactory.getOssUploadPhotoDao(SetActivity.this);
		mSetPhotoPriceParse = SetPhotoPriceParse.getInstance(SetActivity.this);
		// Sends -1 where the price dialog sends a real price in hundredths.
		mSetPhotoPriceParse.setPhotoPrice(-1);
		uploadOssParse = UploadOssParse.getInstance(SetActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.set_call:
		    	HFUtil.MakePhone(SetActivity.this, null);
		    	break;
			case R.id.set_download_price:
				DialogUtil dialogUtil = new DialogUtil(SetActivity.this);
				dialogUtil.customEditDialog("请设置原片下载价格", "确定", "取消", 3, new DialogUtil.ClickEditYes() {
					@Override
					public void onClickEditYes(String priceStr) {
						// The typed amount is taken as whole yuan and sent in hundredths, e.g. "5"
						// becomes 500.
						mSetPhotoPriceParse.setPhotoPrice(Integer.valueOf(priceStr) * 100);
					}
				}, new DialogUtil.ClickNo() {
					@Override
					public void onClickNo() {
					}
				});
				break;
			case R.id.set_lin_scanning:
				Intent scanningIntent = new Intent(SetActivity.this,CaptureActivity.class);
				startActivityForResult(scanningIntent, SCANNING_REQUEST_CODE);
				break;
			case R.id.set_rel_about:
				startActivity(new Intent(SetActivity.this, AboutActivity.class));
				break;
			case R.id.set_lin_update:
				// The Bugly upgrade check always runs; the app's own version check below needs a
				// live Client connection, otherwise a toast is shown.
				Beta.checkUpgrade();
				if (Client.getInstance().isConnection()) {
					UpdateManager.checkUpdate(mActivity, HFUtil.initConfig().getCheckVerUrl(), false);
				}else{
					T.showShort(SetActivity.this, getString(R.string.login_can_not));
				}
				break;
			case R.id.set_rel_description:
				startActivity(new Intent(SetActivity.this, EulaActivity.class));
				break;
			case R.id.set_rel_photo_sync:
				startActivity(new Intent(SetActivity.this, UploadOssSetActivity.class));
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the scanned text from the "result" extra in a long toast.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Toast.makeText(SetActivity.this, scanResult, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void update(Event event) {
		if (event.getId() == Source.SET_PHOTO_PRICE_COMPLETE) {
			// The event carries the price in hundredths, the same unit setPhotoPrice receives.
			final int price = (Integer)event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// BigDecimal division by 100 gives an exact decimal, e.g. 150 becomes "1.5元"
					// and 500 becomes "5元".
					BigDecimal photoprice = new BigDecimal(price);
					BigDecimal oneHundred = new BigDecimal(100);
					tvPhotoPrice.setText(photoprice.divide(oneHundred)+"元");
				}
			});
		}
	}
	
	
	 @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.SET_PHOTO_PRICE_COMPLETE, this);
	}
	
	/**
	 * 按当前网络和上传设置同步照片
	 */
	private void uploadPhotos() {
		// Runs on the UI thread and does nothing when the network type is 0. It syncs when the
		// first switch is on and the type is 4; otherwise it syncs if the traffic switch is on.
		// For example, with the first switch off, traffic on and type 4, the second branch still
		// syncs.
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (NetWorkUtil.getNetWorkType(HFApplication.getContext()) != 0) {
					if (MyUserUtil.getWifiUpload() == 2 && NetWorkUtil.getNetWorkType(HFApplication.getContext()) == 4) {
						uploadOssParse.synchronizationPhotos();
					} else if (MyUserUtil.getTrafficUpload() == 2){
						uploadOssParse.synchronizationPhotos();
					}     
				}
			}
		});

	}

	/**
	 * On "继续" the traffic flag becomes 2 and an upload is tried. On "稍后" the switch is flipped
	 * back off, so the drawn state matches the unchanged flag.
	 */
	public void initTrafficDialog() {
			DialogUtil dialogUtil = new DialogUtil(this);
			dialogUtil.customOneTextDialog("您将使用无线数据备份照片，会产生较大流量，建议您在WIFI下使用，是否继续？", "继续", "稍后", new DialogUtil.ClickYes() {
				@Override
				public void onClickYes() {
					MyUserUtil.setTrafficUpload(2);
					uploadPhotos();
				}
			}, new DialogUtil.ClickNo() {
				@Override
				public void onClickNo() {
					trafficUploadToggleBtn.setToggleOff();
				}
			});
	}
}
