/*
 * Stateless conversions from sp and dp to pixels and from drawables to bitmaps; the private
 * constructor stops the class from being instantiated.
 */
package com.telderex.micro.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class Utils {

  private Utils() { }

  public static float sp2px(Resources resources, float sp) {
    final float scale = resources.getDisplayMetrics().scaledDensity;
    return sp * scale;
  }

  public static float dp2px(Resources resources, float dp) {
    final float scale = resources.getDisplayMetrics().density;
    // The added 0.5 rounds to the nearest value once the caller casts to int. 10 dp at density
    // 2.625 gives 26.75, which truncates to 26. sp2px adds no such offset.
    return dp * scale + 0.5f;
  }

  public static Bitmap getBitmap(Drawable drawable) {
    Bitmap result;
    if (drawable instanceof BitmapDrawable) {
      result = ((BitmapDrawable) drawable).getBitmap();
    } else {
      // Drawables that are not BitmapDrawable, such as vector or shape drawables, yield null
      // rather than being rendered.
      result = null;
    }

    return result;
  }

  public static Bitmap getBitmap(Context context, int resId) {
    Drawable drawable = context.getResources().getDrawable(resId);
    return getBitmap(drawable);
  }
}
