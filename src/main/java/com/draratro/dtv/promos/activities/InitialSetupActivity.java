package com.draratro.dtv.promos.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.core.CallerChecker;
import app.core.LaunchTracker;
import app.core.PackageUtils;
import app.core.PageNavigator;
import app.core.StartScreenChooser;

import app.onboarding.AlreadyRegisteredFragment;
import app.onboarding.BaseGuidedStepFragment;
import app.onboarding.BonusAppFragment;
import app.onboarding.ErrorFragment;
import app.onboarding.ExitDialogFragment;
import app.onboarding.LoadingFragment;
import app.onboarding.RegistrationFragment;
import app.onboarding.LoadingFragment2;
import app.onboarding.SetupStepFactory;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.ManualEntryData;
import com.draratro.dtv.promos.model.OptinItem;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import transitions.TransitionHelper;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import analytics2.Hit;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import session.SessionProvider;

/**
 * Hosts the initial setup flow.
 */
public class InitialSetupActivity extends FragmentActivity {

    public static final String TAG = InitialSetupActivity.class.getSimpleName();


    public PageNavigator setupFlow;
    public String pendingEmailPermission = null; // email address
    public boolean isFromQuickSetup = false;
    public long startTime;
    public final long backDelayMillis = 1000L; // avoid mis-triggered back key events
    public ManualEntryData manualEntryData = new ManualEntryData();
    public Map<String, String> setupValues = new HashMap<>();

    public final void startTransition(boolean next){
        if (isFromQuickSetup) {
            long currentTime = System.currentTimeMillis();
            //Avoid mis-trigger, debounce with interval backDelayMillis
            if (currentTime - startTime < backDelayMillis) {
                return;
            }
            TransitionHelper.TransitionDirection direction = next ? TransitionHelper.TransitionDirection.GO_FORWARD : TransitionHelper.TransitionDirection.GO_BACK;
            TransitionHelper.runTransition(this, direction);
        }
    }

    /**
     * Stores a value used by the setup flow under the given key.
     */
    public void putSetupValue(String key, String value) {
        setupValues.put(key, value);
    }

    public void finishWithResult() {
        // 255 when called by the Realtek setup, otherwise 2
        int resultCode = PackageUtils.isCalledByRealtek(this)? 255 : 2;
        setResult( resultCode );
        finish();
        startTransition(false);
    }

    /**
     * Exits the setup flow; when called by the Realtek setup, its next activity is started instead.
     */
    public void exitSetup() {
        if(PackageUtils.isCalledByRealtek(this)){
            startNextActivity();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
        startTransition(true);
        return;
    }

    /**
     * Utility method to return the current, visible fragment from the FragmentManager,
     * which itself is only returned if it is an instance of BaseGuidedStepFragment.
     */
    public BaseGuidedStepFragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Can't get current fragment, fragment manager is null." );
            return null;
        }

        GuidedStepSupportFragment tvFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm);
        if (tvFragment instanceof BaseGuidedStepFragment) {
            return (BaseGuidedStepFragment) tvFragment;
        }

        return null;
    }

    /**
     * External getter for the PageNavigator used by this class.
     */
    public PageNavigator getSetupFlow() {
        return setupFlow;
    }

    /**
     * Getter for the manually entered setup data.
     */
    public ManualEntryData getManualEntryData() {
        return manualEntryData;
    }

    /**
     * Get accessor for the setupValues map.
     */
    public String getSetupValue(String key) {
        return setupValues.get(key);
    }

    /**
     * Method for handling back navigation through setup fragments.
     */
    public void goBack() {
        final String TAG = InitialSetupActivity.TAG;
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Null fragment manager, can't go back." );
            return;
        }

        // if there are previous screens on the fragment stack, just allow defaults to pop the stack
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }

        // Otherwise leave setup, or start the Realtek setup's next activity when called by it
        if (PackageUtils.isCalledByRealtek(this)){
            startNextActivity();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            startTransition(true);
        }
    }

    //We check if the end-user has the right CTAs before moving on
    public boolean checkActionButtons() {
        AnalyticsTracker analyticsTracker = new AnalyticsTracker( getApplicationContext() );
        String ctaCategory;
        boolean actionExists = false;
        String TAG = InitialSetupActivity.class.getSimpleName();

        if( CallerChecker.isTrustedCaller( this, TAG )) {
            ctaCategory = "ISW";
        } else
        {
            ctaCategory = "reg";
        }

        List<OptinItem> optInItems = OptinItem.GetOptInItems(this);

        //Ensure there is at least one CTA button
        if(optInItems.size() <= 0) {
            if (CallerChecker.isTrustedCaller(this, TAG)) {  // for trusted callers, log it and move on
                AnalyticsLogger.logEvent("event",
                        ctaCategory,
                        "launch",
                        "missingActionButtons",
                        analyticsTracker.getTracker());
                actionExists = true;
                navigateNext();
            } else {
                analyticsTracker.getTracker().send(new Hit().setType("event").setCategory(ctaCategory).setAction("launch").setLabel("missingActionButtons"));
                Bundle bundle = new Bundle();
                bundle.putString("error_type", "error_type_exit");
                bundle.putString("error_title", getString(R.string.submission_error_message));
                bundle.putString("error_description", getString(R.string.communication_error_des));
                bundle.putString("error_code", getString(R.string.error_code, Integer.toString(3009)));
                showFragment(ErrorFragment.newInstance(bundle));
            }
            return true;
        }
        else
        {
            //Ensure we have a register button
            OptinItem regOptin = (optInItems.stream().filter(p -> isRegisterButton(p)).findFirst().orElse(null));
            if (regOptin == null){
                if( CallerChecker.isTrustedCaller( this, TAG )) {  // for trusted callers, log it and move on
                    AnalyticsLogger.logEvent("event",
                            ctaCategory, "launch",
                            "missingRegisterActionButton",
                            analyticsTracker.getTracker());
                    actionExists = true;
                    navigateNext();
                } else {
                    analyticsTracker.getTracker().send(new Hit().setType("event").setCategory(ctaCategory).setAction("launch").setLabel("missingRegisterActionButton"));
                    Bundle bundle = new Bundle();
                    bundle.putString("error_type", "error_type_exit");
                    bundle.putString("error_title", getString(R.string.submission_error_message));
                    bundle.putString("error_description", getString(R.string.communication_error_des));
                    bundle.putString("error_code", getString(R.string.error_code, Integer.toString(3010)));
                    showFragment(ErrorFragment.newInstance(bundle));
                }
                return true;
            }

        }

        return actionExists;
    }

    private boolean isRegisterButton( OptinItem optin ) {
        return optin.getEnumType( getApplicationContext() ) == OptinItem.OPTIN_SUPPORTED.OPTIN_BTN_REGISTER;
    }

    /**
     * Allows for fragments being hosted by this activity to use the internal state machine as their "back" stack/history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final String TAG = InitialSetupActivity.TAG;

        BaseGuidedStepFragment fragment = getCurrentFragment();

        // For trusted callers, back from RegistrationFragment or AlreadyRegisteredFragment returns to the screen kept for "PGC_ISW_PRE"
        if (keyCode == KeyEvent.KEYCODE_BACK && CallerChecker.isTrustedCaller(this, TAG) &&
                (fragment instanceof RegistrationFragment || fragment instanceof AlreadyRegisteredFragment)) {
            BaseGuidedStepFragment startFragment = StartScreenChooser.chooseStartScreen(this);
            setupFlow.setFallbackScreen(null);
            setupFlow.setDefaultScreen(startFragment);
            BaseGuidedStepFragment intentBasedPreviousScreenPGCISWPRE = setupFlow.previousScreenForIntent("PGC_ISW_PRE");

            // If PageNavigator has such a screen, pop the stack and show it
            if (intentBasedPreviousScreenPGCISWPRE != null){
                FragmentManager fm = getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                showFragment(intentBasedPreviousScreenPGCISWPRE);
                return true;
            }
        }

        if( fragment != null
                && fragment.handleBackKey( keyCode, event )) {
            return true;
        }

        if(keyCode == KeyEvent.KEYCODE_BACK){
            FragmentManager fm = getSupportFragmentManager();
            //Exit setup if only intro/start fragment is on stack
            if (fm.getBackStackEntryCount() == 1 && fm.getBackStackEntryAt(0).getName().contains(StartScreenChooser.chooseStartScreen(this).getClass().getSimpleName())) {
                cancelSetup();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
        Finishes the activity in the direction requested by the caller, or starts the
        Realtek setup's next activity when called by it.
     */
    public void navigateNext() {
        String setupDirection = getIntent().getStringExtra("com.draratro.dtv.quicksetup.intent.extra.SETUP_DIRECTION");

        if(setupDirection == null) {
            setupDirection = getIntent().getStringExtra("setup_direction");
        }

        boolean navigateForward = true;
        if (setupDirection != null && setupDirection.equals("prev")) {
            setResult(2);
            finish();
            navigateForward = false;
        } else if(PackageUtils.isCalledByRealtek(this)) {
            startNextActivity();
            return;
        }else {
            setResult(1);
            finish();
        }
        startTransition(navigateForward);
    }

    public void removeSetupValue(String key) {
        setupValues.remove( key );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((1 == requestCode) && (RESULT_OK == resultCode)) {
            setResult(RESULT_OK);
        }
        else if ( (1 == requestCode) && (255 == resultCode) ) {
            // If the loading step is still on screen, finish with 255;
            // otherwise go back to the setup step without finishing
            GuidedStepSupportFragment tvFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
            if(tvFragment instanceof LoadingFragment2){
                setResult(255);
            } else {
                if(Build.VERSION.SDK_INT >= 30)
                    setTranslucent(false);
                Object position = SetupStepFactory.createStep(getApplicationContext(), CallerChecker.isTrustedCaller(this, TAG));
                tvFragment.popBackStackToGuidedStepSupportFragment(position.getClass(), 0);
                return;
            }
        }
        else {
            return;
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String callerPackageName = getCallingPackage();

        // Apply dark theme for initial setup, except when called by QuickSetup
        isFromQuickSetup = this.getIntent().getBooleanExtra("IsFromQuickSetup", false);
        if(callerPackageName == null || !callerPackageName.equals("com.draratro.dtv.quicksetup") || !isFromQuickSetup) {
            setTheme( R.style.Theme_Normal );
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }

        super.onCreate(savedInstanceState);
        // Sets up the page navigation logic for the main fragment stack.
        setupFlow = new PageNavigator( this );

        if (callerPackageName == null || !callerPackageName.equals(getPackageName())) {
            // Perform launch tracking unless launched from this app itself
            LaunchTracker.trackLaunch(this);
        }

        // On API 26 and below, exit setup right away when launched from QuickSetup
        if (Build.VERSION.SDK_INT <= 26 && callerPackageName != null && callerPackageName.equals("com.draratro.dtv.quicksetup")) {
            exitSetup();
            return;
        }
        if (null == getIntent() || null == getIntent().getAction() || !getIntent().getAction().equals("AVOID_PROVISIONING")) {
            startTime = System.currentTimeMillis();
            showSetupStep(0);
        } else {
            showInitialFragment();
        }
    }

    /**
     * Makes sure the user has the right CTAs and, if so, shows the start screen.
     */
    public final void showInitialFragment() {
        if (!checkActionButtons()) {
            // if CTAs check out, report the first launch and show the start screen
            SessionProvider sessionProvider = SessionProvider.getInstance(getApplicationContext());
            sessionProvider.logAppEvent(NotificationTargetConfig.TargetSegments.app.toString(),
                    NotificationTargetConfig.TargetSegments.app.toString(),
                    NotificationTargetConfig.TargetActions.first_isw_launch.toString(),
                    DateTime.now().getMillis());
            showFragment(StartScreenChooser.chooseStartScreen(this));
        }
    }

    public final void showSetupStep(int stepIndex) {
        GuidedStepSupportFragment.addAsRoot(this, LoadingFragment2.newInstance(stepIndex), android.R.id.content);
    }

    public void cancelSetup() {
        if(PackageUtils.isCalledByRealtek(this)){
            startNextActivity();
            return;
        }
        // otherwise finish with 1
        setResult(1);
        finish();
        startTransition(true);
    }

    /**
     * Helper method for showing fragments
     */
    public void showFragment(@NonNull BaseGuidedStepFragment fragment) {
        String TAG = InitialSetupActivity.TAG;
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Log.e(TAG, new StringBuilder().append("Null fragment manager, can't add ").append(fragment.getClass().getSimpleName()).append('.').toString());
            return;
        }

        GuidedStepSupportFragment.add(fm, fragment);
    }

    public void requestPermissionFor( String permission ) {
        pendingEmailPermission = permission;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 22);
    }

    public void checkPhonePermission() {
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE )) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setCancelable( true );
                builder.setMessage("Write calendar permission is necessary to write event!!!");
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(InitialSetupActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        22);
                            }
                        }).show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        22);
            }
        }
    }

    /**
     * Handles the result of the phone state permission request and shows the next screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 22: {
                String ctaCategory;
                BaseGuidedStepFragment fragment;

                // for trusted caller, use isw category, or use registration category
                if( CallerChecker.isTrustedCaller(this, TAG)) {
                    ctaCategory = "ISW";
                } else {
                    ctaCategory = "reg";
                }
                AnalyticsTracker tracker = new AnalyticsTracker(this);

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AnalyticsLogger.logEvent("event", ctaCategory, "permission", "allow", tracker.getTracker());

                    // Launch the loading step with the pending email address
                    fragment = LoadingFragment.newInstance(this.pendingEmailPermission);

                } else {
                    AnalyticsLogger.logEvent("event", ctaCategory, "permission", "deny", tracker.getTracker());

                    // for trusted caller, launch bonusapp flow, or exit dialog flow for manual entry.
                    if (CallerChecker.isTrustedCaller(this, TAG)) {
                        fragment = BonusAppFragment.newInstance();
                    } else {
                        fragment = ExitDialogFragment.newInstance();
                    }

                }
                showFragment(fragment);

                return;
            }
        }
    }

    /**
     * Starts the next activity of the Realtek setup; finishing happens in onActivityResult.
     **/
    public final void startNextActivity() {
        Intent activityToStart;

        if(PackageUtils.isPackageInstalled(this, "com.draratro.dtv.airplayapp"))
            activityToStart = new Intent("com.realtek.dtv.InitSetup.AirplayHomeKitIntroductionActivity");
        else
            activityToStart = new Intent("com.realtek.dtv.InitSetup.InitSetupCompleteActivity");

        startActivityForResult(activityToStart, 1);
        //finishing inside onActivityResult
    }
}
