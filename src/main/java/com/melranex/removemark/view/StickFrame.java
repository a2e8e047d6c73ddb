/*
 * Sticker canvas built on StickerView. It adds drawable stickers from resources or bitmap stickers
 * decoded from files, and loadImage keeps a single background image by clearing everything first.
 * When a sticker is tapped, it tells the listener whether to open text editing and the colour
 * picker.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

/**
 * 贴纸容器:模板贴纸、图片贴纸、文字贴纸,以及去水印时盖在水印上的背景图
 */
public class StickFrame extends StickerView {
    private InputEditStickListener inputEditStickListener;

    public StickFrame(Context context) {
        super(context);
    }

    public StickFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputEditStickListener(InputEditStickListener listener) {
        this.inputEditStickListener = listener;
    }

    /**
     * 添加模板贴纸
     */
    public void addDrawableSticker(int resId) {
        addSticker(new DrawableSticker(ContextCompat.getDrawable(getContext(), resId)));
    }

    /**
     * 添加图片贴纸
     */
    public void addImageSticker(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or undecodable file; then nothing is added and no
        // error is raised.
        if (bitmap == null) {
            return;
        }
        addSticker(new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap)));
    }

    /**
     * 加载背景图(覆盖水印),替换之前加载的那张
     */
    public void loadImage(Context context, String path) {
        // 这里只放背景图,所以清空即替换
        removeAllStickers();
        // Every sticker is cleared before decoding, so a path that fails to decode leaves the
        // frame empty.
        addImageSticker(context, path);
    }

    /**
     * 清除背景图
     */
    public void reset() {
        removeAllStickers();
    }

    @Override
    protected void onStickerTapped(Sticker sticker) {
        if (inputEditStickListener == null) {
            return;
        }
        // A tapped text sticker sends its current text to the editor and shows the colour picker;
        // any other sticker hides the picker.
        if (sticker instanceof TextSticker) {
            inputEditStickListener.onEditText(((TextSticker) sticker).getText());
            inputEditStickListener.onShowColorPicker(true);
        } else {
            inputEditStickListener.onShowColorPicker(false);
        }
    }

    public interface InputEditStickListener {
        void onEditText(String content);

        void onShowColorPicker(boolean show);
    }
}
