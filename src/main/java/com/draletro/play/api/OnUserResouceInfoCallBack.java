/*
 * Callback that delivers a list of UserResourceInfo entries on success, or a message on failure.
 */
package com.draletro.play.api;

import com.draletro.core.datacenter.entity.UserResourceInfo;

import java.util.List;

public interface OnUserResouceInfoCallBack {
    void onSuccess(List<UserResourceInfo> infos);

    void onFailed(String msg);
}
