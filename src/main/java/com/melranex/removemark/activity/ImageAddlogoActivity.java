/*
 * Decodes the image named by the imagePath extra and shows it fitted in a container. A StickFrame
 * is sized to the image's exact on-screen rectangle so stickers line up with it. Template
 * drawables, text stickers and image stickers all go onto that frame. Text is edited in
 * InputTextDialog and recoloured with ColorPickerView, and image stickers are picked through the
 * selector in VideoAddlogo mode. Saving captures the frame, stretches it over a full-size copy of
 * the image and writes a PNG. It then opens ImageCompletionActivity, whose RESULT_OK or
 * RESULT_FIRST_USER is passed up to the caller.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.adapter.TemplateAdapter;
import com.melranex.removemark.dialog.InputTextDialog;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.ViewBitmapUtils;
import com.melranex.removemark.view.ColorPickerView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片加水印：模板、文字、图片贴纸叠在图片上，合成后存为 PNG。
 * Extra "imagePath" in; request 1004 = sticker image picker, 1003 = result screen (RESULT_OK /
 * RESULT_FIRST_USER passed up).
 */
public class ImageAddlogoActivity extends BaseActivity {

    /**
     * Folder named after the app under external storage. It is set and created in onCreate, and
     * every save writes a new timestamped PNG into it.
     */
    private String outputDir;
    /**
     * The full-resolution source image. saveImage draws onto a copy of it, so this bitmap itself
     * is never drawn on.
     */
    private Bitmap imageBitmap;
    private RelativeLayout imageContainer;
    private StickFrame stickFrame;
    private ColorPickerView colorPicker;
    private InputTextDialog textInputDialog;
    private RelativeLayout templateLayout;
    /**
     * Template drawable IDs, filled in onCreate. An adapter position is used directly as an index
     * into this list.
     */
    private List<Integer> resIds = new ArrayList<>();

    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView previewImage = findViewById(R.id.previewImage);
        previewImage.setImageBitmap(imageBitmap);
        stickFrame = findViewById(R.id.stickFrame);
        imageContainer = findViewById(R.id.imageContainer);
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass can report zero size before the container is measured. Scaling
                // with that would produce a 0x0 frame.
                if (imageContainer.getWidth() == 0 || imageContainer.getHeight() == 0) {
                    return;
                }
                // 贴纸层大小 = 图片按比例缩放后在屏幕上的大小（fitCenter）；颜色条显隐会改变图片区，所以一直跟随
                float scale = Math.min(imageContainer.getWidth() * 1f / imageBitmap.getWidth(),
                        imageContainer.getHeight() * 1f / imageBitmap.getHeight());
                // Example: a 2000x1000 image in a 1000x800 container gives scale = min(0.5, 0.8) =
                // 0.5, so the frame is 1000x500, the same area fitCenter gives the image.
                int width = Math.round(imageBitmap.getWidth() * scale);
                int height = Math.round(imageBitmap.getHeight() * scale);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickFrame.getLayoutParams();
                // The listener stays registered, and setLayoutParams requests another layout.
                // Comparing first means only a real size change triggers a new pass.
                if (params.width != width || params.height != height) {
                    params.width = width;
                    params.height = height;
                    stickFrame.setLayoutParams(params);
                }
            }
        });
        // Tapping a text sticker's edit action reopens the dialog with the sticker's text. The
        // frame also decides when the colour bar shows.
        stickFrame.setInputEditStickListener(new StickFrame.InputEditStickListener() {
            @Override
            public void onEditText(String content) {
                textInputDialog.setText(content);
                textInputDialog.show();
            }

            @Override
            public void onShowColorPicker(boolean show) {
                colorPicker.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        colorPicker = findViewById(R.id.colorPickerView);
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                //修改文字颜色
                Sticker currentSticker = stickFrame.getCurrentSticker();
                // Only text stickers are recoloured. For any other sticker, or none, the colour
                // change is ignored.
                if (currentSticker instanceof TextSticker) {
                    ((TextSticker) currentSticker).setTextColor(color);
                    // 锁定再解锁，刷新贴纸层
                    stickFrame.setLocked(true);
                    stickFrame.setLocked(false);
                }
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });

        templateLayout = findViewById(R.id.templateLayout);
        RecyclerView recyclerView = findViewById(R.id.templateRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // A template click adds the drawable at resIds[position] as a new sticker on the frame.
        recyclerView.setAdapter(new TemplateAdapter(this, resIds, new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(int position) {
                stickFrame.addDrawableSticker(resIds.get(position));
            }
        }));
        findViewById(R.id.iconTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // translationY 0 slides the panel back to its layout position. The close button
                // moves it down by add_mobanY to hide it.
                templateLayout.animate().translationY(0);
            }
        });
        findViewById(R.id.closeTemplateImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateLayout.animate().translationY(getResources().getDimension(R.dimen.add_mobanY));
            }
        });
        findViewById(R.id.iconAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextSticker();
            }
        });
        findViewById(R.id.iconFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VideoAddlogo 模式直接返回所选图片路径
                ImageSelectorBuilder.getInstance().newBuilder()
                        .setShowCamera(false)
                        .setSelectMode(ImageSelectorBuilder.ImageSelectorMode.VideoAddlogo)
                        .start(ImageAddlogoActivity.this, 1004);
            }
        });
        findViewById(R.id.resetImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(ImageAddlogoActivity.this)
                        .title(FileUtils.getAppString(R.string.tip))
                        .content(FileUtils.getAppString(R.string.determine_the))
                        .positiveText(FileUtils.getAppString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // After confirmation, hides the colour bar and clears every
                                // sticker. The source image is left as it was.
                                colorPicker.setVisibility(View.GONE);
                                stickFrame.removeAllStickers();
                            }
                        })
                        .negativeText(FileUtils.getAppString(R.string.cancel))
                        .show();
            }
        });
        findViewById(R.id.startImageAddlogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp file name makes each save a new file rather than overwriting an
                // earlier one.
                saveImage(outputDir + "/" + System.currentTimeMillis() + ".png");
            }
        });
    }

    /**
     * 添加文字贴图
     */
    private void addTextSticker() {
        // Uses the picker's colour, or black while the picker returns 0. The dialog then opens
        // with the default text so the user can replace it right away.
        TextSticker textSticker = new TextSticker(this);
        textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background))
                .setText(FileUtils.getAppString(R.string.click_to))
                .setMaxTextSize(18f)
                .setTextColor(colorPicker.getColor() == 0 ? Color.BLACK : colorPicker.getColor())
                .resizeText();
        // onTextConfirmed writes to the frame's current sticker, so confirmed text goes to
        // whichever TextSticker is current when OK is pressed.
        stickFrame.addSticker(textSticker);
        textInputDialog.setText(FileUtils.getAppString(R.string.click_to));
        textInputDialog.show();
    }

    /**
     * 截取贴纸层，放大到图片像素大小画在原图上，存为PNG
     */
    private void saveImage(String filename) {
        // 锁定后截图不带选中框
        stickFrame.setLocked(true);
        // A null capture means there is nothing to composite, so the failure toast is shown and
        // nothing is saved.
        Bitmap stickers = ViewBitmapUtils.getViewBitmap(stickFrame);
        stickFrame.setLocked(false);
        if (stickers == null) {
            Toast.makeText(this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
            return;
        }
        // copy returns a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw into it.
        Bitmap result = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // A null source rect takes the whole capture and stretches it to the image size. For
        // example, a 1000x500 capture over a 2000x1000 image is scaled by 2, and bitmap filtering
        // smooths the enlargement.
        canvas.drawBitmap(stickers, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        boolean ok = false;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            ok = result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ok stays false both when compress returns false and when opening the file throws. Either
        // case shows the failure toast.
        if (!ok) {
            Toast.makeText(this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
            return;
        }
        //进到完成页面
        Intent intent = new Intent(this, ImageCompletionActivity.class);
        intent.putExtra("imagePath", filename);
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the completion screen, such as back, leaves the editor open with
        // its stickers intact.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } else if (requestCode == 1004) {
            // 选中的图片作为贴纸
            if (resultCode == RESULT_OK) {
                // In VideoAddlogo mode the selector returns the picked path as imagePath, and that
                // path is added as an image sticker.
                stickFrame.addImageSticker(this, data.getStringExtra("imagePath"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_addlogo);
        // decodeFile returns null for an unreadable file. The layout listener and the save both
        // use this bitmap's size, so a readable image path is required.
        imageBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        //模板资源
        resIds.add(R.drawable.ic_sy1);
        resIds.add(R.drawable.ic_sy2);
        resIds.add(R.drawable.ic_sy3);
        resIds.add(R.drawable.ic_sy4);

        initViews();
        // Built after initViews. This order works because the dialog is only used by click and
        // edit callbacks, which fire later.
        textInputDialog = new InputTextDialog(this, R.style.edit_dialog,
                new InputTextDialog.InputCallback() {
                    @Override
                    public void onTextConfirmed(String text) {
                        // Empty text is ignored, so the sticker keeps its previous text.
                        if (!"".equals(text)) {
                            Sticker currentSticker = stickFrame.getCurrentSticker();
                            if (currentSticker instanceof TextSticker) {
                                TextSticker textSticker = (TextSticker) currentSticker;
                                textSticker.setText(text);
                                textSticker.resizeText();
                                // Locks and then unlocks the frame, which redraws the sticker
                                // layer after the text changes, the same way the colour change
                                // does.
                                stickFrame.setLocked(true);
                                stickFrame.setLocked(false);
                            }
                        }
                    }
                });
        Window dialogWindow = textInputDialog.getWindow();
        // Zero decor padding together with MATCH_PARENT width and height makes the dialog window
        // fill the screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Output goes to a folder named after the app at the root of external storage, created
        // here if it is missing.
        outputDir = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
        FileUtils.ensureDir(outputDir);
    }
}
