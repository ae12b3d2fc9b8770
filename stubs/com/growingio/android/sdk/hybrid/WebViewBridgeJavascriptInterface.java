// Stand-in: GrowingIO v2 SDK JavaScript interface (library not served); the object added to a web view for its page script.
package com.growingio.android.sdk.hybrid;

import com.growingio.android.sdk.utils.ViewHelper;

public class WebViewBridgeJavascriptInterface {
    final WebViewJavascriptBridgeConfiguration configuration;
    final ViewHelper.ViewNode viewNode;

    public WebViewBridgeJavascriptInterface(WebViewJavascriptBridgeConfiguration configuration, ViewHelper.ViewNode viewNode) {
        this.configuration = configuration;
        this.viewNode = viewNode;
    }
}
