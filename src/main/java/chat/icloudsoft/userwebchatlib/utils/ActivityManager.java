/*
 * Keeps a process-wide stack of screens: BaseActivity pushes each one on creation, and
 * popStackActivity removes and finishes it.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class ActivityManager {
    private static Stack<Activity> mActivityStack = new Stack<>();

    public static void pushActivity(Activity activity) {
        mActivityStack.push(activity);
    }

    /**
     * 关闭界面并出栈
     */
    public static void popStackActivity(Activity activity) {
        if (activity != null) {
            // Removes the first equal entry wherever it sits, not only the top.
            mActivityStack.remove(activity);
            activity.finish();
        }
    }
}
