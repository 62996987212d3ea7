/*
 * Converts incoming protocol notifications (private chat, group, channel, chat history and system
 * messages) into the app's MsgItem and SysMessageModel records, and runs the follow-up work once a
 * message is stored. For JSON-typed chat messages the content is itself a JSON object whose "cmd"
 * field picks how its keys are mapped onto MsgItem setters. Voice items (cmd 1) start an
 * asynchronous download through downRes; its callback later writes the local path to the chat
 * table and dispatches MSG_RECEIVE_NOTIFY. saveAndNotifyUIChanged stores a message, dispatches the
 * same event, may register a channel and then raises a notification. The getClassInfo,
 * getFromUserInfo and getFromChannelInfo helpers request missing contact data and set MyUserUtil's
 * refresh flag.
 */
package com.evtenor.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.google.gson.Gson;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetClassListV2Parse;
import com.evtenor.event.parse.NewRosterParse;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers apart from the inner ChatMsg class, so callers use it without creating
 * an instance.
 */
public class HfMessageUtil {

	/**
	 * 判断是否是好友的消息
	 * 
	 * @param friend
	 * @return
	 */
	public static boolean isChattingWithFriend(String friend) {
		Log.e("HfMessage", "friend==" + friend + "ChatActivity.FRIENDID=="
				+ MyUserUtil.FRIENDID);

		// Null or empty input yields false before equals is reached, so a null friend never
		// throws; otherwise it is true only when it matches the chat partner id held in
		// MyUserUtil.FRIENDID.
		return !TextUtils.isEmpty(friend)
				&& friend.equals(MyUserUtil.FRIENDID) ? true : false;
	}

	/**
	 * 转成JSON字符串
	 * 
	 * @param msg
	 * @return
	 */
	public static MsgItem msgCmdContentToJson(MsgItem msg) {

		// Builds the outgoing form of a voice message, the reverse of the cmd 1 branch in the
		// parsers: the resource id in content and the length in propertyFirst become
		// {"cmd":1,"resId":...,"voiceLength":...}. The same instance is changed and returned; a
		// JSON error is only printed and leaves content as it was.
		try {
			// Non-JSON messages pass through unchanged.
			if (msg.getMsgType() == MsgType.JSON) {
				JSONObject json = new JSONObject();
				json.put("cmd", 1);
				json.put("resId", msg.getContent());
				json.put("voiceLength", msg.getPropertyFirst());
				msg.setContent(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	// 解析传回来的消息
	private static final String CMD = "cmd";
	private static final String TITLE = "title";
	private static final String URI = "uri";
	private static final String RES = "res";
	private static final String CONTENT = "content";
	private static final String ANNOUNCER = "announcer";
	private static final String AUTHOR = "author";
	private static final String AUDIO_URI = "audio_res";
	private static final String ICON_URI = "pic_res";
	private static final String CONTEN_ID = "content_id";
	private static final String RESOURCE_ID = "resource_id";
	private static final String PRICE = "price";
	private static final String COURSE_URL = "course_url";
	private static final String COURSE_ID = "course_id";
	private static final String COURSE_NAME = "course_name";
	private static final String COURSE_TAGS = "course_tags";
	private static final String COURSE_RANKING = "course_ranking";
	private static final String PIC_RES = "pic_res";
	private static final String ANNOUNCER_TITLE = "announcer_title";
	private static final String AUDIO_RES = "audio_res";

	/**
	 * Keys of the voice payload, shared by msgCmdContentToJson and the cmd 1 parsing branches so
	 * both sides agree on the format.
	 */
	private static final String RES_ID = "resId";
	private static final String VOICE_LENGTH = "voiceLength";
	public static final String MSG_CONTENT = "content";
	public static final String MSG_VOICE_TIME = "voiceTime";

	/**
	 * 解析 私聊消息
	 * 
	 * @param msg
	 * @return
	 */
	public static MsgItem parseNotifyChatMessage(HfProtocol.NotifyChatMessage msg) {
		// The item is created and typed outside the try, so a parse failure still returns an
		// object with its type set. Fields meant to be set after the failing step, such as ids and
		// time, are then left unset.
		MsgItem mMessage = new MsgItem();
		mMessage.setMsgType(MsgType.getType(msg.getMsgType()));
		try {

			// Only JSON bodies are split by cmd; every other type keeps the raw text as content.
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject json = new JSONObject(msg.getMsgContent());
				int cmd = json.getInt(CMD);
				String title = "";
				String uri = "";
				String res = "";
				switch (cmd) {
				case 1:
					// resId is required, and a missing key jumps to the outer catch. voiceLength
					// is optional: if it is missing or not an int, the inner catch keeps the
					// default of 1.
					int voiceResId = json.getInt(RES_ID);
					int voiceLength = 1;
					try {
						voiceLength = json.getInt(VOICE_LENGTH);
					} catch (Exception e) {
					}
					mMessage.setContent(String.valueOf(voiceResId));
					// 语音长度

					mMessage.setPropertyFirst(String.valueOf(voiceLength));
					mMessage.setCmd(cmd);
					// The download starts before the packet id, audience and sender fields below
					// are set. The callback reads the item only when the download finishes, so it
					// relies on those later assignments and on whatever context id the item has by
					// then.
					downRes(mMessage, false);

					break;
				// Picture card: content holds the picture resource id, propertyFirst the title and
				// localUrl the uri. No download is started here.
				case 2:
					res = json.getString(RES); // 图片id
					title = json.getString(TITLE);
					uri = json.getString(URI);
					mMessage.setContent(res); // 图片id

					// 图片标题
					mMessage.setPropertyFirst(title);

					mMessage.setLocalUrl(uri);

					mMessage.setCmd(cmd);

					break;
				// cmd 3 and cmd 4 map title and content in the same way in private chat.
				case 3:
					title = json.getString(TITLE);
					String content = json.getString(CONTENT);
					mMessage.setPropertyFirst(title);
					mMessage.setContent(content);
					mMessage.setCmd(cmd);
					break;
				case 4:
					title = json.getString(TITLE);
					content = json.getString(CONTENT);
					mMessage.setPropertyFirst(title);
					mMessage.setContent(content);
					mMessage.setCmd(cmd);
					break;
				// Course card. The MsgItem fields are reused: content holds the picture resource,
				// propertyFirst the course name, audioContent the tags, author the ranking and
				// localUrl the announcer title. All nine keys are required, and one missing key
				// skips the rest of the mapping, including the common fields.
				case 5:
					String courseId = json.getString(COURSE_ID);
					String courseName = json.getString(COURSE_NAME);
					String courseTags = json.getString(COURSE_TAGS);
					String courseRanking = json.getString(COURSE_RANKING);
					String picRes = json.getString(PIC_RES);
					String announcer = json.getString(ANNOUNCER);
					String announcerTitle = json.getString(ANNOUNCER_TITLE);
					String price = json.getString(PRICE);
					String cousrseUrl = json.getString(COURSE_URL);

					mMessage.setCmd(cmd);
					mMessage.setAnnouncer(announcer);
					mMessage.setContent(picRes);
					mMessage.setPropertyFirst(courseName);
					mMessage.setAudioContent(courseTags);
					mMessage.setAuthor(courseRanking);
					mMessage.setLocalUrl(announcerTitle);
					mMessage.setCourseId(courseId);
					mMessage.setPrice(price);
					mMessage.setCourseUrl(cousrseUrl);
					break;

				// An unknown cmd leaves content and cmd unset, but the common fields below are
				// still filled in.
				default:
					break;
				}
			} else {
				mMessage.setContent(msg.getMsgContent());
			}
			mMessage.setAudienceId(String.valueOf(msg.getAudienceId()));
			mMessage.setPacketID(msg.getMsgId());
			mMessage.setFromId(msg.getFromUserId());
			// The display name comes from the local contact table; an unknown sender leaves the
			// name unset.
			ContactUserModel model = ChatManager.getInstance(
					HFApplication.getContext()).getContactDao()
					.getContactUserModelByUserId(msg.getFromUserId());
			if (model != null) {
				mMessage.setName(model.getUserName());
			}
			mMessage.setToId(String.valueOf(msg.getToUserId()));
			// Seconds are converted to milliseconds; the 1000L operand forces long arithmetic, so
			// 1500 becomes 1500000 without int overflow.
			mMessage.setMsgTime(msg.getMsgTime() * 1000L);
			mMessage.setRead(false);
			mMessage.setMsgState(MsgState.SUCCESS);
			// Private messages are marked SINGLE for the audience type, while the group type is
			// still set to GROUP.
			mMessage.setAudienceType(AudienceType.SINGLE);
			mMessage.setGroupType(GroupType.GROUP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * 解析群消息
	 * 
	 * @param msg
	 * @return
	 */
	public static MsgItem parseNotifyGroupMessage(HfProtocol.NotifyGroupMessage msg) {
		// Group messages handle only cmd 1 (voice); any other cmd leaves content and cmd unset.
		MsgItem mMessage = new MsgItem();
		mMessage.setMsgType(MsgType.getType(msg.getMsgType()));
		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject json = new JSONObject(msg.getMsgContent());
				int cmd = json.getInt(CMD);
				switch (cmd) {
				case 1:
					int voiceResId = json.getInt(RES_ID);
					// 语音长度
					int voiceLength = 1;
					try {
						voiceLength = json.getInt(VOICE_LENGTH);
					} catch (Exception e) {
					}
					mMessage.setContent(String.valueOf(voiceResId));
					mMessage.setPropertyFirst(String.valueOf(voiceLength));
					mMessage.setCmd(cmd);
					// As in private chat, the download is started before the remaining fields are
					// assigned.
					downRes(mMessage, false);
					break;
				default:
					break;
				}
			} else {
				mMessage.setContent(msg.getMsgContent());
			}
			mMessage.setAudienceId(String.valueOf(msg.getAudienceId()));
			mMessage.setPacketID(msg.getMsgId());
			mMessage.setFromId(msg.getFromUserId());
			// The target is the group, so toId holds the group id and the display name is that
			// class's name from the class table, if it is found.
			mMessage.setToId(String.valueOf(msg.getToGroupId()));
			ContactClassModel classModel = ContactManager
					.getInstance(HFApplication.getContext()).getContactClassDao().getClassByClassId(msg.getToGroupId());
			if (classModel != null) {
				mMessage.setName(classModel.getClassName());
			}
			mMessage.setMsgTime(msg.getMsgTime() * 1000L);
			mMessage.setRead(false);
			mMessage.setMsgState(MsgState.SUCCESS);
			mMessage.setAudienceType(AudienceType.GROUP);
			mMessage.setGroupType(GroupType.GROUP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * Picks the download endpoint from the message type: IMAGE uses the picture endpoint and JSON
	 * the voice endpoint, and any other type leaves it null. Content must be a numeric resource
	 * id; a NumberFormatException is thrown to the caller, where the parser's catch stops the rest
	 * of its mapping.
	 */
	private static void downRes(final MsgItem msg, final boolean moveTop) {
		ResUrlType type = null;
		switch (msg.getMsgType()) {
		case IMAGE:
			type = ResUrlType.CHAT_PIC_GET;
			break;
		case JSON:
			type = ResUrlType.CHAT_VOC_GET;
			break;
		}
		HfFileStorage.downLoadRes(type, Integer.parseInt(msg.getContent()),
				new HfFileStorage.downStatusListener() {

					@Override
					public void onSuccess(File file) {
						// Runs when the download completes: it records the file path and success
						// on the in-memory item, then saves path and voice length (propertyFirst)
						// to the chat row keyed by the item's context id.
						msg.setLocalUrl(file.getPath());
						msg.setMsgState(MsgState.SUCCESS);
						ChatModel chatModel = new ChatModel();
						chatModel.setId(msg.getContextId());
						chatModel.setLocalPath(file.getPath());
						chatModel.setPropertyFirst(msg.getPropertyFirst());
						// moveTop is true only for history items and false for live ones.
						msg.setMoveTop(moveTop);
						ChatManager.getInstance(HFApplication.getContext()).getChatDao().updateVoiceInfo(chatModel);
						// 主动通知聊天界面更新
						Event event = new Event(Source.MSG_RECEIVE_NOTIFY);
						event.setObject(msg);
						EventCenter.dispatch(event);
					}

					@Override
					public void onFailure(Exception e, String errorMessage) {

					}
				}, 0, 0);
	}

	/**
	 * 解析语音 service
	 * 
	 * @param json
	 * @return
	 */
	public static ChatModel parseResJson(String json) {
		// Reads content_id as a string and parses it into the model id, and reads resource_id into
		// the message content. A JSONException is printed and the partly filled model is returned.
		// A non-numeric content_id throws NumberFormatException, which is not caught here.
		ChatModel model = new ChatModel();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			model.setId(Integer.parseInt(jsonObject.getString(CONTEN_ID)));
			model.setMsgContent(jsonObject.getString(RESOURCE_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 历史聊天记录
	 * 
	 * @param res
	 * @return
	 */
	public static MsgItem parseHistoryChatMessageSingle(HfProtocol.NotifyChatHistory res) {
		// History parsing differs from live private chat. voiceLength is required, so there is no
		// default of 1. Downloads use moveTop true. cmd 3 has no title, and cmd 4 is an audio
		// card. Items are marked read, the audience type comes from the record, and the group type
		// is not set.
		MsgItem mMessage = new MsgItem();
		mMessage.setMsgType(MsgType.getType(res.getMsgType()));
		try {

			if (MsgType.getType(res.getMsgType()) == MsgType.JSON) {
				JSONObject json = new JSONObject(res.getMsgContent());
				int cmd = json.getInt(CMD);
				String title = "";
				String uri = "";
				String resId = "";
				switch (cmd) {
				case 1:
					int resId1 = json.getInt(RES_ID);
					int voiceLength = json.getInt(VOICE_LENGTH);
					mMessage.setContent(String.valueOf(resId1));
					// 语音长度
					mMessage.setPropertyFirst(String.valueOf(voiceLength));
					mMessage.setCmd(cmd);
					// History voice items ask for moveTop, which the download callback copies onto
					// the item.
					downRes(mMessage, true);
					break;
				case 2:
					resId = json.getString(RES); // 图片id
					title = json.getString(TITLE);
					uri = json.getString(URI);
					mMessage.setContent(resId); // 图片id
					// 图片标题
					mMessage.setPropertyFirst(title);
					mMessage.setLocalUrl(uri);
					mMessage.setCmd(cmd);
					break;
				case 3:
					String content = json.getString(CONTENT);
					mMessage.setContent(content);
					mMessage.setCmd(cmd);
					break;
				// Audio card: content holds the picture uri, localUrl the audio uri and
				// audioContent the text, with title, announcer and author in their own fields.
				case 4:
					String audioUri = json.getString(AUDIO_URI);
					String announcer = json.getString(ANNOUNCER);
					String author = json.getString(AUTHOR);
					content = json.getString(CONTENT);
					String picUri = json.getString(ICON_URI);

					title = json.getString(TITLE);
					mMessage.setCmd(cmd);
					mMessage.setContent(picUri);
					mMessage.setAnnouncer(announcer);
					mMessage.setAuthor(author);
					mMessage.setPropertyFirst(title);
					mMessage.setLocalUrl(audioUri);
					mMessage.setAudioContent(content);
					break;
				case 5:
					String courseId = json.getString(COURSE_ID);
					String courseName = json.getString(COURSE_NAME);
					String courseTags = json.getString(COURSE_TAGS);
					String courseRanking = json.getString(COURSE_RANKING);
					String picRes = json.getString(PIC_RES);
					announcer = json.getString(ANNOUNCER);
					String announcerTitle = json.getString(ANNOUNCER_TITLE);
					String price = json.getString(PRICE);
					String cousrseUrl = json.getString(COURSE_URL);

					mMessage.setCmd(cmd);
					mMessage.setAnnouncer(announcer);
					mMessage.setContent(picRes);
					mMessage.setPropertyFirst(courseName);
					mMessage.setAudioContent(courseTags);
					mMessage.setAuthor(courseRanking);
					mMessage.setLocalUrl(announcerTitle);
					mMessage.setCourseId(courseId);
					mMessage.setPrice(price);
					mMessage.setCourseUrl(cousrseUrl);
					break;
				default:
					break;
				}
			} else {
				mMessage.setContent(res.getMsgContent());
			}
			// Written before the log call so it is already set even if a later step fails.
			mMessage.setAudienceId(String.valueOf(res.getAudienceId()));
			Log.e("parseHistoryChat", "res.getAudienceId()====="
					+ res.getAudienceId() + "res.getFromUserId()==="
					+ res.getFromUserId() + "res.getToUserId()===" + res.getToUserId());
			mMessage.setPacketID(res.getMsgId());
			mMessage.setFromId(res.getFromUserId());
			mMessage.setToId(String.valueOf(res.getToUserId()));
			mMessage.setMsgTime(res.getMsgTime() * 1000L);
			mMessage.setRead(true);
			mMessage.setMsgState(MsgState.SUCCESS);
			mMessage.setAudienceType(AudienceType.getType(res.getAudienceType()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * 公众号消息解析
	 * 
	 * @param msg
	 * @return
	 */
	public static MsgItem parserNotifyChannelMessage(HfProtocol.NotifyChannelMessage msg) {

		// Channel messages use the history mapping for cmd 1, 2, 4 and 5 (required voiceLength,
		// audio card for cmd 4), but cmd 3 keeps the title like private chat.
		MsgItem mMessage = new MsgItem();
		mMessage.setMsgType(MsgType.getType(msg.getMsgType()));
		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject json = new JSONObject(msg.getMsgContent());
				int cmd = json.getInt(CMD);
				String title = "";
				String uri = "";
				String resId = "";
				switch (cmd) {
				case 1:
					int resId1 = json.getInt(RES_ID);
					int voiceLength = json.getInt(VOICE_LENGTH);
					mMessage.setContent(String.valueOf(resId1));
					// 语音长度
					mMessage.setPropertyFirst(String.valueOf(voiceLength));
					mMessage.setCmd(cmd);
					downRes(mMessage, false);
					break;
				case 2:
					resId = json.getString(RES); // 图片id
					title = json.getString(TITLE);
					uri = json.getString(URI);
					mMessage.setContent(resId); // 图片id

					// 图片标题
					mMessage.setPropertyFirst(title);

					mMessage.setLocalUrl(uri);

					mMessage.setCmd(cmd);

					break;
				case 3:
					title = json.getString(TITLE);
					String content = json.getString(CONTENT);
					mMessage.setPropertyFirst(title);
					mMessage.setContent(content);
					mMessage.setCmd(cmd);
					break;
				case 4:
					String audioUri = json.getString(AUDIO_URI);
					String announcer = json.getString(ANNOUNCER);
					String author = json.getString(AUTHOR);
					content = json.getString(CONTENT);
					String picUri = json.getString(ICON_URI);
					title = json.getString(TITLE);

					mMessage.setCmd(cmd);
					mMessage.setContent(picUri);
					mMessage.setAnnouncer(announcer);
					mMessage.setAuthor(author);
					mMessage.setPropertyFirst(title);
					mMessage.setLocalUrl(audioUri);
					mMessage.setAudioContent(content);
					break;
				case 5:
					String courseId = json.getString(COURSE_ID);
					String courseName = json.getString(COURSE_NAME);
					String courseTags = json.getString(COURSE_TAGS);
					String courseRanking = json.getString(COURSE_RANKING);
					String picRes = json.getString(PIC_RES);
					announcer = json.getString(ANNOUNCER);
					String announcerTitle = json.getString(ANNOUNCER_TITLE);
					String price = json.getString(PRICE);
					String cousrseUrl = json.getString(COURSE_URL);

					mMessage.setCmd(cmd);
					mMessage.setAnnouncer(announcer);
					mMessage.setContent(picRes);
					mMessage.setPropertyFirst(courseName);
					mMessage.setAudioContent(courseTags);
					mMessage.setAuthor(courseRanking);
					mMessage.setLocalUrl(announcerTitle);
					mMessage.setCourseId(courseId);
					mMessage.setPrice(price);
					mMessage.setCourseUrl(cousrseUrl);
					break;
				default:
					break;
				}
			} else {
				mMessage.setContent(msg.getMsgContent());
			}
			// The channel id serves as both the audience id and the sender id, and the channel's
			// own name becomes the display name, so no contact lookup is made.
			mMessage.setName(msg.getChannelName());
			mMessage.setAudienceId(String.valueOf(msg.getChannelId()));
			mMessage.setPacketID(msg.getMsgId());
			mMessage.setFromId(msg.getChannelId());
			mMessage.setToId(String.valueOf(msg.getToUserId()));
			mMessage.setMsgTime(msg.getMsgTime() * 1000L);
			mMessage.setRead(false);
			mMessage.setMsgState(MsgState.SUCCESS);
			// 公众号消息体为广告类型
			mMessage.setAudienceType(AudienceType.AUDIENCE_AD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMessage;
	}

	/**
	 * 系统消息解析
	 * 
	 * @param msg
	 * @return
	 */
	public static SysMessageModel parserNotifySysMessage(HfProtocol.NotifySysMessage msg) {
		// Copies the system notification field by field. The time is kept as received, with no
		// millisecond conversion unlike the chat parsers.
		SysMessageModel model = new SysMessageModel();
		model.setSysMsgId(msg.getSysMsgId());
		model.setSourceId(msg.getSourceId());
		model.setMsgTitle(msg.getMsgTitle());
		model.setMsgContent(msg.getMsgContent());
		model.setMsgTime(msg.getMsgTime());
		model.setMsgType(msg.getMsgType());
		model.setFromId(msg.getFromId());
		model.setUserIcon(msg.getFromIcon());
		model.setUserName(msg.getFromName());
		Gson gson = new Gson();
		// Files and images are stored as Gson JSON arrays only when present. With none, the
		// setters are never called and the model keeps its defaults.
		if (msg.getFilesCount() > 0) {
			String filesJson = gson.toJson(msg.getFilesList());
			model.setFilesJson(filesJson);
		}
		if (msg.getImagesCount() > 0) {
			String imagesJson = gson.toJson(msg.getImagesList());
			model.setImagesJson(imagesJson);
		}
		// Live system messages always start unread.
		model.setRead(false);
		return model;
	}

	/**
	 * 系统消息聊天记录解析
	 * 
	 * @param res
	 * @return
	 */
	public static SysMessageModel parserNotifySysMessageHistory(
			HfProtocol.NotifySysMessageHistory res) {
		// Same mapping as parserNotifySysMessage, except the read flag comes from the record.
		SysMessageModel model = new SysMessageModel();
		model.setSysMsgId(res.getSysMsgId());
		model.setSourceId(res.getSourceId());
		model.setMsgTitle(res.getMsgTitle());
		model.setMsgContent(res.getMsgContent());
		model.setMsgTime(res.getMsgTime());
		model.setMsgType(res.getMsgType());
		model.setFromId(res.getFromId());
		model.setUserIcon(res.getFromIcon());
		model.setUserName(res.getFromName());
		Gson gson = new Gson();
		if (res.getFilesCount() > 0) {
			String filesJson = gson.toJson(res.getFilesList());
			model.setFilesJson(filesJson);
		}
		if (res.getImagesCount() > 0) {
			String imagesJson = gson.toJson(res.getImagesList());
			model.setImagesJson(imagesJson);
		}
		// Only state 1 counts as read; 0 or any other value gives unread.
		if (res.getState() == 1) {
			model.setRead(true);
		} else {
			model.setRead(false);
		}
		return model;
	}

	/**
	 * 保存与更新界面 用于更新的消息。
	 */
	public static void saveAndNotifyUIChanged(MsgItem msg) {
		// Everything after this uses the item returned by saveSendMsg rather than the argument, so
		// the event and notification carry the stored copy.
		MsgItem newMsg = ChatManager.getInstance(HFApplication.getContext())
				.saveSendMsg(msg);
		// The UI is told before the channel check and the notification, so the screen updates even
		// if either of those later steps fails.
		Event event = new Event(Source.MSG_RECEIVE_NOTIFY);

		event.setObject(newMsg);
		EventCenter.dispatch(event);
		// 更新对应的json
		if (newMsg.getMsgType() == MsgType.JSON
				&& newMsg.getCmd() != 1) {// 语音讯息不需要
			// Only the NullPointerException from the channel check is caught and logged; other
			// exceptions still reach the caller.
			try {
				NewRosterParse.getInstance(HFApplication.getContext())
						.checkAndAddChannel2User(newMsg);

			} catch (NullPointerException e) {
				Log.e("HfMessageUtil", "遇到空指针了,这条消息有问题");
			}
		}
		// 当前消息是否需要status栏通知和系统铃声振动
		HfNotificationManager.getInstance().newMessageNotify(newMsg);
	}
	
	/**
	 * 获取班级信息
	 * 
	 * @param msg
	 */
	public static void getClassInfo(MsgItem msg) {
		// 查询此班级是否在群表中
		boolean isInContext = ContactManager
				.getInstance(HFApplication.getContext())
				.inClassDao(Integer.parseInt(msg.getAudienceId()));
		// audienceId must be a numeric string, or the parseInt above throws. If the class is not
		// stored locally, its details are requested and a refresh is flagged so lists can reload
		// once the data arrives.
		if (!isInContext) {
			Log.e("HfMessageUtil", "item.getAudienceId()===" + msg.getAudienceId());
			GetClassListV2Parse parse = GetClassListV2Parse
					.getInstance(HFApplication.getContext());
			parse.getClassInfo(Integer.parseInt(msg.getAudienceId()));
			MyUserUtil.setNeedRefresh(true);
		}
	}
	/**
	 * 获取用户信息
	 * 
	 * @param msg
	 */
	public static void getFromUserInfo(MsgItem msg) {
		boolean isUserInfo = NewRosterParse
				.getInstance(HFApplication.getContext())
				.getContactUserModelDao().isInTable(msg.getFromId());
		// Unknown senders get a placeholder record holding only the user id, a mark of 0 and the
		// context flag, which is passed to the user info request. The refresh flag is set right
		// after the request is made.
		if (!isUserInfo) {
			ContactUserModel mUserMd = new ContactUserModel();
			mUserMd.setUserId(msg.getFromId());
			mUserMd.setUserMark(0);
			mUserMd.setContextId(true);
			NewRosterParse.getInstance(HFApplication.getContext())
					.getUserInfoReq(mUserMd);
			MyUserUtil.setNeedRefresh(true);
		}
	}
	
	/**
	 * 获取公众号信息
	 * 
	 * @param msg
	 */
	public static void getFromChannelInfo(MsgItem msg) {
		// Checks the same contact-user table as getFromUserInfo, because channels are stored there
		// too.
		boolean isUserInfo = NewRosterParse
				.getInstance(HFApplication.getContext())
				.getContactUserModelDao().isInTable(msg.getFromId());
		// Same as the user path, but no mark is set and the channel info request is used instead.
		if (!isUserInfo) {
			ContactUserModel mUserMd = new ContactUserModel();
			mUserMd.setUserId(msg.getFromId());
			mUserMd.setContextId(true);
			NewRosterParse.getInstance(HFApplication.getContext())
					.getChannelInfoReq(mUserMd);
			MyUserUtil.setNeedRefresh(true);
		}
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing HfMessageUtil instance; its
	 * constructor keeps nothing from the message it receives.
	 */
	public class ChatMsg {
		public ChatMsg(HfProtocol.NotifyChatMessage msg) {
		}
	}
}
