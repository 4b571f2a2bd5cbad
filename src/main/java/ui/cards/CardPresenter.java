/*
 * Leanback presenter that shows Card items as CardView tiles with a title, a sub-header and a
 * thumbnail loaded by Glide. onCreateViewHolder reads the default and selected colours into
 * fields, then builds a CardView whose setSelected override goes through setCardSelected to
 * applyCardColors, so a tile recolours itself whenever its selection changes. onBindViewHolder
 * fills in the text and starts the image load, and it uses the view's loading flag to track the
 * request.
 */
package ui.cards;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Card;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CardPresenter extends Presenter {

    public static final String TAG = "CardPresenter";

    /**
     * These colour fields are shared by every tile from this presenter and are reloaded on each
     * onCreateViewHolder call; applyCardColors reads them at every selection change.
     */
    public int selectedCardBackgroundColor;
    public int defaultCardBackgroundColor;
    public int defaultTitleColor;
    public int selectedTitleColor;
    public int defaultSubHeaderColor;
    public int selectedSubHeaderColor;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources resources = parent.getResources();
        this.defaultTitleColor = resources.getColor(R.color.default_title_card_text, null);
        this.selectedTitleColor = resources.getColor(R.color.selected_title_card_text, null);
        this.selectedSubHeaderColor = resources.getColor(R.color.selected_subheader_card_text, null);
        this.defaultSubHeaderColor = resources.getColor(R.color.default_subheader_card_text, null);
        this.defaultCardBackgroundColor = resources.getColor(R.color.default_card_background, null);
        this.selectedCardBackgroundColor = resources.getColor(R.color.selected_card_background, null);
        // Anonymous subclass that recolours the tile before the base class handles the selection
        // change.
        CardView cardView = new CardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                CardPresenter.setCardSelected(CardPresenter.this, this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Every new tile starts in the unselected colours.
        applyCardColors(cardView, false);
        return new ViewHolder(cardView);
    }

    public final void applyCardColors(CardView cardView, boolean selected) {
        cardView.setCardBackgroundColor(selected ? this.selectedCardBackgroundColor : this.defaultCardBackgroundColor);
        cardView.setTitleTextColor(selected ? this.selectedTitleColor : this.defaultTitleColor);
        cardView.setSubHeaderTextColor(selected ? this.selectedSubHeaderColor : this.defaultSubHeaderColor);
    }

    /**
     * Static hook used by the anonymous CardView; it does the same as calling applyCardColors on
     * the presenter.
     */
    public static void setCardSelected(CardPresenter cardPresenter, CardView cardView, boolean selected) {
        cardPresenter.applyCardColors(cardView, selected);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // item must be a Card, or the cast throws ClassCastException.
        final Card card = (Card) item;
        final CardView cardView = (CardView) viewHolder.view;
        cardView.setTitleText(card.getTitle());
        cardView.setSubHeaderText(card.getDescription());

        // The loading flag is cleared on both success and failure. Both listener methods return
        // false, so Glide still puts the image, or shows its failure, on the image view itself.
        cardView.setImageLoading(true);
        Glide.with(viewHolder.view.getContext())
                .load(card.getThumnailImageUrl())
                .centerCrop()
                .placeholder(R.drawable.tile_content)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        cardView.setImageLoading(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource,
                            boolean isFirstResource) {
                        cardView.setImageLoading(false);
                        return false;
                    }
                })
                .into(cardView.getCardImageView());
    }
}
