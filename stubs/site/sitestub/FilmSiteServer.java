/*
 * Stand-in for the film site, serving a small catalogue of its own (class-path resource
 * /sitestub/catalogue.tsv). Used by tests and a local launcher only; not part of the app.
 * Plain Java 17: com.sun.net.httpserver + javax.imageio, no other dependencies.
 *
 * Routes: /<category>?page=N, /search?keys=Q, /sites/default/files/posters/ID.png, /media/ID,
 * /video/ID/index.m3u8, /hls/ID/S/E/Q/index.m3u8, /video/ID/mp4.json, /proxies[?empty=1].
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmSiteServer {
    private static final int PAGE_SIZE = 24;
    private static final int[] QUALITIES = {360, 480, 720, 1080};
    private static final int[] WIDTHS = {640, 854, 1280, 1920};
    private static final String POSTERS = "/sites/default/files/posters/";
    private static final String HEAD_LINE = "<link rel=\"stylesheet\" href=\"/sites/all/themes/site/css/style.css\""
            + " media=\"all\" /><img class=\"logo\" src=\"/sites/all/themes/site/logo.png\">";
    private static final List<String> PROXIES = List.of("127.0.0.2:3128", "127.0.0.3:8080", "127.0.0.4:8888");
    private static final String HTML = "text/html; charset=utf-8";

    /** One catalogue row; films have seasons = episodes = 1. */
    record Entry(String id, String category, boolean series, String title, String year, String country,
                 String genre, String description, boolean mp4, int qualities, int seasons, int episodes,
                 List<String> voices, boolean blocked) {
        boolean has(int s, int e) { return s >= 1 && s <= seasons && e >= 1 && e <= episodes; }
    }

    private record Response(int status, String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Entry> catalogue = new ArrayList<>();
    private final Map<String, Entry> byId = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private FilmSiteServer(int port) throws IOException {
        loadCatalogue();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "film-site-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static FilmSiteServer start(int port) {
        try {
            return new FilmSiteServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        FilmSiteServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private void loadCatalogue() throws IOException {
        InputStream in = FilmSiteServer.class.getResourceAsStream("/sitestub/catalogue.tsv");
        if (in == null) throw new IOException("resource /sitestub/catalogue.tsv not found");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine(); // header
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank()) continue;
                String[] c = line.split("\t", -1);
                if (c.length < 13) throw new IOException("bad catalogue row: " + line);
                String[] se = c[10].equals("-") ? new String[]{"1", "1"} : c[10].split(":");
                List<String> voices = c[11].equals("-") ? List.of() : Arrays.asList(c[11].split(","));
                Entry e = new Entry(c[0], c[1], c[2].equals("series"), c[3], c[4], c[5], c[6], c[7],
                        c[8].equals("mp4"), Integer.parseInt(c[9]), Integer.parseInt(se[0]),
                        Integer.parseInt(se[1]), voices, c[12].equals("1"));
                catalogue.add(e);
                byId.put(e.id(), e);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Response r;
            try {
                r = "GET".equals(ex.getRequestMethod()) ? route(ex.getRequestURI())
                        : text(405, "text/plain; charset=utf-8", "Method not allowed");
            } catch (RuntimeException e) {
                r = text(500, "text/plain; charset=utf-8", "Internal error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        }
    }

    private Response route(URI uri) {
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        String[] p = path.substring(1).split("/", -1);
        if (path.equals("/search")) return text(200, HTML, search(q.getOrDefault("keys", "")));
        if (path.equals("/proxies")) {
            String body = "1".equals(q.get("empty")) ? "" : String.join("\n", PROXIES) + "\n";
            return text(200, "text/plain; charset=utf-8", body);
        }
        if (path.startsWith(POSTERS) && path.endsWith(".png")) {
            Entry e = byId.get(path.substring(POSTERS.length(), path.length() - 4));
            return e == null ? notFound() : png(e.id(), 120, 170, (e.id().hashCode() * 0x9E3779) & 0xFFFFFF);
        }
        if (p.length == 2 && p[0].equals("media")) {
            Entry e = byId.get(p[1]);
            return e == null ? notFound() : text(200, HTML, mediaPage(e));
        }
        if (p.length == 3 && p[0].equals("video")) return video(byId.get(p[1]), p[2], q);
        if (p.length == 6 && p[0].equals("hls") && p[5].equals("index.m3u8")) return hls(p);
        String category = path.substring(1);
        if (catalogue.stream().anyMatch(e -> e.category().equals(category))) {
            return text(200, HTML, categoryPage(category, num(q.get("page"), 0)));
        }
        return notFound();
    }

    // ---- HTML pages ----

    private String entryLine(Entry e) {
        String link = baseUrl() + "media/" + e.id();
        return "<div class=\"mdl-cell\"><a href=\"" + link + "\"><img src=\"" + POSTERS + e.id() + ".png\"></a>"
                + "<a href=\"" + link + "\" hreflang=\"ru\">" + esc(e.title()) + "</a></div>\n";
    }

    private static String pageStart(String title, String headLine) {
        return "<!DOCTYPE html>\n<html lang=\"ru\">\n<head>\n<meta charset=\"utf-8\">\n<title>" + title
                + "</title>\n" + headLine + "</head>\n<body>\n";
    }

    private String categoryPage(String category, int page) {
        StringBuilder b = new StringBuilder(pageStart("Каталог", HEAD_LINE + "\n"));
        b.append("<div class=\"catalogue\">\n");
        List<Entry> all = catalogue.stream().filter(e -> e.category().equals(category)).toList();
        for (int i = Math.max(0, page * PAGE_SIZE); page >= 0 && i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            b.append(entryLine(all.get(i)));
        }
        return b.append("</div>\n</body>\n</html>\n").toString();
    }

    private String search(String keys) {
        String k = keys.trim().toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder(pageStart("Поиск", HEAD_LINE + "\n")).append("<h1>Поиск</h1>\n");
        int hits = 0;
        for (Entry e : catalogue) {
            if (!k.isEmpty() && e.title().toLowerCase(Locale.ROOT).contains(k)) {
                b.append(entryLine(e));
                hits++;
            }
        }
        if (hits == 0) b.append("<p>Ничего не найдено</p>\n");
        return b.append("</body>\n</html>\n").toString();
    }

    private String mediaPage(Entry e) {
        StringBuilder b = new StringBuilder(pageStart(esc(e.title()), ""));
        b.append("<h1>").append(esc(e.title())).append("</h1>\n")
                .append("<img class=\"poster\" src=\"").append(POSTERS).append(e.id()).append(".png\">\n")
                .append("<div class=\"description\">").append(esc(e.description())).append("</div>\n")
                .append("<div class=\"info\"><h3>Информация</h3><table><tr><td>Год</td><td>").append(esc(e.year()))
                .append("</td></tr><tr><td>Страна</td><td>").append(esc(e.country()))
                .append("</td></tr><tr><td>Жанр</td><td>").append(esc(e.genre())).append("</td></tr></table></div>\n");
        if (e.blocked()) {
            b.append("<div class=\"blocked\">Видео заблокировано по требованию правообладателя</div>\n");
            return b.append("</body>\n</html>\n").toString();
        }
        String src = baseUrl() + "video/" + e.id() + (e.mp4() ? "/mp4.json" : "/index.m3u8")
                + "?nocontrols_translations=0" + (e.series() ? "&season=1&episode=1" : "");
        b.append("<hdgo data-src=\"").append(src).append("\"></hdgo>\n")
                .append("<div class=\"fp-toggle\"><span class=\"fp-toggle-animation\"></span></div>\n");
        List<String> voices = new ArrayList<>();
        for (int i = 0; i < e.voices().size(); i++) voices.add(option(i + 1, esc(e.voices().get(i))));
        if (!voices.isEmpty()) b.append(select("translations_selector", voices));
        int[] eps = new int[e.seasons()];
        Arrays.fill(eps, e.episodes());
        if (e.series()) {
            List<String> s = new ArrayList<>(), ep = new ArrayList<>();
            for (int i = 1; i <= e.seasons(); i++) s.add(option(i, "Сезон " + i));
            for (int i = 1; i <= eps[0]; i++) ep.add(option(i, "Серия " + i));
            b.append(select("seasons_selector", s)).append(select("episodes_selector", ep));
        }
        b.append(SCRIPT.replace("@EPS@", Arrays.toString(eps)));
        return b.append("</body>\n</html>\n").toString();
    }

    private static String option(int value, String text) {
        return "<option value=\"" + value + "\">" + text + "</option>";
    }

    private static String select(String id, List<String> options) {
        return "<select id=\"" + id + "\">" + String.join("", options) + "</select>\n";
    }

    private static final String SCRIPT = """
            <script>
            (function () {
              if (typeof window.$ === 'undefined') {
                window.$ = function (sel) {
                  var el = document.querySelector(sel), o = {};
                  o.val = function (v) { el.value = String(v); return o; };
                  o.change = function () { el.dispatchEvent(new Event('change')); return o; };
                  return o;
                };
              }
              var eps = @EPS@;
              var player = document.querySelector('hdgo');
              var ss = document.getElementById('seasons_selector');
              var es = document.getElementById('episodes_selector');
              function setParam(k, v) {
                var s = player.getAttribute('data-src');
                player.setAttribute('data-src', s.replace(new RegExp('([?&]' + k + '=)[^&]*'), '$1' + v));
              }
              if (ss) ss.addEventListener('change', function () {
                var n = eps[ss.value - 1] || 0, h = '';
                for (var e = 1; e <= n; e++) h += '<option value="' + e + '">Серия ' + e + '</option>';
                es.innerHTML = h;
                setParam('season', ss.value);
                setParam('episode', 1);
              });
              if (es) es.addEventListener('change', function () { setParam('episode', es.value); });
              console.log("VideoBalancer ready");
            })();
            </script>
            """;

    // ---- playlists ----

    /** /video/ID/index.m3u8 and /video/ID/mp4.json; blocked entries and the wrong playlist kind give 404. */
    private Response video(Entry e, String file, Map<String, String> q) {
        if (e == null || e.blocked()) return notFound();
        int s = num(q.get("season"), 1), ep = num(q.get("episode"), 1);
        if (!e.has(s, ep)) return notFound();
        String base = baseUrl();
        if (file.equals("index.m3u8") && !e.mp4()) {
            StringBuilder b = new StringBuilder("#EXTM3U\n");
            for (int i = 0; i < e.qualities(); i++) {
                b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(QUALITIES[i] * 2000).append(",RESOLUTION=")
                        .append(WIDTHS[i]).append('x').append(QUALITIES[i]).append('\n')
                        .append(base).append("hls/").append(e.id()).append('/').append(s).append('/').append(ep)
                        .append('/').append(QUALITIES[i]).append("/index.m3u8\n");
            }
            return text(200, "application/vnd.apple.mpegurl", b.toString());
        }
        if (file.equals("mp4.json") && e.mp4()) {
            List<String> items = new ArrayList<>();
            for (int i = e.qualities() - 1; i >= 0; i--) {
                items.add("\"" + QUALITIES[i] + "\":\"" + base + "files/" + e.id() + "/" + s + "/" + ep + "/"
                        + QUALITIES[i] + ".mp4\"");
            }
            return text(200, "application/json; charset=utf-8", "{" + String.join(",", items) + "}");
        }
        return notFound();
    }

    /** /hls/ID/S/E/Q/index.m3u8: a three-segment VOD media playlist (segments themselves are 404). */
    private Response hls(String[] p) {
        Entry e = byId.get(p[1]);
        int q = num(p[4], -1);
        int qi = Arrays.stream(QUALITIES).boxed().toList().indexOf(q);
        if (e == null || e.blocked() || e.mp4() || qi < 0 || qi >= e.qualities()
                || !e.has(num(p[2], -1), num(p[3], -1))) return notFound();
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) b.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        return text(200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString());
    }

    // ---- helpers ----

    private Response png(String key, int w, int h, int rgb) {
        byte[] bytes = images.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[w * h];
            Arrays.fill(px, rgb);
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            return out.toByteArray();
        });
        return new Response(200, "image/png", bytes);
    }

    private static Response text(int status, String type, String body) {
        return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() { return text(404, "text/plain; charset=utf-8", "Not found\n"); }

    /** Decoded query parameters; a later occurrence of a name replaces an earlier one. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Parses an int; def when absent, -1 when malformed (so range checks fail). */
    private static int num(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
