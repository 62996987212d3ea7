/*
 * Shows the lesson list of one course, whose id comes from the activity's courseId extra, and
 * tracks which lesson is selected for playback. onCreateView calls initViews to wire the views and
 * register for three event ids, then onActivityCreated calls initData, which asks
 * MCGetLessonListParse for the first page. Pages come back through update as
 * HOME_CLASS_HOUR_LIST_RETURN and are appended to lessonList, which the adapter shares. Choosing a
 * lesson, by a tap or the first-load default, marks it selected and dispatches
 * SELECT_HOME_CLASS_PLAY with the model, and onDestroy unregisters the listeners.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.adapter.HomeClassHourAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.MCGetLessonListParse;
import com.evtenor.model.HomeClassHourModel;
import com.evtenor.model.PayResultInfoModel;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeClassHourFragment extends HFBaseFragment implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    private HomeClassHourAdapter mAdapter;
    private MyListView lessonLv;
    /**
     * Backing list shared with mAdapter through setList and passed to every lesson request; pages
     * are appended to it, and it is cleared only on HOME_CLASS_PAY_SUCCESS.
     */
    private List<HomeClassHourModel> lessonList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private LinearLayout orderListLl, noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv, totalHours;
    /**
     * Stays true until the first lesson has been selected and announced by default; while it is
     * true, each returned page recomputes the duration label and the selection.
     */
    private boolean firstSelect = true;

    /**
     * courseId comes from the intent, where 0 means missing; tradeType and orderId go with every
     * lesson request and are replaced on HOME_CLASS_PAY_SUCCESS.
     */
    private int courseId, tradeType = 0;
    private String orderId = "";
    private MCGetLessonListParse mcGetLessonListParse;

    /**
     * The pattern has no fractional digits, so the minute value that update rounds to one decimal
     * place is shown as a whole number.
     */
    private DecimalFormat df = new DecimalFormat("######0");
    private BigDecimal bd_60 = new BigDecimal(60);
    private BigDecimal bd_1440 = new BigDecimal(60 * 24);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_class_hour, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        // Zero is both the getIntExtra default and the rejected value, so an absent extra takes
        // the error branch.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);

        mcGetLessonListParse = MCGetLessonListParse.getInstance(getActivity());
        if (courseId != 0) {
            mcGetLessonListParse.getMCLessonList(lessonList, courseId, tradeType, orderId);
        } else {
            // The toast and finish are posted through the application's runOnUiThread, and the
            // activity closes without sending any request.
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
        // Registration happens here, before onActivityCreated sends the first request, so the
        // reply has a receiver and the views it touches already exist.
        EventCenter.addEventUpdateListener(Source.HOME_CLASS_HOUR_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.HOME_CLASS_PAY_SUCCESS, this);
        EventCenter.addEventUpdateListener(Source.COURSE_FLAG_RERURN, this);

        lessonLv = (MyListView) view.findViewById(R.id.lv_class_hour);

        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The placeholder stays visible with a loading message until the first non-empty page
        // replaces it with the list.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("课时列表载入中");
        totalHours = (TextView) view.findViewById(R.id.tv_total_hour);
        mAdapter = new HomeClassHourAdapter(getActivity());

        setLessonListener();

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is off, so the load-more footer is the only gesture that fetches data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more resends the same request, and update appends the reply. The footer
                // closes after a 2000 ms delay whether or not data came back.
                mcGetLessonListParse.getMCLessonList(lessonList, courseId, tradeType, orderId);
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    public void setLessonListener() {
        // Click positions are one higher than lessonList indices, so each lookup uses position -
        // 1.
        lessonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lessons with flag bit 4 set cannot be selected
                if ((lessonList.get(position - 1).getFlags() & (1 << 4)) == 0) {
                    // Tapping the lesson that is already selected does nothing, so no duplicate
                    // play event is sent.
                    if (lessonList.get(position - 1).isSelected()) {
                        return;
                    } else {
                        // Clearing every flag before marking the tapped lesson leaves exactly one
                        // lesson selected when the event is dispatched.
                        for (HomeClassHourModel modle : lessonList
                                ) {
                            modle.setSelected(false);
                        }
                        lessonList.get(position - 1).setSelected(true);
                        Event event = new Event(Source.SELECT_HOME_CLASS_PLAY);
                        event.setObject(lessonList.get(position - 1));
                        EventCenter.dispatch(event);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    return;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.HOME_CLASS_HOUR_LIST_RETURN:
                // The payload is read here and captured by the posted Runnable, which makes every
                // change to the list and the views.
                final List<HomeClassHourModel> dataList = (List<HomeClassHourModel>) event.getObject();
                Log.e(TAG, "dataList.size()===" + dataList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.size() != 0) {

                            if (noDataLl.getVisibility() == View.VISIBLE) {
                                noDataLl.setVisibility(View.GONE);
                                lessonLv.setVisibility(View.VISIBLE);
                            }
                            lessonList.addAll(dataList);
                            // The duration label is taken from the first lesson in the whole list,
                            // not from this page.
                            if (firstSelect) {
                                if (dataList.size() != 0) {
                                    int totalHour;
                                    totalHour = lessonList.get(0).getCourseDurations();
                                    // Values under 60 are shown in seconds. For example, 135 is
                                    // divided by 60 to 2.25, rounded half-up to 2.3, and then
                                    // printed by df as 2 minutes.
                                    if (totalHour < 60) {
                                        totalHours.setText(totalHour + "秒");
                                    } else {
                                        BigDecimal bd = new BigDecimal(totalHour);
                                        bd = bd.divide(bd_60, 1, BigDecimal.ROUND_HALF_UP);
                                        totalHours.setText(df.format(bd) + "分钟");
                                    }
                                    // With a stored audio model, only the lesson with the matching
                                    // lessonId is marked; no play event is sent and firstSelect
                                    // stays true. Without one, the first lesson is selected and
                                    // announced, and firstSelect is cleared.
                                    if (MyUserUtil.getMicroAudioModel() != null) {
                                        Log.e(TAG, "MyUserUtil.getMicroAudioModel()!=null");
                                        for (int j = 0; j < lessonList.size(); j++) {
                                            if (MyUserUtil.getMicroAudioModel().getLessonId() == lessonList.get(j).getLessonId()) {
                                                lessonList.get(j).setSelected(true);
                                                break;
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "MyUserUtil.getMicroAudioModel()==null");
                                        lessonList.get(0).setSelected(true);
                                        Event event = new Event(Source.SELECT_HOME_CLASS_PLAY);
                                        event.setObject(lessonList.get(0));
                                        EventCenter.dispatch(event);

                                        firstSelect = false;
                                    }
                                }
                            }
                            // The adapter is attached on the first non-empty page, and later pages
                            // only refresh it. An empty page changes nothing, so the placeholder
                            // remains.
                            mAdapter.setList(lessonList);
                            if (lessonLv.getAdapter() == null) {
                                lessonLv.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case Source.HOME_CLASS_PAY_SUCCESS:
                PayResultInfoModel infoModel = new PayResultInfoModel();
                // The request parameters are reset from a new PayResultInfoModel, then the list is
                // cleared and refetched; the new page arrives through HOME_CLASS_HOUR_LIST_RETURN.
                tradeType = infoModel.getTradeType();
                orderId = infoModel.getOrderId();
                lessonList.clear();
                mcGetLessonListParse.getMCLessonList(lessonList, courseId, tradeType, orderId);
                break;
            case Source.COURSE_FLAG_RERURN:
                // The payload is an Integer course flag, which is handed to the adapter before the
                // rows are redrawn on the UI thread.
                final int flag = (Integer) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setCourseFlag(flag);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same three ids that initViews added, so the event center stops calling this
        // fragment.
        EventCenter.removeListener(Source.HOME_CLASS_HOUR_LIST_RETURN, this);
        EventCenter.removeListener(Source.HOME_CLASS_PAY_SUCCESS, this);
        EventCenter.removeListener(Source.COURSE_FLAG_RERURN, this);
    }
}
