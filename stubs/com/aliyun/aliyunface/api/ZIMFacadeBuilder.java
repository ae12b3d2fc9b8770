// Stand-in for the face-verification SDK (com.aliyun.aliyunface.api, not served): facade factory.
package com.aliyun.aliyunface.api;

import android.content.Context;

/**
 * Creates the verification facade for a context.
 */
public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}
