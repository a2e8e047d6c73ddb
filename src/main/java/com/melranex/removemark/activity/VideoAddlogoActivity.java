/*
 * Lets the user place text, template and picked-image stickers over a video preview, then burns
 * them into a new copy of the video. onCreate reads the VideoInfo extra and decodes one frame to
 * learn the source orientation. initViews wires the ijk player, seek bar and sticker frame, and
 * the player's size callback sizes the sticker frame and records renderWidth and renderHeight.
 * startLogoProcessing locks the stickers, captures the frame at that render size, filters it and
 * saves it as a PNG through OpenCV, which onResume must have loaded. addLogoToVideo then overlays
 * that PNG with FFmpeg; finish, error and cancel each clear the lock, and success opens the result
 * screen.
 */
package com.melranex.removemark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.UriHelper;
import com.melranex.removemark.adapter.TemplateAdapter;
import com.melranex.removemark.dialog.InputTextDialog;
import com.melranex.removemark.dialog.ProgressDialog;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;
import com.melranex.removemark.view.ColorPickerView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoAddlogoActivity extends BaseActivity {
    private VideoInfo videoBean;
    private IjkVideoView videoView;
    private StickFrame stickFrame;
    private ImageView playImage;
    private TextView textStart;
    private TextView textEnd;
    private SeekBar playSeekBar;
    private Timer progressTimer;
    private boolean isSeeking = false;

    private String saveDir;

    /**
     * Width and height of the first decoded frame; they are only compared with each other to tell
     * landscape from portrait.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Capture size for the sticker overlay, set by the video size callback; while both stay 0,
     * captureViewBitmap returns null and processing stops.
     */
    private int renderWidth = 0;
    private int renderHeight = 0;

    private ColorPickerView colorPicker;
    private InputTextDialog textInputDialog;
    private boolean isReady = false;
    /**
     * PNG of the captured stickers that the FFmpeg command reads as its second input.
     */
    private String logoImagePath;
    private RelativeLayout bannerAdLayout;
    private ProgressDialog progressDialog;
    private RelativeLayout templateLayout;
    private RecyclerView recyclerView;
    private TemplateAdapter templateAdapter;
    /**
     * Cleared at the start of each processing run.
     */
    private List<String> stickerPaths = new ArrayList<>();
    /**
     * The four template drawables, filled in onCreate; an adapter position indexes this same list.
     */
    private List<Integer> resIds = new ArrayList<>();

    /**
     * Renders the view into a bitmap resized to viewWidth x viewHeight. It returns null when the
     * view or its drawing cache is null, or a size is not above zero.
     */
    private Bitmap captureViewBitmap(View view, int viewWidth, int viewHeight) {
        if (view == null || viewWidth <= 0 || viewHeight <= 0) return null;
        // Drops any earlier cache so the bitmap reflects the stickers as they are now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) return null;
        // The two 0.1F factors cancel, so the scale is viewWidth / cache width. Example: a cache
        // 1080 wide with viewWidth 1920 gives about 1.78.
        float scaleWidth = viewWidth * 0.1F / (bitmap.getWidth() * 0.1F);
        float scaleHeight = viewHeight * 0.1F / (bitmap.getHeight() * 0.1F);
        Matrix matrix = new Matrix(); // 创建操作图片用的 Matrix 对象
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so the scaled copy is smoothed rather than using nearest-pixel
        // sampling.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Runs FFmpeg to write videoPath: the source video with the PNG at logoImagePath drawn over
     * it. The progress dialog is built once and reused, its maximum kept at 100 to match the
     * percent values from onProgress.
     */
    private void addLogoToVideo(final String videoPath) {
        if (progressDialog == null) {
            // Cancel from the dialog's own control deletes the file it is given, unlocks the
            // stickers and stops FFmpeg.
            progressDialog = new ProgressDialog(this, FileUtils.getAppString(R.string.Watermarking), FileUtils.getAppString(R.string.be_patient), R.style.progress_dialog, 100, new ProgressDialog.CancelCallback() {
                @Override
                public void onCancel(String filePath) {
                    FileUtils.deleteFile(filePath);
                    stickFrame.setLocked(false);
                    RxFFmpegInvoke.getInstance().exit();
                }
            });
        } else {
            progressDialog.setMax(100);
        }
        progressDialog.setCancelReason(videoPath);
        // A system cancel (such as back) also stops FFmpeg and unlocks, but deletes nothing.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RxFFmpegInvoke.getInstance().exit();
                if (stickFrame.isLocked()) {
                    stickFrame.setLocked(false);
                }
            }
        });

        progressDialog.show();
        //复制原视频 叠加添加水印处理过的图片
        String[] command = new String[]{
                "ffmpeg", "-y",
                "-i", videoBean.getPath(),
                "-i", logoImagePath,
                "-filter_complex", "[0:v]scale=iw:ih[outv0];[1:0]scale=0.0:0.0[outv1];[outv0][outv1]overlay=0:0",
                "-preset", "superfast",
                videoPath
        };
        // The callbacks below run once the job ends, reports progress or fails.
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // The media scan makes the new file visible to gallery apps. Request code 1003 is
                // handled in onActivityResult.
                scanMediaFile(videoPath);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                stickFrame.setLocked(false);
                Intent intent = new Intent(VideoAddlogoActivity.this, VideoCompletion.class);
                intent.putExtra("videoPath", videoPath);
                startActivityForResult(intent, 1003);
            }


            @Override
            public void onProgress(int progress, long progressTime) {
                progressDialog.setProgress(progress);

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                // A failed run deletes the partial output and unlocks the stickers so the user can
                // edit and try again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(VideoAddlogoActivity.this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                FileUtils.deleteFile(videoPath);
                stickFrame.setLocked(false);
            }
        });
    }

    /**
     * Blurs the bitmap and writes it to savePath, returning false on a null or recycled bitmap or
     * a failed write. A median blur with aperture 5 takes each pixel from its 5x5 neighborhood.
     * The Mat starts in RGBA order, and imwrite expects BGR order, hence the conversion to BGRA;
     * with a .png path the alpha channel is kept. Needs the OpenCV library loaded in onResume.
     */
    private boolean saveFilteredImage(Bitmap bitmap, String savePath) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        Mat matRgba = new Mat();
        Mat matBlur = new Mat();
        Utils.bitmapToMat(bitmap, matRgba);
        Imgproc.medianBlur(matRgba, matBlur, 5);
        Imgproc.cvtColor(matBlur, matBlur, Imgproc.COLOR_RGBA2BGRA);
        boolean saved = Imgcodecs.imwrite(savePath, matBlur);
        // Both native Mats are released here, since their pixel memory lives outside the Java
        // heap.
        matRgba.release();
        matBlur.release();
        return saved;
    }

    /**
     * Asks the media scanner to index the file; with a null MIME type the type comes from the
     * extension. The callback only logs.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Decodes one frame of the video; getFrameAtTime with no argument lets the retriever pick a
     * representative frame.
     */
    private Bitmap extractVideoFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap frame = media.getFrameAtTime();
        // release is in a try because it is declared to throw IOException.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * 添加模板贴图
     *
     * @param resId 模板资源id
     */
    private void addTemplateSticker(int resId) {
        stickFrame.addDrawableSticker(resId);
    }

    /**
     * Finds the views and attaches every listener; it reads videoBean and resIds, so onCreate must
     * fill both first.
     */
    private void initViews() {
        bannerAdLayout = findViewById(R.id.bannerAdLayout);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = findViewById(R.id.ijkVideoView);

        templateLayout = findViewById(R.id.templateLayout);
        colorPicker = findViewById(R.id.colorPickerView);
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                //修改文字颜色
                Sticker currentSticker = stickFrame.getCurrentSticker();
                // The lock is set and at once cleared after the color change, so the frame always
                // ends unlocked.
                if (currentSticker != null && currentSticker instanceof TextSticker) {
                    ((TextSticker) currentSticker).setTextColor(color);
                    stickFrame.setLocked(true);
                    stickFrame.setLocked(false);
                }
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });
        playImage = findViewById(R.id.playImage);
        textStart = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        // With a zero offset the thumb can sit flush with both ends of the bar.
        playSeekBar.setThumbOffset(0);
        textEnd = findViewById(R.id.endTimeText);
        recyclerView = findViewById(R.id.templateRecyclerView);

        templateAdapter = new TemplateAdapter(this, resIds, new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(int position) {
                addTemplateSticker(resIds.get(position));
            }
        });
        // Templates are shown four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(templateAdapter);

        // The ijk native libraries must be loaded before a URI is given to the view. The preview
        // plays the media-store uri of getVideoId(), while the FFmpeg job reads getPath().
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView.setVideoURI(UriHelper.getVideoUri(this, videoBean.getVideoId()));
        stickFrame = findViewById(R.id.stickFrame);
        // The frame asks for text editing and for showing or hiding the color picker, which is
        // only toggled when its visibility differs.
        stickFrame.setInputEditStickListener(new StickFrame.InputEditStickListener() {
            @Override
            public void onEditText(String content) {
                textInputDialog.setText(content);
                textInputDialog.show();
            }

            @Override
            public void onShowColorPicker(boolean show) {
                if (show) {
                    if (colorPicker.getVisibility() == View.GONE) {
                        colorPicker.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (colorPicker.getVisibility() == View.VISIBLE) {
                        colorPicker.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Duration is in milliseconds and becomes the seek bar maximum, so seek positions are
        // milliseconds too. Playback starts on its own; in this screen the play icon is shown
        // while playing and the stop icon while paused.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                textEnd.setText(TimeFormatter.formatDuration(mp.getDuration()));
                playSeekBar.setMax((int) mp.getDuration());
                playImage.setImageResource(R.drawable.play);
                videoView.start();
                startProgressTimer();
            }
        });

        // Sizes the sticker frame to the shown video while keeping the source's orientation.
        // Example: a 1920x1080 source gives videoWidth - videoHeight > 0; a 608x1080 callback is
        // portrait, so the frame becomes 1080x608 and the player's video width and height are
        // swapped into renderHeight and renderWidth. Square sources go to the portrait branch.
        videoView.setIjkVideoSizeListener(new IjkVideoView.OnVideoSizeListener() {

            @Override
            public void onVideoSizeChanged(int width, int height) {
                RelativeLayout.LayoutParams videoLayout = (RelativeLayout.LayoutParams) stickFrame.getLayoutParams();
                if (videoWidth - videoHeight > 0) {
                    if (width - height > 0) {
                        videoLayout.width = width;
                        videoLayout.height = height;
                        renderWidth = videoView.getmVideoWidth();
                        renderHeight = videoView.getmVideoHeight();
                    } else {
                        videoLayout.width = height;
                        videoLayout.height = width;
                        renderWidth = videoView.getmVideoHeight();
                        renderHeight = videoView.getmVideoWidth();
                    }
                } else {
                    if (width - height <= 0) {
                        videoLayout.width = width;
                        videoLayout.height = height;
                        renderWidth = videoView.getmVideoWidth();
                        renderHeight = videoView.getmVideoHeight();
                    } else {
                        videoLayout.width = height;
                        videoLayout.height = width;
                        renderWidth = videoView.getmVideoHeight();
                        renderHeight = videoView.getmVideoWidth();
                    }
                }
                stickFrame.setLayoutParams(videoLayout);
            }
        });
        // Any playback error closes the screen; returning true marks the error as handled.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });

        // At the end the bar is pinned to its maximum and the start label shows the full duration.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playImage.setImageResource(R.drawable.stop);
                stopProgressTimer();
                playSeekBar.setProgress(playSeekBar.getMax());
                textStart.setText(TimeFormatter.formatDuration(playSeekBar.getMax()));
            }
        });

        // While dragging, only the label follows the thumb and isSeeking stops the timer from
        // moving the bar; the seek itself happens once the thumb is released.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    textStart.setText(TimeFormatter.formatDuration(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                videoView.seekTo(seekBar.getProgress());
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.stop);
                    stopProgressTimer();
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });

        // After confirmation, all stickers are removed and the color picker is hidden.
        findViewById(R.id.resetImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(VideoAddlogoActivity.this)
                        .title(FileUtils.getAppString(R.string.tip))
                        .content(FileUtils.getAppString(R.string.determine_the))
                        .positiveText(FileUtils.getAppString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (colorPicker.getVisibility() == View.VISIBLE) {
                                    colorPicker.setVisibility(View.GONE);
                                }
                                stickFrame.removeAllStickers();
                            }
                        }).negativeText(FileUtils.getAppString(R.string.cancel)).show();
            }
        });

        // Translation 0 slides the template panel into view; hiding moves it down by the
        // add_mobanY dimension.
        findViewById(R.id.iconTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTemplatePanel();
            }
        });
        findViewById(R.id.closeTemplateImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTemplatePanel();
            }
        });
        findViewById(R.id.iconAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTextSticker();
            }
        });
        findViewById(R.id.startVideoAddlogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLogoProcessing();
            }
        });
        // Opens the image picker with request code 1004; the chosen image comes back through
        // onActivityResult.
        findViewById(R.id.iconFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelectorBuilder.getInstance().newBuilder().setShowCamera(false)
                        .setSelectMode(ImageSelectorBuilder.ImageSelectorMode.VideoAddlogo).start(VideoAddlogoActivity.this, 1004);
            }
        });
    }

    /**
     * Any running timer is stopped first so only one ever ticks. It fires at once and then every
     * 1000 ms on a background thread, and the label update is posted to the UI thread.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isSeeking) {
                    playSeekBar.setProgress(videoView.getCurrentPosition());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (textStart != null) {
                                textStart.setText(TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                                Log.v("========time:", TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing further happens.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * 添加文字贴图
     */
    private void addTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background))
                .setText(FileUtils.getAppString(R.string.click_to)).setMaxTextSize(18f)
                .setTextColor(colorPicker.getColor() == 0 ? Color.parseColor("#000000") : colorPicker.getColor())
                .resizeText();
        stickFrame.addSticker(textSticker);
        // The dialog opens at once; its confirm callback writes the text to the frame's current
        // sticker.
        textInputDialog.setText(FileUtils.getAppString(R.string.click_to));
        textInputDialog.show();
    }

    /**
     * 开始加logo处理
     */
    private void startLogoProcessing() {
        // The stickers are locked before capture and stay locked until the job ends.
        if (!stickFrame.isLocked()) {
            // A failure further down clears this lock again.
            stickFrame.setLocked(true);
        }
        // Earlier capture PNGs are deleted so the cache holds only the newest one.
        String stickerRoot = getExternalCacheDir().getPath() + File.separator + "sticker";
        if (FileUtils.dirExists(stickerRoot)) {
            FileUtils.deleteRecursively(stickerRoot);
        }
        //先暂停播放视频
        if (videoView != null && videoView.isPlaying()) {
            playImage.setImageResource(R.drawable.stop);
            stopProgressTimer();
            videoView.pause();
        }
        stickerPaths.clear();
        // Rebuilt with a trailing slash so the file name can be appended directly.
        stickerRoot = getExternalCacheDir().getPath() + File.separator + "sticker/";
        if (FileUtils.makeDirs(stickerRoot)) {
            logoImagePath = stickerRoot + System.currentTimeMillis() + ".png";
            // Captured at the render size. Before the size callback has run, both sizes are 0, so
            // this is null and the save below fails.
            Bitmap bitmapFrame = captureViewBitmap(stickFrame, renderWidth, renderHeight);
            if (saveFilteredImage(bitmapFrame, logoImagePath)) {
                // The output is named by the current time in milliseconds inside saveDir.
                addLogoToVideo(saveDir + "/" + System.currentTimeMillis() + ".mp4");
                return;
            }
        }
        // Reached when the directory, capture or PNG write fails; the lock is cleared and no
        // FFmpeg job starts.
        stickFrame.setLocked(false);
    }

    /**
     * 显示模板
     */
    private void showTemplatePanel() {
        templateLayout.animate().translationY(0);
    }

    private void hideTemplatePanel() {
        templateLayout.animate().translationY(getResources().getDimension(R.dimen.add_mobanY));
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerAdLayout;
    }

    /**
     * The progress timer is stopped and playback paused before the screen closes, for the back
     * button and player errors alike.
     */
    @Override
    public void finish() {
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the result screen, RESULT_OK or RESULT_FIRST_USER is passed up to the caller and
        // this screen closes. Any other code keeps it open.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } else if (requestCode == 1004) {
            // A RESULT_OK from the picker carries the chosen file in the imagePath extra, added as
            // an image sticker.
            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("imagePath");
                stickFrame.addImageSticker(this, imagePath);
            }
        }
    }

    /**
     * Order matters here: videoBean must be read and resIds filled before initViews, which uses
     * both. The decoded frame is recycled right away because only its size is kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_addlogo);
        videoBean = getIntent().getParcelableExtra("videoBean");
        Bitmap bitmapFrame = extractVideoFrame(videoBean.getPath());
        videoWidth = bitmapFrame.getWidth();
        videoHeight = bitmapFrame.getHeight();
        bitmapFrame.recycle();
        //模板资源
        resIds.add(R.drawable.ic_sy1);
        resIds.add(R.drawable.ic_sy2);
        resIds.add(R.drawable.ic_sy3);
        resIds.add(R.drawable.ic_sy4);

        initViews();
        // Confirmed text is applied only when it is non-empty and the current sticker is a
        // TextSticker; the lock toggle leaves the frame unlocked.
        textInputDialog = new InputTextDialog(this, R.style.edit_dialog,
                new InputTextDialog.InputCallback() {
                    @Override
                    public void onTextConfirmed(String text) {
                        if (!"".equals(text)) {
                            Sticker currentSticker = stickFrame.getCurrentSticker();
                            if (currentSticker instanceof TextSticker) {
                                TextSticker textSticker = (TextSticker) currentSticker;
                                textSticker.setText(text);
                                textSticker.resizeText();
                                stickFrame.setLocked(true);
                                stickFrame.setLocked(false);
                            }
                        }
                    }
                });
        // The text dialog's window loses its padding and fills the screen.
        Window dialogWindow = textInputDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Falls back to the app's internal files directory if the external storage path throws.
        try {
            saveDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            saveDir = getFilesDir().getPath();
        }
        // Output goes to <root>/<app name>/video, created when it does not exist.
        saveDir = saveDir + "/" + getString(R.string.app_name) + "/video";
        if (!FileUtils.pathExistsSafely(saveDir)) {
            FileUtils.ensureDir(saveDir);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless background playback is enabled, the player is stopped and fully released;
        // otherwise it moves to the background.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        } else {
            videoView.enterBackground();
        }
        // Ends the native profiling started in initViews.
        IjkMediaPlayer.native_profileEnd();
        stopProgressTimer();
        // Cancelling a showing dialog fires its cancel listener, which stops FFmpeg.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries the OpenCV library bundled in the app first; if it is missing, loading goes
        // through the OpenCV Manager asynchronously. Either path reports to openCvLoaderCallback.
        if (!OpenCVLoader.initDebug()) {
            Log.d("ImageDelogo", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.2.0", VideoAddlogoActivity.this, openCvLoaderCallback);
        } else {
            Log.d("ImageDelogo", "OpenCV library found inside package. Using it!");
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // When not playing, the URI is set again and the timer stopped; onPrepared then restarts
        // playback and the timer.
        if (!videoView.isPlaying() && videoBean != null) {
            videoView.setRender(2);
            stopProgressTimer();
            videoView.setVideoURI(UriHelper.getVideoUri(this, videoBean.getVideoId()));
        }

    }

    @Override
    protected void onStop() {
        // Playback and the timer stop whenever the screen is no longer visible.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    /**
     * Receives the OpenCV load status requested in onResume.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // Success needs no action. Other statuses go to the base class handling.
                case LoaderCallbackInterface.SUCCESS:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
}
