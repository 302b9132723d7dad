/* Stand-in for the vendor's auth gateway (not available), for tests and the example only: an HTTP
 * server on 127.0.0.1 answering POST /video/common/moduleAuth. It decrypts the form field mzip
 * with the appId sent beside it and ALWAYS refuses the licence: a readable request (JSON with
 * deviceId, appId and keystoreSha1) gets ec 0 with an encrypted data.mzip of
 * {"mmSwitch":1,"beau":{"code":40001,"msg":"no licence for this app"}}; anything else gets ec 400.
 * Nothing in it can grant a licence. */
package com.galravan.beauty.stub;

import com.galravan.mmenc.jni.MMEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class LicenceServer {
    public static final String AUTH_PATH = "/video/common/moduleAuth";

    /** The decrypted JSON of the last readable request, or null. */
    public volatile JSONObject lastRequest;
    /** The User-Agent header of the last request to the auth path, or null. */
    public volatile String lastUserAgent;

    private HttpServer server;
    private String url;

    /** Starts on a free port of 127.0.0.1; returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(AUTH_PATH, this::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            answer = answer(exchange);
        } catch (JSONException | RuntimeException e) {
            answer = "{\"ec\":400,\"errmsg\":\"bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException {
        if (!"POST".equals(exchange.getRequestMethod()) || !AUTH_PATH.equals(exchange.getRequestURI().getPath())) {
            return "{\"ec\":400,\"errmsg\":\"unknown request\"}";
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String appId = form.get("appId");
        String mzip = form.get("mzip");
        String plain = appId == null || mzip == null ? "" : MMEncrypt.getInstance().decrypt(appId, mzip);
        JSONObject request = plain.isEmpty() ? null : new JSONObject(plain);
        if (request == null || !request.has("deviceId") || !request.has("appId") || !request.has("keystoreSha1")) {
            return "{\"ec\":400,\"errmsg\":\"cannot read the request\"}";
        }
        lastRequest = request;
        JSONObject beau = new JSONObject().put("code", 40001).put("msg", "no licence for this app");
        String payload = new JSONObject().put("mmSwitch", 1).put("beau", beau).toString();
        JSONObject data = new JSONObject().put("mzip", MMEncrypt.getInstance().encrypt(appId, payload));
        return new JSONObject().put("ec", 0).put("data", data).toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
