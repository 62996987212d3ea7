/*
 * Requests one page of activities at a time and turns each matching response into a list of
 * SocialClassroomModel published through EventCenter. getActivityList encodes the filters into a
 * GetActivityListReq, wraps it in a Packet and dispatches it as a PacketEvent. update() handles
 * CMD_GetActivityListRes events, which the private constructor registers for when getInstance
 * first creates the singleton. The request's context id (1 for reload, 2 for the next page) and
 * the response's context id pick which event carries the result. A next-page request anchors on
 * the last activity id already in the caller's list.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassroomModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetActivityListParse implements EventUpdateListener {
    /**
     * Single shared instance, created lazily by getInstance and kept for the rest of the process.
     */
    private static GetActivityListParse instance;
    private String TAG = this.getClass().getSimpleName();

    /**
     * Registers this object for CMD_GetActivityListRes so that update() receives the responses.
     * Because the constructor is private, the registration only happens through getInstance.
     */
    private GetActivityListParse(Context appContext) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityListRes, this);
    }

    public static GetActivityListParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetActivityListParse(appContext);
        }
        return instance;
    }

    /**
     * socialClassroomList is only read, to find the paging anchor, and it must be non-null because
     * its size is logged and tested. A zero areaId, categoryId, beginTime or endTime, or an empty
     * city or keyWord, leaves that field unset, while subCategoryId is always sent, even when it
     * is zero.
     */
    public void getActivityList(List<SocialClassroomModel> socialClassroomList, boolean isPull, String city, int areaId, int categoryId, int subCategoryId,
                                int beginTime, int endTime, String keyWord, int ranking) {
        Log.e(TAG,"x=========" + ranking +"isRefresh===" + isPull +
                "city===" + city +"areaId===" + areaId +"categoryId===" +categoryId
                +"subCategoryId===" +subCategoryId  +"startTime===" +beginTime
        +"endTime===" +endTime +"key===" +keyWord +"eventList.size===" +socialClassroomList.size());
        HfProtocol.GetActivityListReq.Builder request = HfProtocol.GetActivityListReq.newBuilder();
        // Context id 1 asks for a fresh first page and 2 asks for the next page; update() later
        // reads the response's context id to choose the event.
        if (isPull) {
            request.setContextid(1);//重新拉取
        } else {
            request.setContextid(2);//上拉
        }
        request.setUserId(MyUserUtil.getUserId());
        int fromActivityId = 0;
        // Only a next-page request with a non-empty list anchors on the last item. For example, if
        // the last item has activity id 57, fromActivityId is 57; a reload or an empty list sends
        // 0.
        if (!isPull && socialClassroomList.size() != 0){
            fromActivityId = socialClassroomList.get(socialClassroomList.size() - 1).getActivityId();
        }
        if(!TextUtils.isEmpty(city)){
            request.setCity(city);
        }
        if(areaId != 0){
            request.setAreaId(areaId);
        }
        if (categoryId != 0){
            request.setCategoryId(categoryId);
        }
        request.setSubCategoryId(subCategoryId);

        if (beginTime != 0){
            request.setFromTime(beginTime);
        }
        if (endTime != 0){
            request.setEndTime(endTime);
        }
        if (!TextUtils.isEmpty(keyWord)){
            request.setKey(keyWord);
        }
        request.setFromActivityId(fromActivityId);
        // Every request asks for pages of 8 activities.
        request.setPageSize(8);
        Packet packet = new Packet(ProtoIncPB.CMD_GetActivityListReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetActivityListRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.GetActivityListRes response = HfProtocol.GetActivityListRes.parseFrom(body);
                    // An empty next-page response dispatches nothing at all, while an empty
                    // response with context id 1 dispatches the no-data event.
                    if(response.getActivityListCount() > 0){
                        List<SocialClassroomModel> socialClassroomList = new ArrayList<>();
                        for (HfProtocol.GetActivityListRes.Activity activity:response.getActivityListList()) {
                            SocialClassroomModel tmpmsiCache = new SocialClassroomModel();
                            tmpmsiCache.setActivityId(activity.getActivityId());
                            tmpmsiCache.setBannerId(activity.getBannerId());
                            tmpmsiCache.setTitle(activity.getTitle());
                            tmpmsiCache.setDesc(activity.getDesc());
                            tmpmsiCache.setRanking(activity.getRanking());
                            tmpmsiCache.setSponsorId(activity.getSponsorId());
                            tmpmsiCache.setSponsorName(activity.getSponsorName());
                            tmpmsiCache.setJoinedCount(activity.getJoinedCount());
                            tmpmsiCache.setTotalCount(activity.getTotalCount());
                            tmpmsiCache.setFeeList(activity.getFeeListList());
                            for (int i:activity.getFeeListList()) {
                                Log.e(TAG,"i=======" + i);
                            }



                            // Tag labels are flattened into plain strings for setTagList, while
                            // setTagsList keeps the full tag messages. An activity without tags
                            // gets an empty list rather than null.
                            List<String> stringList = new ArrayList<>();
                            if (activity.getTagListCount() > 0){
                                for (int i = 0; i < activity.getTagListCount(); i++) {
                                    stringList.add(activity.getTagList(i).getTagLabel());
                                }
                            }
                            tmpmsiCache.setTagList(stringList);
                            tmpmsiCache.setTagsList(activity.getTagListList());
                            socialClassroomList.add(tmpmsiCache);
                        }


                        Event e = null;
                        // Any context id other than 1 is routed as a next-page result.
                        if(response.getContextid() == 1){
                            e = new Event(Source.ACTIVITY_LIST_RETURN_REFRESH);
                        }else {
                            e = new Event(Source.ACTIVITY_LIST_RETURN_LOADMORE);
                        }
                        e.setObject(socialClassroomList);
                        EventCenter.dispatch(e);
                    }else {
                        if(response.getContextid() == 1){
                            Event e = new Event(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA);
                            EventCenter.dispatch(e);
                        }
                    }
                } catch (Exception e) {
                    // A malformed body, or an event that is not a PacketEvent, ends here: the
                    // stack trace is printed and no event is dispatched.
                    e.printStackTrace();
                }
                break;
        }
    }

}
