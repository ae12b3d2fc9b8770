/*
 * Creates the YiKe on the first call and shares it, together with one CallbackDispatcher, across
 * wrappers. The first wrapper is enabled and later ones are disabled, until reset clears both
 * fields.
 */
package com.telderex.micro.runtime;

import android.content.Context;

import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeManager;

public class GameSession {

  public static YiKe yiKe;

  public static CallbackDispatcher dispatcher;

  public static YiKe getYiKe(Context context) {
    if (yiKe == null) {
      yiKe = YiKeManager.createYiKeInstance(context);
      dispatcher = new CallbackDispatcher();
      return new RuntimeInfoProvider(yiKe, true, dispatcher);
    } else {
      return new RuntimeInfoProvider(yiKe, false, dispatcher);
    }
  }

  public static void reset() {
    yiKe = null;
    dispatcher = null;
  }
}
