/*
 * Orders MsgItem entries by their recipient id, toId, read as an integer, in ascending order.
 */
package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorMsgItemId implements Comparator<MsgItem>, Serializable {

    @Override
    public int compare(MsgItem lhs, MsgItem rhs) {
        // Whether or not either toId contains a comma, both paths compute the same difference,
        // which needs both values to parse as int or parseInt throws NumberFormatException.
        if((!lhs.getToId().contains(",")) && (!rhs.getToId().contains(","))) {
            return Integer.parseInt(lhs.getToId()) - Integer.parseInt(rhs.getToId());
        }
        return Integer.parseInt(lhs.getToId()) - Integer.parseInt(rhs.getToId());
    }
}
