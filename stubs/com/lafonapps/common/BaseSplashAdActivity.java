// Stand-in for the lafonapps common library: splash screen that shows the launch image, then opens the next screen.
package com.lafonapps.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public abstract class BaseSplashAdActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(BaseSplashAdActivity.this, getNextActivity()));
            finish();
        }
    };

    public abstract int getLaunchImage();

    public abstract Class getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(getLaunchImage());
        setContentView(imageView);
        handler.postDelayed(next, 1000);
    }

    @Override
    protected void onDestroy() {
        // 用户提前退出时不再打开下一页
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
