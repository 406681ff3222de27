/*
 * Reacts to a broadcast by dropping the current WebSocket connection through WebSocketManager and
 * then opening a new one with Request.connect. The outcome only reaches the log, because the
 * callback writes a fixed success or failure line and passes nothing on. Any exception thrown
 * during the clear or connect call is printed and swallowed, so onReceive always returns normally.
 */
package chat.icloudsoft.userwebchatlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * 监听WebSocket断开连接广播
 * 当接收到广播的时候，需执行的操作
 * <p>1.清除旧的WebSocket连接</p>
 * <p>2.重新建立连接</p>
 */
public class WebSocketDisconnectBroadCast extends BroadcastReceiver {
    private static final String TAG = "WebSocketDisconnectBroadCast";

    public WebSocketDisconnectBroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.showLogI(TAG, "响应广播");
        try {
            WebSocketManager.ClearWebSocketConnect();//清除掉该对象
            Request.connect(new RequestCallBack<String>() {
                @Override
                public void onSuccess(String Result) {
                    LogUtil.showLogI(TAG, "连接成功");
                }

                @Override
                public void onFailed(int ErrorCode, String ErrorInfo) {
                    // ErrorCode and ErrorInfo are dropped here, so the log shows only that the
                    // connection failed, not why.
                    LogUtil.showLogI(TAG, "连接失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
