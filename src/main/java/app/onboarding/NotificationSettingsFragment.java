/*
 * Shows a full-screen dialog with one button that opens the system's app details screen for this
 * package, where the user can change the app's notification permission. onCreate sets the dialog
 * theme, onCreateView inflates the layout and wires the button, and onActivityCreated then sizes
 * the dialog window and sets its background. Each press of the button sends an analytics event
 * before it starts the system settings activity. Focus changes on the button swap its background
 * between a highlight colour and transparent.
 */
package app.onboarding;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import analytics.AnalyticsTracker;

import analytics2.Hit;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.Nullable;

import com.draratro.dtv.promos.R;

import androidx.core.content.ContextCompat;

public class NotificationSettingsFragment extends DialogFragment {
   public static final String TAG;
   /**
    * Kept as a field so the focus listener can recolour the same view it is attached to, since the
    * listener reaches it through the fragment rather than through its own argument.
    */
   public RelativeLayout launchButton;

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // The window only exists once the fragment's dialog has been created, so it is sized
            // here; MATCH_PARENT on both axes makes it fill the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.settings_background_second_level);
         }
      }

   }

   public static NotificationSettingsFragment newInstance() {
      return new NotificationSettingsFragment();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(STYLE_NORMAL, R.style.dialog_theme);
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.settings_notifications_fragment, container, false);
      this.launchButton = (RelativeLayout)view.findViewById(R.id.launch_btn);
      this.launchButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            Hit hit = (new Hit()).setType("event").setCategory("notifications").setAction("settings").setLabel("goToSystemSetting");
            (new AnalyticsTracker(NotificationSettingsFragment.this.getContext())).getTracker().send(hit);
            // A "package" URI built from the activity's own package name makes the system open
            // this app's detail page rather than a general settings list.
            Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", NotificationSettingsFragment.this.getActivity().getPackageName(), null));
            NotificationSettingsFragment.this.getContext().startActivity(i);
         }
      });
      this.launchButton.setOnFocusChangeListener(new OnFocusChangeListener() {
         public void onFocusChange(View v, boolean hasFocus) {
            NotificationSettingsFragment.this.launchButton.setBackgroundColor(ContextCompat.getColor(NotificationSettingsFragment.this.getContext(),
                  hasFocus ? R.color.settings_item_highlight : android.R.color.transparent));
         }
      });
      return view;
   }

   static {
      TAG = NotificationSettingsFragment.class.getSimpleName();
   }
}
