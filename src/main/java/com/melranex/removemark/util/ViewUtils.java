/*
 * Generic findViewById wrapper whose return type is inferred from the assignment, so callers need
 * no cast.
 */
package com.melranex.removemark.util;

import android.view.View;

public class ViewUtils {

    public static <T extends View> T findView(View root, int id) {
        return root.findViewById(id);
    }
}
