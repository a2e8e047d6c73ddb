// Stand-in for RxFFmpeg: runs the host's /usr/bin/ffmpeg on a background thread and reports to a subscriber.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;        // 正在运行的 ffmpeg
    private Process cancelled;      // exit() 结束的那个进程

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * The library returns an RxJava Flowable here; this stub returns a plain Command, and nothing
     * runs until its subscribe is called.
     */
    public Command runCommandRxJava(String[] cmd) {
        return new Command(cmd);
    }

    /** Stops the running ffmpeg; its subscriber then gets onCancel. */
    public synchronized void exit() {
        if (process != null) {
            cancelled = process;
            process.destroy();
        }
    }

    /** One ffmpeg command; subscribe() starts it. */
    public class Command {
        private final String[] cmd;

        Command(String[] cmd) {
            this.cmd = cmd;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(cmd, subscriber);
                }
            }, "ffmpeg").start();
        }
    }

    private void execute(String[] cmd, final RxFFmpegSubscriber subscriber) {
        // cmd[0] 是 argv[0]（"ffmpeg"），换成本机可执行文件
        String[] argv = Arrays.copyOf(cmd, cmd.length);
        // Unlike the library, which runs its bundled native ffmpeg inside the app process, this
        // stub starts the host's executable as a separate process, so argv[0] is replaced.
        argv[0] = "/usr/bin/ffmpeg";
        String lastLine = "";
        int exitCode;
        Process p = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(argv);
            builder.redirectInput(new File("/dev/null"));
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            synchronized (this) {
                p = builder.start();
                process = p;
            }
            // ffmpeg 的进度行以 \r 结尾，按 \r 或 \n 分行读取 stderr
            Reader reader = new InputStreamReader(p.getErrorStream(), "UTF-8");
            StringBuilder line = new StringBuilder();
            long durationMs = -1;
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                lastLine = text;
                Matcher m = DURATION.matcher(text);
                if (durationMs < 0 && m.find()) {
                    durationMs = toMillis(m);
                    continue;
                }
                m = TIME.matcher(text);
                if (durationMs > 0 && m.find()) {
                    final long timeMs = toMillis(m);
                    final int progress = (int) Math.min(100, timeMs * 100 / durationMs);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onProgress(progress, timeMs);
                        }
                    });
                }
            }
            exitCode = p.waitFor();
        } catch (Exception e) {
            // exit() 销毁进程后读 stderr 也会抛异常，下面按取消处理
            exitCode = -1;
            lastLine = e.toString();
        }
        final boolean wasCancelled;
        synchronized (this) {
            wasCancelled = p != null && cancelled == p;
            if (process == p) {
                process = null;
            }
        }
        final int code = exitCode;
        final String message = lastLine;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wasCancelled) {
                    subscriber.onCancel();
                } else if (code == 0) {
                    subscriber.onFinish();
                } else {
                    subscriber.onError(message);
                }
            }
        });
    }

    private static long toMillis(Matcher m) {
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + Math.round(Double.parseDouble(m.group(3)) * 1000);
    }
}
