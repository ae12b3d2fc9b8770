/*
 * Holds a single YiKeMessenger reference in a public mutable field.
 */
package com.telderex.micro.message3;

import com.telderex.sdk.YiKeMessenger;

public class MessengerHolder {

    public YiKeMessenger messenger;

}
