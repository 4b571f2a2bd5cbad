// Stand-in for the content server that the sync library (com.draratro.dtv.sonyselect) talks to,
// a plain HTTP/1.1 server on 127.0.0.1:18080 (R.string.server_uri_v4 points at /v4/): POST register answers the root
// (the categories URL and the geo-IP), GET categories lists the catalogue's lists, GET lists/<name>
// answers a list's items in pages of page_size with "next" links. Each answer carries an ETag (a
// hash of its body) and Cache-Control max-age; a request whose If-None-Match names the current ETag
// gets 304. The catalogue is read from stubs/data/catalogue at each request: categories.json holds
// the lists, <trackingName>.json each list's items; an item without _links gets its self link
// (items/<promoId or name>) and one without images an empty array, as the real server sends them.
// It writes its header names as given (ETag, Cache-Control): the client looks them up by exact
// name, and the JDK's HttpServer would send them as "Etag", "Cache-control".
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentServer {
    public static final int PORT = 18080;
    public static final String ROOT = "http://127.0.0.1:" + PORT + "/v4/";
    static final Path DATA = Paths.get("stubs", "data", "catalogue");

    /** One request as received (method, path with query, headers, body) and the status answered. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> headers;
        public final String body;
        public final int status;

        @SuppressWarnings("unchecked")
        Request(Object[] kept) {
            this.method = (String) kept[0];
            this.uri = (String) kept[1];
            this.headers = (Map<String, String>) kept[2];
            this.body = (String) kept[3];
            this.status = ((AtomicInteger) kept[4]).get();
        }
    }

    // The server's state is kept in JDK objects under a system property, so that every Robolectric
    // sandbox (each loads its own copy of this class) sees the one server on the port: the socket,
    // the requests received, the max-age it sends and the error status it answers with (0: none).
    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Map<String, Object> state = (Map<String, Object>) System.getProperties().get("stubs.ContentServer");
            if (state == null) {
                state = new ConcurrentHashMap<>();
                state.put("received", Collections.synchronizedList(new ArrayList<Object[]>()));
                state.put("maxAge", new AtomicInteger(600));
                state.put("failStatus", new AtomicInteger(0));
                System.getProperties().put("stubs.ContentServer", state);
            }
            return state;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> kept() {
        return (List<Object[]>) state().get("received");
    }

    private static AtomicInteger maxAge() {
        return (AtomicInteger) state().get("maxAge");
    }

    private static AtomicInteger failStatus() {
        return (AtomicInteger) state().get("failStatus");
    }

    /** Seconds a client may keep an answer (Cache-Control: max-age). */
    public static void setMaxAge(int seconds) {
        maxAge().set(seconds);
    }

    /** When not 0, every request is answered with this status (a server in trouble). */
    public static void failWith(int status) {
        failStatus().set(status);
    }

    public static void start() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.containsKey("socket")) {
                return;
            }
            ServerSocket socket;
            try {
                socket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException("content server: port " + PORT, e);
            }
            state.put("socket", socket);
            ExecutorService workers = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "content-server");
                thread.setDaemon(true);
                return thread;
            });
            workers.execute(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        workers.execute(() -> serve(client));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        }
    }

    public static void stop() {
        Map<String, Object> state = state();
        synchronized (state) {
            ServerSocket socket = (ServerSocket) state.remove("socket");
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Forgets the requests received and goes back to normal answers. */
    public static void reset() {
        kept().clear();
        setMaxAge(600);
        failWith(0);
    }

    public static List<Request> received() {
        List<Request> ret = new ArrayList<>();
        synchronized (kept()) {
            for (Object[] kept : kept()) {
                ret.add(new Request(kept));
            }
        }
        return ret;
    }

    /** The requests whose path (without query) ends with this. */
    public static List<Request> received(String pathEnd) {
        List<Request> ret = new ArrayList<>();
        for (Request r : received()) {
            if (r.uri.split("\\?")[0].endsWith(pathEnd)) {
                ret.add(r);
            }
        }
        return ret;
    }

    // One request per connection: request line, headers, a body of Content-Length bytes.
    private static void serve(Socket client) {
        try (Socket c = client) {
            BufferedInputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] bytes = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            AtomicInteger status = new AtomicInteger();
            Object[] request = {requestLine[0], requestLine[1], headers, new String(bytes, StandardCharsets.UTF_8), status};
            kept().add(request);
            Answer answer;
            try {
                answer = handle(new Request(request));
            } catch (RuntimeException e) {
                answer = new Answer(500, null, "{\"error\":\"" + e + "\"}");
            }
            status.set(answer.status);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.status + " " + reason(answer.status) + "\r\n");
            byte[] body = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
            // The client looks the headers up by these exact names.
            if (answer.etag != null) {
                head.append("ETag: ").append(answer.etag).append("\r\n");
                head.append("Cache-Control: max-age=").append(maxAge().get()).append("\r\n");
            }
            if (answer.body != null) {
                head.append("Content-Type: application/json; charset=utf-8\r\n");
            }
            head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(BufferedInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 304: return "Not Modified";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Error";
        }
    }

    private static class Answer {
        final int status;
        final String etag;
        final String body;

        Answer(int status, String etag, String body) {
            this.status = status;
            this.etag = etag;
            this.body = body;
        }
    }

    private static Answer handle(Request request) {
        String uri = request.uri;
        String path = uri.split("\\?")[0];
        if (!path.startsWith("/v4/")) {
            return new Answer(404, null, "{\"error\":\"not found\"}");
        }
        path = path.substring("/v4/".length());
        if (failStatus().get() != 0) {
            return new Answer(failStatus().get(), null, "{\"error\":\"unavailable\"}");
        } else if (path.equals("register") && request.method.equals("POST")) {
            return register(request.body);
        } else if (path.equals("categories")) {
            return answer(request, categories());
        } else if (path.startsWith("lists/")) {
            JsonObject list = list(path.substring("lists/".length()), query(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null));
            return list == null ? new Answer(404, null, "{\"error\":\"no such list\"}") : answer(request, list);
        }
        return new Answer(404, null, "{\"error\":\"not found\"}");
    }

    // The register call names the device; the root tells where the catalogue is.
    private static Answer register(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (!request.has("api-key") || request.get("api-key").getAsString().isEmpty()) {
            return new Answer(401, null, "{\"error\":\"api-key is required\"}");
        }
        JsonObject root = new JsonObject();
        root.addProperty("categories", ROOT + "categories");
        JsonObject location = new JsonObject();
        location.addProperty("x-geoip-country-code",
                request.has("cc") ? request.get("cc").getAsString() : "US");
        root.add("location", location);
        JsonObject pushInfo = new JsonObject();
        pushInfo.addProperty("shortpoll", 0);
        pushInfo.add("topics", new JsonArray());
        root.add("pushinfo", pushInfo);
        return new Answer(200, null, root.toString());
    }

    private static JsonArray readArray(String file) {
        try {
            return JsonParser.parseString(Files.readString(DATA.resolve(file))).getAsJsonArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject categories() {
        JsonArray categories = new JsonArray();
        for (JsonElement element : readArray("categories.json")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            category.add("_links", links(ROOT + "lists/" + category.get("trackingName").getAsString(), null));
            categories.add(category);
        }
        JsonObject ret = new JsonObject();
        ret.add("categories", categories);
        return ret;
    }

    private static JsonObject list(String trackingName, Map<String, String> query) {
        JsonObject category = null;
        for (JsonElement element : readArray("categories.json")) {
            if (element.getAsJsonObject().get("trackingName").getAsString().equals(trackingName)) {
                category = element.getAsJsonObject();
            }
        }
        JsonArray items = category == null ? null : readArray(trackingName + ".json");
        if (items == null) {
            return null;
        }
        int pageSize = Math.max(1, Integer.parseInt(query.getOrDefault("page_size", "100")));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            if (!item.has("_links")) {
                String id = item.has("promoId") ? item.get("promoId").getAsString() : item.get("name").getAsString();
                item.add("_links", links(ROOT + "items/" + id, null));
            }
            if (!item.has("images")) {
                item.add("images", new JsonArray());
            }
            pageItems.add(item);
        }
        String self = ROOT + "lists/" + trackingName;
        String next = page * pageSize < items.size()
                ? self + "?page_size=" + pageSize + "&page=" + (page + 1) : null;
        JsonObject ret = new JsonObject();
        ret.add("name", category.get("name"));
        ret.add("items", pageItems);
        ret.add("_links", links(self, next));
        return ret;
    }

    private static JsonArray links(String self, String next) {
        JsonArray links = new JsonArray();
        links.add(link("self", self));
        if (next != null) {
            links.add(link("next", next));
        }
        return links;
    }

    private static JsonObject link(String rel, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", href);
        return link;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> ret = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    ret.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return ret;
    }

    // 304 when the client already holds this body, else the body with its ETag.
    private static Answer answer(Request request, JsonObject json) {
        String body = json.toString();
        String etag = "\"" + sha1(body) + "\"";
        if (etag.equals(request.headers.get("If-None-Match"))) {
            return new Answer(304, etag, null);
        }
        return new Answer(200, etag, body);
    }

    private static String sha1(String text) {
        try {
            StringBuilder ret = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                ret.append(String.format("%02x", b));
            }
            return ret.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
