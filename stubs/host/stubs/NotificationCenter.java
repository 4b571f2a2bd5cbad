// Stand-in for the TV's notification center app (com.draratro.dtv.notificationcenter): only its
// installed package, which the app checks before it posts or handles notifications.
package stubs;

import android.content.pm.PackageInfo;
import org.robolectric.shadows.ShadowPackageManager;

public class NotificationCenter {
    public static final String PACKAGE = "com.draratro.dtv.notificationcenter";

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        new ShadowPackageManager().installPackage(info);
    }
}
