/*
 * Keeps the local baby month and photo tables in step with the server, using protobuf request and
 * response packets sent through EventCenter. Public request methods build a protobuf message, wrap
 * it in a Packet and dispatch it as a PacketEvent. Replies come back through update(), which
 * parses the body and reconciles it with the DAOs. Month list replies save month rows and ask for
 * details of unknown cover photos. Month photo replies ask for details of missing or changed
 * photos, photo detail replies save a photo row and fire a UI refresh, and delete replies remove
 * the photo from both tables. getInstance must run before any reply arrives, because only the
 * constructor registers the listeners.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles the six response commands registered in the constructor and dispatches UI events through
 * EventCenter. Only deletePhotoFromPictorialRes posts its UI work with runOnUiThread; the other
 * handlers dispatch on whatever thread delivers the event.
 */
public class BabyMonthAndPhotoParser implements EventUpdateListener,SharedPrefConstant {
    /**
     * Created lazily by getInstance; the context given on the first call is the one every later
     * caller shares.
     */
    private  static   BabyMonthAndPhotoParser instance;
    private BabyMonthDao mMonthDao;
    private BabyPhotoInfoDao mPhotoInfoDao;
    private  Context mContext;
    /**
     * Counts photos in the current month-photos reply whose stored mark equals the server's mark;
     * it is compared with the list size to decide whether the month mark is saved.
     */
    private int monthMarkCount;
    private String TAG = getClass().getSimpleName();

    /**
     * Registering here ties handling to construction: a response that arrives before the first
     * getInstance call reaches no handler of this class.
     */
    private BabyMonthAndPhotoParser(Context context) {
        mContext = context;
        mMonthDao = DaoFactory.getBabyMonthDao(context);
        mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialMonthListRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialPhotoInfoRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialMonthPhotosRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeletePhotoFromPictorialRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetMonthListRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetPhotosByTagRes, this);
    }

    /**
     * Later calls return the existing object and ignore their context argument.
     */
    public static BabyMonthAndPhotoParser getInstance(Context context){
        if(instance==null){
            instance = new BabyMonthAndPhotoParser(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        Log.e(TAG,""+event.getId());
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetPictorialMonthListRes://获取月份列表
                parseGetMonthListRes(event);break;
            case ProtoIncPB.CMD_GetPictorialPhotoInfoRes://获取图片详细信息
                parseGetPhotoInfoRes(event); break;
            case ProtoIncPB.CMD_GetPictorialMonthPhotosRes://获取当月图片id信息
                parserGetPictorialMonthPhotosRes(event);break;
            case ProtoIncPB.CMD_DeletePhotoFromPictorialRes://删除照片
                Log.e(TAG,"CMD_DeletePhotoFromPictorialRes走了吗走了吗走了吗");
                deletePhotoFromPictorialRes(event); break;
            case ProtoIncPB.CMD_BabyBookGetMonthListRes:
                parseBabyBookGetMonthListRes(event);break;
            case ProtoIncPB.CMD_BabyBookGetPhotosByTagRes:
                parserBabyBookGetPhotosByTagRes(event);

        }
    }
    /**
     * 拉取宝宝图册id
     */
    public void babyBookGetMonthList(){
        // The reply arrives as CMD_BabyBookGetMonthListRes and is handled by
        // parseBabyBookGetMonthListRes. The client anchor is always sent as 0.
        HfProtocol.BabyBookGetMonthListReq.Builder builder = HfProtocol.BabyBookGetMonthListReq.newBuilder();
        int picMonthId = (int) SpUtils.get(HFApplication.getContext(), "babyPicMonthList", 0);
        builder.setClientAnchor(0);
        builder.setUserId(MyUserUtil.getUserId());
        Packet p = new Packet(ProtoIncPB.CMD_BabyBookGetMonthListReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }

    /**
     * 解析BabyBook获取月份的id
     *
     */
    private void parseBabyBookGetMonthListRes(Event event) {
        // When the reply has months, local months missing from it are deleted. Each server month
        // is then stored with its anchor as month mark and the new flag set, and BABY_PHOTO_CHANGE
        // fires. When the reply has no months, BABY_BOOK_MONTH_NODATA fires instead.
        Log.e(TAG, "BabyBook对封面图片id进行解析");
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            HfProtocol.BabyBookGetMonthListRes babyBookGetMonthListRes = HfProtocol.BabyBookGetMonthListRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,"parseBabyBookGetMonthListRes=="+babyBookGetMonthListRes.getMonthListList().size()+"getBabyBookMonthListCount()====="+babyBookGetMonthListRes.getMonthListCount());
            if (babyBookGetMonthListRes.getMonthListCount()>0){
                Log.e(TAG, "BabyBook网络有更新");
                List<BabyMonthModel> babyModels = new ArrayList<>();
                Log.e(TAG,babyBookGetMonthListRes.getMonthListList().size()+"BabyBook1111");
                List<BabyMonthModel> monthModelList = mMonthDao.getAllMonthList();
                // A null list from the DAO ends handling with no table change and no UI event.
                if (monthModelList == null) {
                    return;
                }
                if (babyBookGetMonthListRes.getMonthListList().size() == 0) {
                    for (BabyMonthModel monthModel : monthModelList) {
                        mMonthDao.delePhotoMonth(monthModel.getMonth());
                    }

                    Event uiEvent = new Event(Source.BABY_PHOTO_NO_DATA);
                    EventCenter.dispatch(uiEvent);
                } else {
                    // Membership is tested by month number only, because the local list covers all
                    // years. For example, server months [3, 5] against local [3, 4, 5] deletes
                    // month 4.
                    List<Integer> serverMonths = new ArrayList<Integer>();
                    for (HfProtocol.BabyBookGetMonthListRes.Month m : babyBookGetMonthListRes.getMonthListList()) {
                        serverMonths.add(m.getMonth());
                    }
                    for (BabyMonthModel monthModel : monthModelList) {
                        if (!serverMonths.contains(monthModel.getMonth())) {
                            mMonthDao.delePhotoMonth(monthModel.getMonth());
                        }
                    } //服务器里面没有的 就删除本地;
                    for (HfProtocol.BabyBookGetMonthListRes.Month month : babyBookGetMonthListRes.getMonthListList()) {
                        BabyMonthModel babyModel = new BabyMonthModel();
                        babyModel.setMonth(month.getMonth());
                        int coverPhotoId = month.getCoverPhotoId();
                        babyModel.setCoverPhotoId(coverPhotoId);
                        // The detail request is asynchronous. The month row is saved below before
                        // the reply comes back, and parseGetPhotoInfoRes stores the cover photo
                        // later.
                        if (!mPhotoInfoDao.isInPhotoTable(coverPhotoId)) {  //如果图片在本地没有的话就去请求系统
                            getPictorialPhotoInfoReq(coverPhotoId, 0);
                        }
                        Log.e(TAG, "BabyBook里面包含了吗 " + mPhotoInfoDao.isInPhotoTable(coverPhotoId) + " " + coverPhotoId + "月份===" + month.getMonth());
                        babyModel.setYear(month.getYear());
                        // The anchor saved as month mark is what getGetPictorialMonthPhotosReq
                        // later sends for this month.
                        babyModel.setMonthMark(month.getAnchor());
                        babyModel.setNew(true);
                        babyModels.add(babyModel);
                    }
                    mMonthDao.updateAndAddMonth(babyModels);
                    Event uiEvent = new Event(Source.BABY_PHOTO_CHANGE);
                    EventCenter.dispatch(uiEvent);
                }
            }else {
                Event uiEvent = new Event(Source.BABY_BOOK_MONTH_NODATA);
                EventCenter.dispatch(uiEvent);

            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    /**
     * 拉取近一年所有的月份的id
     *
     */
    public void getPictorialMonthListReq(int year) {
        Log.e(TAG, "根据年份,请求封面图片id");
        // The stored list mark, 0 when none was saved, lets the server reply with isUpdate false
        // when nothing changed. parseGetMonthListRes writes that mark back.
        HfProtocol.GetPictorialMonthListReq.Builder builder = HfProtocol.GetPictorialMonthListReq.newBuilder();
        int picMonthId = (int) SpUtils.get(HFApplication.getContext(), "babyPicMonthList", 0);

        builder.setListMark(picMonthId);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setYear(year);
        Log.e(TAG, "getPictorialMonthListReq"+MyUserUtil.getUserId());
        Packet p = new Packet(ProtoIncPB.CMD_GetPictorialMonthListReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }

    /**
     * 解析获取月份的id
     *
     */
    private void parseGetMonthListRes(Event event) {
        Log.e(TAG, "对封面图片id进行解析");
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            HfProtocol.GetPictorialMonthListRes packet = HfProtocol.GetPictorialMonthListRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,packet.getIsUpdate()+"parseGetMonthListRes=="+packet.getMonthListList().size()+"getMonthListCount()====="+packet.getMonthListCount());
            // With isUpdate false nothing is stored and no UI event fires.
            if (packet.getIsUpdate()) {
                Log.e(TAG, "网络有更新");
                List<BabyMonthModel> babyModels = new ArrayList<>();
                // The new list mark is persisted before the DAO lookup, so it is kept even if
                // getMonthList returns null below.
                SpUtils.put(HFApplication.getContext(), "babyPicMonthList", packet.getListMark());
                int year = packet.getYear();
                Log.e(TAG,""+packet.getMonthListList().size());
                // Unlike the baby-book variant, only the reply's year is reconciled, so months of
                // other years are left alone.
                List<BabyMonthModel> monthModelList = mMonthDao.getMonthList(year);
                if (monthModelList == null) {
                    return;
                }
                if (packet.getMonthListList().size() == 0) {
                    for (BabyMonthModel monthModel : monthModelList) {
                        mMonthDao.delePhotoMonth(monthModel.getMonth());
                    }

                    Event uiEvent = new Event(Source.BABY_PHOTO_NO_DATA);
                    EventCenter.dispatch(uiEvent);
                } else {
                    List<Integer> serverMonths = new ArrayList<Integer>();
                    for (HfProtocol.GetPictorialMonthListRes.Month m : packet.getMonthListList()) {
                        serverMonths.add(m.getMonth());
                    }
                    for (BabyMonthModel monthModel : monthModelList) {
                        if (!serverMonths.contains(monthModel.getMonth())) {
                            mMonthDao.delePhotoMonth(monthModel.getMonth());
                        }
                    } //服务器里面没有的删除;
                    for (HfProtocol.GetPictorialMonthListRes.Month month : packet.getMonthListList()) {
                        Log.e(TAG, "这里都有啥 " + month.getCoverPhotoId()+"月份数量"+packet.getMonthListList());
                        BabyMonthModel babyModel = new BabyMonthModel();
                        babyModel.setMonth(month.getMonth());
                        int coverPhotoId = month.getCoverPhotoId();
                        babyModel.setCoverPhotoId(coverPhotoId);
                        if (!mPhotoInfoDao.isInPhotoTable(coverPhotoId)) {  //如果图片在本地没有的话就去请求系统
                            getPictorialPhotoInfoReq(coverPhotoId, 0);
                        }
                        Log.e(TAG, "里面包含了吗 " + mPhotoInfoDao.isInPhotoTable(coverPhotoId) + " " + coverPhotoId + "月份===" + month.getMonth());
                        // The year comes from the reply's top level, not from each month entry.
                        babyModel.setYear(year);
                        babyModel.setNew(true);
                        babyModels.add(babyModel);
                    }
                    mMonthDao.updateAndAddMonth(babyModels);
                    // The reply year is compared with the device's current year in the default
                    // time zone. A match fires BABY_MONTH_LIST; any other year fires
                    // BABY_PHOTO_CHANGE.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                    Date time=new Date();
                    int Nowyear=Integer.valueOf(sdf.format(time));
                    if(Nowyear!=year){
                        Event uiEvent = new Event(Source.BABY_PHOTO_CHANGE);
                        EventCenter.dispatch(uiEvent);

                    }else{
                        Event uiEvent = new Event(Source.BABY_MONTH_LIST);
                        EventCenter.dispatch(uiEvent);
                    }


                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片详细信息
     *
     */
    public void getPictorialPhotoInfoReq(int picId, int picMark) {
        // A mark of 0 is passed for photos with no local row. parserGetPictorialMonthPhotosRes
        // passes the stored mark when the marks differ. The reply is handled by
        // parseGetPhotoInfoRes.
        Log.e(TAG, "根据封面id,请求图片详细信息");
        HfProtocol.GetPictorialPhotoInfoReq.Builder builder = HfProtocol.GetPictorialPhotoInfoReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setPhotoId(picId);
        builder.setPhotoMark(picMark);
        Packet p = new Packet(ProtoIncPB.CMD_GetPictorialPhotoInfoReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }

    /**
     * 解析获取图片信息的事件
     *
     */
    private void parseGetPhotoInfoRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;

        try {
            HfProtocol.GetPictorialPhotoInfoRes packet = HfProtocol.GetPictorialPhotoInfoRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,packet.getIsupdate()+" 图片详细 +parseGetPhotoInfoRes" +packet.getPhotoId()+"时间"+packet.getPhotoTime()+"详情----"+packet.getComment());
            // With isupdate false the stored row stays as it is and no refresh event fires.
            if (!packet.getIsupdate()) {
                return;
            }
            BabyPhotoInfoModel babyPhotoInfoModel = null;
            // An existing row is reused, so fields not set below keep their stored values.
            if (mPhotoInfoDao.isInPhotoTable(packet.getPhotoId())) {
                babyPhotoInfoModel = mPhotoInfoDao.getPhotoInfoById(packet.getPhotoId());
            } else {
                babyPhotoInfoModel = new BabyPhotoInfoModel();
            }
            babyPhotoInfoModel.setPhotoId(packet.getPhotoId());
            babyPhotoInfoModel.setComment(packet.getComment());
            babyPhotoInfoModel.setMark(packet.getPhotoMark());
            babyPhotoInfoModel.setPhotoHeight(packet.getPhotoHeight());
            babyPhotoInfoModel.setPhotoWidth(packet.getPhotoWidth());
            // Server time is in seconds and is stored in milliseconds; for example, 1,500,000,000
            // becomes 1,500,000,000,000.
            babyPhotoInfoModel.setPhotoTime(packet.getPhotoTime() * 1000l);
            babyPhotoInfoModel.setRead(false);
            // Year and month are derived from the photo time, not sent by the server. The month is
            // HFTimeUtil.getMonth plus one, so a result of 0 is stored as 1; getPhotoListByDate
            // later looks photos up by these values.
            babyPhotoInfoModel.setMonth(HFTimeUtil.getMonth(babyPhotoInfoModel.getPhotoTime()) + 1);
            babyPhotoInfoModel.setYear(HFTimeUtil.getYear(babyPhotoInfoModel.getPhotoTime()));
            // Rows saved in SUCCESS state can be removed by parserGetPictorialMonthPhotosRes once
            // the server stops listing them.
            babyPhotoInfoModel.setPhotState(PhotoState.SUCCESS.value());
            babyPhotoInfoModel.setTipCnt(packet.getTipCnt());
            mPhotoInfoDao.updateAndAddPhoto(babyPhotoInfoModel);
            Log.e(TAG,"加入到数据库"+mPhotoInfoDao.updateAndAddPhoto(babyPhotoInfoModel));
            // The event carries the saved model, so listeners can update a single photo without
            // reloading the month.
            Event uiEvent = new Event(Source.BABY_MONTH_PHOTO_REFRESH);
            uiEvent.setObject(babyPhotoInfoModel);
            EventCenter.dispatch(uiEvent);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求服务器,获取当前标签下图片
     *
     */
    public void babyBookGetPhotosByTagReq(int tagId ,List<BabyPhotoInfoModel> models) {
        Log.e(TAG, "请求服务器,获取当前标签下图片");
        HfProtocol.BabyBookGetPhotosByTagReq.Builder builder = HfProtocol.BabyBookGetPhotosByTagReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());

        builder.setTagId(tagId);
        // Paging continues from the last photo the caller already holds, 0 when its list is empty.
        // For example, after 15 photos ending with id 812, the next request asks for up to 15
        // photos from id 812.
        int picId = models.size() == 0 ? 0 : models.get(models.size()-1).getPhotoId();
        int clientAnchor = 0;
        builder.setFromPhotoId(picId);
        builder.setClientAnchor(clientAnchor);
        int pageSize = 15;
        builder.setPageSize(pageSize);
        Packet p = new Packet(ProtoIncPB.CMD_BabyBookGetPhotosByTagReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }
    /**
     * 解析当前标签下图片
     *
     */
    private void parserBabyBookGetPhotosByTagRes(Event event){
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            HfProtocol.BabyBookGetPhotosByTagRes packet = HfProtocol.BabyBookGetPhotosByTagRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,"parserBabyBookGetPhotosByTagRes，res.getPhotoListCount()==="+packet.getPhotoListCount());
            // Only ids come back. Each id triggers its own detail request, and the photos reach
            // the UI one by one as BABY_MONTH_PHOTO_REFRESH events. An empty page fires
            // BABYBOOK_PHOTO_TAG_NODATA.
            if (packet.getPhotoListCount() > 0) {
                for (HfProtocol.BabyBookGetPhotosByTagRes.Photo photo : packet.getPhotoListList()) {
                    getPictorialPhotoInfoReq(photo.getPhotoId(), 0);
                }
            } else {
                Event uiEvent = new Event(Source.BABYBOOK_PHOTO_TAG_NODATA);
                EventCenter.dispatch(uiEvent);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    /**
     * 请求服务器,获取当月图片
     *
     */
    public void getGetPictorialMonthPhotosReq(BabyMonthModel monthModel) {
        Log.e(TAG, "请求服务器,获取当月图片");
        // The match counter is reset here and for each response. The month mark is written only
        // once the matches counted in one response reach the size of its photo list.
        monthMarkCount = 0;
        HfProtocol.GetPictorialMonthPhotosReq.Builder builder = HfProtocol.GetPictorialMonthPhotosReq.newBuilder();
        builder.setMonth(monthModel.getMonth());
        builder.setYear(monthModel.getYear());
        Log.e(TAG, "MonthMark" + monthModel.getMonthMark());
        // Sending the month's saved mark lets the server answer with isUpdate false when the month
        // is unchanged.
        builder.setMonthMark(monthModel.getMonthMark());
        builder.setUserId(MyUserUtil.getUserId());
        Packet p = new Packet(ProtoIncPB.CMD_GetPictorialMonthPhotosReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    }

    /**
     * 解析获取当月图片id
     *
     */
    private void parserGetPictorialMonthPhotosRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            HfProtocol.GetPictorialMonthPhotosRes packet = HfProtocol.GetPictorialMonthPhotosRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,packet.getIsUpdate()+"GetPictorialMonthPhotosRes"+packet.getPhotoListList().size()+" 月 "+packet.getMonth()+" 年 "+packet.getYear()+" ListMark "+packet.getListMark());
            // With isUpdate false the local photos of that month are left as they are.
            if (!packet.getIsUpdate()) {
                return;
            }
            Log.e(TAG, "服务器有新的更新");
            List<HfProtocol.GetPictorialMonthPhotosRes.Photo> monthPhotoIdList = packet.getPhotoListList();
            //获取年月后,查询本地,查看是否有符合条件的照片
            int year = packet.getYear();
            int month = packet.getMonth();
            // These are the local rows for the reply's year and month, matched against the month
            // and year stored by parseGetPhotoInfoRes.
            List<BabyPhotoInfoModel> photoInfoModelList = mPhotoInfoDao.getPhotoListByDate(year, month);
            // An empty server list deletes every local row of the month, whatever its PhotoState.
            if (monthPhotoIdList.size() == 0) {
                Log.e(TAG, "服务器有新的更新lele" + monthPhotoIdList.size());
                for (BabyPhotoInfoModel infoModel : photoInfoModelList) {
                    mPhotoInfoDao.delePhotoId(infoModel.getPhotoId());
                }
            } else {
                List<Integer> tempList = new ArrayList<Integer>(); //记录从服务器获取到的图片
                for (HfProtocol.GetPictorialMonthPhotosRes.Photo photo : monthPhotoIdList) {
                    tempList.add(photo.getPhotoId());
                }
                for (BabyPhotoInfoModel infoModel : photoInfoModelList) {
                    //遍历本地数据库,删除本地有而服务器上没有的图片
                    if (!tempList.contains(infoModel.getPhotoId()) && infoModel.getPhotState()==PhotoState.SUCCESS.value()) {
                        mPhotoInfoDao.delePhotoId(infoModel.getPhotoId());
                    }
                } //服务器里面没有的删除;
                monthMarkCount = 0;
                // Photos with no local row get a detail request with mark 0, and photos whose mark
                // differs get one with the stored mark. Photos whose mark matches are counted.
                for (HfProtocol.GetPictorialMonthPhotosRes.Photo photo : monthPhotoIdList) {
                    BabyPhotoInfoModel photoInfoModel = mPhotoInfoDao.getPhotoInfoById(photo.getPhotoId());
                    if(photoInfoModel==null){
                        Log.e(TAG,"model為空"+photoInfoModel);
                        getPictorialPhotoInfoReq(photo.getPhotoId(), 0);
                    }else {
                        Log.e(TAG,photoInfoModel.getMark()+"photo.getPhotoMark"+photo.getPhotoMark());
                        if (photoInfoModel.getMark() == photo.getPhotoMark()) {
                            monthMarkCount++;
                            //如果所有照片的标记都相符,就更新月份标记
                            if (monthMarkCount == monthPhotoIdList.size()) {
                                // The model carries only year and month; the value written as mark
                                // is chosen inside updateMonthMark.
                                BabyMonthModel monthModel = new BabyMonthModel();
                                monthModel.setYear(year);
                                monthModel.setMonth(month);
                                mMonthDao.updateMonthMark(monthModel);
                                return;
                            } //如果相符就不再查了
                        } else { //如果照片标记与记录不相符,就去查详细信息
                            getPictorialPhotoInfoReq(photo.getPhotoId(), photoInfoModel.getMark());
                        }
                    }


                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发删除某一图片
     *
     */
    public void deletePhotoFromPictorialReq(int photoId){
        HfProtocol.DeletePhotoFromPictorialReq.Builder builder = HfProtocol.DeletePhotoFromPictorialReq.newBuilder();
        // The id is sent both as photo uri and as context id; the reply handler reads the context
        // id back as the id of the photo to delete.
        builder.setPhotoUri(photoId);
        builder.setUserid(MyUserUtil.getUserId());
        builder.setContextid(photoId);
        Log.e(TAG,"photoId？"+photoId);
        Packet p = new Packet(ProtoIncPB.CMD_DeletePhotoFromPictorialReq);
        p.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(p));
    };
    /**
     * 解析删除某一张图片
     *
     */
    public void deletePhotoFromPictorialRes(Event event){
        PacketEvent packetEvent = (PacketEvent) event;
        try {
            final HfProtocol.DeletePhotoFromPictorialRes delPhoRes = HfProtocol.DeletePhotoFromPictorialRes.parseFrom(packetEvent.getPacket().getBody());

            Log.e(TAG, "回来没？" + delPhoRes.getResult() + "photoId:"+delPhoRes.getContextid());
            // On success the id is removed from the photo table and the month table before
            // BABY_PHOTO_DELETE is posted to the UI thread with that id.
            if (delPhoRes.getResult()) {

                mPhotoInfoDao.delePhotoId(delPhoRes.getContextid());
                mMonthDao.delePhotoId(delPhoRes.getContextid());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Event uiEvent = new Event(Source.BABY_PHOTO_DELETE);
                        uiEvent.setObject(delPhoRes.getContextid());
                        EventCenter.dispatch(uiEvent);
                    }
                });
            } else {
                // On failure nothing is deleted; only a short toast is posted to the UI thread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(mContext, "删除失败,请重新删除");
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
