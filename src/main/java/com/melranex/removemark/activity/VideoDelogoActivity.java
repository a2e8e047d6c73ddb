/*
 * Plays a chosen video and makes an edited copy in one of two ways. One way runs an FFmpeg delogo
 * filter over the rectangle drawn in the crop view. The other overlays a blurred capture of the
 * sticker frame onto the video. onCreate reads the passed video, records its first-frame size,
 * wires the player and controls, and prepares the output folder; the player's size callback then
 * sets displayWidth/displayHeight, which both encoders use to map view coordinates to video
 * pixels. The crop view's visibility is the shared mode flag: the edit icon shows it and pickImage
 * hides it. A finished encode is scanned into the media store and handed to the completion screen,
 * whose result this screen passes back to its own caller.
 */
package com.melranex.removemark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.melranex.removemark.dialog.ProgressDialog;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.view.CropView;
import com.melranex.removemark.view.StickFrame;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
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

/**
 * 去除水印
 */
public class VideoDelogoActivity extends BaseActivity {

    /**
     * Video passed in under the "videoBean" extra. Its path feeds FFmpeg and the frame extractor,
     * and its id builds the playback URI.
     */
    private VideoInfo videoBean;
    /**
     * Folder for encoded output, built in onCreate under external storage, or under the app files
     * folder if that lookup throws.
     */
    private String outputDir;
    private IjkVideoView videoView;
    private ImageView playImage, resetImage;
    private TextView startTimeText;
    private SeekBar playSeekBar;
    private TextView endTimeText;
    /**
     * True while the user drags the seek bar, so the progress timer leaves the bar alone.
     */
    private boolean seeking = false;
    /**
     * Shared by both encoders and built on first use only, so its title and cancel callback come
     * from whichever encoder ran first; later runs only reset its max and cancel reason.
     */
    private ProgressDialog progressDialog;
    /**
     * Ticks once a second while playing; stopProgressTimer cancels it and sets it to null.
     */
    private Timer progressTimer;
    private RelativeLayout bannerLayout;
    private CropView cropView;
    private StickFrame stickFrame;
    /**
     * Both stay 0 if no frame could be read; they are only compared with each other to pick a
     * branch in the size listener.
     */
    private int videoWidth, videoHeight;//视频首帧的长宽
    /**
     * Stay 0 until the size listener runs; the crop mapping and the sticker capture size both read
     * them.
     */
    private int displayWidth = 0, displayHeight = 0;//按方向调整后的视频长宽
    private ImageView editIcon, frameIcon;//编辑、加水印按钮
    private boolean frameReady = false;
    /**
     * Path of the latest blurred capture, set on each overlay run and passed to FFmpeg as the
     * second input.
     */
    private String stickerPath;

    /**
     * On SUCCESS nothing more is done; any other status goes to the base class handling.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    /**
     * 获取显示的图像
     */
    private Bitmap captureViewBitmap(View view, int width, int height) {
        // Returns null when there is no target size or the view gives no drawing cache.
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        // Dropping any old cache before enabling makes getDrawingCache render the view as it looks
        // now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            return null;
        }
        // Scale factors that resize the drawing cache to the target size; the 0.1 factors cancel
        // out. Example: a 540x960 cache and a 1080x1920 target give 2.0 on both axes. The callers
        // pass displayWidth/displayHeight, which stay 0 until the video size listener has run; a
        // zero size gets no capture.
        float scaleWidth = width * 0.1f / (cache.getWidth() * 0.1f);
        float scaleHeight = height * 0.1f / (cache.getHeight() * 0.1f);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap with the matrix gives a new bitmap scaled to the target size, filtered
        // because the last argument is true.
        cache = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true);
        // Caching is switched off again so the view does not keep a cache after the capture.
        view.setDrawingCacheEnabled(false);
        return cache;
    }

    /**
     * Reads one frame with getFrameAtTime and no time argument. If the retriever throws, it falls
     * back to a micro-kind thumbnail, which may be null; onCreate uses only the width and height.
     */
    private Bitmap extractVideoFrame(String videoPath) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    /**
     * 用OpenCV处理并保存图片
     */
    private boolean saveBlurredImage(Bitmap image, String path) {
        // Returns false for a missing or recycled bitmap, otherwise whatever imwrite returns.
        if (image == null || image.isRecycled()) {
            return false;
        }
        Mat in = new Mat();
        Mat out = new Mat();
        Utils.bitmapToMat(image, in);
        // medianBlur needs an odd aperture; 5 replaces each pixel by the median of its 5x5
        // neighbourhood.
        int blurSize = 5;
        Imgproc.medianBlur(in, out, blurSize);
        // bitmapToMat gives RGBA order while imwrite writes BGRA, so the channels are swapped to
        // keep the colours right in the saved PNG; the alpha channel is kept.
        Imgproc.cvtColor(out, out, Imgproc.COLOR_RGBA2BGRA);
        boolean ret = Imgcodecs.imwrite(path, out);
        // Native Mat memory is freed here explicitly rather than left to garbage collection.
        in.release();
        out.release();
        return ret;
    }

    /**
     * 用ffmpeg生成视频
     */
    private void runDelogo(String filename) {
        // Its cancel callback receives the cancel reason, which is the output path, deletes that
        // file and stops the running FFmpeg job.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, FileUtils.getAppString(R.string.going_to_watermark), FileUtils.getAppString(R.string.Please_be_patient), R.style.progress_dialog, 100, new ProgressDialog.CancelCallback() {
                @Override
                public void onCancel(String reason) {
                    FileUtils.deleteFile(reason);
                    RxFFmpegInvoke.getInstance().exit();
                }
            });
        } else {
            progressDialog.setMax(100);
        }
        // The reason set here is what a cancel receives, so cancelling deletes this run's output
        // file.
        progressDialog.setCancelReason(filename);
        progressDialog.show();
        //获取编辑框的大小、位置
        RectF rectF = cropView.getmFrameRectF();
        // Converts crop-view coordinates to video pixels by the ratio of display size to view
        // size; the 0.1 factors cancel out. Example: left 100 in a 540-wide view over a 1080-wide
        // video gives x = 200.
        float delogoX = (float) (rectF.left * displayWidth * 0.1 / (cropView.viewWidth * 0.1));
        // A left or top at 0 or less becomes 1, keeping the box one pixel in from the frame edge.
        if (delogoX <= 0) {
            delogoX = 1;
        }
        float delogoY = (float) (rectF.top * displayHeight * 0.1 / (cropView.viewHeight * 0.1));
        if (delogoY <= 0) {
            delogoY = 1;
        }
        float delogoW = (float) (rectF.width() * displayWidth * 0.1 / (cropView.viewWidth * 0.1));
        // If the box reaches the right edge, the width is cut so the box ends one pixel inside.
        // Example: display width 1080, x 900 and w 200 give 1100 >= 1080, so w becomes 179.
        delogoW = delogoX + delogoW >= displayWidth ? (displayWidth - delogoX - 1) : delogoW;
        float delogoH = (float) (rectF.height() * displayHeight * 0.1 / (cropView.viewHeight * 0.1));
        // Same clamp on the vertical axis, measured against displayHeight.
        delogoH = delogoY + delogoH >= displayHeight ? (displayHeight - delogoY - 1) : delogoH;
        // -y overwrites any file already at the output path; the numbers are embedded as Java
        // prints floats, e.g. x=200.0.
        String[] commands = new String[]{"-y", "-i", videoBean.getPath(), "-vf",
                "delogo=" + "x=" + delogoX + ":y=" + delogoY + ":w=" + delogoW + ":h=" + delogoH, filename};
        // Subscribing starts the job, and the method returns at once; the callbacks below report
        // progress and the outcome.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        //添加到列表
                        scanMediaFile(filename);
                        // The file is scanned first so it shows in media apps, then the completion
                        // screen opens with request code 1003, whose result onActivityResult
                        // forwards.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        //进到合成页面
                        Intent intent = new Intent(VideoDelogoActivity.this, VideoCompletion.class);
                        intent.putExtra("videoPath", filename);
                        startActivityForResult(intent, 1003);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled job leaves a partial file, which is removed.
                        FileUtils.deleteFile(filename);
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the dialog closes, a toast reports it, and the partial output
                        // is deleted.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.v("=====ffmpeg:", "onFailure" + message);
                        Toast.makeText(VideoDelogoActivity.this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                        FileUtils.deleteFile(filename);
                    }
                });
    }

    /**
     * ffmpeg添加水印
     */
    private void runStickerOverlay(String filename) {
        // Locks the sticker frame while its capture is encoded. Every way out below unlocks it.
        if (!stickFrame.isLocked()) {
            stickFrame.setLocked(true);
        }
        //删除已有裁剪过的图片
        String cropedPath = getExternalCacheDir().getPath() + File.separator + "sticker";
        if (FileUtils.dirExists(cropedPath)) {
            FileUtils.deleteRecursively(cropedPath);
        }
        //确保有文件夹保存裁剪过的图片
        cropedPath = getExternalCacheDir().getPath() + File.separator + "sticker" + "/";
        // If the folder can't be made, the frame is unlocked and nothing is encoded or shown.
        if (!FileUtils.makeDirs(cropedPath)) {
            stickFrame.setLocked(false);
            return;
        }
        //裁剪背景贴纸
        cropedPath = cropedPath + System.currentTimeMillis() + ".png";
        stickerPath = cropedPath;
        // Captures the sticker frame at the video's display size so an overlay at 0:0 lines up
        // with the video. While that size is still 0 the capture is null, and saveBlurredImage
        // then returns false.
        Bitmap croped = captureViewBitmap(stickFrame, displayWidth, displayHeight);
        boolean ret = saveBlurredImage(croped, cropedPath);
        if (!ret) {
            stickFrame.setLocked(false);
            return;
        }
        // Besides deleting the output and stopping FFmpeg, this dialog's cancel callback also
        // unlocks the frame.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, FileUtils.getAppString(R.string.Watermarking), FileUtils.getAppString(R.string.Please_be_patient), R.style.progress_dialog, 100, new ProgressDialog.CancelCallback() {
                @Override
                public void onCancel(String reason) {
                    FileUtils.deleteFile(reason);
                    stickFrame.setLocked(false);
                    RxFFmpegInvoke.getInstance().exit();
                }
            });
        } else {
            progressDialog.setMax(100);
        }
        progressDialog.setCancelReason(filename);
        // A dialog-level cancel listener unlocks the frame as well, whichever cancel callback the
        // reused dialog carries.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (stickFrame.isLocked()) {
                    stickFrame.setLocked(false);
                }
            }
        });
        progressDialog.show();
        // Input 0 is the video and input 1 the blurred PNG; the filter graph overlays the image at
        // the top-left corner. The superfast preset favours encode speed over file size.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoBean.getPath(), "-i", stickerPath, "-filter_complex",
                "[0:v]scale=iw:ih[outv0];[1:0]scale=0.0:0.0[outv1];[outv0][outv1]overlay=0:0", "-preset", "superfast", filename};
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        //添加到列表
                        scanMediaFile(filename);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        stickFrame.setLocked(false);
                        //进到合成页面
                        Intent intent = new Intent(VideoDelogoActivity.this, VideoCompletion.class);
                        intent.putExtra("videoPath", filename);
                        startActivityForResult(intent, 1003);
                        //删除已有裁剪过的图片
                        String stickerRoot = getExternalCacheDir().getPath() + File.separator + "sticker";
                        if (FileUtils.dirExists(stickerRoot)) {
                            FileUtils.deleteRecursively(stickerRoot);
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.v("======progress=", "" + progress);
                        // The dialog was built with max 100, so progress is set straight from the
                        // reported value.
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // Failure closes the dialog, removes the partial output, unlocks the frame
                        // and clears the captures, so another attempt starts clean.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.v("=====ffmpeg:", "onFailure" + message);
                        Toast.makeText(VideoDelogoActivity.this, FileUtils.getAppString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                        FileUtils.deleteFile(filename);
                        stickFrame.setLocked(false);
                        //删除已有裁剪过的图片
                        String stickerRoot = getExternalCacheDir().getPath() + File.separator + "sticker";
                        if (FileUtils.dirExists(stickerRoot)) {
                            FileUtils.deleteRecursively(stickerRoot);
                        }
                    }
                });
    }

    private void scanMediaFile(String path) {
        // Asks the media scanner to index the new file; the callback only logs the path and
        // resulting URI.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * Must run after videoBean is set, since it builds the player's URI from the video id.
     */
    private void initViews() {
        bannerLayout = findViewById(R.id.bannerAdLayout);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoView = findViewById(R.id.ijkVideoView);
        resetImage = findViewById(R.id.resetImage);
        playImage = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);
        // Native player libraries are loaded before the video view gets its URI.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView.setVideoURI(UriHelper.getVideoUri(this, videoBean.getVideoId()));
        cropView = findViewById(R.id.cropImage);
        stickFrame = findViewById(R.id.stickFrame);
        // Once prepared, the duration sets the end label and the seek bar max, in the same units
        // as getCurrentPosition and seekTo; then playback and the timer start.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                endTimeText.setText(TimeFormatter.formatDuration(iMediaPlayer.getDuration()));
                playSeekBar.setMax((int) iMediaPlayer.getDuration());
                playImage.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                startProgressTimer();
            }
        });
        videoView.setIjkVideoSizeListener(new IjkVideoView.OnVideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Sizes the crop and sticker overlays and sets the display size. When the first
                // frame's shape (landscape if videoWidth > videoHeight) differs from the
                // callback's shape, width and height are swapped. Example: first frame 1920x1080
                // with a callback of 1080x1920 gives overlays 1920x1080. Equal sides, including
                // both 0, take the portrait branch.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
                if (videoWidth - videoHeight > 0) {
                    if (width - height > 0) {
                        params.width = width;
                        params.height = height;
                        displayWidth = videoView.getmVideoWidth();
                        displayHeight = videoView.getmVideoHeight();
                    } else {
                        params.width = height;
                        params.height = width;
                        displayWidth = videoView.getmVideoHeight();
                        displayHeight = videoView.getmVideoWidth();
                    }
                } else {
                    if (width - height > 0) {
                        params.width = height;
                        params.height = width;
                        displayWidth = videoView.getmVideoHeight();
                        displayHeight = videoView.getmVideoWidth();
                    } else {
                        params.width = width;
                        params.height = height;
                        displayWidth = videoView.getmVideoWidth();
                        displayHeight = videoView.getmVideoHeight();
                    }
                }
                // Both overlays get the same params so crop coordinates and sticker captures share
                // one coordinate space.
                cropView.setLayoutParams(params);
                stickFrame.setLayoutParams(params);
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only logs the view size; returning false leaves the info unhandled.
                Log.v("=======videoSize:", videoView.getWidth() + "=====heigth:" + videoView.getHeight());
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Any player error closes the screen; returning true marks the error as handled.
                finish();
                return true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                playImage.setImageResource(R.drawable.ic_video_play);
                stopProgressTimer();
                // The bar and label jump to the end because the stopped timer may not have shown
                // the final position.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeFormatter.formatDuration(playSeekBar.getMax()));
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the label here; the timer writes the label itself
                    // during playback.
                    startTimeText.setText(TimeFormatter.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Seeking happens once, on release, rather than at every drag step.
                videoView.seekTo(seekBar.getProgress());
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("=======videoSize:", videoView.getWidth() + "=====heigth:" + videoView.getHeight());
                // Toggles playback; the icon shows the action the next tap will take, and the
                // timer runs only while playing.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.ic_video_play);
                    stopProgressTimer();
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.ic_video_pause);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });
        findViewById(R.id.startVideoDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused first so the video stays still while encoding starts.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        playImage.setImageResource(R.drawable.ic_video_play);
                        stopProgressTimer();
                        videoView.pause();
                    }
                }
                // Output name is the current time in milliseconds, e.g. .../video/<millis>.mp4.
                String filename = outputDir + "/" + System.currentTimeMillis() + ".mp4";
                // A visible crop view means delogo mode. pickImage hides it, which switches to
                // sticker mode.
                if (cropView.getVisibility() == View.VISIBLE) {
                    runDelogo(filename);
                } else {
                    runStickerOverlay(filename);
                }
            }
        });
        editIcon = findViewById(R.id.iconEdit);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //改成编辑状态
                if (cropView.getVisibility() == View.GONE) {
                    // Entering edit mode hides the reset button and the sticker frame; the crop
                    // view's visibility is what later selects delogo.
                    resetImage.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    stickFrame.setVisibility(View.GONE);
                    editIcon.setImageResource(R.drawable.ic_edit_frame_pressed);
                }
            }
        });
        frameIcon = findViewById(R.id.iconFrame);
        frameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //改变编辑图标
                if (cropView.getVisibility() == View.VISIBLE) {
                    // Leaving edit mode only resets the edit icon here; pickImage does the view
                    // switch.
                    editIcon.setImageResource(R.drawable.ic_edit_frame);
                }
                //选择背景
                pickImage();
            }
        });
        resetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; the sticker frame is reset only on the positive button.
                new MaterialDialog.Builder(VideoDelogoActivity.this)
                        .title(FileUtils.getAppString(R.string.tip))
                        .content(FileUtils.getAppString(R.string.determine_the))
                        .positiveText(FileUtils.getAppString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                stickFrame.reset();
                            }
                        })
                        .negativeText(FileUtils.getAppString(R.string.cancel))
                        .show();
            }
        });
    }

    /**
     * 选取背景图片
     */
    private void pickImage() {
        // Switches to sticker mode before the picker opens, so the mode changes even if the user
        // backs out. The chosen path arrives in onActivityResult under request code 1004.
        resetImage.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        stickFrame.setVisibility(View.VISIBLE);
        ImageSelectorBuilder.getInstance().newBuilder()
                        //是否显示摄像头
                        .setShowCamera(false)
                        //设置选择模式
                        .setSelectMode(ImageSelectorBuilder.ImageSelectorMode.VideoDelogo)
                        //开始选择
                        .start(this, 1004);
    }

    /**
     * 开启时间定时器，拖动进度条时不更新进度
     */
    private void startProgressTimer() {
        // Stopping any existing timer first keeps a single timer running.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skipped while dragging so the timer doesn't move the thumb under the user's
                // finger.
                if (!seeking) {
                    playSeekBar.setProgress(videoView.getCurrentPosition());
                    // The label is a view update, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (startTimeText != null) {
                                startTimeText.setText(TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                                Log.v("========time:", TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * 停止水印播放器的定时器
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            // purge drops cancelled tasks from the queue; nulling the field lets the next start
            // create a fresh timer.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        // Gives the base activity the layout it uses to hold a banner view.
        return bannerLayout;
    }

    @Override
    public void finish() {
        // The timer stops and playback pauses before the screen closes.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the completion screen: an OK or first-user result closes this screen and passes
        // the same code up; any other result keeps it open.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_FIRST_USER) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } else if (requestCode == 1004) {
            // 1004 is the image picker; the chosen image path loads into the sticker frame. A
            // cancelled pick leaves sticker mode on with nothing loaded.
            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("imagePath");
                stickFrame.loadImage(this, imagePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_delogo);
        // The video extra must be present; extractVideoFrame and initViews both read it.
        videoBean = getIntent().getParcelableExtra("videoBean");
        // Only the frame size is kept, as the orientation reference for the size listener.
        Bitmap bitmap = extractVideoFrame(videoBean.getPath());
        if (bitmap != null) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();
        }
        initViews();
        String sdPath = null;
        try {
            // If reading external storage throws, output goes under the app's private files folder
            // instead.
            sdPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            sdPath = getFilesDir().getPath();
        }
        outputDir = sdPath + "/" + getString(R.string.app_name) + "/video";
        // The folder is created only when missing, before any encode can write to it.
        if (!FileUtils.pathExistsSafely(outputDir)) {
            FileUtils.ensureDir(outputDir);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless background play is on, the player is stopped and released; otherwise it is moved
        // to the background.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        } else {
            videoView.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
        stopProgressTimer();
        // A dialog still showing is cancelled, which fires its cancel listener.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //OpenCV环境
        if (!OpenCVLoader.initDebug()) {
            Log.d("ImageDelogo", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            //内部没找到opencv的包，使用OpenCV Manager初始化
            OpenCVLoader.initAsync("3.2.0", this, openCvLoaderCallback);
        } else {
            Log.d("ImageDelogo", "OpenCV library found inside package. Using it!");
            //内部找到opencv的包，直接初始化
            openCvLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        // When playback is stopped, the renderer is set and the URI loaded again, so the prepared
        // listener starts playback and the timer again.
        if (!videoView.isPlaying()) {
            if (videoBean != null) {
                videoView.setRender(2);
                stopProgressTimer();
                videoView.setVideoURI(UriHelper.getVideoUri(this, videoBean.getVideoId()));
            }
        }
    }

    @Override
    protected void onStop() {
        // The timer stops and playback pauses while the screen is hidden; onResume reloads the
        // video.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }
}
