/*
 * Fetches the subcategories under one top-level activity category for a city and republishes them
 * as CategoryModel lists. getActivitySubCategory sends a GetActivitySubCategoryReq as a
 * PacketEvent through EventCenter. update() handles CMD_GetActivitySubCategoryRes, which the
 * private constructor registers for when getInstance first creates the singleton. Every response
 * that parses dispatches ACTIVITY_SUB_CATEGORY_LIST_RETURN with a non-null list, empty or not, so
 * listeners need no separate no-data event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.CategoryModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类子目录
 */
public class GetActivitySubCategoryParse implements EventUpdateListener {
    private static GetActivitySubCategoryParse instance;
    private String TAG = this.getClass().getSimpleName();

    private GetActivitySubCategoryParse(Context appContext) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivitySubCategoryRes, this);
    }

    /**
     * Only the first call constructs the instance and registers it for responses; later calls
     * return it unchanged.
     */
    public static GetActivitySubCategoryParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetActivitySubCategoryParse(appContext);
        }
        return instance;
    }

    /**
     * 获取活动子分类
     * @param cityName 当前位置
     * @param categoryId 一级目录id
     */
    public void getActivitySubCategory(String cityName, int categoryId){
        HfProtocol.GetActivitySubCategoryReq.Builder request = HfProtocol.GetActivitySubCategoryReq.newBuilder();
        request.setUserId(MyUserUtil.getUserId());
        // cityName and categoryId are both set without checks, so an empty city or a zero id is
        // sent as given.
        request.setCityName(cityName);
        request.setCategoryId(categoryId);
        Packet packet = new Packet(ProtoIncPB.CMD_GetActivitySubCategoryReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetActivitySubCategoryRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.GetActivitySubCategoryRes response = HfProtocol.GetActivitySubCategoryRes.parseFrom(body);
                    Log.e(TAG, "res.getSubCategoryListCount===" + response.getCategoryListCount());
                    // Only the id and the name of each category are kept, in the order the server
                    // sent them.
                    if (response.getCategoryListCount() > 0) {
                        List<CategoryModel> ref_list = new ArrayList<>();
                        for (HfProtocol.GetActivitySubCategoryRes.Category category : response.getCategoryListList()) {
                            CategoryModel model = new CategoryModel();
                            model.setCategoryId(category.getCategoryId());
                            model.setCategoryName(category.getCategoryName());
                            ref_list.add(model);
                        }

                        Event e = new Event(Source.ACTIVITY_SUB_CATEGORY_LIST_RETURN);
                        e.setObject(ref_list);
                        EventCenter.dispatch(e);
                    }else {
                        // An empty list is dispatched as event 10201 with an empty list, so a
                        // listener waiting on 10201 can clear its subcategories.
                        Event e = new Event(Source.ACTIVITY_SUB_CATEGORY_LIST_RETURN);
                        e.setObject(new ArrayList<CategoryModel>());
                        EventCenter.dispatch(e);
                    }
                } catch (Exception e) {
                    // A body that fails to parse dispatches no event, so a listener waiting for
                    // the subcategory list hears nothing.
                    e.printStackTrace();
                }
                break;
        }
    }
}
