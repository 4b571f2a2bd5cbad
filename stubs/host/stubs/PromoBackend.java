// Stand-in for the promotion back end that app.core.PromoClient calls (its base URL is the
// provisioning item's serviceBaseUrl): device and customer registration, redeem, the redeemed
// list and survey answers, kept in memory and answered from what it keeps; every other GET is a
// file from stubs/data/backend (HTML pages, plain-text terms, the survey CSV, prices, images, videos).
// It prints each request but a GET as a [backend] line. It cannot
// check the request signature (the key comes from the real provisioning data), so it does not.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PromoBackend {
    public static final int PORT = 18081;
    public static final String URL = "http://127.0.0.1:" + PORT;
    static final Path DATA = Paths.get("stubs", "data", "backend");

    // Error codes of the {"error":{"code":n,"meta":{"field":".."}}} answers.
    public static final int MISSING_FIELD = 1;
    public static final int INVALID_FIELD = 2;
    public static final int WRONG_TOKEN = 3;
    public static final int ALREADY_REDEEMED = 4;

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as a JSON object. */
        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static HttpServer server;
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    // What it keeps: device and customer registrations by duid, and the redemptions.
    private static final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private static final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private static final List<JsonObject> redemptions = new ArrayList<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("promotion back end: port " + PORT, e);
        }
        server.createContext("/", PromoBackend::handle);
        server.start();
    }

    /** Forgets everything received and kept. */
    public static synchronized void reset() {
        received.clear();
        devices.clear();
        customers.clear();
        redemptions.clear();
    }

    /** Every request received, oldest first. */
    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received with this method and path, oldest first. */
    public static List<Request> received(String method, String path) {
        List<Request> ret = new ArrayList<>();
        for (Request r : received()) {
            if (r.method.equals(method) && r.path.equals(path)) {
                ret.add(r);
            }
        }
        return ret;
    }

    /** The customer registration kept for a device, or null. */
    public static synchronized JsonObject customer(String duid) {
        return customers.get(duid);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(method, path, query, headers, body);
        received.add(request);
        if (!method.equals("GET")) {
            System.out.println("[backend] " + method + " " + path + " " + body);
        }
        try {
            synchronized (PromoBackend.class) {
                route(ex, request);
            }
        } catch (RuntimeException e) {
            // A body that is not a JSON object is the client's error.
            send(ex, 400, "application/json", error(INVALID_FIELD, "body"));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, Request r) throws IOException {
        String call = r.method + " " + r.path;
        switch (call) {
            case "POST /register/device":
                registerDevice(ex, r.json());
                return;
            case "POST /register/customer":
            case "PUT /register/customer":
                registerCustomer(ex, r.json());
                return;
            case "POST /redeem":
                redeem(ex, r.json());
                return;
            case "GET /redeemed":
                redeemed(ex, r.query);
                return;
            case "POST /survey":
                survey(ex, r.json());
                return;
            default:
                if (r.method.equals("GET")) {
                    file(ex, r.path);
                } else {
                    send(ex, 404, "application/json", error(INVALID_FIELD, "path"));
                }
        }
    }

    private static void registerDevice(HttpExchange ex, JsonObject body) throws IOException {
        String missing = missing(body, "duid", "country", "lang", "model");
        if (missing != null) {
            send(ex, 400, "application/json", error(MISSING_FIELD, missing));
            return;
        }
        devices.put(body.get("duid").getAsString(), body);
        send(ex, 200, "application/json", "{}");
    }

    // POST registers the customer of a device, PUT updates it; the device keeps its token and
    // registration date across both.
    private static void registerCustomer(HttpExchange ex, JsonObject body) throws IOException {
        String missing = missing(body, "duid", "email");
        if (missing != null) {
            send(ex, 400, "application/json", error(MISSING_FIELD, missing));
            return;
        }
        if (!body.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            send(ex, 400, "application/json", error(INVALID_FIELD, "email"));
            return;
        }
        if (body.has("mobile") && !body.get("mobile").getAsString().isEmpty() && !body.get("mobile").getAsString().matches("\\+?[0-9][0-9 -]*")) {
            send(ex, 400, "application/json", error(INVALID_FIELD, "mobile"));
            return;
        }
        String duid = body.get("duid").getAsString();
        JsonObject before = customers.get(duid);
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceToken", before != null ? before.get("deviceToken").getAsString() : UUID.randomUUID().toString());
        answer.addProperty("deviceRegistrationDate", before != null ? before.get("deviceRegistrationDate").getAsString() : isoNow());
        JsonObject kept = body.deepCopy();
        kept.add("deviceToken", answer.get("deviceToken"));
        kept.add("deviceRegistrationDate", answer.get("deviceRegistrationDate"));
        customers.put(duid, kept);
        send(ex, 200, "application/json", answer.toString());
    }

    // The promotion is named by promoMeta, the promotion item's link: its last path segment is
    // the promotion id.
    private static void redeem(HttpExchange ex, JsonObject body) throws IOException {
        String missing = missing(body, "duid", "email", "promoMeta");
        if (missing != null) {
            send(ex, 400, "application/json", error(MISSING_FIELD, missing));
            return;
        }
        String duid = body.get("duid").getAsString();
        String promoMeta = body.get("promoMeta").getAsString();
        String promoId = promoMeta.substring(promoMeta.lastIndexOf('/') + 1);
        for (JsonObject done : redemptions) {
            if (done.get("duid").getAsString().equals(duid) && done.get("promoId").getAsString().equals(promoId)) {
                send(ex, 409, "application/json", error(ALREADY_REDEEMED, "promoMeta"));
                return;
            }
        }
        JsonObject kept = body.deepCopy();
        kept.addProperty("promoId", promoId);
        kept.addProperty("redeemDate", isoNow());
        redemptions.add(kept);
        send(ex, 200, "application/json", "{}");
    }

    // The device's redemptions; those made with another email than the device's customer were
    // not redeemed by this user.
    private static void redeemed(HttpExchange ex, Map<String, String> query) throws IOException {
        String duid = query.get("duid");
        if (duid == null || duid.isEmpty()) {
            send(ex, 400, "application/json", error(MISSING_FIELD, "duid"));
            return;
        }
        JsonObject customer = customers.get(duid);
        if (customer != null && !customer.get("deviceToken").getAsString().equals(query.get("deviceToken"))) {
            send(ex, 403, "application/json", error(WRONG_TOKEN, "deviceToken"));
            return;
        }
        JsonArray promos = new JsonArray();
        for (JsonObject done : redemptions) {
            if (done.get("duid").getAsString().equals(duid)) {
                JsonObject promo = new JsonObject();
                promo.add("promoId", done.get("promoId"));
                promo.add("redeemDate", done.get("redeemDate"));
                promo.addProperty("isRedeemedByUser", customer != null
                        && customer.get("email").getAsString().equalsIgnoreCase(done.get("email").getAsString()));
                promos.add(promo);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("promos", promos);
        send(ex, 200, "application/json", answer.toString());
    }

    private static void survey(HttpExchange ex, JsonObject body) throws IOException {
        String missing = missing(body, "surveyId", "responses");
        if (missing != null) {
            send(ex, 400, "application/json", error(MISSING_FIELD, missing));
            return;
        }
        send(ex, 200, "application/json", "{}");
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        Path file = DATA.resolve(path.substring(1)).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json", error(INVALID_FIELD, "path"));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".csv") ? "text/csv; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : "text/plain; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static String missing(JsonObject body, String... fields) {
        for (String field : fields) {
            JsonElement value = body.get(field);
            if (value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty())) {
                return field;
            }
        }
        return null;
    }

    private static String error(int code, String field) {
        JsonObject meta = new JsonObject();
        meta.addProperty("field", field);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.add("meta", meta);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return new Gson().toJson(answer);
    }

    private static String isoNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
