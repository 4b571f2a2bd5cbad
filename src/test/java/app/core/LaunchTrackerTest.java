/*
 * Robolectric test that LaunchTracker.trackLaunch turns a launch intent's extras into an analytics
 * hit that reaches the stub AnalyticsCollector. launchHit clears the collected hits and triggers
 * the launch. It then polls until a hit containing "launch" arrives and returns that hit's values
 * for the assertions.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.AnalyticsCollector;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTrackerTest {

    /** A launch from a promotion notification sends an app/launch hit with its referral and page to the collector. */
    @Test
    public void launchHitReachesCollector() throws Exception {
        Host.settle(5000);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("ref", "tv_banner")
                .putExtra("notification_action", "promo_screen_sony_tab")
                .putExtra("notification_promo_id", "promo1");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        List<String> values = launchHit(activity);
        assertTrue(values.toString(), values.containsAll(Arrays.asList("event", "app", "launch", "tv_banner", "BonusOffer/promo1")));
        // Besides the hit, the launch stores its ref extra as the referral in PromoPrefsStore.
        assertEquals("tv_banner", PromoPrefsStore.getInstance(activity).getReferral());

        // A promotion-screen launch without its list of promotions is counted for the promotions' index.
        intent = new Intent(Intent.ACTION_MAIN).putExtra("notification_action", "promo_screen");
        // This intent has only the promotion-screen action, with no promo id, and its page value
        // is plain BonusOffer.
        assertTrue(launchHit(Robolectric.buildActivity(Activity.class, intent).get()).contains("BonusOffer"));
    }

    static List<String> launchHit(Activity activity) throws Exception {
        AnalyticsCollector.hits.clear();

        LaunchTracker.trackLaunch(activity);

        URI hit = null;
        // Polls every 50 ms, at most 100 times (about 5 seconds), because the hit arrives off the
        // test thread. If several matching hits are present, the last one in the list is kept.
        for (int i = 0; i < 100 && hit == null; i++) {
            Thread.sleep(50);
            for (URI each : AnalyticsCollector.hits) {
                if (AnalyticsCollector.values(each).contains("launch")) {
                    hit = each;
                }
            }
        }
        // A hit that never arrived leaves hit null, which ends the test here with a
        // NullPointerException.
        assertEquals("/sa.gif", hit.getPath());
        return AnalyticsCollector.values(hit);
    }
}
