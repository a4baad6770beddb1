/*
 * Converts dp to whole pixels, rounded to nearest: 10 dp at density 1.5 gives 15.
 */
package com.dorrirex.huluer.tools;

import android.content.Context;

public class Px2DpUtils {

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
