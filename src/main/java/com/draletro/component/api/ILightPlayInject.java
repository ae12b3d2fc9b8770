/*
 * Contract for a pluggable component that receives the host activity, the ILightPlay session,
 * activity results, ActionType-tagged file data and a Resources with its package name. Every
 * method is abstract, so an implementation supplies each one.
 */
package com.draletro.component.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.ActionType;

/**
 * An optional part loaded by InjectManager that follows the play session's activity and SDK.
 */
public interface ILightPlayInject {
    void with(Activity activity);

    void onApply(ILightPlay lightPlay);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void sendFileData(ActionType type, Object value);

    void setResource(Resources resources, String packageName);

    void release();
}
