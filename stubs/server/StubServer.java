// Stand-in for the app's own server (zensaria.api.base) and the AdDeals ad server
// (zensaria.addeals.base): one small HTTP server on 127.0.0.1 that runs and tests point the two
// settings at. The app part signs in and keeps the last upload; the ad part is a plain stand-in.
// It also serves the venue category icons of the Foursquare stand-in (foursquare.icons.base).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    private static final int AD_WIDTH = 320;
    private static final int AD_HEIGHT = 480;

    private HttpServer server;
    private boolean failing;
    private String loginToken = System.getProperty("stubserver.login.token", UUID.randomUUID().toString());
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private Map<String, String> lastFacebookLogin;
    private Map<String, String> lastCampaignQuery;
    private Map<String, String> lastUploadFields;
    private byte[] lastUploadImage;
    private int uploads;

    /** Starts listening on 127.0.0.1; port 0 takes any free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/addeals/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleAdDeals(exchange);
            }
        });
        server.createContext("/foursquare/icons/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleFoursquareIcon(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Value for zensaria.api.base. */
    public String apiBase() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** Value for zensaria.addeals.base. */
    public String adDealsBase() {
        return "http://127.0.0.1:" + port();
    }

    /** Value for foursquare.icons.base: the venue category icons of the Foursquare stand-in. */
    public String foursquareIconsBase() {
        return "http://127.0.0.1:" + port() + "/foursquare/icons/";
    }

    /** While failing, every request to the app part is answered with 500. */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The Zensaria token handed out by both sign-ins and accepted by the upload. */
    public synchronized String getLoginToken() {
        return loginToken;
    }

    public synchronized void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /** Requests seen for a path such as "/addeals/tracking/add" or "/api/UploadPhoto". */
    public synchronized int hits(String path) {
        Integer count = hits.get(path);
        return count == null ? 0 : count;
    }

    /** Form fields of the last Facebook sign-in: fb_token, fb_user_id, name, email. */
    public synchronized Map<String, String> getLastFacebookLogin() {
        return lastFacebookLogin;
    }

    /** Query values of the last AdDeals campaign request: aid, duid, lang, country and the rest. */
    public synchronized Map<String, String> getLastCampaignQuery() {
        return lastCampaignQuery;
    }

    /** Text parts of the last accepted upload: description, scopes, venue_id, emails, token. */
    public synchronized Map<String, String> getLastUploadFields() {
        return lastUploadFields;
    }

    public synchronized byte[] getLastUploadImage() {
        return lastUploadImage;
    }

    public synchronized int getUploadCount() {
        return uploads;
    }

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        count(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (failing) {
            send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/FacebookLogin")) {
            lastFacebookLogin = parseQuery(new String(body, StandardCharsets.UTF_8));
            String json = "{\"token\":\"" + loginToken + "\",\"result\":\"SuccessLogin\"}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/UploadPhoto")) {
            receiveUpload(exchange, body);
        } else if (path.equals("/api/Register")) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (query.containsKey("result")) {
                byte[] page = "<html><head><title>Zensaria</title></head><body>Logged in</body></html>"
                        .getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "text/html", page);
            } else {
                exchange.getResponseHeaders().set("Location",
                        apiBase() + "Register?result=SuccessLogin&token=" + URLEncoder.encode(loginToken, StandardCharsets.UTF_8));
                send(exchange, 302, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // Keeps an upload that carries the token this server handed out; other tokens get 401.
    private void receiveUpload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        byte[] image = null;
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            // The part's content ends with the CRLF before the next delimiter.
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=\"")) {
                image = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (!loginToken.equals(fields.get("token"))) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        lastUploadFields = fields;
        lastUploadImage = image;
        uploads++;
        String dir = System.getProperty("stubserver.upload.dir");
        if (dir != null && image != null) {
            new File(dir).mkdirs();
            Files.write(new File(dir, "upload-" + uploads + ".jpg").toPath(), image);
        }
        send(exchange, 200, "application/json", "{\"result\":\"Uploaded\"}".getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void handleAdDeals(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        count(path);
        exchange.getRequestBody().readAllBytes();
        if (path.equals("/addeals/tracking/add")) {
            send(exchange, 200, "application/json", new byte[0]);
        } else if (path.equals("/addeals/rest/v2/campaigns/openapi")) {
            lastCampaignQuery = parseQuery(exchange.getRequestURI().getRawQuery());
            String json = "[{\"adimageurl\":\"" + adDealsBase() + "/addeals/campaign.png\","
                    + "\"adimagewidth\":" + AD_WIDTH + ",\"adimageheight\":" + AD_HEIGHT + ","
                    + "\"adtrackinglink\":\"" + adDealsBase() + "/addeals/click\"}]";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/addeals/campaign.png")) {
            send(exchange, 200, "image/png", campaignImage());
        } else if (path.equals("/addeals/click")) {
            send(exchange, 200, "text/html", "<html><body>Ad clicked</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // "/foursquare/icons/<category>_<size>.png": a square of that size in a colour of its own per
    // category, so the venue rows' icons are told apart.
    private void handleFoursquareIcon(HttpExchange exchange) throws IOException {
        Matcher name = Pattern.compile("/foursquare/icons/([a-z]+)_([1-9][0-9]{0,2})\\.png")
                .matcher(exchange.getRequestURI().getPath());
        if (!name.matches()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int size = Integer.parseInt(name.group(2));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.group(1).hashCode() & 0xFF) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    // A solid orange rectangle with a dark band, so the shown ad is easy to tell apart.
    private static byte[] campaignImage() throws IOException {
        BufferedImage image = new BufferedImage(AD_WIDTH, AD_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF8C00));
        g.fillRect(0, 0, AD_WIDTH, AD_HEIGHT);
        g.setColor(new Color(0x333333));
        g.fillRect(0, AD_HEIGHT / 3, AD_WIDTH, AD_HEIGHT / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void count(String path) {
        hits.put(path, hits(path) + 1);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
