/*
 * Exercises the static at-user cache: it keeps one choice list per account, picked by setCurWeibo.
 * Names that differ only by case count as one name. Choices are merged into recent lists. Followed
 * names are grouped under pinyin letter rows. Because the cache is static, the first test clears
 * it before it starts and again at its end.
 */
package cn.garmevio.foodcamera.blog.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheAtUsersTest {

	private static AtItemInfo user(String name) {
		// The name fills both leading fields, and the icon URL is built from it.
		return new AtItemInfo(name, name, "http://img.example/" + name);
	}

	private static List<String> rows(List<AtItemInfo> list) {
		List<String> rows = new ArrayList<String>();
		for (AtItemInfo item : list) {
			// Letter rows print as "[X]" and users print by nickname, so one list of strings can
			// compare headers and users together.
			rows.add(item.getLetter() != null ? "[" + item.getLetter() + "]" : item.getStrOfUserNickName());
		}
		return rows;
	}

	@Test
	public void choiceGoesToTheCurrentAccountOnceAndIntoItsRecentList() {
		CacheAtUsers.clearAllChooseAt();
		CacheAtUsers.setCurWeibo(CacheAtUsers.SINA);
		CacheAtUsers.addItemByName(user("Amy"));
		// "amy" differs from "Amy" only by case, so it is expected to be dropped, leaving Amy and
		// 小明.
		CacheAtUsers.addItemByName(user("amy"));
		CacheAtUsers.addItemByName(user("小明"));
		assertEquals(Arrays.asList("Amy", "小明"), rows(CacheAtUsers.getSinaChooseListInstance()));
		assertTrue(CacheAtUsers.getPocoChooseListInstance().isEmpty());

		CacheAtUsers.setCurWeibo(CacheAtUsers.QQ);
		CacheAtUsers.addItemByName(user("Bob"));
		CacheAtUsers.setCurWeibo(CacheAtUsers.SINA);
		// Removal also matches regardless of case: "AMY" removes Amy from Sina, and QQ's Bob is
		// untouched.
		CacheAtUsers.removeItemByStr("AMY");
		assertEquals(Arrays.asList("小明"), rows(CacheAtUsers.getCurChooseItemList()));

		CacheAtUsers.getCurRecentlyChooseItemList().add(user("小明"));
		CacheAtUsers.getCurRecentlyChooseItemList().add(user("Old"));
		CacheAtUsers.addItemByName(user("New"));
		CacheAtUsers.addAllAtChooseListToRecentely();
		// The choices [小明, New] go to the front of the seeded [小明, Old], and 小明 is kept once,
		// giving 小明, New, Old. QQ's Bob reaches the QQ recent list too.
		assertEquals(Arrays.asList("小明", "New", "Old"), rows(CacheAtUsers.mSinaRecentlyChooseList));
		assertEquals(Arrays.asList("Bob"), rows(CacheAtUsers.mQQRecentlyChooseList));

		CacheAtUsers.clearAllChooseAt();
		assertTrue(CacheAtUsers.getSinaChooseListInstance().isEmpty());
		assertTrue(CacheAtUsers.getQQChooseListInstance().isEmpty());
	}

	@Test
	public void followedUsersSortByPinyinUnderLetterRows() {
		List<AtItemInfo> list = new ArrayList<AtItemInfo>();
		for (String name : new String[] { "张伟", "bob", "123", "李娜", "Alice", "刘洋", "阿静" }) {
			list.add(user(name));
		}
		CacheAtUsers.sortByPinYin(list);
		// 阿 (a) comes before Alice, and 李 (li) comes before 刘 (liu). Digits fall under "[#]" at
		// the end.
		assertEquals(Arrays.asList("[A]", "阿静", "Alice", "[B]", "bob", "[L]", "李娜", "刘洋", "[Z]", "张伟", "[#]", "123"),
				rows(list));

		CacheAtUsers.clearLetterItem(list);
		// Only the letter rows go; the users keep their sorted order.
		assertEquals(Arrays.asList("阿静", "Alice", "bob", "李娜", "刘洋", "张伟", "123"), rows(list));
	}
}
