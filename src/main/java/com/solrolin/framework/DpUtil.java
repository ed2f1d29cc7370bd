/*
 * Converts dp to pixels using the display density, rounding half up: 5 dp at density 1.5 gives 7.5
 * + 0.5, which is 8.
 */
package com.solrolin.framework;

import android.content.Context;

public class DpUtil {

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
