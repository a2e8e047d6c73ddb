package com.melranex.removemark.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class ViewBitmapUtils {
    private final static String TAG = ViewBitmapUtils.class.getSimpleName();

    /**
     * Returns a new copy of the view's drawing cache, or null if no cache could be built. The
     * caching flag and background colour are put back only when a bitmap was produced.
     */
    public static Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache already built with a non-transparent background is thrown away, so the rebuild
        // uses the transparent colour.
        if (color != Color.TRANSPARENT) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        Bitmap bitmap = null;
        if (cacheBitmap == null) {
            Log.e("Folder", "failed getViewBitmap(" + view + ")",
                    new RuntimeException());
        } else {
            // The copy is made before destroyDrawingCache, so the returned bitmap outlives the
            // cache.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }
        return bitmap;
    }

    // crops a square of the given side around (centerX, centerY), kept inside the view's bitmap
    public static Bitmap cropViewBitmap(View view,int centerX,int centerY,int side){
        Bitmap viewbit = null;
        try{
            viewbit = getViewBitmap(view);
        }catch (IllegalArgumentException | IllegalStateException e){
            viewbit = null;
        }
        if( null == viewbit ){
            return null;
        }
        // Example: a point at (110, 50), side 40, bitmap 120x80. First x=90, y=30; since 90+40 >
        // 120, x becomes 80. side must not exceed the bitmap's width or height, or x or y goes
        // negative.
        int x = centerX - side/2;
        int y = centerY - side/2;
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if(x + side > viewbit.getWidth()) x = viewbit.getWidth()-side;
        if(y + side > viewbit.getHeight()) y = viewbit.getHeight()-side;
        return Bitmap.createBitmap(viewbit,x,y,side,side);
    }
}
