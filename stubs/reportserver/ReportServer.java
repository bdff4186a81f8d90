/*
 * Stand-in for the SDK maker's report server (BaseService.TOUTIAO_UP_DATE), which can't be had:
 * a small HTTP server on 127.0.0.1 that keeps its state in memory and answers each form post
 * with {"ret":…,"msg":…} by the rules in the README.
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parses each POST body as a URL-encoded form, appends it to received, and replies with HTTP 200
 * JSON whose ret and msg depend on the do field. A game_reg adds its ext to an in-memory set, and
 * it gets ret 1 only the first time that ext is seen. A retained request then succeeds only if its
 * ext is in that set, and a pay request only if its uname is, with money given as a number.
 */
public class ReportServer {
    /** Every form received, in order; an install's ext is the device's parameters. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final Set<String> registered = Collections.synchronizedSet(new HashSet<>());
    private final HttpServer server;

    /** Serves on 127.0.0.1 at the port of url. */
    public ReportServer(String url) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        received.add(form);
        byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(Map<String, String> form) {
        String ext = form.get("ext");
        String recordType = String.valueOf(form.get("do"));
        switch (recordType) {
            case "install":
                return reply(1, "installed");
            case "game_reg":
                return ext != null && registered.add(ext) ? reply(1, "registered") : reply(0, "already registered");
            case "retained":
                return registered.contains(ext) ? reply(1, "retained") : reply(0, "not registered");
            case "getRegPayMon":
            case "getRegPayDay":
            case "gdtRegPayNums":
            case "getRegPayNumsDay":
                if (!registered.contains(form.get("uname"))) {
                    return reply(0, "not registered");
                }
                float money;
                try {
                    money = Float.parseFloat(form.get("money"));
                } catch (RuntimeException e) {
                    return reply(0, "money is not a number");
                }
                return "{\"ret\":1,\"msg\":\"paid\",\"data\":{\"money\":" + money + "}}";
            default:
                return reply(0, "unknown do");
        }
    }

    private static String reply(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":\"" + msg + "\"}";
    }
}
