/*
 * Plays back a just-saved video and offers ways to share it or leave the screen. The path comes
 * from the "videoPath" intent extra. It is handed to the media scanner and played in an IJK video
 * view. Once the player is prepared, the seek bar's maximum becomes the duration, and playback
 * starts along with a one-second timer that copies the playback position into the seek bar and the
 * start-time label. The isSeeking flag is shared between the seek bar listener and the timer task,
 * so ticks are skipped while the user drags. The share buttons show a one-time rating prompt
 * before handing the path to ShareHelper. The finish and stop paths cancel the timer and pause
 * playback.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.util.Preferences;
import com.lafonapps.common.rate.RateManager;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.ShareHelper;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoCompletion extends BaseActivity {

    private ImageView playButton;
    private TextView startTimeText;
    private SeekBar progressBar;
    private TextView endTimeText;
    private String filePath;
    private IjkVideoView videoView;
    /**
     * Written on the UI thread by start/stopProgressUpdates and read by the timer thread's
     * pause-wait loop; volatile lets that loop see the null set by stopProgressUpdates and exit.
     */
    private volatile Timer progressTimer;
    /**
     * True only between touch start and touch stop on the seek bar, so timer ticks don't overwrite
     * the thumb while the user is dragging it.
     */
    private boolean isSeeking = false;
    private RelativeLayout bannerAdLayout;

    /**
     * Asks the media scanner to index the saved file; the completion callback only logs the
     * scanned path and its content URI.
     */
    private void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    private void initViews() {
        bannerAdLayout = findViewById(R.id.bannerAdLayout);

        // The path is read once here and reused for scanning, playback and every share button.
        filePath = getIntent().getStringExtra("videoPath");
        scanMediaFile(filePath);

        videoView = findViewById(R.id.ijkVideoView);
        playButton = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);

        progressBar = findViewById(R.id.playSeekBar);
        progressBar.setThumbOffset(0);

        endTimeText = findViewById(R.id.endTimeText);

        // 启用IJK播放器
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // 设置视频路径和事件
        videoView.setVideoPath(filePath);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Duration and positions are in milliseconds and the seek bar uses the same units,
                // so a 90000 ms video gives max 90000, and dragging to 45000 seeks to the 45 s
                // mark.
                endTimeText.setText(TimeFormatter.formatDuration(iMediaPlayer.getDuration()));
                progressBar.setMax((int)iMediaPlayer.getDuration());
                videoView.start();
                startProgressUpdates();
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Any playback error closes the screen through the overridden finish; returning
                // true reports the error as handled.
                finish();
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Snapping the bar and label to the full duration covers the gap left by the last
                // timer tick, which can lag the end by up to a second.
                stopProgressUpdates();
                playButton.setImageResource(R.drawable.ic_video_play);
                progressBar.setProgress(progressBar.getMax());
                startTimeText.setText(TimeFormatter.formatDuration(progressBar.getMax()));
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the timer's programmatic setProgress arrives with fromUser
                // false, so it never triggers a seek.
                if(fromUser) {
                    startTimeText.setText(TimeFormatter.formatDuration(progress));
                    videoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also stops the timer, and resuming restarts it, so ticks run only while
                // the button shows the pause icon.
                if(videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_video_play);
                    videoView.pause();
                    stopProgressUpdates();
                }else{
                    playButton.setImageResource(R.drawable.ic_video_pause);
                    videoView.start();
                    startProgressUpdates();
                }
            }
        });

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // All four share buttons run the same rating check; the flag is stored before prompting,
        // so the prompt appears once even if it is dismissed.
        findViewById(R.id.iconWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 系统评分提示，只提示一次
                if(!(boolean) Preferences.getInstance().get("isScore", false)) {
                    Preferences.getInstance().put("isScore", true);
                    RateManager.INSTANCE.promptRate(VideoCompletion.this);
                }

                // The share runs only if the target app's package is installed; otherwise a toast
                // is shown. The moments button below does no such check.
                if(SettingActivity.isAppInstalled(VideoCompletion.this, "com.tencent.mm")) {
                    ShareHelper.shareToWechat(VideoCompletion.this, filePath);
                }else{
                    Toast.makeText(VideoCompletion.this, FileUtils.getAppString(R.string.machine_does), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.iconCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 系统评分提示，只提示一次
                if(!(boolean) Preferences.getInstance().get("isScore", false)) {
                    Preferences.getInstance().put("isScore", true);
                    RateManager.INSTANCE.promptRate(VideoCompletion.this);
                }

                ShareHelper.shareToMoments(VideoCompletion.this, filePath);
            }
        });

        findViewById(R.id.iconQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 系统评分提示，只提示一次
                if(!(boolean) Preferences.getInstance().get("isScore", false)) {
                    Preferences.getInstance().put("isScore", true);
                    RateManager.INSTANCE.promptRate(VideoCompletion.this);
                }

                if(SettingActivity.isAppInstalled(VideoCompletion.this, "com.tencent.mobileqq")) {
                    ShareHelper.shareToQQ(VideoCompletion.this, filePath);
                }else{
                    Toast.makeText(VideoCompletion.this, FileUtils.getAppString(R.string.application_is_not), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.iconWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 系统评分提示，只提示一次
                if(!(boolean) Preferences.getInstance().get("isScore", false)) {
                    Preferences.getInstance().put("isScore", true);
                    RateManager.INSTANCE.promptRate(VideoCompletion.this);
                }

                if(SettingActivity.isAppInstalled(VideoCompletion.this, "com.sina.weibo")) {
                    ShareHelper.shareToWeibo(VideoCompletion.this, filePath);
                }else{
                    Toast.makeText(VideoCompletion.this, FileUtils.getAppString(R.string.microblog_application_installed), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.goHomeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller tells "go home" (RESULT_OK) from "open my files" (RESULT_FIRST_USER)
                // by this code.
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.goMyFileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

    private void startProgressUpdates() {
        // Cancelling any existing timer first keeps at most one timer alive, even though both
        // onPrepared and the play button call this method.
        stopProgressUpdates();

        progressTimer = new Timer();
        // A delay of 0 and a period of 1000 ms give the first tick immediately, then one every
        // second.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!isSeeking) {
                    progressBar.setProgress(videoView.getCurrentPosition());
                    // The label text is posted to the UI thread because the task runs on the
                    // Timer's own thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(startTimeText != null) {
                                startTimeText.setText(TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                            }
                        }
                    });

                    // 暂停期间阻塞计时线程，直到继续播放或计时器停止
                    while(!videoView.isPlaying() && progressTimer != null) {
                        try {
                            Log.i("ConversionActivity", "sleep(1000)...");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    private void stopProgressUpdates()
    {
        // The null check makes repeated calls harmless. Setting the field to null both marks that
        // no timer exists and releases the wait loop in the running task.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        // Returns null until initViews has run, which is why onCreate loads the banner only
        // afterwards.
        return bannerAdLayout;
    }

    @Override
    public void finish() {
        // Every exit path (back, error, result buttons, request 1000) goes through here, so the
        // timer is always stopped and playback paused before closing.
        stopProgressUpdates();
        if(videoView!= null && videoView.isPlaying()) {
            videoView.pause();
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1000, whatever its resultCode, closes this screen with
        // RESULT_OK, the same outcome as the go-home button.
        if(requestCode == 1000) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and loadBannerAd needs the
        // container that initViews assigns.
        setContentView(R.layout.activity_video_completion);
        initViews();
        Toast.makeText(this, FileUtils.getAppString(R.string.Save_successfully), Toast.LENGTH_SHORT).show();
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With background play enabled, the player is handed off rather than released; otherwise
        // it is stopped, released and background play is ended.
        if(videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        }else{
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();
        stopProgressUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // onResume does not restart playback, so after returning, the user resumes with the play
        // button, which also restarts the timer.
        stopProgressUpdates();
        if(videoView!= null && videoView.isPlaying()) {
            videoView.pause();
        }

        super.onStop();
    }
}
