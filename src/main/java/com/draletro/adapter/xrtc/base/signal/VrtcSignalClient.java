/*
 * Runs WebRTC signalling over a SignalSocket. connect() creates one OkHttpSocket with this object
 * as its listener, and socket events are turned into VrtcSignalListener calls. The send methods
 * serialise offers, answers and ICE candidates as JSON. The signalSocket field is the shared
 * state: only connect() sets it, and only while it is null. It is cleared on close, failure or
 * disconnectFromRoom, after which sends are skipped and incoming messages are ignored. Non-peer
 * mode sends a join message as soon as the socket opens, and peer mode does not.
 */
package com.draletro.adapter.xrtc.base.signal;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class VrtcSignalClient implements SignalSocket.SignalListener
{
    private SignalSocket signalSocket;
    private boolean isPeerMode = false;
    private VrtcSignalListener listener = null;

    public VrtcSignalClient(boolean isPeerMode, VrtcSignalListener listener)
    {
        this.isPeerMode = isPeerMode;
        this.listener = listener;
    }

    // 将 JSONException 包装为运行时异常
    private static void putJson(JSONObject jsonObject, String key, Object value)
    {
        try
        {
            jsonObject.put(key, value);
        }catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onConnected()
    {
        XrtcLog.warn("VRTCSignalClient", "RTCWebSocket connected");

        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_SUCCESS, "RTC wss onConnected..");

        // In non-peer mode this is the join message, e.g. {"uid":"u1_A_V_C","join":"{}",...}. The
        // join value is the string "{}" from an empty object, not a nested object.
        if (!isPeerMode)
        {
            JSONObject joinJo = new JSONObject();
            putJson(joinJo, "uid", getLocalUserId());
            putJson(joinJo, "join", new JSONObject().toString());
            putJson(joinJo, "aSessionId", DataCenter.getInstance().getCoreData().getASessionId());
            putJson(joinJo, "vSessionId", DataCenter.getInstance().getCoreData().getVSessionId());
            putJson(joinJo, "cSessionId", DataCenter.getInstance().getCoreData().getCSessionId());
            // token 目前传空串
            putJson(joinJo, "token", "");
            putJson(joinJo, "disableEncryption", StreamConfig.isEnabled());
            putJson(joinJo, "clientSupportHevc",
                    DataCenter.getInstance().getCoreData().h265Enabled ? 1 : 0);

            XrtcLog.debug("VRTCSignalClient", "join： " + joinJo.toString());
            if (signalSocket != null)
            {
                // OkHttpSocket sets its state to Connected before calling onConnected, so this
                // send is not dropped.
                signalSocket.send(joinJo.toString());
            }
        }

        if (listener != null)
        {
            // Called in both modes; in non-peer mode it comes after the join message has been
            // handed to the socket.
            listener.onReady(isPeerMode);
        }

        DataCenter.getInstance().getOrientationState().setConnectStatus(PlayerSettings.ConnectStatus.webrtc_consult);
    }

    @Override
    public void onMessage(String message)
    {
        // A null socket means the connection closed, failed or was torn down, so late messages are
        // dropped.
        if (signalSocket == null)
        {
            XrtcLog.warn("VRTCSignalClient", "VRTCSignalClient onMessage, RTC WSS may be disconnected. this is invalid");
            return;
        }

        try
        {
            JSONObject result = new JSONObject(message);

            // 收到不是给自己的消息，直接返回
            if (!getLocalUserId().equalsIgnoreCase(result.optString("uid")))
            {
                return;
            }

            JSONObject offerJo;
            JSONObject answerJo;
            JSONObject candidateJo;
            String uid;
            String sdpType;
            String sdpContent;

            // Keys are tested in the order offer, answer, candidate, event, so a message holding
            // several is handled only as the first that matches.
            if (result.has("offer"))
            {
                offerJo = result.optJSONObject("offer");

                uid = result.optString("peer");
                sdpType = offerJo.optString("type");
                // getString throws JSONException when "sdp" is absent. The catch below then prints
                // the stack trace and drops the message before the report is posted.
                sdpContent = offerJo.getString("sdp");

                ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                        "PeerConnection receive offer SDP");

                if (listener == null)
                {
                    return;
                }

                // The sender id comes from "peer", not "uid", because "uid" was already matched
                // against the local id.
                listener.onRemoteDescription(uid, sdpContent, sdpType);

            }
            else if (result.has("answer"))
            {
                answerJo = result.optJSONObject("answer");

                uid = result.optString("peer");
                sdpType = answerJo.optString("type");
                sdpContent = answerJo.getString("sdp");

                ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                        "PeerConnection receive answer SDP");

                if (listener == null)
                {
                    return;
                }

                listener.onRemoteDescription(uid, sdpContent, sdpType);
            }
            else if (result.has("candidate"))
            {
                candidateJo = result.optJSONObject("candidate");

                String uid_candidate   = result.optString("peer");
                String sdpMid   = candidateJo.optString("sdpMid");
                String sdp      = candidateJo.optString("candidate");
                // optInt gives 0 when sdpMLineIndex is absent.
                int sdpLineIndex= candidateJo.optInt("sdpMLineIndex");

                ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                        "PeerConnection receive IceCandidate");

                if (listener != null)
                {
                    listener.onRemoteCandidate(uid_candidate, sdpMid, sdpLineIndex, sdp);
                }
            }
            // 事件消息
            else if (result.has("event"))
            {
                XrtcLog.debug("VRTCSignalClient", "onMessage Event： " + result.toString());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClosed()
    {
        XrtcLog.warn("VRTCSignalClient", "onClose..");
        if (listener != null)
        {
            listener.onClosed();
        }

        // Clearing the socket lets a later connect() build a fresh OkHttpSocket.
        signalSocket = null;
    }

    @Override
    public void onFailure(String error)
    {
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_FAIL,
                "RTC wss connect fail, errorMsg: " + error);

        if (listener != null)
        {
            // The failure text goes only into the report above; the listener receives an empty
            // string.
            listener.onError("");
        }

        signalSocket = null;
    }


    public void sendLocalIceCandidate(String uid, String sdpMid, int sdpLineIndex, String sdp)
    {
        JSONObject sdpJo = new JSONObject();
        putJson(sdpJo, "sdpMLineIndex", sdpLineIndex);
        putJson(sdpJo, "sdpMid", sdpMid);
        putJson(sdpJo, "candidate", sdp);

        JSONObject candidateJo = new JSONObject();
        putJson(candidateJo, "candidate", sdpJo);

        // localCandidateJo is the same object as candidateJo, so both branches add to one message.
        JSONObject localCandidateJo = candidateJo;
        // Peer mode puts the given uid in "uid" with no "peer". Otherwise "uid" is the local id
        // and the given uid goes in "peer". E.g. non-peer with uid "p9" gives
        // {"candidate":{...},"uid":"u1_A_V_C","peer":"p9","token":""}.
        if (isPeerMode)
        {
            putJson(candidateJo, "uid", uid);
        }
        else
        {
            putJson(localCandidateJo, "uid", getLocalUserId());
            putJson(localCandidateJo, "peer", uid);
        }
        // token 目前传空串
        putJson(localCandidateJo, "token", "");

        String ja = localCandidateJo.toString();
        XrtcLog.debug("VRTCSignalClient", "sendLocalIceCandidate: " + ja);
        if (signalSocket != null)
        {
            signalSocket.send(ja);
        }

        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                "send Local Ice: " + ja);

        // Status moves to webrtc_p2p_connect on every candidate, even when the socket is null and
        // nothing was sent.
        DataCenter.getInstance().getOrientationState().setConnectStatus(PlayerSettings.ConnectStatus.webrtc_p2p_connect);
    }

    public void sendOffer(String offerId, String sdp, String type)
    {
        JSONObject offerJo = new JSONObject();
        // Unlike sendAnswer, "uid" here is the caller's offerId, and the offer is nested under
        // "join": {"uid":...,"join":{"offer":{"sdp":...,"type":...}}}.
        putJson(offerJo, "uid", offerId);
        putJson(offerJo, "aSessionId", DataCenter.getInstance().getCoreData().getASessionId());
        putJson(offerJo, "vSessionId", DataCenter.getInstance().getCoreData().getVSessionId());
        putJson(offerJo, "cSessionId", DataCenter.getInstance().getCoreData().getCSessionId());
        // token 目前传空串
        putJson(offerJo, "token", "");
        putJson(offerJo, "disableEncryption", StreamConfig.isEnabled());
        putJson(offerJo, "clientSupportHevc", DataCenter.getInstance().getCoreData().h265Enabled ? 1 : 0);

        JSONObject joinJo = new JSONObject();

        JSONObject sdpJo = new JSONObject();
        putJson(sdpJo, "sdp", sdp);
        putJson(sdpJo, "type", type);

        putJson(joinJo, "offer", sdpJo);
        putJson(offerJo, "join", joinJo);

        String msg = offerJo.toString();
        if (signalSocket != null)
        {
            signalSocket.send(msg);
        }

        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                "send Local offer SDP");
    }


    public void sendAnswer(String uid, String sdp, String type)
    {
        // Unlike sendLocalIceCandidate, the shape is the same in both modes: local id in "uid",
        // the given uid in "peer".
        JSONObject localAnswerJo = new JSONObject();
        JSONObject answerJo = new JSONObject();
        putJson(answerJo, "sdp", sdp);
        putJson(answerJo, "type", type);
        putJson(localAnswerJo, "answer", answerJo);

        putJson(localAnswerJo, "uid", getLocalUserId());
        putJson(localAnswerJo, "peer", uid);
        // token 目前传空串
        putJson(localAnswerJo, "token", "");
        String msg = localAnswerJo.toString();
        if (signalSocket != null)
        {
            signalSocket.send(msg);
        }

        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE,
                "send Local answer SDP");
    }

    public void connect(URI uri)
    {
        XrtcLog.warn("VRTCSignalClient", "webrtc wss start connect, url->" + uri + "");
        // Status and the start report are posted before the null check, so a null uri still
        // records an attempt.
        DataCenter.getInstance().getOrientationState().setConnectStatus(PlayerSettings.ConnectStatus.webrtc_signal_connect);
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_START, "URL-> " + uri);

        if (uri != null)
        {
            // A second connect() while a socket exists is ignored, so at most one OkHttpSocket is
            // live per client.
            if (signalSocket == null) {
                signalSocket = new OkHttpSocket(uri);
                signalSocket.setListener(this);
                signalSocket.connect();
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onError("url is null");
            }
        }
    }

    public void disconnectFromRoom()
    {
        XrtcLog.warn("VRTCSignalClient", "disconnectFromRoom");

        if (signalSocket != null){
            // Detaching the listener first keeps this disconnect's close callbacks from reaching
            // onClosed here, so listener.onClosed is not called for a requested disconnect.
            signalSocket.setListener(null);
            signalSocket.disconnect();
            signalSocket = null;
        }
    }

    public String getLocalUserId()
    {
        // Joins the auth user id and the three session ids with "_", e.g. "u1", "A", "V", "C" give
        // "u1_A_V_C". It is rebuilt on every call, so it follows session id changes in DataCenter.
        return DataCenter.getInstance().getAuthSession().userId
                + "_" + DataCenter.getInstance().getCoreData().getASessionId()
                + "_" + DataCenter.getInstance().getCoreData().getVSessionId()
                + "_" + DataCenter.getInstance().getCoreData().getCSessionId();
    }
}
