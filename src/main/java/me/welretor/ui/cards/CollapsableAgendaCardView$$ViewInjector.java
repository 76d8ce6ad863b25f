/*
 * Binds the six child views of a CollapsableAgendaCardView to its fields by id through a
 * ButterKnife finder, and clears those fields again. inject looks up each id under source, casts
 * the found view to the field's type and stores it. reset sets the same six fields back to null.
 * Every lookup is a required one, so an absent id makes the finder throw rather than leave a field
 * null.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.agenda.BookmarkButton;

public class CollapsableAgendaCardView$$ViewInjector
{
  /**
   * Each description string names the target field, so a failed lookup can report which field it
   * was filling.
   */
  public static void inject(ButterKnife.Finder finder, CollapsableAgendaCardView target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.collapsable_about_web_card_waitlist_text, "field 'mWaitlistTextView'");
    target.mWaitlistTextView = ((TextView)view);
    view = finder.findRequiredView(source, R.id.collapsable_about_web_card_title, "field 'mTitle'");
    target.mTitle = ((TextView)view);
    view = finder.findRequiredView(source, R.id.collapsable_about_web_card_collapse_button, "field 'mCollapseButton'");
    target.mCollapseButton = ((CollapseButton)view);
    view = finder.findRequiredView(source, R.id.collapsable_about_web_card_subtitle, "field 'mSubTitle'");
    target.mSubTitle = ((TextView)view);
    view = finder.findRequiredView(source, R.id.collapsable_about_web_card_web_view, "field 'mWebView'");
    target.mWebView = ((ItemDetailsWebView)view);
    view = finder.findRequiredView(source, R.id.agenda_image, "field 'mAgendaButton'");
    target.mAgendaButton = ((BookmarkButton)view);
  }

  /**
   * After reset, any card method that touches these fields would hit a null until inject runs
   * again.
   */
  public static void reset(CollapsableAgendaCardView target)
  {
    target.mWaitlistTextView = null;
    target.mTitle = null;
    target.mCollapseButton = null;
    target.mSubTitle = null;
    target.mWebView = null;
    target.mAgendaButton = null;
  }
}
