/*
 * Stand-in for the update server that com.fenvolia.notification.AppUpdater asks every three days
 * (the update_server_url setting, https://updates.example/AppUpdates/ by default). It is a plain
 * HTTP server on 127.0.0.1 that answers GET /AppUpdates/<package>/version and
 * GET /AppUpdates/<package>/content with the files <folder>/<package>/version (a number) and
 * <folder>/<package>/content (JSON read into AppUpdater), and 404 when the file is missing. Each
 * request is printed.
 *
 * Run: java stubs/update-server/UpdateServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private static final Pattern PATH = Pattern.compile("/AppUpdates/([A-Za-z0-9_.]+)/(version|content)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("update server on http://127.0.0.1:" + port + "/AppUpdates/ serving " + folder.toAbsolutePath());
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = PATH.matcher(path);
        Path file = matcher.matches() ? folder.resolve(matcher.group(1)).resolve(matcher.group(2)) : null;
        int code;
        byte[] body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            code = 405;
            body = new byte[0];
        } else if (file == null || !Files.isRegularFile(file)) {
            code = 404;
            body = new byte[0];
        } else {
            code = 200;
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "version".equals(matcher.group(2)) ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + code);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
