/*
 * Converts dp to pixels using the system resources' display metrics, not the app context's; the
 * int form truncates.
 */
package com.melranex.removemark.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtils {
    private static final Resources resources = Resources.getSystem();

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dpToPxInt(float dp){
        return (int)dpToPx(dp);
    }
}
