package style;

import android.content.Context;

import com.draratro.dtv.promos.R;

/**
 * Picks the guided-step theme: full screen or half screen, with or without a transparent step
 * background.
 */
public class ThemeResolver {

    public static int resolveTheme(Context context, boolean fullScreen, boolean transparent) {
        if (fullScreen) {
            return transparent ? R.style.SetupStepTransparent : R.style.Theme_Leanback_GuidedStep;
        }
        return transparent ? R.style.SetupStepTransparent_Half : R.style.Theme_Leanback_GuidedStep_Half;
    }
}
