/*
 * A process-wide singleton that loads a cloud-game plugin by class name and forwards every call to
 * it. init must run first: it instantiates the named class by reflection if it implements
 * ICloudGamePluginApi, then passes the parameters to the plugin's init. Until a plugin exists each
 * forwarding method does nothing and returns a neutral value, such as true from activityInit so
 * that local startup continues. ICloudGameCallback carries cloud messages and tracking events back
 * to the caller.
 */
package com.game.usdk.plugin.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 云游戏管理器
 */
public class MicroCloudGameManager {


    /**
     * Supplies empty bodies for both callback methods, so a subclass overrides only the ones it
     * needs.
     */
    public abstract static class BaseCloudGameCallBack implements ICloudGameCallback {

        /**
         * 云端消息接收
         */
        @Override
        public void messageReturn(String cmd, String data) {

        }

        /**
         * 统计事件
         */
        @Override
        public void eventTrack(int pid, int cid, String name, HashMap extData) {

        }
    }

    public interface ICloudGameCallback {

        /**
         * 收到云端消息
         */
        void messageReturn(String cmd, String data);

        /**
         * Receives tracking events; extData may be null, e.g. for SDK_INIT.
         */
        void eventTrack(int pid, int cid, String name, HashMap extData);
    }

    /**
     * Null until init loads a usable class; a later init that fails to load one leaves the
     * previous plugin in place.
     */
    private ICloudGamePluginApi cloudGamePlugin;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MicroCloudGameManager instance = null;

    private MicroCloudGameManager() {
    }

    public static MicroCloudGameManager getInstance() {
        if (instance == null) {
            synchronized (MicroCloudGameManager.class) {
                if (instance == null) {
                    instance = new MicroCloudGameManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, String className, Map<String, String> params) {
        try {
            Class<? extends ICloudGamePluginApi> clazz = null;
            Class<?> cls = Class.forName(className);
            // A class that loads but does not implement the interface is skipped without any log,
            // leaving the field unchanged.
            if (ICloudGamePluginApi.class.isAssignableFrom(cls)) {
                clazz = (Class<? extends ICloudGamePluginApi>) cls;
                // newInstance needs an accessible no-argument constructor; its failures are only
                // printed and leave the plugin unset.
                cloudGamePlugin = clazz.newInstance();
            }
        } catch (ClassNotFoundException e) {
            Log.e("GameUSDK", "Plugin [CloudGame] not exist:" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        //初始化sdk
        init(application, params);
    }

    /**
     * Runs even after a load failure, and does nothing when no plugin was ever set.
     */
    private void init(Application application, Map<String, String> params) {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.init(application, params);
    }

    public boolean activityInit(Activity activity, ICloudGameCallback cloudGameCallback) {
        // Without a plugin, true tells the caller to carry on with local startup.
        if (cloudGamePlugin == null) return true;
        return cloudGamePlugin.activityInit(activity, cloudGameCallback);
    }

    public void cmCloudSendToLocal(Context context, CloudMessage message) {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.cmCloudSendToLocal(context, message);
    }

    public void cmLocalSendToCloud(Context context, CloudMessage message) {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.cmLocalSendToCloud(context, message);
    }

    public void setGameActivity(Activity context) {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.setGameActivity(context);
    }

    public Context getGameActivity() {
        if (cloudGamePlugin == null) return null;
        return cloudGamePlugin.getGameActivity();
    }

    public void destroy() {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.destroy();
    }

    public boolean isCloud(Context context) {
        if (cloudGamePlugin == null) return false;
        return cloudGamePlugin.isCloud(context);
    }

    public boolean isMicroCloud(Context context) {
        if (cloudGamePlugin == null) return false;
        return cloudGamePlugin.isMicroCloud(context);
    }

    public boolean isSupport() {
        if (cloudGamePlugin == null) return false;
        return cloudGamePlugin.isSupport();
    }

    public void setSupport(boolean isSupport) {
        if (cloudGamePlugin == null) return;
        cloudGamePlugin.setSupport(isSupport);
    }

}
