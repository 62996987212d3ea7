/*
 * Runs one chat conversation. It reads the chat target from the launching intent, loads that
 * conversation's messages through ChatManager into a LinkedList that ChatAdapter displays, and
 * sends typed text, recorded voice and picked images. Each outgoing message is first saved with
 * state SENDING and appended to the list. If Client reports a connection the message is sent and a
 * 60-second timer is started; when it fires, a message whose stored state is still SENDING is
 * marked FAIL. Events from EventCenter arrive in update(), which moves list and adapter work onto
 * the UI thread. The static MyUserUtil.FRIENDID and FRIENDID_TYPE identify the open conversation:
 * checkSenderType sets them, incoming messages are shown only when they match, and onDestroy
 * clears them.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.ChatAdapter;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetChatMessageListByIdParse;
import com.evtenor.event.parse.SendChatPhotoParse;
import com.evtenor.event.parse.SendChatVoiceParse;
import com.evtenor.model.ComparatorMsgItemTime;
import com.evtenor.model.ComparatorMstID;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.evtenor.view.media.LinxunCoreUiHelper;
import com.evtenor.view.media.record.OnRecordCallback;
import com.evtenor.view.media.record.RecordResultCallBack;
import com.evtenor.view.media.record.RecordTouchListener;
import com.evtenor.view.selectimg.CutImageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click and touch listener, its own EventCenter listener for the ids
 * registered in registerNotify, and the adapter's handler for taps on failed messages.
 */
@SuppressLint("NewApi")
public class ChatActivity extends CutImageActivity implements View.OnClickListener, EventUpdateListener,
        View.OnTouchListener, ChatAdapter.onSendFailOnClickListener {
    private static final String TAG = "ChatActivity";
    /**
     * Comes from the IN_APP extra and defaults to true. onKeyDown opens HomePageActivity only when
     * the screen came from a notification and this is false.
     */
    private boolean inApp;
    /**
     * The application context rather than the activity. It is used for toasts, image resizing and
     * new SendChatPhotoParse instances, and those can outlive this screen.
     */
    private Context mContext = HFApplication.getContext();
    private InputMethodManager mInputMethodManager;
    private MyListView chatListView;
    private RelativeLayout mBottonLayout;
    private ImageView mSwitchLayoutBtn;
    private Button mVoiceBtn;
    // 聊天编辑框
    private EditText mChatEditText;
    // 发送评论textView
    private TextView mSendTv;
    // 其他功能Btn（添加图片）
    private ImageButton mOtherFunctionBtn;
    // 选择图片
    private TextView mSelectPhotoTv;
    private TextView mTakePhotoTv;
    // 其他功能layout（选择图片 拍照）
    private RelativeLayout mOtherFunctionLayout;
    // 记录聊天记录的list
    private LinkedList<MsgItem> msgList = new LinkedList<MsgItem>();
    // 最近一条发送的消息
    private MsgItem mMsgItem = null;
    // 发送信息content
    private String mMsgContent;
    // 消息管理单例
    private ChatManager mChatManager;
    // 消息adapter
    private ChatAdapter chatAdapter;
    // 聊天对象
    private MsgItem mChatObItem;
    // 从哪个界面进来的
    public static int mFromWhere;
    /**
     * These three views belong to the participant-name strip, which checkSenderType shows only for
     * mixed groups.
     */
    private ImageView mImgAddContant;
    private TextView mTextNames;
    private View mViewNames;
    /**
     * The single instance handed out by getInstance. It is separate from the instance the system
     * creates when the activity is started.
     */
    private static ChatActivity instance;
    /**
     * These indexes must match the entry order of the string arrays shown in builderItem: delete,
     * clear, forward, copy.
     */
    private final int ITEM_DELETE = 0;
    private final int ITEM_CLEAR = 1;
    private final int ITEM_TRANSMIT = 2;
    private final int ITEM_COMP = 3;
    /**
     * A shared uploader for voice messages, obtained once in init and used by sendMsg for
     * JSON-type messages.
     */
    private SendChatVoiceParse mSendVoiceParse;

    @Override
    public int layoutResID() {
        return R.layout.activity_chat;
    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initView() {
        statusHeight = getStatusBarHeight();
        registerNotify();
        findView();
        init();
    }

    private void registerNotify() {
        // These ids are the events update() handles. onDestroy removes them all.
        EventCenter.addEventUpdateListener(Source.MSG_RECEIVE_NOTIFY, this);
        Log.e(TAG, "注册。。。。。。。。。。。" + mFromWhere);
        EventCenter.addEventUpdateListener(Source.MSG_HISTORY_REFRESH_FINISH, this);
        EventCenter.addEventUpdateListener(Source.UPLOAD_CHAT_PHOTO_PROGRESS, this);
        EventCenter.addEventUpdateListener(Source.REFRESH_CHAT_LIST_UI, this);

        EventCenter.addEventUpdateListener(Source.UPDATE_CHAT_LIST, this);
        EventCenter.addEventUpdateListener(Source.UPDATE_MSG_STATE, this);
        EventCenter.addEventUpdateListener(Source.MSG_HISTORY_NO_DATA, this);
    }

    /**
     * Looks up every view and wires its listeners. Only the name image, the two photo choices, the
     * plus button, the switch button and the send text go through onClick.
     */
    private void findView() {
        mViewNames = findViewById(R.id.chat_contant_names_layout);
        mTextNames = (TextView) findViewById(R.id.chat_contant_tv_names);
        mTextNames.setMovementMethod(ScrollingMovementMethod.getInstance());
        mImgAddContant = (ImageView) findViewById(R.id.chat_contant_name_img);
        mImgAddContant.setOnClickListener(this);
        // 聊天记录
        chatListView = (MyListView) findViewById(R.id.msg_listView);
        // In normal transcript mode the list follows new rows only while its last row is already
        // visible, so the user can read older messages without being pulled down.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mOtherFunctionLayout = (RelativeLayout) findViewById(R.id.other_function_layout);
        // 选择图片
        mSelectPhotoTv = (TextView) findViewById(R.id.location_photo_tv);
        mSelectPhotoTv.setOnClickListener(this);
        // 拍照
        mTakePhotoTv = (TextView) findViewById(R.id.take_photo_tv);
        mTakePhotoTv.setOnClickListener(this);

        mOtherFunctionBtn = (ImageButton) findViewById(R.id.other_function_btn);
        mOtherFunctionBtn.setOnClickListener(this);

        mSwitchLayoutBtn = (ImageView) findViewById(R.id.switch_function_btn);
        mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_voice);
        mSwitchLayoutBtn.setOnClickListener(this);

        mSendTv = (TextView) findViewById(R.id.send_message_tv);
        mSendTv.setOnClickListener(this);

        mBottonLayout = (RelativeLayout) findViewById(R.id.input_layout);

        mVoiceBtn = (Button) findViewById(R.id.voice_btn);
        // The record listener drives recording while the voice button is touched. Its result
        // becomes a JSON-type message whose url is the audio path, whose time is the duration as
        // text, and whose cmd is 1.
        RecordTouchListener recordTouchListener = new RecordTouchListener(this, mVoiceBtn, recordCallBack(),
                new RecordResultCallBack() {

                    @Override
                    public void recordResult(String path, long time) {
                        // A message is created only if the recorded file exists, so a recording
                        // that produced no file sends nothing.
                        boolean isExists = FileUtil.fileIsExists(path);
                        if (isExists) {
                            saveAndSendMsg(null, MsgType.JSON, path, String.valueOf(time), 1);
                        }
                    }
                });
        mVoiceBtn.setOnTouchListener(recordTouchListener);

        chatListView.setOnTouchListener(this);

        mChatEditText = (EditText) findViewById(R.id.circle_publicd_discuss_edit_input);

        mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Caches the text on an editor action. Returning false leaves the action to the
                // default handling.
                mMsgContent = mChatEditText.getText().toString();
                int keyCode = event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;

                return false;
            }
        });

        mChatEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input hides the photo panel. Returning false lets the EditText
                // still take focus and raise the keyboard.
                mOtherFunctionLayout.setVisibility(View.GONE);
                return false;
            }
        });

        mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mOtherFunctionLayout.setVisibility(View.GONE);
            }
        });

        mChatEditText.addTextChangedListener(new TextWatcher() {
            // Caps a single message at 1000 characters, the same limit onClick checks before
            // sending.
            private int maxLen = 1000;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mChatEditText.getText();
                // Example: pasting a 1200-character text with the cursor at 1200 cuts it to the
                // first 1000 characters and clamps the cursor to 1000. The setText call re-enters
                // this watcher, but the length is then 1000, so it does not cut again.
                if (editable.length() > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLen);
                    mChatEditText.setText(newStr);
                    editable = mChatEditText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send text and the plus button swap places: any text shows send, and an empty
                // box shows the plus button. The toast fires only when the length is exactly 1000.
                if (s.length() > 0) {
                    mSendTv.setVisibility(View.VISIBLE);
                    mOtherFunctionBtn.setVisibility(View.GONE);
                    if (s.length() == maxLen) {
                        T.showShort(mContext, "单条消息最多发送1000字");
                    }
                } else {
                    mSendTv.setVisibility(View.GONE);
                    mOtherFunctionBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // The title bar's back arrow removes this screen through CommonActivityManager instead of
        // going through onKeyDown.
        getLeftImg().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonActivityManager.getActivityManager().popActivity(ChatActivity.this);
                Log.e(TAG, "你是从这返的吗");
            }
        });

    }

    /**
     * The instance is created lazily with a double check under a lock on ChatManager.class. The
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static ChatActivity getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatActivity();
                }
            }
        }
        return instance;
    }

    private void init() {
        // Both managers are fetched before anything else, because the rest of init and the send
        // path rely on mChatManager.
        mChatManager = ChatManager.getInstance(this);
        mSendVoiceParse = SendChatVoiceParse.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            // 跟某个人聊天的对象
            mChatObItem = (MsgItem) intent.getSerializableExtra("msgItem");
            if (mChatObItem == null) {
                return;
            }
            mFromWhere = 0;
            // The value is reset before it is read because the field is static and still holds the
            // value from the previous chat screen. The default is IS_FROM_CONTANT.
            mFromWhere = intent.getIntExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
            inApp = intent.getBooleanExtra(HfNotificationManager.IN_APP, true);

            Log.e(TAG, "当前界面是： " + mFromWhere);
            // When opened from a notification, the list and notification counts are reset, the
            // back button is routed through onKeyDown so HomePageActivity can be reopened, and
            // messages load through getChatListTwo instead of getChatList.
            if (mFromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
                // 如果是在通知列表界面进入的 那么先处理在这个界面的事
                MyUserUtil.resetListData();
                mChatManager.resetNotifyCount();

                this.setLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChatActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                });
                // 检查发送人类型
                mChatObItem = checkSenderType(mChatObItem);
                msgList = mChatManager.getChatListTwo(mChatObItem);
                Log.e(TAG, "1111111msgList.size==" + msgList.size());
            } else {
                // 检查发送人类型
                mChatObItem = checkSenderType(mChatObItem);
                msgList = mChatManager.getChatList(mChatObItem);
            }

            // The sweep that turns SENDING into FAIL runs only the first time an audience id is
            // missing from MyUserUtil.sendFailChatList. The id is added afterwards, so later
            // openings of the same chat skip it. The UI flag is false here because the adapter
            // does not exist yet.
            if (!MyUserUtil.sendFailChatList.contains(mChatObItem.getAudienceId())) {
                Log.e(TAG, "MyUserUtil.sendFailChatList里没有这个ID,------------------>"
                        + MyUserUtil.sendFailChatList.toString());
                updateChatDaoAndUIForFail(false);// 对于重连时发送失败的消息，置为失败状态，并更新到原界面
                MyUserUtil.sendFailChatList.add(mChatObItem.getAudienceId());
            } else {
                Log.e(TAG, "MyUserUtil.sendFailChatList里有有这个ID,------------------>" + mChatObItem.getAudienceId());
            }
            // 点到这个界面时，置当前这个聊天的点击数-更新list 对方id设置新消息时拿来跟设置信息对方id比较
            mChatManager.updateChatDaoReadState(MyUserUtil.FRIENDID, MyUserUtil.FRIENDID_TYPE);
        }

    }

    @Override
    public void initData() {
        // 获取softInput 对象,用来点击listView使用
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 为listView绑定数据
        chatAdapter = new ChatAdapter(this, this);
        chatAdapter.setList(msgList);
        // Only service (AD) audiences pass their name to the adapter.
        if (mChatObItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
            chatAdapter.setADName(mChatObItem.getName());
        }

        chatListView.setAdapter(chatAdapter);
        // Starts the view at the newest message, which is the last row.
        chatListView.setSelection(chatListView.getCount() - 1);

        // 混聊群不能下拉刷新
        if (mChatObItem.getAudienceType() == AudienceType.GROUP && mChatObItem.getGroupType() == GroupType.MIX) {

        } else {
            // Pulling down loads older history through getMsgHistory(false). Mixed groups do not
            // get this.
            chatListView.setCanRefresh(true);
            chatListView.setOnRefreshListener(new MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.e(TAG, "你倒是啦啊");
                    getMsgHistory(false);
                }
            });
        }
        OnRecordCallback callBack = recordCallBack();
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter index is one less than the list position. For example, a long press
                // at position 3 shows adapter item 2. The raw position is passed on, and the
                // dialogs subtract one again before deleting.
                final MsgItem tempItem = (MsgItem) chatAdapter.getItem(position - 1);

                // The menu depends on type and state. Failed text gets msg_text, where index 2 is
                // copy. Other text gets msg_manage_text and voice gets msg_manage_voice. Every
                // other type gets msg_manage_voice unless its state is SUCCESS, in which case it
                // gets msg_manage.
                if (tempItem.getMsgType() == MsgType.TEXT) {
                    if (tempItem.getMsgState() == MsgState.FAIL) {//文本信息上传失败
                        String[] str_msg = getResources().getStringArray(R.array.msg_text);
                        DialogItem(str_msg, tempItem, position);
                    } else {
                        String[] str_msg = getResources().getStringArray(R.array.msg_manage_text);
                        builderItem(str_msg, tempItem, position);
                    }
                } else if (tempItem.getMsgType() == MsgType.JSON) {//语音信息
                    String[] str_msg = getResources().getStringArray(R.array.msg_manage_voice);
                    builderItem(str_msg, tempItem, position);
                } else {
                    String[] str_msg = null;
                    if (tempItem.getMsgState() != MsgState.SUCCESS) {
                        str_msg = getResources().getStringArray(R.array.msg_manage_voice);
                    } else if (tempItem.getMsgState() == MsgState.FAIL) {
                        str_msg = getResources().getStringArray(R.array.msg_manage_voice);
                    } else {
                        str_msg = getResources().getStringArray(R.array.msg_manage);//图片
                    }
                    builderItem(str_msg, tempItem, position);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        Log.e(TAG, "进来时 " + chatAdapter.getCount());
        // A service audience fetches history as soon as it opens. firstChannel is set to true so
        // the MSG_HISTORY_REFRESH_FINISH handler anchors on the first message rather than the
        // last.
        if (mChatObItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
            // 如果是服务商号 第一次进入时 获取服务商号的历史记录
            firstChannel = true;
            getMsgHistory(firstChannel);
        }
    }

    private void builderItem(String[] str_msg, final MsgItem tempItem, final int position) {

        // Maps the chosen row index onto the ITEM_ constants, so the array passed in must list its
        // entries in that order.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        builder.setItems(str_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case ITEM_DELETE:// 删除
                        // Converts the list position back to a msgList index, for example position
                        // 3 becomes index 2.
                        itemDelete(tempItem, position - 1);
                        break;
                    case ITEM_CLEAR:// 清空
                        itemClear(tempItem);
                        break;
                    case ITEM_TRANSMIT:// 转发
                        itemTransmit(tempItem);
                        break;
                    case ITEM_COMP:// 复制
                        itemCopy(tempItem);
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The menu for failed text. It has no forward entry, so index 2 copies instead.
     */
    private void DialogItem(String[] str_msg, final MsgItem tempItem, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        builder.setItems(str_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case ITEM_DELETE:// 删除
                        itemDelete(tempItem, position - 1);
                        break;
                    case ITEM_CLEAR:// 清空
                        itemClear(tempItem);
                        break;
                    case 2:// 复制
                        itemCopy(tempItem);
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Touching the message list hides the keyboard and the photo panel. Returning false lets the
     * list still scroll.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.msg_listView) {
            mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            mOtherFunctionLayout.setVisibility(View.GONE);
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_contant_name_img:
                // The add-participant image dispatches PLUS_MIX_ROSTER carrying the current chat
                // target, then closes this screen.
                Event event = new Event(Source.PLUS_MIX_ROSTER);
                event.setObject(mChatObItem);

                EventCenter.dispatch(event);
                this.finish();
                break;
            case R.id.location_photo_tv:
                seleteLocationPhoto();
                break;
            case R.id.other_function_btn:
                otherFunctionBtn();
                break;
            case R.id.send_message_tv:
                // The send text is hidden before the length check, so pressing it with nothing
                // valid still swaps the buttons back.
                mSendTv.setVisibility(View.GONE);
                mOtherFunctionBtn.setVisibility(View.VISIBLE);
                int maxLen = 1000;
                mMsgContent = mChatEditText.getText().toString();
                // Only 1 to 1000 characters are sent. An empty box sends nothing.
                if (mMsgContent.length() > 0 && mMsgContent.length() <= maxLen) {
                    saveAndSendMsg(mMsgContent, MsgType.TEXT, null, "", 0);
                    // Clearing the box fires afterTextChanged with an empty text, which shows the
                    // plus button again.
                    mChatEditText.setText("");
                }
                break;
            case R.id.switch_function_btn:
                switchFunctionBtn();
                break;
            case R.id.take_photo_tv:

                takePhoto();
                break;

        }
    }

    /**
     * 其他功能按钮
     */
    private void otherFunctionBtn() {

        // Toggles the photo panel. When opening it, the keyboard is hidden first, and the short
        // sleep stops the keyboard and the panel from showing at the same moment.
        if (mOtherFunctionLayout.getVisibility() == View.GONE) {
            // 隐藏输入法
            mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // 延时显示 手机键盘和其他功能同时显示... 有点延时
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mOtherFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            mOtherFunctionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 切换语音输入和键盘输入
     */
    private void switchFunctionBtn() {
        // The voice button's visibility is the toggle state. Switching to voice also hides the
        // keyboard if the input method is active.
        if (mVoiceBtn.getVisibility() == View.GONE) {
            mChatEditText.setVisibility(View.GONE);
            mVoiceBtn.setVisibility(View.VISIBLE);
            mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_keyword);
            // 是否为键盘输入
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            }
        } else {
            mChatEditText.setVisibility(View.VISIBLE);
            mVoiceBtn.setVisibility(View.GONE);
            mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_voice);
        }
    }

    /**
     * Leaving the screen disables the proximity sensor, stops any recording, and clears the global
     * flag that allows recordings to play.
     */
    protected void onPause() {
        if (LinxunCoreUiHelper.getmProximitySensorManager() != null) {
            LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
        }
        LinxunCoreUiHelper.stopRecord();
        GlobalVar.canRecordPlay = false;

        super.onPause();
    }

    /**
     * 保存并且发送信息
     *
     * @param content 发送消息的内容
     * @param type    发送消息的类型
     */
    private void saveAndSendMsg(String content, MsgType type, String url, String time, int cmd) {

        // Text passes content with a null url, voice passes the audio path and duration with cmd
        // 1, and images pass the resized file path. The packet id -1 marks a message the server
        // has not numbered yet.
        mMsgItem = new MsgItem(MyUserUtil.getUserId(), MyUserUtil.FRIENDID, MyUserUtil.FRIENDID, -1,// -1代表消息是没有服务器端id
                mChatObItem.getName(), type, content, MyUserUtil.getIconUrl(),// 自己的头像
                url, time, System.currentTimeMillis(), // 消息本地创建时间
                mChatObItem.getAudienceType(), // 聊天对象类型
                mChatObItem.getGroupType(), // 聊天是群
                MsgState.SENDING, // 消息发送状态(正在发送)
                true, // 消息已读
                mChatObItem.getListItem());
        mMsgItem.setCmd(cmd);

        Log.e("TAG", "发送出的消息" + "fromId" + MyUserUtil.getUserId() + "content.." + content + "toID.." + mMsgItem.getToId() + "时间" + mMsgItem.getMsgTime() + "名字:");

        // 保存信息到本地和数据库
        MsgItem item = mChatManager.saveUiMsg(mMsgItem);
        msgList.add(item);
        // 通知更新消息界面
        HfEvent.onMessageSendStateNotify();

        chatAdapter.setList(msgList);
        // Scrolls to the new message, which was appended at the end.
        chatListView.setSelection(chatListView.getCount() - 1);
        // 发送消息更新界面和本地数据库
        sendMsg(mMsgItem);
    }

    /**
     * Schedules a single 60000 ms (60 s) check per sent message on a new Timer thread. Cancelling
     * inside run ends that thread once the event is dispatched. The event comes back through
     * update, which calls updateMsgForFail on this timer thread.
     */
    private void beginTaskForFail(final MsgItem msgItem) {
        Log.e(TAG, "启动定时任务了");

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Event event = new Event(Source.UPDATE_MSG_STATE);
                event.setObject(msgItem);
                EventCenter.dispatch(event);
                timer.cancel();
            }
        };
        timer.schedule(task, 60000);
    }

    private void updateMsgForFail(MsgItem msgItem) {
        Log.e(TAG, "开始定时任务" + TAG + msgItem.getMsgState());
        // The in-memory state is only a starting value. The decision uses the state stored in the
        // database for this contextId, read from the mix table for mixed groups and from the chat
        // table otherwise.
        int msgState = msgItem.getMsgState().value();
        int contextId = msgItem.getContextId();
        if (msgItem.getGroupType() == GroupType.MIX) {
            Log.e(TAG, "开始定时任务1133" + TAG + msgState);
            msgState = DaoFactory.getChatMixDao(this).getMixChatById(contextId).getMsgState();
        } else {
            ChatModel chatModel = DaoFactory.getChatDao(this).getChatById(contextId);
            msgState = chatModel.getMsgState();
            Log.e(TAG, "开始定时任务11" + TAG + msgState);
        }
        // Example: a text acknowledged as SUCCESS within 60 s is no longer SENDING and is left
        // alone. One still SENDING becomes FAIL in memory and in the database.
        if (msgState == MsgState.SENDING.value()) {
            MsgState fail = MsgState.FAIL;
            // 保存信息到本地和数据库
            msgItem.setMsgState(fail);

            if (msgItem.getGroupType() == GroupType.MIX) {
                // A mixed-group message has one mix record plus chat records linked through the
                // mix contextId, and each of them is set to FAIL.
                mChatManager.updateChatMixDao(msgItem.getContextId(), fail.value(), msgItem.getMsgTime(), false, "");
                List<ChatModel> chatList2Mix = mChatManager.getChatDao().getChatListByMixContextId(
                        msgItem.getContextId());
                Log.e(TAG, "chatList2Mix===" + chatList2Mix.size());
                for (ChatModel model : chatList2Mix) {
                    mChatManager.updateChatDaoByMixContextId(model.getId(), msgItem.getContextId(), fail.value(),
                            model.getMsgTime(), true, false, "");
                }
            } else {
                mChatManager.updateChatDao(msgItem.getContextId(), msgItem.getPacketID(), fail.value(),
                        msgItem.getMsgTime(), true);
                Log.e(TAG, "开始定时任务22" + TAG + msgState);
            }
            updateMsgList(msgItem.getContextId(), msgItem.getPacketID(), msgItem.getMsgState(), msgItem.getMsgTime(),
                    msgItem.isMixImageSuccess(), msgItem.getContent());

            // 更新UI，如果用户当前正在发送失败界面,应该注意线程同步
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "------------------------1");
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatListView.getCount() - 1);
                }
            });
        }
    }

    /**
     * Holds the uploader used for the most recent image send. The per-audience instances live in
     * MyUserUtil.sendChatPhotoMap.
     */
    private SendChatPhotoParse mSendPhotoParse;

    /**
     * When connected, text goes through ChatManager, images through a SendChatPhotoParse cached
     * per audience id, and voice through mSendVoiceParse. The 60 s fail check then starts for
     * every type. When not connected, the message is marked failed at once, with the last argument
     * true only when a group type is set.
     */
    @SuppressWarnings("static-access")
    private void sendMsg(MsgItem msgItem) {
        // 发送信息到服务器
        if (Client.getInstance().isConnection()) {
            MsgType msgType = msgItem.getMsgType();
            switch (msgType) {
                case TEXT:
                    mChatManager.sendMsg(msgItem);
                    break;
                case IMAGE:
                    // Reuses one uploader per audience, so several images sent to the same chat
                    // share an instance.
                    if (MyUserUtil.sendChatPhotoMap.containsKey(msgItem.getAudienceId())) {
                        Log.e(TAG, "111111111111111111111");
                        mSendPhotoParse = MyUserUtil.sendChatPhotoMap.get(msgItem.getAudienceId());
                    } else {
                        Log.e(TAG, "222222222222222222222");
                        mSendPhotoParse = new SendChatPhotoParse(mContext, msgItem.getAudienceId());
                        MyUserUtil.sendChatPhotoMap.put(msgItem.getAudienceId(), mSendPhotoParse);
                    }

                    mSendPhotoParse.publishChatPhotoReq(UploadFileResType.CHAT_PHOTO.value(), msgItem, false);
                    break;
                case JSON:
                    Log.e("发送语音信息", "开始发送");
                    mSendVoiceParse.publishChatPhotoReq(UploadFileResType.VOICE.value(), msgItem);
                    break;
            }
            beginTaskForFail(msgItem);
        } else {
            Log.e("消息组类型", msgItem.getGroupType() + "=====");
            // 没有连接时直接显示发送失败
            if (msgItem.getGroupType() == null) {
                ChatManager.getInstance(this).updateChatDaoAndUI(false, msgItem.getContextId(), 0, msgItem.getMsgTime(),
                        false);
            } else {
                ChatManager.getInstance(this).updateChatDaoAndUI(false, msgItem.getContextId(), 0, msgItem.getMsgTime(),
                        true);
            }

        }
    }

    // record界面的回调方法
    private OnRecordCallback recordCallBack() {
        // All three recording callbacks do nothing. The finished recording is delivered through
        // the RecordResultCallBack set up in findView.
        OnRecordCallback callback = new OnRecordCallback() {

            @Override
            public void onStopRecord() {

            }

            @Override
            public void onStartRecord() {

            }

            @Override
            public void onShowCancelStateChanged(boolean showCancel) {

            }
        };
        return callback;
    }

    /**
     * Keeps the last upload progress event received. update replaces it on each
     * UPLOAD_CHAT_PHOTO_PROGRESS.
     */
    private UploadInfoModel infoModel = new UploadInfoModel();

    // 图片的地址
    private List<String> imageList = new ArrayList<String>();

    @Override
    public void saveImagePath(List<String> pathList) {
        //调用多选图片的方法，传回一个imageList
        imageList.clear();
        imageList.addAll(pathList);
        Log.e("ChatActivity", imageList.size() + "=size");
        chatAdapter.setList(msgList);
        resizeImageList();
        mOtherFunctionLayout.setVisibility(View.GONE);
    }

    public synchronized void resizeImageList() {
        // doInBackground only hands back imageList. Resizing and sending happen in onPostExecute
        // on the UI thread, one IMAGE message per path in pick order, so three picked images give
        // three messages.
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                return imageList;

            }

            @Override
            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                for (final String path : result) {
                    Log.e(TAG, "图片地址" + path);
                    Log.e(TAG, "图片张数" + result.size());
                    //对图片进行缩放和存储
                    saveAndSendMsg(null, MsgType.IMAGE, CommonUtils.resizeAndSaveImg(mContext, path), "", 0);
                }
            }
        }.execute();
    }

    /**
     * 更新当前数据
     */
    public void update(Event event) {
        // Handles each registered event id. An exception thrown directly here is caught and
        // printed. Work posted with runOnUiThread runs later, outside this try block.
        try {
            switch (event.getId()) {
                case Source.MSG_RECEIVE_NOTIFY:
                    Log.e(TAG, "......用户Id");
                    final MsgItem ntfyMsgItem = (MsgItem) event.getObject();
                    Log.e(TAG, "收到的消息audienceId.." + ntfyMsgItem.getAudienceId() + "fromId.." + ntfyMsgItem.getFromId() + "发送人。" + ntfyMsgItem.getName() + "发送内容" + ntfyMsgItem.getContent() + "...FRIENDID" + MyUserUtil.FRIENDID + " 语音长度" + ntfyMsgItem.getPropertyFirst() + " mFromWhere: " + mFromWhere);
                    // Only messages for the open conversation are shown. The audience id must
                    // equal FRIENDID as a string and the audience type must equal FRIENDID_TYPE,
                    // so after onDestroy resets them nothing matches.
                    if (String.valueOf(ntfyMsgItem.getAudienceId()).equals(MyUserUtil.FRIENDID) && ntfyMsgItem.getAudienceType().value() == MyUserUtil.FRIENDID_TYPE) {

                        ntfyMsgItem.setMsgState(MsgState.SUCCESS);
                        ntfyMsgItem.setRead(true);
                        Log.e(TAG, "msgList.size1==" + msgList.size());

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // findIdFromList updates the local url of a row with the same
                                // packet id, or appends the message if there is none, so a
                                // repeated notification does not add a second row.
                                findIdFromList(msgList, ntfyMsgItem);
                                Log.e(TAG,
                                        "msgList.size2====" + msgList.size());
                                // 刷新数据
                                chatAdapter.notifyDataSetChanged();
                                // 刷新ListView
                                if (ntfyMsgItem.isMoveTop()) {
                                    chatListView.setSelection(0);
                                } else {
                                    chatListView.setSelection(chatListView.getCount() - 1);
                                }
                                Log.e(TAG,
                                        "chatListView.getCount()==== " + chatAdapter.getCount());
                                // 更新数据库
                                mChatManager.updateChatDao(ntfyMsgItem.getContextId(), ntfyMsgItem.getPacketID(),
                                        MsgState.SUCCESS.value(), ntfyMsgItem.getMsgTime(), true);
                            }
                        });
                    }
                    break;
                case Source.MSG_HISTORY_REFRESH_FINISH:// 获取历史消息成功
                    Log.e(TAG, "界面更新历史消息");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<MsgItem> chatList = null;
                            // Chooses the anchor for the history that has just arrived. With no
                            // anchor, or an anchor with packet id 0, it is rebuilt from the chat
                            // target and loaded with getChatListThree. Otherwise
                            // getLastMsgItem(firstChannel) picks it and getChatList loads it.
                            if (memoryItemLast == null || memoryItemLast.getPacketID() == 0) {
                                memoryItemLast = getLastMsgItemTwo();
                                Log.e(TAG, " 通知回来后是走这吗");
                                chatList = mChatManager.getChatListThree(memoryItemLast);
                            } else {
                                memoryItemLast = getLastMsgItem(firstChannel);
                                chatList = mChatManager.getChatList(memoryItemLast);
                            }

                            historyMsgRefresh(chatList);
                            chatListView.setSelection(0);
                        }
                    });
                    break;
                case Source.UPLOAD_CHAT_PHOTO_PROGRESS:
                    // Progress is stored by client context in the mix map for mixed groups and in
                    // the message map otherwise. The client context is then parsed as an int to
                    // find the row with that contextId.
                    final UploadInfoModel infoModel = (UploadInfoModel) event.getObject();
                    this.infoModel = infoModel;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (infoModel.getAudienceType() == AudienceType.GROUP
                                    && infoModel.getGroupType() == GroupType.MIX) {
                                MyUserUtil.chatProgressMixMap.put(infoModel.getClientContext(),
                                        infoModel.getUploadProgress());
                            } else {
                                MyUserUtil.chatProgressMsgMap.put(infoModel.getClientContext(),
                                        infoModel.getUploadProgress());
                            }

                            int clientId = Integer.parseInt(String.valueOf(infoModel.getClientContext()));
                            for (MsgItem item : msgList) {
                                if (clientId == item.getContextId()) {
                                    item.setUploadProgress(infoModel.getUploadProgress());
                                    break;
                                }
                            }
                            chatAdapter.notifyDataSetChanged();
                            Log.e(TAG, "progress===" + infoModel.getUploadProgress());

                        }
                    });
                    break;
                case Source.REFRESH_CHAT_LIST_UI:
                    final MsgItem tempItem = (MsgItem) event.getObject();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row matched by contextId gets its new packet id, state and time,
                            // then the list is re-sorted by time so a newly timed message moves to
                            // its place.
                            updateMsgList(tempItem.getContextId(), tempItem.getPacketID(), tempItem.getMsgState(),
                                    tempItem.getMsgTime(), tempItem.isMixImageSuccess(), tempItem.getContent());
                            // 保持列表排序
                            ComparatorMsgItemTime sortList = new ComparatorMsgItemTime();
                            try {
                                Collections.sort(msgList, sortList);
                            } catch (java.lang.ArrayIndexOutOfBoundsException ex) {

                            }
                            notifyAdapterData();
                        }
                    });

                    break;
                case Source.UPDATE_CHAT_LIST:
                    Log.e("chatAdapter", "1------------------------");
                    // notifyAdapterData posts its own work to the UI thread, so this can be
                    // handled on any thread.
                    notifyAdapterData();
                    break;
                case Source.UPDATE_MSG_STATE:
                    Log.e("chatAdapter", "2------------------------");
                    // This event is dispatched by beginTaskForFail, so the database check runs on
                    // that timer's thread.
                    MsgItem item = (MsgItem) event.getObject();
                    updateMsgForFail(item);
                    break;
                case Source.MSG_HISTORY_NO_DATA:
                    // The server reported no more history, so the next anchor is the last message
                    // instead of the first.
                    firstChannel = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches linearly by packet id and mutates the list it was given, which is also the list it
     * returns. Only the local url is copied onto an existing row, and the rest of that row stays
     * as it was.
     */
    private List<MsgItem> findIdFromList(List<MsgItem> msgList,
                                         MsgItem item) {

        for (MsgItem msgItem : msgList) {
            //如果包含同样的packetID 就替换 然后退出
            if (msgItem.getPacketID() == item.getPacketID()) {
                msgItem.setLocalUrl(item.getLocalUrl());
                return msgList;
            }
        }

        msgList.add(item);

        return msgList;

    }

    /**
     * Records the open conversation in MyUserUtil and lays out the screen for its type. Service
     * groups and service audiences hide the input bar, leaving the screen read-only. Mixed groups
     * show the name strip unless opened from the message list. Ordinary groups and single chats
     * only get the list margin.
     */
    private MsgItem checkSenderType(MsgItem msgItem) {
        mViewNames.setVisibility(View.GONE);
        if (msgItem == null) {
            return null;
        }
        Log.e(TAG, "SenderType.." + msgItem.getAudienceType() + "GroupType().." + msgItem.getGroupType()
                + "用户Id" + msgItem.getToId() + "名字" + msgItem.getName() + "用户头像" + msgItem.getAvaterUrl() + "ADUIENCE" + msgItem.getAudienceId() + "MsgState" + msgItem.getMsgState());
        MyUserUtil.FRIENDID = msgItem.getAudienceId();
        MyUserUtil.FRIENDID_TYPE = msgItem.getAudienceType().value();

        Log.e("zoumei", "跟当前的人聊天" + MyUserUtil.FRIENDID + " " + MyUserUtil.FRIENDID_TYPE);

        AudienceType senderType = msgItem.getAudienceType();
        GroupType groupType = msgItem.getGroupType();
        if (senderType == AudienceType.GROUP) {
            // 如果是群
            if (groupType == GroupType.MIX) {
                // 混聊
                setListViewMargin();
                if (mFromWhere == HfNotificationManager.IS_FROM_MSG_LIST) {
                    mViewNames.setVisibility(View.GONE);
                } else {
                    mViewNames.setVisibility(View.VISIBLE);
                }

                mTextNames.setText(msgItem.getName());
                setTitleText(getResString(R.string.mix_name));
                StringBuilder builder = new StringBuilder();
                // Builds a string of each participant's id and name only for the log.
                for (MsgItem items : msgItem.getListItem()) {
                    builder.append(items.getToId());
                    builder.append("name");
                    builder.append(items.getName());
                }
                Log.e(TAG, builder.toString());
            }
            // 是广告那么只可以接受消息不能发送
            else if (groupType == GroupType.AD) {
                mBottonLayout.setVisibility(View.GONE);
                setTitleText(msgItem.getName());
            } else {
                // 普聊
                setListViewMargin();
                setTitleText(msgItem.getName());
            }
        } else if (senderType == AudienceType.AUDIENCE_AD) {
            mBottonLayout.setVisibility(View.GONE);
            setTitleText(msgItem.getName());
        } else {
            // 单聊
            setListViewMargin();
            Log.e(TAG, msgItem.getToId() + "单聊");
            String name = msgItem.getName();
            // A single chat with no name takes the user name of the contact whose user id is the
            // message's fromId.
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "name===" + name);
                name = ChatManager
                        .getInstance(HFApplication.getContext())
                        .getContactDao()
                        .getContactUserModelByUserId(msgItem.getFromId())
                        .getUserName();
                Log.e(TAG, "新取到的name===" + name);

            }
            setTitleText(name);
        }

        return msgItem;
    }

    @Override
    protected void onDestroy() {
        // Clearing FRIENDID and FRIENDID_TYPE stops update from placing incoming messages in a
        // closed chat. For other entries the list, anchor and adapter are dropped. All seven event
        // ids are removed whichever way the screen was opened.
        super.onDestroy();

        Log.e(TAG, "移除。。。。。。。。。。" + mFromWhere);
        MyUserUtil.FRIENDID = "";
        MyUserUtil.FRIENDID_TYPE = 0;
        // When opened from a notification, the message list and the adapter survive onDestroy.
        if (mFromWhere != HfNotificationManager.IS_FROM_NOTIFY) {
            // 界面退出 清空缓存列表
            if (msgList != null) {
                msgList.clear();
            }
            memoryItemLast = null;
            chatListView.setAdapter(null);
            chatListView = null;
            chatAdapter = null;
        }
        EventCenter.removeListener(Source.MSG_RECEIVE_NOTIFY, this);
        EventCenter.removeListener(Source.MSG_HISTORY_REFRESH_FINISH, this);
        EventCenter.removeListener(Source.MSG_HISTORY_NO_DATA, this);
        EventCenter.removeListener(Source.UPLOAD_CHAT_PHOTO_PROGRESS, this);
        EventCenter.removeListener(Source.REFRESH_CHAT_LIST_UI, this);

        EventCenter.removeListener(Source.UPDATE_CHAT_LIST, this);
        EventCenter.removeListener(Source.UPDATE_MSG_STATE, this);
        CommonActivityManager.getActivityManager().popActivity(this);
    }

    /**
     * onSendFailOnClick sets this to false so the next notifyAdapterData keeps the scroll
     * position. That call sets it back to true, so only one refresh skips the jump to the bottom.
     */
    private boolean need2Last = true;

    /**
     * Rebinds msgList and refreshes on the UI thread. The scroll to the bottom happens before the
     * notify, while need2Last is true.
     */
    private void notifyAdapterData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 刷新ListView
                chatAdapter.setList(msgList);
                if (need2Last) {
                    chatListView.setSelection(chatListView.getCount() - 1);
                } else {
                    need2Last = true;
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 更新列表数据
     */
    public void updateMsgList(int contextId, int packetID, MsgState msgState, long sendTime, boolean isMixImageSuccess,
                              String content) {
        // Scans from the end because recent messages sit there, and stops at the first row whose
        // contextId matches. Content is replaced only when isMixImageSuccess is true. Example:
        // passing false with an empty string changes packet id, state and time but leaves the
        // content.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            MsgItem item = msgList.get(i);
            // 确定要更新的信息
            if (item.getContextId() == contextId) {
                item.setPacketID(packetID);
                item.setMsgState(msgState);
                item.setMsgTime(sendTime);
                if (isMixImageSuccess) {
                    item.setContent(content);
                }
                break;
            }
        }

    }

    // 把仍在发送中的消息置为失败状态
    private void updateChatDaoAndUIForFail(boolean updateUI) {
        // Turns every SENDING row into FAIL, in memory and in the database, using the same mix and
        // chat split as updateMsgForFail. With updateUI true it posts one refresh per changed row
        // and one more at the end. init passes false.
        if (msgList == null) {
            return;
        }
        // 更新数据库和UI
        for (int i = msgList.size() - 1; i >= 0; i--) {
            Log.e(TAG, "走的是我啊11111122222" + msgList.size());
            MsgItem item = msgList.get(i);
            if (item.getMsgState() == MsgState.SENDING) {

                MsgState msgState = MsgState.FAIL;
                // 保存信息到本地和数据库
                item.setMsgState(msgState);
                Log.e(TAG, "走的是我啊11111122333222" + msgList.size());
                if (item.getGroupType() == GroupType.MIX) {
                    mChatManager.updateChatMixDao(item.getContextId(), msgState.value(), item.getMsgTime(), false, "");
                    List<ChatModel> chatList2Mix = mChatManager.getChatDao().getChatListByMixContextId(
                            item.getContextId());
                    Log.e(TAG, "chatList2Mix===" + chatList2Mix.size());
                    for (ChatModel model : chatList2Mix) {
                        mChatManager.updateChatDaoByMixContextId(model.getId(), item.getContextId(), msgState.value(),
                                model.getMsgTime(), true, false, "");
                    }
                } else {
                    Log.e(TAG, "走的222222222222222222" + TAG);
                    mChatManager.updateChatDao(item.getContextId(), item.getPacketID(), msgState.value(),
                            item.getMsgTime(), true);
                }
                if (updateUI) {
                    // 更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e(TAG, "更新状态");
                            chatAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatListView.getCount() - 1);
                        }
                    });
                }
            }
        }
        if (updateUI) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter == null) {
                        Log.e("chatAdapter", "weikongma" + String.valueOf(chatAdapter));
                    }
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatListView.getCount() - 1);
                }
            });
        }
    }

    // 图片上传失败 修改状态
    private void updateChatDaoAndUIForImageFail(MsgItem item) {
        // Marks one image message FAIL. updateMsgList gets false for isMixImageSuccess, so the row
        // keeps its content. The database is updated the same way as in the other fail paths
        // before the UI refresh is posted.
        MsgState msgState = MsgState.FAIL;
        // 保存信息到本地和数据库

        updateMsgList(item.getContextId(), item.getPacketID(), msgState, item.getMsgTime(), false, "");
        if (item.getGroupType() == GroupType.MIX) {
            mChatManager.updateChatMixDao(item.getContextId(), msgState.value(), item.getMsgTime(), false, "");
            List<ChatModel> chatList2Mix = mChatManager.getChatDao().getChatListByMixContextId(item.getContextId());
            for (ChatModel model : chatList2Mix) {
                mChatManager.updateChatDaoByMixContextId(model.getId(), item.getContextId(), msgState.value(),
                        model.getMsgTime(), true, false, "");
            }
        } else {
            mChatManager.updateChatDao(item.getContextId(), item.getPacketID(), msgState.value(), item.getMsgTime(),
                    true);
        }

        // 更新UI，如果用户当前正在发送失败界面,应该注意线程同步
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        });
    }

    /**
     * True only from initData for a service audience until getLastMsgItem(true) consumes it or
     * MSG_HISTORY_NO_DATA clears it.
     */
    private boolean firstChannel = false;

    /**
     * The anchor of the most recent history request. The MSG_HISTORY_REFRESH_FINISH handler reads
     * it to decide how to reload.
     */
    MsgItem memoryItemLast = new MsgItem();

    /**
     * 上拉获取历史消息
     */
    private void getMsgHistory(boolean needDeal) {
        // The anchor comes from msgList when it has rows, and from the chat target otherwise. The
        // server request finishes through MSG_HISTORY_REFRESH_FINISH, while offline the local rows
        // are merged at once. The refresh header is closed in both cases, before any server reply
        // arrives.
        MsgItem itemLast = null;
        if (msgList.size() > 0) {
            itemLast = getLastMsgItem(false);
        } else {
            itemLast = getLastMsgItemTwo();
        }
        memoryItemLast = itemLast;
        if (Client.getInstance().isConnection()) {
            GetChatMessageListByIdParse.getInstance().getHistoryMessageByMsgId(itemLast, needDeal);
        } else {
            // 查询本地消息
            List<MsgItem> lastList = mChatManager.getChatList(itemLast);
            historyMsgRefresh(lastList);
            chatListView.setSelection(0);
        }
        chatListView.onRefreshComplete();
    }

    /**
     * 获取界面上最后一条聊天记录
     */
    private MsgItem getLastMsgItem(boolean firstChannel_i) {
        // Sorts msgList in place with ComparatorMstID, which also reorders the rows the adapter
        // shows. The first row is returned only when both the firstChannel field and the argument
        // are true, and the field is then cleared; otherwise the last row is returned. An empty
        // list gives a blank item carrying only the audience type. Example: a service chat opens,
        // getMsgHistory passes false here, and the later finish event passes firstChannel true, so
        // that reload anchors on the first row.
        MsgItem itemLast = new MsgItem();
        itemLast.setAudienceType(mChatObItem.getAudienceType());

        ComparatorMstID sortList = new ComparatorMstID();
        Collections.sort(msgList, sortList);

        if (msgList.size() > 0) {
            if (firstChannel && firstChannel_i) {
                firstChannel = false;
                itemLast = msgList.get(0);
            } else {
                itemLast = msgList.get(msgList.size() - 1);
            }

            Log.e(TAG,
                    "获取界面上最后一条聊天记录itemLast.getAudienceId()" + itemLast.getAudienceId() + DateUtils
                            .strToDateString(String.valueOf(itemLast.getMsgTime())) + "packetID" + itemLast.getPacketID()
                            + "itemLast.getPropertyFirst===" + itemLast.getPropertyFirst());
        }
        return itemLast;
    }

    private MsgItem getLastMsgItemTwo() {
        // The anchor is built from the chat target's ids and packet id, so after itemClear sets
        // the target's packet id to 0 this anchor carries 0. The msgList sort does not affect the
        // result, but it still reorders the shared list.
        MsgItem itemLast = new MsgItem();
        itemLast.setAudienceType(mChatObItem.getAudienceType());

        ComparatorMstID sortList = new ComparatorMstID();
        Collections.sort(msgList, sortList);

        Log.e(TAG, "toID是什么1 " + mChatObItem.getToId() + " " + msgList.size());
        itemLast.setAudienceId(mChatObItem.getAudienceId());
        itemLast.setAudienceType(mChatObItem.getAudienceType());
        itemLast.setFromId(mChatObItem.getFromId());
        itemLast.setToId(mChatObItem.getToId());
        itemLast.setPacketID(mChatObItem.getPacketID());
        Log.e(TAG, "toID是什么2 " + mChatObItem.getToId());
        Log.e(TAG, "toID是什么3 " + itemLast.getToId());
        return itemLast;
    }

    /**
     * 把历史消息合并到当前列表
     */
    private void historyMsgRefresh(List<MsgItem> moreList) {
        // A null list is ignored, while an empty one shows a no-more-messages toast. For
        // duplicates, rows with packet id 0 are matched by contextId and all others by packet id.
        // Example: a local row with packet id 0 and contextId 57 blocks a history item with
        // contextId 57. New items are appended, then everything is sorted by time.
        if (moreList == null) {
            return;
        }
        if (moreList.size() == 0) {
            T.showShort(mContext, R.string.no_more_msg);
            return;
        }

        for (MsgItem moreItem : moreList) {
            Log.e(TAG, "moreItem.getPropertyFirst()===" + moreItem.getPropertyFirst());
            boolean contains = false;
            for (int i = 0, size = msgList.size(); i < size; i++) {
                if (msgList.get(i).getPacketID() == 0) {
                    if (moreItem.getContextId() == msgList.get(i).getContextId()) {
                        contains = true;
                        break;
                    }
                } else {
                    if (moreItem.getPacketID() == msgList.get(i).getPacketID()) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains) {
                msgList.add(moreItem);
                Log.e(TAG, "添加---moreItem.getPropertyFirst()===" + moreItem.getPropertyFirst());
            }
        }
        ComparatorMsgItemTime sortList = new ComparatorMsgItemTime();
        try {
            Collections.sort(msgList, sortList);
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
        }

        chatAdapter.setList(msgList);
    }

    private void itemDelete(MsgItem item, int position) {
        // 如果是当前正在下载图片 就 从list中移除
        List<Integer> msgItemIdList = MyUserUtil.msgItemIdList;
        if (msgItemIdList.size() != 0) {
            // The Integer object makes remove work by value. remove(int) would delete the element
            // at that index instead.
            msgItemIdList.remove(new Integer(item.getContextId()));
        }

        List<Integer> mixMsgItemIdList = MyUserUtil.mixMsgItemIdList;

        if (mixMsgItemIdList.size() != 0) {
            mixMsgItemIdList.remove(new Integer(item.getContextId()));
        }

        // 删除数据库信息
        mChatManager.deleteChatById(item.getGroupType(), item.getContextId());
        // 更新数据
        msgList.remove(position);
        chatAdapter.setList(msgList);
    }

    // 清空所有聊天记录
    private void itemClear(MsgItem item) {
        // 数据库删除
        mChatManager.deleteChatByAudienceId(item.getContextId(), item.getGroupType(), item.getAudienceId(), item.getAudienceType().value());
        // 刷新界面
        msgList.clear();
        // Resetting the target's packet id makes the next anchor from getLastMsgItemTwo start from
        // 0 now that the stored history is gone.
        mChatObItem.setPacketID(0);
        chatAdapter.setList(msgList);
    }

    // 复制文本聊天记录
    private void itemCopy(MsgItem item) {
        // Before API 11 only the text-based clipboard exists, so the platform version picks the
        // class.
        if (HFApplication.SDK_INT < 11) {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setText(item.getContent().trim());
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("label", item.getContent()));
        }
    }

    // 转发消息
    private void itemTransmit(MsgItem item) {
        // Only the contextId and group type are passed on. The transmit flag is set in MyUserUtil
        // before TransmitActivity starts.
        Intent intent = new Intent(this, TransmitActivity.class);
        MsgItem msgItem = new MsgItem();
        msgItem.setContextId(item.getContextId());
        msgItem.setGroupType(item.getGroupType());
        intent.putExtra("msg_item_contacts", msgItem);
        intent.putExtra("fromWhereToHomepage", HomePageActivity.FROM_CHAT_ACTIVITY);
        MyUserUtil.setTansmitMsg(true);
        startActivity(intent);
    }

    @Override
    public void onSendFailOnClick(final MsgItem item) {
        if (Client.getInstance().isConnection()) {
            item.setMsgState(MsgState.SENDING);
            if (item.getGroupType() == GroupType.MIX) {
                mChatManager.updateMixSendState(item.getContextId(), MsgState.SENDING.value());
                List<ChatModel> chatList = mChatManager.getChatDao().getChatListByMixContextId(item.getContextId());
                for (ChatModel model : chatList) {
                    mChatManager.updateChatSendState(model.getId(), MsgState.SENDING.value());
                }
            } else {
                mChatManager.updateChatSendState(item.getContextId(), MsgState.SENDING.value());
            }
            // Keeps the list where the user tapped instead of jumping to the newest message on the
            // next refresh.
            need2Last = false;
            if (item.getContent() != null && !TextUtils.isEmpty(item.getContent()) && item.getMsgType() == MsgType.IMAGE) {
                mChatManager.sendMsg(item);
            } else {
                sendMsg(item);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFromWhere == HfNotificationManager.IS_FROM_NOTIFY && !inApp) {
                Intent intent = new Intent();
                intent.setClass(this, HomePageActivity.class);
                intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_NOTIFY);
                startActivity(intent);
            }
            CommonActivityManager.getActivityManager().popActivity(this);

        }
        return false;
    }

    /**
     * Set from getStatusBarHeight at the start of initView and read only by setListViewMargin.
     */
    private int statusHeight;

    private void setListViewMargin() {
        // From API 19 the list's bottom margin is set to the negative status bar height. Example:
        // a 24 px status bar gives a bottom margin of -24 px.
        if (Build.VERSION.SDK_INT >= 19) {
            Log.e(TAG, "状态栏高度" + statusHeight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatListView.getLayoutParams();
            //获取参数,根据参数的实际含义(左上右下),重新修改显示距离
            layoutParams.setMargins(0, 0, 0, -statusHeight);//让listview显示在输入框之上
            //更新配置
            chatListView.setLayoutParams(layoutParams);
        }
    }

}
