/*
 * Exposes a JavaScript interface named GrowingWebViewJavascriptBridge on the platform WebView or
 * one of two third-party WebView types. Each overload builds a fresh configuration from the
 * project id, scheme and SDK version and pairs it with the view's node from ViewHelper.
 */
package com.growingio.android.sdk.hybrid;

import android.webkit.WebView;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.utils.ViewHelper;

public class WebViewJavascriptBridge {
    /**
     * Built anew on each bridge call, so it picks up the project id and scheme current at that
     * moment.
     */
    private static WebViewJavascriptBridgeConfiguration getJavascriptBridgeConfiguration() {
        String projectId = CoreInitialize.coreAppState().getProjectId();
        String schema = CoreInitialize.config().getsGrowingScheme();
        String sdkVersion = GrowingIO.getVersion();
        return new WebViewJavascriptBridgeConfiguration(projectId, schema, sdkVersion, 0);
    }

    public static void bridgeForWebView(WebView webView) {
        // On the platform WebView, an added interface becomes visible to page script only after
        // the next page load.
        webView.addJavascriptInterface(new WebViewBridgeJavascriptInterface(getJavascriptBridgeConfiguration(), ViewHelper.getViewNode(webView, null)), "GrowingWebViewJavascriptBridge");
    }

    public static void bridgeForWebView(com.tencent.smtt.sdk.WebView tencentView) {
        tencentView.addJavascriptInterface(new WebViewBridgeJavascriptInterface(getJavascriptBridgeConfiguration(), ViewHelper.getViewNode(tencentView, null)), "GrowingWebViewJavascriptBridge");
    }

    public static void bridgeForWebView(com.uc.webview.export.WebView ucView) {
        ucView.addJavascriptInterface(new WebViewBridgeJavascriptInterface(getJavascriptBridgeConfiguration(), ViewHelper.getViewNode(ucView, null)), "GrowingWebViewJavascriptBridge");
    }
}
