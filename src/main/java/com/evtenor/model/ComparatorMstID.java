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
            if(msgID1 < msgID2){
                return 1;
            } else {
                return -1;
            }
        } else {
            // If either id is 0 or negative, lhs is ordered first.
            return -1;
        }
    }
}
