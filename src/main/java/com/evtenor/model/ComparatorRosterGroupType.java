package com.evtenor.model;

import com.evtenor.dao.model.RosterGroupModel;

import java.util.Comparator;

public class ComparatorRosterGroupType implements Comparator<RosterGroupModel> {


    @Override
    public int compare(RosterGroupModel lhs, RosterGroupModel rsh) {
        int time1 = lhs.getRosterGroupId();
		int time2 = rsh.getRosterGroupId();

		// Ascending by roster group id; equal ids compare as 0.
		if (time1 < time2) {
			return -1;
		} else if (time1 > time2) {
			return 1;
		} else {
			return 0;
		}
    }
}
