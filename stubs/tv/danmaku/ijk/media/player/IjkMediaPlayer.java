// Stand-in for ijkplayer (native player): no decoding. prepareAsync reads the video's size and duration
// with /usr/bin/ffprobe; playback is only a clock (SystemClock.uptimeMillis)
// with completion posted on the main looper.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String FFPROBE = "/usr/bin/ffprobe";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private boolean mPrepared;
    private boolean mReleased;
    private boolean mRenderingStarted;

    private int mVideoWidth;
    private int mVideoHeight;
    private long mDuration;

    // 播放位置：playing 时为 mBasePosition + (now - mStartTime)
    private volatile boolean mPlaying;
    private volatile long mBasePosition;
    private volatile long mStartTime;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mCompletionRunnable = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mBasePosition = mDuration;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Empty here, whereas the library loads its native libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
    }

    @Override
    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = probe();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (ok) {
                            mPrepared = true;
                            if (mOnPreparedListener != null) {
                                mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                            }
                        } else if (mOnErrorListener != null) {
                            mOnErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                        }
                    }
                });
            }
        }).start();
    }

    // Runs ffprobe on the background thread; false when the file is missing or ffprobe fails.
    private boolean probe() {
        if (mPath == null || !new File(mPath).isFile()) {
            return false;
        }
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:format=duration",
                    "-of", "default=noprint_wrappers=1", mPath).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index);
                String value = line.substring(index + 1);
                if ("width".equals(key)) {
                    mVideoWidth = (int) parse(value);
                } else if ("height".equals(key)) {
                    mVideoHeight = (int) parse(value);
                } else if ("duration".equals(key)) {
                    mDuration = (long) (parse(value) * 1000);
                }
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0; // "N/A"
        }
    }

    @Override
    public void start() {
        if (!mPrepared || mReleased || mPlaying) {
            return;
        }
        if (mBasePosition >= mDuration) {
            mBasePosition = 0; // 播放结束后重新开始
        }
        mStartTime = SystemClock.uptimeMillis();
        mPlaying = true;
        mHandler.removeCallbacks(mCompletionRunnable);
        mHandler.postDelayed(mCompletionRunnable, mDuration - mBasePosition);
        // The library reports rendering start from its native side once the first frame is drawn;
        // this stub reports it synchronously on the first start().
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    @Override
    public void pause() {
        if (!mPlaying) {
            return;
        }
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletionRunnable);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared || mReleased) {
            return;
        }
        // The library seeks asynchronously and then reports completion; here the position changes
        // at once, clamped to 0..duration.
        mBasePosition = Math.max(0, Math.min(msec, mDuration));
        if (mPlaying) {
            mStartTime = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletionRunnable);
            mHandler.postDelayed(mCompletionRunnable, mDuration - mBasePosition);
        }
    }

    @Override
    public void release() {
        // Only flags and the pending completion are cleared, while the library also frees its
        // native player.
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacks(mCompletionRunnable);
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mBasePosition;
        }
        return Math.min(mDuration, mBasePosition + SystemClock.uptimeMillis() - mStartTime);
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
