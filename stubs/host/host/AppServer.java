package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the app-wide server endpoints (those that belong to no one screen), registered on
 * the LocalServer by HostApp.
 * - Statistics upload (Tongji.post): POST app_code, events (lines "event_id=…&event_time=<s>");
 *   the events are kept in memory per app code and the answer is OK, or ERROR when a line is not
 *   an event (then nothing is kept).
 */
public final class AppServer {
    public static final String TONGJI_PATH = "/mypoco/mtmpfile/MobileAPI/Other/tongji.php";

    private static final Pattern EVENT = Pattern.compile("event_id=[^&\\s]+&event_time=\\d+");
    private static final Map<String, List<String>> EVENTS = new ConcurrentHashMap<>();

    private AppServer() {
    }

    public static void register() {
        LocalServer.on(TONGJI_PATH, AppServer::tongji);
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
