/*
 * Contract for a task tied to an Activity that prepares a cloud machine run, receives activity
 * results and permission outcomes, and exchanges typed file data with the cloud machine.
 */
package com.draletro.ui.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draletro.play.api.ActionType;

public interface ICloudTask {


    public void with(Activity activity);

    /**
     * 云机运行前处理
     *
     * @param bundle
     */
    public void onWork(Bundle bundle);

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void grand(String[] permissions);

    public void deny(String[] permissions);

    /**
     * 文件与云机交互
     *
     * @param type
     * @param value
     */
    public boolean sendFileData(ActionType type, Object value);

}
