// Stand-in for the event's web server (ticketing site, event data, images, social feed, RFID
// credentials and ticket passes). It is not part of the app: runs and tests start it on
// 127.0.0.1 and point the app's server setting (system property "event.server") at it. Every
// answer is built from the JSON data files in stubs/server/data; the credential calls change an
// in-memory copy of data/credentials.json. It speaks plain HTTP/1.1 over a ServerSocket (one
// request per connection).
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Endpoints (all GET):
 * <pre>
 * /consumer_app/get_show_list                      events: [{"ConsumerApp":{...}}]
 * /consumer_app/get_app_data/{id}                  style: ConsumerApp + ConsumerAppIcon (404 unknown id)
 * /mobileApp/newApp/{id}                           event data (404 unknown id)
 * /mobileApp/loadMap/{id}, /mobileApp/loadSmallMap/{id}   venue map PNG
 * /attachments/media/small|med/{path}, /attachments/tmp/{path}   images named by the data
 * {facebook path}posts?fields=...                  the social feed, only the asked fields
 * /RFID/mobile_list_products/{code}/               credential and its products (404 unknown)
 * /RFID/mobile_add_product/{code}/{product}/       1 added, 0 not
 * /RFID/mobile_remove_product/{orderProductId}/    1 removed, 0 not
 * /mobile/get_qr/{code}, /mobile/get_order/{email}/{order}   pass PNG (QR of the pass code), 404 unknown
 * /pages/{name}, /e/{slug}                         HTML pages the data links to, the ticket page
 * /beacon/track/{id}                               beacon tracking call (counted in requests())
 * </pre>
 * "{{base}}" inside the data becomes this server's own "http://127.0.0.1:PORT".
 */
public final class EventServer {
    /** The app's server setting: every server URL the app calls is rewritten to this base. */
    public static final String PROPERTY = "event.server";
    /** Optional: the data directory; by default stubs/server/data under the working directory. */
    public static final String DATA_PROPERTY = "event.server.data";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mma", Locale.US);
    private static final String MEDIA = "/attachments/media/";
    private static EventServer shared;

    private final Path dataDir;
    private final ServerSocket socket;
    private final ExecutorService pool;
    private final String base;

    private final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> contents = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> feeds = new LinkedHashMap<>();
    private final Map<String, Object> pages;
    private final List<Map<String, Object>> passes;
    /** image path -> {width, height} */
    private final Map<String, int[]> images = new TreeMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Path prefixes whose requests get no answer, as when the network is down. */
    private volatile List<String> down = List.of();

    // Credential state: code -> credential (with its order products), product code -> name.
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, Credential> credentials = new LinkedHashMap<>();
    private int nextOrderProductId;

    private static final class Credential {
        String code, shortkey, name, color;
        final List<String[]> orderProducts = new ArrayList<>(); // {orderProductId, productCode}
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts the server once per JVM (free port), sets the "event.server" property, returns the base URL. */
    public static synchronized String startShared() {
        if (shared == null) {
            shared = start(0);
        }
        System.setProperty(PROPERTY, shared.base);
        return shared.base;
    }

    /** The server started by startShared (null before). */
    public static synchronized EventServer shared() {
        return shared;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data from the data directory. */
    public static EventServer start(int port) {
        try {
            return new EventServer(findDataDir(), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Serves on the port given (default 8089) until the process is stopped; prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        EventServer s = start(port);
        System.setProperty(PROPERTY, s.base);
        System.out.println(s.base);
        new CountDownLatch(1).await();
    }

    private EventServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> eventsFile = read("events.json");
        for (Map<String, Object> e : maps(eventsFile.get("events"))) {
            String id = str(e, "event_id");
            events.put(id, e);
            contents.put(id, read(str(e, "data")));
        }
        for (Map<String, Object> f : maps(read("facebook.json").get("feeds"))) {
            feeds.put(str(f, "event_id"), f);
        }
        pages = map(read("pages.json").get("pages"));
        passes = maps(read("passes.json").get("passes"));
        indexImages();
        for (String id : events.keySet()) {
            check(id);
        }
        resetState();

        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "event-server");
            t.setDaemon(true);
            return t;
        });
        base = "http://127.0.0.1:" + socket.getLocalPort();
        Thread acceptor = new Thread(this::accept, "event-server-accept");
        acceptor.setDaemon(true); // never keeps a test JVM alive; main() waits on its own
        acceptor.start();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String base() {
        return base;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** Every request served so far, as "path" or "path?query" (raw, as received). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How many requests had a path starting with the prefix. */
    public int count(String pathPrefix) {
        int n = 0;
        for (String r : requests()) {
            if (r.startsWith(pathPrefix)) n++;
        }
        return n;
    }

    /**
     * Closes the connection of every request whose path starts with one of the prefixes without
     * answering it, as a network that is down does; no prefix serves everything again.
     */
    public void down(String... pathPrefixes) {
        down = List.of(pathPrefixes);
    }

    /** Puts the credentials back as data/credentials.json has them. */
    public synchronized void resetState() {
        Map<String, Object> data;
        try {
            data = read("credentials.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        products.clear();
        credentials.clear();
        nextOrderProductId = ((Number) data.get("first_order_product_id")).intValue();
        for (Map<String, Object> p : maps(data.get("products"))) {
            products.put(str(p, "code"), str(p, "name"));
        }
        for (Map<String, Object> c : maps(data.get("credentials"))) {
            Credential cr = new Credential();
            cr.code = str(c, "code");
            cr.shortkey = str(c, "shortkey");
            cr.name = str(c, "name");
            cr.color = str(c, "color");
            for (Object p : list(c.get("products"))) {
                if (!products.containsKey(p)) throw new IllegalStateException("credential " + cr.code + ": unknown product " + p);
                cr.orderProducts.add(new String[] {String.valueOf(nextOrderProductId++), (String) p});
            }
            credentials.put(cr.code, cr);
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** One answer: status, content type, body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Reads one request (request line and headers; GET has no body), answers it, closes. */
    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            for (String prefix : down) {
                if (line.length == 3 && line[1].startsWith(prefix)) {
                    requests.add(line[1]);
                    return;
                }
            }
            Reply r;
            if (line.length != 3 || !line[2].startsWith("HTTP/")) {
                r = text(400, "bad request");
            } else {
                r = answer(line[0], line[1]);
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n"
                    + "Content-Type: " + r.type + "\r\n"
                    + "Content-Length: " + r.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!line[0].equals("HEAD")) out.write(r.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) throw new IOException("connection closed");
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply answer(String method, String target) {
        int q = target.indexOf('?');
        String raw = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? null : target.substring(q + 1);
        requests.add(target);
        if (!method.equals("GET") && !method.equals("HEAD")) return text(405, "GET only");
        List<String> seg = new ArrayList<>();
        for (String part : raw.split("/")) {
            if (!part.isEmpty()) seg.add(decode(part));
        }
        try {
            return route(seg, "/" + String.join("/", seg), query);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return text(500, "server error: " + e);
        }
    }

    private Reply route(List<String> seg, String path, String query) {
        String a = seg.size() > 0 ? seg.get(0) : "";
        String b = seg.size() > 1 ? seg.get(1) : "";
        String c = seg.size() > 2 ? seg.get(2) : null;
        int n = seg.size();
        if (a.equals("consumer_app") && b.equals("get_show_list") && n == 2) {
            return json(showList());
        } else if (a.equals("consumer_app") && b.equals("get_app_data") && n == 3 && events.containsKey(c)) {
            return json(style(c));
        } else if (a.equals("mobileApp") && b.equals("newApp") && n == 3 && events.containsKey(c)) {
            return json(eventData(c));
        } else if (a.equals("mobileApp") && (b.equals("loadMap") || b.equals("loadSmallMap")) && n == 3 && events.containsKey(c)) {
            Map<String, Object> vm = map(events.get(c).get("venue_map"));
            int div = b.equals("loadSmallMap") ? 2 : 1;
            return png(Png.solid(num(vm, "width") / div, num(vm, "height") / div, Png.colourOf("/mobileApp/loadMap/" + c)));
        } else if (images.containsKey(path)) {
            int[] size = images.get(path);
            return png(Png.solid(size[0], size[1], Png.colourOf(path)));
        } else if (a.equals("RFID") && b.equals("mobile_list_products") && n == 3) {
            Map<String, Object> answer = listProducts(c);
            return answer == null ? notFound() : json(answer);
        } else if (a.equals("RFID") && b.equals("mobile_add_product") && n == 4) {
            return json(addProduct(c, seg.get(3)) ? 1 : 0);
        } else if (a.equals("RFID") && b.equals("mobile_remove_product") && n == 3) {
            return json(removeProduct(c) ? 1 : 0);
        } else if (a.equals("mobile") && b.equals("get_qr") && n == 3) {
            return passImage(findPass(c, null, null));
        } else if (a.equals("mobile") && b.equals("get_order") && n == 4) {
            return passImage(findPass(null, c, seg.get(3)));
        } else if (a.equals("pages") && n == 2 && pages.containsKey(b)) {
            Map<String, Object> p = map(pages.get(b));
            return html(str(p, "title"), str(p, "body"));
        } else if (a.equals("e") && n == 2 && eventBySlug(b) != null) {
            Map<String, Object> e = eventBySlug(b);
            return html("Tickets: " + str(e, "title"), "<p>" + str(e, "title") + ", " + dates(e) + ", "
                    + str(e, "location") + ".</p><p>" + onSale() + "</p>");
        } else if (a.equals("beacon") && b.equals("track") && n == 3 && beaconExists(c)) {
            return json(1);
        } else if (feedFor(path) != null) {
            return json(feed(feedFor(path), query));
        } else {
            return notFound();
        }
    }

    // ------------------------------------------------------------------ answers

    private List<Object> showList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : events.values()) {
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("title", str(e, "title"));
            app.put("event_id", str(e, "event_id"));
            app.put("dates", dates(e));
            app.put("logo_file_path", dir(str(e, "logo")));
            app.put("logo_file_name", file(str(e, "logo")));
            out.add(Map.of("ConsumerApp", app));
        }
        return out;
    }

    private Map<String, Object> style(String id) {
        Map<String, Object> e = events.get(id);
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("title", str(e, "title"));
        app.put("event_id", id);
        app.put("dates", dates(e));
        app.put("facebook", str(e, "facebook"));
        app.put("color_1", rgb(e.get("primary_rgb")));
        app.put("color_2", rgb(e.get("secondary_rgb")));
        app.put("slug", str(e, "slug"));
        app.put("location", str(e, "location"));
        app.put("logo_file_path", dir(str(e, "logo")));
        app.put("logo_file_name", file(str(e, "logo")));
        List<Object> icons = new ArrayList<>();
        for (Map<String, Object> bt : maps(e.get("buttons"))) {
            Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("icon_name", str(bt, "name"));
            icon.put("icon_id", str(bt, "icon_id"));
            icon.put("icon_set", "1");
            icon.put("type", str(bt, "type", "0"));
            icon.put("custom_category", str(bt, "category", ""));
            icon.put("custom_icon", "");
            icon.put("custom_url", bt.containsKey("page") ? "{{base}}/pages/" + str(bt, "page") : "");
            icons.add(icon);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ConsumerApp", app);
        out.put("ConsumerAppIcon", icons);
        return out;
    }

    private Map<String, Object> eventData(String id) {
        Map<String, Object> d = contents.get(id);
        Map<String, Map<String, Object>> locations = byId(d.get("locations"));
        Map<String, Map<String, Object>> schedule = byId(d.get("schedule"));
        Map<String, Object> out = new LinkedHashMap<>();

        List<Object> guests = new ArrayList<>();
        for (Map<String, Object> g : maps(d.get("guests"))) {
            Map<String, Object> guest = new LinkedHashMap<>();
            guest.put("id", str(g, "id"));
            guest.put("name", str(g, "first_name") + " " + str(g, "last_name"));
            guest.put("first_name", str(g, "first_name"));
            guest.put("last_name", str(g, "last_name"));
            guest.put("bio", str(g, "bio"));
            guest.put("guest_file_path", g.containsKey("image") ? dir(str(g, "image")) : "");
            guest.put("guest_file_name", g.containsKey("image") ? file(str(g, "image")) : "");
            guest.put("celebrity", Boolean.TRUE.equals(g.get("celebrity")));
            guest.put("spotlight", Boolean.TRUE.equals(g.get("spotlight")));
            List<Object> theirs = new ArrayList<>();
            for (Map<String, Object> s : schedule.values()) {
                if (list(s.get("guests")).contains(g.get("id"))) theirs.add(Map.of("id", str(s, "id")));
            }
            guest.put("Schedule", theirs);
            guests.add(entry("Guest", guest, "GuestCategory", named("name", g.get("categories"))));
        }
        out.put("Guest", guests);

        List<Object> exhibits = new ArrayList<>();
        for (Map<String, Object> x : maps(d.get("exhibits"))) {
            Map<String, Object> exhibit = new LinkedHashMap<>();
            exhibit.put("id", str(x, "id"));
            exhibit.put("name", str(x, "name"));
            if (x.containsKey("booth")) exhibit.put("booth", str(x, "booth"));
            exhibit.put("description", str(x, "description"));
            exhibit.put("x", str(x, "x", "0"));
            exhibit.put("y", str(x, "y", "0"));
            exhibit.put("event_map_id", str(x, "map", "0"));
            exhibits.add(entry("Exhibit", exhibit, "SpaceOrderCategory", named("name", x.get("categories"))));
        }
        out.put("Exhibit", exhibits);

        // Days keyed by date in order; an item starting before 5:00AM belongs to the day before.
        Map<String, List<Map<String, Object>>> days = new TreeMap<>();
        List<Map<String, Object>> items = new ArrayList<>(schedule.values());
        items.sort(Comparator.comparing(s -> time(str(s, "start"))));
        for (Map<String, Object> s : items) {
            LocalDateTime start = time(str(s, "start"));
            LocalDateTime end = time(str(s, "end"));
            Map<String, Object> loc = locations.get(str(s, "location"));
            Map<String, Object> sch = new LinkedHashMap<>();
            sch.put("id", str(s, "id"));
            sch.put("title", str(s, "title"));
            sch.put("start_time", TIME.format(start));
            sch.put("end_time", TIME.format(end));
            sch.put("start_date", DATE_TIME.format(start));
            sch.put("end_date", DATE_TIME.format(end));
            sch.put("alarm_date", DATE_TIME.format(start));
            sch.put("description", str(s, "description"));
            sch.put("schedule_file_path", s.containsKey("image") ? dir(str(s, "image")) : "");
            sch.put("schedule_file_name", s.containsKey("image") ? file(str(s, "image")) : "");
            Map<String, Object> venue = new LinkedHashMap<>();
            venue.put("name", str(loc, "name"));
            venue.put("id", str(loc, "id"));
            // A location may leave out its map and place, as an exhibit may: served as map "0" at 0, 0.
            venue.put("x", str(loc, "x", "0"));
            venue.put("y", str(loc, "y", "0"));
            venue.put("event_map_id", str(loc, "map", "0"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Schedule", sch);
            item.put("VenueLocation", venue);
            item.put("Guest", named("id", s.get("guests")));
            item.put("ScheduleTag", named("tag", s.get("tags")));
            item.put("ScheduleCategory", named("name", s.get("categories")));
            days.computeIfAbsent(scheduleDay(start).toString(), k -> new ArrayList<>()).add(item);
        }
        out.put("Schedule", List.of(new LinkedHashMap<String, Object>(days)));

        out.put("FAQ", d.get("faq"));

        List<Object> spotlight = new ArrayList<>();
        for (Map<String, Object> sp : maps(d.get("spotlight"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", str(sp, "title"));
            item.put("content", str(sp, "content"));
            String kind = str(sp, "kind");
            if (kind.equals("announcement")) {
                if (sp.containsKey("image")) {
                    item.put("app_news_file_path", dir(str(sp, "image")));
                    item.put("app_news_file_name", file(str(sp, "image")));
                }
            } else if (kind.equals("guest")) {
                Map<String, Object> guest = featured(str(sp, "guest"), str(sp, "image"));
                Map<String, Object> g = byId(d.get("guests")).get(str(sp, "guest"));
                // EventDataStore's news reader names the featured guest and shows the bio.
                guest.put("first_name", str(g, "first_name"));
                guest.put("last_name", str(g, "last_name"));
                guest.put("bio", str(g, "bio"));
                item.put("Guest", guest);
                item.put("CelebrityCategory", Map.of("name", str(sp, "category")));
            } else if (kind.equals("schedule")) {
                item.put("Schedule", featured(str(sp, "schedule"), str(sp, "image")));
                item.put("ScheduleTag", named("tag", schedule.get(str(sp, "schedule")).get("tags")));
            }
            spotlight.add(item);
        }
        out.put("Spotlight", spotlight);

        out.put("ScheduleTags", wrapped("ScheduleTag", "tag", distinct(schedule.values(), "tags")));
        out.put("ScheduleCategory", wrapped("ScheduleCategory", "name", distinct(schedule.values(), "categories")));
        out.put("SpaceOrderCategory", wrapped("SpaceOrderCategory", "name", distinct(maps(d.get("exhibits")), "categories")));
        out.put("GuestCategory", wrapped("GuestCategory", "name", distinct(maps(d.get("guests")), "categories")));

        List<Object> beacons = new ArrayList<>();
        for (Map<String, Object> bc : maps(d.get("beacons"))) {
            beacons.add(Map.of("Beacon", bc));
        }
        out.put("Beacons", beacons);

        List<Object> venues = new ArrayList<>();
        for (Map<String, Object> loc : locations.values()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("name", str(loc, "name"));
            v.put("id", str(loc, "id"));
            venues.add(Map.of("VenueLocation", v));
        }
        out.put("VenueLocation", venues);

        List<Object> maps = new ArrayList<>();
        for (Map<String, Object> m : maps(d.get("maps"))) {
            Map<String, Object> em = new LinkedHashMap<>();
            em.put("name", str(m, "name"));
            em.put("id", str(m, "id"));
            em.put("event_map_file_path", dir(str(m, "image")));
            em.put("event_map_file_name", file(str(m, "image")));
            em.put("width", num(m, "width"));
            em.put("height", num(m, "height"));
            maps.add(Map.of("EventMap", em));
        }
        out.put("EventMaps", maps);
        out.put("Info", str(d, "info"));
        return out;
    }

    private Map<String, Object> feed(Map<String, Object> f, String query) {
        Set<String> fields = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("fields=")) fields = new LinkedHashSet<>(Arrays.asList(decode(kv.substring(7)).split(",")));
        }
        List<Map<String, Object>> posts = new ArrayList<>(maps(f.get("posts")));
        posts.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "created_time")).reversed());
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("object_id", str(p, "object_id"));
            all.put("message", str(p, "message"));
            all.put("link", str(p, "link"));
            all.put("created_time", str(p, "created_time"));
            all.put("name", str(f, "name"));
            if (p.containsKey("picture")) {
                all.put("picture", "{{base}}" + str(p, "picture"));
                all.put("full_picture", "{{base}}" + str(p, "picture"));
            }
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("id", str(f, "event_id") + "_" + str(p, "object_id"));
            for (Map.Entry<String, Object> e : all.entrySet()) {
                if (fields == null || fields.contains(e.getKey())) post.put(e.getKey(), e.getValue());
            }
            data.add(post);
        }
        return Map.of("data", data);
    }

    // ------------------------------------------------------------------ credentials and passes

    private synchronized Credential credential(String code) {
        for (Credential c : credentials.values()) {
            if (c.code.equals(code) || c.shortkey.equals(code)) return c;
        }
        return null;
    }

    private synchronized Map<String, Object> listProducts(String code) {
        Credential c = credential(code);
        if (c == null) return null;
        List<Object> list = new ArrayList<>();
        for (String[] op : c.orderProducts) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Product", Map.of("name", products.get(op[1])));
            item.put("OrderProduct", Map.of("id", op[0]));
            list.add(item);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("credential", Map.of("Product", Map.of("name", c.name)));
        out.put("key", c.code);
        out.put("shortkey", c.shortkey);
        out.put("color", c.color);
        out.put("products", list);
        return out;
    }

    /** Adds a catalogue product that the credential does not hold yet. */
    private synchronized boolean addProduct(String code, String productCode) {
        Credential c = credential(code);
        if (c == null || !products.containsKey(productCode)) return false;
        for (String[] op : c.orderProducts) {
            if (op[1].equals(productCode)) return false;
        }
        c.orderProducts.add(new String[] {String.valueOf(nextOrderProductId++), productCode});
        return true;
    }

    private synchronized boolean removeProduct(String orderProductId) {
        for (Credential c : credentials.values()) {
            if (c.orderProducts.removeIf(op -> op[0].equals(orderProductId))) return true;
        }
        return false;
    }

    private Map<String, Object> findPass(String code, String email, String order) {
        for (Map<String, Object> p : passes) {
            if (code != null && str(p, "code").equals(code)) return p;
            if (email != null && str(p, "email").equalsIgnoreCase(email.trim()) && str(p, "order").equals(order.trim())) return p;
        }
        return null;
    }

    /** "A, B and C are on sale." from the distinct pass names in passes.json, in order of first use. */
    private String onSale() {
        Set<String> distinct = new LinkedHashSet<>();
        for (Map<String, Object> p : passes) distinct.add(str(p, "name"));
        List<String> names = new ArrayList<>(distinct);
        if (names.isEmpty()) return "No passes are on sale.";
        String last = names.remove(names.size() - 1);
        return (names.isEmpty() ? last + " is" : String.join(", ", names) + " and " + last + " are") + " on sale.";
    }

    private Reply passImage(Map<String, Object> pass) {
        return pass == null ? notFound() : png(Png.qr(str(pass, "code"), 300));
    }

    // ------------------------------------------------------------------ data helpers

    /** Every image path the data names, with its size. Media files are served small and med. */
    private void indexImages() {
        for (Map<String, Object> e : events.values()) {
            media(str(e, "logo"), 240, 240);
            Map<String, Object> d = contents.get(str(e, "event_id"));
            for (Map<String, Object> g : maps(d.get("guests"))) media((String) g.get("image"), 300, 300);
            for (Map<String, Object> s : maps(d.get("schedule"))) media((String) s.get("image"), 480, 270);
            for (Map<String, Object> s : maps(d.get("spotlight"))) media((String) s.get("image"), 480, 270);
            for (Map<String, Object> m : maps(d.get("maps"))) {
                images.put("/attachments/tmp" + str(m, "image"), new int[] {num(m, "width"), num(m, "height")});
            }
        }
        for (Map<String, Object> f : feeds.values()) {
            for (Map<String, Object> p : maps(f.get("posts"))) {
                if (p.containsKey("picture")) images.put(str(p, "picture"), new int[] {480, 270});
            }
        }
    }

    private void media(String path, int w, int h) {
        if (path == null) return;
        images.put(MEDIA + "med" + path, new int[] {w, h});
        images.put(MEDIA + "small" + path, new int[] {w / 2, h / 2});
    }

    /** Fails at start when the data refers to something it does not define. */
    private void check(String id) {
        Map<String, Object> e = events.get(id);
        Map<String, Object> d = contents.get(id);
        Map<String, Map<String, Object>> locations = byId(d.get("locations"));
        Map<String, Map<String, Object>> maps = byId(d.get("maps"));
        Map<String, Map<String, Object>> guests = byId(d.get("guests"));
        Map<String, Map<String, Object>> schedule = byId(d.get("schedule"));
        LocalDate first = LocalDate.parse(str(e, "first_day"));
        for (Map<String, Object> l : locations.values()) need(!l.containsKey("map") || maps.containsKey(str(l, "map")), "location map " + l);
        for (Map<String, Object> x : maps(d.get("exhibits"))) need(!x.containsKey("map") || maps.containsKey(str(x, "map")), "exhibit map " + x);
        for (Map<String, Object> s : schedule.values()) {
            need(locations.containsKey(str(s, "location")), "schedule location " + s.get("id"));
            for (Object g : list(s.get("guests"))) need(guests.containsKey(g), "schedule guest " + g);
            // The app files an item starting before 5:00AM under the day before, which must exist.
            need(!scheduleDay(time(str(s, "start"))).isBefore(first), "schedule item before the first day " + s.get("id"));
        }
        for (Map<String, Object> sp : maps(d.get("spotlight"))) {
            if (sp.containsKey("guest")) need(guests.containsKey(str(sp, "guest")), "spotlight guest " + sp.get("guest"));
            if (sp.containsKey("schedule")) need(schedule.containsKey(str(sp, "schedule")), "spotlight item " + sp.get("schedule"));
        }
        for (Map<String, Object> bt : maps(e.get("buttons"))) {
            String type = str(bt, "type", "0");
            if (type.equals("1")) need(pages.containsKey(str(bt, "page")), "button page " + bt);
            if (type.equals("2")) need(distinct(schedule.values(), "categories").contains(str(bt, "category")), "button " + bt);
            if (type.equals("3")) need(distinct(guests.values(), "categories").contains(str(bt, "category")), "button " + bt);
            if (type.equals("4")) need(distinct(maps(d.get("exhibits")), "categories").contains(str(bt, "category")), "button " + bt);
        }
    }

    private static void need(boolean ok, String what) {
        if (!ok) throw new IllegalStateException("event server data: bad reference: " + what);
    }

    private Map<String, Object> eventBySlug(String slug) {
        for (Map<String, Object> e : events.values()) {
            if (str(e, "slug").equals(slug)) return e;
        }
        return null;
    }

    private Map<String, Object> feedFor(String path) {
        for (Map.Entry<String, Map<String, Object>> f : feeds.entrySet()) {
            String url = str(events.get(f.getKey()), "facebook").replace("{{base}}", "");
            String feedPath = url.replaceFirst("^[a-z]+://[^/]+", "") + "posts";
            if (feedPath.equals(path)) return f.getValue();
        }
        return null;
    }

    private boolean beaconExists(String id) {
        for (Map<String, Object> d : contents.values()) {
            if (byId(d.get("beacons")).containsKey(id)) return true;
        }
        return false;
    }

    private Map<String, Object> featured(String id, String image) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("featured_file_path", dir(image));
        m.put("featured_file_name", file(image));
        return m;
    }

    private static Map<String, Object> entry(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    /** ["a","b"] -> [{"key":"a"},{"key":"b"}] */
    private static List<Object> named(String key, Object values) {
        List<Object> out = new ArrayList<>();
        for (Object v : list(values)) out.add(Map.of(key, v));
        return out;
    }

    /** ["a"] -> [{"Wrapper":{"key":"a"}}] */
    private static List<Object> wrapped(String wrapper, String key, Set<String> values) {
        List<Object> out = new ArrayList<>();
        for (String v : values) out.add(Map.of(wrapper, Map.of(key, v)));
        return out;
    }

    /** The distinct values of a list field across records, in order of first use. */
    private static Set<String> distinct(Iterable<Map<String, Object>> records, String field) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, Object> r : records) {
            for (Object v : list(r.get(field))) out.add((String) v);
        }
        return out;
    }

    private static Map<String, Map<String, Object>> byId(Object records) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> r : maps(records)) out.put(str(r, "id"), r);
        return out;
    }

    /** The schedule day of a start time: before 5:00AM counts as the day before. */
    private static LocalDate scheduleDay(LocalDateTime start) {
        return start.getHour() < 5 ? start.toLocalDate().minusDays(1) : start.toLocalDate();
    }

    /** "September 1-3, 2027" from first_day and last_day. */
    private static String dates(Map<String, Object> e) {
        LocalDate a = LocalDate.parse(str(e, "first_day"));
        LocalDate b = LocalDate.parse(str(e, "last_day"));
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MMMM d", Locale.US);
        if (a.equals(b)) return md.format(a) + ", " + a.getYear();
        if (a.getYear() != b.getYear()) return md.format(a) + ", " + a.getYear() + " - " + md.format(b) + ", " + b.getYear();
        if (a.getMonth() != b.getMonth()) return md.format(a) + " - " + md.format(b) + ", " + b.getYear();
        return md.format(a) + "-" + b.getDayOfMonth() + ", " + b.getYear();
    }

    private static String rgb(Object triple) {
        List<Object> c = list(triple);
        return "rgb(" + c.get(0) + ", " + c.get(1) + ", " + c.get(2) + ")";
    }

    private static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, DATE_TIME);
    }

    private static String dir(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    private static String file(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof String)) throw new IllegalStateException("event server data: no text '" + key + "' in " + m);
        return (String) v;
    }

    /** The text under key, or absent where the record leaves the key out. */
    private static String str(Map<String, Object> m, String key, String absent) {
        return m.containsKey(key) ? str(m, key) : absent;
    }

    private static int num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    private Map<String, Object> read(String name) throws IOException {
        return map(Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8)));
    }

    private static Path findDataDir() {
        String prop = System.getProperty(DATA_PROPERTY);
        if (prop != null) return Paths.get(prop);
        Path here = Paths.get("").toAbsolutePath();
        if (Files.isRegularFile(here.resolve("data/events.json"))) return here.resolve("data");
        for (Path p = here; p != null; p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("stubs/server/data/events.json"))) return p.resolve("stubs/server/data");
        }
        throw new IllegalStateException("event server: no data directory (set -D" + DATA_PROPERTY + ")");
    }

    // ------------------------------------------------------------------ responses

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                Json.write(value).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
    }

    private Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(byte[] bytes) {
        return new Reply(200, "image/png", bytes);
    }

    private static Reply notFound() {
        return text(404, "not found");
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
