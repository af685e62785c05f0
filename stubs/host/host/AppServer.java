package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app-wide server endpoints (those that belong to no one screen), registered on
 * the LocalServer by HostApp.
 * - Statistics upload (Tongji.post): POST app_code, events (lines "event_id=…&event_time=<s>");
 *   the events are kept in memory per app code and the answer is OK, or ERROR when a line is not
 *   an event (then nothing is kept).
 * - Update check (FirstActivity): answers update 1 with the newest version, its detail and link
 *   when the version it holds (stubs/data/app/update.properties, or {@link #latestVersion}) is
 *   newer than the app's vid, else update 0.
 * - Front-page banners (FrontPageBanner): the banners of stubs/data/app/banners.xml whose min_ver
 *   the app's version v reaches, each with its ping URLs; the pings are counted per banner and act.
 */
public final class AppServer {
    public static final String TONGJI_PATH = "/mypoco/mtmpfile/MobileAPI/Other/tongji.php";
    private static final String PING = "http://www1.banner-service.example/topic/interface/tj.php";

    /** The newest release's version; null means the one in update.properties. */
    public static volatile String latestVersion;
    private static final Map<String, Integer> PINGS = new ConcurrentHashMap<>();

    private static final Pattern EVENT = Pattern.compile("event_id=[^&\\s]+&event_time=\\d+");
    private static final Map<String, List<String>> EVENTS = new ConcurrentHashMap<>();

    private AppServer() {
    }

    public static void register() {
        LocalServer.on(TONGJI_PATH, AppServer::tongji);
        LocalServer.on("/mtmpfile/MobileAPI/Other/update_check.php", AppServer::updateCheck);
        LocalServer.on("/topic/interface/foodcamera_topic_list_android.php", AppServer::banners);
        LocalServer.on("/topic/interface/tj.php", r -> {
            PINGS.merge(r.get("id", "") + "/" + r.get("act", ""), 1, Integer::sum);
            return new byte[0];
        });
    }

    /** How often the app pinged a banner's act (enter, alive, ...). */
    public static int pings(String id, String act) {
        return PINGS.getOrDefault(id + "/" + act, 0);
    }

    private static byte[] updateCheck(LocalServer.Request request) throws IOException {
        Properties release = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(LocalServer.data("app/update.properties")), StandardCharsets.UTF_8)) {
            release.load(in);
        }
        String newest = latestVersion != null ? latestVersion : release.getProperty("version");
        boolean update = compare(newest, request.get("vid", "")) > 0;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><update>" + (update ? 1 : 0) + "</update>"
                + (update ? "<version>" + newest + "</version><detail>" + release.getProperty("detail")
                        + "</detail><app_url>" + release.getProperty("app_url") + "</app_url>" : "")
                + "</result>";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] banners(LocalServer.Request request) throws IOException {
        String v = request.get("v", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><top_info>"
                + "<ad_common><ad_common_url>" + PING + "?id=all&amp;act=alive</ad_common_url></ad_common></top_info>");
        String all = new String(Files.readAllBytes(LocalServer.data("app/banners.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<opus id=\"(\\d+)\" min_ver=\"([^\"]*)\">(.*?)</opus>", Pattern.DOTALL).matcher(all);
        while (m.find()) {
            if (compare(v, m.group(2)) >= 0) {
                xml.append("<opus>").append(m.group(3)).append("<android_ad_enter>").append(PING).append("?id=")
                        .append(m.group(1)).append("&amp;act=enter</android_ad_enter></opus>");
            }
        }
        return xml.append("</root>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Integer.compare(Integer.parseInt(p), Integer.parseInt(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The events uploaded so far for an app code. */
    public static List<String> events(String appCode) {
        List<String> list = EVENTS.get(appCode);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private static byte[] tongji(LocalServer.Request request) {
        List<String> lines = new ArrayList<>();
        for (String line : request.get("events", "").split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (!EVENT.matcher(line).matches()) {
                return "ERROR".getBytes(StandardCharsets.UTF_8);
            }
            lines.add(line);
        }
        EVENTS.computeIfAbsent(request.get("app_code", ""), k -> Collections.synchronizedList(new ArrayList<>())).addAll(lines);
        return "OK".getBytes(StandardCharsets.UTF_8);
    }
}
