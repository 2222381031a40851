/*
 * Replacement for Autobahn Android's WebSocketConnection (not served by any registry): the
 * socket work is handed on to Java-WebSocket's client, and the handler is called on the main
 * thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public void connect(String uri, final WebSocketHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        try {
            client = new WebSocketClient(new URI(uri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            handler.onOpen();
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            handler.onTextMessage(message);
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The code is Java-WebSocket's close status, not one of Autobahn's own
                            // small close codes.
                            handler.onClose(code, reason);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // onClose follows every error that ends the connection.
                }
            };
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }
}
