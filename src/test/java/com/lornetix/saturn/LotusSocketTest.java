/*
 * Runs the page's LotusConnection bridge against a real WebSocket server on a local port. Each
 * test starts a fresh server and points Constants.LOTUS_URL at it before the activity launches,
 * then stops the server afterwards. Socket events arrive off the main thread. awaitTold therefore
 * polls the page's record, idling the main looper, until the expected script shows up.
 */
package com.lornetix.saturn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LotusServer;

@RunWith(RobolectricTestRunner.class)
public class LotusSocketTest {
    private LotusServer server;
    private Page page;

    @Before
    public void launch() throws Exception {
        server = new LotusServer();
        // Assigned before setupActivity so that the activity connects to this test's server.
        Constants.LOTUS_URL = server.url();
        page = Page.of(Robolectric.setupActivity(HondaActivity.class));
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private void awaitTold(String script) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all; idling on each round runs any socket
        // callbacks posted to the main thread.
        for (int i = 0; i < 500 && !page.told.contains(script); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on a timeout, and also when another script arrived after the awaited one.
        assertEquals(script, page.last());
    }

    private void connect() throws Exception {
        page.call("LotusConnection", "reconnect");
        // The connection counts as open once the page is told that the receiver connected.
        awaitTold("javascript:MenuConnect.onReceiverConnection()");
    }

    @Test
    public void reconnectOpensOneConnection() throws Exception {
        connect();
        // A second reconnect while already connected; after a pause for any stray socket, the
        // server must still hold exactly one connection.
        page.call("LotusConnection", "reconnect");
        Thread.sleep(200);
        assertEquals(1, server.getConnections().size());
    }

    @Test
    public void messagesGoBothWaysAndAreDroppedWhileDisconnected() throws Exception {
        // Sent before any connection exists, so the other client below must never receive it.
        page.call("LotusConnection", "send", "dropped");
        connect();
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // A second client on the same server, used to observe what the page's connection sends and
        // to send to it.
        WebSocketClient other = new WebSocketClient(new URI(server.url())) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        other.connectBlocking(5, TimeUnit.SECONDS);
        page.call("LotusConnection", "send", "order 12");
        // poll returns null after 5 s, so a missing message fails here with null.
        assertEquals("order 12", received.poll(5, TimeUnit.SECONDS));

        other.send("say \"hi\"");
        // quote escapes the inner quotes, so the page gets the text as one JavaScript string.
        awaitTold("javascript:MenuConnect.onmessage(" + JSONObject.quote("say \"hi\"") + ")");
        other.closeBlocking();
    }

    @Test
    public void serverCloseIsReportedOnce() throws Exception {
        connect();
        for (WebSocket connection : server.getConnections()) {
            connection.close();
        }
        String gone = "javascript:MenuConnect.onReceiverDisappearance()";
        awaitTold(gone);
        // Waits and idles again so that a late second report would reach the record before it is
        // counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(page.told, gone));
    }
}
