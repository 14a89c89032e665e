/*
 * Wraps LinearLayoutManager's layout pass in a catch, so an IndexOutOfBoundsException thrown while
 * laying out children is logged instead of propagated.
 */
package org.belrito.iris.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sdk.common.core.logging.AppLog;

/**
 * Vertical LinearLayoutManager for lists whose data can change under a running layout: the
 * RecyclerView's inconsistency error is logged instead of crashing the screen.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = WrapContentLinearLayoutManager.class.getSimpleName();

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Any other exception still propagates. After a caught error, this layout pass stops
            // where it failed.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.e(TAG, "Inconsistent list data", e);
        }
    }
}
