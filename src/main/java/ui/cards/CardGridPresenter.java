package ui.cards;

import androidx.leanback.widget.ListRowPresenter;

/**
 * Row presenter of the card sections: a ListRowPresenter with the given focus zoom and dimmer.
 */
public class CardGridPresenter extends ListRowPresenter {

    public CardGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }
}
