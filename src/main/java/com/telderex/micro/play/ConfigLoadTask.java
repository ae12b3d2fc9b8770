/*
 * Loads the SDK cloud config in the background and, once it arrives, either launches the game or
 * reports a failure status. loadData fetches the remote JSON and accepts it only when ret.code is
 * 0 and body.sdk_config is present; otherwise it falls back to an embedded default, then converts
 * the JSON to CloudConfig with Gson. onResult stores the config on the session, checks the
 * device's running limits and calls doLaunch. doLaunch turns the launch Bundle into a GameApk and
 * orientation, configures and prepares the player, then starts resource download, install
 * detection and weak-network setup.
 */
package com.telderex.micro.play;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draletro.play.api.GameType;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.telderex.entity.CloudConfig;
import com.telderex.entity.GameApk;
import com.telderex.entity.WeakNetCondition;
import com.telderex.micro.apkinstall.ApkInstallDetector;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.BackgroundTask;
import com.telderex.micro.util.HttpClient;
import com.telderex.micro.util.YikeLog;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config Load Task responsible for loading cloud config and launching game
 */
public class ConfigLoadTask extends BackgroundTask {

    /**
     * Remote config address; null or empty selects the built-in endpoint in loadData.
     */
    private final String configUrl;
    /**
     * Carries the play session, package name and Bundle that onResult hands to doLaunch once the
     * config is ready.
     */
    private final LaunchParams launchRequest;

    private final GameSession session;

    public ConfigLoadTask(GameSession session, String configUrl, LaunchParams launchRequest) {
        this.session = session;
        this.configUrl = configUrl;
        this.launchRequest = launchRequest;
    }

    @Override
    public Object loadData() {
        String urlStr;
        // A null or empty configUrl falls back to a fixed default endpoint, so urlStr is non-empty
        // from here on.
        if (TextUtils.isEmpty(configUrl)) {
            urlStr = "https://api-cfg.config-host.example:18116/v1/config/groove/33/yikesdk_config-default";
        } else {
            urlStr = configUrl;
        }

        YikeLog.debug("DataSourceRepository", "loadCloudConfig, finally url:" + urlStr);
        JSONObject configJson = null;

        boolean bInvalidParam = (TextUtils.isEmpty(urlStr));
        if (!bInvalidParam){
            // Returns the response text directly; an empty or null result leaves configJson null
            // and leads to the embedded default.
            String result = HttpClient.fetchString(urlStr);
            if (!TextUtils.isEmpty(result)){
                try {
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject ret = resultJson.optJSONObject("ret");
                    // A missing code reads as -1, so only an explicit code of 0 is accepted; for
                    // example, a ret object with code 3 is rejected and the default config is
                    // used.
                    if (ret != null && 0 == ret.optInt("code", -1)) {
                        JSONObject body = resultJson.optJSONObject("body");
                        if (body != null) {
                            // opt returns null for a missing sdk_config, and Class.cast passes
                            // null through, which leaves configJson null for the fallback below.
                            configJson = JSONObject.class.cast(body.opt("sdk_config"));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is printed and swallowed; configJson stays null, so the
                    // default config takes over.
                    e.printStackTrace();
                }
            }
        }

        // Reached when the request, the ret code check or the body lookup produced nothing. The
        // embedded default supplies download strategies, running limits, stream parameters and a
        // weak-net block.
        if (configJson == null) {
            YikeLog.debug("DataSourceRepository", "use the default sdk config");
            String defaultConfig = "{\n" +
                    "    \"DownloadInfo\":{\n" +
                    "        \"downloadConfig\":{\n" +
                    "            \"autoDownload\":{\n" +
                    "                \"type\":1,\n" +
                    "                \"waitSec\":30\n" +
                    "            },\n" +
                    "            \"strategy\":[\n" +
                    "                {\n" +
                    "                    \"id\":1,\n" +
                    "                    \"label\":\"固定速率\",\n" +
                    "                    \"speed\":1\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"c1\":800,\n" +
                    "                    \"factor1\":1.4,\n" +
                    "                    \"factor2\":1.9,\n" +
                    "                    \"factor3\":3,\n" +
                    "                    \"id\":2,\n" +
                    "                    \"initSpeed\":2000,\n" +
                    "                    \"label\":\"优先画质\",\n" +
                    "                    \"minSpeed\":2000,\n" +
                    "                    \"minVideoQualitys\":{\n" +
                    "                        \"FPS\":60,\n" +
                    "                        \"resolution\":3,\n" +
                    "                        \"videoLevel\":2\n" +
                    "                    },\n" +
                    "                    \"p1\":0.8\n" +
                    "                }\n" +
                    "            ],\n" +
                    "            \"strategyID\":2\n" +
                    "        },\n" +
                    "        \"downloadLimit\":{\n" +
                    "            \"blackList\":true,\n" +
                    "            \"netType\":1,\n" +
                    "            \"storageMB\":1024\n" +
                    "        }\n" +
                    "    },\n" +
                    "    \"RunningLimit\":{\n" +
                    "        \"DeviceBlackList\":[\n" +
                    "            \"XXXABC\",\n" +
                    "            \"YYYDEF\"\n" +
                    "        ],\n" +
                    "        \"MemoryLimit\":800\n" +
                    "    },\n" +
                    "    \"StreamParams\":{\n" +
                    "        \"AVC\":1,\n" +
                    "        \"FPS\":60,\n" +
                    "        \"cutout\":0,\n" +
                    "        \"orientation\":1,\n" +
                    "        \"resolution\":3,\n" +
                    "        \"stream\":1,\n" +
                    "        \"videoLevel\":2\n" +
                    "    },\n" +
                    "    \"WeakNetCondition\":{\n" +
                    "        \"Enable\":false,\n" +
                    "        \"MinFps\":40,\n" +
                    "        \"RTTDurationMs\":4000,\n" +
                    "        \"RTTMax\":120,\n" +
                    "        \"fpsDurationMs\":1000,\n" +
                    "        \"rule\":\"OR\"\n" +
                    "    }\n" +
                    "}";
            // If this parse failed, configJson would stay null and loadData would return null,
            // which onResult reports as a config failure.
            try {
                configJson = new JSONObject(defaultConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CloudConfig cloudConfig = null;
        if (configJson != null) {
            YikeLog.debug("DataSourceRepository", "loadCloudConfig configJson = " + configJson);
            // The JSON is round-tripped through a string because Gson reads text, not org.json
            // objects; CloudConfigTypeToken supplies the target type.
            Gson gson = new Gson();
            cloudConfig = gson.fromJson(configJson.toString(), new CloudConfigTypeToken().getType());
        }

        // Null only when neither the remote JSON nor the default JSON produced an object.
        return cloudConfig;
    }

    @Override
    public void onResult(Object data) {
        // Expects the CloudConfig, or null, produced by loadData.
        CloudConfig cloudConfig = (CloudConfig) data;
        YikeLog.debug("DataSourceRepository", "LoadCloudConfig onResult:" + (cloudConfig != null ? cloudConfig.toString() : "NULL"));

        // Assigned before the null check, so a failed load also clears any config left on this
        // session.
        session.cloudConfig = cloudConfig;

        if (cloudConfig != null) {
            //check hardware available
            if (SystemUtils.isHardwareAvailAble(((GameSession) launchRequest.session.gameInfoSource).cloudConfig.getRunningLimit())) {
                doLaunch(launchRequest.session, launchRequest.packageName, launchRequest.params);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("message", "设备性能不足");
                launchRequest.session.callbackHelper.dispatchStatus(2588, 0, true, bundle);
            }
        } else {
            // No config at all, remote or default, ends with status 2589 and no launch.
            Bundle bundle = new Bundle();
            bundle.putString("message", "无法获取配置信息");
            launchRequest.session.callbackHelper.dispatchStatus(2589, 0, true, bundle);
        }
    }


    /**
     * Static, so it depends only on its arguments. launchParams may be null; then the GameApk,
     * orientation and input-method steps are skipped, and both pass-through config fields are sent
     * empty. The order matters: player setup and prepare come first, then download, install
     * detection and weak-net setup.
     */
    static void doLaunch(PlaySession playSession, String pkgName, Bundle launchParams){
        String strGameName, strGameOrientation, strGamePackageName, strUrl, strMd5;
        // The event and timestamp are recorded before any other work, so every call counts as a
        // start even if preparation later fails.
        EventTrack.event("game_start");
        playSession.createTime = System.currentTimeMillis();
        if (launchParams != null) {
            // Missing keys read as empty strings, never null.
            strGameName = launchParams.getString("gameName", "");
            strGameOrientation = launchParams.getString("gameOrientation", "");
            strGamePackageName = launchParams.getString("gamePackageName", "");
            strUrl = launchParams.getString("gameApkUrl", "");
            strMd5 = launchParams.getString("gameApkMd5", "");
            ArrayList<Bundle> GAME_MAIN_RES_LIST = launchParams.getParcelableArrayList("GAME_MAIN_RES_LIST");
            List<GameApk.MainRes> mainResList = new ArrayList<GameApk.MainRes>();
            if (GAME_MAIN_RES_LIST != null) {
                String GAME_MAIN_RES_URL;
                String GAME_MAIN_RES_MD5;
                long GAME_MAIN_RES_FILE_SIZE;
                int GAME_MAIN_RES_FILE_CODE;
                // Each bundle becomes one MainRes. A missing URL or MD5 becomes an empty string,
                // and a missing size or code becomes 0, which are Bundle's defaults.
                for (Bundle b : GAME_MAIN_RES_LIST) {
                    GAME_MAIN_RES_URL = b.getString("game_main_res_url", "");
                    GAME_MAIN_RES_MD5 = b.getString("game_main_res_md5", "");
                    GAME_MAIN_RES_FILE_SIZE = b.getLong("game_main_res_size");
                    GAME_MAIN_RES_FILE_CODE = b.getInt("game_main_res_code");
                    mainResList.add(new GameApk.MainRes(GAME_MAIN_RES_MD5, GAME_MAIN_RES_FILE_SIZE, GAME_MAIN_RES_URL, GAME_MAIN_RES_FILE_CODE));
                }
            }
            ArrayList<Bundle> game_patch_res_list = launchParams.getParcelableArrayList("game_patch_res_list");
            List<GameApk.PatchRes> patchResList = new ArrayList<GameApk.PatchRes>();
            if (game_patch_res_list != null) {
                boolean enableMultiThread;
                boolean isPre;
                String describe;
                int operation;
                String url;
                // Each bundle becomes one PatchRes. Missing text becomes an empty string, a
                // missing operation becomes 0, and missing flags become false.
                for (Bundle p : game_patch_res_list) {
                    describe = p.getString("game_patch_res_describe", "");
                    operation = p.getInt("game_patch_res_operation");
                    url = p.getString("game_patch_res_url", "");
                    enableMultiThread = p.getBoolean("game_patch_res_enable_multi_thread", false);
                    isPre = p.getBoolean("game_patch_res_is_pre", false);
                    patchResList.add(new GameApk.PatchRes(describe, operation, url, enableMultiThread, isPre));
                }
            }
            // A fresh GameApk is built on each launch that has params and replaces any earlier one
            // on the GameSession. Its lists stay empty when no resource bundles were given.
            GameApk.ApkRes apkRes = new GameApk.ApkRes();
            apkRes.setUrl(strUrl);
            apkRes.setMd5(strMd5);
            apkRes.setPackageName(strGamePackageName);
            GameApk gameApk = new GameApk();
            gameApk.setApkRes(apkRes);
            gameApk.setMainResList(mainResList);
            gameApk.setPatchResList(patchResList);
            ((GameSession) playSession.gameInfoSource).gameApk = gameApk;

            // Only landscape or portrait, in any letter case, changes the orientation; any other
            // value, including empty, keeps what playSession already held.
            if ("landscape".equalsIgnoreCase(strGameOrientation)) {
                playSession.orientation = PlayOrientation.LANDSCAPE;
            } else if ("portrait".equalsIgnoreCase(strGameOrientation)) {
                playSession.orientation = PlayOrientation.PORTRAIT;
            }
            playSession.showInputMethod = launchParams.getBoolean("nativeIme", false);   // 原生输入法开关，默认关闭
        }

        // These are queued on the main-thread executor rather than run inline, so they run later
        // and the configuration below does not wait for them.
        AppExecutors2.getMainThreadExecutor().execute(new PresenterReleaseTask(playSession));
        AppExecutors2.getMainThreadExecutor().execute(new PresenterStopTask(playSession));

        // Without a player, the configuration and prepare steps are skipped, but download, install
        // detection and weak-net setup below still run.
        if (playSession.lightPlay != null) {
            // One inner-class instance bound to playSession serves as every listener registered
            // below.
            PlaySession.PlayCallbacks callbacks = playSession.new PlayCallbacks();

            // With no cloud config, every PlayParams field stays null or 0, so each guarded setter
            // below is skipped.
            PlayParams playParams = ((GameSession) playSession.gameInfoSource).getPlayParams();
            //set extra params
            PlayQualityLevel resolution = playParams.quality;
            if (resolution != null) {
                playSession.lightPlay.setQuality(resolution);
            }
            if (playParams.frameRate != null) {
                playSession.lightPlay.setFrameRate(playParams.frameRate);
            }
            if (playParams.bitRate != null) {
                playSession.lightPlay.setBitRateEnum(playParams.bitRate);
            }
            // avcMode 为 2 时强制使用 H265
            if (playParams.avcMode == 2) {
                playSession.lightPlay.forceH265(true);
            }
            int streamProtocol = playParams.streamProtocol;
            // Zero keeps the player's default protocol.
            if (streamProtocol != 0) {
                playSession.lightPlay.setStreamProtocol(streamProtocol);
            }
            PlayOrientation orientation = playParams.orientation;
            if (orientation != null) {
                playSession.lightPlay.setOrientation(orientation);
            }

            playSession.lightPlay.setFullScreenMode(true);
            //设置SDK输入法
            playSession.lightPlay.setGameType(2);
            // Both follow the nativeIme launch flag read earlier, which is false when the key is
            // absent; when launchParams was null, showInputMethod keeps its prior value.
            playSession.lightPlay.enableNativeIME(playSession.showInputMethod);
            playSession.lightPlay.useSDKInputUi(playSession.showInputMethod);
            playSession.lightPlay.enableAutoRequestPermission(true);
            // This runs after the cloud-config orientation above, so an orientation taken from
            // launchParams is the last one set.
            if (playSession.orientation != null) {
                playSession.lightPlay.setOrientation(playSession.orientation);
            }
            // The config value only acts as a switch: the height passed comes from the
            // cutoutHeight property, with 0 as the first argument.
            if (playParams.cutoutSize > 0) {
                playSession.lightPlay.setCutoutSize(0, YiKeProperties.getInt("cutoutHeight"));
            }

            //set error and status listener
            playSession.lightPlay.setOnErrorListener(callbacks);
            playSession.lightPlay.setOnStatusListener(callbacks);
            playSession.lightPlay.setOnStatusExListener(callbacks);
            playSession.lightPlay.setOnPreparedListener(callbacks);

            playSession.lightPlay.setOnPermissionCallback(callbacks);

            // Runs only when lightPlay is non-null; a null launchParams leaves both values null.
            String configPath = launchParams != null ? launchParams.getString("configPath") : null;
            String configContent = launchParams != null ? launchParams.getString("configContent") : null;
            // Caps the pass-through fields; for example, a 300-character path keeps its first 200
            // characters and a 3000-character content keeps its first 2500.
            if (configPath != null && configPath.length() > 200) {
                configPath = configPath.substring(0, 200);
            }
            if (configContent != null && configContent.length() > 2500) {
                configContent = configContent.substring(0, 2500);
            }
            // Null or empty values are sent as empty strings, so both keys are always present in
            // the JSON.
            JSONObject passThrough = new JSONObject();
            try {
                passThrough.put("config_path", TextUtils.isEmpty(configPath) ? "" : configPath);
                passThrough.put("config_content", TextUtils.isEmpty(configContent) ? "" : configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            playSession.lightPlay.setGameParams(GameType.PASS_THROUGH, passThrough.toString());

            // Developer overrides come from shared preferences; when set, debug_area and
            // debug_vmid must be decimal integers, since parseInt reads them.
            String debug_area = SharedPrefs.get("debug_area");
            String debug_vmid = SharedPrefs.get("debug_vmid");
            boolean debugMode = SharedPrefs.getBoolean("debug_mode");
            if (!TextUtils.isEmpty(debug_area)) {
                playSession.lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2002", Integer.parseInt(debug_area), null, null, null);
            }
            if (!TextUtils.isEmpty(debug_vmid)) {
                playSession.lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2001", Integer.parseInt(debug_vmid), null, null, null);
            }
            // Unlike the two calls above, the debug mode flag is sent on every launch, true or
            // false.
            playSession.lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF3002", debugMode, null, null, null);
            //SDK 设置游戏包名与启动参数
            try {
                // Failures are printed and swallowed, so the download, install and weak-net steps
                // still run.
                playSession.lightPlay.prepareForParams(pkgName, launchParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checking runtime resources
        // launchParams 中带有 "autoDownload" 且为 false 时不自动下载，否则自动下载相关资源
        if (playSession.downloader != null) {
            // Download starts only when both a downloader and a cloud config exist; the GameApk
            // passed may be null if no launch with params has set one.
            CloudConfig cloudConfig = ((GameSession) playSession.gameInfoSource).cloudConfig;
            if (null != cloudConfig) {
                // Only an explicit false turns auto download off; a missing key or null
                // launchParams means it stays on.
                boolean noAutoDownload = launchParams != null && launchParams.containsKey("autoDownload") && !launchParams.getBoolean("autoDownload");
                // For example, autoDownload=false gives noAutoDownload true, while
                // autoDownload=true or an absent key gives false.
                playSession.downloader.startDownload(((GameSession) playSession.gameInfoSource).getGameApk(), cloudConfig, noAutoDownload);
            }
        }
        //check package install
        ApkInstallDetector installDetector = playSession.packageChecker;
        // Detection runs whenever a detector is attached, independent of the player and the
        // downloader.
        if (installDetector != null) {
            installDetector.startDetection(playSession.getGamePackageName());
        }

        WeakNetDetector runTimeConfig = playSession.runtimeConfig;
        if (runTimeConfig != null) {
            GameSession gameInfo = (GameSession) playSession.gameInfoSource;
            WeakNetCondition condition;
            // The fallback below is used when there is no cloud config or the config has no
            // condition. It is enabled, with a minimum of 20 fps over 3000 ms and a maximum RTT of
            // 120 over 10000 ms, combined by OR, which differs from the disabled block in the
            // embedded default JSON.
            if (gameInfo.cloudConfig != null && gameInfo.cloudConfig.getWeakNetCondition() != null) {
                condition = gameInfo.cloudConfig.getWeakNetCondition();
            } else {
                condition = new WeakNetCondition();
                condition.setEnable(true);
                condition.setMinFps(20);
                condition.setFpsDurationMs(3000);
                condition.setRTTMax(120);
                condition.setRTTDurationMs(10000);
                condition.setRule("OR");
            }

            YikeLog.debug("WeakNetDetector", "setWeakNetCondition: " + condition.toString());
            // Stored directly on the detector's field; nothing else is triggered here.
            runTimeConfig.condition = condition;
        }

    }

}
