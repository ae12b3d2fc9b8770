/*
 * Logs timing for each stage of an OkHttp call and reports DNS results. Every overridden callback
 * forwards to EventListener and then passes a stage name to logEvent. When logging is enabled,
 * logEvent prints the time since the listener was constructed and since the previous logged stage.
 * dnsEnd also posts the resolved addresses to ReportEventQueue regardless of that flag.
 */
package com.draletro.play.utils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Abstract with no abstract methods, so callers create it with an empty anonymous body, as
 * HttpClient does for its default listener.
 */
public abstract class HttpEventListener extends EventListener {


    /**
     * Set only in the constructor, so an instance reused for several calls reports "from start"
     * relative to its own creation.
     */
    public long startTime;
    /**
     * Advanced only when a line is actually logged, so with logging off it keeps the construction
     * time.
     */
    public long lastEventTime;
    public boolean loggingEnabled = false;
    public String label = "protocal";
    public String logTag =  "OKHttpEvents";

    /**
     * Both timestamps start at the same instant, so the first logged stage shows equal "from
     * start" and "from last step" values.
     */
    public HttpEventListener(String label,boolean loggingEnabled){
        this.label = label;
        this.loggingEnabled = loggingEnabled;
        startTime = lastEventTime = System.currentTimeMillis();
    }

    public void logEvent(String event) {
        // Returns before reading the clock, so a silent listener does no formatting work.
        if(!loggingEnabled) return;
        long time = System.currentTimeMillis();
        // E.g. startTime 1000, lastEventTime 1005, time 1020, label "default" and event "dnsEnd"
        // give "default-dnsEnd : from start:20ms, from last step:15ms".
        String stageEvent = String.format("%s-%s : from start:%dms, from last step:%dms", label, event, (time - startTime), (time - lastEventTime));
        lastEventTime = time;
        VIULogger.water(9,logTag , stageEvent);
    }

    /**
     * Each override calls the EventListener implementation first and then logs its stage, so
     * logged lines follow the order in which OkHttp fires events.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        logEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The exception's message is appended to the stage name and becomes the text null when the
        // exception has none.
        logEvent("callFailed-" + ioe.getMessage());
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        logEvent("callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Includes the target socket address and the exception message so a failed route can be
        // told apart from others.
        logEvent(String.format("connectFailed-%s-%s",inetSocketAddress.toString(), ioe.getMessage()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        logEvent("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        logEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        logEvent("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        logEvent("dnsEnd");
        // An empty result sends no report; otherwise each address's toString is wrapped in
        // brackets and the joined text is posted under CODE_HTTP_DNS_SUCCESS.
        if (inetAddressList.size() > 0) {
            String dnsResult = "dns result ";
            for (InetAddress inetAddress : inetAddressList) {
                dnsResult += String.format("[%s]", inetAddress.toString());
            }
            // Posted even when loggingEnabled is false, so the default listener in HttpClient
            // still reports.
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_HTTP_DNS_SUCCESS, dnsResult);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // The host name becomes part of the stage name here, while dnsEnd logs only its fixed
        // name.
        logEvent("dnsStart-" + domainName);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        logEvent("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        logEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        logEvent("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        logEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        logEvent("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        logEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        logEvent("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        logEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        logEvent("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        logEvent("secureConnectStart");
    }
}
