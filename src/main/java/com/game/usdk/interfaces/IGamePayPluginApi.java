/*
 * Contract for the pay plugin named by PAY_PLUGIN; pay takes a context, an order and a result
 * listener.
 */
package com.game.usdk.interfaces;

import android.content.Context;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;

public interface IGamePayPluginApi {
    void pay(Context context, GameUOrder order, GameUPayListener listener);

    void manageAllSubscriptions(Context context);

    boolean isSupportMethod(String type);
}
