package cn.garmevio.blog.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses the HTML of a blog text (anchors such as &lt;a type=63 para=id&gt;) with jsoup. The
 * document prints without added line breaks, so html() keeps the text as it was.
 */
public class BlogTextParser {

	public static Document parse(String text) {
		Document doc = Jsoup.parseBodyFragment(text);
		doc.outputSettings().prettyPrint(false);
		return doc;
	}
}
