/*
 * Shows an error screen on a leanback guided step, with text and buttons chosen by an error type
 * string. newInstance copies the type, title, description and optional code into static fields and
 * also keeps the bundle as the fragment's arguments. onCreateGuidance builds the text,
 * onCreateActions picks the buttons and refills the fields from the arguments when errorType is
 * null, and onGuidedActionClicked turns each button id into an action.
 */
package app.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;

import java.util.List;

/**
 * Guided-step error screen. Title, description and buttons all come from the static fields set in
 * newInstance, or restored from the arguments when the fragment is recreated.
 */
public class PromotionErrorFragment extends BaseGuidedStepFragment {

    public final static String SIMPLE_NAME = PromotionErrorFragment.class.getSimpleName();
    /**
     * These fields are static, so every instance shares them and the latest newInstance call
     * overwrites them for all.
     */
    public static String errorType;
    public static String errorTitle;
    public static String errorDescription;
    public static String errorCode;

    /**
     * The same bundle becomes the arguments, so onCreateActions can restore these keys from it.
     */
    public static BaseGuidedStepFragment newInstance(Bundle args) {
        args.toString();

        errorType = args.getString("error_type");
        errorTitle = args.getString("error_title");
        errorDescription = args.getString("error_description");
        // error_code defaults to null, which makes onCreateGuidance leave out the code line.
        errorCode = args.getString("error_code", null);

        PromotionErrorFragment promotionErrorFragment = new PromotionErrorFragment();
        promotionErrorFragment.setArguments(args);
        return promotionErrorFragment;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = errorTitle;
        // A code goes on its own line under the description: 'Try later' with code 'E5' gives 'Try
        // later\nE5'.
        String description =
                (errorCode != null) ? errorDescription + "\n" + errorCode : errorDescription;

        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Switches on the action id cast to int. The three close-style ids finish the activity,
        // retry casts the host to MainActivity and calls goBack, and the privacy option shows a
        // dialog over the current screen.
        switch ((int) action.getId()) {
            case R.id.exitError:
            case R.id.exitErrorPromo:
            case R.id.noOffers:
                getActivity().finish();
                break;
            case R.id.networkRetryErrorPromo:
                MainActivity activity = (MainActivity) getActivity();
                activity.goBack();
                break;
            case R.id.noOfferPrivacyPolicy:
                LegalDocs legalDocs = new LegalDocs(getContext());
                LegalItem legalItem = legalDocs.getPrivacyDoc();
                PrivacyPolicyBoxFragment privacyPolicyBoxFragment = PrivacyPolicyBoxFragment.newInstance(legalItem.title, legalItem.documentUrl);
                privacyPolicyBoxFragment.show(getActivity().getSupportFragmentManager(), PrivacyPolicyBoxFragment.TAG);
                break;
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Restores from the arguments only while errorType is null. A type that matches no case
        // below adds no buttons.
        if (errorType == null && args != null) {
            errorType = args.getString("error_type");
            errorTitle = args.getString("error_title");
            errorDescription = args.getString("error_description");
            errorCode = args.getString("error_code", null);
        }
        switch (errorType) {
            case "error_type_no_offers":
                actions.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.close)
                            .id(R.id.noOffers)
                            .build());
                actions.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.privacyPolicyTitle)
                            .id(R.id.noOfferPrivacyPolicy)
                            .build());
                break;
            // Used by PromotionDetailsFragment when the phone-state permission is denied; its
            // single close button finishes the activity.
            case "error_deny_phone_data":
                actions.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.close)
                            .id(R.id.exitError)
                            .build());
                break;
            case "error_type_exit":
            case "error_type_exit_promo":
                actions.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitError)
                            .build());
                break;
            case "error_type_no_network_promo":
                actions.add(new GuidedAction.Builder(getActivity())
                        .title(R.string.try_again)
                        .id(R.id.networkRetryErrorPromo)
                        .build());
                actions.add(new GuidedAction.Builder(getActivity())
                            .title(R.string.submission_exit_text)
                            .id(R.id.exitErrorPromo)
                            .build());
                break;
        }
    }
}
