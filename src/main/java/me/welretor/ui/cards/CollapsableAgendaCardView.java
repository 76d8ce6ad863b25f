/*
 * A card showing a title, a subtitle, an HTML description in a collapsible web view, a bookmark
 * button and a waitlist label. Both constructors call setup, which inflates the layout, binds the
 * views and wires the listeners; callers then fill the card through the setters. setWebViewData
 * decides from the description's length whether the collapse button appears. The button's listener
 * switches the web view between a fixed COLLAPSED_SIZE height and wrap-content, and records a
 * metric on expand. While the card is attached to a window it is registered on the default
 * EventBus, so a completed sync refreshes the bookmark button.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.agenda.BookmarkButton;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class CollapsableAgendaCardView extends BaseCardView {


    /**
     * Character threshold above which the collapse button is shown. It is compared against the raw
     * description before unescaping, so an entity such as &amp; counts as five characters.
     */
    public static final int THREE_LINES_OF_TEXT = 110;
    /**
     * Collapsed web view height. It is written straight into LayoutParams.height, so the unit is
     * pixels, not dp.
     */
    public static final int COLLAPSED_SIZE = 162;
    /**
     * The item last passed to setBookMarkButtonData. It is read only to tag the see-more metric,
     * which sends an empty id while it is null.
     */
    private Item item;

    ItemDetailsWebView mWebView;
    TextView mTitle;
    TextView mSubTitle;
    BookmarkButton mAgendaButton;
    CollapseButton mCollapseButton;
    TextView mWaitlistTextView;

    /**
     * Both rotations pivot on the view's own centre (0.5 of its width and height): one turns from
     * 180 to 0 degrees, the other from 0 to 180. setup gives each a 300 ms duration and keeps the
     * end state.
     */
    private RotateAnimation mDownToUpAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private RotateAnimation mUpToDownAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


    private Context mContext;


    public CollapsableAgendaCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CollapsableAgendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    /**
     * The label is GONE, not INVISIBLE, when the user context cache reports no waitlist entry for
     * the item's id, so it takes no space.
     */
    public void setWaitlistStateForItem(@NonNull final Item item) {
        boolean isWaitlisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());
        mWaitlistTextView.setVisibility(isWaitlisted ? VISIBLE : GONE);
    }

    public ItemDetailsWebView getWebView() {
        return mWebView;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setWebviewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Null or blank data changes nothing, so the web view and collapse button stay hidden as setup
     * left them. The HTML is unescaped before it is loaded. Length is measured on the raw escaped
     * string: a 150-character description exceeds 110, so the button is shown and its collapse()
     * is called. An 80-character one hides the button and leaves the web view at its layout
     * height.
     */
    public void setWebViewData(String data) {
        if (StringUtils.isNotBlank(data)) {
            mWebView.loadDataWithoutDefaultPadding(StringEscapeUtils.unescapeHtml4(data));
            mWebView.setVisibility(VISIBLE);

            if (data.length() > THREE_LINES_OF_TEXT) {
                mCollapseButton.setVisibility(VISIBLE);
                mCollapseButton.collapse();
            } else {
                mCollapseButton.setVisibility(GONE);
            }
        }

    }

    /**
     * EventBus calls this on the main thread for every JobStatusEvent while the card is
     * attached to a window. Only a completed sync refreshes the bookmark state.
     */
    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        if (jobStatusEvent.mApiSyncStatus == ApiSyncStatus.SYNC_COMPLETE) {
            mAgendaButton.refresh();
        }
    }

    /**
     * The item is stored before it goes to the bookmark button, so a later see-more tap can report
     * its id.
     */
    public void setBookMarkButtonData(Item item, @DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        this.item = item;
        mAgendaButton.setData(item, true, null);
        mAgendaButton.setDrawables(addDrawable, addedDrawable);
    }

    public void setWebViewUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Order matters here. The layout is inflated detached and then added as a child.
     * ButterKnife.inject must bind the fields under that view before anything below reads them.
     * Without the bind, loadCardBackgroundColor and the listener setup would dereference null
     * fields.
     */
    private void setup() {
        View view = inflate(mContext, R.layout.collapsable_agenda_card, null);
        addView(view);
        mUpToDownAnim.setDuration(300);
        mUpToDownAnim.setFillAfter(true);
        mDownToUpAnim.setDuration(300);
        mDownToUpAnim.setFillAfter(true);
        ButterKnife.inject(this, view);
        mWebView.loadCardBackgroundColor();
        mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override
            public void onCollapse() {
                collapseWebView();
            }

            @Override
            public void onExpand() {
                expandWebView();
                trackSeeMoreMetrics();
            }
        });

        mAgendaButton.setMetricButtonClickListener(new BookmarkButton.MetricButtonClickListener() {
            @Override
            public void onButtonClicked(String itemId) {
                trackBookmarkAction(itemId);
            }
        });

        // Both start hidden; only setWebViewData with non-blank content makes them visible again.
        mCollapseButton.setVisibility(GONE);
        mWebView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistration in onDetachedFromWindow. As a result, only
        // cards on screen receive sync events, and the bus stops referencing a detached card.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * WRAP_CONTENT lets the web view grow to its full content. setLayoutParams is needed for the
     * new height to take effect.
     */
    private void expandWebView() {
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWebView.setLayoutParams(layoutParams);
        mWebView.invalidate();
    }

    /**
     * Pins the web view to COLLAPSED_SIZE pixels, which cuts off any description taller than that.
     */
    private void collapseWebView() {
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        layoutParams.height = COLLAPSED_SIZE;
        mWebView.setLayoutParams(layoutParams);
        mWebView.invalidate();
    }

    private void trackSeeMoreMetrics() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "descriptionCardSeeMoreButton")
                .addMetadata("ItemId", (item != null) ? item.getId() : "")
                .track();
    }

    /**
     * The same id fills both ItemId and AssociatedViewItemId, because the bookmarked item is also
     * the one being viewed.
     */
    private void trackBookmarkAction(@NonNull String itemId) {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("bookmarkButton")
                .addMetadata("View", "item")
                .addMetadata("ItemId", itemId)
                .addMetadata("AssociatedViewItemId", itemId)
                .track();
    }
}
