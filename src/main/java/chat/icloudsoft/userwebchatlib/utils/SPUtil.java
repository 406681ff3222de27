/*
 * Reads and writes single string values in a named SharedPreferences file in private mode, opening
 * that file by name on every call.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具类
 */
public class SPUtil {

    public static String getString(Context context, String spName, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // apply() updates memory at once and writes to disk in the background, so a getString that
        // follows already sees the value.
        sp.edit().putString(key, value).apply();
    }
}
