/*
 * Checks under Robolectric that UsageLogger.sendChooseLog delivers a Choose entry to the stub TV
 * log service only when the interactive_tv_log setting is on, the usage opt-in is given and the
 * device is not in kids mode. Each test starts from synced settings and sets consent through the
 * stored opt-in map. Sending happens asynchronously, so tests let the stub host settle before
 * reading TvLogService.received().
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.draratro.dtv.promos.model.Settings;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Host;
import stubs.TvDeviceProviders;
import stubs.TvLogService;
import tv.actionlog.UserModeChecker;

@RunWith(RobolectricTestRunner.class)
public class UsageLoggerTest {
    private Application app;

    @Before
    public void syncSettings() {
        app = RuntimeEnvironment.getApplication();
        // Lets the stub host settle before the settings are synced; the assertion below makes
        // every test depend on interactive_tv_log being on.
        Host.settle(10000);
        Settings.getInstance(app).UpdateSettingsData();
        assertEquals("true", Settings.getInstance(app).getASettingValue("interactive_tv_log"));
    }

    private void consent(boolean given) {
        // Saves a single-entry opt-in map holding only the usage preference.
        PromoPrefsStore.getInstance(app).saveOptInMap(Collections.singletonMap(UsageLogger.USAGE_PREF_NAME, given));
    }

    /** With interactive_tv_log on and the user's consent, a Choose entry reaches the TV's log service. */
    @Test
    public void chooseLogReachesLogServiceWithConsent() {
        consent(true);
        UsageLogger.sendChooseLog(app, "poster", "poster_summer");

        // Polls at most 25 rounds, stopping as soon as an entry arrives.
        for (int i = 0; i < 25 && TvLogService.received().isEmpty(); i++) {
            Host.settle(200);
        }
        assertEquals(1, TvLogService.received().size());
        Map<?, ?> entry = TvLogService.received().get(0);
        assertEquals("Choose", entry.get("type"));
        assertEquals(UsageLogger.APP_NAME, entry.get("appName"));
        assertEquals("poster", entry.get("category"));
        assertEquals("poster_summer", entry.get("contentId"));
    }

    /** Without consent, or with consent withdrawn, nothing is logged. */
    @Test
    public void noConsentSendsNothing() {
        // This first send comes before any consent is saved; the second comes after consent is
        // withdrawn.
        UsageLogger.sendChooseLog(app, "poster", "poster_summer");
        consent(false);
        UsageLogger.sendChooseLog(app, "poster", "poster_summer");

        Host.settle(1000);
        assertEquals(0, TvLogService.received().size());
    }

    /** In the device's kids mode the log service gets nothing, even with consent. */
    @Test
    public void kidsModeSendsNothing() {
        consent(true);
        TvDeviceProviders.deviceMode = UserModeChecker.MODE_KIDS;
        UserModeChecker.getInstance(app).refresh(app);
        try {
            UsageLogger.sendChooseLog(app, "poster", "poster_summer");
            Host.settle(1000);
            assertEquals(0, TvLogService.received().size());
        } finally {
            // Restores the device mode and refreshes the checker so that later tests do not run in
            // kids mode.
            TvDeviceProviders.deviceMode = UserModeChecker.MODE_UNKNOWN;
            UserModeChecker.getInstance(app).refresh(app);
        }
    }
}
