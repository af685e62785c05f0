package host;

import static host.FinderServer.dbl;
import static host.FinderServer.num;
import static host.FinderServer.tag;
import static host.FinderServer.xml;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the servers of the restaurant detail, the dish-photo gallery, discover and the topic
 * events: res_info.php, getDiscount.php, weibo_res_blog.php, get_res_blog.php,
 * res_prod_city_newest.php, res_prod_nearby.php, get_blog_info.php, discover_list_ss.php,
 * get_res_fresh_topic_content.php and topic_list.php. Answers are computed from the finder's data
 * set (stubs/data/finder, through FinderServer: the restaurants with their cuisine and sub-area by
 * name, where they lie, the topics with the areas of their restaurants), the blog server's blogs
 * (BlogServer: a topic event's joins are the blogs sent to it or carrying its #title#, its
 * followers their authors) and this part's (stubs/data/detail: blogs.tsv, the food blogs of the
 * restaurants with their pictures, and discounts.tsv, the coupon of each restaurant flagged with
 * one, keyed by restaurant id), filtered and paged with s (offset) and l (count), in the XML the
 * app's parsers read. Pictures are paths on the image host, served from stubs/data/files.
 */
final class DetailServer {
    private static final String IMG = "http://img.snapdish.example";

    private static List<Map<String, String>> blogs;
    private static List<Map<String, String>> discounts;
    private static List<Element> topics;

    private DetailServer() {
    }

    static void register() {
        LocalServer.on("/myspace/mtmpfile/MobileAPI/FoodSearch/res_info.php", DetailServer::resInfo);
        LocalServer.on("/myfood/mtmpfile/MobileAPI/FoodSearch/getDiscount.php", DetailServer::discount);
        LocalServer.on("/myspace/mtmpfile/MobileAPI/TinyBlog/weibo_res_blog.php", DetailServer::resBlogs);
        LocalServer.on("/myspace/mtmpfile/MobileAPI/FoodSearch/get_res_blog.php", DetailServer::resPhotos);
        LocalServer.on("/mtmpfile/MobileAPI/FoodSearch/res_prod_city_newest.php", DetailServer::newest);
        LocalServer.on("/mtmpfile/MobileAPI/FoodSearch/res_prod_nearby.php", DetailServer::nearby);
        LocalServer.on("/MobileAPI/Blog/get_blog_info.php", DetailServer::blogInfo);
        LocalServer.on("/mtmpfile/MobileAPI/FoodSearch/discover_list_ss.php", DetailServer::discoverList);
        LocalServer.on("/mypoco/mtmpfile/MobileAPI/FoodSearch/get_res_fresh_topic_content.php", DetailServer::topicContent);
        LocalServer.on("/mydata/mtmpfile/MobileAPI/TinyBlog/topic_list.php", DetailServer::topicList);
    }

    // ---- endpoints

    /** One restaurant's details. */
    private static byte[] resInfo(LocalServer.Request r) {
        Map<String, String> x = byId(r.get("resid", ""));
        if (x == null) {
            return xml(new StringBuilder("<result></result>"));
        }
        return xml(new StringBuilder("<result>").append(restaurant(x)).append("</result>"));
    }

    /** The coupon of a restaurant flagged with one (discount 1); none for another. */
    private static byte[] discount(LocalServer.Request r) {
        String id = r.get("resid", "");
        Map<String, String> x = byId(id);
        StringBuilder sb = new StringBuilder("<result>");
        if (x != null && "1".equals(x.get("discount"))) {
            data().discounts.stream().filter(d -> d.get("res-id").equals(id)).findFirst().ifPresent(d -> {
                sb.append("<discount>");
                for (Map.Entry<String, String> e : d.entrySet()) {
                    sb.append(tag(e.getKey(), e.getKey().equals("photo") ? IMG + e.getValue() : e.getValue()));
                }
                sb.append(tag("res-title", x.get("title"))).append("</discount>");
            });
        }
        return xml(sb.append("</result>"));
    }

    /** The food blogs of a restaurant, newest first. */
    private static byte[] resBlogs(LocalServer.Request r) {
        String id = r.get("resid", "");
        StringBuilder sb = new StringBuilder("<result>");
        for (Map<String, String> b : page(r, blogsWhere(b -> b.get("resid").equals(id)))) {
            sb.append("<blog>").append(tag("user-id", b.get("user-id"))).append(tag("user-name", b.get("user-name")))
                    .append(tag("user-icon", IMG + "/detail/user.png")).append(tag("content", b.get("content")))
                    .append(tag("add-time", b.get("add-time"))).append(tag("image-url", IMG + images(b).get(0)))
                    .append(tag("gif-url", "")).append("</blog>");
        }
        return xml(sb.append("</result>"));
    }

    /** The photo wall of a restaurant: its blogs' first pictures, newest first. */
    private static byte[] resPhotos(LocalServer.Request r) {
        String id = r.get("resid", "");
        List<Map<String, String>> all = blogsWhere(b -> b.get("resid").equals(id));
        StringBuilder sb = new StringBuilder("<list>").append(tag("result", "0")).append(tag("total", "" + all.size()));
        for (Map<String, String> b : page(r, all)) {
            sb.append("<blog>").append(tag("userid", b.get("user-id"))).append(tag("name", b.get("user-name")))
                    .append(tag("level", b.get("level"))).append(tag("blogid", b.get("id")))
                    .append(tag("title", b.get("title"))).append(tag("image", IMG + images(b).get(0))).append("</blog>");
        }
        return xml(sb.append("</list>"));
    }

    /** The newest dish photos of a city (lid), newest first. */
    private static byte[] newest(LocalServer.Request r) {
        String city = r.get("lid", "");
        return gallery(r, blogsWhere(b -> FinderServer.in(b.get("resid"), city)));
    }

    /** The dish photos of the restaurants nearest to lat,long, nearest first. */
    private static byte[] nearby(LocalServer.Request r) {
        double lat = dbl(r.get("lat", "0"));
        double lng = dbl(r.get("long", "0"));
        List<Map<String, String>> list = blogsWhere(b -> true);
        list.sort((a, b) -> Double.compare(metres(lat, lng, a), metres(lat, lng, b)));
        return gallery(r, list);
    }

    /** One blog post (bid) of user aid with its pictures. */
    private static byte[] blogInfo(LocalServer.Request r) {
        StringBuilder sb = new StringBuilder("<list>").append(tag("result", "0"));
        blogsWhere(b -> b.get("id").equals(r.get("bid", "")) && b.get("user-id").equals(r.get("aid", "")))
                .forEach(b -> {
                    sb.append("<blog>").append(tag("id", b.get("id"))).append(tag("title", b.get("title")))
                            .append(tag("content", b.get("content"))).append(tag("user-id", b.get("user-id")))
                            .append(tag("user-name", b.get("user-name")));
                    for (String img : images(b)) {
                        sb.append("<item>").append(tag("title", b.get("title"))).append(tag("image-url", IMG + img))
                                .append("</item>");
                    }
                    sb.append("</blog>");
                });
        return xml(sb.append("</list>"));
    }

    /**
     * The food topics of a city or area (cd: a topic of the city, or with a restaurant in the area),
     * of one cuisine unless dish is nodish or null.
     */
    private static byte[] discoverList(LocalServer.Request r) {
        String cd = r.get("cd", "");
        String dish = r.get("dish", "nodish");
        boolean any = dish.equals("nodish") || dish.equals("null") || dish.isEmpty();
        List<Element> list = data().topics.stream()
                .filter(t -> FinderServer.topicIn(t.getAttribute("id"), cd) && (any || t.getAttribute("dishid").equals(dish)))
                .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<list>").append(tag("result", "0")).append(tag("total", "" + list.size()));
        for (Element t : page(r, list)) {
            sb.append("<topic>").append(tag("id", t.getAttribute("id"))).append(tag("title", text(t, "title")))
                    .append(tag("top-image", IMG + t.getAttribute("image"))).append(tag("discription", text(t, "discription")))
                    .append(tag("return-url", "http://food.garmevio.cn/topic.php?id=" + t.getAttribute("id")))
                    .append("</topic>");
        }
        return xml(sb.append("</list>"));
    }

    /** A food topic's article: its description, then one row a related restaurant with a picture. */
    private static byte[] topicContent(LocalServer.Request r) {
        Element t = topic(r.get("tid", ""));
        StringBuilder sb = new StringBuilder("<list>").append(tag("result", "0"));
        if (t != null) {
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[] {text(t, "discription"), IMG + t.getAttribute("image")});
            for (String id : t.getAttribute("restaurants").split(" ")) {
                Map<String, String> x = byId(id);
                if (x != null) {
                    rows.add(new String[] {x.get("title") + "：" + x.get("maindish") + "，" + x.get("address"),
                            IMG + images(firstBlog(id)).get(0)});
                }
            }
            sb.append(tag("topicid", t.getAttribute("id"))).append(tag("title", text(t, "title")))
                    .append(tag("total", "" + rows.size()));
            for (String[] row : page(r, rows)) {
                sb.append("<item>").append(tag("content", row[0])).append(tag("image", row[1])).append("</item>");
            }
        }
        return xml(sb.append("</list>"));
    }

    /**
     * Topic events: the topics of every city, each with its first related restaurant, running for 30
     * more days; joined: the blogs sent to it (topic id) or carrying its #title#, followers: their
     * authors.
     */
    private static byte[] topicList(LocalServer.Request r) {
        StringBuilder sb = new StringBuilder("<result>");
        for (Element t : page(r, data().topics)) {
            Map<String, String> x = byId(t.getAttribute("restaurants").split(" ")[0]);
            List<BlogServer.Blog> joins = BlogServer.blogs().stream().filter(b -> t.getAttribute("id").equals(b.topicId)
                    || b.content.contains("#" + text(t, "title") + "#")).collect(Collectors.toList());
            sb.append("<topic>").append(tag("id", t.getAttribute("id"))).append(tag("title", text(t, "title")))
                    .append(tag("content", text(t, "discription"))).append(tag("end-time", java.time.LocalDate.now().plusDays(30).toString()))
                    .append(tag("join", "" + joins.size()))
                    .append(tag("click", "" + joins.stream().map(b -> b.userId).distinct().count()))
                    .append(tag("image", IMG + t.getAttribute("image"))).append(tag("keyword", text(t, "title")))
                    .append(tag("res-id", x == null ? "" : x.get("id")))
                    .append(tag("res-title", x == null ? "" : x.get("title"))).append("</topic>");
        }
        return xml(sb.append("</result>"));
    }

    // ---- helpers

    private static byte[] gallery(LocalServer.Request r, List<Map<String, String>> all) {
        StringBuilder sb = new StringBuilder("<list>").append(tag("result", "0")).append(tag("total", "" + all.size()));
        for (Map<String, String> b : page(r, all)) {
            sb.append("<item>").append(tag("user-id", b.get("user-id"))).append(tag("id", b.get("id")))
                    .append(tag("title", b.get("title"))).append(tag("image", IMG + images(b).get(0)))
                    .append(tag("source-url", IMG + images(b).get(0)))
                    .append(restaurant(byId(b.get("resid")))).append("</item>");
        }
        return xml(sb.append("</list>"));
    }

    private static StringBuilder restaurant(Map<String, String> x) {
        StringBuilder sb = new StringBuilder("<restaurant>");
        for (String k : new String[] {"id", "title", "card", "card-info", "tel", "address", "vouch", "average", "star",
                "dish", "opening", "traffic", "park", "maindish", "intro", "seat", "location", "area", "recomment",
                "discount", "comment", "blog-cnt", "pepsi"}) {
            sb.append(tag(k, x.get(k.equals("opening") ? "shop-hours" : k)));
        }
        return sb.append("</restaurant>");
    }

    private static List<Map<String, String>> blogsWhere(Predicate<Map<String, String>> p) {
        List<Map<String, String>> list = data().blogs.stream().filter(p).collect(Collectors.toList());
        list.sort((a, b) -> Long.compare(Long.parseLong(b.get("add-time")), Long.parseLong(a.get("add-time"))));
        return list;
    }

    private static Map<String, String> firstBlog(String resid) {
        List<Map<String, String>> list = blogsWhere(b -> b.get("resid").equals(resid));
        return list.isEmpty() ? Map.of("images", "/detail/dish-a.png") : list.get(0);
    }

    private static List<String> images(Map<String, String> b) {
        return Arrays.asList(b.get("images").split(" "));
    }

    private static <T> List<T> page(LocalServer.Request r, List<T> list) {
        int s = Math.max(0, num(r.get("s", "0"), 0));
        int l = num(r.get("l", ""), list.size());
        return list.subList(Math.min(s, list.size()), Math.min(list.size(), s + Math.max(0, l)));
    }

    /** A restaurant of the finder's data set, its cuisine and sub-area by name. */
    private static Map<String, String> byId(String id) {
        return FinderServer.fields(id);
    }

    private static Element topic(String id) {
        return data().topics.stream().filter(t -> t.getAttribute("id").equals(id)).findFirst().orElse(null);
    }

    private static double metres(double lat, double lng, Map<String, String> blog) {
        String[] ll = byId(blog.get("resid")).get("location").split(",");
        double dLat = Math.toRadians(dbl(ll[0]) - lat);
        double dLng = Math.toRadians(dbl(ll[1]) - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private static String text(Element e, String name) {
        NodeList n = e.getElementsByTagName(name);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    // ---- data set

    private static synchronized Data data() {
        if (blogs == null) {
            try {
                blogs = tsv("detail/blogs.tsv");
                discounts = tsv("detail/discounts.tsv");
                Element ts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(LocalServer.data("finder/topics.xml")).getDocumentElement();
                topics = new ArrayList<>();
                NodeList tn = ts.getElementsByTagName("topic");
                for (int i = 0; i < tn.getLength(); i++) {
                    topics.add((Element) tn.item(i));
                }
            } catch (Exception e) {
                blogs = null;
                throw new IllegalStateException(e);
            }
        }
        return new Data();
    }

    /** Rows of a tab-separated file with a header line, each a map from column name to value. */
    private static List<Map<String, String>> tsv(String name) throws Exception {
        List<String> lines = Files.readAllLines(LocalServer.data(name).toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < f.length ? f[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** A view of the loaded data set. */
    private static final class Data {
        final List<Map<String, String>> blogs = DetailServer.blogs;
        final List<Map<String, String>> discounts = DetailServer.discounts;
        final List<Element> topics = DetailServer.topics;
    }
}
