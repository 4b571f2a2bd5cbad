/*
 * Shows one full-screen poster taken from a section. The constructor, or onCreate after the
 * fragment is recreated, picks the first child of the section's first category as the poster;
 * onCreateView then binds the views and fills their text. onActivityCreated positions the text and
 * gradient, loads the background image, wires the action button and places an optional QR code.
 * The static accessors let the anonymous listeners reach the fragment's poster, section and hover
 * flag. A hover goes to analytics once per fragment instance, while every click is sent and logged
 * and then launches the poster's intent.
 */
package app.promos.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.DensityUtils;
import app.core.PlaceholderExpander;
import app.core.PromoPrefsStore;
import app.core.QrCodeRenderer;
import app.core.UsageLogger;

import analytics2.Hit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import session.SessionProvider;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.Poster;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.TextLocation;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.GeneralAppNotification;

import androidx.annotation.Nullable;

import util.StringUtil;

public class PosterFragment extends BaseFragment {

    public static final String TAG = PosterFragment.class.getSimpleName();
    public static final String LOG_TAG = PosterFragment.class.getSimpleName();
    /**
     * Key under which the section is stored in the arguments, so it survives recreation through
     * the no-arg constructor.
     */
    public static final String ARG_SECTION = "section";

    public TextView titleView;
    public TextView subheaderView;
    public TextView descriptionView;
    public TextView actionButton;

    public ImageView fullImage;

    public LinearLayout textAreaContainer;

    public RelativeLayout leftPane;

    public FrameLayout progressFrame;

    /**
     * Section this poster came from; its name tags every analytics hit sent from this fragment.
     */
    public SectionItem sectionItem;

    public Poster poster;

    /**
     * Set on the first focus of the action button, so later focus changes send no further hover
     * hit; each new fragment instance starts at false.
     */
    public boolean hoverTracked = false;
    public View gradientView;
    public ImageView qrCodeImage;


    /**
     * Creates a new instance of a PosterFragment for a section.
     *
     * @return The new instance.
     */
    public static PosterFragment newInstance(SectionItem sectionItem) {
        PosterFragment fragment = new PosterFragment(sectionItem);
        return fragment;
    }

    /**
     * The section must have at least one category whose first child is a Poster: an empty list
     * throws IndexOutOfBoundsException, and any other type throws ClassCastException. Storing the
     * section in the arguments lets onCreate rebuild the poster after the system recreates the
     * fragment.
     */
    public PosterFragment(SectionItem item) {
        this.sectionItem = item;
        // The poster is the first item of the first category
        Category catItem = (Category) sectionItem.getChild().get(0);
        poster = (Poster) catItem.getChild().get(0);
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, item);
        setArguments(args);
    }

    /**
     * The system rebuilds the fragment with this constructor; onCreate then takes the section
     * back from the arguments.
     */
    public PosterFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null sectionItem means the one-argument constructor already set both fields.
        // Otherwise the same first-category, first-child rule is applied to the section read back
        // from the arguments.
        if (sectionItem == null) {
            sectionItem = (SectionItem) requireArguments().getSerializable(ARG_SECTION);
            poster = (Poster) ((Category) sectionItem.getChild().get(0)).getChild().get(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so every view field used below is already
        // bound.
        FragmentActivity activity = getActivity();
        PromoPrefsStore.getInstance(activity);
        String imageUrl = poster.getDetailMediaUrl();

        TextLocation layout = poster.getLayout();


        // Set gradient overlaying preview image to be gone based on incoming config params
        if (poster.getConfig() != null && poster.getConfig().containsKey("gradient_shown")) {

            // Only a String equal to "false", in any letter case, hides the gradient; any other
            // value, or no such config entry, leaves it as the layout has it.
            if (((String) poster.getConfig().get("gradient_shown")).equalsIgnoreCase("false")) {
                this.gradientView.setVisibility(View.INVISIBLE);
            }
        }

        // A null layout throws NullPointerException at the switch; values without a case keep the
        // text area and left pane where the layout places them.
        switch(layout) {

            case bottom_right:

                // bottom_right drops the text area to the bottom and then falls through into
                // top_right, so it also moves the pane right and mirrors the gradient.
                RelativeLayout.LayoutParams brLayoutParams = (RelativeLayout.LayoutParams) textAreaContainer.getLayoutParams();
                brLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textAreaContainer.setLayoutParams(brLayoutParams);

                // falls through
            case top_right:

                // The pane moves to the parent's right edge, and scaleX of -1 mirrors the gradient
                // horizontally to match the new side.
                RelativeLayout.LayoutParams tlLayoutParams = (RelativeLayout.LayoutParams)leftPane.getLayoutParams();
                tlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                leftPane.setLayoutParams(tlLayoutParams);

                gradientView.setScaleX(-1);
                break;

            case bottom_left:

                // bottom_left only drops the text area to the bottom; the pane and the gradient
                // keep their default side.
                RelativeLayout.LayoutParams brLayoutParams2 = (RelativeLayout.LayoutParams) textAreaContainer.getLayoutParams();
                brLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textAreaContainer.setLayoutParams(brLayoutParams2);

                break;

        }

        // Load the image and set it as background
        Glide.with(activity).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                // This callback runs later; when getContext() is null it returns without touching the
                // views, so the progress frame stays visible.
                if (getContext() == null) {
                    return;
                }

                // The progress frame covers the image until this point, so it is hidden in the
                // same step that puts the bitmap in place.
                progressFrame.setVisibility(View.GONE);
                // The bitmap is wrapped with the fragment's Resources so it takes the screen
                // density, and it is applied as the view's background rather than its image
                // content.
                BitmapDrawable drawableBg = new BitmapDrawable(getResources(), resource);
                fullImage.setBackground(drawableBg);

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        // If empty, then hide action button
        if (StringUtil.isNullOrEmpty(poster.getIntent())) {
            // A null or empty intent leaves nothing to launch, so the button is removed from the
            // layout and gets no listeners.
            this.actionButton.setVisibility(View.GONE);
        } else {

            // Focus on the button counts as a hover; only gaining focus is acted on.
            this.actionButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        if (!isHoverTracked(PosterFragment.this)) {

                            // The flag is set before anything is sent, so a repeated focus change
                            // cannot send a second hover hit.
                            setHoverTracked(PosterFragment.this, true);

                            Hit hoverHit = new Hit();
                            hoverHit
                                    .setType("event")
                                    .setCategory("poster")
                                    .setAction("hover")
                                    .setLabel(getPoster(PosterFragment.this).getName())
                                    .put("section", getSectionItem(PosterFragment.this).getName()); // Tag the section for analytics

                            // The tracker is built from the application context on each event.
                            // After this hit, a viewed event for the poster segment is logged
                            // against the current session.
                            new AnalyticsTracker(getActivity().getApplicationContext()).getTracker().send(hoverHit);

                            // Log a viewed event for target
                            NotificationLogger.logTargetEvent(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.poster.toString(), getPoster(PosterFragment.this).getName(), NotificationTargetConfig.TargetActions.viewed.toString());
                        }

                    }
                }
            });

            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every click is sent, with no once-only flag. It is followed by a clicked
                    // target event, a usage choose log and, last, the launch of the poster's
                    // intent.
                    Hit clickHit = new Hit();
                    clickHit
                            .setType("event")
                            .setCategory("poster")
                            .setAction("click")
                            .setLabel(getPoster(PosterFragment.this).getName())
                            .put("section", getSectionItem(PosterFragment.this).getName()); // Tag the section for analytics

                    new AnalyticsTracker(getActivity().getApplicationContext()).getTracker().send(clickHit);

                    // Log a click event for target
                    NotificationLogger.logTargetEvent(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.poster.toString(), getPoster(PosterFragment.this).getName(), NotificationTargetConfig.TargetActions.clicked.toString());

                    UsageLogger.sendChooseLog(getContext(), getSectionItem(PosterFragment.this).getName(), getPoster(PosterFragment.this).getName());
                    PromoPrefsStore.launchUri(getContext(), getPoster(PosterFragment.this).getIntent());
                }
            });
        }


        // Clear any general intent pending user selection
        GeneralAppNotification.clearGenenralItemNavIntent(getActivity());


        // If QR code, apply it to the layout
        if (!StringUtil.isNullOrEmpty(poster.getQrCodeUrl()) && poster.getQrCodeLocation() != null) {


            // The four values stay null unless they parse. Integer.valueOf throws on a missing
            // entry or non-numeric text, and the catch leaves any remaining values null, so one
            // bad entry skips the whole QR code.
            Integer x  = null;
            Integer y = null;
            Integer width = null;
            Integer height = null;

            try {
                x = Integer.valueOf((String) poster.getQrCodeLocation().get("left"));
                y = Integer.valueOf((String) poster.getQrCodeLocation().get("top"));
                width = Integer.valueOf((String) poster.getQrCodeLocation().get("width"));
                height = Integer.valueOf((String) poster.getQrCodeLocation().get("height"));
            } catch (Exception e) {
                // Just suppress size errors
            }


            // All four values must parse; otherwise qrCodeImage keeps its layout visibility and
            // nothing is drawn.
            if (x != null && y != null && width != null && height != null) {
                // left and top are dp offsets, converted to pixels and applied as the view's x and
                // y position.
                qrCodeImage.setX(DensityUtils.dpToPx(x, getContext()));
                qrCodeImage.setY(DensityUtils.dpToPx(y, getContext()));
                qrCodeImage.setVisibility(View.VISIBLE);


                // Placeholders in the QR link are expanded for this activity before the link is
                // encoded.
                String qrCodeLink = PlaceholderExpander.expandPlaceholders(getActivity(), poster.getQrCodeUrl());
                int qrWidth = (int)DensityUtils.dpToPx(width, getContext());
                int qrHeight = (int)(DensityUtils.dpToPx(height, getContext()));
                // The embedded logo is 30% of the QR width; for example, a width of 200 px gives a
                // 60 px icon after the int cast truncates.
                int iconSize = (int)(qrWidth * 0.3);

                boolean embedLogo = poster.isQrCodeIncludeLogo();


                QrCodeRenderer.drawQrCode(getActivity(), qrCodeLink, qrWidth, qrHeight, embedLogo, iconSize, qrCodeImage);

            }


        }


    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        // The views bound here are read in onActivityCreated, which runs after this method.
        View mainLayout = inflater.inflate(R.layout.type_poster_fragment, container, false);

        titleView = (TextView) mainLayout.findViewById(R.id.title_text);
        subheaderView = (TextView)mainLayout.findViewById(R.id.subheader_text);

        descriptionView = (TextView) mainLayout.findViewById(R.id.description_text);
        leftPane = (RelativeLayout)mainLayout.findViewById(R.id.left_pane);
        gradientView = mainLayout.findViewById(R.id.gradient_view);

        actionButton = (TextView)mainLayout.findViewById(R.id.action_button);

        fullImage = (ImageView) mainLayout.findViewById(R.id.full_image);

        textAreaContainer = (LinearLayout) mainLayout.findViewById(R.id.text_area_container);

        progressFrame = (FrameLayout) mainLayout.findViewById(R.id.frame_progress);

        qrCodeImage = (ImageView) mainLayout.findViewById(R.id.imgQrCode);

        // poster has been set by the constructor or by onCreate, both of which run before this
        // method.
        titleView.setText(poster.getTitle());

        // Subheader is optional for poster type
        if (poster.getSubHeader() != null) {
            // Shown only when present; a null subheader leaves the view at the visibility the
            // layout gives it.
            this.subheaderView.setVisibility(View.VISIBLE);
            subheaderView.setText(poster.getSubHeader());
        }
        this.descriptionView.setText(poster.getDescription());
        this.actionButton.setText(poster.getActionButton());

        return mainLayout;

    }

    /**
     * These static accessors take the fragment explicitly, so the anonymous listeners can pass
     * PosterFragment.this.
     */
    public static FrameLayout getProgressFrame(PosterFragment fragment) {
        return fragment.progressFrame;
    }

    public static ImageView getFullImage(PosterFragment fragment) {
        return fragment.fullImage;
    }

    public static boolean isHoverTracked(PosterFragment fragment) {
        return fragment.hoverTracked;
    }

    /**
     * Returns the value it has just stored.
     */
    public static boolean setHoverTracked(PosterFragment fragment, boolean hoverTracked) {
        fragment.hoverTracked = hoverTracked;
        return hoverTracked;
    }

    public static SectionItem getSectionItem(PosterFragment fragment) {
        return fragment.sectionItem;
    }

    public static Poster getPoster(PosterFragment fragment) {
        return fragment.poster;
    }
}
