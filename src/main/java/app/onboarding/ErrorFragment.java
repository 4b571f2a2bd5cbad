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

import d.m0_2;

import java.util.List;

/**
 * Error screen whose buttons and Back handling depend on errorType. The details are static, so
 * every instance shows whatever newInstance stored last.
 */
public class ErrorFragment extends BaseGuidedStepFragment {

    /**
     * Details of the error being shown, set by newInstance
     *
     */
    public static String errorType;
    public static String errorTitle;
    public static String errorDescription;
    public static String errorCode;
    public static final String TAG17 = ErrorFragment.class.getSimpleName();
    public MainActivity activity;

    /**
     * Gets a new instance of the ErrorFragment
     */
    public static BaseGuidedStepFragment newInstance(Bundle args) {

        // args must not be null; this call throws NullPointerException otherwise.
        args.toString();

        errorType = args.getString("error_type");
        errorTitle = args.getString("error_title");
        errorDescription = args.getString("error_description");
        // A missing error_code stays null, and the description then has no code line.
        errorCode = args.getString("error_code", null);

        ErrorFragment f = new ErrorFragment();
        f.k2(args);

        return new ErrorFragment();
    }

    @Override
    @m0_2
    public GuidanceStylist.Guidance E3(Bundle args) {

        String description = errorDescription;
        // With a code, the description gets a second line: "No connection" and "E42" become "No
        // connection\nE42".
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
    public void G3(GuidedAction action) {

        BaseGuidedStepFragment nextFragment=null;

        // Action ids are the R.id values assigned in z3, so the long is narrowed to int for the
        // switch.
        int btnId = (int) action.c();
        switch (btnId) {
            case R.id.mobileRetryError:
                nextFragment = PhoneEntryFragment.newInstance();
                addStepFragment(nextFragment);
                break;
            case R.id.emailRetryError:
                // Retrying after an email error restarts from whatever screen StartScreenChooser
                // picks, not from a fixed email step.
                nextFragment = StartScreenChooser.chooseStartScreen(A());
                addStepFragment(nextFragment);
                break;
            case R.id.exitError:
                closeActivity();
                break;
            case R.id.networkRetryError:
                quitSetup();
                break;
            case R.id.contactSupport:
                Intent cs_intent = new Intent(G(), CustomerSupportActivity.class);
                F2(cs_intent);
                break;
            case R.id.networkRetryErrorPromo:
                // The promo and no-offers cases assume a MainActivity host; any other host throws
                // ClassCastException.
                activity = (MainActivity)A();
                activity.goBack();
                break;
            case R.id.exitErrorPromo:
                activity = (MainActivity)A();
                activity.finish();
                break;
            case R.id.noOffers:
                activity = (MainActivity)A();
                activity.finish();
                break;
            case R.id.unsupportRegionError:
                // disable Main Activity when exiting setup due to an unsupported region
                MainActivityToggle.disableMainActivity(G());
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void S0(Bundle savedInstanceState) {
        super.S0(savedInstanceState);
    }

    /**
     * Handles a key press; the Back key leaves the error screen depending on the error type.
     * */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        BaseGuidedStepFragment nextFragment=null;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // errorType must be set, because switching on a null String throws
                // NullPointerException. Types without a case, such as error_type_no_network and
                // error_unsupported_region, quit setup on Back. Back on the unsupported-region
                // screen does not disable the main activity.
                switch(errorType){
                    case "error_type_mobile_try_again":
                        nextFragment = PhoneEntryFragment.newInstance();
                        addStepFragment(nextFragment);
                        break;
                    case "error_type_email_try_again":
                        nextFragment = StartScreenChooser.chooseStartScreen(A());
                        addStepFragment(nextFragment);
                        break;
                    case "error_type_no_network_promo":
                        activity = (MainActivity)A();
                        activity.goBack();
                        break;
                    case "error_type_no_offers":
                        activity = (MainActivity)A();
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
                // Back is always consumed once the inner switch has run.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void z3(@m0_2 List<GuidedAction> buttons, Bundle savedInstanceState) {

        // errorType must not be null here either. Types with no case add no buttons.
        switch (errorType){

            case "error_type_mobile_try_again":
                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.try_again)
                        .z(R.id.mobileRetryError)
                        .J());

                // checkSetupFlag() changes only the label. Both branches use R.id.exitError, which
                // closes the activity.
                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.skip)
                            .z(R.id.exitError)
                            .J());
                }else {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.submission_exit_text)
                            .z(R.id.exitError)
                            .J());
                }
                break;

            case "error_type_no_offers":

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.close)
                        .z(R.id.noOffers)
                        .J());
                break;

            case "error_type_email_try_again":

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.try_again)
                        .z(R.id.emailRetryError)
                        .J());

                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.skip)
                            .z(R.id.exitError)
                            .J());
                }else {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.submission_exit_text)
                            .z(R.id.exitError)
                            .J());
                }

                break;

            case "error_type_bivl_no_list":

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.close)
                        .z(R.id.exitError)
                        .J());

                break;

            case "error_type_exit":

                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.skip)
                            .z(R.id.exitError)
                            .J());
                }else {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.submission_exit_text)
                            .z(R.id.exitError)
                            .J());
                }

                break;

            case "error_unsupported_region":

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.submission_exit_text)
                        .z(R.id.unsupportRegionError)
                        .J());

                break;

            case "error_type_no_network":

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.try_again)
                        .z(R.id.networkRetryError)
                        .J());

                // When checkSetupFlag() is false, a contact support option is added before the
                // exit action.
                if(checkSetupFlag()) {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.skip)
                            .z(R.id.exitError)
                            .J());
                }else {
                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.no_network_contact_support)
                            .z(R.id.contactSupport)
                            .J());

                    buttons.add(new GuidedAction.Builder(A())
                            .H(R.string.submission_exit_text)
                            .z(R.id.exitError)
                            .J());
                }

                break;

            case "error_type_no_network_promo":
                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.try_again)
                        .z(R.id.networkRetryErrorPromo)
                        .J());

                buttons.add(new GuidedAction.Builder(A())
                        .H(R.string.submission_exit_text)
                        .z(R.id.exitErrorPromo)
                        .J());

                break;

            default:
                break;
        }
    }


}
