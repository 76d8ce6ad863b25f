/*
 * Opens a session screen by its item id: the ITEM_ID extra is sent to the server, and when the
 * item arrives, its title, subtitle, HTML description, waitlist state and bookmark button fill the
 * description card, while its files go to the files-and-links card. Both cards are looked up in
 * the session_details layout, which is set before the request starts.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Item;
import me.welretor.ui.cards.CollapsableAgendaCardView;
import me.welretor.ui.cards.FilesAndLinksCard;

/**
 * Loads one session from the server and shows its description card and its files and links.
 */
public class SessionDetailsActivity extends AppCompatActivity {

    public static final String ITEM_ID = "itemId";

    public static Intent createIntent(Context context, String itemId) {
        return new Intent(context, SessionDetailsActivity.class).putExtra(ITEM_ID, itemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_details);
        // A missing extra gives null here, and it is passed to the request unchanged.
        ServerApi.getItem(getIntent().getStringExtra(ITEM_ID), new NetworkRequestCallBack<Item>() {
            @Override
            protected void handleResponse(ApiResponse<Item> response) {
                Item item = response.getValue();
                CollapsableAgendaCardView descriptionCard =
                        (CollapsableAgendaCardView) findViewById(R.id.session_description_card);
                descriptionCard.setTitle(item.getTitle());
                descriptionCard.setSubTitle(item.getSubtitle());
                descriptionCard.setWebViewData(item.getDescription());
                descriptionCard.setWaitlistStateForItem(item);
                // The bookmark button switches between these two drawables as the cached flag
                // changes.
                descriptionCard.setBookMarkButtonData(item, R.drawable.bookmark_add, R.drawable.bookmark_added);
                ((FilesAndLinksCard) findViewById(R.id.session_files_card))
                        .setup(item.getFiles(), item.getId(), "sessionDetail", item.getId());
            }
        });
    }
}
