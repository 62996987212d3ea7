package com.evtenor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that keeps every row laid out instead of recycling the ones out of
 * sight, so rows holding input keep it and findViewByPosition finds any row.
 */
public class RecycleLinearLayoutManager extends LinearLayoutManager {

    public RecycleLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return Integer.MAX_VALUE / 4;
    }
}
