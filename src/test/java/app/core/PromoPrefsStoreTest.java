/*
 * Robolectric tests of PromoPrefsStore's helpers, run against the test application's preferences,
 * secure settings and shadow package manager. One test covers version comparison, extracting the
 * numeric id from a serial, and the device's A/B bucket. A second covers how opt-in flags and
 * timestamps are stored. A third covers launchUri's fallbacks and their return codes.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PromoPrefsStoreTest {
    private Application app;
    private PromoPrefsStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PromoPrefsStore.getInstance(app);
    }

    /** Version gates (forced update, item version ranges), the survey's numeric serial, the A/B bucket. */
    @Test
    public void versionsSerialsAndBucketsFollowTheirRules() {
        // Parts compare as numbers, not text: 10 is above 2, so 4.5.2 is lower and the result is
        // -1.
        assertEquals(-1, prefs.compareVersions("4.5.2", "4.5.10"));
        assertEquals(1, prefs.compareVersions("4.6", "4.5.2"));
        // getAppVersion in SHORT style gives 4.5.2 here, equal to the literal.
        assertEquals(0, prefs.compareVersions("4.5.2", PromoPrefsStore.getAppVersion(format.DateFormats.Style.SHORT)));
        // A missing trailing part counts lower than an explicit 0, so 4.5 against 4.5.0 gives -1,
        // not 0.
        assertEquals(-1, prefs.compareVersions("4.5", "4.5.0"));

        // As these cases show, the id is the run of digits after the first eight characters, cut
        // at the first non-digit: ABCDEFGH, then 1234567, stopping at the Zs.
        assertEquals("1234567", prefs.extractNumericId("ABCDEFGH1234567ZZZZZZZZZZZZ"));
        assertEquals("42", prefs.extractNumericId("ABCDEFGH42"));
        // No digits after the first eight characters, or a serial too short to have any, gives
        // null rather than an empty string.
        assertNull(prefs.extractNumericId("ABCDEFGHxy"));
        assertNull(prefs.extractNumericId("SHORT"));

        // The bucket is derived from the ANDROID_ID set here; for this id it is 50.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e3f1a2b3c4d5e80");
        assertEquals(50, prefs.getDeviceBucket());
        // A stored qaTargetGroupNum overrides the bucket derived from the id, so the same device
        // now reports 7.
        app.getSharedPreferences(PromoPrefsStore.PREFS_NAME, 0).edit().putInt("qaTargetGroupNum", 7).commit();
        assertEquals(7, prefs.getDeviceBucket());
    }

    /** Registration keeps the server's opt-in flags as one map and the user's as single keys. */
    @Test
    public void optInsAreKeptAsMapAndAsKeys() {
        Map<String, Boolean> flags = new LinkedHashMap<>();
        flags.put("newsletter", true);
        flags.put("app_usage_pref", false);
        // The same flags are stored twice: as one map through setOptInData, and through
        // saveOptInMap as single keys that getBooleanOrNull reads back.
        prefs.setOptInData(flags);
        prefs.saveOptInMap(flags);

        assertEquals(flags, prefs.getOptInData());
        // getBooleanOrNull tells a stored false apart from a key never written, which gives null.
        assertEquals(Boolean.FALSE, prefs.getBooleanOrNull("app_usage_pref"));
        assertNull(prefs.getBooleanOrNull("never_set"));
        // An unset long preference reads as 0; setTimestamp then writes a positive value under the
        // key.
        assertEquals(0L, (long) prefs.getLongPreference(PromoPrefsStore.LAST_SYNC_SF_BA_PREF));
        prefs.setTimestamp(PromoPrefsStore.LAST_SYNC_SF_BA_PREF);
        assertTrue(prefs.getLongPreference(PromoPrefsStore.LAST_SYNC_SF_BA_PREF) > 0);
    }

    /** A card's target: started when something handles it, else its app, else the app's store page. */
    @Test
    public void launchUriStartsTheTargetItsAppOrTheStorePage() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        pm.addActivityIfNotPresent(player);
        IntentFilter play = new IntentFilter("com.example.PLAY");
        play.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(player, play);
        // An activity whose filter matches the action and the default category is started
        // directly, and launchUri returns 0.
        assertEquals(0, PromoPrefsStore.launchUri(app, "intent:#Intent;action=com.example.PLAY;end"));
        assertEquals("com.example.PLAY", shadowOf(app).getNextStartedActivity().getAction());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        pm.installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game.packageName;
        launcher.activityInfo.name = "com.example.game.Tv";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(game.packageName), launcher);
        // Nothing handles com.example.OPEN, but the intent names an installed package with a
        // leanback launcher entry. That entry is started, and the code is 3012.
        assertEquals(3012, PromoPrefsStore.launchUri(app, "intent:#Intent;action=com.example.OPEN;package=com.example.game;end"));
        assertEquals("com.example.game.Tv", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals(3010, PromoPrefsStore.launchUri(app, "intent:#Intent;action=com.example.OPEN;package=com.example.absent;end"));
        assertEquals("market://details?id=com.example.absent", shadowOf(app).getNextStartedActivity().getDataString());

        // Failures return negative codes and start nothing. An empty string gives -1. An intent
        // that nothing handles and that names no package gives -2. Text that does not parse as an
        // intent URI gives -3.
        assertEquals(-1, PromoPrefsStore.launchUri(app, ""));
        assertEquals(-2, PromoPrefsStore.launchUri(app, "intent:#Intent;action=com.example.NOTHING;end"));
        assertEquals(-3, PromoPrefsStore.launchUri(app, "intent:#Intent;S.broken"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
