/*
 * Turns the server's course-list response into channel and course models, and builds paged
 * requests for that list. The constructor registers the singleton with EventCenter for
 * CMD_MCGetListRes, so getInstance must be called before responses can be handled. update parses
 * the body, copies each channel and its courses into HomeClassChannelModel objects, and dispatches
 * them as a refresh or a load-more event. getHomeClassList picks the context id and start id from
 * the refresh flag and the channels already loaded, then dispatches the request as a PacketEvent.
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
import com.evtenor.model.HomeClassChannelModel;
import com.evtenor.model.HomeClassCourseModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程
 *
 */
public class MCGetListParse implements EventUpdateListener {
    private static MCGetListParse instance;

    private MCGetListParse(Context context) {

        // Registering here ties the subscription to the first getInstance call; later calls return
        // the same object without registering again.
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCGetListRes, this);
    }

    private String TAG = getClass().getSimpleName();

    public static MCGetListParse getInstance(Context context) {
        if (instance == null) {
            instance = new MCGetListParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_MCGetListRes:
                try {
                    // The event is cast to PacketEvent and its body parsed as MCGetListRes. A
                    // wrong event type or a malformed body throws into the catch below, so no
                    // event is dispatched in that case.
                    HfProtocol.MCGetListRes pkt = HfProtocol.MCGetListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    // Empty responses are handled in the else branch, so listeners of the two
                    // return events always receive a non-empty list.
                    if (pkt.getChannelListCount() > 0) {
                        List<HomeClassChannelModel> homeClassModelList = new ArrayList<>();
                        for (HfProtocol.MCGetListRes.Channel resModel : pkt.getChannelListList()) {
                            HomeClassChannelModel homeClassChannelModel = new HomeClassChannelModel();
                            List<HomeClassCourseModel> courseModles = new ArrayList<>();
                            Log.e(TAG, "res.getContextid()===" + pkt.getContextid() + "ChannelId()===" + resModel.getChannelId() + "ChannelName()===" + resModel.getChannelName());
                            homeClassChannelModel.setChannelId(resModel.getChannelId());
                            homeClassChannelModel.setChannelDesc(resModel.getChannelDesc());
                            homeClassChannelModel.setChannelLogo(resModel.getChannelLogo());
                            homeClassChannelModel.setChannelName(resModel.getChannelName());
                            homeClassChannelModel.setChannelRanking(resModel.getChannelRanking());
                            // A fresh course list is built for each channel, copying every course
                            // field in server order, including flags and the tag list.
                            for (HfProtocol.MCGetListRes.Course courseModel : resModel.getCourseListList()) {
                                Log.e(TAG, "CourseTitle()===" + courseModel.getCourseTitle() + "CourseDesc()===" + courseModel.getCourseDesc() + "CourseLogo()===" + courseModel.getCourseLogo() + "CourseFlags()===" + courseModel.getFlags() + "model.getCourseUrl()" + courseModel.getCourseUrl());
                                HomeClassCourseModel modle = new HomeClassCourseModel();
                                modle.setCourseId(courseModel.getCourseId());
                                modle.setCourseLogo(courseModel.getCourseLogo());
                                modle.setCourseTitle(courseModel.getCourseTitle());
                                modle.setCourseDesc(courseModel.getCourseDesc());
                                modle.setCourseRanking(courseModel.getCourseRanking());
                                modle.setPlays(courseModel.getPlays());
                                modle.setFee(courseModel.getFee());
                                modle.setFlags(courseModel.getFlags());
                                modle.setTeacherName(courseModel.getTeacherName());
                                modle.setTeacherDesc(courseModel.getTeacherDesc());
                                modle.setTags(courseModel.getTagListList());
                                modle.setCourseUrl(courseModel.getCourseUrl());
                                courseModles.add(modle);
                            }
                            homeClassChannelModel.setCourses(courseModles);
                            homeClassModelList.add(homeClassChannelModel);
                        }
                        // context id 1 marks a refresh, anything else a next page
                        Event e = null;
                        // The value 1 is what getHomeClassList sets for a refresh; any other
                        // value, such as the 2 it sets for load more, yields the load-more event.
                        if (pkt.getContextid() == 1) {
                            e = new Event(Source.HOME_CLASS_LIST_RETURN_REFRESH);
                        } else {
                            e = new Event(Source.HOME_CLASS_LIST_RETURN_LOADMORE);
                        }
                        e.setObject(homeClassModelList);
                        EventCenter.dispatch(e);
                    } else {
                        // With no channels, only a refresh reports emptiness; an empty load-more
                        // response dispatches nothing, so listeners get no signal that paging has
                        // ended.
                        if (pkt.getContextid() == 1) {
                            EventCenter.dispatch(new Event(Source.HOME_CLASS_LIST_RETURN_REFRESH_NODATA));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    /**
     * Builds and dispatches one list request with a page size of eight. eventList must be non-null
     * even on refresh, because its size is logged first; x is only logged. Example: load more with
     * three loaded channels whose last id is 42 sends context id 2 and fromItemId 42. A refresh
     * sends context id 1 and fromItemId 0.
     */
    public void getHomeClassList(List<HomeClassChannelModel> eventList, boolean isRefresh, int categoryId, int subCategoryId, int tagId, String key, int x) {
        Log.e(TAG, "x=========" + x + "isRefresh===" + isRefresh + "categoryId===" + categoryId + "subCategoryId===" + subCategoryId + "tagId===" + tagId + "key===" + key + "eventList.size===" + eventList.size());
        HfProtocol.MCGetListReq.Builder builder = HfProtocol.MCGetListReq.newBuilder();
        if (isRefresh) {
            builder.setContextid(1);
        } else {
            builder.setContextid(2);
        }
        builder.setUserId(MyUserUtil.getUserId());
        // next page starts after the last loaded channel
        int id;
        if (isRefresh) {
            id = 0;
        } else {
            // Load more with nothing loaded falls back to 0, the same start id as a refresh.
            if (eventList.size() == 0) {
                id = 0;
            } else {
                id = eventList.get(eventList.size() - 1).getChannelId();
            }
        }
        // A category or tag id of 0, or a null or empty key, leaves that field unset, while
        // subCategoryId is set even when it is 0.
        if (categoryId != 0) {
            builder.setCategoryId(categoryId);
        }
            builder.setSubCategoryId(subCategoryId);
        if (tagId != 0) {
            builder.setTagId(tagId);
        }
        if (!TextUtils.isEmpty(key)) {
            builder.setKey(key);
        }
        builder.setFromItemId(id);
        builder.setPageSize(8);
        Packet pkt = new Packet(ProtoIncPB.CMD_MCGetListReq);
        pkt.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(pkt));
    }
}
