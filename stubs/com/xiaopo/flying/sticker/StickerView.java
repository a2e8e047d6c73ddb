// Stand-in for the sticker view library: a transparent FrameLayout that draws stickers and lets the user
// move (one finger) and scale (two fingers) the current one; a tap selects the sticker under the finger.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private List<Sticker> stickers = new ArrayList<>();
    // 视图还没有尺寸时加入的贴纸,等 onSizeChanged 再摆放
    private List<Sticker> pending = new ArrayList<>();
    private Sticker currentSticker;
    private boolean locked;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix downMatrix = new Matrix();
    private Sticker touchedSticker;
    private int mode = MODE_NONE;
    private float downX, downY;
    private float oldDistance, midX, midY;
    private boolean moved;
    private int touchSlop;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            placeSticker(sticker);
        } else {
            pending.add(sticker);
        }
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeAllStickers() {
        stickers.clear();
        pending.clear();
        currentSticker = null;
        touchedSticker = null;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * 点击贴纸(或空白处,sticker 为 null)时调用,子类可重写
     */
    protected void onStickerTapped(Sticker sticker) {
    }

    /**
     * 居中摆放,缩放到不超过视图的一半
     */
    private void placeSticker(Sticker sticker) {
        float w = Math.max(1, sticker.getWidth());
        float h = Math.max(1, sticker.getHeight());
        // Capped at 1 here, so stickers never grow; the library scales each new sticker to half
        // the view along its tighter side, which enlarges small ones.
        float scale = Math.min(Math.min(getWidth() / 2f / w, getHeight() / 2f / h), 1f);
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : pending) {
                placeSticker(sticker);
            }
            pending.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // 锁定时不画选中框(截图时也就没有边框)
        if (!locked && currentSticker != null) {
            // Only the outline is drawn; the library also draws delete, zoom and flip icons at the
            // corners of the current sticker.
            float[] pts = new float[]{0, 0, currentSticker.getWidth(), 0,
                    currentSticker.getWidth(), currentSticker.getHeight(), 0, currentSticker.getHeight()};
            currentSticker.getMatrix().mapPoints(pts);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(pts[i * 2], pts[i * 2 + 1], pts[j * 2], pts[j * 2 + 1], borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                touchedSticker = findSticker(downX, downY);
                if (touchedSticker != null) {
                    currentSticker = touchedSticker;
                    downMatrix.set(touchedSticker.getMatrix());
                    mode = MODE_DRAG;
                } else {
                    mode = MODE_NONE;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && event.getPointerCount() >= 2) {
                    oldDistance = distance(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(currentSticker.getMatrix());
                    mode = MODE_ZOOM;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG && moved) {
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && oldDistance > 0) {
                    // Two fingers only scale here; in the library the same gesture also rotates
                    // the sticker by the change in angle between the fingers.
                    float scale = distance(event) / oldDistance;
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一根手指后不再继续拖动,避免跳动
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    currentSticker = touchedSticker;
                    invalidate();
                    onStickerTapped(touchedSticker);
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 最上层的、包含该点的贴纸
     */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
