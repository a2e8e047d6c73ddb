/*
 * Home screen that starts the four editing flows, the file list and the settings screen. Every
 * editing flow first requests storage permission through PermissionHelper. The image flows then
 * chain a camera permission request and open the image selector only when both are granted. Each
 * flow is started for a result under its own request code: 1000 for both video modes, 1005 for
 * adding a mark to an image, and 1007 for removing one. onActivityResult uses that code to decide
 * whether to open MyFileActivity and on which tab.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.lafonapps.common.callback.PermissionCallback;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.util.PermissionHelper;
import com.lafonapps.common.rate.RateManager;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder.ImageSelectorMode;
import com.melranex.removemark.model.VideoInfo;

public class MainActivity extends BaseActivity{

    /**
     * floatLayout is hidden as soon as the screen is created.
     */
    private RelativeLayout floatLayout;
    private ImageView floatImage;
    /**
     * Assigned in initViews and returned by getBannerViewContainer, so it must be set before
     * loadBannerAd runs.
     */
    private RelativeLayout bannerLayout;

    private void initViews() {
        floatLayout = findViewById(R.id.floatLayout);
        floatImage = findViewById(R.id.floatImage);
        bannerLayout = findViewById(R.id.bannerAdLayout);

        findViewById(R.id.videoDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVideoForDelogo();
            }
        });
        findViewById(R.id.videoAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVideoForAddLogo();
            }
        });
        findViewById(R.id.imageDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageForDelogo();
            }
        });
        findViewById(R.id.imageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageForAddLogo();
            }
        });

        // The file list needs storage access but is started without a result, so returning from it
        // leaves this screen unchanged.
        findViewById(R.id.myFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.request(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", 1001, new PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted, int requestCode) {
                        // The request code is checked as well as the grant, so a callback for any
                        // other request code falls into the denial toast.
                        if (isGranted && requestCode == 1001){
                            Intent intent = new Intent(MainActivity.this, MyFileActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this,"存储权限获取失败，无法访问本地视频", Toast.LENGTH_SHORT).show();
                        }
                    }
                },false);
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both video flows open the same picker under request code 1000. The only thing that tells
     * them apart is the "videoType" extra, DELOGO here and ADDLOGO below.
     */
    private void selectVideoForDelogo(){
        PermissionHelper.request(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1001, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted, int requestCode) {
                if (isGranted && requestCode == 1001){
                    Intent intent = new Intent(MainActivity.this, SelectVideoActivity.class);
                    intent.putExtra("videoType", VideoInfo.LogoMode.DELOGO);
                    startActivityForResult(intent, 1000);
                } else {
                    Toast.makeText(MainActivity.this,"存储权限获取失败，无法访问本地视频", Toast.LENGTH_SHORT).show();
                }
            }
        },false);
    }
    private void selectVideoForAddLogo(){
        PermissionHelper.request(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1001, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted, int requestCode) {
                if (isGranted && requestCode == 1001){
                    Intent intent = new Intent(MainActivity.this, SelectVideoActivity.class);
                    intent.putExtra("videoType", VideoInfo.LogoMode.ADDLOGO);
                    startActivityForResult(intent, 1000);
                } else {
                    Toast.makeText(MainActivity.this,"存储权限获取失败，无法访问本地视频", Toast.LENGTH_SHORT).show();
                }
            }
        },false);
    }
    /**
     * The camera request is made only from inside the storage callback, so a storage denial never
     * reaches the camera prompt. A camera denial ends the flow with its own toast, and the
     * selector opens only when both permissions are granted.
     */
    private void selectImageForDelogo(){
        PermissionHelper.request(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1001, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted, int requestCode) {
                if (isGranted && requestCode == 1001){
                    PermissionHelper.request(MainActivity.this, "android.permission.CAMERA", 1002, new PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted, int requestCode) {
                            if (isGranted && requestCode == 1002){
                                // Starting with 1007 routes the eventual result to the ImageDelogo
                                // case in onActivityResult.
                                ImageSelectorBuilder.getInstance()
                                        .newBuilder()
                                        .setShowCamera(true)
                                        .setSelectMode(ImageSelectorMode.ImageDelogo)
                                        .start(MainActivity.this, 1007);
                            } else {
                                Toast.makeText(MainActivity.this,"相机权限获取失败，无法在选择图片中拍摄照片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },false);
                } else {
                    Toast.makeText(MainActivity.this,"存储权限获取失败，无法访问本地图片", Toast.LENGTH_SHORT).show();
                }
            }
        },false);
    }
    private void selectImageForAddLogo(){
        PermissionHelper.request(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1001, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted, int requestCode) {
                if (isGranted && requestCode == 1001){
                    PermissionHelper.request(MainActivity.this, "android.permission.CAMERA", 1002, new PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted, int requestCode) {
                            if (isGranted && requestCode == 1002){
                                // Same chain as selectImageForDelogo, but the selector runs in
                                // ImageAddlogo mode and reports under 1005.
                                ImageSelectorBuilder.getInstance()
                                        .newBuilder()
                                        .setShowCamera(true)
                                        .setSelectMode(ImageSelectorMode.ImageAddlogo)
                                        .start(MainActivity.this, 1005);
                            } else {
                                Toast.makeText(MainActivity.this,"相机权限获取失败，无法在选择图片中拍摄照片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },false);
                } else {
                    Toast.makeText(MainActivity.this,"存储权限获取失败，无法访问本地图片", Toast.LENGTH_SHORT).show();
                }
            }
        },false);
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_FIRST_USER opens the file list. RESULT_OK, RESULT_CANCELED and unknown
        // request codes do nothing.
        switch (requestCode){
            case 1000: //视频处理完成
                // For the video flow the file list opens on its default first tab. The "score"
                // extra lets MyFileActivity consider showing its one-time rate prompt.
                if (resultCode == RESULT_FIRST_USER){
                    Intent intent = new Intent(this, MyFileActivity.class);
                    intent.putExtra("score", true);
                    startActivity(intent);
                }
                break;
            case 1005: //图片处理完成 ImageAddlogo
                if (resultCode == RESULT_FIRST_USER){
                    Intent intent = new Intent(this, MyFileActivity.class);
                    // The "image" extra makes MyFileActivity switch its pager to index 1, which is
                    // the image tab there.
                    intent.putExtra("image", true);
                    intent.putExtra("score", true);
                    startActivity(intent);
                }
                break;
            case 1007: //图片处理完成 ImageDelogo
                // Identical to the 1005 case: both image modes land on the image tab with the rate
                // prompt enabled.
                if (resultCode == RESULT_FIRST_USER){
                    Intent intent = new Intent(this, MyFileActivity.class);
                    intent.putExtra("image", true);
                    intent.putExtra("score", true);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        // The rate button calls goToRate on every tap, unlike the one-time promptRate calls that
        // are guarded by "isScore".
        ImageView rateImage = findViewById(R.id.rateImage);
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateManager.INSTANCE.goToRate(MainActivity.this);
            }
        });
        // Tints the button's drawable with an opaque pink; SRC_ATOP keeps the icon's own alpha, so
        // only its visible pixels are recolored. getDrawable must return non-null here, so the
        // layout has to give this view an image.
        rateImage.getDrawable().setColorFilter(Color.parseColor("#FFF94A78"), PorterDuff.Mode.SRC_ATOP);

        floatLayout.setVisibility(View.GONE);

        // Called after initViews because it reads bannerLayout through getBannerViewContainer.
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
