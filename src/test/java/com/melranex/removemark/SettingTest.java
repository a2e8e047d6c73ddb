/*
 * Checks that each settings row starts the expected screen. Settings is opened from the home
 * screen's button, and after each click the test inspects the next intent Robolectric recorded.
 * getNextStartedActivity removes the intent it returns, so each check sees only what the click
 * just before it started. The QQ row is clicked twice, first with the package absent and then
 * after installing it into the shadow package manager. The settings score row and the home rate
 * button must both open the same store page.
 */
package com.melranex.removemark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.hjg.wtjs.R;
import com.lafonapps.common.feedback.activity.FeedbackInputActivity;
import com.lafonapps.common.feedback.activity.PrivacyPolicyWebActivity;
import com.lafonapps.common.feedback.activity.WenJuanActivity;
import com.melranex.removemark.activity.MainActivity;
import com.melranex.removemark.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the home screen's rate button. */
@RunWith(AppRunner.class)
public class SettingTest {

    @Test
    public void everySettingsRowOpensItsPage() throws Exception {
        Device.install();
        MainActivity home = Device.openHome();
        home.findViewById(R.id.setting).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The settings screen is built from the intent the home click produced, so it gets the
        // real extras.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        assertOpens(s, R.id.xieyiLayout, PrivacyPolicyWebActivity.class.getName(), "https://www.vendor.example/protocol/");
        assertOpens(s, R.id.yinsiLayout, PrivacyPolicyWebActivity.class.getName(),
                "https://www.vendor.example/moreapps/privacy_policy/policy_cn.html");
        assertOpens(s, R.id.surveyLayout, WenJuanActivity.class.getName(), "https://www.wenjuan.com/s/example/");
        // Feedback is opened without a url extra, so getStringExtra must return null.
        assertOpens(s, R.id.feedbackLayout, FeedbackInputActivity.class.getName(), null);

        s.findViewById(R.id.scoreLayout).performClick();
        assertStorePage(shadowOf(s).getNextStartedActivity());

        // QQ missing: toast, nothing opens; installed: the chat opens
        s.findViewById(R.id.qqLayout).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        // When the app is missing, only the toast appears and nothing is started.
        assertEquals(null, shadowOf(s).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registering the package makes the next click take the installed branch and open the chat
        // URI.
        shadowOf(s.getPackageManager()).installPackage(qq);
        s.findViewById(R.id.qqLayout).performClick();
        assertTrue(shadowOf(s).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));

        // The back image must finish the settings screen.
        s.findViewById(R.id.backImage).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void homeRateButtonOpensStorePage() throws Exception {
        Device.install();
        MainActivity home = Device.openHome();
        home.findViewById(R.id.rateImage).performClick();
        assertStorePage(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Clicks a row, then checks the target class and its "url" extra; pass null for a screen
     * opened without one.
     */
    private static void assertOpens(SettingActivity s, int row, String screen, String url) {
        s.findViewById(row).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(screen, i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    /**
     * Expects a view intent whose data is the store details URI for the app's own package.
     */
    private static void assertStorePage(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.hjg.wtjs", i.getDataString());
    }
}
