/*
 * Supplies the splash screen's background image and names MainActivity as the screen that opens
 * after it.
 */
package com.melranex.removemark.activity;

import com.hjg.wtjs.R;
import com.lafonapps.common.BaseSplashAdActivity;

public class SplashAdActivity extends BaseSplashAdActivity {

    @Override
    public int getLaunchImage() {
        // 开屏背景图片
        return R.drawable.launch_image;
    }

    @Override
    public Class getNextActivity() {
        return MainActivity.class;
    }

}
