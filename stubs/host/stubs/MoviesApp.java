// Stand-in for an installed TV app (com.example.movies) that the catalogue's cards, poster and
// promotion launch: only its package with a leanback launcher activity, so that
// PromoPrefsStore.launchUri starts it; other targets are not installed and open their store page.
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import org.robolectric.shadows.ShadowPackageManager;

public class MoviesApp {
    public static final ComponentName LAUNCHER = new ComponentName("com.example.movies", "com.example.movies.Main");

    public static void install() {
        ShadowPackageManager packageManager = new ShadowPackageManager();
        packageManager.addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packageManager.addIntentFilterForActivity(LAUNCHER, filter);
    }
}
