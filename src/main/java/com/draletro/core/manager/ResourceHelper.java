/*
 * Keeps static application and optional plugin Resources, package names and Contexts, and answers
 * every lookup from the plugin set when one was given, otherwise from the application's.
 * setPluginResources must run before init for a plugin Context to be built. Calling it afterwards
 * switches resources and package name, but getContext keeps returning the application context
 * until init runs again.
 */
package com.draletro.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

public class ResourceHelper {
    private static String appPackageName;
    private static Resources appResources;
    private static String pluginPackageName;
    private static Resources pluginResources;
    private static Context appContext;
    private static Context pluginContext;


    public static void setPluginResources(Resources resources, String packageName) {
        pluginResources = resources;
        pluginPackageName = packageName;
    }

    public static void init(Context context, Activity activity) {
        appResources = context.getResources();
        appPackageName = context.getPackageName();
        appContext = context;

        //如果调用了setPluginResources，就创建一个外部资源的context
        if (pluginResources != null) {
            pluginContext = new ResourceContextWrapper(context, 0, pluginResources);
            new ResourceContextWrapper(activity, 0, pluginResources);
        }

    }

    public static int getResourceId(String property, String resourceType, String packageName) {
        return getResources().getIdentifier(property, resourceType, packageName);
    }


    public static Resources getResources() {
        return pluginResources != null ? pluginResources : appResources;
    }

    /**
     * The plugin package name is used only when it is non-empty; an empty string falls back to the
     * application's package name.
     */
    public static String getPackageName() {
        return pluginPackageName != null && !TextUtils.isEmpty(pluginPackageName) ? pluginPackageName : appPackageName;
    }

    public static Context getContext() {
        return pluginContext != null ? pluginContext : appContext;
    }





    /**
     * getIdentifier returns 0 for an unknown name, and Resources.getLayout(0) then throws
     * Resources.NotFoundException.
     */
    public static XmlResourceParser getLayout(String name){
        int layout = getResourceId(name,"layout",ResourceHelper.getPackageName());
        return getResources().getLayout(layout);
    }



}
