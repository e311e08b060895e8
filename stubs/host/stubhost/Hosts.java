// Stand-in for the outside hosts the app talks to at run time, as a JUnit rule: one HTTP server on
// 127.0.0.1 that answers as the app server (app.vendor.example, band firmware files too) and its image host
// (image.vendor.example). The app's URLs stay as written: the
// rule points the JVM's http.proxyHost/http.proxyPort at this server, which routes by Host header.
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

public class Hosts extends ExternalResource {
    public final AppServer app = new AppServer();
    public final Jisuapi jisuapi = new Jisuapi();
    public final Juhe juhe = new Juhe();
    /** Host and path of every request, oldest first, e.g. "app.vendor.example/api/getLogin". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Starts the server and routes the JVM's plain-HTTP traffic to it. */
    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readBody(exchange.getRequestBody());
        Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)) : parseForm(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        Reply reply;
        if (host != null && host.startsWith("app.vendor.example")) {
            reply = path.endsWith("/uploadpic0") ? app.upload(form.get("file0"))
                    : path.startsWith("/firmware/") ? app.firmwareFile(path)
                    : app.handle(path, form.get("data"), cookie(exchange, AppServer.SESSION_COOKIE));
        } else if (host != null && host.startsWith("image.vendor.example") && app.picture(path) != null) {
            reply = new Reply(200, app.picture(path), null, "image/png");
        } else if (host != null && host.startsWith("api.jisuapi.com")) {
            reply = jisuapi.handle(path, form);
        } else if (host != null && host.startsWith("op.juhe.cn") && path.equals("/ofpay/mobile/telquery")) {
            reply = juhe.telquery(form);
        } else {
            reply = new Reply(404, "not found");
        }
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", AppServer.SESSION_COOKIE + "=" + reply.cookie + "; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    /** The body as ISO-8859-1, one char per byte, so that uploaded files keep their bytes. */
    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /** Each part's content by its name; text parts are decoded as UTF-8, files keep their bytes. */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("--" + boundary.replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4, part.length() - 2);
            boolean file = part.substring(0, end).contains("filename=");
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    file ? content : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** An answer: HTTP status, body, the session cookie to set (or null) and the content type. */
    public static class Reply {
        final int status;
        final byte[] body;
        final String cookie;
        final String type;

        Reply(int status, String body) {
            this(status, body, null);
        }

        Reply(int status, String body, String cookie) {
            this(status, body.getBytes(StandardCharsets.UTF_8), cookie, "application/json; charset=utf-8");
        }

        Reply(int status, byte[] body, String cookie, String type) {
            this.status = status;
            this.body = body;
            this.cookie = cookie;
            this.type = type;
        }
    }
}
