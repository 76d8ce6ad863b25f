/*
 * Fetches the item named by the ITEM_ID extra and, when it arrives, builds a files-and-links card
 * in code, adds it to root_container from the base activity's layout and fills it with the item's
 * files. The SESSION_ID extra is passed to the card apart from the item's own id, together with a
 * screen name that differs from the one the session details screen uses.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Item;
import me.welretor.ui.cards.FilesAndLinksCard;

/**
 * Shows all files and links of an item.
 */
public class SessionFileLinksListFragmentActivity extends BaseFragmentActivity {

    public static final String ITEM_ID = "itemId";
    public static final String SESSION_ID = "sessionId";

    public static Intent createIntent(Context context, String itemId, String sessionId) {
        return new Intent(context, SessionFileLinksListFragmentActivity.class)
                .putExtra(ITEM_ID, itemId)
                .putExtra(SESSION_ID, sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the request, so it shows while the item loads.
        setTitle(R.string.files_and_links);
        ServerApi.getItem(getIntent().getStringExtra(ITEM_ID), new NetworkRequestCallBack<Item>() {
            @Override
            protected void handleResponse(ApiResponse<Item> response) {
                FilesAndLinksCard card = new FilesAndLinksCard(SessionFileLinksListFragmentActivity.this);
                ((ViewGroup) findViewById(R.id.root_container)).addView(card);
                card.setup(response.getValue().getFiles(), response.getValue().getId(), "sessionFileLinks",
                        getIntent().getStringExtra(SESSION_ID));
            }
        });
    }
}
