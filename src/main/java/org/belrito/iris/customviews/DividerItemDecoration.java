/*
 * Reserves space below each row of a RecyclerView and paints the divider drawable into that space.
 * hasDivider decides for each row in both steps, so getItemOffsets and onDraw always agree on
 * which rows get a gap and a line. Without an adapter, every laid-out row gets one.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable below each row. Given the adapter, no divider follows its last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final RecyclerView.Adapter<?> adapter;

    public DividerItemDecoration(Context context, int dividerResId) {
        this(context, dividerResId, null);
    }

    public DividerItemDecoration(Context context, int dividerResId, RecyclerView.Adapter<?> adapter) {
        this.divider = ContextCompat.getDrawable(context, dividerResId);
        this.adapter = adapter;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // Rows with no adapter position, such as rows being removed, get no divider. With an
        // adapter of 5 items, positions 0 to 3 get a divider and position 4 does not.
        return position != RecyclerView.NO_POSITION && (adapter == null || position < adapter.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // Only the bottom offset is set, equal to the drawable's height; this is the gap
            // onDraw fills.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The divider spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Starts below the row's bottom margin, so the line sits in the offset added by
                // getItemOffsets rather than over the margin.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
