package com.lanrato;

import com.lanrato.h5gamessdk.ResConstant;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.sun.net.httpserver.HttpServer;

import android.app.Application;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The SDK's servers for one test, on 127.0.0.1 (any free port). The SDK reads every URL by name
 * from the class handed to SDKAppManager.init; {@link Urls} is that class here, each name pointing
 * at http://127.0.0.1:port/NAME. Answers are set per name; each request is kept.
 */
public class SdkTestServer implements AutoCloseable {

    /** The URL constants of this run, read by the SDK through reflection. */
    public static class Urls {
        /**
         * Left null here; the constructor fills in each one before initSdk runs.
         */
        public static String INIT_URL, LOGIN_URL, AUTO_LOGIN_URL, REGISTER_URL, GUEST_URL, GET_AUTOSET_ACCOUNT,
                FORGET_PWD, SDK_PAY_RESULT_URL, SDK_PAY_H5_RESULT_URL, SDK_CREATE_ORDER_URL, SDK_PAY_APP_URL,
                DATA_REPORT_PRE_ENTER_GAME_SERVER, DATA_REPORT_ENTER_GAME_SERVER, DATA_REPORT_CREATE_ROLE,
                DATA_REPORT_ENTER_GAME, SDK_HELPER_URL, SDK_HELPER_URL_PORT, SDK_KEFU_CONTROLLER_URL, SDK_PAY_URL,
                USER_AGREEMENT, PHONE_LOGIN_URL, GET_SMS_CODE_URL, PHONE_SHANYAN_LOGIN_URL, CHECK_SMS_CODE_URL,
                URL_CHECK_CDKEY, URL_CHECK_NEED_CDKEY, URL_FLOAT_CLICK_EVENT_REPORT, URL_CUSTOM_EVENT_REPORT,
                URL_ACCOUNT_CANCEL, URL_REALNAME_AUTH, URL_VOUCHERS_COUNT, URL_ANTI_ADDICTION_PUSH, URL_MONITOR,
                FIRST_REPORT_V2, FX_WECHAT_LOGIN_URL, FX_WECHAT_ACCOUNT_CANCEL_CHEKC_URL, URL_FACE_CERTIFY_ID,
                URL_FACE_RECOGNITION_RESULT, URL_FACE_DATA_REPORT, URL_FACE_HELP, SDK_REALNAME_URL, SDK_H5_URL,
                WEB_VOUCHERS_SHARE_URL, DATA_TUIA_REPORT;
        /**
         * These two keep their values; the constructor skips them by name.
         */
        public static String SCRETKEY = "test-secret";
        public static String DATE_REPORT_KEY = "test-report-key";
    }

    public static final class Request {
        public final String name;
        public final Map<String, String> params;

        Request(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Appended to from server threads; iteration must hold the list's lock, as requests(name)
     * does.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /**
     * Maps a URL name to a function of the merged request parameters; ConcurrentHashMap because
     * tests write it while handler threads read it.
     */
    private final Map<String, Function<Map<String, String>, String>> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SdkTestServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = exchange.getRequestBody().read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            // Strips the leading slash: /INIT_URL gives INIT_URL, and a bare / gives an empty
            // name.
            String name = path.length() > 1 ? path.substring(1) : "";
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            // Body pairs are added after query pairs, so a key in both takes the body's value:
            // ?a=1 with body a=2 records a=2.
            params.putAll(parse(body.toString("UTF-8")));
            requests.add(new Request(name, params));
            Function<Map<String, String>, String> answer = answers.get(name);
            String reply = answer == null ? null : answer.apply(params);
            byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // With no answer the status is 404; a length of -1 tells HttpServer no body follows,
            // which an empty reply string also sends, but with status 200.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // getFields lists public fields, so every Urls name is rewritten with each new server's
        // port.
        for (Field field : Urls.class.getFields()) {
            if (!field.getName().equals("SCRETKEY") && !field.getName().equals("DATE_REPORT_KEY")) {
                field.set(null, base + field.getName());
            }
        }
    }

    /**
     * Runs the SDK's own init (as GameSDKApplication does) with this run's URL class.
     */
    public void initSdk(Application application) throws Exception {
        // UrlManager keeps the first URL class it loaded; a new run starts from none.
        Field cached = UrlManager.class.getDeclaredField("mClazz");
        cached.setAccessible(true);
        cached.set(null, null);
        SDKAppManager.getInstance().init(application, SDKAppManager.SDK_TYPE_37, Urls.class, ResConstant.class);
    }

    public SdkTestServer answer(String name, Function<Map<String, String>, String> answer) {
        answers.put(name, answer);
        return this;
    }

    public SdkTestServer answer(String name, String reply) {
        // Same reply whatever the parameters.
        return answer(name, params -> reply);
    }

    public List<Request> requests(String name) {
        List<Request> list = new ArrayList<>();
        // Copies matches under the list's lock, so the caller gets a snapshot that later requests
        // leave unchanged.
        synchronized (requests) {
            for (Request r : requests) {
                if (r.name.equals(name)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline on wall time; each round checks the condition, runs pending
        // main-looper work so callbacks posted there can fire, then sleeps 10 ms to let server
        // threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any main-looper work still queued.
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        // Each pair is URL-decoded as UTF-8; a pair without = becomes a key with an empty value
        // (flag gives flag=""), a later duplicate key replaces the earlier one, and a pair that
        // fails to decode is dropped.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /** Leaves the SDK reading its own URL constants again, for whatever runs next. */
    @Override
    public void close() {
        server.stop(0);
        try {
            Field cached = UrlManager.class.getDeclaredField("mClazz");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // With the cache cleared, the SDK is pointed back at its own Constant class by name.
        UrlManager.getInstance().setUrlClazzName(com.lanrato.h5gamessdk.Constant.class.getName());
    }
}
