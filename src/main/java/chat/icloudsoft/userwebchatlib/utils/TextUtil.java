/*
 * Offers a null-or-empty check for text and formats byte counts in 1024-based units.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.text.DecimalFormat;

/**
 * 文字工具类
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 文件大小转换成 B/KB/MB/GB
     */
    public static String getSizeSting(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // From 1024 bytes upward the value is divided and shown with two decimals. For
            // example, 2048 gives 2.00KB, while 1023 gives 1023B with no decimals.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
