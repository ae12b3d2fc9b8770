/*
 * Drives the quality-reporting lifecycle: init, then start, then stop, with destroy to undo init.
 * init reads the disable flag, replaces the collector, and, when reporting is not disabled, starts
 * a config refresh and resets the sender's failure count. start checks the config permit and
 * enabled flag, starts collection and registers a repeating timer whose callback calls
 * releaseCollect on the collector. start refuses to run unless init has set initialized, and stop
 * only acts after a successful start.
 */
package com.draletro.core.datareport.qualityReport;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;

public class QualityReportManager {
    public static String tag = "QualityReportManager";  // 日志标记符
    private static QualityReportManager instance;       //单例对象

    public boolean initialized = false;     // 是否初始化完成
    public boolean started = false;         // 质量数据收集与上报启动状态
    private boolean configEnabled = false; // 为 true 时不进行质量上报

    // Data
    public QualityCollector collector;  // 质量数据收集器


    public static QualityReportManager getInstance() {
        if (instance == null) {
            synchronized (QualityReportManager.class) {
                if (instance == null) {
                    VIULogger.water(9, tag, "new QualityReportManager");
                    instance = new QualityReportManager();
                }
            }
        }
        return instance;
    }

    public QualityReportManager() {
        collector = new QualityCollector();
    }

    public QualityCollector getCollector() {
        return collector;
    }

    /**
     * Each call replaces the collector made by the constructor or an earlier init. When reporting
     * is disabled, it returns after that, so no config fetch is made.
     */
    public synchronized void init() {

        initialized = true;
        configEnabled = DataCenter.getInstance().getDisplayState().qualityReportDisabled;
        VIULogger.water(9, tag, "init success, EnabledSystem:" + true);
        collector = new QualityCollector();
        if(configEnabled){
            return;
        }
        QualityReportDataCenter.getInstance().postConfigUpdate();
        QualityReportSender.getInstance().resetFailCount();
    }

    public synchronized void start() {
        if(configEnabled){
            return;
        }
        // checkPermit runs before the initialized check, so it runs even when start then fails.
        QualityReportDataCenter.getInstance().getConfigInfo().checkPermit();
        if (!initialized) {
            VIULogger.water(Log.ERROR, tag, "start fail, system not init");
            return;
        }

        // Reads whatever config is current, which is the default one if the fetch started in init
        // has not yet completed.
        if (!QualityReportDataCenter.getInstance().getConfigInfo().isEnabledSystem()) {
            VIULogger.water(9, tag, "start fail, system not enabled");
            return;
        }

        started = true;
        VIULogger.water(9, tag, "start success");

        collector.startCollect();
        // 定时器
        TimeoutManager.getInstance().register("QualityReportManager", 20, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long remainTime) {
                collector.releaseCollect();
            }
        });
    }
    /**
     * @brief: 停止质量数据的收集与上报
     */
    public synchronized void stop() {
        if(configEnabled){
            return;
        }
        if (!started) {
            return;
        }

        started = false;
        VIULogger.water(9, tag, "stop");
        collector.stopCollect();
    }

    /**
     * @brief: 销毁质量收集上报模块
     */
    public synchronized void destroy() {
        // Only clears initialized; started and the collector are left as they are.
        QualityReportDataCenter.getInstance().reset();
        initialized = false;
    }

}
