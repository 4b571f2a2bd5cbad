/*
 * Shows one promotion's detail screen on a leanback-style layout. newInstance stores the promotion
 * as a serializable argument; onCreateView binds the views, and onViewCreated reads the promotion
 * back, records a view event and a 'viewed' target action, then fills the screen in one of two
 * ways: a confirmation for a redeemed promotion, or the title, description, sponsor logo, URL text
 * and optional QR code for one that is not redeemed. The action button either starts registration
 * for a result or asks for the phone-state permission. Both callbacks lead to
 * continueWithPromotion, which hands the promotion to the host PromotionDetailsActivity only when
 * isPpAccepted is true.
 */
package app.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics2.Hit;

import app.core.DensityUtils;
import app.core.PlaceholderExpander;
import app.core.PromoPrefsStore;
import app.core.QrCodeRenderer;
import app.core.UsageLogger;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.PromotionDetailsActivity;
import com.draratro.dtv.promos.activities.RegistrationActivity;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.SonyTabUtil;

import com.bumptech.glide.Glide;

import org.joda.time.DateTime;

import format.DateFormatter;

import util.StringUtil;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import session.SessionProvider;

import java.util.Calendar;

public class PromotionDetailsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the Promotion and onViewCreated reads it back.
     */
    public static final String PROMOTION_KEY = "promotion_key";

    public static final String TAG = PromotionDetailsFragment.class.getSimpleName();
    public final static String SIMPLE_NAME = PromotionDetailsFragment.class.getSimpleName();
    public TextView titleText,tinyUrlText;
    public TextView termsButton;
    public TextView descriptionText;
    public ScrollView descriptionScrollView;
    public ImageView qrCodeImage;
    public ImageView sponsorLogo;
    public Button actionButton;

    /**
     * Set in onViewCreated and then used by the click listeners and both result callbacks; it
     * stays null if onViewCreated returned early or never ran.
     */
    public Promotion promotion;

    public PromotionDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Puts the promotion in the arguments bundle, so the framework can restore it when it
     * recreates the fragment through the empty constructor. putSerializable requires Promotion to
     * be Serializable.
     */
    public static PromotionDetailsFragment newInstance(Promotion promotion) {

        PromotionDetailsFragment promotionDetailsFragment = new PromotionDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROMOTION_KEY, promotion);
        promotionDetailsFragment.setArguments(args);

        return promotionDetailsFragment;
    }

    /**
     * Runs once onCreateView has bound the views that the setup below uses.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the argument is missing, the method logs and returns early, so the inflated views
        // get neither content nor listeners.
        promotion = (Promotion) getArguments().getSerializable(PROMOTION_KEY);
        if (promotion == null) {
            Log.e(TAG, "Promotion Object was null!");
            return;
        }

        final Activity activity = getActivity();

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity().getApplicationContext());
        // Sends a 'view' event tagged with the promo id as 'pid' and labelled with the promotion's
        // tracking name.
        analyticsTracker.getTracker().send(new Hit().setType("event").setCategory("bonus").setAction("view").put("pid",promotion.getPromoId()).setLabel(promotion.getTrackingName()));
        // Records a 'viewed' target action for the offers segment, stamped with the current time
        // in millis.
        SessionProvider.getInstance(getContext()).updateTargetAction(NotificationTargetConfig.TargetSegments.offers.toString(), promotion.getPromoId(), NotificationTargetConfig.TargetActions.viewed.toString(), DateTime.now().getMillis());

        if (activity == null) {
            Log.e(TAG, "Activity was null! We are in a weird state so not doing anything");
            return;
        }
        SonyTabUtil sonyTab = new SonyTabUtil();
        sonyTab.updateSonyTab(getActivity().getApplicationContext());

        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(activity);

        // The redeemed flag comes from the local prefs store, overriding the value on the
        // deserialized promotion, and it decides which branch below fills the screen.
        promotion.setRedeemed(promoPrefs.isPromotionRedeemed(promotion.getPromoId()));

        // Gives the action button initial focus so key navigation starts on it.
        actionButton.requestFocus();

        // Hides the button only when the config map exists and 'hideButton' equals 'true',
        // ignoring case; any other value keeps it visible.
        if(promotion.getConfig() != null && promotion.getConfig().get("hideButton") != null && promotion.getConfig().get("hideButton").equalsIgnoreCase("true")){
            actionButton.setVisibility(View.GONE);
        }

        // Default click flow: if isPpAccepted is false, open registration; if the promotion is
        // unredeemed, request the permission or continue; if it is redeemed, finish the activity.
        // The intent branch further down replaces this listener when the promotion has an intent.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogTag();
                UsageLogger.sendChooseLog(getContext(),"promo_new_buy",promotion.getPromoId());
                final PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(activity);
                if (!promoPrefs.isPpAccepted()) {
                    AnalyticsLogger.logEvent("event", "bonus", "view", "reg_screen", new AnalyticsTracker(PromotionDetailsFragment.this.getActivity().getApplicationContext()).getTracker());

                    // go to the reg screen
                    Intent startProvision = activity.getIntent();
                    // Copies the host intent's action and data but targets RegistrationActivity,
                    // then overwrites the action. onActivityResult does not check request code 3.
                    Intent provisionIntent = new Intent(startProvision.getAction(), startProvision.getData(), activity, RegistrationActivity.class);
                    provisionIntent.setAction("AVOID_PROVISIONING");
                    PromotionDetailsFragment.this.startActivityForResult(provisionIntent, /* promo content */ 3);
                }
                else if (!promoPrefs.isPromotionRedeemed(promotion.getPromoId())) {
                    // A null stored device serial triggers a READ_PHONE_STATE request with code
                    // 22, which onRequestPermissionsResult matches. When a serial is already
                    // stored, the flow continues at once.
                    if(PromoPrefsStore.getInstance(getContext()).getDeviceSerial() == null){
                        String[] perms = {Manifest.permission.READ_PHONE_STATE};
                        PromotionDetailsFragment.this.requestPermissions(perms,22);
                    }else{
                        continueWithPromotion(promotion);
                    }
                }
                else {
                    // close button
                    activity.finish();
                }
            }
        });

        if (promotion.getTermsAndConditionsUrl() != null) {
            termsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Makes the underline follow focus: OR-ing in the flag adds it, and AND-ing
                    // with its complement clears it, leaving the other paint flags as they were.
                    termsButton.setPaintFlags(hasFocus ? (termsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG) : (termsButton.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG));
                }
            });

            termsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLogTag();
                    // Logs a 'tcview' event, then opens the terms URL in a dialog through the
                    // activity's support fragment manager.
                    analyticsTracker.getTracker().send(new Hit().setType("event").setCategory("bonus").setAction("tcview").put("pid",promotion.getPromoId()).setLabel(promotion.getTrackingName()));
                    TermsDialogFragment dialog = TermsDialogFragment.newInstance(promotion.getTermsAndConditionsUrl());
                    dialog.show(PromotionDetailsFragment.this.getActivity().getSupportFragmentManager(), TermsDialogFragment.TAG);
                }
            });
        }
        else {
            termsButton.setVisibility(View.GONE);
        }

        // Programmatically disable Scrollview focus
        // so the scrollview is not focusable over buttons
        descriptionScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on each layout pass until the text's height fits within the scroll view's
                // measured height, then makes the scroll view unfocusable so focus moves between
                // the buttons. Taller text leaves the scroll view focusable so it can be scrolled.
                if (descriptionText.getHeight() <= descriptionScrollView.getMeasuredHeight()) {
                    descriptionScrollView.setFocusable(false);
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // show promotion details according to it's state:
        // redeemed or not
        if (promotion.isRedeemed()) {
            // show redeemed page
            actionButton.setText(android.R.string.ok);
            // Turns the stored redeemed date into a DateTime and formats it with DateFormatter;
            // the result and the stored email fill the redeemed instruction string.
            DateTime redeemedDate = new DateTime(promoPrefs.getPromotionRedeemedDate(promotion.getPromoId()));
            String stringDate = DateFormatter.getDateFormat().print(redeemedDate);
            String description = getString(R.string.redeemed_instruction_text, promoPrefs.getEmail(), stringDate);
            titleText.setText(getString(R.string.submission_successful_text));
            descriptionText.setText(description);
            // The confirmation view shows no sponsor logo or terms link, and the default listener
            // makes the OK button finish the activity.
            sponsorLogo.setVisibility(View.GONE);
            termsButton.setVisibility(View.GONE);
        } else {
            // show regular promotion page and populate it's details
            titleText.setText(promotion.getDetailTitle());
            descriptionText.setText(promotion.getDetailDescription());

            // Glide loads the sponsor image asynchronously and scales it with fitCenter; a null or
            // empty URL hides the view.
            if (!TextUtils.isEmpty(promotion.getDetailSponsorImageUrl())) {
                Glide.with(activity)
                        .load(promotion.getDetailSponsorImageUrl())
                        .fitCenter().into(sponsorLogo);
            }
            else {
                sponsorLogo.setVisibility(View.GONE);
            }

            String displayUrl = promotion.getDisplayUrl();
            // URL text is shown only when a display URL is present; otherwise it keeps the
            // visibility set in the layout.
            if (!StringUtil.isNullOrEmpty(displayUrl)) {
                tinyUrlText.setText(displayUrl);
                tinyUrlText.setVisibility(View.VISIBLE);
            }

            // Draw promotion qrCode
            if (!StringUtil.isNullOrEmpty(promotion.getQrCodeUrl())) {
                // Expands placeholders in the QR URL before encoding it. The code is square at
                // 210dp, and the logo is 30% of the side: if dpToPx returns 420, the logo is
                // 126px.
                String qrCodeUrl = PlaceholderExpander.expandPlaceholders(getActivity(), promotion.getQrCodeUrl());
                int height = (int) DensityUtils.dpToPx(210, getContext());
                int width = height;
                int logoSizeInPx = (int) (height * 0.3);
                qrCodeImage.setVisibility(View.VISIBLE);
                QrCodeRenderer.drawQrCode(getActivity(), qrCodeUrl, height, width, promotion.isQrCodeIncludeLogo(), logoSizeInPx, qrCodeImage);
                qrCodeImage.setVisibility(View.VISIBLE);
            }

            // When the promotion has an intent, this listener replaces the default one, so the
            // button launches the intent instead of going through registration or the permission
            // request.
            if (promotion.getIntent() != null) {
                actionButton.setText(promotion.getActionButton());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launchUri result is reported as 'ec', and only a value above zero
                        // records a 'sent' target action.
                        int launchered = PromoPrefsStore.launchUri(getContext(), promotion.getIntent());
                        analyticsTracker.getTracker().send(new Hit().setType("event").setCategory("bonus").setAction("intent").put("pid",promotion.getPromoId()).setLabel(promotion.getTrackingName())
                                .put("ec",String.valueOf(launchered)));
                        if(launchered > 0){
                            Calendar calendar = Calendar.getInstance();
                            long now = new DateTime(calendar.getTime()).getMillis();
                            SessionProvider.getInstance(getContext()).addTargetAction(NotificationTargetConfig.TargetSegments.offers.toString(), promotion.getPromoId(), NotificationTargetConfig.TargetActions.sent.toString(), now);
                        }
                        UsageLogger.sendChooseLog(getContext(),"promo_new_buy",promotion.getPromoId());
                    }
                });

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and result, including a cancelled registration.
        // continueWithPromotion checks isPpAccepted again, so nothing happens unless registration
        // was recorded.
        continueWithPromotion(promotion);
    }

    public final int getThemeColor(@ColorRes int colorResId) {
        // Uses the two-argument getColor with a null theme, an overload that needs API level 23.
        return getResources().getColor(colorResId, null);
    }

    /**
     * Proceeds only when isPpAccepted is true, and it casts the host to PromotionDetailsActivity
     * to show the promotion, so it needs that activity as host.
     */
    public final void continueWithPromotion(Promotion promotion) {
        final FragmentActivity activity = getActivity();
        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(activity);
        if (promoPrefs.isPpAccepted()) {
            if (activity != null) {
                ((PromotionDetailsActivity) activity).showPromotion(promotion);
            }
            else {
                Log.e(TAG, "Activity was null so not doing the button action!");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching so the fragment manager can add the view. onViewCreated,
        // which runs after this returns, relies on the fields bound here.
        View view = inflater.inflate(R.layout.promotion_details_fragment, container, false);

        titleText = view.findViewById(R.id.title_text);
        descriptionText = view.findViewById(R.id.description_text);
        descriptionScrollView = view.findViewById(R.id.description_scroll_view);
        sponsorLogo = view.findViewById(R.id.sponsor_logo);
        actionButton = view.findViewById(R.id.action_button);
        termsButton = view.findViewById(R.id.terms_and_conditions_button);
        qrCodeImage = view.findViewById(R.id.imgQrCode);
        tinyUrlText = view.findViewById(R.id.qrTinyUrl);

        return view;
    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only code 22 from the action button; any other code does nothing.
        switch (requestCode) {
            case 22: {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker(getContext());
                // An empty results array counts as a denial. A grant logs 'allow' and continues. A
                // denial logs 'deny' and has the host show an error fragment whose
                // 'error_deny_phone_data' type gives it a single close button.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsLogger.logEvent("event","bonus","permission","allow",analyticsTracker.getTracker());
                    continueWithPromotion(promotion);
                } else {
                    analyticsTracker.getTracker().send(new Hit().setType("event").setCategory("bonus").setAction("permission").setLabel("deny"));
                    Bundle bundle = new Bundle();
                    bundle.putString("error_type","error_deny_phone_data");
                    bundle.putString("error_title",getString(R.string.explain_permission_title));
                    bundle.putString("error_description",getString(R.string.explain_permission_des));
                    ((PromotionDetailsActivity)getActivity()).showFragment((PromotionErrorFragment.newInstance(bundle)),"PromotionErrorFragment");
                }
                return;
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
