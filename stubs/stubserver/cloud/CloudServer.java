// Stand-in for the cloud-play servers (config, union, queue, ACC, LS, stream, CDN, reports): not the real servers, a plain loopback replacement so the cloud game's jobs run.
package stubserver.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every host the cloud-play code names maps to 127.0.0.1 (stubs/server/hosts); this server listens
 * on the ports its URLs give, https with the build-time key. The hosts of the second hop come
 * from the config it serves itself: the union, queue, access (ACC websocket) and report host is
 * {@link #UNION_HOST}, the stream server (LS) {@link #LS_HOST}, the downloads {@link #CDN_HOST}.
 * It keeps the registered apps, sessions, queues and the stream's control input in memory and
 * answers each request from them. Start it from a test with {@link #start()} / {@link #stop()},
 * or beside the app with main.
 */
public final class CloudServer {

    public static final String UNION_HOST = "cloud-union.example";
    public static final String LS_HOST = "cloud-ls.example";
    public static final String CDN_HOST = "cloud-cdn.example";
    /** Ports named by the code's own URLs. */
    static final int CONFIG_PORT = 18116, REPORT_PORT = 18114, CLOUD_CONFIG_PORT = 18147, SPEED_PORT = 18108, DIAL_PORT = 18088,
            USER_REPORT_PORT = 19093;
    /** Ports of the hosts this server hands out. */
    static final int UNION_PORT = 18150, CDN_PORT = 18152;
    /** LS https and stream websocket ports: CoreDataStore.getStreamPort() / getTertiaryPort() at device index 0. */
    static final int LS_PORT = 15, LS_STREAM_PORT = 26;

    /** Union apply codes the engine knows (ReportCode): another game running, wait in the union queue. */
    static final int CODE_OTHER_GAME_RUNNING = 10423, CODE_UNION_QUEUE = 10425;

    static final SecureRandom RANDOM = new SecureRandom();
    private static Wire wire;
    static final Map<String, String> settings = new HashMap<>();
    /** accessKey → {appId, bizId, secret, gid}. */
    static final Map<String, String[]> apps = new LinkedHashMap<>();
    static final Map<String, Session> sessionsByToken = new HashMap<>();
    static final Map<String, Session> sessionsByFlow = new LinkedHashMap<>();
    static final Map<String, Queue> queues = new HashMap<>();
    private static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    static final List<Input> input = Collections.synchronizedList(new ArrayList<Input>());
    static final List<String> released = Collections.synchronizedList(new ArrayList<String>());
    /** The cloud's uuid of each user (app_user_id, else dev_id): the same on every apply. */
    private static final Map<String, Long> uuids = new HashMap<>();
    /** Version code of the app whose game this server serves (its manifest's), unless apk.version is set. */
    private static int appVersion = 1;
    private static final Map<String, byte[]> files = new HashMap<>();

    /** One area session: from union apply to release. */
    static final class Session {
        long uuid;
        String flowId, token, devId, user, queueSessionId;
        int gid, roomId, areaType;
        boolean released, starting, allocated, launched, cancelled;
        int queueLeft, codec;
        Wire.Ws acc, control;
        final List<Wire.Ws> streams = new ArrayList<>();
        H264 video;
        int framesSent;
        long lastInput = System.currentTimeMillis();
        int heartbeatTimeout, inactiveAlert, inactiveTimeout;
        boolean alerted;
        final Map<Long, Integer> vPads = new LinkedHashMap<>();
        String aSession, vSession, cSession;
        /** The base info the host last sent (/updateBaseInfo), and the files it put (/putFile) by name. */
        org.json.JSONObject baseInfo;
        final Map<String, byte[]> putFiles = new HashMap<>();
    }

    /** One waiter in the union queue. */
    static final class Queue {
        String sessionId, flowId;
        long uuid;
        int rank, total;
    }

    /** One packet the stream's control socket received: its frame type, the payload's first int (the kind) and the payload. */
    public static final class Input {
        public final int type;
        public final int kind;
        public final byte[] payload;
        public final long time = System.currentTimeMillis();

        Input(int type, int kind, byte[] payload) {
            this.type = type;
            this.kind = kind;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return String.format("Input{type=0x%04x, kind=0x%x, %d bytes}", type, kind, payload.length);
        }
    }

    private CloudServer() {
    }

    // ---------------------------------------------------------------- start / stop

    public static synchronized void start() throws Exception {
        if (wire != null) {
            return;
        }
        loadApps();
        Wire w = new Wire();
        Wire.Handler handler = new Wire.Handler() {
            @Override
            public Wire.Response http(Wire.Request request) throws Exception {
                requestLog.add(request.toString());
                return route(request);
            }

            @Override
            public Wire.Endpoint websocket(Wire.Request request) {
                requestLog.add("WS " + request);
                if (request.port == UNION_PORT && "/v1/endpoint".equals(request.path)) {
                    return new Acc();
                }
                if (request.port == LS_STREAM_PORT) {
                    return Ls.stream(request.path);
                }
                return null;
            }
        };
        try {
            w.listen(CONFIG_PORT, true, handler);
            w.listen(REPORT_PORT, true, handler);
            w.listen(CDN_PORT, true, handler);
            w.listen(LS_PORT, true, handler);
            w.listen(LS_STREAM_PORT, true, handler);
            w.listen(CLOUD_CONFIG_PORT, true, handler);
            w.listen(UNION_PORT, false, handler);
            w.listen(DIAL_PORT, false, handler);
            w.listen(SPEED_PORT, false, handler);
            w.listen(USER_REPORT_PORT, true, handler);
        } catch (Exception e) {
            w.close();
            throw e;
        }
        wire = w;
    }

    public static synchronized void stop() {
        if (wire != null) {
            wire.close();
            wire = null;
        }
        synchronized (CloudServer.class) {
            for (Session session : sessionsByFlow.values()) {
                session.released = true;
            }
            settings.clear();
            apps.clear();
            sessionsByToken.clear();
            sessionsByFlow.clear();
            queues.clear();
            files.clear();
            uuids.clear();
        }
        requestLog.clear();
        input.clear();
        released.clear();
    }

    /** Runs beside the app: arguments are settings (key=value), e.g. queue.acc=3. */
    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                set(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        start();
        System.out.println("cloud stand-in on 127.0.0.1, ports " + CONFIG_PORT + "," + REPORT_PORT + "," + CLOUD_CONFIG_PORT + ","
                + UNION_PORT + "," + CDN_PORT + "," + LS_PORT + "," + LS_STREAM_PORT + "; settings " + settings);
        Thread.currentThread().join();
    }

    /**
     * The apps this server knows: the one the app's own assets/config_sdk.properties names (as the
     * real servers would have it registered), plus any a test registers.
     */
    private static void loadApps() {
        // The released app's version: the resources this server lists are built for it.
        File manifest = new File("src/main/AndroidManifest.xml");
        if (manifest.exists()) {
            try {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("android:versionCode=\"(\\d+)\"")
                        .matcher(new String(java.nio.file.Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
                if (m.find()) {
                    appVersion = Integer.parseInt(m.group(1));
                }
            } catch (Exception e) {
                // keep the default
            }
        }
        File file = new File("src/main/assets/config_sdk.properties");
        if (!file.exists()) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (Exception e) {
            return;
        }
        String key = p.getProperty("CLOUD_ACCESS_KEY", "");
        if (!key.isEmpty() && !apps.containsKey(key)) {
            register(p.getProperty("CLOUD_APP_ID", ""), p.getProperty("CLOUD_BIZ_ID", ""), key,
                    p.getProperty("CLOUD_SECRET", ""), p.getProperty("CLOUD_GID", "0"));
        }
    }

    // ---------------------------------------------------------------- what a test (or main) may set or read

    /**
     * Settings: queue.acc (queue steps after a launch, default 1), queue.union (rank in the union
     * queue, default 0: none), auth=true (the engine asks the auth URL), apk.size (bytes, default
     * 262144), apk.version (the version the game files are for, default the app manifest's),
     * upgrade.versionCode / upgrade.force, redirect.url, fab.menu (the float menu items that are on),
     * stream.option (the stream's option in the allocation, default 0; 2 is a mobile game, played by touch),
     * weaknet.minfps (the cloud config's weak-network frame rate; default 0: the rule is off),
     * sdk.weaknet.minfps (the sdk config's weak-network frame rate; default 0: the rule is off),
     * download.auto=false (the sdk config turns the game's automatic background download off),
     * patch.files (comma-separated res_silent/... files: the game's patch list, operation 1001, names them with
     * their MD5 and size; default none: no patches), patch.empty (one of them, which comes empty the first
     * time it is asked for),
     * idle.alert (seconds without user input before a session's inactive alert; default 0: none),
     * native.ime=true (the game's input box is typed in with the phone's own keyboard),
     * maintenance=true (the union is down for maintenance: applies answer 503).
     */
    public static synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    static synchronized String setting(String key, String fallback) {
        String value = settings.get(key);
        return value == null ? fallback : value;
    }

    static int intSetting(String key, int fallback) {
        try {
            return Integer.parseInt(setting(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Registers an app (as its owner would in the real console). */
    public static synchronized void register(String appId, String bizId, String accessKey, String secret, String gid) {
        apps.put(accessKey, new String[]{appId, bizId, secret, gid});
    }

    /** "METHOD url" of every http request, "WS url" of every websocket, "ACC cmd N" of every ACC frame. */
    public static List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    static void log(String line) {
        requestLog.add(line);
    }

    /** Everything the stream's control socket received, oldest first. */
    public static List<Input> controlInput() {
        synchronized (input) {
            return new ArrayList<>(input);
        }
    }

    /** Flow ids released through the union (the end of a session). */
    public static List<String> releasedFlows() {
        synchronized (released) {
            return new ArrayList<>(released);
        }
    }

    /** Video frames sent to the player so far, over all sessions. */
    public static synchronized int framesSent() {
        int n = 0;
        for (Session session : sessionsByFlow.values()) {
            n += session.framesSent;
        }
        return n;
    }

    /** {width, height} of the stream now sent to the live session, or null. */
    public static synchronized int[] videoSize() {
        Session session = live();
        return session == null || session.video == null ? null : new int[]{session.video.width, session.video.height};
    }

    /** The balance push (command 29): seconds of play left; 0 or less ends the stream. */
    public static void pushBalance(int seconds) {
        Session session = live();
        if (session != null) {
            Acc.pushBalance(session, seconds);
        }
    }

    /** The server kicks the live session off (another device took the account): close code 4003. */
    public static void kickOff() {
        Session session = live();
        if (session != null && session.acc != null) {
            session.acc.close(4003, "kick off");
        }
    }

    /** A server notice (command 15) to the live session, e.g. code 7: enter the game again. */
    public static void notice(int code, String detail) {
        Session session = live();
        if (session != null) {
            Acc.pushNotice(session, code, detail);
        }
    }

    /**
     * The codec switch push (command 59) to codec (0 H.264, 1 H.265): a switch to H.264 restarts
     * the stream with a key frame; this stand-in cannot encode H.265, so that switch is pushed as failed.
     */
    public static void switchCodec(int codec) {
        Session session = live();
        if (session != null) {
            Acc.switchCodec(session, codec);
        }
    }

    /** The game on the cloud sends the host a message (game data, event 49 on the control socket). */
    public static void sendGameMessage(String payload) {
        Session session = live();
        if (session != null) {
            Ls.gameMessage(session, payload);
        }
    }

    /** The base info the live session's host last sent to the LS, or null. */
    public static synchronized String baseInfo() {
        Session session = live();
        return session == null || session.baseInfo == null ? null : session.baseInfo.toString();
    }

    /** The file the live session's host put (uploaded) under that name, or null. */
    public static synchronized byte[] putFile(String name) {
        Session session = live();
        return session == null ? null : session.putFiles.get(name);
    }

    /**
     * The game asks the host for a file task on the control socket (event 53): mode 2 downloads the
     * game's file of that name to the device, mode 3 uploads one of the device's pictures.
     */
    public static void requestFileTask(int mode, String fileName) {
        Session session = live();
        if (session != null) {
            Ls.fileTask(session, mode, fileName);
        }
    }

    /** The game on the cloud turns its screen: direction 0/2 landscape, 1/3 portrait (control signal 38). */
    public static void rotate(int direction) {
        Session session = live();
        if (session != null) {
            Ls.rotate(session, direction);
        }
    }

    /** The game on the cloud asks for its input box, holding the text (control signal 32). */
    public static void askInput(String text) {
        Session session = live();
        if (session != null) {
            Ls.askInput(session, text);
        }
    }

    /** The stream's sockets drop (a network break) while the game goes on: the player must reconnect. */
    public static void dropStream() {
        Session session = live();
        if (session != null) {
            for (Wire.Ws ws : new ArrayList<>(session.streams)) {
                ws.close(1001, "network break");
            }
        }
    }

    /** The newest session that is not released. */
    static synchronized Session live() {
        Session last = null;
        for (Session session : sessionsByFlow.values()) {
            if (!session.released) {
                last = session;
            }
        }
        return last;
    }

    // ---------------------------------------------------------------- routes

    private static Wire.Response route(Wire.Request r) throws Exception {
        String path = r.path;
        switch (r.port) {
            case CONFIG_PORT:
                return microConfig(r);
            case CLOUD_CONFIG_PORT:
                return path.startsWith("/v1/config/groove/") ? Wire.Response.json(cloudConfig()) : Wire.Response.status(404);
            case REPORT_PORT:
            case USER_REPORT_PORT:
                return Wire.Response.json(ok());
            case CDN_PORT:
                return download(r);
            case LS_PORT:
            case LS_STREAM_PORT:    // the LS is also the session's file server (getFile / putFile)
                return Ls.http(r);
            case SPEED_PORT:
                return Wire.Response.json(new JSONObject().put("ret", new JSONObject().put("code", 0))
                        .put("speed_test", new JSONObject().put("urls", new JSONArray().put(cdn("/res/speed.bin"))).put("point", UNION_HOST)));
            default:
                break;
        }
        if (path.endsWith("/union/apply")) {
            return unionApply(r);
        } else if (path.endsWith("/union/release")) {
            return unionRelease(r);
        } else if (path.equals("/v1/uqueue/get_rank_info")) {
            return queueRank(r);
        } else if (path.equals("/v1/auth")) {
            return auth(r);
        } else if (path.startsWith("/v1/report/") || path.equals("/v1/speed/dialpoints")) {
            return Wire.Response.json(ok());
        }
        return Wire.Response.status(404);
    }

    static JSONObject ok() throws Exception {
        return ret(0, "ok");
    }

    static JSONObject ret(int code, String msg) throws Exception {
        return new JSONObject().put("ret", new JSONObject().put("code", code).put("msg", msg));
    }

    static String cdn(String path) {
        return "https://" + CDN_HOST + ":" + CDN_PORT + path;
    }

    // ---------------------------------------------------------------- micro client config

    private static Wire.Response microConfig(Wire.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String base = "https://" + r.header("host") + r.path.substring(0, r.path.lastIndexOf('/') + 1);
        String gid = firstApp()[3];
        if (name.startsWith("micro_app")) {
            return Wire.Response.json(new JSONObject().put("app_config", appConfig(base, gid)));
        } else if (name.startsWith("micro_feature")) {
            return Wire.Response.json(new JSONObject().put("feature_config", new JSONObject()
                    .put("color", "2F80ED")
                    .put("loadingImageUrl", cdn("/img/loading.png"))
                    .put("FAB", new JSONObject().put("showFAB", true).put("FAB_progress", true).put("FAB_URL", cdn("/img/fab.png"))
                            .put("menu", setting("fab.menu", null) != null ? fabMenu() : null))
                    .put("tipsType", new JSONObject().put("install", 1).put("playDownloaded", 1).put("joinDownTips", true))));
        } else if (name.startsWith("yikesdk_config")) {
            return Wire.Response.json(ok().put("body", new JSONObject().put("sdk_config", sdkConfig())));
        }
        return Wire.Response.status(404);
    }

    /** The float menu's settings when fab.menu is set: each item it names (comma-separated, e.g. restart,multiClient) is on. */
    private static JSONObject fabMenu() throws Exception {
        List<String> on = java.util.Arrays.asList(setting("fab.menu", "").split(","));
        JSONObject setting = new JSONObject();
        for (String item : new String[]{"netState", "qualitySelection", "onHook", "smallWindow", "downloadProgress", "restart", "multiClient"}) {
            setting.put(item, on.contains(item));
        }
        return new JSONObject().put("setting", setting);
    }

    private static JSONObject appConfig(String base, String gid) throws Exception {
        byte[] apk = file("/apk/" + gid + ".apk");
        byte[] res = file("/res/" + gid + ".zip");
        JSONObject config = new JSONObject()
                .put("gameApk", new JSONObject()
                        .put("ApkRes", new JSONObject().put("url", cdn("/apk/" + gid + ".apk")).put("md5", md5(apk))
                                .put("packageName", "com.stub.cloudgame" + gid))
                        .put("MainResList", new JSONArray().put(new JSONObject().put("resUrl", cdn("/res/" + gid + ".zip"))
                                .put("resMd5", md5(res)).put("resSize", res.length).put("resVersionCode", intSetting("apk.version", appVersion))))
                        .put("PatchResList", new JSONArray()))
                .put("gameOrientation", "landscape")
                .put("nativeIme", Boolean.parseBoolean(setting("native.ime", "false")))
                .put("showDownloadProgress", true)
                .put("configItems", new JSONArray().put(new JSONObject().put("userPattern", "default")
                        .put("sdkConfigUrl", base + "yikesdk_config").put("featureConfigUrl", base + "micro_feature_config").put("userGroup", 1)))
                .put("redirect", new JSONObject().put("enabled", settings.containsKey("redirect.url")).put("url", setting("redirect.url", "")))
                .put("upgradeInfo", new JSONObject().put("versionCode", intSetting("upgrade.versionCode", 0))
                        .put("force", Boolean.parseBoolean(setting("upgrade.force", "false"))).put("url", cdn("/apk/upgrade.apk")).put("extra", ""));
        if (setting("patch.files", null) != null) {
            config.getJSONObject("gameApk").put("PatchResList", new JSONArray().put(new JSONObject().put("describe", "res_silent")
                    .put("operation", 1001).put("url", cdn("/patch/" + gid + ".json")).put("enableMultiThread", true).put("isPre", false)));
        }
        return config;
    }

    private static JSONObject sdkConfig() throws Exception {
        return new JSONObject()
                .put("RunningLimit", new JSONObject().put("DeviceBlackList", new JSONArray()).put("MemoryLimit", 256))
                .put("DownloadInfo", new JSONObject()
                        .put("autoDownload", new JSONObject().put("type", Boolean.parseBoolean(setting("download.auto", "true")) ? 1 : 0).put("netType", 0).put("waitSec", 1).put("naturalMin", 0))
                        .put("downloadLimit", new JSONObject().put("RAM", 0).put("ROM", 0).put("DeviceBlackList", new JSONArray())))
                .put("StreamParams", new JSONObject().put("AVC", 1).put("FPS", 30).put("cutout", 0).put("orientation", 1)
                        .put("resolution", 1).put("stream", 3).put("videoLevel", 1))
                .put("DownloadStrategy", new JSONObject().put("strategyID", 1).put("nonWifiStrategyID", 1)
                        .put("strategy", new JSONArray().put(new JSONObject().put("id", 1).put("label", "fixed").put("speed", 1))))
                .put("WeakNetCondition", weakNetCondition());
    }

    /**
     * The sdk config's weak-network rule: off, unless sdk.weaknet.minfps is set (then a frame rate at or
     * below it, for one sample, twice over more than a second, is weak).
     */
    private static JSONObject weakNetCondition() throws Exception {
        int minFps = intSetting("sdk.weaknet.minfps", 0);
        JSONObject condition = new JSONObject().put("Enable", minFps > 0).put("MinFps", minFps > 0 ? minFps : 20).put("fpsDurationMs", 1000)
                .put("RTTMax", 200).put("RTTDurationMs", 4000).put("rule", "OR");
        return minFps > 0 ? condition.put("durationMs", 1000).put("frequency", 2) : condition;
    }

    private static synchronized String[] firstApp() {
        return apps.isEmpty() ? new String[]{"", "", "", "0"} : apps.values().iterator().next();
    }

    // ---------------------------------------------------------------- downloads (files this server makes)

    /** The game package, its resource archive and images, made once per name; Range requests resume. */
    private static Wire.Response download(Wire.Request r) throws Exception {
        byte[] data = file(r.path);
        if (data == null) {
            return Wire.Response.status(404);
        }
        String etag = "\"" + md5(data) + "\"";
        String range = r.header("range");
        if (range != null && range.toLowerCase().startsWith("bytes=")) {
            String[] span = range.substring(6).split("-", -1);
            long from = Long.parseLong(span[0].trim());
            if (from >= data.length) {
                return Wire.Response.status(416).header("Content-Range", "bytes */" + data.length);
            }
            if (from > 0) {
                byte[] rest = new byte[(int) (data.length - from)];
                System.arraycopy(data, (int) from, rest, 0, rest.length);
                return new Wire.Response(206, type(r.path), rest).header("ETag", etag)
                        .header("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
        }
        return new Wire.Response(200, type(r.path), data).header("ETag", etag).header("Accept-Ranges", "bytes");
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    static synchronized byte[] file(String path) throws Exception {
        byte[] data = files.get(path);
        if (data != null) {
            return data;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/apk/") && name.endsWith(".apk")) {
            String id = name.substring(0, name.length() - 4);
            Random random = new Random(id.hashCode());
            byte[] dex = new byte[Math.max(1024, intSetting("apk.size", 262144) - 1024)];
            random.nextBytes(dex);
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("AndroidManifest.xml", ("<manifest package=\"com.stub.cloudgame" + id + "\" versionCode=\""
                    + intSetting("apk.version", appVersion) + "\"/>").getBytes(StandardCharsets.UTF_8));
            entries.put("classes.dex", dex);
            data = zip(entries, "{\"channel\":\"cloud\",\"gid\":\"" + id + "\"}");
        } else if (path.startsWith("/res/") && name.endsWith(".zip")) {
            // The game's resource bundle: its assets package (assets/*.apk) for the local game.
            Map<String, byte[]> assets = new LinkedHashMap<>();
            assets.put("assets/version.txt", String.valueOf(intSetting("apk.version", appVersion)).getBytes(StandardCharsets.UTF_8));
            assets.put("assets/game.json", ("{\"gid\":\"" + name.replace(".zip", "") + "\"}").getBytes(StandardCharsets.UTF_8));
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("assets/game_assets.apk", zip(assets, null));
            data = zip(entries, null);
        } else if (path.startsWith("/patch/") && name.endsWith(".json") && setting("patch.files", null) != null) {
            // The patch list: its version (the game files') and each file with its MD5 and size.
            String version = String.valueOf(intSetting("apk.version", appVersion));
            JSONArray list = new JSONArray();
            for (String file : setting("patch.files", "").split(",")) {
                byte[] content = patchFile(version, file).getBytes(StandardCharsets.UTF_8);
                list.put(new JSONObject().put("file", file).put("md5", md5(content)).put("size", content.length));
            }
            data = new JSONObject().put("version", version).put("fileList", list).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/res/speed.bin")) {
            // The speed-test file is also the codec estimate's clip archive: an H.264 clip per level its entry name
            // gives (model-720p-30fps; an empty model plays as H.264), 1.5 s of frames, as the decode time is
            // averaged over one-second windows.
            Map<String, byte[]> clips = new LinkedHashMap<>();
            for (int fps : new int[]{30, 60}) {
                H264 h264 = new H264(320, 192, fps);
                ByteArrayOutputStream clip = new ByteArrayOutputStream();
                clip.write(h264.keyFrame());
                for (int i = 0; i < fps * 3 / 2; i++) {
                    clip.write(h264.nextFrame());
                }
                clips.put(fps == 30 ? "-720p-30fps" : "-1080p-60fps", clip.toByteArray());
            }
            data = zip(clips, null);
        } else if (path.startsWith("/img/") && name.endsWith(".png")) {
            data = new H264(64, 32, name.hashCode()).png();
        } else {
            return null;
        }
        files.put(path, data);
        return data;
    }

    /** Whether the patch file comes empty this time: patch.empty names one that is empty once. */
    public static synchronized boolean patchEmpty(String name) {
        return name.equals(settings.get("patch.empty")) && settings.remove("patch.empty") != null;
    }

    /**
     * A file of the patch list: a text naming it and its version. The SDK stand-in serves it (the patch files'
     * host is https on port 443), made the same way from the path it is asked for.
     */
    public static String patchFile(String version, String name) {
        return "patch " + name + " of version " + version + "\n";
    }

    private static byte[] zip(Map<String, byte[]> entries, String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry e = new ZipEntry(entry.getKey());
                e.setMethod(ZipEntry.STORED);
                e.setSize(entry.getValue().length);
                CRC32 crc = new CRC32();
                crc.update(entry.getValue());
                e.setCrc(crc.getValue());
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- engine: cloud config, auth

    private static synchronized JSONObject cloudConfig() throws Exception {
        JSONArray address = new JSONArray();
        JSONArray reconnect = new JSONArray();
        JSONArray quality = new JSONArray();
        String union = UNION_HOST + ":" + UNION_PORT;
        String http = "http://" + union;
        for (Map.Entry<String, String[]> app : apps.entrySet()) {
            address.put(new JSONObject().put("accessKey", app.getKey()).put("accessSecret", app.getValue()[2])
                    .put("union_url", union).put("union_spare_address", new JSONArray())
                    .put("auth", Boolean.parseBoolean(setting("auth", "false"))).put("authUrl", http + "/v1/auth").put("authVer", 1)
                    .put("isUnion", false).put("water_url", http + "/v1/report/water").put("log_url", http + "/v1/report/log")
                    .put("needSdkRotate", false));
            reconnect.put(new JSONObject().put("accessKey", app.getKey()).put("reconnectTimeout", 30000));
            // The weak-network rule: off, unless weaknet.minfps is set (then a stream that stays at or below
            // that frame rate for two seconds is weak).
            int minFps = intSetting("weaknet.minfps", 0);
            quality.put(new JSONObject().put("accessKey", app.getKey()).put("intervalTime", 5000)
                    .put("condition", new JSONObject().put("enable", minFps > 0).put("rule", "OR").put("minFps", minFps > 0 ? minFps : 20)
                            .put("RTTMax", 200).put("fpsDurationMs", 2000).put("durationMs", 1000).put("frequency", 2)));
        }
        return ok().put("body", new JSONObject().put("address", address).put("reconnectConfig", reconnect)
                .put("networkQuality", quality).put("qosReportConfig", new JSONArray()).put("uuidRules", new JSONArray())
                .put("factor", 1).put("catonTimeMs", 200).put("exchangeResourceTime", 0).put("exchangeStreamExpire", 0)
                .put("gamePadEffectDeviceList", new JSONArray()));
    }

    /** Checks the app: the access key is registered and the app and business ids are its own. */
    private static synchronized Wire.Response auth(Wire.Request r) throws Exception {
        Map<String, String> p = r.params();
        String[] app = apps.get(p.get("accesskey"));
        if (app == null) {
            return Wire.Response.json(ret(1018, "unknown access key"));
        }
        if (!app[0].equals(p.get("appid")) || !app[1].equals(p.get("bizid"))) {
            return Wire.Response.json(ret(1019, "app id or biz id does not match the access key"));
        }
        return Wire.Response.json(ok());
    }

    // ---------------------------------------------------------------- engine: union apply / release / queue

    private static synchronized Wire.Response unionApply(Wire.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText().isEmpty() ? "{}" : r.bodyText());
        if (r.path.startsWith("/v3/") && !signed(r)) {
            return Wire.Response.json(ret(1020, "signature mismatch"));
        }
        if (Boolean.parseBoolean(setting("maintenance", "false"))) {
            return Wire.Response.status(503);
        }
        String devId = req.optString("dev_id", "");
        String user = req.optString("app_user_id", devId);
        // Another session of this user still holds a game: another game must be released first; this
        // game is handed back (the user returns to it), as the newest session.
        for (Session other : sessionsByFlow.values()) {
            if (!other.released && other.user.equals(user) && !other.flowId.equals(req.optString("flow_id", ""))
                    && !(req.has("uuid") && req.optLong("uuid") == other.uuid)) {
                if (other.gid == req.optInt("ugid", 0)) {
                    sessionsByFlow.remove(other.flowId);
                    sessionsByFlow.put(other.flowId, other);
                    return Wire.Response.json(ok().put("body", applied(other, r)));
                }
                return Wire.Response.json(ret(CODE_OTHER_GAME_RUNNING, "other game running").put("body", new JSONObject()
                        .put("flow_id", other.flowId).put("uuid", other.uuid).put("ugid", other.gid)));
            }
        }
        long uuid = uuids.computeIfAbsent(user, u -> 700001L + uuids.size());
        String queueSession = req.optString("queue_session_id", "");
        Queue waited = queues.get(queueSession);
        int queueRank = intSetting("queue.union", 0);
        if (queueRank > 0 && (waited == null || waited.rank > 0)) {
            Queue queue = waited;
            if (queue == null) {
                queue = new Queue();
                queue.sessionId = "q" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
                queue.uuid = uuid;
                queue.rank = queueRank;
                queue.total = queueRank;
                queue.flowId = newId("flow");
                queues.put(queue.sessionId, queue);
            }
            return Wire.Response.json(ret(CODE_UNION_QUEUE, "union queue").put("body", new JSONObject()
                    .put("flow_id", queue.flowId).put("uuid", uuid)
                    .put("queue_info", new JSONObject().put("session_id", queue.sessionId).put("address", UNION_HOST)
                            .put("port", String.valueOf(UNION_PORT)).put("rank", queue.rank).put("total", queue.total)
                            .put("ewtime", queue.rank))));
        }
        Session s = new Session();
        s.uuid = uuid;
        s.flowId = waited != null ? waited.flowId : newId("flow");
        if (waited != null) {
            queues.remove(queueSession);
        }
        s.token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (s.flowId + ":" + Long.toHexString(RANDOM.nextLong())).getBytes(StandardCharsets.UTF_8));
        s.devId = devId;
        s.user = user;
        s.gid = req.optInt("ugid", 0);
        s.roomId = req.optInt("roomid", 0);
        s.areaType = req.optInt("area_type", 0);
        s.inactiveAlert = intSetting("idle.alert", 0);
        sessionsByToken.put(s.token, s);
        sessionsByFlow.put(s.flowId, s);
        return Wire.Response.json(ok().put("body", applied(s, r)));
    }

    /** The apply's answer for the session: its flow, uuid, token and access address. */
    private static JSONObject applied(Session s, Wire.Request r) throws Exception {
        return new JSONObject().put("flow_id", s.flowId).put("uuid", s.uuid).put("uid", s.uuid).put("gid", s.gid)
                .put("ugid", s.gid).put("token", s.token)
                .put("access_info", new JSONObject().put("area_type", s.areaType).put("idc", "loopback")
                        .put("access_ipv4_address", UNION_HOST).put("access_ipv4_port", UNION_PORT).put("spare_address", new JSONArray()))
                .put("game_info", new JSONObject().put("roomid", s.roomId))
                .put("client_info", new JSONObject().put("isp", "loopback").put("city", "").put("country", "").put("province", "")
                        .put("address", r.remote))
                .put("dialpoint", new JSONObject().put("url", "http://" + UNION_HOST + ":" + DIAL_PORT + "/v1/speed/dialpoints"));
    }

    private static synchronized Wire.Response unionRelease(Wire.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText().isEmpty() ? "{}" : r.bodyText());
        if (r.path.startsWith("/v3/") && !signed(r)) {
            return Wire.Response.json(ret(1020, "signature mismatch"));
        }
        Session s = sessionsByFlow.get(req.optString("flow_id", ""));
        if (s == null) {
            // A release by uuid (the flow id may already be cleared on the client).
            for (Session other : sessionsByFlow.values()) {
                if (!other.released && other.uuid == req.optLong("uuid", -1)) {
                    s = other;
                }
            }
        }
        if (s == null || s.released) {
            return Wire.Response.json(ret(1021, "no such session"));
        }
        end(s, req.optInt("type", 0) == 1 ? 4003 : 4000);
        released.add(s.flowId);
        return Wire.Response.json(ok());
    }

    /** Ends a session: the stream stops and the access socket closes with the given code. */
    static synchronized void end(Session s, int closeCode) {
        s.released = true;
        sessionsByToken.remove(s.token);
        if (s.acc != null && s.acc.isOpen()) {
            s.acc.close(closeCode, closeCode == 4003 ? "kick off" : "game over");
        }
        for (Wire.Ws ws : new ArrayList<>(s.streams)) {
            ws.close(1000, "released");
        }
    }

    /** Each poll moves the waiter one place up; at the front the flow is ready. */
    private static synchronized Wire.Response queueRank(Wire.Request r) throws Exception {
        Map<String, String> p = r.params();
        Queue queue = queues.get(p.get("queue_session_id"));
        if (queue == null || !String.valueOf(queue.uuid).equals(p.get("uuid"))) {
            return Wire.Response.json(ret(1022, "not in queue"));
        }
        if (queue.rank > 0) {
            queue.rank--;
        }
        JSONObject body = new JSONObject().put("seg_interval", 1).put("rank", queue.rank).put("total", queue.total)
                .put("ewtime", queue.rank);
        if (queue.rank == 0) {
            body.put("queue_flag", 1).put("flow_id", queue.flowId);
        } else {
            body.put("queue_flag", 0);
        }
        return Wire.Response.json(ok().put("body", body));
    }

    /**
     * V3 requests carry an HMAC-SHA1 over "POST&path&query&body" with the app's secret (the query
     * sorted, without the signature); the key names the app.
     */
    private static boolean signed(Wire.Request r) throws Exception {
        Map<String, String> p = r.params();
        String signature = p.remove("Signature");
        String[] app = apps.get(p.get("AccessKey"));
        if (signature == null || app == null) {
            return false;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        String toSign = "POST&" + enc(r.path) + "&" + enc(query.toString()) + "&" + enc(r.bodyText());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(app[2].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))).equals(signature);
    }

    private static String enc(String value) throws Exception {
        return java.net.URLEncoder.encode(value, "UTF-8");
    }

    static String newId(String prefix) {
        return prefix + "-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    static synchronized Session byToken(String token) {
        return token == null ? null : sessionsByToken.get(token);
    }

    static synchronized Session byFlow(String flowId) {
        return flowId == null ? null : sessionsByFlow.get(flowId);
    }
}
