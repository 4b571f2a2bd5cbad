/*
 * Small package-manager helpers: one tells whether a package is installed, the other whether the
 * current activity was started for a result by the package named in the constant.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static final String REALTEK_PACKAGE = "com.realtek.dtv";
    public static final String REALTEK_COMPLETE_ACTIVITY = "com.realtek.dtv.InitSetup.InitSetupCompleteActivity";
    public static final int REALTEK_FLAG = 1;

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null or empty name returns false without asking the package manager.
        if (packageName != null && !packageName.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;

            try {
                // An uninstalled package throws NameNotFoundException; it is only printed, so
                // packageInfo stays null and the result is false.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                installed = true;
            }
        }

        return installed;
    }

    public static boolean isCalledByRealtek(Activity activity) {
        return (null != activity && null != activity.getCallingPackage()
                && activity.getCallingPackage().equals(REALTEK_PACKAGE));
    }
}
