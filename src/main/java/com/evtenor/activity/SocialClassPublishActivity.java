/*
 * Lets the user pick one of their own courses and a start time, then publishes a lesson built from
 * the two. initData registers for three event sources before asking the manager for the course
 * list, so the reply, which arrives later as an event, is not missed. update() fills courseList
 * and haveCourse, and the course row click reads them to show either a toast or the option picker.
 * The title's publish button sends pickId and startTime only when both are non-zero, and the
 * publish-success event closes the screen. The same three listeners are removed in onDestroy.
 */
package com.evtenor.activity;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.SocialClassPublishManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassPublishOwnCourseModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.T;
import com.evtenor.view.pickerview.OptionsPickerView;
import com.evtenor.view.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SocialClassPublishActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{

	private String TAG = getClass().getSimpleName();
	private TextView classNameTv;					//课程名称Tv
	private TextView classBeginTimeTv;				//开始时间Tv
	private TextView classEndTimeTv;				//结束时间Tv;
	private RelativeLayout classNameRl;
	private RelativeLayout beginTimeRl;
	private RelativeLayout endTimeRl;
	private TimePickerView startPvTime;
	private OptionsPickerView pvOptions;
	private LinearLayout titleRightText;
	private SocialClassPublishManager mManager;
	private List<SocialClassPublishOwnCourseModel> courseList = new ArrayList<SocialClassPublishOwnCourseModel>();
	/**
	 * Written only by update() from the event thread and read on the UI thread by the course row
	 * click.
	 */
	private int haveCourse = 0;		//是否已获取自带课程    0:未获取/获取中  1:已获取  2:无课程信息
	/**
	 * Stays 0 until a course is picked, and the publish click treats 0 as "nothing chosen".
	 */
	private int pickId = 0;			//选择的课程ID
	/**
	 * Set only when the picked time parses successfully; 0 blocks publishing.
	 */
	private long startTime = 0;		//开始时间
	
	
	@Override
	public void initView() {
		setTitleText(getResString(R.string.publish_social_classroom));
		classNameTv = (TextView)findViewById(R.id.tv_class_name);
		classBeginTimeTv = (TextView)findViewById(R.id.tv_class_begin_time);
		classEndTimeTv = (TextView)findViewById(R.id.tv_class_end_time);
		
		classNameRl = (RelativeLayout)findViewById(R.id.rl_class_hour_name);
		classNameRl.setOnClickListener(this);
		beginTimeRl = (RelativeLayout)findViewById(R.id.rl_class_begin_time);
		beginTimeRl.setOnClickListener(this);
		endTimeRl = (RelativeLayout) findViewById(R.id.rl_class_end_time);
		endTimeRl.setOnClickListener(this);
		// Only the view is obtained here; its click listener is attached in initData.
		titleRightText = getRightTvLin("发布", 18.0F);
	}

	@Override
	public void initData() {
		//添加监听
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_GET_OWN_COURSE_RETURN, this);
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_GET_OWN_COURSE_NO_DATA, this);
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_PUBLISH_SUCCESS, this);
		
		mManager = SocialClassPublishManager.getInstance(this);
		//请求课程信息
		mManager.getOwnCourse();
		initTimePicker();
		titleRightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Course is checked before start time, so when both are missing only the course
				// toast appears.
				if(pickId==0){
					T.showShort(HFApplication.getContext(), "请选择课程名称");
					return;
				}else if(startTime == 0){
					T.showShort(HFApplication.getContext(), "请选择活动开始时间");
					return;
				}
				//请求发布
				mManager.publishLesson(pickId,startTime);
			}
		});
	}
	
	//初始化时间选择器
	private void initTimePicker() {
		Calendar date = Calendar.getInstance();
		
		//设置时间范围
		Calendar minDate = Calendar.getInstance();
		Calendar maxDate = Calendar.getInstance();
		// Calendar months are zero-based, so month 0 is January.
		minDate.set(2013, 0, 23);
		// Adds 2022 - 2013 = 9 years to the current moment, so the upper bound moves with today's
		// date.
		maxDate.add(Calendar.YEAR, 2022 - 2013);
		
		startPvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date, View v) {
				//获取view
				TextView tView = (TextView)v;
				//设置时间
				tView.setText(getTime(date));
				try {
					// The date is formatted to minute precision and then parsed back, so seconds
					// are dropped. If parsing fails, startTime keeps its previous value.
					startTime = DateUtils.getLongTime(getTime(date));
					Log.e(TAG, "startTime==="+startTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
					
			}
		})
		.setType(new boolean[]{true, true, true, true, true, false})
		.setLabel("年", "月", "日", "时", "分", "")
		.isCenterLabel(false)
		.setDividerColor(0xFF444444)
		.setContentSize(21)
		.setDate(date)
		.setTitleLlStatus(0)
		.setRangDate(minDate, maxDate)
		.setDecorView(null)
		.build();
		
	}
	
	private void initOptionPicker(){
		pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// options1 indexes courseList, the same list passed to setPicker; only the first
				// level is used.
				String courseName = courseList.get(options1).getPickerViewText();
				classNameTv.setText(courseName);
				pickId = courseList.get(options1).getCourseId();
			}
		})
			.setTitleText("课程名称")
			.setContentTextSize(20)
			.setDividerColor(0xFFcccccc)
			.setSelectOptions(0, 1)				//设置默认
			.setBgColor(0xffffffff)
			.setTitleColor(R.color.text_sing)
			.setTextColorCenter(R.color.grey_font_d)
			.isCenterLabel(false)
			.setBackgroundId(0x66000000)
			.build();
		//设置数据
		pvOptions.setPicker(courseList);
	}
	

	
	/**
	 * Its output, as yyyy-MM-dd HH:mm, serves both as the displayed text and as the input to
	 * DateUtils.getLongTime.
	 */
	private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return  format.format(date);
    }
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_class_hour_name:
			// haveCourse can be 1 before update's runnable has built pvOptions, so the null check
			// below builds the picker on demand.
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(haveCourse == 0){
						T.showShort(HFApplication.getContext(), "课程数据正在请求中,请稍后");
					}else if(haveCourse == 2){
						T.showShort(HFApplication.getContext(), "课程名称无数据");
					}else if(haveCourse ==1){
						if(pvOptions==null){
							initOptionPicker();
						}
						pvOptions.show();
					}
				}
			});
			break;
		case R.id.rl_class_begin_time:
			startPvTime.show(classBeginTimeTv);
			break;
		}
	}
	
	@Override
	public void update(Event event) {
		switch(event.getId()){
		case Source.SOCIAL_CLASS_GET_OWN_COURSE_RETURN:
			// courseList is cleared and refilled in place rather than replaced, so the field
			// always points to the same list object.
			List<SocialClassPublishOwnCourseModel> list = (List<SocialClassPublishOwnCourseModel>)event.getObject();
			courseList.clear();
			courseList.addAll(list);
			// The flag is set before the picker is built on the UI thread; a tap in between is
			// covered by the lazy build in onClick.
			haveCourse = 1;
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initOptionPicker();
				}
			});
			break;
		case Source.SOCIAL_CLASS_GET_OWN_COURSE_NO_DATA:
			// After this, tapping the course row only shows the "no data" toast.
			haveCourse = 2;
			break;
		case Source.SOCIAL_CLASS_PUBLISH_SUCCESS:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					T.showShort(HFApplication.getContext(), "课程发布成功");
					// The screen closes on the UI thread right after the toast is queued.
					SocialClassPublishActivity.this.finish();
				}
			});
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除监听
		EventCenter.removeListener(Source.SOCIAL_CLASS_GET_OWN_COURSE_RETURN, this);
		EventCenter.removeListener(Source.SOCIAL_CLASS_GET_OWN_COURSE_NO_DATA, this);
		EventCenter.removeListener(Source.SOCIAL_CLASS_PUBLISH_SUCCESS, this);
	}
	
	@Override
	public int layoutResID() {
		return R.layout.activity_social_class_publish_course;
	}

}
