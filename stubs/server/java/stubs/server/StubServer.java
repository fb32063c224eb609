/*
 * Stand-in for the app's backend (tvapi.example/admin/api.php and the other *.example hosts) and for
 * the video sites PlayerActivity / C9Stream resolve (load balancer, shidurlive, castalba, filmon,
 * 9stream; vaughnlive.tv and the backend over https, through a TLS tunnel with its own certificate). A JDK HttpServer
 * that the JVM's http(s).proxyHost / http(s).proxyPort point at: it serves by
 * host and path, keeps users, follows, favourites, messages, activity, preferences, reports and help
 * requests in memory, and reads the rest from a catalogue file given at start.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final String MEDIA = "http://media.example";
    private static final String RTMP = "rtmp://media.example/stream";
    private static final String TLS_HOST = "vaughnlive.tv", PASS = "stubpass";
    private static File keys;
    private static SSLContext tls;
    private final HttpServer server;
    private final ServerSocket front;
    private final JsonObject cat;
    private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> emails = new HashMap<String, String>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    private final Map<String, String> preferences = new HashMap<String, String>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final List<JsonObject> activity = new ArrayList<JsonObject>();
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<String> helpRequests = new ArrayList<String>();

    static class Reply {
        int code = 200;
        String type;
        byte[] body;
        boolean ranged;
        boolean close;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(String catalogueFile, int port) throws IOException {
        InputStreamReader in = new InputStreamReader(new FileInputStream(catalogueFile), UTF_8);
        cat = JsonParser.parseReader(in).getAsJsonObject();
        in.close();
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            def(c, "hidden", 0);
            def(c, "xxx", 0);
            for (String k : new String[]{"icon", "message", "msg_bg_color", "msg_text_color"})
                def(c, k, "");
            categories.put(c.get("name").getAsString(), c);
        }
        for (JsonElement e : cat.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            String id = c.get("id").getAsString();
            def(c, "icon", MEDIA + "/admin/logos/" + id + ".png");
            def(c, "xxx", categories.get(c.get("category").getAsString()).get("xxx").getAsInt());
            def(c, "country", "");
            def(c, "type", "");
            for (String k : new String[]{"favorite", "special_channel", "bsplayer", "is_stream", "is_serie"})
                def(c, k, 0);
            def(c, "published", 1);
            channels.put(id, c);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                send(ex, handle(ex));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, status(500, "error"));
            }
        });
        server.start();
        if (tls == null)
            tunnelKey();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    new Thread(() -> relay(c)).start();
                } catch (IOException e) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The JDK client sends a URL that has no path as it is ("POST http://api.letitbit.net HTTP/1.1"),
     * which HttpServer cannot route: the front adds the "/" to each connection's first request line
     * and relays the rest (replies to such requests close their connection, see Reply.close).
     */
    private void relay(Socket c) {
        try (Socket client = c) {
            InputStream in = client.getInputStream();
            String line = line(in);
            // A standard http proxy answers CONNECT by opening a tunnel to the host named in the
            // request; this one ignores that host, ends TLS itself with the tunnel certificate and
            // passes the decrypted connection back through relay, so every https request reaches
            // the same handler and only the hosts in that certificate pass the client's hostname
            // check.
            if (line.startsWith("CONNECT ")) {
                while (!line(in).trim().isEmpty()) ;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                relay(tls.getSocketFactory().createSocket(client, null, true));
                return;
            }
            Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            OutputStream up = s.getOutputStream();
            up.write((line.replaceFirst("^(\\S+ http://[^/?# ]+)([? ])", "$1/$2") + "\n").getBytes(ISO_8859_1));
            Thread t = new Thread(() -> {
                try {
                    in.transferTo(up);
                    s.shutdownOutput();
                } catch (IOException e) {
                }
            });
            t.setDaemon(true);
            t.start();
            try (s) {
                s.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException e) {
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != -1 && b != '\n'; )
            line.append((char) b);
        return line.toString();
    }

    /** A self-signed certificate for TLS_HOST and the backend made by the JDK's keytool, for the tunnels (trusted in useAsProxy). */
    private static void tunnelKey() throws IOException {
        keys = File.createTempFile("stub-tls", ".p12");
        keys.delete();
        keys.deleteOnExit();
        try {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tunnel",
                    "-keyalg", "RSA", "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST + ",dns:tvapi.example", "-validity", "3650",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keys)) {
                ks.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // sets up the JDK's TLS groups now, before Robolectric puts Conscrypt first (its EC parameters break them)
            tls.getSocketFactory().createSocket().close();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static StubServer start(String catalogueFile, int port) {
        try {
            return new StubServer(catalogueFile, port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
        }
        server.stop(0);
    }

    /** The channel reports received so far, as JSON text (for tests). */
    public String reports() {
        return reports.toString();
    }

    /** The gcm ids of the help requests received so far (for tests). */
    public List<String> helpRequests() {
        return helpRequests;
    }

    public static void useAsProxy(StubServer s) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.port()));
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? args[0] : "stubs/server/catalogue.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("StubServer on 127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- routing

    private Reply handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> p = params(uri.getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)));
        Headers h = ex.getRequestHeaders();
        Matcher m;
        Reply site = VideoSites.answer(cat, host, path, p, "POST".equals(ex.getRequestMethod()));
        if (site != null)
            return site;
        if (host.equals("tvapi.example")) {
            if (path.equals("/admin/api.php"))
                return api(p);
            if ((m = match("/admin/msg_vpn(\\w+)\\.txt", path)) != null && byLang("vpn_message", m) != null)
                return text(byLang("vpn_message", m).toString());
        } else if (host.equals("ads-config.example") && path.equals("/admin/admob.txt")) {
            return text(cat.get("ad_config").getAsString());
        } else if (host.equals("tvlistings.example") && (m = match("/admin/msg_(\\w+)\\.txt", path)) != null
                && byLang("startup_message", m) != null) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement line : byLang("startup_message", m).getAsJsonArray())
                sb.append(line.getAsString()).append('\n');
            return text(sb.toString());
        } else if (host.equals("shidurlive.example") && h.containsKey("Referer")) {
            if ((m = match("/embed/(\\w+)", path)) != null)
                return html("<h1>" + m.group(1) + "</h1><iframe width=\"640\" height=\"360\" scrolling=\"no\" src=\"http://shidurlive.example/player/"
                        + m.group(1) + "\"></iframe>");
            if ((m = match("/player/(\\w+)", path)) != null)
                return html("<div id=\"p\"></div><script>var so = new SWFObject('http://cdn.shidurlive.com/player.swf','p','640','360','9');\n"
                        + "so.addVariable('file', unescape('" + m.group(1) + "%2Emp4'));\n"
                        + "so.addVariable('streamer', '" + RTMP + "');\nso.write('p');</script>");
        } else if (host.equals(TLS_HOST) && (m = match("/embed/video/(\\w+)", path)) != null) {
            return html("<script>var vsChannel = \"0m0" + m.group(1) + "\";\nvar vsToken = \"0m0" + Integer.toHexString(m.group(1).hashCode())
                    + "\";\nfunction getEdgeServers() { return \"edge2.media.example,edge3.media.example\"; }</script>");
        } else if (host.equals("castalba.example") && path.equals("/embed.php") && p.containsKey("cid")) {
            String cid = p.get("cid");
            return html("<div id=\"player\"></div><script type=\"text/javascript\">\njwplayer(\"player\").setup({\n"
                    + "\"flashplayer\": \"http://castalba.example/player.swf\",\n\"file\": \"" + cid + ".mp4\",\n"
                    + "\"streamer\": \"" + RTMP + "\",\n\"logo.link\": \"http://castalba.example/embed.php?cid=" + cid
                    + "\"\n});\n</script>");
        } else if (host.equals("www.filmon.com") && (m = match("/tv/channel/info(\\d+)", path)) != null) {
            JsonArray streams = new JsonArray();
            for (String q : new String[]{"low", "high"})
                streams.add(obj("url", MEDIA + "/live/?id=f" + m.group(1) + "-" + q, "quality", q));
            return json(obj("data", obj("id", m.group(1), "title", "Filmon " + m.group(1), "streams", streams)));
        } else if (host.equals("www.9stream.com") && h.containsKey("Referer")) {
            if (path.equals("/embedplayer.php") && p.containsKey("channel")) {
                String ch = p.get("channel");
                JsonArray modes = new JsonArray();
                modes.add(obj("type", "flash", "src", "http://www.9stream.com/player/player_" + ch + ".swf"));
                modes.add(obj("type", "html5"));
                JsonObject setup = obj("streamer", RTMP, "file", ch + ".flv", "modes", modes,
                        "width", p.get("width"), "height", p.get("height"));
                return html("<div id=\"player\"></div><script>jwplayer(\"player\").setup(" + setup + ");</script>");
            }
            if (path.equals("/server1.php"))
                return json(obj("token", Integer.toHexString((h.getFirst("Referer") + "|" + p.get("id")).hashCode())));
        } else if (cat.getAsJsonObject("balancers").has(host) && path.equals("/loadbalancer")) {
            return text("redirect=" + cat.getAsJsonObject("balancers").get(host).getAsString());
        } else if (host.equals("media.example") || host.endsWith(".media.example")) {
            if ((m = match("/admin/(avatars|logos)/([^/]+)", path)) != null)
                return new Reply("image/png", png(m.group(2)));
            if (path.length() > 1) {
                Reply r = new Reply(path.endsWith(".flv") ? "video/x-flv" : "video/mp4", media(path + "?" + uri.getRawQuery()));
                r.ranged = !cat.has("ranges") || cat.get("ranges").getAsBoolean(); // "ranges": false ignores Range
                return r;
            }
        }
        JsonElement page = cat.getAsJsonObject("pages").get(host + path);
        if (page != null) {
            JsonArray a = page.getAsJsonArray();
            return html("<h1>" + a.get(0).getAsString() + "</h1><p>" + a.get(1).getAsString() + "</p>");
        }
        return status(404, "not found");
    }

    private Reply api(Map<String, String> p) {
        String method = p.containsKey("method") ? p.get("method") : "";
        String uid = p.get("user_id"), me = p.get("my_user_id");
        JsonObject u = uid == null ? null : users.get(uid);
        switch (method) {
            case "categories":
                return json(obj("categories", toArray(categories.values())));
            case "channels": {
                JsonArray a = new JsonArray();
                for (String id : channels.keySet())
                    a.add(channel(id));
                return json(obj("channels", a));
            }
            case "news": {
                JsonArray a = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("news")) {
                    JsonObject c = channel(e.getAsJsonObject().get("id").getAsString());
                    c.add("published", e.getAsJsonObject().get("published"));
                    a.add(c);
                }
                return json(obj("channels", a));
            }
            case "version":
                return json(cat.get("version"));
            case "get_app_version":
                return json(cat.get("app_version"));
            case "avatars":
                return json(obj("avatars", cat.get("avatars")));
            case "register_user":
            case "get_user": {
                String email = p.containsKey("email") ? p.get("email").trim().toLowerCase(Locale.ROOT) : "";
                if (email.isEmpty())
                    return status(400, "error");
                String id = emails.get(email);
                if (id == null) {
                    id = String.valueOf(users.size() + 1);
                    emails.put(email, id);
                    users.put(id, obj("id", id, "name", "", "email", email, "avatar",
                            cat.getAsJsonArray("avatars").get(0).getAsString(), "gcm", ""));
                }
                JsonObject user = users.get(id);
                if (p.containsKey("name") && !p.get("name").isEmpty())
                    user.addProperty("name", p.get("name"));
                if (p.containsKey("gcm"))
                    user.addProperty("gcm", p.get("gcm"));
                return "register_user".equals(method) ? text("ok") : json(user(id, null));
            }
            case "update_user": {
                JsonObject in = JsonParser.parseString(p.containsKey("json") ? p.get("json") : "{}").getAsJsonObject();
                JsonObject user = in.has("id") ? users.get(in.get("id").getAsString()) : null;
                if (user == null)
                    return text("error");
                for (String k : new String[]{"name", "avatar", "gcm"})
                    if (in.has(k) && !in.get(k).isJsonNull())
                        user.add(k, in.get(k));
                return text("ok");
            }
            case "save_preferences":
                if (u == null)
                    return text("error");
                preferences.put(uid, p.get("preferences"));
                return text("ok");
            case "get_preferences":
                return text(preferences.containsKey(uid) ? preferences.get(uid) : "");
            case "get_user_favorites":
                return json(obj("favorites", toArray(set(favorites, uid))));
            case "favorite_channel": {
                JsonObject c = channels.get(p.get("channel_id"));
                if (u == null || c == null)
                    return status(404, "error");
                if ("1".equals(p.get("type"))) {
                    if (set(favorites, uid).add(p.get("channel_id")) && !"1".equals(p.get("xxx")))
                        act(u, "favorite_channel", "<b>" + esc(u) + "</b> added <b>" + esc(c.get("name").getAsString())
                                + "</b> to favourites", c.get("icon").getAsString());
                } else {
                    set(favorites, uid).remove(p.get("channel_id"));
                }
                return text("ok");
            }
            case "follow_user": {
                JsonObject mine = me == null ? null : users.get(me);
                if (u == null || mine == null || uid.equals(me))
                    return status(404, "error");
                if ("1".equals(p.get("type"))) {
                    if (set(follows, me).add(uid))
                        act(mine, "follow_user", "<b>" + esc(mine) + "</b> now follows <b>" + esc(u) + "</b>",
                                mine.get("avatar").getAsString());
                } else {
                    set(follows, me).remove(uid);
                }
                return text("ok");
            }
            case "get_user_by_id": {
                if (u == null)
                    return status(404, "error");
                JsonArray a = new JsonArray();
                for (JsonObject e : activity)
                    if (e.get("user_id").getAsString().equals(uid))
                        a.add(e);
                return json(obj("user", user(uid, me), "activity", a));
            }
            case "get_friends": {
                JsonArray a = new JsonArray();
                for (String id : set(follows, uid))
                    a.add(user(id, uid));
                return json(obj("friends", a));
            }
            case "activity":
                return json(obj("activity", toArray(activity)));
            case "get_conversations": {
                Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
                for (JsonObject msg : messages) {
                    String other = other(msg, uid);
                    if (other != null) {
                        last.remove(other);
                        last.put(other, msg);
                    }
                }
                List<String> others = new ArrayList<String>(last.keySet());
                Collections.reverse(others);
                JsonArray a = new JsonArray();
                for (String other : others) {
                    JsonObject c = last.get(other).deepCopy();
                    c.add("profile", user(other, uid));
                    a.add(c);
                }
                return json(obj("conversations", a));
            }
            case "get_conversation": {
                JsonArray a = new JsonArray();
                for (JsonObject msg : messages)
                    if (uid != null && uid.equals(other(msg, me)))
                        a.add(msg);
                return json(obj("conversations", a));
            }
            case "send_message": {
                JsonObject from = me == null ? null : users.get(me);
                String text = p.get("message");
                if (u == null || from == null || text == null || text.trim().isEmpty())
                    return text("error");
                messages.add(obj("from_user", me, "to_user", uid, "message", text, "date", now()));
                act(from, "message", "<b>" + esc(from) + "</b> sent a message to <b>" + esc(u) + "</b>",
                        from.get("avatar").getAsString());
                return text("ok");
            }
            case "report":
                if (!channels.containsKey(p.get("channel_id")))
                    return status(404, "error");
                reports.add(obj("channel_id", p.get("channel_id"), "report_type", p.get("report_type"), "date", now()));
                return text("ok");
            case "request_help":
                helpRequests.add(p.get("gcm"));
                return text("ok");
            default:
                return status(400, "unknown method");
        }
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject channel(String id) {
        JsonObject c = channels.get(id).deepCopy();
        int visits = 0;
        for (JsonObject r : reports)
            if (id.equals(r.get("channel_id").getAsString()) && "0".equals(r.get("report_type").getAsString()))
                visits++;
        c.addProperty("visits", visits);
        return c;
    }

    private JsonObject user(String id, String viewer) {
        JsonObject o = users.get(id).deepCopy();
        o.addProperty("following", viewer != null && set(follows, viewer).contains(id));
        return o;
    }

    private static String other(JsonObject msg, String id) {
        String from = msg.get("from_user").getAsString(), to = msg.get("to_user").getAsString();
        return from.equals(id) ? to : to.equals(id) ? from : null;
    }

    private void act(JsonObject u, String type, String parsed, String avatar) {
        activity.add(0, obj("user_id", u.get("id").getAsString(), "activity_type", type, "parsed", parsed,
                "avatar", avatar, "date", now()));
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        if (!map.containsKey(key))
            map.put(key, new LinkedHashSet<String>());
        return map.get(key);
    }

    private JsonElement byLang(String key, Matcher m) {
        return cat.getAsJsonObject(key).get(m.group(1));
    }

    // ---------------------------------------------------------------- small helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String esc(JsonObject u) {
        return esc(u.get("name").getAsString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static void def(JsonObject o, String key, Object value) {
        if (!o.has(key))
            o.add(key, new Gson().toJsonTree(value));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray toArray(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items)
            a.add(o instanceof JsonElement ? (JsonElement) o : new Gson().toJsonTree(o));
        return a;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty())
            return m;
        // raw UTF-8 bytes arrive as ISO-8859-1 chars when the client did not percent-encode them
        for (String kv : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply text(String s) {
        return new Reply("text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Reply html(String body) {
        return new Reply("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static Reply json(JsonElement e) {
        return new Reply("application/json; charset=utf-8", e.toString().getBytes(UTF_8));
    }

    private static Reply status(int code, String s) {
        Reply r = text(s);
        r.code = code;
        return r;
    }

    /** Between 1 and 2 MB of bytes (a finished download lists from 1 MB), the same for the same path and query. */
    private static byte[] media(String key) {
        Random r = new Random(key.hashCode());
        // The bytes are random, not a playable video, though handle serves them as video/mp4 or
        // video/x-flv; only the size and the sameness for one path and query hold, unlike a real
        // media host.
        byte[] b = new byte[(1 << 20) + 1024 + r.nextInt(1 << 20)];
        r.nextBytes(b);
        return b;
    }

    /** A 16x16 PNG in a colour computed from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        Headers rh = ex.getResponseHeaders();
        rh.set("Content-Type", r.type);
        byte[] b = r.body;
        int code = r.code;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (r.ranged) {
            rh.set("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                String[] se = range.substring(6).split("-", -1);
                int from = se[0].trim().isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1].trim())) : Integer.parseInt(se[0].trim());
                int to = se[0].trim().isEmpty() || se[1].trim().isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1].trim()));
                if (from >= b.length) {
                    rh.set("Content-Range", "bytes */" + b.length);
                    code = 416;
                    b = new byte[0];
                } else {
                    rh.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                    code = 206;
                    b = Arrays.copyOfRange(b, from, to + 1);
                }
            }
        }
        if (r.close)
            rh.set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, b.length == 0 || head ? -1 : b.length);
        if (b.length > 0 && !head)
            ex.getResponseBody().write(b);
        ex.close();
    }
}
