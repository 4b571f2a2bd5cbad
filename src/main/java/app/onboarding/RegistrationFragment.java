/*
 * Runs the registration step: it chooses the step's title, description and icon URL, turns a
 * selected action into an account picker, a manual email entry screen or a skip step, and turns
 * the returned result into the next guided step. onCreate passes the ISWReg page's value, the
 * AppReg page's value and a default to pickText for each of the three public fields, which
 * subclasses read when building their guidance. onActionSelected starts an activity with request
 * code 22 for the account picker or 32 for manual entry, and onActivityResult matches those same
 * codes. There it stores the email in PromoPrefsStore and pushes either the phone entry step or
 * the opt-in step, as the "mobile_number" setting decides.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import accounts.AccountPicker;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import analytics2.Hit;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.EmailEntryActivity;
import com.draratro.dtv.promos.model.Page;
import com.draratro.dtv.promos.model.PageGroups;
import com.draratro.dtv.promos.model.Settings;

import app.core.PromoPrefsStore;

public class RegistrationFragment extends BaseGuidedStepFragment {
   public static String TAG = RegistrationFragment.class.getSimpleName();
   public String description;
   public String detailMediaUrl;
   public String title;

   public void onActionSelected(int id) {
      // The category depends on isInitialSetup, so the same action is reported under "ISW" during
      // setup and under "reg" later.
      String logIdentifier = this.isInitialSetup ? "ISW" : "reg";
      AnalyticsTracker tracker = new AnalyticsTracker(this.getActivity().getApplicationContext());
      int requestId = 0;
      Intent intent = null;
      Hit hit = null;
      // Only enterEmail, skip and useExistingEmail do anything; any other id returns without
      // starting an activity or adding a step.
      if (id != R.id.enterEmail) {
         if (id == R.id.skip) {
            hit = (new Hit()).setType("event").setCategory(logIdentifier).setAction("register").setLabel("skip");
            tracker.getTracker().send(hit);
            // Skip starts no activity, so it must return here before startActivityForResult is
            // reached with a null intent.
            this.addStepFragment(SkipFragment.newInstance());
            return;
         }

         if (id != R.id.useExistingEmail) {
            return;
         }

         // The picker only offers accounts of type "com.google", and the chosen account name comes
         // back in the "authAccount" extra that onActivityResult reads.
         intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
         requestId = 22;
      } else {
         intent = new Intent(this.getActivity(), EmailEntryActivity.class);
         intent.putExtra("isInitialSetup", this.checkSetupFlag());
         // The address kept in the setup activity's manual entry data is passed as the default, so
         // manual entry opens with the last typed address.
         intent.putExtra("defaultEmail", this.getInitialSetupActivity().getManualEntryData().emailAddress);
         requestId = 32;
      }

      this.startActivityForResult(intent, requestId);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      BaseGuidedStepFragment nextFragment = null;
      // A value of "required" or "optional", with case ignored, leads to PhoneEntryFragment; null
      // or any other value goes straight to OptinStepFragment.
      String r_mphone = Settings.getInstance(this.getActivity()).getASettingValue("mobile_number");
      String logIdentifier = this.isInitialSetup ? "ISW" : "reg";
      AnalyticsTracker tracker = new AnalyticsTracker(this.getActivity().getApplicationContext());
      if (requestCode == 22) {
         // -1 is Activity.RESULT_OK. On API 29 or newer a cancel (RESULT_CANCELED, 0) opens manual
         // entry instead; on older versions a cancel leaves nextFragment null, so no step is
         // added.
         if (resultCode == -1) {
            String emailAddress = data.getStringExtra("authAccount");
            AnalyticsLogger.show("event", logIdentifier, "register", "google", tracker.getTracker());
            PromoPrefsStore.getInstance(this.getActivity()).setEmail(emailAddress);
            if (r_mphone != null && (r_mphone.equalsIgnoreCase("required") || r_mphone.equalsIgnoreCase("optional"))) {
               nextFragment = PhoneEntryFragment.newInstance();
            } else {
               nextFragment = OptinStepFragment.newInstance();
            }
         } else if (Build.VERSION.SDK_INT >= 29 && resultCode == 0) {
            // The account picker was cancelled: fall back to typing the address
            Intent intent = new Intent(this.getActivity(), EmailEntryActivity.class);
            intent.putExtra("isInitialSetup", this.checkSetupFlag());
            intent.putExtra("defaultEmail", this.getInitialSetupActivity().getManualEntryData().emailAddress);
            // Reusing request code 32 sends the manual entry result through the branch below,
            // exactly as if the user had chosen to enter an email.
            this.startActivityForResult(intent, 32);
            return;
         }
      } else if (requestCode == 32) {
         if (resultCode == -1) {
            String emailEntered = data.getStringExtra("emailAddress");
            // A missing or empty address leaves nextFragment null, so the user stays on this step.
            if (emailEntered != null && emailEntered.length() > 0) {
               AnalyticsLogger.show("event", logIdentifier, "register", "keyboard", tracker.getTracker());
               // Written to the manual entry data as well as the prefs, so the next manual entry
               // is pre-filled with it.
               this.getInitialSetupActivity().getManualEntryData().emailAddress = emailEntered;
               PromoPrefsStore.getInstance(this.getActivity()).setEmail(emailEntered);
               // The same rule as the account picker branch, written in negated form: phone entry
               // only for "required" or "optional".
               if (r_mphone == null || !r_mphone.equalsIgnoreCase("required") && !r_mphone.equalsIgnoreCase("optional")) {
                  nextFragment = OptinStepFragment.newInstance();
               } else {
                  nextFragment = PhoneEntryFragment.newInstance();
               }
            }
         }
      } else {
         // Any request code other than 22 and 32 ends in an exit-type ErrorFragment built from the
         // bundle below.
         Log.e(TAG, "no valid result from email address activity");
         Bundle args = new Bundle();
         args.putString("error_type", "error_type_exit");
         args.putString("error_title", this.getString(R.string.submission_error_message));
         args.putString("error_description", this.getString(R.string.communication_error_des));
         // The char literal is widened to int, so the error code shows the character's numeric
         // value rather than the character.
         args.putString("error_code", this.getString(R.string.error_code, Integer.toString('\u0bbb')));
         nextFragment = ErrorFragment.newInstance(args);
      }

      if (nextFragment != null) {
         this.addStepFragment(nextFragment);
      }

   }

   public static BaseGuidedStepFragment newInstance() {
      return new RegistrationFragment();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String deffaultTitle = this.getString(R.string.register_television_title);
      String deffaultDesc = this.getString(R.string.register_television_description);
      String deffaultIcon = null;
      Page ISWPage = PageGroups.getPageGroups(this.getContext()).getPageWithType(Page.LAYOUTTYPE.ISWReg);
      String ISWTitle = null;
      String ISWDetailDescription = null;
      String ISWDetailMediaUrl = null;
      if (ISWPage != null) {
         ISWTitle = ISWPage.getTitle();
         ISWDetailDescription = ISWPage.getDescription();
         ISWDetailMediaUrl = ISWPage.getDetailMediaUrl();
      }

      Page AppPage = PageGroups.getPageGroups(this.getContext()).getPageWithType(Page.LAYOUTTYPE.AppReg);
      String appTitle = null;
      String appDetailDescription = null;
      String appDetailMediaUrl = null;
      if (AppPage != null) {
         appTitle = AppPage.getTitle();
         appDetailDescription = AppPage.getDescription();
         appDetailMediaUrl = AppPage.getDetailMediaUrl();
      }

      this.title = this.pickText(ISWTitle, appTitle, deffaultTitle);
      this.description = this.pickText(ISWDetailDescription, appDetailDescription, deffaultDesc);
      // The default icon is null, so when no page gives a URL, detailMediaUrl may stay null and
      // GuidedRegistrationFragment then loads no icon.
      this.detailMediaUrl = this.pickText(ISWDetailMediaUrl, appDetailMediaUrl, deffaultIcon);
   }

   /**
    * Does nothing for a null view; the action fragment root is hidden only when the layout
    * contains one, while action_fragment is looked up and hidden every time.
    */
   public void hideActionFragment(View mainView) {
      if (mainView != null) {
         View actionFragmentRoot = mainView.findViewById(R.id.action_fragment_root);
         if (actionFragmentRoot != null) {
            actionFragmentRoot.setVisibility(View.GONE);
         }

         mainView.findViewById(R.id.action_fragment).setVisibility(View.GONE);
      }

   }
}
