/*
 * Opens the chatbot page for the topic passed in the intent inside a WebView, under the navy title
 * bar with the menu button hidden and back enabled.
 */
package com.pelvirel.app.ui.chatbot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.base.utils.CommonUtils;

/**
 * Chatbot conversation for one topic, a web page on the service host. Extras: "id" (the topic's
 * api_match_id) and "title".
 */
public class ChatBotWebViewActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        // A missing "id" extra reads as 0, and that 0 is still sent as api_match_id.
        long id = getIntent().getLongExtra("id", 0);
        String title = getIntent().getStringExtra("title");

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_navy_tile)).setText(title);

        // 대화는 페이지의 스크립트로 진행된다.
        webView = findViewById(R.id.webView);
        // DOM storage is turned on alongside scripts, since a WebView gives pages no local or
        // session storage unless this is set.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links the page follows load in this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(BaseConst.URL_HOST + "/webView/chatbotView.do?os=a&api_match_id=" + id);
    }
}
