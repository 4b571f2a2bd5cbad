/*
 * Builds a full-screen settings dialog listing legal documents, the stored email, the app version,
 * open source licenses, a notification toggle and, when it applies, an app usage opt-in toggle.
 * onCreate sets the theme, onCreateDialog supplies a dialog whose back press plays a slide-out
 * animation on mainLayout before dismissing, onCreateView inflates and wires every row, and
 * onActivityCreated sizes the window. onResume then switches the notification row between a
 * focusable row that opens NotificationSettingsFragment and a visible switch, depending on whether
 * the system allows the app's notifications. Preferences are read and written through
 * PromoPrefsStore, and user actions send analytics hits.
 */
package app.onboarding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import analytics2.Hit;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.Nullable;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.common.collect.Lists;
import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.LegalDocs;
import com.draratro.dtv.promos.model.LegalItem;
import com.draratro.dtv.promos.model.OptinItem;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;

import androidx.core.content.ContextCompat;

import app.core.DensityUtils;
import app.core.PromoPrefsStore;

import format.DateFormats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import session.SessionProvider;

/**
 * Full-screen settings dialog. onCreateView fills the view fields, and both the back-press handler
 * and onResume use them, so these need the view to exist first.
 */
public class SettingsFragment extends DialogFragment {
   public static final String TAG;
   /**
    * Set when the exit animation starts and cleared just before dismissing, so further back
    * presses while the animation plays do not start it again.
    */
   public boolean exiting = false;
   /**
    * One listener shared by the email, version and open source rows, the notification row and
    * every legal item; it recolours whichever view gains or loses focus.
    */
   public OnFocusChangeListener focusListener;
   /**
    * Set in onCreateView by casting the host activity, and used as the Intent context when opening
    * the licenses screen.
    */
   public MainActivity activity;
   public LinearLayout mainLayout;
   /**
    * Legal item rows are inserted at index 0 of this layout, above the rows the layout already
    * holds.
    */
   public LinearLayout menuLayout;
   public RelativeLayout notificationSwitchContainer;
   public Switch notificationSwitch;

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // MATCH_PARENT on both sides, so the dialog window covers the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.settings_background);
         }
      }

   }

   public static SettingsFragment newInstance() {
      return new SettingsFragment();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(STYLE_NORMAL, R.style.dialog_theme);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The dialog takes the theme given to setStyle in onCreate, so the custom back handling
      // keeps the same style.
      return new Dialog(this.getActivity(), this.getTheme()) {
         public void onBackPressed() {
            if (!SettingsFragment.this.exiting) {
               SettingsFragment.this.exiting = true;
               // Back does not dismiss at once: the slide-out runs first and dismissal happens
               // from the animation's end callback.
               Animation exit = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_out_from_left);
               exit.setAnimationListener(new AnimationListener() {
                  public void onAnimationStart(Animation animation) {
                  }

                  public void onAnimationEnd(Animation animation) {
                     (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                           SettingsFragment.this.exiting = false;
                           // Inside this anonymous Dialog, dismiss() resolves to the Dialog's own
                           // dismiss, not the fragment's, because the innermost enclosing class
                           // that has the method is the Dialog.
                           dismiss();
                        }
                     }, 10L);
                  }

                  public void onAnimationRepeat(Animation animation) {
                  }
               });
               SettingsFragment.this.mainLayout.startAnimation(exit);
            }

         }
      };
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.settings_fragment, container, false);
      this.activity = (MainActivity)this.getActivity();
      this.menuLayout = (LinearLayout)view.findViewById(R.id.menu_layout);
      this.focusListener = new OnFocusChangeListener() {
         public void onFocusChange(View v, boolean hasFocus) {
            v.setBackgroundColor(ContextCompat.getColor(SettingsFragment.this.getContext(),
                  hasFocus ? R.color.settings_item_highlight : android.R.color.transparent));
         }
      };
      this.mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
      // The slide-in animation plays each time the view is created.
      Animation enter = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_in_from_left);
      this.mainLayout.startAnimation(enter);
      final PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(this.activity.getApplicationContext());
      LegalDocs docs = new LegalDocs(this.getContext());
      List<LegalItem> legals = docs.getDocsForPlacement(LegalItem.AVAILABLE_PLACEMENT.settings.toString());
      if (legals != null) {
         // Each item is inserted at index 0, so walking the list in reverse keeps its order: for
         // A, B, C the reverse is C, B, A, and inserting each at the top leaves A, B, C above the
         // fixed rows.
         Iterator iterator = Lists.reverse(legals).iterator();

         while(iterator.hasNext()) {
            LegalItem legal = (LegalItem)iterator.next();
            this.addLegalItem(legal.getName(), legal.title, legal.documentUrl);
         }
      }

      LinearLayout emailContainer = (LinearLayout)view.findViewById(R.id.email_container);
      // The email row is shown only when an address has been stored, for example by the
      // registration step; otherwise it is removed from the layout.
      if (promoPrefs.getEmail() != null) {
         emailContainer.setOnFocusChangeListener(this.focusListener);
         ((TextView)view.findViewById(R.id.email_description)).setText(promoPrefs.getEmail());
      } else {
         emailContainer.setVisibility(View.GONE);
      }

      LinearLayout versionContainer = (LinearLayout)view.findViewById(R.id.version_container);
      versionContainer.setOnFocusChangeListener(this.focusListener);
      TextView version = (TextView)view.findViewById(R.id.version_description);
      String versioning = PromoPrefsStore.getAppVersion(DateFormats.Style.LONG);
      version.setText(versioning);
      LinearLayout openSourceContainer = (LinearLayout)view.findViewById(R.id.opensource_container);
      openSourceContainer.setOnFocusChangeListener(this.focusListener);
      openSourceContainer.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            SettingsFragment.this.openOpenSourceLicenses();
         }
      });
      LinearLayout debugContainer = (LinearLayout)view.findViewById(R.id.debug_container);
      // The debug row is hidden unconditionally, whatever the build or prefs.
      debugContainer.setVisibility(View.GONE);
      this.notificationSwitchContainer = (RelativeLayout)view.findViewById(R.id.switch_bk);
      // Hiding the row does not skip the setup below. The switch is still initialised, and onResume
      // still toggles it.
      if (!promoPrefs.isNotificationCenterInstalled()) {
         this.notificationSwitchContainer.setVisibility(View.GONE);
      }

      // A click only acts while the system blocks the app's notifications; when they are allowed
      // the switch handles changes and the row's click does nothing.
      this.notificationSwitchContainer.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Notifications are blocked by the system: offer the way to the system settings
            if (!NotificationUtil.isAppNotificationEnabled(SettingsFragment.this.getContext())) {
               NotificationSettingsFragment
                       .newInstance()
                       .show(SettingsFragment.this.getActivity().getSupportFragmentManager(), NotificationSettingsFragment.TAG);
            }

         }
      });
      this.notificationSwitchContainer.setOnFocusChangeListener(this.focusListener);
      this.notificationSwitch = (Switch)view.findViewById(R.id.notification_switch);
      this.notificationSwitch.setOnFocusChangeListener(new OnFocusChangeListener() {
         public void onFocusChange(View v, boolean hasFocus) {
            SettingsFragment.this.notificationSwitchContainer.setBackgroundColor(ContextCompat.getColor(SettingsFragment.this.getContext(),
                  hasFocus ? R.color.settings_item_highlight : android.R.color.transparent));
         }
      });
      // setChecked runs before the listener is attached, so setting the initial state neither
      // writes prefs nor sends an analytics hit.
      this.notificationSwitch.setChecked(promoPrefs.isNotificationEnabled());
      this.notificationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Hit hit = (new Hit()).setType("event").setCategory("notifications").setAction("settings");
            String label = "toggledOn";
            // The preference is saved first; turning it off also clears the app's notifications in
            // the two named channels through NotificationUtil.
            promoPrefs.setNotificationEnabled(isChecked);
            if (!isChecked) {
               label = "toggledOff";
               NotificationUtil.clearNotificationCenter(SettingsFragment.this.getContext(), "bonus_offers_notification_promos");
               NotificationUtil.clearNotificationCenter(SettingsFragment.this.getContext(), "general_notification_channel");
            }

            hit.setLabel(label);
            (new AnalyticsTracker(SettingsFragment.this.getContext())).getTracker().send(hit);
         }
      });
      final LinearLayout appUsageContainer = (LinearLayout)view.findViewById(R.id.appUsage_bk);
      // Null means no stored answer; then, or when no matching opt-in item exists, this code never
      // makes the app usage row visible.
      final Boolean appUsageOptIn = promoPrefs.getBooleanOrNull("app_usage_pref");
      // Takes the first opt-in item whose app field id is "app_usage_pref", ignoring case, or null
      // when there is none.
      OptinItem item = (OptinItem)OptinItem.GetOptInItems(this.getContext()).stream()
              .filter((i) -> SettingsFragment.isAppUsageOptin(i))
              .findFirst()
              .orElse(null);
      if (appUsageOptIn != null && item != null) {
         // One map reused by every toggle and cleared first, so each save carries only the single
         // "app_usage_pref" entry.
         final Map<String, Boolean> sentValues = new HashMap();
         appUsageContainer.setVisibility(View.VISIBLE);
         Switch appUsageSwitch = (Switch)view.findViewById(R.id.appUsage_switch);
         appUsageSwitch.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
               appUsageContainer.setBackgroundColor(ContextCompat.getColor(SettingsFragment.this.getContext(),
                     hasFocus ? R.color.settings_item_highlight : android.R.color.transparent));
            }
         });
         TextView appUsageText = (TextView)view.findViewById(R.id.appUsageText);
         appUsageText.setText(item.getText());
         // The Boolean is unboxed here, which the null check above keeps possible; as with the
         // notification switch, the listener is attached afterwards so the initial state is not
         // saved.
         appUsageSwitch.setChecked(appUsageOptIn);
         appUsageSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               sentValues.clear();
               sentValues.put("app_usage_pref", isChecked);
               promoPrefs.saveOptInMap(sentValues);
            }
         });
      }

      return view;
   }

   /**
    * A null app field id gives false instead of an exception.
    */
   public static boolean isAppUsageOptin(OptinItem i) {
      return i.getAppFieldId() != null
              && i.getAppFieldId().equalsIgnoreCase("app_usage_pref");
   }

   @Override
   public void onResume() {
      super.onResume();
      // The toggle is only shown while the system allows notifications for the app
      if (!NotificationUtil.isAppNotificationEnabled(this.getContext())) {
         // While blocked, the row takes focus and its click can open NotificationSettingsFragment;
         // once allowed, the row gives up focus to the switch, whose listener highlights the row.
         // Because this runs on every resume, returning from the system settings updates the row.
         this.notificationSwitchContainer.setFocusable(true);
         this.notificationSwitch.setVisibility(View.GONE);
      } else {
         this.notificationSwitchContainer.setFocusable(false);
         this.notificationSwitch.setVisibility(View.VISIBLE);
      }

   }

   public final void addLegalItem(final String analyticsString, final String documentTitle, final String documentUrl) {
      RelativeLayout legalItemContainer = new RelativeLayout(this.getContext());
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the menu's width and is as
      // tall as its title.
      LayoutParams rl_params = new LayoutParams(-1, -2);
      legalItemContainer.setLayoutParams(rl_params);
      // 16 dp of padding on each side, converted to pixels for the screen's density.
      legalItemContainer.setPadding((int)DensityUtils.dpToPx(16.0F, this.getContext()), (int)DensityUtils.dpToPx(16.0F, this.getContext()), (int)DensityUtils.dpToPx(16.0F, this.getContext()), (int)DensityUtils.dpToPx(16.0F, this.getContext()));
      legalItemContainer.setFocusable(true);
      legalItemContainer.setOnFocusChangeListener(this.focusListener);
      legalItemContainer.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // A click first logs a "viewed" action for the legal segment with the item's name,
            // then opens the document dialog.
            NotificationLogger.log(SessionProvider.get(SettingsFragment.this.getContext()), NotificationTargetConfig.TargetSegments.legal.toString(), analyticsString, NotificationTargetConfig.TargetActions.viewed.toString());
            SettingsFragment.this.showPrivacyPolicy(documentTitle, documentUrl);
         }
      });
      TextView documentTv = new TextView(this.getContext(), null, R.attr.editTextStyle, R.style.roboto_light_12sp_white_left);
      LayoutParams params = new LayoutParams(-2, -2);
      documentTv.setLayoutParams(params);
      documentTv.setText(documentTitle);
      legalItemContainer.addView(documentTv);
      // Index 0 puts each new row above the existing ones, which is why onCreateView adds the
      // items in reverse.
      this.menuLayout.addView(legalItemContainer, 0);
   }

   public final void openOpenSourceLicenses() {
      AnalyticsTracker tracker = new AnalyticsTracker(this.getActivity().getApplicationContext());
      AnalyticsLogger.show("event", "bonus", "settings", "OpenSource", tracker.getTracker());
      // The title is set on the licenses activity before it starts, so its screen shows this
      // string.
      OssLicensesMenuActivity.setActivityTitle(this.getString(R.string.open_source_title));
      Intent intent = new Intent(this.activity, OssLicensesMenuActivity.class);
      this.startActivity(intent);
   }

   public final void showPrivacyPolicy(String title, String content) {
      AnalyticsTracker tracker = new AnalyticsTracker(this.getActivity().getApplicationContext());
      AnalyticsLogger.show("event", "bonus", "settings", "PrivacyButton", tracker.getTracker());
      // The document URL arrives here as content and is passed on to PrivacyPolicyBoxFragment with
      // the title.
      PrivacyPolicyBoxFragment.newInstance(title, content).show(this.getActivity().getSupportFragmentManager(), PrivacyPolicyBoxFragment.TAG);
   }

   static {
      TAG = SettingsFragment.class.getSimpleName();
   }
}
