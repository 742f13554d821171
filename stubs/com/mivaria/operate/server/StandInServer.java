// Stand-in for the SDK's own server (a game's server with sign-in): it answers each API name with
// the JSON that the run gives it, records every request and prints one line per request.
package com.mivaria.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP server on 127.0.0.1, on the port of the {@code thee.server} setting. {@code /<api>}
 * is answered with the run's answer for that API, else with {@code <data>/<api>.json} (data:
 * the {@code thee.data} setting, by default example/data), else with {@code {"code":404}};
 * {@code ${server}} in an answer becomes the server's base URL. A binary API hands the request
 * and its JSON answer to its handler.
 */
public final class StandInServer {

    /** One recorded request. */
    public static class Req {
        public String method;
        public String api;
        /** Form fields of a POST, query of a GET. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;
        /** Header names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        @Override
        public String toString() {
            return method + " /" + api + " " + params;
        }
    }

    /** Answers a binary API from the request and the API's JSON answer. */
    public interface Binary {
        byte[] answer(byte[] body, Map<String, String> headers, String json) throws Exception;
    }

    private static StandInServer instance;

    private final String url;
    private final File data;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Binary> binaries = new ConcurrentHashMap<>();
    private final List<Req> requests = new CopyOnWriteArrayList<>();

    /** The one server, started on first use. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            instance = new StandInServer(System.getProperty("thee.server"),
                    new File(System.getProperty("thee.data", "example/data")));
        }
        return instance;
    }

    private StandInServer(String url, File data) {
        this.url = url;
        this.data = data;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
            http.createContext("/", this::handle);
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen at " + url, e);
        }
        binary("im-config", ImConfigAnswer::answer);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return url;
    }

    /** Answers the API with this JSON for the rest of the run, over its data file. */
    public StandInServer answer(String api, String json) {
        answers.put(api, json);
        return this;
    }

    public void binary(String api, Binary handler) {
        binaries.put(api, handler);
    }

    /** Drops the run's answers and the recorded requests. */
    public void reset() {
        answers.clear();
        requests.clear();
    }

    public List<Req> requests(String api) {
        List<Req> out = new ArrayList<>();
        for (Req r : requests) {
            if (r.api.equals(api)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The latest request to the API, null when there is none. */
    public Req last(String api) {
        List<Req> all = requests(api);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.api = ex.getRequestURI().getPath().substring(1);
        r.body = ex.getRequestBody().readAllBytes();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        decode(ex.getRequestURI().getRawQuery(), r.params);
        if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            decode(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        requests.add(r);
        System.out.println("[stand-in] " + r);

        String json = answers.get(r.api);
        File file = new File(data, r.api + ".json");
        if (json == null && file.isFile()) {
            json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        byte[] out;
        Binary binary = binaries.get(r.api);
        try {
            if (json == null) {
                out = "{\"code\":404}".getBytes(StandardCharsets.UTF_8);
            } else if (binary != null) {
                out = binary.answer(r.body, r.headers, json);
            } else {
                out = json.replace("${server}", url).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", binary != null && json != null
                ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
