/*
 * Draws a movable, resizable frame over its content with the outside dimmed, and keeps the frame
 * inside the view. A press picks a mode: a corner if the press is within touchRadius of it,
 * otherwise moving if it is inside the frame. Drags then either shift the frame or move the
 * grabbed corner, clamped to the view and to minSize.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 去水印选框:框内拖动移动,拖角调整大小,不超出视图
 */
public class CropView extends View {
    private static final int NONE = -1;
    private static final int MOVE = 4;

    public int viewWidth;
    public int viewHeight;

    private RectF mFrameRectF = new RectF();
    private Paint dimPaint = new Paint();
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchRadius;
    private float minSize;
    // 0 左上 1 右上 2 右下 3 左下,MOVE 移动
    private int mode = NONE;
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.parseColor("#80000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        touchRadius = 24 * density;
        // Twice the touch radius, so after a resize the touch squares of two neighbouring corners
        // at most meet and never overlap.
        minSize = 2 * touchRadius;
    }

    public RectF getmFrameRectF() {
        return mFrameRectF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change also resets the frame to the centred half-size box, discarding any
        // earlier dragging.
        viewWidth = w;
        viewHeight = h;
        // 初始框:居中,宽高各一半
        mFrameRectF.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = mFrameRectF;
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = findCorner(x, y);
                // Corners are tested first, so a press near a corner resizes the frame even though
                // it is also inside it.
                if (mode == NONE && mFrameRectF.contains(x, y)) {
                    mode = MOVE;
                }
                lastX = x;
                lastY = y;
                // Returning false for a press that hits neither a corner nor the frame lets the
                // gesture go to views underneath, and this view then gets no moves for it.
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (mode != NONE) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findCorner(float x, float y) {
        RectF r = mFrameRectF;
        float[][] corners = new float[][]{{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchRadius && Math.abs(y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return NONE;
    }

    private void moveFrame(float dx, float dy) {
        RectF r = mFrameRectF;
        // Clamps the step so the frame stops at the edges without changing size. With viewWidth
        // 1000, left 100, right 600 and dx = -150, dx becomes max(-100, min(400, -150)) = -100 and
        // the frame ends at 0 to 500.
        dx = Math.max(-r.left, Math.min(viewWidth - r.right, dx));
        dy = Math.max(-r.top, Math.min(viewHeight - r.bottom, dy));
        r.offset(dx, dy);
    }

    private void resizeFrame(float x, float y) {
        RectF r = mFrameRectF;
        x = Math.max(0, Math.min(viewWidth, x));
        y = Math.max(0, Math.min(viewHeight, y));
        if (mode == 0 || mode == 3) {
            // Each edge stops minSize away from the opposite edge. Dragging the top-left corner to
            // x = 550 with right = 600 and minSize 96 px sets left to min(550, 504) = 504.
            r.left = Math.min(x, r.right - minSize);
        } else {
            r.right = Math.max(x, r.left + minSize);
        }
        if (mode == 0 || mode == 1) {
            r.top = Math.min(y, r.bottom - minSize);
        } else {
            r.bottom = Math.max(y, r.top + minSize);
        }
    }
}
