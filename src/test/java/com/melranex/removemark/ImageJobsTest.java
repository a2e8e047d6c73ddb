/*
 * Walks the image workflows from the home screen: the selector reached after granting its
 * permission requests, image delogo, image add-logo with text and picture stickers, the camera
 * cell, and the result screen's two exits. Robolectric records started activities without linking
 * them, so next and start build each one from its recorded intent, and back hands a finished
 * child's result code and intent to its parent, unwinding result, editor, selector and home in
 * that order. Outputs are checked by decoding the saved PNG and comparing pixels with inputs made
 * by png or Device.makePng. There is no grantAll here, so openSelector answers each permission
 * request itself.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hjg.wtjs.R;
import com.melranex.removemark.ImageSelector.ImageSelectorActivity;
import com.melranex.removemark.activity.ImageAddlogoActivity;
import com.melranex.removemark.activity.ImageCompletionActivity;
import com.melranex.removemark.activity.ImageDelogoActivity;
import com.melranex.removemark.activity.MainActivity;
import com.melranex.removemark.activity.MyFileActivity;
import com.melranex.removemark.view.ColorPickerView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The image selector, image delogo, image add-logo and the image result screen, from the home screen. */
@RunWith(AppRunner.class)
public class ImageJobsTest {

    @After
    public void tearDown() {
        // Glide's singleton outlives the test; tearing it down keeps loads and caches from
        // reaching the next test.
        Glide.tearDown();
    }

    /**
     * Image delogo and the result's my files: the frame's region is inpainted into a PNG; result 1
     * opens the image tab.
     */
    @Test
    public void imageDelogoFillsFrameAndMyFilesOpensImageTab() throws Exception {
        Device.install();
        // A 120x80 red image with the blue square at x 50..69, y 30..49, inside the default frame.
        File input = png("pics/a.png", Color.RED);
        Bitmap in = BitmapFactory.decodeFile(input.getPath());
        MainActivity home = Device.openHome();
        Activity selector = openSelector(home, R.id.imageDelogo);
        // Position 1 is the first image; position 0 is the camera cell.
        Activity delogo = pick(selector, 1, input, ImageDelogoActivity.class);

        // the default frame is the middle half of the shown image: pixels x 30..90, y 20..60
        delogo.findViewById(R.id.startImageDelogo).performClick();
        Activity done = next(delogo, ImageCompletionActivity.class);
        // The result must be 120x80, the input's size.
        Bitmap out = saved(done, 120, 80);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                int c = out.getPixel(x, y);
                // Outside the frame every pixel is unchanged; inside, former blue pixels must now
                // be mostly red from the surrounding fill, and other pixels there are not checked.
                if (x < 30 || x >= 90 || y < 20 || y >= 60) assertEquals(x + "," + y, in.getPixel(x, y), c);
                else if (in.getPixel(x, y) == Color.BLUE) assertTrue(x + "," + y, Color.red(c) > 200 && Color.blue(c) < 60);
            }
        }

        // This button finishes the result screen with result 1; each back call passes that code
        // one level up.
        done.findViewById(R.id.goMyFileBtn).performClick();
        back(done, delogo);
        back(delogo, selector);
        back(selector, home);
        assertEquals(1, shadowOf(done).getResultCode());
        assertEquals(1, shadowOf(selector).getResultCode());
        // Home, given result 1, opens MyFileActivity on page 1, the image tab.
        Activity files = next(home, MyFileActivity.class);
        assertEquals(1, ((ViewPager) files.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * Image add-logo, the selector's video mode (image sticker) and the result's go home: a red text
     * sticker and a picked image sticker are in the saved PNG; RESULT_OK goes back up and home opens
     * nothing.
     */
    @Test
    public void imageAddlogoSavesStickersAndGoHomeReturnsOk() throws Exception {
        Device.install();
        File input = Device.makePng("pics/a.png", 80, 120, Color.WHITE); // portrait: fitted to the height
        // An 80x80 blue image, later picked as the picture sticker.
        File logo = Device.makePng("pics/b.png", 80, 80, Color.BLUE);
        MainActivity home = Device.openHome();
        Activity selector = openSelector(home, R.id.imageAdd);
        Activity addlogo = pick(selector, 1, input, ImageAddlogoActivity.class);
        StickFrame frame = addlogo.findViewById(R.id.stickFrame);

        addlogo.findViewById(R.id.iconAddText).performClick();
        // The text dialog is a plain Dialog found by its view ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("WWW");
        dialog.findViewById(R.id.inputOkButton).performClick();
        assertEquals("WWW", ((TextSticker) frame.getCurrentSticker()).getText());
        touch(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, 0, 0); // tap: edit again, colour bar shows
        ShadowDialog.getLatestDialog().findViewById(R.id.inputCancelButton).performClick();
        ColorPickerView picker = addlogo.findViewById(R.id.colorPickerView);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Lays out the colour bar so its width and height are not zero before touching it.
        shadowOf(Looper.getMainLooper()).idle();
        // 2.5/8 of the width is the centre of the third of eight equal cells.
        touch(picker, picker.getWidth() * 2.5f / 8, picker.getHeight() / 2f, 0, 0); // third colour: red

        addlogo.findViewById(R.id.iconFrame).performClick();
        Activity stickerPicker = next(addlogo, ImageSelectorActivity.class);
        RecyclerView grid = stickerPicker.findViewById(R.id.imageRecyclerView);
        // Only the two PNGs are listed, position 1 being b.png.
        assertEquals(2, grid.getAdapter().getItemCount()); // no camera cell
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(stickerPicker).getResultCode());
        assertEquals(logo.getPath(), shadowOf(stickerPicker).getResultIntent().getStringExtra("imagePath"));
        // Handing the picker's RESULT_OK and path back is what adds the picture sticker to the
        // frame.
        back(stickerPicker, addlogo);
        touch(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, -60, -100); // drag it off the text

        addlogo.findViewById(R.id.startImageAddlogo).performClick();
        Activity done = next(addlogo, ImageCompletionActivity.class);
        Bitmap out = saved(done, 80, 120);
        int red = 0, left = 80, top = 120, right = -1, bottom = -1; // red text pixels, the blue sticker's bounds
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 80; x++) {
                int c = out.getPixel(x, y);
                // Counts reddish pixels, allowing for the text's anti-aliased edges.
                if (Color.red(c) > 150 && Color.green(c) < 120 && Color.blue(c) < 120) red++;
                if (c == Color.BLUE) {
                    left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x); bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue("text pixels " + red, red > 15);
        // 80x80 view px over the image shown at about 2.7x: a square of about 29 px (not stretched), dragged up-left
        assertEquals(right - left, bottom - top, 1);
        // Right below 40 and bottom below 45 place the sticker up and left of the frame's centre.
        assertTrue(right - left > 25 && right < 40 && bottom < 45);
        // The bottom-right corner stays white: nothing is drawn there.
        assertEquals(Color.WHITE, out.getPixel(77, 117));

        // The go-home button finishes with RESULT_OK, which the editor and selector pass on; home
        // then starts nothing.
        done.findViewById(R.id.goHomeText).performClick();
        back(done, addlogo);
        back(addlogo, selector);
        back(selector, home);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The camera cell: the camera app cancelled picks nothing; a photo it wrote into the app's file is the pick. */
    @Test
    public void cameraCellCancelledPicksNothingAndPhotoIsPicked() throws Exception {
        Device.install();
        // One image makes the grid the camera cell plus one.
        png("pics/a.png", Color.RED);
        MainActivity home = Device.openHome();
        Activity selector = openSelector(home, R.id.imageDelogo);
        RecyclerView grid = selector.findViewById(R.id.imageRecyclerView);
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.selectorCamera).getVisibility());

        cell.performClick();
        Intent camera = shadowOf(selector).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera starts nothing and leaves the selector open.
        shadowOf(selector).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertFalse(selector.isFinishing());

        cell.performClick();
        camera = shadowOf(selector).getNextStartedActivity();
        // EXTRA_OUTPUT is where a camera app writes; the test writes a 30x20 green JPEG there
        // itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream o = selector.getContentResolver().openOutputStream(output);
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        // The result has no data, so the pick must come from the output file rather than the
        // result intent.
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(selector).getNextStartedActivity();
        assertEquals(ImageDelogoActivity.class.getName(), edit.getComponent().getClassName());
        File taken = new File(edit.getStringExtra("imagePath"));
        // The photo is in the app's external cache folder, and its width 30 shows it is the
        // written photo.
        assertEquals(selector.getExternalCacheDir(), taken.getParentFile());
        assertEquals(30, BitmapFactory.decodeFile(taken.getPath()).getWidth());
    }

    /** A 120x80 PNG of colour with a 20x20 blue square in the middle (the watermark). */
    private static File png(String rel, int color) throws Exception {
        File f = Device.makePng(rel, 120, 80, color);
        // A decoded bitmap is immutable, so a mutable copy is made before pixels are set.
        Bitmap b = BitmapFactory.decodeFile(f.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // 20x20 at x 50..69, y 30..49: centred in 120x80.
        for (int y = 30; y < 50; y++) for (int x = 50; x < 70; x++) b.setPixel(x, y, Color.BLUE);
        // Rewrites f in place, so the file on disk has the square.
        OutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        return f;
    }

    /** The result screen's image: saved at the top of <storage>/<app_name>, the input's size, and shown by the screen. */
    private static Bitmap saved(Activity done, int width, int height) throws Exception {
        File f = new File(done.getIntent().getStringExtra("imagePath"));
        // The result is saved directly in storage/<app_name>, not in a subfolder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), done.getString(R.string.app_name)), f.getParentFile());
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        assertEquals(width, b.getWidth());
        assertEquals(height, b.getHeight());
        ImageView shown = done.findViewById(R.id.saveImage);
        // The screen loads the image asynchronously; waiting for the drawable shows it is
        // displayed.
        Device.idleUntil(() -> shown.getDrawable() != null, 5000);
        return b;
    }

    /** One finger down at (x, y), moved by (dx, dy) in steps, up. */
    private static void touch(View v, float x, float y, float dx, float dy) {
        // Every event shares this down time, as one gesture's events do.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart, skipped for a zero offset, which makes a tap; dx -60 moves x by
        // -15, -30, -45, -60.
        for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Clicks a home button, grants each permission it asks for (storage, then camera), returns the selector it opened. */
    private static Activity openSelector(MainActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        Intent i;
        // A permission request shows up as a started intent with no component; each one is
        // answered granted until the explicit selector intent appears.
        while ((i = shadowOf(home).getNextStartedActivity()) != null && i.getComponent() == null) {
            // the system's answer to the permission dialog
            Device.answerPermission(home, PackageManager.PERMISSION_GRANTED);
        }
        // If nothing was started, i is null and this throws.
        assertEquals(ImageSelectorActivity.class.getName(), i.getComponent().getClassName());
        return start(i);
    }

    /** Taps the grid cell at position, checks it opened expected with the file, returns it. */
    private static Activity pick(Activity selector, int position, File file, Class<? extends Activity> expected) throws Exception {
        RecyclerView grid = selector.findViewById(R.id.imageRecyclerView);
        // Cells must be laid out already, which start's idle gives.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity a = next(selector, expected);
        // The editor must get the tapped file's path under "imagePath".
        assertEquals(file.getPath(), a.getIntent().getStringExtra("imagePath"));
        return a;
    }

    /** The activity parent started last, of class expected, set up. */
    private static Activity next(Activity parent, Class<? extends Activity> expected) throws Exception {
        Intent i = shadowOf(parent).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return start(i);
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass fails if the recorded class is not an Activity.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // Runs work posted during setup, such as loading the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The finished child's result handed to its parent (Robolectric does not link them). */
    private static void back(Activity child, Activity parent) {
        // The child must have finished itself before its result is handed back.
        assertTrue(child.isFinishing());
        // receiveResult matches the child's intent to the parent's recorded startActivityForResult
        // to find the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs what the parent does with the result, such as finishing or starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
