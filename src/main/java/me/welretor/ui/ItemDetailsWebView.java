package me.welretor.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows an item's HTML description inside a card.
 */
public class ItemDetailsWebView extends WebView {

    public ItemDetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the HTML without the body's default margin, so it lines up with the card's text.
     */
    public void loadDataWithoutDefaultPadding(String html) {
        loadDataWithBaseURL(null, "<html><body style=\"margin:0;padding:0\">" + html + "</body></html>",
                "text/html", "UTF-8", null);
    }

    public void loadCardBackgroundColor() {
        setBackgroundColor(Color.WHITE);
    }
}
