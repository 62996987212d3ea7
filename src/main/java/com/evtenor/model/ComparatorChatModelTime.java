/*
 * Orders ChatModel items oldest first by comparing their message times.
 */
package com.evtenor.model;

import com.evtenor.dao.model.ChatModel;

import java.util.Comparator;

public class ComparatorChatModelTime implements Comparator<ChatModel>
{
	@Override
	public int compare(ChatModel lhs, ChatModel rsh)
	{
		// Equal times return 0, so a stable sort keeps their existing order.
		if(lhs.getMsgTime() < rsh.getMsgTime()){
			return -1;
		} else if(lhs.getMsgTime() > rsh.getMsgTime()){
			return 1;
		} else {
			return 0;
		}
	}
}
