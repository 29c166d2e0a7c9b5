/*
 * Converts dp to pixels by screen density, rounding to nearest: 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28 px.
 */
package app.util;

import android.content.Context;

/**
 * dp与px换算
 */
public final class DensityUtils {

    private DensityUtils() {}

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
