/*
 * Runs paged city searches by keyword and republishes each response. searchCityListReq puts the
 * keyword, page, page size and the caller's context id into a request packet and dispatches it.
 * The singleton is registered for the response command when first created and parses replies in
 * update. Each response that parses becomes a SEARCH_RESULT event holding the whole protobuf
 * message, so listeners read its fields, such as page and count, themselves.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

public class SearchCityListParse implements EventUpdateListener, SharedPrefConstant {
    private static SearchCityListParse instance;
    private String TAG = getClass().getSimpleName();

    private SearchCityListParse(Context ctx) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SearchCityListRes, this);
    }

    public static SearchCityListParse getInstance(Context ctx) {
        if (instance == null) {
            instance = new SearchCityListParse(ctx);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_SearchCityListRes:
                HfProtocol.SearchCityListRes searchCityListRes;
                try {
                    searchCityListRes = HfProtocol.SearchCityListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    {

                        Log.e(TAG, "res.getPage===" + searchCityListRes.getPage() + ",res.getCount===" + searchCityListRes.getCount());


                        // No return code is checked here; any reply that parses is dispatched as a
                        // search result.
                        Event e = new Event(Source.SEARCH_RESULT);
                        e.setObject(searchCityListRes);
                        EventCenter.dispatch(e);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * page and count are passed through unchecked; for example, page 2 with count 20 is sent as
     * exactly those values.
     */
    public void searchCityListReq(String findkeyword, int page, int count, int contextId) {
        HfProtocol.SearchCityListReq.Builder builder = HfProtocol.SearchCityListReq.newBuilder();
        builder.setKeyword(findkeyword);
        builder.setPage(page);
        builder.setCount(count);
        builder.setScopeCode("");
        builder.setContextId(contextId);
        Log.e(TAG, "page===" + page + ",count===" + count);
        Packet packet = new Packet(ProtoIncPB.CMD_SearchCityListReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
