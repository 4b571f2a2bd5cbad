package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import androidx.annotation.NonNull;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.ProvisionV2;

import app.core.PromoPrefsStore;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Registration step shown with leanback guidance. Title, description and icon URL come from the
 * fields RegistrationFragment sets in onCreate.
 */
public class GuidedRegistrationFragment extends RegistrationFragment {
   public static String TAG = GuidedRegistrationFragment.class.getSimpleName();

   @Override
   @NonNull
   public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      ProvisionV2.GetProvisionItem(this.getContext());
      return new GuidanceStylist.Guidance(this.title, this.description, null, null);
   }

   @Override
   public void onGuidedActionClicked(GuidedAction action) {
      // The action id is narrowed to int, and the ids built in onCreateActions fit in an int.
      this.onActionSelected((int)action.getId());
   }

   public static BaseGuidedStepFragment newInstance() {
      return new GuidedRegistrationFragment();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      this.setupGuidanceIcon(view);
      return view;
   }

   public final void setupGuidanceIcon(View originalView) {
      ImageView iconImageView = (ImageView)originalView.findViewById(R.id.guidance_icon);
      // With no media URL, the icon view keeps the visibility the layout gives it.
      if (this.detailMediaUrl != null) {
         Glide.with(this.getContext()).load(this.detailMediaUrl).into(iconImageView);
         iconImageView.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      // Actions appear in the order added: Google account, typed email, then the optional skip.
      actions.add((new GuidedAction.Builder(this.getActivity())).title(R.string.use_google_account).id(R.id.useExistingEmail).build());
      actions.add((new GuidedAction.Builder(this.getActivity())).title(R.string.enter_email_address).id(R.id.enterEmail).build());
      // Skipping is only offered during initial setup while the device is not registered yet
      if (this.checkSetupFlag() && PromoPrefsStore.getInstance(this.getContext()).getDeviceRegDate() == null) {
         actions.add((new GuidedAction.Builder(this.getActivity())).title(R.string.skip).id(R.id.skip).build());
      }

   }
}
