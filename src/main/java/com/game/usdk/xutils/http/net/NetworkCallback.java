/*
 * Plain result callback of NetworkUtils: the response body on success, or the failure reason.
 */
package com.game.usdk.xutils.http.net;

public interface NetworkCallback {
    void onSuccess(String result);

    void onFailure(String msg);
}
