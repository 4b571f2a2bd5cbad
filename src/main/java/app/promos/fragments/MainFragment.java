/*
 * Builds a two-panel screen with a preview area and a promotion list. onCreateView inflates a
 * layout, stores each child view through its setter, and then calls applyContentType to size the
 * preview area, so every view must be bound before that call. Subclasses read the stored views
 * through the getters once onCreateView has run; before that, every getter returns null.
 * applyContentType can be called again later to resize the preview for another kind of content.
 */
package app.promos.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.ContentType;

import androidx.annotation.Nullable;

/*
 * A main fragment with a preview panel and a promotion list.
 */
public class MainFragment extends BaseFragment {
    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * SectionFragment uses this container's id as the host for its rows fragment.
     */
    public FrameLayout promotionList;

    /**
     * Loading overlay; SectionFragment hides it once it starts building its content.
     */
    public FrameLayout loadingScreenContainer;

    public ImageView mainImage;

    public PlayerView videoView;

    /**
     * Preview area sized by applyContentType. Its layout params are cast to
     * RelativeLayout.LayoutParams, so in every layout it needs a RelativeLayout parent.
     */
    public FrameLayout previewView;

    public ProgressBar previewProgressBar;

    public TextView titleView;

    public TextView subheaderView;

    public TextView descriptionView;

    public ImageView sponsorLogo;

    public LinearLayout redeemedPanel;

    public TextView redeemedText;

    /**
     * Creates a new instance of a MainFragment.
     *
     * @return The new instance.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public FrameLayout getLoadingScreenContainer() {
        return loadingScreenContainer;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public PlayerView getVideoView() {
        return videoView;
    }

    public FrameLayout getPreviewView() {
        return previewView;
    }

    public ProgressBar getPreviewProgressBar(){ return previewProgressBar; }

    public FrameLayout getPromotionList() {
        return promotionList;
    }

    public TextView getRedeemedText() {
        return redeemedText;
    }

    public LinearLayout getRedeemedPanel() {
        return redeemedPanel;
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {


        View mMainView;

        // PreviewFragment uses its own layout
        if (this.getClass() == PreviewFragment.class) {
            // The check compares the exact class, so a subclass of PreviewFragment gets
            // fragment_main rather than the showcase layout.
            mMainView = inflater.inflate(R.layout.fragment_main_showcase, container, false);
        } else {
            mMainView = inflater.inflate(R.layout.fragment_main, container, false);
        }

        // Each lookup returns null when the inflated layout has no view with that id;
        // SectionFragment guards only the subheader against this.
        setTitleView((TextView) mMainView.findViewById(R.id.title_text));

        setSubheaderView((TextView) mMainView.findViewById(R.id.subheader_text));

        setDescriptionView((TextView) mMainView.findViewById(R.id.description_text));

        setSponsorLogo((ImageView) mMainView.findViewById(R.id.sponsor_logo));

        setMainImage((ImageView) mMainView.findViewById(R.id.image_view_main));

        setVideoView((PlayerView) mMainView.findViewById(R.id.video_view_main));

        setPreviewProgressBar((ProgressBar) mMainView.findViewById(R.id.preview_progress_bar));

        setLoadingScreenContainer((FrameLayout)mMainView.findViewById(R.id.loading_screen_container));

        setPromotionList((FrameLayout) mMainView.findViewById(R.id.promotion_list));

        setPreviewView((FrameLayout) mMainView.findViewById(R.id.preview_view));

        setRedeemedPanel((LinearLayout) mMainView.findViewById(R.id.redeemed_panel));

        setRedeemedText((TextView) mMainView.findViewById(R.id.redeemed_text));

        // Starts with promo sizing. This call must stay after the previewView and descriptionView
        // setters, because applyContentType dereferences both.
        applyContentType(ContentType.promo);

        return mMainView;

    }

    public ImageView getSponsorLogo() {
        return sponsorLogo;
    }

    public TextView getSubheaderView() { return subheaderView; }

    public TextView getTitleView() {
        return titleView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }



    /**
     * Sizes the preview area for one content type. A null contentType throws NullPointerException
     * at the switch, and a value with no case leaves the preview untouched.
     */
    public void applyContentType(ContentType contentType) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();

        switch(contentType) {

            case promo:

                // promo sets 530 by 300 dp and limits the description to six lines ending in an
                // ellipsis. It then falls through into the typeA case, which sets the same size
                // again.
                params.width = (int) DensityUtils.dpToPx(530, getContext());
                params.height= (int) DensityUtils.dpToPx(300, getContext());

                // Passing the changed params back through setLayoutParams makes the view lay
                // itself out again at the new size.
                previewView.setLayoutParams(params);

                getDescriptionView().setEllipsize(TextUtils.TruncateAt.END);
                getDescriptionView().setMaxLines(6);

                // falls through
            case typeA:
            case typeAB:

                // typeA and typeAB get the 530 by 300 dp preview, but they keep whatever ellipsize
                // setting and line limit the description already has.
                params.width = (int) DensityUtils.dpToPx(530, getContext());
                params.height= (int) DensityUtils.dpToPx(300, getContext());

                previewView.setLayoutParams(params);

                break;

            case typeB:
                // Text only
                params.width = 0;
                params.height = 0;

                // A 0 by 0 size collapses the preview area, so text-only content gets no preview
                // space.
                previewView.setLayoutParams(params);

                break;

            case product:

                // product gets the larger 625 by 350 dp preview. Like the other sizes, the dp
                // values pass through DensityUtils.dpToPx and are truncated to int pixels.
                params.width = (int) DensityUtils.dpToPx(625, getContext());
                params.height= (int) DensityUtils.dpToPx(350, getContext());

                previewView.setLayoutParams(params);
                break;
        }

    }

    public void setLoadingScreenContainer(FrameLayout loadingScreenContainer) {
        this.loadingScreenContainer = loadingScreenContainer;
    }

    public void setMainImage(ImageView mainImage) {
        this.mainImage = mainImage;
    }

    public void setVideoView(PlayerView videoView) {
        this.videoView = videoView;

    }

    public void setPreviewView(FrameLayout previewView) {
        this.previewView = previewView;
    }

    public void setPreviewProgressBar(ProgressBar previewProgressBar){
        this.previewProgressBar = previewProgressBar;
    }

    public void setPromotionList(FrameLayout promotionList) {
        this.promotionList = promotionList;
    }

    public void setRedeemedText(TextView redeemedText) {
        this.redeemedText = redeemedText;
    }

    public void setRedeemedPanel(LinearLayout redeemedPanel) {
        this.redeemedPanel = redeemedPanel;
    }

    public void setSponsorLogo(ImageView sponsorLogo) {
        this.sponsorLogo = sponsorLogo;
    }

    public void setSubheaderView(TextView subheaderView) {
        this.subheaderView = subheaderView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

}
