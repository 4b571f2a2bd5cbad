/*
 * Decides whether the activity was started for a result by one of three hard-coded packages;
 * anything else, including a null activity or calling package, gives false.
 */
package app.core;

import android.app.Activity;

public class CallerChecker {

    static public boolean isTrustedCaller(Activity activity, String caller) {
        if (activity != null && activity.getCallingPackage() != null) {
            String callingActivity = activity.getCallingPackage();
            if (callingActivity.equals("com.draratro.dtv.quicksetup")
                    || callingActivity.equals("com.mediatek.tv.oneworld.wizardkt")
                    || callingActivity.equals("com.realtek.dtv")) {
                return true;
            }
        }

        return false;
    }
}
