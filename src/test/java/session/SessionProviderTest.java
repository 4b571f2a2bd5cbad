/*
 * Checks that SessionProvider keeps events and that targeting reads them. An event logged through
 * NotificationLogger is still there after the provider is closed and read again, and it makes a
 * not-viewed condition stop matching. Separate track methods decide whether a repeated event keeps
 * its first or its latest time.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.google.gson.Gson;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tracking.NotificationLogger;

@RunWith(RobolectricTestRunner.class)
public class SessionProviderTest {

    /** A poster event recorded by the screens is stored, survives a reopen, and turns targeting off. */
    @Test
    public void recordedEventSurvivesAndIsReadByTargeting() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationTargetConfig notViewed = new Gson().fromJson(
                "{\"version\":\"1.0\",\"targeting\":{\"poster\":[[{\"id\":\"p1\",\"viewed\":-1}]]}}",
                NotificationTargetConfig.class);
        // Before the event exists the not-viewed condition matches, so a time is returned.
        assertNotNull(notViewed.isTarged(app, new ArrayList<>()));

        NotificationLogger.logTargetEvent(SessionProvider.getSession(app), "poster", "p1", "viewed");
        // Closing the instance makes the following read go through SessionProvider.get, showing
        // the event outlives the closed instance.
        SessionProvider.getInstance(app).close();

        assertNotNull(SessionProvider.get(app).getActionTime("poster", "p1", "viewed"));
        assertNull(notViewed.isTarged(app, new ArrayList<>()));
    }

    /** The first launch keeps its first time; the last launch and other events keep the newest. */
    @Test
    public void firstLaunchKeepsFirstTimeOthersReplace() {
        SessionProvider provider = SessionProvider.getInstance(RuntimeEnvironment.getApplication());
        provider.trackFirstLaunch("app", "app", "first_app_launch", 1000L);
        // The second first-launch call with 2000 is ignored, while the second last-launch call
        // replaces 1000 with 2000.
        provider.trackFirstLaunch("app", "app", "first_app_launch", 2000L);
        provider.trackLastLaunch("app", "app", "last_app_launch", 1000L);
        provider.trackLastLaunch("app", "app", "last_app_launch", 2000L);

        assertEquals(Long.valueOf(1000L), provider.getDate("app", "app", "first_app_launch"));
        assertEquals(Long.valueOf(2000L), provider.getDate("app", "app", "last_app_launch"));
        // An event never recorded gives null instead of a time.
        assertNull(provider.getDate("app", "app", "registered"));
    }
}
