/*
 * Links a child account to the logged-in user and updates the user's rights afterwards.
 * associateChild sends the relation name, the child's mobile and an MD5 hash of the child's
 * password under CMD_AssociateChildReq. The reply comes back to update through the
 * CMD_AssociateChildRes registration and is handled entirely on the UI thread. On result 1, the
 * returned privileges and level are written both to MyUserUtil and to the stored user record, then
 * RELATION_CHILD_SUCCESS is dispatched. Any other result dispatches RELATION_CHILD_FAIL.
 */
package com.evtenor.event.parse;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

/**
 * Description : 登陆手机后单独关联宝贝
 */

public class AssociateChildParse implements EventUpdateListener {

    /**
     * Lazily created singleton; construction registers the reply listener, so getInstance must be
     * called before associateChild is used.
     */
    private static AssociateChildParse instance;
    private String TAG = getClass().getSimpleName();

    private AssociateChildParse(Context context) {

        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AssociateChildRes, this);// 登陆手机后单独关联宝贝
    }

    public static AssociateChildParse getInstance(Context context) {
        if (instance == null) {
            instance = new AssociateChildParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        if (event.getId() == ProtoIncPB.CMD_AssociateChildRes) {
            try {

                PacketEvent pEvent = (PacketEvent) event;
                final HfProtocol.AssociateChildRes res = HfProtocol.AssociateChildRes.parseFrom(pEvent.getPacket().getBody());
                // All result handling runs inside the runnable, so both outcome events are
                // dispatched on the UI thread. The surrounding try covers only the parse and the
                // posting; an exception thrown inside run is not caught there.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 1 counts as success; every other value, including 0, ends in
                        // RELATION_CHILD_FAIL.
                        if (res.getResult() == 1) {
                            MyUserUtil.setUserPrivileges(res.getUserPrivileges());
                            MyUserUtil.setUserLevel(res.getUserLevel());

                            // Looks up the current user's stored record so that the new privileges
                            // and level persist beyond the in-memory values set just above.
                            UserModel mUser = AppBaseDaoFactory.getUserDao(HFApplication.getContext())
                                    .getUserById(MyUserUtil.getUserId());
                            mUser.setUserPrivileges(res.getUserPrivileges());
                            mUser.setUserLevel(res.getUserLevel());
                            AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUserPrivileges(mUser);

                            EventCenter.dispatch(new Event(Source.RELATION_CHILD_SUCCESS));
                        } else {
                            EventCenter.dispatch(new Event(Source.RELATION_CHILD_FAIL));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登陆手机后单独关联宝贝
     *
     * @param relationName  关系
     * @param childMobile   宝贝手机号
     * @param childPassword 宝贝密码
     */
    public void associateChild(String relationName, String childMobile, String childPassword) {
        HfProtocol.AssociateChildReq.Builder builder = HfProtocol.AssociateChildReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setRelationName(relationName);
        builder.setChildMobile(childMobile);
        // The password is passed through MD5.getMD5 before it goes into the request, so the plain
        // text is not part of the packet.
        builder.setChildPassword(MD5.getMD5(childPassword));

        Packet packet = new Packet(ProtoIncPB.CMD_AssociateChildReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
