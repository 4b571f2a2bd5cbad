/*
 * Serves as the shared base for leanback guided-step screens in a setup flow: it sets their look
 * and hands navigation to the hosting activity. onCreate fills the static helper first, and only
 * on Android 10 or later. The stylist, theme and focus callbacks then use the default layouts when
 * helper is null and the helper-supplied ones otherwise. onCreateView makes the leanback frame
 * views transparent and stores the CallerChecker result in isInitialSetup, which handleBackKey
 * later reads to choose between going back and cancelling. Every navigation helper finds its host
 * through getInitialSetupActivity and does nothing, or only logs, when the host is another
 * activity.
 */
package app.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import app.core.CallerChecker;
import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import androidx.core.content.ContextCompat;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;

public abstract class BaseGuidedStepFragment extends GuidedStepSupportFragment {

    public static final String TAG = BaseGuidedStepFragment.class.getSimpleName();
    /**
     * Holds the last checkSetupFlag result, so onCreateView, pickText or a direct checkSetupFlag
     * call can each refresh it; handleBackKey reads it to decide what Back does.
     */
    public boolean isInitialSetup;
    /**
     * Assigned in onCreateView to the content_frame view, or null when the inflated layout has no
     * such id.
     */
    public View contentFrame;

    /**
     * Starts null, so the first action to get focus has no earlier view whose colors need
     * resetting.
     */
    public View lastFocusedView = null; // To track previously focused view


    /**
     * Static, so a value set by one instance carries over to every later instance; only initHelper
     * assigns it here and nothing in this class clears it. Null selects the default stylists and
     * theme, and it also turns off focus recoloring.
     */
    public static SetupStepConfig helper;

    @Override
    public void onCreate(Bundle savedInsanceState)
    {
        // Runs before super.onCreate so that helper already has its final value while the superclass
        // call runs.
        initHelper();
        super.onCreate(savedInsanceState);
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(requireContext());
        // The analytics event is sent only when the prefs store reports a known package; otherwise
        // onCreate logs nothing.
        if(prefs.hasKnownPackage())
        {
            Analytics.logEvent(AnalyticsEvent.AMAEBI);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // super inflates the leanback guided-step layout, and every lookup below searches inside
        // that view tree.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contentFrame = view.findViewById(R.id.content_frame);


        VerticalGridView buttonsContainer = view.findViewById(R.id.guidedactions_list);
        buttonsContainer.setWindowAlignment(3);

        // Computed here, while the fragment is attached, so isInitialSetup matches the current
        // host before handleBackKey reads it.
        isInitialSetup = checkSetupFlag();

        View contentFrame = view.findViewById(R.id.content_frame);
        // Each lookup below is null-checked because findViewById returns null for an id the
        // inflated layout lacks; every view that is found gets the same transparent color.
        if (contentFrame != null) {
            contentFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the action_fragment view
        View actionFragment = view.findViewById(R.id.action_fragment);
        if (actionFragment != null) {
            // Elevation 0 removes the shadow that would otherwise show through the now-transparent
            // background.
            actionFragment.setElevation(0F);
            actionFragment.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the action_fragment_background view
        View actionFragmentBackground = view.findViewById(R.id.action_fragment_background);
        if (actionFragmentBackground != null) {
            actionFragmentBackground.setElevation(0F);
            actionFragmentBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the guidedstep_background view
        View guidedStepBackground = view.findViewById(R.id.guidedstep_background);
        if (guidedStepBackground != null) {
            guidedStepBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the main view
        View mainView = view.findViewById(R.id.main);
        if (mainView != null) {
            mainView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the guidedactions_content view
        View guidedActionsContent = view.findViewById(R.id.guidedactions_content);
        if (guidedActionsContent != null) {
            guidedActionsContent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the background_imagein view
        View backgroundImageIn = view.findViewById(R.id.background_imagein);
        if (backgroundImageIn != null) {
            backgroundImageIn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the background_imageout view
        View backgroundImageOut = view.findViewById(R.id.background_imageout);
        if (backgroundImageOut != null) {
            backgroundImageOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the background view
        View background = view.findViewById(R.id.background);
        if (background != null) {
            background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the background_container view
        View backgroundContainer = view.findViewById(R.id.background_container);
        if (backgroundContainer != null) {
            backgroundContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the action_fragment_background view again (was set earlier)
        View actionFragmentBackground2 = view.findViewById(R.id.action_fragment_background);
        if (actionFragmentBackground2 != null) {
            actionFragmentBackground2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the action_fragment view again (was set earlier)
        View actionFragment2 = view.findViewById(R.id.action_fragment);
        if (actionFragment2 != null) {
            actionFragment2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        // Set background of the action_fragment_root view
        View actionFragmentRoot = view.findViewById(R.id.action_fragment_root);
        if (actionFragmentRoot != null) {
            actionFragmentRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparentBackgroundColorForNewISW));
        }

        return view;
    }


    /**
     * Does nothing unless helper is set, the view is non-null and getContext() returns a context.
     */
    public void resizeScrollView(ScrollView scrollview){
        // Only runs when helper is set, so below Android 10 the scroll view keeps its layout
        // height.
        if(!(helper == null)){
            if(scrollview != null && getContext() != null){
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                // Screen height in dp, for example 1080 px at density 2 gives 540 dp.
                float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;

                int[] location = new int[2];
                scrollview.getLocationOnScreen(location);
                // location[1] is the top edge's y position on screen in pixels, converted to dp so
                // it can be subtracted from the dp screen height.
                float posY = (float) DensityUtils.pxToDp(location[1],getContext());

                // With a 540 dp screen and the view's top at 100 dp, the height becomes 540 − 100
                // − 45 = 395 dp, which leaves a 45 dp strip below the scroll view.
                float newHeight = screenHeightDp - posY - 45;

                // The cast needs the scroll view to sit in a RelativeLayout; any other layout
                // params type throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollview.getLayoutParams();
                layoutParams.height = (int) (DensityUtils.dpToPx(newHeight,getContext()));
                scrollview.setLayoutParams(layoutParams);
            }
        }
    }

    public void goToPreviousStep() {
        // Hands the step back through the host's finishWithResult; outside InitialSetupActivity
        // nothing happens.
        InitialSetupActivity activity = getInitialSetupActivity();
        if (activity != null) {
            activity.finishWithResult();
        }
    }

    public void goToNextStep() {
        // Forwards to the host's exitSetup; outside InitialSetupActivity nothing happens.
        InitialSetupActivity activity = getInitialSetupActivity();
        if (activity != null) {
            activity.exitSetup();
        }
    }

    public String pickText(String resumeText, String startText, String defaultText) {
        // Resume text needs the CallerChecker check to pass and must be non-empty; otherwise a
        // non-empty start text wins, and otherwise the default. Example: check true, resume "A"
        // gives "A"; check false, start "B" gives "B"; start "" gives the default. Each call also
        // rewrites isInitialSetup through checkSetupFlag.
        return checkSetupFlag() && resumeText != null
                && !resumeText.isEmpty() ? resumeText
                : startText != null && !startText.isEmpty() ? startText
                : defaultText;
    }

    public InitialSetupActivity getInitialSetupActivity() {
        // getActivity is null when the fragment is detached, and instanceof is false for null, so
        // this returns null instead of throwing; every navigation helper here relies on that.
        FragmentActivity activity = getActivity();
        return activity instanceof InitialSetupActivity ? (InitialSetupActivity) activity : null;
    }

    public MainActivity getMainActivity() {
        // Same pattern as getInitialSetupActivity, returning null unless the host is a
        // MainActivity.
        FragmentActivity activity = getActivity();
        return activity  instanceof MainActivity ? (MainActivity) activity : null;
    }

    public void quitSetup() {
        InitialSetupActivity activity = getInitialSetupActivity();
        // Calls the host's goBack; without an InitialSetupActivity host it only logs an error.
        if (activity != null) { activity.goBack(); }
        else { Log.e (TAG,"Can't go back or quit. Activity is null."); }
    }

    public boolean checkSetupFlag() {
        // The field is reset and then overwritten, so after the call it always equals the returned
        // CallerChecker result.
        isInitialSetup = false;
        isInitialSetup = CallerChecker.isTrustedCaller(getActivity(), TAG);

        return isInitialSetup;
    }

    public void initHelper()
    {
        // Below Android 10 helper is left as it is, which is null unless an earlier instance
        // already set it.
        if(PromoPrefsStore.isAtLeastAndroid10())
        {
            helper = new SetupStepConfig(requireContext());
        }
    }

    public boolean handleBackKey(int keyCode,KeyEvent event) {
        // Counts entries in the parent manager, so only the first step pushed onto the back stack
        // intercepts Back.
        int backStackCount = getParentFragmentManager().getBackStackEntryCount();
        boolean wasConsumed = false;

        // Example: Back with one entry goes to goToPreviousStep when isInitialSetup is true and to
        // closeActivity otherwise. Back with two entries, or any other key, falls through.
        if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 1) {
            if (isInitialSetup) {
                goToPreviousStep();
                wasConsumed = true;
            }
            else {
                closeActivity();
                wasConsumed = true;
            }
        }

        // false tells the caller the key was not handled here, leaving deeper back stacks to
        // normal fragment popping.
        return wasConsumed;
    }

    /**
     * Gives the view the focus the step starts with.
     */
    public void setInitialFocus(View view) {
        view.requestFocus();
    }

    public void closeActivity()
    {
        InitialSetupActivity activity = getInitialSetupActivity();
        // Calls the host's cancelSetup; outside InitialSetupActivity nothing happens.
        if (activity != null) { activity.cancelSetup(); }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Both stylists bind items the same way and differ only in which list and item layouts
        // they inflate.
        if(helper == null) {

            return new GuidedActionsStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guidedactions_with_arrows;
                }

                @Override
                public int onProvideItemLayoutId() {
                    return R.layout.guidedactions_item;
                }

                @Override
                public void onBindViewHolder(ViewHolder viewHolder, GuidedAction action) {
                    super.onBindViewHolder(viewHolder, action);
                    // A focusable title that copies its parent's state follows the item row's
                    // focused and pressed state. Alpha 1 then forces full opacity, whatever alpha
                    // super applied.
                    viewHolder.getTitleView().setFocusable(true);
                    viewHolder.getTitleView().setDuplicateParentStateEnabled(true);
                    viewHolder.getContentView().setAlpha(1f);
                    if (viewHolder.getIconView() != null) {
                        if (viewHolder.getIconView().getDrawable() != null) {
                            // Icons are tinted white only when both the icon view and its drawable
                            // exist.
                            viewHolder.getIconView().getDrawable().setTint(Color.WHITE);
                        }
                    }
                }
            };
        }
        else{
            return new GuidedActionsStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guidedactions_with_arrows_new;
                }

                @Override
                public int onProvideItemLayoutId() {
                    return R.layout.guidedactions_item_new;
                }

                @Override
                public void onBindViewHolder(ViewHolder viewHolder, GuidedAction action) {
                    super.onBindViewHolder(viewHolder, action);
                    viewHolder.getTitleView().setFocusable(true);
                    viewHolder.getTitleView().setDuplicateParentStateEnabled(true);
                    viewHolder.getContentView().setAlpha(1f);
                    if (viewHolder.getIconView() != null) {
                        if (viewHolder.getIconView().getDrawable() != null) {
                            viewHolder.getIconView().getDrawable().setTint(Color.WHITE);
                        }
                    }
                }
            };
        }
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Without helper a plain guidance stylist with the standard_fragment layout is used; with
        // helper the guidance area comes from helper.
        if(helper == null){
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return  R.layout.standard_fragment;
                }
            };
        }
        else {
            return helper.createGuidanceStylist();
        }
    }

    @Override
    public int onProvideTheme() {
        if(helper == null){
            // With helper the theme comes from helper; without it the leanback default theme is
            // used.
            return super.onProvideTheme();
        }
        else {
            return helper.onProvideTheme();
        }
    }

    @Override
    public void onGuidedActionFocused(GuidedAction action) {
        super.onGuidedActionFocused(action);
        
        // Recoloring happens only when helper is set and the prefs store reports a known package;
        // otherwise the stylist's own binding alone sets the colors.
        if (helper != null) {
            PromoPrefsStore prefs = PromoPrefsStore.getInstance(getContext());
            if (prefs.hasKnownPackage()) {
                // First, add focus to new view
                View currentFocusedView = getActionItemView(getSelectedActionPosition());
                // getActionItemView returns null when the selected row has no laid-out view, and
                // then this focus event changes nothing.
                if (currentFocusedView != null) {
                    // The listener keeps this view's colors following its own later focus changes,
                    // in addition to the direct updates made below.
                    currentFocusedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            updateFocusColors(currentFocusedView, hasFocus);
                        }
                    });
                    // Set initial state
                    updateFocusColors(currentFocusedView, true);
                    // Then remove focus from previously focused view
                    if (lastFocusedView != null) {
                        updateFocusColors(lastFocusedView, false);
                    }
                    // Stored so the next focused action can switch this view back to its unfocused
                    // colors.
                    lastFocusedView = currentFocusedView; // Keep track of last focused view
                }
            }
        }
    }


    public void finishSetupStep() {
        InitialSetupActivity activity = getInitialSetupActivity();
        // Moves on through the host's navigateNext; outside InitialSetupActivity nothing happens.
        if (activity != null) { activity.navigateNext(); }
    }

    public void addStepFragment(BaseGuidedStepFragment fragment) {
        InitialSetupActivity activity = getInitialSetupActivity();
        // Shows the given step through the host; without an InitialSetupActivity host the fragment
        // is not shown and only an error naming its class is logged.
        if (activity != null) { activity.showFragment(fragment); }
        else {
            Log.e(
                    TAG,
                    "Can't add fragment "
                            + fragment.getClass().getSimpleName()
                            + ". Activity is null.");
        }
    }

    public void updateFocusColors(View view, boolean hasFocus) {
        // Focused rows get dark title text and unfocused rows light text; a row without a title or
        // checkmark view skips that part.
        TextView titleText = view.findViewById(R.id.guidedactions_item_title);
        if(titleText != null) {
            Context context = getContext();
            titleText.setTextColor(hasFocus ?
                context.getColor(R.color.sonyuilibrary_text_dark): context.getColor(R.color.sonyuilibrary_text_white));
        }

        // Update checkmark image color if present
        ImageView checkmark = view.findViewById(R.id.guidedactions_item_checkmark);
        if (checkmark != null) {
                if(checkmark.getDrawable() != null) {
                    // The checkmark drawable gets the same tint as the title, so both switch
                    // together on each focus change.
                    checkmark.getDrawable().setTint(hasFocus ?
                        getContext().getColor(R.color.sonyuilibrary_text_dark): getContext().getColor(R.color.sonyuilibrary_text_white));
                }
        }

    }

}
