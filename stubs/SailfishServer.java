// Stand-in for the SDK's server, which can't be had here: it stores uploaded log files, serves the
// configuration that the operator keeps in DIR/configuration.json, and tells its clock.
// Run: java stubs/SailfishServer.java PORT DIR (listens on 127.0.0.1 only).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class SailfishServer {
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/upload", exchange -> {
            Map<String, String> query = query(exchange);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String md5;
            try {
                md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (!md5.equals(query.get("md5"))) {
                answer(exchange, "{\"success\":false,\"message\":\"md5 mismatch\"}");
                return;
            }
            // Only the last part of each name is kept, so no upload lands outside DIR/uploads.
            Path target = dir.resolve("uploads").resolve(Path.of(query.get("appId")).getFileName())
                .resolve(Path.of(query.get("name")).getFileName());
            Files.createDirectories(target.getParent());
            Files.write(target, body);
            answer(exchange, "{\"success\":true,\"message\":\"ok\"}");
        });
        server.createContext("/configuration", exchange -> {
            Path file = dir.resolve("configuration.json");
            answer(exchange, Files.exists(file) ? Files.readString(file) : "{\"jwtDomains\":[]}");
        });
        server.createContext("/time", exchange ->
            answer(exchange, "{\"serverTime\": " + System.currentTimeMillis() + "}"));
        server.start();
        System.out.println("SailfishServer listening on 127.0.0.1:" + args[0] + ", files in " + dir);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + json);
    }
}
