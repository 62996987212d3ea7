/*
 * Keeps a local city table in step with the server using an incremental mark. getCityListReq sends
 * the highest cityMark stored locally. When the reply says an update is needed, update saves the
 * reply's list mark to shared preferences, deletes local cities missing from the returned list,
 * converts the items to CityModel rows with a pinyin sort letter, and writes them through the
 * CityDao. The DAO and the pinyin parser are static fields set by the constructor, so getInstance
 * must run before any request.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.CityDao;
import com.evtenor.dao.model.CityModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CitySelectParse implements EventUpdateListener,SharedPrefConstant{
	private String TAG = getClass().getSimpleName();
	
	
	
	private static CitySelectParse instance;
	private static CityDao mCityDao;
	//汉字转换成拼音的类
	private static CharacterParser characterParser;
	
	
	private CitySelectParse(Context context) {
		
		mCityDao=AppBaseDaoFactory.getCityDao(context);
		characterParser=CharacterParser.getInstance();
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetCityListRes, this);
	}
	
	public static CitySelectParse getInstance(Context context) {
		if(instance==null){
			instance=new CitySelectParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if(event.getId()==ProtoIncPB.CMD_GetCityListRes){
			try {
				HfProtocol.GetCityListRes res=HfProtocol.GetCityListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				//否需要更新
				if(res.getIsupdate()){
					//更新本地listMark
					SpUtilsPublic.put(HFApplication.getContext(), "cityListMark", res.getListMark());
					Log.e(TAG, "res.getListMark()=="+res.getListMark());
						//得到列表
					 List<HfProtocol.GetCityListRes.CityItem> itemsList = res.getItemsList();
					//删除服务端已经删除的城市数据
					deleteCity(itemsList);
					//更新本地数据库
					List<CityModel> cityList= filledData(itemsList);
					// This runs after deleteCity, so removals happen before new and changed rows
					// are written.
					mCityDao.updateAndAddCity(cityList);
					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private List<CityModel> filledData(List<HfProtocol.GetCityListRes.CityItem> aocityList) {
		List<CityModel> cityList=new ArrayList<CityModel>();
		for (int i=0; i<aocityList.size(); i++) {
			CityModel citymodel=new CityModel();
			HfProtocol.GetCityListRes.CityItem cityItem=aocityList.get(i);
			citymodel.setCityName(cityItem.getCityName());
			citymodel.setCityCode(cityItem.getCityCode());
			citymodel.setCityMark(cityItem.getCityMark());
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(cityItem.getCityName());
			// Only the first character of the pinyin decides the section.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				citymodel.setSortLetters(sortString.toUpperCase());
			} else {
				citymodel.setSortLetters("#");
			}
			
			cityList.add(citymodel);
		}
		return cityList;
	}
	
	/**
	 * 请求
	 */
	public void getCityListReq() {
		HfProtocol.GetCityListReq.Builder builder=HfProtocol.GetCityListReq.newBuilder();
		//本地数据库cityMark最大值
		int listMark=mCityDao.getMaxCityMark();
		Log.e(TAG, "本地listMark"+listMark);
		builder.setListMark(listMark);
		Packet packet=new Packet(ProtoIncPB.CMD_GetCityListReq);
		packet.setBody(builder.build().toByteArray());		
		EventCenter.dispatch(new PacketEvent(packet));		
	}
	/**
	 * 删除服务器已经删除的城市数据
	 * @param itemsList
	 */
	private void deleteCity(List<HfProtocol.GetCityListRes.CityItem> itemsList) {
		Set<String> codeServiceSet = new HashSet<String>();
		Set<String> codeLocalSet = new HashSet<String>();
		for (HfProtocol.GetCityListRes.CityItem cityitem : itemsList) {  
			codeServiceSet.add(cityitem.getCityCode());           
		}
		List<CityModel> cityList= mCityDao.getCityList();
		for (CityModel cityModel : cityList) {
			codeLocalSet.add(cityModel.getCityCode());
			
		}
		//判断本地数据库 的cityCode是否在服务端也存在
		boolean flag= codeLocalSet.removeAll(codeServiceSet);
		// The loop deletes only what is left in codeLocalSet, so an empty set deletes nothing,
		// whatever flag holds.
		if (flag || !codeLocalSet.isEmpty()) {
			for (String cityCode : codeLocalSet) {				
				mCityDao.deleteCityById(cityCode);
			}
		}
	}

	
}
