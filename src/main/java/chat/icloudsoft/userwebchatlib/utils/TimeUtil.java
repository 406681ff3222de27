/*
 * Converts between time strings in a given pattern and epoch milliseconds, using the default
 * locale and time zone.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * 按格式把时间字符串转成时间戳,解析失败返回0
     */
    public static long stringToLong(String time, String pattern) {
        try {
            // Creating a new SimpleDateFormat on each call means no formatter instance is shared
            // across threads.
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 时间戳转成显示的时间
     */
    public static String getTime(long time) {
        // Formats only to the minute, so seconds and milliseconds are dropped.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
