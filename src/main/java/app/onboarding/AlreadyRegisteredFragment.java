/*
 * Shows the "already registered" step of the setup flow, with the stored email in its guidance
 * text. Its two actions either continue through the host's page navigator or go back to email
 * entry. onCreateActions and onGuidedActionClicked must use the same action ids. The host activity
 * must be an InitialSetupActivity, because the continue branch casts to it to reach the setup
 * flow.
 */
package app.onboarding;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.core.PageNavigator;
import app.core.PromoPrefsStore;
import app.core.StartScreenChooser;
import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;

import androidx.annotation.NonNull;

import java.util.List;

public class AlreadyRegisteredFragment extends BaseGuidedStepFragment {

    public static final String TAG = AlreadyRegisteredFragment.class.getSimpleName();

    public static BaseGuidedStepFragment newInstance() {
        return new AlreadyRegisteredFragment();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The email comes from the shared PromoPrefsStore and is put on its own line under the
        // old-registration label.
        PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getContext());
        String registeredEmail = promoPrefs.getEmail();
        return new GuidanceStylist.Guidance(getString(R.string.already_registered), getString(R.string.old_reg_email) + "\n" + registeredEmail, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());

        BaseGuidedStepFragment nextFragment;

        // GuidedAction ids are longs, so they are narrowed to int to switch on the resource ids.
        // Any other id returns without opening a step.
        switch ((int) action.getId()) {
            case R.id.continue_button:
                AnalyticsLogger.logEvent("event", "ISW", "alreadyRegistered", "continue", tracker.getTracker());
                // The chosen start screen is not shown directly. It becomes the navigator's
                // fallback, with the default cleared, so nextScreenForIntent returns it when
                // nothing else applies to "PGC_ISW_POST".
                nextFragment = StartScreenChooser.chooseStartScreen(getActivity());
                PageNavigator pageNavigator = ((InitialSetupActivity)getActivity()).getSetupFlow();
                pageNavigator.setDefaultScreen(null);
                pageNavigator.setFallbackScreen(nextFragment);
                nextFragment = pageNavigator.nextScreenForIntent("PGC_ISW_POST");
                // A null result means there is no further screen, so the setup activity is closed
                // and addStepFragment is skipped.
                if (nextFragment == null) {
                    closeActivity();
                    return;
                }
                break;
            case R.id.anotherEmail:
                AnalyticsLogger.logEvent("event", "ISW", "alreadyRegistered", "changeEmail", tracker.getTracker());
                // Goes back to email entry by asking SetupStepFactory for a step, passing along
                // whether this is the initial setup.
                nextFragment = SetupStepFactory.createStep(getContext(), isInitialSetup);
                break;
            default:
                return;
        }
        addStepFragment(nextFragment);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Action ids must match the cases handled in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.continue_button)
                .id(R.id.continue_button)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.enter_email_address)
                .id(R.id.anotherEmail)
                .build());
    }
}
