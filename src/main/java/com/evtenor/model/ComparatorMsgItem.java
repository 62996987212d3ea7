/*
 * Orders MsgItem entries newest first by message time.
 */
package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

public class ComparatorMsgItem implements Comparator<MsgItem>
{

	@Override
	public int compare(MsgItem lhs, MsgItem rhs)
	{
		long time1 = lhs.getMsgTime();
		long time2 = rhs.getMsgTime();
		
        // Example: lhs time 9 and rhs time 5 return -1, so the later message sorts ahead.
        if(time2 < time1){
            return -1;
        } else if (time2 > time1){
        	return 1;
        } else {
        	return 0;
        }

	}

}
