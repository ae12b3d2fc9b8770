/*
 * Holds one process-wide config URL in a volatile static field; setConfigUrl turns null into an
 * empty string, so getConfigUrl never returns null.
 */
package com.draletro.core.datareport.qualityReport;

/**
 * Where the quality-report config is fetched from. Empty (no fetch, reports stay off) unless a URL
 * was set.
 */
public class QualityConfigUrlProvider {
    private static volatile String configUrl = "";

    public static String getConfigUrl() {
        return configUrl;
    }

    public static void setConfigUrl(String url) {
        configUrl = url == null ? "" : url;
    }
}
