/*
 * Collects the first registration details (child's name, sex, birthday and relationship) and
 * dispatches a CheckChildInfoReq for the kindergarten passed in by intent. initView binds the
 * views and reads that kindergarten. initData registers for the response and builds two
 * single-group expandable lists whose child clicks store the chosen sex and relationship. The next
 * button validates all four values before sending the packet through EventCenter. update parses
 * the CheckChildInfoRes and, when its baby list is non-empty, forwards the kindergarten, name,
 * relationship and whole response to RegisterSecondActivity. The listener is removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.HfProtocol.CheckChildInfoReq.Builder;
import cn.velvodex.protocol.HfProtocol.CheckChildInfoRes;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class RegisterFirstActivity extends HFBaseActivity implements OnClickListener,
		EventUpdateListener{

	private final String TAG = this.getClass().getSimpleName();
	private EditText mChildName;
	private TextView mTextBirthday;
	private Button mBtnNext;
	private RelativeLayout mRelBirthday;
	private KindergartenModel mKinderModel;
	private ExpandableListView exListViewSex,exListViewRelation;
	private RegisterExpendListViewAdapter sexAdapter,relationAdapter;
	private ArrayList<RegisterSelectBean> sexList,relationList;
	/**
	 * These stay null until the user picks a value; checkChildInfoReq treats null as missing
	 * through TextUtils.isEmpty.
	 */
	private String mChildSex,mChildRelation,mBirthday;
	/**
	 * Built on the first tap and reused afterwards, so later opens show the same dialog instance
	 * instead of a fresh one set to today.
	 */
	private AlertDialog dialogBirthday;

	@Override
	public int layoutResID() {
		return R.layout.register_first;
	}

	@Override
	public void initView() {
		mChildName = (EditText) findViewById(R.id.register_first_child_name);
		mBtnNext = (Button) findViewById(R.id.register_first_home_btn_next);
		mBtnNext.setOnClickListener(this);
		setTitleText(getResString(R.string.login_home_btn_register));
		exListViewSex = (ExpandableListView) findViewById(R.id.register_first_expendList_sex);
		exListViewRelation = (ExpandableListView) findViewById(R.id.register_first_expendList_relationShip);
		mTextBirthday = (TextView) findViewById(R.id.register_first_child_birthday_tv);
		mRelBirthday = (RelativeLayout) findViewById(R.id.register_first_child_birthday_rel);
		mRelBirthday.setOnClickListener(this);
		// The caller must supply this extra; checkChildInfoReq reads its kindergarten id, and
		// update forwards it unchanged.
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
	}
	
	
	@Override
	public void initData() {
		// Registered here, before any request can be sent, so the response has a receiver;
		// onDestroy removes the same command/listener pair.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckChildInfoRes, this);
		initSexExpendLv();
		initRelationExpendLv();
	}


	/**
	 * 初始化性别列表
	 */
	private void initSexExpendLv(){
		String[] sexs = getResources().getStringArray(R.array.register_sex_array);
		// A single group whose header starts as the prompt text and is later replaced by the
		// chosen option.
		RegisterSelectBean model = new RegisterSelectBean();
		model.setGroupName(getResString(R.string.register_select_sex));
		model.setListSelects(sexs);
		sexAdapter = new RegisterExpendListViewAdapter(this);
		sexList = new ArrayList<RegisterSelectBean>();
		sexList.add(model);
		sexAdapter.setReisterList(sexList);
		exListViewSex.setAdapter(sexAdapter);
		exListViewSex.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean)sexAdapter.getGroup(groupPosition)).setExpend(true);
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}
		});
		exListViewSex.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean)sexAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}
		});
		exListViewSex.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Collapsing first also fires the collapse listener above. The header text then
				// becomes the picked option, and that same string is stored as mChildSex. For
				// example, picking the second entry of register_sex_array makes both the header
				// and mChildSex equal that entry.
				exListViewSex.collapseGroup(groupPosition);
				sexList.get(groupPosition).setGroupName(sexList.get(groupPosition).getSingleContant(childPosition));
				mChildSex = sexList.get(groupPosition).getGroupName();
				sexAdapter.notifyDataSetChanged();
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * 初始化与孩子关系列表
	 */
	private void initRelationExpendLv(){
		// Same pattern as the sex list, but using the relationship array; the local keeps the name
		// sexs.
		String[] sexs = getResources().getStringArray(R.array.register_relation_array);
		RegisterSelectBean model = new RegisterSelectBean();
		model.setGroupName(getResString(R.string.register_select_relationship));
		model.setListSelects(sexs);
		relationAdapter = new RegisterExpendListViewAdapter(this);
		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(model);
		relationAdapter.setReisterList(relationList);
		exListViewRelation.setAdapter(relationAdapter);
		exListViewRelation.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean)relationAdapter.getGroup(groupPosition)).setExpend(true);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});
		exListViewRelation.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean)relationAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});
		exListViewRelation.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				exListViewRelation.collapseGroup(groupPosition);
				relationList.get(groupPosition).setGroupName(relationList.get(groupPosition).getSingleContant(childPosition));
				mChildRelation = relationList.get(groupPosition).getGroupName();
				relationAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}
	
	//出生日期对话框
	private void datePickerDialog(){
		// Supplies today's date only as the initial selection when the dialog is first built.
		Calendar ca = Calendar.getInstance();
		if(dialogBirthday==null){
			dialogBirthday = new DatePickerDialog(this, new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1, and no part is zero-padded. Picking day
				// 5 of month index 2 gives year-3-5.
				mBirthday = year+"-"+(monthOfYear +1)+"-"+dayOfMonth;
				mTextBirthday.setText(mBirthday);
			}
			}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
		}
		dialogBirthday.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_first_child_birthday_rel:
			datePickerDialog();
			break;
		case R.id.register_first_home_btn_next:
			//检查孩子班级信息
			if (Client.getInstance().isConnection()) {
				checkChildInfoReq();
			}else {
				T.showShort(context, R.string.login_can_not);
			}
			break;
		}
		
	}
	/**
	 * Held at class level and read again in update to pass the name on to the next screen.
	 */
	private static String mBabyName;
	private void checkChildInfoReq() {
		mBabyName = mChildName.getText().toString().trim();
		Log.e(TAG, "babyName:"+mBabyName);
		// Checks run in a fixed order: name, sex, birthday, relationship. The first missing value
		// shows its toast and stops without sending.
		if(TextUtils.isEmpty(mBabyName)){
			showToast(R.string.register_toast_chird_name);
			return;
		}else if(TextUtils.isEmpty(mChildSex)){
			showToast(R.string.register_select_sex);
			return;
		}else if(TextUtils.isEmpty(mBirthday)){
			showToast(R.string.register_select_date);
			return;
		}else if(TextUtils.isEmpty(mChildRelation)){
			showToast(R.string.register_select_relationship);
			return;
		}
		
		Builder builder = HfProtocol.CheckChildInfoReq.newBuilder();
		builder.setKindergartenId(mKinderModel.getKindergartenId());
		builder.setBabyBirthday(mBirthday);
		builder.setBabyName(mBabyName);
		// The sex flag is true only when the chosen text equals this literal; every other choice
		// sends false.
		if("男孩".equals(mChildSex)){
			builder.setBabySex(true);
		}else {
			builder.setBabySex(false);
		}
		
	    // The packet carries the serialized protobuf body under the request command. The reply
	    // arrives later as a separate event handled by update, not as a return value.
	    Packet packet = new Packet(ProtoIncPB.CMD_CheckChildInfoReq);
	    packet.setBody(builder.build().toByteArray());
	    PacketEvent packetEvent = new PacketEvent(packet);
		EventCenter.dispatch(packetEvent);
		Log.e(TAG, "babyName3:"+mBabyName);
	}

	@Override
	public void update(Event e) {
		Log.e(TAG, "babyName4:"+mBabyName);
		// Only the check-response command is handled; other event ids are ignored.
		if (e.getId() == ProtoIncPB.CMD_CheckChildInfoRes) {
			try {
				CheckChildInfoRes res = CheckChildInfoRes.parseFrom(((PacketEvent)e).getPacket().getBody());
				Log.e(TAG, "CheckChildInfoRes:"+res.getBabyListList().size()+res.getBabyListCount());
				// A non-empty baby list opens the second step with the whole response attached as
				// an extra. An empty list shows an error toast, posted through runOnUiThread.
				if(res.getBabyListCount()!=0){
					Intent intent = new Intent(this, RegisterSecondActivity.class);
					intent.putExtra("kinderModel", mKinderModel);
					intent.putExtra("babyName", mBabyName);
					intent.putExtra("relations", mChildRelation);
					intent.putExtra("classList", res);
					startActivity(intent);
				}else {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.register_chird_info_error);
						}
					});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity from CommonActivityManager. Every key returns false, so none
		// is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, no further check responses are delivered to the destroyed activity.
		EventCenter.removeListener(ProtoIncPB.CMD_CheckChildInfoRes, this);
	}
}
