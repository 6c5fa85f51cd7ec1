package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the config server at Constants.URL (.../api/v3/users/info), which can't be had
 * here: a small HTTP server on loopback, using only the JDK. Every form POST is answered with a
 * JSON object whose "data" the plug-in parses. A config request gets the config that the operator
 * set in a JSON file, where "{server}" stands for this server's address; a click report (ref_ad,
 * ...) or a player-data backup (pid, data) gets a plain acknowledgement. Each POST is printed and
 * kept in received(). A GET is answered with the file of that name beside the config: the icons
 * and banners that the config names.
 */
public class ConfigServer {
    private final HttpServer server;
    private final File config;
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public ConfigServer(int port, File config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The forms posted so far, oldest first. */
    public List<Map<String, String>> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new LinkedHashMap<>();
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : posted.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            String kind = form.containsKey("ref_ad") ? "click report" : form.containsKey("data") ? "backup" : "config request";
            System.out.println("config server: " + kind + " " + form);
            received.add(form);
            String data = kind.equals("config request")
                    ? new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replace("{server}", address())
                    : "{\"status\":\"ok\"}";
            body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(config.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
