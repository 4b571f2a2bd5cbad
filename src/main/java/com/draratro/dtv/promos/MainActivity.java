/*
 * Runs the promo app's launch flow. onCreate starts InitialSetupActivity for a result: request
 * code 2 when CallerChecker accepts the caller, or request code 3 with the INITIAL_PROVISIONING
 * action otherwise. onActivityResult then either passes the setup result back (code 2) or, for
 * code 3, measures provisioning time, handles notification clicks and routes to the privacy
 * notice, RegistrationActivity or the home SectionFragment. It finishes the activity when no route
 * applies. The userState store, the registrationStarted flag and launchStartTime are shared across
 * these steps, so onCreate must run before anything reads them.
 */
package com.draratro.dtv.promos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepSupportFragment;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import app.core.CallerChecker;
import app.core.LaunchTracker;
import app.core.PromoPrefsStore;
import app.menu.SectionFragment;
import app.onboarding.BaseGuidedStepFragment;
import app.onboarding.PrivacyNoticeFragment;
import app.onboarding.PromotionErrorFragment;
import session.SessionProvider;
import tracking.NotificationLogger;

import org.joda.time.DateTime;

import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.activities.RegistrationActivity;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.erabu.SyncWrapper;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.promos.util.notifications.SonyTabUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Promos main activity.
 */

public class MainActivity extends FragmentActivity {

    /**
     * Log tag, also passed to CallerChecker.isTrustedCaller as the caller label.
     */
    public static final String TAG = "MainActivity";
    /**
     * Resolves to "MainActivity" and is handed to NotificationUtil.getNotificationStatus.
     */
    public static final String SCREEN_NAME = MainActivity.class.getSimpleName();

    /**
     * Assigned only by showHomeScreen; until then onKeyUp forwards no keys to it.
     */
    public SectionFragment homeFragment;

    /**
     * Assigned in onCreate; showRegistrationDialog and getUserState read it, so both need onCreate
     * to have run first.
     */
    public PromoPrefsStore userState;

    public SyncWrapper.OnProvisionItemChangeListener provisionListener;
    /**
     * Set only on the untrusted-caller path; case 3 subtracts it from the current time, e.g. start
     * 1000 ms, result at 4500 ms gives provisionDuration 3500.
     */
    public long launchStartTime = 0L;
    public long provisionDuration = 0L;

    /**
     * Set by startRegistration so that case 3 of onActivityResult expects result code 1 instead of
     * 5 before showing the home screen.
     */
    public boolean registrationStarted = false;

    public AnalyticsTracker analyticsParams;

    /**
     * When true, onKeyDown reports the four D-pad arrow keys as handled whatever the superclass
     * returned.
     */
    public boolean dpadKeysEnabled = false;

    /**
     * Returns the top guided-step fragment only if it is a BaseGuidedStepFragment; any other
     * fragment, or none, yields null, so callers must check.
     */
    public BaseGuidedStepFragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Can't get current fragment, fragment manager is null.");
            return null;
        }
        GuidedStepSupportFragment fragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fragmentManager);
        if (fragment instanceof BaseGuidedStepFragment) {
            return (BaseGuidedStepFragment) fragment;
        }
        return null;
    }


    /**
     * Builds the promo id list from the launch intent's extras. For "promo_screen", a single
     * notification_promo_id becomes a one-element list; without it, the notification_promos_list
     * extra is returned as is. The other action always wraps its id in a one-element list, and any
     * other or missing action gives null.
     */
    public ArrayList<String> getNotificationPromoIds() {
        Intent tokenIntent = getIntent();
        if (tokenIntent != null) {
            String action = tokenIntent.getStringExtra("notification_action");
            if (action != null) {
                if (action.equals("promo_screen")) {
                    if (tokenIntent.getStringExtra("notification_promo_id") != null) {
                        ArrayList<String> promoIdsToState = new ArrayList<>();
                        promoIdsToState.add(tokenIntent.getStringExtra("notification_promo_id"));
                        return promoIdsToState;
                    } else {
                        return tokenIntent.getStringArrayListExtra("notification_promos_list");
                    }
                }
                if (action.equals("promo_screen_sony_tab")) {
                    String tokenId = tokenIntent.getStringExtra("notification_promo_id");
                    return new ArrayList<String>(Arrays.asList(tokenId));
                }
            }
        }
        return null;
    }


    /**
     * Dropping the action makes later getNotificationPromoIds calls on this intent return null, so
     * a repeat processNotifications does not mark and log the same clicks again.
     */
    public void clearNotificationAction() {
        getIntent().removeExtra("notification_action");
    }


    /**
     * Pops one back-stack entry; with an empty stack it reports RESULT_CANCELED to the caller and
     * closes the activity.
     */
    public void goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Null fragment manager, can't go back.");
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }



    /**
     * Does nothing unless the notification center is installed. First it marks the clicked promo
     * ids inactive and logs them as clicked. Then it clears the group, retires still-active
     * notifications whose promo is already on screen, and finally queries the notification status
     * for this screen.
     */
    public void processNotifications() {
        SessionProvider sessionProvider;
        Context context = getApplicationContext();
        if (PromoPrefsStore
                .getInstance(context)
                .isNotificationCenterInstalled()) {

            String action;
            ArrayList<String> inactiveNotificationsIds = getNotificationPromoIds();
            if (inactiveNotificationsIds != null) {
                // One id is tracked as "single"; two or more, e.g. ids A and B, are each marked
                // and tracked as "grouped".
                if (inactiveNotificationsIds.size() == 1) {
                    NotificationUtil.markOneNotificationItemNotActive(context, inactiveNotificationsIds.get(0));
                    action = NotificationTargetConfig.TargetActions.clicked.toString();
                    NotificationUtil.trackEvent(context, inactiveNotificationsIds.get(0), "action", "click", "single", true);
                    sessionProvider = SessionProvider.getInstance(context);
                    NotificationLogger.logAction(sessionProvider, NotificationTargetConfig.TargetSegments.notification.toString(), inactiveNotificationsIds.get(0), action);
                } else {
                    for (String promoId : inactiveNotificationsIds) {
                        NotificationUtil.markOneNotificationItemNotActive(context, promoId);
                        action = NotificationTargetConfig.TargetActions.clicked.toString();
                        NotificationUtil.trackEvent(context, promoId, "action", "click", "grouped", true);
                        sessionProvider = SessionProvider.getInstance(context);
                        NotificationLogger.logAction(sessionProvider, NotificationTargetConfig.TargetSegments.notification.toString(), promoId, action);
                    }
                }
                // Cleared only after every id was handled, so an exception partway leaves the
                // action for a retry.
                clearNotificationAction();
            }
            NotificationUtil.clearNotificationCenter(context, "bonus_offers_notification_promos");
            List<String> activeAppLaunchNotificationItems = NotificationUtil.getActiveNotificationsItems(context);
            List<Promotion> itemsOnScreen = Promotion.GetPromoItems(context);
            if (activeAppLaunchNotificationItems.size() > 0) {
                // Compares every active notification id with every promo on screen; the break
                // stops after the first matching promo, so each active id is marked and logged as
                // cleared at most once.
                for (String activeNotificationPromoID : activeAppLaunchNotificationItems) {
                    for (Promotion itemOnScreen : itemsOnScreen) {
                        if (itemOnScreen.getPromoId().equals(activeNotificationPromoID)) {
                            NotificationUtil.markOneNotificationItemNotActive(context, activeNotificationPromoID);
                            NotificationUtil.trackEvent(context, activeNotificationPromoID, "action", "clearFromLaunch", "single", true);
                            action = NotificationTargetConfig.TargetActions.cleared.toString();
                            sessionProvider = SessionProvider.getInstance(context);
                            NotificationLogger.logAction(sessionProvider, NotificationTargetConfig.TargetSegments.notification.toString(), activeNotificationPromoID, action);
                            break;
                        }
                    }
                }
            }

            NotificationUtil.getNotificationStatus(context, SCREEN_NAME);
        }
    }

    public void setDpadKeysEnabled(boolean enabled) {
        this.dpadKeysEnabled = enabled;
    }

    /**
     * Passes notify=false, so the notice appears only if it has never been shown before.
     */
    public void promptRegistration(boolean overrideRegistrationStarted) {
        showRegistrationDialog(false, overrideRegistrationStarted);
    }


    /**
     * Shows the privacy notice when it was never shown or when notify forces it. On close,
     * registration starts only if the policy is still unaccepted and allowRegistration is true, so
     * showHomeScreen's (true, false) call shows the notice alone.
     */
    public void showRegistrationDialog(boolean notify, final boolean allowRegistration) {


        if (!userState.isPrivacyNoticeShown() || notify) {
            PrivacyNoticeFragment frag = PrivacyNoticeFragment.newInstance();
            frag.setListener(new PrivacyNoticeFragment.DismissListener() {
                @Override
                public void onClosed() {
                    if (!getUserState(MainActivity.this).isPpAccepted() && allowRegistration) {
                        startRegistration();
                    }
                }
            });
            frag.show(getSupportFragmentManager(), PrivacyNoticeFragment.TAG);
            // Marked as shown when it opens, not when it closes, so the next case 3 result calls
            // startRegistration directly instead of prompting again.
            userState.setPrivacyNoticeShown(true);
        }
    }


    public void startRegistration() {
        Context context = getApplicationContext();

        AnalyticsLogger.logEvent(
                "event",
                "bonus",
                "view",
                "reg_screen",
                new AnalyticsTracker(context).buildParams());

        // Must be set before the activity starts so the returning result is judged by the
        // registration rule in case 3.
        registrationStarted = true;
        new SonyTabUtil().updateSonyTab(context);
        Intent intent = getIntent();
        // Keeps the launch intent's data but replaces its action with AVOID_PROVISIONING.
        Intent regIntent = new Intent(intent.getAction(), intent.getData(), this, RegistrationActivity.class);
        regIntent.setAction("AVOID_PROVISIONING");
        // Request code 3 sends the registration result through the same case as provisioning.
        startActivityForResult(regIntent, 3);
    }


    public final void showHomeScreen() {
        // Record first and last app launch
        Context context = getApplicationContext();
        SessionProvider provider = SessionProvider.getInstance(context);
        // Both launch records use the current joda DateTime in milliseconds, under the app
        // segment.
        provider.trackFirstLaunch(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.first_app_launch.toString(), DateTime.now().getMillis());
        provider.trackLastLaunch(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.last_app_launch.toString(), DateTime.now().getMillis());

        // Promo states are advanced before the tab is refreshed, so the refresh sees the new
        // states.
        SonyTabUtil.advanceSonyTabPromoStates(context);
        SonyTabUtil sonyTabUtil = new SonyTabUtil();
        sonyTabUtil.updateSonyTab(context);

        LegalDocs mLegalDocs = new LegalDocs(context);
        List<LegalItem> mLegalDocItems = mLegalDocs.getDocsForNotify(LegalItem.AVAILABLE_SCREEN_TO_NOTIFY.launch.toString());

        // Any legal document flagged for the launch screen forces the privacy notice, without
        // starting registration.
        if (mLegalDocItems != null) {
            if (mLegalDocItems.size() > 0) {
                showRegistrationDialog(true, false);
            }
        }

        // Not added to the back stack, so Back from home reaches the activity itself; the new
        // fragment is also kept in homeFragment for key forwarding.
        replaceFragment(R.id.fragment_container, homeFragment = SectionFragment.newInstance(),
                false, SectionFragment.TAG);
    }


    /**
     * Swaps the fragment in containerId; with addToBackstack, the tag also names the back-stack
     * entry that onKeyDown inspects.
     */
    public void replaceFragment(int containerId, Fragment fragment, boolean addToBackstack, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment, tag);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }


    /**
     * Same as replaceFragment, with the container fixed to fragment_container.
     */
    public void showFragment(Fragment f, boolean addToBackstack, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, f, tag);
        if (addToBackstack)
            ft.addToBackStack(tag);
        ft.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded first because every later step that checks registration state reads this field.
        userState = PromoPrefsStore.getInstance(this);

        getCallingPackage();

        LaunchTracker.trackLaunch(this);

        // Request code 2: setup, 3: initial provisioning
        Intent tokenIntent;
        // The trusted path forwards the caller's action and data to setup and only relays its
        // result.
        boolean trustedCaller = CallerChecker.isTrustedCaller(this, TAG);
        int requestCode;
        if (trustedCaller) {
            Intent intent = getIntent();
            tokenIntent = new Intent(intent.getAction(), intent.getData(), this, InitialSetupActivity.class);
            // Not FLAG_ACTIVITY_NEW_TASK: a new task would hand the caller RESULT_CANCELED at once.
            tokenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            requestCode = 2;
            startActivityForResult(tokenIntent, requestCode);
        } else {
            // Timing starts here only, so provisionDuration covers the untrusted path.
            launchStartTime = System.currentTimeMillis();
            Intent intent = getIntent();
            tokenIntent = new Intent(intent.getAction(), intent.getData(), this, InitialSetupActivity.class);
            // INITIAL_PROVISIONING replaces the caller's action for the setup activity.
            tokenIntent.setAction("INITIAL_PROVISIONING");
            requestCode = 3;
            startActivityForResult(tokenIntent, requestCode);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (dpadKeysEnabled) {
            handled = overrideDpadHandled(keyCode, handled);
        }

        // Back closes the whole activity when the top back-stack entry's name contains
        // PromotionErrorFragment's class name, rather than only popping that screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FragmentManager fm = getSupportFragmentManager();
            int fragmentCount = fm.getBackStackEntryCount();
            if (fragmentCount > 0) {
                String fragName = fm.getBackStackEntryAt(fragmentCount - 1).getName();
                if (fragName.contains(PromotionErrorFragment.class.getSimpleName())) {
                    finish();
                }
            }
        }
        return handled;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        // Key releases reach the home fragment only after showHomeScreen has created it.
        if (null != homeFragment) {
            homeFragment.handleKey(keyCode, event);
        }
        return handled;
    }

    /**
     * onActivityResult is called by resuming-activity
     * after startActivityForResult() is used by current-activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Passes the setup result code straight back to this activity's caller, then falls
            // through to finish.
            case 2:
                setResult(resultCode);
                break;

            case 3:

                provisionDuration = System.currentTimeMillis() - launchStartTime;

                // Notification clicks are processed only while the privacy policy is unaccepted.
                if (!getUserState(this).isPpAccepted()) {
                    processNotifications();
                }

                // First run after provisioning with result 5: if the notice was never shown,
                // promptRegistration(true) shows it and starts registration when it closes.
                // Otherwise registration starts at once.
                if (!getUserState(this).isPpAccepted() && resultCode == 5) {

                    // Show registration dialog on first run
                    if (!getUserState(this).isPpAccepted() && !getUserState(this).isPrivacyNoticeShown()) {
                        promptRegistration(true);
                        return;
                    }
                    if (!getUserState(this).isPpAccepted()) {
                        startRegistration();
                    } else {
                        showHomeScreen();
                    }
                    return;
                }

                // && binds tighter than ||, so the home screen opens after result 5 before
                // registration, or result 1 after registration, provided the policy is accepted;
                // anything else breaks out and finishes.
                if (getUserState(this).isPpAccepted() && (resultCode == 5 && !registrationStarted || resultCode == 1 && registrationStarted)) {
                    showHomeScreen();
                    return;
                }

                break;

            // Unknown request codes leave the activity open.
            default:
                return;
        }

        finish();
    }

    /**
     * Returns true for the four D-pad arrow codes and passes handled through unchanged for any
     * other key.
     */
    public final boolean overrideDpadHandled(int keyCode, boolean handled) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = true;
                break;
        }
        return handled;
    }


    /**
     * Static accessor used inside the anonymous listener and onActivityResult; it returns null if
     * onCreate has not run.
     */
    public static PromoPrefsStore getUserState(MainActivity mainActivity) {
        return mainActivity.userState;
    }
}
