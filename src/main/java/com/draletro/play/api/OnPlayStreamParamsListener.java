/*
 * Listener that receives updated stream parameters as a single string.
 */
package com.draletro.play.api;

public interface OnPlayStreamParamsListener {
    void onParamsUpdate(String params);
}
