/*
 * RelativeLayout measured as a square whose side comes from the width constraint.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形 RelativeLayout:高度等于宽度
 */
public class SquareRelativeyout extends RelativeLayout {

    public SquareRelativeyout(Context context) {
        super(context);
    }

    public SquareRelativeyout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so the height given in the layout is
        // ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
