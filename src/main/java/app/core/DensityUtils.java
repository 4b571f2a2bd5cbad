package app.core;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Utilities to deal with different display densities (mostly conversion of dp <-> px)
 */

public class DensityUtils {

    /**
     * At 160 dpi one dp is one pixel, e.g. 10 dp at 320 dpi is 20 px.
     */
    private static final float DPI_BASELINE = 160f;

    public static float dpToPx(float dp, Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return (dp * (dm.densityDpi / DPI_BASELINE));
    }

    public static float pxToDp(float px, Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return (px / (dm.densityDpi / DPI_BASELINE));
    }

}
