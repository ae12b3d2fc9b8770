/*
 * A process-wide singleton that starts the captcha activity and stores the callback for the page's
 * result. The force-show flag and the two game ids go to the activity as extras. Opening the page
 * sets the processing flag, and nothing here clears it except setAntiBrushProcessing. The flag is
 * volatile so every thread sees its latest value; the callback field is not volatile.
 */
package com.cynono.anit.brush.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.anit.brush.callback.IIdentifyCallback;

/**
 * Opens the captcha page and holds the callback that gets its result; "processing" stays true
 * from opening the page until the page answers.
 */
public class AntiBrushManager {
    private static final AntiBrushManager instance = new AntiBrushManager();

    private volatile boolean antiBrushProcessing = false;
    private IIdentifyCallback identifyCallback;

    private AntiBrushManager() {
    }

    public static AntiBrushManager getInstance() {
        return instance;
    }

    public boolean isAntiBrushProcessing() {
        return antiBrushProcessing;
    }

    public void setAntiBrushProcessing(boolean processing) {
        this.antiBrushProcessing = processing;
    }

    public void showIdentifyCodePage(Context context, boolean isForceShow, String gameId, String cGameId) {
        // The flag is set before startActivity, so a check made while the page is starting already
        // sees true.
        antiBrushProcessing = true;
        Intent intent = new Intent(context, IdentifyCodeWebViewActivity.class);
        intent.putExtra(IdentifyCodeWebViewActivity.IS_H5_FORCE_SHOW_KEY, isForceShow);
        intent.putExtra(IdentifyCodeWebViewActivity.URL_PARAM_GAME_ID, gameId);
        intent.putExtra(IdentifyCodeWebViewActivity.URL_PARAM_C_GAME_ID, cGameId);
        // A non-activity context has no task to start into, so NEW_TASK is needed there; an
        // activity starts the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setIdentifyCallback(IIdentifyCallback identifyCallback) {
        this.identifyCallback = identifyCallback;
    }

    /**
     * The field is not cleared when read; the same callback stays set until it is replaced.
     */
    public IIdentifyCallback getIdentifyCallback() {
        return identifyCallback;
    }
}
