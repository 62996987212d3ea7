/*
 * Shows the photos of one class photo batch, passed as the "photo" extra, in a grid. The user can
 * tick photos or open one in the comment screen. A pull-down popup offers "save to baby". For each
 * ticked photo id it sends one SavePhotoToPictorialReq packet through EventCenter, but only when
 * the client is connected. Replies come back as CMD_SavePhotoToPictorialRes events. These show a
 * toast, and on success dispatch ClASS_SAVE_PHOTO_TO_PICTORIAL. The ticked ids are held in a
 * static list that is shared by all instances and cleared in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.R;
import com.evtenor.adapter.ClassSelectPicAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.new_select_photo.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ClassSelectPicActvity extends BaseActivity implements
		View.OnClickListener, ClassSelectPicAdapter.onPicItemCheckedListener,
		ClassSelectPicAdapter.onPicItemClickListener,EventUpdateListener {
	/**
	 * Static, so it outlives one instance; it holds the ids the adapter reports as ticked, in
	 * string form.
	 */
	private static List<String> mSelectedImage = new LinkedList<String>();
	private GridView mGirdView;
	private ClassSelectPicAdapter mPicAdapter;
	private HFinalBitmap mHfinalBitmap;
	private int width;
	private TextView mTvTitle;
	private LinearLayout bv_back_lh;
	private PopupWindow mPopWindow;
	private ImageView mIvPull;
	/**
	 * Tracks whether the popup is open; it is kept in sync by the pull button and by the popup's
	 * dismiss listener.
	 */
	private boolean isPopShow = false;
	private RelativeLayout mTitleLin;
	private List<ClassPhotoModel> photoList;
	private int mScreenHeight;
	private ClassBatchModel mClassBatchModel;
	private final String TAG = ClassSelectPicActvity.class.getSimpleName();
	private Activity context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		// getImages must run before initView, which reads photoList for the title count and the
		// adapter.
		getImages();
		initView();
		initEvent();
	}

	private void initView() {
		mTitleLin = (RelativeLayout) findViewById(R.id.rl_status);  
        // From API 19 on, the title bar is padded down by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {  
        	mTitleLin.setPadding(0, getStatusBarHeight(), 0, 0);  
        } 
		// One third of the screen width, so three columns fit across.
		width = HFUtil.getScreenResolutionWidth(context) / 3;
		mHfinalBitmap = HFinalBitmap.create(context);
		bv_back_lh = (LinearLayout) findViewById(R.id.bv_back_lh);
		bv_back_lh.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title_lh);
		// Title reads "共N张", where N is the number of photos in the batch.
		mTvTitle.setText("共" + photoList.size() + "张");
		mIvPull = (ImageView) findViewById(R.id.image_pull);
		mIvPull.setOnClickListener(this);
		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mPicAdapter = new ClassSelectPicAdapter(this, photoList, this, this);
		mGirdView.setAdapter(mPicAdapter);
	}

	private List<ClassPhotoModel> getImages() {
		mClassBatchModel = (ClassBatchModel) getIntent().getSerializableExtra("photo");
		photoList = mClassBatchModel.getPhotoList();
		return photoList;
	}
	
	private void initEvent(){
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bv_back_lh:
			// Closes an open popup before leaving so it does not outlive the activity.
			if(isPopShow && mPopWindow != null){
				mPopWindow.dismiss();
			}
			CommonActivityManager.getActivityManager().popActivity(this);
			break;
		case R.id.image_pull:
			if (!isPopShow) {
				showPopupWindow();
				isPopShow = true;
			} else {
				mPopWindow.dismiss();
				isPopShow = false;
			}
			break;
		case R.id.tv_save_to_baby:
			// The popup is closed first, whatever the outcome of the save.
			mPopWindow.dismiss();
			isPopShow = false;
			if (mSelectedImage.size() == 0) {
				T.showShort(context, "请选择图片");
			} else {
				if(Client.getInstance().isConnection()){
					for (int i = 0; i < mSelectedImage.size(); i++) {
						HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq
								.newBuilder();
						builder.setUserId(MyUserUtil.getUserId());
						Log.e(TAG, "那个为空" + mSelectedImage);
						// Each id string must be a decimal integer; any other value makes
						// Integer.parseInt throw NumberFormatException.
						builder.setPhotoId(Integer.parseInt((mSelectedImage.get(i))));
						Log.e(TAG, Integer.parseInt(mSelectedImage.get(i)) + "照片id");
						builder.setComment("");
						// The photo is attributed to the batch's sender, with an empty comment.
						builder.setFromUserId(mClassBatchModel.getSenderId());
						
						Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
						packet.setBody(builder.build().toByteArray());
						
						PacketEvent event = new PacketEvent(packet);
						// One packet per ticked photo, so three ticks send three requests and
						// later get three reply events.
						EventCenter.dispatch(event);
					}
				} else {
					T.showShort(this, R.string.connect_server_string);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(List<String> selectItem) {
		// Takes the adapter's list as given, replacing the previous selection.
		ClassSelectPicActvity.mSelectedImage = selectItem;
	}
	
	@Override
	public void onClickChanged(int childPosition) {
		Intent intent = new Intent(this, ClassSocialCommentActivity.class);
		intent.putExtra("comment_classBatchModel", mClassBatchModel);
		intent.putExtra("child_position", childPosition);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
		ImageLoader.getInstance().clearCache();
		mGirdView.setAdapter(null);
		// Clears the static selection so a later instance starts with nothing ticked.
		mSelectedImage.clear();
		mGirdView = null;
		mPicAdapter = null;
		if(isPopShow && mPopWindow != null){
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		Log.e("班级圈选片界面", "onDestroy啦................ ....");
	}
	
	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.classselect_pop,
				null);
		
		mPopWindow = new PopupWindow(view);
		mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView saveToBaby = (TextView) view.findViewById(R.id.tv_save_to_baby);
		saveToBaby.setOnClickListener(this);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it; the dismiss listener then resets isPopShow.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopShow = false;
			}
		});
		// Drops under the pull arrow, raised by 35 pixels.
		mPopWindow.showAsDropDown(mIvPull, 0, -35);
	}
	@Override
	public void update(Event event) {
		short eventId = event.getId();
		switch(eventId){
			case ProtoIncPB.CMD_SavePhotoToPictorialRes:
				savePhotoToPictorialRes(event);
				break;
			default:
				break;
		}
	}
	/**
	 * 保存到宝宝圈反馈
	 * @param event 为Event电报携带的数据
	 */
	private void savePhotoToPictorialRes(Event event){
		try {
			// A failed cast or parse goes to the catch below and is only printed, so the user sees
			// no toast.
			PacketEvent packetEvent = (PacketEvent) event;
			final HfProtocol.SavePhotoToPictorialRes savePhotoToPictorialRes = HfProtocol.SavePhotoToPictorialRes
					.parseFrom(packetEvent.getPacket().getBody());
			if(savePhotoToPictorialRes.getResult()){
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						T.showShort(ClassSelectPicActvity.this, "保存成功");
						// Runs on the UI thread after the toast so other screens can react to the
						// saved photo.
						EventCenter.dispatch(new Event(Source.ClASS_SAVE_PHOTO_TO_PICTORIAL));
					}
				});
			
			} else{
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Error number 2 shows the already_save_to_baby string; any other failure
						// shows the generic failure toast.
						if(savePhotoToPictorialRes.getErrorNo()==2){
							T.showShort(ClassSelectPicActvity.this, getString(R.string.already_save_to_baby));
						} else {
							T.showShort(ClassSelectPicActvity.this, "保存成长印记失败");
						}
					}
				});
				
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
