/*
 * Keeps the locally stored area list in step with the server for a city. getAreaListReq sends a
 * GetAreaListReq with list mark 0; the reply arrives in update through the CMD_GetAreaListRes
 * registration. When the reply says there is an update, update stores the new list mark on the
 * city record, deletes every local area, converts the received items into AreaModel rows with a
 * sort letter, and saves them. Otherwise it only dispatches AREA_LIST_REFRESH. The DAOs and
 * character parser are static fields set in the constructor, so getInstance must run before any
 * reply is handled.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.CityDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description : 选择区域
 */

public class AreaSelectParse implements EventUpdateListener, SharedPrefConstant {

    private static AreaSelectParse instance;
    /**
     * Static, but assigned only when the singleton is constructed; until then they are null.
     */
    private static AreaDao mAreaDao;
    private static CityDao mCityDao;
    private static CharacterParser characterParser;
    private String TAG = getClass().getSimpleName();

    private AreaSelectParse(Context context) {

        mAreaDao = AppBaseDaoFactory.getAreaDao(context);
        mCityDao = AppBaseDaoFactory.getCityDao(context);
        characterParser = CharacterParser.getInstance();
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAreaListRes, this);
    }

    public static AreaSelectParse getInstance(Context context) {
        if (instance == null) {
            instance = new AreaSelectParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        if (event.getId() == ProtoIncPB.CMD_GetAreaListRes) {
            try {

                PacketEvent pEvent = (PacketEvent) event;
                HfProtocol.GetAreaListRes res = HfProtocol.GetAreaListRes.parseFrom(pEvent.getPacket().getBody());
                boolean isupdate = res.getIsupdate(); //是否更新
                // On the update path no AREA_LIST_REFRESH is dispatched by this method; only the
                // no-update path sends it.
                if (isupdate) {
                    Log.e(TAG, "res.getListMark()==" + res.getListMark());
                    // The mark is saved before the areas are replaced; if a later step throws, the
                    // catch only prints the trace, so the new mark can be stored while the area
                    // table is partly replaced.
                    mCityDao.updateCityMark(res.getListMark(), res.getAppId());// 更新listMark

                    List<HfProtocol.GetAreaListRes.AreaItem> areaList = res.getItemsList();    // 服务器更新的区域
                    // Removes every locally stored area, not only those in the received list, so
                    // after saving, the table holds exactly the server's items.
                    deleteArea(areaList);
                    List<AreaModel> areaModelList = filledData(areaList); // 处理后 服务器更新的区域
                    mAreaDao.updateAndAddArea(areaModelList);                        //服务器更新的区域保存到数据库

                } else {

                    EventCenter.dispatch(new Event(Source.AREA_LIST_REFRESH));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 首字母的处理
     *
     * @param areaList
     * @return
     */
    private List<AreaModel> filledData(List<HfProtocol.GetAreaListRes.AreaItem> areaList) {

        List<AreaModel> areaModelList = new ArrayList<AreaModel>();

        for (int i = 0; i < areaList.size(); i++) {

            AreaModel areaModel = new AreaModel();
            HfProtocol.GetAreaListRes.AreaItem areaItem = areaList.get(i);
            areaModel.setAreaName(areaItem.getAreaName());
            areaModel.setAreaCode(areaItem.getAreaCode());

            areaModel.setKinderMark(areaItem.getAreaMark());
            // The sort letter is the first character of the spelling, uppercased. A spelling
            // starting with "b" gives "B", while an empty spelling or one starting with a digit
            // gives "#", because only A to Z pass the match below.
            String pinyin = characterParser.getSelling(areaItem.getAreaName());
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

            if (sortString.matches("[A-Z]")) {
                areaModel.setSortLetters(sortString.toUpperCase());
            } else {
                areaModel.setSortLetters("#");
            }
            areaModelList.add(areaModel);

        }

        return areaModelList;
    }

    /**
     * 请求 区域列表的更新
     * @param cityCode
     */
    public void getAreaListReq(String cityCode) {
        HfProtocol.GetAreaListReq.Builder builder = HfProtocol.GetAreaListReq.newBuilder();
        Log.e(TAG, "cityCode==" + cityCode);
        builder.setAppId(cityCode);
        Log.e(TAG,"本地listMark0请求的cityCode"+cityCode);
        // Mark 0 is always sent, regardless of what mark is stored locally.
        builder.setListMark(0);
        Packet packet = new Packet(ProtoIncPB.CMD_GetAreaListReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 删除本地已有的全部区域
     *
     * @param areaList
     */
    private void deleteArea(List<HfProtocol.GetAreaListRes.AreaItem> areaList) {

        // Area codes go into a set, so a code stored twice locally is deleted only once.
        Set<String> localSet = new HashSet<String>();
        List<AreaModel> mKingderList = mAreaDao.getAreaList();

        for (AreaModel ModelLocalK : mKingderList) {
            localSet.add(ModelLocalK.getAreaCode());
        }
        for (String localKModel : localSet) {
            mAreaDao.deleteAreaById(localKModel);
            Log.e(TAG, "删了吗----" + localKModel);
        }
    }

}
