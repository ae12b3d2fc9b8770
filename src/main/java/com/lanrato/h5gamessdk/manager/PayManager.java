/*
 * Drives client-side payments. goPay records a pending order from the H5 pay URL and opens it in a
 * WebView. payWithSDK turns an in-page Alipay choice into a server order (createOrder), fetches
 * its signed pay string (orderPay) and runs the Alipay PayTask on a worker thread, whose result
 * comes back through mHandler. H5 results are checked through callbackPayResult, first when the
 * page hands back its result via getPayResult(String) and then by a 2-second Timer that re-polls
 * pending orders with growing gaps. The static listPayInfo holds the pending orders shared by all
 * these paths, the expected order is goPay, then payWithSDK or getPayResult(String), and every
 * outcome is reported through callback slot 5 of CallbackManager.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.alipay.AuthResult;
import com.lanrato.h5gamessdk.alipay.OrderInfoUtil;
import com.lanrato.h5gamessdk.alipay.PayResult;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayManager {
    private static final String TAG = "PayManager";
    private static final String WX_PAY_APPID = "WX_PAY_APPID";

    /**
     * Lazily created by getInstance; every caller shares it, and through it mPayUrl, isFromH5 and
     * the polling timer.
     */
    private static PayManager instance = null;

    /**
     * Timer and task are created together by initTimer and discarded together by cancelTimer; a
     * cancelled java.util.Timer cannot be scheduled again, which is why both are nulled so the
     * next initTimer builds a fresh pair.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Reset to false each time goPay opens a pay page; nothing in this class reads it.
     */
    public boolean isGoPay = false;

    /**
     * 0SDK支付，1微信支付，2支付宝支付
     */
    private static final int SDK_H5PAY_FLAG = 0;
    private static final int SDK_WXPAY_FLAG = 1;
    private static final int SDK_ALIPAY_FLAG = 2;
    //sdk支付
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Message.what codes for mHandler: SDK_PAY_FLAG carries a pay result map, SDK_AUTH_FLAG an
     * auth result map. They are a separate code space from the paymentType values above, though
     * SDK_PAY_FLAG and SDK_WXPAY_FLAG both equal 1.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Values of code in the createOrder response: the two binding codes open the real-name dialog
     * and retry on success, and the three age codes show the anti-addiction tip with the server's
     * msg.
     */
    private static final int ORDER_RESP_CODE_NO_BIND_NO_LOGIN = -25;
    private static final int ORDER_RESP_CODE_NO_BIND_LOGIN = -24;
    private static final int ORDER_RESP_CODE_AGE_LESS_8 = 10001;
    private static final int ORDER_RESP_CODE_AGE_8_AND_16 = 10002;
    private static final int ORDER_RESP_CODE_AGE_16_AND_18 = 10003;
    public static String APP_ID = "";

    public static final String RSA2_PRIVATE = "";
    public static final String alipay_PID = "";
    public static final String alipay_APPID = "";
    public static final String alipay_TARGET_ID = "";

    /**
     * Chooses the URL callbackPayResult posts to: SDK_PAY_H5_RESULT_URL when true,
     * SDK_PAY_RESULT_URL otherwise.
     */
    private boolean isFromH5 = false;
    /**
     * Last URL given to goPay; createOrder reads payData and user_token back out of its query, so
     * goPay must run before payWithSDK.
     */
    private String mPayUrl = "";
    /**
     * JSON holding the game's order fields, set through setDistributePayData before goPay, which
     * copies those fields into the new SQPayInfo.
     */
    private static String distributePayData = "";
    /**
     * Amount of the Alipay order in progress, written by payWithSDK and reported by mHandler on
     * success; being static, only the latest order's amount is kept.
     */
    private static String mMoney = "0";
    /**
     * Pending H5 orders: goPay adds them, and they leave on a final reply in callbackPayResult,
     * when payWithSDK sends the order to Alipay, or after too many pending replies. The page side
     * matches entries by sqOrderId, the result side by cpOrderId.
     */
    private static List<SQPayInfo> listPayInfo = new ArrayList<>();
    /**
     * True between startTimer and cancelTimer, so a Timer gets its task scheduled at most once.
     */
    private static boolean timerRun = false;
    private static int mRequestCount = 6; //最多验证次数，间隔为2的n次方秒，n为次数

    /**
     * Built with no Looper argument, so it delivers on the Looper of the thread that first calls
     * getInstance; alipayV2's worker thread posts PayTask results here.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Logger.printLog(TAG, "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // Status 9000 is success: slot 5 gets code 10000 with an empty Bundle, and
                        // the purchase is reported with mMoney, the amount payWithSDK stored for
                        // this order.
                        CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

                        ThirdDataReportManager.getInstance(null).reportPurchase(mMoney);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Logger.printLog(TAG, "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // Every other status becomes a toast with the status appended plus
                        // onFailure(-10006) on slot 5, and unknown statuses take the generic text;
                        // 6001 returns before both, so the caller gets no callback at all.
                        String tip = "";
                        if (resultStatus.equals("4000")) {
                            tip = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            tip = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // 用户取消支付，不提示
                            return;
                        } else if (resultStatus.equals("6002")) {
                            tip = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            tip = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            tip = "正在处理中……";
                        } else {
                            tip = "其它支付错误";
                        }
                        CommonUtils.showToast(SDKAppManager.getInstance().getContext(),
                                tip + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(5).onFailure(-10006, "error:" + resultStatus);
                    }
                    break;
                }
                // Auth results are only logged as success or failure; no callback is made.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Logger.printLog(TAG, "授权失败");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private PayManager() {
    }

    /**
     * Double-checked creation of the single instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    public void setFromH5(boolean fromH5) {
        isFromH5 = fromH5;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public void setPayUrl(String payUrl) {
        mPayUrl = payUrl;
    }

    /**
     * Called on the instance but writes the static field, so the value is shared with any later
     * goPay.
     */
    public void setDistributePayData(String distributePayData) {
        this.distributePayData = distributePayData;
    }

    /**
     * 支付宝支付
     * 依赖于客户端与服务端的交互，服务端返回支付签名串
     */
    public void alipayV2(boolean isRsa2, final String orderInfo) {
        OrderInfoUtil.buildOrderParamMap(alipay_APPID, isRsa2);

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands
        // its result map to mHandler as SDK_PAY_FLAG, to be handled on the handler's thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The SDK context must be an Activity here; any other Context fails this cast on
                // the worker thread.
                PayTask alipay = new PayTask(
                        ((Activity) SDKAppManager.getInstance().getContext()));
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.printLog(TAG, "msp" + result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 根据 paySDK 传入的支付方式处理相关支付
     *
     * @param data 支付方式：0SDK支付，1微信支付，2支付宝支付
     */
    public void payWithSDK(final JSONObject data) {
        // A missing paymentType defaults to 0, which returns at once because the page pays by
        // itself; type 1 only logs.
        int type = data.optInt("paymentType", 0);
        JSONObject payData = data.optJSONObject("payData");
        switch (type) {
            case SDK_H5PAY_FLAG: //h5调用相应得支付
                return;
            case SDK_WXPAY_FLAG:
                Logger.printLog(TAG, "微信支付");
                break;
            // This branch needs payData to be present; a missing object makes the optString calls
            // below throw.
            case SDK_ALIPAY_FLAG: {

                //打开支付宝支付
                String order_no = payData.optString("order_no");
                String envelopeId = payData.optString("envelope_id");
                String rebateId = payData.optString("rebate_id");
                // Kept for mHandler's success report; if the page sends no money, the matching
                // pending entry's amount is used instead.
                mMoney = payData.optString("money");
                // Finds the pending entry whose sqOrderId equals the page's order_no and removes
                // it, so the poller stops asking about an order now paid through Alipay. Example:
                // the list holds orders A and B and the page sends B with empty money, so mMoney
                // takes B's money and only A remains.
                for (int i = 0; i < listPayInfo.size(); i++) {
                    if (listPayInfo.get(i).getSqOrderId().equals(order_no)) {
                        if (listPayInfo.size() != 0) {
                            if (mMoney.isEmpty()) {
                                mMoney = listPayInfo.get(i).getMoney();
                            }
                            listPayInfo.remove(i);
                        }

                        break;
                    }
                }
                // terminal is sent as alipay_app; the other order fields are read from mPayUrl
                // inside createOrder.
                createOrder("alipay_app", order_no, envelopeId, rebateId);
            }
            break;
            default:
                break;
        }

    }

    /**
     * url must carry a payData query parameter holding URL-encoded Base64 of JSON; only its
     * order_no is used here, as the sqOrderId that links the page to the game's order.
     */
    public void goPay(String url) {

        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("payData");
        try {
            String payData = URLDecoder.decode(data, "UTF-8");
            String payDatas = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            JSONObject payJson = new JSONObject(payDatas);
            // All other order fields come from distributePayData. If either JSON fails to parse,
            // the error is logged and no entry is added, but the timer is still built and the page
            // still opens.
            JSONObject distributeJson = new JSONObject(distributePayData);
            SQPayInfo payInfo = new SQPayInfo();
            payInfo.setAppId(distributeJson.optString("appid"));
            payInfo.setUid(distributeJson.optString("uid"));
            payInfo.setGameId(distributeJson.optString("gid"));
            payInfo.setServerId(distributeJson.optString("sid"));
            payInfo.setServerName(distributeJson.optString("sname"));
            payInfo.setRoleId(distributeJson.optString("actor_id"));
            payInfo.setRoleName(distributeJson.optString("actor_name"));
            payInfo.setCpOrderId(distributeJson.optString("order_no"));
            payInfo.setMoney(distributeJson.optString("money"));
            payInfo.setSubject(distributeJson.optString("subject"));
            payInfo.setOrderTime(distributeJson.optString("time"));
            payInfo.setGameCoin(distributeJson.optString("game_coin"));
            payInfo.setProductId(distributeJson.optString("product_id"));
            payInfo.setReferer(distributeJson.optString("referer"));
            payInfo.setpData(distributeJson.optString("pdata"));
            payInfo.setExtData(distributeJson.optString("ext"));
            payInfo.setDeviceInfo(distributeJson.optString("device_info"));
            payInfo.setCpSign(distributeJson.optString("sign"));
            payInfo.setSqOrderId(payJson.optString("order_no"));
            payInfo.setIsSuccess(false);
            listPayInfo.add(payInfo);

        } catch (Exception e) {
            Logger.e("[distributePayData]数据格式错误：" + distributePayData);
        }
        // Only builds the timer; polling starts later, when getPayResult(String) calls startTimer.
        initTimer();
        // Kept for createOrder, which re-reads payData and user_token from this URL.
        setPayUrl(url);
        isGoPay = false;
        startWebView(SDKAppManager.getInstance().getContext(), url, "客户端储值", null);
    }

    /**
     * 初始化轮询定时器
     */
    private void initTimer() {//初始化
        // Builds both only when neither exists, so repeated goPay calls keep one timer. Exceptions
        // from a poll are caught so that one failing run does not end the Timer's thread.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        getPayResult();
                        Logger.printLog(TAG, " getPayResult type: " + ",timerTask :");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
        }
    }

    /**
     * 取消定时器和任务
     */
    private void cancelTimer() {
        // Also clears timerRun so that startTimer can schedule the fresh pair initTimer builds
        // next.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            timerRun = false;
        }
    }

    /**
     * 启动定时器
     */
    private void startTimer() {//任务线程
        // Needs initTimer to have run first: the first poll comes 2 s after scheduling and then
        // every 2 s. With no timer, or after cancelTimer, it does nothing.
        if (!timerRun && timer != null && timerTask != null) {
            timerRun = true;
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * 跳转进入webview
     *
     * @param activity  活动上下文
     * @param url       跳转地址
     * @param title     webview头部文字（用于标识）
     * @param extraData 需要携带的用户信息数据
     */
    public void startWebView(Context activity, String url, String title, Bundle extraData) {
        // A null context or empty URL returns with nothing opened.
        if (activity == null) return;
        if (StringVerifyUtil.isEmpty(url)) return;

        // 地址参数中含有用户令牌，日志中不输出参数
        Logger.printLog(TAG, "pay startWebView url=" + Uri.parse(url).buildUpon().clearQuery().build());
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // putExtras runs after url and title are set, so an extraData holding either key replaces
        // them.
        if (extraData != null) {
            intent.putExtras(extraData);
        }
        activity.startActivity(intent);
    }

    /**
     * Posts the order to SDK_CREATE_ORDER_URL with fields from the payData JSON in mPayUrl plus
     * user info. The page's order_no is sent, not the order_id argument, which is only passed on
     * to the retry after real-name binding.
     */
    public void createOrder(final String paymentType, final String order_id, final String envelopeId, final String rebateId) {
        String url = UrlManager.getInstance().getUrlByName("SDK_CREATE_ORDER_URL");
        HashMap<String, Object> params = new HashMap<>();
        try {
            // If mPayUrl is empty or lacks payData, decoding throws, the catch only prints it, and
            // the request is still sent without these fields.
            Uri uri = Uri.parse(mPayUrl);
            String data = uri.getQueryParameter("payData");
            String user_token = uri.getQueryParameter("user_token");
            String payData = URLDecoder.decode(data, "UTF-8");
            String payDatas = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, payDatas);
            JSONObject payJson = new JSONObject(payDatas);
            //提交参数，是h5那边传过来的
            params.put("uid", payJson.optString("uid"));
            params.put("game_id", payJson.optString("game_id"));
            params.put("sid", payJson.optString("sid"));
            params.put("actor_id", payJson.optString("actor_id"));

            params.put("order_no", payJson.optString("order_no"));
            params.put("money", payJson.optString("money"));
            params.put("subject", payJson.optString("subject"));
            params.put("time", payJson.optString("time"));
            params.put("sign", payJson.optString("sign"));
            params.put("terminal", paymentType);
            params.put("isclient", "1");
            params.put("h5_tj_data", new DeviceInfo().getDeviceInfo());
            params.put("token", user_token);
            params.put("bid", UserInformation.getInstance().getData_package_name());//渠道包
            params.put("sdk_version", "4.5.1");//SDK版本
            params.put("c_game_id", UserInformation.getInstance().getData_c_game_id());//当前游戏id

            //产品id，没有时传空串
            params.put("product_id", payJson.optString("product_id",""));
            params.put("rebate_id", rebateId);
            params.put("envelope_id", envelopeId);
            params.put("fx_c_game_id", UserInformation.getInstance().getData_fx_c_game_id());

            params.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());//子游戏ID
            params.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0);//显示标志时为1，否则为0
            // 日志中不输出用户令牌
            HashMap<String, Object> logParams = new HashMap<>(params);
            logParams.remove("token");
            Logger.printLog(TAG, logParams.toString());
        } catch (Exception err) {
            err.printStackTrace();
        }

        final Context context = SDKAppManager.getInstance().getContext();
        // Response code 1 is success, and the server's data.order_id goes to orderPay to fetch the
        // pay string.
        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                Logger.printLog(TAG, " createOrder type: " + ",callbackSuccess:" + paramObject.toString());
                int code = paramObject.optInt("code");
                String msg = paramObject.optString("msg", "");
                if (1 == code) {
                    JSONObject data = paramObject.optJSONObject("data");
                    String orderId = data.optString("order_id");
                    Logger.printLog(TAG, " createOrder type: " + ",order_id:" + orderId);
                    orderPay(orderId);
                } else if (ORDER_RESP_CODE_NO_BIND_NO_LOGIN == code || ORDER_RESP_CODE_NO_BIND_LOGIN == code) {
                    //没绑定
                    AntiAddictionManager.getInstance().showRealNameAuthDialog(104, null, new SQRealNameDialog.DialogDismissCallback() {
                        // Only isRealName 1 repeats createOrder with the same four arguments; any
                        // other dismiss ends the flow with no slot 5 callback.
                        @Override
                        public void onDismiss(int isRealName, String mAge) {
                            if (isRealName == 1) {
                                //重新拉起
                                createOrder(paymentType, order_id, envelopeId, rebateId);
                            }
                        }
                    });

                } else {
                    // The age codes show the anti-addiction tip with the server msg, and any other
                    // code shows msg as a toast; neither calls back slot 5.
                    switch (code) {
                        case ORDER_RESP_CODE_AGE_LESS_8:
                        case ORDER_RESP_CODE_AGE_8_AND_16:
                        case ORDER_RESP_CODE_AGE_16_AND_18:
                            AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
                            break;
                        default:
                            CommonUtils.showToast(SDKAppManager.getInstance().getContext(),
                                    msg);
                            break;
                    }
                }
            }

            @Override
            public void callbackError(String paramString) {
                // A network failure goes to slot 5 as -10006 with the error text.
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
            }
        }, new RequestModel(url, context, params, false));
    }

    /**
     * Second step of the Alipay path: asks SDK_PAY_APP_URL for the pay string of the server's
     * order_id.
     */
    public void orderPay(String order_id) {
        String url = UrlManager.getInstance().getUrlByName("SDK_PAY_APP_URL");
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("order_id", order_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Context context = SDKAppManager.getInstance().getContext();
        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                Logger.printLog(TAG, " orderPay type: " + ",callbackSuccess:" + paramObject.toString());
                // The string under data goes as-is to alipayV2 with RSA2 set; the code field is
                // not checked here.
                String data = paramObject.optString("data");
                Logger.printLog(TAG, " orderPay type: " + ",data:" + data);
                alipayV2(true, data);
            }

            @Override
            public void callbackError(String paramString) {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
            }
        }, new RequestModel(url, context, params, false));
    }

    /**
     * Asks the server for the result of one H5 order. requetHashMap is sent unchanged as the
     * request body and must hold order_no (the game's order id, matched against cpOrderId) and
     * money.
     */
    public void callbackPayResult(final HashMap<String, Object> requetHashMap) {
        if (requetHashMap == null) {
            return;
        }
        // An empty map, as built by getPayResult(String) when no pending order matches, lands here
        // and posts EVENT_PAY_FAILED_ORDER_ID_NULL instead of sending a request.
        if (TextUtils.isEmpty((String) requetHashMap.get("order_no"))) {
            SQEventManager.postEvent(SQEventManager.EVENT_PAY_FAILED_ORDER_ID_NULL);
            return;
        }

        String url = UrlManager.getInstance().getUrlByName(isFromH5 ? "SDK_PAY_H5_RESULT_URL" : "SDK_PAY_RESULT_URL");
        final String finalOrderID = requetHashMap.get("order_no").toString();
        final String money = requetHashMap.get("money").toString();
        final Context context = SDKAppManager.getInstance().getContext();
        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                Logger.printLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackSuccess:" + paramObject.toString());

                String msg = paramObject.optString("msg");
                // A reply for an order no longer in listPayInfo, for example one already removed
                // by an earlier reply, is dropped with no callback.
                int index = -1;
                for (int i = 0; i < listPayInfo.size(); i++) {
                    if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }
                // code 1 means paid: slot 5 gets 10000, the amount from the request is reported,
                // and the entry leaves the list.
                if (1 == paramObject.optInt("code")) {
                    CallbackManager.getInstance().getCallback(5)
                            .onSuccess(10000, new Bundle());

                    ThirdDataReportManager.getInstance(null).reportPurchase(money);
                    Logger.i("充值成功，money:" + money + "mMoney,：" + mMoney);

                    listPayInfo.get(index).setIsSuccess(true);
                    listPayInfo.remove(index);
                } else if (paramObject.optInt("code") == 0) {
                    // code 0 means still pending. The reply at count 1 stamps requestTime and
                    // reports failure once; later replies only raise the count. With mRequestCount
                    // 6, the reply at count 6 raises it to 7 and removes the entry.
                    int co = listPayInfo.get(index).getRequestCount();
                    if (co == 1) {
                        listPayInfo.get(index).setRequestTime((int) (System.currentTimeMillis() / 1000));
                        CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                    }
                    co += 1;
                    listPayInfo.get(index).setRequestConunt(co);
                    listPayInfo.get(index).setIsSuccess(false);
                    if (co > mRequestCount) {
                        listPayInfo.remove(index);
                    }
                } else {
                    // Any other code is final: failure goes to slot 5 with the server msg and the
                    // entry is removed.
                    CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);

                    listPayInfo.get(index).setIsSuccess(true);
                    listPayInfo.remove(index);
                }

            }

            @Override
            public void callbackError(String paramString) {
                // A transport error also drops the pending entry, so the poller stops asking about
                // it, and reports -10006.
                Logger.printErrorLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackError: " + paramString);
                for (int i = 0; i < listPayInfo.size(); i++) {
                    if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                        listPayInfo.get(i).setIsSuccess(true);
                        listPayInfo.remove(i);
                        break;
                    }
                }
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
            }
        }, new RequestModel(url, context, requetHashMap, false));
    }

    /**
     * 轮询未完成订单的支付结果，间隔按2的n次方秒递增
     */
    public void getPayResult() {
        // Runs on the Timer's thread every 2 s. An empty list cancels the timer, so polling ends
        // once every order is settled.
        if (listPayInfo.size() == 0) {
            cancelTimer();
            return;
        }
        // Entries with count 0 are skipped. The rest are due once 2^count seconds have passed
        // since requestTime: count 1 waits 2 s, count 3 waits 8 s, count 6 waits 64 s. Entries
        // past mRequestCount are only flagged and never requested again.
        for (int i = 0; i < listPayInfo.size(); i++) {
            int co = listPayInfo.get(i).getRequestCount();
            if (co > mRequestCount) {
                listPayInfo.get(i).setIsSuccess(true);
            } else if (co != 0) {
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                int sTime = (int) Math.pow(2, co);
                int CologTime = (nowTime - listPayInfo.get(i).getRequestTime());
                if (CologTime >= sTime) {
                    // Same fields as the map getPayResult(String) builds, with order_no set to the
                    // game's cpOrderId so callbackPayResult can find the entry.
                    HashMap<String, Object> tmpMap = new HashMap<>();
                    try {
                        tmpMap.put("appid", listPayInfo.get(i).getAppId());
                        tmpMap.put("uid", listPayInfo.get(i).getUid());
                        tmpMap.put("game_id", listPayInfo.get(i).getGameId());
                        tmpMap.put("sid", listPayInfo.get(i).getServerId());

                        tmpMap.put("sname", listPayInfo.get(i).getServerName());
                        tmpMap.put("actor_id", listPayInfo.get(i).getRoleId());
                        tmpMap.put("actor_name", listPayInfo.get(i).getRoleName());
                        tmpMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                        tmpMap.put("product_id", listPayInfo.get(i).getProductId());
                        tmpMap.put("money", listPayInfo.get(i).getMoney());
                        tmpMap.put("subject", listPayInfo.get(i).getSubject());
                        tmpMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                        tmpMap.put("time", listPayInfo.get(i).getOrderTime());
                        tmpMap.put("referer", listPayInfo.get(i).getReferer());
                        tmpMap.put("pdata", listPayInfo.get(i).getpData());
                        tmpMap.put("ext", listPayInfo.get(i).getExtData());
                        tmpMap.put("sign", listPayInfo.get(i).getCpSign());
                        tmpMap.put("device_info", listPayInfo.get(i).getDeviceInfo());

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    callbackPayResult(tmpMap);
                    // At most one request per tick; the next due entry waits for a later run.
                    break;
                }
            }
        }
    }

    /**
     * 拿到h5充值结束后传回的地址，拿到参数
     */
    public void getPayResult(String result) {
        HashMap<String, Object> tmpRequest = new HashMap<String, Object>();
        try {
            // result is decoded the same way as payData in goPay: URL-decode, Base64 without line
            // wrapping, then JSON. Its order_no is matched against sqOrderId.
            String payData = URLDecoder.decode(result, "UTF-8");
            String payDatas = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, " getPayResult2 type: " + ",payData:" + payDatas);
            JSONObject payJson = new JSONObject(payDatas);
            String order_no = payJson.optString("order_no");
            // Only the first match is copied. If nothing matches or parsing throws, tmpRequest
            // stays empty and callbackPayResult posts the missing-order event.
            for (int i = 0; i < listPayInfo.size(); i++) {
                if (order_no.equals(listPayInfo.get(i).getSqOrderId())) {
                    tmpRequest.put("appid", listPayInfo.get(i).getAppId());
                    tmpRequest.put("uid", listPayInfo.get(i).getUid());
                    tmpRequest.put("game_id", listPayInfo.get(i).getGameId());
                    tmpRequest.put("sid", listPayInfo.get(i).getServerId());
                    tmpRequest.put("sname", listPayInfo.get(i).getServerName());
                    tmpRequest.put("actor_id", listPayInfo.get(i).getRoleId());
                    tmpRequest.put("actor_name", listPayInfo.get(i).getRoleName());
                    tmpRequest.put("game_coin", listPayInfo.get(i).getGameCoin());
                    tmpRequest.put("product_id", listPayInfo.get(i).getProductId());
                    tmpRequest.put("money", listPayInfo.get(i).getMoney());
                    tmpRequest.put("subject", listPayInfo.get(i).getSubject());
                    tmpRequest.put("order_no", listPayInfo.get(i).getCpOrderId());
                    tmpRequest.put("time", listPayInfo.get(i).getOrderTime());
                    tmpRequest.put("referer", listPayInfo.get(i).getReferer());
                    tmpRequest.put("pdata", listPayInfo.get(i).getpData());
                    tmpRequest.put("ext", listPayInfo.get(i).getExtData());
                    tmpRequest.put("sign", listPayInfo.get(i).getCpSign());
                    tmpRequest.put("device_info", listPayInfo.get(i).getDeviceInfo());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackPayResult(tmpRequest);
        // Polling starts only here, after the first direct check; it takes effect only if goPay
        // built the timer and the timer is not already running.
        startTimer();
    }
}
