/*
 * Feeds BlogParser.parseXml a UTF-8 stream holding two blog elements and checks every field of
 * each result. The first blog has all fields and entity-escaped markup. The second lacks icon and
 * image elements, to show what absent elements become.
 */
package cn.garmevio.foodcamera.blog.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlogParserTest {

	/**
	 * The first content is escaped as &lt;…&gt;. The second blog has no user-icon, image-url or
	 * gif-url.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n"
			+ "<blog><user-id>1001</user-id><user-name>吃货小王</user-name><user-icon>http://img.example/u/1001.jpg</user-icon>"
			+ "<content>&lt;a type=\"63\" para=\"88\"&gt;#老友记#&lt;/a&gt; 好吃</content><add-time>1340000000</add-time>"
			+ "<image-url>http://img.example/b/1.jpg</image-url><gif-url>http://img.example/b/1.gif</gif-url></blog>\n"
			+ "<blog><user-id>0</user-id><user-name>游客</user-name><content>#早茶#</content><add-time>1339990000</add-time></blog>\n"
			+ "</result>";

	@Test
	public void readsEveryBlogInOrderWithTimeAndUnescapedText() throws Exception {
		List<Blog> blogs = BlogParser.parseXml(RuntimeEnvironment.getApplication(),
				new ByteArrayInputStream(XML.getBytes("UTF-8")));
		// The parser is expected to hand back an ArrayList, not only some List.
		assertTrue(blogs instanceof ArrayList);
		assertEquals(2, blogs.size());

		Blog first = blogs.get(0);
		assertEquals("1001", first.getUserId());
		assertEquals("吃货小王", first.getUserName());
		assertEquals("http://img.example/u/1001.jpg", first.getUserIcon());
		// Entities are decoded, so the content holds literal angle brackets and quotes.
		assertEquals("<a type=\"63\" para=\"88\">#老友记#</a> 好吃", first.getContent());
		// add-time is read as a long exactly as written.
		assertEquals(1340000000L, first.getTime());
		// The date text is derived from the time; only its presence is checked.
		assertFalse(first.getDate().isEmpty());
		assertEquals("http://img.example/b/1.jpg", first.getImageUrl());
		assertEquals("http://img.example/b/1.gif", first.getGifUrl());

		Blog second = blogs.get(1);
		assertEquals("0", second.getUserId());
		assertEquals(1339990000L, second.getTime());
		// Missing elements come back as empty strings rather than null.
		assertEquals("", second.getUserIcon());
		assertEquals("", second.getImageUrl());
		assertEquals("", second.getGifUrl());
	}
}
