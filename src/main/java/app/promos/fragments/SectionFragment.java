/*
 * Fills the inherited preview-and-list screen with one section's cards. Each category becomes a
 * titled row of cards in a child rows fragment hosted in the promotion-list container, and the
 * preview panel shows the first card of the first row. The section and card size come from the
 * two-argument constructor or, after recreation, from the arguments in onCreate. A pending
 * notification that names a card is consumed in onActivityCreated, and onResume moves focus to
 * that card after a delay that onPause cancels. Clicks are tracked and logged, and then they
 * launch the card's intent.
 */
package app.promos.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import analytics2.Hit;

import app.core.PromoPrefsStore;
import app.core.UsageLogger;

import androidx.annotation.Nullable;

import com.draratro.dtv.promos.model.Card;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.GeneralAppNotification;

import session.SessionProvider;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import ui.cards.CardGridPresenter;
import ui.cards.CardPresenter;
import ui.cards.ExtraSmallCardPresenter;
import ui.cards.LargeCardPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SectionFragment extends MainFragment {

    /**
     * Argument keys; both values are Serializable, so the fragment can be rebuilt through the
     * no-arg constructor.
     */
    public static final String ARG_SECTION = "section";
    public static final String ARG_SIZE = "size";
    public RowsSupportFragment rowsFragment;
    public CardSize size;
    public SectionItem sectionItem;
    /**
     * Names of cards already reported as hovered, so trackEvent sends at most one hover per card
     * name for this instance.
     */
    public List<String> hoveredCards = new ArrayList<String>();
    /**
     * Row and column of the card a notification asked to focus; the two are set together and
     * cleared together after focus has moved.
     */
    public Integer focusRowIndex = null;
    public Integer focusColumnIndex = null;
    /**
     * Main-thread handler, so the delayed focus change runs on the UI thread and onPause can
     * cancel it.
     */
    private final Handler focusHandler = new Handler(Looper.getMainLooper());

    /**
     * Card size options for various section layouts
     */
    public enum CardSize {
        XSMALL,
        /**
         * SMALL has no case of its own in onActivityCreated and gets the default CardPresenter.
         */
        SMALL,
        LARGE
    }

    /**
     * Card actions that will trigger analytics event reporting
     */
    public enum CardAction {
        HOVER,
        CLICK
    }


    /**
     * Creates a new instance of a SectionFragment for a section and card size.
     *
     * @return The new instance.
     */
    public static MainFragment newInstance(SectionItem sectionItem, CardSize size) {
        MainFragment fragment = new SectionFragment(sectionItem, size);
        return fragment;
    }

    /**
     * size must not be null, because the switch in onActivityCreated throws on a null enum.
     */
    public SectionFragment(SectionItem item, CardSize size) {
        // The size is kept both in the field and in the arguments, so onCreate can restore it
        // after recreation.
        setSectionItem(item);
        this.size = size;
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, item);
        args.putSerializable(ARG_SIZE, size);
        setArguments(args);
    }

    /**
     * The system rebuilds the fragment with this constructor; onCreate then takes the section
     * and card size back from the arguments.
     */
    public SectionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null sectionItem means the no-arg constructor was used, so both values are restored
        // from the arguments; requireArguments throws if no arguments were ever set.
        if (sectionItem == null) {
            setSectionItem((SectionItem) requireArguments().getSerializable(ARG_SECTION));
            size = (CardSize) requireArguments().getSerializable(ARG_SIZE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getLoadingScreenContainer().setVisibility(View.GONE);

        final ArrayObjectAdapter rowsAdapter;

        // Create adapter for the contents as rows
        rowsAdapter = new ArrayObjectAdapter(new CardGridPresenter(4, false));
        setRowsFragment(new RowsSupportFragment());

        // The rows fragment is placed into the promotion-list container by its id, so onCreateView
        // must already have bound getPromotionList.
        getChildFragmentManager().beginTransaction().replace(getPromotionList().getId(), getRowsFragment()).commit();

        CardPresenter presenter = null;

        // Example: LARGE uses LargeCardPresenter, XSMALL uses ExtraSmallCardPresenter, and SMALL
        // falls to the default CardPresenter; every row shares this one presenter instance.
        switch (size) {
            case LARGE:
                presenter = new LargeCardPresenter();
                break;
            case XSMALL:
                presenter = new ExtraSmallCardPresenter();
                break;
            default:
                presenter = new CardPresenter();
        }

        // The pending notification is read and then cleared at once, so it directs focus only for
        // this creation of the fragment.
        GeneralAppNotification.GeneralItemNav genenralItemNavIntent = GeneralAppNotification.getGenenralItemNavIntent(getActivity());

        // Clear the general intent
        GeneralAppNotification.clearGenenralItemNavIntent(getActivity());
        HeaderItem headerItem;

        // row counts categories and column counts cards within the current category, both from
        // zero, matching the positions used later for selection.
        int row = 0;
        // Add section items to the page
        for (Category category: getCategories()) {

            headerItem = new HeaderItem(category.getCatName());

            int column = 0;
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
            for (Object child: category.getChild()) {
                Card c = (Card) child;
                listRowAdapter.add(c);
                // Remember the position of the card targeted by a pending notification
                if (genenralItemNavIntent != null && c.getName().equals(genenralItemNavIntent.itemId)) {
                    // If several cards share the target name, the last one found wins. Example: a
                    // match on the third card of the second category gives row 1, column 2.
                    focusRowIndex = row;
                    focusColumnIndex = column;
                }
                column++;
            }

            // Add the row to the adapter
            rowsAdapter.add(new ListRow(headerItem, listRowAdapter));
            row++;
        }

        // Add the rows adapter to the component
        getRowsFragment().setAdapter(rowsAdapter);

        // Update preview panel with first card of section
        if (rowsAdapter.size() > 0 && ((ListRow) rowsAdapter.get(0)).getAdapter().size() > 0) {
            // Only the first row's first card is used; if the first category is empty, the preview
            // text stays unchanged even when later rows have cards.
            Card firstCard = (Card) ((ListRow) rowsAdapter.get(0)).getAdapter().get(0);
            getTitleView().setText(firstCard.getPreviewTitle());
            // The subheader view may be absent from the inflated layout, hence the null check; a
            // card without a subheader hides the view.
            if (getSubheaderView() != null) {
                if (firstCard.getPreviewSubHeader() != null) {
                    getSubheaderView().setVisibility(View.VISIBLE);
                    getSubheaderView().setText(firstCard.getPreviewSubHeader());
                }
                else {
                    getSubheaderView().setVisibility(View.GONE);
                }
            }

            getDescriptionView().setText(firstCard.getPreviewDescription());
        }

        // Add a "clicked" listener to launch the card and track clicks
        getRowsFragment().setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                Card card = (Card)item;

                // The clicked position comes from the current selection: the rows fragment gives
                // the row, and the row's view holder gives the column.
                int rowIndex = getRowsFragment().getSelectedPosition();
                int colIndex = ((ListRowPresenter.ViewHolder) rowViewHolder).getSelectedPosition();
                String sectionName = getSectionItem().getName();
                // The subcategory is looked up by row index, so getSubCategories must list one
                // entry per category, in the same order.
                String subCategory = (String) getSectionItem().getSubCategories().get(rowIndex);
                // CLICK skips the hover de-duplication and is sent on every click.
                trackEvent(CardAction.CLICK, card.getName(), sectionName, subCategory, Integer.toString(rowIndex), Integer.toString(colIndex));

                // Log a click event for target
                NotificationLogger.logTargetEvent(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.cards.toString(), card.getName(), NotificationTargetConfig.TargetActions.clicked.toString());

                UsageLogger.sendChooseLog(getContext(), sectionName, card.getName());
                // The card's intent is launched last, after the analytics hit, the clicked target
                // event and the usage choose log.
                PromoPrefsStore.launchUri(getContext(), card.getIntent());
            }
        });


        getPromotionList().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Move focus to the card targeted by a notification
        if (focusRowIndex != null && focusColumnIndex != null) {
            // The focus move is posted 500 ms later instead of being done here. The task clears
            // the indices, so it runs once, unless onPause removes it first; in that case the next
            // onResume posts it again.
            focusHandler.postDelayed(new Runnable() {
                                          public void run() {
                                              // SelectItemViewHolderTask selects the target column
                                              // inside the row being selected, and the rows view
                                              // then takes focus.
                                              getRowsFragment().setSelectedPosition(focusRowIndex, true, new ListRowPresenter.SelectItemViewHolderTask(focusColumnIndex));
                                              getRowsFragment().getView().requestFocus();
                                              focusRowIndex = null;
                                              focusColumnIndex = null;
                                          }
                                      }
                    , 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending task of this handler, including a focus move not yet run.
        focusHandler.removeCallbacksAndMessages(null);
    }



    public RowsSupportFragment getRowsFragment() {
        return rowsFragment;
    }

    public List<Category> getCategories() {
        // A null section yields an empty list, so the row-building loop adds no rows.
        return getSectionItem() == null ? new ArrayList<Category>() : getSectionItem().getChild();
    }

    public SectionItem getSectionItem() {
        return sectionItem;
    }

    /**
     * Sends one card event. A HOVER is dropped if that card name was already hovered in this
     * instance, while a CLICK always goes through. The action is lower-cased with Locale.ENGLISH,
     * giving "hover" or "click" whatever the device locale; row and col arrive as strings.
     */
    public void trackEvent(CardAction action, String cardName, String sectionName, String subCategory, String row, String col) {

        if (action == CardAction.HOVER) {
            if (hoveredCards.contains(cardName)) {
                return;
            } else {
                hoveredCards.add(cardName);
            }
        }

        new AnalyticsTracker(getActivity().getApplicationContext()).getTracker().send(new Hit()
                .setType("event")
                .setCategory("card")
                .setAction(action.toString().toLowerCase(Locale.ENGLISH))
                .setLabel(cardName)
                .put("section", sectionName)
                .put("subcat", subCategory)
                .put("row", row)
                .put("col", col)
        );
    }

    public void setRowsFragment(RowsSupportFragment rowsFragment) {
        this.rowsFragment = rowsFragment;
    }

    public void setSectionItem(SectionItem sectionItem) {
        this.sectionItem = sectionItem;
    }
}
