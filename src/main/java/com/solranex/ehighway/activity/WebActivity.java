/*
 * Shows a web page passed in by Intent, under a toolbar whose back arrow closes the activity. The
 * "title" extra fills the title view and the "url" extra is loaded with JavaScript enabled.
 */
package com.solranex.ehighway.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.base.BaseActivity;

public class WebActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the app name.
        tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links open inside this WebView instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
