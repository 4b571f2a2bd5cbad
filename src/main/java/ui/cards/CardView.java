/*
 * Custom card whose content comes from the card_view layout, inflated into the card itself. The
 * constructor looks up the image, its progress indicator, the info container and the two text
 * views once and keeps them in public fields. The setters then change text, colours, the loading
 * indicator and sizes directly on those views.
 */
package ui.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.leanback.widget.BaseCardView;

import com.draratro.dtv.promos.R;

/**
 * Card built from the card_view layout: an image with a loading indicator above a title and a
 * subheader. CardPresenter and PromoPresenter color it by selection.
 */
public class CardView extends BaseCardView {

    public ImageView imageView;
    public ProgressBar imageProgress;
    public LinearLayout infoContainer;
    public TextView titleView;
    public TextView subHeaderView;

    public CardView(Context context) {
        super(context);
        // With the card as root, the layout's views are attached to this card, and the lookups
        // below search that inflated tree. An id missing from card_view leaves its field null.
        View view = LayoutInflater.from(context).inflate(R.layout.card_view, this);
        imageView = view.findViewById(R.id.card_image);
        imageProgress = view.findViewById(R.id.card_image_progress);
        infoContainer = view.findViewById(R.id.card_info);
        titleView = view.findViewById(R.id.card_title);
        subHeaderView = view.findViewById(R.id.card_subheader);
    }

    public final ImageView getCardImageView() {
        return imageView;
    }

    public void setCardBackgroundColor(@ColorInt int color) {
        // Only the info area under the image takes the colour; the image keeps its own background.
        infoContainer.setBackgroundColor(color);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public void setTitleTextColor(@ColorInt int textColor) {
        titleView.setTextColor(textColor);
    }

    public void setSubHeaderText(String subHeaderText) {
        subHeaderView.setText(subHeaderText);
    }

    public void setSubHeaderTextColor(@ColorInt int textColor) {
        subHeaderView.setTextColor(textColor);
    }

    public void setImageLoading(boolean loading) {
        // GONE rather than INVISIBLE, so a hidden indicator takes no space in the layout.
        imageProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the image, and the title area below it to the same width.
     */
    public void setImageDimensions(int width, int height) {
        // The existing params are changed and then set back, because setLayoutParams is what
        // requests a new layout. Their class, as created from card_view, stays unchanged.
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = height;
        imageView.setLayoutParams(imageParams);
        // Only the info area's width follows the image, so title and subheader wrap at the image's
        // edge. Its height stays as the layout sets it.
        ViewGroup.LayoutParams infoParams = infoContainer.getLayoutParams();
        infoParams.width = width;
        infoContainer.setLayoutParams(infoParams);
    }
}
