package ui.cards;

import app.core.DensityUtils;

public class ExtraSmallCardPresenter extends CardPresenter {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        final CardView cardView = (CardView) viewHolder.view;
        // Set after the base bind, like LargeCardPresenter: 120 by 68 dp, close to 16:9.
        cardView.setImageDimensions(
                (int) DensityUtils.dpToPx(120, cardView.getContext()),
                (int) DensityUtils.dpToPx(68, cardView.getContext()));
    }
}
