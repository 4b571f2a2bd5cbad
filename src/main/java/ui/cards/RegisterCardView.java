/*
 * Card view for the registration choices, with a logo image, a title, an action label and a bottom
 * strip whose colour the presenter changes on selection. The constructor inflates register_card
 * into this view and keeps references to its children. Each setter does nothing when its view was
 * not found in the layout.
 */
package ui.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.draratro.dtv.promos.R;

import androidx.annotation.ColorInt;

public class RegisterCardView extends BaseCardView {

    public ImageView logoView;
    public TextView titleView;
    public TextView actionView;
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;
    public RelativeLayout cardContainer;
    public boolean highlighted;

    public RegisterCardView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The layout is attached with this view as its parent, so the lookups search this view's own
     * children; an id missing from the layout leaves its field null.
     */
    public final void initViews() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.register_card, this);
        logoView = view.findViewById(R.id.logo_view);
        titleView = view.findViewById(R.id.logo_title);
        actionView = view.findViewById(R.id.card_action);
        topContainer = view.findViewById(R.id.top_container);
        bottomContainer = view.findViewById(R.id.bottom_container);
        cardContainer = view.findViewById(R.id.card_container);
    }

    /**
     * Puts the drawable on the logo view; a null drawable clears it.
     */
    public void setImage(Drawable drawable, boolean mainImage) {
        ImageView imageView = logoView;
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
    }

    public void setTitleText(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setTitleTextColor(@ColorInt int textColor) {
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
    }

    public void setActionText(String titleText) {
        if (actionView != null) {
            actionView.setText(titleText);
        }
    }

    public void setActionTextColor(@ColorInt int textColor) {
        if (actionView != null) {
            actionView.setTextColor(textColor);
        }
    }

    /**
     * Called by ChooseEmailPresenter when it binds a card.
     */
    public void setMainImage(Drawable drawable) {
        setImage(drawable, true);
    }

    public void setBottomBackgroundColor(@ColorInt int color) {
        if (bottomContainer != null) {
            bottomContainer.setBackgroundColor(color);
        }
    }

    /**
     * Same view that setImage writes to; ChooseEmailPresenter reads its drawable to restart
     * animations.
     */
    public final ImageView getCardImageView() {
        return logoView;
    }

    /**
     * Returning false tells the framework the content does not overlap, so it can draw at reduced
     * alpha without an off-screen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
