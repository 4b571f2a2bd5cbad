/*
 * Shows an error step whose title, description, buttons and Back behaviour come from four strings
 * in the arguments bundle: "error_type", "error_title", "error_description" and "error_code".
 * newInstance and onCreate copy them into static fields, and onCreateGuidance, onCreateActions and
 * handleBackKey read those fields, so every instance shows whichever error was loaded last.
 * onCreateActions adds buttons for the current error type, each tagged with an R.id value.
 * onGuidedActionClicked dispatches on that id to retry, exit, open customer support or act on a
 * MainActivity host, and Back follows similar routing per type without needing a button.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.CustomerSupportActivity;

import app.core.MainActivityToggle;
import app.core.StartScreenChooser;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Error screen whose buttons and Back handling depend on errorType. The details are static and
 * are reloaded from the fragment arguments in onCreate.
 */
public class ErrorFragment extends BaseGuidedStepFragment {

    /**
     * Details of the error being shown, set by newInstance and onCreate
     *
     */
    public static String errorType;
    /**
     * errorTitle and errorDescription become the guidance title and text; errorCode is optional
     * and stays null when the bundle has no "error_code".
     */
    public static String errorTitle;
    public static String errorDescription;
    public static String errorCode;
    public static final String TAG = ErrorFragment.class.getSimpleName();
    /**
     * Assigned from getActivity() only in the promo and no-offers paths, which need the host to be
     * a MainActivity; any other host makes the cast throw ClassCastException.
     */
    public MainActivity activity;

    /**
     * Gets a new instance of the ErrorFragment
     */
    public static BaseGuidedStepFragment newInstance(Bundle args) {

        args.toString();

        errorType = args.getString("error_type");
        errorTitle = args.getString("error_title");
        errorDescription = args.getString("error_description");
        // The two-argument getString returns the given default, null here, when the key is
        // missing, which makes onCreateGuidance leave the code out.
        errorCode = args.getString("error_code", null);

        ErrorFragment f = new ErrorFragment();
        // Keeping the bundle as the fragment's arguments lets onCreate reload the static fields
        // when the system recreates the fragment.
        f.setArguments(args);

        return f;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle args) {

        String description = errorDescription;
        // With description "Could not connect" and code "E7", the guidance text becomes "Could not
        // connect", a newline, then "E7"; with no code only the description shows.
        if(errorCode!=null){
            description = errorDescription + '\n' + errorCode;
        }

        return new GuidanceStylist.Guidance(
                errorTitle,
                description,
                null,
                null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        BaseGuidedStepFragment nextFragment=null;

        // Action ids are the R.id values assigned in onCreateActions, so the long is narrowed to int for the
        // switch.
        int btnId = (int) action.getId();
        switch (btnId) {
            // Retry on a mobile error restarts phone entry, while retry on an email error asks
            // StartScreenChooser for the first screen, so the two retries return to different
            // steps.
            case R.id.mobileRetryError:
                nextFragment = PhoneEntryFragment.newInstance();
                addStepFragment(nextFragment);
                break;
            case R.id.emailRetryError:
                nextFragment = StartScreenChooser.chooseStartScreen(getActivity());
                addStepFragment(nextFragment);
                break;
            // Every skip or exit button built in onCreateActions shares R.id.exitError, so
            // whichever title checkSetupFlag chose, the click only calls closeActivity.
            case R.id.exitError:
                closeActivity();
                break;
            // Retry on a setup network error calls quitSetup, whereas the promo variant below
            // calls MainActivity.goBack.
            case R.id.networkRetryError:
                quitSetup();
                break;
            case R.id.contactSupport:
                Intent cs_intent = new Intent(getContext(), CustomerSupportActivity.class);
                startActivity(cs_intent);
                break;
            case R.id.networkRetryErrorPromo:
                activity = (MainActivity)getActivity();
                activity.goBack();
                break;
            case R.id.exitErrorPromo:
                activity = (MainActivity)getActivity();
                activity.finish();
                break;
            // No offers and the promo exit both finish the host activity directly instead of going
            // through closeActivity.
            case R.id.noOffers:
                activity = (MainActivity)getActivity();
                activity.finish();
                break;
            case R.id.unsupportRegionError:
                // disable Main Activity when exiting setup due to an unsupported region
                MainActivityToggle.disableMainActivity(getContext());
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are reloaded before super.onCreate because the superclass creates the actions
        // there, and onCreateActions switches on errorType.
        Bundle args = getArguments();
        if (args != null) {
            errorType = args.getString("error_type");
            errorTitle = args.getString("error_title");
            errorDescription = args.getString("error_description");
            errorCode = args.getString("error_code", null);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles a key press; the Back key leaves the error screen depending on the error type.
     * */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        BaseGuidedStepFragment nextFragment=null;

        // Only Back is consumed by returning true; every other key returns false so it is handled
        // elsewhere.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Each case repeats what the first button of that type does. Types without a case
                // here, such as error_type_no_network and error_unsupported_region, go to
                // quitSetup, so Back on an unsupported-region error does not run the
                // MainActivityToggle step its button performs.
                switch(errorType){
                    case "error_type_mobile_try_again":
                        nextFragment = PhoneEntryFragment.newInstance();
                        addStepFragment(nextFragment);
                        break;
                    case "error_type_email_try_again":
                        nextFragment = StartScreenChooser.chooseStartScreen(getActivity());
                        addStepFragment(nextFragment);
                        break;
                    case "error_type_no_network_promo":
                        activity = (MainActivity)getActivity();
                        activity.goBack();
                        break;
                    case "error_type_no_offers":
                        activity = (MainActivity)getActivity();
                        activity.finish();
                        break;
                    case "error_type_exit":
                    case "error_type_bivl_no_list":
                        closeActivity();
                        break;
                    default:
                        quitSetup();
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> buttons, Bundle savedInstanceState) {

        // Each case adds the buttons for one error type in display order; an unmatched type adds
        // none, leaving only the guidance text.
        switch (errorType){

            case "error_type_mobile_try_again":
                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.try_again)
                        .id(R.id.mobileRetryError)
                        .build());

                // checkSetupFlag only picks the label, skip or exit; the id, and so the click
                // result, is the same either way.
                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.skip)
                            .id(R.id.exitError)
                            .build());
                }else {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitError)
                            .build());
                }
                break;

            case "error_type_no_offers":

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.close)
                        .id(R.id.noOffers)
                        .build());
                break;

            case "error_type_email_try_again":

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.try_again)
                        .id(R.id.emailRetryError)
                        .build());

                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.skip)
                            .id(R.id.exitError)
                            .build());
                }else {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitError)
                            .build());
                }

                break;

            // This type reuses R.id.exitError under a Close label, so its click also ends in
            // closeActivity.
            case "error_type_bivl_no_list":

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.close)
                        .id(R.id.exitError)
                        .build());

                break;

            case "error_type_exit":

                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.skip)
                            .id(R.id.exitError)
                            .build());
                }else {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitError)
                            .build());
                }

                break;

            // The single button carries R.id.unsupportRegionError, whose click disables
            // MainActivity through MainActivityToggle before closing.
            case "error_unsupported_region":

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.submission_exit_text)
                        .id(R.id.unsupportRegionError)
                        .build());

                break;

            case "error_type_no_network":

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.try_again)
                        .id(R.id.networkRetryError)
                        .build());

                // With the flag set, network errors offer only retry and skip; otherwise a support
                // button that opens CustomerSupportActivity sits between retry and exit.
                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.skip)
                            .id(R.id.exitError)
                            .build());
                }else {
                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.no_network_contact_support)
                            .id(R.id.contactSupport)
                            .build());

                    buttons.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitError)
                            .build());
                }

                break;

            // The promo network error uses its own ids so its clicks act on the MainActivity host
            // rather than on the setup flow.
            case "error_type_no_network_promo":
                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.try_again)
                        .id(R.id.networkRetryErrorPromo)
                        .build());

                buttons.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.submission_exit_text)
                        .id(R.id.exitErrorPromo)
                        .build());

                break;

            default:
                break;
        }
    }


}
