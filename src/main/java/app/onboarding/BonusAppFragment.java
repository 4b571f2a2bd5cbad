/*
 * A guided setup step that shows the use_bonus_app guidance with an icon and caption, plus a
 * single Next button. Clicking Next clears the accepted flag in PromoPrefsStore. It then asks the
 * host activity's PageNavigator for the screen that follows the PGC_ISW_POST intent, using
 * StartScreenChooser's pick as the fallback, and closes the activity when no screen comes back.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.InitialSetupActivity;

import androidx.annotation.NonNull;

import app.core.PageNavigator;
import app.core.PromoPrefsStore;
import app.core.StartScreenChooser;

import java.util.List;

public class BonusAppFragment extends BaseGuidedStepFragment {
    public static final String TAG = BonusAppFragment.class.getSimpleName();

    /**
     * Set in onCreateView only during initial setup; stays null otherwise, or when the layout has
     * no such view.
     */
    public TextView guidanceDescription;
    public ImageView guidanceIcon;

    public static BaseGuidedStepFragment newInstance() {
        return new BonusAppFragment();
    }


    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        // The app_name string is passed as the format argument of use_bonus_app_details.
        String desc = getString(R.string.use_bonus_app_details,
                getString(R.string.app_name));
        return new GuidanceStylist.Guidance(
                getString(R.string.use_bonus_app),
                desc,
                null,
                null
        );
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Supplies the layout in which onCreateView looks for guidance_icon and
        // guidance_image_description.
        GuidanceStylist stylist =  new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.standard_with_image_fragment;
            }
        };
        return stylist;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int actionId = (int) action.getId();
        switch(actionId) {
            case R.id.finishRegistration:
                PromoPrefsStore.getInstance(getActivity().getApplicationContext()).setPpAccepted(false);
                // The cast requires the host to be InitialSetupActivity; its setup flow decides
                // which screen follows.
                PageNavigator pageNavigator = ((InitialSetupActivity)getActivity()).getSetupFlow();
                BaseGuidedStepFragment lastScreen = StartScreenChooser.chooseStartScreen(getActivity());
                // The default is cleared and the chosen start screen set as fallback before the
                // lookup, so the lookup runs with both settings in place; a null result closes the
                // activity instead.
                pageNavigator.setDefaultScreen(null);
                pageNavigator.setFallbackScreen(lastScreen);
                BaseGuidedStepFragment nextScreen = pageNavigator.nextScreenForIntent("PGC_ISW_POST");
                if(nextScreen != null) {
                    addStepFragment(nextScreen);
                } else {
                    closeActivity();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Icon and caption are filled only during initial setup, and each is null-checked so that
        // a layout without it is left alone.
        if(isInitialSetup) {
            guidanceIcon = view.findViewById(R.id.guidance_icon);
            if(guidanceIcon != null) {
                guidanceIcon.setImageResource(R.mipmap.ic_launcher_leanback_stroke);
                guidanceIcon.setVisibility(View.VISIBLE);
            }
            guidanceDescription = view.findViewById(R.id.guidance_image_description);
            if(guidanceDescription != null) {
                guidanceDescription.setText(R.string.available_in_apps);
            }
        }
        return view;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The same id is matched in onGuidedActionClicked.
        int actionId = R.id.finishRegistration; // Finish your registration!

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.next)
                .id(actionId)
                .build());
    }
}
