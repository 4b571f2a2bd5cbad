/*
 * Combines the caller check with the stored registration date to choose between the
 * already-registered screen and a step from the setup factory.
 */
package app.core;

import android.app.Activity;

import app.onboarding.AlreadyRegisteredFragment;
import app.onboarding.BaseGuidedStepFragment;
import app.onboarding.SetupStepFactory;

import com.draratro.dtv.promos.activities.InitialSetupActivity;

/**
 * Chooses which screen the application should start with - either the
 * "already registered" screen or the first setup step
 */

public class StartScreenChooser {

    public static final String initialSetupKey = "i";

    static public BaseGuidedStepFragment chooseStartScreen(Activity activity) {
        BaseGuidedStepFragment startStep;

        boolean isTrustedCaller = CallerChecker.isTrustedCaller(activity, initialSetupKey);

        // The already-registered screen needs all three: an InitialSetupActivity, a caller that
        // passes the package check, and a stored registration date; otherwise the factory receives
        // the check's result to pick its step.
        if (activity != null && activity instanceof InitialSetupActivity
                && isTrustedCaller && PromoPrefsStore.getInstance(activity).getDeviceRegDate() != null) {
            startStep = AlreadyRegisteredFragment.newInstance();
        } else {
            startStep = SetupStepFactory.createStep(activity, isTrustedCaller);
        }

        return startStep;
    }
}
