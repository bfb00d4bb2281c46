/*
 * Small device helpers. Three methods forward to the library's AndroidUtil of the same name, one
 * reads display metrics from the context's resources, and convertTime formats a count of seconds
 * as text.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidUtil {

    public static boolean checkApkExist(Context context, String packageName) {
        return com.brilelia.lib.utils.AndroidUtil.checkApkExist(context, packageName);
    }

    public static int dpToPx(int dp, Context context) {
        return com.brilelia.lib.utils.AndroidUtil.dpToPx(dp, context);
    }

    public static int getScreenWidth(Context context) {
        return com.brilelia.lib.utils.AndroidUtil.getScreenWidth(context);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Seconds as "d天hh:mm:ss", the day part only when there is one. */
    public static String convertTime(long seconds) {
        long days = seconds / 86400;
        // Example: 90061 s gives 1 day plus 3661 s, which is "01:01:01", so the result is
        // "1天01:01:01"; 3661 alone gives "01:01:01".
        String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
