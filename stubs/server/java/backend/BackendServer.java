/*
 * Stand-in for the app's web API (api.example, api.service.example, api.girls.example, materials-api.example,
 * cdn.example). It listens on 127.0.0.1 as an HTTP proxy: the app reaches it through http.proxyHost/http.proxyPort
 * and sends absolute URIs. POSTs (urlencoded or multipart) go to the Api router by path, the host ignored and
 * "//path" read as "/path"; GETs return uploaded pictures, generated placeholder images, the update APK and
 * border packs (.fzip). All state lives in memory (Store), seeded from /backend-seed.json.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final String[] BORDER_PARTS = {"topleftImage", "l-t", "topImage", "t", "toprightImage", "r-t",
            "leftImage", "l", "rightImage", "r", "bottomleftImage", "l-b", "bottomImage", "b", "bottomrightImage", "r-b"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Map<String, byte[]> generated = new HashMap<>();

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(s.port());
    }

    // ---------------------------------------------------------------- requests

    /** "http://api.example//posts/info?x=1" (proxy form) or "//posts/info" → "posts/info". */
    static String route(String uri) {
        int scheme = uri.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash < 0 ? "" : uri.substring(slash);
        }
        int q = uri.indexOf('?');
        uri = q < 0 ? uri : uri.substring(0, q);
        while (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        return decode(uri);
    }

    private void serve(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString(), path = route(uri);
        byte[] body = readAll(ex.getRequestBody());
        String method = ex.getRequestMethod();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            download(ex, path, "HEAD".equals(method));
            return;
        }
        Api.Req r = new Api.Req();
        int q = uri.indexOf('?');
        if (q >= 0) {
            form(uri.substring(q + 1), r);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        r.auth = ex.getRequestHeaders().getFirst("auth");
        if (r.auth == null) {
            r.auth = r.p.get("auth");
        }
        JsonObject res;
        try {
            res = api.handle(path, r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Api.fail(500, String.valueOf(e));
        }
        send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void form(String body, Api.Req r) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!r.p.containsKey(k)) {
                    r.p.put(k, v);
                }
            }
        }
    }

    private static void multipart(byte[] b, String boundary, Api.Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Api.Part p = new Api.Part();
                    p.name = name.group(1);
                    p.filename = file.group(1);
                    Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    p.type = t.find() ? t.group(1) : "application/octet-stream";
                    p.data = data;
                    r.files.add(p);
                } else if (!r.p.containsKey(name.group(1))) {
                    r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        send(ex, status, type, body, false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- downloads

    private void download(HttpExchange ex, String path, boolean head) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        byte[] data = null;
        String type = "image/" + ("jpg".equals(ext) ? "jpeg" : ext);
        synchronized (store) {
            if (path.startsWith("uploads/")) {
                data = store.uploads.get(name);
            } else if (path.startsWith("materials/") && "fzip".equals(ext)) {
                Integer rid = store.seed.getAsJsonObject("borders").has(name.replace(".fzip", ""))
                        ? store.seed.getAsJsonObject("borders").get(name.replace(".fzip", "")).getAsInt() : null;
                data = rid == null ? null : borderPack(rid);
                type = "application/zip";
            } else if (path.equals("apk/" + Store.str(store.seed.getAsJsonObject("update"), "apk"))) {
                data = apk();
                type = "application/vnd.android.package-archive";
            } else if (ext.matches("png|jpg|jpeg|gif|webp")) {
                data = placeholder(path);
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0], head);
        } else {
            // A .webp path is answered with PNG bytes under an image/png type, because placeholder
            // writes PNG for every extension except jp* and gif, so a client that expects WebP
            // data from such a URL gets PNG instead.
            send(ex, 200, "webp".equals(ext) ? "image/png" : type, data, head);
        }
    }

    /** A plain one-colour picture, sized by the "_WxH" part of its name (120×120 without one). */
    private byte[] placeholder(String path) {
        byte[] cached = generated.get(path);
        if (cached != null) {
            return cached;
        }
        Matcher m = SIZE.matcher(path);
        boolean sized = m.find();
        int w = sized ? Math.max(1, Math.min(1600, Integer.parseInt(m.group(1)))) : 120;
        int h = sized ? Math.max(1, Math.min(1600, Integer.parseInt(m.group(2)))) : 120;
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String format = ext.startsWith("jp") ? "jpg" : "gif".equals(ext) ? "gif" : "png";
        byte[] data = image(w, h, Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.35f, 0.92f), format);
        generated.put(path, data);
        return data;
    }

    private static byte[] image(int w, int h, Color color, String format) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A border pack: conf.json at the zip root and the eight pieces it names (TParseBorderUtils reads it). */
    private static byte[] borderPack(int rid) {
        JsonObject conf = new JsonObject(), margin = new JsonObject();
        conf.addProperty("id", rid);
        conf.addProperty("name", "边框 " + rid);
        conf.addProperty("iconUrl", Store.img("border", String.valueOf(rid), 96, 96, "png"));
        for (String side : new String[]{"left", "top", "right", "bottom"}) {
            margin.addProperty(side, 24);
        }
        conf.add("margin", margin);
        for (int i = 0; i < BORDER_PARTS.length; i += 2) {
            conf.addProperty(BORDER_PARTS[i], BORDER_PARTS[i + 1] + ".png");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("conf.json"));
            zip.write(conf.toString().getBytes(StandardCharsets.UTF_8));
            Color c = Color.getHSBColor((rid * 37 % 360) / 360f, 0.5f, 0.85f);
            for (int i = 1; i < BORDER_PARTS.length; i += 2) {
                zip.putNextEntry(new ZipEntry(BORDER_PARTS[i] + ".png"));
                zip.write(image(24, 24, c, "png"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The update record's download: a minimal archive, since no signed build of the app exists here. */
    private byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nVersion: " + Store.str(store.seed.getAsJsonObject("update"), "version") + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
