/*
 * Shows a kindergarten profile (banner, name, address, phone and a collapsible description) taken
 * from the launching Intent, with a news list below it that is filled from network responses.
 * initData registers for two response commands on EventCenter and sends a first list request.
 * Later pages are requested from onTouch when a drag ends at the bottom of the scroll view. Both
 * response handlers append to mListNews on the UI thread, then re-sort it and resize the list. The
 * entry button either opens class selection for a result or opens registration or certification,
 * depending on login state. onActivityResult hands the chosen class back to this activity's
 * caller.
 */
package com.evtenor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.LoginSchoolBriefAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.KindgartenListAndInfoParse;
import com.evtenor.model.KinderGartenNewsItemTime;
import com.evtenor.model.KindergartenNewsEntity;
import com.evtenor.socket.Packet;
import com.evtenor.utils.AlertDialogManager;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.LoginMyScrollView;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginSchoolBriefActivity extends HFBaseActivity implements LoginMyScrollView.OnScrollListener, View.OnClickListener, View.OnTouchListener, EventUpdateListener {

    private final String TAG = getClass().getSimpleName();
    private Context mContext = this;
    private ImageView mImglogo;
    private TextView mTvName;
    private TextView mTvAdress;
    private TextView mTvPhone;
    private TextView mTvBrief;
    private Button mBtnEntry;
    private RelativeLayout mRlBrief;
    private ImageView mIcon;
    private LoginMyScrollView myScrollView;
    private LinearLayout mLoginLayout;
    private LinearLayout mTopLoginLayout;
    private LinearLayout mLinParentLayout;
    private MyListView mListViewNews;
    private LoginSchoolBriefAdapter newsAdapter;
    /**
     * Shared by both response handlers and the item click handler; entries are only ever appended,
     * never removed, and the whole list is re-sorted with KinderGartenNewsItemTime after each
     * append.
     */
    private List<KindergartenNewsEntity> mListNews = new ArrayList<>();
    /**
     * Set by parserKindergartenNews: true once a page comes back with no items. While true,
     * onTouch stops asking for more pages.
     */
    private boolean isLastPage;
    /**
     * Next page number sent by getKindergartenNewsReq. It starts at 2 and goes up by one on every
     * request sent, so the first bottom drag asks for page 2 and the next for page 3.
     */
    private int mPrePage = 2;
    private boolean isExpend = false;
    private KindergartenModel mKinderModel;
    private HFinalBitmap mFinalBitmap;
    private Dialog mDialog;
    /**
     * Chooses what the entry button opens: class selection for a result when true, otherwise
     * registration or certification.
     */
    private boolean fromJoinSchool = false;
    private String combinationName;
    private int REQUEST_JOIN_SCHOOL_CODE = 1001;

    @Override
    public int layoutResID() {
        return R.layout.login_school_brief;
    }

    @Override
    public void initView() {
        getLeftImg().setVisibility(View.INVISIBLE);
        getLeftTvLin(getString(R.string.next), 15);
        mImglogo = (ImageView) findViewById(R.id.login_brief_school_img);
        mTvAdress = (TextView) findViewById(R.id.login_brief_school_adress);
        mTvPhone = (TextView) findViewById(R.id.login_brief_school_phone);
        mTvBrief = (TextView) findViewById(R.id.login_brief_text_brief);
        mRlBrief = (RelativeLayout) findViewById(R.id.login_brief_rl);
        mIcon = (ImageView) findViewById(R.id.login_brief_icon_next);
        mIcon.setBackgroundResource(R.drawable.hf_next_icon);//初始为收起状态的图标

        mListViewNews = (MyListView) findViewById(R.id.login_news_state_listView);
        myScrollView = (LoginMyScrollView) findViewById(R.id.login_scroll_view);
        mLoginLayout = (LinearLayout) findViewById(R.id.login_brief_login_layout);
        mTopLoginLayout = (LinearLayout) findViewById(R.id.top_brief_login_layout);
        mLinParentLayout = (LinearLayout) findViewById(R.id.login_brief_parent_layout);
        // The name and button are looked up inside the top bar, which onScroll moves by hand.
        mBtnEntry = (Button) mTopLoginLayout.findViewById(R.id.login_brief_btn_login);
        mTvName = (TextView) mTopLoginLayout.findViewById(R.id.login_brief_school_name);
        mBtnEntry.setOnClickListener(this);
        mRlBrief.setOnClickListener(this);

        mTopLoginLayout.setFocusable(true);
        mTopLoginLayout.setFocusableInTouchMode(true);
        mTopLoginLayout.requestFocus();
    }

    @Override
    public void initData() {
        // Shown by onTouch before a page request and dismissed by parserKindergartenNews on both
        // its empty and non-empty paths.
        mDialog = AlertDialogManager.createLoadingDialog(this);

        // Must run before the lines below, which read mKinderModel; the launching Intent is
        // expected to carry "kinderModel", since getKindagartenId is called on it next.
        initKinderinfo();

        // Listeners are registered before any request is dispatched, so the responses reach
        // update.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsListRes, this);

        newsAdapter = new LoginSchoolBriefAdapter(this);
        getKindergartenNewsListReq(mKinderModel.getKindergartenId());
        // The list request above has only been dispatched; its response arrives later through
        // update, so this sort acts on the list as it stands now.
        KinderGartenNewsItemTime time = new KinderGartenNewsItemTime();
        Collections.sort(mListNews, time);

        newsAdapter.setList(mListNews);
        mListViewNews.setAdapter(newsAdapter);
        ViewUtils.setListViewHeight(mListViewNews);
        newsAdapter.notifyDataSetChanged();

        myScrollView.setOnScrollListener(this);
        myScrollView.setOnTouchListener(this);

        // After each layout pass, re-applies onScroll with the current scroll offset, because a
        // layout pass puts the top bar back at its laid-out position.
        mLinParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(myScrollView.getScrollY());
            }
        });

        mListViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LoginSchoolBriefActivity.this, DescriptionActivity.class);
                intent.putExtra("title", mKinderModel.getName());
                // Indexes mListNews at position - 1, so position 3 opens mListNews[2]. The news id
                // stored as the URL is passed to DescriptionActivity as "uri", with the school
                // name as the title.
                intent.putExtra("uri", mListNews.get(position - 1).getUrl());
                startActivity(intent);
            }
        });

    }

    private void initKinderinfo() {
        mFinalBitmap = HFinalBitmap.create(this);

        Intent intent = getIntent();
        combinationName = intent.getStringExtra("combinationName");
        fromJoinSchool = intent.getBooleanExtra("fromJoinSchool", false);
        mKinderModel = (KindergartenModel) intent.getSerializableExtra("kinderModel");

        // Without a model, the title, the profile views and the info request are all skipped.
        if (mKinderModel == null) {
            return;
        }
        Log.e(TAG, mKinderModel.getName() + "llddddddddd" + mKinderModel.getPhone());
        setTitleText(mKinderModel.getName());
        initKindertenInfo(mKinderModel);

        if (mKinderModel != null) {
            // Asks KindgartenListAndInfoParse for this kindergarten's info, keyed by the model.
            KindgartenListAndInfoParse.getInstance(this).getKindergartenInfo(mKinderModel);

        }
    }

    @Override
    public void onScroll(int i) {
        int left = 0;
        // The bar stays at its placeholder until the scroll passes it, then follows the scroll
        // offset. With the placeholder top at 300: scrollY 120 gives 300, and scrollY 450 gives
        // 450.
        int top = Math.max(i, mLoginLayout.getTop());
        mTopLoginLayout.layout(left, top, left + mTopLoginLayout.getWidth(), top + mTopLoginLayout.getHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_brief_btn_login:
                if (fromJoinSchool) {
                    Intent intent = new Intent(LoginSchoolBriefActivity.this, ClassSelectActivity.class);
                    intent.putExtra("kinderModel", mKinderModel);
                    intent.putExtra("combinationName", combinationName);
                    // The result comes back to onActivityResult under REQUEST_JOIN_SCHOOL_CODE.
                    startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
                } else {
                    // 未登录时按孩子信息注册,已登录时做安全认证
                    Intent intent1 = new Intent(this, MyUserUtil.isLogin(this) ? SafetyCertificationActivity.class : RegisterFirstActivity.class);
                    intent1.putExtra("kinderModel", mKinderModel);
                    startActivity(intent1);
                }
                break;
            case R.id.login_brief_rl:
                // Without a model, clicks on the description row do nothing.
                if (mKinderModel == null) {
                    return;
                }
                if (!isExpend) {
                    // Clearing the minimum and lifting the maximum shows the full text; collapsing
                    // sets the limit back to 3 lines.
                    mTvBrief.setMinLines(0);
                    mTvBrief.setMaxLines(Integer.MAX_VALUE);
                    isExpend = true;
                    mIcon.setBackgroundResource(R.drawable.hf_down_icon);//设置下的图标
                } else {
                    mTvBrief.setMaxLines(3);
                    isExpend = false;
                    mIcon.setBackgroundResource(R.drawable.hf_next_icon);//恢复收起状态的图标
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap with no movement never
     * triggers paging.
     */
    private int index = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ++index;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
            index = 0;
            // Compares the content height with the bottom of the visible area. With content 2000,
            // view height 800 and scrollY 1200, 2000 <= 2000 holds, so the next page loads.
            if (((ScrollView) v).getChildAt(0).getMeasuredHeight() <= v.getScrollY()
                    + v.getHeight() && !isLastPage) {//滑到底部且不是最后一页时加载下一页
                mDialog.show();
                getKindergartenNewsReq(mPrePage, mKinderModel.getKindergartenId());
            }
        }
        // Returning false leaves the touch to the ScrollView, so scrolling still works.
        return false;
    }

    /**
     * 退出前移除监听器
     */
    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so it is not left attached to the finished activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
        // Removes the same two commands registered in initData.
        EventCenter.removeListener(ProtoIncPB.CMD_GetKindergartenNewsRes,
                this);
        EventCenter.removeListener(
                ProtoIncPB.CMD_GetKindergartenNewsListRes, this);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetKindergartenNewsRes:
                parserKindergartenNews(event);
                break;
            case ProtoIncPB.CMD_GetKindergartenNewsListRes:
                parserKindergartenNewsListRes(event);
                break;
            default:
                break;
        }
    }

    /**
     * 获取学校新闻请求
     *
     * @param page
     * @param kindergartenID
     */
    public void getKindergartenNewsReq(int page, int kindergartenID) {
        HfProtocol.GetKindergartenNewsReq.Builder builder = HfProtocol.GetKindergartenNewsReq.newBuilder();
        // Ten items per page.
        builder.setItemsPerPage(10);
        builder.setPage(page);
        builder.setKindergartenId(kindergartenID);
        Log.e(TAG, "page: " + page + " kindergartenId: " + kindergartenID);
        Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenNewsReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
        // Advances after dispatch, so each request sent moves the page forward whether or not its
        // response carries items.
        ++mPrePage;

    }

    private void parserKindergartenNews(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            HfProtocol.GetKindergartenNewsRes res = HfProtocol.GetKindergartenNewsRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, res.getNewsListCount() + "新闻");
            final List<HfProtocol.GetKindergartenNewsRes.KindergartenNewsItem> listNews = res.getNewsListList();
            // An empty page marks the end of paging and only closes the dialog.
            if (res.getNewsListCount() <= 0) {
                isLastPage = true;
                // View and list changes are posted to the UI thread through HFApplication;
                // isLastPage itself is written on the calling thread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            Log.e("-mDialog", "------------dismiss-----------");
                        }
                    }
                });

            } else {
                isLastPage = false;
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        for (HfProtocol.GetKindergartenNewsRes.KindergartenNewsItem item : listNews) {
                            KindergartenNewsEntity entity = new KindergartenNewsEntity();
                            entity.setNewsId(item.getNewsId());
                            // updateTime is multiplied by 1000 and stored as a string, so 60
                            // becomes "60000".
                            entity.setTime(String.valueOf(item.getUpdateTime() * 1000L));
                            // The URL field holds the news id as text; the item click handler
                            // passes it on as "uri".
                            entity.setUrl(String.valueOf(item.getNewsId()));
                            entity.setTitle(item.getTitle());
                            mListNews.add(entity);

                            Log.e(TAG, "Url" + entity.getUrl() + "Time" + HFTimeUtil.getDate(item.getUpdateTime() * 1000L) + " " + entity.getTitle());
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        KinderGartenNewsItemTime time = new KinderGartenNewsItemTime();
                        // The whole list is re-sorted, so appended items merge with earlier ones
                        // by the comparator's order.
                        Collections.sort(mListNews, time);
                        newsAdapter.setList(mListNews);
                        ViewUtils.setListViewHeight(mListViewNews);
                        newsAdapter.notifyDataSetChanged();
                    }

                });
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化学校
     *
     * @param model
     */
    private void initKindertenInfo(KindergartenModel model) {
        if (model == null) {
            return;
        }
        mFinalBitmap.classDisplay(mImglogo, String.valueOf(model.getBannerUri()), PictureSizeUtil.getScreenWidthPix(), PictureSizeUtil.getPix(224), ResUrlType.COVER_GET);//显示界面图片
        mTvAdress.setText(model.getAdress());
        mTvName.setText(model.getName());
        mTvBrief.setText(model.getDetails());
        // An empty or null phone falls back to a default string resource.
        if (!TextUtils.isEmpty(model.getPhone())) {
            mTvPhone.setText(model.getPhone());
        } else {
            mTvPhone.setText(R.string.login_school_phone);//默认电话
        }

        setTitleText(model.getName());
    }

    /**
     * 获取幼儿园新闻列表
     *
     * @param kindergartenId
     */
    public void getKindergartenNewsListReq(int kindergartenId) {
        HfProtocol.GetKindergartenNewsListReq.Builder builder = HfProtocol.GetKindergartenNewsListReq.newBuilder();
        // Asks for 10 items with list mark 0.
        builder.setItemCount(10);

        builder.setListMark(0);
        builder.setKindergartenId(kindergartenId);
        Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenNewsListReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 解析新闻列表
     *
     * @param event
     */
    private void parserKindergartenNewsListRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            final HfProtocol.GetKindergartenNewsListRes res = HfProtocol.GetKindergartenNewsListRes.parseFrom(packetEvent.getPacket().getBody());

            final List<HfProtocol.GetKindergartenNewsListRes.KindergartenNewsItem> listNews = res.getNewsListList();

            HFApplication.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // Items are appended only when the response flags an update; otherwise the
                    // response leaves the list untouched.
                    if (res.getIsupdate()) {
                        for (HfProtocol.GetKindergartenNewsListRes.KindergartenNewsItem item : listNews) {
                            KindergartenNewsEntity entity = new KindergartenNewsEntity();
                            entity.setNewsId(item.getNewsId());
                            entity.setTime(String.valueOf(item.getUpdateTime() * 1000L));
                            entity.setUrl(String.valueOf(item.getNewsId()));
                            entity.setTitle(item.getTitle());
                            mListNews.add(entity);
                            Log.e(TAG, "Url" + entity.getUrl() + "Time" + HFTimeUtil.getDate(item.getUpdateTime() * 1000L) + " " + entity.getTitle());
                        }
                        KinderGartenNewsItemTime time = new KinderGartenNewsItemTime();
                        Collections.sort(mListNews, time);
                        newsAdapter.setList(mListNews);
                        ViewUtils.setListViewHeight(mListViewNews);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for the join-school request; a missing classId reads as 0.
        if (resultCode == RESULT_OK) {   // 当前Action执行的结果
            if (requestCode == REQUEST_JOIN_SCHOOL_CODE) {

                int classId = data.getIntExtra("classId", 0);
                String name = data.getStringExtra("name");
                Intent intent = new Intent();
                intent.putExtra("classId", classId);
                intent.putExtra("name", name);
                // Passes the chosen classId and name back to this activity's own caller, then pops
                // this activity through CommonActivityManager.
                setResult(RESULT_OK, intent);
                CommonActivityManager.getActivityManager().popActivity(this);
            }
        }
    }
}
