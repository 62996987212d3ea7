/*
 * Shows the details of one published lesson, identified by the "lessonId" intent extra. initData
 * registers for the detail-return event, then either finishes with a toast when the id is 0 or
 * asks the manager for the details. update() stores the returned model and fills every text view
 * on the UI thread, converting the duration into minutes, hours or days. The title's publish
 * button is created but hidden.
 */
package com.evtenor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.SocialClassPublishManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassPublishLessonDetailModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.T;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 	课程发布详情页
 *
 */
public class SocialClassPublishDetailActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{

	private String TAG = getClass().getSimpleName();
	private TextView classNameTv;
	private TextView classBeginTimeTv;
	private TextView classEndTimeTv;
	private TextView classHourTv;
	private TextView ageTv;
	private TextView couponTv;
	private LinearLayout titleRightText;
	private SocialClassPublishManager mManager;
	private SocialClassPublishLessonDetailModel lessonDetailModel;
	private int lessonId;
	
	/**
	 * The pattern always prints one decimal place. bd_60 and bd_1440 are the number of minutes in
	 * an hour and in a day, used to scale the duration.
	 */
	private DecimalFormat df =new DecimalFormat("######0.0");
	private BigDecimal bd_60 = new BigDecimal(60);
	private BigDecimal bd_1440 = new BigDecimal(1440);
	
	@Override
	public void initView() {
		
		setTitleText(getResString(R.string.publish_social_detail));
		classNameTv = (TextView)findViewById(R.id.tv_class_name);
		classBeginTimeTv = (TextView)findViewById(R.id.tv_class_begin_time);
		classEndTimeTv = (TextView)findViewById(R.id.tv_class_end_time);
		classHourTv = (TextView) findViewById(R.id.tv_class_hour);
		ageTv = (TextView) findViewById(R.id.tv_age);
		couponTv = (TextView) findViewById(R.id.tv_coupon);
		
		titleRightText = getRightTvLin("发布", 18.0F);
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		//添加监听
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN, this);
		//获取页面传值
		lessonId = getIntent().getIntExtra("lessonId", 0);
		
		mManager = SocialClassPublishManager.getInstance(this);
		
		// The listener is already registered at this point; onDestroy removes it after finish().
		if(lessonId==0){
			T.showShort(HFApplication.getContext(), "课程ID出错,请重试");
			this.finish();
		}else{
			//请求详情
			mManager.getLessonDetail(lessonId);
		}
		
	}

	
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void update(Event event) {
		switch(event.getId()){
		case Source.SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN:
			lessonDetailModel = (SocialClassPublishLessonDetailModel)event.getObject();
			
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					classNameTv.setText(lessonDetailModel.getLessonName());
					// A value of 0 is treated as unset, and the layout's own text is left in
					// place.
					if(lessonDetailModel.getStartTime()!=0){
						String callTime = DateUtils.getLongToSysMsgDate(lessonDetailModel.getStartTime());
						classBeginTimeTv.setText(callTime);
					}
					if(lessonDetailModel.getEndTime()!=0){
						String callTime = DateUtils.getLongToSysMsgDate(lessonDetailModel.getEndTime());
						classEndTimeTv.setText(callTime);
					}
					// Durations are in minutes. Example: 1439 / 60 = 23.983…, which rounds half-up
					// at one place to 24.0, giving "24.0小时". 1440 or more takes the day branch.
					if(lessonDetailModel.getDuration() < 60){
						classHourTv.setText(lessonDetailModel.getDuration()+"分钟");		//显示“ 30分钟 ”
					}else{
						BigDecimal durationBD = new BigDecimal(lessonDetailModel.getDuration());
						if(60 <= lessonDetailModel.getDuration() && lessonDetailModel.getDuration() < 1440){
							classHourTv.setText(df.format(durationBD.divide(bd_60,1,BigDecimal.ROUND_HALF_UP)) + "小时");		//显示“ 1.5小时 ”
						}else{
							classHourTv.setText(df.format(durationBD.divide(bd_1440,1,BigDecimal.ROUND_HALF_UP)) + "天");		//显示“ 1.0天 ”
						}
						
					}
					ageTv.setText(lessonDetailModel.getLessonLimit());
					couponTv.setText(lessonDetailModel.getAllowedCount() + "人");
				}
			});
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the single listener added in initData.
		EventCenter.removeListener(Source.SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN, this);
	}
	
	@Override
	public int layoutResID() {
		return R.layout.activity_social_class_publish_detail;
	}

}
