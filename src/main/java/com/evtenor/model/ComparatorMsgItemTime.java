package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

/**
 * Orders MsgItem entries oldest first by message time.
 */
public class ComparatorMsgItemTime implements Comparator<MsgItem> {
    @Override
    public int compare(MsgItem lhs, MsgItem rsh) {
        // Example: times 3 and 7 return -1, so the time-3 item sorts first, and equal times return
        // 0.
        if(lhs.getMsgTime() < rsh.getMsgTime()){
            return -1;
        } else if(lhs.getMsgTime() > rsh.getMsgTime()){
            return 1;
        }
        return 0;
    }
}
