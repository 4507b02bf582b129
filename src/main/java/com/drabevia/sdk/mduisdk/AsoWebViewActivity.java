/*
 * Shows a page in a WebView under a title bar. The title falls back to a default when the extra is
 * empty, and back steps through page history before closing.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.utils.UiUtil;

// 打开任务详情网页 (extra: TITLE, URL)
public class AsoWebViewActivity extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.applyStyle(this);
        setContentView(R.layout.mdtec_activity_web);
        TitleBar titleBar = findViewById(R.id.titlebar);
        String title = getIntent().getStringExtra("TITLE");
        titleBar.setTitleText(TextUtils.isEmpty(title) ? "任务详情" : title);
        titleBar.setFeedbackVisible(0);
        titleBar.setBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on so that script-driven pages and localStorage
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, so only back on the first page closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
