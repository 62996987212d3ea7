/*
 * Manages attendance card binding for the current user: listing bound cards, binding and
 * unbinding, while keeping a local card table in step through CardInfoDao. The constructor runs
 * once, via getInstance; it stores the first context, creates the DAO and subscribes to three
 * response commands, and update routes each reply to its handler by event id. The request methods
 * build protobuf messages from MyUserUtil values or arguments and dispatch them as PacketEvents.
 * The bind and unbind requests also save the card in instance fields, which the matching reply
 * handler reads, so each reply is applied to the most recently requested card. A list reply
 * rebuilds the local table and stores the server's list mark in shared preferences for the next
 * list request.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;

import java.util.ArrayList;
import java.util.List;

public class GetCardListParse implements EventUpdateListener ,SharedPrefConstant{
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static GetCardListParse instance;
	/**
	 * cardid and cardlabel hold the last bind request's card, and cardId holds the last unbind
	 * request's card; the reply handlers take the card from these fields, not from the reply.
	 */
	private String cardid, cardlabel, cardId;
	/**
	 * Static, but assigned only in the constructor, so it stays tied to the first context passed
	 * to getInstance.
	 */
	private static CardInfoDao cardInfoDao;
	/**
	 * Context from the first getInstance call, used for every T.showShort message.
	 */
	private Context mcontext;
	
	private GetCardListParse(Context context) {
		this.mcontext = context;
		cardInfoDao = DaoFactory.getCardInfoDao(context);
		// 注册监听事件
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBindCardListRes,
				this);
		//注册解除绑定卡片监听事件
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UnbindCardRes, this);
		//注册绑定卡
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BindCardRes, this);
	}

	public static GetCardListParse getInstance(Context context) {
		if (null == instance) {
			instance = new GetCardListParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		// Ids other than the three registered commands fall through and are ignored.
		switch (event.getId()) {
		case ProtoIncPB.CMD_GetBindCardListRes:
			getBindCardListRes(event);
			break;
		case ProtoIncPB.CMD_UnbindCardRes:
			getUnBindCardRes(event);
			break;
		case ProtoIncPB.CMD_BindCardRes:
			getBindCardRes(event);
			break;
		}
	}

	public void getBindCardListReq() {
		HfProtocol.GetBindCardListReq.Builder mGetBindCardListReq = HfProtocol.GetBindCardListReq.newBuilder();

		mGetBindCardListReq.setUserId(MyUserUtil.getUserId());

		// studentId stays 0 unless the user type is 0, in which case the stored student id is
		// used; the same value is then sent as both student id and context id.
		int studentId = 0;
		if(MyUserUtil.getUserType() != 0){
			Log.e(TAG, "11111111111===" + studentId);
		}else{
			studentId = MyUserUtil.getStudentId();
			Log.e(TAG, "22222222222===" + studentId);
		}
		
		Log.e(TAG, "studentId===" + studentId);
		
		mGetBindCardListReq.setStudentId(studentId);
		
		mGetBindCardListReq.setContextId(studentId);
		
		// The school id is set only when the kindergarten id is non-zero; otherwise the field is
		// left unset.
		if(MyUserUtil.getKindergartenId() != 0){
			mGetBindCardListReq.setSchoolId(MyUserUtil.getKindergartenId());
		}

		// The code echoes to the server the list mark saved by the last successful list reply, or
		// 0 if none has been stored yet.
		int cardListMark = (Integer)SpUtilsPublic.get(HFApplication.getContext(), "cardListMark",0);  
		
		mGetBindCardListReq.setListMark(cardListMark);  //设置ListMark当前返回
		
		Packet packet = new Packet(ProtoIncPB.CMD_GetBindCardListReq);
		packet.setBody(mGetBindCardListReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private void getBindCardListRes(Event event) {
		PacketEvent getBindCardListEvent = (PacketEvent) event;
		try {
			HfProtocol.GetBindCardListRes getBindCardListRes = HfProtocol.GetBindCardListRes
					.parseFrom(getBindCardListEvent.getPacket().getBody());
			Log.e(TAG, "考勤列表返回是什么" + getBindCardListRes.getResult()
					+ "返回的List==" + getBindCardListRes.getCardlistList().size());
			// On a false result nothing changes locally, and no event or message is produced.
			if (getBindCardListRes.getResult()) {
				
				// Clearing first and then saving the reply's cards makes each reply the full list
				// rather than an increment, so a card missing from the reply is dropped locally.
				cardInfoDao.deleteAllCard();  //删除全部卡片
				
				SpUtilsPublic.put(HFApplication.getContext(), "cardListMark",getBindCardListRes.getListMark());
				
				List<CardInfoModel> cardList = new ArrayList<CardInfoModel>();

				List<HfProtocol.GetBindCardListRes.CardInfo> cardInfoList = getBindCardListRes
						.getCardlistList();
				for (HfProtocol.GetBindCardListRes.CardInfo cardInfo : cardInfoList) {
					CardInfoModel cardInfoModel = new CardInfoModel();

					cardInfoModel.setUserId(MyUserUtil.getUserId());
					cardInfoModel.setCardId(cardInfo.getCardid());
					cardInfoModel.setCardLabel(cardInfo.getCardLabel());
					// Every card gets the reply's single context id as its student id, not a value
					// of its own.
					cardInfoModel.setStudentId(getBindCardListRes.getContextId());
					cardList.add(cardInfoModel);
					
					Log.e(TAG, "考勤的列表" + cardInfoModel.getCardId() + " " + cardInfoModel.getCardLabel() + " "
							+ cardInfoList.size() + " " + cardList.size());
				}
				// The whole list is saved in one call after the loop.
				cardInfoDao.updateAndAddCard(cardList); // 保存到数据库
			}
		} catch (InvalidProtocolBufferException e) {
			// Only decode failures are caught here; other exceptions propagate out of update.
			e.printStackTrace();
		}
	}

	/**
	 * The card id is kept in a field before dispatch so that getUnBindCardRes can delete that card
	 * locally; a second unbind sent before the first reply replaces it.
	 */
	public void getUnBindCardReq(String cardId) {
		HfProtocol.UnbindCardReq.Builder mUnbindCardReq = HfProtocol.UnbindCardReq.newBuilder();
		mUnbindCardReq.setKid(MyUserUtil.getKindergartenId());
		mUnbindCardReq.setCardid(cardId);
		mUnbindCardReq.setUserId(MyUserUtil.getUserId());
		mUnbindCardReq.setStudentId(MyUserUtil.getStudentId());
		
		this.cardId = cardId;
		
		Packet packet = new Packet(ProtoIncPB.CMD_UnbindCardReq);
		packet.setBody(mUnbindCardReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	public void getUnBindCardRes(Event event) {
		PacketEvent getUnBindCardListEvent = (PacketEvent) event;
		try {
			HfProtocol.UnbindCardRes unBindCardRes = HfProtocol.UnbindCardRes.parseFrom(getUnBindCardListEvent.getPacket().getBody());

			Log.e(TAG, "解绑返回是什么" + unBindCardRes.getResult());
			
			if (unBindCardRes.getResult()) {
				// This deletes the card remembered from the request, not one named in the reply.
				cardInfoDao.deleteCard(cardId);
				// The success event and the message are posted together through runOnUiThread.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						EventCenter.dispatch(new Event(Source.KQ_CARD_UNBINDING_SUCCESS));
						T.showShort(mcontext, "解绑成功");
					}
				});
				
			}else{
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.e(TAG, "解绑失败");
						T.showShort(mcontext, "解绑失败");
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kindergarten and student ids come from MyUserUtil; getBindCardReqV2 does the same but takes
	 * the school and student as arguments.
	 */
	public void getBindCardReq(CardInfoModel cardInfoModel) {
		HfProtocol.BindCardReq.Builder mBindCardReq = HfProtocol.BindCardReq.newBuilder();
		mBindCardReq.setKId(MyUserUtil.getKindergartenId());
		mBindCardReq.setUserId(MyUserUtil.getUserId());
		mBindCardReq.setCardid(String.valueOf(cardInfoModel.getCardId()));
		mBindCardReq.setCardlabel(cardInfoModel.getCardLabel());
		mBindCardReq.setStudentId(MyUserUtil.getStudentId());
		mBindCardReq.setContextId(MyUserUtil.getStudentId());
		Log.e(TAG, "绑定请求的值是什么" + cardInfoModel.getCardId() + " "
				+ cardInfoModel.getCardLabel() + " " + mBindCardReq.getCardid()
				+ " " + mBindCardReq.getCardlabel());

		// Kept for getBindCardRes, which builds the local row from these fields rather than from
		// the reply.
		this.cardid = cardInfoModel.getCardId();
		this.cardlabel = cardInfoModel.getCardLabel();

		Packet packet = new Packet(ProtoIncPB.CMD_BindCardReq);
		packet.setBody(mBindCardReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	
	/**
	 * schoolId is sent as the request's kId, and studentId as both the student id and the context
	 * id.
	 */
	public void getBindCardReqV2(CardInfoModel cardInfoModel, int schoolId, int studentId) {
		HfProtocol.BindCardReq.Builder mBindCardReq = HfProtocol.BindCardReq.newBuilder();
		mBindCardReq.setKId(schoolId);
		mBindCardReq.setUserId(MyUserUtil.getUserId());
		mBindCardReq.setCardid(cardInfoModel.getCardId());
		mBindCardReq.setCardlabel(cardInfoModel.getCardLabel());
		mBindCardReq.setStudentId(studentId);
		mBindCardReq.setContextId(studentId);
		Log.e(TAG, "绑定请求的值是什么" + cardInfoModel.getCardId() + " "
				+ cardInfoModel.getCardLabel() + " " + mBindCardReq.getCardid()
				+ " " + mBindCardReq.getCardlabel() + "studentId===" + studentId + "schoolId====" + schoolId);

		this.cardid = cardInfoModel.getCardId();
		this.cardlabel = cardInfoModel.getCardLabel();

		Packet packet = new Packet(ProtoIncPB.CMD_BindCardReq);
		packet.setBody(mBindCardReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private void getBindCardRes(Event event) {
		PacketEvent getBindCardListEvent = (PacketEvent) event;
		try {
			// Declared final so the failure Runnable can read its error info.
			final HfProtocol.BindCardRes bindCardRes = HfProtocol.BindCardRes.parseFrom(getBindCardListEvent
					.getPacket().getBody());
			Log.e(TAG, "绑定返回是什么" + bindCardRes.getResult());
			if (bindCardRes.getResult()) {
				CardInfoModel cardInfoModel = new CardInfoModel();
				cardInfoModel.setUserId(MyUserUtil.getUserId());  //设置用户ID
				cardInfoModel.setCardId(cardid);
				cardInfoModel.setCardLabel(cardlabel);
				// The stored student id is the context id echoed in the reply.
				cardInfoModel.setStudentId(bindCardRes.getContextId());
				Log.e(TAG, "绑定返回的值是什么 " + cardlabel);
				//向数据库添加一条新增的数据
				cardInfoDao.addCardt(cardInfoModel);

				// BIND_CARD_SUCCESS is dispatched on the handler's own thread; only the message
				// goes through runOnUiThread.
				EventCenter.dispatch(new Event(Source.BIND_CARD_SUCCESS));
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						T.showShort(mcontext, "绑定成功");
					}
				});
				
			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.e(TAG, "绑定失败" + bindCardRes.getErrInfo());
						// The failure message appends the server's error info.
						T.showShort(mcontext, "绑定失败，" + bindCardRes.getErrInfo());
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
