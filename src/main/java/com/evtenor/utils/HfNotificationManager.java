/*
 * Decides whether to post a status-bar notification for an incoming chat message or system
 * message, and builds it. newMessageNotify and newSysMessageNotify check whether the screen is on
 * and whether the app is in the foreground, record the result in the shared inApp flag, and then
 * call a parser that picks the title, the content and whether to play sound. The parser hands
 * these to a show method, which wraps inApp and the message into the tap Intent and posts the
 * notification under an id taken from the message. Both entry points then dispatch
 * NOTIFY_UNREAD_MSG, whether or not a notification was posted.
 */
package com.evtenor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.NotifyListActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

/**
 * Notify utils
 */
public class HfNotificationManager implements SharedPrefConstant {

    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * call.
     */
    private static HfNotificationManager instance;
    private static ChatManager mChatManager;
    private NotificationManager mNotificationManager;
    /**
     * Time in milliseconds of the last single-audience message seen by isSound. It is static, so
     * the one-second sound throttle spans every message handled in the process.
     */
    private static long lastReceiveTime;
    /**
     * Extra key under which the show methods store the origin code: IS_FROM_NOTIFY for chat
     * messages, IS_FROM_SYS_MSG_NOTIFY for system messages.
     */
    public static String FROM_WHERE = "from_where_notify";

    public static String IN_APP = "in_app";
    /**
     * Written by the two entry points just before they call a parser, and read when the show
     * method builds the Intent, so the entry point must set it before showing. It is true when the
     * screen is on and the app is in the foreground.
     */
    private boolean inApp = false;

    /**
     * Origin codes for the FROM_WHERE extra; this class itself only puts 3 and 5.
     */
    public static int IS_FROM_CONTANT = 1;
    public static int IS_FROM_MSG_LIST = 2;
    public static int IS_FROM_NOTIFY = 3;
    public static int IS_FROM_SAFE_CERTIFICATION = 4;
    public static int IS_FROM_SYS_MSG_NOTIFY = 5; // 系统消息的通知

    /**
     * Takes the application context from HFApplication for both the chat manager and the system
     * NotificationManager.
     */
    private HfNotificationManager() {
        mChatManager = ChatManager.getInstance(HFApplication.getContext());
        mNotificationManager = (NotificationManager) HFApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static HfNotificationManager getInstance() {
        if (null == instance)
            instance = new HfNotificationManager();
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * With the screen on and the app in the foreground, a notification is posted only if the user
     * is not in the chat with the sender or with the recipient. With the screen off or the app in
     * the background it is always posted. For example, screen on, app in front, chat with fromId
     * open: no notification is posted, but the unread event is still dispatched.
     */
    public void newMessageNotify(MsgItem msgItem) {
        boolean screenOn = AppInfoUtil.isScreenOn(HFApplication.getContext());
        boolean backgroundRunning = AppInfoUtil
                .isApplicationBroughtToBackground(HFApplication.getContext());
        // Ids are turned into strings by prefixing "" before the chat check.
        boolean inFriend = HfMessageUtil.isChattingWithFriend("" + msgItem.getFromId());
        boolean inRecipientChat = HfMessageUtil.isChattingWithFriend("" + msgItem.getToId());

        if (screenOn && !backgroundRunning) {
            if (screenOn && !backgroundRunning && !inFriend && !inRecipientChat) {
                inApp = true;
                parserAndShowNotification(msgItem);
                Log.e("zoumei", "在界面" + msgItem.getContent());
            }
        } else {
            inApp = false;
            parserAndShowNotification(msgItem);
            Log.e("zoumei", "不在界面" + msgItem.getContent());
        }

        // Sent in every branch, including a suppressed notification, so listeners can refresh
        // unread counts.
        EventCenter.dispatch(new Event(Source.NOTIFY_UNREAD_MSG));

    }

    /**
     * Same screen and foreground test as newMessageNotify, but with no open-chat check, so a
     * system message is notified in both branches; only the inApp value differs.
     */
    public void newSysMessageNotify(SysMessageModel sysMessageModel) {
        boolean screenOn = AppInfoUtil.isScreenOn(HFApplication.getContext());
        boolean backgroundRunning = AppInfoUtil
                .isApplicationBroughtToBackground(HFApplication.getContext());
        if (screenOn && !backgroundRunning) {
            if (screenOn && !backgroundRunning) {
                inApp = true;
                parserAndShowSysMessageNotification(sysMessageModel);
                Log.e("zoumei", "在界面" + sysMessageModel.getMsgContent());
            }
        } else {
            inApp = false;
            parserAndShowSysMessageNotification(sysMessageModel);
            Log.e("zoumei", "不在界面" + sysMessageModel.getMsgContent());
        }

        EventCenter.dispatch(new Event(Source.NOTIFY_UNREAD_MSG));
    }


    /**
     * 处理通知栏的显示
     * 
     * @param msgItem
     */
    private void parserAndShowNotification(MsgItem msgItem) {
        // Works out sound first, because isSound also updates lastReceiveTime. It then builds the
        // content with msgContent and the title with singleNoteiceConte, and shows it with
        // toSettings false, so a tap opens ChatActivity.
        String notiContent, notiTitle;
        boolean isPlaySound;
        isPlaySound = isSound(msgItem);
        int allMsgCount = mChatManager.getNotifyMsgCount();
        mChatManager.getNofifySenderCount();
        notiContent = msgContent(msgItem);
        notiTitle = singleNoteiceConte(msgItem, allMsgCount);
        showNotification(false, notiContent, notiTitle, isPlaySound, msgItem);
    }

    /**
     * 处理系统消息的通知
     *
     */
    private void parserAndShowSysMessageNotification(SysMessageModel sysMessageModel) {
        // Maps msgType to a fixed title. The content is the message title for types 1, 2 and 5 and
        // the message body for type 3. Type 4 sets only the title, leaving the content "", and any
        // other type leaves both title and content as "".
        String notiContent, notiTitle;
        boolean isPlaySound;
        isPlaySound = isSysMsgSound(sysMessageModel);
        mChatManager.getNotifyMsgCount();
        mChatManager.getNofifySenderCount();
        notiContent = "";
        notiTitle = "";
        if(sysMessageModel.getMsgType() == 1){
            notiTitle = "家庭作业";
            notiContent = sysMessageModel.getMsgTitle();
        } else if(sysMessageModel.getMsgType() == 3){

            notiTitle = "考勤通知";
            notiContent = sysMessageModel.getMsgContent();

        } else if(sysMessageModel.getMsgType() == 2){
            notiTitle = "系统公告";
            notiContent = sysMessageModel.getMsgTitle();
        } else if(sysMessageModel.getMsgType() == 5){
            // 学校新闻
            notiTitle = "学校新闻";
            notiContent = sysMessageModel.getMsgTitle();
        } else if(sysMessageModel.getMsgType() == 4){
            // 社会课堂

            notiTitle = "社会课堂";

        }



        showSysMsgNotification(notiContent, notiTitle, isPlaySound, sysMessageModel);
    }

    /**
     * 判断是否要开启声音
     * 
     * @param msgItem
     * @return
     */
    private boolean isSound(MsgItem msgItem) {
        // The sound setting is MyUserUtil.getIsSound() unless that returns 0, in which case the
        // stored "open_the_sound" preference is used (default 0). A value of 1 silences every
        // message. Otherwise single-audience messages sound only if 1000 ms or more have passed
        // since the previous one; other audience types keep the default true. The window is
        // measured from the last message, not the last sound: with messages at 5000, 5400 and 6300
        // ms, only the first can sound, because 400 and 900 are both under 1000.
        boolean isPlaySound = true;
        int isSound = MyUserUtil.getIsSound() == 0 ? (Integer) SpUtils.get(HFApplication.getContext(),
                "open_the_sound", 0) : MyUserUtil.getIsSound();
        if (isSound != 1) {
            if (msgItem.getAudienceType() == AudienceType.SINGLE) {

                // 一秒内连续收到的消息只响一次
                long currTime = System.currentTimeMillis();
                if (currTime - lastReceiveTime >= 1000) {
                    isPlaySound = true;
                } else {
                    isPlaySound = false;
                }
                lastReceiveTime = currTime;
            } else if (msgItem.getAudienceType() == AudienceType.AUDIENCE_AD) {
            }
        } else {
            isPlaySound = false;
        }
        return isPlaySound;
    }

    /**
     * 判断是否要开启声音---------------教学通知的
     *
     * @return
     */
    private boolean isSysMsgSound(SysMessageModel sysMessageModel) {
        // Uses the same setting as isSound, with no time throttle. It is silent when the setting
        // is 1, or when the sender id is non-zero and equals the current user's id, so the user's
        // own messages make no sound.
        boolean isPlaySound = true;
        int isSound = MyUserUtil.getIsSound() == 0 ? (Integer) SpUtils.get(HFApplication.getContext(),
                "open_the_sound", 0) : MyUserUtil.getIsSound();
        if (isSound != 1) {
            if (sysMessageModel.getFromId() != 0 && sysMessageModel.getFromId() == MyUserUtil.getUserId()) {
                isPlaySound = false;
            }

        } else {
            isPlaySound = false;
        }
        return isPlaySound;
    }


    /**
     * 显示通知
     * 
     * @param toSettings
     * @param noticeContent
     * @param title
     * @param isPlaySound
     */
    private void showNotification(boolean toSettings, String noticeContent, String title,
            boolean isPlaySound, MsgItem msgItem) {
        // Builds a tap Intent carrying the origin code, inApp and the message, then a notification
        // that cancels itself on tap.
        Context context = HFApplication.getContext();
        Intent intent;
        if (!toSettings) {
            intent = new Intent(context, ChatActivity.class);
        } else {
            intent = new Intent(context, HomePageActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A unique action makes each Intent differ under Intent.filterEquals. Without it, every
        // PendingIntent with request code 0 would match, and FLAG_UPDATE_CURRENT would overwrite
        // the extras of notifications already shown.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra(FROM_WHERE, IS_FROM_NOTIFY);
        intent.putExtra(IN_APP, inApp);
        intent.putExtra("msgItem", msgItem);
        Log.e("msgitem",
                "所有的:" + msgItem.getAudienceId() + " " + msgItem.getContextId() + " " + msgItem.getContent()
                        + " " + msgItem.getFromId() + " " + msgItem.getPacketID() + " "
                        + msgItem.getName() + " " + msgItem.getToId());
        // 通知栏
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.zhx_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(noticeContent);
        builder.setTicker(noticeContent);
        if (isPlaySound) {
            // DEFAULT_ALL turns on the default sound, vibration and lights; the else branch only
            // clears the sound.
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setSound(null);
        }
        builder.setAutoCancel(true);
        // 设置点击事件
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Notification.Builder.build() exists from API 16; older releases use getNotification().
        // Using the contextId as the id means a later message with the same contextId replaces the
        // earlier notification instead of adding one.
        if (Build.VERSION.SDK_INT >= 16) {
            Notification notification = builder.build();
            mNotificationManager.notify(msgItem.getContextId(), notification);
        } else {
            Notification notification = builder.getNotification();
            mNotificationManager.notify(msgItem.getContextId(), notification);
        }
    }

    /**
     * 显示系统消息通知栏--------------老师通知栏
     *
     * @param noticeContent
     * @param title
     * @param isPlaySound
     */
    private void showSysMsgNotification(String noticeContent, String title,
                                        boolean isPlaySound, SysMessageModel sysMessageModel) {
        // Follows the same steps as showNotification, but opens NotifyListActivity, uses the title
        // as ticker text, and posts under getSysMsgId(), so a repeated system message id replaces
        // its earlier notification.
        Context context = HFApplication.getContext();
        Intent intent;
        intent = new Intent(context, NotifyListActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra(FROM_WHERE, IS_FROM_SYS_MSG_NOTIFY);
        intent.putExtra(IN_APP, inApp);
        intent.putExtra("sysMsgModel", sysMessageModel);

        // 通知栏
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.zhx_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(noticeContent);
        builder.setContentTitle(title);
        builder.setTicker(title);
        if (isPlaySound) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setSound(null);
        }
        builder.setAutoCancel(true);
        // 设置点击事件
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        if (Build.VERSION.SDK_INT >= 16) {
            Notification notification = builder.build();
            mNotificationManager.notify(sysMessageModel.getSysMsgId(), notification);
        } else {
            Notification notification = builder.getNotification();
            mNotificationManager.notify(sysMessageModel.getSysMsgId(), notification);
        }
    }



    // 以下是关于消息内容的解析 单聊
    private String singleNoteiceConte(MsgItem msgItem, int allMsgCount) {
        // Builds the notification title. An empty or null nickname gives receive_person plus the
        // one-message count text. Otherwise it picks by message type: type 2 gives the picture
        // tag; type 6 gives the record tag when cmd is 1 and the count text otherwise; type 1
        // gives the message text; any other type gives the count text. Each non-empty case starts
        // with the nickname and sender_person.
        String noteiceContent = "";
        noteiceContent = "1条" + HFApplication.getContext().getString(R.string.msg);
        String senderPerson = HFApplication.getContext().getString(R.string.sender_person);
        String nickname = msgItem.getName();
        String msg = msgItem.getContent();
        Log.e("Notification", "Notification:" + msgItem.getName());
        if (null == nickname || TextUtils.isEmpty(nickname)) {
            String recivePerson = HFApplication.getContext().getString(R.string.receive_person);
            Log.e("Notification", "NotificationName:" + nickname);
            noteiceContent = recivePerson + noteiceContent;
        } else {
            if (msgItem.getMsgType().value() == 2) {
                noteiceContent = nickname + senderPerson
                        + HFApplication.getContext().getString(R.string.bracket_picture);
            } else if (msgItem.getMsgType().value() == 6) {
                if (msgItem.getCmd() == 1) {
                    noteiceContent = nickname + senderPerson
                            + HFApplication.getContext().getString(R.string.bracket_record);
                } else {
                    noteiceContent = nickname + senderPerson + noteiceContent;
                }
            } else if (msgItem.getMsgType().value() == 1) {
                noteiceContent = nickname + senderPerson + msg;
            } else {
                noteiceContent = nickname + senderPerson + noteiceContent;
            }
        }
        return noteiceContent;
    }

    // 多人 或 多群 通知栏的文字
    private String multiterNoticeContent(int senderPersonCount, int allMsgCount, MsgItem msgItem) {
        // Builds a summary from the sender and message counts. cmd 2, 4 or 5 uses the channel
        // wording, cmd 3 the broadcast wording, and any other cmd the person wording. For example,
        // cmd 0 with 2 senders and 5 messages gives "2" + sender_count_person + "5条" + msg.
        String noteiceContent = "";
        String messageCount = "条" + HFApplication.getContext().getString(R.string.msg);
        String sendPersionCount = HFApplication.getContext().getString(R.string.sender_count_person);
        String sendChatCount = HFApplication.getContext().getString(R.string.sender_count_chann);
        String msgBroadcast = HFApplication.getContext().getString(R.string.msg_list_broadcast);
        String sendperson = HFApplication.getContext().getString(R.string.sender_person);
        if (msgItem.getCmd() == 2
                || msgItem.getCmd() == 4
                || msgItem.getCmd() == 5) {
            noteiceContent = senderPersonCount + sendChatCount + allMsgCount + messageCount;
        } else if (msgItem.getCmd() == 3) {
            noteiceContent = msgBroadcast + sendperson + allMsgCount + messageCount;
        } else {
            noteiceContent = senderPersonCount + sendPersionCount + allMsgCount + messageCount;
        }
        return noteiceContent;
    }

    private String msgContent(MsgItem msgItem) {
        // Builds the notification body. An empty or null nickname gives the news_msg string.
        // Otherwise type 1 uses the text, type 2 the picture tag, and type 6 depends on cmd: 2, 4
        // or 5 give the name with a one-message count, 3 gives the broadcast wording, and any
        // other cmd gives the record tag. Every other type uses the raw content with no name.
        String messageCount = "1条" + HFApplication.getContext().getString(R.string.msg);
        String nickname = msgItem.getName();
        String msgContent;
        String senderPerson = HFApplication.getContext().getString(R.string.sender_person);
        if (null == nickname || (TextUtils.isEmpty(nickname))) {
            msgContent = HFApplication.getContext().getString(R.string.news_msg);
        } else {
            switch (msgItem.getMsgType().value()) {
                case 1:
                    msgContent = nickname + senderPerson + msgItem.getContent();
                    break;
                case 2:

                    msgContent = nickname + senderPerson
                            + HFApplication.getContext().getString(R.string.bracket_picture);
                    break;
                case 6:
                    if (msgItem.getCmd() == 2
                            || msgItem.getCmd() == 4
                            || msgItem.getCmd() == 5) {

                        msgContent = msgItem.getName() + senderPerson + messageCount;
                    } else if (msgItem.getCmd() == 3) {
                        msgContent = HFApplication.getContext().getString(R.string.msg_list_broadcast)
                                + senderPerson + messageCount;
                    } else {
                        msgContent = nickname + senderPerson
                                + HFApplication.getContext().getString(R.string.bracket_record);
                    }
                    break;
                default:
                    msgContent = msgItem.getContent();
                    break;

            }
        }
        return msgContent;
    }

}
