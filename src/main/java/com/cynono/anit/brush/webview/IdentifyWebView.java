/*
 * Adds no behaviour of its own; the two constructors let it be built in code or inflated from XML,
 * and both pass straight to DWebView.
 */
package com.cynono.anit.brush.webview;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * The captcha page's WebView: a DSBridge WebView, so the page's sdkCaptchaData(json) call
 * reaches IdentifyJsApi.
 */
public class IdentifyWebView extends DWebView {

    public IdentifyWebView(Context context) {
        super(context);
    }

    public IdentifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
