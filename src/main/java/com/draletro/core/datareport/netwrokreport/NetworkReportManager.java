/*
 * Keeps the latest network delay and packet-loss figures from NetworkQualityEvent and passes them
 * to the app's play-status listeners. While a session is playing, a repeating timer appends a
 * timestamped delay and loss entry to a text log. The log is posted as one encoded report when
 * releaseInstance stops the timer. createInstance must run first: it subscribes the single
 * instance to StatusChangeEvent and NetworkQualityEvent, whose handlers start the timer and update
 * netStatus. netStatus is written by the event handler and read by the timer callback, and lossLog
 * is shared between the timer and the stop path under lock.
 */
package com.draletro.core.datareport.netwrokreport;

import android.util.Log;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.NetworkQualityEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StatusChangeEvent;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

/**
 * 网络延迟、丢包上报
 */
public class NetworkReportManager {

    /**
     * Set by createInstance and cleared by releaseInstance; the event bus reaches the instance
     * through the registrations made there.
     */
    private static NetworkReportManager instance;

    /**
     * Written by the NetworkQualityEvent handler and read by the timer callback whenever it
     * formats a log entry.
     */
    public NetStatusInfo netStatus = new NetStatusInfo();
    /**
     * Passed by value when the timer is registered, so changing it after startLossReport does not
     * alter a timer that is already running.
     */
    public long reportIntervalMs = 120000; //毫秒，上报时间间隔，2分钟

    /**
     * Holds space-separated entries for the whole playing period and is read in one piece by
     * stopLossReport.
     */
    private StringBuilder lossLog = new StringBuilder();
    /**
     * Guards lossLog between the timer callback that appends and stopLossReport that reads it.
     */
    private final Object lock = new Object();

    /**
     * compareAndSet on this flag makes start and stop idempotent: a second start while running
     * registers no second timer, and a stop while idle posts nothing.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Both registrations use the same object, so each event type is routed to the matching onEvent
     * overload; calls while an instance exists are ignored.
     */
    public static void createInstance() {
        if (instance == null) {
            VIULogger.water(Log.DEBUG, "NetworkReport", "API-> createInstance");
            instance = new NetworkReportManager();
            EventBusManager.getInstance().register(StatusChangeEvent.class, instance);
            EventBusManager.getInstance().register(NetworkQualityEvent.class, instance);
        }
    }

    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(Log.DEBUG, "NetworkReport", "API-> releaseInstance");
            // Unregistering before stopLossReport means later status events cannot restart the
            // timer after the final flush.
            EventBusManager.getInstance().unregister(StatusChangeEvent.class, instance);
            EventBusManager.getInstance().unregister(NetworkQualityEvent.class, instance);
            instance.stopLossReport();
            instance = null;
        }
    }

    /**
     * Cancels the timer, then posts the whole accumulated log once, passed through
     * CommonUtils.encodeText, under CODE_DELAY_LOSS_REPORT; an empty log posts nothing.
     */
    private void stopLossReport() {
        if (running.compareAndSet(true, false)) {
            TimeoutManager.getInstance().unregister(getTimerTag());

            // Taking the lock waits for any tick that is mid-append, so the posted text holds
            // whole entries.
            synchronized (lock) {
                if (lossLog.length() > 0) {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_DELAY_LOSS_REPORT,
                            CommonUtils.encodeText(lossLog.toString())
                    );
                }
            }
        }
    }

    private void startLossReport() {
        if (running.compareAndSet(false, true)) {
            // Each tick adds one entry of second-resolution local time, then delay in ms, then the
            // loss rate, all taken from netStatus at that moment.
            TimeoutManager.getInstance().register(getTimerTag(), reportIntervalMs, -1, new TimeoutListener() {
                @Override
                public void onTimeout(String tag, long remaining) {
                    Date date = new Date();
                    // A new formatter per tick, because SimpleDateFormat instances are not
                    // thread-safe and must not be shared.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String t = simpleDateFormat.format(date);

                    // A tick that fires after stop has cleared running appends nothing.
                    if (running.get()) {
                        synchronized (lock) {
                            if (lossLog.length() > 0) {
                                lossLog.append(" ");
                            }
                            lossLog.append(t).append(" 延迟: ").append(netStatus.delay).append("ms").append(" , 丢包率: ").append(netStatus.packectLossRate).append("%%");
                        }
                    }
                }
            });
        }
    }

    /**
     * Used for both register and unregister, so both calls must build the same key.
     */
    public String getTimerTag() {
        return TimeoutKey.build(NetworkReportManager.class.getName() + "LossDelay");
    }

    /**
     * Only a switch into playing starts the loss log; every other status, releasing included,
     * leaves it alone, and stopLossReport is called only from releaseInstance.
     */
    @Subscribe
    public void onEvent(StatusChangeEvent statusChangeEvent) {
        if (statusChangeEvent.to == GameStatus.playing) {
            startLossReport();
        } else if (statusChangeEvent.to == GameStatus.releasing) {
        }
    }

    @Subscribe
    public void onEvent(NetworkQualityEvent event) {
        // A negative value means the event carries no loss rate, so the previous rate is kept.
        if (event.packetLossRate >= 0) {
            netStatus.packectLossRate = event.packetLossRate;
        }
        if (event.delay >= 0) {
            // Delay is capped at 499, so a reported 650 is stored as 499. Listeners are notified
            // only when a delay is present, so an event that carries only loss updates the rate
            // without notifying them.
            netStatus.delay = Math.min(event.delay, 499);
            APPListenerHelper.getInstance().dispatchOnPlayNetStatusListener(netStatus);
        }
    }
}
