/*
 * Listener that receives cloud tasks as an integer type plus a Bundle of task data.
 */
package com.draletro.play.api;

import android.os.Bundle;

public interface OnCloudTaskListener {
    void onTaskReceive(int type, Bundle bundle);
}
