/*
 * Provides the guided-step theme, resolved through ThemeResolver against the context given at
 * construction, and a fully transparent background color.
 */
package app.onboarding;

import android.content.Context;
import android.graphics.Color;

import style.ThemeResolver;
import theme.ThemeProvider;

/**
 * Supplies the theme and a transparent background color.
 */

class SetupStepConfig extends ThemeProvider {

    /**
     * Kept from construction and used on every getThemeResId call.
     */
    private Context context;

    SetupStepConfig(Context activityContext) {
        context = activityContext;
    }

    @Override
    public int getThemeResId() {
        return ThemeResolver.resolveTheme(context, true, true);
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
