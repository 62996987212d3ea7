/*
 * Shows the introduction tab for a social classroom course. It reads the course id from the host
 * activity's intent, asks GetActivityDetailsParse for the course details, and fills its views when
 * the ACTIVITY_DETAIL_RETURN event comes back through EventCenter. The listener is registered in
 * initViews, which onCreateView runs before onActivityCreated calls initData, so it is in place
 * before the request is sent. It is removed in onDestroy. After filling its own views, update
 * forwards the same details as three further events for other listeners.
 */
package com.evtenor.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassroomPanoramaActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetActivityDetailsParse;
import com.evtenor.model.SocialClassDetailModel;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.FlowLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SocialClassRoomIntroduceFragment extends HFBaseFragment implements EventUpdateListener {
    /**
     * Log tag, used to print the raw course duration when details arrive.
     */
    private String TAG = getClass().getSimpleName();
    private int courseId;
    private GetActivityDetailsParse mGetActivityDetailsParse;
    private TextView introduceTv;
    private TextView classDurationTv;
    private TextView numOfPeopleTv;
    private TextView panoramaTv;
    private FlowLayout flowlayout;
    private TextView organizationIntroduceTv;
    /**
     * The pattern keeps at least one integer digit and exactly one fraction digit, so 2 prints as
     * "2.0" and 1.5 as "1.5".
     */
    private DecimalFormat df = new DecimalFormat("######0.0");
    /**
     * These are the divisors for turning a duration in minutes into hours (60) or days (1440).
     */
    private BigDecimal bd_60 = new BigDecimal(60);
    private BigDecimal bd_1440 = new BigDecimal(1440);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_social_classroom_introduce, null);
        initViews(view);
        return view;
    }


    @Override
    public void initData() {
        // A missing extra yields 0, which the check below treats as an invalid id.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        mGetActivityDetailsParse = GetActivityDetailsParse.getInstance(getActivity());
        if (courseId != 0) {
            // No result comes back from this call; the details arrive later through update as an
            // ACTIVITY_DETAIL_RETURN event.
            mGetActivityDetailsParse.getActivityDeatils(courseId);
        } else {
            // With no valid id, a short toast is shown and the host activity is closed, both
            // posted onto the UI thread.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(getActivity(), "社会课堂id有误,请重试");
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void initViews(View view) {
        // Registering here rather than in initData means the listener exists before the details
        // request is made.
        EventCenter.addEventUpdateListener(Source.ACTIVITY_DETAIL_RETURN, this);
        introduceTv = (TextView) view.findViewById(R.id.tv_introduce);
        classDurationTv = (TextView) view.findViewById(R.id.tv_class_duration);
        numOfPeopleTv = (TextView) view.findViewById(R.id.tv_num_of_people);
        panoramaTv = (TextView) view.findViewById(R.id.tv_panorama);
        flowlayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        // Tags stay hidden until update finds at least one of them.
        flowlayout.setVisibility(View.GONE);
        organizationIntroduceTv = (TextView) view.findViewById(R.id.tv_organization_introduce);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void update(Event event) {
        // Only the details event is handled; any other id passed to this listener is ignored.
        if (event.getId() == Source.ACTIVITY_DETAIL_RETURN) {
            final SocialClassDetailModel detailModel = (SocialClassDetailModel) event.getObject();
            // All view changes are posted onto the UI thread through the application object.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    introduceTv.setText(detailModel.getCourseDesc());
                    Log.e(TAG, "detailModel.getCourseDuration()===" + detailModel.getCourseDuration());
                    // The duration is in minutes and the unit is picked by range. Below 60 it
                    // shows as whole minutes, from 60 to 1439 as hours, and from 1440 up as days.
                    // For example, 100 is shown as minutes' worth of hours: 100/60 gives 1.7, and
                    // 2880/1440 gives 2.0 days.
                    if (detailModel.getCourseDuration() < 60) {
                        classDurationTv.setText(detailModel.getCourseDuration()+"分钟");
                    } else {
                        BigDecimal courseDuration = new BigDecimal(detailModel.getCourseDuration());
                        if (60 <= detailModel.getCourseDuration() && detailModel.getCourseDuration() < 1440) {
                            // divide with scale 1 and ROUND_HALF_UP rounds before formatting, so
                            // 100/60 = 1.666... becomes 1.7, and df then prints it as "1.7".
                            classDurationTv.setText(df.format(courseDuration.divide(bd_60, 1, BigDecimal.ROUND_HALF_UP))+"小时");
                        } else {
                            classDurationTv.setText(df.format(courseDuration.divide(bd_1440, 1, BigDecimal.ROUND_HALF_UP))+"天");
                        }
                    }
                    numOfPeopleTv.setText(detailModel.getCourseCapacity() + "人");
                    // The panorama entry is shown only when a VR url is present. Clicking it opens
                    // SocialClassroomPanoramaActivity with the url under the "panoramaUrl" extra.
                    if (TextUtils.isEmpty(detailModel.getSponsorVrUrl())) {
                        panoramaTv.setVisibility(View.GONE);
                    } else {
                        panoramaTv.setVisibility(View.VISIBLE);
                        panoramaTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), SocialClassroomPanoramaActivity.class);
                                intent.putExtra("panoramaUrl",detailModel.getSponsorVrUrl());
                                getActivity().startActivity(intent);
                            }
                        });
                    }
//                    添加课程标签
                    if (detailModel.getSponsorTagList().size() > 0) {
                        flowlayout.setVisibility(View.VISIBLE);
                        for (HfProtocol.GetActivityDetailsRes.Tag tagInfoModel : detailModel.getSponsorTagList()) {
                            // Each tag becomes a single-line TextView 30dp tall with 10dp side
                            // margins and 15dp side padding. Each dp value is converted to pixels
                            // for the current screen.
                            int height=ViewUtils.dip2px(HFApplication.getContext(), 30f);
                            ViewGroup.MarginLayoutParams v = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height );
                            v.setMargins(ViewUtils.dip2px(HFApplication.getContext(), 10f), 0, ViewUtils.dip2px(HFApplication.getContext(), 10f), 0);
                            TextView tv = new TextView(HFApplication.getContext());
                            tv.setPadding(ViewUtils.dip2px(HFApplication.getContext(), 15f), 0,ViewUtils.dip2px(HFApplication.getContext(), 15f), 0);
                            tv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv.setText(tagInfoModel.getTagLabel());
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tv.setLines(1);
                            tv.setBackgroundResource(R.drawable.social_classroom_o_bg);
                            flowlayout.addView(tv, v);
                        }
                    }
                    organizationIntroduceTv.setText(detailModel.getSponsorDesc());
                    // The details are rebroadcast for other listeners: the lesson list under
                    // ACTIVITY_CLASS_HOUR_RETURN, and the whole model under ACTIVITY_COMMENT_DATA
                    // and ACTIVITY_DETAIL_OTHER_DATA. These dispatches run on the UI thread after
                    // this fragment's own views are set.
                    Event event2 = new Event(Source.ACTIVITY_CLASS_HOUR_RETURN);
                    event2.setObject(detailModel.getLessonList());
                    EventCenter.dispatch(event2);
                    Event event3 = new Event(Source.ACTIVITY_COMMENT_DATA);
                    event3.setObject(detailModel);
                    EventCenter.dispatch(event3);
                    Event event4 = new Event(Source.ACTIVITY_DETAIL_OTHER_DATA);
                    event4.setObject(detailModel);
                    EventCenter.dispatch(event4);


                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventCenter from calling update on this destroyed fragment.
        EventCenter.removeListener(Source.ACTIVITY_DETAIL_RETURN,this);
    }
}
