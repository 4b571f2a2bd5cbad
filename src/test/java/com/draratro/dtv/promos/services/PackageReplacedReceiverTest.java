/*
 * Checks the one-time move of older states kept in PromoPrefsStore into SessionProvider events
 * when the app package is replaced. The registration date, first boot date, redeemed promotions
 * and notification states become app, offers and notification events with their times. The stored
 * database version, set to 1 afterwards, keeps a second upgrade from replaying them.
 */
package com.draratro.dtv.promos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.core.PromoPrefsStore;
import com.draratro.dtv.promos.util.notifications.NotificationUtil.NotificationState;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionProvider;

@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void upgrade() {
        // The broadcast is limited to this package so only the app's own receiver gets it; idling
        // the main looper runs the receiver before the test reads the session.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeMovesTheStoredStatesIntoTheSessionOnce() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
        Date registered = new Date(1700000000000L);
        Date redeemed = new Date(1710000000000L);
        prefs.setDeviceRegDate(registered);
        prefs.addRedeemedPromotion("promo_movies", redeemed);
        prefs.setNotificationState("notif_welcome", NotificationState.INSERTED_DONE);
        prefs.setNotificationState("promo_music", NotificationState.INSERTED);
        // the last launch came from the tab launcher
        prefs.setReferral("SONYTAB_PROMOS_BANNER");
        upgrade();

        assertEquals(registered.getTime(), (long) SessionProvider.getInstance(context).getActionTime("app", "app", "registered"));
        assertEquals(prefs.getFirstBootDate().getMillis(), (long) SessionProvider.getInstance(context).getActionTime("app", "app", "first_app_launch"));
        // A redeemed promotion becomes a viewed offer event carrying the redemption time.
        assertEquals(redeemed.getTime(), (long) SessionProvider.getInstance(context).getActionTime("offers", "promo_movies", "viewed"));
        // INSERTED_DONE maps to a clicked event, while INSERTED yields only a displayed event.
        assertNotNull(SessionProvider.getInstance(context).getActionTime("notification", "notif_welcome", "clicked"));
        assertNotNull(SessionProvider.getInstance(context).getActionTime("notification", "promo_music", "displayed"));
        assertNull(SessionProvider.getInstance(context).getActionTime("notification", "promo_music", "clicked"));
        assertEquals(1, prefs.getBraviaDbVersion());

        // Changing the registration date before the second upgrade shows that the session keeps
        // the first value.
        prefs.setDeviceRegDate(new Date());
        upgrade();
        assertEquals("not replayed again", registered.getTime(), (long) SessionProvider.getInstance(context).getActionTime("app", "app", "registered"));
    }
}
