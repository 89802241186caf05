/*
 * Shows, inside the app, the web page named by the intent's "link" extra. A back button finishes
 * the screen.
 */
package com.example.administrator.zgscsc.sc_activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StatusBarUtil;

/**
 * Shows the page of a banner's "link" extra.
 */
public class GuanggaoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_guanggao);
        findViewById(R.id.ll_guanggao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView wv_guanggao = findViewById(R.id.wv_guanggao);
        // With a plain WebViewClient set, links followed from the page load in this WebView
        // instead of being handed to another app.
        wv_guanggao.setWebViewClient(new WebViewClient());
        // The extra is read once at creation; nothing else changes the page shown.
        wv_guanggao.loadUrl(getIntent().getStringExtra("link"));
    }
}
