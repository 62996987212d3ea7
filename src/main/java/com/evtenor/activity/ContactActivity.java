/*
 * Runs a drill-down contact browser that goes from schools to the classes of the chosen school,
 * then to the users of the chosen class, plus a channel list opened from the school or class
 * level. The shared field currentContactType decides which list, adapter, title and click
 * behaviour apply. Each navigation step changes it, resets isReadySetAdapter, shows cached rows
 * through a get...ListFromDao AsyncTask and asks ContactManager for fresh data; the fresh data
 * comes back later as EventCenter events that update() turns into reloads of the cache. Selected
 * classes or users build a MsgItem that either opens ChatActivity or, in forward mode set up in
 * onResume, forwards mTransmitMsgItem. The listeners registered in initData are removed again in
 * onDestroy.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.ContactChannelAdapter;
import com.evtenor.adapter.ContactClassAdapter;
import com.evtenor.adapter.ContactSchoolAdapter;
import com.evtenor.adapter.ContactUserAdapter;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.QuitClassParse;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.Util4PullToRefresh;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通讯录
 */
public class ContactActivity extends HFBaseActivity implements EventUpdateListener, SharedPrefConstant, ContactSchoolAdapter.OnSchoolSelectListener, ContactClassAdapter.OnClassClickListener, ContactUserAdapter.OnUserSelectListener, MyListView.OnRefreshListener, MyListView.OnLoadMoreListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Container for the list views and the no-data and load-fail panels. It is hidden while
     * ll_loading shows and made visible again once a load result, a no-data event or a connection
     * failure arrives.
     */
    private LinearLayout contact_ll;
    /**
     * Shows the school, user and channel levels. The class level uses swipeMenuListView instead,
     * so each loader shows one of the two list views and hides the other.
     */
    private MyListView mListView;
    private ContactManager mContactManager;
    /**
     * Sends quit-class requests from the swipe menu. The row is only removed when the matching
     * QUIT_CLASS_SUCCESS event comes back through update().
     */
    private QuitClassParse mQuitClassParse;

    private CharacterParser characterParser;//汉字转拼音

    private ClearEditText mClearEditText;//过滤联系人信息
    private TextView mTextSearch;
    private LinearLayout mLinSearch;
    private LinearLayout mLinLeft;
    private RelativeLayout mRlChannel;

    /**
     * There is one adapter per level. All four are created in initData and set to null in
     * onDestroy, which is why every AsyncTask callback checks its adapter for null before touching
     * it.
     */
    private ContactSchoolAdapter mSchoolAdapter;
    private ContactClassAdapter mClassAdapter;
    private ContactUserAdapter mUserAdapter;
    private ContactChannelAdapter mChannelAdapter;

    /**
     * The school and class last tapped. setContactTitle reads their names, and
     * CONTACT_CLASS_UPDATE and CONTACT_USER_UPDATE read their ids, so those paths rely on a tap
     * having set them first.
     */
    private ContactSchoolModel mSchoolModel;
    private ContactClassModel mClassModel;
    private ContactUserModel mUserModel;
    private ContactChannelModel mChannelModel;

    /**
     * Master lists, one per level, which the loaders merge into by id. findWhat builds filtered
     * lists from them and, when the query is not empty, leaves them unchanged.
     */
    private List<ContactSchoolModel> contactSchoolList = new ArrayList<ContactSchoolModel>();
    private List<ContactClassModel> contactClassList = new ArrayList<ContactClassModel>();
    private List<ContactUserModelV2> contactUserList = new ArrayList<ContactUserModelV2>();
    private List<ContactChannelModel> contactChannelList = new ArrayList<ContactChannelModel>();

    //联系人团队类型  1 为学校 2 为班级 3 用户 4 频道
    private int CONTACT_TYPE_SCHOOL = 1;
    private int CONTACT_TYPE_CLASS = 2;
    private int CONTACT_TYPE_USER = 3;
    private int CONTACT_TYPE_CHANNEL = 4;
    /**
     * Starts at the school level. The loaders also overwrite this field in onPostExecute, so the
     * level stays consistent with whichever list was last loaded.
     */
    private int currentContactType = CONTACT_TYPE_SCHOOL;

    /**
     * These hold the same values, 1 and 2, as CONTACT_TYPE_SCHOOL and CONTACT_TYPE_CLASS. That
     * lets the channel click copy currentContactType straight into channelListFrom. Every later
     * check compares only against 1, so any other value takes the class-level path.
     */
    private int CHANNEL_LIST_FROM_SCHOOL = 1;
    private int CHANNEL_LIST_FROM_CLASS = 2;
    private int channelListFrom = CHANNEL_LIST_FROM_SCHOOL;

    private int TRANSMIT_CONTACT_TYPE = 0;
    private ImageView backImage;
    private TextView titleRightText;
    private ImageView sendImage, ivChannel;
    private TextView tvChannel;
    private SwipeMenuListView swipeMenuListView;

    /**
     * The users and classes picked for the next message. sendUserList holds full ContactUserModel
     * rows looked up by user id. startIntent and the back navigation empty both lists.
     */
    private List<ContactUserModel> sendUserList = new ArrayList<ContactUserModel>();
    private List<ContactClassModel> sendClassList = new ArrayList<ContactClassModel>();

    /**
     * Forward mode. initTransmitMsgItem turns it on during each onResume when the launch intent
     * came from chat, and sendMsg turns it off when a forward is started.
     */
    private boolean isTransmit = false;
    private MsgItem mTransmitMsgItem = null;
    /**
     * The last search text. onResume writes it back into mClearEditText, and the TextWatcher then
     * runs findWhat again for the current level.
     */
    public String searchWord = "";

    public static final String MSG_ITEM_CONTACTS = "msg_item_contacts";
    /**
     * isAllSelected switches the right title text between "全选" and "取消". isAllSelected2Plus
     * carries a select-all state into the PLUS_MIX_ROSTER handler.
     */
    private boolean isAllSelected = false;
    private boolean isAllSelected2Plus = false;
    /**
     * When this is false, the next loader that gets a non-empty result attaches its own adapter to
     * its list view and sets the flag. Every level change resets it so that the new level's
     * adapter replaces the old one; later reloads only call setList.
     */
    private boolean isReadySetAdapter = false;
    /**
     * There are three state panels: loading, no data and load failure. The code keeps only one of
     * them, or a list view, visible at a time.
     */
    private LinearLayout ll_loading;
    private ImageView loadingImageView;
    private TextView loadingTextView;
    private LinearLayout ll_noData;
    private TextView noDataTextView;
    private LinearLayout ll_loadFail;
    private TextView loadFailTextView;

    /**
     * Wraps the lists to provide a footer load-more. Pull-to-refresh on this layout is switched
     * off in initView.
     */
    private RefreshLayout refreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.contants_fragment_v2;
    }

    /**
     * Binds the views and sets the start state: the loading panel is visible, and the list
     * container, the no-data panel and the load-fail panel are hidden. It also wires up search,
     * the channel row, the send button and the load-more footer. The data requests themselves
     * start in initData.
     */
    @Override
    public void initView() {

        setTitleText("通讯录");
        mListView = (MyListView) findViewById(R.id.contants_list);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.class_list);

        mContactManager = ContactManager.getInstance(this);
        contact_ll = findViewById(R.id.contact_ll);
        contact_ll.setVisibility(View.GONE);

        ll_loading = findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.VISIBLE);
        loadingImageView = findViewById(R.id.iv_loading);
        loadingTextView = findViewById(R.id.tv_loading);

        ll_noData = findViewById(R.id.layout_no_data);
        ll_noData.setVisibility(View.GONE);
        noDataTextView = findViewById(R.id.tv_no_data);
        ll_loadFail = findViewById(R.id.layout_load_fail);
        ll_loadFail.setVisibility(View.GONE);
        loadFailTextView = findViewById(R.id.tv_load_fail);
        loadFailTextView.setText(getResources().getString(R.string.contants_load_fail));
        // Tapping the load-fail panel repeats the server request for the current level. Results
        // still arrive as update events, so this handler does not touch the panels. Without a
        // connection it only shows a toast.
        ll_loadFail.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (Client.getInstance().isConnection()) {
                                                   if (currentContactType == CONTACT_TYPE_SCHOOL) {
                                                       mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
                                                   } else if (currentContactType == CONTACT_TYPE_CLASS) {
                                                       mContactManager.getContactClassList(MyUserUtil.getContactSchoolId(), GlobalVar.CONTACT_GET_CLASS_LIST);
                                                   } else if (currentContactType == CONTACT_TYPE_USER) {
                                                       mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.CONTACT_GET_USER_LIST, true);
                                                   } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                                                       //从学校 获取频道列表
                                                       if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                                                           mContactManager.getContactChannelList(0);
                                                       } else {
                                                           //从班级获取频道列表
                                                           mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                                                       }
                                                   }
                                               } else {
                                                   T.showShort(ContactActivity.this, getString(R.string.connect_server_string));
                                               }
                                           }
                                       }
        );

        //过滤联系人信息
        mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
        mTextSearch = (TextView) findViewById(R.id.hf_search_list_filter_text);
        mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
        //添加查询监听
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchWord = s.toString();
                findWhat(searchWord);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //频道
        mRlChannel = (RelativeLayout) findViewById(R.id.channel_rl);
        tvChannel = (TextView) findViewById(R.id.contacts_class_name_tv);
        ivChannel = (ImageView) findViewById(R.id.contacts_channel_icon_iv);
        mRlChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forward mode the channel list is not opened and only a toast is shown.
                if (isTransmit) {
                    T.showShort(ContactActivity.this, getString(R.string.transmit_cannt_channel));
                } else {
                    // Shows the loading panel, then records the level the channel list was opened
                    // from. For example, opening it from the class level gives channelListFrom =
                    // 2, so going back later reloads classes instead of schools.
                    ll_loading.setVisibility(View.VISIBLE);
                    contact_ll.setVisibility(View.GONE);
                    channelListFrom = currentContactType;
                    isReadySetAdapter = false;
                    currentContactType = CONTACT_TYPE_CHANNEL;
                    //从学校列表更新频道列表
                    if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                        // At the school level the stored contact school id is reset to 0, and 0 is
                        // the channel query key. Cached channels are shown first, and the server
                        // request then refreshes them through CONTACT_CHANNEL_UPDATE.
                        MyUserUtil.setContactSchoolId(0);
                        getChannelListFromDao(0, false);
                        mContactManager.getContactChannelList(0);
                    } else {
                        //从班级列表更新频道列表
                        getChannelListFromDao(MyUserUtil.getContactSchoolId(), false);
                        mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                    }
                }
            }
        });

        backImage = getLeftImg();
        mLinLeft = getLeftTvLin("  ",15);
        mLinLeft.setVisibility(View.INVISIBLE);

        sendImage = getRightImg();
        sendImage.setImageResource(R.drawable.send_icon);

        // The send button stays hidden unless the user privilege mask has the bit with value 8
        // set. setContactTitle repeats the same test each time it shows the class or user level.
        if (0 == (MyUserUtil.getUserPrivileges() & 8))
            sendImage.setVisibility(View.GONE);

        titleRightText = getRightText1();
        titleRightText.setText("全选");
        titleRightText.setVisibility(View.GONE);

        setBackClickListener();

        // Sending only happens at the class and user levels. At the school and channel levels the
        // click does nothing.
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentContactType == CONTACT_TYPE_CLASS) {
                    createAndSendMsg();
                } else if (currentContactType == CONTACT_TYPE_USER) {
                    createAndSendMsg();
                }
            }
        });

        // MyListView's own load-more is switched off. Paging at the user level comes from the
        // refreshLayout footer set up below.
        mListView.setCanLoadMore(false);
        mListView.setAutoLoadMore(false);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //声明mRefreshLayout的FooterView样式
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setEnableRefresh(false);

    }

    /**
     * Registers this activity for each EventCenter source it handles; onDestroy removes the same
     * set. It then shows cached schools, or the no-school panel, and asks the server for schools.
     * Next it creates the four adapters, the pinyin parser and the click, swipe-menu and load-more
     * handlers. The cache task started here checks mSchoolAdapter for null, because the adapters
     * are created after the task starts.
     */
    @Override
    public void initData() {
        getLeftImg();
        //设置对接event监听
        EventCenter.addEventUpdateListener(Source.CONTACT_SCHOOL_UPDATE, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CLASS_UPDATE, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_USER_UPDATE, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CHANNEL_UPDATE, this);
        EventCenter.addEventUpdateListener(Source.PLUS_MIX_ROSTER, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CLICK, this);
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_NO_DATA, this);
        //服务器连接变更
        EventCenter.addEventUpdateListener(Source.CONNECT_STATUS_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
        //退出团队成功
        EventCenter.addEventUpdateListener(Source.QUIT_CLASS_SUCCESS, this);
        mQuitClassParse = QuitClassParse.getInstance(this);
        // A user level of 1 shows the no-school panel directly and skips the cache read. The
        // server request on the following line still goes out, and a later CONTACT_SCHOOL_UPDATE
        // can still fill the list.
        if (MyUserUtil.getUserLevel() == 1) {
            ll_loading.setVisibility(View.GONE);
            contact_ll.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            swipeMenuListView.setVisibility(View.GONE);
            ll_noData.setVisibility(View.VISIBLE);
            noDataTextView.setText(getResources().getString(R.string.contants_no_school));
        } else {
            getSchoolListFromDao(false);
        }
        mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
        mSchoolAdapter = new ContactSchoolAdapter(this);
        mSchoolAdapter.OnSchoolSelectListener(this);

        mClassAdapter = new ContactClassAdapter(this);
        mClassAdapter.OnClassClickListener(this);

        mUserAdapter = new ContactUserAdapter(this);
        mUserAdapter.OnUserSelectListener(this);

        mChannelAdapter = new ContactChannelAdapter(this);

        characterParser = CharacterParser.getInstance();

        // mListView positions are reduced by one before indexing the adapter list, so row 0 of the
        // view maps to no item. For example, position 3 selects adapter item 2. Class rows are
        // handled by swipeMenuListView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentContactType == CONTACT_TYPE_SCHOOL) {
                    if (ll_loading.getVisibility() == View.GONE) {
                        ll_loading.setVisibility(View.VISIBLE);
                        contact_ll.setVisibility(View.GONE);
                    }
                    // Choosing a school stores its id in MyUserUtil, which the retry and back
                    // paths read, and moves to the class level. It shows cached classes first,
                    // then asks the server for fresh ones.
                    mSchoolModel = mSchoolAdapter.getList().get(position - 1);
                    MyUserUtil.setContactSchoolId(mSchoolModel.getSchoolId());
                    isReadySetAdapter = false;
                    currentContactType = CONTACT_TYPE_CLASS;
                    getClassListFromDao(mSchoolModel.getSchoolId(), false);
                    mContactManager.getContactClassList(mSchoolModel.getSchoolId(), GlobalVar.CONTACT_GET_CLASS_LIST);
                } else if (currentContactType == CONTACT_TYPE_CLASS) {
                    // 班级列表的点击由 swipeMenuListView 处理
                } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                    // A channel tap opens a chat straight away, with an AD audience and the
                    // channel id as both the target id and the audience id.
                    mChannelModel = mChannelAdapter.getList().get(position - 1);
                    MsgItem item = new MsgItem();
                    item.setAudienceType(AudienceType.AUDIENCE_AD);
                    item.setGroupType(GroupType.AD);
                    item.setName(mChannelModel.getChannelName());
                    item.setAudienceId(String.valueOf(mChannelModel.getChannelId()));
                    item.setToId(String.valueOf(mChannelModel.getChannelId()));
                    startIntent(item);
                } else if (currentContactType == CONTACT_TYPE_USER) {
                    // Tapping a user looks up the full row by id, makes that user the only
                    // selection and sends. Because exactly one user is selected, createAndSendMsg
                    // opens a one-to-one chat.
                    ContactUserModelV2 contactUserModelV2 = mUserAdapter.getList().get(position - 1);
                    ContactUserModel contactUserModel = mContactManager.getContactUserFromDao(contactUserModelV2.getUserId());
                    sendUserList.clear();
                    sendUserList.add(contactUserModel);
                    createAndSendMsg();
                }
            }
        });

        // Unlike mListView, swipeMenuListView positions index the class adapter list directly,
        // with no offset. Only the class level reacts; the tap moves on to that class's users,
        // cached rows first.
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentContactType == CONTACT_TYPE_CLASS) {
                    if (ll_loading.getVisibility() == View.GONE) {
                        ll_loading.setVisibility(View.VISIBLE);
                        contact_ll.setVisibility(View.GONE);
                    }
                    mClassModel = mClassAdapter.getList().get(position);
                    MyUserUtil.setContactClassId(mClassModel.getClassId());
                    isReadySetAdapter = false;
                    currentContactType = CONTACT_TYPE_USER;
                    getUserListFromDao(mClassModel.getClassId(), 0, false);
                    mContactManager.getContactUserList(mClassModel.getClassId(), GlobalVar.CONTACT_GET_USER_LIST, true);
                }
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "quit class" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                openItem.setWidth(Util4PullToRefresh.dip2px(ContactActivity.this, 90));
                // set item title
                openItem.setTitle("退出班级");
                // set item title fontsize
                openItem.setTitleSize(14);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(menuCreator);
        // Sends the quit request for the swiped class when connected. The adapter row is only
        // removed later, in the QUIT_CLASS_SUCCESS handler.
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (Client.getInstance().isConnection()) {
                    mClassModel = mClassAdapter.getList().get(position);
                    mQuitClassParse.quitClass(mClassModel.getClassId());
                } else {
                    T.showShort(ContactActivity.this, "服务器连接异常,请稍后重试");
                }
                return false;
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Once load-more is finished, this only closes the footer after 2000 ms. Only
                // the not-finished state starts an actual load.
                if (refreshlayout.isLoadmoreFinished()) {
                    refreshlayout.finishLoadmore(2000);
                } else {
                    // With a network at the user level, the next page is asked from the server
                    // without clearing the list. At other levels it only ends MyListView's
                    // load-more state. Offline at the user level, it reads cached rows starting at
                    // the current count; for example, with 65 users held, the read starts at 65.
                    if (NetUtils.isNetworkAvailable(ContactActivity.this)) {
                        if (currentContactType == CONTACT_TYPE_USER) {
                            mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.REFRESH_GET_USER_LIST, false);
                        } else {
                            mListView.onLoadMoreComplete();
                        }
                    } else {
                        if (currentContactType == CONTACT_TYPE_USER) {
                            getUserListFromDao(MyUserUtil.getContactClassId(), contactUserList.size(), false);
                        }
                    }
                    // The footer closes 2000 ms later whether or not any rows have arrived. New
                    // rows are added on their own once the update event or the cache task
                    // finishes.
                    refreshlayout.finishLoadmore(2000);
                }
            }
        });

    }

    /**
     * Pull-to-refresh handler. It empties the current level's master list and asks the server
     * again with the REFRESH_* request codes. With no network it shows only a toast and keeps the
     * current list. The new rows come back through update() and the loaders.
     */
    @Override
    public void onRefresh() {
        //加载最新数据
        if (NetUtils.isNetworkAvailable(ContactActivity.this)) {
            if (currentContactType == CONTACT_TYPE_SCHOOL) {
                contactSchoolList.clear();
                mContactManager.getContactSchoolList(GlobalVar.REFRESH_GET_SCHOOL_LIST);
            } else if (currentContactType == CONTACT_TYPE_CLASS) {
                contactClassList.clear();
                mContactManager.getContactClassList(MyUserUtil.getContactSchoolId(), GlobalVar.REFRESH_GET_CLASS_LIST);
            } else if (currentContactType == CONTACT_TYPE_USER) {
                contactUserList.clear();
                mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.REFRESH_GET_USER_LIST, true);
            } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                contactChannelList.clear();
                //从学校列表更新频道列表
                if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                    mContactManager.getContactChannelList(0);
                } else {
                    //从班级列表更新频道列表
                    mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                }
            }
        } else {
            T.showShort(ContactActivity.this, getString(R.string.connect_server_string));
        }

    }

    /**
     * Does the same paging as the footer's not-finished branch. It acts only at the user level,
     * from the server when online and from the cache at the current offset when offline.
     */
    @Override
    public void onLoadMore() {
        if (NetUtils.isNetworkAvailable(ContactActivity.this)) {
            if (currentContactType == CONTACT_TYPE_USER) {
                mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.REFRESH_GET_USER_LIST, false);
            }
        } else {
            if (currentContactType == CONTACT_TYPE_USER) {
                getUserListFromDao(MyUserUtil.getContactClassId(), contactUserList.size(), false);
            }
        }
    }

    /**
     * Dispatches EventCenter events by id. The panel changes and the class-row removal are posted
     * through runOnUiThread. The list-update cases start loader AsyncTasks, which merge on the
     * main thread in onPostExecute.
     */
    @Override
    public void update(Event event) {
        Log.e("event_id", "++++++++" + event.getId());
        switch (event.getId()) {
            case Source.CONNECT_STATUS_CHANGE:
                Log.e(TAG, "CONNECT_STATUS_CHANGE" + "------------------------" + "currentContactType==" + currentContactType + "contactUserList.size()===" + contactUserList.size());
                // On a connection failure the load-fail panel appears only if the current level's
                // list is empty. Rows already shown stay in place.
                int connectResult = (Integer) event.getObject();
                if (connectResult == Source.CONNECT_FAIL) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentContactType == CONTACT_TYPE_SCHOOL) {
                                if (contactSchoolList.size() == 0) {
                                    ll_loadFail.setVisibility(View.VISIBLE);
                                    contact_ll.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                    ll_loading.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                    swipeMenuListView.setVisibility(View.GONE);
                                }
                            } else if (currentContactType == CONTACT_TYPE_CLASS) {
                                if (contactClassList.size() == 0) {
                                    ll_loadFail.setVisibility(View.VISIBLE);
                                    contact_ll.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                    ll_loading.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                    swipeMenuListView.setVisibility(View.GONE);
                                }
                            } else if (currentContactType == CONTACT_TYPE_USER) {
                                if (contactUserList.size() == 0) {
                                    ll_loadFail.setVisibility(View.VISIBLE);
                                    contact_ll.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                    ll_loading.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                    swipeMenuListView.setVisibility(View.GONE);
                                }
                            } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                                if (contactChannelList.size() == 0) {
                                    ll_loadFail.setVisibility(View.VISIBLE);
                                    contact_ll.setVisibility(View.VISIBLE);
                                    ll_noData.setVisibility(View.GONE);
                                    ll_loading.setVisibility(View.GONE);
                                    mListView.setVisibility(View.GONE);
                                    swipeMenuListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                break;
            // RESEND_FILE applies the same rule as a connection failure: show the load-fail panel
            // only when the current level has no rows. The event's payload is not read.
            case Source.RESEND_FILE:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "RESEND_FILE" + "=========================================" + "currentContactType==" + currentContactType + "contactUserList.size()===" + contactUserList.size());
                        if (currentContactType == CONTACT_TYPE_SCHOOL) {
                            if (contactSchoolList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                swipeMenuListView.setVisibility(View.GONE);
                            }
                        } else if (currentContactType == CONTACT_TYPE_CLASS) {
                            if (contactClassList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                swipeMenuListView.setVisibility(View.GONE);
                            }
                        } else if (currentContactType == CONTACT_TYPE_USER) {
                            if (contactUserList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                swipeMenuListView.setVisibility(View.GONE);
                            }
                        } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                            if (contactChannelList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                swipeMenuListView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;
            // Shows the no-data panel with a message for the current level, whether or not the
            // list already holds rows.
            case Source.CONTACT_NO_DATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentContactType == CONTACT_TYPE_SCHOOL) {
                            ll_loading.setVisibility(View.GONE);
                            contact_ll.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            swipeMenuListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_school));
                        } else if (currentContactType == CONTACT_TYPE_CLASS) {
                            ll_loading.setVisibility(View.GONE);
                            contact_ll.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            swipeMenuListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_class));
                        } else if (currentContactType == CONTACT_TYPE_USER) {
                            ll_loading.setVisibility(View.GONE);
                            contact_ll.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            swipeMenuListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_user));
                        } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                            ll_loading.setVisibility(View.GONE);
                            contact_ll.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            swipeMenuListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_channel));
                        }
                    }
                });
                break;
            // Ticks the contacts already present in a message. Each sub-item's toId is parsed as
            // an int and compared with the loaded user ids. Every match is added to sendUserList
            // and checked. A toId that is not numeric makes Integer.parseInt throw.
            case Source.PLUS_MIX_ROSTER:
                // 勾选消息中已有的联系人
                for (MsgItem item : ((MsgItem) event.getObject()).getListItem()) {
                    for (ContactUserModelV2 userModel : contactUserList) {
                        if (Integer.parseInt(item.getToId()) == userModel.getUserId()) {
                            ContactUserModel contactUserModel = mContactManager.getContactUserFromDao(userModel.getUserId());
                            sendUserList.add(contactUserModel);
                            userModel.setChecked(true);
                        }
                    }
                }
                // If select-all was the last state chosen, the title switches back to "取消" so that
                // it matches the restored ticks.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAllSelected2Plus) {
                            isAllSelected = true;
                            titleRightText.setText("取消");
                        }
                    }
                });
                mUserAdapter.notifyDataSetChanged();
                break;
            // Rebuilds the title bar for the current level and attaches the back-button handler
            // again.
            case Source.CONTACT_CLICK:
                Log.e(TAG, "TYPE----------" + currentContactType);
                setContactTitle(1);
                setBackClickListener();
                break;
            // Only acts while schools are shown. When there is no payload, a new
            // ContactCallBackModel is used. getSchoolListFromDao(true) clears the list again
            // before merging, so the cache read replaces the list.
            case Source.CONTACT_SCHOOL_UPDATE:
                if (currentContactType == CONTACT_TYPE_SCHOOL) {
                    ContactCallBackModel model = new ContactCallBackModel();
                    if (event.getObject() != null) {
                        model = (ContactCallBackModel) event.getObject();
                    }
                    if (model.isNeedClearList()) {
                        contactSchoolList.clear();
                    }
                    getSchoolListFromDao(true);
                }
                break;
            case Source.CONTACT_CLASS_UPDATE:
                if (currentContactType == CONTACT_TYPE_CLASS) {
                    ContactCallBackModel model = new ContactCallBackModel();
                    if (event.getObject() != null) {
                        model = (ContactCallBackModel) event.getObject();
                    }
                    if (model.isNeedClearList()) {
                        contactClassList.clear();
                    }
                    // The cache reload uses mSchoolModel's id rather than the stored contact
                    // school id, so it needs a school to have been tapped.
                    getClassListFromDao(mSchoolModel.getSchoolId(), true);
                }
                break;
            case Source.CONTACT_USER_UPDATE:
                if (currentContactType == CONTACT_TYPE_USER) {
                    ContactCallBackModel model = new ContactCallBackModel();
                    if (event.getObject() != null) {
                        model = (ContactCallBackModel) event.getObject();
                    }
                    if (model.isNeedClearList()) {
                        contactUserList.clear();
                    }
                    // If the list is empty, it loads the first cached page from offset 0 as a
                    // refresh. Otherwise it adds the next page after the rows already held. For
                    // example, with 65 held, it reads from 65 and merges by user id.
                    if (contactUserList.size() == 0) {
                        getUserListFromDao(mClassModel.getClassId(), 0, true);
                    } else {
                        getUserListFromDao(mClassModel.getClassId(), contactUserList.size(), false);
                    }
                }
                break;
            case Source.CONTACT_CHANNEL_UPDATE:
                if (currentContactType == CONTACT_TYPE_CHANNEL) {
                    // The payload is the channel query key, either 0 or a school id. It defaults
                    // to 0 when the event carries nothing.
                    int channelFrom = 0;
                    if (event.getObject() != null) {
                        channelFrom = (int) event.getObject();
                    }
                    getChannelListFromDao(channelFrom, true);
                }
                break;
            // The payload is the id of the class that was left. The matching row is looked up in
            // the class adapter's list and removed. Nothing changes if no row matches.
            case Source.QUIT_CLASS_SUCCESS:
                final int classId = (int) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int position = -1;
                        for (int i = 0; i < mClassAdapter.getList().size(); i++) {
                            if (classId == mClassAdapter.getList().get(i).getClassId()) {
                                position = i;
                                break;
                            }
                        }
                        if (position != -1) {
                            mClassAdapter.getList().remove(position);
                            mClassAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Refuses to send when nothing is selected, or when the user level has no user selected. At
     * the class level it sends to the first selected class. At the user level, one user gives a
     * one-to-one chat and several users give a mixed group carrying the member list. sendMsg then
     * decides between forwarding and opening a chat.
     */
    public void createAndSendMsg() {
        MsgItem item = new MsgItem();
        if ((sendClassList.size() == 0 && sendUserList.size() == 0)
                || (currentContactType == CONTACT_TYPE_USER && sendUserList.size() == 0)) {
            T.showShort(this, getString(R.string.select_contant));
        } else {
            if (currentContactType == CONTACT_TYPE_CLASS) {
                item = setIntentMsgItem(null, sendClassList.get(0), AudienceType.GROUP, null, false, null);
            } else if (currentContactType == CONTACT_TYPE_USER) {
                item = sendUserList.size() == 1 ? setIntentMsgItem(sendUserList.get(0), null, AudienceType.SINGLE, null, false, null) :
                        setIntentMsgItem(null, null, AudienceType.GROUP, contactUserModelToMsgItem(sendUserList), true, null);
            }
            sendMsg(item);
        }
    }

    /**
     * In forward mode it first clears the flag, then forwards mTransmitMsgItem to the chosen
     * target on a new thread. It goes back at once without waiting for the send. Otherwise it
     * opens the chat, clears the search and resets the select-all title.
     */
    private void sendMsg(final MsgItem intentMsgItem) {
        if (isTransmit) {
            isTransmit = false;
            if (mTransmitMsgItem != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.getInstance(ContactActivity.this).sendTansmitMsg
                                (mTransmitMsgItem, intentMsgItem);
                    }
                }).start();
            }
            onBackPressed();
        } else {
            startIntent(intentMsgItem);
            if (mClearEditText.getText() != null) {
                mClearEditText.setText("");
            }
            if (isAllSelected) {
                isAllSelected = false;
                titleRightText.setText("全选");
            }
        }
    }

    /**
     * Builds the chat target in one of three shapes: a mixed group from a member list, a class
     * group, or a single user. The sender id always comes from MyUserUtil. For a mixed group with
     * members 12 "A" and 34 "B", toId and audienceId are both "12,34" and name is "A,B".
     * createAndSendMsg always passes null for groupIdList, so its calls never set a group id list.
     */
    private MsgItem setIntentMsgItem(ContactUserModel userModel, ContactClassModel classModel, AudienceType audienceType, List<MsgItem> list, boolean listVisible, List<Integer> groupIdList) {
        MsgItem item = new MsgItem();
        item.setFromId(MyUserUtil.getUserId());
        if (audienceType == AudienceType.GROUP) {
            item.setAudienceType(audienceType);
            if (listVisible) {
                StringBuilder toIdBuild = new StringBuilder();
                StringBuilder toNameBuild = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    MsgItem itemMsg = list.get(i);
                    toIdBuild.append(itemMsg.getToId());
                    toNameBuild.append(itemMsg.getName());
                    if (i != list.size() - 1) {
                        toIdBuild.append(",");
                        toNameBuild.append(",");
                    }
                }
                item.setName(toNameBuild.toString());
                item.setToId(toIdBuild.toString());
                item.setAudienceId(toIdBuild.toString());
                item.setGroupType(GroupType.MIX);
                item.setListItem(list);
                if (groupIdList != null) {
                    item.setGroupIdList(groupIdList);
                }
            } else {
                // For a class target the group type comes from the class's own type value. The
                // class id serves as both the target id and the audience id.
                item.setGroupType(GroupType.getType(classModel.getClassType()));
                item.setToId(String.valueOf(classModel.getClassId()));
                item.setAudienceId(String.valueOf(classModel.getClassId()));
                item.setName(classModel.getClassName());
            }
        } else {
            item.setToId(String.valueOf(userModel.getUserId()));
            item.setAudienceId(String.valueOf(userModel.getUserId()));
            item.setName(userModel.getUserName());
            item.setAvaterUrl(userModel.getIconUrl());
            item.setAudienceType(audienceType);
        }
        return item;
    }

    /**
     * Turns users into member items for a mixed group. Each item gets the user's id, name and
     * avatar, plus the contact class id stored in MyUserUtil as its group id.
     */
    private List<MsgItem> contactUserModelToMsgItem(List<ContactUserModel> list) {
        List<MsgItem> msgItemList = new ArrayList<MsgItem>();
        for (ContactUserModel userModel : list) {
            MsgItem item = new MsgItem();
            item.setToId(String.valueOf(userModel.getUserId()));
            item.setName(userModel.getUserName());
            item.setAvaterUrl(userModel.getIconUrl());
            item.setGroupId(MyUserUtil.getContactClassId());
            msgItemList.add(item);
        }
        return msgItemList;
    }

    /**
     * Stamps the current time on the item, marks the launch as coming from contacts and clears the
     * current level's selection and ticks before starting ChatActivity, so returning shows nothing
     * selected. A channel tap matches neither branch and starts the chat without clearing
     * anything.
     */
    private void startIntent(MsgItem item) {
        Intent intent = new Intent(this, ChatActivity.class);
        item.setMsgTime(System.currentTimeMillis());
        intent.putExtra("msgItem", item);
        intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
        if (currentContactType == CONTACT_TYPE_CLASS) {
            sendClassList.clear();
            for (ContactClassModel classModel : contactClassList) {
                classModel.setChecked(false);
            }
            mClassAdapter.notifyDataSetChanged();
        } else if (currentContactType == CONTACT_TYPE_USER) {
            sendUserList.clear();
            for (ContactUserModelV2 userModel : contactUserList) {
                userModel.setChecked(false);
            }
            mUserAdapter.notifyDataSetChanged();
        }
        startActivity(intent);
    }

    /**
     * Reads the cached schools in the background and merges them on the main thread. synchronized
     * only guards starting the task, not the merge. isRefresh clears the list first. Each result
     * row either replaces the entry with the same school id in place or is appended. For example,
     * held [5, 7] plus result [7, 9] gives [5, 7 (new), 9].
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized void getSchoolListFromDao(final boolean isRefresh) {
        AsyncTask<String, Integer, List<ContactSchoolModel>> task = new AsyncTask<String, Integer, List<ContactSchoolModel>>() {

            @Override
            protected List<ContactSchoolModel> doInBackground(String... arg0) {
                return mContactManager.getContactSchoolListFromDao();
            }

            @Override
            protected void onPostExecute(List<ContactSchoolModel> result) {
                super.onPostExecute(result);
                // A null result, or an adapter already set to null by onDestroy, ends the callback
                // before any state or view is touched.
                if (result == null || mSchoolAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    contactSchoolList.clear();
                }
                // If the result is empty, the views change only when this was a refresh and the
                // list is now empty; in that case the no-school panel is shown. Otherwise the
                // current display stays as it is.
                if (result.size() != 0) {
                    for (ContactSchoolModel schoolModel : result) {
                        if (contactSchoolList.size() != 0) {
                            boolean isExist = false;
                            int position = 0;
                            for (int i = 0; i < contactSchoolList.size(); i++) {
                                if (schoolModel.getSchoolId() == contactSchoolList.get(i).getSchoolId()) {
                                    isExist = true;
                                    position = i;
                                    break;
                                }
                            }
                            if (!isExist) {
                                contactSchoolList.add(schoolModel);
                            } else {
                                contactSchoolList.set(position, schoolModel);
                            }
                        } else {
                            contactSchoolList.add(schoolModel);
                        }
                    }
                    // The adapter always gets the master list. It is attached to mListView only
                    // the first time after a level change, as tracked by isReadySetAdapter.
                    mSchoolAdapter.setList(contactSchoolList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mSchoolAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE) {
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                } else if (isRefresh && contactSchoolList.size() == 0) {
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    ll_loadFail.setVisibility(View.GONE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_school));
                }
                // Sets the level to schools whenever the callback gets past the null check, even
                // if the user has moved since the task started, and redraws the title to match.
                currentContactType = CONTACT_TYPE_SCHOOL;
                setContactTitle(2);
            }
        };
        task.execute();
    }

    /**
     * Same merge as the school loader, keyed by class id and filtered by the given school id. It
     * shows swipeMenuListView in place of mListView and finally sets the level to classes.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized void getClassListFromDao(final int schoolId, final boolean isRefresh) {
        AsyncTask<String, Integer, List<ContactClassModel>> task = new AsyncTask<String, Integer, List<ContactClassModel>>() {

            @Override
            protected List<ContactClassModel> doInBackground(String... arg0) {
                return mContactManager.getContactClassListFromDao(schoolId);
            }

            @Override
            protected void onPostExecute(List<ContactClassModel> result) {
                super.onPostExecute(result);
                Log.e(TAG, "result=======" + result);
                if (result == null || mClassAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    contactClassList.clear();
                }
                if (result.size() != 0) {
                    for (ContactClassModel classModel : result) {
                        if (contactClassList.size() != 0) {
                            boolean isExist = false;
                            int position = 0;
                            for (int i = 0; i < contactClassList.size(); i++) {
                                if (classModel.getClassId() == contactClassList.get(i).getClassId()) {
                                    isExist = true;
                                    position = i;
                                    break;
                                }
                            }
                            if (!isExist) {
                                contactClassList.add(classModel);
                            } else {
                                contactClassList.set(position, classModel);
                            }
                        } else {
                            contactClassList.add(classModel);
                        }
                    }
                    mClassAdapter.setList(contactClassList);
                    if (!isReadySetAdapter) {
                        swipeMenuListView.setAdapter(mClassAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE) {
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.GONE);
                    swipeMenuListView.setVisibility(View.VISIBLE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                } else if (isRefresh && contactClassList.size() == 0) {
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    ll_loadFail.setVisibility(View.GONE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_class));
                }
                currentContactType = CONTACT_TYPE_CLASS;
                setContactTitle(3);
            }
        };
        task.execute();
    }

    /**
     * Loads one page of the class's cached users, starting at offset startNum, with 65 passed as
     * the page argument. Merge and display follow the school loader, keyed by user id. Paging
     * callers pass contactUserList.size() so the page continues after the rows already held.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized void getUserListFromDao(final int classId, final int startNum, final boolean isRefresh) {
        AsyncTask<String, Integer, List<ContactUserModelV2>> task = new AsyncTask<String, Integer, List<ContactUserModelV2>>() {

            @Override
            protected List<ContactUserModelV2> doInBackground(String... arg0) {
                return mContactManager.getContactUserListFromDao(classId, startNum, 65);
            }

            @Override
            protected void onPostExecute(List<ContactUserModelV2> result) {
                super.onPostExecute(result);
                Log.e(TAG, "contactUserList==========" + result);
                if (result == null || mUserAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    contactUserList.clear();
                }
                if (result.size() != 0) {
                    for (ContactUserModelV2 userModel : result) {
                        if (contactUserList.size() != 0) {
                            boolean isExist = false;
                            int position = 0;
                            for (int i = 0; i < contactUserList.size(); i++) {
                                if (userModel.getUserId() == contactUserList.get(i).getUserId()) {
                                    isExist = true;
                                    position = i;
                                    break;
                                }
                            }
                            if (!isExist) {
                                contactUserList.add(userModel);
                            } else {
                                contactUserList.set(position, userModel);
                            }
                        } else {
                            contactUserList.add(userModel);
                        }
                    }
                    mUserAdapter.setList(contactUserList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mUserAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE) {
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                } else if (isRefresh && contactUserList.size() == 0) {
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    ll_loadFail.setVisibility(View.GONE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_user));
                }
                currentContactType = CONTACT_TYPE_USER;
                setContactTitle(4);
            }
        };
        task.execute();
    }

    /**
     * Same merge as the school loader, keyed by channel id, for the given query key (0 or a school
     * id). It finally sets the level to channels.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized void getChannelListFromDao(final int schoolId, final boolean isRefresh) {
        AsyncTask<String, Integer, List<ContactChannelModel>> task = new AsyncTask<String, Integer, List<ContactChannelModel>>() {

            @Override
            protected List<ContactChannelModel> doInBackground(String... arg0) {
                return mContactManager.getContactChannelListFromDao(schoolId);
            }

            @Override
            protected void onPostExecute(List<ContactChannelModel> result) {
                super.onPostExecute(result);
                if (result == null || mChannelAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    contactChannelList.clear();
                }
                Log.e(TAG, "result.size===" + result.size() + "contactChannelList.size" + contactChannelList.size());
                if (result.size() != 0) {
                    for (ContactChannelModel channelModel : result) {
                        Log.e(TAG, "ChannelName===" + channelModel.getChannelName());
                        if (contactChannelList.size() != 0) {
                            boolean isExist = false;
                            int position = 0;
                            for (int i = 0; i < contactChannelList.size(); i++) {
                                if (channelModel.getChannelId() == contactChannelList.get(i).getChannelId()) {
                                    isExist = true;
                                    position = i;
                                    break;
                                }
                            }
                            if (!isExist) {
                                contactChannelList.add(channelModel);
                            } else {
                                contactChannelList.set(position, channelModel);
                            }
                        } else {
                            contactChannelList.add(channelModel);
                        }
                    }
                    mChannelAdapter.setList(contactChannelList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mChannelAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE) {
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                } else if (isRefresh && contactChannelList.size() == 0) {
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    swipeMenuListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    ll_loadFail.setVisibility(View.GONE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_channel));
                }
                currentContactType = CONTACT_TYPE_CHANNEL;
                setContactTitle(5);
            }
        };
        task.execute();
    }

    /**
     * Sets the title bar for currentContactType; the argument is only logged. The class level
     * shows the school name from mSchoolModel and the user level shows the class name from
     * mClassModel, so both need the matching tap first. The channel row reads "服务频道" at the school
     * level and "校园频道" at the class level, and is hidden at the user and channel levels.
     */
    public void setContactTitle(int from) {
        Log.e(TAG, "from====" + from);
        if (currentContactType == CONTACT_TYPE_SCHOOL) {
            backImage.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
            mRlChannel.setVisibility(View.VISIBLE);
            tvChannel.setText("服务频道");
            ivChannel.setImageResource(R.drawable.channel_layout_icon);
            setTitleText("通讯录");
        } else if (currentContactType == CONTACT_TYPE_CLASS) {
            mRlChannel.setVisibility(View.VISIBLE);
            tvChannel.setText("校园频道");
            ivChannel.setImageResource(R.drawable.school_channel_icon);
            if (0 == (MyUserUtil.getUserPrivileges() & 8))
                sendImage.setVisibility(View.GONE);
            else
                sendImage.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            setTitleText(mSchoolModel.getSchoolName());
        } else if (currentContactType == CONTACT_TYPE_USER) {
            backImage.setVisibility(View.VISIBLE);
            if (0 == (MyUserUtil.getUserPrivileges() & 8))
                sendImage.setVisibility(View.GONE);
            else
                sendImage.setVisibility(View.VISIBLE);
            mRlChannel.setVisibility(View.GONE);
            setTitleText(mClassModel.getClassName());
        } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
            backImage.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
            mRlChannel.setVisibility(View.GONE);
            if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                setTitleText("服务频道");
            } else {
                setTitleText("校园频道");
            }
        }
    }

    /**
     * Goes up one level when the back image is tapped, and leaves the activity at the school
     * level. The steps match onKeyDown's, so the two should be changed together. The level is
     * switched before the search box is cleared; if the text actually changes, findWhat then
     * restores the new level's full master list.
     */
    public void setBackClickListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentContactType == CONTACT_TYPE_SCHOOL) {
                    onBackPressed();
                } else if (currentContactType == CONTACT_TYPE_CLASS) {
                    currentContactType = CONTACT_TYPE_SCHOOL;
                    contactClassList.clear();
                    sendClassList.clear();
                    searchWord = "";
                    mClearEditText.setText(searchWord);
                    isReadySetAdapter = false;
                    getSchoolListFromDao(false);
                    setContactTitle(6);
                } else if (currentContactType == CONTACT_TYPE_USER) {
                    currentContactType = CONTACT_TYPE_CLASS;
                    contactUserList.clear();
                    sendUserList.clear();
                    searchWord = "";
                    mClearEditText.setText(searchWord);
                    isReadySetAdapter = false;
                    // Going back from users to classes reloads classes for the school id stored in
                    // MyUserUtil, which was set by the earlier school tap.
                    getClassListFromDao(MyUserUtil.getContactSchoolId(), false);
                    setContactTitle(7);
                } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                    contactChannelList.clear();
                    searchWord = "";
                    mClearEditText.setText(searchWord);
                    // The channel list returns to the level it was opened from. For example,
                    // channelListFrom = 2 reloads the classes of the stored school.
                    if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                        isReadySetAdapter = false;
                        currentContactType = CONTACT_TYPE_SCHOOL;
                        getSchoolListFromDao(false);
                        setContactTitle(8);
                    } else {
                        currentContactType = CONTACT_TYPE_CLASS;
                        isReadySetAdapter = false;
                        getClassListFromDao(MyUserUtil.getContactSchoolId(), false);
                        setContactTitle(9);
                    }
                }

            }
        });
    }

    /**
     * Toggles select-all on the right title text. Each call empties sendUserList first and then
     * either unticks everything or adds every user in the adapter's current list. Because the
     * adapter is then reset to the full contactUserList, selecting while filtered to 3 of 20 users
     * selects those 3 and shows all 20 with only those 3 ticked.
     */
    public void setAllSelectClickListener() {
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserList.clear();
                if (isAllSelected) {
                    isAllSelected = false;
                    isAllSelected2Plus = false;
                    titleRightText.setText("全选");
                    for (ContactUserModelV2 userModel : mUserAdapter.getList()) {
                        userModel.setChecked(false);
                    }
                } else {
                    isAllSelected = true;
                    isAllSelected2Plus = true;
                    titleRightText.setText("取消");
                    for (ContactUserModelV2 userModel : mUserAdapter.getList()) {
                        ContactUserModel contactUserModel = mContactManager.getContactUserFromDao(userModel.getUserId());
                        sendUserList.add(contactUserModel);
                        userModel.setChecked(true);
                    }
                }
                mUserAdapter.setList(contactUserList);
            }
        });
    }

    /**
     * Filters the current level's master list by name. A row matches if its name contains the
     * query or if characterParser's spelling of the name starts with it; both tests are
     * case-sensitive. Rows with a null name never match. An empty query shows the search hint
     * again and restores the full list.
     */
    private void findWhat(String name) {
        if (currentContactType == CONTACT_TYPE_SCHOOL) {
            List<ContactSchoolModel> filterDateList = new ArrayList<ContactSchoolModel>();
            if (TextUtils.isEmpty(name)) {
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                // For an empty query the master list itself is given to the adapter, not a copy,
                // so later merges into it show up directly.
                filterDateList = contactSchoolList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                filterDateList.clear();
                for (ContactSchoolModel schoolModel : contactSchoolList) {
                    String schoolName = schoolModel.getSchoolName();
                    Log.e(TAG, schoolName + "name为空么" + name);
                    if (schoolName != null && (schoolName.indexOf(name) != -1 || characterParser
                            .getSelling(schoolName).startsWith(name))) {
                        if (!filterDateList.contains(schoolModel)) {
                            filterDateList.add(schoolModel);
                        }
                    }
                }
            }
            mSchoolAdapter.setList(filterDateList);
        } else if (currentContactType == CONTACT_TYPE_CLASS) {
            List<ContactClassModel> filterDateList = new ArrayList<ContactClassModel>();
            if (TextUtils.isEmpty(name)) {
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                filterDateList = contactClassList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                filterDateList.clear();
                for (ContactClassModel classModel : contactClassList) {
                    String className = classModel.getClassName();
                    Log.e(TAG, className + "name为空么" + name);
                    if (className != null && (className.indexOf(name) != -1 || characterParser
                            .getSelling(className).startsWith(name))) {
                        if (!filterDateList.contains(classModel)) {
                            filterDateList.add(classModel);
                        }
                    }
                }
            }
            mClassAdapter.setList(filterDateList);
        } else if (currentContactType == CONTACT_TYPE_USER) {
            List<ContactUserModelV2> filterDateList = new ArrayList<ContactUserModelV2>();
            if (TextUtils.isEmpty(name)) {
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                filterDateList = contactUserList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                filterDateList.clear();
                for (ContactUserModelV2 userModel : contactUserList) {
                    String userName = userModel.getUserName();
                    Log.e(TAG, userName + "name为空么" + name);
                    if (userName != null && (userName.indexOf(name) != -1 || characterParser
                            .getSelling(userName).startsWith(name))) {
                        if (!filterDateList.contains(userModel)) {
                            filterDateList.add(userModel);
                        }
                    }
                }
            }
            mUserAdapter.setList(filterDateList);
        } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
            List<ContactChannelModel> filterDateList = new ArrayList<ContactChannelModel>();
            if (TextUtils.isEmpty(name)) {
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                filterDateList = contactChannelList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                filterDateList.clear();
                for (ContactChannelModel channelModel : contactChannelList) {
                    String channelName = channelModel.getChannelName();
                    Log.e(TAG, channelName + "name为空么" + name);
                    if (channelName != null && (channelName.indexOf(name) != -1 || characterParser
                            .getSelling(channelName).startsWith(name))) {
                        if (!filterDateList.contains(channelModel)) {
                            filterDateList.add(channelModel);
                        }
                    }
                }
            }
            mChannelAdapter.setList(filterDateList);
        }
    }

    /**
     * School rows have no selection state kept here, so a selection change only redraws the list.
     */
    @Override
    public void onSchoolSelect(int position, boolean isChecked) {
        mSchoolAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps a single class selected. Checking a class unticks every other row and empties
     * sendClassList, so the add branch always runs and the list holds just that class. Unchecking
     * removes the entry with the same class id, if there is one.
     */
    @Override
    public void onClassClick(int position, boolean isChecked) {
        boolean isExist = false;
        ContactClassModel classModel = mClassAdapter.getList().get(position);
        boolean isSeleceted = isChecked;
        Log.e(TAG, "name===" + classModel.getClassName() + "isChecked===" + isChecked);
        if (isSeleceted) {
            sendClassList.clear();
            for (ContactClassModel selectedModel : mClassAdapter.getList()) {
                if (selectedModel.getClassId() != classModel.getClassId()) {
                    selectedModel.setChecked(false);
                }
            }
            if (sendClassList.size() != 0) {
                int i = 0;
                for (; i < sendClassList.size(); i++) {
                    if (sendClassList.get(i).getClassId() == classModel.getClassId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    sendClassList.add(classModel);
                }
            } else {
                sendClassList.add(classModel);
            }
        } else {
            int position2 = 0;
            if (sendClassList.size() != 0) {
                for (int i = 0; i < sendClassList.size(); i++) {
                    if (sendClassList.get(i).getClassId() == classModel.getClassId()) {
                        isExist = true;
                        position2 = i;
                        break;
                    }
                }
            }
            if (isExist) {
                sendClassList.remove(position2);
            }
        }
        mClassAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps several users selected, matched by user id. Checking adds the full cached row unless
     * that id is already in the list. Unchecking removes the first entry with that id. The cache
     * lookup comes first because both branches and the log read from it.
     */
    @Override
    public void onUserSelect(int position, boolean isChecked) {
        boolean isExist = false;
        ContactUserModelV2 userModelV2 = mUserAdapter.getList().get(position);
        ContactUserModel userModel = mContactManager.getContactUserFromDao(userModelV2.getUserId());
        boolean isSeleceted = isChecked;
        Log.e(TAG, "name===" + userModel.getUserName() + "isChecked===" + isChecked);
        if (isSeleceted) {
            Log.e(TAG, "isChecked===" + userModel.getUserName());
            if (sendUserList.size() != 0) {
                for (ContactUserModel selectedModel : sendUserList) {
                    if (selectedModel.getUserId() == userModel.getUserId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    Log.e(TAG, "sendUserList.add===" + userModel.getUserName());
                    sendUserList.add(userModel);
                }
            } else {
                sendUserList.add(userModel);
            }
        } else {
            int position2 = 0;
            if (sendUserList.size() != 0) {
                for (int i = 0; i < sendUserList.size(); i++) {
                    Log.e(TAG, "selectedModelname===" + sendUserList.get(i).getUserName() + "selectedModelid===" + sendUserList.get(i).getUserId() +
                            "userModelname===" + userModel.getUserName() + "userModelid===" + userModel.getUserId());
                    if (sendUserList.get(i).getUserId() == userModel.getUserId()) {
                        isExist = true;
                        position2 = i;
                        break;
                    }
                }
            }
            if (isExist) {
                sendUserList.remove(position2);
            }
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the saved search text back, which refilters through the TextWatcher, and reads forward
     * mode from the launch intent again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mClearEditText.setText(searchWord);
        initTransmitMsgItem();
    }

    /**
     * Reads forward mode from the intent that started the activity. Because that intent stays the
     * same, each resume after a finished forward can turn forward mode back on.
     */
    private void initTransmitMsgItem() {
        Intent intent = getIntent();
        if (intent != null) {
            int fromWhereToHomepage = getIntent().getIntExtra("fromWhereToHomepage", 0);
            // Only fromWhereToHomepage == HomePageActivity.FROM_CHAT_ACTIVITY turns on forward mode. The message to forward comes
            // from the MSG_ITEM_CONTACTS extra.
            if (fromWhereToHomepage == HomePageActivity.FROM_CHAT_ACTIVITY) {
                mTransmitMsgItem = (MsgItem) intent.getSerializableExtra(MSG_ITEM_CONTACTS);
                isTransmit = true;
                Log.e(TAG, "TYPE=======" + currentContactType);
            }
        }
    }

    /**
     * Handles the back key the same way as the back image: it goes up one level and leaves the
     * activity only from the school level. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentContactType == CONTACT_TYPE_SCHOOL) {
                onBackPressed();
            } else if (currentContactType == CONTACT_TYPE_CLASS) {
                currentContactType = CONTACT_TYPE_SCHOOL;
                contactClassList.clear();
                sendClassList.clear();
                searchWord = "";
                mClearEditText.setText(searchWord);
                isReadySetAdapter = false;
                getSchoolListFromDao(false);
                setContactTitle(6);
            } else if (currentContactType == CONTACT_TYPE_USER) {
                currentContactType = CONTACT_TYPE_CLASS;
                contactUserList.clear();
                sendUserList.clear();
                searchWord = "";
                mClearEditText.setText(searchWord);
                isReadySetAdapter = false;
                getClassListFromDao(MyUserUtil.getContactSchoolId(), false);
                setContactTitle(7);
            } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                contactChannelList.clear();
                searchWord = "";
                mClearEditText.setText(searchWord);
                if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL) {
                    isReadySetAdapter = false;
                    currentContactType = CONTACT_TYPE_SCHOOL;
                    getSchoolListFromDao(false);
                    setContactTitle(8);
                } else {
                    currentContactType = CONTACT_TYPE_CLASS;
                    isReadySetAdapter = false;
                    getClassListFromDao(MyUserUtil.getContactSchoolId(), false);
                    setContactTitle(9);
                }
            }
        }
        return false;
    }

    /**
     * Empties the master lists and sets the adapters and mListView to null, so any loader callback
     * still pending returns early on its null-adapter check. It then removes each EventCenter
     * listener that initData registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contactSchoolList != null) {
            contactSchoolList.clear();
        }

        if (contactClassList != null) {
            contactClassList.clear();
        }

        if (contactUserList != null) {
            contactUserList.clear();
        }

        if (contactChannelList != null) {
            contactChannelList.clear();
        }

        mSchoolAdapter = null;
        mClassAdapter = null;
        mUserAdapter = null;
        mChannelAdapter = null;
        mListView = null;
        //移除监听
        EventCenter.removeListener(Source.CONTACT_SCHOOL_UPDATE, this);
        EventCenter.removeListener(Source.CONTACT_CLASS_UPDATE, this);
        EventCenter.removeListener(Source.CONTACT_USER_UPDATE, this);
        EventCenter.removeListener(Source.CONTACT_CHANNEL_UPDATE, this);
        EventCenter.removeListener(Source.PLUS_MIX_ROSTER, this);
        EventCenter.removeListener(Source.CONTACT_CLICK, this);
        EventCenter.removeListener(Source.NET_ERROR, this);
        EventCenter.removeListener(Source.CONTACT_NO_DATA, this);
        //服务器连接变更
        EventCenter.removeListener(Source.CONNECT_STATUS_CHANGE, this);
        EventCenter.removeListener(Source.RESEND_FILE, this);
        //退出团队成功
        EventCenter.removeListener(Source.QUIT_CLASS_SUCCESS, this);
    }

}
