/*
 * Singleton bridge between the game and GameUSDK. init registers the switch-account listener,
 * forwards onCreate and starts the SDK. login, logout, pay and exit each call the SDK with a
 * listener that turns the outcome into a JSON string for ChannelUtils. Every call uses
 * AppActivity's static instance as its activity, so a live AppActivity is needed. The lifecycle
 * methods only forward to the SDK unchanged.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the channel to the unified SDK (GameUSDK): the game's JSON calls become SDK calls and
 * the SDK's results go back to the game's script side through ChannelUtils.
 */
public class U37SDKUtil {
    private static final String TAG = "U37SDKUtil";
    private static U37SDKUtil instance;

    /**
     * Synchronized lazy creation, so all callers share one instance.
     */
    public static synchronized U37SDKUtil getInstance() {
        if (instance == null) {
            instance = new U37SDKUtil();
        }
        return instance;
    }

    private Activity activity() {
        // Returns null when no AppActivity is alive, and the SDK calls then receive a null
        // activity.
        return AppActivity.getActivity();
    }

    /**
     * Registers the switch-account listener (the SDK needs it before init), forwards the
     * activity's create and inits the SDK; cb runs once init succeeded.
     */
    public void init(Bundle savedInstanceState, final InitCallback cb) {
        // A switch reaches the game as a logout with code 0 and msg "switch account"; a failed
        // switch reports nothing.
        GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                ChannelUtils.onLogoutRespone(result(0, "switch account"));
            }

            @Override
            public void logoutFail(int code, String msg) {
            }
        });
        // Forwarded before init, so the SDK sees the activity's create before it is initialised.
        GameUSDK.getInstance().onCreate(activity(), savedInstanceState);
        GameUSDK.getInstance().init(activity(), new GameUInitListener() {
            @Override
            public void initSuccess() {
                Log.i(TAG, "init success");
                // cb runs only here; on init failure it is never called, so anything waiting for
                // it keeps waiting.
                cb.onFinish();
            }

            @Override
            public void initFail(int code, String msg) {
                Log.e(TAG, "init fail " + code + " " + msg);
            }
        });
    }

    public void login() {
        // On success the game gets code 0 with uid, token, puid and uname; on failure it gets the
        // SDK's code and msg through result.
        GameUSDK.getInstance().login(activity(), new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser user) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 0);
                    json.put("uid", user.getUid());
                    json.put("token", user.getToken());
                    json.put("puid", user.getPuid());
                    json.put("uname", user.getUname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChannelUtils.onLoginRespone(json.toString());
            }

            @Override
            public void loginFail(int code, String msg) {
                ChannelUtils.onLoginRespone(result(code, msg));
            }
        });
    }

    public void logout() {
        GameUSDK.getInstance().logout(activity(), new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
                ChannelUtils.onLogoutRespone(result(0, "logout"));
            }

            @Override
            public void logoutFail(int code, String msg) {
                ChannelUtils.onLogoutRespone(result(code, msg));
            }
        });
    }

    /**
     * The activity is finished only after the SDK reports the exit succeeded; no other exit
     * outcome is handled here.
     */
    public void exit() {
        GameUSDK.getInstance().exit(activity(), new GameUExitListener() {
            @Override
            public void exitSuccess() {
                activity().finish();
            }
        });
    }

    /**
     * ext is the game's order JSON (see OrderInfo); orderAmount is in yuan.
     */
    public void pay(String ext) {
        OrderInfo info = new OrderInfo(ext);
        GameUOrder order = new GameUOrder();
        // The game's orderId becomes the SDK's cp order id.
        order.setCpOrderId(info.orderId);
        try {
            // For example, "6.00" gives 6.0; an amount that does not parse is logged, and the
            // order still goes to pay without a real pay money set.
            order.setRealPayMoney(Float.parseFloat(info.orderAmount));
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad orderAmount " + info.orderAmount);
        }
        order.setProductId(info.productId);
        order.setProductName(info.productName);
        order.setServerId(info.serverId);
        order.setServerName(info.serverName);
        // The role id comes from OrderInfo.userId.
        order.setRoleId(info.userId);
        order.setRoleName(info.roleName);
        order.setRoleLevel(info.roleLevel);
        order.setExt(info.extendInfo);
        // Order time is set here in whole seconds since the epoch; for example, 12345678 ms gives
        // "12345".
        order.setOrderTime(String.valueOf(System.currentTimeMillis() / 1000));
        GameUSDK.getInstance().pay(activity(), order, new GameUPayListener() {
            @Override
            public void paySuccess() {
                // Success reaches the game as code 0; on failure the SDK's code and msg are passed
                // on.
                ChannelUtils.onPayRespone(result(0, "pay success"));
            }

            @Override
            public void payFail(int code, String msg) {
                ChannelUtils.onPayRespone(result(code, msg));
            }
        });
    }

    /**
     * ext is the game's role JSON (see RoleInfo); its gameAction picks the report type.
     */
    public void submitRoleInfo(String ext) {
        RoleInfo role = new RoleInfo(ext);
        GameUGameData data = new GameUGameData();
        // dataType maps gameAction to the SDK's report type.
        data.setDataType(dataType(role.gameAction));
        data.setZoneId(role.serverId);
        data.setZoneName(role.serverName);
        data.setRoleId(role.roleId);
        data.setRoleName(role.roleName);
        data.setRoleLevel(role.roleLevel);
        data.setVipLevel(role.vipLevel);
        // The whole role is also sent in the ext data, as JSON text.
        data.setExtData(role.toJson().toString());
        GameUSDK.getInstance().reportData(data);
    }

    /**
     * Calls equals on the constant first, so a null gameAction falls through safely to the
     * default. Enter server gives 1001, create role 1002, level up 1004, role logout 1005, and
     * anything else, including null, gives 1003.
     */
    private static int dataType(String gameAction) {
        if (RoleInfo.GameAction.ENTER_SERVER.equals(gameAction)) {
            return 1001;
        } else if (RoleInfo.GameAction.CREATE_ROLE.equals(gameAction)) {
            return 1002;
        } else if (RoleInfo.GameAction.LEVEL_UP.equals(gameAction)) {
            return 1004;
        } else if (RoleInfo.GameAction.ROLE_LOGOUT.equals(gameAction)) {
            return 1005;
        }
        return 1003;
    }

    public void openWebView(String url) {
        // No listener is passed, so the web view's outcome is not reported back.
        GameUSDK.getInstance().openWebView(url, null);
    }

    public void onStart() {
        GameUSDK.getInstance().onStart();
    }

    public void onRestart() {
        GameUSDK.getInstance().onRestart();
    }

    public void onResume() {
        GameUSDK.getInstance().onResume();
    }

    public void onPause() {
        GameUSDK.getInstance().onPause();
    }

    public void onStop() {
        GameUSDK.getInstance().onStop();
    }

    public void onDestroy() {
        GameUSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        GameUSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GameUSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the common {code, msg} JSON text the game receives; for example, result(0, "logout")
     * gives {"code":0,"msg":"logout"}.
     */
    private static String result(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
