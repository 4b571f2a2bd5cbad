/*
 * A guided step that asks the user to update the app, with a single button that opens the app's
 * store page and closes the activity. The back key also closes the activity instead of returning
 * to an earlier step.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

import java.util.List;

public class UpdateAppFragment extends BaseGuidedStepFragment {
    public static final String TAG = UpdateAppFragment.class.getSimpleName();

    public static BaseGuidedStepFragment newInstance() {
        return new UpdateAppFragment();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.update_app_title),
                getString(R.string.update_app_des),
                null,
                null
        );
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if ((int) action.getId() == R.id.updateApp) {
            // Open the Play Store page of this app.
            String appPackageName = getActivity().getPackageName();
            // The details page is addressed by the app's own package name, passed as the id query
            // parameter.
            Intent launchPSIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(launchPSIntent);
            // The activity closes right after the store page is launched, so the user does not
            // come back to this step.
            closeActivity();
        }
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Only BACK is handled; every other key returns false without reaching the base handler.
        boolean isHandled = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The same id is checked in onGuidedActionClicked.
        int actionId = R.id.updateApp; // Update app!

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.update_button)
                .id(actionId)
                .build());
    }

}
