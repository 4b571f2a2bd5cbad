/*
 * Renders one setup step described by a Page: onCreateActions turns its numbered inputs into
 * buttons, radio buttons and checkboxes, onCreateView adds an inline or fullscreen image and a QR
 * code, and onViewCreated clears values stored earlier for those inputs. A click on a button or
 * skip input saves its action, saves checked radio and check inputs unless skip was clicked, then
 * asks the InitialSetupActivity's PageNavigator for the next screen or closes the activity. The
 * save, remove and read helpers share the same storage rules per actionType.
 */
package app.onboarding;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.core.DensityUtils;
import app.core.PageNavigator;
import app.core.PlaceholderExpander;
import app.core.PromoPrefsStore;
import app.core.QrCodeRenderer;

import analytics2.Hit;

import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import session.SessionProvider;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import util.StringUtil;
import java.util.Map;

/**
 * Guided step that shows one configured setup page: its guidance text, buttons,
 * checkboxes, radio buttons, background media and an optional QR code.
 */
public class PageFragment extends BaseGuidedStepFragment {

    public static final String TAG = PageFragment.class.getSimpleName();
    /**
     * Bundle key under which the Page is kept in the arguments, so onCreate can restore it after
     * recreation.
     */
    public static final String ARG_PAGE = "page";
    public Page page;

    public PageFragment(Page page) {
        // The page is kept both in the field and in the arguments; the field serves this instance,
        // the arguments serve a recreated one.
        this.page=page;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        setArguments(args);
    }

    /**
     * The system rebuilds the fragment with this constructor; onCreate then takes the page back
     * from the arguments.
     */
    public PageFragment() {
    }

    /**
     * The page is back before super.onCreate, which creates the actions from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only an instance built by the no-argument constructor reaches this with a null page;
        // requireArguments throws IllegalStateException if it has no arguments.
        if (page == null) {
            page = (Page) requireArguments().getSerializable(ARG_PAGE);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Gets a new instance of the PageFragment
     */
    public static BaseGuidedStepFragment newInstance(Page page) {
        return new PageFragment(page);
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        String title = page.getTitle();
        String subtitle = page.getDescription();

        return new GuidanceStylist.Guidance(
                title,
                subtitle,
                null,
                null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // Each click sends an event hit with category "ISW", the page name as action and the
        // clicked title as label, before any input handling.
        new AnalyticsTracker(getActivity().getApplicationContext()).getTracker().send((new Hit().setType("event").setCategory("ISW").setAction(page.getName()).setLabel(action.getTitle().toString())));

        NotificationLogger.log(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.page.toString(), page.getName(), NotificationTargetConfig.TargetActions.clicked.toString());


        boolean buttonIsValid=false;
        boolean hasSkipButton=false;

        // find the clicked button's config and save its action
        for (int i = 1; i < page.getTotalButtons() + 1; i++) {
            if (page.getInputConfig(i)!=null && page.getInputConfig(i)!=null && page.getInputConfig(i).get("displayType")!=null && action.getTitle().equals(page.getInputLabel(i))) {

                if(page.getInputConfig(i).get("displayType").equals("button") || page.getInputConfig(i).get("displayType").equals("skip")){
                    String actionType=page.getInputConfig(i).get("actionType");
                    String actionKey=page.getInputConfig(i).get("actionKey");
                    String actionValue=page.getInputConfig(i).get("actionValue");
                    String actionPromoId=page.getInputConfig(i).get("promoId");
                    saveInputAction(actionType, actionKey, actionValue, actionPromoId);
                    buttonIsValid=true;
                    if(page.getInputConfig(i).get("displayType").equals("skip")){
                        hasSkipButton=true;
                    }
                }
            }
        }

        //traverse through page checkboxes and radio buttons and save the checked ones
        if(buttonIsValid){

            // A skip click saves only the skip input's own action; checked radio and check values
            // are left as onViewCreated cleared them.
            if(!hasSkipButton){
                //only save checkboxes value if skip button is not selected
                for (int i = 1; i < page.getTotalButtons() + 1; i++) {
                    if (page.getInputConfig(i)!=null) {

                        String inputType = page.getInputConfig(i).get("displayType");
                        if (!StringUtil.isNullOrEmpty(inputType) && (inputType.equals("check")  || inputType.equals("radio"))) {

                            String inputLabel = page.getInputLabel(i);

                            // The first action whose title equals the label is used, so inputs
                            // sharing a label all follow that action's checked state.
                            GuidedAction descriptionAction = getActions().stream()
                                    .filter(buttonAction -> matchesLabel(inputLabel, buttonAction))
                                    .findFirst()
                                    .orElse(null);

                            // Only checked inputs are saved; unchecked ones keep the cleared state
                            // from onViewCreated.
                            if (descriptionAction != null && descriptionAction.isChecked()) {

                                String actionType=page.getInputConfig(i).get("actionType");
                                String actionKey=page.getInputConfig(i).get("actionKey");
                                String actionValue=page.getInputConfig(i).get("actionValue");
                                String actionPromoId=page.getInputConfig(i).get("promoId");
                                saveInputAction(actionType, actionKey, actionValue, actionPromoId);

                            }
                        }
                    }

                }
            }

            //go to next fragment
            if (getActivity() != null) {
                // The host must be an InitialSetupActivity. A null next screen ends setup through
                // closeActivity. Clicks on radio or check actions never set buttonIsValid, so they
                // save and navigate nothing.
                PageNavigator setupFlow = ((InitialSetupActivity) getActivity()).getSetupFlow();
                BaseGuidedStepFragment nextFragment = setupFlow.nextScreen();

                if (nextFragment != null) {
                    addStepFragment(nextFragment);
                } else {
                    closeActivity();
                }
            }
        }
    }

    public static boolean matchesLabel(String inputLabel, GuidedAction buttonAction) {
        return (buttonAction.getTitle().equals(inputLabel));
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup v, Bundle s) {
        View view = super.onCreateView(i, v, s);

        ImageView iconView = (ImageView) view.findViewById(R.id.guidance_icon);

        FrameLayout backgroundView = (FrameLayout) view.findViewById(R.id.guidedstep_background_view_root);

        // With no media URL neither image is loaded; a missing layout is written back to the page
        // as inline.
        if (page.getDetailMediaUrl() != null) {
            if (page.getImageLayout() == null) {
                page.setImageLayout(Page.IMAGELOCATION.inline);
            }
            switch (page.getImageLayout()) {
                case inline: {
                    Glide.with(getContext()).load(page.getDetailMediaUrl()).into(iconView);
                    iconView.setVisibility(View.VISIBLE);
                    break;
                }
                case fullscreen: {
                    // In fullscreen mode a white indeterminate spinner is centred over the
                    // background while the bitmap loads.
                    ProgressBar pb = new ProgressBar(getContext());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    pb.setLayoutParams(layoutParams);
                    pb.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));

                    backgroundView.addView(pb);

                    Glide.with(getContext())
                            .asBitmap()
                            .load(page.getDetailMediaUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // If getContext() is null when the bitmap arrives, the background and
                                    // spinner are left unchanged.
                                    if (PageFragment.this.getContext() == null) {
                                        return;
                                    }
                                    Drawable d = new BitmapDrawable(PageFragment.this.getResources(), resource);
                                    backgroundView.setBackground(d);
                                    pb.setVisibility(View.GONE);
                                }
                            });
                    break;
                }
            }
        }


        // instantiate ImageView for QR Code
        ImageView qrView = new ImageView(getContext());
        qrView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backgroundView.addView(qrView);

        String qrUrl = page.getQrCodeUrl();
        Map<String, String> qrLocation = page.getQrCodeLocation();
        boolean includeLogo = page.isQrCodeIncludeLogo();
        loadQrCode(qrUrl, qrLocation, includeLogo, qrView);


        // A viewed event is logged each time the view is created, so returning to the page logs it
        // again.
        NotificationLogger.log(SessionProvider.getSession(getContext()), NotificationTargetConfig.TargetSegments.page.toString(), page.getName(), NotificationTargetConfig.TargetActions.viewed.toString());


        return view;
    }

    /**
     * Handles a key press; the Back key returns to the previous setup screen if there is one.
     * */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {

        PageNavigator setupFlow = ((InitialSetupActivity) getActivity()).getSetupFlow();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the navigator has a previous screen, the back stack is emptied before that
                // screen is added. popBackStack is asynchronous, so the count read in the loop
                // does not shrink and one pop is queued per entry.
                BaseGuidedStepFragment previousFragment = setupFlow.previousScreen();
                if(previousFragment!=null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                    addStepFragment(previousFragment);
                    return true;
                }
            // With no previous screen the case falls through to the superclass handling, as every
            // other key does.
            default:
                return super.handleBackKey(keyCode, event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // reset the values stored for every input of this page
        for (int i = 1; i < page.getTotalButtons() + 1; i++) {
            if (page.getInputConfig(i) != null) {
                applyInputAction(page.getInputConfig(i).get("actionType"), page.getInputConfig(i).get("actionKey"), page.getInputConfig(i).get("promoId"));
            }
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> buttons, Bundle bundle) {

        // Items appear in input order, 1 to getTotalButtons inclusive.
        for(int i=1;i<page.getTotalButtons()+1;i++){

            if(page.getInputConfig(i)!=null) {
                String name = page.getInputLabel(i);
                String displayType = page.getInputConfig(i).get("displayType");

                // Inputs with a null config produce no item, and neither do those for which
                // StringUtil.isNullOrEmpty is true for the label or display type. Display types other than button,
                // skip, radio and check add nothing.
                if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(displayType)) {
                    continue;
                }

                switch (displayType) {

                    case "button":
                    case "skip":
                        GuidedAction.Builder buttonbuilder = new GuidedAction.Builder(getActivity())
                                .title(name);

                        // The id passed to the builder is the label's hashCode, so inputs with equal
                        // labels share it.
                        buttons.add(buttonbuilder
                                .id((long) name.hashCode())
                                .build());
                        break;

                    case "radio":
                        // Radio button
                        boolean checked = Boolean.parseBoolean(page.getInputConfig(i).get("actionChecked"));

                        GuidedAction.Builder radiobuttonbuilder = new GuidedAction.Builder(getActivity())
                                .title(name);

                        // Every radio input on a page uses check set 1, so they form one group
                        // where checking one clears the others.
                        buttons.add(radiobuttonbuilder
                                .checkSetId(1)
                                .checked(checked)
                                .id((long) name.hashCode())
                                .build());
                        break;

                    case "check":
                        // checkboxes and subtitle checkboxes
                        boolean isChecked = Boolean.parseBoolean(page.getInputConfig(i).get("actionChecked"));

                        GuidedAction.Builder checkboxBuilder = new GuidedAction.Builder(getActivity())
                                .title(name);

                        // CHECKBOX_CHECK_SET_ID makes each check input toggle independently of the
                        // others.
                        buttons.add(checkboxBuilder
                                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                                .checked(isChecked)
                                .id((long) name.hashCode())
                                .build());
                        break;
                }
            }
        }
    }

    /**
     * Removes the value stored for an input's action.
     */
    public void applyInputAction(String actionType, String actionKey, String actionPromoId){
        // Storage depends on actionType: "localized" uses the setup activity's values under
        // actionKey, "promo" uses PromoPrefsStore under "saveISWPromo_" plus the promo id, and
        // "preference" uses PromoPrefsStore under actionKey. Other types, or an empty key or id,
        // remove nothing.
        if(!StringUtil.isNullOrEmpty(actionType)) {
            switch (actionType) {
                case "localized":
                    if(!StringUtil.isNullOrEmpty(actionKey)) {
                        InitialSetupActivity initialSetupActivity = getInitialSetupActivity();
                        initialSetupActivity.removeSetupValue(actionKey);
                    }
                    break;
                case "promo":
                    if(!StringUtil.isNullOrEmpty(actionPromoId)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        prefs.removePreference("saveISWPromo_"+actionPromoId);
                    }
                    break;
                case "preference":
                    if(!StringUtil.isNullOrEmpty(actionKey)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        prefs.removePreference(actionKey);
                    }
                    break;
            }
        }
    }

    /**
     * Reads with the same key rules as applyInputAction; an empty or unknown actionType, or an
     * empty key or promo id, returns null.
     */
    public String getActionValue(String actionType, String actionKey, String actionPromoId){
        String actionValue=null;
        if(!StringUtil.isNullOrEmpty(actionType)) {
            switch (actionType) {
                case "localized":
                    if(!StringUtil.isNullOrEmpty(actionKey)) {
                        InitialSetupActivity initialSetupActivity = getInitialSetupActivity();
                        actionValue = initialSetupActivity.getSetupValue(actionKey);
                    }
                    break;
                case "promo":
                    if(!StringUtil.isNullOrEmpty(actionPromoId)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        actionValue = prefs.getPreferenceAsString("saveISWPromo_"+actionPromoId);
                    }
                    break;
                case "preference":
                    if(!StringUtil.isNullOrEmpty(actionKey)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        actionValue = prefs.getPreferenceAsString(actionKey);
                    }
                    break;
            }
        }
        return actionValue;
    }

    public final void loadQrCode(String qrCodeValue, Map<String, String> qrCodeLocationMap, boolean includeLogo, ImageView qrCodeImageView) {
        // Nothing is drawn unless the value is non-empty and a location map exists.
        if (!StringUtil.isNullOrEmpty(qrCodeValue) && qrCodeLocationMap != null) {
            Float left = null;
            Float top = null;
            Float width = null;
            Float height = null;
            try {
                // Each of "left", "top", "width" and "height" is read in dp and converted to
                // pixels. A missing key makes Float.parseFloat throw NullPointerException and bad
                // text throws NumberFormatException; the catch leaves that value and the ones
                // after it null.
                left = DensityUtils.dpToPx(Float.parseFloat(qrCodeLocationMap.get("left")), getContext());
                top = DensityUtils.dpToPx(Float.parseFloat(qrCodeLocationMap.get("top")), getContext());
                width = DensityUtils.dpToPx(Float.parseFloat(qrCodeLocationMap.get("width")), getContext());
                height = DensityUtils.dpToPx(Float.parseFloat(qrCodeLocationMap.get("height")), getContext());
            } catch (Exception e) {
                // quiet
            }
            // All four must have parsed, otherwise the view stays empty.
            if (left != null && top != null && width != null && height != null) {
                qrCodeImageView.setX(left);
                qrCodeImageView.setY(top);
                qrCodeImageView.setVisibility(View.VISIBLE);

                // Placeholders in the value are expanded before encoding, so the code carries the
                // expanded text.
                String expandedString = PlaceholderExpander.expandPlaceholders(getActivity(), qrCodeValue);
                // The margin is 30 percent of the pixel width, truncated: a width of 200 px gives
                // a margin of 60. Width and height are also truncated to whole pixels.
                int margin = (int) (0.3 * width);
                QrCodeRenderer.drawQrCode(getActivity(), expandedString, width.intValue(), height.intValue(), includeLogo, margin, qrCodeImageView);

            }
        }
    }

    public void saveInputAction(String actionType, String actionKey, String actionValue, String actionPromoId){
        // Key rules match applyInputAction. "localized" and "preference" need both key and value
        // non-empty, while "promo" needs only the promo id and stores actionValue even when it is
        // null or empty.
        if(!StringUtil.isNullOrEmpty(actionType)) {
            switch (actionType) {
                case "localized":
                    if(!StringUtil.isNullOrEmpty(actionKey) && !StringUtil.isNullOrEmpty(actionValue)) {
                        InitialSetupActivity initialSetupActivity = getInitialSetupActivity();
                        initialSetupActivity.putSetupValue(actionKey, actionValue);
                    }
                    break;
                case "promo":
                    if(!StringUtil.isNullOrEmpty(actionPromoId)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        prefs.setPreferenceString("saveISWPromo_"+actionPromoId,actionValue);
                    }
                    break;
                case "preference":
                    if(!StringUtil.isNullOrEmpty(actionKey) && !StringUtil.isNullOrEmpty(actionValue)) {
                        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
                        prefs.setPreferenceString(actionKey,actionValue);
                    }
                    break;
            }
        }
    }

}
