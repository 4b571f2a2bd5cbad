package transitions;

import android.app.Activity;

/**
 * Window transition between the steps of the TV's setup wizard when this app runs inside it:
 * forward steps fade over, going back slides the previous screen in from the left.
 */
public class TransitionHelper {

    public enum TransitionDirection {
        GO_FORWARD,
        GO_BACK
    }

    public static void runTransition(Activity activity, TransitionDirection direction) {
        if (direction == TransitionDirection.GO_FORWARD) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
