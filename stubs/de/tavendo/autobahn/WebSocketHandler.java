/*
 * Replacement for Autobahn Android's WebSocketHandler: told of a connection's events on the main
 * thread.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
