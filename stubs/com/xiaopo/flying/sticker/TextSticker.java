// Stand-in for the sticker view library: a text sticker, its text drawn in one colour over a background drawable.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private Context context;
    private Drawable drawable;
    private String text = "";
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize;
    private int width;
    private int height;

    public TextSticker(Context context) {
        this.context = context;
        textPaint.setColor(Color.BLACK);
        setMaxTextSize(24f);
        resizeText();
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * @param size 字号(sp)
     */
    public TextSticker setMaxTextSize(float size) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics());
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    /**
     * 按文字重新计算贴纸大小
     */
    public TextSticker resizeText() {
        // Unlike the library, whose resizeText shrinks the text to fit the drawable's bounds, this
        // stub keeps the text at the maximum size and sizes the sticker around it instead.
        textPaint.setTextSize(maxTextSize);
        int padding = (int) (maxTextSize / 2);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        width = (int) Math.ceil(textPaint.measureText(text)) + padding * 2;
        height = (int) Math.ceil(fm.descent - fm.ascent) + padding * 2;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = (width - textPaint.measureText(text)) / 2;
        float y = (height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
