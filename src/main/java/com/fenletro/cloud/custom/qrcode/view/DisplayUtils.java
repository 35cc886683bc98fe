/*
 * Converts dp to whole pixels by scaling with the screen density and adding 0.5 before truncating.
 * For example, 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
