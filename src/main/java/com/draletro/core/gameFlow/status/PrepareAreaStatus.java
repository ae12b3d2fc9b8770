/*
 * Runs the area-apply stage as a chain of asynchronous handlers: each step starts the next from
 * its response, and onUpdate does nothing. Results are written into the shared DataCenter sessions
 * and into UnionNetApi, where the next stage reads them, so those writes must finish before
 * switchTo. The applyCallback field doubles as a liveness flag that onStop clears, and
 * needApplyArea decides whether a release is followed by a new apply. A failed apply takes one of
 * three routes: the next spare union address, a release followed by a new apply, or a report
 * through handleApplyError. An okhttp event listener records how far a failed apply call got.
 */
package com.draletro.core.gameFlow.status;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DeviceInfo2;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.AuthEntity;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.dns.HybridDns;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.utils.SignatureUtils;
import com.draletro.play.areaping.AreaPing;
import com.draletro.play.binding.monitor.NetworkQualityMonitor;
import com.draletro.play.compatible.HashWhitelist;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.FileUtils;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.play.utils.UnionQueueHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the area-apply step of the game flow, in this order: cloud config, then optional auth,
 * then the union apply, then a queue wait if the server asks for one. A successful apply moves to
 * GameStatus.allocResource. Release, and the re-apply that can follow it, is also started from
 * here.
 */
public class PrepareAreaStatus extends BaseGameStatus
{
    /**
     * Set only by sendUnionRelease and cleared by onStop. When it is true, a finished release
     * (success or error) fires a new union apply on the main thread.
     */
    public boolean         needApplyArea;
    /**
     * Set to true only after an apply response with ret code 0. Nothing in this class ever resets
     * it.
     */
    public boolean         areaApplied;
    /**
     * Set to null in onStop so that apply responses still in flight return early. Without this, a
     * stopped state could still switch to allocResource or retry against spare addresses.
     */
    public HttpCallback    applyCallback  = null;
    /**
     * Its handlers never read this field, so a release response arriving after onStop is still
     * reported. Only the cleared needApplyArea keeps that response from starting an apply.
     */
    public HttpCallback    releaseCallback = null;
    /**
     * Holds the last apply URL, including the signature query in V3 mode. It is read by
     * getDebugInfo, so every report shows which endpoint was hit.
     */
    public String          requestUrl     = "";
    /**
     * The latest okhttp event reached by the apply call, such as DNS or connect. On a final
     * non-404 error it becomes the reported code, which shows how far the request got.
     */
    public ReportCode      httpEventCode  = ReportCode.NONE;
    /**
     * Never reset between attempts. After a later call that fails without a DNS or connect event,
     * it can still hold an earlier call's text.
     */
    public String          httpEventError = "";

    /**
     * The flow id handed back when the union queue ends. Once it is non-empty, every later apply
     * body carries it as "flow_id".
     */
    private String                flowId;
    /**
     * The queue session from onFlowReady. Once it is non-empty, it is sent as "queue_session_id"
     * so the server can match the re-apply to the queue wait.
     */
    private String                queueSessionId;
    /**
     * Null until an apply response carries the queue code. onStop checks for null because a
     * session that never queued has no helper.
     */
    private UnionQueueHelper      unionQueue;

    /**
     * Listens to the union queue. Rank updates are only reported. When the flow is ready, the ids
     * are stored before the apply is sent again, because sendUnionApply reads those fields.
     */
    private UnionQueueHelper.RankListener unionQueueListener = new UnionQueueHelper.RankListener()
    {
        @Override
        public void onRankInfo(int rank, int total, int waitTime)
        {
            // waitTime is passed on as received. The first rank of a queue round is reported by
            // startUnionQueue instead.
            UnionQueueHelper.reportRankInfo(rank, total, waitTime);
        }

        @Override
        public void onFlowReady(String queueFlowId, String sessionId)
        {
            VIULogger.water(9, "GameStatus_prepareArea", "Union排队结束: flow_id=" + queueFlowId + ", sessionId=" + sessionId);
            flowId = queueFlowId;
            queueSessionId = sessionId;
            // flowId here is the class field, sent as flow_id on the next apply. It is not the
            // CoreData flow id that releases send. The apply is called directly, not posted
            // through AppExecutors.mainThread() as the release handlers do.
            sendUnionApply();
        }
    };

    /**
     * Both callbacks must exist before onStart, because startAreaFlow can reach sendUnionApply,
     * which posts with applyCallback.
     */
    @Override
    public void onCreate()
    {
        // Both methods reassign their fields, so running onCreate again also replaces any callback
        // that onStop had nulled.
        initApplyCallback();
        initReleaseCallback();
    }

    /**
     * On non-IPTV devices the cloud config is fetched first, with 1000 passed as the wait
     * argument. The area flow then starts whatever the result, since onResult ignores both of its
     * arguments. IPTV devices skip the fetch and start at once.
     */
    @Override
    public void onStart()
    {
        if (!HashWhitelist.getInstance().isIptv())
        {
            CloudConfigCenter.getInstance().startWithTimeout(new CloudConfigCenter.ResultCallback()
            {
                @Override
                public void onResult(boolean result, String message)
                {
                    // startAreaFlow reads findAddress, so without a fresh config it works from
                    // whatever address is already loaded, or reports the access-key error.
                    startAreaFlow();
                }
            }, 1000);
        }
        else
        {
            // IPTV devices start from whatever config is already loaded, since no fetch runs here.
            startAreaFlow();
        }
    }

    /**
     * Empty because every step here is driven by HTTP, config and queue callbacks, not by update
     * ticks.
     */
    @Override
    public void onUpdate(long ts)
    {}

    /**
     * Nulling the callbacks turns late HTTP responses into no-ops. Stopping the queue ends rank
     * polling, so onFlowReady can no longer trigger an apply.
     */
    @Override
    public void onStop()
    {
        // Cleared first, so a release response that arrives after stop is reported but does not
        // start sendUnionApply.
        needApplyArea = false;
        applyCallback = null;
        releaseCallback = null;
        if (unionQueue != null)
        {
            unionQueue.stop();
        }
        if (unionQueue != null)
        {
            unionQueue.stop();
        }
    }

    /**
     * A suffix added to report text: launch count, full version, appId, the last request URL and,
     * when present, the lite device name.
     */
    public String getDebugInfo()
    {
        // Each part starts with " ," so the text can follow a message directly. requestUrl is
        // empty until sendUnionApply first runs, so reports made before that show an empty URL
        // part.
        String debugInfo = " ,游戏启动次数:" + DeviceInfo2.initCount
                + " ,版本号:" + DataCenter.getInstance().getUserState().getFullVersion()
                + " ,appID:" + DataCenter.getInstance().getAuthSession().appId
                + " ,URL:" + requestUrl
                + getLiteVersionSuffix();
        return debugInfo;
    }

    /**
     * Builds the apply response handler. Errors first rotate through the spare union addresses.
     * Success stores the session data and moves to resource allocation.
     */
    public void initApplyCallback()
    {
        // The handlers read applyCallback through the outer field rather than through their own
        // reference. This means onStop's null is seen even by requests posted before it.
        applyCallback = new HttpCallback()
        {
            @Override
            public void onError(int errCode, String error)
            {
                VIULogger.water(8, getTag(), "retCode:" + errCode + ", response union apply error:" + error);

                // The decoded error body is stored as the access address, together with the union
                // port. This happens even when the state has already stopped.
                String realErrorContent = CommonUtils.decodeMessage(error);
                DataCenter.getInstance().getUserState().setAreaAccessAddress(realErrorContent);
                DataCenter.getInstance().getUserState().setAreaAccessPort(UnionNetApi.getInstance().getUnionPort());

                // Checked after the address is stored and before any retry, so a stopped state
                // neither retries nor reports.
                if (applyCallback == null)
                {
                    return;
                }

                // Retry against the next spare union address, if any are left
                if (DataCenter.getInstance().getCoreData().getSpareAddresses() != null
                        && DataCenter.getInstance().getCoreData().getSpareAddresses().size() > 0)
                {
                    List<String> spareAddresses = DataCenter.getInstance().getCoreData().getSpareAddresses();
                    // The head is always taken, so spares are tried in config order. With [s1,
                    // s2], the first error switches to s1 and the second to s2. The third finds
                    // the list empty and goes to handleApplyError.
                    String backupUrl = spareAddresses.get(0);
                    UnionNetApi.getInstance().setUnionUrl(backupUrl);
                    // Clears the debug URL override so the spare URL set just above actually takes
                    // effect.
                    UnionNetApi.getInstance().setDebugUnionUrl(null);
                    // Removes the spare from the shared list in place, so it is never tried again
                    // in this session. That shared list is the one syncSpareAddresses filled.
                    spareAddresses.remove(0);
                    // Reuses applyCallback, so each spare attempt comes back to this same handler.
                    // Every attempt builds a fresh HttpClient with the retry count of 2 set in
                    // sendUnionApply.
                    sendUnionApply();
                }
                else
                {
                    // A 404 has its own code. Any other failure reports the last okhttp event
                    // reached, which may be NONE if the call never started.
                    ReportCode code = errCode == 404 ? ReportCode.CODE_APLY_AREA_HTTP_EVENT_404 : httpEventCode;
                    handleApplyError(code,
                            "retCode:" + errCode +", msg:" + error);
                }
            }

            @Override
            public void onSuccess(String responseStr, long costTime)
            {
                VIULogger.water(8, getTag(), "response union apply:" + responseStr);
                // Checked before anything is stored, so unlike onError, a stopped state keeps no
                // data from a late success.
                if (applyCallback == null)
                {
                    return;
                }
                AreaAccessInfo areaAccessInfo = null;
                Gson gson = new Gson();
                try
                {
                    // Any parse failure is reported as a null body. If Gson returns null for empty
                    // input, the check below reports it as a null body too.
                    areaAccessInfo = gson.fromJson(responseStr, new TypeToken<AreaAccessInfo>() {}.getType());
                }
                catch (Exception e)
                {
                    // The flow stops here, with no retry, no spare address and no state change.
                    handleApplyError(ReportCode.CODE_APLY_AREA_NULL_BODY, e.getMessage() + getDebugInfo());
                    return;
                }

                // A missing body with a non-zero ret is mapped through getEnum using 1001 and
                // true. A missing body with a zero or absent ret is reported as a null body.
                if (areaAccessInfo == null || areaAccessInfo.getBody() == null)
                {
                    if (areaAccessInfo != null && areaAccessInfo.getRet() != null && areaAccessInfo.getRet().getCode() != 0)
                    {
                        handleApplyError(ReportCode.getEnum(areaAccessInfo.getRet().getCode(), 1001, true, "get apply area fail"),
                                responseStr  + getDebugInfo());
                    }
                    else
                    {
                        handleApplyError(ReportCode.CODE_APLY_AREA_NULL_BODY,
                                responseStr  + getDebugInfo());
                    }

                    return;
                }

                // The flow id and uuid are stored before the ret code is checked. Non-zero
                // responses still need them: the release after OTHERGAME_RUNNING sends numericUuid
                // and flowId, and the queue uses uuid.
                DataCenter.getInstance().getCoreData().setFlowId(areaAccessInfo.getBody().getFlow_id());

                // The string uuid is the decimal text of numericUuid. sendUnionApply tests the
                // string for emptiness but sends the number.
                DataCenter.getInstance().getAuthSession().uuid = areaAccessInfo.getBody().getUuid() + "";
                DataCenter.getInstance().getAuthSession().numericUuid = areaAccessInfo.getBody().getUuid();

                // A non-zero ret that still has a body is not a plain failure. handleApplyResponse
                // may release and re-apply, or start the queue.
                if (areaAccessInfo.getRet().getCode() != 0)
                {
                    handleApplyResponse(areaAccessInfo);
                    return;
                }

                areaApplied = true;

                DataCenter.getInstance().getAuthSession().uuid = areaAccessInfo.getBody().getUuid() + "";
                DataCenter.getInstance().getAuthSession().numericUuid = areaAccessInfo.getBody().getUuid();
                DataCenter.getInstance().getCoreData().setUid(areaAccessInfo.getBody().getUid() + "");
                DataCenter.getInstance().getCoreData().setCloudGameId(areaAccessInfo.getBody().getGid());
                // The area token is stored apart from appToken. Apply and release still send
                // appToken as utoken.
                DataCenter.getInstance().getAuthSession().setAreaToken(areaAccessInfo.getBody().getToken());
                // Assumes access_info and game_info are present whenever ret is 0. A missing one
                // would throw a NullPointerException here.
                DataCenter.getInstance().getCoreData().setAreaType(areaAccessInfo.getBody().getAccess_info().getArea_type());
                DataCenter.getInstance().getCoreData().setIdc(areaAccessInfo.getBody().getAccess_info().getIdc());
                DataCenter.getInstance().getCoreData().setRoomId(areaAccessInfo.getBody().getGame_info().getRoomid());
                // Only the IPv4 address and port from access_info become UnionNetApi's host and
                // port.
                UnionNetApi.getInstance().setHost(areaAccessInfo.getBody().getAccess_info().getAccess_ipv4_address());
                // The spares received here go to UnionNetApi. They are separate from the CoreData
                // list the error path above takes from.
                UnionNetApi.getInstance().setSpareAddresses(areaAccessInfo.getBody().getAccess_info().getSpare_address());
                UnionNetApi.getInstance().setPort(areaAccessInfo.getBody().getAccess_info().getAccess_ipv4_port());
                AppData appData = DataCenter.getInstance().getAuthSession();
                AreaAccessInfo.BodyBean.ClientInfo clientInfo = areaAccessInfo.getBody().getClient_info();
                // When client_info is missing, the client_* fields and publicIp keep whatever an
                // earlier response stored.
                if (clientInfo != null)
                {
                    appData.client_isp = clientInfo.getIsp();
                    appData.client_city = clientInfo.getCity();
                    appData.client_country = clientInfo.getCountry();
                    appData.client_province = clientInfo.getProvince();
                    appData.client_address = clientInfo.getAddress();
                    DataCenter.getInstance().getUserState().publicIp = clientInfo.getAddress();
                }
                DataCenter.getInstance().getCoreData().setDialPoint(areaAccessInfo.getBody().getDialpoint());

                // A failed put only prints a trace. The listener then gets whatever keys were
                // added before the failure, possibly just {}.
                JSONObject streamInfo = new JSONObject();
                try {
                    streamInfo.put("uuid", DataCenter.getInstance().getAuthSession().uuid);
                    // flowid is the CoreData value stored from this same response above.
                    streamInfo.put("flowid",DataCenter.getInstance().getCoreData().getFlowId());
                    // Sends tryAreaType from CoreData, which is the value this client sent as
                    // try_area_type. The setAreaType value just stored is not used here.
                    streamInfo.put("areaType",DataCenter.getInstance().getCoreData().tryAreaType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // costTime from the HTTP callback goes in the last slot. The two zeros and the
                // empty string sit where startUnionQueue passes rank, total and an empty string.
                ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_APLY_AREA_SUCCESS, responseStr + getDebugInfo(), 0, 0,
                        "",costTime);
                // Status 2058 hands the listener a JSON object holding uuid, flowid and areaType.
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2058, 0, 0, 0, streamInfo.toString());
                ConsoleLogger.log("UNION: receive apply area:" + ReportCode.CODE_APLY_AREA_SUCCESS.reportCode());
                ConsoleLogger.flush();
                // AreaPing starts while this state is still current, before the pending reports
                // are flushed and before the switch.
                if (AreaPing.Config.enabled)
                {
                    AreaPing.getInstance().start();
                }
                // Pending reports are flushed after the success report is queued and before the
                // state switches.
                ReportEventQueue.getInstance().flushPendingReports();

                // This must run last, because the next status reads the uid, gid, token, host and
                // port stored above.
                switchTo(GameStatus.allocResource);

            }

            // A new listener is created for each call, but all of them write the same two outer
            // fields. A later call's events therefore overwrite an earlier call's.
            @Override
            public HttpEventListener getEventListener()
            {
                // Each okhttp stage overwrites httpEventCode, so after a failure it holds the last
                // stage reached. Only connectFailed and dnsEnd also fill in httpEventError.
                return new HttpEventListener("area apply", true)
                {
                    // callEnd, callFailed and connectionReleased only call the base class.
                    // Finishing or failing therefore leaves httpEventCode at the last stage
                    // reached.
                    @Override
                    public void callEnd(Call call)
                    {
                        super.callEnd(call);
                    }

                    @Override
                    public void callFailed(Call call, IOException ioe)
                    {
                        super.callFailed(call, ioe);
                    }

                    @Override
                    public void callStart(Call call)
                    {
                        super.callStart(call);
                        // callStart comes first for every call, so even a call that fails at once
                        // moves the code off NONE.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CALLSTART;
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol)
                    {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_END;
                    }

                    @Override
                    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe)
                    {
                        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
                        // Several routes can fail in turn. Each failure overwrites both the code
                        // and the message, so the report shows the last route tried.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL;
                        httpEventError = ioe.getMessage();
                    }

                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy)
                    {
                        super.connectStart(call, inetSocketAddress, proxy);
                        // When okhttp retries on another route it fires connectStart again, so the
                        // code can step back from CONNECT_FAIL to CONNECT_START.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_START;
                    }

                    @Override
                    public void connectionAcquired(Call call, Connection connection)
                    {
                        super.connectionAcquired(call, connection);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED;
                    }

                    @Override
                    public void connectionReleased(Call call, Connection connection)
                    {
                        super.connectionReleased(call, connection);
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList)
                    {
                        super.dnsEnd(call, domainName, inetAddressList);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_DNSEND;
                        // Rebuilt on each dnsEnd. Two addresses give "dns result [x][y]", where
                        // each bracket holds one InetAddress.toString() value.
                        httpEventError = "dns result ";
                        for (InetAddress inetAddress : inetAddressList)
                        {
                            httpEventError += String.format("[%s]", inetAddress.toString());
                        }
                    }

                    @Override
                    public void dnsStart(Call call, String domainName)
                    {
                        super.dnsStart(call, domainName);
                        // A DNS failure leaves the code at DNSSTART, since no dnsEnd follows a
                        // failed lookup.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_DNSSTART;
                    }

                    @Override
                    public void requestBodyEnd(Call call, long byteCount)
                    {
                        super.requestBodyEnd(call, byteCount);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END;
                    }

                    @Override
                    public void requestBodyStart(Call call)
                    {
                        super.requestBodyStart(call);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START;
                    }

                    @Override
                    public void requestHeadersEnd(Call call, Request request)
                    {
                        super.requestHeadersEnd(call, request);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END;
                    }

                    @Override
                    public void requestHeadersStart(Call call)
                    {
                        super.requestHeadersStart(call);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START;
                    }

                    @Override
                    public void responseBodyEnd(Call call, long byteCount)
                    {
                        super.responseBodyEnd(call, byteCount);
                        // The last code a normal successful call sets. Nothing resets it, so the
                        // next attempt starts from this value until its own callStart.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END;
                    }

                    @Override
                    public void responseBodyStart(Call call)
                    {
                        super.responseBodyStart(call);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START;
                    }

                    @Override
                    public void responseHeadersEnd(Call call, Response response)
                    {
                        super.responseHeadersEnd(call, response);
                        // A 404 or other error status still passes through the response stages,
                        // because okhttp fires them for any response received.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END;
                    }

                    @Override
                    public void responseHeadersStart(Call call)
                    {
                        super.responseHeadersStart(call);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START;
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake)
                    {
                        super.secureConnectEnd(call, handshake);
                        // Reached only when the apply URL uses TLS. An unencrypted call goes from
                        // connect start straight to connect end.
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END;
                    }

                    @Override
                    public void secureConnectStart(Call call)
                    {
                        super.secureConnectStart(call);
                        httpEventCode = ReportCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START;
                    }
                };
            }
        };
    }

    /**
     * The release handler reports the result. If a re-apply was asked for, it runs sendUnionApply
     * on the main thread whether the release succeeded or failed.
     */
    public void initReleaseCallback()
    {
        this.releaseCallback = new HttpCallback()
        {
            @Override
            public void onError(int errCode, String s)
            {
                // The CoreData flow id is kept after a failure, so the next release sends it
                // again.
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, s + getDebugInfo());
                // The re-apply still goes ahead after a failed release. A server-side session that
                // was not released may then answer with OTHERGAME_RUNNING again.
                if (needApplyArea)
                {
                    // Posted to the main thread, so the re-apply does not start inside the HTTP
                    // callback.
                    AppExecutors.mainThread().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendUnionApply();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String responseStr, long costTime)
            {
                VIULogger.water(8, getTag(), String.format("response union release:%s", responseStr));
                AreaAccessInfo areaAccessInfo = null;
                Gson gson = new Gson();
                try
                {
                    // fromJson runs inside the try, so a malformed body falls to the catch and
                    // reports CODE_RELEASE_AREA_FAIL with the parse message.
                    areaAccessInfo = gson.fromJson(responseStr, new TypeToken<AreaAccessInfo>() {}.getType());
                    // A null parse result or a missing ret counts as success. Only an explicit
                    // non-zero code is reported as a failure.
                    if (areaAccessInfo != null && areaAccessInfo.getRet() != null && areaAccessInfo.getRet().getCode() != 0)
                    {
                        // Mapped through getEnum with 0 and false, where the apply path passes
                        // 1001 and true.
                        ReportEventQueue.getInstance().postReport(ReportCode.getEnum(areaAccessInfo.getRet().getCode(), 0, false, "释放区域失败"), responseStr + getDebugInfo());
                    }
                    else
                    {
                        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_RELEASE_AREA_SUCCESS, responseStr + getDebugInfo(), 0, 0, "",costTime);
                        // The flow id is cleared only after a confirmed release, so later releases
                        // do not send the old flow.
                        DataCenter.getInstance().getCoreData().setFlowId("");
                    }
                }
                catch (Exception e)
                {
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, e.getMessage() + "," + responseStr + getDebugInfo());
                }
                // Reached after every branch above, the parse failure included, so the re-apply
                // depends only on needApplyArea.
                if (needApplyArea)
                {
                    AppExecutors.mainThread().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendUnionApply();
                        }
                    });
                }
            }

            @Override
            public HttpEventListener getEventListener()
            {
                // No event listener, so release calls never change httpEventCode or
                // httpEventError.
                return null;
            }
        };
    }

    /**
     * Without a configured address the flow reports an access-key error and stops. No apply is
     * sent and the state does not change.
     */
    public void startAreaFlow()
    {
        // Removes the config callback so a later config result cannot start a second area flow.
        CloudConfigCenter.getInstance().setCallback(null);
        // findAddress is called again for each use below. The method relies on it returning the
        // same non-null address throughout.
        if (CloudConfigCenter.getInstance().findAddress() == null)
        {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_ACCESSKEY_ERROR);
            return;
        }
        VIULogger.water(9, "GameStatus_prepareArea", CloudConfigCenter.getInstance().findAddress().toString());
        // Stored before apply so the resource version reflects the chosen address.
        DataCenter.getInstance().getAuthSession().resourceVersion = CloudConfigCenter.getInstance().findAddress().getAuthVer();

        // Must run before setUnionUrl. It copies the config spares only once per session, and only
        // when none are stored yet.
        syncSpareAddresses();

        // Every flow start points UnionNetApi back at the config's primary union URL. A spare
        // chosen earlier is replaced, while the spare list keeps its removals.
        UnionNetApi.getInstance().setUnionUrl(CloudConfigCenter.getInstance().findAddress().getUnion_url());
        NetworkQualityMonitor.getInstance().update();
        // isAuth picks the route. Both routes end in sendUnionApply when they succeed.
        if (CloudConfigCenter.getInstance().findAddress().isAuth())
        {
            requestAuth();
        }
        else
        {
            sendUnionApply();
        }
    }

    /**
     * Does nothing unless the response has both a body and queue_info. A queue response without
     * them leaves the flow waiting with no further action.
     */
    private void startUnionQueue(AreaAccessInfo areaAccessInfo)
    {
        VIULogger.water(9, "GameStatus_prepareArea", "startUnionQueue..");
        if (areaAccessInfo.getBody() == null || areaAccessInfo.getBody().getQueue_info() == null)
        {
            return;
        }

        AreaAccessInfo.BodyBean.QueueInfo queueInfo = areaAccessInfo.getBody().getQueue_info();

        // A new helper replaces any earlier one without stopping it. onStop stops only the newest.
        unionQueue = new UnionQueueHelper();
        // The uuid string comes from the same response: onSuccess wrote it before it called
        // handleApplyResponse.
        unionQueue.configure(
                DataCenter.getInstance().getAuthSession().uuid,
                queueInfo.getSession_id(),
                queueInfo.getAddress(),
                queueInfo.getPort());
        // The listener is set before start, so the first rank or ready callback already has a
        // target.
        unionQueue.setListener(unionQueueListener);
        unionQueue.start();

        // queueReported limits the queuing notification to once per network-state lifetime, even
        // across repeated queue rounds. Rank info is still reported every time.
        if (!DataCenter.getInstance().getNetworkState().queueReported)
        {
            DataCenter.getInstance().getNetworkState().queueReported = true;
            ReportEventQueue.getInstance().postReportWithParams(
                    ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUING,
                    "union queue",
                    queueInfo.getRank(),
                    queueInfo.getTotal(),
                    "",0L);
        }
        // The first rank comes from the apply response itself, with ewtime as the wait time. Later
        // ranks arrive through onRankInfo.
        UnionQueueHelper.reportRankInfo(queueInfo.getRank(), queueInfo.getTotal(), queueInfo.getEwtime());
    }

    /**
     * An auth call with a single retry and a timeout of 1 (the unit is set by HttpClient).
     * Transport errors still go on to apply. A response that is unreadable or non-zero ends the
     * flow with only a report.
     */
    private void requestAuth()
    {
        HttpClient authClient = new HttpClient.HttpClientBuilder()
                .setRetries(1)
                .setTimeoutSeconds(1)
                .build();
        // The signature, timestamp and nonce are read ready-made from the auth session. Nothing is
        // signed here, unlike the V3 apply.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid",     DataCenter.getInstance().getAuthSession().appId);
        params.put("bizid",     DataCenter.getInstance().getAuthSession().bizId);
        params.put("accesskey", DataCenter.getInstance().getAuthSession().accessKey);
        params.put("timestamp", "" + DataCenter.getInstance().getAuthSession().timeStamp);
        params.put("signature", DataCenter.getInstance().getAuthSession().sign);
        params.put("nonce",     DataCenter.getInstance().getAuthSession().nonce);
        // findAddress is not checked here, because requestAuth is reached only from startAreaFlow
        // after its null check.
        authClient.getAsync(CloudConfigCenter.getInstance().findAddress().getAuthUrl(), params, new HttpCallback()
        {
            @Override
            public void onError(int code, String msg)
            {
                // Auth transport failures do not block the game. They are reported, then apply
                // continues without auth.
                VIULogger.water(9, "GameStatus_prepareArea", "auth error:" + msg);
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_AUTH_FAILED);
                sendUnionApply();
            }

            @Override
            public void onSuccess(String data, long costTime)
            {
                VIULogger.water(9, "GameStatus_prepareArea", "auth response:" + data);
                Gson gson = new Gson();
                AuthEntity authEntity = null;
                try
                {
                    authEntity = gson.fromJson(data, new TypeToken<AuthEntity>()
                    {
                    }.getType());
                }
                catch (Exception e)
                {
                    // Only logged. The null check below turns the failure into a content report.
                    VIULogger.water(6, "GameStatus_prepareArea", "reflect auth entity error: " + e.getMessage());
                }
                if (authEntity == null)
                {
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_AUTH_FAILED_CONTENT, "auth content error" + data);
                    return;
                }
                // Assumes ret is always present. A body without it would throw a
                // NullPointerException.
                if (authEntity.getRet().getCode() == 0 )
                {
                    // Nothing from the auth response is stored. Only its code decides whether the
                    // apply runs.
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_AUTH_SUCCESS);
                    sendUnionApply();
                }
                else
                {
                    // A non-zero auth code is mapped through getEnum using 1018 and true, and no
                    // apply follows.
                    ReportEventQueue.getInstance().postReport(ReportCode.getEnum(authEntity.getRet().getCode(), 1018, true, authEntity.getRet().getMsg()), authEntity.getRet().getMsg());
                }
            }

            @Override
            public HttpEventListener getEventListener()
            {
                // Auth calls report no okhttp stages, so httpEventCode keeps describing the apply
                // calls only.
                return null;
            }
        });
    }

    /**
     * Builds and posts the union apply request. Without a network it reports NO_NETWORK and sends
     * nothing.
     */
    private void sendUnionApply()
    {
        // Checked on every call, including spare retries and re-applies after a release or the
        // queue.
        if (!NetworkUtils.isNetworkAvailable())
        {
            handleApplyError(ReportCode.CODE_STREAM_END_NO_NETWORK, "union apply fail");
            return;
        }

        String json;
        JSONObject jsonObject = new JSONObject();
        try
        {

            // numericUuid is sent only after the string uuid is set, which happens once an earlier
            // apply response has filled both.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAuthSession().uuid))
            {
                jsonObject.put("uuid",     DataCenter.getInstance().getAuthSession().numericUuid);
            }
            // app_user_id is left out when empty. The fields put below it are sent on every apply.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAuthSession().getAppUserId()))
            {
                jsonObject.put("app_user_id",     DataCenter.getInstance().getAuthSession().getAppUserId());
            }
            jsonObject.put("ugid",     DataCenter.getInstance().getCoreData().getUgid());
            // For object-valued fields such as utoken or session_id, org.json's put with a null
            // value removes the key instead of failing. A null field is therefore simply absent
            // from the body.
            jsonObject.put("utoken",   DataCenter.getInstance().getAuthSession().appToken);
            // Passes beLaunchParams through unchanged as "opaque".
            jsonObject.put("opaque", DataCenter.getInstance().getAuthSession().beLaunchParams);
            jsonObject.put("dev_type", DataCenter.getInstance().getAuthSession().getBizType());
            jsonObject.put("dev_id", DataCenter.getInstance().getAuthSession().getDeviceId());
            // area_type and try_area_type come from different holders: the display state and
            // CoreData.
            jsonObject.put("area_type", DataCenter.getInstance().getDisplayState().areaType);
            jsonObject.put("try_area_type", DataCenter.getInstance().getCoreData().tryAreaType);
            jsonObject.put("roomid",      DataCenter.getInstance().getAuthSession().roomId);
            jsonObject.put("sdk_version",  DataCenter.getInstance().getUserState().getVersionCode());
            jsonObject.put("os_type",      1);
            jsonObject.put("host_method",  DataCenter.getInstance().getAuthSession().getSupportModeMask());
            jsonObject.put("join_method",  DataCenter.getInstance().getAuthSession().getJoinModeCode());
            jsonObject.put("target_uuid",  DataCenter.getInstance().getAuthSession().getTargetUuid());
            jsonObject.put("session_id",  DataCenter.getInstance().getAuthSession().sessionId);
            if (!TextUtils.isEmpty(flowId))
            {
                jsonObject.put("flow_id", flowId);
            }

            if (!TextUtils.isEmpty(queueSessionId)) {
                jsonObject.put("queue_session_id", queueSessionId);
            }

            jsonObject.put("entry_archive_name",  DataCenter.getInstance().getAuthSession().getArchiveName());
            jsonObject.put("entry_uuid",  DataCenter.getInstance().getAuthSession().getEntryUuid());
            // Join mode 16 skips the prelaunch payload. All other modes embed a protobuf
            // relaunch-prepare request, Base64 encoded with Base64.DEFAULT, which adds line
            // breaks.
            if (DataCenter.getInstance().getAuthSession().getJoinModeCode() != 16)
            {
                // The stream info is rebuilt and a fresh nonce is created on every apply, so the
                // prelaunch payload differs on each call even when the state is unchanged.
                String streamInfo = MessageFactory.buildStreamInfoJson(false);
                MessageNano message = MessageFactory.createReLaunchGamePrepareRequest(CommonUtils.createNonce(), streamInfo);
                String base64Args = Base64.encodeToString(MessageNano.toByteArray(message), Base64.DEFAULT);
                jsonObject.put("prelaunch_param", base64Args);
            }
            jsonObject.put("wall_paper_id", DataCenter.getInstance().getAuthSession().getWallPaperId());
            jsonObject.put("meeting_id", DataCenter.getInstance().getAuthSession().getMeetingId());

            // Optional numeric fields are sent only when positive. Zero or negative means absent.
            if(DataCenter.getInstance().getAuthSession().getKickedUuid() > 0)
            {
                jsonObject.put("kick_uuid", DataCenter.getInstance().getAuthSession().getKickedUuid());
            }

            if(DataCenter.getInstance().getAuthSession().getLastTime() > 0)
            {
                jsonObject.put("left_duration",DataCenter.getInstance().getAuthSession().getLastTime());
            }
            if(DataCenter.getInstance().getAuthSession().getQueueLevel() > 0)
            {
                jsonObject.put("queue_level", DataCenter.getInstance().getAuthSession().getQueueLevel());
            }
            if (DataCenter.getInstance().getAuthSession().getRSetId() > 0)
            {
                jsonObject.put("rset_id", DataCenter.getInstance().getAuthSession().getRSetId());
            }
            // The cached dial-test results are attached when the cache exists. An empty cache
            // still sends an empty array.
            JSONArray dialtestData = buildDialtestHistory();
            if (dialtestData != null)
            {
                jsonObject.put("dialtest_history_data", dialtestData);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while building the body stops the apply after a report. No request is
            // made and the state does not change.
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_APLY_AREA_INVALID_INPUT_PARAM, "jsonObject put fail:" + e.getMessage() + getDebugInfo());
            ReportCode.CODE_APLY_AREA_INVALID_INPUT_PARAM.reportCode();
            return;
        }
        json = jsonObject.toString();
        // Overwritten on every apply, so getDebugInfo always shows the latest attempt's URL, which
        // is a spare one after a retry.
        requestUrl = UnionNetApi.getInstance().getApplyUrl();
        // V3 mode appends a signed query string built over these params and the exact JSON body.
        // The body must not change after signing, or the signature will not match.
        if (UnionNetApi.getInstance().isV3Mode())
        {
            // These are the same nine parameters that the release and ForceQuitRelease sign. They
            // differ only in where the secret comes from and in the signed path.
            HashMap<String, String> params = new HashMap<>();
            params.put("AppId",                     DataCenter.getInstance().getAuthSession().appId);
            params.put("BizId",                     DataCenter.getInstance().getAuthSession().bizId);
            params.put("AccessKey",                 DataCenter.getInstance().getAuthSession().accessKey);
            params.put("Version",                   "2020-11-01");
            // Millisecond timestamp and a fresh nonce, so every retry that comes through here is
            // signed again.
            params.put("Timestamp",                 System.currentTimeMillis() + "");
            params.put("SignatureVersion",          "1.1");
            params.put("Format",                    "JSON");
            params.put("SignatureNonce",            CommonUtils.createNonce());
            params.put("SignatureMethod",           "HMAC-SHA1");
            // An empty secret is used when no address is found, and signing still runs with it.
            String accessSecret = "";
            if (CloudConfigCenter.getInstance().findAddress() != null)
            {
                accessSecret = CloudConfigCenter.getInstance().findAddress().getAccessSecret();
            }
            try
            {
                // Only the apply path is signed, while the request goes to the full getApplyUrl,
                // whose path must match it.
                String signature = SignatureUtils.sign(params, json, accessSecret, UnionNetApi.getInstance().getApplyPath());
                requestUrl += ("?" + signature);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        VIULogger.water(9, getTag(), String.format("request union apply,url:%s, json:%s", requestUrl, json));
        // Two retries and a timeout of 8, resolved through HybridDns. The apply retries through
        // spare addresses are separate from these HTTP retries.
        HttpClient unionClient = new HttpClient.HttpClientBuilder()
                .setRetries(2)
                .setTimeoutSeconds(8)
                .setDns(new HybridDns())
                .build();
        ConsoleLogger.log("UNION: send apply area");
        long applyStartTs = System.currentTimeMillis();
        // Returns at once. The outcome arrives later in applyCallback's onSuccess or onError.
        unionClient.postWithRetry(requestUrl, json, applyCallback);
    }

    /**
     * Turns the IP RTT cache into one JSON object per entry, in the cache's insertion order.
     * Returns null only when there is no cache.
     */
    private org.json.JSONArray buildDialtestHistory()
    {
        // Read again on every apply, so entries cached since the last attempt are included.
        LinkedHashMap<String, CacheIpRttBean> ipRttBeansContent = FileUtils.readRttMap();
        if (ipRttBeansContent == null)
        {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, CacheIpRttBean> entry : ipRttBeansContent.entrySet())
        {
            JSONObject jsonObject = new JSONObject();
            // A null entry still adds an empty object to the array. A field that fails to put
            // leaves that entry partly filled.
            if (entry != null)
            {
                try {
                    // A null value makes getValue() fail with a NullPointerException, which this
                    // JSONException catch does not take. It reaches sendUnionApply's catch, and
                    // the apply stops with INVALID_INPUT_PARAM.
                    jsonObject.put("ts", entry.getValue().ts);
                    jsonObject.put("ip", entry.getValue().ip);
                    jsonObject.put("isp", entry.getValue().isp);
                    jsonObject.put("country", entry.getValue().country);
                    jsonObject.put("province", entry.getValue().province);
                    jsonObject.put("city", entry.getValue().city);
                    jsonObject.put("area_type", entry.getValue().area_type);
                    jsonObject.put("idc", entry.getValue().idc);
                    jsonObject.put("rtt_95", entry.getValue().rtt_95);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }


    /**
     * needApplyArea is set before posting, so releaseCallback can see it. The type field is 1 when
     * the current game is kicked off, otherwise 0.
     */
    public void sendUnionRelease(int ugid, boolean isNeedToAplyArea, boolean isKickOffCurGame)
    {
        needApplyArea = isNeedToAplyArea;
        JSONObject jsonObject = new JSONObject();
        try
        {
            // numericUuid is whatever the last apply response with a body stored.
            jsonObject.put("uuid", DataCenter.getInstance().getAuthSession().numericUuid);
            // ugid is passed in, for example from the OTHERGAME_RUNNING response body. The apply
            // reads it from CoreData instead.
            jsonObject.put("ugid", ugid);
            jsonObject.put("utoken", DataCenter.getInstance().getAuthSession().appToken);
            // Uses the flow id of the current session. After a successful release it is cleared to
            // an empty string.
            jsonObject.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());
            jsonObject.put("dev_id", DataCenter.getInstance().getAuthSession().getDeviceId());
            jsonObject.put("type", isKickOffCurGame ? 1 : 0);
            jsonObject.put("session_id", DataCenter.getInstance().getAuthSession().sessionId);
        }
        catch (JSONException e)
        {
            // A failed put only prints a trace. The release is still posted with the fields added
            // before the failure.
            e.printStackTrace();
        }

        // Unlike the apply client, this one sets no retry count or timeout, so the builder
        // defaults apply.
        HttpClient unionClient = new HttpClient.HttpClientBuilder().setDns(new HybridDns()).build();
        String url = UnionNetApi.getInstance().getReleaseUrl();
        if (UnionNetApi.getInstance().isV3Mode())
        {
            // Signed like the apply, over the release path and the same body text that is posted
            // below.
            HashMap<String, String> params = new HashMap<>();
            params.put("AppId",                     DataCenter.getInstance().getAuthSession().appId);
            params.put("BizId",                     DataCenter.getInstance().getAuthSession().bizId);
            params.put("AccessKey",                 DataCenter.getInstance().getAuthSession().accessKey);
            params.put("Version",                   "2020-11-01");
            params.put("Timestamp",                 System.currentTimeMillis() + "");
            params.put("SignatureVersion",          "1.1");
            params.put("Format",                    "JSON");
            params.put("SignatureNonce",            CommonUtils.createNonce());
            params.put("SignatureMethod",           "HMAC-SHA1");
            String accessSecret = "";
            if (CloudConfigCenter.getInstance().findAddress() != null)
            {
                accessSecret = CloudConfigCenter.getInstance().findAddress().getAccessSecret();
            }
            try
            {
                String signature = SignatureUtils.sign(params, jsonObject.toString(), accessSecret, UnionNetApi.getInstance().getReleasePath());
                url += ("?" + signature);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        VIULogger.water(8, getTag(), "request union release，url:" + url + ",isNeedToAplyArea:" + isNeedToAplyArea
                + ",isKickOffCurGame:" + isKickOffCurGame + ",json:" + jsonObject);
        // Returns at once. Whether an apply follows is decided in releaseCallback when the
        // response arrives.
        unionClient.postWithRetry(url, jsonObject.toString(), releaseCallback);
    }


    /**
     * Handles a non-zero apply code that came with a body. If another game is running, it releases
     * with a kick, then re-applies. If the server queues the client, it waits in the queue. Known
     * codes are only reported. Anything else goes to handleApplyError.
     */
    public void handleApplyResponse(AreaAccessInfo areaAccessInfo)
    {
        // Called only from applyCallback.onSuccess, with a body present and a non-zero ret.
        int code = areaAccessInfo.getRet().getCode();
        String msg = areaAccessInfo.getRet().getMsg();

        // Checked before isExist, so these two codes take their own paths even though both are
        // ReportCode values.
        if(code == ReportCode.CODE_APLY_AREA_OTHERGAME_RUNNING.reportCode())
        {
            ReportEventQueue.getInstance().postReport(
                    ReportCode.CODE_APLY_AREA_OTHERGAME_RUNNING,
                    msg + getDebugInfo());

            // The ugid comes from the response body. Passing true, true makes releaseCallback call
            // sendUnionApply after the release.
            sendUnionRelease(areaAccessInfo.getBody().getUgid(), true, true);
            return;
        }

        if(code == ReportCode.CODE_APLY_AREA_UNION_QUEUE.reportCode())
        {
            // No report here, because startUnionQueue makes the queuing report itself.
            startUnionQueue(areaAccessInfo);
            return;
        }

        ReportCode errorInfo = ReportCode.isExist(code);
        if(errorInfo != null)
        {
            // Known codes are reported here with no connect-fail follow-up, unlike
            // handleApplyError.
            ReportEventQueue.getInstance().postReport(errorInfo, msg + getDebugInfo());
            return;
        }

        // A code unknown to isExist is mapped through getEnum and then handled like any apply
        // failure, which may add the connect-fail report.
        handleApplyError(ReportCode.getEnum(code, 1001, true, "union apply response error"), msg + getDebugInfo());
    }

    /**
     * NONE is never posted by itself. A code without bExitApp also posts a generic connect-fail
     * report, so NONE produces only that one report.
     */
    public void handleApplyError(ReportCode reportCode, String description)
    {
        // Compares numbers, not enum identity, so any code that shares NONE's number is also not
        // posted.
        if(reportCode.reportCode() != ReportCode.NONE.reportCode())
        {
            ReportEventQueue.getInstance().postReport(reportCode, description);
        }

        // For example, CODE_APLY_AREA_NULL_BODY yields two reports when its bExitApp is false and
        // one when it is true.
        if(!reportCode.bExitApp())
        {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_APLY_AREA_CONNECT_FAIL, description);
        }
    }

    /**
     * Runs once per session: an existing list, even an emptied one, is kept. It copies the config
     * list, so removing entries never changes the config.
     */
    private void syncSpareAddresses()
    {
        if (DataCenter.getInstance().getCoreData().getSpareAddresses() != null)
        {
            return;
        }

        List<String> spareAddresses = null;
        if (CloudConfigCenter.getInstance().findAddress() != null)
        {
            spareAddresses = CloudConfigCenter.getInstance().findAddress().getUnion_spare_address();
            // An empty or missing config list leaves the stored list null. A later flow start then
            // tries again, and until then the error handler finds null and reports instead of
            // retrying.
            if (spareAddresses != null && spareAddresses.size() > 0)
            {
                List<String> addresses = new ArrayList<>(spareAddresses);
                DataCenter.getInstance().getCoreData().setSpareAddresses(addresses);
            }
        }
    }

    /**
     * Returns an empty string when there is no device name, so reports skip the suffix.
     */
    private static String getLiteVersionSuffix()
    {
        String deviceName = DataCenter.getInstance().getUserState().deviceName;
        if (!TextUtils.isEmpty(deviceName))
        {
            // The leading ", " joins this to the URL part that ends getDebugInfo's text.
            return ", LiteVersion:" + deviceName;
        }
        return "";
    }
}
