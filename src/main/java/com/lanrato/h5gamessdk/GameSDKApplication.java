/*
 * Application subclass that starts the SDK's base layer once per app, only in the main process.
 * onCreate checks the process name and then calls SDKAppManager.init. It passes either the
 * Application supplied through setApplication or this object, the number 1037, and the Constant
 * and ResConstant classes.
 */
package com.lanrato.h5gamessdk;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.AppUtil;
import com.gamesdk.baselibs.utils.Logger;

public class GameSDKApplication extends Application {

    /**
     * Null unless setApplication is called. When null, init falls back to this object.
     */
    public Application usdkApplication;

    /**
     * Only a value set before onCreate reaches initApplication. A later call just replaces the
     * field and does not re-run init.
     */
    public void setApplication(Application application){
        Logger.i("setApplication() application:" + application);
        usdkApplication = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentPurocessName = getCurrentPurocessName();
        // An empty or null name also counts as the main process, so init still runs if the lookup
        // fails. A name other than the package name skips init.
        if(TextUtils.isEmpty(currentPurocessName) || getPackageName().equals(currentPurocessName)){
            initApplication();
        }

    }

    private void initApplication(){
        Logger.i("initApplication(),application:"+usdkApplication);

        //初始化Base sdk
        SDKAppManager.getInstance().init(usdkApplication == null ? this : usdkApplication, 1037, Constant.class, ResConstant.class);
    }

    private static String getCurrentPurocessName(){
        // API 28 and above use the framework's static Application.getProcessName. Older releases
        // look the name up through AppUtil from the current pid.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return getProcessName();
        }else{
            return AppUtil.getProcessName(android.os.Process.myPid());
        }
    }
}
