package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that answers the requests of the app's loaders (POST, one JSON object
 * each way), keeps its data in memory seeded from stubs/server/mall.json, and serves the images
 * the data names as solid-colour placeholder PNGs. The SMS codes, e-mails, invitations, tickets
 * and bookings it would send go to its log (java.util.logging "stub.server").
 *
 * In-process: {@link #start()} returns the bound port. On its own:
 * java -cp CLASSES stub.server.MallServer [port [data file]]
 */
public final class MallServer {
    static final Logger LOG = Logger.getLogger("stub.server");
    private static final Pattern IMAGE = Pattern.compile("/img/([\\w.-]+?)(?:_(\\d+)x(\\d+))?\\.png");
    private static final Pattern AVATAR = Pattern.compile("/avatar/(\\d+)_\\d+\\.jpg");

    static {
        LOG.setUseParentHandlers(false);
        ConsoleHandler console = new ConsoleHandler();
        console.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                return "mall-server: " + r.getMessage() + System.lineSeparator();
            }
        });
        LOG.addHandler(console);
    }

    private final Mall mall;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private MallServer(Mall mall) {
        this.mall = mall;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = create(port, args.length > 1 ? Paths.get(args[1]) : dataFile());
        server.start();
        LOG.info("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a fresh server on a free port of 127.0.0.1 (daemon threads) and returns the port. */
    public static int start() {
        try {
            HttpServer server = create(0, dataFile());
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(server::start, "mall-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            int port = server.getAddress().getPort();
            LOG.info("listening on http://127.0.0.1:" + port + "/");
            return port;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the mall server stand-in did not start", e);
        }
    }

    /** The data file: system property mall.data, else stubs/server/mall.json of the working directory. */
    private static Path dataFile() {
        return Paths.get(System.getProperty("mall.data", "stubs/server/mall.json"));
    }

    private static HttpServer create(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MallServer handler = new MallServer(new Mall(data, "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                LOG.warning("failed " + exchange.getRequestURI() + ": " + e);
                handler.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            Matcher image = IMAGE.matcher(path), avatar = AVATAR.matcher(path);
            byte[] bytes = null;
            String type = "image/png";
            if (image.matches()) {
                bytes = images.computeIfAbsent(path, k -> png(image.group(1),
                        image.group(2) == null ? 200 : Integer.parseInt(image.group(2)),
                        image.group(3) == null ? 200 : Integer.parseInt(image.group(3))));
            } else if (avatar.matches()) {
                synchronized (mall) {
                    bytes = mall.accounts.avatar(Long.parseLong(avatar.group(1)));
                }
                if (bytes != null && bytes.length > 1 && bytes[0] == (byte) 0xFF) type = "image/jpeg";
            } else if (path.equals("/email/confirm")) {
                String query = exchange.getRequestURI().getQuery();
                String text;
                synchronized (mall) {
                    text = mall.accounts.confirmEmail(query != null && query.startsWith("key=") ? query.substring(4) : null);
                }
                if (text != null) {
                    send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (bytes == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, type, bytes);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = Mall.obj(Json.parse(text.isEmpty() ? "{}" : text));
        } catch (RuntimeException e) {
            json(exchange, 400, Mall.reply("error", "Bad request: " + e.getMessage()));
            return;
        }
        int status = 200;
        Map<String, Object> reply;
        synchronized (mall) {
            try {
                reply = mall.call(path.substring(1), body);
                if (reply == null) {
                    status = 404;
                    reply = Mall.reply("error", "Unknown request " + path);
                }
            } catch (Mall.Unauthorized e) {
                status = 401;
                reply = Mall.reply("error", e.getMessage());
            } catch (Mall.Refused e) {
                reply = Mall.reply("error", e.getMessage());
            }
        }
        LOG.fine("POST " + path + " -> " + status);
        json(exchange, status, reply);
    }

    private void json(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A placeholder image: one solid colour, told apart by the image's name. */
    private static byte[] png(String name, int width, int height) {
        int h = name.hashCode();
        int rgb = (80 + ((h >>> 16) & 0xff) % 160) << 16 | (80 + ((h >>> 8) & 0xff) % 160) << 8 | (80 + (h & 0xff) % 160);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
