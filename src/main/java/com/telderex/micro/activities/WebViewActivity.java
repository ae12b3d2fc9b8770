/*
 * Shows a fullscreen WebView that keeps the screen on and loads the URL given as the launching
 * intent's data. Navigation to http and https stays inside the view, and any other scheme goes to
 * the system as an ACTION_VIEW intent. The back button walks the WebView history first and then
 * falls through to onBackPressed. When the "isTwoBack" extra is true, that method needs a second
 * press within two seconds to leave. onDestroy empties, detaches and destroys the WebView so it
 * goes away with the activity.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.util.ToastUtil;

public class WebViewActivity extends Activity implements View.OnClickListener {
    public static final String IS_TWO_BACK = "isTwoBack";

    public WebView webView;
    /**
     * Set once in onCreate from the IS_TWO_BACK extra, and false when the extra is absent.
     */
    public boolean twoBackEnabled;
    /**
     * Time of the last back press that only showed the toast. It starts at 0, so the first press
     * always falls outside the two-second window.
     */
    public long lastBackTime;
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url == null) return false;
            LogUtil.d("WebViewActivity", "shouldOverrideUrlLoading url : " + url);
            // Web schemes load in this same WebView. Any other scheme is offered to whatever app
            // handles it, and if startActivity throws, the error is only printed and the page
            // stays where it is.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
                return false;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true tells the WebView the non-web URL was handled here, so it does not
            // try to load it itself.
            return true;
        }
    };
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            System.out.println("标题在这里");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The system UI visibility value differs by SDK level, with one constant for KitKat and
        // later and another for older releases.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5126 : 1030;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_webview_layout);

        webView = findViewById(R.id.webview);
        findViewById(R.id.back).setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        twoBackEnabled = getIntent().getBooleanExtra(IS_TWO_BACK, false);
        // Without intent data the WebView stays empty, because nothing else in the activity loads
        // a page.
        if (getIntent().getData() != null) {
            String url = getIntent().getData().toString();
            Log.d("WebViewActivity", "url: " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Example with two-back on: a first press at 10,000 ms shows the toast and stores 10,000.
        // A second press at 11,500 ms is only 1,500 ms later, so the activity closes. A press at
        // 12,500 ms would instead be 2,500 ms later and show the toast again.
        if (twoBackEnabled && System.currentTimeMillis() - lastBackTime > 2000L) {
            lastBackTime = System.currentTimeMillis();
            ToastUtil.showToast(this, R.string.yike_again_click_back_app, Toast.LENGTH_LONG);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // The back view navigates page history first, so it reaches the two-press check only
            // once the WebView has no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view loads an empty page, clears its history and cache, and leaves its parent
            // before destroy() runs. webView is then nulled so the null check skips any second
            // call.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
