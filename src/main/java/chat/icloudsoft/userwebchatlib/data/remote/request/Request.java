/*
 * Opens the app's WebSocket session and routes incoming frames. connect drops any existing
 * connection so WebSocketManager builds a new one with this listener. On open it starts the
 * heartbeat and reports success, and on close it reports failure. Text frames are dispatched by
 * their cache-type and command fields. exitLogin closes the socket and then stops the heartbeat
 * timer.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import android.text.TextUtils;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.service.GetCache2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessageImpl;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

public class Request {

    private static String TAG = "Request";
    private static Request instance;
    public static Gson gosn = new Gson();
    private static WebSocketConnection conn; //webscoket 单例


    private Request() {
    }

    public static Request getInstance() {

        if (instance == null) {
            synchronized (Request.class) {
                if (instance == null) {
                    instance = new Request();
                }
            }
        }

        return instance;
    }

    public static void connect(final RequestCallBack<String> call) {

        //初始化连接前清空socket连接
        WebSocketManager.ClearWebSocketConnect();
        try {
            // Without the clear above, getInstance would return the old connection and this
            // listener would never be attached.
            conn = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
                @Override
                public void open() {
                    LogUtil.showLogI(TAG,"打开了OPEN");
                    // Each open restarts the heartbeat, because keepConnection cancels the
                    // previous task before scheduling a new one.
                    LongConnectionImpl.getInstance().keepConnection();
                    if (call != null) {
                        call.onSuccess("success");
                    }
                }

                @Override
                public void close(int code, String reason) {
                    // Reports a fixed -1 and the text close, whatever code and reason the socket
                    // gave; the heartbeat keeps running and broadcasts while the socket is
                    // disconnected.
                    if (call != null) {
                        call.onFailed(-1, "close");
                    }

                }

                @Override
                public void text(String result) {
                    try {

                        //获取cacheType，command
                        String command = XmlTool.analyzeNodeText(result, "command");
                        String cacheType = XmlTool.analyzeNodeText(result, "cache-type");
                        // cache-type 0 goes only to SendMessageImpl and returns before the command
                        // check; cache-type 2 goes to GetCache2Impl and then falls through.
                        // Example: a frame with cache-type 2 and command sendmessage2 reaches both
                        // GetCache2Impl and SendMessage2Impl.
                        if (cacheType!= null && !TextUtils.isEmpty(cacheType)){
                            if (cacheType.equals("0")) {
                                SendMessageImpl.getInstance().DisposeCloseSessionMessage(result);
                                return;
                            } else if (cacheType.equals("2")) {
                                GetCache2Impl.getInstance().DisposeCloseSessionMessage(result);
                            }
                        }
                        // The JSON form is only logged; every handler receives the raw XML.
                        String jsonResult = XmlTool.xml2JSON(result);
                        LogUtil.showLogI(TAG, "jsonResult:" + jsonResult);
                        if (null != command && command.equals("sendmessage2")) {

                            SendMessage2Impl.getInstance().DisposeSendMessage2(result);

                        }
                    } catch (Exception e) {
                        // A parse or handler error for one frame is printed and swallowed, so it
                        // does not propagate out of the text callback.
                        e.printStackTrace();

                    }

                }
            });

        } catch (WebSocketException e) {
            e.printStackTrace();
            // The connection that could not be made is not kept, and the caller hears the failure.
            WebSocketManager.ClearWebSocketConnect();
            if (call != null) {
                call.onFailed(-1, e.getMessage());
            }
        }
    }

    /**
     * 退出登录
     */
    public static void exitLogin() {
        // If DisConnect throws, the timer is not stopped.
        try {
            //退出或登出,清空scoket连接
            WebSocketManager.DisConnect();
            // Stopping the timer keeps the heartbeat from sending disconnect broadcasts every 5 s
            // after logout.
            LongConnectionImpl.InitTimer();
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

}
