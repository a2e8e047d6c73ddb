/*
 * Settings screen that opens the terms and privacy pages in a web view, the app-rating flow, an
 * online survey, a chat contact and the feedback form. Every entry is a click listener that starts
 * another screen or an intent. The chat entry opens only after checking that the messaging app is
 * installed, and a banner ad fills bannerAdLayout.
 */
package com.melranex.removemark.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.feedback.activity.FeedbackInputActivity;
import com.lafonapps.common.feedback.activity.PrivacyPolicyWebActivity;
import com.lafonapps.common.feedback.activity.WenJuanActivity;
import com.lafonapps.common.rate.RateManager;
import com.melranex.removemark.util.FileUtils;

public class SettingActivity extends BaseActivity {

    private RelativeLayout bannerAdLayout;//横幅广告layout

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        // Both agreement rows open PrivacyPolicyWebActivity, each with its own page.
        findViewById(R.id.xieyiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 软件使用服务协议
                PrivacyPolicyWebActivity.start(SettingActivity.this, "https://www.vendor.example/protocol/");
            }
        });
        findViewById(R.id.yinsiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐私协议
                PrivacyPolicyWebActivity.start(SettingActivity.this, "https://www.vendor.example/moreapps/privacy_policy/policy_cn.html");
            }
        });
        loadBannerAd();
    }

    private void initViews(){

        bannerAdLayout = findViewById(R.id.bannerAdLayout);

        //返回按钮事件
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //给评分layout设置点击事件，跳转到app评分界面
        findViewById(R.id.scoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared RateManager instance runs the rating flow from this activity.
                RateManager.INSTANCE.goToRate(SettingActivity.this);
            }
        });

        //给调查layout设置点击事件，跳转到问卷网页
        findViewById(R.id.surveyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到问卷调查界面
                WenJuanActivity.start(SettingActivity.this, "https://www.wenjuan.com/s/example/");
            }
        });

        //给qqlayout设置点击事件，跳转到QQ
        findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否安装QQ
                if(isAppInstalled(SettingActivity.this,"com.tencent.mobileqq")){
                    Intent mqq = new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
                    startActivity(mqq);
                }else{
                    Toast.makeText(SettingActivity.this, FileUtils.getAppString(R.string.application_is_not), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //给反馈layout设置点击事件，跳转到反馈界面
        findViewById(R.id.feedbackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, FeedbackInputActivity.class));
            }
        });

    }

    /**
     * 根据包名判断应用是否安装
     * @param packageName 应用包名
     */
    public static boolean isAppInstalled(Context context,String packageName){
        // A null or empty package name returns false without asking the PackageManager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // getApplicationInfo throws NameNotFoundException for an unknown package; this
                // flag also matches packages that were uninstalled but kept their data.
                context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The base activity shows the banner ad inside this layout.
     */
    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerAdLayout;
    }
}
