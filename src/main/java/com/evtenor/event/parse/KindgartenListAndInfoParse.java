/*
 * Keeps the local kindergarten table for one area in step with the server and announces the
 * outcome through EventCenter. getKindergartenListReq picks an area and sends a list request that
 * carries the area's saved list mark. The list response then either reports no data or no update,
 * or it saves the new mark, deletes local rows the server no longer lists and stores id-only rows.
 * getKindergartenInfo and getKindergartenListInfo send detail requests, and the detail responses
 * fill in and save each row. The fields mNativeMode, areaCode and lastGartenId are set by the
 * request methods and read by the response parsers, so each response is handled using whatever
 * state the most recent request left behind.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.KindergartenDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KindgartenListAndInfoParse implements EventUpdateListener,SharedPrefConstant{
	private String TAG = getClass().getSimpleName();
	private static KindgartenListAndInfoParse instance;
	private KindergartenDao mKinderDao;
	private AreaDao mAreaDao;
	private CharacterParser characterParser; // 汉字转换成拼音的类
	/**
	 * Id of the final kindergarten in the latest batch of detail requests. Detail responses
	 * compare against it to find the end of the batch. It is zero until a batch sets it.
	 */
	private int lastGartenId;
	/**
	 * The area that incoming responses are filed under. Both request methods can replace it, and
	 * both response parsers read its area code.
	 */
	private AreaModel mNativeMode;
	/**
	 * Set only by getKindergartenListReq. deleteKindgartens uses it to read the local rows that it
	 * compares with the server list.
	 */
	private String areaCode;
	private int kinderCount;

	/**
	 * Creates the single instance lazily. The context is used only on the first call, to obtain
	 * the DAOs; later calls ignore it.
	 */
	public static KindgartenListAndInfoParse getInstance(Context context) {
		if (null == instance) {		
			instance = new KindgartenListAndInfoParse(context);
		}
		return instance;
	}

	/**
	 * Registering for both response commands here is what routes them to update, so no response is
	 * handled before the first getInstance call.
	 */
	private KindgartenListAndInfoParse(Context context) {
		mKinderDao = AppBaseDaoFactory.getKindergartenDao(context);
		mAreaDao = AppBaseDaoFactory.getAreaDao(context);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenListRes, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenInfoRes, this);
		characterParser = CharacterParser.getInstance(); // 初始化汉字转拼音类
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_GetKindergartenListRes:
			parseGetKindergartenListRes(event);
			break;
		case ProtoIncPB.CMD_GetKindergartenInfoRes:
			parseGetKindergartenInfoRes(event);

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 此方法描述的是：地区的列表请求
	 */
	public void getKindergartenListReq(AreaModel model) {
		this.areaCode = model.getAreaCode();
		AreaModel areaModel = mAreaDao.getAreaById(areaCode);
		// The stored area row is preferred only when it has both a code and a name, because that
		// row holds the mark saved by the last list update. Otherwise the caller's model is used
		// as given.
		if (null == areaModel || TextUtils.isEmpty(areaModel.getAreaCode())|| TextUtils.isEmpty(areaModel.getAreaName())) {
			mNativeMode = model;
		} else {
			mNativeMode = areaModel;
		}
		HfProtocol.GetKindergartenListReq.Builder builder = HfProtocol.GetKindergartenListReq.newBuilder();
		// This mark is the value parseGetKindergartenListRes saved through updateAreaKinderMark
		// the last time the list changed.
		builder.setListMark(mNativeMode.getKinderMark());
		Log.e(TAG, "KinderMark()==" + mNativeMode.getKinderMark());
		
		Log.e(TAG, "activity地区列表请求"+mNativeMode.getAreaCode()+" "+(areaModel == null ? null : areaModel.getAreaCode()));
		builder.setAreaCode(mNativeMode.getAreaCode());
		// The request leaves as a PacketEvent. The answer arrives later, through update, as
		// CMD_GetKindergartenListRes.
		Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenListReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	
	/**
	 * Reads local rows only and sends nothing to the server.
	 */
	public List<KindergartenModel> getKinderList(String areaCode){
		return mKinderDao.getKinderList(areaCode) ;
	}

	/**
	 * 此方法描述的是：每个幼儿园的具体信息的请求
	 */
	public void getKindergartenInfo(KindergartenModel model) {
		HfProtocol.GetKindergartenInfoReq.Builder builder = HfProtocol.GetKindergartenInfoReq.newBuilder();
		builder.setKindergartenId(model.getKindergartenId());
		Log.e(TAG, "请求园的mark"+model.getKinderMark());
		// Sends the mark held by the given model. A freshly built model carries
		// KindergartenModel's default mark.
		builder.setMark(model.getKinderMark());
		// mNativeMode changes only when the model carries an area code. Otherwise the response is
		// filed under the area chosen by the previous request.
		if(!TextUtils.isEmpty(model.getAreaCode())){
			mNativeMode = mAreaDao.getAreaById(model.getAreaCode());
			// an area not (yet) in the local table, e.g. a school found by search, keeps its code
			mNativeMode.setAreaCode(model.getAreaCode());
		}
		Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenInfoReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 
	 * 此方法描述的是：幼儿园列表的返回
	 */
	private void parseGetKindergartenListRes(Event event) {
		try {
			// Any failure, whether in the cast or in parsing, ends in the catch block, and no
			// event is dispatched.
			HfProtocol.GetKindergartenListRes res = HfProtocol.GetKindergartenListRes.parseFrom( ((PacketEvent) event).getPacket().getBody());
			Log.e(TAG,"幼儿园列表是否有更新"+res.getIsupdate()+".."+res.getItemListList().size()+"res.getListMark()=="+res.getListMark());
			// An empty list counts as no data only when nothing is stored locally for the area
			// either. An empty list with local rows falls through to the update branch.
			if(res.getItemListCount() == 0 && !mKinderDao.isHaveData(mNativeMode.getAreaCode())){
				EventCenter.dispatch(new Event(Source.KINDERGARDENT_LIST_NO_DATA));
				return ;
			}
				if (res.getIsupdate()) {
				// 更新
				mAreaDao.updateAreaKinderMark(res.getListMark(), res.getAreaCode());
				List<HfProtocol.GetKindergartenListRes.KindergartenItem> dataList = res.getItemListList();
		
				// Stale rows are deleted before the current ids are stored. With an empty server
				// list every local row of the area goes: local ids {3,7} minus an empty set leaves
				// {3,7}, and both are deleted.
				deleteKindgartens(dataList);	
				// Stores only ids and the area code. No detail request is made here.
				checkAndUpdateIdKinderDao(dataList);
				Event event1 = new Event(Source.KINDERGARDENT_LIST_IS_UPDATE);
				EventCenter.dispatch(event1);
			}else

			{
				// 不更新
				Event event2 = new Event(Source.KINDERGARDENT_LIST_NO_UPDATE);
				EventCenter.dispatch(event2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 此方法描述的是：获取园的详细信息，如果本地已经有了，如果mark值不同则更新单个幼儿园并且刷新列表，最后一个园是去广播刷新列表
	 */
	public void parseGetKindergartenInfoRes(Event event) {
		try {
			HfProtocol.GetKindergartenInfoRes res = HfProtocol.GetKindergartenInfoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, res.getIsUpdate()+".."+res.getName()+"园mark"+res.getKinderMark());
			// When isUpdate is false nothing is saved, and only the batch's final id triggers a
			// list refresh.
			if (res.getIsUpdate()) {
				KindergartenModel model = mKinderDao.getKindergartenById(res.getKindergartenId());
				if (model != null) {
					Log.e(TAG, model.getName()+model.getPhone());
				}
				// The stored row is reused only when it has a nonzero id and an area code.
				// Otherwise a new model is built from the response id and the area of mNativeMode.
				if (null==model||  model.getKindergartenId() == 0 || TextUtils.isEmpty(model.getAreaCode())) {
					model = new KindergartenModel();
					model.setHasKindergartenId(res.hasKindergartenId());
					model.setKindergartenId(res.getKindergartenId());
					model.setAreaCode(mNativeMode.getAreaCode());
				
				}
				// The has-flags copy which optional fields were present in the response.
				model.setHasName(res.hasName());
				model.setHasPhone(res.hasPhone());
				model.setHasAddress(res.hasAddress());
				model.setHasLogoUrl(res.hasLogoUri());
				model.setHasDetails(res.hasDetails());
				model.setHasOthers(res.hasOthers());
				model.setHasMark(res.hasKinderMark());
				model.setHasBannerUri(res.hasBannerUri());
				model.setName(res.getName());
				// Sets the sort letter from the name. It returns the same object, so newKM and
				// model are one instance.
				KindergartenModel newKM = chineseToLetter(model);
			
					newKM.setPhone(res.getPhone());
				
					newKM.setAdress(res.getAddress());
			
					newKM.setLogoUri(res.getLogoUri() + "");
				
					newKM.setDetails(res.getDetails());
				
					newKM.setOthers(res.getOthers());
				
					newKM.setKindMark(res.getKinderMark());
				
					newKM.setBannerUri(res.getBannerUri());
					
				// A detail requested from search is handed to listeners without being saved. The
				// flag is then cleared, so the next response is stored normally.
				if (MyUserUtil.isSearchKindergartenInfo()) {
					Event event1 = new Event(Source.SEARCH_KINDERGARTEN_INFO);
					event1.setObject(newKM);
					EventCenter.dispatch(event1);
					MyUserUtil.setSearchKindergartenInfo(false);
				} else {
					// getKindergartenListInfo sets lastGartenId before it sends the final request.
					// With ids [4,9,2], only the response for 2 is saved with true.
					if (newKM.getKindergartenId() == lastGartenId) {
						// 更新完单个，判定最后一个更新完了就刷新列表
						mKinderDao.updateAndAddKinder(newKM, true);
					} else {
						mKinderDao.updateAndAddKinder(newKM, false);
					}
				}
			} else {
				// 幼儿园信息不更新
				if (res.getKindergartenId() == lastGartenId) {

					// The refresh event carries the area code of mNativeMode, so listeners can
					// reload that area's rows.
					Event event2 = new Event(Source.KINDERGARDENT_LIST_REFRESH);
					event2.setObject(mNativeMode.getAreaCode());
					EventCenter.dispatch(event2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此方法描述的是：检查并更新幼儿园列表数据
	 */
	private void checkAndUpdateKinderDao(int count, List<HfProtocol.GetKindergartenListRes.KindergartenItem> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			if(!mKinderDao.isInKinderTable(dataList.get(i).getKindergartenId())){
				KindergartenModel model = new KindergartenModel();
				model.setKindergartenId(dataList.get(i).getKindergartenId());
				model.setAreaCode(mNativeMode.getAreaCode());
				getKindergartenInfo(model);
			}else{
				KindergartenModel model = mKinderDao.getKindergartenById(dataList.get(i).getKindergartenId()) ;
				if(model.getKinderMark() != dataList.get(i).getMark()){
					getKindergartenInfo(model) ; 
				}else{
					Event event = new Event(Source.KINDERGARDENT_LIST_REFRESH);
					event.setObject(areaCode);
    				EventCenter.dispatch(event);
				}
				
			}
			// The final item's id is recorded only after that item's request or refresh has
			// already been dispatched.
			if (i == dataList.size() - 1) {
				lastGartenId = dataList.get(i).getKindergartenId();
			}
		}
	}
	
	/**
	 * Saves each listed id as a row holding only its id and area. Names and other details arrive
	 * later through detail responses.
	 */
	private void checkAndUpdateIdKinderDao(List<HfProtocol.GetKindergartenListRes.KindergartenItem> dataList){
		for(int i  = 0 ;i < dataList.size(); i++){
			KindergartenModel model = new KindergartenModel() ;
			Log.e(TAG, dataList.get(i).getKindergartenId()+"") ;
			model.setHasKindergartenId(true);
			model.setKindergartenId(dataList.get(i).getKindergartenId()) ;
			model.setAreaCode(mNativeMode.getAreaCode()) ;
			mKinderDao.updateAndAddKinder(model, false) ;
		}
	}

	/**
	 * 此方法描述的是：拼音转换
	 */
	private KindergartenModel chineseToLetter(KindergartenModel newKM) {
		// Converts the name to pinyin and sorts by its first letter. Pinyin starting with "b"
		// gives "B", and one starting with a digit gives "#". Empty pinyin leaves the sort letter
		// unchanged.
		String pinyin = characterParser.getSelling(newKM.getName());
		if (!TextUtils.isEmpty(pinyin)) {
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				newKM.setSortLetters(sortString.toUpperCase());
			} else {
				newKM.setSortLetters("#");
			}
		}
		return newKM;
	}

	/**
	 * Deletes local rows of areaCode whose ids the server no longer lists. With local {1,2,5} and
	 * server {2,5,8}, row 1 is deleted; id 8 is added afterwards by checkAndUpdateIdKinderDao.
	 */
	private void deleteKindgartens(List<HfProtocol.GetKindergartenListRes.KindergartenItem> dataList) {
		//把服务器的新数据放里面去
		Set<Integer> serverIds = new HashSet<Integer>() ;
		Set<Integer> localIds = new HashSet<Integer>() ;
		for(HfProtocol.GetKindergartenListRes.KindergartenItem item : dataList){
			serverIds.add(item.getKindergartenId()) ;
		}
		//获取本地设备表数据
		List<KindergartenModel> kinders = mKinderDao.getKinderList(areaCode);
		for(KindergartenModel model: kinders){
			localIds.add(model.getKindergartenId()) ;
		}
		localIds.removeAll(serverIds);
		if(!localIds.isEmpty()){
			Iterator<Integer> it = localIds.iterator() ;
			while(it.hasNext()){
				int id = it.next() ;
				mKinderDao.deleteKindergartenById(id);
			}
		}
		
	}

	/**
	 * lastGartenId is set before the final request is sent, so the final response is recognised.
	 * Each model's area code may switch mNativeMode. An empty list sends nothing and keeps the old
	 * lastGartenId.
	 */
	public void getKindergartenListInfo(List<KindergartenModel> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			KindergartenModel model = dataList.get(i);
			if (i == dataList.size() - 1) {
				lastGartenId = model.getKindergartenId();
			}
			getKindergartenInfo(model);
		}
	}

}
