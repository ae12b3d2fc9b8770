/*
 * Holds no state; its constructor accepts a Context and makes no use of it.
 */
package com.telderex.micro.sdk;

import android.content.Context;

public class GameBusinessManager {

    public GameBusinessManager(Context context) {
    }

}
