/*
 * Runs the video jobs end to end from the home screen. Each test calls open, which writes a w x h
 * test video, goes home, picks the video in SelectVideoActivity and moves on to the job screen,
 * leaving home, select and in set for the test. Gestures are synthesized MotionEvents in view
 * pixels of the 320x240 player. Results are checked by decoding frame 1 of the input and output
 * through Device and comparing pixels in video coordinates. back hands each child's result to its
 * parent, so tests call it from the innermost screen outward.
 */
package com.melranex.removemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hjg.wtjs.R;
import com.melranex.removemark.ImageSelector.ImageSelectorActivity;
import com.melranex.removemark.activity.MainActivity;
import com.melranex.removemark.activity.MyFileActivity;
import com.melranex.removemark.activity.SelectVideoActivity;
import com.melranex.removemark.activity.VideoAddlogoActivity;
import com.melranex.removemark.activity.VideoCompletion;
import com.melranex.removemark.activity.VideoDelogoActivity;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;
import com.melranex.removemark.view.CropView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Video delogo (frame and image cover), add logo, and the result screen, each from the home screen. */
@RunWith(AppRunner.class)
public class VideoJobsTest {

    /**
     * Opaque colour painted into the generated PNGs; assertColor compares only its RGB bytes.
     */
    private static final int COVER = 0xFF3070D0;

    private MainActivity home;
    private SelectVideoActivity select;
    /**
     * Video written by open; some tests overwrite it so that the job fails.
     */
    private File in;
    private int w = 640, h = 480; // shown at 320x240, so video pixels = view pixels * w / 320

    @After
    public void tearDown() {
        // Glide keeps static state, so it is reset after every test.
        Glide.tearDown();
    }

    @Test
    public void delogoChangesOnlyTheMovedFrameAndMyFilesGoesUpToTheFileList() throws Exception {
        VideoDelogoActivity delogo = open(R.id.videoDelogo, VideoDelogoActivity.class);
        CropView crop = delogo.findViewById(R.id.cropImage);
        // The crop frame starts as the centred half of the 320x240 view: 160x120 from (80, 60).
        assertEquals(new RectF(80, 60, 240, 180), crop.getmFrameRectF());
        drag(crop, 160, 120, -40, -30); // the user moves the frame up-left
        assertEquals(new RectF(40, 30, 200, 150), crop.getmFrameRectF());

        delogo.findViewById(R.id.startVideoDelogo).performClick();
        // The progress dialog must be showing while the job runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        VideoCompletion done = result(delogo);
        File out = new File(done.getIntent().getStringExtra("videoPath"));
        assertEquals(done.getString(R.string.Save_successfully), ShadowToast.getTextOfLatestToast());
        Device.idleUntil(((IjkVideoView) done.findViewById(R.id.ijkVideoView))::isPlaying, 10000); // plays the output
        // The output lands in outDir under a name of digits plus .mp4, and must probe the same as
        // the input.
        assertEquals(outDir(), out.getParentFile());
        assertTrue(out.getName().matches("\\d+\\.mp4"));
        assertEquals(Device.probe(in), Device.probe(out));
        int[] a = Device.frameRgb(in, 1), b = Device.frameRgb(out, 1);
        Rect frame = new Rect(80, 60, 400, 300); // the frame in video pixels
        // The moved view rect (40, 30)-(200, 150), doubled by w / 320 = 2, gives the rect above.
        // Inside it by 8 px the mean change must exceed 20, and everywhere beyond 8 px outside it
        // must stay below 2, which leaves a margin for the edge.
        assertTrue(diff(a, b, inset(frame, 8), true) > 20);
        assertTrue(diff(a, b, inset(frame, -8), false) < 2);

        done.findViewById(R.id.goMyFileBtn).performClick();
        // Going to my files sets result code 1, which each screen passes upward.
        assertEquals(1, shadowOf(done).getResultCode());
        back(done, delogo);
        back(delogo, select);
        assertTrue(delogo.isFinishing() && select.isFinishing());
        // Home reacts to the relayed result by opening the file list.
        back(select, home);
        assertEquals(MyFileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coverPutsPickedImageOverTheVideoAndGoHomeClosesTheChain() throws Exception {
        // The only image on storage, so the selector's first row is this COVER square.
        Device.makePng("Pictures/cover.png", 64, 64, COVER);
        VideoDelogoActivity delogo = open(R.id.videoDelogo, VideoDelogoActivity.class);
        StickFrame frame = delogo.findViewById(R.id.stickFrame);
        pickImage(delogo);
        // Picking an image hides the crop frame and adds a sticker.
        assertEquals(View.GONE, delogo.findViewById(R.id.cropImage).getVisibility());
        assertTrue(frame.getCurrentSticker() != null);
        delogo.findViewById(R.id.resetImage).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(frame.getCurrentSticker());
        pickImage(delogo);

        delogo.findViewById(R.id.startVideoDelogo).performClick();
        VideoCompletion done = result(delogo);
        // The frame is locked while the job runs and must be unlocked once the result screen
        // appears.
        assertFalse(frame.isLocked()); // editable again when the user comes back
        File out = new File(done.getIntent().getStringExtra("videoPath"));
        assertEquals(Device.probe(in), Device.probe(out));
        // 64x64 centred on the 320x240 frame = 128x128 centred on the video
        assertColor(COVER, Device.pixelOfVideo(out, 1, w / 2, h / 2));
        // (264, 296) is 56 px from the centre on each axis, inside the image's 64 px half-size in
        // video pixels.
        assertColor(COVER, Device.pixelOfVideo(out, 1, w / 2 - 56, h / 2 + 56));
        int[] a = Device.frameRgb(in, 1), b = Device.frameRgb(out, 1);
        // Outside a 144x144 square, 72 px each way from the centre, the frame must be unchanged.
        assertTrue(diff(a, b, new Rect(w / 2 - 72, h / 2 - 72, w / 2 + 72, h / 2 + 72), false) < 2);

        // Going home sets RESULT_OK; every screen passes it up, and home then starts nothing.
        done.findViewById(R.id.goHomeText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        back(done, delogo);
        back(delogo, select);
        assertTrue(delogo.isFinishing() && select.isFinishing());
        back(select, home);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void addlogoBurnsTemplateImageAndColouredTextStickers() throws Exception {
        Device.makePng("Pictures/logo.png", 32, 32, COVER);
        w = 1280; // the 18 px text, scaled 4x, keeps its strokes through the median blur
        h = 960;
        VideoAddlogoActivity add = open(R.id.videoAdd, VideoAddlogoActivity.class);
        StickFrame frame = add.findViewById(R.id.stickFrame);
        View picker = add.findViewById(R.id.colorPickerView);
        add.findViewById(R.id.iconTemplate).performClick();
        RecyclerView templates = add.findViewById(R.id.templateRecyclerView);
        // The template list loads asynchronously; this waits for its four entries.
        Device.idleUntil(() -> templates.getChildCount() == 4, 5000);
        templates.getChildAt(0).findViewById(R.id.templateImage).performClick(); // ic_sy1, a red disc
        // Adds the COVER image as a further sticker.
        pickImage(add);

        add.findViewById(R.id.iconAddText).performClick();
        // Adding text opens the input dialog and makes the new text sticker current.
        Dialog input = ShadowDialog.getLatestDialog();
        TextSticker text = (TextSticker) frame.getCurrentSticker();
        String hint = add.getString(R.string.click_to);
        assertEquals(hint, ((EditText) input.findViewById(R.id.inputEditText)).getText().toString());
        type(input, ""); // empty text: the sticker keeps its text
        assertEquals(hint, text.getText());
        tap(frame, 160, 120); // tapping the text sticker asks for its text and shows the colours
        assertTrue(input.isShowing());
        assertEquals(View.VISIBLE, picker.getVisibility());
        type(input, "LOGO");
        assertEquals("LOGO", text.getText());
        shadowOf(Looper.getMainLooper()).idle(); // lays out the colour bar just shown
        tap(picker, picker.getWidth() * 6.5f / 8, 5); // blue
        // Moves the text sticker 100 px left and 90 px up, away from the centre.
        drag(frame, 160, 120, -100, -90);
        // Bounds in view pixels, taken after the move.
        RectF at = bounds(text);
        tap(frame, 300, 230); // empty place: colours hidden
        assertEquals(View.GONE, picker.getVisibility());

        add.findViewById(R.id.startVideoAddlogo).performClick();
        VideoCompletion done = result(add);
        assertFalse(frame.isLocked());
        File out = new File(done.getIntent().getStringExtra("videoPath"));
        assertEquals(Device.probe(in), Device.probe(out));
        // Scale from view to video pixels: 1280 / 320 = 4.
        int s = w / 320;
        assertColor(COVER, Device.pixelOfVideo(out, 1, w / 2, h / 2));
        // The template's red must show 35 view pixels, here 140 video pixels, to the right of the
        // centre.
        assertColor(0xFFE53935, Device.pixelOfVideo(out, 1, w / 2 + 35 * s, h / 2));
        int[] a = Device.frameRgb(in, 1), b = Device.frameRgb(out, 1);
        int blue = 0;
        // Counts pixels inside the text's scaled bounds that are blue in the output but not in the
        // input; x is clamped at 0 so a sticker reaching past the left edge cannot index outside
        // the row.
        for (int y = (int) at.top * s; y < at.bottom * s; y++) {
            for (int x = Math.max(0, (int) at.left * s); x < at.right * s; x++) {
                if (blue(b[y * w + x]) && !blue(a[y * w + x])) blue++;
            }
        }
        // More than 500 such pixels shows the text was burned in with the chosen colour.
        assertTrue("blue text pixels: " + blue, blue > 500);
    }

    @Test
    public void addlogoStartedBeforeTheVideoSizeOrFailingLeavesTheFrameEditable() throws Exception {
        VideoAddlogoActivity add = open(R.id.videoAdd, VideoAddlogoActivity.class);
        StickFrame frame = add.findViewById(R.id.stickFrame);
        // A second screen built from the same intent. Clicking its start must neither lock the
        // frame nor show a dialog.
        ActivityController<VideoAddlogoActivity> early = Robolectric.buildActivity(VideoAddlogoActivity.class,
                add.getIntent()).create().start().resume(); // laid out, its player not prepared yet
        StickFrame earlyFrame = early.get().findViewById(R.id.stickFrame);
        // Measuring and laying out the frame at 320x240 by hand gives it a size, so the click
        // checks the case where only the video size is missing.
        earlyFrame.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        earlyFrame.layout(0, 0, 320, 240);
        early.get().findViewById(R.id.startVideoAddlogo).performClick();
        assertFalse(earlyFrame.isLocked());
        assertNull(ShadowDialog.getLatestDialog());
        early.pause().stop().destroy();

        Files.write(in.toPath(), new byte[]{1, 2, 3}); // ffmpeg cannot read the input
        add.findViewById(R.id.startVideoAddlogo).performClick();
        // The job has ended once the progress dialog closes.
        Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals(add.getString(R.string.Fail_to_watermark), ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isLocked());
        // A failed job must leave no file behind.
        assertEquals(0, outDir().list().length);
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void nextRefusedWhileNoVideoPlays() throws Exception {
        Device.install();
        Device.grantAll();
        // A three-byte file named like a video: the media store lists it, but it cannot be played.
        File bad = new File(Environment.getExternalStorageDirectory(), "DCIM/torn.mp4");
        in = Device.makeVideo("DCIM/in.mp4", w, h, 1);
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        home = Device.openHome();
        home.findViewById(R.id.videoDelogo).performClick();
        select = start(home, SelectVideoActivity.class);
        select.findViewById(R.id.nextBtn).performClick(); // before the preview is ready
        assertEquals(select.getString(R.string.Video_is_loading), ShadowToast.getTextOfLatestToast());

        Device.idleUntil(((IjkVideoView) select.findViewById(R.id.ijkVideoView))::isPlaying, 10000);
        select.findViewById(R.id.topCenterLayout).performClick();
        RecyclerView dirs = select.findViewById(R.id.dirRecyclerView);
        // Waits for both folder rows, then picks the second one, which must be DCIM.
        Device.idleUntil(() -> dirs.getChildCount() == 2, 5000);
        dirs.getChildAt(1).performClick();
        assertEquals("DCIM", ((TextView) select.findViewById(R.id.videoDirText)).getText().toString());
        RecyclerView videos = select.findViewById(R.id.selectVideoRecyclerView);
        Device.idleUntil(() -> videos.getChildCount() == 2, 5000); // torn.mp4, then the playing in.mp4
        videos.getChildAt(0).findViewById(R.id.itemLayout).performClick();
        // Tapping the torn video must end in the corrupted-video toast.
        Device.idleUntil(() -> select.getString(R.string.Video_is_corrupted).equals(ShadowToast.getTextOfLatestToast()), 10000);
        for (int i = 0; i < 2; i++) { // only the tapped row is highlighted
            View item = videos.getChildAt(i).findViewById(R.id.videoItemLayout);
            // Row i may carry select_video_background only when it is the tapped row 0.
            assertEquals(i == 0, shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.select_video_background);
        }
        select.findViewById(R.id.nextBtn).performClick(); // the failed preview is not loaded: refused again
        assertEquals(select.getString(R.string.Video_is_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void cancelAndFailureLeaveNoOutputFile() throws Exception {
        // A 20 s video keeps the job running long enough to cancel it part-way.
        VideoDelogoActivity delogo = open(R.id.videoDelogo, VideoDelogoActivity.class, 20);
        delogo.findViewById(R.id.startVideoDelogo).performClick();
        // Waits until the job has started writing its single output file.
        Device.idleUntil(() -> outDir().list().length == 1 && outDir().listFiles()[0].length() > 0, 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.progressCancelButton).performClick();
        // Gives the job half a second to stop, then runs pending main-thread work; after that the
        // partial output must be gone.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, outDir().list().length);

        // ffmpeg fails part-way: the input now switches to a frame size the delogo area does not fit
        byte[] ts = Device.exec("sh", "-c", "for s in 640x480 160x120; do ffmpeg -v error -f lavfi"
                + " -i testsrc=d=1:s=$s -pix_fmt yuv420p -f mpegts -; done");
        Files.write(in.toPath(), ts);
        delogo.findViewById(R.id.startVideoDelogo).performClick();
        Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals(delogo.getString(R.string.Fail_to_watermark), ShadowToast.getTextOfLatestToast());
        assertEquals(0, outDir().list().length);
        assertNull(shadowOf(delogo).getNextStartedActivity());
    }

    private <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        // Uses a two-second video by default.
        return open(button, screen, 2);
    }

    /** Home button -> SelectVideoActivity (preview playing) -> next -> screen, with its frame fitted to the video. */
    private <T extends Activity> T open(int button, Class<T> screen, double seconds) throws Exception {
        Device.install();
        Device.grantAll();
        in = Device.makeVideo("DCIM/in.mp4", w, h, seconds);
        home = Device.openHome();
        home.findViewById(button).performClick();
        select = start(home, SelectVideoActivity.class);
        IjkVideoView preview = select.findViewById(R.id.ijkVideoView);
        Device.idleUntil(preview::isPlaying, 10000);
        select.findViewById(R.id.nextBtn).performClick();
        T t = start(select, screen);
        IjkVideoView player = t.findViewById(R.id.ijkVideoView);
        View frame = t.findViewById(R.id.stickFrame);
        // The job screen is ready once its player plays and the stick frame has been given a width
        // from the video size.
        Device.idleUntil(() -> player.isPlaying() && frame.getLayoutParams().width > 0, 10000);
        // Runs posted layout work so the frame's views have their final bounds.
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    private static File outDir() {
        // Folder the jobs write into; tests count its entries to check for leftovers.
        return new File(Environment.getExternalStorageDirectory(), "视频去水印/video");
    }

    private static void pickImage(Activity a) throws Exception {
        // The frame icon opens the image selector; its first row is picked and the result handed
        // back to a.
        a.findViewById(R.id.iconFrame).performClick();
        Activity selector = start(a, ImageSelectorActivity.class);
        RecyclerView list = selector.findViewById(R.id.imageRecyclerView);
        Device.idleUntil(() -> list.getChildCount() > 0, 5000);
        list.getChildAt(0).performClick();
        back(selector, a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VideoCompletion result(Activity a) throws Exception {
        // Polls for up to 30 s until the job starts the result screen; peek leaves the intent for
        // start to consume.
        Device.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
        return start(a, VideoCompletion.class);
    }

    /**
     * Consumes the next started intent, checks its target, and builds that activity through setup,
     * which drives it to resumed and visible.
     */
    private static <T extends Activity> T start(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void back(Activity child, Activity parent) {
        // Delivers the child's result code and data to the parent's onActivityResult, matched to
        // the request by the child's launching intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void type(Dialog input, String text) {
        ((EditText) input.findViewById(R.id.inputEditText)).setText(text);
        // Pressing OK must close the dialog, whatever text was typed.
        input.findViewById(R.id.inputOkButton).performClick();
        assertFalse(input.isShowing());
    }

    private static void tap(View v, float x, float y) {
        // Down and up at the same point, with no move in between.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        // One move step to the end point, then up there.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal, so each event stands alone; meta state is 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static RectF bounds(Sticker s) {
        // Maps the sticker's own size through its matrix to get its rect in view pixels.
        RectF r = new RectF(0, 0, s.getWidth(), s.getHeight());
        s.getMatrix().mapRect(r);
        return r;
    }

    private static Rect inset(Rect r, int d) {
        // A negative d grows the rect instead of shrinking it.
        return new Rect(r.left + d, r.top + d, r.right - d, r.bottom - d);
    }

    /** Mean channel difference of two w x h frames inside (or outside) r. */
    private double diff(int[] a, int[] b, Rect r, boolean inside) {
        // k = 0, 8 and 16 read the blue, green and red bytes of an ARGB int, so alpha is skipped.
        // n counts channels, so the result is the mean per channel on a 0..255 scale. With no
        // pixel selected it is 0/0, which gives NaN, and every comparison with it fails.
        long sum = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (r.contains(x, y) != inside) continue;
                for (int k = 0; k < 24; k += 8) sum += Math.abs((a[y * w + x] >> k & 0xff) - (b[y * w + x] >> k & 0xff));
                n += 3;
            }
        }
        return (double) sum / n;
    }

    private static boolean blue(int p) {
        // Blue byte above 150, with red and green both below 90.
        return (p & 0xff) > 150 && (p >> 16 & 0xff) < 90 && (p >> 8 & 0xff) < 90;
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel must be within 15 of the expected value; alpha is ignored.
        for (int k = 0; k < 24; k += 8) {
            assertTrue(String.format("%06x vs %06x", expected & 0xffffff, actual & 0xffffff),
                    Math.abs((expected >> k & 0xff) - (actual >> k & 0xff)) < 16);
        }
    }
}
