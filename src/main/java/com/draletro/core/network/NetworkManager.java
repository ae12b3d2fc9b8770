/*
 * Routes network traffic for the game session. One manager lazily builds a NetworkLogic per
 * service type, subscribes itself to it, and forwards sends, listener changes and connection
 * checks to it. Server pushes come back through onNotify. For ACC, handleMsg switches on the
 * command code, casts the payload to the matching message, and turns it into report events,
 * DataCenter updates, flow switches or app callbacks. release tears down and forgets every cached
 * logic, while pause only asks each one to prepare for teardown.
 */
package com.draletro.core.network;

import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.logic.GameNetworkLogic;
import com.draletro.core.network.logic.NetworkLogic;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.compatible.HashWhitelist;
import com.draletro.player.PlayerManager;
import com.telderex.micro.proto.AssistMessage;
import com.telderex.micro.proto.BalanceMessage;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.ErrorReply;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.Request2;
import com.telderex.micro.proto.Snapshot;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager implements NetworkService, NetworkService.NetworkListener {
    private String logTag = "NetworkManager";
    /**
     * Epoch milliseconds of the last accepted sendRequestWithInterval call, keyed by command id.
     * Entries are never removed, and release leaves them in place.
     */
    private final Map<Integer, Long> lastSendTimes = new HashMap<>();
    /**
     * Created when the class loads. releaseInstance sets it to null, and the next getInstance
     * builds a fresh manager.
     */
    private static NetworkManager instance = new NetworkManager();
    /**
     * Filled only by getLogic and emptied by release, so any logic found here is already
     * initialised and has this manager as a listener.
     */
    private Map<NetworkConfig.ServiceType, NetworkLogic> logics = new HashMap<>();

    /**
     * Returns the cached logic for serviceType. For ACC it first builds a GameNetworkLogic,
     * initialises it and subscribes this manager before caching it, so pushes reach onNotify from
     * the first use. Any other type returns null and caches nothing, so callers that use the
     * result need ACC.
     */
    private NetworkLogic getLogic(NetworkConfig.ServiceType serviceType) {
        if(logics.containsKey(serviceType)) {
            return logics.get(serviceType);
        }
        NetworkLogic logic = null;
        switch (serviceType) {
            case ACC:
                logic = new GameNetworkLogic();
                logic.init();
                logic.addListener(this);
                // The key is the logic's own getServiceType(), so later lookups hit the cache only
                // when that value equals the type that was requested.
                logics.put(logic.getServiceType(), logic);
                break;
            default:
                break;
        }

         return logic;
    }

    public static NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Releases the old manager's logics before dropping it, so a later getInstance starts with no
     * cached logic and no send history.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * 回调流程出错，埋点上报
     */
    public static void reportJoinFailure() {
        // Picks the failure code from the connect status stored in DataCenter: launch, signal
        // connect, consult, P2P connect or waiting for the first frame. Any other status, null
        // included, posts nothing.
        PlayerSettings.ConnectStatus status = DataCenter.getInstance().getOrientationState().getConnectStatus();
        if (status == PlayerSettings.ConnectStatus.launch) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_FAILED_LAUNCH, "", 0, 0, "", 0);
        } else if (status == PlayerSettings.ConnectStatus.webrtc_signal_connect) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_FAILED_SIGNAL, "", 0, 0, "", 0);
        } else if (status == PlayerSettings.ConnectStatus.webrtc_consult) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_FAILED_CONSULT, "", 0, 0, "", 0);
        } else if (status == PlayerSettings.ConnectStatus.webrtc_p2p_connect) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_FAILED_P2P, "", 0, 0, "", 0);
        } else if (status == PlayerSettings.ConnectStatus.ready_first_frame) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_FAILED_FIRST_FRAME, "", 0, 0, "", 0);
        }
    }

    /**
     * Only logs, because logics are created on demand by getLogic.
     */
    @Override
    public void init() {
        VIULogger.water(9, logTag, "API-> init()");
    }

    /**
     * Builds the logic if needed and then calls its clearCache, so calling start again reuses the
     * same logic.
     */
    @Override
    public void start(NetworkConfig.ServiceType serviceType) {
        NetworkLogic logic = getLogic(serviceType);
        logic.clearCache();
    }

    /**
     * Pushes from service types other than ACC are ignored.
     */
    @Override
    public void onNotify(NetworkConfig.ServiceType serviceType, int code, String msg, Object obj) {
        if(serviceType == NetworkConfig.ServiceType.ACC) {
            handleMsg(code, msg, obj);
        }
    }

    /**
     * obj is cast to the message type each code carries, so a payload of another type throws
     * ClassCastException. Codes not listed here are ignored.
     */
    private void handleMsg(int code, String msg, Object obj) {
        switch (code) {
            // Code 15 carries an ErrorReply. Reply codes without a branch below reach the break
            // with only the log line written.
            case 15:
                VIULogger.water(6, logTag, "[net]RSP:cmd: " + code + ",value:" + ((ErrorReply) obj).code + ",resp body:" + CommonUtils.format(((ErrorReply) obj).toString()));
                ErrorReply errorReply = (ErrorReply) obj;
                // Codes 1 and 3 post their report only when HashWhitelist.matchesKnownHash() is
                // true; otherwise they return without doing anything.
                if (errorReply.code == 1) {
                    if (HashWhitelist.getInstance().matchesKnownHash()) {
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_NOTIFY_KICKOFF);
                        return;
                    }
                    return;
                }
                //token过期
                if (errorReply.code == 3) {
                    if (HashWhitelist.getInstance().matchesKnownHash()) {
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_NOTIFY_TOKEN_INVAID);
                        return;
                    }
                    return;
                }
                //后端透传消息
                if (errorReply.code == 4) {
                    // Code 4 reports the detail and then sends a confirmation built from msg. The
                    // confirmation uses msg as the request id, its seqNo as the command id, its
                    // protobuf bytes as the body, and no callback. Last, the detail goes to the
                    // app listeners.
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_TRANS_INFO.setErrCodeMsg(errorReply.detail));
                    Checksummed cgCfmSystemMessage = MessageFactory.createCgCfmSystemMessage(msg);
                    sendRequest(msg, cgCfmSystemMessage.seqNo, MessageNano.toByteArray(cgCfmSystemMessage), null);
                    APPListenerHelper.getInstance().dispatchBEForwardMessage(errorReply.detail);
                    return;
                }
                //终止游戏
                if (errorReply.code == 5) {
                    // The detail is stored on the shared report code before posting, so the posted
                    // report carries it.
                    ReportCode terminateCode = ReportCode.CODE_BE_TERMINATE_GAME;
                    terminateCode.setErrCodeMsg(errorReply.detail);
                    ReportEventQueue.getInstance().postSimpleReport(terminateCode);
                    return;
                }
                if (errorReply.code == 6) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_NOTIFY_JUMPKICK);
                    return;
                }
                //需要重新进入游戏
                if (errorReply.code == 7) {
                    // Core data is reset before the flow switches to rePrepareArea, so that step
                    // starts from cleared data.
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_REENTER_GAME);
                    DataCenter.getInstance().getCoreData().reset();
                    ((GameFlowManager) GameFlowManager.getInstance()).onSwitchRequest(GameStatus.rePrepareArea, null);

                    return;
                }
                break;
            case 17:
                // Code 17 carries a GameResponse. Its status selects the action, and statuses
                // without a case are ignored.
                GameResponse gameResponse16 = (GameResponse) obj;
                switch (gameResponse16.status) {
                    // Status 17 marks rendering as ready and passes the display start time as the
                    // report's last parameter.
                    case 17:
                        ConsoleLogger.log("BE: receive ready render");
                        DataCenter.getInstance().getCoreData().setRenderReady(true);
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_BE_NOTIFY_RENDER, "", 0, 0, "", DataCenter.getInstance().getDisplayState().startTime);
                        break;
                    // Statuses 3 and 6 share one branch. Ranks 400011 and 400013 get their own
                    // report codes. Any other rank, or a missing errorInfo, reports a start
                    // failure with the formatted response.
                    case 3:
                    case 6:
                        //游戏启动失败
                        if (gameResponse16.errorInfo != null && gameResponse16.errorInfo.rank == 400011) {
                            //发送游戏存档读档失败
                            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL);
                        } else if (gameResponse16.errorInfo != null && gameResponse16.errorInfo.rank == 400013) {
                            //初始话心跳超时
                            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_INIT_HEARTBEAT_TIMEOUT);
                        } else {
                            ReportEventQueue.getInstance().postReport(ReportCode.CODE_NOTIFY_GAME_STATUS_START_FAILED, CommonUtils.format(gameResponse16.toString()));
                        }
                        break;
                    // Status 9 stores the new input timeout in core data before reporting it.
                    case 9:
                        DataCenter.getInstance().getCoreData().setInputTimeout(gameResponse16.inputTimeout);
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_INPUT_TIMEOUT_NOTIFY, CommonUtils.format(gameResponse16.toString()));
                        break;
                    case 12:
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_END_INPUT_TIMEOUT, CommonUtils.format(gameResponse16.toString()));
                        break;
                    case 13:
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_BE_NOTIFY_START_GAME_TIMEOUT, CommonUtils.format(gameResponse16.toString()));
                        break;
                }
                break;
            case 39:
                // Code 39 carries an AssistMessage whose type selects a single report. Types
                // without a branch, such as 15 or 20, do nothing.
                AssistMessage assistMessage = (AssistMessage) obj;
                // The (int) casts on subjectId and user ids keep only the low 32 bits, so
                // 4294967297L is reported as 1.
                long subjectId = assistMessage.subjectId;
                long[] userIdArray = assistMessage.userIds;
                int type = assistMessage.type;
                if (type == 1) {
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_ASSIST_START, "", (int)subjectId, 0, "", 0);
                    return;
                }
                if (type == 2) {
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_ASSIST_STOP, "", (int)subjectId, 0, "", 0);
                    return;
                }
                if (type == 3) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_ASSIST_INTERRUPT);
                    return;
                }
                if (type == 4) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_ASSIST_STOP_GAME);
                    return;
                }
                if (type == 6) {
                    // Types 6, 7, 13 and 14 need at least one user id. With an empty array they
                    // log and return without reporting; otherwise only the first id is reported.
                    if (userIdArray.length == 0) {
                        VIULogger.water(9, logTag, "battle join user size null");
                        return;
                    } else {

                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_BATTLE_JOIN, "", (int) userIdArray[0], 0, "", 0);
                        return;
                    }
                }
                if (type == 7) {
                    if (userIdArray.length == 0) {
                        VIULogger.water(9, logTag, "battle leave user size null");
                        return;
                    } else {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_BATTLE_LEAVE, "", (int) userIdArray[0], 0, "", 0);
                        return;
                    }
                }
                if (type == 8) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BATTLE_INTERRUPT);
                    return;
                }
                if (type == 9) {

                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BATTLE_STOP_GAME);
                    return;
                }
                if (type == 11) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_SCREEN_CUT_SUCCESS);
                    return;
                }
                if (type == 12) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_SCREEN_CUT_FAILED);
                    return;
                }
                if (type == 10) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BATTLE_JOIN_FAILED);
                    return;
                }
                if (type == 5) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_ASSIST_JOIN_FAILED);
                    return;
                }

                if (type == 13) {
                    if (userIdArray.length == 0) {
                        VIULogger.water(9, logTag, "battle join user size null");
                        return;
                    } else {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_FREE_MODE_JOIN, "", (int) userIdArray[0], 0, "", 0);
                        return;
                    }
                }
                if (type == 14) {
                    if (userIdArray.length == 0) {
                        VIULogger.water(9, logTag, "battle join user size null");
                        return;
                    } else {

                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_CONTROL_JOIN, "", (int) userIdArray[0], 0, "", 0);
                        return;
                    }
                }

                if (type == 16) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_FREE_CONTROL_JOIN_EXIT);
                    return;
                }

                if (type == 17) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_FREE_JOIN_FAILED);
                    return;
                }


                // Types 18 and 19 always report, and use 0 as the user id when the array is empty.
                if (type == 18) {
                    if (userIdArray.length == 0) {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_SUCCESS, "", 0, 0, "", 0);
                    } else {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_JOIN_MEETING_SUCCESS, "", (int) userIdArray[0], 0, "", 0);
                    }
                } else if (type == 19) {
                    if (userIdArray.length == 0) {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_EXIT_MEETING, "", 0, 0, "", 0);
                    } else {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_EXIT_MEETING, "", (int) userIdArray[0], 0, "", 0);
                    }
                } else if (type == 21) {
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_STOP_MEETING, "", 0, 0, "", 0);
                } else if (type == 22) {
                    // Type 22 reports which connection stage failed, based on the stored connect
                    // status.
                    reportJoinFailure();
                }
                return;
            case 29:
                // Code 29 carries a BalanceMessage. The balance time is narrowed to int, stored,
                // and used to pick the report: 300 posts CODE_STREAM_BALLANCE_LOW with 300, while
                // 0 or a negative value posts CODE_STREAM_END_BALLANCE_LOW.
                int balanceTime = (int) ((BalanceMessage) obj).balanceTime;

                DataCenter.getInstance().getCoreData().setBalanceTime(balanceTime);
                ReportEventQueue.getInstance().postReportWithParams(balanceTime > 0 ? ReportCode.CODE_STREAM_BALLANCE_LOW : ReportCode.CODE_STREAM_END_BALLANCE_LOW, "", balanceTime, 0, "", 0);
                break;
            // Code 41 carries a Snapshot. Types 4 and 5 report both the user id and the control
            // id, types 1 to 3 report remote control changes, and other types only break.
            case 41:
                Snapshot snapshot = (Snapshot) obj;
                long userId = snapshot.userId;
                int type1 = snapshot.type;
                if (type1 == 4) {
                    //用户加入控制
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_JOIN_CONTROL, "", (int) userId, (int) snapshot.controlId, "", 0);
                    return;
                }
                if (type1 == 5) {
                    //用户离开控制
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_LEAVE_CONTROL, "", (int) userId, (int) snapshot.controlId, "", 0);
                    return;
                }
                // Type 6 also disables control locally. It sets the control-disabled flag, sets
                // the controlling user to -1, and tells the channel listener, when one is
                // registered, that control was released.
                if (type1 == 6) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_FREE_DISABLE_CONTROL);
                    DataCenter.getInstance().getAuthSession().setControlDisabled(true);
                    DataCenter.getInstance().getCoreData().setControlUserId(-1);
                    if(APPListenerHelper.getInstance().getOnChannelListener() != null){
                        APPListenerHelper.getInstance().getOnChannelListener().releaseControlSuccess();
                    }
                    return;
                }
                if (type1 == 1) {
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_JOIN_CONTROL_REMOTE, "", (int) userId, 0, "", 0);
                    return;
                }
                if (type1 == 2) {
                    ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FREE_LEAVE_CONTROL_REMOTE, "", (int) userId, 0, "", 0);
                    return;
                }
                if (type1 == 3) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_FREE_DISABLE_CONTROL_REMOTE);

                }
                break;

            case 59: {
                // Code 59 carries a Request2. Mode 1 starts a codec switch, mode 2 reports that
                // the switch failed, and any other mode does nothing.
                Request2 request2 = (Request2) obj;
                //1 开始切换 2 切换失败
                if (request2.mode == 1) {
                    VIULogger.water(9, logTag, "start change codec to " + request2.extra.codec);
                    // The switch is marked as in progress and the player's network is paused
                    // before any codec state is touched.
                    DataCenter.getInstance().getCoreData().setSwitchingCodec(true);
                    PlayerManager.getInstance().pauseNetwork();
                    // codecFlag is written only when the stream protocol is 1, and then it is true
                    // exactly when the target codec is 1. Any existing stream connection is muted
                    // when the target codec is 1 and unmuted otherwise, whatever the protocol.
                    if (StreamConfig.getStreamProtocol() == 1) {
                        DataCenter.getInstance().getCoreData().codecFlag = request2.extra.codec == 1 ? true : false;
                    }
                    StreamConnection connection = StreamFactory.getStreamConnection();
                    if (connection != null) {
                        connection.setMuted(request2.extra.codec == 1 ? true : false);
                    }

                } else if (request2.mode == 2) {
                    //切换失败，退出游戏
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_CHANGE_CODEC_FAILED_EXIT_GAME);
                }
                break;
            }
        }
    }

    /**
     * A null callback is ignored. Otherwise the callback goes to the logic's dispatchResult, and
     * the logic is built first if needed.
     */
    @Override
    public void removeCallback(NetworkConfig.ServiceType serviceType, ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        NetworkLogic logic = getLogic(serviceType);
        logic.dispatchResult(callback);
    }

    /**
     * Goes through getLogic, so adding a listener can create and initialise the logic.
     */
    @Override
    public void addListener(NetworkConfig.ServiceType serviceType, NetworkListener listener) {
        NetworkLogic logic = getLogic(serviceType);
        logic.addListener(listener);
    }

    @Override
    public void sendRequest(String reqId, int cmdId, Object obj, ResponseCallback callback) {
        sendRequestWithTimeout(reqId, cmdId, obj, callback, NetworkConfig.REQUEST_TIMEOUT_MS);
    }

    /**
     * Every request goes to the ACC logic, which is built on first use.
     */
    @Override
    public void sendRequestWithTimeout(String reqId, int cmdId, Object obj, ResponseCallback callback, int timoutMs) {
        NetworkLogic logic = getLogic(NetworkConfig.ServiceType.ACC);
        logic.sendRequest(reqId, cmdId, obj, callback, timoutMs);
    }

    /**
     * Throttles by command id alone, so different reqIds with the same cmdId share one window. A
     * dropped request never reaches the logic, its callback is never called, and it does not move
     * the window. For example, with intervalMs 1000 and a send at 10000, a call at 10500 is
     * dropped (500 < 1000), and a call at 11000 is sent and becomes the new reference.
     */
    @Override
    public void sendRequestWithInterval(String reqId, int cmdId, Object obj, ResponseCallback callback, int intervalMs) {
        long now = System.currentTimeMillis();
        Long last = lastSendTimes.get(cmdId);
        if (last != null && now - last < intervalMs) {
            VIULogger.water(5, logTag, "send too often, dropped, cmdID:" + cmdId);
            return;
        }
        lastSendTimes.put(cmdId, now);
        sendRequest(reqId, cmdId, obj, callback);
    }

    /**
     * Unsubscribes this manager from each cached logic and uninitialises it. It then empties the
     * cache, so getLogic builds new logics afterwards.
     */
    @Override
    public void release() {
        VIULogger.water(9, logTag, "API-> unInit()");
        for (NetworkLogic logic:logics.values()) {
            logic.removeListener(this);
            logic.unInit();
        }
        logics.clear();


    }

    @Override
    public void removeListener(NetworkConfig.ServiceType serviceType, NetworkListener listener) {
        NetworkLogic logic = getLogic(serviceType);
        logic.removeListener(listener);
    }

    /**
     * Returns true only when the socket state is CONNECTED; every other state counts as
     * disconnected.
     */
    @Override
    public boolean isConnected(NetworkConfig.ServiceType serviceType) {
        NetworkLogic logic = getLogic(serviceType);
        return logic.getSocketState() == NetworkConfig.SocketState.CONNECTED;
    }

    /**
     * Calls readyUnInit on each cached logic but keeps the cache, unlike release. With no cached
     * logic it does nothing.
     */
    @Override
    public void pause() {
        for (NetworkLogic logic:logics.values()) {

            logic.readyUnInit();
        }
    }


}
