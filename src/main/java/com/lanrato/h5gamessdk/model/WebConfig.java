/*
 * Public fields with no behaviour of their own: callers write them directly and read them back,
 * and toString lists every field for logging.
 */
package com.lanrato.h5gamessdk.model;

/**
 * How WebViewActivity shows a page; filled from the intent and the page URL.
 */
public class WebConfig {
    public String url;
    public String navTitle;
    /**
     * -1 means no page style was given; all the booleans start false, so each option is off unless
     * something sets it.
     */
    public int pageStyle = -1;
    public boolean isForce;
    public boolean isProcessWebToDialog;
    public boolean isSupportDialogWeb;
    public boolean isShowNav;
    public boolean isFullScreen;
    public boolean isForPay;
    public boolean isSupportBackClose;
    public boolean isExitConform;

    @Override
    public String toString() {
        return "WebConfig{url='" + url + "', navTitle='" + navTitle + "', pageStyle=" + pageStyle
                + ", isForce=" + isForce + ", isProcessWebToDialog=" + isProcessWebToDialog
                + ", isSupportDialogWeb=" + isSupportDialogWeb + ", isShowNav=" + isShowNav
                + ", isFullScreen=" + isFullScreen + ", isForPay=" + isForPay
                + ", isSupportBackClose=" + isSupportBackClose + ", isExitConform=" + isExitConform + "}";
    }
}
