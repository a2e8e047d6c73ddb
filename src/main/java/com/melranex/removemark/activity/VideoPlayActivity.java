/*
 * Plays one video, passed in the intent extra "videoBean", in an IjkVideoView, with an overlay of
 * controls, a share button and a seek bar. onCreate reads the VideoInfo, then initViews wires the
 * player and view listeners, then a five-second CountDownTimer hides the controls. Once the player
 * is prepared it starts playback and a once-per-second Timer that copies the playback position
 * into the seek bar and the elapsed-time label. Pausing, completion, finish and onStop all cancel
 * that Timer, and the seeking flag stops it from moving the seek bar while the user drags.
 */
package com.melranex.removemark.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hjg.wtjs.R;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.ShareHelper;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayActivity extends AppCompatActivity {

    private IjkVideoView videoView;
    private ImageView playButton;
    private ImageView shareButton;
    private TextView startTimeText;
    private SeekBar seekBar;
    private TextView endTimeText;
    private TextView videoNameText;
    private RelativeLayout controllerLayout;
    private VideoInfo videoInfo;
    /**
     * Hides the controller when it runs out; countingDown is true while it runs, so a tap or
     * configuration change does not restart a countdown already in progress.
     */
    private CountDownTimer hideTimer;
    /**
     * Written on the UI thread and read by the timer thread's wait loop; setting it to null in
     * stopProgressTimer is what ends that loop.
     */
    private volatile Timer progressTimer;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, and the progress task skips its
     * update meanwhile so it does not move the thumb away from the user's finger.
     */
    private boolean seeking = false;
    private boolean countingDown = false;

    /**
     * Needs videoInfo to be set already, because it reads the name and path; onCreate reads the
     * extra before calling this.
     */
    private void initViews() {
        videoView = findViewById(R.id.ijkVideoView);


        // The native player libraries are loaded here, before the video path is set.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        playButton = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        seekBar = findViewById(R.id.playSeekBar);
        seekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);
        videoNameText = findViewById(R.id.videoNameText);
        controllerLayout = findViewById(R.id.videoPlayController);
        videoNameText.setText(videoInfo.getName());

        videoView.setVideoPath(videoInfo.getPath());
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Duration is in milliseconds, and the seek bar max uses the same unit, so
                // progress values are player positions; the long is cast to int.
                endTimeText.setText(TimeFormatter.formatDuration(mp.getDuration()));
                seekBar.setMax((int) mp.getDuration());
                videoView.start();
                startProgressTimer();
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
                stopProgressTimer();
                // The "stop" drawable is the icon shown while not playing, the same one the play
                // button sets on pause; the bar is then pinned to its end.
                playButton.setImageResource(R.drawable.stop);
                seekBar.setProgress(seekBar.getMax());
                startTimeText.setText(TimeFormatter.formatDuration(seekBar.getMax()));
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress task also calls setProgress, and without this
                // check every tick would seek the player to its own position.
                if (fromUser) {
                    startTimeText.setText(TimeFormatter.formatDuration(progress));
                    videoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between pause and play, stopping or restarting the progress timer so it
                // only runs while the video plays.
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.stop);
                    videoView.pause();
                    stopProgressTimer();
                } else {
                    playButton.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.videoPlayLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the player area toggles the controls; showing them starts the hide
                // countdown unless one is already running.
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                } else {
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (!countingDown) {
                        hideTimer.start();
                    }
                }
            }
        });
    }

    private void shareVideo(String path){
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        File file = new File(path);
        builder.setType("*/*")
                .setStream(ShareHelper.getFileUri(this, file))
                .setChooserTitle(FileUtils.getAppString(R.string.Share_to_a_friend))
                .startChooser();
    }

    private void startProgressTimer(){
        // Cancels any earlier timer first, so at most one progress task is scheduled at a time.
        stopProgressTimer();
        progressTimer = new Timer();
        // Runs at once, then every 1000 ms after each run ends; while paused the run blocks in the
        // wait loop below, so no further runs fire until playback resumes or the timer is stopped.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!seeking) {
                    seekBar.setProgress(videoView.getCurrentPosition());
                    // The label is a view, so its update is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != startTimeText) {
                                startTimeText.setText(TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                            }
                        }
                    });
                    // wait here until playback runs again or the timer is stopped
                    while (!videoView.isPlaying() && progressTimer != null) {
                        try {
                            Log.i("ConversionActivity", "sleep(1000)...");
                            // Polls once a second; an interrupt is ignored and the loop just
                            // checks again.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
        }, 0, 1000);
    }

    private void stopProgressTimer(){
        if( null != progressTimer ){
            // cancel drops future runs and purge removes them from the queue; a run already in
            // progress finishes, and the null below lets its wait loop exit.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public void finish() {
        // Stops the progress task and pauses before closing, whether finish comes from the back
        // button, a player error or elsewhere.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When a configuration change is delivered to the activity rather than recreating it, the
        // controls are shown again and the hide countdown is restarted.
        controllerLayout.setVisibility(View.VISIBLE);
        if (!countingDown) {
            hideTimer.start();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Must run before initViews, which reads this object.
        videoInfo = getIntent().getParcelableExtra("videoBean");
        initViews();
        shareButton = findViewById(R.id.shareImage);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(videoInfo.getPath());
            }
        });
        // 5000 ms total with 1000 ms ticks; each tick keeps countingDown true and onFinish clears
        // it before hiding the controls.
        hideTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countingDown = true;
            }

            @Override
            public void onFinish() {
                countingDown = false;
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                }

            }
        };
        // The controls first hide five seconds after the screen opens.
        hideTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With background play off the player is stopped and released; with it on, the view is
        // moved to the background instead.
        if (!videoView.isBackgroundPlayEnabled()){
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }else{
            videoView.enterBackground();
        }
        // Pairs with native_profileBegin in initViews.
        IjkMediaPlayer.native_profileEnd();
        stopProgressTimer();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the progress task and pauses the video.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }
}
