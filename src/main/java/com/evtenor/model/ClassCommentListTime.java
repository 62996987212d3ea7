/*
 * Sorts BatchCommentModel entries newest first by their numeric sender time.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BatchCommentModel;

import java.util.Comparator;

public class ClassCommentListTime implements Comparator<BatchCommentModel> {

    @Override
    public int compare(BatchCommentModel lhs, BatchCommentModel rhs) {
        // senderTime must hold a decimal number, since Long.parseLong throws NumberFormatException
        // for null or non-numeric text, which aborts the sort.
        long lhsTime = Long.parseLong(lhs.getSenderTime());
        long rhsTime = Long.parseLong(rhs.getSenderTime());
        // The arguments are swapped for descending order: times 200 and 100 give Long.compare(100,
        // 200) = -1, so the 200 entry comes first.
        return Long.compare(rhsTime, lhsTime);
    }
}
