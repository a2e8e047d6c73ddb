// Stand-in for the lafonapps common library: questionnaire page, the same WebView screen as the privacy page.
package com.lafonapps.common.feedback.activity;

import android.content.Context;
import android.content.Intent;

public class WenJuanActivity extends PrivacyPolicyWebActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WenJuanActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
