/*
 * Serves a frame catalog through LocalServer, read from catalog.xml under the frames data folder.
 * register parses the catalog once to map each thumb, defimg and pic file it names to a handler
 * that reads that file on every request. The two list paths re-parse the catalog on every request.
 * The full list leaves out type 3 frames. The tiny list adds the size, pictures and text areas
 * only for type 1 frames, where the size is the sum of the named files' lengths.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the frame server (frames.example/android/), registered on the LocalServer by
 * HostApp. Its data set is stubs/data/frames: catalog.xml and the frames' pictures.
 * - frameupdate.xml: every downloadable frame (type 1 and 2) with its thumbnail, pictures, text
 *   areas and size, the sum of its files' lengths.
 * - frameupdatetiny.xml: every frame of the catalog for the sync at start: built-in ones (type 3)
 *   with their attributes alone, type 2 with name, colour and thumbnail, type 1 in full.
 * - each picture the catalog names, at /android/&lt;file&gt;.
 */
public final class FrameServer {
    public static final String BASE = "/android/";

    private FrameServer() {
    }

    public static void register() {
        LocalServer.on(BASE + "frameupdate.xml", r -> list(false));
        LocalServer.on(BASE + "frameupdatetiny.xml", r -> list(true));
        NodeList files = catalog().getElementsByTagName("*");
        for (int i = 0; i < files.getLength(); i++) {
            Element e = (Element) files.item(i);
            for (String name : new String[] {e.getAttribute("thumb"), e.getAttribute("defimg"),
                    e.getTagName().equals("pic") ? e.getTextContent().trim() : ""}) {
                if (!name.isEmpty()) {
                    LocalServer.on(BASE + name, r -> Files.readAllBytes(file(name).toPath()));
                }
            }
        }
    }

    private static File file(String name) {
        return LocalServer.data("frames/" + name);
    }

    private static Element catalog() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file("catalog.xml"));
            return doc.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] list(boolean tiny) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<frames>\n");
        NodeList frames = catalog().getElementsByTagName("frame");
        for (int i = 0; i < frames.getLength(); i++) {
            Element f = (Element) frames.item(i);
            int type = Integer.parseInt(f.getAttribute("type"));
            if (!tiny && type == 3) {
                continue;
            }
            out.append("<frame id=\"").append(f.getAttribute("id")).append("\" restype=\"").append(f.getAttribute("restype"))
                    .append("\" type=\"").append(type).append("\" order=\"").append(f.getAttribute("order")).append("\">\n");
            if (type != 3) {
                out.append(" <name>").append(escape(f.getAttribute("name"))).append("</name>\n");
                out.append(" <bkcolor>").append(f.getAttribute("bkcolor")).append("</bkcolor>\n");
                out.append(" <thumb>").append(encode(f.getAttribute("thumb"))).append("</thumb>\n");
            }
            if (!tiny || type == 1) {
                details(f, out);
            }
            out.append("</frame>\n");
        }
        return out.append("</frames>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Size, pictures and text areas of a frame. */
    private static void details(Element f, StringBuilder out) {
        long size = 0;
        StringBuilder pics = new StringBuilder();
        for (Node n = f.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if (e.getTagName().equals("pic")) {
                String name = e.getTextContent().trim();
                size += file(name).length();
                pics.append(" <pic type=\"").append(e.getAttribute("type")).append("\">").append(encode(name)).append("</pic>\n");
            } else if (e.getTagName().equals("texts")) {
                pics.append(" <texts type=\"").append(e.getAttribute("type")).append("\">\n");
                NodeList texts = e.getElementsByTagName("text");
                for (int i = 0; i < texts.getLength(); i++) {
                    Element t = (Element) texts.item(i);
                    size += file(t.getAttribute("defimg")).length();
                    pics.append("  <text");
                    for (String a : new String[] {"type", "pos", "size", "font", "color", "x", "y", "w", "h", "defimg", "space"}) {
                        if (t.hasAttribute(a)) {
                            pics.append(' ').append(a).append("=\"").append(escape(t.getAttribute(a))).append('"');
                        }
                    }
                    pics.append("/>\n");
                }
                pics.append(" </texts>\n");
            }
        }
        out.append(" <size>").append(size).append("</size>\n").append(pics);
    }

    private static String encode(String path) {
        return URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
