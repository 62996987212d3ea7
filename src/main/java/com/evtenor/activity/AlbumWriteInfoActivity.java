/*
 * Collects delivery details for an album order, submits it and then opens the payment result
 * screen for the new order. initData reads the school, album, price and mode extras, registers for
 * three events and requests the saved delivery address, whose reply prefills the four fields.
 * Tapping the reserve button validates the fields into cached strings and passes them to
 * CreateAlbumOrderParse. A success event then builds an AlbumWxPayModel from the returned order id
 * and the album price. onDestroy removes the three listeners.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.CreateAlbumOrderParse;
import com.evtenor.event.parse.GetDeliveryAddressParse;
import com.evtenor.model.AlbumWxPayModel;
import com.evtenor.model.DeliveryAddressModel;
import com.evtenor.utils.T;

public class AlbumWriteInfoActivity extends HFBaseActivity implements EventUpdateListener,
	OnClickListener{
	
	private String TAG = getClass().getSimpleName();

	private EditText eidtAlbumReciver;
	private EditText eidtAlbumPhone;
	private EditText eidtAlbumAddress;
	private EditText eidtAlbumInfoDec;
	private Button btnPayReserve;
	/**
	 * Trimmed field values, filled only by validateReserveInfo and read by onClick right after it
	 * returns true.
	 */
	private String albumReciverStr;
	private String albumPhoneStr;
	private String albumAddressStr;
	private String albumInfoStr;
	private CreateAlbumOrderParse mCreateAlbumOrderParse;
	private int albumId;
	private GetDeliveryAddressParse mGetDeliveryAddressParse;
	private int schoolId;
	private String schoolName;
	/**
	 * Album price from the Intent (0 if absent), used as the payment total.
	 */
	private int albumPrice;
	private int fromPhotoService;
	private String albumName;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_album_write_info;
	}

	@Override
	public void initView() {
		
		setTitleText(getResString(R.string.album_write_info));
		eidtAlbumReciver = (EditText) findViewById(R.id.edit_receiver);
		eidtAlbumPhone = (EditText) findViewById(R.id.edit_album_phone);
		eidtAlbumPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		eidtAlbumAddress = (EditText) findViewById(R.id.edit_address);
		eidtAlbumInfoDec = (EditText) findViewById(R.id.et_album_content);
		btnPayReserve = (Button) findViewById(R.id.btn_pay_reserve);
		btnPayReserve.setOnClickListener(this);

	}

	@Override
	public void initData() {
		
		// 154: order created, 155: order creation failed, 194: delivery address loaded
		EventCenter.addEventUpdateListener(Source.ALBUM_RESERVE_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.ALBUM_RESERVE_FAIL, this);
		EventCenter.addEventUpdateListener(Source.DELIVERY_ADDRESS_RETURN, this);
		mCreateAlbumOrderParse = CreateAlbumOrderParse.getInstance(this);
		mGetDeliveryAddressParse = GetDeliveryAddressParse.getInstance(this);
		schoolId  = getIntent().getIntExtra("schoolId", 0);
		albumId = getIntent().getIntExtra("albumId", 0);
		albumPrice = getIntent().getIntExtra("albumPrice", 0);
		schoolName = getIntent().getStringExtra("schoolName");
		fromPhotoService = getIntent().getIntExtra("fromPhotoService", 0);
		albumName = getIntent().getStringExtra("albumName");
		// The reply arrives as DELIVERY_ADDRESS_RETURN and overwrites whatever the user has
		// already typed in the four fields.
		mGetDeliveryAddressParse.getDeliveryAddress();
				
	}

	@Override
	public void update(final Event event) {
		switch (event.getId()) {

		case Source.ALBUM_RESERVE_SUCCESS:
			// The event object is the new order id as a String.
			String orderId = (String) event.getObject();
			
			// Only modes 1 and 2 open the payment screen; with any other fromPhotoService,
			// including the default 0, a successful order leaves the user on this form.
			if(fromPhotoService==1||fromPhotoService==2){
				AlbumWxPayModel model = new AlbumWxPayModel();
				model.setOrderId(orderId);
				model.setTotalFee(albumPrice);
				model.setFeeType("CNY");
				Intent intent = new Intent();
				intent.setClass(this, AlbumPayResultActivity.class);
				intent.putExtra("wxPayModel", model);
				intent.putExtra("fromOrder", false);				
				intent.putExtra("albumName", albumName);
				startActivity(intent);
			}					
					
			break;
		case Source.ALBUM_RESERVE_FAIL:
			
			HFApplication.getInstance().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					T.showShort(AlbumWriteInfoActivity.this, "相册预定失败,请重试");					
				}
			});
			
			break;
			
		case Source.DELIVERY_ADDRESS_RETURN:
			
			HFApplication.getInstance().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					
					// The cast and all reads of the model happen inside the posted Runnable, when
					// it runs.
					DeliveryAddressModel mModel = (DeliveryAddressModel) event.getObject();
					eidtAlbumReciver.setText(mModel.getConsigneeName());
					eidtAlbumPhone.setText(mModel.getConsigneeTel());
					eidtAlbumAddress.setText(mModel.getConsigneeAddress());
					eidtAlbumInfoDec.setText(mModel.getConsigneeDesc());
							
				}
			});
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.btn_pay_reserve:

			// validateReserveInfo must run first because it refreshes the four cached strings
			// passed below; on false nothing is sent.
			if (validateReserveInfo()) {

				mCreateAlbumOrderParse.createAlbumOrder(schoolId, albumId, albumReciverStr, albumPhoneStr,
						albumAddressStr, albumInfoStr, schoolName,fromPhotoService);

			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * Trims all four fields into the cached strings, then checks them in the order receiver,
	 * phone, address, description, showing a toast for the first empty one and returning false.
	 * For example, a receiver of only spaces trims to an empty string and stops at the first check
	 * even if the other fields are empty too.
	 */
	private boolean validateReserveInfo() {

		albumReciverStr = eidtAlbumReciver.getText().toString().trim();
		albumPhoneStr = eidtAlbumPhone.getText().toString().trim();
		albumAddressStr = eidtAlbumAddress.getText().toString().trim();
		albumInfoStr = eidtAlbumInfoDec.getText().toString().trim();

		if (TextUtils.isEmpty(albumReciverStr)) {
			T.showShort(this, "请填写收货人姓名");
			return false;
		} else if (TextUtils.isEmpty(albumPhoneStr)) {
			T.showShort(this, "请填写联系方式");
			return false;
		} else if (TextUtils.isEmpty(albumAddressStr)) {
			T.showShort(this, "请填写详细地址");
			return false;
		} else if (TextUtils.isEmpty(albumInfoStr)) {
			T.showShort(this, "请填写订单描述");
			return false;
		}
		return true;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same three sources registered in initData.
		EventCenter.removeListener(Source.ALBUM_RESERVE_SUCCESS, this);
		EventCenter.removeListener(Source.ALBUM_RESERVE_FAIL, this);
		EventCenter.removeListener(Source.DELIVERY_ADDRESS_RETURN, this);
	}
	
}
