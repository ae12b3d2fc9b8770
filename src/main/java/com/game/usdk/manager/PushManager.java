/*
 * Loads push implementations by class name and passes lifecycle notifications on to them. init
 * must run first: it reflectively creates each named class that implements IPush, keeps the
 * instances in a list, then calls init on each. notifyPushIdReceived and notifyUserLoginSuccess
 * later forward their call to every loaded push in load order.
 */
package com.game.usdk.manager;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private final List<IPush> pushList;
    private Context context;
    private static PushManager pushManager;

    private PushManager() {
        pushList = new ArrayList<>();
    }

    public static PushManager getInstance() {
        if (pushManager == null) {
            // Creates the single instance lazily on the first call.
            pushManager = new PushManager();
        }
        return pushManager;
    }

    public interface IPush {
        /**
         * 初始化推送
         */
        void init(Application app);

        /**
         * 注册成功后，接受到pushid
         */
        void onPushIdReceived(String pushId);

        /**
         * 用户登录成功
         */
        void onUserLoginSuccess();
    }

    /**
     * 初始化
     *
     * @param names 需要初始化推送的推送类,必须实现IPush接口
     */
    public void init(Application app, String... names) {
        context = app;
        for (String name : names) {
            try {
                Class<IPush> clazz = IPush.class;
                Class<?> cls = Class.forName(name);
                // Names whose class does not implement IPush are skipped silently; newInstance
                // needs an accessible no-argument constructor, otherwise the failure is only
                // printed.
                if (clazz.isAssignableFrom(cls)) {
                    pushList.add((IPush) cls.newInstance());
                }
            } catch (ClassNotFoundException e) {
                Log.e("GameUSDK", "push not exist:" + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Pushes are initialized only after every name has been loaded; calling init again adds
        // further instances without removing earlier ones, and all of them are notified.
        for (IPush push : pushList) {
            push.init(app);
        }
    }

    /**
     * pushid回调出去
     */
    public void notifyPushIdReceived(String pushId) {
        for (IPush push : pushList) {
            push.onPushIdReceived(pushId);
        }
    }

    /**
     * 登录成功回调出去
     */
    public void notifyUserLoginSuccess() {
        for (IPush push : pushList) {
            push.onUserLoginSuccess();
        }
    }

}
