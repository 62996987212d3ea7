package com.evtenor.model;

import com.evtenor.dao.model.RosterGroupModel;

import java.util.Comparator;

/**
 * Orders RosterGroupModel entries by their roster group id in ascending order.
 */
public class ComparatorRosterGroupType implements Comparator<RosterGroupModel> {


    @Override
    public int compare(RosterGroupModel lhs, RosterGroupModel rhs) {
        int lhsGroupId = lhs.getRosterGroupId();
		int rhsGroupId = rhs.getRosterGroupId();

		// Comparing with explicit branches rather than subtracting keeps very large or very
		// negative ids from overflowing. Example: ids 2 and 5 return -1, so group 2 sorts first.
		if (lhsGroupId < rhsGroupId) {
			return -1;
		} else if (lhsGroupId > rhsGroupId) {
			return 1;
		} else {
			return 0;
		}
    }
}
