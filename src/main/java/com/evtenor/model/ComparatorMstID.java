package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

public class ComparatorMstID implements Comparator<MsgItem> {
    @Override
    public int compare(MsgItem lhs, MsgItem rsh) {
        long msgID1 = lhs.getPacketID();
        long msgID2 = rsh.getPacketID();
        // When both packet ids are positive, the larger id sorts first.
        if(msgID1 > 0 && msgID2 > 0) {
            return Long.compare(msgID2, msgID1);
        } else {
            // Ids that are 0 or negative sort before positive ids and keep their relative order.
            return Boolean.compare(msgID1 > 0, msgID2 > 0);
        }
    }
}
