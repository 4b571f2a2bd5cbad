/*
 * Presenter for ChooseEmailCard items shown as RegisterCardView tiles. onCreateViewHolder picks
 * one of two colour sets, depending on whether PromoPrefsStore reports a known package, and builds
 * a tile whose setSelected override recolours it through applyCardColors and restarts its logo
 * animation when it becomes selected. It also sets a 50 dp item spacing on the parent's
 * row_content grid, so the parent must contain that view.
 */
package ui.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.ChooseEmailCard;

public class ChooseEmailPresenter extends Presenter {
    public static final String TAG = "f";
    /**
     * Context used for the preferences lookup and the dp conversion.
     */
    public Context context;
    public int bottomBackgroundColor;
    public int selectedBackgroundColor;
    public int unfocusTextColor;
    public int selectedTitleColor;

    public ChooseEmailPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Read on each view holder creation; because the colour fields are shared, a changed value
        // also changes existing tiles at their next selection change.
        boolean hasRegistered = PromoPrefsStore.getInstance(this.context).hasKnownPackage();
        Resources resources = parent.getResources();
        // Only the selected title colour and the selected background differ between the two
        // branches.
        if (hasRegistered) {
            this.unfocusTextColor = resources.getColor(R.color.unfocus_text, null);
            this.selectedTitleColor = resources.getColor(R.color.selected_title_card_text, null);
            this.bottomBackgroundColor = resources.getColor(R.color.default_reg_bottom_background, null);
            this.selectedBackgroundColor = resources.getColor(R.color.selected_card_background, null);
        } else {
            this.unfocusTextColor = resources.getColor(R.color.unfocus_text, null);
            this.selectedTitleColor = resources.getColor(R.color.guidedActionTextColor, null);
            this.bottomBackgroundColor = resources.getColor(R.color.default_reg_bottom_background, null);
            this.selectedBackgroundColor = resources.getColor(R.color.guidedActionSetupBgFocusedColor, null);
        }
        RegisterCardView cardView = new RegisterCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                ChooseEmailPresenter.setCardSelected(ChooseEmailPresenter.this, this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New tiles start unselected, which also means no logo animation at creation.
        applyCardColors(cardView, false);

        // Runs on each view holder creation and sets the same spacing each time.
        HorizontalGridView horizontalGridView = (HorizontalGridView) parent.findViewById(R.id.row_content);
        horizontalGridView.setItemSpacing((int) DensityUtils.dpToPx(50, context));

        return new ViewHolder(cardView);
    }

    /**
     * Selection swaps the bottom strip colour and the action text colour; selectedTitleColor is
     * applied to the action text, not the title.
     */
    public final void applyCardColors(RegisterCardView cardView, boolean selected) {
        cardView.setBottomBackgroundColor(selected ? this.selectedBackgroundColor : this.bottomBackgroundColor);
        cardView.setActionTextColor(selected ? this.selectedTitleColor : this.unfocusTextColor);
        if (selected) {
            startImageAnimation(cardView);
        }
    }

    public static void setCardSelected(ChooseEmailPresenter presenter, RegisterCardView cardView, boolean selected) {
        presenter.applyCardColors(cardView, selected);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // item must be a ChooseEmailCard; its Image drawable is set directly, with no image
        // loading library.
        ChooseEmailCard card = (ChooseEmailCard) item;
        RegisterCardView cardView = (RegisterCardView) viewHolder.view;
        Context context = cardView.getContext();
        cardView.setActionText(card.Action);
        cardView.setTitleText(card.Title);
        cardView.setMainImage(card.Image);
    }

    // restarts the logo animation when the card gets selected
    public final void startImageAnimation(RegisterCardView cardView) {
        ImageView logo = cardView.getCardImageView();
        // Only animated drawables are restarted; a running one is stopped first so that start
        // begins a new run.
        if (logo.getDrawable() instanceof Animatable) {
            Animatable animatable = (Animatable) cardView.getCardImageView().getDrawable();
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
                animatable.start();
            }
        }
    }
}
