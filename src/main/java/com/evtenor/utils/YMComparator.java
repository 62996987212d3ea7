/*
 * Sorts album grid items in descending order of getTime() by comparing the second item's time with
 * the first's.
 */
package com.evtenor.utils;

import com.evtenor.model.AlbumGridItem;

import java.util.Comparator;

public class YMComparator implements Comparator<AlbumGridItem> {
	
	@Override
	public int compare(AlbumGridItem albumGridItem, AlbumGridItem datail2) {
		return datail2.getTime().compareTo(albumGridItem.getTime());
	}

}
