/*
 * Maps the integer audience codes 1 to 4 to enum constants, and value() maps back to the code.
 */
package com.evtenor.dao.model;

public enum AudienceType {
	
	SINGLE(1),
	//群发
	GROUP(2),
	//广告图文
	AUDIENCE_AD(3),
	//虚拟用户
	AUDIENCE_VIRTUAL(4);
	
	private int type;

	AudienceType(int type){
		this.type = type;
	}
	public int value(){
		return this.type;
	}
	
	/**
	 * Any code outside 1 to 4 falls back to SINGLE, so getType(0) or getType(9) returns SINGLE and
	 * never null.
	 */
	public static AudienceType getType(int type){
		AudienceType audienceType=SINGLE;
		switch(type){
			case 1:
				audienceType=AudienceType.SINGLE;
				break;
			case 2:
				audienceType=AudienceType.GROUP;
				break;
			case 3:
				audienceType=AudienceType.AUDIENCE_AD;
				break;
			case 4:
				audienceType=AudienceType.AUDIENCE_VIRTUAL;
				break;
		}
		return audienceType;
	}
}
