/*
 * Row presenter that turns off the default shadow and makes each row's grid scroll so that the
 * focused card sits at half the row's width.
 */
package ui.cards;

import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;

public class CenteredRowPresenter extends ListRowPresenter {

    public CenteredRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
        // keep the focused item in the middle of the row
        BaseGridView gridView = ((ListRowView) vh.view).getGridView();
        gridView.setWindowAlignmentOffset(0);
        gridView.setWindowAlignmentOffsetPercent(50);
        // 0 is WINDOW_ALIGN_NO_EDGE, so the first and last items are centred too instead of
        // sticking to the row's ends.
        gridView.setWindowAlignment(0);
        return vh;
    }
}
