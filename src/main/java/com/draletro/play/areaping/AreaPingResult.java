/*
 * Immutable holder for one dial point, built fresh by AreaPingManager.getResult for the point
 * under the cursor.
 */
package com.draletro.play.areaping;

import com.draletro.core.datacenter.entity.DialPointEntity;

/**
 * The dial point whose round trips are being measured.
 */
public class AreaPingResult {
    private final DialPointEntity.BodyBean.DialPoint address;

    public AreaPingResult(DialPointEntity.BodyBean.DialPoint address) {
        this.address = address;
    }

    public DialPointEntity.BodyBean.DialPoint getAddress() {
        return address;
    }
}
