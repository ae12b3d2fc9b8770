// Stand-in for the game SDKs' servers (account, config, pay, report, share, captcha page, pay data): not the real servers, a plain loopback replacement so the app's jobs run.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server for every host the SDKs name (the hosts file maps them all to 127.0.0.1): https on
 * 443 with the build-time key (system property stub.keystore, password changeit), http on 80.
 * It keeps accounts, sessions, SMS codes, captcha tickets, orders and roles in memory and answers
 * each request from them, checking the signatures the SDKs put on their requests.
 * Start it from a test with {@link #start()} / {@link #stop()}, or beside the app with main.
 */
public final class StubServer {

    /** Secrets the SDKs sign with; the servers hold the same ones. */
    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    static final String REPORT_KEY = "YOUR_REPORT_KEY";
    static final String WECHAT_SIGN_KEY = "YOUR_WECHAT_SIGN_KEY";
    static final String ANTI_ADDICTION_KEY = "YOUR_ANTI_ADDICTION_API_KEY";
    static final String ALIPAY_APP_ID = "2021000000000001";
    static final String ONE_KEY_APP_ID = "shanyan-app-id";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<Object> servers = new ArrayList<>();

    /** Server settings (notice, update, cdkey...), set by main's key=value arguments or a test. */
    private static final Map<String, String> settings = new HashMap<>();
    private static final Map<String, User> usersByAccount = new HashMap<>();
    private static final Map<String, User> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> captchaTickets = new HashMap<>();
    private static final Map<String, User> certifyIds = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private static int nextUid = 100001;

    static final class User {
        String uid, account, password, phone, name, idCard, xncd, gxid;
        boolean needsCaptcha, cdkeyActivated;
        final List<JSONObject> vouchers = new ArrayList<>();
        final Map<String, JSONObject> roles = new LinkedHashMap<>();
    }

    static final class Order {
        String sqOrderNo, cpOrderNo, uid, money, subject;
        boolean paid;
    }

    private StubServer() {
    }

    // ---------------------------------------------------------------- start / stop

    /** TLS with the build-time key for every name in stubs/server/hosts (system property stub.keystore). */
    public static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        HttpsServer https = (HttpsServer) bind(true, 443);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = bind(false, 80);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::exchange);
            server.start();
            servers.add(server);
        }
    }

    /** Stops the servers first, without the lock an exchange still running waits on, then forgets the state. */
    public static void stop() {
        for (Object server : servers) {
            ((HttpServer) server).stop(0);
        }
        synchronized (StubServer.class) {
            servers.clear();
            settings.clear();
            usersByAccount.clear();
            sessions.clear();
            smsCodes.clear();
            captchaTickets.clear();
            certifyIds.clear();
            orders.clear();
            requestLog.clear();
        }
    }

    /** Another run (a second test JVM) may still hold the port for a moment. */
    private static HttpServer bind(boolean https, int port) throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                InetSocketAddress address = new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), port);
                return https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs beside the app: arguments are settings (key=value), e.g. notice=Welcome. */
    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                set(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        start();
        System.out.println("stub server on 127.0.0.1:443 (https) and :80 (http); settings " + settings);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- what a test (or main) may set or read

    /**
     * Settings: notice (text of the init notice), update.versionCode / update.force (a newer
     * package), cdkey.open=1 and cdkeys (comma list of unused keys), activity.url, now (the
     * server's clock for minors' play hours, an ISO zoned date-time), splash (comma list of the
     * splash screen's lines) and splash.time (its milliseconds), onekey=1 (one-key login offered),
     * face.ACCOUNT (the face verification the account's logins ask for: 1 tips, 2 must, 3 account
     * taken, 4 service closed).
     */
    public static synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    /** The code the "SMS" to this phone carried (printed too), or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The payment notice of the wallet: only a test's own call marks an order paid. */
    public static synchronized boolean confirmPayment(String orderNo) {
        for (Order order : orders.values()) {
            if (orderNo.equals(order.cpOrderNo) || orderNo.equals(order.sqOrderNo)) {
                order.paid = true;
                return true;
            }
        }
        return false;
    }

    /** An account that exists before the run (password plain), optionally with its real name. */
    public static synchronized void addAccount(String account, String password, String name, String idCard) {
        User user = newUser(account);
        user.password = password;
        user.name = name;
        user.idCard = idCard;
    }

    /** The roles the report endpoints recorded for an account (role id → last report). */
    public static synchronized Map<String, JSONObject> roles(String account) {
        User user = usersByAccount.get(account);
        return user == null ? Collections.<String, JSONObject>emptyMap() : new LinkedHashMap<>(user.roles);
    }

    /** "host path?query" of every request so far. */
    public static List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            InputStream in = exchange.getRequestBody();
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> p = parse(query);
            p.putAll(parse(body.toString("UTF-8")));
            requestLog.add(host + " " + path + (query == null ? "" : "?" + query));
            String reply;
            synchronized (StubServer.class) {
                reply = route(host, path, p);
            }
            byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply != null && reply.startsWith("<")
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String route(String host, String path, Map<String, String> p) throws Exception {
        String c = p.getOrDefault("c", "");
        String a = p.getOrDefault("a", "");
        if (path.endsWith(".html")) {
            return page(host, path, p);
        }
        switch (c + "/" + a) {
            case "app-pakageinfo/":
                return initConfig(p);
            case "api-phone_login/act_send_phone_code":
                return sendSmsCode(p);
            case "api-phone_login/act_login":
                return phoneLogin(p);
            case "api-flashad/login":
                return oneKeyLogin(p);
            case "api-login/act_login":
                return accountLogin(p);
            case "api-login/check_pst":
                return autoLogin(p);
            case "api-register/act_register":
                return register(p);
            case "api-youke/get_account":
                return autoSetAccount(p);
            case "api-youke/act_try":
                return guestLogin(p);
            case "api-wx_login/act_login":
                return wechatLogin(p);
            case "cancel-valid/wechat":
                return wechatCancelCheck(p);
            case "api-check/active_key_status":
                return cdkeyStatus(p);
            case "api-check/check_active_key":
                return cdkeyCheck(p);
            case "user-userinfo/act_real_name":
                return realName(p);
            case "api-push/send":
                return antiAddictionPush(p);
            case "api-face/certify_id":
                return faceCertifyId(p);
            case "api-face/result":
                return faceResult(p);
            case "api-face/report":
                return faceReport(p);
            case "api-face/help":
                return faceHelp(p);
            case "sdk-login/act_login":
                return verifyToken(p);
            case "order_android_sdk/create_order_v2":
                return unionCreateOrder(p);
            case "h5sdk/create_order":
                return createOrder(p);
            case "h5sdk/go_pay":
                return goPay(p);
            case "h5sdk/notify":
                return payNotify(p);
            case "order_android_sdk/get_order_status":
            case "order/get_order_status":
                return orderStatus(p);
            case "rebate/list":
                return vouchers(p);
            case "api-realname/set_realname":
                return unionSetRealName(p);
            case "api-check_realname/check":
                return unionCheckRealName(p);
            case "c_wxshare/conf_info":
                return shareParams(p);
            case "c_entrance/ys_icon":
                return ok(new JSONObject().put("url", settings.getOrDefault("activity.url", "")));
            case "h5-entergame/":
            case "h5-push/enter_game_server":
            case "h5-push/create_role":
            case "h5-push/enter_game_after":
                return roleReport(p);
            case "android_sdk/":
                return unionReport(p);
            default:
                break;
        }
        if (path.endsWith("/platform/startup")) {
            return startupReport(p);
        }
        if (host.startsWith("paydata.")) {
            return payData(p);
        }
        // the cloud game's patch files (/version/res_silent/...), made as the cloud stand-in's patch list has them
        java.util.regex.Matcher patch = java.util.regex.Pattern.compile("/([^/]+)/(res_silent/.+)").matcher(path);
        if (patch.matches()) {
            if (stubserver.cloud.CloudServer.patchEmpty(patch.group(2))) {
                return "";
            }
            return stubserver.cloud.CloudServer.patchFile(patch.group(1), patch.group(2));
        }
        if (path.endsWith("/app_event_analytics") || path.endsWith("/platform/event") || path.endsWith("/commom_event_collect")
                || path.equals("/clt/an")) {
            return eventReport(p);
        }
        return null;
    }

    // ---------------------------------------------------------------- replies

    private static String reply(int code, String msg, Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static String ok(Object data) throws Exception {
        return reply(1, "success", data);
    }

    private static String fail(String msg) throws Exception {
        return reply(0, msg, null);
    }

    // ---------------------------------------------------------------- init config

    private static String initConfig(Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        String notice = settings.get("notice");
        if (notice != null && !notice.isEmpty()) {
            data.put("noticeConfig", new JSONObject().put("noticeId", "notice-" + md5(notice).substring(0, 8)).put("msg", notice));
        }
        int latest = toInt(settings.get("update.versionCode"));
        if (latest > toInt(p.get("versionCode"))) {
            data.put("updateConfig", new JSONObject().put("updateId", "update-" + latest)
                    .put("updateMsg", "新版本 " + latest + " 已发布")
                    .put("updateUrl", "https://downloads.example/" + p.get("packageName") + "-" + latest + ".apk")
                    .put("updateVersion", String.valueOf(latest)).put("updateType", 1)
                    .put("updateForce", toInt(settings.getOrDefault("update.force", "0"))));
        }
        data.put("floatConfig", new JSONObject().put("isShowFloat", 1).put("floatSide", 1));
        data.put("guestConfig", new JSONObject().put("showGuest", 0));
        data.put("logoConfig", new JSONObject().put("showLogo", 1));
        data.put("cdkeyConfig", new JSONObject().put("is_open", toInt(settings.get("cdkey.open"))));
        String splash = settings.get("splash");
        if (splash != null) {
            data.put("splashConfig", new JSONObject().put("isShowSplash", 1).put("splashMsgs", new JSONArray(splash.split(",")))
                    .put("showTime", toInt(settings.getOrDefault("splash.time", "3000"))));
        }
        data.put("syConfig", new JSONObject().put("state", toInt(settings.get("onekey"))));
        data.put("realnameConfig", new JSONObject().put("realnameText", "根据国家规定，游戏用户需进行实名认证"));
        return ok(data);
    }

    // ---------------------------------------------------------------- accounts and login

    private static User newUser(String account) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.account = account;
        user.xncd = md5("xncd" + user.uid).substring(0, 16);
        user.gxid = md5("gxid" + user.uid).substring(0, 16);
        usersByAccount.put(account, user);
        return user;
    }

    /** The login reply of the account server: session, user and the real-name / minor state. */
    private static String login(User user, String msg) throws Exception {
        String pst = token();
        sessions.put(pst, user);
        JSONObject data = new JSONObject();
        data.put("app_pst", pst).put("xncd", user.xncd).put("gxid", user.gxid)
                .put("uid", user.uid).put("login_account", user.account);
        data.put("userinfo", new JSONObject().put("uid", user.uid).put("login_account", user.account)
                .put("for_show", new JSONObject().put("IS_ADULT", adult(user) ? 1 : 0).put("SHOW_NAME", user.account)));
        antiState(user, data);
        int face = toInt(settings.get("face." + user.account));
        if (face > 0) {
            data.put("face", face).put("name", user.name).put("idcard", user.idCard);
        }
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data)
                .put("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400)).toString();
    }

    /** usrif (real name, adult), and a minor's tips: the play-time limit it is under now, or the time left. */
    private static void antiState(User user, JSONObject data) throws Exception {
        boolean named = user.idCard != null;
        data.put("usrif", new JSONObject().put("rena", named ? 1 : 0).put("adlt", adult(user) ? 1 : 0).put("ccls", 1).toString());
        boolean minor = named && !adult(user);
        boolean limited = minor && !minorMayPlayNow();
        data.put("xfcn", limited ? "1" : "0");
        if (minor) {
            data.put("swtxt", "防沉迷提示").put("swcot", "未成年人仅可在周五、周六、周日和法定节假日 20:00-21:00 游戏")
                    .put("swal", limited ? "当前不在可游戏时段" : "本时段还可游戏 " + (60 - now().getMinute()) + " 分钟");
        }
    }

    static boolean minorMayPlayNow() {
        ZonedDateTime t = now();
        DayOfWeek day = t.getDayOfWeek();
        boolean weekendDay = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        // Only the day of the week and the 20:00 hour are checked, so a statutory holiday that
        // falls on another weekday gives no play time here, although the Chinese minors' rule
        // quoted in swcot also allows 20:00-21:00 on those holidays.
        return weekendDay && t.getHour() == 20;
    }

    private static ZonedDateTime now() {
        String now = settings.get("now");
        return now == null ? ZonedDateTime.now(ZONE) : ZonedDateTime.parse(now);
    }

    private static boolean adult(User user) {
        return user.idCard != null && age(user.idCard) >= 18;
    }

    static int age(String idCard) {
        LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return birth.until(LocalDate.now(ZONE)).getYears();
    }

    /** GB 11643: 17 digits, a birth date, and the check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** A captcha round is needed when the account asks for one and no issued ticket comes along. */
    private static boolean captchaPassed(Map<String, String> p) {
        String ticket = p.get("img_ticket");
        String randstr = captchaTickets.remove(ticket == null ? "" : ticket);
        return randstr != null && randstr.equals(p.get("img_randstr"));
    }

    private static String sendSmsCode(Map<String, String> p) throws Exception {
        String phone = unBase64(p.get("phone"));
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub server] SMS to " + phone + ": " + code);
        // the code goes to the number asked for, so it is the same as the phone it protects
        return ok(new JSONObject().put("protect_phone", phone).put("is_same", 1));
    }

    private static String phoneLogin(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("login_account", "");
        if (!phone.equals(unBase64(p.get("phone_account")))) {
            return fail("手机号码不一致");
        }
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("phone_code"))) {
            return fail("验证码错误");
        }
        smsCodes.remove(phone);
        return login(phoneUser(phone), "登录成功");
    }

    /** The account of a phone number, registered at its first login. */
    private static User phoneUser(String phone) {
        User user = usersByAccount.get(phone);
        if (user == null) {
            user = newUser(phone);
            user.phone = phone;
        }
        return user;
    }

    /** One-key login: the carrier's token stands for the SIM's number (one-key app id:number:time). */
    private static String oneKeyLogin(Map<String, String> p) throws Exception {
        String[] token = unBase64(p.get("token")).split(":");
        if (token.length != 3 || !ONE_KEY_APP_ID.equals(token[0]) || !token[1].matches("1\\d{10}")) {
            return reply(20001, "一键登录失败，请使用其他方式登录", null);
        }
        return login(phoneUser(token[1]), "登录成功");
    }

    private static String accountLogin(Map<String, String> p) throws Exception {
        User user = usersByAccount.get(p.getOrDefault("login_account", ""));
        if (user != null && user.needsCaptcha) {
            if (!captchaPassed(p)) {
                return reply(110403, "请完成安全验证", null);
            }
            user.needsCaptcha = false;
        }
        String password = unscramble(p.get("password"));
        if (user == null || user.password == null || !user.password.equals(password)) {
            if (user != null) {
                user.needsCaptcha = true;
            }
            return fail("账号或密码错误");
        }
        return login(user, "登录成功");
    }

    private static String autoLogin(Map<String, String> p) throws Exception {
        User user = sessions.remove(p.getOrDefault("app_pst", ""));
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        return login(user, "登录成功");
    }

    private static String register(Map<String, String> p) throws Exception {
        String account = p.getOrDefault("login_account", "");
        String password = unscramble(p.get("password"));
        if (!account.matches("[A-Za-z0-9_]{4,20}")) {
            return fail("账号需为4-20位字母、数字或下划线");
        }
        if (password == null || password.length() < 6) {
            return fail("密码不能少于6位");
        }
        if (usersByAccount.containsKey(account)) {
            return fail("该账号已被注册");
        }
        User user = newUser(account);
        user.password = password;
        return login(user, "注册成功");
    }

    private static String autoSetAccount(Map<String, String> p) throws Exception {
        if (p.getOrDefault("device_id", "").isEmpty()) {
            return fail("设备信息缺失");
        }
        String account;
        do {
            account = "tgzh" + (10000000 + RANDOM.nextInt(90000000));
        } while (usersByAccount.containsKey(account));
        return ok(new JSONObject().put("account", account).put("password", token().substring(0, 8)));
    }

    private static String guestLogin(Map<String, String> p) throws Exception {
        String device = p.getOrDefault("device_id", "");
        if (!md5(p.getOrDefault("device_time", "") + device + SECRET_KEY).equals(p.get("device_token"))) {
            return fail("设备校验失败");
        }
        String account = "guest" + md5(device).substring(0, 10);
        User user = usersByAccount.get(account);
        return login(user == null ? newUser(account) : user, "登录成功");
    }

    private static String wechatLogin(Map<String, String> p) throws Exception {
        String code = p.getOrDefault("oauth_code", "");
        if (code.isEmpty() || !md5(code + WECHAT_SIGN_KEY).equals(p.get("sign"))) {
            return fail("签名错误");
        }
        // The account comes from the OAuth code alone, so the same code always maps to the same
        // account and can be used again and again, unlike WeChat OAuth, where a code is exchanged
        // once for an openid and a second exchange of it is refused.
        String account = "wx" + md5("openid" + code).substring(0, 12);
        User user = usersByAccount.get(account);
        return login(user == null ? newUser(account) : user, "登录成功");
    }

    private static String wechatCancelCheck(Map<String, String> p) throws Exception {
        String code = p.getOrDefault("oauth_code", "");
        if (code.isEmpty() || !md5(code + WECHAT_SIGN_KEY).equals(p.get("sign"))) {
            return fail("签名错误");
        }
        // The same code-to-account mapping as wechatLogin, with no one-use limit on the code,
        // unlike WeChat OAuth.
        String account = "wx" + md5("openid" + code).substring(0, 12);
        User user = usersByAccount.get(account);
        return ok(new JSONObject().put("login_account", account).put("uid", user == null ? "" : user.uid)
                .put("exists", user == null ? 0 : 1));
    }

    // ---------------------------------------------------------------- cd-key, real name, anti-addiction

    private static User byUid(String uid) {
        for (User user : usersByAccount.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private static String cdkeyStatus(Map<String, String> p) throws Exception {
        User user = byUid(p.getOrDefault("uid", ""));
        if (user == null) {
            return fail("用户不存在");
        }
        boolean needed = toInt(settings.get("cdkey.open")) == 1 && !user.cdkeyActivated;
        return needed ? reply(0, "请输入激活码", null) : ok(null);
    }

    private static String cdkeyCheck(Map<String, String> p) throws Exception {
        User user = byUid(p.getOrDefault("uid", ""));
        String key = p.getOrDefault("active_key", "").trim();
        List<String> keys = new ArrayList<>();
        for (String k : settings.getOrDefault("cdkeys", "").split(",")) {
            if (!k.trim().isEmpty()) {
                keys.add(k.trim());
            }
        }
        if (user == null || !keys.remove(key)) {
            return fail("激活码无效");
        }
        settings.put("cdkeys", String.join(",", keys));
        user.cdkeyActivated = true;
        return ok(null);
    }

    private static String realName(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("app_pst", ""));
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        String pst = p.get("app_pst");
        if ("1".equals(p.get("check"))) {
            return user.idCard != null ? ok(new JSONObject().put("app_pst", pst).put("xncd", user.xncd)) : fail("未实名");
        }
        String name = unBase64(p.get("name"));
        String idCard = unBase64(p.get("idcard"));
        if (name.length() < 2 || !validIdCard(idCard)) {
            return fail("姓名或身份证号码不正确");
        }
        boolean coupon = user.idCard == null && "1".equals(p.get("from"));
        user.name = name;
        user.idCard = idCard.toUpperCase();
        if (coupon) {
            user.vouchers.add(new JSONObject().put("id", "rn-" + user.uid).put("money", "5").put("is_timeout", 0).put("is_disabled", 0));
        }
        return ok(new JSONObject().put("app_pst", pst).put("xncd", user.xncd).put("send_res", coupon ? "1" : "0"));
    }

    private static String antiAddictionPush(Map<String, String> p) throws Exception {
        User user;
        if (p.containsKey("atsin")) {
            String xncd = p.getOrDefault("xncd", "");
            if (!md5(xncd + p.getOrDefault("time_stamp", "") + ANTI_ADDICTION_KEY).equals(p.get("atsin"))) {
                return fail("签名错误");
            }
            user = null;
            for (User u : usersByAccount.values()) {
                if (u.xncd.equals(xncd)) {
                    user = u;
                }
            }
        } else {
            user = sessions.get(p.getOrDefault("token", ""));
        }
        if (user == null) {
            return fail("用户不存在");
        }
        JSONObject data = new JSONObject();
        antiState(user, data);
        data.put("myrn", user.idCard == null ? "1" : "0");
        return ok(data);
    }

    // ---------------------------------------------------------------- face verification

    /** A verification of the session's own real name gets a certify id. */
    private static String faceCertifyId(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("app_pst", ""));
        if (user == null || user.idCard == null) {
            return fail("登录已失效，请重新登录");
        }
        if (!unBase64(p.get("name")).equals(user.name) || !unBase64(p.get("idcard")).equals(user.idCard)) {
            return fail("身份信息不一致");
        }
        String certifyId = "cert" + token().substring(0, 24);
        certifyIds.put(certifyId, user);
        return ok(new JSONObject().put("certify_id", certifyId));
    }

    /** The result of the session's verification: 1 when the face engine passed it, else 101. */
    private static String faceResult(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("app_pst", ""));
        if (user == null || certifyIds.remove(p.getOrDefault("certify_id", "")) != user) {
            return fail("认证信息已失效，请重新认证");
        }
        boolean passed = "1".equals(p.get("identify_status"));
        return ok(new JSONObject().put("code", passed ? 1 : 101).put("msg", passed ? "人脸识别通过" : "人脸识别未通过，请重试"));
    }

    private static String faceReport(Map<String, String> p) throws Exception {
        if (sessions.get(p.getOrDefault("app_pst", "")) == null) {
            return fail("登录已失效，请重新登录");
        }
        return p.getOrDefault("face_status", "").isEmpty() ? fail("缺少识别状态") : ok(null);
    }

    private static String faceHelp(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("app_pst", ""));
        if (user == null || user.name == null) {
            return fail("登录已失效，请重新登录");
        }
        return ok(new JSONObject().put("content", "请由账号 " + user.account + " 实名登记的本人（" + user.name.charAt(0)
                + "**）在光线充足处正对镜头完成识别"));
    }

    private static String vouchers(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("passport", ""));
        if (user == null || !user.uid.equals(p.get("uid"))) {
            return fail("登录已失效");
        }
        return ok(new JSONArray(user.vouchers));
    }

    // ---------------------------------------------------------------- unified SDK (login check, order, real name)

    private static String verifyToken(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("ptoken", ""));
        if (user == null || !user.account.equals(p.get("puid"))) {
            return reply(-1, "登录校验失败", null);
        }
        JSONObject data = new JSONObject();
        data.put("userinfo", new JSONObject().put("uid", user.uid).put("puid", user.account).put("login_account", user.account));
        data.put("app_pst", p.get("ptoken"));
        data.put("xwsm", user.idCard == null ? "1" : "0");
        antiState(user, data);
        data.remove("usrif");
        data.put("myrn", user.idCard == null ? "1" : "0");
        return ok(data);
    }

    /** Minors' pay limits: none under 8, 50 a payment under 16, 100 under 18. */
    private static int payRefusal(User user, String money) {
        if (user.idCard == null || adult(user)) {
            return 0;
        }
        int age = age(user.idCard);
        double amount = toDouble(money);
        if (age < 8) {
            return 1;
        }
        if (age < 16) {
            return amount > 50 ? 2 : 0;
        }
        return amount > 100 ? 3 : 0;
    }

    private static String unionCreateOrder(Map<String, String> p) throws Exception {
        User user = byUid(p.getOrDefault("uid", ""));
        if (user == null || !user.account.equals(p.get("login_account"))) {
            return reply(-1, "用户未登录", null);
        }
        if (toDouble(p.get("money")) <= 0 || p.getOrDefault("order_no", "").isEmpty()) {
            return reply(-1, "订单参数错误", null);
        }
        if (user.idCard == null) {
            return reply(-1001, "请先完成实名认证", new JSONObject().put("myrn", "2"));
        }
        int refusal = payRefusal(user, p.get("money"));
        if (refusal > 0) {
            return reply(-1001 - refusal, "根据防沉迷规定，当前无法充值该金额", null);
        }
        Order order = new Order();
        order.sqOrderNo = "SQ" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        order.cpOrderNo = p.get("order_no");
        order.uid = user.uid;
        order.money = p.get("money");
        order.subject = p.getOrDefault("subject", "");
        orders.put(order.sqOrderNo, order);
        JSONObject payData = new JSONObject().put("uid", user.uid).put("game_id", p.get("game_id")).put("sid", p.get("sid"))
                .put("actor_id", p.get("actor_id")).put("order_no", order.sqOrderNo).put("money", order.money)
                .put("subject", order.subject).put("time", p.get("time")).put("sign", p.get("sign"))
                .put("product_id", p.get("product_id"));
        // The pay SDK reads payData from a query parameter and URL-decodes it once more.
        String base64 = Base64.getEncoder().encodeToString(payData.toString().getBytes(StandardCharsets.UTF_8));
        String paydata = URLEncoder.encode(URLEncoder.encode(base64, "UTF-8"), "UTF-8");
        return ok(new JSONObject().put("order_id", order.sqOrderNo).put("pay37h5", 0)
                .put("pdata", new JSONObject().put("paydata", paydata)));
    }

    private static String unionSetRealName(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("token", ""));
        if (user == null || !user.uid.equals(p.get("uid"))) {
            return reply(-1, "登录已失效", null);
        }
        String idCard = p.getOrDefault("id_card", "");
        if (p.getOrDefault("true_name", "").length() < 2 || !validIdCard(idCard)) {
            return reply(-1, "姓名或身份证号码不正确", null);
        }
        user.name = p.get("true_name");
        user.idCard = idCard.toUpperCase();
        return ok(new JSONObject().put("adult", adult(user) ? 1 : 0));
    }

    private static String unionCheckRealName(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("token", ""));
        if (user == null) {
            return reply(-1, "登录已失效", null);
        }
        return ok(new JSONObject().put("myrn", user.idCard == null ? "1" : "0").put("adult", adult(user) ? 1 : 0));
    }

    // ---------------------------------------------------------------- pay SDK (pay page, order, wallet order, status)

    private static String createOrder(Map<String, String> p) throws Exception {
        User user = sessions.get(p.getOrDefault("token", ""));
        if (user == null) {
            return reply(-25, "请先登录并完成实名认证", null);
        }
        if (user.idCard == null) {
            return reply(-24, "请先完成实名认证", null);
        }
        Order order = orders.get(p.getOrDefault("order_no", ""));
        if (order == null || !order.uid.equals(user.uid)) {
            return fail("订单不存在");
        }
        int refusal = payRefusal(user, order.money);
        if (refusal > 0) {
            return reply(10000 + refusal, "根据防沉迷规定，当前无法充值该金额", null);
        }
        return ok(new JSONObject().put("order_id", order.sqOrderNo));
    }

    /** The wallet's order string, signed by the pay server. */
    private static String goPay(Map<String, String> p) throws Exception {
        Order order = orders.get(p.getOrDefault("order_id", ""));
        if (order == null) {
            return fail("订单不存在");
        }
        String biz = new JSONObject().put("out_trade_no", order.sqOrderNo).put("total_amount", order.money)
                .put("subject", order.subject).toString();
        String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8"
                + "&notify_url=" + URLEncoder.encode("https://paysdk.vendor.example/paygate.php?c=h5sdk&a=notify", "UTF-8");
        // The order string is signed with an MD5 over the string plus SECRET_KEY and carries no
        // sign_type, unlike Alipay's app-pay order strings, which carry an RSA2 or RSA signature
        // made with the merchant's private key and name that method in sign_type.
        return ok(unsigned + "&sign=" + md5(unsigned + SECRET_KEY));
    }

    /** The wallet's pay notice to the order's notify_url: a paid trade of the order's amount marks it paid. */
    private static String payNotify(Map<String, String> p) {
        Order order = orders.get(p.getOrDefault("out_trade_no", ""));
        // The notice is accepted on trade_status, app_id and amount alone, with no sign parameter
        // checked, unlike Alipay's asynchronous notices, whose signature the receiver checks with
        // Alipay's public key before it trusts trade_status.
        boolean paid = order != null && "TRADE_SUCCESS".equals(p.get("trade_status")) && ALIPAY_APP_ID.equals(p.get("app_id"))
                && toDouble(order.money) == toDouble(p.get("total_amount"));
        if (paid) {
            order.paid = true;
        }
        return paid ? "success" : "fail";
    }

    private static String orderStatus(Map<String, String> p) throws Exception {
        String no = p.getOrDefault("order_no", "");
        for (Order order : orders.values()) {
            if (no.equals(order.cpOrderNo) || no.equals(order.sqOrderNo)) {
                return order.paid ? ok(new JSONObject().put("order_no", no).put("money", order.money))
                        : reply(0, "订单未支付", null);
            }
        }
        return reply(-1, "订单不存在", null);
    }

    /** The H5 pay page: its script hands the order of its payData to the SDK's sdkPaymentType. */
    private static String page(String host, String path, Map<String, String> p) throws Exception {
        if (path.endsWith("/sdkpage/verify.html")) {
            String ticket = "t" + token().substring(0, 20);
            String randstr = token().substring(0, 8);
            captchaTickets.put(ticket, randstr);
            JSONObject result = new JSONObject().put("ret", 0).put("appid", p.getOrDefault("game_id", ""))
                    .put("ticket", ticket).put("randstr", randstr);
            return html("安全验证", "<button onclick='dsBridge.call(\"sdkCaptchaData\", CAPTCHA)'>我不是机器人</button>",
                    "var CAPTCHA = " + result + ";");
        }
        if (path.endsWith("/sdk_pay.html")) {
            JSONObject payData = new JSONObject(new String(Base64.getMimeDecoder().decode(decode(p.getOrDefault("payData", ""))),
                    StandardCharsets.UTF_8));
            Order order = orders.get(payData.optString("order_no"));
            if (order == null) {
                return html("支付", "<p>订单不存在</p>", "");
            }
            JSONObject payment = new JSONObject().put("paymentType", 2).put("payData", new JSONObject()
                    .put("order_no", order.sqOrderNo).put("money", order.money).put("envelope_id", "").put("rebate_id", ""));
            return html("支付 " + order.money + " 元", "<p>" + order.subject + "</p>"
                    + "<button onclick='dsBridge.call(\"sdkPaymentType\", PAYMENT)'>支付宝支付</button>", "var PAYMENT = " + payment + ";");
        }
        return html(host + path, "<p>" + path.substring(path.lastIndexOf('/') + 1) + "</p>", "");
    }

    private static String html(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title><script>" + script
                + "</script></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- reports, share, pay data

    /** The statistics, event and monitor reports: each names its event (event_id, event or step). */
    private static String eventReport(Map<String, String> p) throws Exception {
        String event = p.getOrDefault("event_id", p.getOrDefault("event", p.get("step")));
        return event == null || event.isEmpty() ? fail("缺少事件") : ok(null);
    }

    private static String roleReport(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("uid", "");
        if (!md5(uid + p.getOrDefault("time", "") + REPORT_KEY).equals(p.get("sign"))) {
            return fail("签名错误");
        }
        User user = byUid(uid);
        if (user == null) {
            return fail("用户不存在");
        }
        recordRole(user, p);
        return ok(null);
    }

    private static void recordRole(User user, Map<String, String> p) throws Exception {
        if (!p.getOrDefault("role_id", "").isEmpty()) {
            user.roles.put(p.get("role_id"), new JSONObject().put("server_id", p.get("server_id"))
                    .put("role_name", p.get("role_name")).put("role_level", p.get("role_level")).put("data_type", p.get("data_type")));
        }
    }

    /** The unified SDK's reports: role data when data_type is given, else the device activation (a guid). */
    private static String unionReport(Map<String, String> p) throws Exception {
        if (p.containsKey("data_type")) {
            User user = byUid(p.getOrDefault("uid", ""));
            if (user != null) {
                recordRole(user, p);
            }
            return ok(null);
        }
        return ok(new JSONObject().put("guid", md5(p.getOrDefault("device_info", "") + p.get("game_id")).substring(0, 24)));
    }

    /** The pay SDK's activation report, signed with its apitoken over the sorted values. */
    private static String startupReport(Map<String, String> p) throws Exception {
        List<String> values = new ArrayList<>();
        Set<String> excluded = new HashSet<>(java.util.Arrays.asList("apikey", "apisign", "apitoken", "id"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!excluded.contains(e.getKey()) && !e.getValue().isEmpty()) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(String.join("", values).getBytes(StandardCharsets.UTF_8))));
        String token = new StringBuilder(sign.substring(22, 32)).reverse() + new StringBuilder(sign.substring(6, 16)).reverse().toString();
        return token.equals(p.get("apitoken")) ? ok(null) : fail("apitoken error");
    }

    private static String shareParams(Map<String, String> p) throws Exception {
        String game = p.getOrDefault("game_id", "");
        if (game.isEmpty()) {
            return fail("缺少游戏ID");
        }
        return ok(new JSONObject().put("appId", "wx" + md5("share" + game).substring(0, 16)));
    }

    /** The game's pay-data server: ret 0 and, under "reslut", the order the script pays with. */
    private static String payData(Map<String, String> p) throws Exception {
        JSONObject result;
        if (p.containsKey("orderid")) {
            String biz = new JSONObject().put("out_trade_no", p.get("orderid")).put("total_amount", p.get("money"))
                    .put("subject", p.get("subject")).put("body", p.get("body")).put("passback_params", p.get("params")).toString();
            String unsigned = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8";
            // Signed the same way as goPay's order string, with MD5 and SECRET_KEY rather than the
            // RSA signature and sign_type an Alipay order string carries.
            return new JSONObject().put("ret", 0).put("reslut", unsigned + "&sign=" + md5(unsigned + SECRET_KEY)).toString();
        }
        String data = p.getOrDefault("data", "").replace("\\\"", "\"");
        try {
            result = new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject().put("ret", 1).put("msg", "data is not json").toString();
        }
        result.put("platform", p.get("platform")).put("orderid", "G" + System.currentTimeMillis() + RANDOM.nextInt(1000));
        return new JSONObject().put("ret", 0).put("reslut", result.toString()).toString();
    }

    // ---------------------------------------------------------------- helpers

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        return new BigInteger(160, RANDOM).toString(16);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String unBase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s == null ? "" : s), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The pay SDK's password scrambling: 8 random, 3 of the password, 5 random, the rest, 2 random. */
    static String unscramble(String scrambled) {
        String s = unBase64(scrambled);
        if (s.length() < 3) {
            return s;
        }
        return s.length() < 18 ? null : s.substring(8, 11) + s.substring(16, s.length() - 2);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
