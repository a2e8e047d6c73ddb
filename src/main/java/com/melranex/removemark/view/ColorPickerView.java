/*
 * Draws eight fixed colours as equal cells across the view and turns touches into a selection. A
 * press tells the listener tracking started, and every press or drag position maps to a cell. A
 * change of cell updates the stored colour, redraws the grey outline and reports the colour;
 * lifting or cancelling ends tracking.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 文字颜色选择条:一排纯色,点击或滑动选色
 */
public class ColorPickerView extends View {
    private static final int[] COLORS = new int[]{
            Color.BLACK, Color.WHITE, Color.RED, Color.parseColor("#FF9800"),
            Color.YELLOW, Color.GREEN, Color.BLUE, Color.parseColor("#9C27B0")};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays -1 until the first touch, so no outline is drawn and getColor returns 0.
     */
    private int selectedIndex = -1;
    private int color;
    private OnColorPickerChangeListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.GRAY);
        selectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 选中的颜色,未选时为 0
     */
    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时高度默认 32dp
        int height = resolveSize((int) (32 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        // The width takes the size the parent's spec offers, so wrap_content fills the available
        // width.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell width is a float so the eight cells exactly span the view without rounding gaps.
        float cell = getWidth() * 1f / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
        if (selectedIndex >= 0) {
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // the whole outline inside the selected cell.
            float half = selectPaint.getStrokeWidth() / 2;
            canvas.drawRect(selectedIndex * cell + half, half, (selectedIndex + 1) * cell - half,
                    getHeight() - half, selectPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                pick(event.getX());
                // Returning true on ACTION_DOWN is what makes the view receive the later move and
                // up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pick(float x) {
        if (getWidth() <= 0) {
            return;
        }
        // Scales x to a cell index. In an 800 px view, x = 350 gives 350*8/800 = 3.5, truncated to
        // 3, the orange cell. Drags past either edge give indexes that are clamped to 0 or 7.
        int index = (int) (x * COLORS.length / getWidth());
        index = Math.max(0, Math.min(COLORS.length - 1, index));
        // Staying in the same cell during a drag neither redraws nor calls the listener again.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        color = COLORS[index];
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, color);
        }
    }

    public interface OnColorPickerChangeListener {
        void onStartTrackingTouch(ColorPickerView picker);

        void onColorChanged(ColorPickerView picker, int color);

        void onStopTrackingTouch(ColorPickerView picker);
    }
}
