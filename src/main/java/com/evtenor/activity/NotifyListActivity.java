/*
 * Shows the system messages of one msgType in a pull-to-refresh list with a swipe-to-delete menu,
 * holding them in sysMsgList sorted by ComparatorSysMsgTime and drawn through NotifyListAdapter.
 * initView loads a first page from SysMessageManager and then asks the server through
 * GetSysMessageByTimeParse. Server replies and pushed messages come back as EventCenter events to
 * update(), which changes the list on the UI thread. Pulling down asks the server from the newest
 * message time. Pulling up asks for older messages, or reads the local store when the client is
 * not connected. registerListener must run before the parse singletons are used, and onDestroy
 * removes the same seven listeners it adds.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.NotifyListAdapter;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SysMessageDao;
import com.evtenor.dao.SysMessageManager;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.DelSysMessageParse;
import com.evtenor.event.parse.GetSysMessageByTimeParse;
import com.evtenor.model.ComparatorSysMsgTime;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.Util4PullToRefresh;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.PullToRefresh.PullToRefreshBase;
import com.evtenor.view.PullToRefresh.PullToRefreshMenuView;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * Listens to EventCenter and to the pull-to-refresh view; list changes from both paths end in
 * setList plus notifyDataSetChanged.
 */
public class NotifyListActivity extends HFBaseActivity implements EventUpdateListener,
		PullToRefreshBase.OnRefreshListener<SwipeMenuListView> {

	private static final String TAG = NotifyListActivity.class.getSimpleName();

	private SwipeMenuListView swipeMenuListView;
	private NotifyListAdapter notifyListAdapter;
	/**
	 * The code reads index 0 as the newest message and the last index as the oldest, and re-sorts
	 * with comp after each addition to keep that order.
	 */
	private List<SysMessageModel> sysMsgList = new ArrayList<SysMessageModel>();
	// 消息类型
	private int msgType;
	private SysMessageManager mSysMsgManager;
	private ImageView mImageLeft;
	private ImageView mImageRight;
	private SysMessageModel sysMsgModel;

	/**
	 * Passed to ResManager.getNotifyUrl with a message id to build the detail page address opened
	 * on item click.
	 */
	private ResUrlType msgResType = ResUrlType.SYS_MSG_GET_URL;
	/**
	 * 拉取历史消息条数
	 */
	private int COUNT = 6;
	private ComparatorSysMsgTime comp = new ComparatorSysMsgTime();
	private GetSysMessageByTimeParse mGetSysMessageByTimeParse;
	private PullToRefreshMenuView refreshlistview; // 列表
	/**
	 * 判断刷新的方向 ,上拉刷新,下拉加载历史消息
	 */
	private int toTop = 0;

	/**
	 * Static, so every instance shares it; onResume writes it and onKeyDown reads it.
	 */
	public static int mFromWhere;
	/**
	 * Set only when the screen is opened from a system-message notification; otherwise it stays
	 * false.
	 */
	private boolean inApp;
	private DelSysMessageParse mDelSysMsgParse;
	private UserModel mUserModel;
	private SysMessageDao sysMessageDao;

	/**
	 * msgType comes from the serialized sysMsgModel extra when present, else from the "msgType"
	 * int extra with 0 as default, and it fixes the title, the send button and every later query.
	 */
	@Override
	public void initView() {
		registerListener();
		mUserModel = MyUserUtil.getUserInfo(MyUserUtil.getUserId());
		Log.e(TAG, "用户类型" + mUserModel.getType() + "--用户权限===" + mUserModel.getUserPrivileges());
		Intent intent = getIntent();
		sysMsgModel = (SysMessageModel) intent.getSerializableExtra("sysMsgModel");
		if (sysMsgModel != null) {
			msgType = sysMsgModel.getMsgType();
		} else {
			msgType = intent.getIntExtra("msgType", 0);
		}
		Log.e(TAG, "msgType=======" + msgType);
		// Types 1 to 5 each get a title; any other value, including the default 0, leaves the
		// title unset.
		if (msgType == 4) {
			setTitleText("社会课堂");
		} else if (msgType == 2) { // 系统公告
			setTitleText("系统公告");
		} else if (msgType == 3) {
			setTitleText("考勤通知");
		} else if (msgType == 5) {
			setTitleText("学校新闻");
		} else if (msgType == 1) {
			setTitleText("家庭作业");
		}
		mImageLeft = getLeftImg();
		mImageRight = getRightImg();
		mImageLeft.setImageResource(R.drawable.image_back);

		// 有发送权限且不是考勤通知或系统公告时显示发送按钮
		if (((mUserModel.getUserPrivileges() & 4) != 0)
				&& msgType != 3 && msgType != 2) {
			// Privilege bit 4 gates sending; privileges 6 (binary 110) shows the button for types
			// 1, 4 or 5, while privileges 3 (binary 011) hides it.
			Log.e(TAG, "用户类型" + mUserModel.getType());
			mImageRight.setImageResource(R.drawable.send_notify);
			mImageRight.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(NotifyListActivity.this, SendNotifyActivity.class);
					// The compose screen is given this list's msgType.
					intent.putExtra("msgType", msgType);
					startActivity(intent);
				}
			});
		} else {
			mImageRight.setVisibility(View.GONE);
		}
		mImageLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mSysMsgManager = SysMessageManager.getInstance(this);
		sysMessageDao = DaoFactory.getmSysMessageDao(this);
		refreshlistview = (PullToRefreshMenuView) findViewById(R.id.notify_listView);
		refreshlistview.setPullLoadEnabled(false);
		refreshlistview.setScrollLoadEnabled(true);
		refreshlistview.setOnRefreshListener(this);
		swipeMenuListView = refreshlistview.getRefreshableView();
		notifyListAdapter = new NotifyListAdapter(this);
        // The list is still empty here, so this reads the first COUNT (6) local rows of this
        // msgType, starting at offset 0.
        sysMsgList = mSysMsgManager.getSysMsgList(sysMsgList.size(), COUNT, msgType);
        try {
            Collections.sort(sysMsgList, comp);
        } catch (ArrayIndexOutOfBoundsException e){

        }

		// The adapter starts empty; the Runnable below hands it the loaded list only when that
		// list is not empty.
		swipeMenuListView.setAdapter(notifyListAdapter);
		refreshlistview.onRefreshComplete();
		// 连接后把消息刷出来
		mGetSysMessageByTimeParse.getSysMsgListByTime(0L, 0, msgType);

		// runOnUiThread runs the Runnable at once when called on the UI thread, and otherwise
		// posts it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(sysMsgList.size()!=0){
					notifyListAdapter.setList(sysMsgList);
					notifyListAdapter.notifyDataSetChanged();
					// Scrolls to the newest message at the top.
					swipeMenuListView.setSelection(0);
				}
			}
		});

		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes sysMsgList directly, so the adapter must show rows in the same
				// order as this list.
				SysMessageModel sysMessageModel = sysMsgList.get(position);
				String sysMsgNumber = String.valueOf(sysMessageModel.getSysMsgId());
				String msgUrl = ResManager.getNotifyUrl(msgResType, sysMsgNumber);
				Intent it = new Intent(NotifyListActivity.this.context, NotifyActivity.class);
				// The detail screen is started from the application context rather than the
				// activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("sysMsgUrl", msgUrl);
				it.putExtra("sysMsgName", sysMessageModel.getMsgTitle());
				HFApplication.getContext().startActivity(it);
				// 如果是未读信息,点击后置为已读.
				if (!sysMessageModel.isRead()) {
					// Setting the flag in memory first makes the redraw below show the row as read
					// before the store is updated.
					sysMessageModel.setRead(true);
					mSysMsgManager.updateUnReadMsg(sysMessageModel.getSysMsgId());
					mSysMsgManager.notifySysMsgState(sysMessageModel.getSysMsgId());
				}
				// MSG_READ_STATE is sent on every click, even for a message that was already read.
				EventCenter.dispatch(new Event(Source.MSG_READ_STATE));

				runOnUiThread(new Runnable() {

					public void run() {
						notifyListAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		// step 1. create a SwipeMenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			public void create(SwipeMenu menu) {
				// Every row gets a single red 90dp delete button, so index in the click listener
				// below is always 0.
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.RED));
				item.setWidth(Util4PullToRefresh.dip2px(NotifyListActivity.this, 90.0F));
				item.setTitle("删除");
				item.setTitleSize(18);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
		// set creator
		swipeMenuListView.setMenuCreator(creator);

		// step 2. listener item click event
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			// The row is not removed here; it leaves sysMsgList only when the DEL_SYS_MSG event
			// reaches update with the deleted id.
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				boolean isConnect = Client.getInstance().isConnection();
				if (isConnect) {
					SysMessageModel item = sysMsgList.get(position);
					mDelSysMsgParse.delSysMessage(item.getFromId(), item.getSysMsgId());
				} else {
					T.showShort(NotifyListActivity.this, "服务器连接异常,请稍后重试");
				}
				return false;
			}
		});

		// set SwipeListener
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			public void onSwipeStart(int position) {
				// Pull-to-refresh is turned off while a row is being swiped and turned back on at
				// the end, so a horizontal swipe does not also start a refresh.
				refreshlistview.setPullRefreshEnabled(false);
			}

			public void onSwipeEnd(int position) {
				refreshlistview.setPullRefreshEnabled(true);
			}
		});
	}

	/**
	 * Subscribes to seven event sources and fetches the two parse singletons; initView calls it
	 * first because it uses mGetSysMessageByTimeParse soon after.
	 */
	private void registerListener() {
		EventCenter.addEventUpdateListener(Source.GET_SYSMSG_LIST_RETURN, this);
		EventCenter.addEventUpdateListener(Source.RECEIVE_SYS_MSG, this);
		EventCenter.addEventUpdateListener(Source.SEND_SYS_MSG_TO_NOTIFY_LIST, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
		EventCenter.addEventUpdateListener(Source.DEL_SYS_MSG, this);
		EventCenter.addEventUpdateListener(Source.HAVE_NO_SYS_MESSAGE, this);
		mGetSysMessageByTimeParse = GetSysMessageByTimeParse.getInstance();
		mDelSysMsgParse = DelSysMessageParse.getInstance(this);
	}

	/**
	 * A missing FROM_WHERE extra defaults to IS_FROM_SYS_MSG_NOTIFY, so an intent without it is
	 * handled as if it came from a notification; in that case a missing IN_APP extra counts as
	 * true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent != null) {
			mFromWhere = 0;
			mFromWhere = intent.getIntExtra(HfNotificationManager.FROM_WHERE,
					HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY);
			if (mFromWhere == HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY) {
				inApp = intent.getBooleanExtra(HfNotificationManager.IN_APP, true);

				setLeftClick(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The left button goes through onKeyDown with a null event, so it takes
						// the same back path as the hardware key.
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				});
			}
		}
	}

	/**
	 * Events can arrive off the UI thread, so each case posts its list and view changes through
	 * runOnUiThread.
	 */
	public void update(Event evt) {
		final int msgId;
		switch (evt.getId()) {
		case Source.DEL_SYS_MSG:
			// The event object is the deleted message id as an Integer, which is unboxed here; the
			// local store is cleared before the UI list.
			msgId = (Integer) evt.getObject();
			mSysMsgManager.delMsg(msgId);
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Finds the first entry with the deleted id; if none is shown, tempIndex stays
					// -1 and the list is left unchanged.
					int tempIndex = -1;
					for (int i = 0; i < sysMsgList.size(); i++) {
						if (sysMsgList.get(i).getSysMsgId() == msgId) {
							tempIndex = i;
							Log.e(TAG, "localId-----" + sysMsgList.get(i).getSysMsgId() +"msgId========"+msgId);
							break;
						}
					}
					if (tempIndex < 0) {
						return;
					}
					Log.e(TAG, "sysMsgList.size-----" + sysMsgList.size());
					Log.e(TAG, "删除了吗-----" + sysMsgList.get(tempIndex).getMsgContent());
					sysMsgList.remove(tempIndex);
					Log.e(TAG, "sysMsgList.size2222-----" + sysMsgList.size());
					notifyListAdapter.notifyDataSetChanged();
				}
			});
			break;

		case Source.NET_ERROR:
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(NotifyListActivity.this, "当前网络状况不好,请检测后再试!");
					refreshlistview.onRefreshComplete();
				}
			});
			break;
		case Source.RESEND_FILE:
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				public void run() {
					refreshlistview.onRefreshComplete();
				}
			});
			break;
		case Source.HAVE_NO_SYS_MESSAGE:
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refreshlistview.onRefreshComplete();
					// Turns off scroll loading, so reaching the bottom no longer asks for older
					// messages after the server reports none.
					refreshlistview.setScrollLoadEnabled(false);
					swipeMenuListView.setSelection(sysMsgList.size() - 1);
					T.showShort(NotifyListActivity.this, "无更多通知");
				}
			});
			break;

		case Source.RECEIVE_SYS_MSG:
			final SysMessageModel sysMsg = (SysMessageModel) evt.getObject();
			Log.e(TAG, "通知列表收到消息" + sysMsg.getMsgType());
			// A message is taken only when it matches this screen's msgType. A sysMsgId that is
			// already in the list is skipped with no change.
			if (sysMsg != null && sysMsg.getMsgType() == msgType) {
				runOnUiThread(new Runnable() {

					public void run() {
						// The duplicate check runs inside the UI Runnable, on the same thread as
						// the other list changes.
						if (sysMsgList.size() > 0) {
							for (SysMessageModel item : sysMsgList) {
								if (item.getSysMsgId() == sysMsg.getSysMsgId()) {
									return;
								}
							}
						}
						sysMsgList.add(sysMsg);
						try {
							Collections.sort(sysMsgList, comp);
						} catch (ArrayIndexOutOfBoundsException e){

						}
						Log.e(TAG, "------------------------1");
						notifyListAdapter.setList(sysMsgList);
						notifyListAdapter.notifyDataSetChanged();
					}

				});
			}
			break;
		case Source.GET_SYSMSG_LIST_RETURN:
			// The reply object is not read; the next page comes from sysMessageDao at the current
			// size, so with 6 rows shown it asks for 6 rows from offset 6.
			getSysMsgListFromDao(sysMsgList.size(), COUNT);
			runOnUiThread(new Runnable() {

				public void run() {
				}

			});
			break;
		case Source.SEND_SYS_MSG_TO_NOTIFY_LIST:
			final SysMessageModel model = (SysMessageModel) evt.getObject();
			// Unlike RECEIVE_SYS_MSG, this path leaves update at once for another msgType and adds
			// a matching model without checking its id.
			if (model.getMsgType() != msgType) {
				return;
			}
			runOnUiThread(new Runnable() {

				public void run() {
					sysMsgList.add(model);
					try {
						Collections.sort(sysMsgList, comp);
					} catch (ArrayIndexOutOfBoundsException e){

					}

					notifyListAdapter.setList(sysMsgList);
					notifyListAdapter.notifyDataSetChanged();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 从数据查询消息列表
	 * 
	 * @param startNumber
	 *            开始条数
	 * @param count
	 *            查询数目
	 */
	private synchronized void getSysMsgListFromDao(final int startNumber, final int count) {
		// The DAO query runs in doInBackground, off the UI thread, and the result is handled in
		// onPostExecute on the UI thread.
		new AsyncTask<String, Integer, List<SysMessageModel>>() {
			@Override
			protected List<SysMessageModel> doInBackground(String... params) {
				// This local list hides the sysMsgList field; the field changes only inside
				// historyMsgRefresh.
				List<SysMessageModel> sysMsgList = new ArrayList<SysMessageModel>();
				sysMsgList = sysMessageDao.checkSysMessageListByType(startNumber, count, msgType);
				return sysMsgList;
			}

			@Override
			protected void onPostExecute(List<SysMessageModel> sysMsgMdl) {
				super.onPostExecute(sysMsgMdl);
				if (sysMsgMdl == null) {
					return;
				}

				if (sysMsgMdl.size() > 0) {
					Log.e(TAG, "------------------------003");
					// Flag 0 means an empty page shows no toast, although this branch only runs
					// with rows present.
					historyMsgRefresh(sysMsgMdl, 0);
					if (notifyListAdapter == null) {
						notifyListAdapter = new NotifyListAdapter(NotifyListActivity.this);
					}
				} else {
					if (notifyListAdapter == null) {
						notifyListAdapter = new NotifyListAdapter(NotifyListActivity.this);
					}
					runOnUiThread(new Runnable() {

						public void run() {
							// With an empty page, the adapter is given the current list unchanged.
							notifyListAdapter.setList(sysMsgList);
							notifyListAdapter.notifyDataSetChanged();
							Log.e(TAG, "------------------------002");
						}
					});

				}
				// Ends the refresh spinner for any non-null result, empty or not.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					public void run() {
						refreshlistview.onRefreshComplete();
					}
				});
			}

		}.execute();
	}

	/**
	 * 获取历史记录消息列表
	 */
	private void getMsgHistory() {
		// The last entry's time is the oldest shown; an empty list leaves it at 0.
		int msgListSize = sysMsgList.size();
		long earlyMsgTime = 0;
		if (msgListSize > 0) {
			earlyMsgTime = sysMsgList.get(msgListSize - 1).getMsgTime();// 当前查询出来消息列表中最后一条的时间
		}
		boolean isConnect = Client.getInstance().isConnection();
		if (isConnect) {
			Log.e(TAG, "mGetSysMessageByTimeParse,time=======" + DateUtils.getLongToSysMsgTime(earlyMsgTime));
			// The server is asked for messages older than
			// earlyMsgTime, or with no lower bound when the list is empty and earlyMsgTime stays
			// 0.
			mGetSysMessageByTimeParse.getSysMsgListByTime(earlyMsgTime, COUNT, msgType);
		} else {
			// Offline, the next local page is read from the current size; flag 1 makes an empty
			// page show the no_more_msg toast.
			historyMsgRefresh(mSysMsgManager.getSysMsgList(sysMsgList.size(), COUNT, msgType), 1);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Keeps the view at the bottom, where older rows were appended.
					swipeMenuListView.setSelection(sysMsgList.size()-1);
				}
			});
		}
	}

	/**
	 * 下拉加载历史消息
	 * 
	 * @param pnotifyList
	 */
	private void historyMsgRefresh(final List<SysMessageModel> pnotifyList, int flag) {
		// 消息是空
		if (pnotifyList == null) {
			// A null page only ends the spinner; the list is left unchanged.
			runOnUiThread(new Runnable() {

				public void run() {
					refreshlistview.onRefreshComplete();
				}
			});
			return;
		}
		// 消息为0
		if (pnotifyList.size() == 0 && flag == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(NotifyListActivity.this, R.string.no_more_msg);
					refreshlistview.onRefreshComplete();
				}
			});
			return;
		}

		// Merges the page into sysMsgList and skips ids already present; a list holding ids 5 and
		// 4 given a page of 4 and 3 gains only 3.
		for (SysMessageModel pnotifyModel : pnotifyList) {
			boolean isSame = false;
			for (int i = 0; i < sysMsgList.size(); i++) {
				if (pnotifyModel.getSysMsgId() == sysMsgList.get(i).getSysMsgId()) {
					isSame = true;
					break;
				}
			}
			if (!isSame) {
				sysMsgList.add(pnotifyModel);
			}
		}

        try {
            Collections.sort(sysMsgList, comp);
        } catch (ArrayIndexOutOfBoundsException e){

        }
		// The adapter and spinner are updated on the UI thread, while the merge above runs on the
		// caller's thread.
		runOnUiThread(new Runnable() {

			public void run() {

				notifyListAdapter.setList(sysMsgList);
				notifyListAdapter.notifyDataSetChanged();
				Log.e(TAG, "------------------------001");
				refreshlistview.onRefreshComplete();
			}
		});

	}

	/**
	 * Removes the same seven sources that registerListener adds; a new source must be added to
	 * both.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.GET_SYSMSG_LIST_RETURN, this);
		EventCenter.removeListener(Source.RECEIVE_SYS_MSG, this);
		EventCenter.removeListener(Source.SEND_SYS_MSG_TO_NOTIFY_LIST, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.RESEND_FILE, this);
		EventCenter.removeListener(Source.DEL_SYS_MSG, this);
		EventCenter.removeListener(Source.HAVE_NO_SYS_MESSAGE, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Opened from a notification outside the app, back first starts HomePageActivity with
			// the notification marker and an action built from the current time.
			if (mFromWhere == HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY && !inApp) {
				Intent intent = new Intent();
				intent.setClass(this, HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(String.valueOf(System.currentTimeMillis()));
				intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_SYS_MSG_NOTIFY);
				startActivity(intent);
			}
			// The activity is popped from CommonActivityManager on back; every key returns false,
			// and super is never called.
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}

    /**
     * Layout res id
     *
     * @return 资源id
     */
    @Override
    public int layoutResID() {
        return R.layout.activity_notifylist_layout;
    }

	/**
	 * Pulling down goes to onPullDown, a server request for newer messages.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		onPullDown();

	}

	/**
	 * Pulling up goes to onPullUp, which loads older messages.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		onPullUp();
	}

	private int pullDownIndex = 0;
	private int pullUpIndex = 0;

	/**
	 * Sends the newest shown time with count 0, the same form as the first request in initView; an
	 * empty list sends time 0.
	 */
	public void onPullDown() {
		toTop = 1;
		long maxMsgTime = 0;
		int count = 0;
		if (sysMsgList.size() > 0) {
			// 拿服务器最新的消息
			maxMsgTime = sysMsgList.get(0).getMsgTime();
		}
		Log.e(TAG, "onRefresh: 上拉刷新" + DateUtils.getLongToSysMsgTime(maxMsgTime));
		mGetSysMessageByTimeParse.getSysMsgListByTime(maxMsgTime, count, msgType);
	}

	/**
	 * Loads history through getMsgHistory, which picks the server or the local store by connection
	 * state.
	 */
	public void onPullUp() {
		Log.e(TAG, "onLoadMore:下拉加载更多");
		toTop = 2;
		getMsgHistory();
	}
}
