/*
 * Stores the school list the server returns and tells the requesting screen through an event. The
 * singleton registers for CMD_GetSysmsgSchoolListRes. update parses the reply and saves a
 * non-empty list through the message-school DAO. It then uses the reply's context id to pick a
 * follow-up event. Of the context ids compared below, only the public-photo and send-notify ones
 * dispatch an event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.MessageSchoolDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;

/** 获取学校列表
 */
public class GetSysMsgSchoolParse implements EventUpdateListener {

    private static GetSysMsgSchoolParse instance;
	private String TAG = getClass().getSimpleName();
    /**
     * Static and set in the constructor, so it is built from the context of the first getInstance
     * call only.
     */
    private static MessageSchoolDao mMessageSchoolDao;
    private GetSysMsgSchoolParse(Context context){
        mMessageSchoolDao= DaoFactory.getmMessageSchoolDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSysmsgSchoolListRes, this);
    }

    public static GetSysMsgSchoolParse getInstance(Context context){
        if (instance == null) {
            instance = new GetSysMsgSchoolParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
    if (event.getId() == ProtoIncPB.CMD_GetSysmsgSchoolListRes) {
        try {
            HfProtocol.GetSysmsgSchoolListRes res = HfProtocol.GetSysmsgSchoolListRes
                    .parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG,"serverAnchor==="+res.getServerAnchor()+"--SchoolList.size===="+res.getSchoolListCount());
            // Saving comes before the context-id dispatch below, so the list is already stored
            // when those events go out.
            if(res.getSchoolListCount()>0){
                mMessageSchoolDao.addSchoolListByGetSysmsgSchoolList(res.getSchoolListList());
            }else {
                if(res.getContextId()==GlobalVar.CONTACT_GET_SCHOOL_LIST&&res.getSchoolListCount()==0){
                    mMessageSchoolDao.getSchoolList().size();
                }
            }
			// The context id selects the follow-up event; a reply whose id matches none of these
			// branches is saved but not announced.
			if(res.getContextId()==GlobalVar.PUBLIC_PHOTO_GET_SCHOOL_LIST){
                // 公共空间发照片
                EventCenter.dispatch(new Event(Source.PUBLIC_PHOTO_SCHOOL_LIST));
            }else  if(res.getContextId()==GlobalVar.CONTACT_GET_SCHOOL_LIST){
                // 通信录
			}else  if(res.getContextId()==GlobalVar.SEND_NOTIFY_GET_SCHOOL_LIST){
                //发布通知
                EventCenter.dispatch(new Event(Source.SEND_NOTIFY_SHCOOL_LIST));
            }else  if(res.getContextId()==GlobalVar.TRANSMIT_GET_SCHOOL_LIST){
                // 转发
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }

}
