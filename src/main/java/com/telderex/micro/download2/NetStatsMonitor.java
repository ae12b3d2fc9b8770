/*
 * The constructor takes a SpeedAdjuster and builds a StatWnd sized 60 * 1000 and two RTTWnd
 * objects sized 10 and 100, all held in local variables.
 */
package com.telderex.micro.download2;

import com.telderex.speed.SpeedAdjuster;
import com.telderex.utils.RTTWnd;
import com.telderex.utils.StatWnd;

public class NetStatsMonitor {
    public NetStatsMonitor(SpeedAdjuster adjuster) {

        StatWnd<Long> byteStatsWnd = new StatWnd<Long>(60 * 1000);
        RTTWnd rttStarts = new RTTWnd(10);
        RTTWnd rttEnds = new RTTWnd(100);
    }
}
