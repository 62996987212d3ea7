/*
 * A named array of selectable strings with an isExpend flag, read by index.
 */
package com.evtenor.model;

/*
 * 注册时选择使用的model
 */
public class RegisterSelectBean
{

	private String groupName;
	private String[] listSelects = null;
	private boolean isExpend;

	public int getChildCount()
	{
		// Throws NullPointerException until setListSelects supplies an array; getSingleContant
		// also throws for an index outside 0 to length minus 1.
		return listSelects.length;
	}

	public boolean isExpend()
	{
		return isExpend;
	}

	public void setExpend(boolean isExpend)
	{
		this.isExpend = isExpend;
	}

	public String getSingleContant(int num)
	{
		return listSelects[num];
	}
	
	public String[] getListSelects()
	{
		return listSelects;
	}

	public void setListSelects(String[] listSelects)
	{
		this.listSelects = listSelects;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

}
