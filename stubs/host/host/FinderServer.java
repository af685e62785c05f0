package host;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the restaurant finder's servers (search, areas, cuisines, rankings, nearby, food
 * topics, parties, ad zones). Every answer is computed from the request and the data set under
 * stubs/data/finder (cities.xml, dishes.xml, restaurants.tsv, topics.xml, parties.xml, ads.xml):
 * filtered by city, area, keyword and cuisine, sorted, paged with s (offset) and l (count), in
 * the XML the app's parsers read. Keywords and names that the app sends GBK-encoded are decoded
 * from the raw query.
 * <p>
 * restaurants.tsv has one restaurant a row: the fields the app reads under their tag names,
 * and lid (its sub-area in cities.xml, which gives its area, city and business circles), dishid
 * (dishes.xml), score (popularity), style (occasions), picks (e: editor's pick, d: pick of the
 * day), fans (ids of the users who favour it) and checkins (days before now of its check-ins).
 * The detail's server (DetailServer) reads the restaurants and topics through fields, in and topicIn.
 */
final class FinderServer {
    private static final String SEARCH = "/mydata/mtmpfile/MobileAPI/FoodSearch/";
    private static final String IPHONE = "/mydata/mtmpfile/food_iphone/";
    private static final String TOPIC = "/myfood/mtmpfile/MobileAPI/FoodSearch/";

    /** A price band of res_by_gps.php's average_expense: 3 is cheap, 4 is for a banquet. */
    private static final int CHEAP = 60;
    private static final int BANQUET = 100;

    private static Data data;

    private FinderServer() {
    }

    static void register() {
        LocalServer.on("/mtmpfile/MobileAPI/FoodSearch/search_res_fulltext.php", FinderServer::suggest);
        LocalServer.on(SEARCH + "circle.php", FinderServer::circles);
        LocalServer.on(IPHONE + "area.php", FinderServer::areas);
        LocalServer.on(SEARCH + "dish.php", FinderServer::dishes);
        LocalServer.on(IPHONE + "dish.php", FinderServer::dishes);
        LocalServer.on(IPHONE + "restaurant.php", FinderServer::restaurant);
        LocalServer.on(SEARCH + "hot_keyword.php", FinderServer::hotKeywords);
        LocalServer.on(SEARCH + "hot_info.php", FinderServer::hotInfo);
        LocalServer.on(SEARCH + "search.php", FinderServer::search);
        LocalServer.on(SEARCH + "pepsi_res.php", r -> list(r, all(x -> x.i("pepsi") == 1), byScore()));
        LocalServer.on(SEARCH + "editor_recommend.php", r -> list(r, inCity(r, x -> x.picks.contains("e")), byScore()));
        LocalServer.on(SEARCH + "day_recommend.php", r -> list(r, inCity(r, x -> x.picks.contains("d")), byScore()));
        LocalServer.on(SEARCH + "user_recommend.php", r -> list(r, inCity(r, x -> !x.f("recomment").isEmpty()),
                Comparator.comparingInt((Res x) -> -x.i("comment"))));
        LocalServer.on(SEARCH + "user_favor_res.php", r -> list(r,
                inCity(r, x -> x.fans.contains(r.get("uid", "-"))), byScore()));
        LocalServer.on(SEARCH + "res_hot_checkin.php", FinderServer::checkins);
        LocalServer.on(SEARCH + "discover_relate.php", FinderServer::related);
        LocalServer.on("/MobileAPI/FoodSearch/res_by_gps.php", FinderServer::nearby);
        LocalServer.on(TOPIC + "discover_list.php", FinderServer::topics);
        LocalServer.on(TOPIC + "fb_list.php", FinderServer::parties);
        LocalServer.on("/mypoco/mtmpfile/MobileAPI/Ad/zone_ads.php", FinderServer::ads);
    }

    // ---- endpoints

    /** Live suggestions: restaurants of the city whose name or address holds the keyword. */
    private static byte[] suggest(LocalServer.Request r) {
        String key = r.get("keyword", "");
        String city = r.get("lid", "");
        StringBuilder sb = new StringBuilder("<restaurants>");
        data().res.stream()
                .filter(x -> city.isEmpty() || x.city.equals(city))
                .filter(x -> !key.isEmpty() && (x.f("title").contains(key) || x.f("address").contains(key)))
                .sorted(byScore()).limit(10)
                .forEach(x -> sb.append("<restaurant>").append(tag("id", x.f("id"))).append(tag("title", x.f("title")))
                        .append(tag("address", x.f("address"))).append("</restaurant>"));
        return xml(sb.append("</restaurants>"));
    }

    /** Business circles of a city, hottest first: the first rank of them, all for 0. */
    private static byte[] circles(LocalServer.Request r) {
        City c = data().cities.get(r.get("cd", ""));
        int rank = num(r.get("rank", ""), 0);
        StringBuilder sb = new StringBuilder("<circles>");
        if (c != null) {
            c.circles.stream().limit(rank > 0 ? rank : Long.MAX_VALUE).forEach(x ->
                    sb.append("<circle>").append(tag("key", x.key)).append(tag("name", x.name)).append("</circle>"));
        }
        return xml(sb.append("</circles>"));
    }

    /** The areas of a city with their count of sub-areas (next), or the sub-areas of area lid. */
    private static byte[] areas(LocalServer.Request r) {
        City c = data().cities.get(r.get("cd", ""));
        String lid = r.get("lid", "");
        StringBuilder sb = new StringBuilder("<areas>");
        if (c != null) {
            List<Area> list = lid.isEmpty() ? c.areas
                    : c.areas.stream().filter(a -> a.key.equals(lid)).flatMap(a -> a.subs.stream()).collect(Collectors.toList());
            for (Area a : list) {
                sb.append("<area>").append(tag("key", a.key)).append(tag("name", a.name))
                        .append(tag("next", String.valueOf(a.subs.size()))).append("</area>");
            }
        }
        return xml(sb.append("</areas>"));
    }

    /** The cuisines of a city: those of its topics (c=dish) or of its restaurants. */
    private static byte[] dishes(LocalServer.Request r) {
        String cd = r.get("cd", "");
        List<String> ids = "dish".equals(r.get("c", ""))
                ? data().topics.stream().filter(t -> t.city.equals(cd)).map(t -> t.dishid).collect(Collectors.toList())
                : data().res.stream().filter(x -> x.city.equals(cd)).map(x -> x.dishid).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<dishes>");
        ids.stream().distinct().sorted().forEach(id ->
                sb.append("<dish>").append(tag("id", id)).append(tag("name", data().dishes.get(id))).append("</dish>"));
        return xml(sb.append("</dishes>"));
    }

    /** One restaurant's details. */
    private static byte[] restaurant(LocalServer.Request r) {
        Res x = data().byId.get(r.get("resid", ""));
        if (x == null) {
            return xml(new StringBuilder("<restaurant/>"));
        }
        StringBuilder sb = new StringBuilder("<restaurant>");
        for (String k : new String[] {"id", "title", "tel", "address", "vouch", "average", "star", "dish", "opening",
                "traffic", "park", "maindish", "intro", "seat", "location", "area", "recomment", "discount", "comment",
                "blog-cnt", "pepsi"}) {
            sb.append(tag(k, x.f(k.equals("opening") ? "shop-hours" : k)));
        }
        return xml(sb.append("</restaurant>"));
    }

    /** Hot keywords: the signature dishes of the most popular restaurants. */
    private static byte[] hotKeywords(LocalServer.Request r) {
        StringBuilder sb = new StringBuilder("<keys>");
        data().res.stream().sorted(byScore()).map(x -> x.f("maindish").split(" ")[0]).distinct().limit(8)
                .forEach(k -> sb.append("<key>").append(tag("keyword", k)).append("</key>"));
        return xml(sb.append("</keys>"));
    }

    /** A city's cuisines with the most restaurants, then its business circles. */
    private static byte[] hotInfo(LocalServer.Request r) {
        String cd = r.get("cd", "");
        Map<String, Long> count = data().res.stream().filter(x -> x.city.equals(cd))
                .collect(Collectors.groupingBy(x -> x.dishid, Collectors.counting()));
        StringBuilder sb = new StringBuilder("<info><dish>");
        count.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(8)
                .forEach(e -> sb.append("<item>").append(tag("id", e.getKey()))
                        .append(tag("title", data().dishes.get(e.getKey()))).append("</item>"));
        sb.append("</dish><loction>");
        City c = data().cities.get(cd);
        if (c != null) {
            c.circles.forEach(x -> sb.append("<item>").append(tag("key", x.key)).append(tag("title", x.name)).append("</item>"));
        }
        return xml(sb.append("</loction></info>"));
    }

    /**
     * Restaurant search: keyword (GBK) in name, address, cuisine or dishes; area, sub-area or
     * circle (lid, locationid); cuisine by id or group id, or by name (dishid, GBK); POCO members
     * (vouch=1) or coupons (dis=1) first; by price (order=average), else by popularity.
     */
    private static byte[] search(LocalServer.Request r) {
        String key = gbk(r, "key");
        String dishid = gbk(r, "dishid");
        String dish = gbk(r, "dish");
        String lid = r.get("lid", "");
        String locationid = r.get("locationid", "");
        Predicate<Res> p = x -> (key.isEmpty() || x.f("title").contains(key) || x.f("address").contains(key)
                || x.f("dish").contains(key) || x.f("maindish").contains(key))
                && (lid.isEmpty() || x.in(lid)) && (locationid.isEmpty() || x.in(locationid))
                && (dishid.isEmpty() || x.cuisine(dishid)) && (dish.isEmpty() || x.cuisine(dish));
        Comparator<Res> order = "average".equals(r.get("order", "")) ? Comparator.comparingInt(x -> x.i("average")) : byScore();
        return list(r, inCity(r, p), first(r, order));
    }

    /**
     * The restaurants of a city or area (lid) with the most check-ins between from and to (Unix
     * seconds), at most l of them.
     */
    private static byte[] checkins(LocalServer.Request r) {
        long from = (long) dbl(r.get("from", ""));
        long to = r.get("to", "").isEmpty() ? Long.MAX_VALUE : (long) dbl(r.get("to", ""));
        String lid = r.get("lid", "");
        Map<Res, Long> count = new HashMap<>();
        data().res.forEach(x -> count.put(x, x.checkins.stream().filter(t -> t >= from && t <= to).count()));
        List<Res> list = all(x -> x.in(lid) && count.get(x) > 0);
        list.sort(Comparator.comparingLong((Res x) -> -count.get(x)).thenComparing(byScore()));
        return page(r, list, null);
    }

    /** Related restaurants of a food topic, in the topic's order. */
    private static byte[] related(LocalServer.Request r) {
        Topic t = data().topics.stream().filter(x -> x.id.equals(r.get("tid", ""))).findFirst().orElse(null);
        List<Res> list = t == null ? List.of()
                : t.restaurants.stream().map(id -> data().byId.get(id)).collect(Collectors.toList());
        return page(r, list, null);
    }

    /**
     * Restaurants within d km of lat/long: cuisine name (dish, GBK), price band
     * (average_expense), style (res_style, GBK); POCO members or coupons first; by popularity
     * (order=score), by price (order=average), else nearest first. Each row has its distance in
     * metres.
     */
    private static byte[] nearby(LocalServer.Request r) {
        double lat = dbl(r.get("lat", ""));
        double lng = dbl(r.get("long", ""));
        double km = dbl(r.get("d", "")) > 0 ? dbl(r.get("d", "")) : Double.MAX_VALUE;
        String dish = gbk(r, "dish");
        String style = gbk(r, "res_style");
        String band = r.get("average_expense", "");
        Map<Res, Long> dist = new HashMap<>();
        data().res.forEach(x -> dist.put(x, Math.round(metres(lat, lng, x.lat, x.lng))));
        Predicate<Res> p = x -> dist.get(x) <= km * 1000
                && (dish.isEmpty() || x.cuisine(dish))
                && (style.isEmpty() || x.styles.contains(style))
                && (!band.equals("3") || x.i("average") <= CHEAP)
                && (!band.equals("4") || x.i("average") >= BANQUET);
        String o = r.get("order", "");
        Comparator<Res> order = o.equals("score") ? byScore()
                : o.equals("average") ? Comparator.comparingInt(x -> x.i("average"))
                : Comparator.comparingLong(dist::get);
        List<Res> list = inCity(r, p);
        list.sort(first(r, order));
        return page(r, list, dist);
    }

    /** Food topics of a city, or of the topics with a restaurant in an area; by cuisine id. */
    private static byte[] topics(LocalServer.Request r) {
        String cd = r.get("cd", "");
        String dish = r.get("dish", "");
        List<Topic> list = data().topics.stream()
                .filter(t -> t.in(cd))
                .filter(t -> dish.isEmpty() || t.dishid.equals(dish))
                .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<topics>").append(tag("total", String.valueOf(list.size())));
        for (Topic t : slice(r, list)) {
            sb.append("<topic>").append(tag("id", t.id)).append(tag("title", t.title))
                    .append(tag("top-image", image(r, t.image))).append(tag("discription", t.text)).append("</topic>");
        }
        return xml(sb.append("</topics>"));
    }

    /** Food parties of a city, of one business circle when asked. */
    private static byte[] parties(LocalServer.Request r) {
        String circle = r.get("circle", "");
        List<Element> list = data().parties.stream()
                .filter(e -> e.getAttribute("city").equals(r.get("cd", "")))
                .filter(e -> circle.isEmpty() || e.getAttribute("circle").equals(circle))
                .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<parties>").append(tag("total", String.valueOf(list.size())));
        for (Element e : slice(r, list)) {
            City c = data().cities.get(e.getAttribute("city"));
            String area = c.circles.stream().filter(x -> x.key.equals(e.getAttribute("circle"))).map(x -> x.name)
                    .findFirst().orElse("");
            sb.append("<party>").append(tag("id", e.getAttribute("id")));
            for (String k : new String[] {"title", "description", "sdate", "edate"}) {
                sb.append(tag(k, text(e, k)));
            }
            sb.append(tag("top-image", image(r, e.getAttribute("image"))));
            for (String k : new String[] {"price", "people"}) {
                sb.append(tag(k, text(e, k)));
            }
            sb.append(tag("area", area)).append(tag("activity", text(e, "activity"))).append(tag("author", text(e, "author")))
                    .append(tag("res-title", data().byId.get(e.getAttribute("restaurant")).f("title"))).append("</party>");
        }
        return xml(sb.append("</parties>"));
    }

    /** The adverts of a zone for a client type; result 0 when there is one, 1 when none. */
    private static byte[] ads(LocalServer.Request r) {
        List<Element> list = data().ads.stream()
                .filter(e -> e.getAttribute("zone").equals(r.get("aid", "")) && e.getAttribute("ctype").equals(r.get("ctype", "")))
                .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<ads>").append(tag("result", list.isEmpty() ? "1" : "0"));
        for (Element e : list) {
            sb.append("<ad>").append(tag("ad-id", e.getAttribute("id"))).append(tag("click-url", e.getAttribute("click")))
                    .append(tag("file-url", image(r, e.getAttribute("file")))).append("</ad>");
        }
        return xml(sb.append("</ads>"));
    }

    // ---- the data set's restaurants and topics, for the other servers

    /** The fields of restaurant id as the finder answers them (dish: its cuisine, area: its sub-area, by name), or null. */
    static Map<String, String> fields(String id) {
        Res x = data().byId.get(id);
        return x == null ? null : java.util.Collections.unmodifiableMap(x.fields);
    }

    /** Whether restaurant id lies in this city, area, sub-area or business circle. */
    static boolean in(String id, String key) {
        Res x = data().byId.get(id);
        return x != null && x.in(key);
    }

    /** Whether food topic id is of this city or area: of the city, or with a restaurant there. */
    static boolean topicIn(String id, String key) {
        return data().topics.stream().anyMatch(t -> t.id.equals(id) && t.in(key));
    }

    // ---- lists

    private static List<Res> all(Predicate<Res> p) {
        return data().res.stream().filter(p).collect(Collectors.toList());
    }

    /** The restaurants of city cd that pass p (none for a code that names no city). */
    private static List<Res> inCity(LocalServer.Request r, Predicate<Res> p) {
        String cd = r.get("cd", "");
        return all(x -> (cd.isEmpty() || x.city.equals(cd)) && p.test(x));
    }

    private static byte[] list(LocalServer.Request r, List<Res> list, Comparator<Res> order) {
        list.sort(order);
        return page(r, list, null);
    }

    /** POCO members (vouch=1) or restaurants with coupons (dis=1) ahead of the others. */
    private static Comparator<Res> first(LocalServer.Request r, Comparator<Res> order) {
        Comparator<Res> c = order;
        if ("1".equals(r.get("dis", ""))) {
            c = Comparator.comparingInt((Res x) -> -x.i("discount")).thenComparing(c);
        }
        if ("1".equals(r.get("vouch", ""))) {
            c = Comparator.comparingInt((Res x) -> -x.i("vouch")).thenComparing(c);
        }
        return c;
    }

    private static Comparator<Res> byScore() {
        return Comparator.comparingInt((Res x) -> -x.i("score")).thenComparingInt(x -> x.i("id"));
    }

    private static <T> List<T> slice(LocalServer.Request r, List<T> list) {
        int s = Math.min(Math.max(num(r.get("s", ""), 0), 0), list.size());
        int l = num(r.get("l", ""), list.size());
        return list.subList(s, Math.min(list.size(), s + Math.max(l, 0)));
    }

    /** One page of a restaurant list, total first, with the distance of each row when known. */
    private static byte[] page(LocalServer.Request r, List<Res> list, Map<Res, Long> dist) {
        StringBuilder sb = new StringBuilder("<restaurants>").append(tag("total", String.valueOf(list.size())));
        for (Res x : slice(r, list)) {
            sb.append("<restaurant>");
            for (String k : new String[] {"id", "title", "address", "vouch", "average", "location", "area", "star", "dish",
                    "maindish", "tel", "intro", "discount", "recomment", "comment", "blog-cnt", "card", "card-info"}) {
                sb.append(tag(k, x.f(k)));
            }
            if (dist != null) {
                sb.append(tag("distance", String.valueOf(dist.get(x))));
            }
            for (String k : new String[] {"pepsi", "traffic", "park", "shop-hours", "seat"}) {
                sb.append(tag(k, x.f(k)));
            }
            sb.append("</restaurant>");
        }
        return xml(sb.append("</restaurants>"));
    }

    // ---- request and answer helpers

    /** A query value the app encodes in GBK. */
    private static String gbk(LocalServer.Request r, String name) {
        if (r.query == null) {
            return "";
        }
        for (String pair : r.query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    /** A picture of the data set on the image host the app asked. */
    private static String image(LocalServer.Request r, String path) {
        return "http://" + (r.host == null ? "img-m.foodguide.example" : r.host.replaceAll(":80$", "")) + path;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    static byte[] xml(CharSequence body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static String text(Element e, String name) {
        Node n = e.getElementsByTagName(name).item(0);
        return n == null ? "" : n.getTextContent();
    }

    // ---- the data set

    private static synchronized Data data() {
        if (data == null) {
            try {
                data = new Data();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element root(String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(LocalServer.data("finder/" + name))
                .getDocumentElement();
    }

    private static final class City {
        final String key;
        final List<Area> areas = new ArrayList<>();
        final List<Circle> circles = new ArrayList<>();

        City(String key) {
            this.key = key;
        }
    }

    private static final class Area {
        final String key;
        final String name;
        final List<Area> subs = new ArrayList<>();

        Area(Element e) {
            key = e.getAttribute("key");
            name = e.getAttribute("name");
        }
    }

    private static final class Circle {
        final String key;
        final String name;
        final int rank;
        final List<String> areas;

        Circle(Element e) {
            key = e.getAttribute("key");
            name = e.getAttribute("name");
            rank = Integer.parseInt(e.getAttribute("rank"));
            areas = Arrays.asList(e.getAttribute("areas").split(" "));
        }
    }

    private static final class Topic {
        final String id;
        final String city;
        final String dishid;
        final String image;
        final String title;
        final String text;
        final List<String> restaurants;

        Topic(Element e) {
            id = e.getAttribute("id");
            city = e.getAttribute("city");
            dishid = e.getAttribute("dishid");
            image = e.getAttribute("image");
            title = text(e, "title");
            text = text(e, "discription");
            restaurants = Arrays.asList(e.getAttribute("restaurants").split(" "));
        }

        /** Of this city, or with a restaurant in this city, area, sub-area or business circle. */
        boolean in(String key) {
            return city.equals(key) || restaurants.stream().anyMatch(id -> data.byId.get(id).in(key));
        }
    }

    /** One restaurant: its row of restaurants.tsv, with where it lies and its cuisine. */
    private static final class Res {
        final Map<String, String> fields = new LinkedHashMap<>();
        String city;
        String area;
        String sub;
        List<String> circles = new ArrayList<>();
        String dishid;
        List<String> styles;
        String picks;
        List<String> fans;
        List<Long> checkins = new ArrayList<>();
        double lat;
        double lng;

        String f(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            return num(f(name), 0);
        }

        /** In this city, area, sub-area or business circle. */
        boolean in(String key) {
            return key.equals(city) || key.equals(area) || key.equals(sub) || circles.contains(key);
        }

        /** Of this cuisine: its id, its group's id (3 digits), or its name. */
        boolean cuisine(String idOrName) {
            return dishid.equals(idOrName) || (idOrName.length() == 3 && dishid.startsWith(idOrName))
                    || f("dish").equals(idOrName) || data.dishes.getOrDefault(dishid.substring(0, 3), "").equals(idOrName);
        }
    }

    private static final class Data {
        final Map<String, City> cities = new LinkedHashMap<>();
        final Map<String, String> dishes = new LinkedHashMap<>();
        final List<Res> res = new ArrayList<>();
        final Map<String, Res> byId = new HashMap<>();
        final List<Topic> topics = new ArrayList<>();
        final List<Element> parties;
        final List<Element> ads;

        Data() throws Exception {
            Map<String, Object[]> where = new HashMap<>(); // sub-area -> {city, area, name, circles}
            for (Element ce : children(root("cities.xml"), "city")) {
                City c = new City(ce.getAttribute("key"));
                cities.put(c.key, c);
                for (Element ae : children(ce, "circle")) {
                    c.circles.add(new Circle(ae));
                }
                c.circles.sort(Comparator.comparingInt(x -> x.rank));
                for (Element ae : children(ce, "area")) {
                    Area a = new Area(ae);
                    c.areas.add(a);
                    for (Element se : children(ae, "area")) {
                        Area s = new Area(se);
                        a.subs.add(s);
                        List<String> in = c.circles.stream().filter(x -> x.areas.contains(s.key)).map(x -> x.key)
                                .collect(Collectors.toList());
                        where.put(s.key, new Object[] {c.key, a.key, s.name, in});
                    }
                }
            }
            for (Element e : children(root("dishes.xml"), "dish")) {
                dishes.put(e.getAttribute("id"), e.getAttribute("name"));
            }
            List<String> lines = Files.readAllLines(LocalServer.data("finder/restaurants.tsv").toPath(), StandardCharsets.UTF_8);
            String[] cols = lines.get(0).split("\t");
            for (String line : lines.subList(1, lines.size())) {
                String[] v = line.split("\t", -1);
                Res x = new Res();
                for (int i = 0; i < cols.length; i++) {
                    x.fields.put(cols[i], v[i]);
                }
                Object[] w = where.get(x.f("lid"));
                x.city = (String) w[0];
                x.area = (String) w[1];
                x.sub = x.f("lid");
                @SuppressWarnings("unchecked")
                List<String> in = (List<String>) w[3];
                x.circles = in;
                x.fields.put("area", (String) w[2]);
                x.dishid = x.f("dishid");
                x.fields.put("dish", dishes.get(x.dishid));
                x.styles = Arrays.asList(x.f("style").split(" "));
                x.picks = x.f("picks");
                x.fans = Arrays.asList(x.f("fans").split(" "));
                // check-ins are given in days before now: each an hour past that many days
                long now = System.currentTimeMillis() / 1000;
                for (String d : x.f("checkins").split(" ")) {
                    if (!d.isEmpty()) {
                        x.checkins.add(now - Long.parseLong(d) * 86400 - 3600);
                    }
                }
                String[] loc = x.f("location").split(",");
                x.lat = Double.parseDouble(loc[0]);
                x.lng = Double.parseDouble(loc[1]);
                res.add(x);
                byId.put(x.f("id"), x);
            }
            for (Element e : children(root("topics.xml"), "topic")) {
                topics.add(new Topic(e));
            }
            parties = children(root("parties.xml"), "party");
            ads = children(root("ads.xml"), "ad");
        }
    }
}
