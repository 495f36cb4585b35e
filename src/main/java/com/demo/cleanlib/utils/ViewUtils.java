package com.demo.cleanlib.utils;

import android.content.Context;
import android.util.TypedValue;

public final class ViewUtils {

	public static final class ColorUtils {
		/**
		 * Combines the color value with the alpha percentage.
		 *
		 * @param color value
		 * @param alpha opacity
		 * @return value
		 */
		public static int withAlpha(final int color, final float alpha) {
			// Replaces the top byte with alpha scaled to 0..255, e.g. alpha 0.5 gives 127 (0x7F),
			// so 0xFF112233 becomes 0x7F112233.
			return ((int) (255 * alpha) << 24) | ((color) & 0xFFFFFF);
		}
	}

	public static final class DisplayUtils {
		public static float dpToPx(final Context context, final int dp) {
			return TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}
	}
}
