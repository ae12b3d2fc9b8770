/*
 * Keeps the key-value config read from the properties asset and turns its plugin keys into
 * objects. initPlugin maps a type constant to a config key, reads the class name there and returns
 * one cached instance per class name, building it by reflection on first use. Because the cache is
 * keyed by class name, two types that name the same class get the same object.
 */
package com.game.usdk;

import android.content.Context;
import android.text.TextUtils;

import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the plugin config asset and builds the plugins it names: 1 user, 2 pay (both usually the
 * channel's Platform, built once through its (Context) constructor with the game's activity and
 * shared), 3 ad, 4 share.
 */
public class PluginFactory {
    public static final String CONFIG_FILE = "usdk_config.properties";
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;
    public static final int PLUGIN_TYPE_AD = 3;
    public static final int PLUGIN_TYPE_SHARE = 4;

    private static PluginFactory instance;
    /**
     * Replaced whole by loadPluginInfo. It is empty until then, so every getConfig returns its
     * default.
     */
    private Map<String, String> config = new HashMap<>();
    /**
     * Plugin instances by class name, guarded by their own lock in initPlugin.
     */
    private final Map<String, Object> plugins = new HashMap<>();

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context context) {
        config = SDKTools.getAssetPropConfig(context, CONFIG_FILE);
        LoggerU.i("plugin config: " + config);
    }

    /**
     * A config value, or def when the key is absent.
     */
    public String getConfig(String key, String def) {
        String value = config.get(key);
        return value == null ? def : value;
    }

    public Object initPlugin(int type) {
        String key;
        switch (type) {
            case PLUGIN_TYPE_USER:
                key = "USER_PLUGIN";
                break;
            case PLUGIN_TYPE_PAY:
                key = "PAY_PLUGIN";
                break;
            case PLUGIN_TYPE_AD:
                key = "AD_PLUGIN";
                break;
            case PLUGIN_TYPE_SHARE:
                key = "SHARE_PLUGIN";
                break;
            default:
                return null;
        }
        String className = config.get(key);
        // A missing or empty class name means the plugin is off, and the caller gets null.
        if (TextUtils.isEmpty(className)) {
            LoggerU.w("plugin [" + key + "] not configured");
            return null;
        }
        synchronized (plugins) {
            Object plugin = plugins.get(className);
            // Failed builds are not cached, so a later call tries again.
            if (plugin == null) {
                plugin = newPlugin(className);
                if (plugin != null) {
                    plugins.put(className, plugin);
                }
            }
            return plugin;
        }
    }

    private Object newPlugin(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                // Prefers a public (Context) constructor and passes GameUSDK's current context.
                // That context is null until an activity has been handed to GameUSDK.
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                return constructor.newInstance(GameUSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                // Falls back to the public no-arg constructor when there is no (Context)
                // constructor.
                return clazz.newInstance();
            }
        } catch (Throwable e) {
            LoggerU.e("plugin [" + className + "] can't be created: " + e);
        }
        return null;
    }
}
