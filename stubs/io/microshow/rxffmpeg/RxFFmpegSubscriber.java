// Stand-in for RxFFmpeg: receives the outcome and progress of one ffmpeg run (on the main thread).
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    /** progress 0-100; progressTime is the processed media time in milliseconds. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
