/*
 * Lifecycle of a message channel: init with a context and a listener, send messages that return
 * ids, then release.
 */
package com.telderex.sdk;

import android.content.Context;

/**
 * 云端游戏与宿主之间的消息收发器
 */
public interface YiKeMessenger {
    void init(Context context, OnMessageListener listener);

    /**
     * @return 消息id，未初始化时为 null
     */
    String sendMessage(String message, SendListener listener);

    void release();
}
