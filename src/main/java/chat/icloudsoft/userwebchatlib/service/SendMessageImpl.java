/*
 * Singleton that sends raw text over the WebSocket connection held by WebSocketManager. Its
 * close-session handler only converts the XML to JSON and logs it, with no reply, storage or
 * callback. The constructor registers a WebSocketManager listener whose callbacks do nothing.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

public class SendMessageImpl {
    private static SendMessageImpl instance = null;

    /**
     * Lazy single instance, with the null check repeated under the lock.
     */
    public static SendMessageImpl getInstance() {
        if (instance == null) {
            synchronized (SendMessageImpl.class) {
                if (instance == null) {
                    instance = new SendMessageImpl();
                }
            }
        }
        return instance;
    }

    private SendMessageImpl() {
        try {
            conn = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
                @Override
                public void open() {

                }

                @Override
                public void close(int code, String reason) {

                }

                @Override
                public void text(String result) {

                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    public static Gson gson = new Gson();
    public static final String TAG = "SendMessageImpl";

    static WebSocketConnection conn;

    public void DisposeCloseSessionMessage(String src) {
        String jsonResult = XmlTool.xml2JSON(src);
        LogUtil.showLogI(TAG, "jsonResult:"+jsonResult);
    }

    /**
     * Fetches the connection on every call and sends only when one exists and the manager reports
     * it connected; otherwise the message is dropped without notice.
     */
    public void sendMessageToServer(String msg) {
        WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
        boolean status = WebSocketManager.getConnectStatus();
        if (mWebConn != null && status) {
            mWebConn.sendTextMessage(msg);
        }

    }
}
