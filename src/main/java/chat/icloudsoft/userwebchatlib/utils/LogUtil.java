/*
 * Forwards info, debug, error and warning messages to android.util.Log only while the static flag
 * is true. showLogI writes a null message as the text "null", while the other levels pass the
 * message on unchanged.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.util.Log;

/**
 * log工具类
 *
 */
public class LogUtil {
    /**
     * 应用开发完毕需要把该变量设置为false
     */

    public static boolean flag = true;

    public static void showLogI(String tag, String msg) {
        if (flag) {
            if (msg == null) {
                Log.i(tag, "null");
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void showLogD(String tag, String msg) {
        if (flag) {
            Log.d(tag, msg);
        }
    }

    public static void showLogE(String tag, String msg) {
        if (flag) {
            Log.e(tag, msg);
        }
    }

    public static void showLogW(String tag, String msg) {
        if (flag) {
            Log.w(tag, msg);
        }
    }

}
