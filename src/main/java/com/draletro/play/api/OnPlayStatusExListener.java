/*
 * Extended status listener that receives a status, a type and a message string.
 */
package com.draletro.play.api;

public interface OnPlayStatusExListener {
    void onStatusEx(int status, int type, String msg);
}
