/*
 * Lets the user choose one lesson of a class and one of that lesson's fee types, then creates an
 * order for them. The lessons arrive serialized in the intent. Picking a lesson copies its fees
 * into feeList, rebinds the fee list and resets ticketId. Submit calls createActivityOrderReq only
 * when lessonId and ticketId are both non-zero. ACTIVITY_CREATE_RESULT opens the sign-up info
 * screen with the order data plus the forwarded class name, intro and bannerId.
 * SOCIAL_CLASS_CREATE_SUCCESS shows a payment dialog whose confirm button broadcasts
 * FINISH_SOCIAL_CLASSROOM_DETAIL and closes this screen.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.SocialClassLessonAdapter;
import com.evtenor.adapter.SocialClassSelectTicketAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.CreateActivityOrderParse;
import com.evtenor.model.CreateActivityModel;
import com.evtenor.model.SocialClassFeeModel;
import com.evtenor.model.SocialClassLessonModel;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.view.ScrollListView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 	报名选择票种界面
 *
 */
public class SocialClassSelectTicketActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{

	private String TAG = getClass().getSimpleName();
	private TextView classNameTv;//课程名称Tv
	private ScrollListView2 lessonLv;
	private ScrollListView2 feeLv;
	private TextView submitTv;
	/**
	 * This list is replaced in initData by the one from the intent. The click handlers read the
	 * field at click time, so they see the replacement.
	 */
	private List<SocialClassLessonModel> lessonList = new ArrayList<SocialClassLessonModel>();
	private List<SocialClassFeeModel> feeList = new ArrayList<SocialClassFeeModel>();
	private SocialClassSelectTicketAdapter feeAdapter;
	private SocialClassLessonAdapter lessonAdapter;
	private int lessonId = 0;		//课程ID  默认0
	private int ticketId = 0;		//票型ID	默认0
	private DialogUtil dialogUtil; 
	private String className;		//页面传递过来的课程名称
	private String classIntroduce;	//页面传递过来的课程简介
	private int bannerId;			//页面传递过来的活动ID
	private CreateActivityOrderParse mCreateActivityOrderParse;
	
	
	@Override
	public void initView() {
		setTitleText("选择票种");
		classNameTv = (TextView)findViewById(R.id.tv_class_name);
		submitTv = (TextView)findViewById(R.id.tv_campaign_submit_order);
		submitTv.setOnClickListener(this);
		lessonLv = (ScrollListView2)findViewById(R.id.lv_class_hour);
		feeLv = (ScrollListView2)findViewById(R.id.lv_ticket_type);
		feeAdapter = new SocialClassSelectTicketAdapter(this);
		lessonAdapter = new SocialClassLessonAdapter(this);
		//设置列表点击监听
		setListListener();
		//创建通用dialog
		dialogUtil = new DialogUtil(context);
	}

	@Override
	public void initData() {
		//添加监听
		EventCenter.addEventUpdateListener(Source.ACTIVITY_CREATE_RESULT, this);
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_CREATE_SUCCESS, this);
		
		mCreateActivityOrderParse = CreateActivityOrderParse.getInstance(this);
		
		//获取页面传递过来的课程与票型信息
		Intent intent = getIntent();
		lessonList = (List<SocialClassLessonModel>) intent.getSerializableExtra("lessonList");
		className = intent.getStringExtra("className");
		classIntroduce = intent.getStringExtra("classIntroduce");
		bannerId = intent.getIntExtra("bannerId",0);
		lessonAdapter.setList(lessonList);
		lessonLv.setAdapter(lessonAdapter);
		fillData();				//填充socialClass数据
	}

	
	private void setListListener(){
		lessonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every lesson flag is cleared before one is set, so at most one lesson shows as
				// selected.
				for(SocialClassLessonModel model : lessonList){
					model.setSelected(false);
				}
				lessonList.get(position).setSelected(true);
				//刷新票型数据
				feeList.clear();
				// The fee models are shared with the lesson (only references are copied), so the
				// flag reset below also clears selections stored on the lesson itself.
				feeList.addAll(lessonList.get(position).getFeeList());
				Log.e(TAG, "feeList.size==="+lessonList.get(position).getFeeList().size());
				lessonId = lessonList.get(position).getLessonId();
				//换课程后需重新选择票型
				ticketId = 0;
				
				for(SocialClassFeeModel model : feeList){
					model.setSelected(false);
				}
				
				feeAdapter.setList(feeList);
				// The adapter is set again on each lesson click, so the fee list appears only
				// after the first lesson is chosen.
				feeLv.setAdapter(feeAdapter);
				lessonAdapter.notifyDataSetChanged();
				feeAdapter.notifyDataSetChanged();
			}

		});
		feeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same single-selection rule as for lessons: clear all fee flags, then mark the
				// tapped one.
				for(SocialClassFeeModel model : feeList){
					model.setSelected(false);
				}
				feeList.get(position).setSelected(true);
				ticketId = feeList.get(position).getFeeId();
				Log.e(TAG, "Fee====="+feeList.get(position).getFeePrice()+"FeeName==="+feeList.get(position).getFeeLabel());
				feeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void fillData(){
		classNameTv.setText(className);
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_campaign_submit_order:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Lesson is checked before ticket, so only the first missing choice is
					// reported.
					if(lessonId==0){
						T.showShort(HFApplication.getContext(), "请选择要报名的课程");
					}else if(ticketId==0){
						T.showShort(HFApplication.getContext(), "请选择要购买的票型");
					}else{
						//创建订单
						mCreateActivityOrderParse.createActivityOrderReq(lessonId,ticketId,1);
					}
				}
			});
			
			
			break;
		}
	}
	
	@Override
	public void update(Event event) {
		switch(event.getId()){
		case Source.ACTIVITY_CREATE_RESULT:
			//创建订单成功,跳转到报名信息页
			CreateActivityModel createModel = (CreateActivityModel)event.getObject();
			// This screen stays open underneath the sign-up info screen; it closes only through
			// the payment-success dialog.
			Intent intent = new Intent();
			intent.setClass(SocialClassSelectTicketActivity.this, SocialClassSignUpInfoActivity.class);
			intent.putExtra("className", className);
			intent.putExtra("classIntroduce", classIntroduce);
			intent.putExtra("bannerId", bannerId);
			intent.putExtra("orderId", createModel.getOrderId());
			intent.putExtra("orderPrice", createModel.getOrderPrice());
			intent.putExtra("orderTime", createModel.getOrderTime());
			startActivity(intent);
			
			break;
		case Source.SOCIAL_CLASS_CREATE_SUCCESS:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialogUtil.customTwoTextDialog("支付成功", "您已支付成功,请到“我的”-“我的订单”中查看", "返回首页", "取消", new DialogUtil.ClickYes() {
						
						@Override
						public void onClickYes() {
							// Broadcasts to whichever screen listens for this source, then closes
							// this one. The "取消" callback below does nothing.
							EventCenter.dispatch(new Event(Source.FINISH_SOCIAL_CLASSROOM_DETAIL));
							SocialClassSelectTicketActivity.this.finish();
						}
					}, new DialogUtil.ClickNo() {
						
						@Override
						public void onClickNo() {
							
						}
					});
				}
			});
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both sources registered in initData.
		EventCenter.removeListener(Source.ACTIVITY_CREATE_RESULT, this);
		EventCenter.removeListener(Source.SOCIAL_CLASS_CREATE_SUCCESS, this);
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_social_class_select_ticket;
	}

}
