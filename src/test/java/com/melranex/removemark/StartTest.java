/*
 * Covers the splash delay and how the home screen reacts to refused permissions. The permission
 * tests set grants or denials on the shadow application before home opens. They then click each
 * guarded button, answer the system request through Device, and check the toast. They also check
 * that nothing but permission requests was started.
 */
package com.melranex.removemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hjg.wtjs.R;
import com.melranex.removemark.activity.MainActivity;
import com.melranex.removemark.activity.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launch and the home screen's permission refusals. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void splashShowsLaunchImageThenOpensHome() throws Exception {
        Device.install();
        Activity splash = Device.launchSplash();
        assertEquals(SplashAdActivity.class, splash.getClass());
        // The launch image may be a view's background or an ImageView's drawable anywhere in the
        // window.
        assertTrue(shows(splash.getWindow().getDecorView(), R.drawable.launch_image));
        // peek leaves the queue intact; nothing may start before the delay has passed.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Advancing the main looper's clock by two seconds runs the delayed switch to home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storageDeniedShowsToastAndOpensNothing() throws Exception {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Device.openHome();
        for (int id : new int[]{R.id.videoDelogo, R.id.videoAdd, R.id.myFile}) {
            clickAndDeny(home, id, Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限获取失败，无法访问本地视频");
        }
        for (int id : new int[]{R.id.imageDelogo, R.id.imageAdd}) {
            clickAndDeny(home, id, Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限获取失败，无法访问本地图片");
        }
    }

    @Test
    public void cameraDeniedShowsToastAndOpensNoSelector() throws Exception {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is granted so each click gets past the storage check and reaches the camera
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity home = Device.openHome();
        for (int id : new int[]{R.id.imageDelogo, R.id.imageAdd}) {
            clickAndDeny(home, id, Manifest.permission.CAMERA, "相机权限获取失败，无法在选择图片中拍摄照片");
        }
    }

    /** Clicks, answers the system permission request as denied, checks the toast and that only the request dialog started. */
    private static void clickAndDeny(Activity a, int id, String permission, String toast) {
        // Reset so a toast left by the previous button cannot satisfy this check.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The value Device.answerPermission returns must name the permission this click asked for.
        assertEquals(permission, Device.answerPermission(a, PackageManager.PERMISSION_DENIED));
        // Idles the looper so the callback for the refused request runs and posts its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Drains every recorded start; the only ones allowed are permission-request intents.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
    }

    /**
     * Walks the view tree depth-first and reports whether any view shows a drawable built from
     * resId, using the shadow's record of which resource created it.
     */
    private static boolean shows(View v, int resId) {
        if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == resId) return true;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), resId)) return true;
            }
        }
        return false;
    }
}
