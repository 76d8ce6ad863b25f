/*
 * An image button whose picture mirrors the bookmark flag that the user-context cache holds for
 * one item, and whose click flips that flag. setData gives the item and setDrawables gives the two
 * pictures; each then calls refresh, which does nothing until an item is set. A click updates the
 * cache first, sends the new flag to the server, redraws from the cache, then tells the metric
 * listener and then the after-click listener.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;

/**
 * Shows whether an item is bookmarked; a click toggles the bookmark in the user context and on
 * the server.
 */
public class BookmarkButton extends ImageView implements View.OnClickListener {

    public interface MetricButtonClickListener {
        void onButtonClicked(String itemId);
    }

    private Item mItem;
    private int mAddDrawable;
    private int mAddedDrawable;
    private OnClickListener mAfterClickListener;
    private MetricButtonClickListener mMetricButtonClickListener;

    public BookmarkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A disabled button shows the state without toggling it; afterClickListener, when given, is
     * told after each toggle. Clicks are taken only once the button has its item.
     */
    public void setData(Item item, boolean enabled, OnClickListener afterClickListener) {
        mItem = item;
        setOnClickListener(this);
        mAfterClickListener = afterClickListener;
        setEnabled(enabled);
        refresh();
    }

    public void setDrawables(@DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        mAddDrawable = addDrawable;
        mAddedDrawable = addedDrawable;
        refresh();
    }

    public void setMetricButtonClickListener(MetricButtonClickListener metricButtonClickListener) {
        mMetricButtonClickListener = metricButtonClickListener;
    }

    public void refresh() {
        if (mItem != null) {
            setImageResource(UserContextCacheImpl.getInstance().isBookmarked(mItem.getId()) ? mAddedDrawable : mAddDrawable);
        }
    }

    @Override
    public void onClick(View view) {
        // The new flag is the inverse of the cached one: an item cached as bookmarked becomes
        // false. The cache is written before the request, so the picture changes at once without
        // waiting for the server, and the response handler is empty, so nothing here puts the
        // cache back.
        boolean bookmarked = !UserContextCacheImpl.getInstance().isBookmarked(mItem.getId());
        UserContextCacheImpl.getInstance().setBookmarked(mItem.getId(), bookmarked);
        ServerApi.setBookmark(mItem.getId(), bookmarked, new NetworkRequestCallBack<Object>() {
            @Override
            protected void handleResponse(ApiResponse<Object> response) {
            }
        });
        refresh();
        if (mMetricButtonClickListener != null) {
            mMetricButtonClickListener.onButtonClicked(mItem.getId());
        }
        if (mAfterClickListener != null) {
            mAfterClickListener.onClick(view);
        }
    }
}
