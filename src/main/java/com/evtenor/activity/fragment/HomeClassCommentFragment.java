/*
 * Shows one course's comments, its score and a panel for posting a new comment, all driven by
 * EventCenter events. onCreateView runs initViews, which registers this fragment for six event
 * sources and wires the views. onActivityCreated then runs initData, which reads courseId and
 * requests the first page of comments. Replies arrive through update, and each view change there
 * is posted to the UI thread through HFApplication. A comment sent from the dialog leads, on its
 * success event, to the list being cleared and page 0 fetched again. onDestroy removes the same
 * six registrations.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.adapter.SocialClassCommentAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ActivityCommentParse;
import com.evtenor.event.parse.GetActivityCommentParse;
import com.evtenor.model.SocialClassCommentModel;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.evtenor.view.ratingbar.RotationRatingBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeClassCommentFragment extends HFBaseFragment implements EventUpdateListener{

    private String TAG = getClass().getSimpleName();
    private RefreshLayout refreshLayout;
    private LinearLayout orderListLl;
    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;
    /**
     * Opens the comment dialog when tapped; it is shown or hidden by a bit of the
     * COURSE_FLAG_RERURN flag and hidden after a successful submission.
     */
    private LinearLayout commentLl;
    //课程星级评分
    private RotationRatingBar rb;
    //课程排名
    private TextView rankingTv;
    /**
     * Accumulates every received batch and is cleared before each reload from page 0, so earlier
     * comments are not appended twice.
     */
    private List<SocialClassCommentModel> commentList=new ArrayList<>();
    private MyListView commentLv;
    private SocialClassCommentAdapter mAdapter;
    private GetActivityCommentParse mGetActivityCommentParse;
    private ActivityCommentParse mActivityCommentParse;

    /**
     * Read from the intent extra "courseId", which falls back to 0 when the extra is absent.
     */
    private int courseId;
    /**
     * Set to 2 in initData; the success handler acts only while it still holds 2.
     */
    private int commentType;
    /**
     * Stays 0 until the first nonzero ranking event arrives; after that, later ranking events are
     * ignored.
     */
    private int courseRanking;

    private DecimalFormat df=new DecimalFormat("######0.0");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_class_comment, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        mGetActivityCommentParse = GetActivityCommentParse.getInstance(getActivity());
        mActivityCommentParse=ActivityCommentParse.getInstance(getActivity());
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        commentType=2;
        // The second argument is 0 for a fresh load and 1 for load-more, matching the refresh and
        // load-more listeners in initViews.
        mGetActivityCommentParse.getActivityCommentList(commentList,0, courseId,commentType);

    }

    /**
     * Runs from onCreateView, before onActivityCreated calls initData, so the listeners are
     * registered before the first request can produce a reply.
     */
    @Override
    public void initViews(View view) {
        //评论列表
        EventCenter.addEventUpdateListener(Source.ACTIVITY_COMMENT_LIST_RETURN, this);
        //无评论列表
        EventCenter.addEventUpdateListener(Source.ACTIVITY_COMMENT_LIST_NODATA, this);
        //提交评论成功
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS, this);
        //服务器错误
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL, this);
        //课程是否需要评论
        EventCenter.addEventUpdateListener(Source.COURSE_FLAG_RERURN, this);
        //课程排名
        EventCenter.addEventUpdateListener(Source.COURSE_RANKING_RERURN, this);

        rankingTv = (TextView) view.findViewById(R.id.tv_ranking);
        rb = (RotationRatingBar)view.findViewById(R.id.rb_score);
        commentLv = (MyListView) view.findViewById(R.id.lv_class_comment);
        orderListLl=(LinearLayout) view.findViewById(R.id.ll_order_list);

        commentLl=(LinearLayout)view.findViewById(R.id.ll_comment);
        commentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback passes the typed text and the chosen star count; the count is
                // multiplied by 10 before sending, so 4 stars go out as 40, the same tenths scale
                // the ranking display divides back down.
                new DialogUtil(getActivity()).customCommentDialog("提交", "取消", 1, new DialogUtil.ClickCommentYes() {
                            @Override
                            public void onClickCommentYes(String editNickName, int star) {
                                ArrayList<Integer> groupList = new ArrayList<>();
                                mActivityCommentParse.activityComment(String.valueOf(courseId),groupList,editNickName,star*10,0,0,commentType);
                            }


                        }, new DialogUtil.ClickNo() {
                            @Override
                            public void onClickNo() {

                            }
                        }
                );
            }
        });

        noDataLl=(LinearLayout)view.findViewById(R.id.ll_no_data);
        // The no-data panel starts visible with a loading message and stays until the first
        // non-empty batch replaces it with the list.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv=(ImageView)view.findViewById(R.id.iv_no_data);
        noDataTv=(TextView)view.findViewById(R.id.tv_no_data);
        noDataTv.setText("评论列表载入中");

        mAdapter=new SocialClassCommentAdapter(getActivity());
        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);

        // Both gestures start disabled, so the refresh and load-more listeners below fire only if
        // the layout is enabled elsewhere.
        refreshLayout.setEnableLoadmore(false);//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能

        //设置 Footer 为 球脉冲 样式
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //加载最新数据
                commentList.clear();
                mGetActivityCommentParse.getActivityCommentList(commentList,0, courseId,2);
            }
        });

        //加载更多监听
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                mGetActivityCommentParse.getActivityCommentList(commentList,1, courseId,2);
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
        short eventId = event.getId();
        switch (eventId) {
            case Source.ACTIVITY_COMMENT_LIST_RETURN:
                // The event payload is cast unchecked to a list of comment models; a payload of
                // another type fails here on the event's thread.
                List<SocialClassCommentModel> dataList = (List<SocialClassCommentModel>) event
                        .getObject();
                Log.e(TAG, "dataList.size()===" + dataList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty batch changes nothing, so the loading text stays until a NODATA
                        // event replaces it.
                        if(dataList.size()!=0){
                        if(noDataLl.getVisibility()==View.VISIBLE){
                            noDataLl.setVisibility(View.GONE);
                            commentLv.setVisibility(View.VISIBLE);
                        }
                        commentList.addAll(dataList);
                        mAdapter.setList(dataList);
                        // The adapter is attached on the first non-empty batch only; later batches
                        // just notify it.
                        if(commentLv.getAdapter()==null) {
                            commentLv.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    }
                });
                break;

            case Source.ACTIVITY_COMMENT_LIST_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps visibility only when the list is the visible view, then always
                        // sets the no-comments text.
                        if(noDataLl.getVisibility()==View.GONE){
                            noDataLl.setVisibility(View.VISIBLE);
                            commentLv.setVisibility(View.GONE);
                        }
                        noDataTv.setText("该课程暂无评论");
                        }
                });
                break;

            case Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "服务器错误,请重试");
                    }
                });

                break;

            case Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful submission the comment panel is hidden, so a second
                        // comment cannot be started from this screen, and page 0 is fetched again.
                        if(commentType==2) {
                            T.showShort(HFApplication.getContext(), "提交评价成功");
                            commentLl.setVisibility(View.GONE);
                            commentList.clear();
                            mGetActivityCommentParse.getActivityCommentList(commentList, 0, courseId, 2);
                        }
                    }
                });
                break;

            case Source.COURSE_FLAG_RERURN:
                //进入该页面，判断课程需不需要评价
                int flag=(Integer) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // Only the bit with value 8 matters: a flag of 9 (binary 1001) shows
                            // the panel, while 6 (binary 0110) hides it.
                            if((flag & 8)!=0){
                                Log.e(TAG,"flag==="+flag+"---------"+"(flag& HfProtocol.MCGetListRes.COURSE_FLAG.COURSE_FLAG_NEEDCOMMENT_VALUE)!=0");
                                commentLl.setVisibility(View.VISIBLE);
                            }else{
                            commentLl.setVisibility(View.GONE);
                        }
                    }
                });
                break;

            case Source.COURSE_RANKING_RERURN:
                //课程排名
                int ranking=(Integer)event.getObject();
                // courseRanking is set on the event thread before the UI task is posted, so a
                // second event arriving before that task runs is already rejected.
                if(courseRanking==0&&ranking!=0){
                    courseRanking=ranking;
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ranking is in tenths: 45 / 10 gives 4.5, shown as "4.5" and set
                            // as a rating of 4.5. Dividing an integer by 10 always gives a
                            // terminating decimal, so BigDecimal.divide without a scale does not
                            // throw.
                            BigDecimal b1 = new BigDecimal(courseRanking);
                            BigDecimal b2 = new BigDecimal(10);
                            DecimalFormat df=new DecimalFormat("#0.0");
                            rankingTv.setText(df.format(b1.divide(b2)));
                            rb.setRating(b1.divide(b2).floatValue());
                        }
                    });
                }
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
        // Removes each of the six registrations made in initViews, so EventCenter stops calling
        // update on this destroyed fragment.
        EventCenter.removeListener(Source.ACTIVITY_COMMENT_LIST_RETURN, this);
        EventCenter.removeListener(Source.ACTIVITY_COMMENT_LIST_NODATA, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL, this);
        EventCenter.removeListener(Source.COURSE_FLAG_RERURN, this);
        EventCenter.removeListener(Source.COURSE_RANKING_RERURN, this);
    }
}
