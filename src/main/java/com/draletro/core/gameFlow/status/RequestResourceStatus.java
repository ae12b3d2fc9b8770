/*
 * Runs the resource-request step of the game flow. onStart listens for ACC notifies and socket
 * events, then sends a launch or relaunch request while an allocate timeout runs. Cmd 17 notifies
 * steer the state: queuing starts rank polling on a repeating timer, preparing stops it, and an
 * allocation stores addresses, stream and codec settings before pending work is torn down and the
 * state switches. The launch, rank and exit callbacks each live in one field and are replaced
 * before every send. Failures post reports and retry, and releaseBackend can route the flow back
 * to rePrepareArea.
 */
package com.draletro.core.gameFlow.status;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ControlEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StreamEvent;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.utils.TitleUtils;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.manager.PingMonitor;
import com.draletro.play.utils.UnionQueueHelper;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.Item2;
import com.telderex.micro.proto.LaunchRankResponse;
import com.telderex.micro.proto.Participant;
import com.telderex.micro.proto.Record;
import com.telderex.micro.proto.RelaunchResponse;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flow state that launches (or relaunches) a game session and follows allocation notifies (cmd 17)
 * until the flow moves to waitingStartGame or startGsmAndLs. It also polls the queue rank while
 * queuing and releases the backend when needed.
 */
public class RequestResourceStatus extends BaseGameStatus implements NetworkService.NetworkListener {

    /**
     * Set from the IS_RALLOCETYPE param. It selects the realloc timeout report, suppresses the
     * prepare report and sends an allocation to startGsmAndLs instead of waitingStartGame.
     */
    public boolean realloc = false;
    /**
     * Chooses relaunch over launch in launchOrReLaunch. onStart sets it, and a rejected relaunch
     * clears it for the rest of the state.
     */
    public boolean reLaunch = false;
    /**
     * True from the moment a launch or relaunch is sent until its reply or error arrives. While
     * true, a socket-open event does not start another launch.
     */
    public boolean launchPending = false;
    /**
     * Set by any launch reply or by an accepted relaunch. In this class only an exit response
     * clears it, and onStop leaves it as it is.
     */
    public boolean launched = false;
    /**
     * Shared by launch and relaunch, so at most one of the two requests has a live callback at a
     * time.
     */
    public NetworkService.ResponseCallback launchCallback;
    public NetworkService.ResponseCallback queueRankCallback;
    public NetworkService.ResponseCallback releaseCallback;
    /**
     * Built on the first launch after a start and reused by every launch retry until onStop sets
     * it back to null.
     */
    public String streamInfo = null;
    /**
     * Empty until the first relaunch. After that it is both the relaunch message id and its
     * request id.
     */
    public String sessionId = "";
    public long startTime = 0;

    /**
     * Rebuilds the backup domain list from an allocation. allocInfo.name is passed as the ipv4
     * value and allocInfo.url as the ipv6 value for the primary entity, and each spare participant
     * adds one more entity. For example, two spares give three entities, with the primary first
     * and the spares in array order.
     */
    public static void applyAllocation(GameResponse response) {
        // Old entities are cleared first because registerAddresses appends to the stored list.
        // Without the clear, every allocation would pile up addresses from earlier ones.
        if (DataCenter.getInstance().getCoreData().getBackupDomainList() != null &&
                DataCenter.getInstance().getCoreData().getBackupDomainList().size() > 0) {
            // The list is only cleared when it already holds entities, so an empty or null list is
            // left untouched.
            DataCenter.getInstance().getCoreData().clearDomainLists();
        }
        if (null != response.allocInfo) {
            // The stored version code is the backend version times 100, so version 3 becomes 300.
            DataCenter.getInstance().getCoreData().setVersionCode(response.allocInfo.version * 100);
            // The primary address is registered before the spares, so it is always the first
            // entity in the list.
            registerAddresses(response.allocInfo.name, response.allocInfo.url, true);
        }
        // This runs even when allocInfo is null, so a response without allocInfo throws here. A
        // null entries array logs below and then throws in the loop.
        Participant[] spareResourceAddress = response.allocInfo.entries;

        if (spareResourceAddress == null || spareResourceAddress.length == 0) {
            VIULogger.water(9, "GameStatus_allocResource", "spareResourceAddress empty");
        }
        // Each spare passes false for isPrimary, so spares never post the ipv4 or missing-ipv6
        // reports.
        for (int i = 0; i < spareResourceAddress.length; i++) {
            String spareIpv4 = spareResourceAddress[i].ipv4Address;
            String spareIpv6 = spareResourceAddress[i].ipv6Address;
            registerAddresses(spareIpv4, spareIpv6, false);
        }
    }

    /**
     * Builds one entity with three entries in a fixed order: domain, ipv6, ipv4. The domain entry
     * never gets an address here. Empty ipv4 or ipv6 values leave that entry without an address
     * but still in the list.
     */
    private static void registerAddresses(String ipv4Address, String ipv6Address, boolean isPrimary) {
        // Every call creates a fresh entity and three fresh status objects, so no status is shared
        // between the primary and the spares.
        DomainParseEntity entity = new DomainParseEntity();
        CopyOnWriteArrayList<AddressUseStatus> list = new CopyOnWriteArrayList<>();
        AddressUseStatus addressUseStatus = new AddressUseStatus();
        addressUseStatus.setConnectType(AddressUseStatus.ConnectType.domain);
        AddressUseStatus ipv6Status = new AddressUseStatus();
        ipv6Status.setConnectType(AddressUseStatus.ConnectType.ipv6);

        AddressUseStatus ipv4Status = new AddressUseStatus();
        ipv4Status.setConnectType(AddressUseStatus.ConnectType.ipv4);

        if (!TextUtils.isEmpty(ipv4Address)) {
            ipv4Status.setAddress(ipv4Address);
        }

        // Only the primary address triggers this report, so spares never repeat it.
        if (!DataCenter.getInstance().getAuthSession().ipV6Priority && isPrimary) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPV4_NOT_OPEN_PRIORITY);
        }
        // without ipv6 priority the ipv6 entry is kept but disabled
        if (!TextUtils.isEmpty(ipv6Address)) {
            ipv6Status.setAddress(ipv6Address);
            if (!DataCenter.getInstance().getAuthSession().ipV6Priority) {
                // Disabling needs an address to be present. An empty ipv6 value gives an entry
                // that has no address and is not disabled.
                ipv6Status.setDisable(true);
            }
        } else {
            // Missing ipv6 is only reported for the primary address and only when ipv6 priority is
            // on.
            if (isPrimary && DataCenter.getInstance().getAuthSession().ipV6Priority) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPV4_IPV6_NOT_EXIST);
            }
        }
        // The add order fixes the entry positions: domain at index 0, ipv6 at 1 and ipv4 at 2.
        list.add(addressUseStatus);
        list.add(ipv6Status);
        list.add(ipv4Status);
        entity.setAddressUseStatuses(list);
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntities =
                DataCenter.getInstance().getCoreData().getBackupDomainList();
        // The stored list may be null after a clear or on first use, so a fresh list is created
        // and set back.
        if (domainParseEntities == null) {
            domainParseEntities = new CopyOnWriteArrayList<>();
        }
        domainParseEntities.add(entity);
        // Setting the list back is what stores a newly created list. For a list that already
        // existed it stores the same instance again.
        DataCenter.getInstance().getCoreData().setBackupDomainList(domainParseEntities);
    }

    /**
     * Calling again with the same period is a no-op, so repeated rank responses do not reset the
     * timer. A new period re-registers under the same key. At 15 the timer fires every 15000 ms
     * with no count limit (-1).
     */
    private void startRankPeriod(final int period) {
        if (rankPeriod == period) {
            return;
        }
        VIULogger.water(8, getTag(), "startReqRankPeriod, period:" + period);
        // rankPeriod is updated before registering, so a second call with this period returns
        // early even while the timer is still being set up.
        rankPeriod = period;
        // The interval is period seconds turned into milliseconds, so a period of 30 gives 30000.
        // Registering under the same key replaces the earlier timer.
        TimeoutManager.getInstance().register(getPollTimerKey(), period * 1000, -1,
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String id, long count) {
                        // Each tick sends a new rank request, and that request drops the callback
                        // of the previous one.
                        requestQueueRank();
                    }
                });
    }

    private void requestQueueRank() {
        // Only one rank request's callback is kept. Dropping the previous one keeps a late answer
        // from restarting the period.
        cancelRankRequest();
        queueRankCallback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int origCmd, Object parsed, ApiRequest request) {
                // The reply to command 21 is read as a LaunchRankResponse. Its body.level is the
                // error code checked below.
                LaunchRankResponse rankResponse = (LaunchRankResponse) parsed;
                VIULogger.water(8, getTag(), "ReqLaunchRank received ,errcode:" + rankResponse.body.level
                        + ",info rank:" + rankResponse.rank + ",total:" + rankResponse.total
                        + ",ewtime:" + rankResponse.waitTime
                        + ",response:" + CommonUtils.compact(rankResponse.toString()));
                // Errors, a negative rank, or a period of 0 or less leave the current polling
                // period as it is. A zero period would otherwise give a zero-millisecond repeating
                // timer.
                if (rankResponse.body.level != 0 || rankResponse.rank < 0 || rankResponse.period <= 0) {
                    return;
                }
                // The period is updated before the rank is reported. For example, rank 5, total 40
                // and period 30 move polling to 30 s, and then 5, 40 and the wait time are
                // reported.
                startRankPeriod(rankResponse.period);
                UnionQueueHelper.reportRankInfo(rankResponse.rank, rankResponse.total, rankResponse.waitTime);

            }

            @Override
            public void onError(ApiRequest request) {
                VIULogger.water(6, getTag(), "ReqLaunchRank timeout");
                // Each error is reported as a timeout when the ACC socket is still up, and as a
                // send failure when it is down. The launch, relaunch and exit handlers follow the
                // same split.
                if (NetworkManager.getInstance().isConnected(NetworkConfig.ServiceType.ACC)) {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_QUEUE_INFO_REQ_TIMEOUT,
                            "WebSocket is Connected");
                } else {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_QUEUE_INFO_REQ_FAILED,
                            "WebSocket not Connected");
                }
            }
        };

        // A fresh message id is used for each rank request, so replies to older ones do not reach
        // the callback that replaced them.
        String messageId = CommonUtils.newMessageId();
        Checksummed launchRankMessage = MessageFactory
                .createLaunchRankMessage(messageId);
        // Sent as command 21 with the new rank callback. Only this callback is tracked, through
        // queueRankCallback.
        NetworkManager.getInstance().sendRequest(messageId, 21,
                MessageNano.toByteArray(launchRankMessage), queueRankCallback);
    }

    /**
     * Drops any in-flight rank request and the repeating poll timer. rankPeriod is reset, so a
     * later startRankPeriod registers a new timer.
     */
    private void stopQueuePolling() {
        cancelRankRequest();
        // A period of 0 marks that no poll timer exists, so the next startRankPeriod call always
        // registers a timer, even one for 15.
        rankPeriod = 0;
        if (TimeoutManager.getInstance().contains(getPollTimerKey())) {
            VIULogger.water(8, getTag(), "stopPollQueueInfo");
            TimeoutManager.getInstance().unregister(getPollTimerKey());
        }
    }

    private void cancelRankRequest() {
        if (queueRankCallback != null) {
            VIULogger.water(8, getTag(), "cancelGameQueueRankReq()");
            // Callbacks are only removed from the ACC service, which is the one every request in
            // this class is answered on.
            NetworkManager.getInstance().removeCallback(NetworkConfig.ServiceType.ACC, queueRankCallback);
            queueRankCallback = null;
        }
    }

    /**
     * Sends the exit request only once a launch has answered. Otherwise it just resets when asked.
     * In the reset case every path leads to rePrepareArea, whether the exit succeeds, fails or is
     * never sent.
     */
    public void releaseBackend(int seqNo, final boolean reset) {
        // Any earlier exit callback is dropped first, so two quick calls leave only the newest one
        // able to switch the flow.
        cancelExitRequest();
        if (!launched) {
            if (reset) {
                switchTo(GameStatus.rePrepareArea);
            }
            return;
        }
        // Only a reply clears launched. After an error launched stays true, so a later call sends
        // the exit request again.
        releaseCallback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int origCmd, Object parsed, ApiRequest request) {
                launched = false;
                if (reset) {
                    switchTo(GameStatus.rePrepareArea);
                }
            }

            @Override
            public void onError(ApiRequest request) {
                if (NetworkManager.getInstance().isConnected(NetworkConfig.ServiceType.ACC)) {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_RELEASE_BE_EXIT_REQ_TIMEOUT,
                            "WebSocket is Connected");
                } else {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_RELEASE_BE_EXIT_REQ_FAIL,
                            "WebSocket not Connected");
                }
                if (reset) {
                    switchTo(GameStatus.rePrepareArea);
                }
            }
        };
        // The exit request goes through the interval-limited send, so it is not resent faster than
        // MIN_SEND_INTERVAL_MS.
        String messageId = RequestIdGenerator.generate();
        // seqNo comes from the caller. The launch-reply path passes the sequence returned by the
        // backend.
        Checksummed launchGameMessage = MessageFactory.createExitGameMessage(messageId, seqNo);
        // Sent as command 9 through the interval-limited send, with releaseCallback receiving the
        // answer.
        NetworkManager.getInstance().sendRequestWithInterval(messageId, 9,
                MessageNano.toByteArray(launchGameMessage), releaseCallback,
                NetworkConfig.MIN_SEND_INTERVAL_MS);
    }

    /**
     * Registered on the ACC service in onStart and removed in onStop, so notifies only arrive
     * while this state is running.
     */
    @Override
    public void onNotify(NetworkConfig.ServiceType type, final int cmdCode, String requestId, Object parsed) {
        // Only cmd 17 (game status notify) is handled. Every other notify on the ACC channel is
        // ignored.
        if (cmdCode == 17) {
            // Cmd 17 payloads are read as GameResponse. A different payload type would throw here.
            GameResponse gameRsp = (GameResponse) parsed;
            if (null != gameRsp.allocInfo) {
                // Title and description are stored for every cmd 17 carrying allocInfo, whatever
                // its status, including queuing and preparing.
                DataCenter.getInstance().getCoreData().setTitle(gameRsp.allocInfo.title);
                DataCenter.getInstance().getCoreData().setDescription(gameRsp.allocInfo.description);
                if (!TextUtils.isEmpty(gameRsp.allocInfo.title)
                        && !DataCenter.getInstance().getDisplayState().hideTitle) {
                    // The on-screen title changes only when the title is non-empty and the display
                    // state does not hide it. Empty titles are still stored above.
                    TitleUtils.setTitle(gameRsp.allocInfo.title);
                }
            }
            // Statuses 1, 4 and 5 mean allocated, 11 means preparing and 2 means queuing. Any
            // other status is ignored.
            switch (gameRsp.gameStatus) {
                // allocation succeeded
                case 1:
                case 4:
                case 5: {
                    ReportCode reportCode = ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS;
                    ConsoleLogger.log("AREA: receive alloc success notify:" + reportCode.reportCode());
                    ConsoleLogger.dump();
                    // Allocation has arrived, so the allocate timeout must not fire after this
                    // point even if the code below returns early.
                    cancelAllocateTimeOut();

                    // The fields below are copied straight from allocInfo, and the stored
                    // addresses are the allocation's list turned into a List.
                    DataCenter.getInstance().getCoreData().setInstanceId(gameRsp.allocInfo.instanceId);
                    DataCenter.getInstance().getCoreData().setInstanceName(gameRsp.allocInfo.instanceName);
                    DataCenter.getInstance().getCoreData().setQueueTip(gameRsp.allocInfo.queueTip);

                    if (gameRsp.queueInfo != null) {
                        DataCenter.getInstance().getCoreData().setWaitTime(gameRsp.queueInfo.waitTime);
                    }

                    DataCenter.getInstance().getCoreData().setExtraInfo(gameRsp.allocInfo.extraInfo);
                    DataCenter.getInstance().getCoreData().setAddressList(
                            MessageFactory.toList(gameRsp.allocInfo.addresses));
                    DataCenter.getInstance().getCoreData().setRegionName(gameRsp.allocInfo.regionName);
                    // This playerCode comes from the notify and overwrites the one stored from the
                    // launch reply.
                    DataCenter.getInstance().getCoreData().setPlayerCode(gameRsp.playerCode);
                    DataCenter.getInstance().getCoreData().setRegionId(gameRsp.allocInfo.regionId);
                    DataCenter.getInstance().getCoreData().setFlowSessionId(gameRsp.allocInfo.flowSessionId);

                    // A zero streamType or streamOption means the value was not set, so the
                    // session keeps its current one.
                    if (gameRsp.streamConfig.streamType != 0) {
                        DataCenter.getInstance().getAuthSession().setBeStreamProtocol(gameRsp.streamConfig.streamType);
                    }

                    VIULogger.water(9, getTag(), "streamType: " + gameRsp.streamConfig.streamType);

                    if (gameRsp.streamConfig.streamOption != 0) {
                        DataCenter.getInstance().getAuthSession().setStreamOption(gameRsp.streamConfig.streamOption);
                    }

                    // Reads allocInfo without a null check, so this case expects allocInfo to be
                    // present.
                    applyAllocation(gameRsp);

                    // Input is disabled only when both values are 1. This class never enables it
                    // again.
                    if (null != gameRsp.inputConfig && 1 == gameRsp.inputConfig.thirdValue
                            && 1 == gameRsp.inputConfig.secondValue) {
                        APIFactory.createILightPlay().disableInputMouseAndKeyBoard(true);
                    }

                    // Status 0 in allocInfo only reports and stays in this state. The codec, fps
                    // and flow switch below run only for other statuses.
                    if (gameRsp.allocInfo != null && gameRsp.allocInfo.status == 0) {
                        ReportEventQueue.getInstance().postReport(
                                ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_GFE,
                                CommonUtils.compact(gameRsp.toString()));
                    } else {
                        // Codec order: forceH265 wins. Otherwise the backend codecType decides (1
                        // means H.265). A true h265Preferred below then turns H.265 on anyway.
                        if (DataCenter.getInstance().getAuthSession().isH265) {
                            DataCenter.getInstance().getCoreData().setH265Enabled(true);
                        } else {
                            DataCenter.getInstance().getCoreData().setH265Enabled(gameRsp.streamConfig.codecType == 1);
                        }

                        // the backend fps only applies when it is lower than the local one
                        if (gameRsp.streamConfig.fps != 0
                                && gameRsp.streamConfig.fps < DataCenter.getInstance().getOrientationState().fps) {
                            VIULogger.water(4, getTag(), "fps limit ,use be fps: " + gameRsp.streamConfig.fps);
                            DataCenter.getInstance().getOrientationState().setFps(gameRsp.streamConfig.fps);
                        }

                        if (DataCenter.getInstance().getDisplayState().h265Preferred) {
                            DataCenter.getInstance().getCoreData().setH265Enabled(true);
                        }

                        // The raw mode is stored as it is, and mode is treated as enabled only
                        // when it equals 1.
                        DataCenter.getInstance().getCoreData().setMode(gameRsp.allocInfo.mode);
                        DataCenter.getInstance().getAuthSession().setModeEnabled(gameRsp.allocInfo.mode == 1);

                        // The report reflects the final codec choice, after both the forced
                        // setting and the preference have been applied.
                        if (DataCenter.getInstance().getCoreData().h265Enabled) {
                            ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_NOTIFY_CODEC_H265,
                                    gameRsp.streamConfig.codecType + " Client:"
                                            + DataCenter.getInstance().getUserState().preCreateStatus);
                        } else {
                            ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_NOTIFY_CODEC_H264,
                                    gameRsp.streamConfig.codecType + " Client:"
                                            + DataCenter.getInstance().getUserState().preCreateStatus);
                        }
                        // When the backend sends H.265 but the client capability is 0, the flow
                        // stops here. The launch callback, rank polling and queuing flag are left
                        // as they are, and no state switch happens. The reverse mismatch is only
                        // reported.
                        if (gameRsp.streamConfig.codecType == 1
                                && DataCenter.getInstance().getUserState().preCreateStatus == 0) {
                            ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_PLAYER_NOT_SUPPORT_ERROR,
                                    gameRsp.streamConfig.codecType + " Client:"
                                            + DataCenter.getInstance().getUserState().preCreateStatus);
                            return;
                        } else if (gameRsp.streamConfig.codecType == 0
                                && DataCenter.getInstance().getUserState().preCreateStatus == 1) {
                            ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_PLAYER_SUPPORT_ERROR,
                                    gameRsp.streamConfig.codecType + " Client:"
                                            + DataCenter.getInstance().getUserState().preCreateStatus);
                        }

                        // Launch and rank polling are torn down before the state switch, so no
                        // stale callback can fire in the next state.
                        cancelPendingLaunch();
                        stopRankPolling();
                        // Leaving the queue is reported only if the queuing flag was set, so the
                        // queue-out report is posted once per queue stay.
                        if (DataCenter.getInstance().getNetworkState().queuing) {
                            DataCenter.getInstance().getNetworkState().queuing = false;
                            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                        }

                        // A realloc skips the prepared listener and goes straight to starting the
                        // stream. A first allocation waits for the game start and tells the app it
                        // is prepared.
                        if (realloc) {
                            ReportEventQueue.getInstance().postReportWithParams(
                                    ReportCode.CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS,
                                    CommonUtils.compact(gameRsp.toString()), 0, 0, "", startTime);
                            // The realloc report carries 0 as its wait time, while the
                            // first-allocation report carries the stored waitTime.
                            switchTo(GameStatus.startGsmAndLs);
                        } else {
                            ReportEventQueue.getInstance().postReportWithParams(
                                    ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS,
                                    CommonUtils.compact(gameRsp.toString()),
                                    DataCenter.getInstance().getCoreData().waitTime, 0, "", startTime);
                            // The extra report carries flowSessionId as JSON. A JSONException is
                            // caught here, so the state switch below still runs.
                            try {
                                ReportEventQueue.getInstance().postReportWithExParams(
                                        ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS,
                                        CommonUtils.compact(gameRsp.toString()),
                                        new JSONObject().put("flowSessionId",
                                                DataCenter.getInstance().getCoreData().flowSessionId).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The switch happens before the prepared listener is told, so the
                            // listener runs after the flow is already in waitingStartGame.
                            switchTo(GameStatus.waitingStartGame);
                            APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
                        }
                    }
                }
                break;
                // allocation is being prepared
                case 11: {
                    // The preparing case keeps the launch callback. Only the rank polling and the
                    // queuing flag are cleared.
                    ReportCode reportCode = ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE;
                    ConsoleLogger.log("AREA: receive alloc prepare notify:" + reportCode.reportCode());
                    // During realloc the prepare notify is not reported, so it is only logged.
                    if (!realloc) {
                        ReportEventQueue.getInstance().postReportWithParams(
                                ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE,
                                CommonUtils.compact(gameRsp.toString()), 0, 0, "", startTime);
                    }

                    // Preparing restarts the allocate timeout if it is not already running. It
                    // stops rank polling because the game has left the queue.
                    startAllocateTimeOut();
                    stopRankPolling();

                    if (DataCenter.getInstance().getNetworkState().queuing) {
                        DataCenter.getInstance().getNetworkState().queuing = false;
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                    }
                }
                break;
                // waiting in the queue
                case 2:
                    ReportCode reportCode1 = ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUING;
                    ConsoleLogger.log("AREA: receive alloc queuing notify:" + reportCode1.reportCode());
                    // The queuing report is sent once, when queuing is entered. Later queue
                    // notifies only poll the rank.
                    if (!DataCenter.getInstance().getNetworkState().queuing) {
                        DataCenter.getInstance().getNetworkState().queuing = true;
                        ReportEventQueue.getInstance().postReportWithParams(reportCode1,
                                CommonUtils.compact(gameRsp.toString()),
                                gameRsp.rank, gameRsp.total, "", 0);
                    }

                    // The request is sent before resetToQueue, which cancels only the launch
                    // callback and not this rank callback. Polling then runs every 15 s until a
                    // rank response gives its own period.
                    requestQueueRank();
                    // resetToQueue asks for a 15 s period every time. If a rank response has moved
                    // polling to 30 s, the next queuing notify moves it back to 15 s. If it is
                    // already at 15, the timer is left running.
                    resetToQueue();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Token-invalid socket close: the flow retries by going back to rePrepareArea while the retry
     * count is above zero. Each retry lowers the count by one. At zero only the final failure is
     * reported and the flow stays put.
     */
    @Subscribe
    public void onEvent(StreamEvent event) {

        // The retry count lives in the shared network state, so it is not reset when this state
        // restarts after rePrepareArea.
        int currReport = DataCenter.getInstance().getNetworkState().getRetryCount();
        if (currReport <= 0) {
            ReportEventQueue.getInstance().postReport(
                    ReportCode.CODE_APLY_AREA_FINAL_FAIL,
                    ReportCode.CODE_WEBSOCKET_CLOSE_TOKENVALID.reportCode()
                            + " onWebsockectTokenInvalid retry three times!");
        } else {
            // For example, with a count of 2, two events retry, leaving the count at 1 and then 0,
            // and a third event posts only the final failure.
            DataCenter.getInstance().getNetworkState().setRetryCount(--currReport);
            VIULogger.water(9, getTag(), "on onWebsockectTokenInvalid event");
            ReportEventQueue.getInstance().postSimpleReport(
                    ReportCode.CODE_WEBSOCKET_CLOSE_TOKENVALID);
            switchTo(GameStatus.rePrepareArea);
        }
    }

    /**
     * The socket has reopened. A new launch starts only when none is in flight, so the retry after
     * an error is not sent twice.
     */
    @Subscribe
    public void onEvent(ControlEvent event) {
        VIULogger.water(9, getTag(), "on onWebsocketOpened event");
        // beginLaunch also stops rank polling and exit requests, so a reopen during queuing with
        // no launch in flight restarts the launch cycle.
        if (!launchPending) {
            beginLaunch();
        }
    }

    @Override
    public void onCreate() {
        // Logs the auth session once, when the state is created.
        VIULogger.water(9, "GameStatus_allocResourc", DataCenter.getInstance().getAuthSession().toString());
    }

    @Override
    public void onStart() {
        // The realloc flag is only overwritten when the param is present, so a realloc flag from
        // an earlier run is kept when the param is absent. reLaunch always follows the param and
        // defaults to false.
        Object realLocObj = getParam("IS_RALLOCETYPE");
        boolean isRealloc = false;
        if (null != realLocObj) {
            // The param is expected to be a Boolean. It is unboxed here, so any other type throws.
            isRealloc = (boolean) realLocObj;
            realloc = isRealloc;
        }
        reLaunch = isRealloc;

        // The listeners are registered before the launch is sent, so a reply or notify that
        // arrives quickly is not missed.
        NetworkManager.getInstance().addListener(NetworkConfig.ServiceType.ACC, this);
        EventBusManager.getInstance().register(StreamEvent.class, this);
        EventBusManager.getInstance().register(ControlEvent.class, this);
        // Pinging starts here against the union host name. This class never stops it.
        PingMonitor.getInstance().startPing(UnionNetApi.getInstance().getUnionHostName());

        // startTime is taken after the launch has been sent, and it is the base time for the alloc
        // and prepare reports.
        beginLaunch();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        // Launch, rank polling and exit are torn down before the listeners are removed. No
        // callback or timer from this state survives a stop.
        cancelPendingLaunch();
        stopRankPolling();
        cancelExitRequest();

        NetworkManager.getInstance().removeListener(NetworkConfig.ServiceType.ACC, this);
        EventBusManager.getInstance().unregister(StreamEvent.class, this);
        EventBusManager.getInstance().unregister(ControlEvent.class, this);

        // streamInfo and sessionId are cleared so the next start builds a new stream info and a
        // new relaunch id.
        streamInfo = null;
        sessionId = "";
    }

    @Override
    public void onUpdate(long elapsedTime) {
    }

    /**
     * Starts a launch attempt with a single allocate timeout. If a timeout is already registered,
     * it is kept and not restarted.
     */
    public void beginLaunch() {
        // Polling and any pending exit are stopped first, so an exit answer cannot switch the flow
        // back while a new launch runs.
        VIULogger.water(4, getTag(), "beginLaunch");
        stopRankPolling();
        cancelExitRequest();
        // The timeout is armed before the request is sent, and it keeps any timer already running
        // from an earlier attempt.
        startAllocateTimeOut();
        launchOrReLaunch();
    }


    /**
     * Sends a normal launch. Its callback is the only launch callback kept, and its reply decides
     * launched, the player code and the flow session id.
     */
    public void requestLaunchGame() {
        VIULogger.water(8, getTag(), "requestLaunchGame()");
        // Dropping the old callback means a reply to an earlier launch or relaunch no longer
        // reaches this state.
        stopLaunchGame();

        launchCallback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int origCmd, Object parsed, ApiRequest request) {
                // Any reply marks the game as launched, even one with a nonzero level. A later
                // releaseBackend will then send the exit request.
                launchPending = false;
                launched = true;
                Record gameRspBody = (Record) parsed;
                Item2 body = gameRspBody.body;
                // The rank field is read as a combined response code and status, not as a queue
                // rank.
                int rspCodeAndStatus = body.rank;
                if (body.level == 0) {
                    // The allocate-timeout listener reads launchSuccess to choose between its
                    // launch-failed and plain timeout reports.
                    DataCenter.getInstance().getCoreData().setLaunchSuccess(true);
                    ReportCode reportCode = ReportCode.CODE_REQ_LAUNCH_GAME_SUCC;
                    ConsoleLogger.log("AREA: receive launch game:" + reportCode.reportCode());
                    ReportEventQueue.getInstance().postReportWithParams(
                            reportCode, "deviceInfo:"
                                    + CommonUtils.formatDeviceInfo(DataCenter.getInstance().getAuthSession().deviceModel)
                                    + ",rspBody:" + CommonUtils.compact(gameRspBody.toString()),
                            0, 0, "", request.lastSendTime);
                }
                // The player code and flow session id are stored even when level is nonzero.
                String playerCode = gameRspBody.text;
                DataCenter.getInstance().getCoreData().setPlayerCode(playerCode);
                if (gameRspBody.meta != null) {
                    DataCenter.getInstance().getCoreData().setFlowSessionId(gameRspBody.meta.flowSessionId);
                }
                // The rank field holds the response code here. "Other game running" leads to an
                // exit with the returned sequence, and then to rePrepareArea.
                if (rspCodeAndStatus == ReportCode.CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING.reportCode()) {
                    handleLaunchRsp(gameRspBody);
                }
            }

            @Override
            public void onError(ApiRequest request) {
                VIULogger.water(8, getTag(), "requestLaunchGame()");
                launchPending = false;
                // The cleared launchSuccess makes a later allocate timeout post the launch-failed
                // report, provided the socket is connected and this is not a realloc.
                DataCenter.getInstance().getCoreData().setLaunchSuccess(false);
                if (NetworkManager.getInstance().isConnected(NetworkConfig.ServiceType.ACC)) {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT,
                            "WebSocket is Connected");
                } else {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_REQ_LAUNCH_GAME_SEND_FAILED,
                            "WebSocket not Connected");
                }
                // A failed send is retried at once with no delay or limit. It uses relaunch or
                // launch depending on the current reLaunch flag.
                launchOrReLaunch();
            }
        };
        String messageId = CommonUtils.newMessageId();
        // The stream info is built once per start and reused on retries until onStop clears it.
        if (TextUtils.isEmpty(streamInfo)) {
            streamInfo = MessageFactory.buildStreamInfoJson(true);
        }
        Checksummed launchGameMessage = MessageFactory.createLaunchGameMessage(messageId, streamInfo);
        // The pending flag is raised before the send, so a socket-open event during the send does
        // not start a second launch.
        launchPending = true;
        ConsoleLogger.log("AREA: send launch game");
        VIULogger.water(9, getTag(), "send CGReqLaunchGame StreamInfo:" + streamInfo);
        // The message's own seqNo is passed as the command value, and the message id doubles as
        // the request id.
        NetworkManager.getInstance().sendRequest(messageId, launchGameMessage.seqNo,
                MessageNano.toByteArray(launchGameMessage), launchCallback);
    }

    /**
     * Safe to call with no callback set. It only acts when a launch or relaunch callback exists.
     */
    public void stopLaunchGame() {
        if (launchCallback != null) {
            VIULogger.water(8, getTag(), "stopLaunchGame()");
            NetworkManager.getInstance().removeCallback(NetworkConfig.ServiceType.ACC, launchCallback);
            launchCallback = null;
        }
    }

    /**
     * Removes the exit callback, so a late exit answer can no longer clear launched or switch to
     * rePrepareArea.
     */
    public void cancelExitRequest() {
        if (releaseCallback != null) {
            NetworkManager.getInstance().removeCallback(NetworkConfig.ServiceType.ACC, releaseCallback);
            releaseCallback = null;
        }
    }

    /**
     * Used on allocation, on queuing and in onStop, so a launch reply arriving after any of these
     * is not handled.
     */
    public void cancelPendingLaunch() {
        cancelAllocateTimeOut();
        stopLaunchGame();
    }

    /**
     * Queuing hands the wait over from the allocate timeout to periodic rank polling.
     */
    public void resetToQueue() {
        cancelPendingLaunch();
        startRankPeriod(15);
    }

    /**
     * The rank polling period in seconds. Zero means no poll timer is registered.
     */
    private int rankPeriod = 0;

    public void stopRankPolling() {
        stopQueuePolling();
    }

    /**
     * The listener only posts a report and never switches state. The checks run in a fixed order:
     * realloc, then socket, then launch success. For example, with no realloc, a connected socket
     * and launchSuccess false, LAUNCH_FAILED is posted.
     */
    public void startAllocateTimeOut() {
        if (!TimeoutManager.getInstance().contains(TimeoutKey.ALLOCATE_TIMEOUT)) {
            VIULogger.water(4, getTag(), "startAllocateTimeOut");
            TimeoutManager.getInstance().register(TimeoutKey.ALLOCATE_TIMEOUT,
                    TimeoutKey.ALLOCATE_TIMEOUT_DURATION, new TimeoutListener() {
                        @Override
                        public void onTimeout(String id, long count) {
                            if (realloc) {
                                ReportEventQueue.getInstance().postSimpleReport(
                                        ReportCode.CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT);
                            } else if (!DataCenter.getInstance().getCoreData().getWebsocketConnected()) {
                                ReportEventQueue.getInstance().postSimpleReport(
                                        ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT);
                            } else if (!DataCenter.getInstance().getCoreData().getLaunchSuccess()) {
                                ReportEventQueue.getInstance().postSimpleReport(
                                        ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED);
                            } else {
                                ReportEventQueue.getInstance().postSimpleReport(
                                        ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT);
                            }
                        }
                    });
        }
    }

    /**
     * Also called when an allocation arrives, so the timeout cannot fire after success.
     */
    public void cancelAllocateTimeOut() {
        if (TimeoutManager.getInstance().contains(TimeoutKey.ALLOCATE_TIMEOUT)) {
            VIULogger.water(9, getTag(), "cancelAllocateTimeOut");
            TimeoutManager.getInstance().unregister(TimeoutKey.ALLOCATE_TIMEOUT);
        }
    }

    /**
     * Both error callbacks call this again at once, so a failing send keeps retrying with
     * whichever kind reLaunch selects at that moment.
     */
    public void launchOrReLaunch() {
        if (!reLaunch) {
            requestLaunchGame();
        } else {
            requestReLaunchGame();
        }
    }

    /**
     * The sequence is narrowed from long to int. Passing true sends the flow to rePrepareArea
     * whatever the exit request's result.
     */
    public void handleLaunchRsp(Record rspBody) {
        releaseBackend((int) rspBody.sequence, true);
    }

    /**
     * Sends a relaunch that reuses sessionId. Only a level of 0 sets launched, and any other level
     * falls back to a normal launch.
     */
    public void requestReLaunchGame() {
        VIULogger.water(8, getTag(), "requestReLaunchGame()");
        stopLaunchGame();
        launchCallback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int origCmd, Object parsed, ApiRequest request) {
                launchPending = false;
                RelaunchResponse gameRspBody = (RelaunchResponse) parsed;
                if (gameRspBody.body.level == 0) {
                    launched = true;
                } else {
                    // A rejected relaunch is not tried again. The flow falls back to a normal
                    // launch for the rest of this state.
                    reLaunch = false;
                    launchOrReLaunch();
                }
            }

            @Override
            public void onError(ApiRequest request) {
                // The error path keeps reLaunch set, so the retry is another relaunch with the
                // same sessionId.
                launchPending = false;
                VIULogger.water(8, getTag(), "requestReLaunchGame()");
                if (NetworkManager.getInstance().isConnected(NetworkConfig.ServiceType.ACC)) {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_RELAUNCH_GAME_SEND_TIMEOUT,
                            "WebSocket is Connected");
                } else {
                    ReportEventQueue.getInstance().postReport(
                            ReportCode.CODE_RELAUNCH_GAME_SEND_FAIL,
                            "WebSocket not Connected");
                }
                launchOrReLaunch();
            }
        };
        // The same sessionId is used as the request id on every relaunch retry, so the backend
        // sees one session.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = CommonUtils.newMessageId();
        }
        // The relaunch message is built from sessionId alone, and no stream info is attached.
        Checksummed relaunchGameMessage = MessageFactory.createRelaunchGameMessage(sessionId);

        launchPending = true;
        // sessionId is the request id and the message's seqNo is the command value, matching how
        // the launch request is sent.
        NetworkManager.getInstance().sendRequest(sessionId, relaunchGameMessage.seqNo,
                MessageNano.toByteArray(relaunchGameMessage), launchCallback);
    }

    /**
     * A fixed key per class, so there is at most one rank poll timer no matter how many periods
     * are set.
     */
    public String getPollTimerKey() {
        return TimeoutKey.of(RequestResourceStatus.class.getName() + "poll");
    }

}
