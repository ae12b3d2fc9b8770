/*
 * Listener that receives statistics reports serialized into one string.
 */
package com.draletro.play.api;

public interface OnStatsReportListener {
    void onStatsReport(String info);
}
