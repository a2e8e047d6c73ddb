/*
 * Plays one video source through an IjkMediaPlayer inside a black FrameLayout and relays the
 * player's callbacks to listeners set by the screen. setVideoPath or setVideoURI releases any
 * current player, creates a fresh one with internal listeners and starts asynchronous preparation.
 * Once it is prepared, the video size is stored and the size listener gets the fitted display
 * rectangle, again on every later view resize. Playback calls are ignored while no player exists,
 * and release or stopPlayback drops the player.
 */
package com.melranex.removemark.ijkplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view of the screens: owns one IjkMediaPlayer at a time and forwards its callbacks. The view
 * is black; the size listener gets the rectangle the video takes inside it with its aspect kept.
 */
public class IjkVideoView extends FrameLayout {
    // the timer threads of the screens read the player, so the field is volatile
    private volatile IjkMediaPlayer mMediaPlayer;
    /**
     * Set in the prepared callback and cleared by release; notifyVideoSize reports nothing while
     * it is false.
     */
    private boolean mPrepared;
    /**
     * Dimensions from the last prepared player; release keeps them, so getmVideoWidth and
     * getmVideoHeight still return them afterwards.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * The internal player listeners read these fields when each event fires, so a listener set
     * after openVideo still takes effect for the current player.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnVideoSizeListener mVideoSizeListener;

    public interface OnVideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    // 只有一种渲染方式，不需要设置
    public void setRender(int render) {
    }

    public void setVideoURI(Uri uri) {
        String path = null;
        if (uri != null) {
            // A content uri is resolved to a file path through the media store DATA column. If the
            // query gives no cursor or no row, path stays null and openVideo still runs with it.
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            } else if ("file".equals(uri.getScheme())) {
                // A file uri is reduced to its path. Any other scheme, such as http, passes the
                // whole uri string to the player.
                path = uri.getPath();
            } else {
                path = uri.toString();
            }
        }
        openVideo(path);
    }

    public void setVideoPath(String path) {
        openVideo(path);
    }

    private void openVideo(String path) {
        // Releasing first means at most one player is held at a time.
        release(false);
        final IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The size is stored before the screen's listener runs, so the size getters
                // already answer inside onPrepared; the size report comes after it.
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                notifyVideoSize();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Gives false when no listener is set, so the error counts as unhandled for the
                // player.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setDataSource(path);
        // The player is stored before prepareAsync so that start, seekTo and the timer threads can
        // reach it while it prepares.
        mMediaPlayer = player;
        player.prepareAsync();
    }

    // Fits the video inside the view keeping its aspect; waits for onSizeChanged if not laid out.
    private void notifyVideoSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (!mPrepared || mVideoSizeListener == null || mVideoWidth <= 0 || mVideoHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width;
        int height;
        // Compares aspect ratios by cross-multiplying in long so the products cannot overflow int.
        // A 1920x1080 video in a 1080x1920 view gives 3686400 > 1166400, so the video is the wider
        // shape: it fills the width and gets height 1080*1080/1920 = 607 after integer division.
        if ((long) mVideoWidth * viewHeight > (long) viewWidth * mVideoHeight) {
            width = viewWidth;
            height = (int) ((long) viewWidth * mVideoHeight / mVideoWidth);
        } else {
            height = viewHeight;
            width = (int) ((long) viewHeight * mVideoWidth / mVideoHeight);
        }
        mVideoSizeListener.onVideoSizeChanged(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-runs the fit on every resize, so the listener gets a new rectangle whenever the
        // view's size changes.
        notifyVideoSize();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setIjkVideoSizeListener(OnVideoSizeListener listener) {
        mVideoSizeListener = listener;
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        // Reads the volatile field once, so the null check and the call see the same player.
        IjkMediaPlayer player = mMediaPlayer;
        return player != null && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        IjkMediaPlayer player = mMediaPlayer;
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void stopPlayback() {
        release(true);
    }

    /**
     * Releases the native player and forgets it; with no player, only the prepared flag is
     * cleared.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Clearing this means a resize before the next prepare reports no size for a player that
        // is gone.
        mPrepared = false;
    }

    // 不支持后台播放，以下两个方法不做事
    public void stopBackgroundPlay() {
    }

    public void enterBackground() {
    }

    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }
}
