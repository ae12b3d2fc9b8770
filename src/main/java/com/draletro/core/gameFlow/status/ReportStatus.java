/*
 * Ends the flow through the SDK. onCreate reads REPORT_CODE from the status params and falls back
 * to ReportCode.NONE, then onStart passes that code to LightPlaySdk.destroyInstance.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.LightPlaySdk;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.BaseGameStatus;

public class ReportStatus extends BaseGameStatus {
    public ReportCode reportCode = null;

    @Override
    public void onUpdate(long elapsedMills) {

    }

    @Override
    public void onCreate() {
        reportCode = (ReportCode) getParam("REPORT_CODE");
        if (reportCode == null) {
            VIULogger.water(6, getTag(), "params is null!!!!!");
            if (reportCode == null)
                reportCode = ReportCode.NONE;
        }
    }

    @Override
    public void onStart() {
        // Relies on onCreate having set reportCode. Every error code except 2009 gives isRetry
        // true, while 2009 gives false.
        boolean isRetry = reportCode.errCode() != 2009;
        LightPlaySdk.getInstance().destroyInstance(isRetry, reportCode);
    }

    @Override
    public void onStop() {

    }
}
