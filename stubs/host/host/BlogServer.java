/*
 * Answers the blog, restaurant, tag and sign-in endpoints on the `LocalServer` from data that
 * `register` loads only once. What the app posts is kept in static maps and lists; later requests
 * and the public getters read from them.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the blog's servers and for the sign-in services it shares to, registered on the
 * LocalServer by HostApp; data under stubs/data/blog, and the finder's restaurants
 * (stubs/data/finder). What the app posts is kept in memory and answers the later requests.
 * - TinyBlog (POCO): the newest blogs of a city (keyed by the time of the last one shown), the
 *   blogs near a place and those of a #topic# (offset s), send (text, picture, restaurant,
 *   topic; a send_uuid is taken once), delete (by the author only), the users a user follows,
 *   the pictures (a GIF picture is also the blog's GIF); create_bind_account.php links a weibo
 *   account to a POCO id (a new one for 0),
 *   save_oauth_info.php keeps the tokens reported.
 * - Restaurant pickers: get_res_by_key.php and res_by_gps.php are the finder's search.php and
 *   res_by_gps.php (FinderServer) under the blog's paths; add.php keeps a suggestion for review.
 * - topic_list_utf8.xml: the hot tags, which are the finder's topic events (finder/topics.xml), those
 *   used by more blogs first.
 * - Sign-in services (Sina and Renren OAuth 2, QQ weibo OAuth 1.0a, QZone): each authorize page
 *   approves the signed-in account at once and redirects to the app's callback with a new token
 *   (or verifier); the token, friends and post calls check the app's key, token and signature,
 *   and keep each post.
 */
public final class BlogServer {
    private static final String TINY_BLOG = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";
    private static final String FOOD_SEARCH = "/mypoco/mtmpfile/MobileAPI/FoodSearch/";
    private static final String FINDER_SEARCH = "/mydata/mtmpfile/MobileAPI/FoodSearch/search.php";
    private static final String FINDER_NEARBY = "/MobileAPI/FoodSearch/res_by_gps.php";
    private static final String SHARE = "/mypoco/mtmpfile/MobileAPI/Share/";
    private static final String IMG_URL = "http://img-m.foodcamera.example" + TINY_BLOG + "img/";
    private static final String OK = "<result><code>0</code>";

    /** Where a restaurant of the finder's data set is: its city and "lat,lon". */
    static final class Restaurant {
        String city;
        double lat;
        double lon;

        double distance(double fromLat, double fromLon) {
            return FinderServer.metres(fromLat, fromLon, lat, lon);
        }
    }

    /** A blog on the server. */
    public static final class Blog {
        public long id;
        public String userId;
        public long time;
        public String content;
        public String topicId;
        /** The restaurant, or null. */
        public Restaurant res;
        /** The picture's file name under the picture path, or null. */
        public String picture;
    }

    /** A post one of the sign-in services received: the account, its text, a picture's size (0 for none). */
    public static final class Post {
        public final String account;
        public final String text;
        public final int pictureBytes;

        Post(String account, String text, int pictureBytes) {
            this.account = account;
            this.text = text;
            this.pictureBytes = pictureBytes;
        }
    }

    /** A provider's app (keys it accepts, secret) and the account that signs in on its page. */
    private static final class Provider {
        final List<String> keys = new ArrayList<>();
        String secret;
        String accountId;
        String accountName;
        final List<String[]> friends = new ArrayList<>();
        /** token -> token secret ("" for OAuth 2) */
        final Map<String, String> tokens = new ConcurrentHashMap<>();
        final List<Post> posts = new CopyOnWriteArrayList<>();
    }

    private static final Map<String, Restaurant> RESTAURANTS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOPICS = new LinkedHashMap<>();
    /** POCO id -> {name, icon, ids followed} */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    private static final List<Blog> BLOGS = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> SENT = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static final List<String[]> SUGGESTIONS = new CopyOnWriteArrayList<>();
    /** partner + " " + uid -> POCO id */
    private static final Map<String, String> LINKS = new ConcurrentHashMap<>();
    /** partner + " " + POCO id -> the reported token */
    private static final Map<String, String> OAUTH_INFO = new ConcurrentHashMap<>();
    private static final Map<String, Provider> PROVIDERS = new ConcurrentHashMap<>();
    /** QQ weibo request token -> {secret, callback, verifier once authorized} */
    private static final Map<String, String[]> REQUEST_TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(9000);
    private static boolean loaded;

    private BlogServer() {
    }

    public static synchronized void register() {
        if (!loaded) {
            loaded = true;
            load();
        }
        LocalServer.on(TINY_BLOG + "blog_new.php", BlogServer::newest);
        LocalServer.on(TINY_BLOG + "blog_nearby.php", BlogServer::nearby);
        LocalServer.on(TINY_BLOG + "blog_topic.php", BlogServer::topic);
        LocalServer.on(TINY_BLOG + "send_blog.php", BlogServer::send);
        LocalServer.on(TINY_BLOG + "blog_delete.php", BlogServer::delete);
        LocalServer.on("/mtmpfile/MobileAPI/TinyBlog/get_user_follow.php", BlogServer::follows);
        LocalServer.on(SHARE + "create_bind_account.php", BlogServer::bindAccount);
        LocalServer.on(SHARE + "save_oauth_info.php", BlogServer::saveOauthInfo);
        LocalServer.on(FOOD_SEARCH + "get_res_by_key.php", BlogServer::resByKey);
        LocalServer.on(FOOD_SEARCH + "res_by_gps.php", req -> forward(req, FINDER_NEARBY, "lat=" + req.get("lat", "")
                + "&long=" + req.get("long", "") + "&s=" + req.get("s", "0") + "&l=" + req.get("l", "10")));
        LocalServer.on("/mypoco/mtmpfile/API/food_camera/restaurant/add.php", BlogServer::resAdd);
        LocalServer.on("/mypoco/mtmpfile/API/food_camera/topic_list_utf8.xml", BlogServer::hotTags);
        for (String name : PICTURES.keySet()) {
            servePicture(name);
        }
        // Sina
        LocalServer.on("/oauth2/authorize", req -> authorize2(req, "sina", "uid"));
        LocalServer.on("/2/statuses/update.json", req -> sinaPost(req, false));
        LocalServer.on("/2/statuses/upload.json", req -> sinaPost(req, true));
        LocalServer.on("/2/friendships/friends.json", BlogServer::sinaFriends);
        // QQ weibo
        LocalServer.on("/cgi-bin/request_token", BlogServer::qqRequestToken);
        LocalServer.on("/cgi-bin/authorize", BlogServer::qqAuthorize);
        LocalServer.on("/cgi-bin/access_token", BlogServer::qqAccessToken);
        LocalServer.on("/api/t/add", BlogServer::qqPost);
        LocalServer.on("/api/t/add_pic", BlogServer::qqPost);
        LocalServer.on("/api/friends/idollist_s", BlogServer::qqFriends);
        // Renren
        LocalServer.on("/oauth/authorize", req -> authorize2(req, "renren", null));
        LocalServer.on("/restserver.do", BlogServer::renren);
        // QZone
        LocalServer.on("/oauth2.0/authorize", req -> authorize2(req, "qzone", null));
        LocalServer.on("/oauth2.0/me", BlogServer::qzoneMe);
        LocalServer.on("/shuoshuo/add_topic", req -> qzonePost(req, "con"));
        LocalServer.on("/photo/upload_pic", req -> qzonePost(req, "photodesc"));
    }

    /** The blogs on the server now, newest first. */
    public static List<Blog> blogs() {
        List<Blog> list = new ArrayList<>(BLOGS);
        list.sort(Comparator.comparingLong((Blog b) -> -b.time));
        return list;
    }

    /** The picture of a blog, or null. */
    public static byte[] picture(Blog blog) {
        return blog.picture == null ? null : PICTURES.get(blog.picture);
    }

    /** What a sign-in service (sina, qqweibo, renren, qzone) received as posts. */
    public static List<Post> posts(String provider) {
        return new ArrayList<>(PROVIDERS.get(provider).posts);
    }

    /** The restaurant suggestions posted: {name, area id, address}. */
    public static List<String[]> suggestions() {
        return new ArrayList<>(SUGGESTIONS);
    }

    // ------------------------------------------------------------------ data

    private static void load() {
        loadRestaurants();
        for (Element e : elements("finder/topics.xml", "topic")) {
            TOPICS.put(text(e, "title"), text(e, "discription"));
        }
        for (Element e : elements("blog/users.xml", "user")) {
            USERS.put(e.getAttribute("id"), new String[] { e.getAttribute("name"), IMG_URL + e.getAttribute("icon"),
                    e.getAttribute("follows") });
        }
        for (Element e : elements("blog/blogs.xml", "blog")) {
            Blog b = new Blog();
            b.id = Long.parseLong(e.getAttribute("id"));
            b.userId = e.getAttribute("user-id");
            b.time = Long.parseLong(e.getAttribute("time"));
            b.content = e.getTextContent();
            b.res = RESTAURANTS.get(e.getAttribute("res"));
            b.picture = e.hasAttribute("image") ? e.getAttribute("image") : null;
            BLOGS.add(b);
        }
        File[] pictures = LocalServer.data("blog/img").listFiles();
        for (File f : pictures == null ? new File[0] : pictures) {
            try {
                PICTURES.put(f.getName(), Files.readAllBytes(f.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Element e : elements("blog/accounts.xml", "app")) {
            Provider p = new Provider();
            Collections.addAll(p.keys, e.getAttribute("keys").split(" "));
            p.secret = e.getAttribute("secret");
            PROVIDERS.put(e.getAttribute("provider"), p);
        }
        for (Element e : elements("blog/accounts.xml", "account")) {
            Provider p = PROVIDERS.get(e.getAttribute("provider"));
            p.accountId = e.getAttribute("id");
            p.accountName = e.getAttribute("name");
            NodeList friends = e.getElementsByTagName("friend");
            for (int i = 0; i < friends.getLength(); i++) {
                Element f = (Element) friends.item(i);
                p.friends.add(new String[] { f.getAttribute("id"), f.getAttribute("name"), IMG_URL + f.getAttribute("head") });
            }
        }
    }

    /** The city and place of each restaurant of the finder's data set (cities.xml, restaurants.tsv). */
    private static void loadRestaurants() {
        File tsv = LocalServer.data("finder/restaurants.tsv");
        if (!tsv.exists()) {
            return;
        }
        Map<String, String> cityOf = new ConcurrentHashMap<>();
        for (Element city : elements("finder/cities.xml", "city")) {
            NodeList areas = city.getElementsByTagName("area");
            for (int i = 0; i < areas.getLength(); i++) {
                cityOf.put(((Element) areas.item(i)).getAttribute("key"), city.getAttribute("key"));
            }
        }
        try {
            List<String> rows = Files.readAllLines(tsv.toPath(), StandardCharsets.UTF_8);
            List<String> columns = java.util.Arrays.asList(rows.get(0).split("\t"));
            for (String row : rows.subList(1, rows.size())) {
                String[] v = row.split("\t", -1);
                String[] at = v[columns.indexOf("location")].split(",");
                Restaurant r = new Restaurant();
                r.city = cityOf.get(v[columns.indexOf("lid")]);
                r.lat = Double.parseDouble(at[0]);
                r.lon = Double.parseDouble(at[1]);
                RESTAURANTS.put(v[columns.indexOf("id")], r);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static List<Element> elements(String file, String tag) {
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(LocalServer.data(file)).getElementsByTagName(tag);
            List<Element> out = new ArrayList<>();
            for (int i = 0; i < list.getLength(); i++) {
                out.add((Element) list.item(i));
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/" + file, e);
        }
    }

    private static void servePicture(String name) {
        LocalServer.on(TINY_BLOG + "img/" + name, req -> PICTURES.get(name));
    }

    // ------------------------------------------------------------------ TinyBlog

    /** The newest blogs of city cd (those of no known city too), older than time when it is not 0. */
    private static byte[] newest(LocalServer.Request req) {
        String city = req.get("cd", "");
        long before = Long.parseLong(req.get("time", "0"));
        List<Blog> list = new ArrayList<>();
        for (Blog b : blogs()) {
            if ((before == 0 || b.time < before) && (b.res == null || city.isEmpty() || city.equals(b.res.city))) {
                list.add(b);
            }
        }
        return blogList(list.subList(0, Math.min(list.size(), count(req))));
    }

    /** The blogs at a restaurant, nearest to lat/long first. */
    private static byte[] nearby(LocalServer.Request req) {
        double lat = Double.parseDouble(req.get("lat", "x"));
        double lon = Double.parseDouble(req.get("long", "x"));
        List<Blog> list = new ArrayList<>();
        for (Blog b : blogs()) {
            if (b.res != null) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparingDouble(b -> b.res.distance(lat, lon)));
        return blogList(page(list, req));
    }

    /** The blogs whose text holds #key#, newest first. */
    private static byte[] topic(LocalServer.Request req) {
        String tag = "#" + req.get("key", "") + "#";
        List<Blog> list = new ArrayList<>();
        for (Blog b : blogs()) {
            if (b.content.contains(tag)) {
                list.add(b);
            }
        }
        return blogList(page(list, req));
    }

    /** The TinyBlog list of these blogs, as BlogParser and set.user.BlogListDataService read it. */
    static byte[] blogList(List<Blog> list) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result>\n");
        for (Blog b : list) {
            String[] user = user(b.userId);
            String picture = b.picture == null ? "" : IMG_URL + b.picture;
            String gif = picture.endsWith(".gif") ? picture : "";
            xml.append("<blog><blog-id>").append(b.id).append("</blog-id><user-id>").append(b.userId)
                    .append("</user-id><user-name>").append(esc(user[0])).append("</user-name><user-icon>")
                    .append(esc(user[1])).append("</user-icon><content>").append(esc(b.content))
                    .append("</content><add-time>").append(b.time).append("</add-time><image-url>").append(picture)
                    .append("</image-url><source-url>").append(picture).append("</source-url><gif-url>").append(gif).append("</gif-url></blog>\n");
        }
        return utf8(xml.append("</result>\n"));
    }

    private static String[] user(String pocoId) {
        String[] user = USERS.get(pocoId);
        return user != null ? user : new String[] { "POCO" + pocoId, "", "" };
    }

    /**
     * Whether pocoId is a POCO user: one of the data set or linked here, or one the user server
     * (get_user_info.php) knows, such as a user registered there.
     */
    private static boolean knownUser(LocalServer.Request req, String pocoId) throws IOException {
        if (USERS.containsKey(pocoId) || pocoId.isEmpty()) {
            return !pocoId.isEmpty();
        }
        byte[] info = forward(req, "/mypoco/mtmpfile/MobileAPI/User/get_user_info.php", "uid=" + URLEncoder.encode(pocoId, "UTF-8"));
        String xml = info == null ? "" : new String(info, StandardCharsets.UTF_8);
        Matcher name = Pattern.compile("<user-name>(.*?)</user-name>").matcher(xml);
        Matcher icon = Pattern.compile("<user-icon>(.*?)</user-icon>").matcher(xml);
        if (!xml.contains("<result>0000</result>") || !name.find()) {
            return false;
        }
        USERS.put(pocoId, new String[] { name.group(1), icon.find() ? icon.group(1) : "", "" });
        return true;
    }

    /** Keeps a blog of a known POCO user; the same send_uuid twice keeps it once. */
    private static byte[] send(LocalServer.Request req) throws IOException {
        Map<String, Object> form = form(req);
        String pocoId = text(form, "poco_id");
        String content = text(form, "content");
        String uuid = text(form, "send_uuid");
        if (!knownUser(req, pocoId) || content.trim().isEmpty() || uuid.isEmpty()) {
            return utf8("<result><code>1</code><message>参数错误</message></result>");
        }
        Long id = SENT.get(uuid);
        if (id == null) {
            Blog b = new Blog();
            b.id = IDS.incrementAndGet();
            b.userId = pocoId;
            b.time = Math.max(System.currentTimeMillis() / 1000, blogs().isEmpty() ? 0 : blogs().get(0).time + 1);
            b.content = content;
            b.topicId = text(form, "topic_id");
            b.res = RESTAURANTS.get(text(form, "res_id"));
            Object pic = form.get("pic");
            if (pic instanceof byte[] && ((byte[]) pic).length > 0) {
                b.picture = b.id + ".jpg";
                PICTURES.put(b.picture, (byte[]) pic);
                servePicture(b.picture);
            }
            BLOGS.add(b);
            SENT.put(uuid, b.id);
            id = b.id;
        }
        return utf8(OK + "<blog-id>" + id + "</blog-id></result>");
    }

    /** Deletes a blog when poco_id is its author. */
    private static byte[] delete(LocalServer.Request req) {
        String pocoId = req.get("poco_id", "");
        String blogId = req.get("blog_id", "");
        for (Blog b : BLOGS) {
            if (String.valueOf(b.id).equals(blogId) && b.userId.equals(pocoId)) {
                BLOGS.remove(b);
                return utf8(OK + "</result>");
            }
        }
        return utf8("<result><code>1</code><message>没有这条微博</message></result>");
    }

    /** The users uid follows, from s on: {"total":N,"list":[{"user_id","nickname","user_icon"}]}. */
    private static byte[] follows(LocalServer.Request req) {
        String[] user = USERS.get(req.get("uid", ""));
        if (user == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : user[2].split(" ")) {
            if (USERS.containsKey(id)) {
                ids.add(id);
            }
        }
        StringBuilder json = new StringBuilder("{\"total\":" + ids.size() + ",\"list\":[");
        for (String id : page(ids, req)) {
            String[] u = USERS.get(id);
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"user_id\":\"").append(id)
                    .append("\",\"nickname\":").append(quote(u[0])).append(",\"user_icon\":").append(quote(u[1])).append('}');
        }
        return utf8(json.append("]}"));
    }

    // ------------------------------------------------------------------ account links

    /**
     * Links partner's account uid (whose token the partner knows) to poco_id, or to a new POCO id
     * for 0; an account linked before keeps its id.
     */
    private static byte[] bindAccount(LocalServer.Request req) {
        String partner = req.get("partner", "");
        String uid = req.get("uid", "");
        Provider p = PROVIDERS.get("qq".equals(partner) ? "qqweibo" : partner);
        if (!"food_camera_android".equals(req.get("appname", "")) || p == null || !uid.equals(p.accountId)
                && !uid.equals(p.accountName) || !p.tokens.containsKey(req.get("access_token", ""))) {
            return utf8("<result><code>1</code><message>授权无效</message></result>");
        }
        String pocoId = LINKS.get(partner + " " + uid);
        if (pocoId == null) {
            pocoId = req.get("poco_id", "0");
            if (!USERS.containsKey(pocoId)) {
                pocoId = String.valueOf(IDS.incrementAndGet());
                USERS.put(pocoId, new String[] { p.accountName, "", "" });
            }
            LINKS.put(partner + " " + uid, pocoId);
        }
        return utf8(OK + "<poco-id>" + pocoId + "</poco-id></result>");
    }

    /** Keeps the token a POCO user reports for a partner account. */
    private static byte[] saveOauthInfo(LocalServer.Request req) {
        String token = req.get("access_token", "");
        String pocoId = req.get("poco_id", "");
        if (!"food_camera_android".equals(req.get("appname", "")) || token.isEmpty() || !USERS.containsKey(pocoId)) {
            return utf8("<result><code>1</code></result>");
        }
        OAUTH_INFO.put(req.get("partner", "") + " " + pocoId, token);
        return utf8(OK + "</result>");
    }

    // ------------------------------------------------------------------ restaurants

    /** The finder's search for the restaurants of city cd whose name holds key, which it reads in GBK. */
    private static byte[] resByKey(LocalServer.Request req) throws IOException {
        return forward(req, FINDER_SEARCH, "cd=" + req.get("cd", "") + "&key=" + URLEncoder.encode(query(req, "key"), "GBK")
                + "&s=" + req.get("s", "0") + "&l=" + req.get("l", "10"));
    }

    /** The answer of another endpoint of the LocalServer, on the same host. */
    private static byte[] forward(LocalServer.Request req, String path, String query) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + req.host + path + "?" + query).openConnection(Proxy.NO_PROXY);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Keeps a suggestion for review; the body comes as typed (not URL-encoded). */
    private static byte[] resAdd(LocalServer.Request req) {
        String name = req.get("res_name", "").trim();
        String area = req.get("location_id", "").trim();
        if (name.isEmpty() || area.isEmpty()) {
            return utf8("提交失败：请填写餐厅名和商区");
        }
        SUGGESTIONS.add(new String[] { name, area, req.get("address", "").trim() });
        return utf8("餐厅“" + name + "”已提交，审核通过后显示");
    }

    // ------------------------------------------------------------------ tags

    private static byte[] hotTags(LocalServer.Request req) {
        Map<String, Integer> uses = new ConcurrentHashMap<>();
        for (String tag : TOPICS.keySet()) {
            int n = 0;
            for (Blog b : BLOGS) {
                n += b.content.contains("#" + tag + "#") ? 1 : 0;
            }
            uses.put(tag, n);
        }
        List<String> tags = new ArrayList<>(TOPICS.keySet());
        tags.sort(Comparator.comparingInt(t -> -uses.get(t)));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list>\n");
        for (String tag : tags) {
            xml.append("<item intro=\"").append(esc(TOPICS.get(tag))).append("\">").append(esc(tag)).append("</item>\n");
        }
        return utf8(xml.append("</list>\n"));
    }

    // ------------------------------------------------------------------ sign-in services

    /**
     * An OAuth 2 authorize page (implicit grant) as the signed-in account sees it: it approves and
     * redirects to redirect_uri with a new token in the fragment (and the account's id as uidName).
     */
    private static byte[] authorize2(LocalServer.Request req, String provider, String uidName) {
        Provider p = PROVIDERS.get(provider);
        String redirect = req.get("redirect_uri", "");
        if (redirect.isEmpty()) {
            return null;
        }
        if (!p.keys.contains(req.get("client_id", "")) || !"token".equals(req.get("response_type", ""))) {
            return req.redirect(redirect + "?error=invalid_client");
        }
        String token = newToken(p, "");
        // Every token gets the same `expires_in`, and tokens stored here never lapse whatever that
        // value says. The real services' tokens do expire.
        return req.redirect(redirect + "#access_token=" + token + "&expires_in=7776000"
                + (uidName == null ? "" : "&" + uidName + "=" + p.accountId));
    }

    private static String newToken(Provider p, String secret) {
        String token = UUID.randomUUID().toString().replace("-", "");
        p.tokens.put(token, secret);
        return token;
    }

    private static byte[] sinaPost(LocalServer.Request req, boolean withPicture) {
        Provider p = PROVIDERS.get("sina");
        Map<String, Object> form = form(req);
        String status = text(form, "status");
        Object pic = form.get("pic");
        if (!p.tokens.containsKey(text(form, "access_token")) || status.isEmpty() || withPicture != pic instanceof byte[]) {
            return null;
        }
        p.posts.add(new Post(p.accountId, status, withPicture ? ((byte[]) pic).length : 0));
        // The answer holds only id, text and the user's id. Sina's `statuses/update.json` and
        // `statuses/upload.json` return a full status object.
        return utf8("{\"id\":" + IDS.incrementAndGet() + ",\"text\":" + quote(status) + ",\"user\":{\"id\":" + p.accountId + "}}");
    }

    private static byte[] sinaFriends(LocalServer.Request req) {
        Provider p = PROVIDERS.get("sina");
        if (!p.tokens.containsKey(req.get("access_token", "")) || !p.accountId.equals(req.get("uid", ""))) {
            return null;
        }
        // The whole friend list is returned in one answer with `next_cursor` 0, and the `count`
        // and `cursor` parameters are ignored. Sina's `friendships/friends.json` returns the list
        // in pages.
        StringBuilder json = new StringBuilder("{\"users\":[");
        for (String[] f : p.friends) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(f[0])
                    .append(",\"screen_name\":").append(quote(f[1])).append(",\"profile_image_url\":").append(quote(f[2])).append('}');
        }
        return utf8(json.append("],\"next_cursor\":0,\"total_number\":").append(p.friends.size()).append('}'));
    }

    private static byte[] qqRequestToken(LocalServer.Request req) {
        Provider p = PROVIDERS.get("qqweibo");
        if (!signed(req, p, "") || req.get("oauth_callback", "").isEmpty()) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        REQUEST_TOKENS.put(token, new String[] { secret, req.get("oauth_callback", ""), null });
        return utf8("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** The page of a request token: it approves and sends the person back to the app's callback with a verifier. */
    private static byte[] qqAuthorize(LocalServer.Request req) {
        String token = req.get("oauth_token", "");
        String[] request = REQUEST_TOKENS.get(token);
        if (request == null) {
            return null;
        }
        request[2] = String.valueOf(100000 + (int) (Math.random() * 900000));
        String callback = request[1];
        return req.redirect(callback + (callback.contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
    }

    private static byte[] qqAccessToken(LocalServer.Request req) {
        Provider p = PROVIDERS.get("qqweibo");
        String[] request = REQUEST_TOKENS.get(req.get("oauth_token", ""));
        if (request == null || request[2] == null || !request[2].equals(req.get("oauth_verifier", ""))
                || !signed(req, p, request[0])) {
            return null;
        }
        REQUEST_TOKENS.remove(req.get("oauth_token", ""));
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = newToken(p, secret);
        return utf8("oauth_token=" + token + "&oauth_token_secret=" + secret + "&name=" + p.accountId);
    }

    private static byte[] qqPost(LocalServer.Request req) {
        Provider p = PROVIDERS.get("qqweibo");
        String secret = p.tokens.get(req.get("oauth_token", ""));
        String content = req.get("content", "");
        if (secret == null || !signed(req, p, secret) || content.isEmpty()) {
            return utf8("{\"ret\":3,\"msg\":\"check sign error\"}");
        }
        Object pic = form(req).get("pic");
        p.posts.add(new Post(p.accountId, content, pic instanceof byte[] ? ((byte[]) pic).length : 0));
        return utf8("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + IDS.incrementAndGet() + "\"}}");
    }

    /** The followed accounts from startindex, reqnum a page; hasnext is 0 while more follow. */
    private static byte[] qqFriends(LocalServer.Request req) {
        Provider p = PROVIDERS.get("qqweibo");
        String secret = p.tokens.get(req.get("oauth_token", ""));
        if (secret == null || !signed(req, p, secret)) {
            return utf8("{\"ret\":3,\"msg\":\"check sign error\"}");
        }
        int start = Integer.parseInt(req.get("startindex", "0"));
        int count = Integer.parseInt(req.get("reqnum", "30"));
        List<String[]> friends = p.friends.subList(Math.min(start, p.friends.size()), Math.min(start + count, p.friends.size()));
        if (friends.isEmpty()) {
            return utf8("{\"ret\":0,\"msg\":\"ok\",\"data\":null}");
        }
        StringBuilder json = new StringBuilder("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"hasnext\":")
                .append(start + count < p.friends.size() ? 0 : 1).append(",\"info\":[");
        for (String[] f : friends) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"name\":").append(quote(f[0]))
                    .append(",\"nick\":").append(quote(f[1])).append(",\"head\":").append(quote(f[2])).append('}');
        }
        return utf8(json.append("]}}"));
    }

    /** Renren's REST calls, signed with sig = MD5 of the sorted name=value pairs and the app secret. */
    private static byte[] renren(LocalServer.Request req) {
        Provider p = PROVIDERS.get("renren");
        Map<String, Object> form = form(req);
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            if (e.getValue() instanceof String && !"sig".equals(e.getKey())) {
                sorted.put(e.getKey(), (String) e.getValue());
            }
        }
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            base.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!p.tokens.containsKey(text(form, "access_token")) || !md5(base + p.secret).equals(text(form, "sig"))) {
            return utf8("{\"error_code\":104,\"error_msg\":\"Incorrect signature\"}");
        }
        switch (text(form, "method")) {
        case "friends.getFriends": {
            StringBuilder json = new StringBuilder("[");
            for (String[] f : p.friends) {
                json.append(json.length() == 1 ? "" : ",").append("{\"id\":").append(f[0]).append(",\"name\":")
                        .append(quote(f[1])).append(",\"headurl\":").append(quote(f[2])).append('}');
            }
            return utf8(json.append(']'));
        }
        case "status.set":
            p.posts.add(new Post(p.accountId, text(form, "status"), 0));
            return utf8("{\"result\":1}");
        case "photos.upload": {
            Object pic = form.get("upload");
            if (!(pic instanceof byte[])) {
                return utf8("{\"error_code\":300,\"error_msg\":\"no photo\"}");
            }
            p.posts.add(new Post(p.accountId, text(form, "caption"), ((byte[]) pic).length));
            return utf8("{\"pid\":" + IDS.incrementAndGet() + "}");
        }
        default:
            return utf8("{\"error_code\":3,\"error_msg\":\"unknown method\"}");
        }
    }

    private static byte[] qzoneMe(LocalServer.Request req) {
        Provider p = PROVIDERS.get("qzone");
        if (!p.tokens.containsKey(req.get("access_token", ""))) {
            return utf8("callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );");
        }
        return utf8("callback( {\"client_id\":\"" + p.keys.get(0) + "\",\"openid\":\"" + p.accountId + "\"} );");
    }

    private static byte[] qzonePost(LocalServer.Request req, String textName) {
        Provider p = PROVIDERS.get("qzone");
        Map<String, Object> form = form(req);
        if (!p.tokens.containsKey(text(form, "access_token")) || !p.accountId.equals(text(form, "openid"))
                || !p.keys.contains(text(form, "oauth_consumer_key"))) {
            return utf8("{\"ret\":100016,\"msg\":\"access token check failed\"}");
        }
        Object pic = form.get("picture");
        p.posts.add(new Post(p.accountId, text(form, textName), pic instanceof byte[] ? ((byte[]) pic).length : 0));
        return utf8("{\"ret\":0,\"msg\":\"\"}");
    }

    /** Whether an OAuth 1.0a request carries the HMAC-SHA1 signature of the app's secret and tokenSecret. */
    private static boolean signed(LocalServer.Request req, Provider p, String tokenSecret) {
        try {
            TreeMap<String, String> params = new TreeMap<>(req.params);
            String signature = params.remove("oauth_signature");
            if (signature == null || !p.keys.contains(params.get("oauth_consumer_key"))) {
                return false;
            }
            StringBuilder normalized = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                normalized.append(normalized.length() == 0 ? "" : "&").append(oauthEncode(e.getKey())).append('=')
                        .append(oauthEncode(e.getValue()));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((oauthEncode(p.secret) + "&" + oauthEncode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The endpoint is not told the request's method and scheme, so the signature may be of
            // either.
            for (String method : new String[] { "GET", "POST" }) {
                for (String scheme : new String[] { "http://", "https://" }) {
                    String base = method + "&" + oauthEncode(scheme + req.host + req.path) + "&" + oauthEncode(normalized.toString());
                    if (Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static String oauthEncode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    // ------------------------------------------------------------------ helpers

    /** The form fields of a request: query, URL-encoded body, or multipart parts (files as byte[]). */
    private static Map<String, Object> form(LocalServer.Request req) {
        Map<String, Object> form = new LinkedHashMap<>(req.params);
        byte[] body = req.body;
        if (body.length < 4 || body[0] != '-' || body[1] != '-') {
            return form;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int at = 0;
        while ((at = text.indexOf(boundary, at)) >= 0) {
            int head = at + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, head);
            if (next < 0) {
                break;
            }
            int split = text.indexOf("\r\n\r\n", head);
            String headers = text.substring(head, split);
            String name = attribute(headers, "name");
            byte[] value = java.util.Arrays.copyOfRange(body, split + 4, next);
            if (name != null) {
                form.put(name, attribute(headers, "filename") != null ? value : new String(value, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return form;
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
    }

    /**
     * A query parameter the app put in the URL as typed: its UTF-8 bytes reach the server one char
     * each (ISO-8859-1), and are read back as UTF-8 here.
     */
    private static String query(LocalServer.Request req, String name) {
        String value = req.get(name, "");
        if (value.chars().anyMatch(c -> c > 0xFF)) {
            return value;
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(value.getBytes(StandardCharsets.ISO_8859_1)))
                    .toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return value;
        }
    }

    private static String text(Map<String, Object> form, String name) {
        Object v = form.get(name);
        return v instanceof String ? (String) v : "";
    }

    /** The part of the list that s (offset) and l (count, 10 when left out) ask for. */
    private static <T> List<T> page(List<T> all, LocalServer.Request req) {
        int s = Math.max(0, Integer.parseInt(req.get("s", "0")));
        return all.subList(Math.min(s, all.size()), Math.min(s + count(req), all.size()));
    }

    private static int count(LocalServer.Request req) {
        return Math.max(0, Integer.parseInt(req.get("l", "10")));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] utf8(CharSequence s) {
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }
}
