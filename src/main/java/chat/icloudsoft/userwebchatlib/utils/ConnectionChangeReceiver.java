/*
 * Receives connectivity broadcasts, checks the mobile and WiFi network info, and reports connected
 * or disconnected to a single listener. That listener is held in a static field, so registering it
 * through getConnectChanageListener affects every receiver instance.
 * setCleanConnectChanageListener stops the callbacks without unregistering the receiver.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化, 通知监听者并用log记录网络状况
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangeReceiver";
    /**
     * Shared by every instance of the receiver; while it is null, broadcasts are still received
     * but nothing is reported.
     */
    private static ConnectChanageListener mConnectChangeListener;
    public ConnectionChangeReceiver() {

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取ConnectionManager 管理对象对网络进行管理
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo 对象,网络连接信息
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // If the device reports neither network type, both values are null and no callback fires
        // at all.
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// WiFi
        // 判断网络连接状况
        if (null != mobNetInfo || null != wifiNetInfo) {
            // The network counts as down only when neither mobile nor WiFi is connected. Either
            // one alone reports connecting(); a device without one of them has no info for it.
            if ((null == mobNetInfo || !mobNetInfo.isConnected()) && (null == wifiNetInfo || !wifiNetInfo.isConnected())) {// 如果此时没有网络
                // The log line is written only when a listener is set.
                if (mConnectChangeListener != null) {
                    mConnectChangeListener.unconnecting();
                    LogUtil.showLogI(TAG, "网络连接有问题");
                }
            } else {
                if (mConnectChangeListener != null) {
                    mConnectChangeListener.connecting();
                    LogUtil.showLogI(TAG, "网络连接正常");
                }
            }
        }
    }

    public interface ConnectChanageListener {
        void connecting();

        void unconnecting();
    }

    /**
     * Replaces any earlier listener, so only the most recently stored one is notified.
     */
    public static void getConnectChanageListener(ConnectChanageListener connectChanageListener) {
        mConnectChangeListener = connectChanageListener;
    }

    public static void setCleanConnectChanageListener(){
        mConnectChangeListener=null;
    }
}
