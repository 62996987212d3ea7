/*
 * Sends a request to join a class and maps the server's result code to an event. joinClass builds
 * a JoinClassReq with the signed-in user as the notifying user and dispatches it. The singleton
 * registers for CMD_JoinClassRes and handles the reply in update. On result 1, the reply's level
 * and privileges are copied both into MyUserUtil and into the stored user row before the event
 * goes out.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**加入班级
 * 
 */
public class JoinClassParse implements EventUpdateListener {

	private static JoinClassParse instance;
	private String TAG = getClass().getSimpleName();
	private JoinClassParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinClassRes,
				this);
	}

	public static JoinClassParse getInstance(Context context) {
		if (instance == null) {
			instance = new JoinClassParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_JoinClassRes) {
			try {
				HfProtocol.JoinClassRes res =
						HfProtocol.JoinClassRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG,"res.getResult()==="+res.getResult()+"res.getUserPrivileges()=="+res.getUserPrivileges()+"res.getUserLevel()=="+res.getUserLevel());
				// Result codes: 1 gives SUBMIT_JOIN_CLASS, 2 gives JOINED_CLASS, 3 gives
				// JOIN_CLASS_FAIL, and any other value gives JOIN_CLASS_SUCCESS.
				if(res.getResult()==1){
					UserModel model = AppBaseDaoFactory.getUserDao(HFApplication.getContext()).getUserById(MyUserUtil.getUserId());

					// Each field is copied only when present in the reply, so an absent field
					// leaves the in-memory and model values as they were.
					if(res.hasUserLevel()){
						MyUserUtil.setUserLevel(res.getUserLevel());
						model.setUserLevel(res.getUserLevel());
					}
					if(res.hasUserPrivileges()){
						MyUserUtil.setUserPrivileges(res.getUserPrivileges());
						model.setUserPrivileges(res.getUserPrivileges());
					}
					// The row is written back whether or not either field was present.
					AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUserPrivileges(model);
					EventCenter.dispatch(new Event(
							Source.SUBMIT_JOIN_CLASS));
				}else if(res.getResult()==2){
					EventCenter.dispatch(new Event(
							Source.JOINED_CLASS));
				}else if(res.getResult()==3){
					EventCenter.dispatch(new Event(
							Source.JOIN_CLASS_FAIL));
				}else {
					EventCenter.dispatch(new Event(
							Source.JOIN_CLASS_SUCCESS));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * @param userId
	 *            用户的id
	 * @param role
	 *            角色
	 * @param classId
	 *            班级Id
	 * @param nickName
	 *            昵称
	 */
	public void joinClass(int userId, int role, int classId, String nickName){
		HfProtocol.JoinClassReq.Builder builder = HfProtocol.JoinClassReq.newBuilder();
		// userId is the user who is joining, and it can differ from the signed-in user placed in
		// notifyUserId below.
		builder.setUserId(userId);
		builder.setRole(role);
		builder.setClassId(classId);
		builder.setNickName(nickName);
		builder.setNotifyUserId(MyUserUtil.getUserId());
		Packet packet = new Packet(ProtoIncPB.CMD_JoinClassReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
