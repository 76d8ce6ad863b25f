/*
 * getItemOffsets reserves a gap the height of the divider's intrinsic height, above the first row
 * and below the rows, and onDraw paints the divider into exactly that gap. Both use the same
 * position tests, including hasDividerBelow, so changing one rule without the other leaves blank
 * gaps or dividers drawn over rows. The divider spans the list's width inside its left and right
 * padding.
 */
package me.welretor.ui.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider below each row of a vertical list. The divider above the first row and the
 * one below the last row are drawn only when asked for.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition can return -1 for a view that is being removed. That never
        // equals 0, and hasDividerBelow still gives it a bottom gap whenever the list has at least
        // one item.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0 && mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        if (hasDividerBelow(position, state)) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && mShowFirstDivider) {
                // The first divider is drawn in the top offset, the height-tall band just above
                // the first row.
                mDivider.setBounds(left, child.getTop() - height, right, child.getTop());
                mDivider.draw(canvas);
            }
            if (hasDividerBelow(position, state)) {
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                mDivider.draw(canvas);
            }
        }
    }

    private boolean hasDividerBelow(int position, RecyclerView.State state) {
        // With 4 items, positions 0 to 2 always get a divider below them, and position 3 gets one
        // only when mShowLastDivider is set.
        return position < state.getItemCount() - 1 || mShowLastDivider;
    }
}
