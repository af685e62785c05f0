package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the puzzle background server (files.camera-app.example/puzzlesbg/), registered on
 * the LocalServer by HostApp. Its data set is stubs/data/puzzlesbg: backgrounds.csv (id, type,
 * order, name, thumb, pic) and the pictures beside it.
 * - backgrounds.xml (BackgroundUpdate's list, any ?random=): one
 *   {@code <bg id type order><name/><thumb/><pic/></bg>} per background whose thumb and picture
 *   the server holds, in the order of the list.
 * - every other file of the folder, by its name (the thumbs and pictures the list names).
 */
public final class BackgroundServer {
    public static final String DIR = "/puzzlesbg/";

    private BackgroundServer() {
    }

    public static void register() {
        LocalServer.on(DIR + "backgrounds.xml", request -> list());
        File[] files = LocalServer.data("puzzlesbg").listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().endsWith(".csv")) {
                    LocalServer.on(DIR + f.getName(), request -> Files.readAllBytes(f.toPath()));
                }
            }
        }
    }

    private static byte[] list() throws IOException {
        File dir = LocalServer.data("puzzlesbg");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<backgrounds>\n");
        for (String line : Files.readAllLines(new File(dir, "backgrounds.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (line.startsWith("#") || f.length != 6 || !new File(dir, f[4]).isFile() || !new File(dir, f[5]).isFile()) {
                continue;
            }
            xml.append("<bg id=\"").append(f[0]).append("\" type=\"").append(f[1]).append("\" order=\"").append(f[2])
                    .append("\"><name>").append(escape(f[3])).append("</name><thumb>").append(escape(f[4]))
                    .append("</thumb><pic>").append(escape(f[5])).append("</pic></bg>\n");
        }
        return xml.append("</backgrounds>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
