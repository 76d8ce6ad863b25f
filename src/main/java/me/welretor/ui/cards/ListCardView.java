/*
 * An abstract base for cards that show a list of items as rows in a vertical or horizontal
 * container. The card carries a title, a subtitle and an optional view-all button in its header or
 * footer. Construction inflates the shared layout, binds the views, reads the styled attributes
 * and builds the row container. Subclasses then call setData, which stores the list, asks the
 * subclass for a view-all listener, rebuilds everything through updateViews and records an
 * impression. An empty or null list hides the whole card. For horizontal cards, a pre-draw
 * listener reports which rows overlap the scroll viewport.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Base card that shows a list of rows, optionally capped at a maximum count,
 * with a "view all" button in the header or the footer.
 *
 * @param <T> type of the items shown as rows
 */
public abstract class ListCardView<T> extends BaseCardView {

    /**
     * Called on every pre-draw of a horizontal card's row container, so it can receive the same
     * set of positions many times in a row.
     */
    public interface VisibleHorizontalItemsListener {
        void onHorizontalScroll(Set<Integer> visibleItems);
    }

    /**
     * -1 means the attribute was absent. The view-all count test treats it as Integer.MAX_VALUE,
     * and updateList treats an absent max as no cap on rows.
     */
    private static final int NO_MINIMUM_VIEW_ALL_LIMIT_SET = -1;
    private static final int NO_MAXIMUM_ROWS_SET = -1;

    @InjectView(R.id.list_card_title)
    TextView mTitle;
    @InjectView(R.id.list_card_subtitle)
    TextView mSubtitle;
    @InjectView(R.id.list_card_header)
    RelativeLayout mListCardHeader;
    @InjectView(R.id.list_card_view_all)
    TextView mViewAllHeader;
    @InjectView(R.id.list_card_footer)
    TextView mViewAllFooter;
    @InjectView(R.id.list_card_view_root)
    LinearLayout mRootLinearLayout;
    protected Context mContext;
    protected List<T> mData;
    protected int mMaxListItems = NO_MAXIMUM_ROWS_SET;
    protected int mMinItemsForViewAll = NO_MINIMUM_VIEW_ALL_LIMIT_SET;
    private String mViewTrackerConstant;
    private LinearLayout mListContainer;
    private HorizontalScrollView mHorizontalScrollView;
    private VisibleHorizontalItemsListener mVisibleHorizontalItemsListener;
    private View.OnClickListener mViewAllIntentOnClickListener;
    protected String mSubtitleMessage;
    private String mTitleMessage;
    protected boolean mIsHorizontal;
    /**
     * The number of rows built by the last updateList: the list size, capped at mMaxListItems when
     * that is set.
     */
    protected int mNumRows;
    /**
     * Written only by the three-argument setData; the two-argument form leaves the previous value
     * in place.
     */
    protected boolean mAddViewAllButtonFooter;

    /**
     * Registered on the row container only for horizontal cards, so it never runs for vertical
     * ones.
     */
    private class ListCardViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            if (mVisibleHorizontalItemsListener != null) {
                Set<Integer> visibleItems = new HashSet<>();
                // Indices are container child positions. Horizontal rows get no dividers, so these
                // are row positions, although a trailing divider added for a footer card would
                // also be checked.
                for (int i = 0; i <  mListContainer.getChildCount(); i++) {
                    View view = mListContainer.getChildAt(i);
                    if (viewIsOnScreen(view)) {
                        visibleItems.add(i);
                    }
                }
                mVisibleHorizontalItemsListener.onHorizontalScroll(visibleItems);
            }
            // Returning true lets the current frame draw.
            return true;
        }

        /**
         * A row counts as visible when its hit rect, in the container's coordinates, overlaps the
         * scroll view's current window; partial overlap counts. Example: a view 300 wide scrolled
         * to 250 covers 250..550. A row at 200..400 is in, and one at 600..800 is out.
         */
        private boolean viewIsOnScreen(View view) {
            Rect bounds = new Rect();
            view.getHitRect(bounds);

            Rect scrollBounds = new Rect(mHorizontalScrollView.getScrollX(),
                    mHorizontalScrollView.getScrollY(),
                    mHorizontalScrollView.getScrollX() + mHorizontalScrollView.getWidth(),
                    mHorizontalScrollView.getScrollY() + mHorizontalScrollView.getHeight());

            return Rect.intersects(scrollBounds, bounds);
        }
    }


    /**
     * Creates the row view for one item of the list.
     */
    public abstract View createRowView(T data, int pos);

    public abstract void trackCardImpression();

    /**
     * A null return keeps the view-all button hidden in both header and footer.
     */
    @Nullable
    public abstract View.OnClickListener createViewAllOnClickListener(List<T> data);

    public List<T> getData() {
        return mData;
    }

    public int getMaxListItems() {
        return mMaxListItems;
    }

    public String getViewTrackerConstant() {
        return mViewTrackerConstant;
    }

    /**
     * Only one listener is kept; adding another replaces it.
     */
    public void addVisibleHorizontalItemsListener(VisibleHorizontalItemsListener visibleHorizontalItemsListener) {
        mVisibleHorizontalItemsListener = visibleHorizontalItemsListener;
    }

    public void removeVisibleHorizontalItemsListener() {
        mVisibleHorizontalItemsListener = null;
    }

    /**
     * In vertical cards each row is preceded by a divider, so row i is child 2i+1. getChildAt
     * returns null for an index out of range.
     */
    @Nullable
    public View getListViewChild(int index) {
        return (mListContainer == null) ? null : mListContainer.getChildAt(index);
    }

    public ListCardView(Context context) {
        this(context, null);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The view-all listener is created before updateViews because the header and footer setup read
     * it there. The impression is tracked only for a non-empty list.
     */
    protected void setData(@NonNull List<T> data, String viewTrackerConstant) {
        mData = data;
        mViewTrackerConstant = viewTrackerConstant;
        mViewAllIntentOnClickListener = createViewAllOnClickListener(data);
        updateViews();
        if (mData != null && !mData.isEmpty()) {
            trackCardImpression();
        }
    }

    protected void setData(@NonNull List<T> data, String viewTrackerConstant, boolean addViewAllButtonFooter) {
        mData = data;
        mViewTrackerConstant = viewTrackerConstant;
        mViewAllIntentOnClickListener = createViewAllOnClickListener(data);
        mAddViewAllButtonFooter = addViewAllButtonFooter;
        updateViews();
        if (mData != null && !mData.isEmpty()) {
            trackCardImpression();
        }
    }

    /**
     * Attributes must be read before the container is built, because mIsHorizontal picks its
     * orientation and whether it is wrapped in a scroll view. The final updateViews runs with
     * mData still null, so the card stays hidden until setData.
     */
    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        inflate(mContext, R.layout.list_card_view, this);
        ButterKnife.inject(this);

        if (attributeSet != null) {
            initAttributes(context, attributeSet);
        }
        mListContainer = new LinearLayout(mContext);
        mListContainer.setOrientation(mIsHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mListContainer.setLayoutParams(lp);
        if (mIsHorizontal) {
            mHorizontalScrollView = new HorizontalScrollView(mContext);
            mHorizontalScrollView.addView(mListContainer);
            mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
            mListContainer.getViewTreeObserver().addOnPreDrawListener(new ListCardViewPreDrawListener());
            // A divider is inflated into the root ahead of the scroll view, so for horizontal
            // cards it sits between the header and the rows.
            LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mRootLinearLayout);
            mRootLinearLayout.addView(mHorizontalScrollView);
        } else {
            mRootLinearLayout.addView(mListContainer);
        }

        updateViews();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.ListCardView);
        if (attr != null) {
            try {
                mTitleMessage = attr.getString(R.styleable.ListCardView_cardTitle);
                mSubtitleMessage = attr.getString(R.styleable.ListCardView_cardSubtitle);
                // Absent attributes yield -1 for both counts, no horizontal layout, and null title
                // and subtitle.
                mMaxListItems = attr.getInt(R.styleable.ListCardView_cardMaxRows, NO_MAXIMUM_ROWS_SET);
                mIsHorizontal = attr.getBoolean(R.styleable.ListCardView_cardHorizontal, false);
                mMinItemsForViewAll = attr.getInt(R.styleable.ListCardView_cardMinimumForViewAll, NO_MINIMUM_VIEW_ALL_LIMIT_SET);
            } finally {
                attr.recycle();
            }
        }
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    /**
     * For a non-empty list, a blank title hides the header and a blank subtitle hides the
     * subtitle. The view-all button goes to the footer or the header depending on
     * mAddViewAllButtonFooter. The rows are then rebuilt.
     */
    protected void updateViews() {
        if (mData == null || mData.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(mTitleMessage)) {
                mTitle.setText(mTitleMessage);
            } else {
                mListCardHeader.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(mSubtitleMessage)) {
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitle.setText(mSubtitleMessage);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            if (mAddViewAllButtonFooter) {
                setupViewAllButtonCardFooter();
            } else {
                setupViewAllButtonCardHeader();
            }
            updateList();
        }
    }

    /**
     * Rows are rebuilt from scratch on each call. Example: 7 items with a max of 3 give mNumRows
     * 3. In a vertical card each row is preceded by a divider, making 6 children, and a footer
     * card appends one more divider.
     */
    private void updateList() {
        mListContainer.removeAllViews();
        if (mData!= null) {
            mNumRows = mData.size();

            if (mMaxListItems != NO_MAXIMUM_ROWS_SET) {
                mNumRows = Math.min(mData.size(), mMaxListItems);
            }

            for (int i = 0; i < mNumRows; i++) {
                T datum = mData.get(i);
                View newRow = createRowView(datum, i);
                // adding dividers only to vertical lists
                addViewToCard(newRow, mNumRows, i);
            }
        }

        if (mAddViewAllButtonFooter) {
            LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
        }
    }

    private void addViewToCard(View view, int totalRows, int curRow) {
        if (mIsHorizontal) {
            // Each row keeps the width and height from its own layout params. It gets
            // card_inside_padding on the left, top and bottom, and on the right only for the last
            // row, so neighbouring rows sit one padding apart.
            int padding = (int) getResources().getDimension(R.dimen.card_inside_padding);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    view.getLayoutParams().width, view.getLayoutParams().height);
            lp.setMargins(padding, padding, curRow == totalRows - 1 ? padding : 0, padding);
            mListContainer.addView(view, lp);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
            mListContainer.addView(view);
        }
    }

    /**
     * The button shows when the list size exceeds the smaller of the max-rows and
     * minimum-for-view-all values, with -1 counted as Integer.MAX_VALUE. Example: max 3 and no
     * minimum shows it from 4 items up. With neither attribute set it never shows, even when a
     * subclass asked for a footer.
     */
    private void setupViewAllButtonCardFooter() {
        mViewAllHeader.setVisibility(GONE);
        if (mViewAllIntentOnClickListener != null && mData.size() > Math.min(
                (mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE : mMaxListItems),
                (mMinItemsForViewAll == NO_MINIMUM_VIEW_ALL_LIMIT_SET ? Integer.MAX_VALUE : mMinItemsForViewAll))) {
            mViewAllFooter.setVisibility(VISIBLE);
            mViewAllFooter.setTextColor(UIUtils.getPrimaryColor(mContext));
            mViewAllFooter.setOnClickListener(mViewAllIntentOnClickListener);
        } else {
            mViewAllFooter.setVisibility(GONE);
        }
        // The footer label is the view_all string, a space, and then either the files string or
        // the whole title. When the title is blank, the label text is not changed.
        if (StringUtils.isNotBlank(mTitleMessage)) {
            // titles mentioning files get the generic files label
            if (mTitleMessage.contains(getResources().getString(R.string.files))) {
                mViewAllFooter.setText(getResources().getString(R.string.view_all) + " " + getResources().getString(R.string.files));
            } else {
                mViewAllFooter.setText(getResources().getString(R.string.view_all) + " " + mTitleMessage);
            }
        }
    }

    /**
     * Same count test as the footer. A header button is shown here only when setData was told not
     * to use the footer.
     */
    private void setupViewAllButtonCardHeader() {
        if (mViewAllIntentOnClickListener != null && mData.size() > Math.min(
                (mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE : mMaxListItems),
                (mMinItemsForViewAll == NO_MINIMUM_VIEW_ALL_LIMIT_SET ? Integer.MAX_VALUE : mMinItemsForViewAll))) {
            mViewAllHeader.setVisibility(VISIBLE);
            mViewAllHeader.setTextColor(UIUtils.getPrimaryColor(mContext));
            mViewAllHeader.setOnClickListener(mViewAllIntentOnClickListener);
        } else {
            mViewAllHeader.setVisibility(GONE);
        }
    }
}
