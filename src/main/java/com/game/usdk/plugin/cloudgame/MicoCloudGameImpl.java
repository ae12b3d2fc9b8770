/*
 * Implements the cloud-game plugin on top of the MicroManager, MicroMessenger and YiKeManager
 * libraries. init turns the CLOUD_* parameters into a Bundle for MicroManager and marks the plugin
 * supported only when a gid is present. activityInit does nothing beyond logging unless that flag
 * is set; otherwise it stores the callback, opens messaging, listens for game status and decides
 * how startup continues. Incoming cloud messages are parsed with CloudMessage and handed to the
 * callback, and status codes become CloudGameEvent tracking calls. The send methods transmit only
 * in their matching run mode, and destroy releases the messaging opened in activityInit.
 */
package com.game.usdk.plugin.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.plugin.cloudgame.data.CloudGameEvent;
import com.game.usdk.plugin.cloudgame.data.CloudParams;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.YiKeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前游戏管理器
 */
public class MicoCloudGameImpl implements ICloudGamePluginApi {

    /**
     * Stored by setGameActivity, which CloudGameActivity reaches from onCreate through the
     * manager; this class only keeps and returns it.
     */
    private Activity gameActivity;
    private static final String LOG_TAG = "CloudGame";
    //回调
    private static MicroCloudGameManager.ICloudGameCallback mCloudGameCallback;

    @Override
    public void init(Application application, Map<String, String> params) {
        // With no parameters the plugin stays unsupported, so activityInit later returns true
        // without setting anything up.
        if (params == null) return;
        CloudParams cloudParams = new CloudParams();
        cloudParams.appId = params.get("CLOUD_APP_ID");
        cloudParams.bizId = params.get("CLOUD_BIZ_ID");
        cloudParams.accessKey = params.get("CLOUD_ACCESS_KEY");
        cloudParams.secret = params.get("CLOUD_SECRET");
        cloudParams.gid = params.get("CLOUD_GID");
        cloudParams.configUrl = params.get("CLOUD_CONFIG_URL");
        cloudParams.bizType = params.get("CLOUD_BIZ_TYPE");
        // Only CLOUD_CUSTOMER has a fixed fallback; every other missing key leaves its field null
        // and puts a null string into the bundle.
        cloudParams.customer = (params.get("CLOUD_CUSTOMER") == null) ? "37wan" : params.get("CLOUD_CUSTOMER");
        log("init cloudParams:" + cloudParams);
        // The gid alone decides support: an empty or missing gid returns before MicroManager is
        // attached or initialised, leaving isSupport false.
        if (TextUtils.isEmpty(cloudParams.gid)) {
            logW("Cloud game not supported");
            return;
        }
        log("Cloud game supported, cloudParams has gid:" + cloudParams.gid);
        setSupport(true);
        MicroManager.attach(application);
        // Bundle keys are the parameter names without the CLOUD_ prefix, in camel case, e.g.
        // CLOUD_APP_ID becomes appId.
        Bundle bundle = new Bundle();
        bundle.putString("appId", cloudParams.appId);
        bundle.putString("bizId", cloudParams.bizId);
        bundle.putString("accessKey", cloudParams.accessKey);
        bundle.putString("secret", cloudParams.secret);
        bundle.putString("gid", cloudParams.gid);
        bundle.putString("configUrl", cloudParams.configUrl);
        bundle.putString("bizType", cloudParams.bizType);
        bundle.putString("customer", cloudParams.customer);
        //初始化
        MicroManager.init(application, true, bundle);
        LogUtil.setTag("CloudHost");
        MicroManager.setDebugEnable(false);
    }

    /**
     * False until init finds a gid or setSupport is called; read by activityInit and isSupport.
     */
    private boolean isSupport;

    @Override
    public void setSupport(Boolean isSupport) {
        this.isSupport = isSupport;
    }

    @Override
    public boolean isSupport() {
        return isSupport;
    }

    @Override
    public boolean activityInit(Activity activity, MicroCloudGameManager.ICloudGameCallback cloudGameCallback) {
        if (isSupport) {
            // Stored in a static field, so the latest callback is shared by every instance and
            // read by callEventTrack; SDK_INIT is tracked only after this assignment so that it
            // reaches the callback.
            mCloudGameCallback = cloudGameCallback;
            //微端配置
            log("==> activityInit:");
            callEventTrack(CloudGameEvent.SDK_INIT, null);
            MicroManager.activityInit(activity);

            //开启messenger
            mMicroMessenger = MicroMessenger.getInstance();
            mMicroMessenger.init(activity);
            // The listener uses the cloudGameCallback parameter directly, not the static field; an
            // empty payload is dropped before parsing.
            MicroManager.initMessaging(activity, (mid, payload) -> {
                log("initMessaging \u6536\u5230\u6d88\u606fcallback\uff1a" + payload);
                if (TextUtils.isEmpty(payload)) {
                    return;
                }
                // parse splits on the first colon, so a payload without one throws here inside the
                // listener.
                CloudMessage message = CloudMessage.parse(payload);
                log(String.format("CloudMessage cmd\uff1a%s , data: %s", message.cmd, message.data));
                cloudGameCallback.messageReturn(message.cmd, message.data);
            });

            //监听状态
            MicroManager.setOnGameStatusListener((statusCode, extras) -> {
                // A fresh map for each status event; the render event passes null instead of using
                // it.
                HashMap<String, String> data = new HashMap<>();
                switch (statusCode) {
                    //开始渲染
                    case 2040:
                        callEventTrack(CloudGameEvent.REMOTE_START_RENDER, null);
                        break;
                    //云端连接，带 uuid
                    case 2058:
                        if (extras != null) {
                            data.put("uuid", extras.getString("uuid"));
                        }
                        callEventTrack(CloudGameEvent.REMOTE_START_UUID, data);
                        break;
                    //云端加载进度
                    case 2583:
                        if (extras != null) {
                            // The int progress is widened to float, and only the exact values 1,
                            // 10, 50, 80 and 100 are tracked; e.g. progress 37 fills the map but
                            // sends no event, and a missing progress reads as 0 and is not
                            // tracked.
                            float progress = extras.getInt("progress", 0);
                            data.put("progress", String.valueOf(progress));
                            if (progress == 1f) {
                                callEventTrack(CloudGameEvent.REMOTE_PROGRESS_START, data);
                            } else if (progress == 10f) {
                                callEventTrack(CloudGameEvent.REMOTE_PROGRESS_10, data);
                            } else if (progress == 50f) {
                                callEventTrack(CloudGameEvent.REMOTE_PROGRESS_50, data);
                            } else if (progress == 80f) {
                                callEventTrack(CloudGameEvent.REMOTE_PROGRESS_80, data);
                            } else if (progress == 100f) {
                                callEventTrack(CloudGameEvent.REMOTE_PROGRESS_DONE, data);
                            }
                        }
                        break;
                }
            });

            // The return value tells the caller whether to continue its own local startup: true in
            // cloud and local modes, false only when this method has launched CloudGameActivity
            // itself.
            if (isCloud(activity)) {
                //云端模式，继续本地启动
                return true;
            } else if (isMicroCloud(activity)) {
                //微端模式 ，无本地内容，直接调用云游戏接口并跳过
                //主动启动云游戏
                startCloudGameGame(activity);
                return false;
            } else {
                callEventTrack(CloudGameEvent.LOCAL_RUN_START, null);
                //本地模式，继续本地启动
                return true;
            }

        } else {
            //不支持，继续执行
            logE("\u4e91\u5fae\u7aefSDK\u53c2\u6570\u672a\u914d\u7f6e\uff0c\u4e0d\u652f\u6301\u4e91\u7aef\uff0c\u542f\u7528\u672c\u5730\u6a21\u5f0f");
            // When unsupported, none of the SDK, messaging or listener setup runs and the stored
            // callback stays unchanged.
            return true;
        }
    }


    /**
     * 启动远程游戏
     */
    private void startCloudGameGame(Activity context) {
        // Receives the activity from activityInit; REMOTE_START is tracked before the cloud
        // activity starts.
        if (context == null) throw new RuntimeException("Context is empty");
        log("\u542f\u52a8\u4e91\u6e38\u620f");
        callEventTrack(CloudGameEvent.REMOTE_START, null);
        context.startActivity(new Intent(context, CloudGameActivity.class));
    }


    /**
     * 统计接口流程
     */
    private void callEventTrack(CloudGameEvent cloudEvent, HashMap<String, String> extData) {
        // Events are dropped when the event or the stored callback is null; extData may be null.
        if (cloudEvent == null) {
            return;
        }
        if (getCloudGameCallback() == null) {
            return;
        }
        log("callEventTrack\uff1a" + cloudEvent);
        getCloudGameCallback().eventTrack(cloudEvent.getPid(), cloudEvent.getCid(), cloudEvent.getName(), extData);
    }

    public MicroCloudGameManager.ICloudGameCallback getCloudGameCallback() {
        return mCloudGameCallback;
    }


    @Override
    public void cmCloudSendToLocal(Context context, CloudMessage message) {
        log("call cmCloudSendToLocal()" + message);
        if (message == null) return;
        log("call cmCloudSendToLocal()2\uff1a" + isCloud(context));
        // Messages go out only when this process runs inside the cloud; elsewhere the call just
        // logs.
        if (isCloud(context)) {
            // The wire text is cmd:data from toString, the same form the initMessaging listener
            // parses; the result callback only logs.
            MicroManager.sendMessage(message.toString(), (bSuccess, mid) -> {
                log(String.format("\u6d88\u606f %s \u53d1\u9001\u7ed3\u679c= %s\uff0cmid= %s", message, bSuccess, mid));
            });
        }
    }

    @Override
    public void cmLocalSendToCloud(Context context, CloudMessage message) {
        log("call cmLocalSendToCloud()" + message);
        // The mirror of cmCloudSendToLocal: it sends only in micro-cloud mode, meaning outside the
        // cloud and without a local game package.
        if (isMicroCloud(context)) {
            MicroManager.sendMessage(message.toString(), (bSuccess, mid) -> {
                log(String.format("\u6d88\u606f %s \u53d1\u9001\u7ed3\u679c= %s\uff0cmid= %s", message, bSuccess, mid));
            });
        }
    }

    /**
     * 设置游戏 Activity
     */
    @Override
    public void setGameActivity(Activity context) {
        this.gameActivity = context;
    }

    @Override
    public Context getGameActivity() {
        return gameActivity;
    }

    /**
     * Created only in activityInit when support is on, so it may still be null at destroy.
     */
    private MicroMessenger mMicroMessenger;

    @Override
    public void destroy() {
        if (mMicroMessenger != null) {
            mMicroMessenger.release();
        }
        // Called even if activityInit never set up messaging.
        MicroManager.releaseMessaging();
    }

    @Override
    public boolean isCloud(Context context) {
        if (context == null) {
            return false;
        }
        boolean isCloud = false;
        try {
            // Any exception from the check is printed and treated as not running in the cloud.
            isCloud = YiKeManager.isRunningCloud(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCloud;
    }

    @Override
    public boolean isMicroCloud(Context context) {
        if (context == null) {
            return false;
        }
        // True only when the process is not in the cloud and the local game is not ready; a null
        // context gives false.
        boolean isMicroCloud;
        //非云端并且无本地游戏包，才表示是微端云游戏模式
        if (!isCloud(context)
                && !MicroManager.isLocalGameReady(context)
        ) {
            isMicroCloud = true;
        } else {
            isMicroCloud = false;
        }
        return isMicroCloud;
    }

    @Override
    public boolean isMicroLocal(Context context) {
        // Always false, so local mode is never reported through this method.
        return false;
    }

    private void log(String msg) {
        Log.i(LOG_TAG, msg);
    }


    private void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }

    private void logE(String msg) {
        Log.e(LOG_TAG, msg);
    }

}
