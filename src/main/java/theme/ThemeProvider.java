package theme;

import androidx.leanback.widget.GuidanceStylist;

/**
 * Look of a guided setup step: its theme, its background colour and the stylist of its guidance
 * panel. Subclasses give the theme and the colour.
 */
public abstract class ThemeProvider {

    public abstract int getThemeResId();

    public abstract int getBackgroundColor();

    /** The theme a guided step provides (GuidedStepSupportFragment.onProvideTheme). */
    public int onProvideTheme() {
        return getThemeResId();
    }

    public GuidanceStylist createGuidanceStylist() {
        return new GuidanceStylist();
    }
}
