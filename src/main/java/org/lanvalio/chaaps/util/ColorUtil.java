/*
 * Resolves color and drawable resources with a null-Context fallback and builds rounded swatch
 * drawables from hex strings. getVTypeDrawable first normalizes its text through validateColor, so
 * Color.parseColor only receives a 7- or 9-character string or black.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.lanvalio.chaaps.R;

import top.defaults.drawabletoolbox.DrawableBuilder;

public class ColorUtil {

  /**
   * A null context yields 0, which as an ARGB color int is fully transparent black.
   */
  public static int getColor(Context context, int color) {
    return context != null ? ContextCompat.getColor(context, color) : 0;
  }

  public static Drawable getDrawable(Context context, int drawable) {
    return context != null ? ContextCompat.getDrawable(context, drawable) : null;
  }

  public static int getWColor(Context context) {
    return context != null ? ContextCompat.getColor(context, R.color.white) : 0;
  }

  /**
   * Builds a rounded, gray-outlined rectangle filled with the given hex color.
   */
  public static Drawable getVTypeDrawable(Context context, String hexColor) {
    hexColor = validateColor(hexColor);
    int color = Color.parseColor(hexColor);
    return new DrawableBuilder()
            .rectangle()
            .solidColor(color)
            .cornerRadius(15)
            .strokeWidth(2)
            .strokeColor(getColor(context, R.color.gray_1))
            .build();
  }

  /**
   * A four-character input is rebuilt as '#' plus each of its last three characters doubled, e.g.
   * "#abc" becomes "#aabbcc"; its first character is dropped. Any other length except 7 or 9 falls
   * back to "#000000".
   */
  private static String validateColor(String hexColor) {
    hexColor = TextUtils.getValidText(hexColor);
    if (hexColor.length() == 4) {
      hexColor = "#" + hexColor.charAt(1) + hexColor.charAt(1) + hexColor.charAt(2)
              + hexColor.charAt(2) + hexColor.charAt(3) + hexColor.charAt(3);
    }
    if (hexColor.length() == 7 || hexColor.length() == 9)
      return hexColor;
    else
      return "#000000";
  }

}
