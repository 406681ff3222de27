/*
 * Stands in for the Autobahn for Android library (de.tavendo.autobahn), which is not served by a
 * registry. Only what this library's code uses is here.
 */
package de.tavendo.autobahn;

/**
 * Callbacks of one {@link WebSocketConnection}, all delivered on the main looper. Each does
 * nothing by default; callers override the ones they need.
 */
public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * Called once per connection: after a close (the peer's close code) or a failure (1006).
     */
    public void onClose(int code, String reason) {
    }
}
