/*
 * Shows the flower log in two tabs, received (filter 0) and given (filter 1), with a total count
 * for each. Requests go out through TipGetLogParse, and answers come back as TIP_LOG_LIST_RETURN
 * or TIP_LOG_LIST_NODATA events. update either appends the entries to logList or switches to the
 * empty-state layout. Each request asks for 20 entries: the first with zeros, and each further one
 * with the logId and logAnchor of the last entry held. Switching tab clears the list and starts
 * again from the first request.
 */
package com.evtenor.activity;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.TipLogListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.TipGetLogParse;
import com.evtenor.model.LogModel;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class TipLogListActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {

    private String TAG = this.getClass().getSimpleName();
    private LinearLayout getFlowerLl;
    private LinearLayout giveFlowerLl;
    private TextView getFlowerTv;
    private TextView giveFlowerTv;
    private View getFlowerLine;
    private View giveFlowerLine;
    private TextView getFlowerCountTv;
    private TextView giveFlowerCountTv;
    private MyListView flowerLogLv;
    private TipLogListAdapter mAdapter;
    private TipGetLogParse mTipGetLogParse;
    /**
     * Entries of the current tab in arrival order. Its last element is the paging cursor, and an
     * empty list tells the NODATA case to show the empty state.
     */
    private List<LogModel> logList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * 0 for received flowers and 1 for given ones; it is sent with every request and changes only
     * on a tab click.
     */
    private int filter = 0;
    private ImageView noDataIv;
    private TextView noDataTv;
    private LinearLayout noDataLayout;

    @Override
    public int layoutResID() {
        return R.layout.activity_tip_log;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.flower_log));
        EventCenter.addEventUpdateListener(Source.TIP_LOG_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.TIP_LOG_LIST_NODATA, this);
        getFlowerLl = (LinearLayout) findViewById(R.id.ll_get_flower);
        getFlowerLl.setOnClickListener(this);
        giveFlowerLl = (LinearLayout) findViewById(R.id.ll_give_flower);
        giveFlowerLl.setOnClickListener(this);
        getFlowerTv = (TextView) findViewById(R.id.tv_get_flower);
        getFlowerCountTv = (TextView) findViewById(R.id.tv_get_flower_count);
        giveFlowerTv = (TextView) findViewById(R.id.tv_give_flower);
        giveFlowerCountTv = (TextView) findViewById(R.id.tv_give_flower_count);
        getFlowerLine = (View) findViewById(R.id.get_line);
        giveFlowerLine = (View) findViewById(R.id.give_line);
        flowerLogLv = (MyListView) findViewById(R.id.lv_flower);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        mAdapter = new TipLogListAdapter(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is off; only loading more at the bottom is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With nothing loaded there is no cursor, so the footer is just closed after 2000
                // ms.
                if (logList.isEmpty()) {
                    refreshlayout.finishLoadmore(2000);
                    return;
                }
                // The last held log gives the cursor: if it has logId 57 and anchor 1200, the next
                // request is (filter, 20, 57, 1200).
                LogModel model = logList.get(logList.size() - 1);
                mTipGetLogParse.tipGetLog(filter, 20, model.getLogId(), model.getLogAnchor());
                // finishLoadmore(2000) closes the footer 2000 ms later whatever the reply; the new
                // rows appear only when TIP_LOG_LIST_RETURN arrives.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void initData() {
        mTipGetLogParse = TipGetLogParse.getInstance(this);
        // First request for the received tab, with the same zero id and anchor that the tab
        // handlers use to start again.
        mTipGetLogParse.tipGetLog(filter, 20, 0, 0);
        noDataIv.setImageResource(R.drawable.no_bill_icon);
        noDataTv.setText("没有账单记录");
        // Default empty-state text, which the NODATA handler replaces with text for the active
        // tab.
        flowerLogLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_get_flower:
                // Acts only when the other tab is active, so tapping the current tab sends no
                // request.
                if (filter == 1) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both branches set the same colours: ContextCompat.getColor from API
                            // 23 (M) upward, Resources.getColor below it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getFlowerTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                                giveFlowerTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_descrip));
                            } else {
                                getFlowerTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
                                giveFlowerTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.baby_image_descrip));
                            }
                            getFlowerLine.setVisibility(View.VISIBLE);
                            giveFlowerLine.setVisibility(View.GONE);
                            filter = 0;
                            // Clearing before the request keeps rows of the given tab out of the
                            // received list, and lets the next NODATA reply show the empty state.
                            logList.clear();
                            mAdapter.notifyDataSetChanged();
                            mTipGetLogParse.tipGetLog(filter, 20, 0, 0);
                        }
                    });
                }
                break;
            case R.id.ll_give_flower:
                if (filter == 0) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getFlowerTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.baby_image_descrip));
                                giveFlowerTv.setTextColor(ContextCompat.getColor(HFApplication.getContext(), R.color.cr_title_bar_bg));
                            } else {
                                getFlowerTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.baby_image_descrip));
                                giveFlowerTv.setTextColor(HFApplication.getContext().getResources().getColor(R.color.cr_title_bar_bg));
                            }
                            getFlowerLine.setVisibility(View.GONE);
                            giveFlowerLine.setVisibility(View.VISIBLE);
                            // Mirror of the received tab: highlight, underline, filter 1, clear
                            // the list and request the first 20.
                            filter = 1;
                            logList.clear();
                            mAdapter.notifyDataSetChanged();
                            mTipGetLogParse.tipGetLog(filter, 20, 0, 0);
                        }
                    });
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.TIP_LOG_LIST_RETURN:
                // The cast happens on the calling thread; the rows are built and bound inside the
                // Runnable.
                final HfProtocol.TipGetLogRes res = (HfProtocol.TipGetLogRes) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each log becomes a LogModel appended to logList, so later pages extend
                        // the list; setList then hands the whole list to the adapter.
                        for (HfProtocol.TipGetLogRes.Log log : res.getLogListList()) {
                            LogModel model = new LogModel();
                            model.setUserName(log.getUserName());
                            model.setUserId(log.getUserId());
                            model.setUserIcon(log.getUserIcon());
                            model.setLogId(log.getLogId());
                            model.setLogTime(log.getLogTime());
                            model.setLogAnchor(log.getLogAnchor());
                            model.setPhotoId(log.getPhotoId());
                            model.setTipCount(log.getTipCount());
                            logList.add(model);

                        }
                        // A reply with rows undoes an earlier empty state.
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                            flowerLogLv.setVisibility(View.VISIBLE);
                        }
                        // Totals are taken from every reply, so they stay current while paging;
                        // for example, totalRecv 5 shows 5朵.
                        getFlowerCountTv.setText(res.getTotalRecv()+"朵");
                        giveFlowerCountTv.setText(res.getTotalSend()+"朵");
                        mAdapter.setList(logList);
                    }
                });

                break;
            case Source.TIP_LOG_LIST_NODATA:
                // Only an empty list shows the empty state, so a NODATA reply to a load-more keeps
                // the rows already shown.
                if (logList.size() == 0) {
                    final HfProtocol.TipGetLogRes nodataRes = (HfProtocol.TipGetLogRes) event.getObject();
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.VISIBLE);
                            // The message depends on the active tab: received when filter is 0,
                            // given otherwise.
                            if (filter == 0) {
                                noDataTv.setText("还没有收到小红花呢~");
                            } else {
                                noDataTv.setText("还没有送出过小红花呢~");
                            }
                            getFlowerCountTv.setText(nodataRes.getTotalRecv()+"朵");
                            giveFlowerCountTv.setText(nodataRes.getTotalSend()+"朵");
                            flowerLogLv.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in initView.
        EventCenter.removeListener(Source.TIP_LOG_LIST_RETURN, this);
        EventCenter.removeListener(Source.TIP_LOG_LIST_NODATA, this);
    }
}
