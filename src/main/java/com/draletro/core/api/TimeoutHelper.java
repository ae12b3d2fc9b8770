/*
 * Reads streamMode from the DataCenter auth session and picks timeout constants from TimeoutKey.
 * Mode 2 selects the MODE_TWO constants, and any other value, 1 included, yields the default
 * constants. Each call re-reads the session, so results follow whatever session DataCenter
 * currently holds.
 */
package com.draletro.core.api;

import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.datacenter.DataCenter;

public class TimeoutHelper {
    /**
     * 当前流模式是否为 2
     */
    public static boolean isModeTwo(){

        if (DataCenter.getInstance().getAuthSession().streamMode == 2){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 一阶段超时时间设置
     */
    public static long getPrimaryTimeout(){
        // The mode 1 branch returns the same constant as the fallback; for example, mode 0 or 3
        // also yields PRIMARY_TIMEOUT.
        if (DataCenter.getInstance().getAuthSession().streamMode == 2){
            return TimeoutKey.PRIMARY_TIMEOUT_MODE_TWO;
        }else if (DataCenter.getInstance().getAuthSession().streamMode == 1){
            return TimeoutKey.PRIMARY_TIMEOUT;
        }
        return TimeoutKey.PRIMARY_TIMEOUT;
    }
    /**
     * 二阶段超时过度时长
     */
    public static long getSecondaryTimeout(){
        // As in getPrimaryTimeout, only mode 2 changes the result; every other mode returns
        // SECONDARY_TIMEOUT.
        if (DataCenter.getInstance().getAuthSession().streamMode == 2){
            return TimeoutKey.SECONDARY_TIMEOUT_MODE_TWO;
        }else if (DataCenter.getInstance().getAuthSession().streamMode == 1){
            return TimeoutKey.SECONDARY_TIMEOUT;
        }
        return TimeoutKey.SECONDARY_TIMEOUT;
    }

    /**
     * 获取当前的游戏流模式
     * @return mode
     */
    public static int getStreamMode(){
        // Returns the raw value, so callers can see modes other than 1 and 2, which the timeout
        // getters treat as defaults.
        return DataCenter.getInstance().getAuthSession().streamMode;
    }
}
