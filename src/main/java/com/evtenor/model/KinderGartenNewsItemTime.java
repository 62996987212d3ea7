package com.evtenor.model;

import java.util.Comparator;

/**
 * Sorts news newest first. Each getTime() must be a decimal number string, or Long.parseLong
 * throws NumberFormatException.
 */
public class KinderGartenNewsItemTime implements Comparator<KindergartenNewsEntity> {

	@Override
	public int compare(KindergartenNewsEntity object1, KindergartenNewsEntity object2) {
		if(Long.parseLong(object1.getTime())-Long.parseLong(object2.getTime())>=0){
			return -1;
		}else{
			return 1;
		}
	}

}
