/*
 * A Glide bitmap transformation that center-crops the source to the output's aspect ratio and
 * draws it with rounded corners. The crop size is worked out from the source and output sizes, the
 * crop is centered by shifting a BitmapShader, and the corner radius, given in output pixels, is
 * scaled to the crop. Corners picked with setSquareCorners are painted over with plain squares to
 * undo their rounding. The result comes from Glide's BitmapPool when a bitmap is available there
 * and is returned wrapped for that pool.
 */
package com.melranex.removemark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedTransformation implements Transformation<Bitmap> {

    private BitmapPool  bitmapPool;

    private float radius;
    /**
     * All four default to false, so every corner is rounded until setSquareCorners is called.
     */
    private boolean squareTopLeft;
    private boolean squareTopRight;
    private boolean squareBottomLeft;
    private boolean squareBottomRight;

    public RoundedTransformation(Context context, float radius) {

        bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        int width;
        int height;

        // Keeps the full source side along the output's longer axis unless the other side would
        // overflow. Source 400x300, output 200x100: width 400, height 100/200*400 = 200, which
        // fits in 300, so the crop is 400x200.
        if (outWidth > outHeight) {

            width = source.getWidth();

            height = (int) ((float) outHeight / outWidth * source.getWidth());

            if (height > source.getHeight()) {

                height = source.getHeight();
                width = (int) ((float) outWidth / outHeight * source.getHeight());
            }
        } else if (outWidth < outHeight) {

            height = source.getHeight();

            width = (int) ((float) outWidth / outHeight * source.getHeight());

            if (width > source.getWidth()) {

                width = source.getWidth();
                height = (int) ((float) outHeight / outWidth * source.getWidth());
            }
        } else
            width = height = Math.min(source.getWidth(), source.getHeight());

        // Centering offsets; in the example x = 0 and y = (300 - 200) / 2 = 50.
        int x = (source.getWidth() - width) / 2;
        int y = (source.getHeight() - height) / 2;

        // corner radius scaled from output size to the cropped source size
        float r = radius * ((float) height / outHeight);

        // Reuses a pooled bitmap of the exact size if one exists, else allocates a new one.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);

        if (result == null) {

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The shader shifts by (-x, -y) so the crop's top-left lands at the canvas origin; CLAMP
        // tiling does not show because the crop lies inside the source.
        if (x != 0 || y != 0) {

            Matrix matrix = new Matrix();

            matrix.setTranslate(-x, -y);

            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);

        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawRoundRect(rectF, r, r, paint);

        // Each selected corner gets an r by r square drawn with the same shader, covering the
        // rounded cutout with image pixels.
        if (squareTopLeft) {

            canvas.drawRect(0, 0, r, r, paint);
        }

        if (squareTopRight) {

            canvas.drawRect(canvas.getWidth() - r, 0, canvas.getWidth(), r, paint);
        }

        if (squareBottomLeft) {

            canvas.drawRect(0, canvas.getHeight() - r, r, canvas.getHeight(), paint);
        }

        if (squareBottomRight) {

            canvas.drawRect(canvas.getWidth() - r, canvas.getHeight() - r, canvas.getWidth(), canvas.getHeight(), paint);
        }

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * Must be called before the transformation runs; it only sets flags that transform reads.
     */
    public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {

        this.squareTopLeft = topLeft;
        this.squareTopRight = topRight;
        this.squareBottomLeft = bottomLeft;
        this.squareBottomRight = bottomRight;
    }
}
