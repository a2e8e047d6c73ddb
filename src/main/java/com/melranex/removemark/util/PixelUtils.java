/*
 * Converts dp to pixels with the app context's density, rounding to nearest: 10 dp at density
 * 2.625 gives 26.
 */
package com.melranex.removemark.util;

import com.melranex.removemark.DemoApplication;

public class PixelUtils {
    public static int dpToPxRounded(float dp) {
        float scale = DemoApplication.getContext().getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5F);
    }
}
