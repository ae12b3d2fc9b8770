package com.draletro.core.api;

/**
 * Extra report parameters a host may attach through ILightPlay.setReportExtraParams (kept in
 * AppData).
 */
public class ReportParams {
}
