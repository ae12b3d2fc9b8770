/*
 * Gives every ICloudTask method except onWork a default, so subclasses override only what they
 * need: with keeps the Activity, activity results and file data report false, and permission
 * callbacks do nothing.
 */
package com.draletro.ui.interfaces.adapter;

import android.app.Activity;
import android.content.Intent;

import com.draletro.play.api.ActionType;
import com.draletro.ui.interfaces.ICloudTask;

public abstract class CloudTaskAdapter implements ICloudTask {

    public static final String TAG = CloudTaskAdapter.class.getSimpleName();

    /**
     * Stays null until with is called, so subclasses should read it only after binding.
     */
    public Activity mActivity;

    @Override
    public void with(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void grand(String[] permissions) {
    }

    @Override
    public void deny(String[] permissions) {
    }

    @Override
    public boolean sendFileData(ActionType type, Object value) {
        return false;
    }

}
