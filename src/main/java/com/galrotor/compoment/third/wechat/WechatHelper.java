/*
 * Holds the process-wide SDK handle and the single in-flight request and listener as static state.
 * start checks that init ran, that the WeChat app is installed and that nothing is pending. It
 * then records the request and listener and launches WechatLoginActivity. That activity calls
 * sendReq and handleIntent, and routes SDK responses back into handleResp. handleResp dispatches
 * auth results to the stored listener and clears both fields so a later start can proceed.
 */
package com.galrotor.compoment.third.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.galrotor.base.common.util.ResourceUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

final class WechatHelper {
    /**
     * Wechat open sdk
     */
    private static IWXAPI api;

    /**
     * the request object that is currently being handled
     */
    private static Parcelable currentRequest;

    /**
     * the listener object that is currently being handled
     */
    private static Object currentListener;

    /**
     * init wechat open sdk
     */
    static void init(Context context, String appId) {
        if (api == null) {
            // The application context keeps the static handle from referring to the calling
            // Activity; the debug flag is hard-wired to true.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, /* debug = */ true);
            api.registerApp(appId);
        }
    }

    private static boolean isRequesting() {
        // Only the request is tested; start sets both fields together and handleResp clears both
        // together.
        return currentRequest != null;
    }

    private static boolean isWechatAppInstalled(Context context) {
        // On false it has already shown a toast.
        if (api.isWXAppInstalled()) {
            return true;
        }
        int notInstalledTip =
                ResourceUtils.getStringId(context, "please_install_wechat_app_first");
        Toast.makeText(context, notInstalledTip, Toast.LENGTH_SHORT).show();
        return false;
    }

    static void start(Context context, Parcelable request, Object listener) {
        if (api == null) {
            Log.e(Wechat.TAG, "please init first.");
            return;
        }
        // This check runs before the pending check, so the install toast can appear even while
        // another login is in progress.
        if (!isWechatAppInstalled(context)) {
            return;
        }

        // A second call during a pending login is dropped silently, and its listener is never
        // called.
        if (isRequesting()) {
            return;
        }

        // Stored before launching the activity, so that any response it forwards finds the
        // listener waiting.
        currentRequest = request;
        currentListener = listener;

        Intent wechatIntent = new Intent(context, WechatLoginActivity.class);
        wechatIntent.putExtra(WechatLoginActivity.EXTRA_REQUEST, request);
        if (!(context instanceof Activity)) {
            // If this called not by Activity, we got an error:
            // "Calling startActivity() from outside of an Activity context requires
            // the FLAG_ACTIVITY_NEW_TASK flag."
            wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(wechatIntent);
    }

    static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Relies on api being set, which start already required before the activity could be
        // launched.
        api.handleIntent(intent, handler);
    }

    /**
     * 向Wechat Open SDK 发起请求
     */
    static void sendReq(BaseReq request) {
        WechatHelper.api.sendReq(request);
    }

    static void handleReq(Context context, BaseReq request) {
        // We do nothing, because we didn't handle any request from wechat.
    }

    static void handleResp(Context context, BaseResp resp) {
        Log.i(Wechat.TAG, "type:" + resp.getType() + ", code:" + resp.errCode);
        // Switches to the application context for the toasts, because the calling activity
        // finishes right after this returns.
        context = context.getApplicationContext();

        int type = resp.getType();
        // Responses of other types reach no listener, but they still clear the pending state
        // below.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because Wechat.auth is the only shown caller of start, and it passes
            // an OnAuthListener.
            handleAuthResp(context, resp, (OnAuthListener) currentListener);
        }
        currentRequest = null;
        currentListener = null;
    }

    private static void handleAuthResp(Context context, BaseResp resp,
                                       OnAuthListener listener) {
        int errCode = resp.errCode;
        switch (errCode) {
            // Denial and user cancel both map to onFailure with no toast.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                listener.onFailure();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onFailure();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast is valid because only COMMAND_SENDAUTH responses reach this method.
                listener.onSuccess(((SendAuth.Resp) resp).code);
                break;
            // Any other code, for example a send failure, shows a toast containing the numeric
            // code and then reports failure.
            default:
                toastUnknownError(context, resp.errCode);
                listener.onFailure();
                break;
        }
    }

    /**
     * Looks up the format string resource by name, and errCode fills its placeholder.
     */
    private static void toastUnknownError(Context context, int errCode) {
        Toast.makeText(
                context,
                context.getString(
                        ResourceUtils.getStringId(context, "unknown_error_format"),
                        errCode),
                Toast.LENGTH_SHORT)
                .show();
    }
}
