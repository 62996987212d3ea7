/*
 * Sorts SysMessageModel entries by system message id, with the larger id first.
 */
package com.evtenor.model;

import com.evtenor.dao.model.SysMessageModel;

import java.util.Comparator;

/**
 * 根据系统消息ID排序
 */
public class ComparatorSysMsgTime implements Comparator<SysMessageModel> {

    @Override
    public int compare(SysMessageModel lhs, SysMessageModel rsh) {
        // Example: ids 4 and 7 return 1, so id 7 sorts ahead; equal ids fall to the else branch
        // and return -1.
        if (lhs.getSysMsgId() < rsh.getSysMsgId()) {
            return 1;
        } else {
            return -1;
        }
    }
}
