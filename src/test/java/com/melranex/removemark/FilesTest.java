/*
 * Drives the saved-files screen, the full-screen player and both result screens' share buttons
 * with real files from Device. setUp mounts storage, grants permissions, clears FileProvider's
 * static root cache and writes two videos and two PNGs in the app folder, plus a video elsewhere
 * and a PNG one folder deeper, which the lists must leave out. Most tests reach MyFileActivity
 * through the home screen, then take its two RecyclerViews from their fragments and drive rows,
 * popup menus and MaterialDialogs. Shares are checked by querying the FileProvider uri in the
 * ACTION_SEND intent; tearDown resets Glide and the cache again because both are static.
 */
package com.melranex.removemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.hjg.wtjs.R;
import com.lafonapps.common.util.Preferences;
import com.melranex.removemark.activity.ImageCompletionActivity;
import com.melranex.removemark.activity.MainActivity;
import com.melranex.removemark.activity.MyFileActivity;
import com.melranex.removemark.activity.VideoCompletion;
import com.melranex.removemark.activity.VideoPlayActivity;
import com.melranex.removemark.fragment.MyImageFragment;
import com.melranex.removemark.fragment.MyVideoFragment;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.RoundedTransformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** My files, the full-screen player and the share buttons of the video and image result screens. */
@RunWith(AppRunner.class)
public class FilesTest {

    /**
     * Folder under external storage where the listed files live; every path in setUp is built from
     * it.
     */
    private static final String APP = "视频去水印";
    /**
     * a is a 2 s clip, b an 8 s clip and pic a red PNG; kept so tests can check the files
     * themselves after rename, delete and share.
     */
    private File a, b, pic;

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.grantAll();
        forgetFileProviderRoots();
        Preferences.getInstance().put("isScore", false); // a fresh install: no rate prompt shown yet
        a = Device.makeVideo(APP + "/video/a.mp4", 160, 120, 2);
        b = Device.makeVideo(APP + "/video/b.mp4", 160, 120, 8);
        pic = Device.makePng(APP + "/pic.png", 40, 30, Color.RED);
        Device.makePng(APP + "/shot.png", 40, 30, Color.BLUE);
        // Outside the app folder: the list assertions show it is not listed.
        Device.makeVideo("Movies/other.mp4", 160, 120, 1);
        // One level below the app folder: the image list holds only pic.png and shot.png, so it is
        // not listed either.
        Device.makePng(APP + "/sub/deep.png", 40, 30, Color.GREEN);
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        forgetFileProviderRoots();
    }

    /** FileProvider caches its roots statically; each test has its own storage folder. */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is opened by reflection; being static it is read with a null
        // receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void myFilesListsAppFilesAndRowsOpenPlayerAndPager() throws Exception {
        MyFileActivity files = openMyFiles();
        // b.mp4 is listed before a.mp4 although a was written first.
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(videos(files)));
        // The row shows the 8000 ms duration Device registered with the retriever, as mm:ss.
        assertEquals("00:08", rowText(videos(files), 0, R.id.videoTimeText));
        // Image order is not asserted, so the names are compared as sets.
        assertEquals(new TreeSet<>(Arrays.asList("pic.png", "shot.png")), new TreeSet<>(names(images(files))));

        // Tapping a video row starts VideoPlayActivity with the row's VideoInfo under "videoBean".
        row(videos(files), 0).findViewById(R.id.videoTopLayout).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getPath(), play.<VideoInfo>getParcelableExtra("videoBean").getPath());

        row(images(files), 1).findViewById(R.id.videoTopLayout).performClick();
        Intent pager = shadowOf(files).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        List<String> paths = new ArrayList<>();
        // Paths are built from the names in shown order, since the pager gets the whole list in
        // that order with the tapped position.
        for (String name : names(images(files))) paths.add(new File(pic.getParent(), name).getPath());
        // The options object is read through field() because its fields are not accessible here.
        Object config = pager.getSerializableExtra("config");
        assertEquals(paths, field(config, "listData"));
        assertEquals(1, field(config, "position"));
    }

    @Test
    public void myFilesOpenedFromAResultShowsRatePromptOnce() throws Exception {
        MainActivity home = Device.openHome();
        // The image-delogo button opens the selector; handing home result 1 from it makes home
        // start MyFileActivity, the path a finished job's my-files button takes.
        home.findViewById(R.id.imageDelogo).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 1, null);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The same intent is opened twice: the first screen shows an AlertDialog, the second none;
        // ShadowDialog.reset in between makes getLatestDialog null unless a new dialog appears.
        open(open);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.reset();
        open(open);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void renameRenamesFileAndRowButRefusesEmptyAndExistingNames() throws Exception {
        MyFileActivity files = openMyFiles();
        menu(videos(files), 0, R.id.menuRename);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the file's base name, without ".mp4".
        assertEquals("b", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("");
        // An empty name shows an error in the content line and disables the positive button, and
        // nothing is renamed.
        assertEquals("名称不能为空", dialog.getContentView().getText().toString());
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // "a" would become a.mp4, which exists in the same folder, so it is refused the same way.
        dialog.getInputEditText().setText("a");
        assertEquals("该名称已存在", dialog.getContentView().getText().toString());
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertTrue(b.exists() && a.exists());

        // Only a free name enables the button; the extension is kept, so "clip" becomes clip.mp4
        // in the same folder.
        dialog.getInputEditText().setText("clip");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(b.exists());
        assertTrue(new File(b.getParent(), "clip.mp4").isFile());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The renamed row stays in place at the top rather than being re-sorted.
        assertEquals(Arrays.asList("clip.mp4", "a.mp4"), names(videos(files)));

        // Image rows are found by name because their order is not fixed.
        int row = names(images(files)).indexOf("pic.png");
        menu(images(files), row, R.id.menuRename);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("logo");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(pic.exists());
        assertTrue(new File(pic.getParent(), "logo.png").isFile());
        assertEquals("logo.png", rowText(images(files), row, R.id.videoNameTextView));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndAFailedDeleteKeepsTheRow() throws Exception {
        MyFileActivity files = openMyFiles();
        // Row 1 of the videos is a.mp4.
        menu(videos(files), 1, R.id.menuDelete);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该视频吗？", dialog.getContentView().getText().toString());
        assertTrue(a.exists());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(a.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("b.mp4"), names(videos(files)));

        // b.mp4 turns into a folder, which a file delete cannot remove
        assertTrue(b.delete() && new File(b, "keep").mkdirs());
        // Clears the earlier success toast so the null check below sees only this delete's toast.
        ShadowToast.reset();
        menu(videos(files), 0, R.id.menuDelete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The failed delete leaves the folder, shows no toast and keeps the row.
        assertTrue(b.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("b.mp4"), names(videos(files)));

        int row = names(images(files)).indexOf("pic.png");
        menu(images(files), row, R.id.menuDelete);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该图片吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(pic.exists());
        // Only shot.png remains; the deep and outside files never entered the list.
        assertEquals(Arrays.asList("shot.png"), names(images(files)));
    }

    @Test
    public void menuSharesThroughChooserAndShowsPath() throws Exception {
        MyFileActivity files = openMyFiles();
        menu(videos(files), 0, R.id.menuShare);
        // Menu share goes through a chooser, not straight to one app.
        assertChooserSends(shadowOf(files).getNextStartedActivity(), b);

        int row = names(images(files)).indexOf("pic.png");
        menu(images(files), row, R.id.menuPath);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件路径", dialog.getTitleView().getText().toString());
        // The path dialog's content is a fixed label followed directly by the absolute path.
        assertEquals("手机存储" + pic.getPath(), dialog.getContentView().getText().toString());
    }

    @Test
    public void playerPlaysPausesSeeksHidesControllerAndShares() throws Exception {
        MyFileActivity files = openMyFiles();
        row(videos(files), 0).findViewById(R.id.videoTopLayout).performClick();
        // The player is built from the intent the row tap recorded, so it gets b's VideoInfo.
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(files).getNextStartedActivity()).setup();
        VideoPlayActivity player = screen.get();
        TextView end = player.findViewById(R.id.endTimeText);
        // The end time appears once the player has prepared off the main thread, hence idleUntil
        // rather than a single idle.
        Device.idleUntil(() -> "00:08".equals(end.getText().toString()), 10000);
        assertEquals("b.mp4", ((TextView) player.findViewById(R.id.videoNameText)).getText().toString());
        ImageView playButton = player.findViewById(R.id.playImage);
        View controller = player.findViewById(R.id.videoPlayController);
        SeekBar seekBar = player.findViewById(R.id.playSeekBar);
        // The seek bar's maximum is the duration in milliseconds, within 100.
        assertEquals(8000, seekBar.getMax(), 100);

        // After this click the progress holds still for two seconds, so playback was running and
        // is now paused; the button then shows R.drawable.stop.
        playButton.performClick();
        assertEquals(R.drawable.stop, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        long paused = seekBar.getProgress();
        idleFor(2000);
        assertEquals(paused, seekBar.getProgress());
        // AbsSeekBar's default key step is max/20, here 400 ms, so five presses move about 2000 ms
        // and the start time reads 00:02.
        for (int i = 0; i < 5; i++) seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("00:02", ((TextView) player.findViewById(R.id.startTimeText)).getText().toString());
        // The second click resumes playback and switches the button to R.drawable.play.
        playButton.performClick();
        assertEquals(R.drawable.play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        idleFor(1000);
        // Progress past 2500 shows playback moved on from the 2 s seek position.
        Device.idleUntil(() -> seekBar.getProgress() >= 2500, 5000);

        // started 3 s ago: hidden once five seconds have passed, a tap shows it again for five more
        assertEquals(View.VISIBLE, controller.getVisibility());
        // 2.1 s more passes the five-second mark counted from the resume.
        idleFor(2100);
        assertEquals(View.GONE, controller.getVisibility());
        // A tap shows the controller and restarts its five-second countdown: still shown after 4
        // s, hidden after 5.1 s.
        player.findViewById(R.id.videoPlayLayout).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        idleFor(4000);
        assertEquals(View.VISIBLE, controller.getVisibility());
        idleFor(1100);
        assertEquals(View.GONE, controller.getVisibility());
        // Two taps in a row toggle: the first shows the controller, the second hides it.
        player.findViewById(R.id.videoPlayLayout).performClick();
        player.findViewById(R.id.videoPlayLayout).performClick();
        assertEquals(View.GONE, controller.getVisibility());

        player.findViewById(R.id.shareImage).performClick();
        // The player's share button sends the playing file through the same chooser as the menu.
        assertChooserSends(shadowOf(player).getNextStartedActivity(), b);
        // Destroyed so player work does not run on into the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void videoResultSharesToInstalledAppsAndToastsMissingOnes() throws Exception {
        ActivityController<VideoCompletion> done = Robolectric.buildActivity(VideoCompletion.class,
                new Intent().putExtra("videoPath", b.getPath())).setup();
        checkShares(done.get(), b, "video/*");
        done.pause().stop().destroy();
    }

    @Test
    public void imageResultSharesToInstalledAppsAndToastsMissingOnes() throws Exception {
        Activity done = Robolectric.buildActivity(ImageCompletionActivity.class,
                new Intent().putExtra("imagePath", pic.getPath())).setup().get();
        checkShares(done, pic, "image/*");
    }

    @Test
    public void imageResultWithoutAnImageToastsAndScansNothing() {
        // With no "imagePath" extra the screen still starts, shows a failure toast and hands no
        // null path to the media scanner.
        Robolectric.buildActivity(ImageCompletionActivity.class, new Intent()).setup();
        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(null));
    }

    @Test
    public void myFilesListsUnsizedRowsAndFillsItsListsAgainAfterRotation() throws Exception {
        // A third video is written before the screen opens, so three rows are expected.
        Device.makeVideo(APP + "/video/unsized.mp4", 160, 120, 1);
        ActivityController<MyFileActivity> screen = Robolectric.buildActivity(MyFileActivity.class, new Intent()).setup();
        // recreate destroys the activity and builds a new one as a rotation does; the new
        // instance's fragments must load their lists again.
        screen.recreate();
        MyFileActivity files = screen.get();
        // Right after recreate the video adapter may still be null, so that is checked before its
        // count.
        Device.idleUntil(() -> videos(files).getAdapter() != null && videos(files).getAdapter().getItemCount() == 3
                && images(files).getAdapter().getItemCount() == 2, 10000);
        assertEquals(Arrays.asList("unsized.mp4", "b.mp4", "a.mp4"), names(videos(files)));
    }

    @Test
    public void squareThumbnailOfAPortraitFrameIsItsMiddle() {
        // A 100x200 red frame with a green band over rows 50 to 149.
        Bitmap frame = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(frame).drawRect(0, 50, 100, 150, green);
        Context app = RuntimeEnvironment.getApplication();
        // Requested at 60x60, yet the output is 100x100: the frame is cropped to its shorter side
        // and not scaled down.
        Bitmap out = new RoundedTransformation(app, 5f).transform(app,
                BitmapResource.obtain(frame, Glide.get(app).getBitmapPool()), 60, 60).get();
        assertEquals(Arrays.asList(100, 100), Arrays.asList(out.getWidth(), out.getHeight()));
        // Output (50, 1) is source (50, 51), inside the green band, which proves a centred crop
        // with offset (200 - 100) / 2 = 50; a top crop would give red.
        assertEquals(Color.GREEN, out.getPixel(50, 1));
    }

    @Test
    public void resultAndPlayerTimersEndWithTheScreenWhenPlaybackStopsUnderThem() throws Exception {
        // The same check runs on the video result screen and on the player, each built without
        // going through MyFileActivity.
        timerEndsWithScreen(Robolectric.buildActivity(VideoCompletion.class, new Intent().putExtra("videoPath", b.getPath())));
        timerEndsWithScreen(Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("videoBean", new VideoInfo(b.getPath(), "b.mp4", 8000, 0, 0, "1"))));
    }

    /** The player stops while its progress timer runs (a clip's end before its callback), then the user leaves. */
    private static void timerEndsWithScreen(ActivityController<? extends Activity> screen) throws Exception {
        // setup runs the whole start-up lifecycle, after which the video view starts loading.
        IjkVideoView view = screen.setup().get().findViewById(R.id.ijkVideoView);
        // Waits for real playback, since the pause must land while the progress timer is already
        // running.
        Device.idleUntil(view::isPlaying, 10000);
        view.pause();
        Thread.sleep(1500); // a tick finds playback stopped
        // The screen goes through its full teardown after the timer saw playback stopped.
        screen.pause().stop().destroy();
        String name = screen.get().getClass().getName();
        // Passes once no live thread has a stack frame in the screen's class or its inner and
        // anonymous classes, whose names share the prefix; a timer thread outliving destroy fails
        // within 3 s.
        Device.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(name)), 3000);
    }

    /** Missing apps: their toasts and nothing sent, the rate prompt once; installed: ACTION_SEND to the app. */
    private static void checkShares(Activity done, File f, String type) {
        // Three packages for four buttons: the first two buttons both need the first package, and
        // their two toasts are alike.
        String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};
        int[] all = {R.id.iconWechat, R.id.iconCircle, R.id.iconQQ, R.id.iconWeibo};
        String[] toasts = {"本机未安装微信", "本机未安装微信", "未安装QQ", "未安装微博"};
        // Clears dialogs shown so far so only this screen's count is checked.
        ShadowDialog.reset();
        shadowOf(done.getApplication()).checkActivities(true); // as a device: a missing target throws
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            // A missing app gives its toast and starts no activity; with checkActivities on,
            // starting an unresolved intent would throw instead.
            done.findViewById(all[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(done).getNextStartedActivity());
        }
        shadowOf(done.getApplication()).checkActivities(false);
        // The four misses together show exactly one dialog, an AlertDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        for (String p : packages) {
            // A minimal PackageInfo with its ApplicationInfo is enough for the app to find each
            // package installed.
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // The first three buttons target explicit components; the last names only the package.
        String[] targets = {"com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity", "com.sina.weibo"};
        for (int i = 0; i < 4; i++) {
            done.findViewById(all[i]).performClick();
            Intent send = shadowOf(done).getNextStartedActivity();
            ComponentName c = send.getComponent();
            // An explicit target is compared as package/class, otherwise the intent's package is
            // compared.
            assertEquals(targets[i], c != null ? c.getPackageName() + "/" + c.getClassName() : send.getPackage());
            assertEquals(type, send.getType());
            assertStream(send, f);
        }
        // The installed shares add no dialog: still exactly the one from the misses.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static void assertChooserSends(Intent chooser, File f) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is a fixed string and its EXTRA_INTENT holds the actual ACTION_SEND.
        assertEquals("分享给好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertStream(chooser.getParcelableExtra(Intent.EXTRA_INTENT), f);
    }

    /** ACTION_SEND whose stream is the app's FileProvider uri of f. */
    private static void assertStream(Intent send, File f) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri must carry the app's FileProvider authority.
        assertEquals("com.hjg.wtjs.fileprovider", uri.getAuthority());
        // Querying the uri proves it resolves to f: name and byte length match. This needs the
        // root cache cleared, since roots cached for another test's storage would resolve
        // elsewhere.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(f.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(f.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    /** Home, its "my files" button (storage granted), the screen with both lists loaded. */
    private static MyFileActivity openMyFiles() throws Exception {
        MainActivity home = Device.openHome();
        // The button must lead straight to MyFileActivity; the intent is then opened with its
        // extras.
        home.findViewById(R.id.myFile).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), open.getComponent().getClassName());
        return open(open);
    }

    private static MyFileActivity open(Intent intent) throws Exception {
        // setup alone does not fill the lists; they load in the background, so both are awaited
        // for up to 20 s.
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, intent).setup().get();
        Device.idleUntil(() -> videos(files).getAdapter().getItemCount() > 0
                && images(files).getAdapter().getItemCount() > 0, 20000);
        return files;
    }

    private static RecyclerView videos(MyFileActivity files) {
        return list(files, MyVideoFragment.class);
    }

    private static RecyclerView images(MyFileActivity files) {
        return list(files, MyImageFragment.class);
    }

    private static RecyclerView list(MyFileActivity files, Class<?> kind) {
        for (Fragment f : files.getSupportFragmentManager().getFragments()) {
            // The fragment's root view is the RecyclerView itself; any other root fails the cast.
            if (kind.isInstance(f)) return (RecyclerView) f.getView();
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Row names as shown, after a layout pass. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each row comes through row(), which idles first so the adapter's latest data is laid
        // out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(rowText(list, i, R.id.videoNameTextView));
        }
        return names;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int row) {
        // Runs pending layout and adapter updates first; findViewHolderForAdapterPosition gives
        // null for a row not laid out, so only visible rows can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The row's "more" button, then one item of the popup menu. */
    private static void menu(RecyclerView list, int row, int item) {
        row(list, row).findViewById(R.id.videoMoreImage).performClick();
        // The popup is taken from the application shadow as the latest one shown, so it must be
        // this row's menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        // An item click must also close the menu.
        assertFalse(popup.isShowing());
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs everything that becomes due, such as
        // delayed hides and progress ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A field of the stand-in viewer's options, as the app filled them. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
