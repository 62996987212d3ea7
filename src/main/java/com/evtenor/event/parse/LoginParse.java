/*
 * Sends sign-in requests and acts on their result. loginAction and wxLoginAction both build a
 * SigninV2Req and dispatch it; update parses the SigninV2Res that comes back. When a user is
 * already marked logged in and HfService is ready, a success refreshes the stored user and
 * restarts notification and file resending. Any other response is broadcast as LOGIN_RESULT for
 * the screen that is waiting on it. After either path, result 0 runs the post-login steps, and any
 * other result clears the login flag.
 */
package com.evtenor.event.parse;

import android.os.Build;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HfService;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChannelUpdateDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.LoginInfoModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

public class LoginParse implements EventUpdateListener,SharedPrefConstant{
	private static LoginParse instance;
	private String TAG = getClass().getSimpleName();	
	private GetChannelUpdateParse mParse;
	private ChannelUpdateDao mChannelUpdateDao;
	private Client client;
	
	/**
	 * Created lazily, with no locking. Registration for CMD_SigninV2Res happens in the
	 * constructor, so responses are handled only after the first call.
	 */
	public static LoginParse getInstance(){
		if(instance == null)
			instance = new LoginParse();
		return instance;
	}
	
	private LoginParse(){
		client = Client.getInstance();
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SigninV2Res, this);
	}
	
	@Override
	public void update(Event event) {
		switch(event.getId()){
			case ProtoIncPB.CMD_SigninV2Res:
			try {
				// Only InvalidProtocolBufferException is caught here. Any other exception thrown
				// below passes to the dispatcher.
				HfProtocol.SigninV2Res res = HfProtocol.SigninV2Res.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e("LoginParse", "登陆结果"+MyUserUtil.isLogin(HFApplication.getContext())+"..."+HfService.isReady()+"....res.getUserId()"+res.getUserId()+"..res.getUserName()"+res.getUserName()
						+"..res.getUserLevel()"+res.getUserLevel()+"..res.getUserPrivileges()"+res.getUserPrivileges()+"..res.getUserIcon()"+res.getUserIcon());
				// Taken when the user is already marked logged in and HfService is ready.
				if(MyUserUtil.isLogin(HFApplication.getContext()) && HfService.isReady() ){
					if (res.getResult() == 0) {
						Log.e("LoginParse","自动登陆。。。。res.getUserName()==="+res.getUserName());
						UserModel model = AppBaseDaoFactory.getUserDao(HFApplication.getContext()).getUserById(MyUserUtil.getUserId());
						Log.e("LoginParse","自动登陆。。。。res.getUserName()==="+res.getUserName()+model.getUserName());
						// Overwrites level, name, icon, id and privileges of the user stored under
						// MyUserUtil.getUserId, then saves the row again with addUser.
						model.setUserLevel(res.getUserLevel());
						model.setUserName(res.getUserName());
						model.setIconUrl(res.getUserIcon()+"");
						model.setUserId(res.getUserId());
						model.setUserPrivileges(res.getUserPrivileges());
						AppBaseDaoFactory.getUserDao(HFApplication.getContext()).addUser(model);
						Log.e("LoginParse","自动登陆。。。。res.getUserName()1111==="+model.getUserName()+res.getUserId()+"===="+ MyUserUtil.getUserId());
						MyUserUtil.getUserInfo(res.getUserId());
						HfReqAndResRigiter.regiterNotifyListener(HFApplication.getContext()) ;
						EventCenter.dispatch(new Event(Source.RESEND_FILE));
					}else{
						
						//为了返回结果先广播
						Event eventLogin = new Event(Source.LOGIN_RESULT) ;
						eventLogin.setObject(res);
						EventCenter.dispatch(eventLogin);
					}	
				}else {
				// Outside the logged-in-and-ready case, every result, success or failure, goes to
				// LOGIN_RESULT listeners with the whole response.
				Event toastEvent = new Event(Source.LOGIN_RESULT) ;
				toastEvent.setObject(res);
				EventCenter.dispatch(toastEvent);
				}
				// Runs after either branch above, so the post-login steps also follow a successful
				// manual login.
				if (res.getResult() == 0) {
					Log.e("LoginParse", "登陆成功");
					MyUserUtil.setWxStatus(res.getWxStatus());
					HFApplication.getInstance().registerMiPush() ;
					// Keeps the current auth value as the last one used.
					GlobalVar.setLastAuthValue(GlobalVar.authValue);
					//登陆成功之后，向服务器请求渠道更新
					mChannelUpdateDao = DaoFactory.getmChannelUpdateDao(HFApplication.getContext()) ;
					mParse = GetChannelUpdateParse.getInstance() ;
					// Asks for channel updates, passing the highest anchor held in the channel
					// update table.
					mParse.getChannelUpdate(mChannelUpdateDao.getMaxAnchor()) ;
					//登陆成功之后，重发没发送成功的消息
					SendUnSendMsgs.getInstance(HFApplication.getContext()).sendUnSenderMsgs();
				}
				else{
					Log.e("LoginParse", "登陆失败");
					// Clearing the flag means the next sign-in response skips the logged-in branch
					// and is broadcast as LOGIN_RESULT.
					MyUserUtil.setLogin(HFApplication.getContext(), false);	
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * 此方法描述的是：密码登陆
	 */
	public void loginAction(String account,String passWord, String userName, String icon,String registeredId) {
		try {
			HfProtocol.SigninV2Req.Builder builder = HfProtocol.SigninV2Req.newBuilder();
			Log.e(TAG, "请求发出去了吗--------location==="+MyUserUtil.getLocLat());
			builder.setMobile(account);
			builder.setPassword(MD5.getMD5(passWord));
			builder.setClientType("android") ;
			builder.setClientVersion(String.valueOf(HFApplication.getContext().getPackageManager().getPackageInfo(HFApplication.getContext().getPackageName(), 0).versionCode));
			LoginInfoModel model = new LoginInfoModel() ;
			// The JSON holds the device manufacturer and the given registeredId.
			model.setSystem(android.os.Build.MANUFACTURER) ;
			model.setDeviceId(registeredId) ;
			String json = new Gson().toJson(model) ;
			Log.e(TAG,json);
			builder.setDeviceToken(json);		
			builder.setDeviceToken("1"); 
			builder.setClientLatlng(MyUserUtil.getLocLat()) ;
			Packet packet = new Packet(ProtoIncPB.CMD_SigninV2Req);
			packet.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(packet));
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}
	/**
	 * 此方法描述的是：微信登陆
	 */
	public void wxLoginAction(String account,String passWord, String userName, String icon,String registeredId) {
		try {
			HfProtocol.SigninV2Req.Builder builder = HfProtocol.SigninV2Req.newBuilder();
			Log.e(TAG, "请求发出去了吗--------location==="+MyUserUtil.getLocLat()+"acount==="+account);
			builder.setMobile(account);
			builder.setPassword(passWord);
			builder.setClientType("android") ;
			builder.setClientVersion(String.valueOf(HFApplication.getContext().getPackageManager().getPackageInfo(HFApplication.getContext().getPackageName(), 0).versionCode));
			LoginInfoModel model = new LoginInfoModel() ;
			model.setSystem(android.os.Build.MANUFACTURER) ;
			model.setDeviceId(registeredId) ;
			String json = new Gson().toJson(model) ;
			Log.e(TAG,json);
			builder.setDeviceToken(json);		
			builder.setDeviceToken("1"); 
			builder.setClientLatlng(MyUserUtil.getLocLat()) ;
			Packet packet = new Packet(ProtoIncPB.CMD_SigninV2Req);
			packet.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(packet));
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}
	
}
