/*
 * Shows the communication tab: a fixed block of five system-message rows above a swipeable list of
 * recent chats, with a search box that filters both. Chats are loaded off the UI thread by
 * refreshLateLyListView into mMessageList, which the adapter, the search filter, swipe deletion
 * and the multicast result handling all read or replace. Events from EventCenter arrive in update
 * and are mostly posted to the UI thread. They reload the list, toggle the network-error and music
 * bars, refresh a system row, or apply multicast send results to memory and storage. Listeners are
 * added in onCreateView and removed again in onDestroy.
 */
package com.evtenor.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.CampaignListActivity;
import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.ContactActivity;
import com.evtenor.activity.JoinClass_Activity;
import com.evtenor.activity.MusicPlayActivity2;
import com.evtenor.activity.NotifyListActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.adapter.MessageListAdapter;
import com.evtenor.dao.ChannelUpdateDao;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SysMessageDao;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.music.MusicService;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Fragment
 */
public class MessageListFragment2 extends HFBaseFragment implements EventUpdateListener, View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private ChannelUpdateDao mChannelUpdateDao;
    private SysMessageDao mSysMessageDao;

    private View mLayoutNetError;
    private List<MsgItem> mMessageList;
    private SwipeMenuListView mListView;
    private MessageListAdapter mAdapter;
    private ScrollView scrollView;
    /**
     * X and Y of the last ACTION_DOWN on the chat list, in pixels relative to the list. Both are
     * reset to 0 on ACTION_UP and compared with the current point on each ACTION_MOVE.
     */
    private int localWigth = 0;
    private int localHeigth = 0;

    private ChatManager chatManger;
    private ITitleLayoutListener titleLayoutListener;
    private LinearLayout loadingLayout;
    private LinearLayout mLinSearch;
    private TextView mTextSearch;

    /**
     * Header icons: join_class opens JoinClass_Activity and tocontant opens ContactActivity, both
     * routed through onClick.
     */
    private ImageView join_class, tocontant;

    private TextView mBroadCastTitle, mBroadCastTime, mBroadCastCount;
    private TextView mActivityTitle, mActivityTime, mActivityCount;
    private TextView mKQTitle, mKQTime, mKQCount;
    private TextView mNewsTitle, mNewsTime, mNewsCount;
    private TextView mHomeWorkTitle, mHomeWorkTime, mHomeWorkCount;

    private LinearLayout mBroadCastLayout, mActivityLayout, mKQLayout, mNewsLayout, mHomeWorkLayout;
    private View mBroadCastLine, mActivityLine, mKQLine, mNewsLine, mHomeWorkLine;

    /**
     * Unread counts per system-message row, read from SysMessageDao by onResume and
     * fillDataMsgByType; a value of 0 hides that row's count badge.
     */
    private int mUnReadBCSysm, mUnReadAcSysm, mUnReadKQSysm, mUnReadNewsSysm, mUnReadHWSysm;

    /**
     * Latest stored message per system row, read in onResume; null leaves that row's title and
     * time text unchanged.
     */
    private SysMessageModel mBroadCastSysMessage, mActivitySysMessage, mKQSysMessage, mNewsSysMessage, mHomeWorkSysMessage;

    /**
     * Holds the last model received with a RECEIVE_SYS_MSG event.
     */
    private SysMessageModel mSysMessageModel;
    private CharacterParser characterParser;
    private ClearEditText mClearEditText;


    private LinearLayout musicLayout;
    private TextView musicNameTextView;
    private View mLayoutGreetings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before initData, because initData attaches the adapter and click
        // listeners to views that initViews looks up.
        View view = inflater.inflate(R.layout.communicate_message_list_fragment2, null);

        // Event ids are subscribed first; each id added here is removed again in onDestroy.
        registerListener();
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void initData() {
        chatManger = ChatManager.getInstance(getActivity());
        mChannelUpdateDao = DaoFactory.getmChannelUpdateDao(HFApplication.getContext());
        // mMessageList starts empty and the adapter is given that same object, so the list stays
        // blank until the background load in refreshLateLyListView replaces it.
        mMessageList = new ArrayList<MsgItem>();
        mAdapter = new MessageListAdapter(getActivity());
        mAdapter.setList((ArrayList<MsgItem>) mMessageList);
        mSysMessageDao = DaoFactory.getmSysMessageDao(getActivity());
        mListView.setAdapter(mAdapter);
        // Only starts the asynchronous load and returns before data arrives, so the log line below
        // runs before the list is filled.
        refreshLateLyListView();
        Log.e(TAG, "沟通中心加载完数据了");
        characterParser = CharacterParser.getInstance();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter position is shifted up by one here and back down by one in
                // startIntent, so tapping row 0 calls startIntent(1), which reads adapter item 0.
                startIntent(position + 1);
            }
        });

        //点击网络不可用
        mLayoutNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the network-error bar opens the system Settings screen.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        setOnTouchListener();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ITitleLayoutListener; any other activity fails here
        // with a ClassCastException whose message names that activity.
        try {
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleLayoutListener");
        }

    }

    /**
     * Title: startIntent
     * <p>
     * Description:打开单一通话界面
     *
     * @param position
     */

    private void startIntent(int position) {
        // Reads from the adapter, not from mMessageList, so while a search is active the tapped
        // row maps to the filtered list.
        MsgItem msgItem = (MsgItem) mAdapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("msgItem", msgItem);
        // The channel's new-message count is updated only when the sender id is present in the
        // channel table.
        if (mChannelUpdateDao.isInChannelIdTable(msgItem.getFromId())) {
            mChannelUpdateDao.updateChannelNewCount(msgItem.getFromId());
        }
        // Marks the launch as coming from the message list.
        intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_MSG_LIST);
        startActivity(intent);
    }


    @SuppressLint("StaticFieldLeak")
    private synchronized void refreshLateLyListView() {
        // Loads the chat list in doInBackground and swaps it in on the UI thread in onPostExecute.
        // The synchronized modifier covers only creating and starting the task, not the load or
        // the swap.
        new AsyncTask<String, Integer, List<MsgItem>>() {
            @Override
            protected List<MsgItem> doInBackground(String... arg0) {
                return chatManger.getMessageList();
            }

            @Override
            protected void onPostExecute(List<MsgItem> result) {
                super.onPostExecute(result);
                // A null result leaves the old list and the loading indicator in place.
                if (result == null) return;
                // The old list is emptied before the field is pointed at the result, and the
                // adapter is then pointed at the new list, so nothing on screen still shows the
                // cleared one.
                mMessageList.clear();
                mMessageList = result;
                // If onDestroy has already set mAdapter to null, a fresh adapter is built here
                // with the application context; it is not attached to any list view.
                if (mAdapter == null) {
                    mAdapter = new MessageListAdapter(HFApplication.getContext());
                }

                // The full list is shown without re-running the search filter; showMessageList is
                // the path that keeps a filter applied. getMessageList must return an ArrayList,
                // or this cast throws ClassCastException.
                mAdapter.setList((ArrayList<MsgItem>) mMessageList);
                // The loading indicator made visible in initViews is hidden only after a non-null
                // result arrives.
                loadingLayout.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                Log.e(TAG, "长度是" + mAdapter.getCount() + " " + result.size());
            }
        }.execute(new String[]{});
    }

    @Override
    public void initViews(View view) {
        mLayoutNetError = view.findViewById(R.id.message_list_net_error_layout);
        mListView = (SwipeMenuListView) view.findViewById(R.id.message_list_listView);
        // The swipe menu is configured as soon as the list view is found, before initData sets the
        // adapter.
        initSwipeMenuItem(mListView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        mLinSearch = (LinearLayout) view.findViewById(R.id.hf_search_list_lin);
        loadingLayout.setVisibility(View.VISIBLE);

        join_class = (ImageView) view.findViewById(R.id.join_class);
        join_class.setOnClickListener(this);

        tocontant = (ImageView) view.findViewById(R.id.tocontant);
        tocontant.setOnClickListener(this);

        mBroadCastTitle = (TextView) view.findViewById(R.id.tv_broadcast_title);
        mBroadCastTime = (TextView) view.findViewById(R.id.tv_broadcast_time);
        mBroadCastCount = (TextView) view.findViewById(R.id.tv_broadcast_count);
        mActivityTitle = (TextView) view.findViewById(R.id.tv_activity_title);
        mActivityTime = (TextView) view.findViewById(R.id.tv_activity_time);
        mActivityCount = (TextView) view.findViewById(R.id.tv_activity_count);
        mKQTitle = (TextView) view.findViewById(R.id.tv_kq_title);
        mKQTime = (TextView) view.findViewById(R.id.tv_kq_time);
        mKQCount = (TextView) view.findViewById(R.id.tv_kq_count);
        mNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
        mNewsTime = (TextView) view.findViewById(R.id.tv_news_time);
        mNewsCount = (TextView) view.findViewById(R.id.tv_news_count);
        mHomeWorkTitle = (TextView) view.findViewById(R.id.tv_home_work_title);
        mHomeWorkTime = (TextView) view.findViewById(R.id.tv_home_work_time);
        mHomeWorkCount = (TextView) view.findViewById(R.id.tv_home_work_count);

        mBroadCastLayout = (LinearLayout) view.findViewById(R.id.broadcast_ll);
        mBroadCastLayout.setOnClickListener(this);

        mActivityLayout = (LinearLayout) view.findViewById(R.id.activity_ll);
        mActivityLayout.setOnClickListener(this);

        mKQLayout = (LinearLayout) view.findViewById(R.id.kq_ll);
        mKQLayout.setOnClickListener(this);

        mNewsLayout = (LinearLayout) view.findViewById(R.id.news_ll);
        mNewsLayout.setOnClickListener(this);

        mHomeWorkLayout = (LinearLayout) view.findViewById(R.id.home_work_ll);
        mHomeWorkLayout.setOnClickListener(this);

        mBroadCastLine = view.findViewById(R.id.broadcast_line);
        mActivityLine = view.findViewById(R.id.activity_line);
        mKQLine = view.findViewById(R.id.kq_line);
        mNewsLine = view.findViewById(R.id.news_line);
        mHomeWorkLine = view.findViewById(R.id.home_work_line);

        scrollView = (ScrollView) view.findViewById(R.id.message_list_sv);
        // Starts the outer scroll view at the top.
        scrollView.smoothScrollTo(0, 0);

        mTextSearch = (TextView) view.findViewById(R.id.hf_search_list_filter_text);
        mClearEditText = (ClearEditText) view.findViewById(R.id.hf_search_list_filter_edit);
        // Every text change re-filters immediately, including the change that empties the box,
        // which restores all rows.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Tapping the music bar opens the player screen and passes the track details read from
        // MusicService's static fields.
        musicLayout = (LinearLayout) view.findViewById(R.id.ll_music_play);
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MusicPlayActivity2.class);
                intent.setAction("music");
                intent.putExtra("Title", MusicService.title);
                intent.putExtra("Uri", MusicService.url);
                intent.putExtra("Author", MusicService.author);
                intent.putExtra("Name", MusicService.name);
                intent.putExtra("Icon", MusicService.icon);
                intent.putExtra("Announcer", MusicService.announcer);
                intent.putExtra("Descript", MusicService.descript);
                startActivity(intent);
            }
        });
        musicNameTextView = (TextView) view.findViewById(R.id.tv_musicname);
    }

    //搜索功能用到的
    private void filterData(String filterStr) {
        // Filters the five system rows by label and the chat list by name, using one match rule
        // for both. The filter text must appear anywhere in the string, or the string returned by
        // characterParser.getSelling for it must start with the filter.
        List<MsgItem> fileterDateList = new ArrayList<MsgItem>();

        // An empty filter shows every row and hands the adapter mMessageList itself, not a copy.
        if (TextUtils.isEmpty(filterStr)) {
            mLinSearch.setVisibility(View.VISIBLE);
            mTextSearch.setVisibility(View.VISIBLE);
            fileterDateList = mMessageList;
            scrollView.smoothScrollTo(0, 0);
            mBroadCastLayout.setVisibility(View.VISIBLE);
            mBroadCastLine.setVisibility(View.VISIBLE);
            mActivityLayout.setVisibility(View.VISIBLE);
            mActivityLine.setVisibility(View.VISIBLE);
            mKQLayout.setVisibility(View.VISIBLE);
            mKQLine.setVisibility(View.VISIBLE);
            mNewsLayout.setVisibility(View.VISIBLE);
            mNewsLine.setVisibility(View.VISIBLE);
            mHomeWorkLayout.setVisibility(View.VISIBLE);
            mHomeWorkLine.setVisibility(View.VISIBLE);
        } else {
            // Labels are tested in order and only the first match stays visible with its divider.
            // A filter that matches no label hides all five rows while the chat list below is
            // still filtered by name.
            if ("系统公告".indexOf(filterStr) != -1 || characterParser.getSelling("系统公告").startsWith(filterStr)) {
                mBroadCastLayout.setVisibility(View.VISIBLE);
                mBroadCastLine.setVisibility(View.VISIBLE);
                mActivityLayout.setVisibility(View.GONE);
                mActivityLine.setVisibility(View.GONE);
                mKQLayout.setVisibility(View.GONE);
                mKQLine.setVisibility(View.GONE);
                mNewsLayout.setVisibility(View.GONE);
                mNewsLine.setVisibility(View.GONE);
                mHomeWorkLayout.setVisibility(View.GONE);
                mHomeWorkLine.setVisibility(View.GONE);
            } else if ("校园活动".indexOf(filterStr) != -1 || characterParser.getSelling("校园活动").startsWith(filterStr)) {
                mBroadCastLayout.setVisibility(View.GONE);
                mBroadCastLine.setVisibility(View.GONE);
                mActivityLayout.setVisibility(View.VISIBLE);
                mActivityLine.setVisibility(View.VISIBLE);
                mKQLayout.setVisibility(View.GONE);
                mKQLine.setVisibility(View.GONE);
                mNewsLayout.setVisibility(View.GONE);
                mNewsLine.setVisibility(View.GONE);
                mHomeWorkLayout.setVisibility(View.GONE);
                mHomeWorkLine.setVisibility(View.GONE);
            } else if ("考勤通知".indexOf(filterStr) != -1 || characterParser.getSelling("考勤通知").startsWith(filterStr)) {
                mBroadCastLayout.setVisibility(View.GONE);
                mBroadCastLine.setVisibility(View.GONE);
                mActivityLayout.setVisibility(View.GONE);
                mActivityLine.setVisibility(View.GONE);
                mKQLayout.setVisibility(View.VISIBLE);
                mKQLine.setVisibility(View.VISIBLE);
                mNewsLayout.setVisibility(View.GONE);
                mNewsLine.setVisibility(View.GONE);
                mHomeWorkLayout.setVisibility(View.GONE);
                mHomeWorkLine.setVisibility(View.GONE);
            } else if ("学校新闻".indexOf(filterStr) != -1 || characterParser.getSelling("学校新闻").startsWith(filterStr)) {
                mBroadCastLayout.setVisibility(View.GONE);
                mBroadCastLine.setVisibility(View.GONE);
                mActivityLayout.setVisibility(View.GONE);
                mActivityLine.setVisibility(View.GONE);
                mKQLayout.setVisibility(View.GONE);
                mKQLine.setVisibility(View.GONE);
                mNewsLayout.setVisibility(View.VISIBLE);
                mNewsLine.setVisibility(View.VISIBLE);
                mHomeWorkLayout.setVisibility(View.GONE);
                mHomeWorkLine.setVisibility(View.GONE);
            } else if ("家庭作业".indexOf(filterStr) != -1 || characterParser.getSelling("家庭作业").startsWith(filterStr)) {
                mBroadCastLayout.setVisibility(View.GONE);
                mBroadCastLine.setVisibility(View.GONE);
                mActivityLayout.setVisibility(View.GONE);
                mActivityLine.setVisibility(View.GONE);
                mKQLayout.setVisibility(View.GONE);
                mKQLine.setVisibility(View.GONE);
                mNewsLayout.setVisibility(View.GONE);
                mNewsLine.setVisibility(View.GONE);
                mHomeWorkLayout.setVisibility(View.VISIBLE);
                mHomeWorkLine.setVisibility(View.VISIBLE);
            } else {
                mBroadCastLayout.setVisibility(View.GONE);
                mBroadCastLine.setVisibility(View.GONE);
                mActivityLayout.setVisibility(View.GONE);
                mActivityLine.setVisibility(View.GONE);
                mKQLayout.setVisibility(View.GONE);
                mKQLine.setVisibility(View.GONE);
                mNewsLayout.setVisibility(View.GONE);
                mNewsLine.setVisibility(View.GONE);
                mHomeWorkLayout.setVisibility(View.GONE);
                mHomeWorkLine.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the search hint's space in the layout, unlike GONE.
            mLinSearch.setVisibility(View.INVISIBLE);
            mTextSearch.setVisibility(View.INVISIBLE);
            // fileterDateList is a fresh list in this branch, so clearing it never touches
            // mMessageList.
            fileterDateList.clear();
            for (MsgItem sortModel : mMessageList) {
                String name = sortModel.getName();
                Log.e(TAG, name + "name为空么" + filterStr);
                // Chats without a name are never matched by a non-empty filter.
                if (name != null) {
                    if (name.indexOf(filterStr) != -1 ||
                            characterParser.getSelling(name).startsWith(filterStr)) {
                        // contains relies on MsgItem equality, so an item equal to one already
                        // added is skipped.
                        if (!fileterDateList.contains(sortModel)) {
                            fileterDateList.add(sortModel);
                        }
                    }
                }
            }
        }
        mAdapter.setList((ArrayList<MsgItem>) fileterDateList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows mMessageList in the adapter, keeping the current search filter applied.
     */
    private void showMessageList() {
        String filter = mClearEditText.getText().toString();
        if (TextUtils.isEmpty(filter)) {
            mAdapter.setList((ArrayList<MsgItem>) mMessageList);
            mAdapter.notifyDataSetChanged();
        } else {
            // filterData rebuilds its result from mMessageList, so a chat just removed from that
            // list also leaves the filtered view.
            filterData(filter);
        }
    }

    private void initSwipeMenuItem(SwipeMenuListView swipeMenuListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The width is 90 dp converted to pixels for the current screen density.
                deleteItem.setWidth(ViewUtils.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position refers to whatever list the adapter currently holds, filtered
                        // or not.
                        MsgItem msgItem = (MsgItem) mAdapter.getItem(position);
                        // The chat is removed from storage by its context id, group type, audience
                        // id and audience type value.
                        chatManger.deleteChatByAudienceId(msgItem.getContextId(), msgItem.getGroupType(),
                                msgItem.getAudienceId(), msgItem.getAudienceType().value());
                        // The swiped item itself is removed from mMessageList, so this also works
                        // while the adapter shows a filtered list. The row is deleted from storage
                        // first and then from memory.
                        mMessageList.remove(msgItem);
                        showMessageList();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the header icons and the five system rows. The msgType extras 2, 3, 5 and
        // 1 are the same type codes that onResume and fillDataMsgByType use to query SysMessageDao
        // for the broadcast, KQ, news and homework rows; the activity row opens its own list
        // without a type.
        int clickId = v.getId();
        Intent it;

        switch (clickId) {
            case R.id.join_class:
                it = new Intent(getActivity(), JoinClass_Activity.class);
                startActivity(it);
                break;

            case R.id.tocontant:
                it = new Intent(getActivity(), ContactActivity.class);
                startActivity(it);
                break;

            case R.id.broadcast_ll:
                it = new Intent(getActivity(), NotifyListActivity.class);
                it.putExtra("msgType", 2);
                startActivity(it);
                break;

            case R.id.activity_ll:
                it = new Intent(getActivity(), CampaignListActivity.class);
                startActivity(it);
                break;

            case R.id.kq_ll:
                it = new Intent(getActivity(), NotifyListActivity.class);
                it.putExtra("msgType", 3);
                startActivity(it);
                break;

            case R.id.news_ll:
                it = new Intent(getActivity(), NotifyListActivity.class);
                it.putExtra("msgType", 5);
                startActivity(it);
                break;

            case R.id.home_work_ll:
                it = new Intent(getActivity(), NotifyListActivity.class);
                it.putExtra("msgType", 1);
                startActivity(it);
                break;

            default:
                break;

        }

    }

    @Override
    public void update(Event event) {

        // Called by EventCenter for each id subscribed in registerListener. Cases that touch views
        // post their work through HFApplication's runOnUiThread; the three message-notify cases
        // only start refreshLateLyListView, whose result is applied in onPostExecute.
        switch (event.getId()) {

            // 显示网络不可用，并把发送中的群发消息标记为失败
            case Source.NET_ERROR:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, " 检查设置显示");
                        mLayoutNetError.setVisibility(View.VISIBLE);
                        // Sends are marked failed only while MyUserUtil.tansmitMixMsg is set.
                        // Clearing it afterwards means a later NET_ERROR does not repeat the pass
                        // until the flag is set again.
                        if (MyUserUtil.tansmitMixMsg) {
                            updateChatDaoAndUIForFail();
                            MyUserUtil.setTansmitMixMsg(false);
                        }
                    }
                });

                break;

            // 隐藏网络不可用
            case Source.RESEND_FILE:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, " 检查设置隐藏");
                        mLayoutNetError.setVisibility(View.GONE);

                    }
                });
                break;

            // 通讯录刷新完成
            case Source.CONTACTS_LIST_ON_REFRESH:
                Log.e(TAG, "通讯录下拉刷新完成啦啦啦啦啦");
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Contacts changed, so the chat list is reloaded.
                        refreshLateLyListView();
                    }
                });

                break;

            // 群发消息的发送结果
            case ProtoIncPB.CMD_MulticastMessageRes:
                // Copied into a final local so the posted runnable can read it.
                final Event packetEvent = event;
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // The response is ignored unless MyUserUtil.tansmitMixMsg marks a multicast send
                // as pending.
                if (MyUserUtil.tansmitMixMsg) {
                    try {
                        // The packet body is parsed as a MulticastMessageRes; a malformed body
                        // lands in the catch below, and the pending flag stays set in that case.
                        HfProtocol.MulticastMessageRes multicastMsgRes = HfProtocol.MulticastMessageRes.parseFrom(((PacketEvent) packetEvent).getPacket().getBody());
                        // The list is reloaded before the updates, so updateMsgList changes the
                        // entries held in mMessageList at that moment. This runs on the UI
                        // thread, posted from the thread that delivered the event.
                        mMessageList = chatManger.getMessageList();
                        List<HfProtocol.MulticastMessageRes.ResultItem> resultItems = multicastMsgRes.getResListList();

                        if (resultItems != null && resultItems.size() > 0) {
                            // The first pass marks the multicast entry itself, using the
                            // response's contextId, packet id -1, success and the mix-group path.
                            // The time arrives in seconds and is widened to long before
                            // multiplying: 1,700,000,000 s becomes 1,700,000,000,000 ms, which
                            // would overflow an int.
                            updateChatDaoAndUI(resultItems, true, multicastMsgRes.getContextId(), -1, (long) multicastMsgRes.getMsgTime() * 1000, true);
                        }

                        for (HfProtocol.MulticastMessageRes.ResultItem resultItem : resultItems) {
                            Log.e(TAG, resultItem.getContextId() + "..用户Id" + resultItem.getMsgId());
                            // Each recipient result then updates the entry and chat row for that
                            // result's context id and message id, as success or failure as
                            // reported, on the non-mix path.
                            updateChatDaoAndUI(resultItems, resultItem.getResult(), resultItem.getContextId(),
                                    resultItem.getMsgId(), (long) multicastMsgRes.getMsgTime() * 1000, false);
                        }

                        // Clearing the flag ends the pending multicast, so NET_ERROR no longer
                        // marks sends as failed.
                        MyUserUtil.setTansmitMixMsg(false);
                        // Reapplies the current search text to the reloaded list.
                        showMessageList();
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
                    }
                });
                break;

            // 系统消息更新
            case Source.RECEIVE_SYS_MSG:
                Log.e(TAG, "======================================4");
                // The model is kept in a field, and the posted runnable reads its own local copy.
                final SysMessageModel sysMessageModel = (SysMessageModel) event.getObject();
                mSysMessageModel = sysMessageModel;
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillDataMsgByType(sysMessageModel);
                    }
                });
                break;

            // 音乐停止播放
            case Source.AUDIO_FINISH:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Playback has ended, so the music bar is hidden if it is showing.
                        if (musicLayout.getVisibility()==View.VISIBLE){
                            musicLayout.setVisibility(View.GONE);
                        }
                    }
                });
                break;

            case Source.CLICK_MESSAGE_LIST:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "CLICK_MESSAGE_LIST");
                        // A message-list click hides the network-error bar.
                        mLayoutNetError.setVisibility(View.GONE);
                    }
                });
                break;

            case Source.CONTACT_FINISH:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case Source.MSG_SEND_NOTIFY:
                Log.e(TAG, "======================================1");
                // Each of the three message notifications reloads the chat list. The task is
                // started on the thread that delivered the event, without going through
                // runOnUiThread.
                refreshLateLyListView();
                break;

            case Source.MSG_RECEIVE_NOTIFY:
                Log.e(TAG, "======================================2");
                refreshLateLyListView();
                break;

            case Source.MSG_READ_STATE:
                Log.e(TAG, "======================================3");
                refreshLateLyListView();
                break;

            default:
                break;
        }

    }




    /**
     * Applies one send result. The in-memory entry is updated first through updateMsgList, and
     * then storage. For a mix group that means the mix row and every chat row linked to that mix
     * context id, each keeping its own time; otherwise it means the single chat row matched by
     * context id and fromId. Finally the adapter is redrawn on the UI thread.
     */
    private void updateChatDaoAndUI(List<HfProtocol.MulticastMessageRes.ResultItem> resultItems, boolean isSendFlag, int contextId,
                                    int fromId, long msgTime, boolean isMixChatGroup) {
        // isSendFlag true maps to SUCCESS and false to FAIL; there is no third outcome.
        final MsgState state = isSendFlag ? MsgState.SUCCESS : MsgState.FAIL;
        updateMsgList(resultItems, contextId, fromId, state, msgTime);
        if (isMixChatGroup) {
            chatManger.updateChatMixDao(contextId, state.value(), msgTime, false, "");
            List<ChatModel> chatModels = chatManger.getChatDao().getChatListByMixContextId(contextId);
            for (ChatModel chatModel : chatModels) {
                chatManger.updateChatDaoByMixContextId(chatModel.getId(), contextId, state.value(),
                        chatModel.getMsgTime(), false, false, "");
            }
        } else {
            chatManger.updateChatDao(contextId, fromId, state.value(), msgTime, false);
        }
        // The adapter is notified on the UI thread.
        HFApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets packet id, state and time on one entry: the last one in mMessageList, scanning from the
     * end, whose context id matches. Earlier entries with the same context id are left unchanged,
     * and when nothing matches nothing changes.
     */
    private void updateMsgList(List<HfProtocol.MulticastMessageRes.ResultItem> resultItems, int contextId, int fromId,
                               MsgState state, long msgTime) {
        for (int j = mMessageList.size() - 1; j >= 0; j--) {
            MsgItem mixItem = mMessageList.get(j);
            if (mixItem.getContextId() == contextId) {
                mixItem.setPacketID(fromId);
                mixItem.setMsgState(state);
                mixItem.setMsgTime(msgTime);
                break;
            }
        }
    }

    /**
     * Marks every entry still in SENDING as FAIL, in memory and in storage. Mix-group entries
     * update the mix row and each linked chat row, and other entries update the chat row by
     * context id and packet id. One adapter redraw is posted for each changed entry.
     */
    private void updateChatDaoAndUIForFail() {
        Log.e(TAG, "走的是我啊" + TAG);
        MsgItem item;
        for (int i = mMessageList.size() - 1; i >= 0; i--) {
            item = mMessageList.get(i);
            if (item.getMsgState() == MsgState.SENDING) {
                item.setMsgState(MsgState.FAIL);
                if (item.getGroupType() == GroupType.MIX) {
                    chatManger.updateChatMixDao(item.getContextId(), MsgState.FAIL.value(), item.getMsgTime(), false, "");
                    List<ChatModel> chatList2Mix = chatManger.getChatDao().getChatListByMixContextId(item.getContextId());
                    Log.e(TAG, "chatList2Mix===" + chatList2Mix.size());
                    for (ChatModel chatModel : chatList2Mix) {
                        chatManger.updateChatDaoByMixContextId(chatModel.getId(), item.getContextId(), MsgState.FAIL.value(),
                                chatModel.getMsgTime(), false, false, "");
                    }
                } else {
                    chatManger.updateChatDao(item.getContextId(), item.getPacketID(), MsgState.FAIL.value(),
                            item.getMsgTime(), false);
                }
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Subscribes to eleven event ids, and onDestroy removes the same eleven, so any new id must be
     * added in both places.
     */
    private void registerListener() {
        Log.e(TAG, "---------------initViews");
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
        EventCenter.addEventUpdateListener(Source.MSG_SEND_NOTIFY, this);
        EventCenter.addEventUpdateListener(Source.MSG_RECEIVE_NOTIFY, this);
        EventCenter.addEventUpdateListener(Source.MSG_READ_STATE, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MulticastMessageRes, this);
        EventCenter.addEventUpdateListener(Source.CONTACTS_LIST_ON_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.AUDIO_FINISH, this);
        EventCenter.addEventUpdateListener(Source.CLICK_MESSAGE_LIST, this);
        EventCenter.addEventUpdateListener(Source.RECEIVE_SYS_MSG, this);
        EventCenter.addEventUpdateListener(Source.CONTACT_FINISH, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", MyUserUtil.isMediaIsPlay() + "=0");
        // The music bar is shown with the current track name only while MyUserUtil reports
        // playback.
        if (MyUserUtil.isMediaIsPlay()) {
            musicLayout.setVisibility(View.VISIBLE);
            musicNameTextView.setText(MusicService.name);
        } else {
            musicLayout.setVisibility(View.GONE);
        }

        HFApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The activity row is blanked and its badge hidden instead of being read from
                // storage; only fillDataMsgByType with type 4 fills it.
                mActivityTime.setText("");
                mActivityTitle.setText("");
                mActivityCount.setVisibility(View.GONE);

                // Type 2 feeds the broadcast row, the same code the broadcast click passes as
                // msgType.
                mUnReadBCSysm = mSysMessageDao.getUnReadCountByType(2);
                mBroadCastSysMessage = mSysMessageDao.getSysMessageByType(2);
                if (mBroadCastSysMessage != null) {
                    // A stored time of 0 leaves the previous time text; otherwise the seconds are
                    // turned into milliseconds for HFTimeUtil.
                    if (mBroadCastSysMessage.getMsgTime() != 0) {
                        String timeNew = HFTimeUtil.getFormatTime(mBroadCastSysMessage.getMsgTime() * 1000L);
                        mBroadCastTime.setText(timeNew);
                    }
                    mBroadCastTitle.setText(mBroadCastSysMessage.getMsgTitle());
                }
                // A count of 0 hides the badge, and any other value is shown as text, so 3 shows
                // "3".
                if (mUnReadBCSysm != 0) {
                    mBroadCastCount.setVisibility(View.VISIBLE);
                    mBroadCastCount.setText("" + mUnReadBCSysm);
                } else {
                    mBroadCastCount.setVisibility(View.GONE);
                }

                // Types 3, 5 and 1 repeat the same steps for the KQ, news and homework rows.
                mUnReadKQSysm = mSysMessageDao.getUnReadCountByType(3);
                mKQSysMessage = mSysMessageDao.getSysMessageByType(3);
                if (mKQSysMessage != null) {
                    if (mKQSysMessage.getMsgTime() != 0) {
                        String timeNew = HFTimeUtil.getFormatTime(mKQSysMessage.getMsgTime() * 1000L);
                        mKQTime.setText(timeNew);
                    }
                    mKQTitle.setText(mKQSysMessage.getMsgTitle());
                }
                if (mUnReadKQSysm != 0) {
                    mKQCount.setVisibility(View.VISIBLE);
                    mKQCount.setText("" + mUnReadKQSysm);
                } else {
                    mKQCount.setVisibility(View.GONE);
                }

                mUnReadNewsSysm = mSysMessageDao.getUnReadCountByType(5);
                mNewsSysMessage = mSysMessageDao.getSysMessageByType(5);
                if (mNewsSysMessage != null) {
                    if (mNewsSysMessage.getMsgTime() != 0) {
                        String timeNew = HFTimeUtil.getFormatTime(mNewsSysMessage.getMsgTime() * 1000L);
                        mNewsTime.setText(timeNew);
                    }
                    mNewsTitle.setText(mNewsSysMessage.getMsgTitle());
                }
                if (mUnReadNewsSysm != 0) {
                    mNewsCount.setVisibility(View.VISIBLE);
                    mNewsCount.setText("" + mUnReadNewsSysm);
                } else {
                    mNewsCount.setVisibility(View.GONE);
                }

                mUnReadHWSysm = mSysMessageDao.getUnReadCountByType(1);
                mHomeWorkSysMessage = mSysMessageDao.getSysMessageByType(1);
                if (mHomeWorkSysMessage != null) {
                    if (mHomeWorkSysMessage.getMsgTime() != 0) {
                        String timeNew = HFTimeUtil.getFormatTime(mHomeWorkSysMessage.getMsgTime() * 1000L);
                        mHomeWorkTime.setText(timeNew);
                    }
                    mHomeWorkTitle.setText(mHomeWorkSysMessage.getMsgTitle());
                }
                if (mUnReadHWSysm != 0) {
                    mHomeWorkCount.setVisibility(View.VISIBLE);
                    mHomeWorkCount.setText("" + mUnReadHWSysm);
                } else {
                    mHomeWorkCount.setVisibility(View.GONE);
                }

            }
        });

        // The chat list is reloaded on every resume, after the system-row refresh has been posted.
        refreshLateLyListView();
    }

    /**
     * Updates the one system row matching the model's type with its title, time and a fresh unread
     * count from SysMessageDao: 5 is news, 1 homework, 2 broadcast, 4 activity and 3 KQ. Any other
     * type changes nothing. Unlike onResume, the time is written even when it is 0.
     */
    public void fillDataMsgByType(SysMessageModel model) {
        switch (model.getMsgType()) {
            case 5:
                mUnReadNewsSysm = mSysMessageDao.getUnReadCountByType(model.getMsgType());
                mNewsTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime() * 1000L));
                mNewsTitle.setText(model.getMsgTitle());
                if (mUnReadNewsSysm != 0) {
                    mNewsCount.setVisibility(View.VISIBLE);
                    mNewsCount.setText("" + mUnReadNewsSysm);
                } else {
                    mNewsCount.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;

            case 1:
                mUnReadHWSysm = mSysMessageDao.getUnReadCountByType(model.getMsgType());
                mHomeWorkTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime() * 1000L));
                mHomeWorkTitle.setText(model.getMsgTitle());
                if (mUnReadHWSysm != 0) {
                    mHomeWorkCount.setVisibility(View.VISIBLE);
                    mHomeWorkCount.setText("" + mUnReadHWSysm);
                } else {
                    mHomeWorkCount.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;

            case 2:
                mUnReadBCSysm = mSysMessageDao.getUnReadCountByType(model.getMsgType());
                mBroadCastTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime() * 1000L));
                mBroadCastTitle.setText(model.getMsgTitle());
                if (mUnReadBCSysm != 0) {
                    mBroadCastCount.setVisibility(View.VISIBLE);
                    mBroadCastCount.setText("" + mUnReadBCSysm);
                } else {
                    mBroadCastCount.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;

            case 4:
                mUnReadAcSysm = mSysMessageDao.getUnReadCountByType(model.getMsgType());
                mActivityTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime() * 1000L));
                mActivityTitle.setText(model.getMsgTitle());
                if (mUnReadAcSysm != 0) {
                    mActivityCount.setVisibility(View.VISIBLE);
                    mActivityCount.setText("" + mUnReadAcSysm);
                } else {
                    mActivityCount.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;

            case 3:
                mUnReadKQSysm = mSysMessageDao.getUnReadCountByType(model.getMsgType());
                mKQTime.setText(HFTimeUtil.getFormatTime(model.getMsgTime() * 1000L));
                mKQTitle.setText(model.getMsgTitle());
                if (mUnReadKQSysm != 0) {
                    mKQCount.setVisibility(View.VISIBLE);
                    mKQCount.setText("" + mUnReadKQSysm);
                } else {
                    mKQCount.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener() {
        // Decides, on each move over the chat list, whether the outer ScrollView may intercept the
        // gesture.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mEvent) {
                switch (mEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Remembers where the touch started; each move is measured against this
                        // point.
                        localWigth = (int) mEvent.getX();
                        localHeigth = (int) mEvent.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        localWigth = 0;
                        localHeigth = 0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int localX = (int) mEvent.getX();
                        int localY = (int) mEvent.getY();
                        // The vertical check below runs after this one, so its call is the one in
                        // effect when the handler returns.
                        if (localWigth - localX <= 10 && localWigth - localX >= 10) {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        // 纵向移动较小时由列表处理触摸，否则交给外层ScrollView
                        if (localHeigth - localY < 80 && localHeigth - localY >= -80) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    }
                }

                // Returning false lets the list handle every event itself, including swipes and
                // taps.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is emptied before the list view and adapter references are dropped.
        if (mMessageList != null) {
            mMessageList.clear();
        }

        mListView = null;
        mAdapter = null;
        // Each id subscribed in registerListener is removed here, so this fragment stops receiving
        // events once destroyed.
        EventCenter.removeListener(Source.NET_ERROR, this);
        EventCenter.removeListener(Source.RESEND_FILE, this);
        EventCenter.removeListener(Source.MSG_SEND_NOTIFY, this);
        EventCenter.removeListener(Source.MSG_RECEIVE_NOTIFY, this);
        EventCenter.removeListener(Source.MSG_READ_STATE, this);
        EventCenter.removeListener(ProtoIncPB.CMD_MulticastMessageRes, this);
        EventCenter.removeListener(Source.CONTACTS_LIST_ON_REFRESH, this);
        EventCenter.removeListener(Source.AUDIO_FINISH, this);
        EventCenter.removeListener(Source.CLICK_MESSAGE_LIST, this);
        EventCenter.removeListener(Source.RECEIVE_SYS_MSG, this);
        EventCenter.removeListener(Source.CONTACT_FINISH, this);
    }
}
