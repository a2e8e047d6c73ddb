/*
 * Shows the image named by the imagePath extra fitted in a container and sizes a CropView to its
 * on-screen rectangle once. Starting maps the crop frame back to image pixels and marks that
 * rectangle white in a single-channel mask. OpenCV's Telea inpainting, with radius 5, then fills
 * the marked area from the surrounding pixels. The result is written as a PNG to an app-named
 * folder, and ImageCompletionActivity opens. Its RESULT_OK or RESULT_FIRST_USER is passed up to
 * the caller.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.view.CropView;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * 图片去水印：框选区域后用 OpenCV inpaint 修补，结果存为 PNG。
 * Extra "imagePath" in; the result screen is request 1003 and its RESULT_OK / RESULT_FIRST_USER is
 * passed up.
 */
public class ImageDelogoActivity extends BaseActivity {

    private String outputDir;
    private Bitmap imageBitmap;
    private RelativeLayout imageContainer;
    private CropView cropView;

    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView previewImage = findViewById(R.id.previewImage);
        previewImage.setImageBitmap(imageBitmap);
        cropView = findViewById(R.id.cropImage);
        imageContainer = findViewById(R.id.imageContainer);
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageContainer.getWidth() == 0 || imageContainer.getHeight() == 0) {
                    return;
                }
                // The listener is removed after the first measured pass, so the crop view keeps
                // this size even if the container changes later.
                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 框的大小 = 图片按比例缩放后在屏幕上的大小（fitCenter）
                float scale = Math.min(imageContainer.getWidth() * 1f / imageBitmap.getWidth(),
                        imageContainer.getHeight() * 1f / imageBitmap.getHeight());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
                params.width = Math.round(imageBitmap.getWidth() * scale);
                params.height = Math.round(imageBitmap.getHeight() * scale);
                cropView.setLayoutParams(params);
            }
        });
        findViewById(R.id.startImageDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runDelogo(outputDir + "/" + System.currentTimeMillis() + ".png");
            }
        });
    }

    /**
     * 把框从view坐标换算到图片像素，修补后写到filename
     */
    private void runDelogo(String filename) {
        // initDebug loads OpenCV's native library from the app package. If loading fails, the
        // failure toast is shown and no file is written.
        if (!OpenCVLoader.initDebug()) {
            Toast.makeText(this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
            return;
        }
        int width = imageBitmap.getWidth();
        int height = imageBitmap.getHeight();
        RectF rectF = cropView.getmFrameRectF();
        // Example: a 2000 px wide image with cropView.viewWidth 1000 and a frame left of 100.4
        // gives round(100.4*2000/1000) = 201. Clamping keeps all four edges inside the bitmap.
        int left = Math.max(0, Math.round(rectF.left * width / cropView.viewWidth));
        int top = Math.max(0, Math.round(rectF.top * height / cropView.viewHeight));
        int right = Math.min(width, Math.round(rectF.right * width / cropView.viewWidth));
        int bottom = Math.min(height, Math.round(rectF.bottom * height / cropView.viewHeight));

        // Non-zero mask pixels mark the area to repaint. Everything outside the rectangle stays 0
        // and is kept.
        Mat mask = Mat.zeros(height, width, CvType.CV_8UC1);
        // submat takes rows top to bottom and columns left to right, with both end bounds
        // exclusive.
        mask.submat(top, bottom, left, right).setTo(new Scalar(255));
        Mat rgba = new Mat();
        Utils.bitmapToMat(imageBitmap, rgba);
        Mat src = new Mat();
        // bitmapToMat produces four-channel RGBA. inpaint needs a one- or three-channel 8-bit
        // image, and imwrite expects BGR order, so the image is converted to BGR.
        Imgproc.cvtColor(rgba, src, Imgproc.COLOR_RGBA2BGR);
        Mat dst = new Mat();
        Photo.inpaint(src, mask, dst, 5, Photo.INPAINT_TELEA);
        // imwrite chooses the PNG encoder from the file extension and returns false if it cannot
        // write the file.
        if (!Imgcodecs.imwrite(filename, dst)) {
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
        // Any other result from the completion screen leaves this screen open, so another area can
        // be processed.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_delogo);
        imageBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        initViews();
        // Output goes to a folder named after the app at the root of external storage, created
        // here if it is missing.
        outputDir = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
        FileUtils.ensureDir(outputDir);
    }
}
