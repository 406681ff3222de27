/*
 * Reports whether the device has an active network that is connected right now, asking
 * ConnectivityManager afresh on every call.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
