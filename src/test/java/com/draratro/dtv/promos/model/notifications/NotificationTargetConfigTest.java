/*
 * Checks how NotificationTargetConfig, parsed from lenient JSON by Gson, decides when a
 * notification is due. isTarged returns a time in milliseconds when the config matches and null
 * when it does not. Event conditions are read from events recorded through the SessionProvider
 * singleton, so each test records into that shared session state before asking again. Segment
 * conditions are checked only against the list passed in.
 */
package com.draratro.dtv.promos.model.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionProvider;

@RunWith(RobolectricTestRunner.class)
public class NotificationTargetConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }
    /**
     * Passed where the device has no stored ad segments.
     */
    private static final ArrayList<String> NO_SEGMENTS = new ArrayList<>();

    /**
     * Gson's fromJson reads leniently, so the unquoted keys and single-quoted strings used in
     * these tests parse.
     */
    private static NotificationTargetConfig config(String json) {
        return new Gson().fromJson(json, NotificationTargetConfig.class);
    }

    @Test
    public void eventConditionsCountFromTheRecordedEvent() {
        NotificationTargetConfig daysAfterLaunch = config("{version:'1.0',targeting:{app:{first_app_launch:2}}}");
        // With no first_app_launch event recorded, a day-count condition has nothing to count
        // from, so no time is given.
        assertNull("not launched yet", daysAfterLaunch.isTarged(context, NO_SEGMENTS));

        long launched = new DateTime(2026, 3, 1, 12, 0).getMillis();
        SessionProvider.getInstance(context).record("app", "app", "first_app_launch", launched);
        // A value of 2 under first_app_launch yields the recorded launch time plus two days, not a
        // time counted from now.
        assertEquals(new DateTime(launched).plusDays(2).getMillis(), (long) daysAfterLaunch.isTarged(context, NO_SEGMENTS));

        // A viewed value of -1 targets only while that offer has no viewed event, so a time comes
        // back before p1 is recorded.
        NotificationTargetConfig notYetViewed = config("{version:'1.0',targeting:{offers:[[{id:'p1',viewed:-1}]]}}");
        assertNotNull(notYetViewed.isTarged(context, NO_SEGMENTS));
        SessionProvider.getInstance(context).record("offers", "p1", "viewed", launched);
        assertNull("viewed already", notYetViewed.isTarged(context, NO_SEGMENTS));
        // The two items share one inner list, and the test expects p1 being viewed to be enough to
        // stop the whole group from matching.
        assertNull("one item of the group viewed", config("{version:'1.0',targeting:{offers:[[{id:'p1',viewed:-1},{id:'p2',viewed:-1}]]}}").isTarged(context, NO_SEGMENTS));
    }

    @Test
    public void segmentsAndVersionGateTheTarget() {
        NotificationTargetConfig segment = config("{version:'1.0',targeting:{adsegment:[['sports','!kids']]}}");
        // The inner list requires sports and rejects kids, so sports alone matches at a time no
        // later than now, while adding kids or giving only news does not match.
        assertTrue(segment.isTarged(context, new ArrayList<>(Arrays.asList("sports"))) <= DateTime.now().getMillis());
        assertNull(segment.isTarged(context, new ArrayList<>(Arrays.asList("sports", "kids"))));
        assertNull(segment.isTarged(context, new ArrayList<>(Arrays.asList("news"))));
        assertNotNull("no segments stored", config("{version:'1.0',targeting:{adsegment:[['!kids']]}}").isTarged(context, NO_SEGMENTS));

        // A major version above 1 is refused even though its condition would match at once.
        assertNull("newer major version", config("{version:'2.0',targeting:{app:{first_app_launch:0}}}").isTarged(context, NO_SEGMENTS));
        assertNull("no targeting", config("{version:'1.0'}").isTarged(context, NO_SEGMENTS));
    }
}
