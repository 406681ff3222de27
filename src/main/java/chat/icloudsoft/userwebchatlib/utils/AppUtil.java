/*
 * Small helpers for the package name and dp-to-pixel conversion.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * 应用信息工具类
 */
public class AppUtil {

    /**
     * 获取应用包名
     */
    public static String getAppPageName(Context context) {
        return context.getPackageName();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(int dpValue) {
        return dip2px(ContextHelper.getContext(), dpValue);
    }
}
