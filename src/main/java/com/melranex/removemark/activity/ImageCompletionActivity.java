/*
 * Shows the finished image after a watermark job and offers ways to share it or leave. onCreate
 * reads the image path from the starting intent and asks the media scanner to index that file. It
 * then wires the views and loads the banner ad. Each share button first shows the rate prompt
 * once, guarded by the "isScore" preference, then hands the path to ShareHelper. The two
 * navigation buttons finish with a result code that MainActivity uses to choose between its home
 * screen and the file list.
 */
package com.melranex.removemark.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.util.Preferences;
import com.lafonapps.common.rate.RateManager;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.ShareHelper;

public class ImageCompletionActivity extends BaseActivity {

    /**
     * Absolute path from the "imagePath" extra. It may be null or empty, and Glide and the share
     * calls still receive it as is.
     */
    private String imagePath;
    private ImageView saveImageView;
    private RelativeLayout bannerLayout;

    /**
     * Asks the system media scanner to index the file so that it can be found through MediaStore.
     * The completion callback only logs the path and the content URI it was given.
     */
    private void scanFile(String path){
        MediaScannerConnection.scanFile(this, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    private void initViews(){
        bannerLayout = findViewById(R.id.bannerAdLayout);
        saveImageView = findViewById(R.id.saveImage);
        // Loads the picture asynchronously into the preview. This runs even when imagePath is
        // empty, because onCreate does not return early.
        Glide.with(this).load(imagePath).into(saveImageView);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iconWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "isScore" flag is shared by all four share buttons and MyFileActivity, so
                // only the first of them to run shows the prompt. The flag is set before the
                // prompt, so later checks skip it even if the prompt is dismissed.
                if ((Boolean) Preferences.getInstance().get("isScore",false) == false){
                    Preferences.getInstance().put("isScore",true);

                    RateManager.INSTANCE.promptRate(ImageCompletionActivity.this);
                }
                // Sharing goes ahead only when the target package is installed; otherwise a toast
                // is shown and nothing is shared. The rate prompt above runs either way.
                if (SettingActivity.isAppInstalled(ImageCompletionActivity.this,"com.tencent.mm")){
                    ShareHelper.shareToWechat(ImageCompletionActivity.this, imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this, FileUtils.getAppString(R.string.machine_does),Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.iconCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) Preferences.getInstance().get("isScore",false) == false){
                    Preferences.getInstance().put("isScore",true);

                    RateManager.INSTANCE.promptRate(ImageCompletionActivity.this);
                }
                // Unlike the other three buttons, this share calls ShareHelper with no
                // installed-app check.
                ShareHelper.shareToMoments(ImageCompletionActivity.this, imagePath);
            }
        });
        findViewById(R.id.iconQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) Preferences.getInstance().get("isScore",false) == false){
                    Preferences.getInstance().put("isScore",true);

                    RateManager.INSTANCE.promptRate(ImageCompletionActivity.this);
                }
                // Same installed check as the first button, against this target's package.
                if (SettingActivity.isAppInstalled(ImageCompletionActivity.this,"com.tencent.mobileqq")){
                    ShareHelper.shareToQQ(ImageCompletionActivity.this, imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this, FileUtils.getAppString(R.string.application_is_not),Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.iconWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) Preferences.getInstance().get("isScore",false) == false){
                    Preferences.getInstance().put("isScore",true);

                    RateManager.INSTANCE.promptRate(ImageCompletionActivity.this);
                }
                // Same pattern again: the rate check runs first, then the share happens only if
                // the package is present.
                if (SettingActivity.isAppInstalled(ImageCompletionActivity.this,"com.sina.weibo")){
                    ShareHelper.shareToWeibo(ImageCompletionActivity.this, imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this, FileUtils.getAppString(R.string.microblog_application_installed),Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.goHomeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is not RESULT_FIRST_USER, so MainActivity just returns to its home
                // screen.
                ImageCompletionActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.goMyFileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_FIRST_USER is the value MainActivity checks for requests 1005 and 1007. It
                // makes MainActivity open MyFileActivity on the image tab.
                ImageCompletionActivity.this.setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_completion);

        imagePath = getIntent().getStringExtra("imagePath");
        // A missing or empty path only shows the failure toast and skips the scan. The screen is
        // still built so the user can navigate away.
        if (TextUtils.isEmpty(imagePath)){
            Toast.makeText(this, FileUtils.getAppString(R.string.Fail_to_watermark),Toast.LENGTH_SHORT).show();
        } else {
            scanFile(imagePath);
        }
        initViews();
        loadBannerAd();
    }
}
