package com.evtenor.model;

import com.evtenor.dao.model.BatchCommentModel;

import java.util.Comparator;

public class ClassCommentListTime implements Comparator<BatchCommentModel> {

    @Override
    public int compare(BatchCommentModel car1, BatchCommentModel car2) {
        // Sender times must be numeric strings; parseLong throws NumberFormatException otherwise.
        long dtaeL = Long.parseLong(car1.getSenderTime());
        long dateE = Long.parseLong(car2.getSenderTime());
        // Newest first: the larger time sorts before the smaller one.
        return Long.compare(dateE, dtaeL);
    }
}
