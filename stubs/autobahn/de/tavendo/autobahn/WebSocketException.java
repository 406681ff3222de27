/*
 * Stands in for the Autobahn for Android library (de.tavendo.autobahn), which is not served by a
 * registry. Only what this library's code uses is here.
 */
package de.tavendo.autobahn;

/**
 * Thrown by {@link WebSocketConnection#connect} when a connection cannot be started.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
