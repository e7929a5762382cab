// Stand-in for every server the app talks to, which cannot be reached here: the backend
// (www.backend.example:8080/app/*.do, plus the web pages its banners and messages link to), the
// upload server (www.carservice.example:8081), the image server (www.carservice.example:8888) and
// the road-news server ((www.)roadinfo.example). One local HTTP server plays all of them: the JVM's
// http.proxyHost/http.proxyPort point at it, so OkHttp sends it each request with its absolute URI
// and Host header. The rules and the state live in BackendRules; this class does the HTTP.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    /** An answer: HTTP status, content type and bytes. */
    record Reply(int status, String type, byte[] bytes) {
        static Reply json(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file of a multipart request. */
    record Part(String name, String fileName, byte[] bytes) {
    }

    private final HttpServer server;
    private final BackendRules rules;

    private BackendStandIn() throws IOException {
        rules = new BackendRules(BackendStandIn.class.getResourceAsStream("seed.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy settings at it. */
    public static BackendStandIn start() {
        try {
            BackendStandIn standIn = new BackendStandIn();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The SMS code currently valid for that number, null when none. */
    public String smsCode(String mobile) {
        synchronized (rules) {
            return rules.smsCode(mobile);
        }
    }

    /** The live state (users, cars, bills, packets, messages, devices, suggestions, ...): read only. */
    public JSONObject state() {
        return rules.state();
    }

    /** Stops the server and clears the proxy settings if they still point at it. */
    public void stop() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = ex.getRequestURI().getAuthority();
            }
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            if (host.endsWith(":80")) {
                host = host.substring(0, host.length() - 3);
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            List<Part> files = new ArrayList<Part>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), fields);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), fields, files);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
            }
            synchronized (rules) {
                reply = dispatch(host, path, fields, files);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.bytes().length == 0 ? -1 : reply.bytes().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes());
        }
    }

    private Reply dispatch(String host, String path, Map<String, String> fields, List<Part> files) {
        Reply reply = null;
        switch (host) {
            case "www.backend.example:8080":
                if (path.startsWith("/app/")) {
                    reply = rules.backend(path.substring("/app/".length()), fields);
                } else if (path.startsWith("/page/")) {
                    reply = rules.page(path.substring("/page/".length()));
                }
                break;
            case "www.carservice.example:8081":
                if (path.equals("/basedata-fastdfs-web/fastdfs/fileUpload.do")) {
                    reply = rules.upload(fields, files);
                }
                break;
            case "www.carservice.example:8888":
                reply = rules.file(path.substring(1));
                break;
            case "www.roadinfo.example":
            case "roadinfo.example":
                if (path.equals("/wechat/road/pageList.do")) {
                    reply = rules.roadNews(fields);
                }
                break;
            default:
                break;
        }
        return reply != null ? reply : Reply.notFound();
    }

    private static void parseUrlEncoded(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        return m.group(2);
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body into its text fields and its files (bytes kept as sent). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, List<Part> files) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        int start = pos < 0 ? -1 : pos + first.length;
        while (start >= 0 && start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int headStart = start + 2; // the CRLF after the delimiter
            int headStop = indexOf(body, headEnd, headStart);
            int next = headStop < 0 ? -1 : indexOf(body, delimiter, headStop + headEnd.length);
            if (next < 0) {
                throw new IllegalArgumentException("broken multipart body");
            }
            String head = new String(body, headStart, headStop - headStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headStop + headEnd.length, next);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            if (name.find()) {
                if (fileName.find()) {
                    files.add(new Part(name.group(1), fileName.group(1), data));
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
