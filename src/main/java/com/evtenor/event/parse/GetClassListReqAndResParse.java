/*
 * Keeps the stored class list in step with the server by means of a list mark saved in shared
 * preferences. getClassListReq sends that mark together with the user and school ids. If the
 * response is flagged as updated, the handler saves the new mark, clears the class table and
 * stores every returned class. It then sorts the classes by name, puts a fixed entry with class id
 * 0 first, and records the current class id in MyUserUtil and the user table. Finally it
 * dispatches a class-name-change event. A response without the update flag changes nothing and
 * dispatches nothing.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ClassNameDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NameComparator;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetClassListReqAndResParse implements EventUpdateListener, SharedPrefConstant {

    private String TAG = getClass().getSimpleName();

    private static GetClassListReqAndResParse instance;

    private ClassNameDao mClassNameDao;

    public static GetClassListReqAndResParse getInstance(Context context) {
        if (instance == null) {
            instance = new GetClassListReqAndResParse(context);
        }
        return instance;
    }

    private GetClassListReqAndResParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassListRes, this);
        mClassNameDao = DaoFactory.getClassNameDao(context);
    }

    /**
     * Exposes the DAO that the constructor obtained, so other code works on the same instance.
     */
    public ClassNameDao getClassNameDao () {
        return mClassNameDao;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetClassListRes:
                getClassListRes(event);
                break;

            default:
                break;
        }
    }


    public void getClassListReq(int schoolId) {
        // The mark defaults to 0 when none has been saved yet. The cast assumes the stored value
        // is an Integer.
        int listMark = (Integer) SpUtils.get(HFApplication.getContext(), "classListMark", 0);
        HfProtocol.GetClassListReq.Builder builder = HfProtocol.GetClassListReq.newBuilder();
        builder.setListMark(listMark);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setKindergartenId(schoolId);
        Log.e(TAG, "listMark" + listMark + "MyUserUtil.getUserId()" + MyUserUtil.getUserId() + "schoolId===" + schoolId);
        Packet pack = new Packet(ProtoIncPB.CMD_GetClassListReq);
        pack.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(pack));
    }

    private void getClassListRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.GetClassListRes res;
        try {
            res = HfProtocol.GetClassListRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, "getClassListRes:" + "res.getIsupdate()" + res.getIsupdate() + "res.getListMark()" + res.getListMark() + "---" + res.getClassListCount() + "...");
            // With the flag false, the stored mark, the table and the current class id all stay as
            // they were.
            if (res.getIsupdate()) {
                SpUtils.put(HFApplication.getContext(), "classListMark", res.getListMark());
                // Every stored class is removed first, so afterwards the table holds only this
                // response's classes plus the fixed entry.
                mClassNameDao.deleteClass();
                ClassNameModel classModel;
                ClassNameModel model;
                List<ClassNameModel> modelList = new ArrayList<>();
                // Stays 0 when the response has no classes.
                int ClassId = 0;

                final String[] strKey1 = {"className"};     //要排序的键值
                if (res.getClassListCount() != 0) {
                    for (int i = 0; i < res.getClassListCount(); i++) {
                        classModel = new ClassNameModel(res.getClassList(i).getClassId(), res.getClassList(i).getClassName());
                        modelList.add(classModel);
                        // Rows are written in response order; only the in-memory list is sorted
                        // afterwards.
                        mClassNameDao.updateAndAddClass(classModel);
                        Log.e(TAG, "getClassName==" + res.getClassList(i).getClassName());
                    }
                    // Sorts by the className key given in strKey1; what the second argument does
                    // is decided inside NameComparator.
                    Collections.sort(modelList, new NameComparator(strKey1, 1));
                    model = new ClassNameModel();
                    model.setClassId(0);
                    model.setClassName("班级圈");
                    // The fixed entry is inserted after sorting, so it is always at index 0. For
                    // example, classes 12 "B" and 7 "A" become the list [0 fixed, 7 A, 12 B].
                    modelList.add(0, model);
                    MyUserUtil.setModel(model);
                    mClassNameDao.updateAndAddClass(model);
                    // Because the fixed entry sits at index 0, this always reads class id 0.
                    ClassId = modelList.get(0).getClassId();
                }
                // Whether the response had classes or not, this value reaches MyUserUtil and the
                // user table.
                MyUserUtil.setClassId(ClassId);
                //保存当前班级id
                saveCurrentClassId(ClassId);

                Log.e(TAG, "这是第一次网络请求结果吗" + MyUserUtil.getClassId() + "班级名称" + (modelList.isEmpty() ? "" : modelList.get(0).getClassName()));
                Event event1 = new Event(Source.CLASS_NAME_CHANGE);
                // The count is the response's count and leaves out the fixed entry; two returned
                // classes give 2, even though modelList then holds 3 entries.
                event1.setObject(res.getClassListCount());
                EventCenter.dispatch(event1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new UserModel that sets only the user id, the has-class flag and the class id, and
     * passes it to the user DAO's updateUser.
     */
    public void saveCurrentClassId(int classId) {
        UserModel userModel = new UserModel();
        userModel.setUserId(MyUserUtil.getUserId());
        userModel.setHasClassId(true);
        userModel.setClassId(classId);
        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUser(userModel);
    }
}
