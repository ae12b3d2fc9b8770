/*
 * Listener that receives network status snapshots as NetStatusInfo objects.
 */
package com.draletro.play.api;

import com.draletro.core.api.NetStatusInfo;

public interface OnPlayNetStatusListener {
    void onNetStatus(NetStatusInfo status);
}
