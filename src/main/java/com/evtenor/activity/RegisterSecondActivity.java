/*
 * Shows the children matched by the first step, lets the user pick one, then collects a phone
 * number and password and dispatches a RegisterUserReq. initData inflates one row per baby in the
 * CheckChildInfoRes. Each row has a class label whose view id is its index, and tapping it toggles
 * between showing only that row and showing all rows. The finish button validates the inputs
 * before sending. update handles RegisterUserRes: on success it saves the account, marks the user
 * logged in and opens HomePageActivity; on failure it shows a toast.
 */
package com.evtenor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.HfProtocol.CheckChildInfoRes;
import cn.velvodex.protocol.HfProtocol.RegisterUserReq.Builder;
import cn.velvodex.protocol.HfProtocol.RegisterUserRes;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.Locale;

public class RegisterSecondActivity extends HFBaseActivity implements OnClickListener,EventUpdateListener,SharedPrefConstant{

	private final String TAG = this.getClass().getSimpleName();
	private EditText mPhone,mSetPwd,mConfirmPwd;
	private TextView babyName,selectBaby;
	private Button mBtnFinish;
	private KindergartenModel mKinderModel;
	private CheckChildInfoRes mRes;
	private String mBabyName,mChildRelation,mUserAccount,mPwd;
	/**
	 * selectBabyStatus is true while one row is chosen. selectWhichBaby is the chosen index into
	 * mRes's baby list, or -1 when none is chosen.
	 */
	private boolean selectBabyStatus = false;
	private int selectWhichBaby = -1;
	private LinearLayout mLinBabyInfo;

	@Override
	public int layoutResID() {
		return R.layout.register_second;
	}

	@Override
	public void initView() {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_RegisterUserRes, this);
		setTitleText(getResString(R.string.login_home_btn_register));
		mBtnFinish = (Button) findViewById(R.id.login_home_btn_finish);
		mBtnFinish.setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.register_second_phone);
		mSetPwd = (EditText) findViewById(R.id.register_second_set_password);
		mConfirmPwd = (EditText) findViewById(R.id.register_second_confirm_password);
		mLinBabyInfo = (LinearLayout) findViewById(R.id.register_second_baby_info);
	}

	
	@Override
	public void initData() {
		mChildRelation = getIntent().getStringExtra("relations");
		mBabyName = getIntent().getStringExtra("babyName");
		Log.e(TAG, "孩子名字1"+mBabyName);
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
		mRes = (CheckChildInfoRes) getIntent().getSerializableExtra("classList");
		// Without the response no rows are built, and the finish button stops at the select-child
		// check because selectWhichBaby stays -1.
		if(mRes==null)return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Index 0 exists because RegisterFirstActivity only opens this screen when the baby list
		// is non-empty.
		Log.e(TAG, "register2:"+mRes.getBabyList(0).getOtherRelations()+"---"+mChildRelation+"---"+mKinderModel+"----"+
				mRes.getBabyList(0).getBabyId()+"----"+mRes.getBabyList(0).getClassName());
		for(int i = 0;i<mRes.getBabyListCount();i++){
			View view = inflater.inflate(R.layout.register_second_baby_info, null);
			babyName = (TextView) view.findViewById(R.id.register_baby_name);
			selectBaby = (TextView) view.findViewById(R.id.register_second_class);
			TextView relations = (TextView) view.findViewById(R.id.register_second_relations);
			View line = view.findViewById(R.id.register_second_line);
			Log.e(TAG, "孩子名字2"+mBabyName);
			babyName.setText(mBabyName);
			selectBaby.setText(mRes.getBabyList(i).getClassName());
			// Rows are added to mLinBabyInfo in loop order, so the id i names both the baby in
			// mRes and the row that getChildAt(i) toggles.
			selectBaby.setId(i);
			if(!TextUtils.isEmpty(mRes.getBabyList(i).getOtherRelations())||mRes.getBabyList(i).getOtherRelations()==null){
				// Comma-separated relations are shown one per line, so "a,b" becomes two lines.
				relations.setText(mRes.getBabyList(i).getOtherRelations().replace(",", "\n"));
				relations.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
			selectBaby.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With three babies and nothing selected, tapping label 1 hides rows 0 and 2,
					// marks the tapped label pressed and sets selectWhichBaby to 1. Tapping any
					// label again makes every row visible, resets the tapped label to normal and
					// sets selectWhichBaby back to -1.
					for(int i =0;i<mRes.getBabyListCount();i++){
						 if(!selectBabyStatus){
							 if(i!=v.getId()){
								 setClassDrawableRight(selectBaby, R.drawable.check_select_normal);
								 mLinBabyInfo.getChildAt(i).setVisibility(View.GONE);
							 }
							 if(i==v.getId()){
								 setClassDrawableRight((TextView)v, R.drawable.check_select_pressed);
							 }
							 selectWhichBaby = v.getId();//v.getId()其标识①可作为当前孩子的索引②设置view的隐藏和显示
						 }else {
							 selectWhichBaby = -1;
							 mLinBabyInfo.getChildAt(i).setVisibility(View.VISIBLE);
							 setClassDrawableRight((TextView)v, R.drawable.check_select_normal);
						 }
					}
					// Flipped after the loop, so every iteration runs in the same mode.
					selectBabyStatus = !selectBabyStatus;
				}
			});
			mLinBabyInfo.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_home_btn_finish:
			registerUserReq();
			break;
		}
		
	}
	

	private void registerUserReq() {
		mUserAccount = mPhone.getText().toString().trim();
		mPwd = mSetPwd.getText().toString().trim();
		String password = mConfirmPwd.getText().toString().trim();
		
		
		// Checks run in order, and the first failing one shows its toast and returns without
		// sending.
		if(selectWhichBaby==-1){
			showToast(R.string.register_toast_select_chird);
			return;
		}else if(TextUtils.isEmpty(mUserAccount)){
			showToast(R.string.register_toast_parent_phone);
			return;
		}else if(mUserAccount.length()!=11){
			showToast(R.string.register_toast_phone_error);
			return;
		}else if(TextUtils.isEmpty(mPwd)){
			showToast(R.string.register_toast_confirm_pwd);
			return;
		}else if(TextUtils.isEmpty(password)){
			showToast(R.string.register_toast_set_pwd);
			return;
		}else if(!mPwd.equals(password)){
			showToast(R.string.set_pwd_unlike);
			return;
		}
		
		//密码不能为手机号后六位
		String targetPhone = mUserAccount.substring(mUserAccount.length()-6, mUserAccount.length());
		if(mPwd.equals(targetPhone)){
			showToast(R.string.set_pwd_simple);
			return;
		}
		
		//注册协议发送
		Builder builder = HfProtocol.RegisterUserReq.newBuilder();
		builder.setKindergartenId(mKinderModel.getKindergartenId());
		builder.setAccount(mUserAccount);
		builder.setRelations(mChildRelation);
		// The server receives the MD5 hex of the trimmed password in lowercase, never the password
		// itself.
		builder.setPassword(MD5.getMD5(mPwd).toLowerCase(Locale.getDefault()));//对密码MD5加密并小写
		builder.setAreaCode(mKinderModel.getAreaCode());
		// selectWhichBaby is at least 0 here because of the first check, so it indexes a valid
		// baby in mRes.
		builder.setBabyId(mRes.getBabyList(selectWhichBaby).getBabyId());
		builder.setBabyName(mBabyName);
	    Packet packet = new Packet(ProtoIncPB.CMD_RegisterUserReq);
	    packet.setBody(builder.build().toByteArray());
	    PacketEvent packetEvent = new PacketEvent(packet);
		EventCenter.dispatch(packetEvent);
	}

	@Override
	public void update(Event e) {
		if (e.getId() == ProtoIncPB.CMD_RegisterUserRes) {
			try {
				RegisterUserRes res = RegisterUserRes.parseFrom(((PacketEvent)e).getPacket().getBody());
				Log.e(TAG, "RegisterUserRes"+res.getResult()+"."+res.getUserId()+"用户名字"+res.getUserName());
				// The saved model keeps the trimmed password as typed, not the hash sent in the
				// request.
				if(res.getResult()){
					//保存账号信息
					UserModel model = new UserModel();
					model.setUserId(res.getUserId());
					model.setKindergartenId(mKinderModel.getKindergartenId());
					model.setUserName(res.getUserName());
					model.setType(res.getUserType());
					model.setAccount(mUserAccount);
					model.setPassWord(mPwd);
					MyUserUtil.saveMyUserModelAndGetRosterId(model);//保存账号信息
					MyUserUtil.setLogin(this, true);//设置为已经登录
					//成功后进入主页
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "登陆成功");
							Intent intent = new Intent(RegisterSecondActivity.this,HomePageActivity.class);
							startActivity(intent);
							// Home is started first, then this screen is removed from
							// CommonActivityManager.
							CommonActivityManager.getActivityManager().popActivity(RegisterSecondActivity.this);
						}
					});
				}else {
					
					// A false result only shows a toast; the entered fields stay in place for
					// another try.
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.register_toast_chird_phone);
						}
					});
				}
				
			} catch (Exception e1) {
				// Parse or cast failures are only printed.
				e1.printStackTrace();
			}
		}
	}
	
	
	private void setClassDrawableRight(TextView cTextView,int resId){
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without bounds the icon would not appear.
		Drawable nav_up=getResources().getDrawable(resId);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
		cTextView.setCompoundDrawables(null, null, nav_up, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity from CommonActivityManager, and every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in initView, so responses stop reaching this activity once it
		// is destroyed.
		EventCenter.removeListener(ProtoIncPB.CMD_RegisterUserRes, this);
	}

}
