/*
 * Implements ILightPlay, the entry point an app drives to run a game stream session, by forwarding
 * each call to shared singletons: DataCenter holds session state, GameFlowManager the flow status,
 * PlayerManager's input sender carries control packets and APPListenerHelper keeps the app's
 * listeners. A session runs initInternal, which rebuilds DataCenter and starts the helpers. Then
 * prepare validates input, caps quality and posts a PREPARE event, and startPlay or
 * startDirectConnect post their own phase events. Setters store values in DataCenter and, while
 * playing, often also send a packet. release or a repeated init ends the session through
 * destroyInstance.
 */
package com.draletro.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.component.manager.InjectManager;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.AddressConfig;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.api.InputEntity;
import com.draletro.core.api.ReportParams;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.LaunchConnectHandler;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.ScanCodeEntity;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.appreport.WaterReportManager;
import com.draletro.core.datareport.netwrokreport.NetworkReportManager;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.debug.DebugDataAccessor;
import com.draletro.core.debug.DirectLinkState;
import com.draletro.core.dns.DnsManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.PhaseEvent;
import com.draletro.core.eventsystem.PlainEvent;
import com.draletro.core.exception.CrashHandler;
import com.draletro.core.exception.GameDataMonitor;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.helper.NetworkStatusHelper;
import com.draletro.core.helper.ParamChecker;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.helper.SensorHelper;
import com.draletro.core.helper.StatsReportHelper;
import com.draletro.core.helper.TimeoutHelper;
import com.draletro.core.inner.LocationHelper;
import com.draletro.core.manager.ResourceHelper;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.receiver.LightPlayToolReceiver;
import com.draletro.core.capture.CameraCapturerManager;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.record.RecordManager;
import com.draletro.core.reflect.Reflector;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.utils.SignatureUtils;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.VideoCodecDecodeStatus;
import com.draletro.play.api.VideoCodecType;
import com.draletro.play.areaping.AreaPing;
import com.draletro.play.areaping.AreaPingHelper;
import com.draletro.play.areaping.AreaPingManager;
import com.draletro.play.binding.audio.AudioPlayer;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.input.InputManager2;
import com.draletro.play.binding.input.VibrationHelper;
import com.draletro.play.binding.monitor.NetworkQualityMonitor;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.CatonMonitor;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.compatible.HashWhitelist;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.manager.PingMonitor;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.BundleUtils;
import com.draletro.play.utils.DisplayUtils;
import com.draletro.play.utils.FrameCaptureManager;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;
import com.draletro.play.utils.SessionTimeoutHelper;
import com.draletro.play.utils.SharedExecutor;
import com.draletro.player.PlayerManager;
import com.draletro.adapter.xrtc.base.datachannel.ControlSender;
import com.telderex.micro.channel.ChannelClient;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.CodecSwitchResponse;

import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecMimeType;
import io.welvilio.VideoCodecStatus;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps almost no session state of its own. The session lives in DataCenter and the other
 * singletons, and this class keeps only the released flag and the background timestamp between
 * calls. It also serves as the VRtcContext decode callback once startPlay() registers it.
 */
public class LightPlaySdk implements ILightPlay, VRtcContext.OnVideoCodecCallBack {

    /**
     * Maps a VRtcContext codec to the app-facing VideoCodecType by scanning the enum in
     * declaration order. It returns the first value whose mimeType() compares == to the incoming
     * one. When no value matches it returns null, and decodeInit then hands that null to the
     * listener.
     */
    private VideoCodecType toCodecType(VideoCodecMimeType codec) {
        VideoCodecType[] values = VideoCodecType.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].mimeType() == codec.mimeType()) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Maps the listener's decode result back to VRtcContext's VideoCodecStatus by matching
     * getNumber() values. A null result from the listener yields null, and so does a number that
     * has no counterpart.
     */
    private VideoCodecStatus toCodecStatus(VideoCodecDecodeStatus codec) {
        if (codec == null) return null;
        VideoCodecStatus[] values = VideoCodecStatus.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getNumber() == codec.getNumber()) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * VRtcContext calls this for each encoded frame once startPlay() has registered this object.
     * The app's stream data listener does the decoding, and its status is translated through
     * toCodecStatus. With no listener registered, the method returns null without touching the
     * buffer.
     */
    @Override
    public VideoCodecStatus decodeFrame(ByteBuffer byteBuffer, int length, int width, int height) {
        OnPlayStreamDataListener dataListener = APPListenerHelper.getInstance().getStreamDataListener();
        if (dataListener != null) {
            return toCodecStatus(dataListener.decodeFrame(byteBuffer, length, width, height));
        }
        return null;
    }

    /**
     * Gives the app's stream data listener the stream dimensions and codec before frames arrive.
     * The codec passes through toCodecType and may reach the listener as null. When no listener is
     * set, the call does nothing.
     */
    @Override
    public void decodeInit(int width, int height, VideoCodecMimeType codec) {
        OnPlayStreamDataListener dataListener = APPListenerHelper.getInstance().getStreamDataListener();
        if (dataListener != null) {
            dataListener.decodeInit(width, height, toCodecType(codec));
        }
    }

    /**
     * Log tag used by every API log line in this class. getTag() exposes it to other callers.
     */
    private static String TAG = "SDKManager";
    /**
     * Shared instance, created lazily by getInstance(). The constructor is public, so other
     * instances can exist alongside it.
     */
    private static LightPlaySdk instance;
    /**
     * Wall-clock time of the last onStop(). onResume() reports it with the resume event and then
     * clears it. 0 means the app has not gone to the background since init or since the last
     * resume.
     */
    public long backgroundTimestamp;
    /**
     * True while no session is running. It starts true, so the first init skips the forced
     * teardown. initInternal clears it, and destroyInstance sets it again just before dispatching
     * the released listeners.
     */
    public boolean released = true;

    /**
     * Seeds CoreData for a game id before STARTPLAY is posted. The game path is the id twice,
     * joined by a backslash, so 42 gives 42\42. The id also becomes the cloud game id, and the uid
     * comes from the auth session. The app token is reused as the area token, the network state is
     * marked not ready, and the spare addresses are copied from the auth session.
     */
    private void applyPlayConfig(int gameId){
        String path = gameId + "\\" + gameId + "";
        DataCenter.getInstance().getCoreData()
                .setGamePath(path);
        DataCenter.getInstance().getCoreData().setGameId(gameId);
        DataCenter.getInstance().getCoreData().setUid(DataCenter.getInstance().getAuthSession().uuid);
        DataCenter.getInstance().getCoreData().setCloudGameId(gameId);
        DataCenter.getInstance().getAuthSession().setAreaToken(DataCenter.getInstance().getAuthSession().appToken);
        DataCenter.getInstance().getNetworkState().setReady(false);
        DataCenter.getInstance().getCoreData().setSpareAddresses(DataCenter.getInstance().getAuthSession().spareAddresses);
    }

    /**
     * Common body of every init overload, run in dependency order. An unreleased previous session
     * is torn down first, and DataCenter is rebuilt. The auth session is filled before
     * UnionNetApi, HashWhitelist and NetworkStatusHelper read accessKey, appId and appContext from
     * it. The init-start report is posted only after every helper has started.
     */
    private void initInternal(Context context, String appId, String accessKey,String bizId, String sign, long timestamp, String nonce,
                              String uuid, String userToken, String userId, boolean isPhone, String extraInfo) {
        // A second init without a release is reported, then the full teardown runs with isRelease
        // true. That also asks the server to release the area, unless destroyInstance turns the
        // release off.
        if (!released) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_WAITING_LASTGAME_RELEASED, "instance is running, pls call release before init");
            destroyInstance(true, ReportCode.NONE);
        }
        // Cleared only after any forced teardown, because destroyInstance sets the flag back to
        // true at its end.
        released = false;
        LightPlayToolReceiver.registerToolReceiver(context);
        backgroundTimestamp = 0;
        // Drops the previous DataCenter. Every DataCenter.getInstance() call below works on the
        // new one, starting with a fresh flow id.
        DataCenter.releaseInstance();
        DataCenter.getInstance().getCoreData().getOrCreateFlowId();
        UnionNetApi.getInstance().resetInstance();

        // Installed for the session; destroyInstance undoes it with restoreDefaultHandler().
        CrashHandler.getInstance().install(context);

        VIULogger.init(DataCenter.getInstance().getUserState().logPath);
        DirectLinkState.reset();
        SensorHelper.getInstance().start(context);
        StreamConfig.loadRtcClass();
        // Must run before the UnionNetApi, HashWhitelist and NetworkStatusHelper calls below,
        // because they read accessKey, appId and appContext from the auth session that this call
        // fills.
        DataCenter.getInstance().getAuthSession().initialize(context, appId,  accessKey, bizId,sign, timestamp, nonce,
                uuid, userToken, isPhone);
        DataCenter.getInstance().getAuthSession().setAppUserId(userId);
        DataCenter.getInstance().getCoreData().generateToken();
        DataCenter.getInstance().getUserState().init(context);
        DataCenter.getInstance().getUserState().setExtraInfo(extraInfo);
        DataCenter.getInstance().getOrientationState().resetDefaults();
        // A fresh stream key and seed for this session's LS connection.
        DataCenter.getInstance().getOrientationState().initialize();
        DataCenter.getInstance().getDisplayState().startTime = System.currentTimeMillis();
        // partnerApp depends on the app id alone: it is true when appId contains a fixed
        // substring. A null appId throws here, after the earlier steps have already run.
        DataCenter.getInstance().getDisplayState().partnerApp = appId.contains("lebo");

        DnsManager.getInstance(context).init();
        VibrationHelper.getInstance().init(context);

        // Reads the accessKey and appId that initialize() stored above, so these two lines cannot
        // move before it.
        UnionNetApi.getInstance().setKey(DataCenter.getInstance().getAuthSession().accessKey);
        UnionNetApi.getInstance().setLogHost(DataCenter.getInstance().getAuthSession().appId);
        WaterReportManager.getInstance().init();
        StreamFactory.initFactory();
        NetworkReportManager.createInstance();
        HashWhitelist.getInstance().setDigest(DataCenter.getInstance().getAuthSession().accessKey);
        NetworkStatusHelper.getInstance().register(DataCenter.getInstance().getAuthSession().appContext);
        NetworkManager.getInstance().init();
        // onInitDone is an empty hook at this level. It and the stream timeout start only after
        // the network layer is up.
        onInitDone();
        TimeoutHelper.startStreamTimeout();
        ConsoleLogger.getInstance();
        // The user token passes through maskToken, so the log shows only *** or null in its place.
        VIULogger.waterOnTerminate(9, "API-> ", "init " + String.format("sdk init: appID:%s,accessKey:%s,bizId:%s,uuid:%s,appToken:%s,isPhone:%b," +
                        "sign:%s,timestamp:%d,nonce:%s",appId,accessKey,bizId,uuid, maskToken(userToken),isPhone,sign,timestamp,nonce)+",mac:"+
                DataCenter.getInstance().getUserState().mac+",localIP:"+DataCenter.getInstance().getUserState().localIp+",version:"+DataCenter.getInstance().getUserState().getVersionInfo()+",ClientSupportHevc:"+DataCenter.getInstance().getUserState().preCreateStatus);
        // The cloud config, stream monitor, quality and stats reporters start after the init log
        // line. Each works on the DataCenter built above.
        CloudConfigCenter.getInstance().init(context);
        StreamMonitor.getInstance().init(context);

        QualityReportManager.getInstance().init();

        StatsReportHelper.getInstance().start();

        SharedExecutor.getInstance().start();
        FrameCaptureManager.getInstance().prepare();
        SessionTimeoutHelper.getInstance().resetHeartbeat();
        LightPlayViewManager.getInstance().init(context);
        LocationHelper.getInstance().init(context);
        CameraCapturerManager.getInstance().init(context);
        GameFlowManager.getInstance().init();
        // Posted last, once every helper has started, so the report marks the end of
        // initialization.
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_INIT_START);
    }

    // Tokens are not written to the log in clear text.
    private static String maskToken(String token) {
        // Any non-null token, even an empty one, becomes ***. Null stays null, so the log still
        // shows that no token was given.
        return token == null ? null : "***";
    }

    // A request body as logged: its user token masked.
    private static String maskToken(JSONObject body) {
        // Copies the body through its string form, so the caller's JSONObject keeps the real token
        // and only the copy gets the masked utoken. A missing utoken is read as null, and putting
        // null removes the key from the copy. A JSONException yields null.
        try {
            return new JSONObject(body.toString()).put("utoken", maskToken(body.optString("utoken", null))).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gives other code the same tag this class logs under.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Builds an exit-game message for the current game id under a freshly generated request id. It
     * sends the message through NetworkManager with no response callback, so no reply is awaited.
     * destroyInstance calls it only outside direct-link mode.
     */
    private void sendKeepAlive() {
        String requestId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createExitGameMessage(requestId, DataCenter.getInstance().getCoreData().getGameId());
        NetworkManager.getInstance().sendRequest(requestId, 9, MessageNano.toByteArray(msg), null);
    }


    /**
     * Logs the name of the EventBus Subscribe annotation at debug level and sets up nothing else.
     * initInternal builds all session state.
     */
    public LightPlaySdk() {
        VIULogger.d(TAG, Subscribe.class.getName());
    }

    /**
     * Creates the shared instance on first use and logs that. Nothing in this class clears the
     * field, so later calls return the same object.
     */
    public static LightPlaySdk getInstance() {
        if (instance == null) {
            VIULogger.water(9, TAG, "API-> createInstance");
            instance = new LightPlaySdk();
        }
        return instance;
    }

    /**
     * Caps the stored quality level at the lowest of three limits, compared by enum ordinal: the
     * display level (P4K on the android-tv platform), the decoder capability level and the level
     * the app asked for. For example, with ordinals display 3, video 2 and setting 4, the first
     * check lowers the level to 2, the second keeps it, and 2 is stored.
     */
    private void adjustQualityLevel() {
        // 检测设备支持能力
        PlayQualityLevel capabilityQualityLevel;

        if ("android-tv".equals(DataCenter.getInstance().getAuthSession().getPlatformType())) {
            capabilityQualityLevel = PlayQualityLevel.P4K;
        } else {
            capabilityQualityLevel = CommonUtils.getDisplayQualityLevel();
        }


        PlayQualityLevel settingQualityLevel = DataCenter.getInstance().getOrientationState().qualityLevel;
        PlayQualityLevel videoCapabilitiesLevel = CommonUtils.getVideoCapabilitiesLevel();
        // 此处决定分辨率的档位，只可能降不可能升

        VIULogger.water(8, TAG, "displayLevel=" + capabilityQualityLevel + ", VideoCapabilitiesLevel=" + videoCapabilitiesLevel + ", settingLevel=" + settingQualityLevel);


        if (capabilityQualityLevel.ordinal() > videoCapabilitiesLevel.ordinal()) {
            capabilityQualityLevel = videoCapabilitiesLevel;
        }

        if (capabilityQualityLevel.ordinal() > settingQualityLevel.ordinal()) {
            capabilityQualityLevel = settingQualityLevel;
        }

        DataCenter.getInstance().getOrientationState().setQualityLevel(capabilityQualityLevel);

    }

    /**
     * Asks the server to release the area this session holds. First it suspends the player's
     * network if the flow reached startGsmAndLs. Nothing is sent unless the flow reached
     * prepareArea and CloudConfigCenter has an address. The POST body carries user, game, flow,
     * device and session ids with type 0. The outcome only goes to ReportEventQueue and is never
     * returned.
     */
    public void releaseArea() {
        if (GameFlowManager.getInstance().hasVisited(GameStatus.startGsmAndLs)&& PlayerManager.hasInstance()) {
            PlayerManager.getInstance().suspendNetwork();
        }
        if (GameFlowManager.getInstance().hasVisited(GameStatus.prepareArea)) {
            if (CloudConfigCenter.getInstance().findAddress() == null) return;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", DataCenter.getInstance().getAuthSession().uuid);
                jsonObject.put("ugid", DataCenter.getInstance().getCoreData().getGameId());
                jsonObject.put("utoken", DataCenter.getInstance().getAuthSession().appToken);
                jsonObject.put("flow_id", DataCenter.getInstance().getCoreData().getOrCreateFlowId());
                jsonObject.put("dev_id", DataCenter.getInstance().getAuthSession().getDeviceId());
                jsonObject.put("session_id", DataCenter.getInstance().getAuthSession().sessionId);
                jsonObject.put("type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = UnionNetApi.getInstance().getReleaseUrl();
            // In V3 mode the URL gains a signed query string. The fixed parameters, a fresh nonce
            // and a fresh timestamp are signed together with the JSON body and the release path
            // using the address's access secret; an empty secret is used if findAddress() now
            // returns null. If signing throws, the unsigned URL is used.
            if (UnionNetApi.getInstance().isV3Mode()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("AppId", DataCenter.getInstance().getAuthSession().appId);
                params.put("BizId", DataCenter.getInstance().getAuthSession().bizId);
                params.put("AccessKey", DataCenter.getInstance().getAuthSession().accessKey);
                params.put("Version", "2020-11-01");
                params.put("Timestamp", System.currentTimeMillis() + "");
                params.put("SignatureVersion", "1.1");
                params.put("Format", "JSON");
                params.put("SignatureNonce", CommonUtils.generateNonce());
                params.put("SignatureMethod", "HMAC-SHA1");
                try {
                    String accessKeySecret = CloudConfigCenter.getInstance().findAddress() != null ? CloudConfigCenter.getInstance().findAddress().getAccessSecret() : "";
                    String sign = SignatureUtils.sign(params, jsonObject.toString(), accessKeySecret, UnionNetApi.getInstance().getReleasePath());
                    url = url + "?" + sign;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The body is logged through maskToken(JSONObject), so the app token never appears in
            // the log.
            VIULogger.water(8, TAG, "releaseUrl: " + url + "json:" + maskToken(jsonObject));
            HttpClient client = new HttpClient.HttpClientBuilder().build();
            // The request runs with retries, and its callbacks only post reports without touching
            // session state.
            client.postWithRetry(url, jsonObject.toString(), new HttpCallback() {
                @Override
                public HttpEventListener getEventListener() {
                    return null;
                }

                @Override
                public void onError(int code, String msg) {
                	ReportEventQueue.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, "" + code + ",Msg:" + msg);
                }

                @Override
                public void onSuccess(String json, long duration) {
                    Gson gson = new Gson();
                    try {
                        AreaAccessInfo areaAccessInfo = gson.fromJson(json, new TypeToken<AreaAccessInfo>() {
                        }.getType());
                        // A missing body, a missing ret block or a ret code of 0 all count as
                        // success. Any other code is mapped to its own report through
                        // ReportCode.getEnum; a ret code of 5, for example, is reported as
                        // getEnum(5, 0, false, "").
                        if (areaAccessInfo == null || areaAccessInfo.getRet() == null || areaAccessInfo.getRet().getCode() == 0) {
                            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_RELEASE_AREA_SUCCESS, json, 0, 0, "", duration);
                        } else {
                        	ReportEventQueue.getInstance().postReport(ReportCode.getEnum(areaAccessInfo.getRet().getCode(), 0, false, ""), json);
                        }
                    } catch (Exception e) {
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, e.getMessage() + "," + json);
                    }
                }
            });
        }
    }


    /**
     * Binds the SDK to the app's view and Activity, in this order: the view manager gets the
     * container, then InjectManager sets up its injects, attaches to the activity and applies an
     * ILightPlay from APIFactory.
     */
    public void attachRenderView(LightPlayView liveView, Activity activity) {
        LightPlayViewManager.getInstance().setTargetContainer(liveView, activity);
        InjectManager.getInstance().initInjects();
        InjectManager.getInstance().with(activity);
        InjectManager.getInstance().onApply(APIFactory.createILightPlay());
    }

    /**
     * Seeds CoreData for gameId through applyPlayConfig, then runs the normal startPlay with the
     * given view. The str argument only reaches the log call.
     */
    public synchronized void startPlayWithId(String str, int gameId, LightPlayView view, Activity activity) {
        VIULogger.water(9, TAG, "API-> startPlay " + String.format("", str, gameId));
        applyPlayConfig(gameId);
        startPlay(view, activity);
    }

    /**
     * Tears the session down in a fixed order, ending with released = true and the
     * released-listener dispatch. isRelease asks for a server-side area release, but it is forced
     * off when reporting is suppressed or the session has expired. A null eventCode skips both
     * launch-failure checks. Singletons are released only after the managers that use them have
     * stopped.
     */
    public synchronized void destroyInstance(boolean isRelease, ReportCode eventCode) {
        VIULogger.water(9, TAG, "API-> finalDestroy");
        if (DataCenter.getInstance().getAuthSession().isReportSuppressed() || SessionTimeoutHelper.getInstance().isSessionExpired()) {
            isRelease = false;
        }
        QualityReportManager.getInstance().stop();
        QualityReportManager.getInstance().destroy();
        CatonMonitor.getInstance().reset();
        RecordManager.getInstance().stop();
        // Runs while PlayerManager and GameFlowManager still exist, because releaseArea reads
        // their state. Both are released further down.
        if (isRelease) {
            releaseArea();
        }
        PacketCreator.resetSequence();
        PlayerManager.getInstance().pauseStream();
        ControlSender.getInstance().clearSink();
        ChannelClient.open(DataCenter.getInstance().getAuthSession().appContext, "").close();
        SensorHelper.getInstance().stop();
        ReportEventQueue.getInstance().postStreamStatus();
        // Reports a launch failure when the stream never reached launched and eventCode is an
        // error. This check reads launched before DataCenter's network state is reset a few steps
        // below.
        if (eventCode != null && !DataCenter.getInstance().getNetworkState().launched && eventCode.isInError()) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_FAILED);
        }
        LightPlayViewManager.getInstance().stopGame();
        DataCenter.getInstance().getNetworkState().reset();
        TimeoutManager.getInstance().stop();
        NetworkStatusHelper.getInstance().unregister();
        CloudConfigCenter.getInstance().release();
        PlayerManager.getInstance().release();
        PingMonitor.getInstance().stopPing();
        // Outside direct-link mode, the exit-game message goes out before NetworkManager is paused
        // and later released.
        if (!DirectLinkState.isDirect()) {
            sendKeepAlive();
        }
        NetworkManager.getInstance().pause();
        ControlStreamer.getInstance().reset();
        RotationManager.getInstance().stop();

        PlayerManager.getInstance().uninitialize();
        GamepadManager.getInstance().release();

        ReportEventQueue.getInstance().clear();
        onPrepareEnd();
        TimeoutHelper.cancelStreamTimeout();
        LightPlayToolReceiver.unRegisterToolReceiver();
        PlayerManager.destroyInstance();
        // NetworkManager's instance is released on the main thread after a 200 ms delay instead of
        // inline. It therefore outlives the pause() call above by at least that long.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager.releaseInstance();
            }
        }, 200);
        NetworkStatusHelper.releaseInstance();
        NetworkReportManager.releaseInstance();
        EventBusManager.releaseInstance();
        
        GameFlowManager.release();
        
        VIULogger.release();
        StatsReportHelper.getInstance().stop();
        StatsReportHelper.reset();
        AreaPing.getInstance().stop();
        AreaPingHelper.getInstance().stop();
        AreaPingManager.getInstance().stop();
        SharedExecutor.getInstance().stop();

        VRtcContext.clear();
        FrameCaptureManager.getInstance().release();
        SessionTimeoutHelper.getInstance().release();
        InputManager2.getInstance().release();
        FrameCaptureManager.getInstance().release();
        LocationHelper.getInstance().stop();
        // The current listener registry is captured before releaseInstance. The final dispatch
        // then still reaches the listeners the app registered during this session.
        APPListenerHelper instance = APPListenerHelper.getInstance();
        APPListenerHelper.releaseInstance();
        NetworkQualityMonitor.reset();
        CrashHandler.getInstance().restoreDefaultHandler();
        GameDataMonitor.getInstance().reset();
        CameraCapturerManager.getInstance().release();


        // A second launch-failure check, which also requires that the flow never visited
        // directScanCode.
        if (eventCode != null) {
            if (!GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode) && !DataCenter.getInstance().getNetworkState().launched && eventCode.isInError()) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_FAILED);
            }
        }
        InjectManager.getInstance().release();
        Reflector.getInstance().reset();
        LightPermissionManager.release();
        // Set before the dispatch, so a released listener that calls init again does not trigger
        // another forced teardown.
        released = true;

        // Notifies the captured listeners with the event code; release() passes ReportCode.NONE.
        ReportEventQueue.getInstance().dispatchListeners(instance, eventCode);
    }

    /**
     * Works only while a game is playing. Otherwise the callback fails at once with "game is not
     * running" and GamepadManager is not called. intervalSec is passed through unchanged.
     */
    @Override
    public void allocateControlVPad(OnControlVPadCallBack callBack, int intervalSec) {
        if (!GameFlowManager.getInstance().isPlaying()) {
            callBack.onFailed("game is not running");
        } else {
            GamepadManager.getInstance().allocateVPad(callBack, intervalSec);
        }
    }

    /**
     * Posts the PREPARE phase. The preparation work itself happens in the EventBus subscribers for
     * that phase, not in this class.
     */
    public void notifyPrepare() {
        EventBusManager.getInstance().post(new PhaseEvent(PhaseEvent.Phase.PREPARE));
    }


    /**
     * Empty hook called near the end of initInternal. A subclass can override it.
     */
    public void onInitDone() {
    }

    @Override
    public void captureFrame(OnFrameCaptureCallback callback) {
        FrameCaptureManager.getInstance().captureFrame(callback);
    }

    /**
     * True only while the flow is in the none status. release() refuses to run in that state.
     */
    public boolean isNotStarted() {
        return GameFlowManager.getInstance().isInStatus(GameStatus.none);
    }

    /**
     * Synchronized on this object, like prepare, release and destroyInstance, so debug reads and
     * writes do not interleave with them.
     */
    @Override
    public synchronized Object debug_get(String key) {
        return DebugDataAccessor.getDebugValue(key);
    }

    @Override
    public synchronized boolean debug_set(String key, Object value1, Object value2, Object value3, Object value4) {
        return DebugDataAccessor.applyCommand(key, value1, value2, value3, value4);
    }

    @Override
    public void disableAllInputCmd(boolean disable) {
        DataCenter.getInstance().getAuthSession().setDisableAllInputCmd(disable);
    }

    /**
     * Sets the flag in the auth session and turns off decoding in VRtcContext. No method in this
     * class turns either back on.
     */
    @Override
    public void disableDecodeFlow() {
        DataCenter.getInstance().getAuthSession().setDisableDecodeFlow(true);
        VRtcContext.setDisableDecode(true);
    }

    @Override
    public void disableInputMouseAndKeyBoard(boolean disable) {
        DataCenter.getInstance().getAuthSession().setDisableInputDevices(disable);
    }

    public boolean isReleasing() {
        return GameFlowManager.getInstance().isInStatus(GameStatus.releasing);
    }


    /**
     * 自动申请权限的接口
     */
    @Override
    public void enableAutoRequestPermission(boolean enable) {
        DataCenter.getInstance().getAuthSession().setAutoRequestPermission(enable);
    }

    /**
     * The flag is stored for later use. If a game is playing, it is also pushed at once as a mode
     * packet: 0 when the native IME is enabled, 1 when it is not.
     */
    @Override
    public void enableNativeIME(boolean enable) {
        DataCenter.getInstance().getAuthSession().setEnableNativeIme(enable);
        if (GameFlowManager.getInstance().isPlaying()) {
            VIULogger.water(9, TAG, "send createChangeImeData ,enableNativeIME : " + enable);
            byte[] switchKeyBoardMode = PacketCreator.createModePacket((byte) (enable ? 0 : 1));
            PlayerManager.getInstance().getInputSender().sendData(switchKeyBoardMode);
        }
    }

    @Override
    public void enableVfr(boolean needed) {
        DataCenter.getInstance().getAuthSession().setEnableVfr(needed);
    }

    /**
     * Empty hook that destroyInstance calls right after clearing the report queue.
     */
    public void onPrepareEnd() {
    }


    @Override
    public void forceH265(boolean needed) {
    }

    /**
     * Forwards to the play view when one is attached. Without one, the call does nothing and
     * nothing is stored.
     */
    @Override
    public void fullLandScape(boolean fullLandScapeStatus) {
        LightPlayView rlCore = LightPlayViewManager.getInstance().getPlayView();
        if (rlCore != null) {
            rlCore.fullLandScape(fullLandScapeStatus);
        }
    }


    @Override
    public List<InputEntity> getAllInputDeviceInfo() {
        return GamepadManager.getInstance().getInputDevices();
    }

    @Override
    public void getAllUserResourceInfo(OnUserResouceInfoCallBack onUserResouceInfoCallBack) {
        GamepadManager.getInstance().queryUserResources(onUserResouceInfoCallBack);
    }

    /**
     * Finds the PlayBitRate whose ordinal equals the stored bitRateLevel. A level outside the
     * enum, such as 99 or -1, falls back to MIDDLE.
     */
    @Override
    public synchronized PlayBitRate getBitRate() {
        PlayBitRate[] playBitRates = PlayBitRate.values();
        for (int i = 0; i < playBitRates.length; i++) {
            if (playBitRates[i].ordinal() == DataCenter.getInstance().getOrientationState().bitRateLevel) {
                return playBitRates[i];
            }
        }
        return PlayBitRate.MIDDLE;
    }

    @Override
    public int getBitRateKbps() {
        return DataCenter.getInstance().getOrientationState().bitrateKbps;
    }

    @Override
    public synchronized String getChargeId() {
        return DataCenter.getInstance().getCoreData().envTag;
    }

    /**
     * Returns a new Bundle on each call, holding the five client location strings from the auth
     * session under client_* keys. Absent values are stored as null.
     */
    @Override
    public Bundle getClientAreaInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("client_isp", DataCenter.getInstance().getAuthSession().client_isp);
        bundle.putString("client_city", DataCenter.getInstance().getAuthSession().client_city);
        bundle.putString("client_country", DataCenter.getInstance().getAuthSession().client_country);
        bundle.putString("client_province", DataCenter.getInstance().getAuthSession().client_province);
        bundle.putString("client_address", DataCenter.getInstance().getAuthSession().client_address);
        return bundle;
    }

    @Override
    public String getEngineServerIp() {
        return DataCenter.getInstance().getCoreData().getLsHostIp();
    }

    @Override
    public PlayFrameRate getFrameRate() {
        return DataCenter.getInstance().getOrientationState().frameRate;
    }

    @Override
    public int getMaxTotalVPad() {
        return (int) DataCenter.getInstance().getCoreData().getLaunchTime();
    }

    @Override
    public void getMiniProgramParamsAsync(boolean type,OnWebAddressCallBack callBack) {
        GamepadManager.getInstance().queryAddress(callBack, type, true);
    }

    @Override
    public synchronized String getQrcodeAddress() {
        return null;
    }

    @Override
    public PlayQualityLevel getQuality() {
        return DataCenter.getInstance().getOrientationState().qualityLevel;
    }

    @Override
    public int[] getRealVideoSize() {
        return CommonUtils.getRealVideoSize();
    }

    @Override
    public synchronized int getRetrievedTime() {
        return DataCenter.getInstance().getCoreData().getMinDuration();
    }

    /**
     * Passes both strings unchanged to PlayerManager.sendRequest; the result comes back through
     * the callback.
     */
    @Override
    public void getScreenShotFile(String str, String str1, OnResultCallBack onResultCallBack) {
        PlayerManager.getInstance().sendRequest(str, str1, onResultCallBack);
    }

    @Override
    public void getSessionTimeout(String str, OnAsyncTaskCallback onAsyncTaskCallback) {
        SessionTimeoutHelper.getInstance().getSessionTimeout(str, onAsyncTaskCallback);
    }

    /**
     * Null when no play view is attached.
     */
    @Override
    public SurfaceView getStreamView() {
        LightPlayView liveView = LightPlayViewManager.getInstance().getPlayView();
        return liveView != null ? liveView.getStreamView() : null;
    }


    @Override
    public String getUuId() {
        return DataCenter.getInstance().getAuthSession().uuid;
    }

    @Override
    public synchronized String getVersion() {
        return DataCenter.getInstance().getUserState().sdkVersion;
    }

    @Override
    public void getVolumeAsync() {
        byte[] versionPacket = PacketCreator.createVersionPacket();
        PlayerManager.getInstance().getInputSender().sendData(versionPacket);
    }

    /**
     * Records force in the auth session before querying. This passes false as the last argument,
     * where getMiniProgramParamsAsync passes true.
     */
    @Override
    public void getWebAddressAsync(boolean type,boolean force, OnWebAddressCallBack callBack) {
        DataCenter.getInstance().getAuthSession().webAddressRequested = force;
        GamepadManager.getInstance().queryAddress(callBack, type, false);
    }

    /**
     * Builds the web gamepad page address by appending an ip value and a port value, each taken
     * from CommonUtils.getLocalAddress.
     */
    @Override
    public String getWebGamePadAddress() {
        return "https://webgame.example/lightplay/joystick/index.html#/?ip=" + CommonUtils.getLocalAddress("") +
                "&port=" + CommonUtils.getLocalAddress("49423");
    }

    /**
     * The flag is stored even when no view is attached yet. When a view exists, INVISIBLE hides it
     * but, unlike GONE, keeps its layout space.
     */
    @Override
    public void hideParentView(boolean isHidden) {
        DataCenter.getInstance().getAuthSession().setHideParentView(isHidden);
        FrameLayout parentView = LightPlayViewManager.getInstance().getPlayView();
        if (parentView != null) {
            parentView.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Always stores the flag. The view manager's handler is toggled, with b as the enabled value,
     * only while a game is playing.
     */
    @Override
    public void hideSystemMouse(boolean b) {
        DataCenter.getInstance().getAuthSession().setSystemMouseHide(b);
        if (GameFlowManager.getInstance().isPlaying()) {
            LightPlayViewManager.getInstance().setHandlerEnabled(b);
        }
    }

    /**
     * Delegates through initAuth with timestamp 0, an empty user token and no app user id.
     */
    @Override
    public synchronized void init(Context context, String appId, String accessKey, String bizId, String sign, String nonce,String uuid, boolean isPhone) {
        initAuth(context,appId,accessKey,bizId,sign,0,nonce,uuid,"",isPhone);
    }

    /**
     * Passes appToken as the user token, with timestamp 0, an empty nonce, a null uuid and an
     * empty app user id.
     */
    @Override
    public void init(Context context, String  appId,String accessKey, String bizId, String sign, String appToken,boolean isPhone) {
      initInternal(context,appId,accessKey,bizId,sign,0,"",null,appToken,"",isPhone,"");
    }

    /**
     * Passes a null app user id and empty extra info to initInternal.
     */
    @Override
    public void initAuth(Context context, String appId,String accessKey, String bizId,
                         String sign, long timestamp, String nonce, String uuid, String userToken, boolean isPhone) {
        initInternal(context,appId,accessKey,bizId,sign,timestamp,nonce,uuid,userToken,null,isPhone,"");

    }

    /**
     * Reads the init arguments from the Bundle: missing strings arrive as null, a missing
     * timestamp as 0 and a missing isPhone as true. The logged copy replaces token with *** (or
     * null), so the caller's Bundle keeps the real value.
     */
    @Override
    public void initSDK(Context context, Bundle bundle) {
        Bundle logged = new Bundle(bundle);
        logged.putString("token", maskToken(bundle.getString("token")));
        VIULogger.water(9, TAG, "API-> initSDK, params=" + BundleUtils.bundleToString(logged));
        initInternal(context, bundle.getString("appId"),
                bundle.getString("accessKey"),
                bundle.getString("bizId"),
                bundle.getString("sign"),
                bundle.getLong("timestamp"),
                bundle.getString("nonce"),
                bundle.getString("uuid"),
                bundle.getString("token"),
                bundle.getString("appUserId"),
                bundle.getBoolean("isPhone", true),
                bundle.getString("","")
        );

    }

    @Override
    public void interceptFirstCmdAndConsume(boolean isIntercept) {
        DataCenter.getInstance().getAuthSession().setInterceptCmdAndConsumeFlag(isIntercept);
    }

    @Override
    public boolean isDisableAllInputCmd() {
        return DataCenter.getInstance().getAuthSession().disableAllInputCmd;
    }

    @Override
    public boolean isDisableInputMouseAndKeyBoard() {
        return DataCenter.getInstance().getAuthSession().disableInputDevices;
    }

    @Override
    public boolean isFullLandScape() {
        return DataCenter.getInstance().getAuthSession().fullLandScape;
    }

    @Override
    public synchronized boolean isFullScreen() {
        VIULogger.water(3, TAG, "API-> isFullScreen");
        return DataCenter.getInstance().getOrientationState().fullScreen;
    }

    @Override
    public boolean isGameVibrateOpend() {
        return VibrationHelper.getInstance().isVibrateEnabled();
    }

    @Override
    public boolean isH265() {
        return DataCenter.getInstance().getCoreData().h265Enabled;
    }

    @Override
    public boolean isInterceptFirstCmd() {
        return DataCenter.getInstance().getAuthSession().isInterceptCmdAndConsume();
    }

    @Override
    public boolean isLsUseIpV6() {
        return DataCenter.getInstance().getCoreData().isBackupIpv6Active();
    }

    @Override
    public boolean isMouseRelativeMode() {
        return DataCenter.getInstance().getAuthSession().relativeMode;
    }

    @Override
    public boolean isNativeIME() {
        return DataCenter.getInstance().getAuthSession().isEnableNativeIme();
    }

    @Override
    public boolean isShowCursor() {
        return DataCenter.getInstance().getUserState().isShowCursor();
    }

    @Override
    public boolean isSupport4K(String arg) {
        return CommonUtils.isSupport4K(arg);
    }

    @Override
    public synchronized boolean isVibrateOpend() {
        VIULogger.water(3, TAG, "API-> isVibrateOpend");
        return DataCenter.getInstance().getNetworkState().vibrateOpen;
    }

    @Override
    public void manageRecycleControlVPad(OnControlVPadCallBack callBack, int type, int id) {
        GamepadManager.getInstance().manageVPad(callBack, type, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InjectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理系统回调的权限申请结果
     *
     * @param requestCode 回调请求码
     * @param permissions 权限
     * @param grantResult 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        LightPermissionManager.findRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    /**
     * Reverses onStop. It clears the background flags and reports the resume with
     * backgroundTimestamp, which is 0 if onStop has not run since. It then resets that timestamp,
     * posts a PlainEvent for subscribers and resumes audio playback.
     */
    @Override
    public synchronized void onResume() {
        VIULogger.water(9, TAG, "API-> onResume");
        DataCenter.getInstance().getUserState().setBackground(false);
        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_APP_STATUS_ON_RESUME, "", 0, 0, "", backgroundTimestamp);
        QualityReportManager.getInstance().getCollector().setBackground(false);
        backgroundTimestamp = 0;

        EventBusManager.getInstance().post(new PlainEvent());

        AudioPlayer.forContext(DataCenter.getInstance().getAuthSession().appContext).resume();
    }

    /**
     * Marks the app as backgrounded for both the user state and the quality collector. It records
     * the time for the next onResume report and pauses audio.
     */
    @Override
    public synchronized void onStop() {
        VIULogger.water(9, TAG, "API-> onStop");
        DataCenter.getInstance().getUserState().setBackground(true);
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_STATUS_ON_STOP);
        QualityReportManager.getInstance().getCollector().setBackground(true);
        backgroundTimestamp = System.currentTimeMillis();
        AudioPlayer.forContext(DataCenter.getInstance().getAuthSession().appContext).pause();
    }

    @Override
    public void openFloatViewInput(boolean open) {
        DataCenter.getInstance().getAuthSession().setOpenFloatViewInput(open);
    }

    /**
     * Turning the mode either on or off also shows the cursor.
     */
    @Override
    public void openGamePadMouseMode(boolean open) {
        DataCenter.getInstance().getAuthSession().setOpenGamePadMouseMode(open);
        showCursor(true);
    }

    @Override
    public void openUsbDriverService() {
        DataCenter.getInstance().getAuthSession().setOpenUsbDriverService(true);
    }

    /**
     * Pausing only enables PlayerManager's overlay and reports that; recoverStream disables the
     * overlay again.
     */
    @Override
    public synchronized void pauseStream() {
        VIULogger.water(9, TAG, "API-> pauseStream");
        PlayerManager.getInstance().enableOverlay();
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_INTERFACE_PAUSESTREAM);
    }

    /**
     * Validates and stores the game id, caps the quality level, then posts PREPARE. In direct-link
     * mode all checks are skipped: str is kept as the link token, the app token is cleared and the
     * prepared listeners fire at once. startPlay later parses that token with Integer.parseInt, so
     * it must be a decimal game id such as 42.
     */
    @Override
    public synchronized void prepare(String str) {
        if (DirectLinkState.isDirect()) {
            DirectLinkState.token = str;
            setAppToken("");
            DataCenter.getInstance().getCoreData().setFirstDefaultIndex(1L);
            APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
            return;
        }
        // prepare is accepted only in the init status. Called in any other status, it reports
        // CODE_INIT_AUTH_FAILED and returns without changing state.
        if (!GameFlowManager.getInstance().isInStatus(GameStatus.init)) {
            VIULogger.water(6, TAG, "API-> prepare fail, sdk not initialized, you can also continue but some mistake would occor,status:" + GameFlowManager.getInstance().getCurrentStatus());
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_AUTH_FAILED, "must call init() before call prepare()!!");
            return;
        }
        if (GameFlowManager.getInstance().isInStatus(GameStatus.releasing)) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_AUTH_FAILED, "must call init() before call prepare()!! and last game is releasing!!");
            return;
        }

        VIULogger.water(9, TAG, "API-> prepare," + String.format("gameID:%s", str));

        // ParamChecker signals an unusable id with a negative result. areaType must also be
        // non-negative, so after setAreaType(-1) every prepare fails with
        // CODE_PARAMS_AREATYPE_INVALID.
        int gameId = ParamChecker.parseGameId(str);
        if (gameId < 0) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_REQ_GAME_ID_INVAID);
            return;
        }
        if (DataCenter.getInstance().getCoreData().areaType < 0) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_PARAMS_AREATYPE_INVALID);
            return;
        }
        // A failing resource list makes this method return without posting a report of its own.
        if (!ParamChecker.checkParamList(DataCenter.getInstance().getAuthSession().resources)) {
            return;
        }

        // The id is stored only after every check has passed.
        DataCenter.getInstance().getCoreData().setGameId(gameId);

        // 检测设备支持能力
        PlayQualityLevel capabilityQualityLevel;

        if ("android-tv".equals(DataCenter.getInstance().getAuthSession().getPlatformType())) {
            capabilityQualityLevel = PlayQualityLevel.P4K;
        } else {
            capabilityQualityLevel = CommonUtils.getDisplayQualityLevel();
        }


        PlayQualityLevel settingQualityLevel = DataCenter.getInstance().getOrientationState().qualityLevel;
        PlayQualityLevel videoCapabilitiesLevel = CommonUtils.getVideoCapabilitiesLevel();
        // 此处决定分辨率的档位，只可能降不可能升

        VIULogger.water(8, TAG, "displayLevel=" + capabilityQualityLevel + ", VideoCapabilitiesLevel=" + videoCapabilitiesLevel + ", settingLevel=" + settingQualityLevel);


        // Uses the same lowest-ordinal rule as adjustQualityLevel, applied inline here. setQuality
        // calls that method only once the flow is past init.
        if (capabilityQualityLevel.ordinal() > videoCapabilitiesLevel.ordinal()) {
            capabilityQualityLevel = videoCapabilitiesLevel;
        }

        if (capabilityQualityLevel.ordinal() > settingQualityLevel.ordinal()) {
            capabilityQualityLevel = settingQualityLevel;
        }

        DataCenter.getInstance().getOrientationState().setQualityLevel(capabilityQualityLevel);

        // Posted last, so subscribers see both the new game id and the capped quality level.
        notifyPrepare();
    }

    /**
     * Stores str2 as the backend launch params, null included, before the checks in prepare(str)
     * run.
     */
    @Override
    public synchronized void prepare(String str, String str2) {
        VIULogger.water(9, TAG, "API-> prepare," + String.format("gameId:%s,externalParam:%s", str, str2));
        DataCenter.getInstance().getAuthSession().setBeLaunchParams(str2);
        prepare(str);
    }

    /**
     * When LaunchConnectHandler takes over the extras, the prepared listeners fire at once and the
     * normal prepare is skipped. Otherwise each known key is copied into the session and then
     * prepare(str) runs.
     */
    @Override
    public void prepareForParams(String str, Bundle extraParams) {
        if (LaunchConnectHandler.handleInitParams(extraParams)) {
            APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
            return;
        }

        VIULogger.water(9, TAG, "API-> prepareForParams, extraParams=" + BundleUtils.bundleToString(extraParams));
        if (extraParams != null) {

            // be_param is kept even when empty, but ls_param only when it is non-empty.
            String extParam = BundleUtils.valueToString(extraParams.get("be_param"));
            if (extParam != null) {
                DataCenter.getInstance().getAuthSession().setBeLaunchParams(extParam);
            }
            String lsParam = BundleUtils.valueToString(extraParams.get("ls_param"));
            if (!TextUtils.isEmpty(lsParam)) {
                DataCenter.getInstance().getAuthSession().setLsLaunchParams(lsParam);
            }
            // kick_user_id must parse as an int. "12" stores 12, while "abc" or "99999999999"
            // throws inside the try and is ignored.
            String kickUserId = extraParams.getString("kick_user_id");
            if (kickUserId != null) {
                try {
                    DataCenter.getInstance().getAuthSession().setKickedUuid(Integer.parseInt(kickUserId));
                } catch (Exception e) {
                }
            }
            // Because a default is supplied, getString does not return null here. The identity is
            // therefore always written, falling back to the default when the key is absent.
            String devIdentity = extraParams.getString("dev_identity", "");
            if (devIdentity != null) {
                DataCenter.getInstance().getUserState().setDevIdentity(devIdentity);
            }
            // queue_level and rset_id are written only when their key exists. A value of another
            // type reads as 0.
            if (extraParams.containsKey("queue_level")) {
                DataCenter.getInstance().getAuthSession().setQueueLevel(
                    extraParams.getInt("queue_level", 0));
            }
            if (extraParams.containsKey("rset_id")) {
                DataCenter.getInstance().getAuthSession().setRSetId(
                    extraParams.getInt("rset_id", 0));
            }
        }
        prepare(str);
    }

    /**
     * Each launch-param string is stored only when non-empty, so passing null or "" keeps the
     * value from an earlier call.
     */
    @Override
    public synchronized void prepareForParams(String str, String str2, String str3) {

        VIULogger.water(9, TAG, "API-> prepare," + String.format("gameId:%s,bEParams:%s,lsParams:%s", str, str2, str3));
        if (!TextUtils.isEmpty(str2)) {
            DataCenter.getInstance().getAuthSession().setBeLaunchParams(str2);
        }
        if (!TextUtils.isEmpty(str3)) {
            DataCenter.getInstance().getAuthSession().setLsLaunchParams(str3);
        }
        prepare(str);
    }

    /**
     * Byte arrays are decoded with the platform default charset. Null and zero-length arrays both
     * become null, which the three-string overload then skips.
     */
    @Override
    public void prepareForParams(String str, byte[] bArr, byte[] bArr2) {
        String str2 = bArr != null ? bArr.length > 0 ? new String(bArr) : null : null;
        String str3 = bArr2 != null ? bArr2.length > 0 ? new String(bArr2) : null : null;
        prepareForParams(str, str2, str3);
    }

    @Override
    public void queryInputType() {
        PlayerManager.getInstance().getInputSender().sendData(PacketCreator.createPingPacket());
    }

    @Override
    public synchronized void recoverStream() {
        VIULogger.water(9, TAG, "API-> recoverStream");
        PlayerManager.getInstance().disableOverlay();
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_INTERFACE_RECOVERSTREAM);
    }

    /**
     * The public way to end a session. It logs a warning and does nothing when no session has
     * started or one is already releasing. Otherwise it reports the release, and also an abandoned
     * launch if the stream never launched outside the directScanCode path. It then runs
     * destroyInstance with an area release.
     */
    @Override
    public synchronized void release() {

        if (isNotStarted() || isReleasing()) {
            VIULogger.water(6, TAG, "API-> release fail,state:" + GameFlowManager.getInstance().getCurrentStatus());
        } else {
            VIULogger.water(9, TAG, "API-> release,state:" + GameFlowManager.getInstance().getCurrentStatus());
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_RELEASE);

            if (!GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode) && !DataCenter.getInstance().getNetworkState().launched) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_ABANDON);
            }
            destroyInstance(true, ReportCode.NONE);
        }
    }

    @Override
    public void releaseControlVPad(OnControlVPadCallBack callBack, int type) {
        GamepadManager.getInstance().releaseVPad(callBack, type);
    }

    /**
     * Null arguments raise a checked Exception, which sneakyThrow rethrows unchanged. Callers
     * therefore receive java.lang.Exception with the message "null object", although the method
     * declares none.
     */
    @Override
    public void releaseGamePadAsync(InputEntity inputEntity,OnWebAddressCallBack callBack) {
        try {
            if (inputEntity == null || callBack == null) throw new Exception("null object");
            GamepadManager.getInstance().releaseGamePad(inputEntity, callBack);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    @Override
    public void removeListeners() {
    }

    /**
     * Maps the app's code to a ReportCode with a fixed message and posts it as a report. Nothing
     * is torn down here.
     */
    @Override
    public synchronized void reportErrcode(int errcode) {
        VIULogger.water(9, TAG, "API-> reportErrcode:" + errcode);
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.getEnum(errcode, 0, false, "APP检测到异常需要退出"));
    }

    @Override
    public void restartGame(OnRestartGameCallBack onResultCallBack) {
        // Only registers the callback with PlayerManager; nothing is sent here.
        PlayerManager.getInstance().setRestartCallBack(onResultCallBack);
    }

    @Override
    public synchronized void resumeStream() {
        VIULogger.water(9, TAG, "API-> resumeStream");
        PlayerManager.getInstance().setAudioEnabled(true);
    }

    @Override
    public void sendFileData(ActionType type, Object content) {
        InjectManager.getInstance().sendFileData(type, content);
    }

    /**
     * Passes the bytes through sendPacket, whereas the other raw sends in this class go through
     * sendData after PacketCreator wraps them.
     */
    @Override
    public void sendGameData(byte[] bytes) {
        PlayerManager.getInstance().getInputSender().sendPacket(bytes);
    }


    @Override
    public void sendInputCoverData(String str) {
        byte[] bArr = PacketCreator.createRawPacket40(str.getBytes());
        PlayerManager.getInstance().getInputSender().sendData(bArr);
    }

    /**
     * Null or empty text sends nothing. Text of 100 chars or more is cut to its first 100 chars
     * before it is encoded with the platform default charset, so 150 chars send 100.
     */
    @Override
    public void sendPasteData(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.length() >= 100) {
                data = data.substring(0, 100);
            }
            byte[] bArr = PacketCreator.createRawPacket50(data.getBytes());
            PlayerManager.getInstance().getInputSender().sendData(bArr);
        }
    }

    /**
     * The two active-state packets go out in this order. The idle duration is then set to
     * Integer.MAX_VALUE.
     */
    @Override
    public synchronized void setActiveState() {
        VIULogger.water(9, TAG, 0, "API-> setActiveState");
        PlayerManager.getInstance().getInputSender().sendActiveState((short) -1, (short) 0);
        PlayerManager.getInstance().getInputSender().sendActiveState((short) 1, (short) 0);
        DataCenter.getInstance().getCoreData().setIdleDuration(Integer.MAX_VALUE);
    }

    @Override
    public void setAddressConfig(AddressConfig addressConfig) {
    }

    /**
     * Stores null as an empty string, so this method never leaves a null app token in the session.
     * The log shows only the masked form.
     */
    @Override
    public synchronized void setAppToken(String str) {
        VIULogger.water(9, TAG, "API-> setAppToken:" + maskToken(str));
        if (str != null) {
            DataCenter.getInstance().getAuthSession().setAppToken(str);
        } else {
            DataCenter.getInstance().getAuthSession().setAppToken("");
        }
    }

    @Override
    public void setArchiveName(String archiveName) {
        DataCenter.getInstance().getAuthSession().setArchiveName(archiveName);
    }

    @Override
    public synchronized void setAreaType(int areaType) {
        DataCenter.getInstance().getCoreData().setAreaType(areaType);
    }

    @Override
    public synchronized void setAudioMute(boolean mute) {
        VIULogger.water(3, TAG, "setAudioMute=" + mute);

        DataCenter.getInstance().getNetworkState().setAudioMuted(mute);
        AudioPlayer.forContext(DataCenter.getInstance().getAuthSession().appContext).setMuted(mute);
    }

    /**
     * Storing the enum resets any explicit kbps to 0. The enum ordinal is then sent at once,
     * whether or not a game is playing.
     */
    @Override
    public synchronized void setBitRateEnum(PlayBitRate playBitRate) {
        VIULogger.water(9, TAG, "API-> setBitRateEnum" + playBitRate);
        DataCenter.getInstance().getOrientationState().setBitRate(playBitRate);
        DataCenter.getInstance().getOrientationState().setBitrateKbps(0);
        byte[] bArr = PacketCreator.createIntPacket(playBitRate.ordinal());
        PlayerManager.getInstance().getInputSender().sendData(bArr);
    }

    /**
     * Sends the raw kbps value in the same int packet format used for the level, without changing
     * the stored level.
     */
    @Override
    public void setBitRateKbps(int kbps) {
        VIULogger.water(9, TAG, "API-> setBitRateKbps" + kbps);
        DataCenter.getInstance().getOrientationState().setBitrateKbps(kbps);
        byte[] bArr = PacketCreator.createIntPacket(kbps);
        PlayerManager.getInstance().getInputSender().sendData(bArr);
    }

    /**
     * Works like setBitRateEnum but takes the level as a plain int, with no range check here.
     */
    @Override
    public void setBitRateLevel(int arg) {
        DataCenter.getInstance().getOrientationState().setBitRateLevel(arg);
        DataCenter.getInstance().getOrientationState().setBitrateKbps(0);
        byte[] bArr = PacketCreator.createIntPacket(arg);
        PlayerManager.getInstance().getInputSender().sendData(bArr);
    }

    @Override
    public void setBrightnessRatio(float brightness) {
        VRtcContext.setBrightnessRatio(brightness);
    }

    @Override
    public void setCloudYUVData(int y, int u, int v) {
        byte[] dataArr = PacketCreator.createYUVPacket(DisplayUtils.toPixels(y), DisplayUtils.toPixels(u), DisplayUtils.toPixels(v));
        PlayerManager.getInstance().getInputSender().sendData(dataArr);
    }

    @Override
    public void setContrastRatio(float contrast) {
        VRtcContext.setContrastRatio(contrast);
    }

    @Override
    public void setCutoutSize(int w,int h) {
        DataCenter.getInstance().getOrientationState().setCutoutHeight(h);
    }

    @Override
    public void setEntryUuid(long str) {
        DataCenter.getInstance().getAuthSession().setEntryUuid(str);
    }

    @Override
    public void setFileTransferAction(FileTransferAction callBack) {
        APPListenerHelper.getInstance().setFileTransferAction(callBack);
    }

    /**
     * The stored frame rate is sent as the orientation state's fpsSetting, and only while a game
     * is playing.
     */
    @Override
    public synchronized void setFrameRate(PlayFrameRate playFrameRate) {
        VIULogger.water(9, TAG, "API-> setFrameRate:" + playFrameRate);
        DataCenter.getInstance().getOrientationState().setFrameRate(playFrameRate);
        if (GameFlowManager.getInstance().isPlaying()) {
            byte[] frameRatePacket = PacketCreator.createShortPacket65(DataCenter.getInstance().getOrientationState().fpsSetting);
            PlayerManager.getInstance().getInputSender().sendData(frameRatePacket);
        }
    }

    /**
     * The view is refreshed only while a game is playing; otherwise only the flag is stored.
     */
    @Override
    public synchronized void setFullScreenMode(boolean isFullScreen) {
        VIULogger.water(9, TAG, "API-> setFullScreenMode:" + isFullScreen);
        DataCenter.getInstance().getOrientationState().setFullScreen(isFullScreen);
        if (GameFlowManager.getInstance().isPlaying()) {
            LightPlayViewManager.getInstance().refreshFullScreen();
        }
    }

    /**
     * Listener setters add to the current APPListenerHelper. destroyInstance releases that helper
     * after capturing it for the final dispatch.
     */
    @Override
    public void setGameDataListener(OnGameDataListener onGameDataListener) {
        APPListenerHelper.getInstance().addOnGameDataListener(onGameDataListener);
    }

    @Override
    public synchronized void setGameParams(GameType gameType, String operate) {
        DataCenter.getInstance().getAuthSession().addResource(gameType, operate);
    }

    @Override
    public void setGameType(int gameType) {
        VIULogger.water(9, TAG, "API-> setGameType:" + gameType);
        DataCenter.getInstance().getAuthSession().setGameType(gameType);
    }
    @Override
    public void setGameVibrate(boolean enable) {
        VibrationHelper.getInstance().setGameVibrateEnabled(enable);
    }

    @Override
    public synchronized void setIpV6Priority(boolean priority) {
        DataCenter.getInstance().getAuthSession().setIpV6Priority(priority);
    }

    @Override
    public void setJoinMethod(PlayMode playMode) {
        DataCenter.getInstance().getAuthSession().setJoinMode(playMode);
    }

    @Override
    public void setLogAdapter(LogAdapter adpter) {
        VIULogger.addAdapter(adpter);
    }

    @Override
    public synchronized void setLogPath(String str) {
        DataCenter.getInstance().getUserState().setLogPath(str);
    }

    @Override
    public void setMeetingId(String meetingId) {
        DataCenter.getInstance().getAuthSession().setMeetingId(meetingId);
    }

    @Override
    public void setMouseRelativeMode(boolean mouseRelativeMode) {
        DataCenter.getInstance().getAuthSession().setRelativeMode(mouseRelativeMode);
    }

    /**
     * Only true forces full-screen mode on. false leaves the full-screen setting as it was.
     */
    @Override
    public void setNativeFullScreen(boolean b) {
        DataCenter.getInstance().getAuthSession().setNativeFullScreen(b);
        if (b) {
            setFullScreenMode(true);
        }
    }

    @Override
    public void setNoFreeVPad(boolean has) {
        DataCenter.getInstance().getAuthSession().setNoFreeVPad(has);
    }

    @Override
    public void setOnCatonListener(OnCatonListener onCatonListener) {
        APPListenerHelper.getInstance().addOnOnCatonListener(onCatonListener);
    }

    @Override
    public void setOnCloudTaskListener(OnCloudTaskListener onResultCallBack) {
        APPListenerHelper.getInstance().addOnCloudTaskListener(onResultCallBack);
    }

    @Override
    public synchronized void setOnErrorListener(OnPlayErrorListener onPlayErrorListener) {
        VIULogger.water(3, TAG, "API-> setOnErrorListener");
        APPListenerHelper.getInstance().addOnPlayErrorListener(onPlayErrorListener);
    }

    /**
     * Stored in DebugDataAccessor rather than in APPListenerHelper, so it is not part of the
     * registry that destroyInstance releases.
     */
    @Override
    public void setOnForceQuitListener(OnForceQuitListener onForceQuitListener) {
        DebugDataAccessor.setForceQuitListener(onForceQuitListener);
    }

    @Override
    public void setOnFrameInfoListener(OnFrameInfoListener onFrameInfoListener) {
        APPListenerHelper.getInstance().addOnOnFrameInfoListener(onFrameInfoListener);
    }

    @Override
    public void setOnFrameRenderedListener(OnFrameRenderedListener listener) {
        APPListenerHelper.getInstance().addOnFrameRenderedListener(listener);
    }

    @Override
    public void setOnGamePadDataBackListener(OnGamePadDataListener listener) {
        APPListenerHelper.getInstance().addOnGamePadDataListener(listener);
    }

    @Override
    public synchronized void setOnNetStatusListener(OnPlayNetStatusListener onPlayNetStatusListener) {
        VIULogger.water(3, TAG, "API-> setOnNetStatusListener");
        APPListenerHelper.getInstance().addOnPlayNetStatusListener(onPlayNetStatusListener);
    }

    @Override
    public void setOnPermissionCallback(OnPermissionListener listener) {
        APPListenerHelper.getInstance().addOnPermissionListener(listener);
    }

    @Override
    public synchronized void setOnPreparedListener(OnPlayPreparedListener onPlayPreparedListener) {
        VIULogger.water(3, TAG, "API-> setOnPreparedListener");
        APPListenerHelper.getInstance().addOnPlayPreparedListener(onPlayPreparedListener);
    }

    @Override
    public synchronized void setOnReleasedListener(OnPlayReleasedListener onPlayReleasedListener) {
        VIULogger.water(9, TAG, "API-> setOnReleasedListener");
        APPListenerHelper.getInstance().addOnPlayReleasedListener(onPlayReleasedListener);
    }

    @Override
    public void setOnStatsReportListener(OnStatsReportListener listener) {
        APPListenerHelper.getInstance().addOnStatsReportListener(listener);
    }

    @Override
    public void setOnStatusExListener(OnPlayStatusExListener onPlayStatusExListener) {
        VIULogger.water(3, TAG, "API-> setOnStatusExListener");
        APPListenerHelper.getInstance().addOnPlayStatusExListener(onPlayStatusExListener);
    }

    @Override
    public synchronized void setOnStatusListener(OnPlayStatusListener onPlayStatusListener) {
        VIULogger.water(3, TAG, "API-> setOnStatusListener");
        APPListenerHelper.getInstance().addOnPlayStatusListener(onPlayStatusListener);
    }

    /**
     * Unlike the add* setters, this replaces the single stream data listener, which decodeFrame
     * and decodeInit read on every call.
     */
    @Override
    public void setOnStreamDataListener(OnPlayStreamDataListener onPlayStreamDataListener) {
        VIULogger.water(9, TAG, "API-> setOnStreamDataListener");
        APPListenerHelper.getInstance().setOnStreamDataListener(onPlayStreamDataListener);
    }

    @Override
    public void setOnStreamParamsListener(OnPlayStreamParamsListener onPlayStreamParamsListener) {
        APPListenerHelper.getInstance().addOnPlayStreamParamsListener(onPlayStreamParamsListener);
    }

    @Override
    public void setOnVibrateDataListener(OnVibrateDataListener onResultCallBack) {
        APPListenerHelper.getInstance().addOnVibrateListener(onResultCallBack);
    }


    /**
     * Setting an orientation also locks it.
     */
    @Override
    public void setOrientation(PlayOrientation playOrientation) {
        VIULogger.water(9, TAG, "API-> setOrientation:" + playOrientation);
        DataCenter.getInstance().getOrientationState().setOrientation(playOrientation);
        DataCenter.getInstance().getOrientationState().setOrientationLocked(true);
    }

    @Override
    public void setPreferHEVC(boolean preferHEVC) {
        DebugDataAccessor.applyCommand("", preferHEVC, null, null, null);
    }

    /**
     * Stores the requested level and, once the flow is past init, caps it against the device
     * limits. While a game is playing, it then sends a size packet holding the current real video
     * size.
     */
    @Override
    public synchronized void setQuality(PlayQualityLevel playQualityLevel) {
        VIULogger.water(9, TAG, "API-> setQuality:" + playQualityLevel);
        DataCenter.getInstance().getOrientationState().setQualityLevel(playQualityLevel);
        if (GameFlowManager.getInstance().getCurrentStatus().ordinal() > GameStatus.init.ordinal()) {
            adjustQualityLevel();
        }
        if (GameFlowManager.getInstance().isPlaying()) {
            int[] videoSize = CommonUtils.getRealVideoSize();
            byte[] bArr = PacketCreator.createSizePacket(videoSize[0], videoSize[1]);
            PlayerManager.getInstance().getInputSender().sendData(bArr);
        }

    }

    @Override
    public void setRenderTarget(LightPlayView view, Activity activity) {
        attachRenderView(view, activity);
    }

    @Override
    public void setReportExtraParams(ReportParams reportParams) {
        DataCenter.getInstance().getAuthSession().setReportParams(reportParams);
    }

    @Override
    public void setResource(Resources res, String pkgName) {
        InjectManager.getInstance().setResource(res, pkgName);
        ResourceHelper.setPluginResources(res, pkgName);
    }

    @Override
    public void setRoom(int i) {
        DataCenter.getInstance().getAuthSession().setRoomPriority(i);
    }

    @Override
    public void setSaturationRatio(float saturation) {
        VRtcContext.setSaturationRatio(saturation);
    }

    @Override
    public void setSessionId(String str) {
        DataCenter.getInstance().getAuthSession().setSessionId(str);
    }

    @Override
    public void setSessionTimeout(int timeout1, int timeout2, int timeout3, OnAsyncTaskCallback onAsyncTaskCallback) {
        SessionTimeoutHelper.getInstance().setSessionTimeout(timeout1, timeout2, timeout3, onAsyncTaskCallback);
    }

    /**
     * Null arguments keep the stored values, but bitRateKbps is always stored, 0 included. A rect
     * packet with the real video size, quality index and fps setting is sent whether or not a game
     * is playing.
     */
    @Override
    public void setStreamParams(PlayQualityLevel qualityLevel, PlayFrameRate frameRate, PlayBitRate bitRate, int bitRateKbps) {
        VIULogger.water(9, TAG, "API-> setStreamParams: size = " + qualityLevel + ", fps=" + frameRate + ", BitRate=" + bitRate + "" + bitRateKbps);
        if (qualityLevel != null) {
            DataCenter.getInstance().getOrientationState().setQualityLevel(qualityLevel);
        }
        if (frameRate != null) {
            DataCenter.getInstance().getOrientationState().setFrameRate(frameRate);
        }
        if (bitRate != null) {
            DataCenter.getInstance().getOrientationState().setBitRate(bitRate);
        }
        DataCenter.getInstance().getOrientationState().setBitrateKbps(bitRateKbps);
        int[] videoSize = CommonUtils.getRealVideoSize();
        byte[] arrayOfBytes = PacketCreator.createRectPacket(videoSize[0], videoSize[1],
                DataCenter.getInstance().getOrientationState().getQualityIndex(),
                DataCenter.getInstance().getOrientationState().fpsSetting);
        PlayerManager.getInstance().getInputSender().sendData(arrayOfBytes);
    }

    @Override
    public void setStreamProtocol(int protocol) {
        VIULogger.water(9, TAG, "API-> setStreamProtocol: " + protocol);
        DataCenter.getInstance().getAuthSession().setStreamProtocol(protocol);
    }

    /**
     * Stores the supported modes. While a game is playing, it also sends a set-host-method request
     * under a fresh nonce as the request id, and may switch codec based on the reply.
     */
    @Override
    public void setSupportPlayMode(List<PlayMode> playModes) {
        String debugToken;
        DataCenter.getInstance().getAuthSession().setSupportModes(playModes);
        if (GameFlowManager.getInstance().isPlaying()) {
            debugToken = CommonUtils.generateNonce();
            Checksummed request = MessageFactory.createSetHostMethodMessage(debugToken);
            NetworkManager.getInstance().sendRequest(debugToken, request.seqNo, MessageNano.toByteArray(request), new NetworkService.ResponseCallback() {
                @Override
                public void onError(ApiRequest request) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_CHANGE_CODEC_FAILED);
                }

                @Override
                public void onResponse(int i, Object body, ApiRequest request) {
                    CodecSwitchResponse response = (CodecSwitchResponse) body;
                    VIULogger.water(9, getTag(), "resp body:" + CommonUtils.formatJson(response.toString()));
                    // A non-zero result code reports a codec change failure, and needChange 0
                    // leaves everything as it is. Otherwise the change is flagged in CoreData and
                    // the network is paused. Under stream protocol 1, h265Enabled becomes true
                    // exactly when codec is 1, and the stream connection is muted when codec is 1.
                    if (response.result.code != 0) {
                        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_CHANGE_CODEC_FAILED);
                    } else {
                        if (response.needChange == 0) {
                            VIULogger.water(9, getTag(), "no need to change codec");
                            return;
                        }
                        VIULogger.water(9, getTag(), "start change codec to " + response.codecInfo.codec);
                        DataCenter.getInstance().getCoreData().setStartChangeCodec(true);
                        PlayerManager.getInstance().pauseNetwork();
                        if (StreamConfig.getStreamProtocol() == 1) {
                            DataCenter.getInstance().getCoreData().h265Enabled = response.codecInfo.codec == 1;
                        }
                        StreamConnection streamConnection = StreamFactory.getStreamConnection();
                        if (streamConnection != null) {
                            streamConnection.setMuted(response.codecInfo.codec == 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setTargetUuid(int target) {
        DataCenter.getInstance().getAuthSession().setTargetUuid(target);
    }

    @Override
    public synchronized void setVibrate(boolean z) {
        VIULogger.water(9, TAG, "API-> setVibrate,open:" + z);
        DataCenter.getInstance().getNetworkState().setVibrateOpen(z);
        VibrationHelper.getInstance().setVibrateEnabled(z);
    }

    @Override
    public void setVolume(int volume) {
        // Clamps to 0..100 before storing, so 150 becomes 100 and -5 becomes 0. The packet is sent
        // only while a game is playing.
        volume = Math.max(0, Math.min(100, volume));
        DataCenter.getInstance().getAuthSession().setVolume(volume);
        if (GameFlowManager.getInstance().isPlaying()) {
            byte[] bArr = PacketCreator.createBytePacket70(volume);
            PlayerManager.getInstance().getInputSender().sendData(bArr);
        }
    }

    @Override
    public void setWallPaperID(long wallpaperId) {
        DataCenter.getInstance().getAuthSession().setWallPaperId(wallpaperId);
    }

    @Override
    public void sendKeyboardInput(short keyCode, byte action, byte modifiers) {
        PlayerManager.getInstance().getInputSender().sendKeyboardInput(keyCode, action, modifiers);
    }

    /**
     * The flag is always stored. The cursor packet, 1 to show and 2 to hide, is sent only while a
     * game is playing.
     */
    @Override
    public void showCursor(boolean show) {
        VIULogger.water(9, TAG, "API-> setShowCursor:" + show);
        DataCenter.getInstance().getUserState().setShowCursor(show);
        if (GameFlowManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().getInputSender().sendData(PacketCreator.createCursorPacket(show ? 1 : 2));
        }
    }

    /**
     * Runs the full direct connect without a view or activity, so the container is set to null.
     */
    @Override
    public void startDirectConnect(String str) {
        startDirectConnect(str, null, null);
    }

    @Override
    public void startDirectConnect(String str, LightPlayView liveView, Activity activity) {
        // Switches to stream protocol 2 and creates the stream connection before parsing. It then
        // takes host, port, flow id and area token from the scan-code JSON and posts
        // STARTDIRECTCONNECT. Unparsable JSON becomes a null entity and then a thrown Exception,
        // and a non-numeric port throws NumberFormatException. Each failure propagates unchecked
        // through sneakyThrow after the earlier settings have been applied.
        try {
            setStreamProtocol(2);
            StreamFactory.createStreamConnection();
            ScanCodeEntity scanCodeInfo = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ScanCodeEntity>() {
                }.getType();
                scanCodeInfo = gson.fromJson(str, type);
            } catch (Exception e) {
            }
            if (scanCodeInfo == null) {
                throw new Exception("params error\uff0cplease checkout out");
            }
            DataCenter.getInstance().getAuthSession().setScanCodeEntity(scanCodeInfo);
            UnionNetApi.getInstance().setHost(scanCodeInfo.getAdd());
            DataCenter.getInstance().getCoreData().setFlowId(scanCodeInfo.getFlowId());
            UnionNetApi.getInstance().setPort(Integer.parseInt(scanCodeInfo.getPort()));
            DataCenter.getInstance().getAuthSession().setAreaToken(scanCodeInfo.getAToken());
            EventBusManager.getInstance().post(new PhaseEvent(PhaseEvent.Phase.STARTDIRECTCONNECT));
            LightPlayViewManager.getInstance().setTargetContainer(liveView, activity);

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Only this overload registers the decode listener, and it does so after STARTPLAY has been
     * posted.
     */
    @Override
    public void startPlay() {
        startPlay(null, null);
        VRtcContext.setVideoDecodeListener(this);
    }

    /**
     * In direct-link mode, the game id comes from the token that prepare saved, parsed as a
     * decimal int. The view is attached only when both view and activity are given. ResourceHelper
     * is initialised even with a null activity, and STARTPLAY is posted last.
     */
    @Override
    public synchronized void startPlay(LightPlayView liveView, Activity activity) {
        VIULogger.water(9, TAG, "API-> startPlay");

        if (DirectLinkState.isDirect()) {
            applyPlayConfig(Integer.parseInt(DirectLinkState.token));
        }

        if (liveView != null && activity != null) {
           attachRenderView(liveView, activity);
        }
        ResourceHelper.init(DataCenter.getInstance().getAuthSession().appContext, activity);
        EventBusManager.getInstance().post(new PhaseEvent(PhaseEvent.Phase.STARTPLAY));
    }


    /**
     * Attaches the view and starts the game in the view manager. It then replaces the session's
     * app context with the activity's application context, so activity must not be null.
     */
    @Override
    public void startRender(LightPlayView liveView, Activity activity) {
        VIULogger.water(9, TAG, "API-> startRenderView");
        attachRenderView(liveView, activity);
        LightPlayViewManager.getInstance().startGame();
        DataCenter.getInstance().getAuthSession().setAppContext(activity.getApplicationContext());
    }


    @Override
    public void startScreenshot(OnScreenshotCallBack onResultCallBack) {
        PlayerManager.getInstance().setScreenshotCallBack(onResultCallBack);
    }

    /**
     * Requires a play view to be attached; stopZoom reverses both steps.
     */
    @Override
    public void startZoom() {
        LightPlayViewManager.getInstance().getPlayView().showTipsView();
        LightPlayViewManager.getInstance().getPlayView().setDragOnTouchListener();
    }

    @Override
    public void stopZoom() {
        LightPlayViewManager.getInstance().getPlayView().hideTipsView();
        LightPlayViewManager.getInstance().getPlayView().cancelDragOnTouchListener();
    }

    @Override
    public void tryH264(boolean enable) {
        DataCenter.getInstance().getAuthSession().setTryH264(enable);
    }

    /**
     * Only logs. The teardown happens in release() or destroyInstance.
     */
    @Override
    public synchronized void uninit() {
        VIULogger.water(9, TAG, "API-> uninit");
    }

    @Override
    public void updateBaseInfo(JSONObject jsonObject, BaseCallBack onResultCallBack) {
        DataCenter.getInstance().getAuthSession().setBaseInfo(jsonObject);
        PlayerManager.getInstance().setCallBack(onResultCallBack);
    }

    /**
     * Unlike setAppToken, this passes null through unchanged.
     */
    @Override
    public synchronized void updateToken(String str) {
        VIULogger.water(9, TAG, "API-> updateToken," + String.format("appToken:%s", maskToken(str)));
        DataCenter.getInstance().getAuthSession().setAppToken(str);
    }

    @Override
    public void useSDKInputUi(boolean use) {
        DataCenter.getInstance().getAuthSession().setEnableSdkIme(use);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so no throws clause is needed, and
        // the erased cast lets the original checked throwable propagate unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) to end the flow.
        throw (T) thrown;
    }

}
