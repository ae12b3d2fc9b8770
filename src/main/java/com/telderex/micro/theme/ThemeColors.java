/*
 * Returns the theme color: cachedColor if it is non-zero, otherwise the int stored under
 * themeColor in preferences, otherwise the resource color.
 */
package com.telderex.micro.theme;

import android.content.Context;
import android.text.TextUtils;

import com.telderex.micro.R;
import com.telderex.micro.tools.SharePrefsUtil;

public class ThemeColors {
  public static int fallbackColor;
  public static int cachedColor;

  public static int getThemeColor(Context context) {
    if (cachedColor != 0) {
      return cachedColor;
    }
    int value=0;
    String color = SharePrefsUtil.readValue(context, "themeColor");
    if (!TextUtils.isEmpty(color)) {
      // Text that isn't a decimal int throws NumberFormatException. A stored 0 falls through to
      // the resource color.
      value = Integer.parseInt(color);
    }
    if (value != 0) {
      return value;
    }
    return context.getResources().getColor(R.color.micro_theme_primary_color);
  }

}
