/*
 * Lazily created singleton that loads a fixed list of ILightPlayInject implementations by
 * reflection and fans every interface call out to each loaded instance, logging after each pass.
 * Nothing is forwarded until initInjects has filled the set. Before that, and after release, every
 * forwarding method loops over an empty set and only logs. InjectManager implements
 * ILightPlayInject itself, so callers can treat the whole group as one inject.
 */
package com.draletro.component.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.draletro.component.api.ILightPlayInject;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.ActionType;

import java.util.HashSet;
import java.util.Set;

public class InjectManager implements ILightPlayInject {

    /**
     * Fully qualified class names that initInjects instantiates. Each one needs an accessible
     * no-arg constructor and must implement ILightPlayInject, or it is skipped.
     */
    private final String[] injectClassNames = {"com.draletro.ui.LightUi"};
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile InjectManager instance;
    /**
     * A HashSet, so instances that are equal collapse into one, and the forwarding loops visit
     * injects in no fixed order.
     */
    private final Set<ILightPlayInject> injects = new HashSet<>();
    private static final String TAG = "InjectManager";

    private InjectManager() {

    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static InjectManager getInstance() {
        if (instance == null) {
            synchronized (InjectManager.class) {
                if (instance == null) {
                    instance = new InjectManager();
                }
            }
        }
        return instance;
    }


    public void initInjects() {
        // Releasing first means a second initInjects drops and releases the earlier instances
        // instead of piling new ones on top of them.
        release();
        for (String item : injectClassNames) {
            try {
                Class<?> clz = Class.forName(item);
                ILightPlayInject inject = (ILightPlayInject) clz.newInstance();
                injects.add(inject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VIULogger.water(Log.DEBUG, TAG, "init: " + injects.size());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILightPlayInject inject : injects) {
            inject.onActivityResult(requestCode, resultCode, data);
        }
        VIULogger.water(Log.DEBUG, TAG, "onActivityResult");
    }

    @Override
    public void onApply(ILightPlay lightPlay) {
        for (ILightPlayInject inject : injects) {
            inject.onApply(lightPlay);
        }
        VIULogger.water(Log.DEBUG, TAG, "onApply: " + injects.size());
    }

    @Override
    public void release() {
        for (ILightPlayInject inject : injects) {
            inject.release();
        }
        // Clearing after the loop means each inject gets release exactly once, and the log below
        // always reports a size of 0.
        injects.clear();
        VIULogger.water(Log.DEBUG, TAG, "release: " + injects.size());
    }

    @Override
    public void sendFileData(ActionType type, Object value) {
        for (ILightPlayInject inject : injects) {
            inject.sendFileData(type, value);
        }
        VIULogger.water(Log.DEBUG, TAG, "sendFileData");
    }

    @Override
    public void setResource(Resources resources, String packageName) {
        for (ILightPlayInject inject : injects) {
            inject.setResource(resources, packageName);
        }
        VIULogger.water(Log.DEBUG, TAG, "setResource");
    }

    @Override
    public void with(Activity activity) {
        for (ILightPlayInject inject : injects) {
            inject.with(activity);
        }
        VIULogger.water(Log.DEBUG, TAG, "with");
    }
}
