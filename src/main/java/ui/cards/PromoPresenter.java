/*
 * Presenter for Promotion items shown as CardView tiles, with optional staggered entrance
 * animations. With animate on, each onCreateViewHolder call schedules ViewEntranceAnimator with a
 * delay 200 larger than the previous tile's and counts one pending animation, and the end that
 * brings the count to zero calls callback.onComplete. onBindViewHolder takes the sub-header from
 * the redeemed state in PromoPrefsStore, from the promotion's own text or from its validity end
 * date, and loads the card image with Glide. setAnimate must be called before the tiles are
 * created for them to animate.
 */
package ui.cards;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;
import app.core.ViewEntranceAnimator;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Promotion;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromoPresenter extends Presenter {

    public static final String TAG = "PromoPresenter";
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM d, yyyy", Locale.US);

    public Callback callback;
    public int selectedCardBackgroundColor;
    public int defaultCardBackgroundColor;
    public int defaultTitleColor;
    public int selectedTitleColor;
    public int defaultSubHeaderColor;
    public int selectedSubHeaderColor;
    /**
     * Read when each view holder is created; tiles created while it is false get no entrance
     * animation.
     */
    public boolean animate;
    /**
     * Grows by 200 for each animated tile; nothing in this class resets it.
     */
    public int animationDelay = 0;
    /**
     * Count of entrance animations that have been scheduled but have not yet ended.
     */
    public int pendingAnimations = 0;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources resources = parent.getResources();
        this.defaultTitleColor = resources.getColor(R.color.default_title_card_text, null);
        this.selectedTitleColor = resources.getColor(R.color.selected_title_card_text, null);
        this.selectedSubHeaderColor = resources.getColor(R.color.selected_subheader_card_text, null);
        this.defaultSubHeaderColor = resources.getColor(R.color.default_subheader_card_text, null);
        this.defaultCardBackgroundColor = resources.getColor(R.color.default_card_background, null);
        this.selectedCardBackgroundColor = resources.getColor(R.color.selected_card_background, null);
        CardView cardView = new CardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                PromoPresenter.setCardSelected(PromoPresenter.this, this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Every new tile starts in the unselected colours before any entrance animation.
        applyCardColors(cardView, false);

        if (animate) {
            // stagger the entrance of each card; the callback fires when the animations have ended
            ViewEntranceAnimator.animateIn(cardView, animationDelay, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // onComplete runs on the end that brings the counter to zero. callback
                    // must be set by then, because it is used without a null check.
                    pendingAnimations--;
                    if (pendingAnimations == 0) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // Example: the first three animated tiles get delays 0, 200 and 400 and leave
            // pendingAnimations at 3.
            animationDelay += 200;
            pendingAnimations++;
        }

        return new ViewHolder(cardView);
    }

    public final void applyCardColors(CardView cardView, boolean selected) {
        cardView.setCardBackgroundColor(selected ? this.selectedCardBackgroundColor : this.defaultCardBackgroundColor);
        cardView.setTitleTextColor(selected ? this.selectedTitleColor : this.defaultTitleColor);
        cardView.setSubHeaderTextColor(selected ? this.selectedSubHeaderColor : this.defaultSubHeaderColor);
    }

    public static void setCardSelected(PromoPresenter promoPresenter, CardView cardView, boolean selected) {
        promoPresenter.applyCardColors(cardView, selected);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // item must be a Promotion, or the cast throws ClassCastException.
        final Promotion promotion = (Promotion) item;
        final CardView cardView = (CardView) viewHolder.view;
        // Redeemed state comes from local preferences keyed by promotion id, not from the
        // Promotion object.
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(cardView.getContext());
        cardView.setTitleText(promotion.getCardTitle());
        cardView.setImageDimensions(
                (int) DensityUtils.dpToPx(200, cardView.getContext()),
                (int) DensityUtils.dpToPx(112, cardView.getContext()));
        String subHeaderText = promotion.getCardSubHeader();
        Context context = cardView.getContext();
        String promotionId = promotion.getPromoId();
        // Order of precedence: redeemed text (with the date if one is stored, else a fallback),
        // then the promotion's own sub-header, then an expiry line, then empty text.
        if (prefs.isPromotionRedeemed(promotionId)) {
            Date redemptionDate = prefs.getPromotionRedeemedDate(promotionId);
            if (redemptionDate != null) {
                // The date is printed in Joda's medium date style for the default locale and
                // inserted into the promotion_redeemed_card string.
                subHeaderText = context
                        .getString(R.string.promotion_redeemed_card,
                                DateTimeFormat.mediumDate().print(
                                        new DateTime(redemptionDate)));
            } else {
                subHeaderText =
                        context.getString(R.string.promotion_redeemed_fallback);
            }
        } else if (subHeaderText == null || subHeaderText.isEmpty()) {
            if (promotion.getValidityEndDate() != null) {
                // DateTime.parse expects ISO-8601 text and throws IllegalArgumentException on
                // anything else, which would abort the bind.
                DateTime expiryDate =
                        DateTime.parse(promotion.getValidityEndDate());
                // offer_expires is used as a String.format pattern, and its first placeholder
                // receives the formatted date.
                subHeaderText = String.format(
                        context.getResources().getString(R.string.offer_expires),
                        DateTimeFormat.mediumDate().print(expiryDate));
            } else {
                subHeaderText = "";
            }
        }
        cardView.setSubHeaderText(subHeaderText);
        // As in CardPresenter, the loading flag is cleared on success or failure, and returning
        // false lets Glide still set the result on the image view.
        cardView.setImageLoading(true);
        Glide.with(viewHolder.view.getContext())
                .load(promotion.getCardImageUrl())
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

    /**
     * Receives onComplete when the count of pending entrance animations drops to zero.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only affects view holders created after the call.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Notified by the animation end handler when no animated tile is still pending.
     */
    public interface Callback {
        void onComplete();
    }
}
