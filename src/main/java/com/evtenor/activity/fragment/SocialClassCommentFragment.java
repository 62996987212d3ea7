/*
 * Shows the comment tab of a course detail screen: a rating, a row of sponsor tag chips and a list
 * of comments. onCreateView builds the views and subscribes the fragment to three EventCenter
 * sources. onActivityCreated then asks GetActivityCommentParse for the first page of comments.
 * Replies come back as events in update, which posts every view change to the UI thread: a comment
 * page fills the list, a detail model fills the rating and tags, and a no-data event shows an
 * empty message. onDestroy removes the subscriptions.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.adapter.SocialClassCommentAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetActivityCommentParse;
import com.evtenor.model.SocialClassCommentModel;
import com.evtenor.model.SocialClassDetailModel;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.FlowLayout;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情--评论
 */
public class SocialClassCommentFragment extends HFBaseFragment implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();
    private GetActivityCommentParse mGetActivityCommentParse;
    /**
     * Accumulates every page of comments shown so far. It is passed into each request, extended by
     * update with each returned page, and cleared before a refresh.
     */
    private List<SocialClassCommentModel> commentList = new ArrayList<>();
    /**
     * Read from the hosting activity's intent in initData, defaulting to 0 when the extra is
     * absent. The refresh and load-more listeners reuse it.
     */
    private int courseId;
    private LinearLayout orderListLl, noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv, rankingTv;
    private SocialClassCommentAdapter mAdapter;
    private MyListView commentLv;
    private RefreshLayout refreshLayout;
    private FlowLayout flowlayout;
    private DecimalFormat df = new DecimalFormat("######0.0");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_class_comment, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        mGetActivityCommentParse = GetActivityCommentParse.getInstance(getActivity());
        // The second request argument is 0 for the first load and for refresh, and 1 for the
        // load-more gesture.
        courseId=getActivity().getIntent().getIntExtra("courseId",0);
        mGetActivityCommentParse.getActivityCommentList(commentList, 0, courseId, 1);

    }

    @Override
    public void initViews(View view) {
        // onCreateView runs before onActivityCreated, so these listeners are registered before
        // initData sends its request. A quick reply therefore still reaches update.
        EventCenter.addEventUpdateListener(Source.ACTIVITY_COMMENT_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_COMMENT_DATA, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_COMMENT_LIST_NODATA, this);

        rankingTv = view.findViewById(R.id.tv_ranking);
        flowlayout = view.findViewById(R.id.flowlayout);
        commentLv = view.findViewById(R.id.lv_class_comment);
        orderListLl = view.findViewById(R.id.ll_order_list);
        noDataLl = view.findViewById(R.id.ll_no_data);
        // The no-data panel starts visible with a loading message. It stays up until the first
        // non-empty page arrives or a no-data event replaces the text.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = view.findViewById(R.id.iv_no_data);
        noDataTv = view.findViewById(R.id.tv_no_data);
        noDataTv.setText("评论列表载入中");

        mAdapter = new SocialClassCommentAdapter(getActivity());
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Both pull gestures start disabled, so the refresh and load-more listeners below run only
        // if the gestures are enabled elsewhere.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing first keeps the reloaded first page from being appended after the
                // entries already held.
                commentList.clear();
                mGetActivityCommentParse.getActivityCommentList(commentList, 0, courseId, 1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉获取更多评论列表
                mGetActivityCommentParse.getActivityCommentList(commentList, 1, courseId, 1);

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
            case Source.ACTIVITY_COMMENT_LIST_RETURN:
                // The cast is unchecked: for this source the event object must be a List of
                // SocialClassCommentModel, otherwise a ClassCastException is thrown here.
                final List<SocialClassCommentModel> dataList = (List<SocialClassCommentModel>) event.getObject();
                Log.e(TAG, "dataList.size()===" + dataList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page changes nothing on screen. The panel swap runs only while
                        // the panel is visible, so it happens once, on the first non-empty page.
                        if (dataList.size() != 0) {
                            if (noDataLl.getVisibility() == View.VISIBLE) {
                                noDataLl.setVisibility(View.GONE);
                                commentLv.setVisibility(View.VISIBLE);
                            }
                            commentList.addAll(dataList);
                            // The adapter receives only the newly returned page, while commentList
                            // holds all pages. The adapter is attached lazily, on the first
                            // non-empty page.
                            mAdapter.setList(dataList);
                            if (commentLv.getAdapter() == null) {
                                commentLv.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case Source.ACTIVITY_COMMENT_DATA:
                final SocialClassDetailModel detailModel = (SocialClassDetailModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw ranking is divided by ten and printed with one decimal, so 45
                        // shows as "4.5". The "#0.0" pattern keeps a leading zero, so 7 shows as
                        // "0.7". Dividing by ten always terminates, so divide without a scale does
                        // not throw.
                        BigDecimal bd1 = new BigDecimal(detailModel.getCourseRanking());
                        BigDecimal bd2 = new BigDecimal(10);
                        DecimalFormat df = new DecimalFormat("#0.0");
                        rankingTv.setText(df.format(bd1.divide(bd2)));
                        if (detailModel.getSponsorTagList().size() > 0) {
                            for (HfProtocol.GetActivityDetailsRes.Tag tag : detailModel.getSponsorTagList()) {
                                // Each tag becomes a single-line chip 30dp tall, with 10dp side
                                // margins, 15dp side padding and 16sp text. dip2px converts those
                                // dp values to pixels for the current screen.
                                int height = ViewUtils.dip2px(HFApplication.getContext(), 30);
                                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                                params.setMargins(ViewUtils.dip2px(HFApplication.getContext(), 10), 0, ViewUtils.dip2px(HFApplication.getContext(), 10), 0);
                                TextView textView = new TextView(HFApplication.getContext());
                                textView.setPadding(
                                        ViewUtils.dip2px(HFApplication.getContext(), 15),0,
                                        ViewUtils.dip2px(HFApplication.getContext(), 15),0);
                                textView.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_descrip));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                textView.setText(tag.getTagLabel());
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                textView.setLines(1);
                                textView.setBackgroundResource(R.drawable.social_classroom_comment_g_bg);
                                flowlayout.addView(textView, params);
                            }
                        }else {
                            // With no sponsor tags, the whole flow layout is hidden instead of
                            // being left as an empty gap.
                            flowlayout.setVisibility(View.GONE);
                        }

                    }
                });
                break;
            case Source.ACTIVITY_COMMENT_LIST_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the reverse of the list case: the list is hidden and the panel
                        // is shown again. The text then replaces the loading message.
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            commentLv.setVisibility(View.GONE);
                        }
                        noDataTv.setText("该课程暂无评论");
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
        // These three removals match the three registrations in initViews, so update stops being
        // called after the fragment and its views are destroyed.
        EventCenter.removeListener(Source.ACTIVITY_COMMENT_LIST_RETURN, this);
        EventCenter.removeListener(Source.ACTIVITY_COMMENT_DATA, this);
        EventCenter.removeListener(Source.ACTIVITY_COMMENT_LIST_NODATA, this);
    }
}
