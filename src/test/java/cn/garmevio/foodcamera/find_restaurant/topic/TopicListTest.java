/*
 * Opens the topic events page from the finder and checks that it lists ten topics with 广州早茶地图
 * first. It then taps that topic and checks that the blogs page shows the hashtag title, with join
 * and follower counts of two each.
 */
package cn.garmevio.foodcamera.find_restaurant.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import host.Hub;

/** Finder -> topic events (a hub page) -> the topic's blogs. */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

	@Test
	public void topicEventOpensItsBlogs() {
		Activity finder = Finder.open();
		Hub.click(finder, R.id.btn9_08);
		// The topic list is not started as a new activity. It is shown as a page inside the
		// finder's parent ActivityGroup, so it is read with Hub.page instead of Hub.next.
		Activity topics = Hub.page((ActivityGroup) finder.getParent());
		assertTrue(topics instanceof TopicList);
		ListView list = (ListView) topics.findViewById(R.id.listview);
		// topic_list.php answers the first ten topics
		assertTrue(Hub.until(() -> list.getAdapter() != null));
		// The footer is subtracted because the list count includes it, leaving the ten topics of
		// the first answer.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		assertEquals("广州早茶地图", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.atc_name)).getText().toString());

		list.performItemClick(null, 0, 0);
		Activity blogs = Hub.next();
		assertEquals("#广州早茶地图#", ((TextView) blogs.findViewById(R.id.topic)).getText().toString());
		// joined: the topic's blogs (501, 507); followers: their authors (阿强, 吃货小王)
		assertTrue(Hub.until(() -> blogs.findViewById(R.id.topic_join) != null));
		assertEquals("已参加 : 2", ((TextView) blogs.findViewById(R.id.topic_join)).getText().toString());
		assertEquals("关注数 : 2", ((TextView) blogs.findViewById(R.id.topic_click)).getText().toString());
	}
}
