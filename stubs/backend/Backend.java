/*
 * Stand-in for the app's backend (backend.example and api.example), which can't be had here.
 * JDK only. It serves both names on this machine, http on port 80 and https on 443 with the
 * self-signed certificate in backend.p12, keeps its data in memory, prints each request it
 * handles and does the work of exactly the calls the app makes.
 *
 * Start from the project's root: java stubs/backend/Backend.java
 * The app's JVM reaches it through stubs/backend/hosts and the trust store backend.p12 (pom.xml).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String KEYSTORE = "stubs/backend/backend.p12";
    static final char[] PASSWORD = "backend".toCharArray();
    static final String STATISTICS = "/api/user/statistics/";

    /** Registered devices, users' profiles, weight records and queued messages, by uuid. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> weights = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> queue = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in: http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    public static void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", Backend::handle);
            server.start();
        }
    }

    static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uuid = form.getOrDefault("uuid", "");
        System.out.println(method + " " + exchange.getRequestHeaders().getFirst("Host") + path + " " + form);

        int status = 200;
        String answer = "{\"success\":true}";
        if (method.equals("POST") && path.equals("/api/device")) {
            devices.put(uuid, form);
        } else if (method.equals("PUT") && path.equals("/api/user")) {
            users.put(uuid, form);
        } else if (method.equals("PUT") && path.equals("/api/flag/weight")) {
            weights.computeIfAbsent(uuid, k -> Collections.synchronizedList(new ArrayList<>())).add(form.getOrDefault("weight", ""));
        } else if (method.equals("PUT") && path.equals("/api/message/queue")) {
            queue.computeIfAbsent(uuid, k -> Collections.synchronizedList(new ArrayList<>())).add(form.getOrDefault("message_id", ""));
        } else if (method.equals("GET") && path.startsWith(STATISTICS)) {
            answer = statistics(weights.getOrDefault(path.substring(STATISTICS.length()), new ArrayList<>()));
        } else {
            status = 404;
            answer = "{\"success\":false}";
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The weight records, newest first, at most 30. */
    static String statistics(List<String> records) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        synchronized (records) {
            for (int i = records.size() - 1, n = 0; i >= 0 && n < 30; i--, n++) {
                if (n > 0) {
                    json.append(',');
                }
                json.append("{\"WeightRecord\":{\"weight\":\"")
                        .append(records.get(i).replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\"}}");
            }
        }
        return json.append("]}").toString();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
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
