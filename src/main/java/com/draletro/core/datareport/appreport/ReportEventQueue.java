/*
 * Takes report events from callers, stores the per-call data on the event, and routes each one
 * through dispatchReport. dispatchReport may swap the event for a derived one, lets
 * GameFlowManager cancel app-ending events, hands accepted events to WaterReportManager on a
 * shared executor, and tells app listeners about error or status codes. Every event that passes
 * the null and zero-code check in a post method is then added to the reports list, even when it
 * was cancelled; containsReport searches that list by code and clear empties it. A separate
 * pendingReports list holds at most one event per code until flushPendingReports posts them.
 */
package com.draletro.core.datareport.appreport;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.play.utils.SharedExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportEventQueue {
    /**
     * Synchronized list of the events accepted by postReportWithParams or postReportWithExParams,
     * in post order. It holds the objects the caller passed, not the derived replacements that
     * dispatchReport may send.
     */
    private final List<ReportCode> reports = Collections.synchronizedList(new ArrayList<>());
    private static ReportEventQueue instance = null;
    /**
     * Plain ArrayList that addPendingReport and flushPendingReports read and change without any
     * locking.
     */
    private List<ReportCode> pendingReports = new ArrayList<>();

    /**
     * Lazily creates the single instance, checking again under the class lock so two threads
     * racing here still get one object.
     */
    public static ReportEventQueue getInstance() {
        if (instance == null) {
            synchronized (ReportEventQueue.class) {
                if (instance == null) {
                    instance = new ReportEventQueue();
                }
            }
        }

        return instance;
    }

    /**
     * Null input is ignored. The event that is logged, queued and sent to listeners is the derived
     * one when createDerivedEvent returns one, and otherwise the input.
     */
    private void dispatchReport(ReportCode reportCode) {
        if (reportCode == null) return;

        boolean processEvent = true;
        String msg;

        ReportCode derivedEvent = createDerivedEvent(reportCode);
        if (derivedEvent != null) {
            reportCode = derivedEvent;
            msg = "post report[new]:" + derivedEvent.reportCodeMsg();
        } else {
            msg = "post report:" + reportCode.reportCodeMsg();
        }

        VIULogger.water(9, WaterReportManager.WATER_TAG, reportCode.errCode(), msg);

        // For an app-ending event, the result of startReleaseSDK decides whether the event goes
        // on. A false result skips the upload and the listener calls and logs a [CANCEL] line
        // instead.
        if (reportCode.bExitApp()) {
            processEvent = GameFlowManager.getInstance().startReleaseSDK(reportCode);
        }

        if (processEvent) {
            // reportCode may have been reassigned above, so a final copy is made for the anonymous
            // Runnable to capture.
            final ReportCode finalReportCode = reportCode;
            // Building and queueing the upload happens on SharedExecutor rather than on the
            // caller's thread. The listener dispatch below runs synchronously and may run before
            // the upload is queued.
            SharedExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WaterReportManager.getInstance().queueReport(
                            finalReportCode.reportCode(),
                            finalReportCode.reportCodeMsg(),
                            finalReportCode.errCode(),
                            finalReportCode.mReportCodeParams);
                }
            });

            // App-ending events skip dispatchListeners here, so its released-listener branch is
            // never reached through this path. Events with errCode 0 are not passed on.
            if (!reportCode.bExitApp() && reportCode.errCode() != 0) {
                APPListenerHelper listener = APPListenerHelper.getInstance();

                dispatchListeners(listener, reportCode);
            }
        } else {
            VIULogger.water(6, WaterReportManager.WATER_TAG, reportCode.errCode(), "[CANCEL] " + msg);
        }
    }

    /**
     * Returns a replacement in only two cases, with the network check taking precedence. With no
     * network and an app-ending event, it returns CODE_STREAM_END_NO_NETWORK with the debug
     * message "oldEvent:<code>,msg:<old debug msg>". When the app is stopped and the event is both
     * app-ending and an error, it returns CODE_APP_STATUS_ON_STOP_ERROR. The object returned is
     * the one held in the static ReportCode field, so its debug message is overwritten on every
     * substitution.
     */
    private ReportCode createDerivedEvent(ReportCode reportCode) {
        ReportCode ret = null;

        if (!NetworkUtils.isNetworkAvailable() && reportCode.bExitApp()) {
            String newMsg = "oldEvent:" + reportCode.reportCode() + ",msg:";

            ret = ReportCode.CODE_STREAM_END_NO_NETWORK;
            newMsg += reportCode.mReportCodeDebugMsg;
            ret.mReportCodeDebugMsg = newMsg;
        } else if (DataCenter.getInstance().getUserState().isAppStopped()) {
            if (reportCode.bExitApp() && reportCode.isInError()) {
                ret = ReportCode.CODE_APP_STATUS_ON_STOP_ERROR;
                ret.mReportCodeDebugMsg = "oldEvent:" + reportCode.reportCodeMsg();
            }
        }

        return ret;
    }

    public void clear() {
        reports.clear();
    }

    /**
     * Keeps at most one entry per reportCode value. When an entry with the same code exists, only
     * its debug message is replaced with the new event's, and the new object is not stored.
     * eventCode is expected to be non-null.
     */
    public void addPendingReport(ReportCode eventCode) {
        if (pendingReports == null) {
            pendingReports = new ArrayList<>();
        }

        boolean exist = false;

        for (int i = 0; i < pendingReports.size(); i++) {
            ReportCode reportCode = pendingReports.get(i);

            if (reportCode.reportCode() == eventCode.reportCode()) {
                exist = true;
                reportCode.setCodeDebugMsg(eventCode.mReportCodeDebugMsg);
            }
        }

        if (!exist) {
            pendingReports.add(eventCode);
        }
    }

    /**
     * Posts with zero numeric values, an empty exParam and a start time of 0.
     */
    public void postReport(ReportCode reportCode, String msg) {
        postReportWithParams(reportCode, msg, 0, 0, "", 0);
    }

    public void postReportWithParams(ReportCode reportCode, String msg, int value1,
                                     int value2, String exParam, long valueEx1) {
        // A null event or code 0 is only logged; it is never dispatched or recorded.
        if (reportCode == null || reportCode.reportCode() == 0) {
            VIULogger.water(6, WaterReportManager.WATER_TAG, "post report:code is null or reportcode is 0," +
                    "debugMsg:" + msg);

            return;
        }

        // The per-call data is stored on the ReportCode object itself, so these writes replace
        // whatever an earlier post of the same object left there. mAppExParams is cleared so that
        // dispatchListeners takes the numeric status branch.
        reportCode.mAppExParams = null;
        reportCode.mAppValue1 = value1;
        reportCode.mAppValue2 = value2;
        reportCode.mReportCodeDebugMsg = msg;
        reportCode.mReportCodeParams = exParam;
        reportCode.mStartTimeMS = valueEx1;

        // Dispatch happens before recording, so a containsReport call made during dispatch does
        // not yet see this event.
        dispatchReport(reportCode);
        reports.add(reportCode);
    }

    public void postReportWithExParams(ReportCode reportCode, String msg, String exParam) {
        if (reportCode == null || reportCode.reportCode() == 0) {
            VIULogger.water(6, WaterReportManager.WATER_TAG, "post report:code is null or reportcode is 0," +
                    "debugMsg:" + msg);

            return;
        }

        // Unlike postReportWithParams, this leaves the numeric values, mReportCodeParams and the
        // start time as earlier posts of this object set them. A non-empty exParam makes status
        // listeners receive this string instead of the two values.
        reportCode.mAppExParams = exParam;
        reportCode.mReportCodeDebugMsg = msg;

        dispatchReport(reportCode);
        reports.add(reportCode);
    }

    /**
     * Does nothing for a null event, a null listener or errCode 0. Error events go to the error
     * listener and status events to a status listener. Separately, any app-ending event also goes
     * to the released listener.
     */
    public void dispatchListeners(APPListenerHelper listener, ReportCode reportCode) {
        if (reportCode == null || reportCode.errCode() == 0 || listener == null) {
            return;
        }

        if (reportCode.isInError()) {
            listener.dispatchOnPlayErrorListener(reportCode.errCode(), reportCode.reportCode(),
                    reportCode.errCodeMsg());
        } else if (reportCode.isInStatus()) {
            if (!TextUtils.isEmpty(reportCode.mAppExParams)) {
                listener.dispatchOnPlayStatusListener(reportCode.errCode(), reportCode.reportCode(),
                        reportCode.mAppExParams);
            } else {
                listener.dispatchOnPlayStatusListener(reportCode.errCode(),
                        reportCode.mAppValue1, reportCode.mAppValue2,
                        reportCode.reportCode(), reportCode.errCodeMsg());
            }
        }

        if (reportCode.bExitApp()) {
            listener.dispatchOnPlayReleasedListener(reportCode.errCode(), reportCode.reportCode(),
                    reportCode.isInError(), reportCode.errCodeMsg());
        }
    }

    /**
     * Posts each held event with its stored debug message, then empties the list. postReport
     * resets the numeric, exParam and start-time fields, so only the code and debug message carry
     * over from the pending entry.
     */
    public void flushPendingReports() {
        if (pendingReports == null || pendingReports.size() == 0) {
            return;
        }

        for (int i = 0; i < pendingReports.size(); i++) {
            ReportCode reportCode = pendingReports.get(i);

            if (reportCode != null) {
                postReport(reportCode, reportCode.mReportCodeDebugMsg);
            }
        }

        pendingReports.clear();
    }

    /**
     * Matches on the reportCode value, not on object identity. It returns false for a null
     * argument or an empty history.
     */
    public boolean containsReport(ReportCode reportCode) {
        boolean ret = false;

        if (reports.size() == 0 || reportCode == null) {
            return ret;
        }

        for (int i = 0; i < reports.size(); i++) {
            ReportCode eventCode = reports.get(i);

            if (eventCode.reportCode() == reportCode.reportCode()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Maps each of two flag pairs to one of four codes. For the render-ready pair
     * (isReadyRenderGsm, getRenderReady), both true gives _GSM_BE, only one true gives _GSM or
     * _BE, and neither gives _NONE; the end-stream pair works the same way with the END_STREAM
     * codes. Example: ready flags true/false post CODE_READY_RENDER_GSM, then end flags
     * false/false post CODE_END_STREAM_NONE.
     */
    public void postStreamStatus() {
        ReportCode reportCode;
        boolean gamepadState = DataCenter.getInstance().getCoreData().isReadyRenderGsm();
        boolean browserState = DataCenter.getInstance().getCoreData().getRenderReady();

        if (gamepadState && browserState) {
            reportCode = ReportCode.CODE_READY_RENDER_GSM_BE;
        } else if (gamepadState && !browserState) {
            reportCode = ReportCode.CODE_READY_RENDER_GSM;
        } else if (!gamepadState && browserState) {
            reportCode = ReportCode.CODE_READY_RENDER_BE;
        } else {
            reportCode = ReportCode.CODE_READY_RENDER_NONE;
        }

        postSimpleReport(reportCode);

        gamepadState = DataCenter.getInstance().getCoreData().isEndStreamGsm();
        browserState = DataCenter.getInstance().getCoreData().isEndStreamBe();

        if (gamepadState && browserState) {
            reportCode = ReportCode.CODE_END_STREAM_GSM_BE;
        } else if (gamepadState && !browserState) {
            reportCode = ReportCode.CODE_END_STREAM_GSM;
        } else if (!gamepadState && browserState) {
            reportCode = ReportCode.CODE_END_STREAM_BE;
        } else {
            reportCode = ReportCode.CODE_END_STREAM_NONE;
        }

        postSimpleReport(reportCode);
    }

    /**
     * Posts with an empty debug message and all extra values zeroed.
     */
    public void postSimpleReport(ReportCode reportCode) {
        postReportWithParams(reportCode, "", 0, 0, "", 0);
    }

    /**
     * Same as postReport.
     */
    public void report(ReportCode reportCode, String msg) {
        postReport(reportCode, msg);
    }
}
