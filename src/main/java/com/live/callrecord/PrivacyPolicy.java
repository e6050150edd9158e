package com.live.callrecord;

import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicy extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privay_policy);
        WebView privacyView = findViewById(R.id.privacy_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.privacy_policy);
        // Loads the privacy page bundled in the app assets. The up arrow finishes the activity
        // through BaseActivity.
        privacyView.loadUrl("file:///android_asset/privacy.html");
    }
}
