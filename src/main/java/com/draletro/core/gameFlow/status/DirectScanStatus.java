/*
 * Drives a direct-connect session: on start it listens to ACC notifications plus stream and
 * control events, starts pinging the union host and sends an alloc vPad request built from the
 * auth session's vPad id and cert. A response with result.level 0 copies record info into core
 * data and starts the sensor through launchPlayer, and any other level posts a report instead.
 * playerStarted and waitingSocketOpen are shared between the response callback and the event
 * handlers.
 */
package com.draletro.core.gameFlow.status;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.ControlEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StreamEvent;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.AccessMode;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.manager.PingMonitor;
import com.draletro.player.PlayerManager;
import com.telderex.micro.proto.AllocVPadResponse;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.Item2;

import org.greenrobot.eventbus.Subscribe;

public class DirectScanStatus extends BaseGameStatus implements NetworkService.NetworkListener {
    /**
     * Set when the alloc response succeeds; it stops network-change retries and allows sensor
     * restarts on later control events.
     */
    public boolean playerStarted;
    /**
     * Stays true until the first ControlEvent arrives, so that first event never restarts the
     * sensor.
     */
    public boolean waitingSocketOpen = true;
    /**
     * Replaced with a new callback on every allocVPad call, so only the latest one is kept here.
     */
    private NetworkService.ResponseCallback responseListener;

    public static void launchPlayer(DirectScanStatus status)
    {
        status.startPlayer();
    }

    @Override
    public void onNotify(NetworkConfig.ServiceType serviceType, int event, String error, Object message) {

    }

    @Override
    public void onUpdate(long elapsedMills) {

    }

    @Override
    public void onCreate() {
        // Registered in onCreate rather than onStart, so network changes are heard from creation;
        // onStop unregisters it along with the other two.
        EventBusManager.getInstance().register(ConnectStateEvent.class, this);
    }

    @Override
    public void onStart() {
        NetworkManager.getInstance().addListener(NetworkConfig.ServiceType.ACC, this);
        EventBusManager.getInstance().register(StreamEvent.class, this);
        EventBusManager.getInstance().register(ControlEvent.class, this);
        PingMonitor.getInstance().startPing(UnionNetApi.getInstance().getUnionHostName());
        allocVPad();
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(StreamEvent.class, this);
        EventBusManager.getInstance().unregister(ControlEvent.class, this);
        EventBusManager.getInstance().unregister(ConnectStateEvent.class, this);
    }

    private void allocVPad() {
        responseListener = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int code, Object msg, ApiRequest request) {
                AllocVPadResponse allocVPadResponse = (AllocVPadResponse) msg;
                VIULogger.water(9, "GameStatus_direct_scanC", "receive alloc vPad msg " + CommonUtils.formatForLog(allocVPadResponse == null ? "" : allocVPadResponse.toString()));

                Item2 result = allocVPadResponse.result;
                // Level 0 is the success path. A response with level 0 but an empty items array
                // still starts the player, and only region, pad id, title and description stay
                // unset.
                if (result.level == 0) {
                    if (allocVPadResponse.recordInfo == null || allocVPadResponse.recordInfo.items.length == 0) {
                        VIULogger.water(9, "GameStatus_direct_scanC", "receive padInfo length null");
                    } else {
                        DataCenter.getInstance().getCoreData().setRegion(allocVPadResponse.recordInfo.region);
                        // Only the first item's id becomes the pad id.
                        DataCenter.getInstance().getCoreData().setPadId(allocVPadResponse.recordInfo.items[0].id);
                        DataCenter.getInstance().getCoreData().setTitle(allocVPadResponse.recordInfo.title);
                        DataCenter.getInstance().getCoreData().setDescription(allocVPadResponse.recordInfo.description);
                    }
                    if (allocVPadResponse.recordInfo != null) {
                        DataCenter.getInstance().getCoreData().setName(allocVPadResponse.recordInfo.name);
                        // The version is scaled by 100 before it is stored, so 3 becomes 300.
                        DataCenter.getInstance().getCoreData().setVersion(allocVPadResponse.recordInfo.version * 100);
                    }

                    launchPlayer(DirectScanStatus.this);
                } else {
                    // The result's rank and label are mapped to a ReportCode, and nothing is
                    // reported when no code matches.
                    ReportCode code1 = ReportCode.getEnum(result.rank, 0, false, result.label);
                    if (code1 != null)
                        ReportEventQueue.getInstance().postSimpleReport(code1.set(code1.reportCode(), 2201, true, allocVPadResponse.result.label));
                }
            }

            @Override
            public void onError(ApiRequest request) {

            }
        };
        String sessionId = RequestIdGenerator.generate();
        // The vPad id string is parsed to int, so a non-numeric id throws NumberFormatException
        // before anything is sent.
        Checksummed checksummed = MessageFactory.createAllocGamePadMessageWithDevice(sessionId, Integer.parseInt(DataCenter.getInstance().getAuthSession().getVPadInfo().getvPadId()), 0, AccessMode.Remote, DataCenter.getInstance().getAuthSession().getVPadInfo().getvPadCert());
        // The sessionId generated above is used both inside the message and as the request key,
        // and TimeoutKey.ALLOC_VPAD selects the timeout.
        NetworkManager.getInstance().sendRequestWithTimeout(sessionId, 33, MessageNano.toByteArray(checksummed), responseListener, TimeoutKey.ALLOC_VPAD);
    }

    private void startPlayer() {
        playerStarted = true;
        PlayerManager.getInstance().startSensor();
    }


    @Subscribe
    public void onEvent(StreamEvent event) {
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }

    @Subscribe
    public void onEvent(ControlEvent event) {
        VIULogger.water(9, getTag(), "on onWebsocketOpened event");
        // For example, the first event finds waitingSocketOpen true and is skipped; a second event
        // that arrives after playerStarted is set restarts the sensor.
        if (!waitingSocketOpen && playerStarted) {
            PlayerManager.getInstance().startSensor();
        }
        waitingSocketOpen = false;
    }

    @Subscribe
    public void onEvent(ConnectStateEvent event) {
        // Any state other than NETWORK_NONE triggers a retry, but only while playerStarted is
        // false, so a running session is not allocated again.
        if (event.state != NetworkConfig.NetworkType.NETWORK_NONE) {
            VIULogger.water(9, "GameStatus_direct_scanC", "CB-> onNetworkChanged(),state:" + event.state);
            if(!playerStarted)
                allocVPad();
        }
    }
}
