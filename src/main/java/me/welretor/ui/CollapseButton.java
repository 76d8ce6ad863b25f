/*
 * A text button that flips between two states on each click: collapsed, labelled see_more, and
 * expanded, labelled see_less, and reports each change to an optional listener. The flag starts
 * false, so unless collapse() is called first, the first click collapses, and the label stays as
 * the layout set it until that first change.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;

/**
 * "See more" / "See less": a click toggles between collapsed and expanded and tells the
 * listener.
 */
public class CollapseButton extends TextView implements View.OnClickListener {

    public interface OnCollapseListener {
        void onCollapse();

        void onExpand();
    }

    private OnCollapseListener mOnCollapseListener;
    private boolean mCollapsed;

    public CollapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCollapseListener(OnCollapseListener onCollapseListener) {
        mOnCollapseListener = onCollapseListener;
    }

    /**
     * Public so a host can start in the collapsed state; it sets the label and notifies the
     * listener even when already collapsed.
     */
    public void collapse() {
        mCollapsed = true;
        setText(R.string.see_more);
        if (mOnCollapseListener != null) {
            mOnCollapseListener.onCollapse();
        }
    }

    private void expand() {
        mCollapsed = false;
        setText(R.string.see_less);
        if (mOnCollapseListener != null) {
            mOnCollapseListener.onExpand();
        }
    }

    @Override
    public void onClick(View v) {
        if (mCollapsed) {
            expand();
        } else {
            collapse();
        }
    }
}
