// Stand-in: Tencent X5 web view (library not served); renders with the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * The X5 engine's web view, here the stock one.
 */
public class WebView extends android.webkit.WebView {
    /**
     * Extends the system WebView, unlike the X5 SDK's WebView, which is a FrameLayout hosting its
     * engine.
     */
    public WebView(Context context) {
        super(context);
    }
}
