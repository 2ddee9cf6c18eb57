/*
 * start() loads every book and its chapter file once. Each chapter gets the id bookId_serial, a
 * serial from 1, a word_count equal to its content length and a create_time one day per serial,
 * and the last chapter's fields and the summed word_count are copied onto the book. All three
 * listeners pass each exchange to serve, which appends "METHOD path?query" (plus the body for
 * POST) to the list that requests() copies, then routes by path. Most answers are wrapped as
 * success/model, and chapter lists drop content unless batch. Bodies are gzipped when accepted,
 * and runtime errors become HTTP 500.
 */
package com.dordetra.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's content server (api.reader.example:9090) and for the ad SDK's service
 * hosts (ads.example, stat-server.example, reports.example on :8090; config.adservice.example and
 * adserver.example on :80). Answers from the files in stubs/server/data; every request is logged.
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final File DATA = new File("stubs/server/data");
    /** Writes non-ASCII text and HTML characters as they are. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Chapter create_time: day n after this instant for serial n. */
    private static final long BASE_TIME = 1500000000000L;
    private static final long DAY = 24L * 3600 * 1000;
    /** Least number of chapters a batch answer holds, from the asked serial on. */
    private static final int BATCH_MIN = 3;

    private static final Pattern BOOKS = Pattern.compile("/v1/books/(all|finish|serialize|chinese|nonchinese)/offset/(\\d+)/limit/(\\d+)");
    private static final Pattern BOOK = Pattern.compile("/v1/book/([^/]+)");
    private static final Pattern CHAPTERS = Pattern.compile("/v1/book/([^/]+)/chapters(/batch)?/offset/(\\d+)/limit/(\\d+)");

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static List<HttpServer> servers;
    /** Books in data order, each with its computed last-chapter fields and word_count. */
    private static Map<String, JsonObject> books;
    private static Map<String, List<JsonObject>> chapters;

    public static synchronized void start() {
        if (servers != null) return;
        try {
            load();
            servers = new ArrayList<HttpServer>();
            servers.add(listen(9090));
            servers.add(listen(8090));
            servers.add(listen(80));
        } catch (IOException e) {
            stop();
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (servers == null) return;
        for (HttpServer server : servers) server.stop(0);
        servers = null;
    }

    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<String>(REQUESTS);
        }
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    private static HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void load() throws IOException {
        books = new LinkedHashMap<String, JsonObject>();
        chapters = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonElement o : parse("books.json").getAsJsonArray()) {
            JsonObject book = o.getAsJsonObject();
            String id = book.get("id_book").getAsString();
            List<JsonObject> list = new ArrayList<JsonObject>();
            long words = 0;
            for (JsonElement c : parse("chapters/" + id + ".json").getAsJsonArray()) {
                JsonObject in = c.getAsJsonObject();
                int serial = list.size() + 1;
                String content = in.get("content").getAsString();
                JsonObject ch = new JsonObject();
                ch.addProperty("id_chapter", id + "_" + serial);
                ch.add("name", in.get("name"));
                ch.addProperty("serial_number", serial);
                ch.addProperty("word_count", content.length());
                ch.addProperty("status_chapter", "enable");
                ch.addProperty("id_book", id);
                ch.addProperty("create_time", BASE_TIME + serial * DAY);
                ch.addProperty("content", content);
                words += content.length();
                list.add(ch);
            }
            JsonObject last = list.get(list.size() - 1);
            book.addProperty("word_count", words);
            book.add("id_last_chapter_serial_number", last.get("serial_number"));
            book.add("id_last_chapter", last.get("id_chapter"));
            book.add("id_last_chapter_name", last.get("name"));
            book.add("id_last_chapter_create_time", last.get("create_time"));
            books.put(id, book);
            chapters.put(id, list);
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), UTF8);
    }

    private static JsonElement parse(String name) throws IOException {
        return new JsonParser().parse(read(name));
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
            if ("POST".equals(ex.getRequestMethod())) {
                line += " " + new String(readAll(ex.getRequestBody()), UTF8);
            }
            REQUESTS.add(line);
            route(ex, path, params(query));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"success\":false}".getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        Matcher m;
        if (path.equals("/v1/recommend")) {
            List<Object> cards = new ArrayList<Object>();
            for (JsonElement o : parse("recommend.json").getAsJsonArray()) {
                JsonObject card = o.getAsJsonObject();
                JsonObject book = books.get(card.get("id_book").getAsString());
                card.add("name_book", book.get("name"));
                card.add("name_user", book.get("penname"));
                card.add("image_book", book.get("image_book"));
                cards.add(card);
            }
            ok(ex, cards);
        } else if (path.equals("/v1/bookstore")) {
            JsonObject store = parse("bookstore.json").getAsJsonObject();
            for (String list : new String[]{"qingqingList", "chineseList", "nonchineseList"}) {
                JsonArray expanded = new JsonArray();
                for (JsonElement id : store.getAsJsonArray(list)) expanded.add(books.get(id.getAsString()));
                store.add(list, expanded);
            }
            ok(ex, store);
        } else if ((m = BOOKS.matcher(path)).matches()) {
            List<Object> found = new ArrayList<Object>();
            for (JsonObject book : books.values()) {
                if (kind(m.group(1), book)) found.add(book);
            }
            ok(ex, page(found, Long.parseLong(m.group(2)), Long.parseLong(m.group(3))));
        } else if ((m = BOOK.matcher(path)).matches()) {
            JsonObject book = books.get(m.group(1));
            if (book == null) notFound(ex);
            else ok(ex, book);
        } else if ((m = CHAPTERS.matcher(path)).matches()) {
            List<JsonObject> list = chapters.get(m.group(1));
            if (list == null) {
                notFound(ex);
                return;
            }
            boolean batch = m.group(2) != null;
            long first = Long.parseLong(m.group(3));
            long limit = Long.parseLong(m.group(4));
            if (batch) limit = Math.max(limit, BATCH_MIN);
            List<Object> out = new ArrayList<Object>();
            for (JsonObject ch : list) {
                int serial = ch.get("serial_number").getAsInt();
                if (serial >= first && serial < first + limit) {
                    JsonObject c = ch.deepCopy();
                    if (!batch) c.remove("content");
                    out.add(c);
                }
            }
            Map<String, Object> body = envelope(out);
            if (batch) body.put("errorlog", "");
            json(ex, 200, body);
        } else if (path.equals("/v1/chapters/last")) {
            List<Object> out = new ArrayList<Object>();
            List<String> ids = q.get("id");
            for (String id : ids == null ? Collections.<String>emptyList() : ids) {
                List<JsonObject> list = chapters.get(id);
                if (list == null) continue;
                JsonObject c = list.get(list.size() - 1).deepCopy();
                c.remove("content");
                out.add(c);
            }
            ok(ex, out);
        } else if (path.equals("/v1/version/last")) {
            JsonObject version = parse("version.json").getAsJsonObject();
            long code = version.get("code").getAsLong();
            long asked;
            try {
                asked = Long.parseLong(first(q, "appversion"));
            } catch (NumberFormatException e) {
                asked = 0;
            }
            version.addProperty("update", asked < code);
            ok(ex, version);
        } else if (path.startsWith("/images/") || path.equals("/app.apk")) {
            File file = new File(DATA, path.substring(1));
            if (!file.isFile() || path.contains("..")) {
                notFound(ex);
                return;
            }
            String type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        } else if (path.equals("/configure/init.m")) {
            send(ex, 200, "application/json; charset=utf-8", read("ad/init.json").getBytes(UTF8));
        } else if (path.equals("/adloopconfig")) {
            send(ex, 200, "application/json; charset=utf-8", read("ad/adloopconfig.json").getBytes(UTF8));
        } else if (path.startsWith("/analysis/") || path.startsWith("/log/analysis/")
                || path.equals("/applog/error.m")) {
            json(ex, 200, Collections.<String, Object>singletonMap("code", 0));
        } else if (path.equals("/ad")) {
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("code", 0);
            body.put("ads", new ArrayList<Object>());
            json(ex, 200, body);
        } else {
            notFound(ex);
        }
    }

    /** all / finish / serialize by attribute_book; chinese when category is 华语. */
    private static boolean kind(String kind, JsonObject book) {
        boolean chinese = new JsonPrimitive("华语").equals(book.get("category"));
        switch (kind) {
            case "finish": return new JsonPrimitive("finish").equals(book.get("attribute_book"));
            case "serialize": return new JsonPrimitive("serialize").equals(book.get("attribute_book"));
            case "chinese": return chinese;
            case "nonchinese": return !chinese;
            default: return true;
        }
    }

    private static List<Object> page(List<Object> all, long offset, long limit) {
        int from = (int) Math.min(offset, all.size());
        int to = (int) Math.min(offset + limit, all.size());
        return new ArrayList<Object>(all.subList(from, to));
    }

    private static Map<String, Object> envelope(Object model) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("success", true);
        body.put("model", model);
        return body;
    }

    private static void ok(HttpExchange ex, Object model) throws IOException {
        json(ex, 200, envelope(model));
    }

    /** Unknown book or path: HTTP 404, so Volley callers get their error message. */
    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, Collections.<String, Object>singletonMap("success", false));
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(body);
            gz.close();
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, List<String>> params(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not encoded (the ad SDK sends raw values): keep as sent
            }
            if (!map.containsKey(key)) map.put(key, new ArrayList<String>());
            map.get(key).add(value);
        }
        return map;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null ? "" : values.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
