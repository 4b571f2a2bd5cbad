/*
 * Collects a mobile number in a guided step that has no action buttons. The field is prefilled
 * from the setup activity's manual entry data. On Enter it is checked against the "mobile_number"
 * setting, which can make an empty field acceptable. An accepted entry is logged, stored in the
 * manual entry data and in PromoPrefsStore, and the flow moves to OptinStepFragment. Each resume
 * focuses the field and shows the soft keyboard after a 500 ms delay, and onPause cancels that if
 * it is still pending.
 */
package app.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.model.Settings;

import androidx.annotation.NonNull;

import app.core.PromoPrefsStore;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

public class PhoneEntryFragment extends BaseGuidedStepFragment {

    private static final String TAG = PhoneEntryFragment.class.getSimpleName();

    private final int maxDigits = 10;

    private EditText phoneInput;

    /**
     * Carries the delayed focus request; onPause clears its queue.
     */
    private final Handler keyboardHandler = new Handler();

    /**
     * @return An instance of this fragment.
     */
    public static BaseGuidedStepFragment newInstance() {
        return new PhoneEntryFragment();
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        // Only the title is set; description, breadcrumb and icon are null.
        return new GuidanceStylist.Guidance(getString(R.string.enter_mobile_title),null,null,null);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {

        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.phone_entry_fragment;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        hideActionRoot(root);

        phoneInput = (EditText) root.findViewById(R.id.phoneEntry);
        // The number input type brings up a numeric keyboard for the field.
        phoneInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

        InitialSetupActivity activity = getInitialSetupActivity();
        // A number entered earlier in this setup session is restored when the step is shown again.
        if(activity.getManualEntryData().mobileNumber != null) {
            phoneInput.setText(activity.getManualEntryData().mobileNumber);
        }
        // The requirement is read once, when the view is created, and the key listener captures
        // that value.
        String requirement = Settings.getInstance(getActivity()).getASettingValue("mobile_number");
        phoneInput.setOnKeyListener (new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of Enter is handled; key-down events and other keys return false
                // and reach the field normally.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        // Validation is skipped only when the setting is "optional" (any case) and
                        // the field is empty. Example: "optional" with 5 digits shows the toast,
                        // "optional" with nothing passes, and a null setting with nothing shows
                        // the toast.
                        if ((requirement == null || !requirement.equalsIgnoreCase("optional") || getPhoneInput().getText().length() != 0) && !isNumberValid()) {
                            Toast.makeText(getContext(), String.format(getContext().getString(R.string.invalid_mobile_number_digits), " 10"),  Toast.LENGTH_SHORT).show();
                            // Returning true consumes the Enter so nothing else reacts to an
                            // invalid number.
                            return true;
                        }

                        String methodType;

                        if (isInitialSetup) {
                            methodType = "ISW";
                        } else {
                            methodType = "reg";
                        }

                        AnalyticsTracker tracker = new AnalyticsTracker(getActivity().getApplicationContext());

                        AnalyticsLogger.logEvent("event", methodType, "phone", "keyboard", tracker.getTracker());

                        InitialSetupActivity activity = getInitialSetupActivity();
                        // The number is kept in the activity's manual entry data, which prefills
                        // the field on return, and is also persisted through PromoPrefsStore.
                        activity.getManualEntryData().mobileNumber = getPhoneInput().getText().toString();

                        PromoPrefsStore.getInstance(getContext()).setMobileNumber(phoneInput.getText().toString());
                        navigateNext();
                    }
                    // After navigating, the event is still reported as unhandled.
                    return false;
                } else {
                    return false;
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus the input and show the keyboard after a short delay
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPhoneInput().requestFocus();
                showSoftKeyboard();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // Removing every pending message keeps the focus and keyboard request from running after
        // the fragment has paused.
        keyboardHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void hideActionRoot(View view) {
        //Hide the action fragment_root View
        if(view != null) {
            // Hides the action panel when both the root view and the panel exist.
            View actionRoot = view.findViewById(R.id.action_fragment_root);
            if(actionRoot != null) {
                actionRoot.setVisibility(View.GONE);
            }
        }
    }

    private void navigateNext() {

        // An accepted number always leads to the opt-in step.
        BaseGuidedStepFragment fragment = OptinStepFragment.newInstance();
        addStepFragment(fragment);
    }

    private void showSoftKeyboard () {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a non-explicit request, after the field has
        // requested focus.
        imm.showSoftInput(getPhoneInput(), InputMethodManager.SHOW_IMPLICIT);
    }

    private EditText getPhoneInput() {

        return phoneInput;
    }

    private boolean isNumberValid() {

        // Valid means exactly 10 characters; 9 or 11 both fail.
        return getPhoneInput().getText().length() == 10;
    }

}
