/*
 * Handles stream changes during game start. sendUpdateDecodeInfo sends a decode-info update, and a
 * successful response tells the listener the stream type changed. After setCallback registers this
 * object for ACC notifications, a command-17 notification with a matching game status copies game
 * config and stream settings into the data center. It then applies the allocation and asks the
 * listener to connect. unregisterStreamListener removes the ACC registration.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.status.RequestResourceStatus;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.utils.CommonUtils;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.Order;

public class ChangeStreamStatus implements NetworkService.NetworkListener {
    private static String tag = "GameStatus_changeStream";
    /**
     * Set by setCallback; both callback sites check it for null, so nothing is called before a
     * listener is set.
     */
    private ChangeStreamListener callback;

    public static ChangeStreamListener getCallback(ChangeStreamStatus status) {
        return status.callback;
    }

    public static String getTag() {
        return tag;
    }

    public void sendUpdateDecodeInfo() {
        // The uuid is passed with the request so the network layer can match the response to
        // responseHandler.
        final String uuid = CommonUtils.generateUuid();
        AppData appData = DataCenter.getInstance().getAuthSession();
        // The shared session's protocol is switched to 3 only while the stream info JSON is built,
        // then restored before sending. Example: a current value of 5 yields JSON built with 3,
        // and the session goes back to 5.
        int curStreamType = appData.getBeStreamProtocol();
        // build the stream info with protocol 3, then restore the previous one
        appData.setBeStreamProtocol(3);

        String streamInfo = MessageFactory.buildStreamInfoJson(true);
        Checksummed request = MessageFactory.createUpdateDecodeInfoMessage(uuid, streamInfo);

        VIULogger.water(9, tag, "send ReqUpdateDecodeInfo StreamInfo:" + streamInfo);
        appData.setBeStreamProtocol(curStreamType);
        NetworkManager.getInstance().sendRequest(uuid, request.seqNo, MessageNano.toByteArray(request), responseHandler);
    }


    private NetworkService.ResponseCallback responseHandler = new NetworkService.ResponseCallback() {
        @Override
        public void onResponse(int errorCode, Object response, ApiRequest context) {
            // The response is cast to Order. rank is only logged; level and count decide the
            // outcome.
            Order resp = (Order)response;

            int ret = resp.item.rank;
            int result = resp.item.level;
            int decodeExchange = resp.count;



            VIULogger.water(5, tag, "DecodeExchange gErrorCode=" +
                    ret + ", decodeExchange=" + decodeExchange);
            // Only level 0 with count 1 is a successful exchange. For example, level 0 with count
            // 0 is logged but posts no report and calls no callback.
            if (result == 0 && decodeExchange == 1) {
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_EXCHANGE_STREAM_START,
                        "StreamType=" + resp.detail.streamType);
                if (callback != null) {
                    callback.onStreamTypeChanged();
                }
            }
        }

        @Override
        public void onError(ApiRequest context) {}
    };



    /**
     * ACC notifications start here rather than at construction, so onNotify receives nothing from
     * this registration until a callback is set.
     */
    public void setCallback(ChangeStreamListener listener) {
        callback = listener;
        NetworkManager.getInstance().addListener(NetworkConfig.ServiceType.ACC, this);
    }

    @Override
    public void onNotify(NetworkConfig.ServiceType serviceType, final int cmd, final String endpoint, Object response) {
        // Only command 17 is handled; every other command falls through with no effect.
        switch (cmd) {
            case 17:

            {
                GameResponse gameResponse = (GameResponse)response;
                // Only game statuses 1, 4 and 5 take effect; all four config fields are copied
                // from gameConfig before the stream fields.
                if (gameResponse.gameStatus == 1 ||
                        gameResponse.gameStatus == 4 ||
                        gameResponse.gameStatus == 5) {
                    DataCenter.getInstance().getCoreData().setConfigId(gameResponse.gameConfig.configId);
                    DataCenter.getInstance().getCoreData().setConfigVersion(gameResponse.gameConfig.configVersion);
                    DataCenter.getInstance().getCoreData().setConfigFlags(gameResponse.gameConfig.configFlags);
                    DataCenter.getInstance().getCoreData().setConfigExtra(gameResponse.gameConfig.configExtra);


                    if (gameResponse.streamInfo != null) {
                        VIULogger.water(9, tag, "gameResp.gameStatus: " + gameResponse.gameStatus +
                                ", streamType:" + gameResponse.streamInfo.streamType);
                        // A zero stream type or render type leaves the session's current value
                        // unchanged.
                        if (gameResponse.streamInfo.streamType != 0) {
                            DataCenter.getInstance().getAuthSession().setBeStreamProtocol(gameResponse.streamInfo.streamType);
                        }

                        if (gameResponse.streamInfo.renderType != 0) {
                            DataCenter.getInstance().getAuthSession().setRtcRenderType(gameResponse.streamInfo.renderType);
                        }
                    }

                    // The allocation is applied before the listener is called, so the player
                    // rebuild triggered by onLsConnectRequested runs after it.
                    RequestResourceStatus.applyAllocation(gameResponse);
                    if (callback != null) {
                        callback.onLsConnectRequested();
                    }
                }
            }
            break;
        }
    }


    public void unregisterStreamListener() {
        NetworkManager.getInstance().removeListener(NetworkConfig.ServiceType.ACC, this);
    }


    public interface ChangeStreamListener {
        void onStreamTypeChanged();
        void onLsConnectRequested();
    }

}
