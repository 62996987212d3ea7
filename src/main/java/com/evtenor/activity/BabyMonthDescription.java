/*
 * Lets the user edit the comment of one baby photo and saves it through the server. initData reads
 * the photo model from the intent's info extra, shows its comment and wires the title-bar button.
 * That button validates the text and sends a CommentPictorialPhotoReq packet through EventCenter.
 * The matching response event arrives in update; on success the new comment is written to the
 * local DAO, a BABY_MONTH_UPDATE_DESCRIPTION event is dispatched and the screen closes. A
 * TextWatcher caps the text at 1000 characters.
 */
package com.evtenor.activity;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyMonthAdapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.BabyMonthUpdateDescriptionEvent;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;

import java.util.List;

/**
 * 照片描述
 */
public class BabyMonthDescription extends HFBaseActivity implements EventUpdateListener {
	private static final String TAG = BabyMonthDescription.class.getSimpleName();
	private EditText mEtDescription;
	/**
	 * Text captured when the save button is pressed; both the request and the success handler use
	 * this value, so edits made afterwards are not sent.
	 */
	private String mDescription;
	private BabyPhotoInfoDao mPhotoInfoDao;
	private BabyPhotoInfoModel mPhotoModel;
	private BabyMonthAdapter mMonthAdapter;
	private LinearLayout mRelativeLayout;
	private List<BabyPhotoInfoModel> mListBaby;
	private Context mContext = BabyMonthDescription.this;

	@Override
	public int layoutResID() {
		return R.layout.baby_month_description;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.baby_month_description));
		mEtDescription = (EditText) findViewById(R.id.baby_month_description);
		mEtDescription.addTextChangedListener(mTextWatcher);
		mRelativeLayout = (LinearLayout) findViewById(R.id.rl_editBg);
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and later the edit background is shifted up by the status-bar height.
			mRelativeLayout.setPadding(0, -(getStatusBarHeight()), 0, 0);
		}
	}

	@Override
	public void initData() {
		mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
		mPhotoModel = (BabyPhotoInfoModel) getIntent().getSerializableExtra("info");
		// The incoming model's comment must be non-null, since it is displayed, its length puts
		// the cursor at the end, and it is compared on save.
		mEtDescription.setText(mPhotoModel.getComment());
		mEtDescription.setSelection(mPhotoModel.getComment().length());
		// Registered here and removed in onDestroy, so responses are handled only while this
		// screen exists.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentPictorialPhotoRes, this);
		getRightTvLin(getString(R.string.baby_month_reght), 17f).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in order: network available, text non-empty, text changed, client
				// connected; the first one that fails shows a message and nothing is sent.
				if (!NetUtils.isNetworkAvailable(context)) {//没网
					showToast(R.string.connect_server_string);
					return;
				}

				mDescription = mEtDescription.getText().toString();
				if (TextUtils.isEmpty(mDescription)) {
					showToast(R.string.toast_baby_month_description_null);
					return;
				}

				if (mPhotoModel.getComment().equals(mDescription)) {
					showToast(R.string.toast_baby_month_description_no_modification);
					return;
				}
				
				if (Client.getInstance().isConnection()) {
					commentPictorialPhotoReq(mPhotoModel.getPhotoId());//发送获取服务器的数据
				} else {
					T.showShort(context, "正在连接，请稍后");
				}
			}
		});
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		// 照片描述
		case ProtoIncPB.CMD_CommentPictorialPhotoRes:
			commentPictorialPhotoRes(event);
			break;
		}
	}

	/**
	 * 照片描述请求
	 */
	private void commentPictorialPhotoReq(int PhotoId) {
		HfProtocol.CommentPictorialPhotoReq.Builder builder = HfProtocol.CommentPictorialPhotoReq
				.newBuilder();

		Log.e(TAG, "commentPictorialPhotoReq:" + PhotoId + "----" + mDescription + "----"
				+ MyUserUtil.getUserId());

		builder.setPhotoId(PhotoId);
		builder.setComment(mDescription);
		builder.setUserId(MyUserUtil.getUserId());

		// The serialized protobuf becomes the packet body, and dispatching a PacketEvent leaves
		// the sending to EventCenter.
		Packet p = new Packet(ProtoIncPB.CMD_CommentPictorialPhotoReq);
		p.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(p));
	}

	/**
	 * 照片描述服务器响应
	 */
	private void commentPictorialPhotoRes(Event event) {
		try {
			HfProtocol.CommentPictorialPhotoRes res = HfProtocol.CommentPictorialPhotoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());

			Log.e(TAG, "commentPictorialPhotoRes:" + res.getResult() + "----" + res.getPhotoId());

			if (res.getResult()) {
				// Only the new comment and the server's photo id are set on this model before it
				// goes to the DAO and into the dispatched event.
				BabyPhotoInfoModel model = new BabyPhotoInfoModel();
				model.setComment(mDescription);
				model.setPhotoId(res.getPhotoId());
				mPhotoInfoDao.updateDescription(model);
				EventCenter.dispatch(new BabyMonthUpdateDescriptionEvent(model,
						Source.BABY_MONTH_UPDATE_DESCRIPTION));
				finish();
			} else {
				// The failure toast is posted to the UI thread; a body that fails to parse is only
				// printed.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						showToast(R.string.toast_baby_month_description_error);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		// Upper limit in characters for the description; longer text is cut back to this length.
		private int maxLen = 1000;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = mEtDescription.getText();
			// Example: pasting until the text reaches 1005 characters with the cursor at 1005 cuts
			// it to the first 1000 and moves the cursor to 1000, while a cursor at 200 stays at
			// 200. setText calls this method again, but the new length no longer exceeds maxLen.
			if (editable.length() > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, maxLen);
				mEtDescription.setText(newStr);
				editable = mEtDescription.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The limit message appears whenever the length is exactly maxLen, including right
			// after a truncation.
			if (s.length() == maxLen) {
				T.showShort(mContext, "照片描述最多为1000字");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(ProtoIncPB.CMD_CommentPictorialPhotoRes, this);
	}
}
