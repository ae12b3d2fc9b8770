/*
 * Builds the outgoing protocol messages and two JSON strings that describe stream settings. Each
 * `Checksummed` builder does the same steps: it fills an `Identity` header with the caller's
 * summary, the current time in milliseconds and the area token from the shared `DataCenter` auth
 * session, then attaches that header to a request body. It then serializes the body into the
 * wrapper's payload, stamps a fixed `seqNo` and the current global `NetworkConfig.ackNo`, logs the
 * body and returns the wrapper. Most field values are read from `DataCenter` singletons at call
 * time, so each result reflects the state current at that moment. Nothing is sent here; callers
 * transmit what is returned. `buildStreamInfoJson` is the one method that also writes shared
 * state, as it can rewrite the HEVC status and turn H.265 off.
 */
package com.draletro.core.helper;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.AccessMode;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.utils.NetworkUtils;
import com.telderex.micro.proto.Account2;
import com.telderex.micro.proto.Ack;
import com.telderex.micro.proto.CheckItem;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.DevSummaryRequest;
import com.telderex.micro.proto.Envelope;
import com.telderex.micro.proto.FreeGamePadRequest;
import com.telderex.micro.proto.HelloRequest;
import com.telderex.micro.proto.Identity;
import com.telderex.micro.proto.Item2;
import com.telderex.micro.proto.LabelledTimestampMessage;
import com.telderex.micro.proto.LaunchGameRequest;
import com.telderex.micro.proto.Notice;
import com.telderex.micro.proto.NotifierVersionMessage;
import com.telderex.micro.proto.RecordInfo;
import com.telderex.micro.proto.RecycleGamePadRequest;
import com.telderex.micro.proto.Session;
import com.telderex.micro.proto.ToggleMessage;
import com.telderex.micro.proto.UpdateDecodeInfoRequest;
import com.telderex.micro.proto.Version;
import com.telderex.micro.proto.Wallet;
import com.telderex.micro.proto.Window2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
    /**
     * Log tag used by the launch, re-launch, decode-info and stream-info logs; the other builders
     * pass their own literal tags.
     */
    private static String TAG = "ProxyCreater";


    /**
     * Unlike the other builders, the header is not set on the body itself. It goes into an
     * `Envelope` next to an `Item2` body whose level and rank are 0 and whose label is empty, and
     * the `Envelope` is what gets serialized.
     */
    public static Checksummed createCgCfmSystemMessage(String summary) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        // The serial is wall-clock milliseconds, so two messages built within the same millisecond
        // carry the same serial.
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.Item2 body = new com.telderex.micro.proto.Item2();
        body.level = 0;

        body.rank = 0;
        body.label = "";
        com.telderex.micro.proto.Envelope envelope = new com.telderex.micro.proto.Envelope();
        envelope.head = head;
        envelope.body = body;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 16;
        // `ackNo` is read from the static config when the message is built, so a message built
        // early and sent later carries the older value.
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        // The payload is serialized here, so any change made to the envelope after this line never
        // reaches the bytes.
        checksummedMessage.payload = MessageNano.toByteArray(envelope);
        VIULogger.water(9, "createCGCfmSystem", "send msg");
        return checksummedMessage;
    }


    /**
     * Passes `gamepadId` and `gamepadType` through unchanged, with no range check.
     */
    public static Checksummed createAccFreeGamePadMessage(String summary, int gamepadId, int gamepadType) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.FreeGamePadRequest cGFreeGamePad = new com.telderex.micro.proto.FreeGamePadRequest();
        cGFreeGamePad.header = head;
        cGFreeGamePad.gamepadId = gamepadId;
        cGFreeGamePad.gamepadType = gamepadType;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        // The `seqNo` constants differ from builder to builder in this class, so changing one can
        // make it collide with another.
        checksummedMessage.seqNo = 35;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGFreeGamePad);
        VIULogger.water(9, "ACC_free_gamePad", "send msg,body=" + CommonUtils.formatForLog(cGFreeGamePad.toString()));
        return checksummedMessage;
    }


    /**
     * Despite its name, it sends a `NotifierVersionMessage` whose `Version` holds `major`, `minor`
     * and `patch` exactly as given, with no range check.
     */
    public static Checksummed createSessionTimeoutMessage(String summary, int major, int minor, int patch) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.NotifierVersionMessage cgNotifierVersionMsg = new com.telderex.micro.proto.NotifierVersionMessage();

        cgNotifierVersionMsg.header = head;
        Version body = new Version();
        body.major = major;
        body.minor = minor;
        body.patch = patch;
        cgNotifierVersionMsg.version = body;
        Checksummed checksummedMessage = new Checksummed();
        checksummedMessage.seqNo = 53;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cgNotifierVersionMsg);
        VIULogger.water(9, "createSessionTimeout", "send msg,body=" + CommonUtils.formatForLog(cgNotifierVersionMsg.toString()));
        return checksummedMessage;
    }


    /**
     * Delegates with an empty device name, so the `name` field is serialized as "".
     */
    public static Checksummed createAllocGamePadMessage(String summary, int accountId, int balance, AccessMode accessMode) {


        return createAllocGamePadMessageWithDevice(summary, accountId, balance, accessMode, "");
    }

    public static Checksummed createAllocGamePadMessageWithDevice(String summary, int accountId, int balance, AccessMode accessMode, String name) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        Account2 cGAllocGamePad = new Account2();

        cGAllocGamePad.header = head;
        cGAllocGamePad.accountId = accountId;
        cGAllocGamePad.balance = balance;
        cGAllocGamePad.name = name;
        // `kind` comes from `accessMode` through `setAllocMode`. This must happen before the
        // serialization below, or `kind` would be missing from the payload.
        setAllocMode(cGAllocGamePad, accessMode);
        Checksummed checksummedMessage = new Checksummed();
        checksummedMessage.seqNo = 33;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGAllocGamePad);
        VIULogger.water(9, "ACC_alloc_gamePad", "send msg,body=" + CommonUtils.formatForLog(cGAllocGamePad.toString()));
        return checksummedMessage;
    }


    public static Checksummed createExitGameMessage(String summary, long gameId) {
        // A `gameId` of 0 means "use the current game", so 0 itself can never be sent here. For
        // example, passing 0 while the core data holds game 42 sends 42.
        if (gameId == 0) gameId = DataCenter.getInstance().getCoreData().getGameId();
        Identity head = new Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        Ack cGReqExitGame = new Ack();
        // The game id travels in the `sequence` field of the `Ack` body.
        cGReqExitGame.sequence = gameId;
        cGReqExitGame.header = head;
        Checksummed checksummedMessage = new Checksummed();
        checksummedMessage.seqNo = 9;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGReqExitGame);
        VIULogger.water(9, "ACC_Logic", "send ReqExitGame,body=" + CommonUtils.formatForLog(cGReqExitGame.toString()));
        return checksummedMessage;
    }


    public static Checksummed createGetSessionTimeoutMessage(String summary, String text) {
        Identity head = new Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        // The `Notice` carries only the header and the caller's text.
        Notice cGGetCloseTimeMsg = new Notice();

        cGGetCloseTimeMsg.header = head;
        cGGetCloseTimeMsg.text = text;
        Checksummed checksummedMessage = new Checksummed();
        checksummedMessage.seqNo = 51;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGGetCloseTimeMsg);
        VIULogger.water(9, "createGetSessionTimeout", "send msg,body=" + CommonUtils.formatForLog(cGGetCloseTimeMsg.toString()));
        return checksummedMessage;
    }


    public static Checksummed createStreamStatusMessage(String summary, boolean enabled) {
        Identity head = new Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        ToggleMessage cGSwitchRHVStream = new ToggleMessage();

        cGSwitchRHVStream.info = head;
        // The boolean is sent as an int: true becomes 1 and false becomes 0.
        cGSwitchRHVStream.flag = enabled ? 1 : 0;
        Checksummed checksummedMessage = new Checksummed();
        checksummedMessage.seqNo = 37;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGSwitchRHVStream);
        VIULogger.water(9, "ACC_send_stream_status", "send msg,body=" + CommonUtils.formatForLog(cGSwitchRHVStream.toString()));
        return checksummedMessage;
    }

    /**
     * Puts the current FPS setting under the key exactly as written, trailing colon included. If
     * the put throws, the trace is printed and the empty object "{}" is returned.
     */
    public static String buildFinalFpsJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("finalFps:", DataCenter.getInstance().getOrientationState().fpsSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Maps `Auth` to 2, `Local` to 0 and `Remote` to 1. Any other constant leaves `kind` at its
     * default, and a null `accessMode` throws a `NullPointerException` from the enum switch.
     */
    private static void setAllocMode(Account2 cGAllocGamePad, AccessMode accessMode) {
        switch (accessMode) {
            case Auth:
                cGAllocGamePad.kind = 2;
                break;
            case Local:
                cGAllocGamePad.kind = 0;
                break;
            case Remote:
                cGAllocGamePad.kind = 1;
                break;
            default:
                break;
        }

    }


    /**
     * Builds the stream configuration JSON and optionally reports the requested codec.
     */
    public static String buildStreamInfoJson(boolean reportHardCodec) {
        // All keys are added in order inside one try block. A `JSONException` at any put skips the
        // keys after it, but the partial object is still returned and the codec steps below still
        // run.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("clientType", DataCenter.getInstance().getAuthSession().getClientType());
            jsonObject.put("connectionType", StreamConfig.getProtocolType());
            // `videoDataType` is added only when the stream protocol is 3; for every other
            // protocol the key is absent.
            if (StreamConfig.getStreamProtocol() == 3) {
                jsonObject.put("videoDataType", "raw.h264");
            }
            // `getDesiredSize` is indexed as width at 0 and height at 1.
            int[] widthHeight = CommonUtils.getDesiredSize();
            jsonObject.put("desiredWidth", widthHeight[0]);
            jsonObject.put("desiredHeight", widthHeight[1]);
            jsonObject.put("maxFps", DataCenter.getInstance().getOrientationState().fpsSetting);
            // This first writes the raw status value. When that value is 1, the block further down
            // overwrites the key from the `isTryH264` choice.
            jsonObject.put("clientSupportHevc", DataCenter.getInstance().getUserState().preCreateStatus);
            jsonObject.put("videoLevel", DataCenter.getInstance().getOrientationState().getVideoLevel());
            jsonObject.put("withHWCursor", DataCenter.getInstance().getUserState().showCursor);
            jsonObject.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
            jsonObject.put("vibration", true);
            // `enableVfr`, `imeType` and `keyboardType` turn booleans into 1 or 0, while
            // `vibration` and `requestUseServerCursorData` are always the literal `true`.
            jsonObject.put("enableVfr", DataCenter.getInstance().getAuthSession().isVfrEnabled() ? 1 : 0);
            jsonObject.put("gid", DataCenter.getInstance().getCoreData().getCloudGameId());
            jsonObject.put("requestUseServerCursorData", true);
            jsonObject.put("clientNetworkType", NetworkUtils.getNetworkTypeName(DataCenter.getInstance().getAuthSession().context));
            // `TextUtils.isEmpty` covers both null and "", so `dev_identity` is left out of the
            // JSON in either case rather than sent empty.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getUserState().getDevIdentity())) {
                jsonObject.put("dev_identity", DataCenter.getInstance().getUserState().getDevIdentity());
            }
            jsonObject.put("imeType", DataCenter.getInstance().getAuthSession().isImeEnabled() ? 1 : 0);
            jsonObject.put("keyboardType", GamepadManager.getInstance().isKeyboardEnabled() ? 1 : 0);
            jsonObject.put("screen_density", CommonUtils.getScreenDensity());
            // The supported codec profiles are flattened into a single string value.
            String microSupportVideoCodecProfiles = MediaClock.toProfilesString(MediaClock.getSupportedProfiles());
            jsonObject.put("supportVideoCodecProfiles", microSupportVideoCodecProfiles);
        } catch (JSONException e) {
            e.printStackTrace();
            VIULogger.water(6, TAG, "streamInfo to json failed " + e.toString());
        }

        // Any status other than 1, for example 0, turns H.265 off for the session before the
        // override below is considered.
        if (DataCenter.getInstance().getUserState().preCreateStatus != 1)
            DataCenter.getInstance().getAuthSession().setH265(false);

        // This log sees the status before the override, so it fires only when the device reported
        // 0 and no H.264 choice was made.
        if (DataCenter.getInstance().getUserState().preCreateStatus == 0 && !DataCenter.getInstance().getAuthSession().isTryH264()) {
            VIULogger.water(9, TAG, "try h265，but failed ,device only support h264");
        }

        // When the device supports HEVC, the isTryH264 choice overrides it. For example, with
        // supportHevc 1 and isTryH264 true, supportHevc becomes 0 in both the user state and the
        // JSON, and HEVC is turned off for the session. This changes shared state for later calls.
        if (DataCenter.getInstance().getUserState().preCreateStatus == 1) {
            VIULogger.water(4, TAG, "set choice by interface call isTryH264: " + DataCenter.getInstance().getAuthSession().isTryH264());
            try {
                DataCenter.getInstance().getUserState().preCreateStatus = DataCenter.getInstance().getAuthSession().isTryH264() ? 0 : 1;
                if (DataCenter.getInstance().getUserState().preCreateStatus != 1)
                    DataCenter.getInstance().getAuthSession().setH265(false);
                // The JSON value is derived from `isTryH264` directly, so it matches the status
                // written two lines above.
                jsonObject.put("clientSupportHevc", DataCenter.getInstance().getAuthSession().isTryH264() ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The string is produced only after the override, so both the report and the return value
        // carry the final `clientSupportHevc`.
        String info = jsonObject.toString();
        if (reportHardCodec) {
            // The report code follows the final status. Status 1 with `isTryH264` false posts the
            // H.265 code; with `isTryH264` true the status becomes 0 and the H.264 code is posted,
            // as it is for any other status.
            if (DataCenter.getInstance().getUserState().preCreateStatus == 1) {
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_REQ_CODEC_H265, info);
            } else {
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_REQ_CODEC_H264, info);
            }
        }

        return info;
    }

    /**
     * Copies the array into a new `ArrayList` in the same order, so an empty array gives an empty
     * list. A null array throws a `NullPointerException` at the length check.
     */
    public static List toList(LabelledTimestampMessage[] messages) {
        ArrayList<LabelledTimestampMessage> arrayList = new ArrayList<>();
        if (messages.length == 0)
            return arrayList;

        for (int i = 0; i < messages.length; i++) {
            arrayList.add(messages[i]);
        }

        return arrayList;
    }


    /**
     * Casts each element to `CheckItem` in list order. An element of any other type throws a
     * `ClassCastException`, and a null list throws a `NullPointerException` on `size()`.
     */
    private static CheckItem[] toCheckItemArray(List list) {
        CheckItem[] items = new CheckItem[list.size()];

        for (int index = 0; index < list.size(); index++) {
            items[index] = (CheckItem) list.get(index);
        }

        return items;
    }


    public static Checksummed createReqIDevSummaryMessage(String summary) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        // The request body holds only the header.
        com.telderex.micro.proto.DevSummaryRequest reqIDevSummary = new DevSummaryRequest();

        reqIDevSummary.header = head;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 45;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(reqIDevSummary);
        VIULogger.water(9, "ACC_ReqIDevSummary", "send msg,body=" + CommonUtils.formatForLog(reqIDevSummary.toString()));
        return checksummedMessage;
    }


    /**
     * Mirrors the free-gamepad builder with the same id and type fields, but uses a different body
     * type and `seqNo`.
     */
    public static Checksummed createRecycleGamePadMessage(String summary, int gamepadId, int gamepadType) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.RecycleGamePadRequest cGRecycleGamePad = new RecycleGamePadRequest();

        cGRecycleGamePad.header = head;
        cGRecycleGamePad.gamepadId = gamepadId;
        cGRecycleGamePad.gamepadType = gamepadType;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 43;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGRecycleGamePad);
        VIULogger.water(9, "ACC_recycle_gamePad", "send msg,body=" + CommonUtils.formatForLog(cGRecycleGamePad.toString()));
        return checksummedMessage;
    }

    public static Checksummed createLaunchGameMessage(String summary, String extra) {
        // Device info is collected fresh on every call and embedded as a JSON string.
        String deviceInfo = DeviceInfoCollector.getInstance().getDeviceInfoJson(DataCenter.getInstance().getAuthSession().context);
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        LaunchGameRequest cGReqLaunchGame = new LaunchGameRequest();
        // Uses `getGameId`, unlike the re-launch prepare request below, which uses
        // `getCloudGameId`.
        cGReqLaunchGame.gameId = DataCenter.getInstance().getCoreData().getGameId();
        cGReqLaunchGame.header = head;
        cGReqLaunchGame.channel = DataCenter.getInstance().getAuthSession().channel;
        cGReqLaunchGame.userId = DataCenter.getInstance().getAuthSession().numericUuid;
        cGReqLaunchGame.gameStatus = DataCenter.getInstance().getAuthSession().gameStatus;
        // The session's resource list must hold only `CheckItem` objects, or the conversion
        // throws.
        cGReqLaunchGame.checkItems = toCheckItemArray(DataCenter.getInstance().getAuthSession().resources);
        cGReqLaunchGame.extra = extra;
        cGReqLaunchGame.deviceInfo = deviceInfo;
        cGReqLaunchGame.rangeStart = 0;
        // The range is always the fixed span 0 to 0xffff (65535), whatever the session state.
        cGReqLaunchGame.rangeEnd = 0xffff;
        cGReqLaunchGame.gameMode = DataCenter.getInstance().getCoreData().gameMode;
        // The reconnect flag comes from the display state, so building this message after a
        // reconnect marks the launch as one.
        cGReqLaunchGame.reconnect = DataCenter.getInstance().getDisplayState().reconnect;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 7;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGReqLaunchGame);
        VIULogger.water(9, TAG, "create CGReqLaunchGame,body=" + CommonUtils.formatForLog(cGReqLaunchGame.toString()));
        return checksummedMessage;
    }

    public static Checksummed createHelloMessage(String summary) {
        Identity head = new Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.HelloRequest helloRequest = new HelloRequest();
        helloRequest.header = head;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 5;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(helloRequest);
        // Logs at level 3, where most builders here log at level 9.
        VIULogger.water(3, "ACC_Hello", "send hello,body=" + CommonUtils.formatForLog(helloRequest.toString()));
        return checksummedMessage;
    }

    /**
     * Returns the bare `LaunchGameRequest` with no `Checksummed` wrapper, `seqNo` or `ackNo`, so
     * callers must wrap and serialize it themselves. It fills the same fields as
     * `createLaunchGameMessage`.
     */
    public static LaunchGameRequest createReLaunchGamePrepareRequest(String summary, String extra) {
        String deviceInfo = DeviceInfoCollector.getInstance().getDeviceInfoJson(DataCenter.getInstance().getAuthSession().context);
        // Writes the full device info JSON to the log before the request is built.
        VIULogger.water(4,TAG,"create_ReqReLaunchGamePrepare: " + deviceInfo);
        Identity head = new Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        LaunchGameRequest cGReqLaunchGame = new LaunchGameRequest();
        // The game id here is the cloud game id rather than `getGameId`.
        cGReqLaunchGame.gameId = DataCenter.getInstance().getCoreData().getCloudGameId();
        cGReqLaunchGame.header = head;
        cGReqLaunchGame.channel = DataCenter.getInstance().getAuthSession().channel;
        cGReqLaunchGame.userId = DataCenter.getInstance().getAuthSession().numericUuid;
        cGReqLaunchGame.gameStatus = DataCenter.getInstance().getAuthSession().gameStatus;
        cGReqLaunchGame.checkItems = toCheckItemArray(DataCenter.getInstance().getAuthSession().resources);
        cGReqLaunchGame.extra = extra;
        cGReqLaunchGame.deviceInfo = deviceInfo;
        cGReqLaunchGame.reconnect = DataCenter.getInstance().getDisplayState().reconnect;
        cGReqLaunchGame.rangeStart = 0;
        cGReqLaunchGame.rangeEnd = 0xffff;
        cGReqLaunchGame.gameMode = DataCenter.getInstance().getCoreData().gameMode;

        return cGReqLaunchGame;
    }


    public static Checksummed createLaunchRankMessage(String summary) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.Wallet cGReqLaunchRank = new Wallet();
        // The current game id is sent in the `Wallet`'s `amount` field, with the header in
        // `profile`.
        cGReqLaunchRank.amount = DataCenter.getInstance().getCoreData().getGameId();
        cGReqLaunchRank.profile = head;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 21;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGReqLaunchRank);
        VIULogger.water(9, "ACC_Logic", "send ReqLaunchRank,body=" + CommonUtils.formatForLog(cGReqLaunchRank.toString()));
        return checksummedMessage;
    }


    public static Checksummed createUpdateDecodeInfoMessage(String summary, String decodeInfo) {
        // The decode info is sent as the caller gives it, alongside freshly collected device info.
        String deviceInfo = DeviceInfoCollector.getInstance().getDeviceInfoJson(DataCenter.getInstance().getAuthSession().context);
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.UpdateDecodeInfoRequest cGReqUpdateDecodeInfo = new com.telderex.micro.proto.UpdateDecodeInfoRequest();
        cGReqUpdateDecodeInfo.header = head;
        cGReqUpdateDecodeInfo.decodeInfo = decodeInfo;
        cGReqUpdateDecodeInfo.deviceInfo = deviceInfo;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 61;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGReqUpdateDecodeInfo);
        VIULogger.water(9, TAG, "create ReqReqUpdateDecodeInfo,body=" + CommonUtils.formatForLog(cGReqUpdateDecodeInfo.toString()));
        return checksummedMessage;
    }


    public static Checksummed createRelaunchGameMessage(String summary) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.RecordInfo recordInfo = new RecordInfo();
        recordInfo.name = DataCenter.getInstance().getCoreData().getGameName();
        recordInfo.status = DataCenter.getInstance().getAuthSession().gameStatus;
        // The stored version is divided by 100 before sending, so a stored 300 is sent as 3.
        recordInfo.version = DataCenter.getInstance().getCoreData().getVersion() / 100;
        com.telderex.micro.proto.Session cGReqRelaunchGame = new Session();
        // The game id travels in the `Session`'s `score` field, with the header in `profile` and
        // the record in `extra`.
        cGReqRelaunchGame.score = DataCenter.getInstance().getCoreData().getGameId();
        cGReqRelaunchGame.profile = head;
        cGReqRelaunchGame.extra = recordInfo;
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 31;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGReqRelaunchGame);
        VIULogger.water(9, "ACC_Logic", "send ReqRelaunchGame,body=" + CommonUtils.formatForLog(cGReqRelaunchGame.toString()));
        return checksummedMessage;

    }


    public static Checksummed createSetHostMethodMessage(String summary) {
        com.telderex.micro.proto.Identity head = new com.telderex.micro.proto.Identity();
        head.summary = summary;
        head.serial = System.currentTimeMillis();
        head.title = DataCenter.getInstance().getAuthSession().areaToken;
        com.telderex.micro.proto.Window2 cGSetHostMethod = new com.telderex.micro.proto.Window2();
        cGSetHostMethod.profile = head;
        // Only the host method from the auth session is sent, in the `start` field.
        cGSetHostMethod.start = DataCenter.getInstance().getAuthSession().getHostMethod();
        com.telderex.micro.proto.Checksummed checksummedMessage = new com.telderex.micro.proto.Checksummed();
        checksummedMessage.seqNo = 55;
        checksummedMessage.ackNo = NetworkConfig.ackNo;
        checksummedMessage.payload = MessageNano.toByteArray(cGSetHostMethod);
        VIULogger.water(9, "ACC_Logic", "send create_ReqSetHostMethod,body=" + CommonUtils.formatForLog(cGSetHostMethod.toString()));
        return checksummedMessage;
    }
}
