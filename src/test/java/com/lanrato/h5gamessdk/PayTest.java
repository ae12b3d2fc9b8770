/*
 * Tests the game payment. gamePay builds the game's order, and its paydata is the Base64 of the
 * SDK order. openPayPage checks that sqSDKGamePay starts WebViewActivity with that payload in the
 * url, then runs that activity through setup. One test picks payment type 2 through the page's
 * bridge, with create-order and app-pay answers stubbed and a wallet that confirms. The other
 * closes the page and checks the result query. The After hook resets the static wallet flag.
 */
package com.lanrato.h5gamessdk;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.SdkTestBase;
import com.lanrato.SdkTestServer;
import com.lanrato.h5gamessdk.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {

    /**
     * The JSON is Base64-encoded with NO_WRAP, so it sits on one line inside the JSON and the url.
     * The same sqOrder always gives the same string, and the url check in openPayPage relies on
     * that.
     */
    private static String payData(String sqOrder) {
        String json = "{\"order_no\":\"" + sqOrder + "\",\"money\":\"6\",\"uid\":\"42\",\"game_id\":\"1000\","
                + "\"subject\":\"60 gems\",\"time\":\"1700000000\",\"sign\":\"s\"}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The distribute object carries the game's own order number. The close test's stub answers
     * paid only when this number reaches the result query.
     */
    private static String gamePay(String sqOrder, String cpOrder) {
        return "{\"paydata\":\"" + payData(sqOrder) + "\",\"distribute\":{\"order_no\":\"" + cpOrder
                + "\",\"money\":\"6\",\"uid\":\"42\",\"appid\":\"1000\",\"sid\":\"s1\"}}";
    }

    private ActivityController<WebViewActivity> openPayPage(String sqOrder, String cpOrder, Result pay) throws Exception {
        // The click is allowed first, and the page is expected to have been started by the time
        // sqSDKGamePay returns.
        allowNextClick();
        SQGamesSDK.getInstance().sqSDKGamePay(game, gamePay(sqOrder, cpOrder), pay);
        android.content.Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").contains("payData=" + payData(sqOrder)));
        // setup() takes the page through create, start and resume, so a test can later pause, stop
        // and destroy it as a real page would be.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @After
    public void walletUnconfirmed() {
        PayTask.setUserConfirmsPayment(false);
    }

    @Test
    public void alipayFromThePayPageCreatesAndPaysTheOrder() throws Exception {
        loginByPhone();
        server.answer("SDK_CREATE_ORDER_URL", "{\"code\":1,\"data\":{\"order_id\":\"ALI-1\"}}");
        // The pay answer echoes the order_id it was sent, tying the app-pay request to the order
        // from the create call.
        server.answer("SDK_PAY_APP_URL", params -> "{\"code\":1,\"data\":\"app_id=2021&biz_content="
                + "%7B%22out_trade_no%22%3A%22" + params.get("order_id") + "%22%7D&sign=abc\"}");
        PayTask.setUserConfirmsPayment(true);
        Result pay = new Result();
        ActivityController<WebViewActivity> page = openPayPage("SQ-1", "CP-1", pay);

        String answer = pageCall(page.get().findViewById(id("sq_h5_sdk_webview")), "sdkPaymentType", "{\"paymentType\":2,\"payData\":{\"order_no\":\"SQ-1\",\"money\":\"6\"}}");

        // Code 0 is the bridge's answer to the call; the payment result reaches pay.code later,
        // hence the wait.
        assertEquals(0, new JSONObject(answer).getInt("code"));
        SdkTestServer.waitFor(() -> pay.code != null);
        assertEquals(Integer.valueOf(10000), pay.code);
        assertEquals("alipay_app", server.requests("SDK_CREATE_ORDER_URL").get(0).params.get("terminal"));
        assertEquals("SQ-1", server.requests("SDK_CREATE_ORDER_URL").get(0).params.get("order_no"));
        assertEquals("ALI-1", server.requests("SDK_PAY_APP_URL").get(0).params.get("order_id"));
    }

    @Test
    public void closingThePayPageAsksTheServerAndReportsThePayment() throws Exception {
        loginByPhone();
        server.answer("SDK_PAY_RESULT_URL", params -> "CP-2".equals(params.get("order_no"))
                ? "{\"code\":1,\"msg\":\"paid\"}" : "{\"code\":-1,\"msg\":\"unknown order\"}");
        Result pay = new Result();
        ActivityController<WebViewActivity> page = openPayPage("SQ-2", "CP-2", pay);
        // Opening the page reports nothing yet.
        assertNull(pay.code);

        // The result is reported only after the page is torn down. The stub answers code 1 for
        // CP-2, and 10000 is expected on the Result.
        page.pause().stop().destroy();

        SdkTestServer.waitFor(() -> pay.code != null);
        assertEquals(Integer.valueOf(10000), pay.code);
        assertEquals("6", server.requests("SDK_PAY_RESULT_URL").get(0).params.get("money"));
    }
}
