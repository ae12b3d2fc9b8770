/*
 * Forwards payment calls, through one lazily created instance, to a pay plugin obtained from
 * PluginFactory. initPlugin or setPayPlugin must run first. Until then, pay and
 * manageAllSubscriptions show a toast and return, and isSupportMethod answers false.
 */
package com.game.usdk.plugin;

import android.content.Context;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.xutils.tools.utils.CommonUtils;

public class GameUProxyPay implements IGamePayPluginApi {
    public static String TAG = "GameUProxyPay";
    private static GameUProxyPay instance;

    private IGamePayPluginApi payPlugin;

    private GameUProxyPay() {
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public synchronized static GameUProxyPay getInstance() {
        if (instance == null) {
            instance = new GameUProxyPay();
        }
        return instance;
    }

    public void initPlugin() {
        // A null result is kept, which leaves the proxy in its no-plugin state.
        payPlugin = (IGamePayPluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY);
        if (payPlugin == null) {
            Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [Pay] Plugin,use DEFAULT");
        }
    }

    /**
     * Overwrites any plugin set by initPlugin, and null is accepted.
     */
    public void setPayPlugin(IGamePayPluginApi payPlugin) {
        this.payPlugin = payPlugin;
    }

    @Override
    public void pay(final Context context, final GameUOrder payOrder, final GameUPayListener listener) {
        if (payPlugin == null) {
            // The toast uses the SDK's stored context, not the caller's. The listener is never
            // called, so the caller gets no result for this payment.
            CommonUtils.showToast(GameUSDK.getInstance().getContext(), "[PAY] plugin未配置，请检查");
            return;
        }
        payPlugin.pay(context, payOrder, listener);
    }

    @Override
    public void manageAllSubscriptions(Context context) {
        if (payPlugin == null) {
            CommonUtils.showToast(GameUSDK.getInstance().getContext(), "[PAY] plugin未配置，请检查");
            return;
        }
        payPlugin.manageAllSubscriptions(context);
    }

    @Override
    public boolean isSupportMethod(String type) {
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod(type);
    }
}
