/*
 * Builds its layout in code: an optional title row over a DWebView that takes the remaining
 * height, with JavaScript and DOM storage turned on and a JsApi object exposed to the page. Back
 * steps through the page history before it closes the activity. The WebView is destroyed together
 * with the activity.
 */
package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import wendu.dsbridge.DWebView;

/**
 * The SDK's web page (pay page, agreements, activities): loads the "url" extra in a JS-bridge
 * WebView whose page can call JsApi; "title" is shown above it when given.
 */
public class GameUSDKWebViewActivity extends Activity {
    private DWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setPadding(24, 16, 24, 16);
            root.addView(titleView);
        }
        webView = new DWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setJavascriptInterface(new JsApi(this, webView));
        // A height of 0 with weight 1 lets the WebView fill whatever height the title leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Without a url extra the page stays blank, but the activity still opens.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
