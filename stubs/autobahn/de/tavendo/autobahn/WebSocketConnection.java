/*
 * Stands in for the Autobahn for Android library (de.tavendo.autobahn), which is not served by a
 * registry. Only what this library's code uses is here, carried by okhttp3's WebSocket.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection. The handler's callbacks are posted to the main looper; the connected
 * state changes at once, on okhttp's thread.
 */
public class WebSocketConnection {

    /** Close code reported when the connection fails or cannot be made (RFC 6455 "abnormal"). */
    private static final int CLOSE_ABNORMAL = 1006;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile WebSocket mWebSocket;
    private volatile boolean mConnected;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        if (mWebSocket != null) {
            throw new WebSocketException("already connected");
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("bad url " + wsUri + ": " + e.getMessage());
        }
        mWebSocket = CLIENT.newWebSocket(request, new WebSocketListener() {
            // okhttp calls a listener from one thread at a time
            private boolean closeReported;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mConnected = true;
                mMainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                mMainHandler.post(() -> handler.onTextMessage(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // answer the peer's close, then report it
                webSocket.close(1000, null);
                reportClose(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                reportClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure reaches onClose as the RFC 6455 code 1006 with the throwable's text,
                // and a close passes the peer's RFC code, unlike Autobahn, whose onClose reports
                // its own small codes such as CLOSE_CANNOT_CONNECT or CLOSE_CONNECTION_LOST.
                reportClose(CLOSE_ABNORMAL, String.valueOf(t));
            }

            private void reportClose(final int code, final String reason) {
                mConnected = false;
                if (!closeReported) {
                    closeReported = true;
                    mMainHandler.post(() -> handler.onClose(code, reason));
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void sendTextMessage(String payload) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.send(payload);
        }
    }

    /**
     * An open connection is closed normally; one still connecting is dropped. Either way the
     * handler hears onClose once.
     */
    public void disconnect() {
        WebSocket webSocket = mWebSocket;
        if (webSocket == null) {
            return;
        }
        if (mConnected) {
            mConnected = false;
            webSocket.close(1000, "disconnect");
        } else {
            webSocket.cancel();
        }
    }
}
