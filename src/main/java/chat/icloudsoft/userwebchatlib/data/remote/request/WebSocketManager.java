/*
 * Keeps one process-wide WebSocket connection in a volatile static field and forwards its open,
 * text and close events to a listener. The listener only matters on the call that creates the
 * connection; later getInstance calls return the existing one. Callers reset the connection by
 * clearing the field, with or without disconnecting, so the next getInstance opens a fresh socket.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

/**
 * 初始化websocket对接会调服务器
 */
public class WebSocketManager {

    public static final String TAG = "WebSocketManager";
    private static volatile WebSocketConnection uniqueinstance;

    public interface WebSocketResultListener {
        void open();

        void close(int code, String reason);

        void text(String result);
    }

    /**
     * The null check is repeated under the class lock, so concurrent first calls open one socket;
     * the URL comes from the webchat preference baseUrl, defaulting to Constant.WebScoketUrl.
     */
    public static WebSocketConnection getInstance(final WebSocketResultListener listener) throws WebSocketException {

        if (uniqueinstance == null) {
            synchronized (WebSocketManager.class) {
                if (uniqueinstance == null) {
                    // The field is set before connect runs, so if connect throws it still holds an
                    // unconnected object, and later calls return it until the field is cleared, as
                    // Request.connect does.
                    uniqueinstance = new WebSocketConnection();

                    String baseUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "baseUrl", Constant.WebScoketUrl);

                    uniqueinstance.connect(baseUrl, new WebSocketHandler() {
                        @Override
                        public void onOpen() {
                            super.onOpen();
                            LogUtil.showLogI(TAG, "连接成功");

                            if (listener != null) {
                                listener.open();
                            }
                        }

                        @Override
                        public void onTextMessage(String payload) {
                            super.onTextMessage(payload);
                            if (listener != null) {
                                listener.text(payload);
                            }

                        }

                        @Override
                        public void onClose(int code, String reason) {
                            super.onClose(code, reason);
                            LogUtil.showLogI(TAG, "连接关闭");
                            if (listener != null) {
                                listener.close(code, reason);
                            }
                        }
                    });

                }
            }
        }

        return uniqueinstance;
    }


    /**
     * False when no connection object exists, including right after any clear.
     */
    public static boolean getConnectStatus() {
        if (uniqueinstance != null) {
            return uniqueinstance.isConnected();
        }
        return false;
    }

    /**
     * 每次顶掉或其他原因,清空连接
     */
    public static void ClearWebSocketConnect() {

        if (uniqueinstance != null) {
            // Disconnects and drops the reference, so the old handler stops calling the old
            // listener.
            uniqueinstance.disconnect();
            LogUtil.showLogI(TAG,"清空ClearWebSocketConnect");
            uniqueinstance = null;

        }

    }

    /**
     * Same effect as ClearWebSocketConnect, without its log line.
     */
    public static void DisConnect() throws WebSocketException {
        if (uniqueinstance != null) {
            // A connected instance and one still connecting are both disconnected and cleared.
            uniqueinstance.disconnect();
            uniqueinstance = null;
        }
    }

    public static WebSocketConnection getWebConnectInstance() {

        return uniqueinstance;
    }


    /**
     * 清空连接实例,不断开连接,下次获取时重新建立连接
     */
    public static void ClearLoginWebSocketConnect() {
        // The old socket stays open and its handler keeps forwarding to its listener, while the
        // next getInstance opens a second connection.
        if (uniqueinstance != null) {
            LogUtil.showLogI(TAG,"清空ClearWebSocketConnect");
            uniqueinstance = null;
        }
    }

}
