/*
 * Keeps the locally stored attendance-card list in step with the server. getKqCardListReq sends a
 * request that carries the highest stored anchor. The response comes back through the event center
 * to update, which parses it, replaces the stored cards, hands the schools to the school DAO and
 * dispatches the result. The single instance registers as listener for the response command when
 * it is first built, so getInstance must run before any response can be handled. Both DAOs are
 * taken once from the context given to that first call.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.KqCardSchoolDao;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.dao.model.KqCardSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: GetKqCardListParse 
 * @Description: 获取考勤卡列表
 */
public class GetKqCardListParse implements EventUpdateListener,SharedPrefConstant {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Created lazily by getInstance; later calls reuse it and ignore their context argument.
	 */
	private static GetKqCardListParse instance;
	private KqCardSchoolDao mKqCardSchoolDao;
	private CardInfoDao mCardInfoDao;
	
	private GetKqCardListParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKqCardListRes, this);
		mKqCardSchoolDao=DaoFactory.getKqCardSchoolDao(context);
		mCardInfoDao=DaoFactory.getCardInfoDao(context);
	}

	public static GetKqCardListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetKqCardListParse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		// update receives generic events, so it checks the command id and handles only the
		// card-list response.
		if (event.getId() == ProtoIncPB.CMD_GetKqCardListRes) {
			parseGetKqCardListRes(event);
		}
	}

	// 处理获取考勤卡列表信息响应
	private void parseGetKqCardListRes(Event event) {			
		try {
			// The cast expects every event with this id to be a PacketEvent; a failed cast or a
			// protobuf parse error falls to the catch below and nothing is dispatched.
			PacketEvent pe = (PacketEvent) event;
			Packet pk = pe.getPacket();
			byte[] bodyBytes = pk.getBody();
			HfProtocol.GetKqCardListRes res=HfProtocol.GetKqCardListRes.parseFrom(bodyBytes);
			// No-data is reported only when the response is empty and nothing is stored locally.
			// An empty response while schools are stored takes the else branch, which clears all
			// cards and dispatches an empty list.
			if(res.getSchoolListCount()==0&&mKqCardSchoolDao.getSchoolList().size()==0){
				EventCenter.dispatch(new Event(Source.KQ_CARD_NO_DATA));
			}else{
				// Every stored card is deleted before the response is re-inserted, so any card
				// missing from the response disappears locally.
				mCardInfoDao.deleteAllCard();
				List<KqCardSchoolModel> schoolList=new ArrayList<KqCardSchoolModel>();
				for(HfProtocol.GetKqCardListRes.School school : res.getSchoolListList()){
					Log.e(TAG, "school.getSchoolId()==="+school.getSchoolId()+"school.getSchoolName()==="+school.getSchoolName()+"school.getSchoolIcon()==="+
							school.getSchoolIcon() +"school.getAnchor()==="+school.getAnchor()+"school.getAction()==="+school.getAction());
					KqCardSchoolModel schoolInfo=new KqCardSchoolModel();
					schoolInfo.setSchoolIcon(school.getSchoolIcon());
					schoolInfo.setSchoolId(school.getSchoolId());
					schoolInfo.setSchoolName(school.getSchoolName());
					schoolInfo.setAnchor(school.getAnchor());
					schoolInfo.setAction(school.getAction());
					if(school.getCardlistCount()!=0){
						List<CardInfoModel> cardList=new ArrayList<CardInfoModel>();
						for(HfProtocol.GetKqCardListRes.CardInfo cardInfo:school.getCardlistList()){
							CardInfoModel card=new CardInfoModel();
							card.setCardId(cardInfo.getCardId());
							card.setCardLabel(cardInfo.getCardLabel());
							// Each card takes the id of the school entry it is nested under in the
							// response.
							card.setSchoolId(school.getSchoolId());
							Log.e(TAG, "cardInfo.getCardid()==="+cardInfo.getCardId()+"cardInfo.getCardLabel()==="+cardInfo.getCardLabel());
							cardList.add(card);
							// Cards are written one at a time as they are read, before the schools
							// are stored after the loop.
							mCardInfoDao.addCardt(card);
						}
					}
					schoolList.add(schoolInfo);
				}
				mKqCardSchoolDao.addSchool2Dao(schoolList);
				// Listeners receive the newly built school models, in response order.
				Event event1=new Event(Source.KQ_CARD_DATA_UPDATE);
				event1.setObject(schoolList);
				EventCenter.dispatch(event1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取考勤卡列表信息请求
	public void getKqCardListReq(){			
		HfProtocol.GetKqCardListReq.Builder req = HfProtocol.GetKqCardListReq.newBuilder();
		req.setUserId(MyUserUtil.getUserId());
		// The highest stored anchor goes with the request, so the reply depends on what earlier
		// responses saved.
		req.setAnchor(mKqCardSchoolDao.getMaxAnchor());
		Packet packet = new Packet(ProtoIncPB.CMD_GetKqCardListReq);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
