/*
 * Stand-in for the maker's HEVC configuration server (the real service cannot be had here). It
 * tallies decode reports per device model and answers each model's verdict.
 */
package hevcconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HevcConfigServer {

    private final HttpServer server;
    // model -> {successes, failures}
    private final Map<String, int[]> tallies = new HashMap<>();

    private HevcConfigServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on the loopback address; port 0 picks any free port.
     */
    public static HevcConfigServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HevcConfigServer s = new HevcConfigServer(http);
        http.createContext("/report", s::handleReport);
        http.createContext("/check", s::handleCheck);
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: HevcConfigServer <port>");
            System.exit(2);
        }
        HevcConfigServer s = start(Integer.parseInt(args[0]));
        InetSocketAddress addr = s.server.getAddress();
        System.out.println("HevcConfigServer listening on http://"
                + addr.getAddress().getHostAddress() + ":" + addr.getPort());
    }

    // POST /report?model=M&result=R (R: 1 success, 2 failure)
    private void handleReport(HttpExchange ex) throws IOException {
        try {
            if (!"/report".equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "not found");
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "method not allowed");
                return;
            }
            drain(ex.getRequestBody());

            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String model = params == null ? null : params.get("model");
            String result = params == null ? null : params.get("result");
            if (model == null || model.isEmpty() || result == null) {
                send(ex, 400, "bad request");
                return;
            }
            int r;
            try {
                r = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                send(ex, 400, "bad request");
                return;
            }
            if (r != 1 && r != 2) {
                send(ex, 400, "bad request");
                return;
            }

            synchronized (tallies) {
                int[] t = tallies.computeIfAbsent(model, k -> new int[2]);
                t[r == 1 ? 0 : 1]++;
            }
            send(ex, 200, "ok");
        } finally {
            ex.close();
        }
    }

    // GET /check?model=M -> "1" HEVC, "-1" H.264, "0" let the device decide
    private void handleCheck(HttpExchange ex) throws IOException {
        try {
            if (!"/check".equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "not found");
                return;
            }
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "method not allowed");
                return;
            }

            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            String model = params == null ? null : params.get("model");
            if (model == null || model.isEmpty()) {
                send(ex, 400, "bad request");
                return;
            }

            int successes = 0;
            int failures = 0;
            synchronized (tallies) {
                int[] t = tallies.get(model);
                if (t != null) {
                    successes = t[0];
                    failures = t[1];
                }
            }
            String verdict = successes > failures ? "1" : failures > successes ? "-1" : "0";
            send(ex, 200, verdict);
        } finally {
            ex.close();
        }
    }

    // Decodes the query into a map; null when it is malformed.
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty())
            return params;
        try {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return params;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        while (in.read(buf) != -1) {
            // discard
        }
        in.close();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
