/*
 * Screen for composing a notice (topic, type, text and optional pictures), picking a school and a
 * receiver group within one of its classes, and sending it to the server as a SendSysMessageReq
 * packet. The school comes back through onActivityResult. Classes are read from the DAO, or
 * requested from the network, and the SEND_NOTIFY_CLASS_LIST event then triggers a re-read. The
 * receiver popup reports the chosen class and group through popupDisMiss. On send, each resized
 * picture is first saved as a MsgItem and uploaded, and update collects the returned picture IDs
 * until picId is empty, then calls sendNotify. The CMD_SendSysMessageRes reply is parsed, stored
 * through SysMessageDao and rebroadcast, and the screen closes; the listeners registered in
 * initData are removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.adapter.NotifyPicAdapter;
import com.evtenor.adapter.NotifyReceiverAdapter;
import com.evtenor.adapter.NotifyTypeAdapter;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SysMessageDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.MessageSchoolModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetClassListReqAndResParse;
import com.evtenor.event.parse.SendChatPhotoParse;
import com.evtenor.model.NotifyTypeModel;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.AndroidBug5497Workaround;
import com.evtenor.view.CustomProgressDialog;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.NoScrollGridView;
import com.evtenor.view.selectimg.CutImageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 功能描述 发送通知消息页
 */
public class SendNotifyActivity extends CutImageActivity implements
		android.view.View.OnClickListener, NotifyReceiverAdapter.OnChildSelectListener,
		EventUpdateListener, NotifyReceiverAdapter.OnGroupViewClickListener,
		NotifyPicAdapter.OnDeleteClickListener, NotifyTypeAdapter.OnTypeClickListener {
	private static final String TAG = "SendNotifyActivity";

	private NoScrollGridView mGridView;
	private NotifyPicAdapter mNotifyPicAdapter;// 图片适配器

	private LinearLayout mLayoutParent;

	private LinearLayout mLayoutSchool;// 学校
	private LinearLayout mLayoutReceiver;// 接收人
	private LinearLayout mLayoutNotifyType;// 通知类型
	private LinearLayout mLayoutAddPic;// 添加图片
	private HomePageSelectedMenu mAddPhotoMenu; // 添加图片

	private TextView mTvNotifyType;// 通知类型
	private TextView mTvReceiver;// 接收人
	private TextView mTvSchool;// 学校

	private EditText mEtNotifyContent;// 通知内容
	private EditText mEtNotTopic;// 通知主题
	private ImageView mImgBack;// 左方图标
	private LinearLayout mSend;// 右方图标

	private NotifyReceiverAdapter mNotifyReceiverAdapter;// 接收人适配器

	private InputMethodManager mInputMethodManager;// 软键盘

	private HomePageSelectedMenu mSelectTypeMenu; // 选择通知类型

	private SendNotifyActivity mContext;
	/**
	 * Cap applied by saveImagePath to the total number of picked paths; the add-picture row
	 * separately refuses to open the menu once 9 pictures are listed.
	 */
	static final int MAX_UPLOAD_COUNT = 100;
	/**
	 * Original paths picked by the user, shown in the grid; resizeImageList derives publicPotoList
	 * from this list after every change.
	 */
	private List<String> mImageList = new ArrayList<String>(); // 图片数据源
	/**
	 * Resized copies of mImageList with duplicates dropped; these are the paths uploaded on send,
	 * and a non-empty list makes send upload pictures before sending the notice.
	 */
	private List<String> publicPotoList = new ArrayList<>();

	/**
	 * Groups for the receiver popup: the chosen school's classes, with a synthetic "所有班" entry
	 * whose class ID is 0 kept at index 0.
	 */
	private List<ContactClassModel> mClassNameModelList = new ArrayList<>();
	private ExpandableListView mExpListView;
	private PopupWindow mPopWindow; // popupWindow
	private PopupWindow mNotifyTypePopWindow;
	private Drawable mDrawableDown;// 向下图标
	private Drawable mDrawableUp;// 向上图标
	/**
	 * Toggle flags for the receiver and type popups, so the next tap on the same row dismisses
	 * instead of showing; cleared again when a choice is made.
	 */
	private boolean isPopShow = false;
	private boolean isMeNuShow = false;
	private int NOTIFY_TYPE;
	/**
	 * Audience code written to userDirection in sendNotify; set by setReceiverType from the group
	 * label chosen in the popup.
	 */
	private int RECEIVER_TYPE;

	private String mNotifyContent;// 通知内容
	private String mTopic;// 通知主题
	private String mNotifyType;// 通知类型
	private String mReceiver;// 接收人
	private GetClassListReqAndResParse mClassListReqAndParse;// 从指定学校获取班级列表解析类
	private ContactManager mContactManager;
	private ChatManager mChatManager;
	private CustomProgressDialog mProgressDialog;// 进度条
	private SysMessageDao sysMessageDao;// 系统消息的dao

	/**
	 * Set only by onActivityResult; the class lookup and sendNotify dereference it, and the
	 * non-empty school TextView check is what keeps them from running before it is set.
	 */
	private MessageSchoolModel schoolModel;// 学校
	/**
	 * MsgItems of pictures still uploading for the current send; update removes each one as its
	 * completion event arrives and sends the notice once the list is empty.
	 */
	private List<MsgItem> picId = new ArrayList<MsgItem>();

	private SendChatPhotoParse mSendPhotoParse;

	/**
	 * Class chosen in the receiver popup; its ID goes into addToClassId, and ID 0 is the synthetic
	 * "所有班" group.
	 */
	private ContactClassModel mSelectClass;// 选中的班级
	private NotifyTypeAdapter mNitofyTypeAdapter;
	private ListView mNotifyTypeListView;
	private int msgType;
	private int userIcon;// 头像
	/**
	 * Server picture IDs parsed from each completed upload; cleared at the start of every send,
	 * then written into the request's images and, as JSON, into the locally saved message.
	 */
	private List<Integer> mPicResId = new ArrayList<Integer>();
	/**
	 * Parallel to nofifyTypeNum: index i pairs a label with the numeric type sent as msgType, e.g.
	 * index 1 gives "学校新闻" with 5.
	 */
	private String[] nofifyType = {"家庭作业","学校新闻","系统公告"};
	private Integer[] nofifyTypeNum = {1,5,2};
	private List<NotifyTypeModel> mTypeList = new ArrayList<NotifyTypeModel>();
	/**
	 * Currently selected notice type; starts blank, is set from the intent in initData or by
	 * onTypeClick, and its number is what sendNotify and parseNotifyResult read.
	 */
	private NotifyTypeModel mNotifyTypeModel = new NotifyTypeModel();
	/**
	 * Request code that onActivityResult matches to recognise the school picker's result.
	 */
	private int REQUEST_SCHOOL_CODE = 10;// 选择的学校的请求码
	private boolean isSetChild = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidBug5497Workaround.assistActivity(this);
	}

	@Override
	public int layoutResID() {// 获取布局Id
		return R.layout.activity_send_notify;
	}

	/**
	 * Binds views, listeners and adapters and builds both type-related structures; initData writes
	 * into mTvNotifyType, so this setup has to have run first.
	 */
	@Override
	public void initView() {
		// Paired with setCanExit(true) in onDestroy, so the flag stays false only while this
		// screen exists.
		MyUserUtil.setCanExit(false);
		sysMessageDao = DaoFactory.getmSysMessageDao(this);//系统消息的DAO
		mChatManager = ChatManager.getInstance(this);
		mClassListReqAndParse = GetClassListReqAndResParse.getInstance(this);
		mContactManager = ContactManager.getInstance(this);
		this.mContext = SendNotifyActivity.this;
		mInputMethodManager = (InputMethodManager) SendNotifyActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);//软键盘
		// 左方图标
		mImgBack = getLeftImg();
		setTitleText("写通知");
		mImgBack.setImageResource(R.drawable.image_cancle);

		mSend = getRightTvLin("发送", 20.0F);
		mLayoutSchool = (LinearLayout) findViewById(R.id.ll_school);
		mLayoutReceiver = (LinearLayout) findViewById(R.id.ll_receiver);
		mTvReceiver = (TextView) findViewById(R.id.tv_receiver);
		mTvSchool = (TextView) findViewById(R.id.tv_school);
		mLayoutNotifyType = (LinearLayout) findViewById(R.id.ll_notify_type);
		mLayoutAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
		mTvNotifyType = (TextView) findViewById(R.id.tv_notify_type);
		mEtNotifyContent = (EditText) findViewById(R.id.et_notify_content);
		mEtNotTopic = (EditText) findViewById(R.id.et_notify_topic);

		// Both fields get a length-capping watcher: topic at 20 characters, content at 1000, each
		// with its own toast.
		mEtNotTopic
				.addTextChangedListener(getTextWatcher(20, "通知主题最多20字",
						mEtNotTopic));
		mEtNotifyContent.addTextChangedListener(getTextWatcher(1000, "通知内容最多1000字",
				mEtNotifyContent));

		mLayoutSchool.setOnClickListener(this);
		mLayoutReceiver.setOnClickListener(this);
		mLayoutNotifyType.setOnClickListener(this);
		mLayoutAddPic.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		mGridView = (NoScrollGridView) findViewById(R.id.gv_pic);


		mLayoutParent = (LinearLayout) findViewById(R.id.ll_parent);

		initTakePhotoPopup();
		// 初始化图片adapter
		mNotifyPicAdapter = new NotifyPicAdapter(this);
		mNotifyPicAdapter.setOnDeleteClickListener(this);
		mGridView.setAdapter(mNotifyPicAdapter);
		// 初始化接收人adapter
		mNotifyReceiverAdapter = new NotifyReceiverAdapter(this, this);
		mNitofyTypeAdapter = new NotifyTypeAdapter(this);
		mNitofyTypeAdapter.setOnTypeClickListener(this);
		// 初始化通知类型集合
		for (int i = 0; i < nofifyType.length; i++) {
			NotifyTypeModel notifyTypeModel = new NotifyTypeModel();
			notifyTypeModel.setNotifyType(nofifyType[i]);
			notifyTypeModel.setNumNotifyType(nofifyTypeNum[i]);
			mTypeList.add(notifyTypeModel);
			Log.e(TAG, "nofifyType====" + nofifyType[i]
					+ "nofifyTypeNum====" + nofifyTypeNum[i]);
		}
		// Unlike the receiver popup, which initPopupWindow rebuilds on every tap, the type popup
		// is built once here.
		initNotifyTypePopWindow();// popupWindow的初始化

		// Arrow icons swapped on the receiver and type rows as their popups open and close.
		mDrawableDown = SendNotifyActivity.this.getResources().getDrawable(
				R.drawable.hf_contants_icon_down);
		mDrawableUp = SendNotifyActivity.this.getResources().getDrawable(
				R.drawable.hf_contants_icon_up);

	}

	/**
	 * Registers the four EventCenter listeners that update handles, then preselects a notice type
	 * from the intent extra "msgType".
	 */
	@Override
	public void initData() {
		super.initData();
		EventCenter.addEventUpdateListener(Source.UPLOAD_CHAT_PHOTO_COMPLETE, this);// 发送照片成功
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendSysMessageRes,
				this);// 发送通知消息成功监听器
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);// 网络断开监听器
		EventCenter.addEventUpdateListener(Source.SEND_NOTIFY_CLASS_LIST,
				this);//获取班级名称成功
		// With the default 0 or any value without a case, the type label stays empty, so
		// checkNotifyContent makes the user pick a type.
		int msgType = getIntent().getIntExtra("msgType", 0);
		this.msgType = msgType;
		switch (msgType) {
			case 1:
				mNotifyTypeModel.setNotifyType("家庭作业");
				mNotifyTypeModel.setNumNotifyType(msgType);
				mTvNotifyType.setText(mNotifyTypeModel.getNotifyType());
				break;
			case 4:
				mNotifyTypeModel.setNotifyType("社会课堂");
				mNotifyTypeModel.setNumNotifyType(msgType);
				mTvNotifyType.setText(mNotifyTypeModel.getNotifyType());
				break;
			case 5:
				mNotifyTypeModel.setNotifyType("学校新闻");
				mNotifyTypeModel.setNumNotifyType(msgType);
				mTvNotifyType.setText(mNotifyTypeModel.getNotifyType());
				break;
			case 2:
				mNotifyTypeModel.setNotifyType("系统公告");
				mNotifyTypeModel.setNumNotifyType(msgType);
				mTvNotifyType.setText(mNotifyTypeModel.getNotifyType());
				break;
		}
	}

	/**
	 * 获取班级列表
	 */
	private void getClassNameFromDao() {
		// Reads the class list for schoolModel off the UI thread; if the DAO has none,
		// onPostExecute asks ContactManager to fetch them, and the later SEND_NOTIFY_CLASS_LIST
		// event calls this method again to read the stored result.
		new AsyncTask<String, Integer, List<ContactClassModel>>() {
			@Override
			protected List<ContactClassModel> doInBackground(String... params) {
				List<ContactClassModel> result = mContactManager
						.getSendNotifyClassListFromDao(schoolModel.getSchoolId());
				return result;
			}

			@Override
			protected void onPostExecute(List<ContactClassModel> result) {
				super.onPostExecute(result);
				if (result.size() > 0) {
					Log.e(TAG, "result" + result.size());
					mClassNameModelList.clear();
					mClassNameModelList = result;
					// Entries with class ID 0 are removed before the synthetic group is inserted,
					// so exactly one ID-0 group exists, at index 0; e.g. DAO IDs [0, 12, 15]
					// become [12, 15] and then ["所有班", 12, 15].
					Iterator<ContactClassModel> iterator = mClassNameModelList.iterator();
					while (iterator.hasNext()) {
						if (0 == iterator.next().getClassId()) {
							iterator.remove();
						}
					}
					ContactClassModel contactClassModel = new ContactClassModel(
							0, "所有班", schoolModel.getSchoolId());// 添加“所有班”group
					mClassNameModelList.add(0, contactClassModel);
					if (mNotifyReceiverAdapter != null) {
						mNotifyReceiverAdapter.setGroupList(mClassNameModelList);
					}
					mNotifyReceiverAdapter.notifyDataSetChanged();
				} else {
					// The request is tagged SEND_NOTIFY_GET_CLASS_LIST and the school ID is stored
					// in MyUserUtil alongside it.
					mContactManager.getContactClassList(schoolModel.getSchoolId(),
							GlobalVar.SEND_NOTIFY_GET_CLASS_LIST);
					MyUserUtil.setSendNotifySchoolId(schoolModel.getSchoolId());
				}
			}
		}.execute(new String[0]);
	}

	/**
	 * Handles the school, receiver, type and add-picture rows plus the title-bar cancel and send
	 * buttons, dispatching on the clicked view's ID.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.ll_school:// 选择学校
				 intent = new Intent(SendNotifyActivity.this,
						SysMsgSelectSchoolActivity.class);
				intent.putExtra("fromWhere",
						GlobalVar.SEND_NOTIFY_GET_SCHOOL_LIST);
				startActivityForResult(intent, REQUEST_SCHOOL_CODE);
				break;
			case R.id.ll_receiver:// 选择接收人
			// A school must be picked first because getClassNameFromDao reads
			// schoolModel.getSchoolId().
			if (TextUtils.isEmpty(mTvSchool.getText())) {
					T.show(this, "请选择学校", 1000);
					return;
				}
				// The class load is asynchronous, so the popup can appear with the adapter's
				// previous groups and refresh when onPostExecute calls notifyDataSetChanged.
				getClassNameFromDao();
				initPopupWindow();
				if (isPopShow) {
					// setCompoundDrawables draws a drawable using its own bounds, so bounds are
					// set from the minimum size before each swap.
					mDrawableUp.setBounds(0, 0, mDrawableUp.getMinimumWidth(),
							mDrawableUp.getMinimumHeight());
					mTvReceiver
							.setCompoundDrawables(null, null, mDrawableUp, null);
					mPopWindow.dismiss();
					isPopShow = false;
				} else {
					mDrawableDown.setBounds(0, 0,
							mDrawableDown.getMinimumWidth(),
							mDrawableDown.getMinimumHeight());
					mTvReceiver.setCompoundDrawables(null, null,
							mDrawableDown, null);
					mPopWindow.showAsDropDown(mLayoutReceiver);
					isPopShow = true;
				}
				break;

			case R.id.ll_notify_type:
				if (isMeNuShow) {
					isMeNuShow = false;
					mDrawableUp.setBounds(0, 0, mDrawableUp.getMinimumWidth(),
							mDrawableUp.getMinimumHeight());
					mTvNotifyType.setCompoundDrawables(null, null,
							mDrawableUp, null);
					mNotifyTypePopWindow.dismiss();
				} else {
					mDrawableDown.setBounds(0, 0,
							mDrawableDown.getMinimumWidth(),
							mDrawableDown.getMinimumHeight());
					isMeNuShow = true;
					mTvNotifyType.setCompoundDrawables(null, null,
							mDrawableDown, null);
					mNotifyTypePopWindow.showAsDropDown(mLayoutNotifyType);
				}
			break;

			case R.id.ll_add_pic:// 添加图片
				if (mImageList.size() >= 9) {
					T.showShort(mContext,R.string.toast_select_picture);
					return;
				}
				// The grid is made visible before the menu opens; the chosen pictures arrive later
				// through saveImagePath.
				mGridView.setVisibility(View.VISIBLE);
				mAddPhotoMenu.show(v);
				break;
			case R.id.hf_base_btn_sliding:// 左上角取消按钮
				isExite();// 退出
			break;
			case R.id.hf_base_right_lin:// 右上角发送按钮
				// Field values are captured before validation so the later request and the saved
				// message both use this snapshot.
				obtainNotifyContent();
				if (checkNotifyContent()) {
					showLoadingProgressDialog();
					// With resized pictures, each is saved through ChatManager and uploaded, and
					// sendNotify waits for update; with none, the notice goes out at once.
					if (publicPotoList.size() != 0) {
						// Cleared so picture IDs from an earlier failed attempt are not sent
						// again.
						mPicResId.clear();
						Log.e(TAG, "照片张数" + publicPotoList.size()
								+ "ada" + mImageList.size());
						for (int i = 0; i < publicPotoList.size(); i++) {
							MsgItem msgItem = new MsgItem(MyUserUtil.getUserId(),"1234567",null, -1, "", MsgType.IMAGE, null, MyUserUtil.getIconUrl(),
									publicPotoList.get(i), "", System.currentTimeMillis(),AudienceType.SINGLE,
									null, MsgState.SENDING, true, null);
							msgItem.setCmd(0);// 发送照片
							MsgItem msgItem1 = mChatManager.saveSendMsg(msgItem);
							if (Client.getInstance().isConnection()) {// 网络正常
								// Only items added here are accepted by update, which matches
								// completion events against picId with contains.
								picId.add(msgItem1);
								sendPhoto(msgItem1);
							} else {
								dismissProgressDialog();
								T.show(this, "当前网络不好,请稍后重试", 1000);
							}
						}
					} else {
						sendNotify();// 发送消息
					}
				}
				break;
			default:
		}
	}

	/**
	 * Only a RESULT_OK reply to REQUEST_SCHOOL_CODE is handled; it stores the school, shows its
	 * name and drops the row's arrow icon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && requestCode == REQUEST_SCHOOL_CODE) {
			schoolModel = (MessageSchoolModel) intent
					.getSerializableExtra("MessageSchoolModel");// 学校信息
			mTvSchool.setText(schoolModel.getSchoolName());
			mTvSchool.setCompoundDrawables(null,null,null,null);
			// The receiver belonged to the previous school's classes, so its label is cleared and
			// checkNotifyContent forces a new pick.
			mTvReceiver.setText("");
			Log.e(TAG, "收到传递过来的学校"
					+ schoolModel.getSchoolName() + schoolModel.getSchoolId());
		}
	}
	/**
	 * 发送照片详情
	 *
	 * @param msgItem
	 */
	private void sendPhoto(MsgItem msgItem) {
		// Keeps one SendChatPhotoParse per audience ID in the shared MyUserUtil.sendChatPhotoMap,
		// creating and storing one on first use, then publishes the picture as CHAT_PHOTO; update
		// receives the UPLOAD_CHAT_PHOTO_COMPLETE event carrying the MsgItem.
		if (MyUserUtil.sendChatPhotoMap
				.containsKey(msgItem.getAudienceId())) {
			Log.e(TAG, "111111111111111111111");
			mSendPhotoParse = MyUserUtil.sendChatPhotoMap
					.get(msgItem.getAudienceId());
		} else {
			Log.e(TAG, "222222222222222222222");
			mSendPhotoParse = new SendChatPhotoParse(mContext,
					msgItem.getAudienceId());
			MyUserUtil.sendChatPhotoMap.put(msgItem.getAudienceId(),
					mSendPhotoParse);
		}
		mSendPhotoParse.publishChatPhotoReq(
				UploadFileResType.CHAT_PHOTO.value(), msgItem, false);
	}

	/**
	 * Checks school, receiver, topic, type and content in that order against the views themselves;
	 * the first empty one shows its toast and returns false, so at most one toast appears.
	 */
	private boolean checkNotifyContent() {
		Log.e(TAG, "哪个为空"+mTvReceiver.getText() +
				TextUtils.isEmpty(mTvReceiver.getText()));
		if (TextUtils.isEmpty(mTvSchool.getText())) {
			Log.e(TAG, "checkNotifyContent:走了吗");
			T.show(SendNotifyActivity.this, "请选择学校", 1000);
			return false;
		}

		if (TextUtils.isEmpty(mTvReceiver.getText())) {
			Log.e(TAG, "checkNotifyContent:走了吗");
			T.show(SendNotifyActivity.this, "请选择接收人", 1000);
			return false;
		}

		if (TextUtils.isEmpty(mEtNotTopic.getText())) {
			T.show(SendNotifyActivity.this, "请填写通知主题", 1000);
			return false;
		}

		if (TextUtils.isEmpty(mTvNotifyType.getText())) {
			T.show(SendNotifyActivity.this, "请选择通知类型", 1000);
			return false;
		}

		if (TextUtils.isEmpty(mEtNotifyContent.getText())) {
			T.show(SendNotifyActivity.this, "请填写通知内容", 1000);
			return false;
		}
		return true;
	}

	/**
	 * 获取输入的内容
	 */
	private void obtainNotifyContent() {
		// Copies the inputs into fields that sendNotify and parseNotifyResult read later, so edits
		// made while waiting for the reply do not change what is saved.
		mTopic = mEtNotTopic.getText().toString();
		mNotifyType = mTvNotifyType.getText().toString();
		mNotifyContent = mEtNotifyContent.getText().toString();
	}

	/**
	 * 发送系统通知给后台
	 */
	private void sendNotify() {
		// Builds the request from the snapshot fields, mSelectClass, schoolModel and RECEIVER_TYPE
		// and dispatches it when connected; otherwise it closes the progress dialog and shows a
		// toast.
		if (Client.getInstance().isConnection()) {
			HfProtocol.SendSysMessageReq.Builder builder = HfProtocol.SendSysMessageReq.newBuilder();
			builder.setContextId(0);
			builder.setUserId(MyUserUtil.getUserId());
			builder.setSourceId(1);
			builder.addToClassId(mSelectClass.getClassId());
			builder.setSchoolId(schoolModel.getSchoolId());
			builder.setUserDirection(RECEIVER_TYPE);
			builder.setMsgTitle(mTopic);// 主题
			// The icon URL is sent as an integer: empty gives 0, otherwise it is parsed, and a
			// non-numeric value would make Integer.parseInt throw NumberFormatException.
			if (TextUtils.isEmpty(MyUserUtil.getIconUrl())) {
				userIcon = 0;
			} else {
				userIcon = Integer.parseInt(MyUserUtil.getIconUrl());
			}
			builder.setUserIcon(userIcon);
			builder.setUserName(MyUserUtil.getUserName());
			builder.setMsgContent(mNotifyContent);
			// The numeric code from the selected model, e.g. "学校新闻" sends 5.
			builder.setMsgType(mNotifyTypeModel.getNumNotifyType());// 通知类型
			// Picture IDs are added in the order their uploads completed, not the order they were
			// picked.
			if (mPicResId.size() != 0) {
				for (int i = 0; i < mPicResId.size(); i++) {
					builder.addImages(mPicResId.get(i));
				}
			}
			Log.e(TAG, "发送的通知类型为：" + mNotifyTypeModel.getNumNotifyType());
			Packet packet = new Packet(ProtoIncPB.CMD_SendSysMessageReq);
			packet.setBody(builder.build().toByteArray());
			// Handed to EventCenter as a PacketEvent; the reply comes back as
			// CMD_SendSysMessageRes in update.
			EventCenter.dispatch(new PacketEvent(packet));
		} else {
			dismissProgressDialog();
			T.showShort(this, "当前网络不好,请稍后再试");
		}
	}

	/**
	 * 添加选择的图片到Adapter的数据源进行加载
	 */
	@Override
	public void saveImagePath(List<String> selectList) {
		// Adds the picked paths unless the total would pass MAX_UPLOAD_COUNT; e.g. 98 listed plus
		// 5 picked is refused with a toast, and lastSize is 98 - 100 = -2, so no path is removed.
		Log.e(TAG, "返回的照片张数" + selectList.size());
		if (mImageList.size() >= MAX_UPLOAD_COUNT
				|| mImageList.size() + selectList.size() > MAX_UPLOAD_COUNT) {
			com.evtenor.utils.T.showShort(this, R.string.toast_select_picture);
			// Positive only when the list already holds more than the cap, in which case paths are
			// removed from the end until 100 remain.
			int lastSize = mImageList.size() - MAX_UPLOAD_COUNT;
			// 超出的那部分要删除
			for (int i = 0; i < lastSize; i++) {
				Log.e(TAG,"imageList"+mImageList.size());
				mImageList.remove(mImageList.size() - 1);
			}
		} else {
			mImageList.addAll(selectList);
			MyUserUtil.setPhotoCounts(mImageList.size());
		}
		mNotifyPicAdapter.setImageArray(mImageList);// 将数据传递给NotifyPicAdapter的数据源
		mNotifyPicAdapter.notifyDataSetChanged();
		// Runs after the adapter update so publicPotoList is rebuilt from the final mImageList.
		resizeImageList(); // 重新整理来往的集合中图片的大小，并保存到本地
	}

	/**
	 * 缩小图片并保存到本地，然后替换集合
	 */
	public synchronized void resizeImageList() {
		// doInBackground only returns mImageList; resizing with CommonUtils.resizeAndSaveImg
		// happens in onPostExecute on the main thread, rebuilding publicPotoList from scratch and
		// dropping from mImageList any path that fails to resize.
		android.os.AsyncTask<String, Integer, List<String>> asyncTasker = new android.os.AsyncTask<String, Integer, List<String>>() {
			@Override
			protected List<String> doInBackground(String... params) {
				return mImageList;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				if (result == null) {
					return;
				}
				publicPotoList.clear();
				// 遍历副本，循环中会从mImageList移除失败的图片
				for (String path : new ArrayList<String>(result)) {
					String newPath = CommonUtils.resizeAndSaveImg(mContext, path);
					if (!TextUtils.isEmpty(newPath)) {
						// Two picks that resize to the same path are stored once, so
						// publicPotoList can be shorter than mImageList.
						if (!publicPotoList.contains(newPath)) {
						publicPotoList.add(newPath);
						}
					} else {
						// A failed path also disappears from the grid, since the adapter is
						// refreshed right after.
						mImageList.remove(path);
						mNotifyPicAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		asyncTasker.execute(new String[0]);
	}

	/**
	 * 接收人的popupWindow显示初始化
	 */
	private void initPopupWindow() {
		// Builds a new full-screen PopupWindow around the shared receiver adapter on each call;
		// the group expand listener keeps one group open at a time, e.g. expanding group 2 while
		// group 0 is open collapses group 0.
		View mPopWindowLayoutView = LayoutInflater.from(SendNotifyActivity.this)
				.inflate(R.layout.notify_receiver_list, null);
		mPopWindow = new PopupWindow(mPopWindowLayoutView);
		mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(LayoutParams.MATCH_PARENT);

		mExpListView = (ExpandableListView) mPopWindowLayoutView
				.findViewById(R.id.elv_receiver);
		if (mNotifyReceiverAdapter != null) {
			mExpListView.setAdapter(mNotifyReceiverAdapter);// adapter初始化
			mNotifyReceiverAdapter.setOnChildSelectListener(this);
			mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					Log.e(TAG, "-------------->setOnGroupExpandListener");
					int groupCount = mExpListView.getExpandableListAdapter()
							.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						if (groupPosition != i) {
							mExpListView.collapseGroup(i);
						}
					}
				}
			});
			mNotifyReceiverAdapter.notifyDataSetChanged();
		}

		// A background drawable is set so that setOutsideTouchable lets touches outside the popup
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);

	}

	/**
	 * Inflates the type list once and attaches mTypeList to the type adapter, whose clicks come
	 * back through onTypeClick.
	 */
	private void initNotifyTypePopWindow() {
		View mPopWindowLayoutView = LayoutInflater.from(SendNotifyActivity.this)
				.inflate(R.layout.notify_type_list, null);
		mNotifyTypePopWindow = new PopupWindow(mPopWindowLayoutView);
		mNotifyTypePopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mNotifyTypePopWindow.setHeight(LayoutParams.MATCH_PARENT);
		
		mNotifyTypeListView = (ListView)mPopWindowLayoutView.findViewById(R.id.lv_notify_type);
		if (mNitofyTypeAdapter != null) {
			for (NotifyTypeModel notifyTypeModel : mTypeList) {
				Log.e(TAG, notifyTypeModel.getNotifyType()+"<------------initNotifyTypePopWindow");
			}
			mNotifyTypeListView.setAdapter(mNitofyTypeAdapter);
			mNitofyTypeAdapter.setList(mTypeList);
			mNitofyTypeAdapter.notifyDataSetChanged();
		} else {
			mNitofyTypeAdapter= new NotifyTypeAdapter(SendNotifyActivity.this);
		}
		
		mNotifyTypePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mNotifyTypePopWindow.setOutsideTouchable(true);
	}

	/**
	 * 添加图片弹出（拍照、相册）
	 */
	private void initTakePhotoPopup() {
		// Photo menu: the dismiss item hides it, camera calls takePhoto and gallery calls
		// seleteLocationPhoto, both inherited from the base class.
		mAddPhotoMenu = new HomePageSelectedMenu(this);
		mAddPhotoMenu
				.setListener(new HomePageSelectedMenu.onItemClickListener() {
					@Override
					public void onItemClick(int dirId) {
						switch (dirId) {
							case R.id.class_social_item_dismiss :
								mAddPhotoMenu.hide();
								break;
							case R.id.ll_camera :
								takePhoto();
								break;
							case R.id.ll_gallery :
								seleteLocationPhoto();
								break;
							default :
						}
					}
				});
	}


	/**
	 * 选中的通知类型的初始化
	 */
	private void initSelectTypePopup() {
		// Menu built from R.array.notify_type: item 0 sets NOTIFY_TYPE to 1 with "家庭作业", item 1
		// sets 4 with "社会课堂", item 2 hides the menu.
		String[] strArray = getResources().getStringArray(R.array.notify_type); 
		mSelectTypeMenu = new HomePageSelectedMenu(SendNotifyActivity.this);
		mSelectTypeMenu.setStrArray(strArray);
		mSelectTypeMenu.setListener(new HomePageSelectedMenu.onItemClickListener() {
			@Override
			public void onItemClick(int id) {
				switch (id) {
					case 0 :
						NOTIFY_TYPE = 1;

						mDrawableUp.setBounds(0, 0,
								mDrawableUp.getMinimumWidth(),
								mDrawableUp.getMinimumHeight());
						mTvNotifyType
								.setCompoundDrawables(null, null,
										mDrawableUp, null);
						mTvNotifyType.setText("家庭作业");
						break;

					case 1 :
						NOTIFY_TYPE = 4;
						
						mDrawableUp.setBounds(0, 0,
								mDrawableUp.getMinimumWidth(),
								mDrawableUp.getMinimumHeight());
						mTvNotifyType
								.setCompoundDrawables(null, null,
										mDrawableUp, null);
						mTvNotifyType.setText("社会课堂");
						break;

					case 2:
						mSelectTypeMenu.hide();
						break;
					default :
						break;
				}
			}
		});
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * rectangle in window coordinates; e.g. a field at left 0, top 300, 720 by 100 gives true for
	 * y = 450, and edges count as outside because the checks are strict.
	 */
	public boolean isShouldHideInput(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			view.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * On ACTION_DOWN, hides the keyboard when the touch is outside the focused field and then
	 * defers to the normal dispatch; other actions go straight to the window and then
	 * onTouchEvent, skipping the base onUserInteraction step.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, event)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * Called by the receiver adapter with the chosen class and group label; e.g. "所有班" with "所有家长"
	 * shows "所有班 - 所有家长" and sets RECEIVER_TYPE to 2.
	 */
	@Override
	public void popupDisMiss(ContactClassModel contactClassModel,
			String groupName) {
		mSelectClass = contactClassModel;
		mDrawableUp.setBounds(0, 0, mDrawableUp.getMinimumWidth(),
				mDrawableUp.getMinimumHeight());
		mTvReceiver.setCompoundDrawables(null, null, mDrawableUp, null);
		mPopWindow.dismiss();
		isPopShow = false;
		mReceiver = contactClassModel.getClassName() + " - " + groupName;
		mTvReceiver.setText(mReceiver);
		setReceiverType(groupName);
	}

	/**
	 * 根据接收者名称设置接收者类型
	 *
	 * @param str
	 */
	private void setReceiverType(String str) {
		// Maps the four group labels to codes 1, 3, 2 and 4; any other label leaves the previous
		// RECEIVER_TYPE unchanged.
		if (str.equals("所有人")) {
			RECEIVER_TYPE = 1;
		} else if (str.equals("所有老师")) {
			RECEIVER_TYPE = 3;
		} else if (str.equals("所有家长")) {
			RECEIVER_TYPE = 2;
		} else if (str.equals("所有学生")) {
			RECEIVER_TYPE = 4;
		}
	}

	/**
	 * Only the NET_ERROR branch posts to the UI thread here; the other branches run on whatever
	 * thread EventCenter delivers on.
	 */
	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case Source.UPLOAD_CHAT_PHOTO_COMPLETE:// 发送单聊图片消息成功
				MsgItem msgItem = (MsgItem) event.getObject();
				// Completions for items not sent by this screen, e.g. other uploads sharing the
				// cached uploader, are ignored.
				if (!picId.contains(msgItem)) {
					break;
				}
				// The completed item's content is parsed as the server's integer picture ID.
				mPicResId.add(Integer.parseInt(msgItem.getContent()));
				Log.e(TAG, "发送照片成功");
				for (int i = 0; i < picId.size(); i++) {
					picId.remove(msgItem);// 将正在发送的照片对象从集合中移除，再次判断集合长度是否为0，表示这些图片已经全部发送成功
				}
				if (picId.size() == 0) {// 如果为0，表示照片已经全部发送出去了，获取到了图片的ID的集合
					Log.e(TAG, "update: 可以发送通知消息啦");
					sendNotify();// 发送消息给后台
				}
				break;
			case ProtoIncPB.CMD_SendSysMessageRes:// 发送通知消息
				Log.e(TAG, "收到发送通知消息返回的结果啦");
				parseNotifyResult(event);
				break;
			// The network fetch started by getClassNameFromDao has finished, so the list is
			// re-read from the DAO.
			case Source.SEND_NOTIFY_CLASS_LIST:// 班级名称获取成功后
				getClassNameFromDao();
			break;
			case Source.NET_ERROR:
				Log.e(TAG, "网络断了");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						T.showShort(SendNotifyActivity.this,
								"当前网络不好,请稍后再试");
					}
				});
				break;
		}
	}

	/**
	 * Parses the reply; on success it saves a SysMessageModel built from the reply's IDs and time
	 * plus the snapshot fields, broadcasts SEND_SYS_MSG_TO_NOTIFY_LIST and finishes. A false
	 * result shows a toast, and a parse failure only prints the stack trace, leaving the progress
	 * dialog open.
	 */
	private void parseNotifyResult(Event event) {
		HfProtocol.SendSysMessageRes sendSysMessageRes;
		try {
			sendSysMessageRes = HfProtocol.SendSysMessageRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			if (sendSysMessageRes.getResult()) {
				dismissProgressDialog();
				Log.e(TAG, "发送通知消息成功啦");
				SysMessageModel sysMessageModel = new SysMessageModel();
				sysMessageModel.setSysMsgId(sendSysMessageRes.getSysMsgId());// 系统消息ID
				sysMessageModel.setSourceId(sendSysMessageRes.getContextId());// 通知上下文ID
				sysMessageModel.setMsgTime(sendSysMessageRes.getMsgTime());
				sysMessageModel.setMsgTitle(mTopic);// 通知主题
				sysMessageModel.setMsgContent(mNotifyContent);// 通知内容
				sysMessageModel.setRead(true);
				sysMessageModel.setMsgType(mNotifyTypeModel.getNumNotifyType());// 通知类型
				sysMessageModel.setFromId(MyUserUtil.getUserId());// 当前用户的ID
				sysMessageModel.setUserIcon(userIcon);// 头像
				sysMessageModel.setUserName(MyUserUtil.getUserName());// 当前用户的名称
				Gson gson = new Gson();
				if (publicPotoList.size() != 0) {
					// Stored only when pictures were sent; e.g. mPicResId [101, 102] is saved as
					// "[101,102]".
					sysMessageModel.setImagesJson(gson.toJson(mPicResId));// 图片ID集合
				}
				sysMessageDao.addSysMessageModel(sysMessageModel);// 保存消息到数据库

				// 发EventMessage刷新系统消息
				Event eventSource = new Event(Source.SEND_SYS_MSG_TO_NOTIFY_LIST);
				eventSource.setObject(sysMessageModel);
				EventCenter.dispatch(eventSource);
				finish();// 发送成功，结束此页面
			} else {
				dismissProgressDialog();
				T.showShort(SendNotifyActivity.this, "发送失败,请重新发送!");
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用进度条
	 */
	public void showLoadingProgressDialog() {
		// The dialog is created on first use and reused for later sends.
		T.showShort(mContext, this.getString(R.string.greetings_sending));
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mContext);
			
		}
		mProgressDialog.show();
	}

	/**
	 * 取消进度条
	 */
	public void dismissProgressDialog() {
		// Skipped while the activity is finishing, when the dialog's window may already be going
		// away.
		if (mProgressDialog != null) {
			if (!(mContext.isFinishing())) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Resets the shared MyUserUtil state and unregisters exactly the four listeners added in
	 * initData, so EventCenter stops calling this instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageList.clear();// 移除所有数据
		MyUserUtil.setPhotoCounts(0);// 将照片张数置0
		MyUserUtil.setCanExit(true);

		EventCenter.removeListener(Source.UPLOAD_CHAT_PHOTO_COMPLETE, this);
		EventCenter.removeListener(ProtoIncPB.CMD_SendSysMessageRes, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.SEND_NOTIFY_CLASS_LIST,
				this);
	}

	/**
	 * onTextChanged cuts the text to maxNum and restores the cursor; the setText call re-enters
	 * the watcher, but that pass sees the length equal to maxNum and does nothing.
	 * afterTextChanged toasts whenever the length is exactly maxNum, including when the user
	 * simply types up to the limit.
	 */
	private TextWatcher getTextWatcher(final int maxNum, final String toast, final EditText editText) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = editText.getText();
				int len = editable.length();
				//如果输入的文本长度大于限制的长度maxLen，则进行以下操作：
				if (len > maxNum) {
					// e.g. a 19-character topic plus a 5-character paste gives 24, which is cut to
					// 20, and the cursor end of 24 is clamped to 20.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串
					String newStr = str.substring(0, maxNum);
					editText.setText(newStr);
					editable = editText.getText();

					//新字符串的长度
					int newLen = editable.length();
					//旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					//设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == maxNum) {
					T.showShort(mContext, toast);
				}
			}
		};
	}

	/**
	 * Toggles the tapped group; expanding it also fires the expand listener from initPopupWindow,
	 * which collapses every other group.
	 */
	@Override
	public void onGroupViewClick(int groupPosition) {
		if (mExpListView.isGroupExpanded(groupPosition)) {
			mExpListView.collapseGroup(groupPosition);
		} else {
			mExpListView.expandGroup(groupPosition);
			Log.e(TAG, "onGroupViewClick让你展开");
		}
	}

	/**
	 * Back opens the same discard dialog as the cancel button; super.onKeyDown is not called for
	 * any key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExite();
		}
		return false;
	}

	/**
	 * 是否要退出编辑界面。
	 */
	private void isExite() {
		// Confirming clears the picked pictures, resets the shared photo count and pops this
		// activity through CommonActivityManager; cancelling only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否要放弃当前编辑?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mImageList.clear();// 移除所有数据
				MyUserUtil.setPhotoCounts(0);// 将照片张数置0
				CommonActivityManager.getActivityManager().popActivity(SendNotifyActivity.this);// 弹出当前activity

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Deleting by position relies on grid positions matching mImageList indices, since the adapter
	 * is given that list.
	 */
	@Override
	public void onDeleteClick(int position) {
		Log.e(TAG, "删除了吗" + position);
		// Removes the position from the original list, then rebuilds the resized list from it.
		mImageList.remove(position);
		MyUserUtil.setPhotoCounts(mImageList.size());// 更新照片张数
		mNotifyPicAdapter.setImageArray(mImageList);// 将数据传递给NotifyPicAdapter的数据源
		mNotifyPicAdapter.notifyDataSetChanged();
		resizeImageList();
		
	}

	/**
	 * Picks the model by list position, e.g. position 2 gives "系统公告" with code 2, then restores
	 * the arrow, closes the popup and clears the toggle.
	 */
	@Override
	public void onTypeClick(int position) {
		mNotifyTypeModel = mTypeList.get(position);
		mTvNotifyType.setText(mNotifyTypeModel.getNotifyType());
		Log.e(TAG, "选中的通知类型为----------->"+mNotifyTypeModel.getNumNotifyType());
		mDrawableUp.setBounds(0, 0, mDrawableUp.getMinimumWidth(), mDrawableUp.getMinimumHeight());
		mTvNotifyType.setCompoundDrawables(null, null, mDrawableUp, null);
		mNitofyTypeAdapter.setList(mTypeList);
		mNitofyTypeAdapter.notifyDataSetChanged();
		mNotifyTypePopWindow.dismiss();
		isMeNuShow = false;

	}

}
