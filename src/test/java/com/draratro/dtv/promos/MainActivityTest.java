/*
 * Each test launches the app through the Host stub with a launcher intent and follows whichever
 * activity ends up on top. It then checks the preferences, fragments, result codes or
 * notifications. PromoPrefsStore is a shared singleton, so tests set its flags before launch to
 * choose the path. press sends a down and up pair to the top activity and then lets Host follow
 * the transitions that result. The ContentServer stub must be running for loading to succeed; the
 * error test stops it and restarts it in a finally block.
 */
package com.draratro.dtv.promos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.activities.PromotionDetailsActivity;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.PromoPrefsStore;
import app.menu.LeftPanelFragment;
import app.menu.SectionFragment;
import app.onboarding.ErrorFragment;
import app.onboarding.PrivacyNoticeFragment;
import app.onboarding.PromotionsFragment;
import stubs.ContentServer;
import stubs.Host;

/**
 * The program's start from the launcher: the loading step's provisioning, the privacy notice, the
 * home screen and its menu, the error screen without content server, a trusted caller's result,
 * an offer notification posted hours later and clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static Intent launcher() {
        // MAIN with the leanback launcher category, aimed explicitly at MainActivity by class
        // name, as a TV home screen starts the app.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClassName("com.draratro.dtv.promos", MainActivity.class.getName());
    }

    /**
     * Sends the key to the given activity's dispatchKeyEvent and returns the activity Host.follow
     * then reports on top, which may differ after a transition.
     */
    private static Activity press(Activity top, int keyCode) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return Host.follow(20000);
    }

    @Test
    public void launcherGoesThroughLoadingToPrivacyNotice() {
        // No policy is accepted here, so loading ends at the privacy notice.
        Activity top = Host.launch(launcher());

        assertTrue(top instanceof MainActivity);
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // stored by the loading step from the synced provisioning item and its privacy document
        assertEquals("http://127.0.0.1:18081", prefs.getRegServiceBaseUrl());
        assertNotNull(prefs.getPpText());
        Fragment notice = ((MainActivity) top).getSupportFragmentManager().findFragmentByTag(PrivacyNoticeFragment.TAG);
        assertTrue(notice instanceof PrivacyNoticeFragment);
        assertTrue(((PrivacyNoticeFragment) notice).getDialog().isShowing());
        // Showing the notice also records that it has been shown.
        assertTrue(prefs.isPrivacyNoticeShown());
    }

    @Test
    public void acceptedPolicyShowsHomeAndMenuSwitchesSections() {
        // Accepting the policy before launch takes loading straight to the home screen.
        PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication()).setPpAccepted(true);
        Activity top = Host.launch(launcher());

        SectionFragment home = (SectionFragment) ((MainActivity) top).getSupportFragmentManager().findFragmentByTag(SectionFragment.TAG);
        List<String> titles = new ArrayList<>();
        for (LeftPanelFragment.MenuItem item : home.leftPanel.menuItems) {
            titles.add(item.getSection().getTitle());
        }
        assertEquals("Offers", titles.get(0));
        assertTrue(titles.contains("Apps"));
        // The first menu item, Offers, is shown as a PromotionsFragment that is already added.
        assertTrue(home.content instanceof PromotionsFragment);
        assertTrue(home.content.isAdded());

        home.leftPanel.menuList.requestFocus();
        // The menu list has the focus, so DOWN moves the selection to the second item, and the
        // content switches without OK.
        press(top, KeyEvent.KEYCODE_DPAD_DOWN);

        assertEquals(titles.get(1), home.currentSection.getTitle());
        // Other sections use a SectionFragment class from another package than the home
        // fragment's.
        assertTrue(home.content instanceof app.promos.fragments.SectionFragment);
        assertTrue(home.content.isAdded());
    }

    @Test
    public void withoutContentServerLoadingEndsInErrorScreen() {
        // With no content server, loading fails. The finally block restarts it so that later tests
        // find it running.
        ContentServer.stop();
        try {
            Activity top = Host.launch(launcher());

            assertTrue(top instanceof InitialSetupActivity);
            assertTrue(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                    ((InitialSetupActivity) top).getSupportFragmentManager()) instanceof ErrorFragment);
            // errorType is a static field, so it keeps the value from the last error shown.
            assertEquals("error_type_exit", ErrorFragment.errorType);
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void trustedCallerGetsTheFlowsResultCode() {
        // The second argument is the calling package; this caller makes MainActivity start the
        // setup flow.
        Activity top = Host.launch(launcher(), "com.draratro.dtv.quicksetup");
        assertTrue(top instanceof InitialSetupActivity);

        // Back on the flow's first screen cancels it with result 1, which MainActivity hands on.
        top = press(top, KeyEvent.KEYCODE_BACK);

        assertTrue(top instanceof MainActivity);
        assertTrue(top.isFinishing());
        // The result code set on the finishing MainActivity, read through its shadow.
        assertEquals(1, shadowOf(top).getResultCode());
    }

    @Test
    public void hoursLaterTheOfferNotificationOpensItsPromotion() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.setPpAccepted(true);
        // A registration date of now, for the notification worker to use.
        prefs.setDeviceRegDate(new Date());
        Host.launch(launcher());

        // The worker ran at the start, before the catalogue's settings came; its next run is 12 hours on.
        Host.pass(Duration.ofHours(13));

        Notification offer = null;
        // Scans all posted notifications for the offer's title; if several match, the last one is
        // kept.
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("New offer: Your movie offer".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                offer = n;
            }
        }
        assertNotNull(offer);
        // Launches the saved intent of the first action's PendingIntent, as a click on that action
        // would.
        Activity top = Host.launch(shadowOf(offer.actions[0].actionIntent).getSavedIntent());

        assertTrue(top instanceof PromotionDetailsActivity);
        // Opening the promotion moves its notification state to INSERTED_DONE.
        assertEquals(NotificationUtil.NotificationState.INSERTED_DONE, prefs.getNotificationState("promo_movies"));
    }
}
