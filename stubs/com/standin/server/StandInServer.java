// Stand-in for the servers the code talks to (WeChat's web API, the game centres' config and coin
// servers, the MiDong task platform): one HTTPS server on 127.0.0.1:443. stubs/hosts points the
// fixed hosts at it and stubs/standin-trust.p12 trusts its certificate. Each area registers its
// endpoints by host and path; an endpoint computes its answer from the request and what it holds.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        /** A query parameter, else a form field of the body. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return parseForm(body).get(name);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String body) {
            return new Response(200, "application/json; charset=utf-8", body);
        }
    }

    public interface Endpoint {
        Response answer(Request request) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static ExecutorService executor;

    private StandInServer() {
    }

    /** Routes host + path to the endpoint; a path that ends with "/" takes every path below it. */
    public static void route(String host, String path, Endpoint endpoint) {
        ENDPOINTS.put(host + path, endpoint);
    }

    /** Each area's endpoints; an area adds its line here. */
    private static void registerAll() throws Exception {
        CmGameEndpoints.register();
        LetoEndpoints.register();
        MiDongEndpoints.register();
        WeChatEndpoints.register();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        registerAll();
        File dir = new File(System.getProperty("standin.dir", "stubs"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin-key.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        // one thread per exchange: a client that stalls in its TLS handshake holds up no other
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            request.path = exchange.getRequestURI().getPath();
            request.query.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            request.body = readAll(exchange.getRequestBody());
            Endpoint endpoint = find(request.host, request.path);
            response = endpoint == null ? new Response(404, "text/plain", "no such endpoint")
                    : endpoint.answer(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        try {
            byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static Endpoint find(String host, String path) {
        Endpoint exact = ENDPOINTS.get(host + path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : ENDPOINTS.keySet()) {
            if (key.endsWith("/") && (host + path).startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : ENDPOINTS.get(best);
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // not a form
            }
        }
        return map;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
