// Stand-in for the exam and practice servers (written from the app's calls, for tests and local runs).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1 that answers for both of the app's servers: the exam server under
 * /ez/api/mobile/ and the practice server's /hxx_interface/router, plus the paper images under
 * /img/n/ (n new with each fresh state) and the report pages. Its data comes from seed.json in the
 * folder named by the system property "stubserver.dir" (default stubs/server) and lives in memory.
 */
public final class StandInServer {
    private static final String EXAM = "/ez/api/mobile/";
    private static StandInServer shared;

    private final HttpServer http;
    private final ExecutorService threads;
    private final File dir;
    private final String baseUrl;
    private final List<String> log = new ArrayList<>();
    private volatile List<String> failing = new ArrayList<>();
    private final List<String> held = new ArrayList<>();
    private volatile Store store;

    private StandInServer(int port) throws IOException {
        dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = load();
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * One server per JVM (per class loader), started on a free port on first use. Each call sets
     * "netread.server" to it: the setting is the JVM's, and each Robolectric sandbox (class loader)
     * has its own server.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start(0);
        }
        System.setProperty("netread.server", shared.baseUrl());
        return shared;
    }

    /** Starts a server on the given port (0 = a free one) of 127.0.0.1, its state fresh from the seed. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** State fresh from the seed again; failures and the request log cleared. */
    public synchronized void reset() {
        store = load();
        failing = new ArrayList<>();
        holdPaths();
        synchronized (log) {
            log.clear();
        }
    }

    /** Every request so far, "GET /path?query", in arrival order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** From now, requests whose path contains any of these answer HTTP 500; none clears it. */
    public void failPaths(String... pathParts) {
        failing = new ArrayList<>(Arrays.asList(pathParts));
    }

    /**
     * From now, requests whose path contains any of these wait unanswered until the next call,
     * which lets them go on (to fail if failPaths names them by then); none holds nothing.
     */
    public void holdPaths(String... pathParts) {
        synchronized (held) {
            held.clear();
            held.addAll(Arrays.asList(pathParts));
            held.notifyAll();
        }
    }

    /** Ends every open session. */
    public void expireSessions() {
        store.expireSessions();
    }

    /** From now, every teacher's exam list is empty, as when all his exams are over. */
    public void endExams() {
        store.endExams();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** Alone: port args[0] (default 18500); prints the base URL and runs until killed. */
    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18500);
        System.out.println(server.baseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private Store load() {
        File file = new File(dir, "seed.json");
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(in, Seed.class), baseUrl);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            synchronized (log) {
                log.add(ex.getRequestMethod() + " " + rawPath + (rawQuery != null ? "?" + rawQuery : ""));
            }
            synchronized (held) {
                while (held.stream().anyMatch(rawPath::contains)) {
                    held.wait();
                }
            }
            for (String part : failing) {
                if (rawPath.contains(part)) {
                    send(ex, 500, "text/plain; charset=utf-8", "failing on purpose".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            String path = decode(rawPath).replaceAll("/{2,}", "/");
            Map<String, String> query = new LinkedHashMap<>();
            List<String> signed = new ArrayList<>();
            String sign = null;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    if (name.equals("sign")) {
                        sign = value;
                    } else {
                        signed.add(name + value);
                        query.put(name, value);
                    }
                }
            }
            route(ex, path, query, sign != null && sign.equals(Store.sign(signed)));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, boolean signOk) throws IOException {
        Store s = store;
        String[] seg = path.startsWith(EXAM) ? path.substring(EXAM.length()).split("/") : new String[0];
        String first = seg.length > 0 ? seg[0] : "";
        if (path.equals("/hxx_interface/router")) {
            json(ex, s.router(q, signOk));
        } else if (path.startsWith("/img/")) {
            image(ex, path.substring("/img/".length()).replaceFirst("^\\d+/", ""));
        } else if (path.matches("/report/(achievement|detail)/[^/]+")) {
            String[] parts = path.split("/");
            synchronized (s) {
                html(ex, Pages.report(s, parts[3], parts[2]));
            }
        } else if (path.equals("/teacher/mobile/mobileClassOverview")) {
            synchronized (s) {
                html(ex, Pages.overview(s, q.get("examId")));
            }
        } else if (seg.length == 3 && (first.equals("subjectsprogress") || first.equals("taskprogress"))) {
            synchronized (s) {
                html(ex, Pages.progress(s, seg[1], seg[2], first.equals("taskprogress")));
            }
        } else if (seg.length == 2 && first.equals("exams")) {
            json(ex, s.exams(seg[1]));
        } else if (seg.length == 2 && first.equals("tasks")) {
            json(ex, s.tasks(seg[1]));
        } else if (seg.length == 3 && first.equals("teachingInfo")) {
            json(ex, s.teachingInfo(seg[1]));
        } else if (seg.length == 4 && first.equals("reportIndex")) {
            json(ex, s.reportIndex(seg[1], Integer.parseInt(seg[2]), Integer.parseInt(seg[3]), q));
        } else if (first.equals("pingyue")) {
            pingyue(ex, String.join("/", Arrays.asList(seg).subList(1, seg.length)), q);
        } else {
            notFound(ex);
        }
    }

    private void pingyue(HttpExchange ex, String call, Map<String, String> q) throws IOException {
        Store s = store;
        String[] parts = call.split("/");
        switch (call) {
            case "index": json(ex, s.index(q)); return;
            case "scoring/new": json(ex, s.scoringNew(q)); return;
            case "scoring": json(ex, s.scoring(q, body(ex))); return;
            case "scoring/redo": json(ex, s.redo(q, body(ex))); return;
            case "scoring/problem": json(ex, s.problem(q, body(ex))); return;
            case "history": json(ex, s.history(q)); return;
            case "realtime": json(ex, s.realtime(q)); return;
            default: break;
        }
        if (parts.length == 3 && parts[0].equals("query") && parts[2].equals("allSquare")) {
            json(ex, s.allSquare(parts[1], q));
        } else {
            notFound(ex);
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dir, "img"), name);
        if (name.contains("..") || !file.isFile()) {
            notFound(ex);
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        if (page == null) {
            notFound(ex);
        } else {
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        String page = Pages.page("404", "<p>没有这个地址</p><button onclick='jslistener.back()'>返回</button>");
        send(ex, 404, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Percent-escapes decoded as UTF-8; "+" stays "+", since the app's HTTP client (OkHttp) sends
     * spaces as %20 and a literal "+" as it is, and the sign covers the values as the app had them.
     */
    private static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int hex = c == '%' && i + 2 < text.length() ? hex(text.substring(i + 1, i + 3)) : -1;
            if (hex >= 0) {
                out.write(hex);
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(String two) {
        try {
            return Integer.parseInt(two, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
