/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, under a navigation bar
 * that hides its menu button, shows a back button and displays the writing title.
 */
package com.pelvirel.app.ui.writing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.utils.CommonUtils;

/**
 * A submitted or corrected homework as a web page. Extra: "url" (the page).
 */
public class WritingWebViewActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        // The extra may be missing; url is then null, and the WebView stays blank because the load
        // below is skipped.
        String url = getIntent().getStringExtra("url");

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_navy_tile)).setText(R.string.text_writing_3);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page opens load in this same WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null)
            webView.loadUrl(url);
    }
}
