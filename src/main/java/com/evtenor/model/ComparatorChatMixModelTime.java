/*
 * Orders ChatMixModel items oldest first by comparing their message times.
 */
package com.evtenor.model;

import com.evtenor.dao.model.ChatMixModel;

import java.util.Comparator;

public class ComparatorChatMixModelTime implements Comparator<ChatMixModel>
{
	@Override
	public int compare(ChatMixModel lhs, ChatMixModel rsh)
	{
		// Example: times 5 and 9 return -1, so the time-5 message sorts ahead.
		if(lhs.getMsgTime() < rsh.getMsgTime()){
			return -1;
		} else if(lhs.getMsgTime() > rsh.getMsgTime()){
			return 1;
		} else {
			return 0;
		}
	}
}
