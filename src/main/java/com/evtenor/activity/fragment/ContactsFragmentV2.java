/*
 * Runs a drill-down contact browser inside a host activity that owns the title bar. The list
 * starts on schools. Tapping a school shows its classes, and tapping a class shows its users,
 * while a separate entry opens channels either for school id 0 or for the chosen school. Entering
 * a level starts a background read from the local store through ContactManager and also sends a
 * request through the same manager, and later CONTACT_*_UPDATE events trigger fresh local reads.
 * The AsyncTask callbacks merge rows by id into per-level lists, attach the level's adapter once
 * and set currentContactType, which most handlers branch on. Checked classes and users collect in
 * sendClassList and sendUserList, and createAndSendMsg turns them into a MsgItem that either opens
 * ChatActivity or, in transmit mode, forwards a stored message and leaves.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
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
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement ITitleLayoutListener, and onAttach enforces this. The adapter
 * select callbacks and the MyListView pull-to-refresh callback are all routed into this fragment,
 * so check-box changes and refresh gestures update the shared selection lists and the current
 * level.
 */
public class ContactsFragmentV2 extends HFBaseFragment implements EventUpdateListener,SharedPrefConstant,ContactSchoolAdapter.OnSchoolSelectListener,ContactClassAdapter.OnClassClickListener,ContactUserAdapter.OnUserSelectListener,
        MyListView.OnRefreshListener {
    private final String TAG = getClass().getSimpleName();

    private MyListView mListView;
    /**
     * This is the host activity, cast in onAttach. It supplies the back image, the send image, the
     * right-hand text and the title. Every title-bar change in this fragment goes through these
     * views, which the host owns, so setContactTitle has to reapply them whenever the level
     * changes.
     */
    private ITitleLayoutListener titleLayoutListener;
    /**
     * This is the content container. It is hidden while ll_loading shows, and it is shown together
     * with the list, the no-data panel or the load-fail panel once a load result, a no-data event
     * or a failure event arrives.
     */
    private LinearLayout contact_ll;
    private LinearLayout ll_loading;
    private LinearLayout ll_noData;
    private LinearLayout ll_loadFail;
    private ImageView backImage;
    private ImageView sendImage;

    private TextView noDataTextView;
    private TextView mTextSearch;
    private TextView loadFailTextView;
    private ImageView loadingImageView;
    private TextView loadingTextView;
    private TextView titleRightText;
    private TextView tvChannel;

    private ClearEditText mClearEditText;
    private LinearLayout mLinSearch;
    private RelativeLayout mRlChannel;
    private CharacterParser characterParser;

    private ContactManager mContactManager;

    /**
     * These are the master lists, one per level. AsyncTask callbacks merge rows into them by id.
     * They are cleared on refresh, on back navigation, on update events that ask for a clear, and
     * in onDestroy. findWhat filters them into new lists for the adapters when the search text is
     * not empty.
     */
    private List<ContactSchoolModel> contactSchoolList = new ArrayList<>();
    private List<ContactClassModel> contactClassList = new ArrayList<>();
    /**
     * User rows are kept as ContactUserModelV2. Whenever a user is selected or sent, the full
     * ContactUserModel is looked up by user id through ContactManager.getContactUserFromDao.
     */
    private List<ContactUserModelV2> contactUserList = new ArrayList<>();

    private List<ContactChannelModel> contactChannelList = new ArrayList<>();
    private ContactSchoolAdapter mSchoolAdapter;
    private ContactClassAdapter mClassAdapter;
    private ContactUserAdapter mUserAdapter;
    private ContactChannelAdapter mChannelAdapter;
    /**
     * This holds the school tapped last. setContactTitle reads its name at class level, and
     * CONTACT_CLASS_UPDATE reads its id, so it must be set before the class level is shown.
     */
    private ContactSchoolModel mSchoolModel;
    /**
     * This holds the class tapped last. It supplies the user-level title and the class id that
     * CONTACT_USER_UPDATE reloads, so it must be set before the user level is shown.
     */
    private ContactClassModel mClassModel;
    private ContactUserModel mUserModel;
    private ContactChannelModel mChannelModel;
    /**
     * The four level codes are 1 school, 2 class, 3 user and 4 channel. currentContactType starts
     * at school level and is changed only by the load callbacks and by the back handler.
     */
    private int CONTACT_TYPE_SCHOOL = 1;
    private int CONTACT_TYPE_CLASS = 2;
    private int CONTACT_TYPE_USER = 3;
    private int CONTACT_TYPE_CHANNEL = 4;
    private int currentContactType = CONTACT_TYPE_SCHOOL;
    /**
     * The values 1 and 2 equal the school and class level codes on purpose, because the channel
     * entry copies currentContactType straight into channelListFrom. setContactTitle shows that
     * entry at school and class levels and hides it at user and channel levels.
     */
    private int CHANNEL_LIST_FROM_SCHOOL = 1;
    private int CHANNEL_LIST_FROM_CLASS = 2;
    private int channelListFrom = CHANNEL_LIST_FROM_SCHOOL;

    /**
     * These are the users chosen for the next message. onUserSelect, isUserSelected and select-all
     * keep entries unique by user id. The list is cleared after a chat is opened at user level, on
     * back from user level, and on deselect-all.
     */
    private List<ContactUserModel> sendUserList = new ArrayList<>();
    /**
     * The classes chosen for the next message. onClassClick empties this list before adding, so it
     * holds at most one class, and createAndSendMsg reads only its first entry.
     */
    private List<ContactClassModel> sendClassList = new ArrayList<>();
    /**
     * Transmit mode is set in initTransmitMsgItem on resume and cleared by sendMsg before
     * forwarding. While it is on, the channel entry refuses to open.
     */
    private boolean isTransmit = false;
    private MsgItem mTransmitMsgItem = null;
    /**
     * This is the intent extra key that holds the serializable MsgItem to forward in transmit
     * mode.
     */
    public static final String MSG_ITEM_CONTACTS = "msg_item_contacts";
    /**
     * This holds the last search text. onResume writes it back into the edit box, which fires the
     * text watcher and filters the list again. The back handler resets it to empty.
     */
    public String searchWord = "";

    /**
     * isAllSelected decides whether the next tap on the right-hand text selects or deselects all
     * users. sendMsg also resets it after a chat opens, but it leaves isAllSelected2Plus
     * unchanged.
     */
    private boolean isAllSelected = false;//是否全部全选（不考虑是否已选）
    /**
     * isAllSelected2Plus is set together with isAllSelected by select-all, and it is cleared only
     * by deselect-all. PLUS_MIX_ROSTER reads it to restore isAllSelected and the "取消" label.
     */
    private boolean isAllSelected2Plus = false;//是否全部全选（不考虑是否已选）,这个按照添加或者减少的顺序来
    /**
     * This is set to false before a level change so that the next non-empty load result calls
     * setAdapter once with that level's adapter. Later loads on the same level only call setList
     * on the adapter that is already attached.
     */
    private boolean isReadySetAdapter = false;
    private int TRANSMIT_CONTACT_TYPE = 0;

    /**
     * The order matters here. initViews must run first because initData uses mListView and
     * mContactManager, both of which are assigned in initViews. The layout is inflated with no
     * parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contants_fragment_v2, null);
        initViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Android calls onAttach before onCreateView, so titleLayoutListener is already set when
        // initViews asks it for the title-bar views.
        super.onAttach(activity);
        try {
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the activity's text, so a host without
            // ITitleLayoutListener fails at attach time instead of later when the title bar is
            // used.
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleLayoutListener");
        }
    }

    @Override
    public void initData() {
        // Ten event sources are registered here, and onDestroy removes the same ten.
        EventCenter.addEventUpdateListener(Source.CONTACT_SCHOOL_UPDATE,this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CLASS_UPDATE,this);
        EventCenter.addEventUpdateListener(Source.CONTACT_USER_UPDATE,this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CHANNEL_UPDATE, this);
        EventCenter.addEventUpdateListener(Source.PLUS_MIX_ROSTER,this);
        EventCenter.addEventUpdateListener(Source.CONTACT_CLICK,this);
        EventCenter.addEventUpdateListener(Source.NET_ERROR,this);
        EventCenter.addEventUpdateListener(Source.CONTACT_NO_DATA, this);
        EventCenter.addEventUpdateListener(Source.CONNECT_STATUS_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);

        // The local school read starts before the adapters below are created. This works because
        // onPostExecute is posted to the main thread, and that thread is still running initData,
        // so mSchoolAdapter exists by the time the result arrives.
        getSchoolListFromDao(false);
        // This asks the manager to fetch schools. Newer rows reach this fragment when a
        // CONTACT_SCHOOL_UPDATE event triggers another local read.
        mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
        mSchoolAdapter = new ContactSchoolAdapter(getActivity());
        mSchoolAdapter.OnSchoolSelectListener(this);
        mClassAdapter = new ContactClassAdapter(getActivity());
        mClassAdapter.OnClassClickListener(this);
        mUserAdapter = new ContactUserAdapter(getActivity());
        mUserAdapter.OnUserSelectListener(this);
        mChannelAdapter = new ContactChannelAdapter(getActivity());
        characterParser = CharacterParser.getInstance();

        // A row is selected with position - 1 in each branch, so a tap at list position 3 reads
        // element 2 of the adapter's current list. While a search is active, that list is the
        // filtered one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
                // At school level, a tap shows the loading panel, remembers the school and stores
                // its id in MyUserUtil, where retry, refresh and back navigation read it later. It
                // also clears isReadySetAdapter so the class adapter replaces the school adapter.
                // currentContactType stays at school until the class load callback switches it.
                if(currentContactType == CONTACT_TYPE_SCHOOL){

                    if (ll_loading.getVisibility() == View.GONE){
                        ll_loading.setVisibility(View.VISIBLE);
                        contact_ll.setVisibility(View.GONE);
                    }
                    mSchoolModel = mSchoolAdapter.getList().get(position-1);
                    MyUserUtil.setContactSchoolId(mSchoolModel.getSchoolId());
                    isReadySetAdapter = false;
                    getClassListFromDao(mSchoolModel.getSchoolId(), false);
                    mContactManager.getContactClassList(mSchoolModel.getSchoolId(), GlobalVar.CONTACT_GET_CLASS_LIST);

                }else if(currentContactType == CONTACT_TYPE_CLASS){

                    if (ll_loading.getVisibility() == View.GONE) {
                        ll_loading.setVisibility(View.VISIBLE);
                        contact_ll.setVisibility(View.GONE);
                    }
                    // Class level works like school level one step down. The class id goes to
                    // MyUserUtil, and the user list is read locally before a network request is
                    // made with the trailing flag set to true.
                    mClassModel = mClassAdapter.getList().get(position - 1);
                    MyUserUtil.setContactClassId(mClassModel.getClassId());
                    isReadySetAdapter = false;
                    getUserListFromDao(mClassModel.getClassId(), false);
                    mContactManager.getContactUserList(mClassModel.getClassId(), GlobalVar.CONTACT_GET_USER_LIST, true);

                }else if (currentContactType == CONTACT_TYPE_CHANNEL){
                    // A channel tap skips selection and opens the chat at once. The MsgItem is
                    // built as an AD audience and group, with the channel id as a string used for
                    // both the audience id and the recipient id.
                    mChannelModel = mChannelAdapter.getList().get(position-1);
                    MsgItem item = new MsgItem();
                    item.setAudienceType(AudienceType.AUDIENCE_AD);
                    item.setGroupType(GroupType.AD);
                    item.setName(mChannelModel.getChannelName());
                    item.setAudienceId(String.valueOf(mChannelModel.getChannelId()));
                    item.setToId(String.valueOf(mChannelModel.getChannelId()));
                    startIntent(item);
                }else if(currentContactType == CONTACT_TYPE_USER){
                    // Tapping a user row replaces the whole send list with this one user, so
                    // createAndSendMsg takes the single-chat path. Any users checked earlier are
                    // dropped from the send list by this tap.
                    ContactUserModelV2 user = mUserAdapter.getList().get(position-1);
                    ContactUserModel contactUserModel = mContactManager.getContactUserFromDao(user.getUserId());
                    sendUserList.clear();
                    sendUserList.add(contactUserModel);
                    createAndSendMsg();
                }
            }
        });
    }

    @Override
    public void initViews(final View view) {
        // initViews needs titleLayoutListener, so it depends on onAttach having run first.
        mListView = (MyListView) view.findViewById(R.id.contants_list);
        mContactManager = ContactManager.getInstance(getActivity());

        //ll_loading
        contact_ll = (LinearLayout) view.findViewById(R.id.contact_ll);
        // The starting state shows only the loading panel. The content container and its no-data
        // and load-fail panels stay hidden until a load result or an event changes them.
        contact_ll.setVisibility(View.GONE);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.VISIBLE);
        loadingImageView = (ImageView) view.findViewById(R.id.iv_loading);
        loadingTextView = (TextView) view.findViewById(R.id.tv_loading);

        //ll_noData
        ll_noData = (LinearLayout) view.findViewById(R.id.layout_no_data);
        ll_noData.setVisibility(View.GONE);
        noDataTextView = (TextView) view.findViewById(R.id.tv_no_data);

        //ll_loadFail
        ll_loadFail = (LinearLayout) view.findViewById(R.id.layout_load_fail);
        ll_loadFail.setVisibility(View.GONE);
        loadFailTextView = (TextView) view.findViewById(R.id.tv_load_fail);
        loadFailTextView.setText(getResources().getString(R.string.contants_load_fail));
        ll_loadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only does something while the Client reports a connection. It repeats the
                // request for the current level using the ids stored in MyUserUtil, and for
                // channels it uses school id 0 when the list was opened from school level. Without
                // a connection it shows a toast and sends nothing.
                if (Client.getInstance().isConnection()){
                    if (currentContactType == CONTACT_TYPE_SCHOOL){
                        mContactManager.getContactSchoolList(GlobalVar.CONTACT_GET_SCHOOL_LIST);
                    }else if (currentContactType == CONTACT_TYPE_CLASS){
                        mContactManager.getContactClassList(MyUserUtil.getContactSchoolId(), GlobalVar.CONTACT_GET_CLASS_LIST);
                    }else if(currentContactType == CONTACT_TYPE_USER){
                        mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.CONTACT_GET_USER_LIST, true);
                    }else if(currentContactType == CONTACT_TYPE_CHANNEL){
                        if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
                            mContactManager.getContactChannelList(0);
                        }else {
                            mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                        }
                    }
                }else {
                    T.showShort(getActivity(), getString(R.string.connect_server_string));
                }
            }
        });

        //搜索模块
        mLinSearch = (LinearLayout)view.findViewById(R.id.hf_search_list_lin);
        mTextSearch = (TextView)view.findViewById(R.id.hf_search_list_filter_text);
        mClearEditText = (ClearEditText)view.findViewById(R.id.hf_search_list_filter_edit);
        // Each change to the text filters the current level through findWhat. Calls to setText
        // elsewhere in this class, for example on back or on resume, also pass through here.
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当内容改变的时候，调用筛选方法(传入搜索的字符串)
                searchWord = s.toString();
                findWhat(searchWord);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //频道入口
        mRlChannel = (RelativeLayout)view.findViewById(R.id.channel_rl);
        tvChannel = (TextView)view.findViewById(R.id.contacts_class_name_tv);
        mRlChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channels cannot be opened in transmit mode, so the tap only shows a toast.
                if (isTransmit){
                    T.showShort(getActivity(), getString(R.string.transmit_cannt_channel));
                    return;
                }
                ll_loading.setVisibility(View.VISIBLE);
                contact_ll.setVisibility(View.GONE);
                // The current level code becomes the origin of the channel list, so 1 means the
                // list came from schools and 2 means it came from classes. The back handler and
                // the title use this origin.
                channelListFrom = currentContactType;
                isReadySetAdapter = false;
                if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
                    // From school level, the stored school id is set to 0, and channels are loaded
                    // for id 0. From class level, the school already stored is used.
                    MyUserUtil.setContactSchoolId(0);
                    getChannelListFromDao(0);
                    mContactManager.getContactChannelList(0);
                }else {
                    getChannelListFromDao(MyUserUtil.getContactSchoolId());
                    mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                }
            }
        });

        // The title-bar views belong to the host. The right-hand text starts as "全选" and hidden,
        // and setContactTitle shows it only at user level.
        backImage = (ImageView) titleLayoutListener.getLeftImg();
        sendImage = (ImageView) titleLayoutListener.getRightImg();
        titleRightText = titleLayoutListener.getRightText1();
        titleRightText.setText("全选");
        titleRightText.setVisibility(View.GONE);
        setBackClickListener();

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send image only acts at class and user levels. setContactTitle hides it at
                // school and channel levels.
                if (currentContactType == CONTACT_TYPE_CLASS){
                    createAndSendMsg();
                }else if(currentContactType == CONTACT_TYPE_USER){
                    createAndSendMsg();
                }
            }
        });
    }

    /*下拉刷新*/
    @Override
    public void onRefresh() {
        // Refresh requires a network connection according to NetUtils. The retry panel instead
        // checks the Client connection.
        if (NetUtils.isNetworkAvailable(getActivity())){

            if (currentContactType == CONTACT_TYPE_SCHOOL){
                // The level's master list is emptied before the request, so the next merge
                // rebuilds it from the fresh local read rather than keeping rows that may have
                // been removed.
                contactSchoolList.clear();
                mContactManager.getContactSchoolList(GlobalVar.REFRESH_GET_SCHOOL_LIST);

            }else if (currentContactType == CONTACT_TYPE_CLASS){
                contactClassList.clear();
                mContactManager.getContactClassList(MyUserUtil.getContactSchoolId(), GlobalVar.REFRESH_GET_CLASS_LIST);

            }else if(currentContactType == CONTACT_TYPE_USER){
                contactUserList.clear();
                mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.REFRESH_GET_USER_LIST, true);

            }else if(currentContactType == CONTACT_TYPE_CHANNEL){
                contactChannelList.clear();
                // Channel refresh uses the same origin rule as the channel entry: school id 0 when
                // opened from schools, otherwise the stored school id.
                if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
                    mContactManager.getContactChannelList(0);
                }else {
                    mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
                }
            }
        }else {
            // With no network, the refresh spinner must still be stopped here, because no load
            // callback will come to call setContactTitle and stop it.
            mListView.onRefreshComplete();
            T.showShort(getActivity(), getString(R.string.connect_server_string));
        }
    }

    @Override
    public void update(Event event) {
        // Every update branch checks the level first and acts only when the fragment shows the
        // matching level, so an update meant for another level is ignored.
        switch (event.getId()){
            case Source.CONTACT_SCHOOL_UPDATE:
                if (currentContactType == CONTACT_TYPE_SCHOOL){
                    // When the event carries no callback model, a new ContactCallBackModel
                    // supplies the flags. isNeedClearList empties the master list before merging,
                    // and isNeedRefresh lets an empty result show the no-data panel.
                    ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                    if (event.getObject()!=null){
                        contactCallBackModel = (ContactCallBackModel)event.getObject();
                    }
                    if (contactCallBackModel.isNeedClearList()){
                        contactSchoolList.clear();
                    }
                    getSchoolListFromDao(contactCallBackModel.isNeedRefresh());
                }
                break;
            case Source.CONTACT_CLASS_UPDATE:
                if (currentContactType == CONTACT_TYPE_CLASS){
                    ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                    if (event.getObject()!=null){
                        contactCallBackModel = (ContactCallBackModel)event.getObject();
                    }
                    if (contactCallBackModel.isNeedClearList()){
                        contactClassList.clear();
                    }
                    // The class reload uses the id of mSchoolModel, not the school id stored in
                    // MyUserUtil.
                    getClassListFromDao(mSchoolModel.getSchoolId(), contactCallBackModel.isNeedRefresh());
                }
                break;
            case Source.CONTACT_USER_UPDATE:
                if (currentContactType == CONTACT_TYPE_USER){
                    ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                    if (event.getObject()!=null){
                        contactCallBackModel = (ContactCallBackModel)event.getObject();
                    }
                    if (contactCallBackModel.isNeedClearList()){
                        contactUserList.clear();
                    }
                    // The user reload uses the id of mClassModel, the class tapped last.
                    getUserListFromDao(mClassModel.getClassId(), contactCallBackModel.isNeedRefresh());
                }
                break;
            case Source.CONTACT_CHANNEL_UPDATE:
                if (currentContactType == CONTACT_TYPE_CHANNEL){
                    // The event object is the school id as an Integer. When the event has no
                    // object, school id 0 is used, the same id the channel entry uses at school
                    // level.
                    int schoolId = 0;
                    if (event.getObject()!=null){
                        schoolId = (Integer)event.getObject();
                    }
                    getChannelListFromDao(schoolId);
                }
                break;
            case Source.PLUS_MIX_ROSTER:
                // The event carries a MsgItem whose list items hold user ids as toId strings. Each
                // visible user row whose id matches is checked, and its full model is added to
                // sendUserList unless it is already there. For example, items with toId "12" and
                // "15" check the rows with ids 12 and 15.
                for (MsgItem msgItem:((MsgItem) event.getObject()).getListItem()){
                    for (ContactUserModelV2 userModelV2:contactUserList){
                        if (Integer.parseInt(msgItem.getToId()) == userModelV2.getUserId()){
                            ContactUserModel userModel = mContactManager.getContactUserFromDao(userModelV2.getUserId());
                            if (!isUserSelected(userModelV2.getUserId())){
                                sendUserList.add(userModel);
                            }
                            userModelV2.setChecked(true);
                        }
                    }
                }
                // The label change is posted to the UI thread. It restores the select-all state
                // only if select-all was the last all-or-nothing action taken.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isAllSelected2Plus){
                            isAllSelected = true;
                            titleRightText.setText("取消");
                        }
                    }
                });
                mUserAdapter.notifyDataSetChanged();
                break;

            case Source.RESEND_FILE:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {

                        // This stops the refresh spinner. When the current level has no rows at
                        // all, it shows the load-fail panel so the user can retry. When rows are
                        // already loaded, the list stays as it is.
                        mListView.onRefreshComplete();
                        Log.e(TAG, "RESEND_FILE=========================================currentContactType==" + currentContactType +
                                "contactUserList" + ".size()===" + contactUserList.size());
                        if (currentContactType == CONTACT_TYPE_SCHOOL) {
                            if (contactSchoolList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }

                        } else if (currentContactType == CONTACT_TYPE_CLASS) {
                            if (contactClassList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }

                        } else if (currentContactType == CONTACT_TYPE_USER) {
                            if (contactUserList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }

                        } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                            if (contactChannelList.size() == 0) {
                                ll_loadFail.setVisibility(View.VISIBLE);
                                contact_ll.setVisibility(View.VISIBLE);
                                ll_noData.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                break;
            case Source.CONTACT_NO_DATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        // This shows the no-data panel with the message for the current level. It
                        // hides the loading panel and the list.
                        if (currentContactType == CONTACT_TYPE_SCHOOL){
                            contact_ll.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_school));
                        }else if (currentContactType == CONTACT_TYPE_CLASS){
                            contact_ll.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_class));
                        }else if (currentContactType == CONTACT_TYPE_USER){
                            contact_ll.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_user));
                        }else if (currentContactType == CONTACT_TYPE_CHANNEL){
                            contact_ll.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            ll_noData.setVisibility(View.VISIBLE);
                            noDataTextView.setText(getResources().getString(R.string.contants_no_channel));
                        }
                    }
                });
                break;
            case Source.CONTACT_CLICK:
                Log.e(TAG, "TYPE----------" + currentContactType);
                // This reapplies the title bar and the back handler for the current level, on
                // views owned by the host activity. The argument 1 only appears in the log.
                setContactTitle(1);
                setBackClickListener();
                break;
            case Source.CONNECT_STATUS_CHANGE:
                Log.e(TAG, "CONNECT_STATUS_CHANGE------------------------currentContactType==" + currentContactType +
                        "contactUserList.size()===" + contactUserList.size());
                // The event object is an Integer connection status. Only CONNECT_FAIL is handled
                // here.
                int status = (Integer) event.getObject();
                if (status == Source.CONNECT_FAIL){
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            {
                                // This works the same way as RESEND_FILE. It stops the refresh
                                // spinner, and it shows the load-fail panel only when the current
                                // level has no rows yet.
                                mListView.onRefreshComplete();
                                if (currentContactType == CONTACT_TYPE_SCHOOL) {
                                    if (contactSchoolList.size() == 0) {
                                        ll_loadFail.setVisibility(View.VISIBLE);
                                        contact_ll.setVisibility(View.VISIBLE);
                                        ll_noData.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                    }

                                } else if (currentContactType == CONTACT_TYPE_CLASS) {
                                    if (contactClassList.size() == 0) {
                                        ll_loadFail.setVisibility(View.VISIBLE);
                                        contact_ll.setVisibility(View.VISIBLE);
                                        ll_noData.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                    }

                                } else if (currentContactType == CONTACT_TYPE_USER) {
                                    if (contactUserList.size() == 0) {
                                        ll_loadFail.setVisibility(View.VISIBLE);
                                        contact_ll.setVisibility(View.VISIBLE);
                                        ll_noData.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                    }

                                } else if (currentContactType == CONTACT_TYPE_CHANNEL) {
                                    if (contactChannelList.size() == 0) {
                                        ll_loadFail.setVisibility(View.VISIBLE);
                                        contact_ll.setVisibility(View.VISIBLE);
                                        ll_noData.setVisibility(View.GONE);
                                        ll_loading.setVisibility(View.GONE);
                                        mListView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    public void createAndSendMsg(){
        MsgItem intentMsgItem = new MsgItem();
        // A toast is shown instead of sending when nothing is selected at all, or when at user
        // level no user is selected. At class level, the first and only class in sendClassList
        // becomes a group chat.
        if ((sendClassList.size() == 0 && sendUserList.size() == 0) || (currentContactType == CONTACT_TYPE_USER && sendUserList.size() == 0)){
            T.showShort(getActivity(), getString(R.string.select_contant));
        }else{
            if (currentContactType == CONTACT_TYPE_CLASS){
                intentMsgItem = setIntentMsgItem(null, sendClassList.get(0), AudienceType.GROUP,null,false,null);
            }else if(currentContactType == CONTACT_TYPE_USER){
                // One selected user opens a single chat. Two or more users become a mixed group,
                // whose ids and names are joined by setIntentMsgItem.
                if (sendUserList.size() == 1){
                    intentMsgItem = setIntentMsgItem(sendUserList.get(0), null, AudienceType.SINGLE,null,false,null);
                }else{
                    intentMsgItem = setIntentMsgItem(null, null, AudienceType.GROUP, contactUserModelToMsgItem(sendUserList),true,null);
                }
            }
            sendMsg(intentMsgItem);
        }
    }

    private void sendMsg(final MsgItem intentMsgItem){
        // In transmit mode the flag is cleared first, so the next send behaves normally. The
        // stored message is forwarded to the chosen target on a new thread, and the screen is left
        // through onBackPressed. If no message was stored, nothing is forwarded, but the screen is
        // still left.
        if (isTransmit){
            isTransmit = false;
            if (mTransmitMsgItem != null){
                new Thread(new Runnable() {
                    public void run() {
                        ChatManager.getInstance(getActivity()).sendTansmitMsg(mTransmitMsgItem, intentMsgItem);
                    }
                }).start();
            }
            getActivity().onBackPressed();
        }else {
            // Outside transmit mode, the chat is opened. Then the search box is emptied, which
            // runs findWhat with empty text and restores the full list, and the select-all state
            // is reset to "全选".
            startIntent(intentMsgItem);
            if (mClearEditText.getText() != null) {
                mClearEditText.setText("");
            }
            if (isAllSelected){
                isAllSelected = false;
                titleRightText.setText("全选");
            }
        }
    }
    /**
     * 设置跳转的聊天界面
     */
    private MsgItem setIntentMsgItem(ContactUserModel userModel,ContactClassModel classModel,AudienceType audienceType,List<MsgItem> ltMsgItem,boolean isMixed,List<Integer> ltGroupId) {
        // Three shapes come out of this method. A mixed group joins the listed recipients and
        // needs ltMsgItem. A plain group copies the class and needs classModel. Any other audience
        // type copies one user and needs userModel. In every case, fromId is set to the current
        // user.
        MsgItem msgItem = new MsgItem();
        msgItem.setFromId(MyUserUtil.getUserId());
        if (audienceType == AudienceType.GROUP){
            msgItem.setAudienceType(audienceType);
            if(isMixed){
                StringBuilder toIdBuilder = new StringBuilder();//拼装toId字符串
                StringBuilder nameBuilder = new StringBuilder();//拼装name字符串
                // A comma goes between items but not after the last one, when j equals size - 1.
                // For ids 3, 5 and 8 with names A, B and C, this gives toId "3,5,8" and name
                // "A,B,C".
                for (int j =0; j<ltMsgItem.size(); j++){
                    MsgItem listMsgItem = ltMsgItem.get(j);
                    toIdBuilder.append(listMsgItem.getToId());
                    nameBuilder.append(listMsgItem.getName());
                    if(j != ltMsgItem.size()-1){
                        toIdBuilder.append(",");
                        nameBuilder.append(",");
                    }
                }
                msgItem.setName(nameBuilder.toString());
                msgItem.setToId(toIdBuilder.toString());
                // In a mixed group, the audience id is the same comma-joined id string as toId,
                // and the original recipient items stay attached through setListItem.
                msgItem.setAudienceId(toIdBuilder.toString());
                msgItem.setGroupType(GroupType.MIX);
                msgItem.setListItem(ltMsgItem);
                if (ltGroupId != null){
                    // The group id list is attached only when the caller passes one.
                    // createAndSendMsg passes null here.
                    msgItem.setGroupIdList(ltGroupId);
                }
            }else {
                msgItem.setGroupType(GroupType.getType(classModel.getClassType()));
                msgItem.setToId(String.valueOf(classModel.getClassId()));
                msgItem.setAudienceId(String.valueOf(classModel.getClassId()));
                msgItem.setName(classModel.getClassName());
            }
        } else {
            msgItem.setToId(String.valueOf(userModel.getUserId()));
            msgItem.setAudienceId(String.valueOf(userModel.getUserId()));
            msgItem.setName(userModel.getUserName());
            msgItem.setAvaterUrl(userModel.getIconUrl());
            msgItem.setAudienceType(audienceType);
        }
        return msgItem;
    }

    /**
     * This turns each selected user into a recipient item with id, name and avatar. Every item
     * gets the class id stored in MyUserUtil as its group id.
     */
    private List<MsgItem> contactUserModelToMsgItem(List<ContactUserModel> userModels){
        List<MsgItem> ltMsgItem = new ArrayList<>();
        for (ContactUserModel userModel:userModels){
            MsgItem msgItem = new MsgItem();
            msgItem.setToId(String.valueOf(userModel.getUserId()));
            msgItem.setName(userModel.getUserName());
            msgItem.setAvaterUrl(userModel.getIconUrl());
            msgItem.setGroupId(MyUserUtil.getContactClassId());
            ltMsgItem.add(msgItem);
        }
        return ltMsgItem;
    }

    /**
     * This is a linear scan by user id. Select-all and PLUS_MIX_ROSTER use it so that no user is
     * added to sendUserList twice.
     */
    private boolean isUserSelected(long userId){
        for (ContactUserModel selectedUser : sendUserList){
            if (selectedUser.getUserId() == userId){
                return true;
            }
        }
        return false;
    }

    private void startIntent(MsgItem chatItem) {
        Intent it = new Intent(getActivity(), ChatActivity.class);
        // The message time is stamped with the current clock, and the source is marked as the
        // contact list before the chat activity starts.
        chatItem.setMsgTime(System.currentTimeMillis());
        it.putExtra("msgItem", chatItem);
        it.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
        // Before the launch, the selection for the current level is cleared and every row of the
        // master list is unchecked, so returning to this screen shows no leftover checks. Channel
        // and school levels keep their state.
        if(currentContactType == CONTACT_TYPE_CLASS){
            sendClassList.clear();
            for(ContactClassModel classModel:contactClassList){
                classModel.setChecked(false);
            }
            mClassAdapter.notifyDataSetChanged();
        }else if(currentContactType == CONTACT_TYPE_USER){
            sendUserList.clear();
            for(ContactUserModelV2 userModel:contactUserList){
                userModel.setChecked(false);
            }
            mUserAdapter.notifyDataSetChanged();
        }
        startActivity(it);
    }

    /**
     * The synchronized keyword only covers creating and starting the task. Merging happens in
     * onPostExecute on the main thread. With refresh set to false, an empty local result leaves
     * the loading panel in place instead of showing no-data.
     */
    public synchronized void getSchoolListFromDao(final boolean refresh){
        AsyncTask<String, Integer, List<ContactSchoolModel>> asyncTask = new AsyncTask<String, Integer, List<ContactSchoolModel>> (){

            @Override
            protected List<ContactSchoolModel> doInBackground(String... params) {
                return mContactManager.getContactSchoolListFromDao();
            }

            @Override
            protected void onPostExecute(List<ContactSchoolModel> result) {
                super.onPostExecute(result);
                // A null result, or a fragment already destroyed (onDestroy sets mListView to
                // null), makes the callback return without touching the views or the current
                // level.
                if (result == null || mListView == null){
                    return;
                }
                if (result.size() != 0){

                    // Rows are merged by id. A row that matches is replaced in place at the index
                    // where the inner loop broke, and any other row is appended. For example, the
                    // list [A(1), B(2)] merged with [B'(2), C(3)] becomes [A, B', C].
                    for (ContactSchoolModel schoolModel:result){

                        boolean isExists = false;
                        int i = 0;

                        if (contactSchoolList.size() != 0){
                            for (i=0;i<contactSchoolList.size();i++){
                                if (schoolModel.getSchoolId() == contactSchoolList.get(i).getSchoolId()){
                                    isExists = true;
                                    break;
                                }
                            }
                        }

                        if (!isExists){
                            contactSchoolList.add(schoolModel);
                        }else {
                            contactSchoolList.set(i,schoolModel);
                        }
                    }
                    // The adapter receives the full merged list, not a search-filtered one. The
                    // adapter itself is attached only on the first non-empty result after a level
                    // change.
                    mSchoolAdapter.setList(contactSchoolList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mSchoolAdapter);
                        isReadySetAdapter = true;
                    }
                    // The loading panel is swapped for the content container only while it is
                    // still showing. After that, the list is shown, and the no-data and load-fail
                    // panels are hidden.
                    if (ll_loading.getVisibility() == View.VISIBLE){
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                }else if(refresh){
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_school));
                }
                // The level switches here, after any non-null result including an empty one, and
                // not when the row was tapped. The title then follows the new level.
                currentContactType = CONTACT_TYPE_SCHOOL;
                setContactTitle(2);
            }
        };
        asyncTask.execute();
    }

    /**
     * This is the class-level twin of getSchoolListFromDao. It has the same merge by id, the same
     * one-time adapter attach and the same refresh rule for empty results, and it ends by
     * switching to class level.
     */
    public synchronized void getClassListFromDao(final int schoolId, final boolean refresh){
        AsyncTask<String, Integer, List<ContactClassModel>> asyncTask = new AsyncTask<String, Integer, List<ContactClassModel>> (){

            @Override
            protected List<ContactClassModel> doInBackground(String... params) {
                return  mContactManager.getContactClassListFromDao(schoolId);
            }

            @Override
            protected void onPostExecute(List<ContactClassModel> result) {
                super.onPostExecute(result);
                Log.e(TAG, "result=======" + result );

                if (result == null || mListView == null){
                    return;
                }
                if (result.size() != 0){
                    for (ContactClassModel classModel:result){

                        boolean isExists = false;
                        int i=0;

                        if (contactClassList.size() != 0){
                            for (i=0;i<contactClassList.size();i++){
                                // Classes match on class id, so a reread class replaces the older
                                // row in place.
                                if (classModel.getClassId() == contactClassList.get(i).getClassId()){
                                    isExists = true;
                                    break;
                                }
                            }
                        }
                        if (!isExists){
                            contactClassList.add(classModel);
                        }else{
                            contactClassList.set(i, classModel);
                        }
                    }
                    mClassAdapter.setList(contactClassList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mClassAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE){
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                }else if(refresh){
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_class));
                }
                currentContactType = CONTACT_TYPE_CLASS;
                setContactTitle(3);
            }
        };
        asyncTask.execute();
    }

    /**
     * This is the user-level twin of the school and class loaders. It merges by user id and ends
     * by switching to user level.
     */
    public synchronized void getUserListFromDao(final int classId, final boolean refresh){
        AsyncTask<String, Integer, List<ContactUserModelV2>> asyncTask = new AsyncTask<String, Integer, List<ContactUserModelV2>> (){

            @Override
            protected List<ContactUserModelV2> doInBackground(String... params) {
                return mContactManager.getContactUserListFromDao(classId,0,0);
            }

            @Override
            protected void onPostExecute(List<ContactUserModelV2> result) {
                super.onPostExecute(result);
                Log.e(TAG, "contactUserList==========" + result );

                if (result == null || mListView == null){
                    return;
                }
                if (result.size() != 0){
                    for (ContactUserModelV2 userModel:result){

                        boolean isExists = false;
                        int i=0;

                        if (contactUserList.size() != 0){
                            for (i=0;i<contactUserList.size();i++){
                                if (userModel.getUserId() == contactUserList.get(i).getUserId()){
                                    isExists = true;
                                    break;
                                }
                            }
                        }

                        if (!isExists){
                            contactUserList.add(userModel);
                        }else{
                            contactUserList.set(i, userModel);
                        }
                    }

                    mUserAdapter.setList(contactUserList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mUserAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE){
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);

                }else if (refresh){
                    ll_loading.setVisibility(View.GONE);
                    contact_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    ll_noData.setVisibility(View.VISIBLE);
                    noDataTextView.setText(getResources().getString(R.string.contants_no_user));
                }
                currentContactType = CONTACT_TYPE_USER;
                setContactTitle(4);
            }
        };
        asyncTask.execute();
    }

    /**
     * Channels take no refresh flag, so an empty result never shows the no-data panel here. Only a
     * CONTACT_NO_DATA event shows it at channel level.
     */
    public synchronized void getChannelListFromDao(final int schoolId){
        AsyncTask<String, Integer, List<ContactChannelModel>> asyncTask = new AsyncTask<String, Integer, List<ContactChannelModel>> (){

            @Override
            protected List<ContactChannelModel> doInBackground(String... params) {
                return mContactManager.getContactChannelListFromDao(schoolId);
            }

            @Override
            protected void onPostExecute(List<ContactChannelModel> result) {
                super.onPostExecute(result);
                if (result == null || mListView == null){
                    return;
                }
                Log.e(TAG, "result.size===" + result.size() + "contactChannelList.size" + contactChannelList.size());

                if (result.size() != 0){
                    for (ContactChannelModel channelModel:result){

                        boolean isExists = false;
                        int i=0;
                        Log.e(TAG, "ChannelName===" + channelModel.getChannelName());
                        if (contactChannelList.size() != 0){
                            for (i=0;i<contactChannelList.size();i++){
                                // Channels match on channel id. A match is replaced in place, and
                                // a new channel is appended.
                                if (channelModel.getChannelId() == contactChannelList.get(i).getChannelId()){
                                    isExists = true;
                                    break;
                                }
                            }
                        }

                        if (!isExists){
                            contactChannelList.add(channelModel);
                        }else{
                            contactChannelList.set(i, channelModel);
                        }
                    }

                    mChannelAdapter.setList(contactChannelList);
                    if (!isReadySetAdapter) {
                        mListView.setAdapter(mChannelAdapter);
                        isReadySetAdapter = true;
                    }
                    if (ll_loading.getVisibility() == View.VISIBLE){
                        ll_loading.setVisibility(View.GONE);
                        contact_ll.setVisibility(View.VISIBLE);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    ll_noData.setVisibility(View.GONE);
                    ll_loadFail.setVisibility(View.GONE);
                }
                // As with the other loaders, the level changes only after a non-null result.
                // setContactTitle then picks the title from channelListFrom.
                currentContactType = CONTACT_TYPE_CHANNEL;
                setContactTitle(5);
            }
        };
        asyncTask.execute();
    }
    /**
     * The from argument only goes to the log. Callers pass distinct numbers from 1 to 9. The class
     * and user branches read mSchoolModel and mClassModel, so those must already be set. The
     * method ends by stopping the refresh spinner, which ends a pull-to-refresh for every loader
     * that calls it.
     */
    public void setContactTitle(int from){
        Log.e(TAG, "from====" + from);
        if (currentContactType == CONTACT_TYPE_SCHOOL){
            backImage.setVisibility(View.GONE);
            sendImage.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
            mRlChannel.setVisibility(View.VISIBLE);
            // At school level the channel entry is shown with the "服务频道" label. At class level the
            // same entry shows "校园频道". The channel title uses the matching text depending on where
            // the list came from.
            tvChannel.setText("服务频道");
            titleLayoutListener.setTitleText("通讯录");

        }else if (currentContactType == CONTACT_TYPE_CLASS){
            mRlChannel.setVisibility(View.VISIBLE);
            tvChannel.setText("校园频道");
            sendImage.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            titleLayoutListener.setTitleText(mSchoolModel.getSchoolName());

        }else if(currentContactType == CONTACT_TYPE_USER){
            backImage.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.VISIBLE);
            // The select-all listener is bound again each time the user level is shown, because
            // the right-hand text view belongs to the host's title bar.
            setAllSelectClickListener();
            mRlChannel.setVisibility(View.GONE);
            titleLayoutListener.setTitleText(mClassModel.getClassName());

        }else if(currentContactType == CONTACT_TYPE_CHANNEL){
            backImage.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
            mRlChannel.setVisibility(View.GONE);
            if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
                titleLayoutListener.setTitleText("服务频道");
            }else{
                titleLayoutListener.setTitleText("校园频道");
            }
        }
        mListView.onRefreshComplete();
    }

    /**
     * 返回点击事件，依据当前状态
     */
    public void setBackClickListener() {
        // Unlike forward navigation, going back switches currentContactType at once. It clears the
        // child list and selection, empties the search box and reloads the parent from the local
        // store only, with no network request. A channel list returns to the level it was opened
        // from.
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(currentContactType == CONTACT_TYPE_CLASS){
                    currentContactType = CONTACT_TYPE_SCHOOL;
                    contactClassList.clear();
                    sendClassList.clear();
                    searchWord = "";
                    // Setting the empty text fires the watcher. findWhat then runs for the new
                    // level and restores the search bar views.
                    mClearEditText.setText(searchWord);
                    isReadySetAdapter = false;
                    // isReadySetAdapter is cleared before the reload, so the school adapter is
                    // attached again once the local read returns.
                    getSchoolListFromDao(false);
                    setContactTitle(6);
                }else if(currentContactType == CONTACT_TYPE_USER){
                    currentContactType = CONTACT_TYPE_CLASS;
                    contactUserList.clear();
                    sendUserList.clear();
                    searchWord = "";
                    mClearEditText.setText(searchWord);
                    isReadySetAdapter = false;
                    // Back from users reloads the classes of the school id stored in MyUserUtil.
                    getClassListFromDao(MyUserUtil.getContactSchoolId(), false);
                    setContactTitle(7);
                }else if(currentContactType == CONTACT_TYPE_CHANNEL){
                    contactChannelList.clear();
                    searchWord = "";
                    mClearEditText.setText(searchWord);
                    if (channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
                        isReadySetAdapter = false;
                        currentContactType = CONTACT_TYPE_SCHOOL;
                        getSchoolListFromDao(false);
                        setContactTitle(8);
                    }else{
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
     * The right-hand text toggles between "全选" and "取消". It is bound by setContactTitle whenever
     * the user level appears.
     */
    public void setAllSelectClickListener() {
        titleRightText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deselecting rebuilds the send list from scratch. Selecting all adds only
                // the rows the adapter holds right now, which is the filtered list while a search
                // is active, and keeps earlier selections.
                if (isAllSelected){
                    sendUserList.clear();
                    isAllSelected = false;
                    isAllSelected2Plus = false;
                    titleRightText.setText("全选");
                    for (ContactUserModelV2 userModel:mUserAdapter.getList()){
                        userModel.setChecked(false);
                    }
                }else {
                    isAllSelected = true;
                    isAllSelected2Plus = true;
                    titleRightText.setText("取消");
                    for (ContactUserModelV2 userModelV2:mUserAdapter.getList()){
                        ContactUserModel userModel = mContactManager.getContactUserFromDao(userModelV2.getUserId());
                        if (!isUserSelected(userModelV2.getUserId())){
                            sendUserList.add(userModel);
                        }
                        userModelV2.setChecked(true);
                    }
                }
                // After the check flags change, the full user list is handed back to the adapter,
                // including when a search had narrowed what was shown.
                mUserAdapter.setList(contactUserList);
            }
        });
    }

    /**
     * The current level is filtered by name. Empty text shows the search bar views and gives the
     * adapter the master list itself. Any other text hides those views and keeps rows whose name
     * contains the text, or whose characterParser.getSelling(name) starts with it. For example,
     * "ab" keeps a name containing "ab". Rows with a null name are skipped.
     */
    private void findWhat(String value) {
        if (currentContactType == CONTACT_TYPE_SCHOOL){
            List<ContactSchoolModel> list = new ArrayList<>();
            if (TextUtils.isEmpty(value)) {
                // 为空的时候就用全部的数据
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                // Empty text passes the master list by reference, not as a copy.
                list = contactSchoolList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                list.clear();
                for (ContactSchoolModel item : contactSchoolList) {
                    String name = item.getSchoolName();
                    Log.e(TAG, name + "name为空么" + value);
                    if (null != name) {
                        // One match on either test is enough to add the row. The contains check
                        // keeps a row from being added twice.
                        if (name.indexOf(value) != -1 || characterParser.getSelling(name).startsWith(value)) {
                            if (!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                }
            }
            mSchoolAdapter.setList(list);
        }else if (currentContactType == CONTACT_TYPE_CLASS){
            List<ContactClassModel> list = new ArrayList<>();
            if (TextUtils.isEmpty(value)) {
                // 为空的时候就用全部的数据
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                list = contactClassList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                list.clear();
                for (ContactClassModel item : contactClassList) {
                    String name = item.getClassName();
                    Log.e(TAG, name + "name为空么" + value);
                    if (null != name) {
                        if (name.indexOf(value) != -1 || characterParser.getSelling(name).startsWith(value)) {
                            if (!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                }
            }
            mClassAdapter.setList(list);
        }else if (currentContactType == CONTACT_TYPE_USER){
            List<ContactUserModelV2> list = new ArrayList<>();
            ContactUserModel selectUserModel = new ContactUserModel();
            List<ContactUserModel> selectUserList = new ArrayList<>();
            if (TextUtils.isEmpty(value)) {
                // 为空的时候就用全部的数据
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                list = contactUserList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                list.clear();
                selectUserList.clear();
                // User names come from the full ContactUserModel, looked up by id for every row on
                // each keystroke. Each match then adds every ContactUserModelV2 row carrying that
                // id.
                for (ContactUserModelV2 userModelV2 : contactUserList) {
                    ContactUserModel userModel = mContactManager.getContactUserFromDao(userModelV2.getUserId());
                    selectUserList.add(userModel);
                }
                for (ContactUserModel item : selectUserList) {
                    String name = item.getUserName();
                    Log.e(TAG, name + "name为空么" + value);
                    if (null != name) {
                        if (name.indexOf(value) != -1 || characterParser.getSelling(name).startsWith(value)) {
                            if (!list.contains(item)) {
                                for (ContactUserModelV2 userModelV2 : contactUserList) {
                                    if (userModelV2.getUserId() == item.getUserId()){
                                        list.add(userModelV2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mUserAdapter.setList(list);
        }else if (currentContactType == CONTACT_TYPE_CHANNEL){
            List<ContactChannelModel> list = new ArrayList<>();
            if (TextUtils.isEmpty(value)) {
                // 为空的时候就用全部的数据
                mLinSearch.setVisibility(View.VISIBLE);
                mTextSearch.setVisibility(View.VISIBLE);
                // Channels follow the same rule, with the master channel list used as is when the
                // text is empty.
                list = contactChannelList;
            } else {
                mLinSearch.setVisibility(View.INVISIBLE);
                mTextSearch.setVisibility(View.INVISIBLE);
                list.clear();
                for (ContactChannelModel item : contactChannelList) {
                    String name = item.getChannelName();
                    Log.e(TAG, name + "name为空么" + value);
                    if (null != name) {
                        if (name.indexOf(value) != -1 || characterParser.getSelling(name).startsWith(value)) {
                            if (!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                }
            }
            mChannelAdapter.setList(list);
        }
    }

    @Override
    public void onSchoolSelect(int postion, boolean isChecked) {
        // Checking a school only redraws the rows. No school selection is kept.
        mSchoolAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClassClick(int postion, boolean isChecked) {
        // The position indexes the adapter's current list directly, with no offset, unlike the row
        // click handler that subtracts one.
        ContactClassModel classModel = (ContactClassModel)mClassAdapter.getList().get(postion);
        boolean isExists = false;
        Log.e(TAG, "name===" + classModel.getClassName() + "isChecked===" + isChecked);
        if (isChecked){
            // Class selection is single. The send list is emptied and every other class in the
            // adapter is unchecked before the tapped class is added.
            sendClassList.clear();
            for (ContactClassModel contactClassModel : mClassAdapter.getList()){
                if (contactClassModel.getClassId() != classModel.getClassId()){
                    contactClassModel.setChecked(false);
                }
            }
            if (sendClassList.size() != 0){
                for (int i=0;i < sendClassList.size();i++){
                    if (sendClassList.get(i).getClassId() == classModel.getClassId()){
                        isExists = true;
                        break;
                    }
                }
                if (!isExists){
                    sendClassList.add(classModel);
                }
            }else {
                sendClassList.add(classModel);
            }
        }else{
            // Unchecking removes the class with the matching id, if it is present.
            if (sendClassList.size() != 0){
                int i;
                for (i=0;i < sendClassList.size();i++){
                    if (sendClassList.get(i).getClassId() == classModel.getClassId()){
                        isExists = true;
                        break;
                    }
                }
                if (isExists){
                    sendClassList.remove(i);
                }
            }
        }
        mClassAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserSelect(int postion, boolean isChecked) {
        // The position indexes the adapter's current list. The full user model is looked up by id,
        // and that model is what goes into sendUserList.
        ContactUserModelV2 userModelV2 = mUserAdapter.getList().get(postion);
        ContactUserModel userModel = mContactManager.getContactUserFromDao(userModelV2.getUserId());
        boolean isExists = false;
        Log.e(TAG, "name===" + userModel.getUserName() + "isChecked===" + isChecked);
        // Checking adds the user once. If sendUserList already holds the same user id, the list is
        // left unchanged.
        if (isChecked){
            Log.e(TAG, "isChecked===" + userModel.getUserName());
            if (sendUserList.size() != 0){
                for (ContactUserModel selectedUser : sendUserList){
                    if (selectedUser.getUserId() == userModel.getUserId()){
                        isExists = true;
                        break;
                    }
                }
                if (!isExists){
                    Log.e(TAG, "sendUserList.add===" + userModel.getUserName());
                    sendUserList.add(userModel);
                }
            }else{
                sendUserList.add(userModel);
            }
        }else{
            // Unchecking removes the entry by its index, i, at the first matching user id. If the
            // user is not in the list, nothing changes.
            if (sendUserList.size() != 0) {
                int i;
                for (i = 0; i < sendUserList.size(); i++) {
                    Log.e(TAG, "selectedModelname===" + sendUserList.get(i).getUserName() + "selectedModelid===" + sendUserList.get(i).getUserId()
                    + "userModelname===" + userModel.getUserName() + "userModelid===" +userModel.getUserId());
                    if (sendUserList.get(i).getUserId() == userModel.getUserId()) {
                        isExists = true;
                        break;
                    }
                }
                if (isExists) {
                    sendUserList.remove(i);
                }
            }
        }
        mUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writing the saved search text back fires the watcher, so the list is filtered again for
        // the current level after returning from another screen.
        mClearEditText.setText(searchWord);
        initTransmitMsgItem();
    }

    /**
     * 初始化转发消息
     */
    private void initTransmitMsgItem(){
        Intent intent = getActivity().getIntent();
        // The host activity's intent decides transmit mode: the int extra "fromWhereToHomepage"
        // must equal HomePageActivity.FROM_CHAT_ACTIVITY. Because this runs on every resume and only ever sets the flag, an intent
        // that still carries the extra turns transmit mode back on.
        if (intent != null && getActivity().getIntent().getIntExtra("fromWhereToHomepage",0) == HomePageActivity.FROM_CHAT_ACTIVITY){
            // If the extra is missing, mTransmitMsgItem becomes null. Transmit mode still turns
            // on, and sendMsg then leaves the screen without forwarding anything.
            mTransmitMsgItem = (MsgItem)intent.getSerializableExtra(MSG_ITEM_CONTACTS);
            isTransmit = true;
            Log.e(TAG, "TYPE=======" + currentContactType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The master lists are emptied. The adapters and the list view are dropped, and a load
        // callback that finishes later sees mListView as null and returns.
        if (contactSchoolList != null){
            contactSchoolList.clear();
        }
        if (contactClassList != null){
            contactClassList.clear();
        }
        if (contactUserList != null){
            contactUserList.clear();
        }
        if (contactChannelList != null){
            contactChannelList.clear();
        }
        mSchoolAdapter = null;
        mClassAdapter = null;
        mUserAdapter = null;
        mChannelAdapter = null;
        mListView = null;
        // All ten event sources registered in initData are removed here, so no update reaches this
        // fragment after it is destroyed.
        EventCenter.removeListener(Source.CONTACT_SCHOOL_UPDATE,this);
        EventCenter.removeListener(Source.CONTACT_CLASS_UPDATE,this);
        EventCenter.removeListener(Source.CONTACT_USER_UPDATE,this);
        EventCenter.removeListener(Source.CONTACT_CHANNEL_UPDATE,this);
        EventCenter.removeListener(Source.PLUS_MIX_ROSTER,this);
        EventCenter.removeListener(Source.CONTACT_CLICK,this);
        EventCenter.removeListener(Source.NET_ERROR,this);
        EventCenter.removeListener(Source.CONTACT_NO_DATA, this);
        EventCenter.removeListener(Source.CONNECT_STATUS_CHANGE, this);
        EventCenter.removeListener(Source.RESEND_FILE, this);
    }
}
