/*
 * Holds process-wide contexts, resources and a package name for looking up resources by name,
 * preferring a plugin's Resources and package name once setPluginResources has supplied them.
 * initContext stores the host context and activity and, if plugin resources are already set, wraps
 * both in ContextPluginImp so getContext and getActivity return the plugin-backed versions.
 * Lookups resolve a name to an id in getPackageName's package, then load it from getResources.
 */
package com.controller.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.controller.data.GamePadDataCenter;
import com.draletro.core.api.APIFactory;

public class ResourceManager {

    private static final String TAG = "ResourceManager";
    private static String packetName;
    private static String pluginPacketName;
    private static Context sContext;
    private static Context sContextPlugin;
    private static Context sActivityPlugin;
    private static Context sActivity;
    private static Resources pluginResources;
    private static Resources sResources;

    public static void initContext(Context context, Activity activity){
        sResources = context.getResources();
        // Package name from GamePadDataCenter when non-empty, else the context's own; used only
        // while no plugin package name is set.
        packetName = !TextUtils.isEmpty(GamePadDataCenter.getInstance().getPacketName()) ? GamePadDataCenter.getInstance().getPacketName() : context.getPackageName();
        sContext = context;
        sActivity = activity;
        //如果有插件的设置，要将拳包里面的也设置
        if(null != pluginResources){
            // The wrappers are built only here, so setPluginResources must come before initContext
            // for them to exist.
            sContextPlugin = new ContextPluginImp(context, 0, pluginResources);
            sActivityPlugin = new ContextPluginImp(activity, 0, pluginResources);
        }
    }

    /**
     * Leaves plugin resources, package names and sResources in place, so id lookups keep working
     * after the contexts are cleared.
     */
    public static void clear(){
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"clear");
        sContextPlugin = null;
        sActivityPlugin = null;
        sActivity = null;
        sContext = null;
    }

    public static void setPluginResources(Resources resources, String packetName) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setPluginResources "+resources.toString() +",PacketName" +packetName);
        pluginResources = resources;
        pluginPacketName = packetName;
    }

    public static Context getContext(){
        return null == sContextPlugin ? sContext : sContextPlugin;
    }

    public static Context getActivity(){
        return null == sActivityPlugin ? sActivity : sActivityPlugin;
    }

    public static int getId(String name, String defType, String packageName){
        Resources resources = getResources();
        return resources.getIdentifier(name, defType, packageName);
    }

    /**
     * Looks under drawable first and falls back to mipmap; if both lookups return 0,
     * Resources.getDrawable(0) throws NotFoundException.
     */
    public static Drawable getDrawable(String id){
        int drawableId = getId(id, "drawable", getPackageName());
        if(0 == drawableId){
            drawableId = getId(id, "mipmap", getPackageName());
        }
        Resources resources = getResources();
        return resources.getDrawable(drawableId);
    }

    /**
     * An unknown name yields id 0, which getLayout rejects with NotFoundException.
     */
    public static XmlResourceParser getLayout(String name) {
        int layoutId = getId(name, "layout", getPackageName());
        Resources resources = getResources();
        return resources.getLayout(layoutId);
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout", getPackageName());
    }

    public static String getPackageName(){
        return TextUtils.isEmpty(pluginPacketName) ? packetName : pluginPacketName;
    }
    /**
     * Returns the plugin's Resources whenever they are set, even before initContext, and null if
     * neither has been set.
     */
    public static Resources getResources() {
        return  null == pluginResources ? sResources : pluginResources;
    }
}
