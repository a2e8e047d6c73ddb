// Stand-in for the lafonapps common library: asks for one runtime permission and calls back with the answer.
package com.lafonapps.common.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.lafonapps.common.callback.PermissionCallback;

public class PermissionHelper {

    // 等待系统结果的回调，按 requestCode 保存
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public static void request(Activity activity, String permission, int requestCode, PermissionCallback callback, boolean unused) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true, requestCode);
            return;
        }
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** Called by BaseActivity.onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callback.onResult(granted, requestCode);
    }
}
