/*
 * Card presenter that binds like CardPresenter, then sets the thumbnail to 200 by 112 dp after the
 * base class has started the image load.
 */
package ui.cards;

import app.core.DensityUtils;

public class LargeCardPresenter extends CardPresenter {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        final CardView cardView = (CardView) viewHolder.view;
        cardView.setImageDimensions(
                (int) DensityUtils.dpToPx(200, cardView.getContext()),
                (int) DensityUtils.dpToPx(112, cardView.getContext()));
    }
}
