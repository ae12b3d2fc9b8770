/*
 * Specializes the base logic for the ACC service: it builds a NetworkSocket, parses with the
 * shared MessageParser, and adds status tracking and reports around connection events. On connect,
 * error and close it updates the websocket-connected flag in DataCenter and posts reports. It
 * listens for status-change events to switch auto-connect, heartbeat and reconnect on or off and
 * to toggle the heartbeat's SDK timeout. Parsed messages are logged and failures reported before
 * the base class routes them.
 */
package com.draletro.core.network.logic;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ControlEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StatusChangeEvent;
import com.draletro.core.eventsystem.StreamEvent;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.logic.helper.MessageParser.ParseResult;
import com.draletro.core.network.socket.NetworkSocket;
import com.draletro.core.network.socket.SocketConnection;
import com.draletro.core.utils.CommonUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 *游戏连接逻辑封装
 */
public class GameNetworkLogic extends BaseNetworkLogic {

    @Override
    public SocketConnection createSocket() {
        // A new socket is built on each init that finds none, that is, the first init and any init
        // after unInit.
        return new NetworkSocket();
    }

    @Override
    public ParseResult parseMessage(Object bin) {
        return messageParser.parse(bin);
    }

    @Override
    public void init() {
        super.init();
        // These setters do nothing while the helpers are null, so they must run after super.init
        // has created them.
        setHeartbeatEnabled(true);
        setReconnectEnabled(true);
        // Registration comes last, so a status event that arrives after init returns finds the
        // helpers already created.
        EventBusManager.getInstance().register(StatusChangeEvent.class, this);
    }

    @Override
    public void unInit() {
        super.unInit();
        // Unregisters after super.unInit, so a status event in between finds the helpers null and
        // does nothing.
        EventBusManager.getInstance().unregister(StatusChangeEvent.class, this);
    }

    @Override
    public NetworkConfig.ServiceType resolveServiceType() {
        return NetworkConfig.ServiceType.ACC;
    }

    @Override
    public void onConnected() {
        // super runs first, so connectCount already includes this connect when it is checked
        // below.
        super.onConnected();
        DataCenter.getInstance().getCoreData().setWebsocketConnected(true);
        // The count is 1 only for the first connect after init or unInit. Later connects send the
        // normal-success report with the count, for example "3" on the third connect.
        if (connectCount == 1) {
            String message = "";
            message += ",版本号:" + DataCenter.getInstance().getUserState().getVersion();
            message += ",appID:" + DataCenter.getInstance().getAuthSession().appId;
            message += getUrlInfo();
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_INIT_CONNECT_SUCC, message, 0, 0, "", connectStartTime);
            // IPv6连接情况上报
            if(!DataCenter.getInstance().getCoreData().isIpv6ReportSkipped()){
                if(DataCenter.getInstance().getCoreData().isIpv6ActiveInDomains()){
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_AREA_IPV6_ADDRESS, DataCenter.getInstance().getCoreData().getAreaAddress());
                } else {
                    // 是否开启IPv6
                    if(DataCenter.getInstance().getAuthSession().ipV6Priority){
                        // 是否拿到ipv6的域名
                        if(DataCenter.getInstance().getCoreData().isIpv6Usable()){
                            ReportEventQueue.getInstance().postReport(ReportCode.CODE_AREA_IPV6_NOT_CONNECT, DataCenter.getInstance().getCoreData().getAreaAddress());
                        }else{
                            ReportEventQueue.getInstance().postReport(ReportCode.CODE_AREA_IPV6_NOT_EXISTS, DataCenter.getInstance().getCoreData().getAreaAddress());
                        }
                    }else{
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_AREA_IPV6_NOT_OPEN_PRIORITY, DataCenter.getInstance().getCoreData().getAreaAddress());
                    }
                }
            }
        } else {
            // 上报第N次连接成功
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_INIT_CONNECT_NORMAL_SUCC, getUrlInfo(), 0, 0, connectCount + "", connectStartTime);
        }
        // A ControlEvent is posted to the main thread on every connect, first or not.
        EventBusManager.getInstance().postOnMainThread(new ControlEvent());
    }

    @Override
    public void onError(String errMsg) {
        // super increments errorCount first, so the report carries the count including this
        // failure. The time argument is 0, unlike the connect reports, which pass
        // connectStartTime.
        super.onError(errMsg);
        DataCenter.getInstance().getCoreData().setWebsocketConnected(false);
        String message = errMsg + getUrlInfo();
        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_INIT_CONNECT_FAILED, message, 0, 0, errorCount + "", 0);
        DataCenter.getInstance().getCoreData().onConnectFailed();
    }

    @Override
    public void onClosed(int code, String reason, boolean remote) {
        // super increments closeCount first, so the report's count includes this close.
        super.onClosed(code, reason, remote);
        DataCenter.getInstance().getCoreData().setWebsocketConnected(false);
        // 上报连接断开
        String message = String.format("code:%d, reason:%s", code, reason);
        message += getUrlInfo();
        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_INIT_CONNECT_CLOSED, message, 0, 0, closeCount + "", 0);
        // Each listed close code adds a second report, except 4001, which posts a StreamEvent
        // instead. Any other code gets only the generic closed report.
        if (code == 4000) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CLOSE_GAMEOVER, getUrlInfo());
        } else if (code == 4001) {
            EventBusManager.getInstance().postOnMainThread(new StreamEvent());
        } else if (code == 4003) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CLOSE_KICKOFF, getUrlInfo());
        } else if (code == 4002) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CLOSE_BE_EXCEPTION, getUrlInfo());
        } else if (code == 4004) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE, getUrlInfo());
        } else if (code == 4005) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CLOSE_LOGOUT, getUrlInfo());
        }
    }

    @Override
    public void handleMessage(ParseResult parseResult) {
        // The body is logged through CommonUtils.toLogText, and a null body logs as empty.
        String message = "CB-> onMessage(),cmd:" + parseResult.cmdID + ",errcode:" + parseResult.subCode + ",gErrorCode:" +parseResult.retCode+ ",reqID:" + parseResult.reqID + ",body:" + (null != parseResult.message ? CommonUtils.toLogText(parseResult.message.toString()) : "");
        // 成功应答中命令6不打日志
        if (parseResult.subCode == 0) {
            // Successful replies log at level 9, except command 6, which is not logged. Any
            // nonzero subCode logs at level 6, whatever the command.
            if (parseResult.cmdID != 6) {
                VIULogger.water(9, getLogTag(), message);
            }
        } else {
            VIULogger.water(6, getLogTag(), message);
        }

        // Runs for every message, successful or not. reportFailure does its own filtering on
        // retCode.
        reportFailure(parseResult);
    }

    public void reportFailure(ParseResult parseResult) {
        // 过滤成功情况
        if(parseResult.retCode!=0){
            ReportCode eventCode;
            // With subCode 0 the report code is looked up from retCode with default arguments.
            // Otherwise the lookup also passes 1001 and a fallback message.
            if(parseResult.subCode == 0){
                eventCode = ReportCode.getEnum(parseResult.retCode, 0, false,"");
            }else{
                eventCode = ReportCode.getEnum(parseResult.retCode, 1001, true,"服务器繁忙，请稍候再试!");
            }
            // 上报失败
            if (!NetworkConfig.REPORT_SUCCESS_CODES.contains(eventCode)) {
                // Codes listed in REPORT_SUCCESS_CODES are never reported here, even when retCode
                // is nonzero.
                String message = null != parseResult.message ? CommonUtils.toLogText(parseResult.message.toString()) : "";
                ReportEventQueue.getInstance().postReport(eventCode, message + getUrlInfo());
            }
        }
    }

    @Subscribe
    public void onEvent(StatusChangeEvent event) {
        // The target state is handled first: allocResource turns all switches and the SDK timeout
        // on, rePrepareArea turns the switches off, and any other state changes nothing.
        switch (event.to) {
            case allocResource:
                setAutoConnect(true);
                setHeartbeatEnabled(true);
                setReconnectEnabled(true);
                // heartbeatHelper is null before init and after readyUnInit, so the check keeps
                // events in those windows from failing.
                if (null != heartbeatHelper) {
                    heartbeatHelper.configureSdkTimeout(true);
                }
                break;
            case rePrepareArea:
                setAutoConnect(false);
                setHeartbeatEnabled(false);
                setReconnectEnabled(false);
                break;
        }

        // The source state is checked after the target, so leaving allocResource turns the SDK
        // timeout off. A change from allocResource to allocResource therefore ends with it off.
        switch (event.from) {
            case allocResource:
                if (null != heartbeatHelper) {
                    heartbeatHelper.configureSdkTimeout(false);
                }
                break;
        }
    }
}
