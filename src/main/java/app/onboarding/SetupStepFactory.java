/*
 * Picks which email registration step to show. Outside initial setup it always returns
 * GuidedRegistrationFragment; during setup the "isw_view" setting chooses the card screen, the
 * action list with a bottom skip, or the default action list.
 */
package app.onboarding;

import android.content.Context;

import com.draratro.dtv.promos.model.Settings;

public class SetupStepFactory {

    public enum ViewType  {
        ACTION,
        CARD,
        ACTION_BOTTOM_SKIP

    }

    public static BaseGuidedStepFragment createStep(Context context, boolean isInitialSetup) {
        BaseGuidedStepFragment fragment = null;

        if(!isInitialSetup) {
            fragment = GuidedRegistrationFragment.newInstance();
        } else {

            ViewType type = ViewType.ACTION;
            Settings s = Settings.getInstance(context);
            String view = s.getASettingValue("isw_view");
            // Compared without regard to case: "cards" gives CARD and "lowSkip" gives
            // ACTION_BOTTOM_SKIP, while null or any other value stays ACTION, e.g. "CARDS" yields
            // ChooseEmailFragment.
            if (view != null) {
                if (view.equalsIgnoreCase("cards")) {
                    type = ViewType.CARD;
                } else if (view.equalsIgnoreCase("lowSkip")) {
                    type = ViewType.ACTION_BOTTOM_SKIP;
                }
            }

            switch (type) {
                case CARD:
                    fragment = ChooseEmailFragment.newInstance();
                    break;
                case ACTION_BOTTOM_SKIP:
                    fragment = SelectableGuidedFragment.newInstance();
                    break;

                case ACTION:
                default:
                    fragment = GuidedRegistrationFragment.newInstance();
                    break;
            }
        }

        return fragment;
    }
}
