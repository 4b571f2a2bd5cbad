/*
 * Runs FrequentTaskWorker against a synced catalogue and checks its tasks: posting targeted
 * notifications, filling the card rows that PartnerProvider exposes, switching the launcher
 * component from provisioning, and resending a changed token. Tasks are made due by removing the
 * last-sync timestamps that PromoPrefsStore keeps for them, which the tests do before each run.
 * Posting completes asynchronously, so helpers settle and poll before results are read from prefs,
 * the session and the notification manager.
 */
package com.draratro.dtv.promos.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;
import app.ad.CardProto;
import app.core.PromoPrefsStore;
import app.core.TokenProvider;
import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.model.GeneralNotification;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.promos.util.notifications.NotificationUtil.NotificationState;
import com.draratro.dtv.sonytab.PartnerProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionProvider;
import stubs.Host;
import stubs.PromoBackend;

@RunWith(RobolectricTestRunner.class)
public class FrequentTaskWorkerTest {
    private Context context;
    private PromoPrefsStore prefs;

    /** The app has synced the catalogue at its start and its notifications are switched on. */
    @Before
    public void catalogueSynced() {
        context = RuntimeEnvironment.getApplication();
        prefs = PromoPrefsStore.getInstance(context);
        // Waits up to 100 settle rounds until provisioning, general notifications, active
        // promotions and the notification setting have all been synced, since the start-up sync
        // runs in the background.
        for (int i = 0; i < 100 && (ProvisionV2.GetProvisionItem(context) == null
                || GeneralNotification.GetNotifItems(context).isEmpty() || Promotion.GetActivePromoItems(context).isEmpty()
                || Settings.getInstance(context).getASettingValue("notification") == null); i++) {
            Host.settle(300);
        }
        assertNotNull("catalogue synced", ProvisionV2.GetProvisionItem(context));
        // Switches notifications on and points the worker at the synced service base URL, then
        // makes all three tasks due.
        prefs.setNotificationEnabled(true);
        prefs.setServiceBaseUrl(ProvisionV2.GetProvisionItem(context).serviceBaseUrl);
        due("last_sync_app_enablement_pref", "last_sync_notifications_pref", "last_sync_app_sonytab_pref");
    }

    /** Makes these tasks of the worker due again, as when their interval has passed. */
    private void due(String... timestamps) {
        for (String timestamp : timestamps) {
            prefs.removePreference(timestamp);
        }
    }

    private void runWorker() {
        // doWork runs synchronously here; any result other than success fails the test, and the
        // settle afterwards gives posted notifications time to appear.
        ListenableWorker.Result result = TestWorkerBuilder.from(context, FrequentTaskWorker.class,
                Executors.newSingleThreadExecutor()).build().doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        Host.settle(2000);
    }

    private Notification posted(String channel, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 50 rounds, matching both the channel id and the title extra, and fails
        // naming the title and channel when nothing matches.
        for (int i = 0; i < 50; i++) {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (channel.equals(n.getChannelId()) && title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    return n;
                }
            }
            Host.settle(200);
        }
        throw new AssertionError("no notification \"" + title + "\" on " + channel);
    }

    private static List<String> cards(CardProto.Card2 row) {
        List<String> names = new ArrayList<>();
        // Names come back in the row's order, so assertions on them check ordering too.
        for (CardProto.Entry2 card : row.getActionsList()) {
            names.add(card.getPackageName());
        }
        return names;
    }

    private static CardProto.Card2 row(String id) throws Exception {
        // PartnerProvider.data holds the serialized card list; the row whose package name equals
        // id is returned.
        for (CardProto.Card2 row : CardProto.CardList.parseFrom(PartnerProvider.data).getCardsList()) {
            if (row.getPackageName().equals(id)) {
                return row;
            }
        }
        throw new AssertionError("no row " + id + " on the tab");
    }

    /** A TV that booted 6 days ago and whose user has not registered yet. */
    private void bootedDaysAgo() {
        // Writes first_boot_date straight into the PromoPrefs file as an ISO date-time six days
        // back; commit writes it synchronously before the worker reads it.
        context.getSharedPreferences("PromoPrefs", 0).edit()
                .putString("first_boot_date", DateTime.now().minusDays(6).toString()).commit();
    }

    /** The user registers; the worker's notification and tab tasks come due again. */
    private void registered() {
        prefs.setDeviceRegDate(new Date());
        due("last_sync_notifications_pref", "last_sync_app_sonytab_pref");
    }

    @Test
    public void workerPostsTheTargetedNotificationsAndTabCards() throws Exception {
        // On an unregistered TV the first run posts the welcome notification and the registration
        // reminder and puts the register card in the first row.
        bootedDaysAgo();
        runWorker();
        Notification general = posted("general_notification_channel", "Welcome to your new TV");
        assertEquals("See the offers that come with it", general.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Open", general.actions[0].title.toString());
        Notification register = posted("bonus_offers_notification_promos", "Register your TV");
        assertEquals("Register", register.actions[0].title.toString());
        assertEquals(List.of("BARegisterCard"), cards(row("CC_BRAVIAAPP_PROMOS")));
        assertEquals(List.of("notif_welcome"), cards(row("MyBRAVIA")));

        // After registration the offer notification is posted, the register card gives way to the
        // promotion card, and the second row keeps the welcome card and appends the promotion.
        registered();
        runWorker();
        Notification offer = posted("bonus_offers_notification_promos", "New offer: Your movie offer");
        assertEquals("3 months of movies are waiting for you", offer.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Open", offer.actions[0].title.toString());
        assertEquals(List.of("BAPromoCard"), cards(row("CC_BRAVIAAPP_PROMOS")));
        assertEquals(List.of("notif_welcome", "promo_movies"), cards(row("MyBRAVIA")));
        // The promotion's state becomes INSERTED, not INSERTED_DONE.
        assertEquals(NotificationState.INSERTED, prefs.getNotificationState("promo_movies"));
    }

    @Test
    public void notificationButtonsAndDeletesMarkTheirItemsDone() {
        bootedDaysAgo();
        runWorker();

        // deleting the registration reminder
        Host.launch(shadowOf(posted("bonus_offers_notification_promos", "Register your TV").deleteIntent).getSavedIntent());
        // Firing the saved delete intent, as a dismissal would, marks the reminder done and
        // records a deleted event.
        assertEquals(NotificationState.INSERTED_DONE, prefs.getNotificationState("register_promo_id"));
        assertNotNull(SessionProvider.getInstance(context).getActionTime("notification", "register_promo_id", "deleted"));

        // the general notification's button opens what the item names and clears it
        Notification general = posted("general_notification_channel", "Welcome to your new TV");
        // Fires the button's pending intent, then drains every activity started since, looking for
        // the main activity among them.
        Host.launch(shadowOf(general.actions[0].actionIntent).getSavedIntent());
        List<String> opened = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(String.valueOf(i.getComponent()));
        }
        assertTrue(opened.toString(), opened.contains(new ComponentName(context, MainActivity.class).toString()));
        assertEquals(NotificationState.INSERTED_DONE, prefs.getNotificationState("notif_welcome"));
        assertNotNull(SessionProvider.getInstance(context).getActionTime("notification", "notif_welcome", "clicked"));
        // Clearing the item also removes the welcome notification from its channel.
        assertEquals(0, NotificationUtil.numOfActiveNotifications(context, "general_notification_channel"));

    }

    @Test
    public void provisioningSwitchesTheLauncherOnAndOff() {
        ComponentName launcher = new ComponentName(context, MainActivity.class);
        PackageManager pm = context.getPackageManager();
        runWorker();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

        // the server withdraws the app from this TV
        Uri items = Uri.parse("content://com.draratro.dtv.promos.provider/item");
        String json;
        // Reads the stored provision item as JSON from the provider's item table.
        try (Cursor c = context.getContentResolver().query(items, new String[] {"jsonItem"}, "itemType = 'provisionV2'", null, null)) {
            c.moveToFirst();
            json = c.getString(0);
        }
        JsonObject provisioning = JsonParser.parseString(json).getAsJsonObject();
        provisioning.addProperty("available", false);
        ContentValues values = new ContentValues();
        values.put("jsonItem", provisioning.toString());
        // Writes the item back with available set to false and makes only the enablement task due,
        // so the rerun reads the changed provisioning.
        context.getContentResolver().update(items, values, "itemType = 'provisionV2'", null);
        due("last_sync_app_enablement_pref");
        runWorker();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
    }

    @Test
    public void changedTokenIsSentAgainWithPut() {
        // Grants READ_PHONE_STATE before TokenProvider is asked for the current token.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs.setEmail("viewer@example.com");
        // The stored token differs from the current one, and resendRegistration is expected to
        // send the current one again.
        prefs.setSonyToken("old-token");
        String token = TokenProvider.getToken(context);
        int before = PromoBackend.received("PUT", "/register/customer").size();

        // Calls resendRegistration directly instead of running doWork, then waits up to 50 rounds
        // until the new token is stored.
        TestWorkerBuilder.from(context, FrequentTaskWorker.class, Executors.newSingleThreadExecutor()).build()
                .resendRegistration(context, token);
        for (int i = 0; i < 50 && !token.equals(prefs.getSonyToken()); i++) {
            Host.settle(200);
        }
        List<PromoBackend.Request> puts = PromoBackend.received("PUT", "/register/customer");
        // Exactly one more PUT to the customer registration path is expected, carrying the new
        // token as baToken.
        assertEquals(before + 1, puts.size());
        assertEquals(token, puts.get(puts.size() - 1).json().get("baToken").getAsString());
        assertEquals(token, prefs.getSonyToken());
    }
}
