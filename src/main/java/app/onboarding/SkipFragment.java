/*
 * Shows the skip step, where the user can exit setup, pick an existing Google account or type an
 * email address. Guidance text and icon come from the page of type ISWSkip, with string resources
 * as defaults. An email choice starts an activity for a result, and onActivityResult reads the
 * email, saves it and moves to phone entry or opt-in according to the "mobile_number" setting.
 * Exit either continues the setup flow or closes the activity.
 */
package app.onboarding;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import accounts.AccountPicker;

import com.bumptech.glide.Glide;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.EmailEntryActivity;
import com.draratro.dtv.promos.activities.InitialSetupActivity;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.PageGroups;
import com.draratro.dtv.promos.model.Settings;

import androidx.annotation.NonNull;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import app.core.PageNavigator;
import app.core.PromoPrefsStore;
import app.core.StartScreenChooser;

import java.util.List;

public class SkipFragment extends BaseGuidedStepFragment {

    public static String TAG = SkipFragment.class.getSimpleName();


    public static BaseGuidedStepFragment newInstance() {
        return  new SkipFragment();
    }


    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Page p;
        PageGroups pgs = PageGroups.getPageGroups(getContext());
        p = pgs.getPageWithType(Page.LAYOUTTYPE.ISWSkip);
        String title = null;
        String desc = null;
        if (p != null) {
            title = p.getTitle();
            desc =  p.getDescription();
            p.getDetailMediaUrl();
        }

        String defaultTitle = getString(R.string.skip_title);
        String defaultDesc = getString(R.string.skip_desc);

        // pickText takes the page text and the resource string, passed last as the default.
        title = pickText(title, null, defaultTitle);
        desc = pickText(desc, null, defaultDesc);

        return new GuidanceStylist.Guidance(title, desc, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Intent intent = null;
        int requestCode = -1;

        String flowType;
        if(isInitialSetup) {
            flowType = "ISW";
        } else {
            flowType = "reg";
        }

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity().getApplicationContext());
        // Action ids are int resource ids stored as a long, so the cast keeps the value.
        int actionId = (int) action.getId();
        switch(actionId) {
            case R.id.exitApp:
                AnalyticsLogger.logEvent("event", flowType, "skip", "exit", analyticsTracker.getTracker());
                // In setup mode the flow is asked for the "PGC_ISW_POST" screen with the chosen
                // start screen as fallback; with no screen, or outside setup, the activity closes.
                if (checkSetupFlag()) {
                    BaseGuidedStepFragment startFragment = StartScreenChooser.chooseStartScreen(getActivity());

                    PageNavigator setupFlow = ((InitialSetupActivity)getActivity()).getSetupFlow();
                    setupFlow.setDefaultScreen(null);
                    setupFlow.setFallbackScreen(startFragment);
                    BaseGuidedStepFragment destFragment = setupFlow.nextScreenForIntent("PGC_ISW_POST");

                    if (destFragment != null) {
                        addStepFragment(destFragment);
                        return;
                    }
                }
                closeActivity();
                return ;

            case R.id.enterEmail:
                intent = new Intent(getActivity(), EmailEntryActivity.class);
                intent.putExtra("isInitialSetup",checkSetupFlag());
                intent.putExtra("defaultEmail", getInitialSetupActivity().getManualEntryData().emailAddress);
                // Request codes 32 for manual entry and 22 for the account picker are matched
                // again in onActivityResult.
                requestCode=32;
                break;

            case R.id.useExistingEmail:
                // Only accounts of type com.google are offered.
                intent = AccountPicker.newChooseAccountIntent(null,
                        null,
                        new String[]{"com.google"},
                        false,
                        null,
                        null,
                        null,
                        null);

                requestCode=22;
                break;
            default:
                return;
        }
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseGuidedStepFragment destination = null;
        Bundle extras = null;
        String email = null;

        Settings settings = Settings.getInstance(getActivity());

        // Read up front; it decides the step shown once an email is obtained.
        String phoneSetting = settings.getASettingValue("mobile_number");


        String flowType;
        if(isInitialSetup) {
            flowType = "ISW";
        } else {
            flowType = "reg";
        }

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getActivity().getApplicationContext());
        switch (requestCode) {
            case 22:

                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen account name as the email.
                    email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    AnalyticsLogger.logEvent("event", flowType, "skip", "google", analyticsTracker.getTracker());

                } else {
                    // A cancelled account picker on Android 10 falls back to manual email entry
                    if(Build.VERSION.SDK_INT==Build.VERSION_CODES.Q && resultCode == Activity.RESULT_CANCELED) {

                        Intent intent = new Intent(getActivity(), EmailEntryActivity.class);
                        intent.putExtra("isInitialSetup",checkSetupFlag());
                        intent.putExtra("defaultEmail", getInitialSetupActivity().getManualEntryData().emailAddress);
                        startActivityForResult(intent,32);
                    }
                    return;
                }
                break;
            case 32:
                // A non-OK result or an empty email keeps the user on this step; a non-empty email
                // is also saved in the manual entry data, which prefills later entry screens.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                email = data.getStringExtra("emailAddress");
                if (email != null && email.length() > 0) {
                    AnalyticsLogger.logEvent("event", flowType, "skip", "keyboard",analyticsTracker.getTracker());

                    getInitialSetupActivity().getManualEntryData().emailAddress = email;
                } else {
                    return;
                }
                break;
            default:
                // Any other request code leads to exit error 3003.
                Log.e(TAG, "no valid result from email address activity");

                extras = new Bundle();
                extras.putString("error_type", "error_type_exit");
                extras.putString("error_title", getString(R.string.submission_error_message));
                extras.putString("error_description", getString(R.string.communication_error_des));
                extras.putString("error_code", getString(R.string.error_code, Integer.toString(3003)));
                destination  = ErrorFragment.newInstance(extras);

                addStepFragment(destination);
                return;
        }
        // Reached only with an email from the picker or from manual entry.
        PromoPrefsStore.getInstance(getActivity()).setEmail(email);

        // "required" or "optional", in any case, leads to phone entry; any other or missing value
        // goes to opt-in.
        if (phoneSetting != null && (phoneSetting.equalsIgnoreCase("required") || phoneSetting.equalsIgnoreCase("optional"))) {
            destination = PhoneEntryFragment.newInstance();
        } else {
            destination = OptinStepFragment.newInstance();
        }

        addStepFragment(destination);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ImageView iv = (ImageView)v.findViewById(R.id.guidance_icon);

        Page p;

        PageGroups pgs = PageGroups.getPageGroups(getContext());
        p = pgs.getPageWithType(Page.LAYOUTTYPE.ISWSkip);
        // The icon is loaded and shown only when pickText yields a media URL from the page;
        // otherwise it keeps its layout visibility.
        String iconname = pickText(p != null ? p.getDetailMediaUrl() : null, null, null);
        if (iconname != null) {
            Glide.with(getContext()).load(iconname).into(iv);
            iv.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Actions appear in the order they are added, with exit first.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.skip_exit)
                .id(R.id.exitApp)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.use_google_account)
                .id(R.id.useExistingEmail)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.enter_email_address)
                .id(R.id.enterEmail)
                .build());
    }

}
