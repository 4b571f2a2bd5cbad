/*
 * Shows a permission explanation title and description with a single Close action. Clicking that
 * action or pressing Back both call closeActivity, and other keys are reported as unhandled.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

import java.util.List;

public class ExitDialogFragment extends BaseGuidedStepFragment {

    public static final String TAG = ExitDialogFragment.class.getSimpleName();

    /**
     * Gets a new instance of the ExitDialogFragment
     */
    public static BaseGuidedStepFragment newInstance() {
        return new ExitDialogFragment();
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        return new GuidanceStylist.Guidance(
                getString(R.string.explain_permission_title),
                getString(R.string.explain_permission_des),
                null,
                null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // Only the action added in onCreateActions carries R.id.exitApp. Any other action id is ignored.
        if ((int) action.getId() == R.id.exitApp) {

            closeActivity();
        }

    }

    /**
     * Handles a key press; the Back key closes the activity.
     * */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Returning true marks Back as consumed after closing; any other key returns false so
            // it is handled elsewhere.
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> list, Bundle bundle) {

        // The R.id.exitApp id set here is what onGuidedActionClicked compares against to recognise
        // this Close action.
        list.add(new GuidedAction.Builder(getActivity())
                .title(R.string.close)
                .id(R.id.exitApp)
                .build());

    }

}
