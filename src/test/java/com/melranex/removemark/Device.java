/*
 * Gives Robolectric tests a working device: mounted external storage with a media-store provider,
 * granted permissions, a launch through the app's launcher entry and splash, replies to permission
 * requests, and real media files. Videos are made by running ffmpeg through exec, then their first
 * frame and duration are read back with ffmpeg and ffprobe and registered with
 * ShadowMediaMetadataRetriever, so app code asking the retriever sees the real file's content.
 * install must run before makeVideo or makePng, which write under the storage root it creates.
 * idleUntil joins the main looper, which advances only when idled, with background threads that
 * run in real time.
 */
package com.melranex.removemark;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.melranex.removemark.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The device parts Robolectric lacks: storage, media store, frames, permissions, ffmpeg checks. */
public class Device {

    public static void grantAll() {
        // The permissions are granted before any check, so the app never asks; tests that skip
        // this, as ImageJobsTest does, must reply through answerPermission instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Mounted external storage and a media store over its files. */
    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root must exist so makeVideo and makePng can create their subfolders with a single
        // mkdirs.
        Environment.getExternalStorageDirectory().mkdirs();
        // "media" is the authority MediaStore content uris use, so app queries and inserts against
        // MediaStore reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Launcher start: the package's MAIN/LAUNCHER activity, set up. */
    @SuppressWarnings("unchecked")
    public static Activity launchSplash() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no MAIN/LAUNCHER activity is declared, which
        // fails on the next line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName yields Class<?>, hence the unchecked cast; the splash class is read from
        // the manifest rather than named here.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(c, launch).setup().get();
    }

    /** Splash, its delay, then the activity it started (MainActivity). */
    public static MainActivity openHome() throws Exception {
        Activity splash = launchSplash();
        // The splash's delayed start runs only when the looper is advanced; two seconds of looper
        // time must cover that delay, or next below is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The started activity is only recorded, not created; building it from the recorded intent
        // gives a MainActivity with that intent's extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Answers the activity's last permission request the way the system does; returns the permission asked. */
    public static String answerPermission(Activity a, int result) {
        // Only the latest request is answered; getLastRequestedPermission gives null if nothing
        // was asked, and this then throws.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // The results array holds one entry, so this fits a request for a single permission, and
        // only the first name is returned.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Goes through Activity's hidden dispatchActivityResult with the
        // "@android:requestPermissions:" prefix, the route the platform uses to turn a permission
        // reply into onRequestPermissionsResult with the original request code.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, req.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                ReflectionHelpers.ClassParameter.from(String.class, "test"));
        return req.requestedPermissions[0];
    }

    /** Runs main-looper work (with short sleeps for background threads) until cond holds. */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // The deadline is wall time, since the work being waited for runs on real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs every main-looper task due now, including callbacks that background threads
            // posted since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // The condition is tested before the deadline, so even a timeout of 0 gets one full
            // try.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            // The pause gives worker threads time to progress between rounds.
            Thread.sleep(50);
        }
    }

    /** Real mp4 (ffmpeg testsrc) under external storage; its first frame and duration go to MediaMetadataRetriever. */
    public static File makeVideo(String relPath, int w, int h, double seconds) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        // The lavfi testsrc source draws a test pattern at the given size and 25 frames per
        // second; -y overwrites an earlier file and yuv420p fixes the pixel format. A nonzero exit
        // fails the test in exec.
        exec("/usr/bin/ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + w + "x" + h + ":rate=25", "-pix_fmt", "yuv420p", f.getPath());
        // createBitmap needs at least w*h colours, which frameRgb gives when ffmpeg kept the
        // requested size.
        Bitmap frame = Bitmap.createBitmap(frameRgb(f, 0), w, h, Bitmap.Config.ARGB_8888);
        // getFrameAtTime() with no argument asks for time -1, so registering -1, 0 and 1 covers
        // that call and the first two microseconds; other times are not registered here.
        for (long t = -1; t <= 1; t++) {
            ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), t, frame);
        }
        // The duration is stored as a millisecond string, as the real retriever reports it: a 2 s
        // clip gives "2000".
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(f)));
        return f;
    }

    public static File makePng(String relPath, int w, int h, int color) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // PNG is lossless and the quality argument is ignored for it, so every pixel decodes back
        // to exactly color.
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Frame at t seconds as opaque colour ints (0xFFRRGGBB), row by row. */
    public static int[] frameRgb(File mp4, double t) throws Exception {
        // -ss before -i seeks the input to t seconds; one frame then goes to stdout as raw rgb24,
        // three bytes per pixel with no header.
        byte[] raw = exec("/usr/bin/ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", mp4.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // A 160x120 frame is 57600 bytes, giving 19200 pixels.
        int[] px = new int[raw.length / 3];
        for (int i = 0; i < px.length; i++) {
            // & 0xFF undoes Java's signed bytes: byte 0xC8 reads as -56 and would otherwise
            // sign-extend over the other channels. Bytes 255, 0, 0 give 0xFFFF0000.
            px[i] = 0xFF000000 | (raw[3 * i] & 0xFF) << 16 | (raw[3 * i + 1] & 0xFF) << 8 | (raw[3 * i + 2] & 0xFF);
        }
        return px;
    }

    public static int pixelOfVideo(File mp4, double t, int x, int y) throws Exception {
        // Rows are width pixels long, so (10, 2) at width 160 is index 330; each call runs ffmpeg
        // once and ffprobe once.
        return frameRgb(mp4, t)[y * (int) probe(mp4, "width") + x];
    }

    /** ffprobe's "width=..", "height=..", "duration=.." lines. */
    public static String probe(File f) throws Exception {
        // default=noprint_wrappers=1 prints bare key=value lines; width and height come from the
        // first video stream, duration from the container.
        return new String(exec("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1", f.getPath()));
    }

    /** One value of probe(f): "width", "height" or "duration" (seconds). */
    public static double probe(File f, String key) throws Exception {
        for (String line : probe(f).split("\n")) {
            // The key is matched with its '=' so a longer key sharing the prefix is not taken:
            // "duration=2.000000" gives 2.0.
            if (line.startsWith(key + "=")) return Double.parseDouble(line.substring(key.length() + 1).trim());
        }
        throw new AssertionError("no " + key + " in " + f);
    }

    public static long durationMs(File f) throws Exception {
        // Rounds rather than truncates, so 2.04 s gives 2040 and 7.9996 s gives 8000.
        return Math.round(probe(f, "duration") * 1000);
    }

    static byte[] exec(String... cmd) throws Exception {
        // Only stdout is captured; stderr goes to the test's own output so tool errors are
        // visible.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[65536];
        // stdout is drained before waitFor so a large frame cannot fill the pipe and stall the
        // child; read returns -1 at the end.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // A failing tool fails the test with the full command line.
        if (p.waitFor() != 0) throw new AssertionError("failed: " + Arrays.toString(cmd));
        return out.toByteArray();
    }
}
