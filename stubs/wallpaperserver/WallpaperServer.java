// Stand-in for the app's wallpaper server, which cannot be had here: it serves a folder of
// wallpaper files the way the app asks for them under <baseUrl>/v1/.
package wallpaperserver;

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
import java.util.HashMap;
import java.util.Map;

/**
 * The folder holds, for each type, its wallpapers as type/1.gif .. type/T.gif and the bundled
 * ones as type/drawble/name.gif.
 */
public class WallpaperServer {

    /**
     * Bound to the loopback address only, with one context that sends every path to handle.
     */
    private final HttpServer server;
    private final File data;

    /** Starts on the given loopback port, 0 for a free one. */
    public WallpaperServer(int port, File data) throws IOException {
        this.data = data;
        // Port 0 lets the system choose; getPort reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The request body is drained and ignored; only the path and query decide the reply.
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int v1 = path.indexOf("/v1/");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // No query gives no pairs, a key without '=' maps to an empty string, and a repeated key
        // keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Everything after /v1/ names the call, so /api/v1/getpage gives getpage. Without /v1/ the
        // call is empty, which resolves to the data folder itself and so gets a 404.
        String call = v1 < 0 ? "" : path.substring(v1 + 4);
        if (call.equals("getpage")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + path.substring(0, v1);
            send(exchange, 200, page(base, query.get("type"), Integer.parseInt(query.get("page")),
                    Integer.parseInt(query.get("limit"))).getBytes(StandardCharsets.UTF_8));
        } else {
            // getimage with type=snow&sl=4 reads snow/4.gif; any other call is read as a path
            // under the data folder, such as snow/drawble/tree.gif.
            File file = new File(data, call.equals("getimage")
                    ? query.get("type") + "/" + query.get("sl") + ".gif" : call);
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    /** Wallpapers are listed newest first: page P holds sl = T-(P-1)L down, at most L of them. */
    private String page(String base, String type, int page, int limit) {
        int total = 0;
        // Counts numbered files from 1 up to the first gap, so files 1, 2 and 4 give a total of 2.
        while (new File(data, type + "/" + (total + 1) + ".gif").isFile()) {
            total++;
        }
        // With 23 files and limit 10: page 1 lists 23 down to 14, page 2 lists 13 down to 4, page
        // 3 lists 3 down to 1, and page 4 gets first -7 and the no-more reply.
        int first = total - (page - 1) * limit;
        if (first < 1) {
            return "{\"success\":\"0\",\"message\":\"No more wallpapers\"}";
        }
        int count = Math.min(limit, first);
        StringBuilder images = new StringBuilder();
        for (int sl = first; sl > first - count; sl--) {
            images.append(images.length() == 0 ? "" : ",").append("{\"thumburl\":\"").append(base)
                    .append("/v1/getimage?type=").append(type).append("&sl=").append(sl).append("\"}");
        }
        return "{\"success\":\"1\",\"total\":\"" + total + "\",\"count\":\"" + count
                + "\",\"images\":[" + images + "]}";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // For the JDK server a length of -1 means no body, whereas 0 would start a chunked one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port (0 for a free one) and the data folder, e.g. stubs/server-data. */
    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Wallpaper server on http://127.0.0.1:" + server.getPort());
    }
}
