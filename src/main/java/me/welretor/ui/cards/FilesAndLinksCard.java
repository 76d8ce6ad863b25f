/*
 * A list card that shows an item's files and links, one row per file. Tapping a row opens the
 * file's URL in whatever app handles it; the view-all control opens a full list activity. setup
 * compares the list size with the cardMaxRows attribute, which the constructor reads, to decide on
 * a footer view-all button and a plural file-count subtitle. It then hands the list to the base
 * class's setData, which calls createRowView for each shown row and createViewAllOnClickListener
 * once. Taps on a row or on view all each record a metric first.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class FilesAndLinksCard extends ListCardView<ItemFile> {

    /**
     * Item and session ids from the latest setup call. The click listeners read them when clicked,
     * not when they are created.
     */
    private String mItemFileItemId;
    private String mSessionId;
    /**
     * The cardMaxRows attribute read a second time with a default of 0, whereas the base class
     * defaults to -1, meaning no limit.
     */
    private int mCardMaxItem;

    public FilesAndLinksCard(Context context) {
        this(context, null);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListCardView);
        // The maximum item count, which the base class also reads. Here the default is 0, so
        // without the attribute any non-empty list gets a footer.
        mCardMaxItem = a.getInt(R.styleable.ListCardView_cardMaxRows, 0);
        a.recycle();
    }

    /**
     * mSubtitleMessage is set before setData because updateViews reads it there. Example: with
     * cardMaxRows 3 and 5 files, addFooter becomes true and the subtitle is the plural files text
     * for 5. With 3 files, no footer is requested and the subtitle keeps its earlier value. Null
     * data requests no footer, and the base class hides the card. The base class still shows the
     * footer button only if its own count test passes.
     */
    public void setup(List<ItemFile> data, String itemId, String viewTrackerConstant, String sessionId) {
        mItemFileItemId = itemId;
        mSessionId = sessionId;
        boolean addFooter = false;
        if (data != null && data.size() > mCardMaxItem) {
            addFooter = true;
            mSubtitleMessage = getResources().getQuantityString(R.plurals.files,data.size(), data.size());
        }
        setData(data, viewTrackerConstant, addFooter);
    }

    @Override
    public View createRowView(ItemFile itemFile, int pos) {
        View fileView = inflate(mContext, R.layout.list_card_simple_item, null);
        TextView fileNameTextView = ButterKnife.findById(fileView, R.id.list_card_simple_item_text);
        // A blank file name falls back to the URL, so each row shows some text.
        String displayName = StringUtils.isBlank(itemFile.getName()) ? itemFile.getUrl() : itemFile.getName();
        fileNameTextView.setMaxLines(2);
        fileNameTextView.setText(displayName);
        fileNameTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
        setupRowOnClickListener(fileView, itemFile, pos);
        return fileView;
    }

    /**
     * No impression is recorded for this card, although setData calls this for any non-empty list.
     */
    @Override
    public void trackCardImpression() {
    }

    /**
     * The listener returned is never null, so the base class's view-all visibility depends only on
     * its count test.
     */
    @Override
    public View.OnClickListener createViewAllOnClickListener(final List<ItemFile> data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewAll();
                mContext.startActivity(SessionFileLinksListFragmentActivity.createIntent(mContext, mItemFileItemId, mSessionId));
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "linkAndFileCardViewAll")
                .addMetadata("ItemId", mItemFileItemId)
                .track();
    }

    /**
     * The intent gets data only when the URL is non-empty. The metric is recorded before the
     * handler check, so taps that cannot be served are counted too. When Utils.canIntentBeHandled
     * says no handler exists, a toast is shown instead of calling startActivity. This avoids the
     * ActivityNotFoundException that call throws with no matching activity.
     */
    private void setupRowOnClickListener(View view, final ItemFile itemFile, final int pos) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = itemFile.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    intent.setData(Uri.parse(url));
                }
                trackFileClickedMetrics(mItemFileItemId, itemFile, pos);
                if (Utils.canIntentBeHandled(getContext(), intent)) {
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Index is the 0-based row position that the base class's updateList loop passed to
     * createRowView.
     */
    private void trackFileClickedMetrics(String itemId, ItemFile itemFile, int pos) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("attachmentButton")
                .addMetadata("FileId", itemFile.getId())
                .addMetadata("Type", "file")
                .addMetadata("View", "item")
                .addMetadata("Index", pos)
                .addMetadata("ItemId", itemId)
                .addMetadata("AssociatedViewItemId", itemId)
                .track();
    }

}
