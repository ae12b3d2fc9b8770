/*
 * Callback interface that receives forwarded messages, each as a single string.
 */
package com.draletro.play.api;

public interface BEForwardListener {
    void onMessage(String msg);
}
