/*
 * Receives upload replies from two event centers and parses each protobuf body for its resource
 * type and, where needed, the client context or batch id. It then picks the parser object that
 * started the upload. Delivery is by reflection: the reply's command picks a method name, and
 * deliver calls that public method with the event on the chosen object. Chat photo replies are
 * matched against the SendChatPhotoParse instances in MyUserUtil, and other types map to a parser
 * from that class's getInstance through target. Parse and reflection errors are logged and the
 * event is dropped.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.event.UploadFilePacketEvent;
import com.evtenor.utils.MyUserUtil;

import java.lang.reflect.Method;

/**
 * 文件上传应答的分发：发布应答 PublishPhotoRes（417，主连接）和上传服务器的 UploadFileRes（420）、
 * CheckBulkRes（422）、NotifyTransStatus（415）、NotifyTransComplete（414）按 res_type 交给发起上传的解析类
 * （聊天图片再按批次号/上下文找到对应会话的 SendChatPhotoParse）。
 */
public class UploadFileParse implements EventUpdateListener, UploadFileEventUpdateListener {

	private static final String TAG = "UploadFileParse";
	private static UploadFileParse instance;

	/**
	 * The context from the first getInstance call; contexts passed to later calls are ignored.
	 */
	private final Context context;

	/**
	 * Registration happens once, when the singleton is first built, so getInstance must run before
	 * replies arrive for any to be handled.
	 */
	private UploadFileParse(Context context) {
		this.context = context;
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
	}

	public static synchronized UploadFileParse getInstance(Context context) {
		if (instance == null) {
			instance = new UploadFileParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() != ProtoIncPB.CMD_PublishPhotoRes) {
			return;
		}
		try {
			HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Object target;
			if (res.getResType() == UploadFileResType.CHAT_PHOTO.value()) {
				target = null;
				// A chat parser's hashCode serves as the batch id. If several match, the last one
				// seen wins; if none match, target stays null and deliver only logs.
				for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap.values()) {
					if (parse.hashCode() == res.getClientBatchId()) {
						target = parse;
					}
				}
			} else {
				target = target(res.getResType());
			}
			// Every resource type uses the same handler name for this reply.
			deliver(target, "parserPublishClassPhotoRes", event);
		} catch (Exception e) {
			Log.e(TAG, "PublishPhotoRes error -->" + e);
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		// The cast runs before the switch, so every event reaching this method must be an
		// UploadFilePacketEvent.
		byte[] body = ((UploadFilePacketEvent) event).getPacket().getBody();
		try {
			int resType;
			long clientContext;
			String method;
			// Each case parses its own message type and names the handler; unknown ids return
			// without delivering.
			switch (event.getId()) {
			case ProtoIncPB.CMD_UploadFileRes:
				HfProtocol.UploadFileRes uploadFileRes = HfProtocol.UploadFileRes.parseFrom(body);
				resType = uploadFileRes.getResType();
				clientContext = uploadFileRes.getClientContext();
				method = "parserUploadFileRes";
				break;
			case ProtoIncPB.CMD_CheckBulkRes:
				HfProtocol.CheckBulkRes checkBulkRes = HfProtocol.CheckBulkRes.parseFrom(body);
				resType = checkBulkRes.getResType();
				clientContext = checkBulkRes.getClientContext();
				method = "parserCheckBulkRes";
				break;
			case ProtoIncPB.CMD_NotifyTransStatus:
				HfProtocol.NotifyTransStatus status = HfProtocol.NotifyTransStatus.parseFrom(body);
				resType = status.getResType();
				clientContext = status.getClientContext();
				method = "NotifyTransStatus";
				break;
			case ProtoIncPB.CMD_NotifyTransComplete:
				HfProtocol.NotifyTransComplete complete = HfProtocol.NotifyTransComplete.parseFrom(body);
				resType = complete.getResType();
				clientContext = complete.getClientContext();
				method = "NotifyTransComplete";
				break;
			default:
				return;
			}
			if (resType == UploadFileResType.CHAT_PHOTO.value()) {
				for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap.values()) {
					// The key is the client context followed by the parser's hashCode as text,
					// e.g. context 7 and hash 12345 give "712345"; every parser whose key exists
					// gets the event.
					if (MyUserUtil.chatParseMap.containsKey(String.valueOf(clientContext) + parse.hashCode())) {
						deliver(parse, method, event);
					}
				}
			} else {
				deliver(target(resType), method, event);
			}
		} catch (Exception e) {
			Log.e(TAG, "upload packet " + event.getId() + " error -->" + e);
		}
	}

	/**
	 * 该资源类型的上传解析类；头像类型的发布也可能来自活动海报的补发，按正在上传的标志区分
	 */
	private Object target(int resType) {
		if (resType == UploadFileResType.CLASS_PHOTO.value()) {
			return PublishPtoParse2.getInstance(context);
		} else if (resType == UploadFileResType.HEAD_PORTRAIT.value()) {
			// A pending poster upload with no avatar upload sends the reply to UploadPosterParse;
			// in every other case it goes to UploadAvatarParse.
			if (MyUserUtil.isUploadPoster() && !MyUserUtil.isUploadAvatar()) {
				return UploadPosterParse.getInstance(context);
			}
			return UploadAvatarParse.getInstance(context);
		} else if (resType == UploadFileResType.VOICE.value()) {
			return SendChatVoiceParse.getInstance(context);
		} else if (resType == UploadFileResType.BABY_PHOTO.value()) {
			return PublishBabyPhotoParse.getInstance(context);
		} else if (resType == UploadFileResType.CAMPAIGN_PHOTO.value()) {
			return UploadPosterParse.getInstance(context);
		} else if (resType == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value()) {
			return SendSocialClassCommentPhotoParse.getInstance(context);
		} else if (resType == UploadFileResType.SOCIAL_CLASS_SIGN_PHOTO.value()) {
			return SendSocialClassSignPhotoParse.getInstance(context);
		}
		// Unknown types return null, which deliver logs and skips.
		return null;
	}

	/**
	 * 各上传解析类都有同名的 public 处理方法（参数为 Event），按名字调用
	 */
	private void deliver(Object target, String method, Event event) throws Exception {
		if (target == null) {
			Log.w(TAG, "no upload parser for event " + event.getId());
			return;
		}
		// getMethod finds only public methods taking exactly one Event. A missing one throws
		// NoSuchMethodException, and a handler's own failure arrives wrapped in
		// InvocationTargetException; the callers catch and log both.
		Method handler = target.getClass().getMethod(method, Event.class);
		handler.invoke(target, event);
	}
}
