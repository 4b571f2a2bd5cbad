/*
 * Shows a section of product cards with a large preview area that follows the card the user
 * selects. The constructor picks the card size, and onCreateView looks up the three extra views
 * that onActivityCreated and the selection listener later use. After the base set-up,
 * onActivityCreated sizes the preview for one or several categories and installs a selection
 * listener. On each selection the listener fills the title, description and image, resets the
 * layout through expandLayout, and then applies the card's gradient and text-side settings. It
 * ends by logging a hover event.
 */
package app.promos.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRowPresenter;

import app.core.DensityUtils;
import app.core.TextEllipsizer;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Card;
import com.draratro.dtv.promos.model.ContentType;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import session.SessionProvider;
import tracking.NotificationLogger;

/**
 * Preview Layout
 * @see SectionFragment
 */
public class PreviewFragment extends SectionFragment {
    /**
     * Found in onCreateView and used by the selection listener and expandLayout, so these are null
     * until the view has been created.
     */
    public RelativeLayout gradientView;
    public FrameLayout rightPane;
    public LinearLayout textAreaContainer;
    public PreviewFragment(SectionItem sectionItem) {
        // A section with more than one child gets extra-small cards, and one with a single child
        // gets small cards.
        super(sectionItem, sectionItem.getChild().size() > 1?CardSize.XSMALL:CardSize.SMALL);
    }

    /**
     * The system rebuilds the fragment with this constructor, from the arguments SectionFragment
     * keeps.
     */
    public PreviewFragment() {
    }

    /**
     * Builds the fragment around the section; the base class keeps the section for the no-argument
     * rebuild.
     */
    public static PreviewFragment create(SectionItem sectionItem) {
        return new PreviewFragment(sectionItem);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview image is always shown and the title is always bold, whatever card is
        // selected later.
        applyContentType(ContentType.product);
        int size = getCategories().size();
        getMainImage().setVisibility(View.VISIBLE);
        getTitleView().setTypeface(null, Typeface.BOLD);
        // With several categories the preview is set to 573 by 322 dp and the right pane to 194 dp
        // wide. With one category only the row alignment is moved 35 dp.
        if(size > 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getPreviewView().getLayoutParams();
            params.width = (int) DensityUtils.dpToPx(573, getContext());
            params.height = (int) DensityUtils.dpToPx(322, getContext());
            getPreviewView().setLayoutParams(params);
            RelativeLayout.LayoutParams frameparams = (RelativeLayout.LayoutParams) rightPane.getLayoutParams();
            frameparams.width = (int) DensityUtils.dpToPx(194, getContext());
            rightPane.setLayoutParams(frameparams);
        } else {
            getRowsFragment().setAlignment((int) DensityUtils.dpToPx(35, getContext()));
        }
        // Runs on every card selection, so the listener must fully reset any layout left by the
        // card selected before.
        getRowsFragment().setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                TextEllipsizer.ellipsize(getDescriptionView());
                // The rows hold Card items; a null item, which is possible when nothing is
                // selected, skips all updates and tracking.
                Card card = (Card) item;
                if (card != null) {
                    getTitleView().setText(card.getPreviewTitle());
                    getDescriptionView().setText(card.getPreviewDescription());
                    // Both callbacks only hide the spinner and return false, so Glide still
                    // handles success or failure in its usual way for the main image.
                    Glide.with(getContext()).load(card.getPreviewMediaUrl()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            getPreviewProgressBar().setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            getPreviewProgressBar().setVisibility(View.GONE);
                            return false;
                        }
                    }).into(getMainImage());
                    // Restores the default visibility and widths before the card's own settings
                    // are applied, so a card that turned the gradient off does not leave the next
                    // card widened.
                    expandLayout();
                    // hide the gradient and the right pane when the card's config turns the gradient off
                    if(card.getConfig() != null && card.getConfig().containsKey("gradient_shown") && card.getConfig().get("gradient_shown").equalsIgnoreCase("false")) {
                        // The value is compared case-insensitively, so "FALSE" also hides the
                        // views. The 767 dp width is the 573 dp default preview width plus the 194
                        // dp right pane.
                        gradientView.setVisibility(View.INVISIBLE);
                        rightPane.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getPreviewView().getLayoutParams();
                        params.width = (int) DensityUtils.dpToPx(767, getContext());
                        getPreviewView().setLayoutParams(params);
                    }
                    // Each branch adds the rules that the other removes, so switching between
                    // text_left cards and other cards always ends in one consistent arrangement.
                    if (card.getPreviewLayout() == Card.PreviewLayout.text_left) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getPreviewView().getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        getPreviewView().setLayoutParams(params);
                        // A scale of 1 keeps the gradient as drawn, while the other branch mirrors
                        // it with -1 so it fades toward the other side.
                        gradientView.setScaleX(1);
                        RelativeLayout.LayoutParams framelayoutParams = (RelativeLayout.LayoutParams) rightPane.getLayoutParams();
                        framelayoutParams.removeRule(RelativeLayout.END_OF);
                        rightPane.setLayoutParams(framelayoutParams);
                        RelativeLayout.LayoutParams textareaparams = (RelativeLayout.LayoutParams) textAreaContainer.getLayoutParams();
                        textareaparams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        textAreaContainer.setLayoutParams(textareaparams);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getPreviewView().getLayoutParams();
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        getPreviewView().setLayoutParams(params);
                        gradientView.setScaleX(-1);
                        RelativeLayout.LayoutParams framelayoutParams = (RelativeLayout.LayoutParams) rightPane.getLayoutParams();
                        framelayoutParams.addRule(RelativeLayout.END_OF, R.id.preview_view);
                        rightPane.setLayoutParams(framelayoutParams);
                        RelativeLayout.LayoutParams textareaparams = (RelativeLayout.LayoutParams) textAreaContainer.getLayoutParams();
                        textareaparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        textAreaContainer.setLayoutParams(textareaparams);
                    }
                    // position is the index of the selected row, and rowPosition is the index of
                    // the card inside that row; both are sent as strings.
                    int position = getRowsFragment().getSelectedPosition();
                    int rowPosition = ((ListRowPresenter.ViewHolder) rowViewHolder).getSelectedPosition();
                    String title = getSectionItem().getName();
                    // The subcategory is taken by row index, so the section's subcategory list
                    // must have an entry for every row.
                    String subcategory = getSectionItem().getSubCategories().get(position);
                    trackEvent(CardAction.HOVER, card.getName(), title, subcategory, Integer.toString(position), Integer.toString(rowPosition));
                    NotificationLogger.log(SessionProvider.get(getContext()), NotificationTargetConfig.TargetSegments.cards.toString(), card.getName(), NotificationTargetConfig.TargetActions.hovered.toString());
                }
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the view; the three lookups must happen here, before
        // onActivityCreated reads rightPane.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        gradientView = view.findViewById(R.id.gradient_view);
        rightPane = view.findViewById(R.id.right_pane);
        textAreaContainer = view.findViewById(R.id.text_area_container);
        return view;
    }

    /**
     * Puts back the default state: gradient and pane visible, preview 573 dp wide and pane 194 dp
     * wide. Height is not touched.
     */
    public final void expandLayout() {

        // restore to default layout
        gradientView.setVisibility(View.VISIBLE);
        rightPane.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getPreviewView().getLayoutParams();
        params.width = (int) DensityUtils.dpToPx(573, getContext());
        getPreviewView().setLayoutParams(params);
        RelativeLayout.LayoutParams frameparams = (RelativeLayout.LayoutParams) rightPane.getLayoutParams();
        frameparams.width = (int) DensityUtils.dpToPx(194, getContext());
        rightPane.setLayoutParams(frameparams);
    }
}
