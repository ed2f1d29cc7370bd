/*
 * Converts dp to pixels by delegating to DpUtil, widening the int to a float.
 */
package com.solrolin.reposeours.util;

import android.content.Context;

import com.solrolin.framework.DpUtil;

public class CommonUtils {

    public static int dpToPx(Context context, int dp) {
        return DpUtil.Dp2Px(context, dp);
    }
}
