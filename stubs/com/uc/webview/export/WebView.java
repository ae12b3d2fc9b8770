// Stand-in: UC browser-engine web view (library not served); renders with the system WebView.
package com.uc.webview.export;

import android.content.Context;

/**
 * The UC engine's web view, here the stock one.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
