// Stand-in for the SDK's own ad server (an ad service: a plain stand-in, not a rebuild). It listens on
// port 80 of localhost, answers every request the SDK makes from the request and its data file
// stubs/server/data.json, and records what it received so that a run can show it.
package com.rentavik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

public final class AdServer {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<Received> RECEIVED = new ArrayList<Received>();
    private static HttpServer sServer;
    private static JsonNode sData;

    private AdServer() {
    }

    /** Starts the server once per process; later calls keep the running one. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sData = MAPPER.readTree(new File("stubs/server/data.json"));
        sServer = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        sServer.createContext("/", AdServer::handle);
        sServer.start();
    }

    public static synchronized List<Received> received() {
        return new ArrayList<Received>(RECEIVED);
    }

    /** The requests received whose path starts with the prefix. */
    public static synchronized List<Received> received(String pathPrefix) {
        List<Received> result = new ArrayList<Received>();
        for (Received r : RECEIVED) {
            if (r.path.startsWith(pathPrefix)) {
                result.add(r);
            }
        }
        return result;
    }

    public static synchronized void clear() {
        RECEIVED.clear();
    }

    /** The data file's node at the path of field names, e.g. node("zones", "1"). */
    public static JsonNode node(String... path) {
        JsonNode n = sData;
        for (String p : path) {
            n = n == null ? null : n.get(p);
        }
        return n;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        synchronized (AdServer.class) {
            RECEIVED.add(new Received(exchange.getRequestMethod(), query == null ? path : path + "?" + query, body));
        }
        try {
            answer(exchange, path, query, body);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sets the data's download answer, e.g. "DNL_ERR_DB" to show the retry; a test puts the old one back. */
    public static void setDownloadAnswer(String answer) {
        ((ObjectNode) sData).put("download", answer);
    }

    private static void answer(HttpExchange exchange, String path, String query, String body) throws IOException {
        JsonNode routes = sData.get("routes");
        if (path.equals(routes.path("currency").asText())) {
            try {
                send(exchange, 200, "text/plain", CurrencyPoint.answer(body));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals(routes.get("ad").asText())) {
            JsonNode request = MAPPER.readTree(body).get("data");
            JsonNode zone = sData.get("zones").get(request.get("zone").asText());
            sendJson(exchange, zone == null ? MAPPER.createObjectNode() : withoutFailed(zone, request.path("rvCR").asText()));
        } else if (path.equals(routes.get("trackShow").asText())) {
            send(exchange, 200, "text/plain", "true".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(routes.get("trackClick").asText())) {
            sendJson(exchange, clickAnswer(MAPPER.readTree(body).get("data")));
        } else if (path.equals(routes.get("ipList").asText()) || path.equals(routes.get("currencyIpList").asText())) {
            sendJson(exchange, sData.get("ipList"));
        } else if (path.equals(routes.get("download").asText())) {
            // a confirmation that names no device or app gets the error answer the SDK retries on
            String answer = param(body, "deviceId").isEmpty() || param(body, "bundleId").isEmpty() ? "DNL_ERR_DB" : sData.get("download").asText();
            send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(routes.get("smaato").asText())) {
            // Smaato's ad request: the ad of the asked adspace, or the error answer SOMABanner reads as a failure
            JsonNode ad = sData.get("smaato").get(param(query, "adspace"));
            String response = ad == null ? "<status>error</status><error><code>1</code><desc>Unknown adspace</desc></error>"
                    : "<status>success</status>" + ad.asText();
            send(exchange, 200, "text/xml", ("<soma><response>" + response + "</response></soma>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(routes.get("config").asText())) {
            sendJson(exchange, sData.get("config"));
        } else if (path.startsWith("/pixel/")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", placeholderImage(path));
        } else if (path.endsWith(".mp4")) {
            // a few bytes stand for the video: the player under test does not decode them
            send(exchange, 200, "video/mp4", path.getBytes(StandardCharsets.UTF_8));
        } else {
            JsonNode file = sData.get("files").get(path);
            if (file != null) {
                send(exchange, 200, "text/plain", file.asText().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /**
     * The zone as its data gives it, less the creatives whose crid failed on the device (rvCR: the
     * crids, comma-separated); data that is not a list is answered unchanged.
     */
    private static JsonNode withoutFailed(JsonNode zone, String rvCR) {
        if (!zone.path("data").isArray()) {
            return zone;
        }
        List<String> failed = Arrays.asList(rvCR.split(","));
        ObjectNode answer = MAPPER.createObjectNode();
        answer.putAll((ObjectNode) zone);
        ArrayNode data = answer.putArray("data");
        for (JsonNode creative : zone.path("data")) {
            if (!creative.has("crid") || !failed.contains(creative.get("crid").asText())) {
                data.add(creative);
            }
        }
        return answer;
    }

    /** A field of a query or form body, decoded, or "" if it is absent. */
    private static String param(String form, String name) {
        for (String pair : (form == null ? "" : form).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /**
     * The click answer sends the clicked creative's own URL as the location to open; a creative with
     * a reward credits it to the clicking app user's currency balance.
     */
    private static JsonNode clickAnswer(JsonNode request) {
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("type", "cr");
        answer.put("Id", request.path("Id").asText());
        String encData = request.path("encData").asText();
        for (Iterator<JsonNode> zones = sData.get("zones").getElements(); zones.hasNext();) {
            for (JsonNode creative : zones.next().path("data")) {
                if (encData.equals(creative.path("clkData").asText())) {
                    // a script creative's link: the clicked destination the SDK sent
                    answer.put("location", (creative.has("url") ? creative.get("url") : request.path("clickDestUrl")).asText());
                    if (creative.has("destType")) {
                        answer.put("destType", creative.get("destType").asInt());
                    }
                    JsonNode reward = creative.get("reward");
                    String user = request.path("appUserId").asText();
                    if (reward != null && !user.isEmpty()) {
                        CurrencyPoint.credit(reward.path("publisher").asText(), user, reward.path("currency").asText(), reward.path("amount").asInt());
                    }
                }
            }
        }
        return answer;
    }

    /** A plain solid image, so that every image URL the SDK fetches shows something. */
    private static byte[] placeholderImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3060C0 ^ (path.hashCode() & 0x00FFFF);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonNode node) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(node));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
