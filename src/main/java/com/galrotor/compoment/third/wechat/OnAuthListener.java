/*
 * Callbacks for one login attempt: a returned auth code on success, or failure otherwise.
 */
package com.galrotor.compoment.third.wechat;

public interface OnAuthListener {
    void onSuccess(String code);

    void onFailure();
}
