/*
 * Keeps one Context in a static field; getContext returns null until setContext has run.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * 在application方法里面获取context
 */

public class ContextHelper {
	
	public static Context context;
	
	public static void setContext(Context context) {
		ContextHelper.context = context;
	}
	
	public static Context getContext() {
		return context;
	}

}
