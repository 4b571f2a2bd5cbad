/*
 * Shows the closing thank-you step of registration, with the email the user registered. Either the
 * finish action or the back key closes the activity. The email is kept both in the fragment
 * arguments and in a static field, and the guidance falls back to the static field when the
 * argument is missing.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;

import java.util.List;

public class RegistrationThanksFragment extends BaseGuidedStepFragment {
    public static final String TAG = RegistrationThanksFragment.class.getSimpleName();
    /**
     * Static and shared by all instances; each newInstance call overwrites it, and
     * onCreateGuidance uses it only when the argument is absent.
     */
    public static String registrationEmail;

    private static final String ARG_REGISTRATION_EMAIL = "registrationEmail";

    public static BaseGuidedStepFragment newInstance(String registrationEmail) {
        RegistrationThanksFragment.registrationEmail = registrationEmail;
        RegistrationThanksFragment fragment = new RegistrationThanksFragment();
        // A newly built fragment normally has no arguments, so a new Bundle is made to hold the
        // email.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putString(ARG_REGISTRATION_EMAIL, registrationEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The stored argument wins; the static field fills in when there are no arguments or no
        // value under the key.
        String email = getArguments() != null
                ? getArguments().getString(ARG_REGISTRATION_EMAIL, registrationEmail)
                : registrationEmail;
        return new GuidanceStylist.Guidance(
                getString(R.string.registration_thanks),
                getString(R.string.submit_success_with_email, email),
                null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only finishRegistration closes the activity; any other action id does nothing.
        switch ((int) action.getId()) {
            case R.id.finishRegistration:
                closeActivity();
                break;
        }
    }

    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so it closes the activity instead of returning
            // to an earlier step. Other keys return false and are left unhandled.
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // finishRegistration is the only action, and onGuidedActionClicked handles it by closing the activity.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.finish)
                .id(R.id.finishRegistration)
                .build());
    }
}
