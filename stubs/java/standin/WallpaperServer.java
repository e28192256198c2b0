/*
 * Stands in for the app's wallpaper content server (base_url: images/img.json, live.json, call.json,
 * 3d.json and the thumbnails, images, 3D layers and videos they name), and receives the Caltalia SDK's
 * reports (POST /caltalia/...). Listens on 127.0.0.1 only.
 *
 * Content comes from class-path resources under "server-data/" (the folder stubs/server-data, so the
 * class path holds stubs/). JSON files are templates: "{base}" becomes "http://127.0.0.1:<port>/".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WallpaperServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> reports = new ArrayList<>();
    private final String base;

    private WallpaperServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and starts serving. */
    public static WallpaperServer start(int port) {
        try {
            return new WallpaperServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Bodies of the POSTs received under /caltalia/, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (exchange.getRequestMethod().equals("POST") && path.startsWith("caltalia/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (reports) {
                    reports.add(body);
                }
                send(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data;
            try (InputStream in = WallpaperServer.class.getClassLoader().getResourceAsStream("server-data/" + path)) {
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                data = in.readAllBytes();
            }
            if (path.endsWith(".json")) {
                data = new String(data, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, contentType(path), data);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A known length sets Content-Length, which downloads use for their progress.
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Runs until killed; port from the first argument, else 8089. */
    public static void main(String[] args) {
        WallpaperServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Wallpaper stand-in server at " + server.base);
    }
}
