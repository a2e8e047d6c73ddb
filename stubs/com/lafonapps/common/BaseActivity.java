// Stand-in for the lafonapps common library: base screen of the app (banner hooks, permission results).
package com.lafonapps.common;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.lafonapps.common.util.PermissionHelper;

public class BaseActivity extends AppCompatActivity {

    /** Where a banner ad would go; screens that have one override this. */
    public ViewGroup getBannerViewContainer() {
        return null;
    }

    /** Plain stand-in: no ads are loaded. */
    public void loadBannerAd() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
