// Stand-in for the lafonapps common library: sends the user to the store page to rate the app.
package com.lafonapps.common.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class RateManager {

    public static final RateManager INSTANCE = new RateManager();

    private RateManager() {
    }

    public void goToRate(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有应用市场
            Toast.makeText(activity, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public void promptRate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("给个好评吧")
                .setMessage("如果喜欢这个应用，请给我们一个好评！")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToRate(activity);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
