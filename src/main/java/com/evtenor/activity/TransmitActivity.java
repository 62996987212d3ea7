/*
 * Lets the user step from schools to classes to class members, or to a school's channels, and pick
 * whom to open a chat with. When started from a chat, the pick is instead the target for
 * forwarding a message. Each level loads first from the local store in an AsyncTask, then asks
 * ContactManager for server data. That data comes back as EventCenter events, which trigger
 * another local reload. currentContactType holds the level shown and decides what clicks, send,
 * back, refresh, load-more and search do. Picks collect in sendClassList or sendUserList until
 * createAndSendMsg turns them into a MsgItem.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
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

public class TransmitActivity extends HFBaseActivity implements EventUpdateListener,
		SharedPrefConstant, ContactSchoolAdapter.OnSchoolSelectListener, ContactClassAdapter.OnClassClickListener,
		ContactUserAdapter.OnUserSelectListener, MyListView.OnRefreshListener, MyListView.OnLoadMoreListener {

	private final String TAG = this.getClass().getSimpleName();

	private MyListView mListView;

	private CharacterParser characterParser;

	private LinearLayout mLinSearch;

	private TextView mTextSearch;

	private RelativeLayout mRlChannel;
	private TextView tvChannel;

	private ClearEditText mClearEditText;

	private ContactSchoolAdapter mSchoolAdapter;

	private ContactClassAdapter mClassAdapter;

	private ContactUserAdapter mUserAdapter;

	private ContactChannelAdapter mChannelAdapter;

	/**
	 * The school last tapped. update and setContactTitle read it once the class level is reached,
	 * so it must be set before a class list is loaded.
	 */
	private ContactSchoolModel mSchoolModel;

	/**
	 * The class last tapped. Its id and name feed the user-level reload in update and the
	 * user-level title.
	 */
	private ContactClassModel mClassModel;

	private ContactUserModel mUserModel;
	
	private ContactChannelModel mChannelModel;

	private ContactManager mContactManager;

	private LinearLayout contact_ll, ll_loading;

	private ImageView loadingImageView;

	private TextView loadingTextView;

	/**
	 * Merged results of every local school load. It is updated by id and not rebuilt, so it only
	 * grows or has entries replaced until a back step or onDestroy clears it. findWhat filters
	 * from this list.
	 */
	private List<ContactSchoolModel> contactSchoolList = new ArrayList<ContactSchoolModel>();

	private List<ContactClassModel> contactClassList = new ArrayList<ContactClassModel>();

	private List<ContactUserModelV2> contactUserList = new ArrayList<ContactUserModelV2>();
	
	private List<ContactChannelModel> contactChannelList = new ArrayList<ContactChannelModel>();

	private ImageView backImage, sendImage;

	private TextView titleRightText;

	/**
	 * The level shown: 1 = schools, 2 = classes, 3 = members, 4 = channels. The values are
	 * compared directly against channelListFrom's constants, so they must stay in step with them.
	 */
	private int CONTACT_TYPE_SCHOOL = 1, CONTACT_TYPE_CLASS = 2, CONTACT_TYPE_USER = 3, CONTACT_TYPE_CHANNEL = 4;

	private int currentContactType = CONTACT_TYPE_SCHOOL;

	/**
	 * Records which level opened the channel list. The channel click copies currentContactType
	 * into channelListFrom, so school level (1) gives CHANNEL_LIST_FROM_SCHOOL and class level (2)
	 * gives CHANNEL_LIST_FROM_CLASS.
	 */
	private int CHANNEL_LIST_FROM_SCHOOL = 1, CHANNEL_LIST_FROM_CLASS = 2;

	private int channelListFrom = CHANNEL_LIST_FROM_SCHOOL;

	/**
	 * Members picked at the member level, held as full ContactUserModel rows fetched by id. One
	 * entry makes a single chat and several make a mixed group.
	 */
	private List<ContactUserModel> sendUserList = new ArrayList<ContactUserModel>();

	/**
	 * Class picked at the class level. onClassClick keeps at most one entry here, and
	 * createAndSendMsg uses only index 0.
	 */
	private List<ContactClassModel> sendClassList = new ArrayList<ContactClassModel>();

	/**
	 * Set in onResume when the activity was opened from a chat. It makes the next send forward
	 * mTransmitMsgItem instead of opening a chat. sendMsg clears it before sending, so it only
	 * takes effect once.
	 */
	private boolean isTransmit = false;

	private MsgItem mTransmitMsgItem = null;

	/**
	 * The current search text. onResume writes it back into the search box, which refilters the
	 * list through the text watcher.
	 */
	public String searchWord = "";

	private boolean isAllSelected = false;

	public final static String MSG_ITEM_CONTACTS = "msg_item_contacts";

	/**
	 * False right after a level change. The next local load that returns rows installs its own
	 * adapter on the list view and sets this flag true. Later loads at that level only refresh the
	 * adapter's data.
	 */
	private boolean isReadySetAdapter = false;

	@Override
	public int layoutResID() {
		return R.layout.transmit_activity;
	}

	@Override
	public void initView() {
		// The list stays hidden and the loading panel shows until the first non-empty local load
		// swaps them.
		mListView = (MyListView) findViewById(R.id.contants_list);
		mContactManager = ContactManager.getInstance(TransmitActivity.this);
		contact_ll = (LinearLayout) findViewById(R.id.contact_ll);
		contact_ll.setVisibility(View.GONE);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		loadingImageView = (ImageView) findViewById(R.id.iv_loading);
		loadingTextView = (TextView) findViewById(R.id.tv_loading);

		mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
		mTextSearch = (TextView) findViewById(R.id.hf_search_list_filter_text);

		mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);

		/**
		 * 搜索框的输入监听事件
		 */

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

		mRlChannel = (RelativeLayout) findViewById(R.id.channel_rl);
		tvChannel = (TextView) findViewById(R.id.contacts_class_name_tv);

		mRlChannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Channels cannot be chosen as a forward target, so forward mode stops here with a
				// toast.
				if(isTransmit){
					T.showShort(TransmitActivity.this, getString(R.string.transmit_cannt_channel));
					return;
				}
				ll_loading.setVisibility(View.VISIBLE);
				contact_ll.setVisibility(View.GONE);
				// Relies on the level and channel-source constants sharing the values 1 and 2.
				channelListFrom = currentContactType;
				isReadySetAdapter = false;
				// School id 0 loads channels not tied to a school. Otherwise the channels of the
				// school stored by the school tap are used.
				if( channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
					//先从本地获取之前存储的数据
					getChannelListFromDao(0);
					//然后去网络获取最新的频道
					mContactManager.getContactChannelList(0);
				}else{
					//先从本地获取之前存储的数据
					getChannelListFromDao(MyUserUtil.getContactSchoolId());
					//然后去网络获取最新的频道
					mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
				}
			}
		});
				
		backImage = getLeftImg();

		sendImage = getRightImg();
		sendImage.setImageResource(R.drawable.send_icon);

		titleRightText = getRightText1();
		// The select-all label is hidden until the member level, where setContactTitle shows it
		// and binds its click handler.
		titleRightText.setText("全选");
		titleRightText.setVisibility(View.GONE);

		setBackClickListener();

		sendImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the school and channel levels the send icon does nothing. setContactTitle
				// also hides it there.
				if (currentContactType == CONTACT_TYPE_CLASS) {
					createAndSendMsg();
				} else if (currentContactType == CONTACT_TYPE_USER) {
					createAndSendMsg();
				}
			}
		});

		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
	}

	@Override
	public void initData() {
		// Every source registered here is removed again in onDestroy. An extra subscription needs
		// a matching removal there.
		EventCenter.addEventUpdateListener(Source.TRANSMIT_SCHOOL_LIST, this);
		EventCenter.addEventUpdateListener(Source.TRANSMIT_CLASS_LIST, this);
		EventCenter.addEventUpdateListener(Source.TRANSMIT_USER_LIST, this);
		EventCenter.addEventUpdateListener(Source.CONTACT_CHANNEL_UPDATE, this);
		EventCenter.addEventUpdateListener(Source.PLUS_MIX_ROSTER, this);
		EventCenter.addEventUpdateListener(Source.CONTACT_CLICK, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		// The local school list is shown first. The server request below later raises
		// TRANSMIT_SCHOOL_LIST, and update reloads from the local store.
		getSchoolListFromDao();
		// 每次都从网络获取联系人信息
		mContactManager.getContactSchoolList(GlobalVar.TRANSMIT_GET_SCHOOL_LIST);

		// The AsyncTask callbacks return early while an adapter is still null, so a load that
		// finishes before this point is dropped.
		mSchoolAdapter = new ContactSchoolAdapter(this);
		mSchoolAdapter.OnSchoolSelectListener(this);
		mClassAdapter = new ContactClassAdapter(this);

		mClassAdapter.OnClassClickListener(this);
		mUserAdapter = new ContactUserAdapter(this);
		mUserAdapter.OnUserSelectListener(this);
		mChannelAdapter = new ContactChannelAdapter(this);

		characterParser = CharacterParser.getInstance();

		// 列表项点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentContactType == CONTACT_TYPE_SCHOOL) {
					if(ll_loading.getVisibility() == View.GONE){
						ll_loading.setVisibility(View.VISIBLE);
						contact_ll.setVisibility(View.GONE);
					}
					// Positions are taken one lower before indexing the adapter's list, so adapter
					// row 0 is clicked position 1. The chosen school id is stored in MyUserUtil,
					// where refresh and back read it later.
					mSchoolModel = mSchoolAdapter.getList().get(position - 1);
					MyUserUtil.setContactSchoolId(mSchoolModel.getSchoolId());
					// Clearing the flag lets the class list that loads next replace the school
					// adapter on the list view.
					isReadySetAdapter = false;
					//先从本地获取，然后去服务器获取
					getClassListFromDao(mSchoolModel.getSchoolId());
					mContactManager.getContactClassList(mSchoolModel.getSchoolId(), GlobalVar.TRANSMIT_GET_CLASS_LIST);
				} else if (currentContactType == CONTACT_TYPE_CLASS) {
					if(ll_loading.getVisibility() == View.GONE){
						ll_loading.setVisibility(View.VISIBLE);
						contact_ll.setVisibility(View.GONE);
					}
					mClassModel = mClassAdapter.getList().get(position - 1);
					MyUserUtil.setContactClassId(mClassModel.getClassId());
					isReadySetAdapter = false;
					//先从本地获取，然后去服务器获取
					getUserListFromDao(mClassModel.getClassId(), 0, false);
					// The final true is the same flag onRefresh passes. onLoadMore passes false
					// with a different request code when asking for the next page.
					mContactManager.getContactUserList(mClassModel.getClassId(), GlobalVar.TRANSMIT_GET_USER_LIST, true);
				} else if( currentContactType == CONTACT_TYPE_CHANNEL){
					// A channel tap skips the selection lists and opens an advertising-type chat
					// at once. Both the audience id and the target id are the channel id.
					mChannelModel = mChannelAdapter.getList().get(position - 1);
					MsgItem msgItem = new MsgItem();
					msgItem.setAudienceType(AudienceType.AUDIENCE_AD);
					msgItem.setGroupType(GroupType.AD);
					msgItem.setName(mChannelModel.getChannelName());
					msgItem.setAudienceId(String.valueOf(mChannelModel.getChannelId()));
					msgItem.setToId(String.valueOf(mChannelModel.getChannelId()));
					startIntent(msgItem);
				} else if (currentContactType == CONTACT_TYPE_USER) {
					// A single tap at the member level replaces any checkbox picks with this one
					// user and sends straight away. The result is a one-to-one chat, or the
					// forward target in forward mode.
					ContactUserModelV2 user = mUserAdapter.getList().get(
							position - 1);
					ContactUserModel userModel = mContactManager.getContactUserFromDao(user.getUserId());
					sendUserList.clear();
					sendUserList.add(userModel);
					createAndSendMsg();
				}
			}
		});

	}

	@Override
	public void update(Event event) {
		// Server-driven events only cause local reloads, and only when the event matches the level
		// shown. Results for a level the user has left are ignored.
		switch (event.getId()) {
		case Source.TRANSMIT_SCHOOL_LIST:
			if (currentContactType == CONTACT_TYPE_SCHOOL)
				getSchoolListFromDao();
			break;
		case Source.TRANSMIT_CLASS_LIST:
			// The school-level case covers the gap after a school tap and before the local class
			// load's onPostExecute switches the level. mSchoolModel is set by then.
			if (currentContactType == CONTACT_TYPE_CLASS
					|| (currentContactType == CONTACT_TYPE_SCHOOL && !isReadySetAdapter))
				getClassListFromDao(mSchoolModel.getSchoolId());
			break;
		case Source.TRANSMIT_USER_LIST:
			// Same pattern one level down: a member-list event that arrives while the class level
			// is still shown, before the local member load has installed its adapter, still
			// triggers the reload.
			if (currentContactType == CONTACT_TYPE_USER
					|| (currentContactType == CONTACT_TYPE_CLASS && !isReadySetAdapter))
				getUserListFromDao(mClassModel.getClassId(), 0, false);
			break;
		case Source.CONTACT_CHANNEL_UPDATE:
			break;
		case Source.PLUS_MIX_ROSTER:
			break;
		case Source.NET_ERROR:
			// The load-more footer is reset inside runOnUiThread instead of directly, so the list
			// view is changed through that UI-thread helper.
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mListView.onLoadMoreComplete();
				}
			});
			break;
		case Source.CONTACT_CLICK:
			// A contact click elsewhere redraws the title bar for the current level and binds the
			// back handler again.
			Log.e(TAG, "TYPE----------" + currentContactType);
			setContactTitle(1);
			setBackClickListener();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Only requests are sent here. New rows reach the list later through update, once the
		// server events arrive.
		if (NetUtils.isNetworkAvailable(TransmitActivity.this)) {
			if (currentContactType == CONTACT_TYPE_SCHOOL) {
				mContactManager.getContactSchoolList(GlobalVar.TRANSMIT_GET_SCHOOL_LIST);
			} else if (currentContactType == CONTACT_TYPE_CLASS) {
				mContactManager.getContactClassList(MyUserUtil.getContactSchoolId(), GlobalVar.TRANSMIT_GET_CLASS_LIST);
			} else if (currentContactType == CONTACT_TYPE_USER) {
				// 向服务器请求联系人数据
				mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.TRANSMIT_GET_USER_LIST, true);
			} else if( currentContactType == CONTACT_TYPE_CHANNEL){
				// Channels are refreshed from the same source the list was opened from: id 0, or
				// the stored school id.
				if( channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
					mContactManager.getContactChannelList(0);
				}else{
					mContactManager.getContactChannelList(MyUserUtil.getContactSchoolId());
				}
			}
		}else{
			T.showShort(TransmitActivity.this, getString(R.string.connect_server_string));
		}
	}

	@Override
	public void onLoadMore() {
		if (NetUtils.isNetworkAvailable(TransmitActivity.this)) {
			// Paging applies only to members. Other levels end the footer at once, because their
			// lists load in full.
			if (currentContactType == CONTACT_TYPE_USER) {
				// 向服务器请求联系人数据
				mContactManager.getContactUserList(MyUserUtil.getContactClassId(), GlobalVar.REFRESH_GET_USER_LIST, false);
			} else {
				mListView.onLoadMoreComplete();
			}
		} else {
			if (currentContactType == CONTACT_TYPE_USER) {
				// Offline, the next page is read locally from an offset equal to the rows already
				// held. With 65 rows shown the next read starts at 65, which matches the page size
				// used by getUserListFromDao.
				getUserListFromDao(MyUserUtil.getContactClassId(), contactUserList.size(), false);
			} else {
				mListView.onLoadMoreComplete();
			}
		}
	}

	public void createAndSendMsg() {
		MsgItem intentMsgItem = new MsgItem();
		// An empty selection at the class or member level shows a toast and sends nothing. At
		// other levels the MsgItem stays blank, but the send icon is hidden there.
		if ((currentContactType == CONTACT_TYPE_CLASS && sendClassList.size() == 0)
				|| (currentContactType == CONTACT_TYPE_USER && sendUserList.size() == 0)) {
			T.showShort(TransmitActivity.this, getString(R.string.select_contant));
		} else {
			if (currentContactType == CONTACT_TYPE_CLASS) {
				intentMsgItem = setIntentMsgItem(null, sendClassList.get(0),
						AudienceType.GROUP, null, false, null);
			} else if (currentContactType == CONTACT_TYPE_USER) {
				// One member makes a SINGLE audience. Two or more are turned into MsgItems and
				// joined into one mixed GROUP target.
				if (sendUserList.size() == 1) {
					intentMsgItem = setIntentMsgItem(sendUserList.get(0), null,
							AudienceType.SINGLE, null, false, null);
				} else {
					intentMsgItem = setIntentMsgItem(null, null,
							AudienceType.GROUP,
							contactUserModelToMsgItem(sendUserList), true, null);
				}

			}
			sendMsg(intentMsgItem);
		}
	}

	private void sendMsg(final MsgItem intentMsgItem) {
		// Forward mode sends the kept message to the chosen target on a new thread and then leaves
		// the screen without opening a chat. The flag is cleared first so that a second tap cannot
		// forward again.
		if (isTransmit) {
			isTransmit = false;
			if (mTransmitMsgItem != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						MyUserUtil.setTansmitMsg(false);
						ChatManager.getInstance(TransmitActivity.this).sendTansmitMsg(mTransmitMsgItem, intentMsgItem);
					}
				}).start();
			}
			T.showShort(this, "已转发");
			// The toast and the back navigation run right after the thread starts, without waiting
			// for the send to finish.
			onBackPressed();
		} else {
			startIntent(intentMsgItem);
			// Opening a chat resets the search text and the select-all label, so the member list
			// is unfiltered and unselected on return.
			if(mClearEditText.getText() != null){
				mClearEditText.setText("");
			}
			if( isAllSelected){
				isAllSelected = false;
				titleRightText.setText("全选");
			}
		}
	}

	/**
	 * Builds the chat target. For a mixed group, listItem must be non-null. For a single class,
	 * classModel must be non-null. For any non-GROUP audience, userModel must be non-null.
	 */
	private MsgItem setIntentMsgItem(ContactUserModel userModel, ContactClassModel classModel,
			AudienceType audienceType, List<MsgItem> listItem, boolean isMixVoice, List<Integer> groupIdList) {
		MsgItem msgItem = new MsgItem();
		msgItem.setFromId(MyUserUtil.getUserId());
		if (audienceType == AudienceType.GROUP) {
			msgItem.setAudienceType(audienceType);
			if (isMixVoice) {
				// Target ids and names are joined with commas in list order, with no trailing
				// comma. Members with ids 5 and 9 named a and b give toId and audienceId "5,9" and
				// name "a,b".
				StringBuilder toId = new StringBuilder();
				StringBuilder audienceId = new StringBuilder();
				for (int i = 0; i < listItem.size(); i++) {
					MsgItem item = listItem.get(i);
					toId.append(item.getToId());
					audienceId.append(item.getName());
					if (i != listItem.size() - 1) {
						toId.append(",");
						audienceId.append(",");
					}
				}
				msgItem.setName(audienceId.toString());

				msgItem.setToId(toId.toString());
				msgItem.setAudienceId(toId.toString());
				msgItem.setGroupType(GroupType.MIX);
				msgItem.setListItem(listItem);
				if (groupIdList != null) {
					msgItem.setGroupIdList(groupIdList);
				}
			} else {
				// A class target takes its group type from the class's own type code. Its id is
				// used for both the target and the audience.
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

	private List<MsgItem> contactUserModelToMsgItem(List<ContactUserModel> list){
		List<MsgItem> msgItems = new ArrayList<>();
		for(ContactUserModel userModel : list){
			MsgItem msgItem = new MsgItem();
			msgItem.setToId(String.valueOf(userModel.getUserId()));
			msgItem.setName(userModel.getUserName());
			msgItem.setAvaterUrl(userModel.getIconUrl());
			// Each member item carries the stored class id as its group id, so a mixed group
			// records which class its members came from.
			msgItem.setGroupId(MyUserUtil.getContactClassId());
			msgItems.add(msgItem);
		}
		return msgItems;
	}
	
	private void startIntent(MsgItem msgItem) {
		Intent intent = new Intent(TransmitActivity.this, ChatActivity.class);
		// The message time is stamped just before launch.
		msgItem.setMsgTime(System.currentTimeMillis());
		intent.putExtra("msgItem", msgItem);
		intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
		// Picks at the current level are cleared and the checkboxes reset before the chat opens,
		// so nothing is still selected on return.
		if (currentContactType == CONTACT_TYPE_CLASS) {
			sendClassList.clear();
			for (ContactClassModel album : contactClassList) {
				album.setChecked(false);
			}
			mClassAdapter.notifyDataSetChanged();
		} else if (currentContactType == CONTACT_TYPE_USER) {
			sendUserList.clear();
			for (ContactUserModelV2 album : contactUserList) {
				album.setChecked(false);
			}
			mUserAdapter.notifyDataSetChanged();
		}
		startActivity(intent);
	}

	/**
	 * synchronized only covers creating and starting the task. The merge runs later in
	 * onPostExecute.
	 */
	public synchronized void getSchoolListFromDao() {
		new AsyncTask<String, Integer, List<ContactSchoolModel>>() {
			@Override
			protected List<ContactSchoolModel> doInBackground(String... params) {
				return mContactManager.getContactSchoolListFromDao();
			}

			@Override
			protected void onPostExecute(List<ContactSchoolModel> result) {
				super.onPostExecute(result);
				// A null result, or an adapter already cleared by onDestroy, ends the callback
				// before the level or title changes.
				if( result == null || mSchoolAdapter == null)
					return;
				if (result.size() != 0) {
					boolean isExist = false; // 学校是否已经存在，是为true,否为false
					int position = 0;
					// Merges by id. A school already held is replaced in place, and a new one is
					// appended. Held [1,2] plus loaded [2',3] gives [1,2',3]. Rows missing from
					// the new result are never removed here.
					for (ContactSchoolModel school : result) {
						if (contactSchoolList.size() != 0) {
							isExist = false;
							for (int i = 0; i < contactSchoolList.size(); i++) {
								if (school.getSchoolId() == contactSchoolList
										.get(i).getSchoolId()) {
									isExist = true;
									position = i;
									break;
								}
							}
							if (isExist) {
								contactSchoolList.set(position, school);
							} else {
								contactSchoolList.add(school);
							}
						} else {
							contactSchoolList.add(school);
						}
					}
					mSchoolAdapter.setList(contactSchoolList);
					// Only the first non-empty load after a level change sets the adapter. Later
					// loads just give the adapter the merged list.
					if(!isReadySetAdapter){
						mListView.setAdapter(mSchoolAdapter);
						isReadySetAdapter = true;
					}
							
					if (ll_loading.getVisibility() == View.VISIBLE) {
						ll_loading.setVisibility(View.GONE);
						contact_ll.setVisibility(View.VISIBLE);
					}
				}
				// The level switches even when the result is empty, and the title follows the new
				// level.
				currentContactType = CONTACT_TYPE_SCHOOL;
				setContactTitle(2);
			}

		}.execute();
	}

	/**
	 * Same local-load, merge and swap steps as the school loader, keyed on class id and ending at
	 * the class level.
	 */
	public synchronized void getClassListFromDao(final int schoolId) {
		new AsyncTask<String, Integer, List<ContactClassModel>>() {
			@Override
			protected List<ContactClassModel> doInBackground(String... params) {
				return mContactManager.getContactClassListFromDao(schoolId);
			}

			@Override
			protected void onPostExecute(List<ContactClassModel> result) {
				super.onPostExecute(result);
				if( result == null || mClassAdapter == null)
					return;
				if (result.size() != 0) {
					boolean isExist = false;
					int position = 0;
					// Class rows merge by class id. contactClassList is cleared only when going
					// back out of the class level, so a reload at the same school replaces rows in
					// place.
					for (ContactClassModel clazz : result) {
						if (contactClassList.size() != 0) {
							isExist = false;
							for (int i = 0; i < contactClassList.size(); i++) {
								if (clazz.getClassId() == contactClassList
										.get(i).getClassId()) {
									isExist = true;
									position = i;
									break;
								}
							}
							if (isExist) {
								contactClassList.set(position, clazz);
							} else {
								contactClassList.add(clazz);
							}
						} else {
							contactClassList.add(clazz);
						}
					}
					mClassAdapter.setList(contactClassList);
					if(!isReadySetAdapter){
						mListView.setAdapter(mClassAdapter);
						isReadySetAdapter = true;
					}
					if (ll_loading.getVisibility() == View.VISIBLE) {
						ll_loading.setVisibility(View.GONE);
						contact_ll.setVisibility(View.VISIBLE);
					}
				}
				currentContactType = CONTACT_TYPE_CLASS;
				setContactTitle(3);
			}
		}.execute();
	}

	/**
	 * Reads one page of at most 65 members starting at startNum. Results merge into
	 * contactUserList by user id, so paging appends and a reload replaces rows in place.
	 */
	public synchronized void getUserListFromDao(final int classId, final int startNum, final boolean refresh) {
		new AsyncTask<String, Integer, List<ContactUserModelV2>>() {
			@Override
			protected List<ContactUserModelV2> doInBackground(String... params) {
				return mContactManager.getContactUserListFromDao(classId, startNum, 65);
			}

			@Override
			protected void onPostExecute(List<ContactUserModelV2> result) {
				super.onPostExecute(result);
				Log.e(TAG, "contactUserList==========" + result);
				if( result == null || mUserAdapter == null)
					return;

				if (result.size() != 0) {
					boolean isExist = false;
					int position = 0;
					// The member merge compares ids with == as the other loaders do, and keeps
					// rows already shown for earlier pages.
					for (ContactUserModelV2 user : result) {
						if (contactUserList.size() != 0) {
							isExist = false;
							for (int i = 0; i < contactUserList.size(); i++) {
								if (user.getUserId() == contactUserList.get(i).getUserId()) {
									isExist = true;
									position = i;
									break;
								}
							}
							if (isExist) {
								contactUserList.set(position, user);
							} else {
								contactUserList.add(user);
							}
						} else {
							contactUserList.add(user);
						}
					}
					mUserAdapter.setList(contactUserList);
					if(!isReadySetAdapter){
						mListView.setAdapter(mUserAdapter);
						isReadySetAdapter = true;
					}
					if (ll_loading.getVisibility() == View.VISIBLE) {
						ll_loading.setVisibility(View.GONE);
						contact_ll.setVisibility(View.VISIBLE);
					}
				}
				// The member level is set even when the page was empty. setContactTitle then also
				// ends any load-more in progress.
				currentContactType = CONTACT_TYPE_USER;
				setContactTitle(4);
			}

		}.execute();
	}
	
	/**
	 * Same steps for channels. The schoolId argument is 0 or the stored school id, chosen by the
	 * channel click.
	 */
	public synchronized void getChannelListFromDao(final int schoolId) {
		new AsyncTask<String, Integer, List<ContactChannelModel>>() {
			@Override
			protected List<ContactChannelModel> doInBackground(String... params) {
				return mContactManager.getContactChannelListFromDao(schoolId);
			}

			@Override
			protected void onPostExecute(List<ContactChannelModel> result) {
				super.onPostExecute(result);
				if( result == null || mChannelAdapter == null)
					return;
					
				if (result.size() != 0) {
					boolean isExist = false;
					int position = 0;
					for (ContactChannelModel channel : result) {
						if (contactChannelList.size() != 0) {
							isExist = false;
							for (int i = 0; i < contactChannelList.size(); i++) {
								if (channel.getChannelId() == contactChannelList.get(i).getChannelId()) {
									isExist = true;
									position = i;
									break;
								}
							}
							if (isExist) {
								contactChannelList.set(position, channel);
							} else {
								contactChannelList.add(channel);
							}
						} else {
							contactChannelList.add(channel);
						}
					}
					mChannelAdapter.setList(contactChannelList);
					if(!isReadySetAdapter){
						mListView.setAdapter(mChannelAdapter);
						isReadySetAdapter = true;
					}
					if (ll_loading.getVisibility() == View.VISIBLE) {
						ll_loading.setVisibility(View.GONE);
						contact_ll.setVisibility(View.VISIBLE);
					}
				}
				currentContactType = CONTACT_TYPE_CHANNEL;
				setContactTitle(5);
			}

		}.execute();
	}
		
	/**
	 * The argument only goes into the log. The bar layout depends on currentContactType alone, and
	 * every call ends the list's load-more state.
	 */
	public void setContactTitle(int from) {
		Log.e(TAG, "from====" + from);
		if (currentContactType == CONTACT_TYPE_SCHOOL) {
			backImage.setVisibility(View.VISIBLE);
			sendImage.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
			mRlChannel.setVisibility(View.GONE);
			tvChannel.setText("服务频道");
			setTitleText("通讯录");
		} else if (currentContactType == CONTACT_TYPE_CLASS) {
			mRlChannel.setVisibility(View.GONE);
			tvChannel.setText("校园频道");
			sendImage.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.GONE);
			backImage.setVisibility(View.VISIBLE);
			// mSchoolModel must already be set, which the school tap does before any class load.
			setTitleText(mSchoolModel.getSchoolName());
		} else if (currentContactType == CONTACT_TYPE_USER) {
			backImage.setVisibility(View.VISIBLE);
			sendImage.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.VISIBLE);
			// The select-all handler is bound again each time the member level is drawn.
			setAllSelectClickListener();
			mRlChannel.setVisibility(View.GONE);
			// mClassModel must already be set, which the class tap does before any member load.
			setTitleText(mClassModel.getClassName());
		} else if (currentContactType == CONTACT_TYPE_CHANNEL) {
			backImage.setVisibility(View.VISIBLE);
			sendImage.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
			mRlChannel.setVisibility(View.GONE);
			// The title shows where the channel list came from: the school-level source or the
			// class-level source.
			if( channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
				setTitleText("服务频道");
			}else{
				setTitleText("校园频道");
			}
		}
		mListView.onLoadMoreComplete();
	}

	public void setBackClickListener() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each back step clears the lists and picks of the level being left, resets the
				// search, and reloads the parent level from the local store. Clearing
				// isReadySetAdapter lets the parent's adapter go back onto the list view.
				if (currentContactType == CONTACT_TYPE_CLASS) {
					currentContactType = CONTACT_TYPE_SCHOOL;
					contactClassList.clear();
					sendClassList.clear();
					searchWord = "";
					mClearEditText.setText(searchWord);
					isReadySetAdapter = false;
					getSchoolListFromDao();
					setContactTitle(6);
				} else if (currentContactType == CONTACT_TYPE_USER) {
					currentContactType = CONTACT_TYPE_CLASS;
					contactUserList.clear();
					sendUserList.clear();
					isAllSelected = false;
					titleRightText.setText("全选");
					searchWord = "";
					mClearEditText.setText(searchWord);
					isReadySetAdapter = false;
					getClassListFromDao(MyUserUtil.getContactSchoolId());
					setContactTitle(7);
				} else if (currentContactType == CONTACT_TYPE_CHANNEL) {
					contactChannelList.clear();
					searchWord = "";
					mClearEditText.setText(searchWord);
					// Back from channels returns to whichever level opened them, as recorded in
					// channelListFrom.
					if( channelListFrom == CHANNEL_LIST_FROM_SCHOOL){
						isReadySetAdapter = false;
						currentContactType = CONTACT_TYPE_SCHOOL;
						getSchoolListFromDao();
						setContactTitle(8);
					}else{
						currentContactType = CONTACT_TYPE_CLASS;
						isReadySetAdapter = false;
						getClassListFromDao(MyUserUtil.getContactSchoolId());
						setContactTitle(9);
					}
				} else {
					// At the school level, back closes the screen.
					finish();
				}
			}
		});
	}

	// 全选点击事件
	public void setAllSelectClickListener() {
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting empties the selection and unchecks every row. Selecting all adds the
				// rows shown (the filtered list while a search is active) not yet picked, so earlier
				// picks stay and no user is added twice. The full list is then put back.
				if (isAllSelected) {
					sendUserList.clear();
					isAllSelected = false;
					titleRightText.setText("全选");
					for (ContactUserModelV2 user : contactUserList) {
						user.setChecked(false);
					}
				} else {
					isAllSelected = true;
					titleRightText.setText("取消");
					// The loop runs over mUserAdapter.getList(), which after a search holds only
					// the filtered rows.
					for (ContactUserModelV2 user : mUserAdapter.getList()) {
						ContactUserModel userModel = mContactManager.getContactUserFromDao(user.getUserId());
						boolean isExist = false;
						for (ContactUserModel selectUser : sendUserList) {
							if (selectUser.getUserId() == userModel.getUserId()) {
								isExist = true;
								break;
							}
						}
						if (!isExist) {
							sendUserList.add(userModel);
						}
						user.setChecked(true);
					}
				}
				// The full list goes back into the adapter, so an active filter is dropped after
				// this toggle while the search text stays.
				mUserAdapter.setList(contactUserList);
			}
		});
	}

	// 按关键字过滤当前列表
	private void findWhat(String filterStr) {
		if (currentContactType == CONTACT_TYPE_SCHOOL) {
			List<ContactSchoolModel> filterDateList = new ArrayList<ContactSchoolModel>();
			// An empty filter hands the adapter the held list itself, not a copy, and shows the
			// search hint views again.
			if (TextUtils.isEmpty(filterStr)) {
				mLinSearch.setVisibility(View.VISIBLE);
				mTextSearch.setVisibility(View.VISIBLE);
				filterDateList = contactSchoolList;
			} else {
				mLinSearch.setVisibility(View.INVISIBLE);
				mTextSearch.setVisibility(View.INVISIBLE);
				filterDateList.clear();
				// A name matches if it contains the text or if characterParser.getSelling(name)
				// starts with it. Names that are null are skipped, and each model is added once.
				for (ContactSchoolModel see : contactSchoolList) {
					String name = see.getSchoolName();
					Log.e(TAG, name + "name为空么" + filterStr);
					if (name == null)
						continue;
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(filterStr)) {

						if (!filterDateList.contains(see)) {
							filterDateList.add(see);
						}
					}
				}
			}
			mSchoolAdapter.setList(filterDateList);
		} else if (currentContactType == CONTACT_TYPE_CLASS) {
			// Same filter for classes, matched on the class name.
			List<ContactClassModel> filterDateList = new ArrayList<ContactClassModel>();
			if (TextUtils.isEmpty(filterStr)) {
				mLinSearch.setVisibility(View.VISIBLE);
				mTextSearch.setVisibility(View.VISIBLE);
				filterDateList = contactClassList;
			} else {
				mLinSearch.setVisibility(View.INVISIBLE);
				mTextSearch.setVisibility(View.INVISIBLE);
				filterDateList.clear();
				for (ContactClassModel clazz : contactClassList) {
					String name = clazz.getClassName();
					Log.e(TAG, name + "name为空么" + filterStr);
					if (name == null)
						continue;
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(filterStr)) {

						if (!filterDateList.contains(clazz)) {
							filterDateList.add(clazz);
						}
					}
				}
			}
			mClassAdapter.setList(filterDateList);

		} else if (currentContactType == CONTACT_TYPE_USER) {
			// Same filter for members, matched on the user name. The select-all handler acts on
			// this filtered list while the search text is not empty.
			List<ContactUserModelV2> filterDateList = new ArrayList<ContactUserModelV2>();
			if (TextUtils.isEmpty(filterStr)) {
				mLinSearch.setVisibility(View.VISIBLE);
				mTextSearch.setVisibility(View.VISIBLE);
				filterDateList = contactUserList;
			} else {
				mLinSearch.setVisibility(View.INVISIBLE);
				mTextSearch.setVisibility(View.INVISIBLE);
				filterDateList.clear();
				for (ContactUserModelV2 user : contactUserList) {
					String name = user.getUserName();
					Log.e(TAG, name + "name为空么" + filterStr);
					if (name == null)
						continue;
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(filterStr)) {

						if (!filterDateList.contains(user)) {
							filterDateList.add(user);
						}
					}
				}
			}
			mUserAdapter.setList(filterDateList);

		} else if (currentContactType == CONTACT_TYPE_CHANNEL) {
			// Same filter for channels, matched on the channel name.
			List<ContactChannelModel> filterDateList = new ArrayList<ContactChannelModel>();
			if (TextUtils.isEmpty(filterStr)) {
				mLinSearch.setVisibility(View.VISIBLE);
				mTextSearch.setVisibility(View.VISIBLE);
				filterDateList = contactChannelList;
			} else {
				mLinSearch.setVisibility(View.INVISIBLE);
				mTextSearch.setVisibility(View.INVISIBLE);
				filterDateList.clear();
				for (ContactChannelModel channel : contactChannelList) {
					String name = channel.getChannelName();
					Log.e(TAG, name + "name为空么" + filterStr);
					if (name == null)
						continue;
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(filterStr)) {

						if (!filterDateList.contains(channel)) {
							filterDateList.add(channel);
						}
					}
				}
			}
			mChannelAdapter.setList(filterDateList);
		}
	}

	@Override
	public void onSchoolSelect(int position, boolean isSelected) {
		// Schools have no selection state here. A checkbox change only redraws the rows.
		mSchoolAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClassClick(int position, boolean isSelected) {
		// Unlike item clicks, the position here indexes the adapter's list directly, without the
		// minus one.
		ContactClassModel clazzModel = mClassAdapter.getList().get(position);
		Log.e(TAG, "name===" + clazzModel.getClassName() + "isChecked===" + isSelected);
		boolean isExist = false;
		int existPosition = 0;
		if (isSelected) {
			//先将之前可能有的选中了的清除了
			sendClassList.clear();
			for(ContactClassModel classModel : mClassAdapter.getList()){
				if( classModel.getClassId() != clazzModel.getClassId() ){
					classModel.setChecked(false);
				}
			}
			if (sendClassList.size() != 0) {
				for (int i = 0; i < sendClassList.size(); i++) {
					if (sendClassList.get(i).getClassId() == clazzModel
							.getClassId()) {
						isExist = true;
						existPosition = i;
						break;
					}
				}

				if (!isExist) {
					sendClassList.add(clazzModel);
				}
			} else {
				sendClassList.add(clazzModel);
			}
		} else {
			// Unchecking removes the matching class by id. If the class was not picked, nothing
			// changes.
			if (sendClassList.size() != 0) {
				for (int i = 0; i < sendClassList.size(); i++) {
					if (sendClassList.get(i).getClassId() == clazzModel
							.getClassId()) {
						isExist = true;
						existPosition = i;
						break;
					}
				}
			}

			if (isExist) {
				sendClassList.remove(existPosition);
			}
		}
		mClassAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUserSelect(int position, boolean isSelected) {

		// Members can be picked in any number. Each pick is looked up in full by id and added
		// once.
		ContactUserModelV2 userModel = mUserAdapter.getList().get(position);
		ContactUserModel concactUserModel = mContactManager
				.getContactUserFromDao(userModel.getUserId());

		Log.e(TAG, "name===" + concactUserModel.getUserName() + "isChecked===" + isSelected);
		boolean isExist = false;
		int existPosition = 0;

		if (isSelected) {
			Log.e(TAG, "isChecked===" + concactUserModel.getUserName());
			if (sendUserList.size() != 0) {
				for (ContactUserModel selectUser : sendUserList) {
					if (selectUser.getUserId() == concactUserModel.getUserId()) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					Log.e(TAG, "sendUserList.add===" + concactUserModel.getUserName());
					sendUserList.add(concactUserModel);
				}
			} else {
				sendUserList.add(concactUserModel);
			}
		} else {
			// Unchecking removes the first held entry with the same user id. If none matches, the
			// list stays as it is.
			if (sendUserList.size() != 0) {
				for (int i = 0; i < sendUserList.size(); i++) {
					Log.e(TAG, "selectedModelname===" + sendUserList.get(i).getUserName()
							+ "selectedModelid===" + sendUserList.get(i).getUserId()
							+ "userModelname===" + concactUserModel.getUserName()
							+ "userModelid===" + concactUserModel.getUserId());
					if (sendUserList.get(i).getUserId() == concactUserModel.getUserId()) {
						isExist = true;
						existPosition = i;
						break;
					}
				}
			}
			if (isExist) {
				sendUserList.remove(existPosition);
			}
		}
		mUserAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Putting the saved search text back runs the text watcher, so the list reopens filtered
		// the same way.
		mClearEditText.setText(searchWord);
		initTransmitMsgItem();
	}

	/**
	 * Checked on each resume. Only an intent with the from-chat marker switches on forward mode
	 * and keeps the message under MSG_ITEM_CONTACTS. Other intents leave the current mode alone.
	 */
	private void initTransmitMsgItem() {
		Intent intent = getIntent();
		if (intent != null) {
			int fromWhereToHomePage = getIntent().getIntExtra(
					"fromWhereToHomepage", 0);
			if (fromWhereToHomePage == HomePageActivity.FROM_CHAT_ACTIVITY) {
				mTransmitMsgItem = (MsgItem) intent
						.getSerializableExtra(MSG_ITEM_CONTACTS);
				isTransmit = true;
				Log.e(TAG, "TYPE=======" + currentContactType);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The held lists are emptied so any adapter still using them shows nothing.
		if (contactSchoolList != null)
			contactSchoolList.clear();
		if (contactClassList != null)
			contactClassList.clear();
		if (contactUserList != null)
			contactUserList.clear();
		if (contactChannelList != null)
			contactChannelList.clear();
		// Adapters and the list view are dropped. AsyncTasks that finish after this point see the
		// null adapter and return.
		mSchoolAdapter = null;
		mClassAdapter = null;
		mUserAdapter = null;
		mChannelAdapter = null;
		mListView = null;
		// Listeners are removed after the adapters are dropped. An event delivered in between
		// would hit the null checks in the loaders.
		EventCenter.removeListener(Source.TRANSMIT_SCHOOL_LIST, this);
		EventCenter.removeListener(Source.TRANSMIT_CLASS_LIST, this);
		EventCenter.removeListener(Source.TRANSMIT_USER_LIST, this);
		EventCenter.removeListener(Source.CONTACT_CHANNEL_UPDATE, this);
		EventCenter.removeListener(Source.PLUS_MIX_ROSTER, this);
		EventCenter.removeListener(Source.CONTACT_CLICK, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
	}

}
