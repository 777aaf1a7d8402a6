/*
 * STAND-IN: a small local replacement for the remote media REST API, which these machines can't
 * reach. Written from what the library's strategies send and parse; it is not the real server. It
 * keeps its users, media and categories in memory, loaded from a JSON data file, checks each call's
 * OAuth 1.0a HMAC-SHA1 signature, and answers ping, category lookups, media title and description
 * changes, and media moves and renames. The library reaches it through http.proxyHost/http.proxyPort.
 *
 * java -cp <org.json jar> stubs/MediaApiStub.java <port> [data file, default stubs/data.json]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaApiStub implements HttpHandler {

    /** An error reply: its HTTP status, also sent as the API code. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JSONObject data;

    MediaApiStub(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data.json");
        System.out.println("media API stand-in listening on port " + args[0]);
    }

    /** Starts a stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new MediaApiStub(data));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            reply = new JSONObject().put("status", "OK").put("content", route(exchange));
        } catch (Exception e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            reply = new JSONObject().put("status", "Exception").put("code", status).put("message", String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject route(HttpExchange exchange) throws Exception {
        // through a proxy the request line carries an absolute URI; otherwise the host is in Host
        URI uri = exchange.getRequestURI();
        String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : exchange.getRequestHeaders().getFirst("Host");
        String method = exchange.getRequestMethod();

        Map<String, String> params = new HashMap<String, String>();
        decodeForm(uri.getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(read(exchange.getRequestBody()), params);
        }
        JSONObject caller = verify(method, "http://" + host.toLowerCase() + uri.getRawPath(), params,
            exchange.getRequestHeaders().getFirst("Authorization"));

        // the media URL is one encoded path segment, so the raw path is split before decoding
        String[] path = uri.getRawPath().split("/");
        if (path.length == 2 && path[1].equals("ping") && method.equals("GET")) {
            return new JSONObject().put("pong", "");
        }
        if (path.length == 4 && path[1].equals("findstuff") && path[3].equals("category") && method.equals("GET")) {
            JSONObject category = findCategory(data.getJSONArray("categories"), URLDecoder.decode(path[2], "UTF-8"));
            if (category == null) {
                throw new Failure(404, "no such category");
            }
            return new JSONObject().put("category", category);
        }
        if (path.length >= 3 && path[1].equals("media")) {
            String url = URLDecoder.decode(path[2], "UTF-8");
            JSONObject owner = null, media = null;
            for (Object user : data.getJSONArray("users")) {
                for (Object each : ((JSONObject) user).getJSONArray("media")) {
                    if (((JSONObject) each).getString("url").equals(url)) {
                        owner = (JSONObject) user;
                        media = (JSONObject) each;
                    }
                }
            }
            if (media == null) {
                throw new Failure(404, "no such media");
            }
            if (caller != owner) {
                throw new Failure(401, "not the media's owner");
            }
            if (path.length == 4 && path[3].equals("title") && method.equals("PUT")) {
                media.put("title", params.get("title"));
                return new JSONObject();
            }
            if (path.length == 4 && path[3].equals("description") && method.equals("POST")) {
                media.put("description", params.get("description"));
                return new JSONObject();
            }
            if (path.length == 3 && method.equals("PUT")) {
                return move(owner, media, params);
            }
        }
        throw new Failure(404, "no such call");
    }

    /**
     * Checks the OAuth 1.0a HMAC-SHA1 signature over the method, URL and all parameters.
     * 
     * @return the user whose token signed the call, or null where no token was sent
     */
    private JSONObject verify(String method, String url, Map<String, String> params, String header) throws Exception {
        Map<String, String> oauth = new HashMap<String, String>();
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (pair.find()) {
            oauth.put(pair.group(1), URLDecoder.decode(pair.group(2), "UTF-8"));
        }
        JSONObject consumers = data.getJSONObject("consumers");
        String consumer = oauth.get("oauth_consumer_key");
        if (consumer == null || !consumers.has(consumer)) {
            throw new Failure(401, "unknown consumer key");
        }
        JSONObject user = null;
        if (oauth.containsKey("oauth_token")) {
            for (Object each : data.getJSONArray("users")) {
                if (((JSONObject) each).getString("oauth_token").equals(oauth.get("oauth_token"))) {
                    user = (JSONObject) each;
                }
            }
            if (user == null) {
                throw new Failure(401, "unknown token");
            }
        }

        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map<String, String> source : Arrays.asList(params, oauth)) {
            for (Map.Entry<String, String> param : source.entrySet()) {
                sorted.put(percentEncode(param.getKey()), percentEncode(param.getValue()));
            }
        }
        sorted.remove("oauth_signature");
        sorted.remove("realm");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> param : sorted.entrySet()) {
            normalized.append(normalized.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
        }
        String base = method + "&" + percentEncode(url) + "&" + percentEncode(normalized.toString());
        String key = percentEncode(consumers.getString(consumer)) + "&"
            + percentEncode(user == null ? "" : user.getString("oauth_token_secret"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(oauth.get("oauth_signature"))) {
            throw new Failure(401, "invalid signature");
        }
        return user;
    }

    /** Renames (name, extension kept) and/or moves (album: "user/path" or "user") the media. */
    private JSONObject move(JSONObject owner, JSONObject media, Map<String, String> params) {
        String url = media.getString("url");
        String folder = url.substring(0, url.lastIndexOf('/') + 1);
        String file = url.substring(folder.length());
        int period = file.lastIndexOf('.');
        String name = period > 0 ? file.substring(0, period) : file;
        if (params.containsKey("name")) {
            name = params.get("name");
            file = name + (period > 0 ? file.substring(period) : "");
        }
        if (params.containsKey("album")) {
            folder = url.substring(0, url.indexOf("/" + owner.getString("username") + "/") + 1) + params.get("album") + "/";
        }
        media.put("url", folder + file);
        return new JSONObject().put("media", new JSONObject()
            .put("url", folder + file)
            .put("browseurl", folder + "?action=view&current=" + file)
            .put("thumb", folder + "th_" + file)
            .put("title", media.getString("title"))
            .put("description", media.getString("description"))
            .put("_attribs", new JSONObject().put("name", name)
                .put("uploaddate", media.getLong("uploaddate")).put("public", media.getInt("public"))));
    }

    /** The category of that name anywhere in the tree, case aside. */
    private static JSONObject findCategory(JSONArray categories, String name) {
        for (Object each : categories) {
            JSONObject category = (JSONObject) each;
            JSONObject found = category.getString("category_name").equalsIgnoreCase(name) ? category
                : findCategory(category.optJSONArray("sub_categories", new JSONArray()), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    /** RFC 3986 percent encoding, as OAuth signs with. */
    private static String percentEncode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            body.write(buffer, 0, read);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
