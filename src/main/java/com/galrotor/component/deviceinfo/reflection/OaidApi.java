/*
 * Defines the calls DeviceInfo makes on an OAID source; every implementation must write getAaid
 * and getVaid.
 */
package com.galrotor.component.deviceinfo.reflection;

import android.content.Context;

/**
 * An OAID source. The MSA providers name the calls initOaid/getOaid, the vendor-service source
 * names them init/fetchOaid; each pair forwards to the other, so an implementation overrides one
 * name of each pair.
 */
public interface OaidApi {

    /**
     * Calling either name of a pair ends in the one that is overridden. If neither is overridden,
     * the two defaults call each other until the stack overflows.
     */
    default void initOaid(Context context, String cert) {
        init(context, cert);
    }

    default void init(Context context, String appId) {
        initOaid(context, appId);
    }

    default void getOaid(OaidCallback callback) {
        fetchOaid(callback);
    }

    default void fetchOaid(OaidCallback callback) {
        getOaid(callback);
    }

    void getAaid(OaidCallback callback);

    void getVaid(OaidCallback callback);
}
