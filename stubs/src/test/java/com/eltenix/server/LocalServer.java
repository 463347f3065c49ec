// Stand-in for the servers the SDK talks to: the analytics balancer and worker, the time server and the Facebook
// graph server. One small local HTTP server (JDK's com.sun.net.httpserver); starting it routes this JVM's https://
// requests to it, so the SDK's own URLs stay as they are.
package com.eltenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class LocalServer {

    private static LocalServer instance;

    /** What the worker's /core received, in arrival order: {query string, unzipped body}. */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    /** While true the worker answers 503. */
    public volatile boolean workerDown;
    /** The balancer's result code: 1 sends a new config, 0 keeps the saved one, 2 keeps it without its excludes. */
    public volatile int result;
    /** The balancer's "exclude" value (JSON), or null for none. */
    public volatile String exclude;
    /** The time server's answer in Unix seconds; 0 gives this machine's clock. */
    public volatile long serverTime;
    /** The graph server's profile (JSON); null answers 404. */
    public volatile String profile;

    private final int port;

    public static synchronized LocalServer start() throws IOException {
        if (instance == null) {
            instance = new LocalServer();
        }
        return instance;
    }

    /** Forgets what was received and set, keeping the server running. */
    public void reset() {
        received.clear();
        workerDown = false;
        result = 1;
        exclude = null;
        serverTime = 0;
        profile = null;
    }

    private LocalServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty("localserver.port", String.valueOf(port));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "localhost", Integer.getInteger("localserver.port"), u.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // Another class loader of this JVM installed it; it reads the port from the property set above.
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String answer;
        if (path.equals("/core")) {
            if (workerDown) {
                code = 503;
                answer = "";
            } else {
                received.add(new String[]{query, unzip(body)});
                answer = "{\"result\":0}";
            }
        } else if (path.equals("/web") && query.contains("f=get_worker_server_url_v3")) {
            answer = "{\"result\":" + result + ",\"worker\":\"http://localhost:" + port + "\",\"timeForRequest\":120,\"countForRequest\":10,"
                    + "\"eventParamsCount\":10,\"configVersion\":\"1\",\"useCustomUDID\":true" + (exclude != null ? ",\"exclude\":" + exclude : "") + "}";
        } else if (path.equals("/web") && query.contains("f=get_current_time")) {
            answer = "{\"time\":" + (serverTime != 0 ? serverTime : System.currentTimeMillis() / 1000L) + "}";
        } else if (path.startsWith("/v2.7/") && profile != null) {
            answer = profile;
        } else {
            code = 404;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String unzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
