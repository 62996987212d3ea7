/*
 * Orders KindergartenNewsEntity items newest first by parsing each getTime() string as a long.
 */
package com.evtenor.model;

import java.util.Comparator;

public class KinderGartenNewsItemTime implements Comparator<KindergartenNewsEntity> {

	@Override
	public int compare(KindergartenNewsEntity object1, KindergartenNewsEntity object2) {
		// A null or non-numeric time throws NumberFormatException out of the sort; times 200 and
		// 100 return -1, so 200 sorts first.
		long time1 = Long.parseLong(object1.getTime());
		long time2 = Long.parseLong(object2.getTime());
		if(time1>time2){
			return -1;
		}else if(time1<time2){
			return 1;
		}else{
			return 0;
		}
	}

}
