// Stand-in: GrowingIO v2 SDK hybrid-bridge settings (library not served); what a page's script is told about the native SDK.
package com.growingio.android.sdk.hybrid;

public class WebViewJavascriptBridgeConfiguration {
    public final String projectId;
    public final String appId;
    public final String nativeSdkVersion;
    public final int nativeSdkVersionCode;

    public WebViewJavascriptBridgeConfiguration(String projectId, String appId, String nativeSdkVersion, int nativeSdkVersionCode) {
        this.projectId = projectId;
        this.appId = appId;
        this.nativeSdkVersion = nativeSdkVersion;
        this.nativeSdkVersionCode = nativeSdkVersionCode;
    }
}
