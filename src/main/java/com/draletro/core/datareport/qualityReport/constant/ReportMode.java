/*
 * RttLossOpDelayData.getReportMode picks one of these three values from the visibility flags it
 * saw during a period.
 */
package com.draletro.core.datareport.qualityReport.constant;

/**
 * Whether a report's period was spent in the foreground, the background or both.
 */
public enum ReportMode {
    FORE_AND_BACK, FORE_ALWAYS, BACK_ALWAYS
}
