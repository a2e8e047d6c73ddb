package com.melranex.removemark.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.melranex.removemark.activity.SettingActivity;

import java.io.File;

public class ShareHelper {

    /**
     * content:// uri from the app's FileProvider (authority packageName + ".fileprovider"). The
     * file must lie under one of the roots in res/xml/file_paths.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // 微信好友
    public static void shareToWechat(Context context, String path) {
        share(context, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    // 朋友圈: needs WeChat, as the WeChat button does
    public static void shareToMoments(Context context, String path) {
        // When WeChat is not installed, a short toast is shown and no intent is started.
        if (SettingActivity.isAppInstalled(context, "com.tencent.mm")) {
            share(context, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            Toast.makeText(context, FileUtils.getAppString(R.string.machine_does), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToQQ(Context context, String path) {
        share(context, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    // Weibo picks its own share screen, so only the package is set.
    public static void shareToWeibo(Context context, String path) {
        share(context, path, "com.sina.weibo", null);
    }

    /**
     * Sends the file with ACTION_SEND to the given package, and to the given activity when
     * className is not null. Throws ActivityNotFoundException if the target is missing.
     */
    private static void share(Context context, String path, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With a class name, the intent goes to that exact activity. Without one, Android resolves
        // a matching activity inside the package and may offer a choice if several match.
        if (className != null) {
            intent.setComponent(new ComponentName(packageName, className));
        } else {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, new File(path)));
        intent.setType(MediaTypes.isImageFile(path) ? "image/*" : "video/*");
        // Without this flag the target app could not open the content uri, because FileProvider
        // files are private to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
