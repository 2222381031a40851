/*
 * Replacement for the app's server (Constants.HONDA_URL) on loopback: POST /push_tokens takes
 * JSON with platform, token and an optional login_token, keeps it, and answers success when
 * platform and token are given.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HondaServer {
    public final List<JSONObject> pushTokens = new CopyOnWriteArrayList<JSONObject>();
    private final HttpServer http;

    public HondaServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/push_tokens", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                boolean success = false;
                try {
                    JSONObject sent = new JSONObject(read(exchange.getRequestBody()));
                    pushTokens.add(sent);
                    success = !sent.optString("platform").isEmpty() && !sent.optString("token").isEmpty();
                } catch (JSONException e) {
                    // Not JSON: refused below.
                }
                byte[] answer = ("{\"success\":" + success + "}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        http.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }
}
