/*
 * Detects stalled video rendering. Each rendered frame reports its time through recordFrameTime,
 * which registers one TimeoutManager check at the threshold interval. Whenever that check fires,
 * it compares the latest frame time with the value seen at the previous firing and dispatches the
 * caton listener if nothing changed. The threshold comes from cloud config, or is 200 ms when that
 * is absent or zero. reset drops the check and the singleton, so the next getInstance builds a
 * monitor that rereads the config.
 */
package com.draletro.play.binding.video;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.helper.APPListenerHelper;

public class CatonMonitor {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built monitor.
     */
    private static volatile CatonMonitor instance;
    private long frameTime;
    private long lastFrameTime;
    private long catonThresholdMs;
    private boolean stopped;

    private CatonMonitor() {
        if (CloudConfigCenter.getInstance().getConfig() != null) {
            catonThresholdMs = CloudConfigCenter.getInstance().getConfig().getBody().getCatonTimeMs();
        }
        // Logged before defaulting, so 0 here means the 200 ms default applies.
        VIULogger.water(9, "CatonFrameHelper", "caton time :" + catonThresholdMs + " ms");
        if (catonThresholdMs == 0) {
            catonThresholdMs = 200;
        }
        stopped = false;
    }

    public static CatonMonitor getInstance() {
        if (instance == null) {
            synchronized (CatonMonitor.class) {
                if (instance == null) {
                    instance = new CatonMonitor();
                }
            }
        }
        return instance;
    }

    private String getTagName() {
        return CatonMonitor.class.getName();
    }

    // 周期检查：两次检查之间帧时间未更新则判定为卡顿
    private void scheduleCatonCheck() {
        // Only the first frame after creation registers the check; later frames only update
        // frameTime.
        if (!TimeoutManager.getInstance().contains(getTagName())) {
            TimeoutManager.getInstance().register(getTagName(), catonThresholdMs, -1, new TimeoutListener() {
                @Override
                public void onTimeout(String key, long interval) {
                    // With 200 ms: if a frame arrived since the last firing, frameTime differs and
                    // nothing is dispatched. If none arrived, the values match and the listener is
                    // told, at every firing until frames resume.
                    if (frameTime == lastFrameTime) {
                        APPListenerHelper.getInstance().dispatchOnCatonListener(catonThresholdMs);
                    }
                    lastFrameTime = frameTime;
                }
            });
        }
    }

    public void reset() {
        stopped = true;
        TimeoutManager.getInstance().unregister(getTagName());
        frameTime = 0;
        lastFrameTime = 0;
        catonThresholdMs = 0;
        stopped = true;
        instance = null;
    }

    public void recordFrameTime(long renderTime) {
        // stopped is set only by reset, so a reference kept past reset ignores frames.
        if (stopped) {
            return;
        }
        frameTime = renderTime;
        scheduleCatonCheck();
    }
}
