/*
 * Holds static state of the @ screen. The getCur* methods pick one account's list by curWeibo.
 * Each get*Instance method creates its list on first use, so fields read directly may still be
 * null. clearAllChooseAt sets the chosen lists back to null. sortByPinYin inserts the letter rows
 * that AtAdapter.initSections indexes, and clearLetterItem takes them out. Users are matched by
 * their @ name, ignoring case.
 */
package cn.garmevio.foodcamera.blog.at;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import my.PickImages.ImgAndPath;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Process-wide state of the @ screen, kept per account (curWeibo 1 POCO, 2 Sina, 3 QQ, 4 Renren):
 * the chosen users, their copies taken when the screen opens, the recently chosen users, the
 * followed users and the paging of their download. Unknown accounts use the POCO lists. None of it
 * is synchronized.
 */
public class CacheAtUsers {

	public static final int POCO = 1;
	public static final int SINA = 2;
	public static final int QQ = 3;
	public static final int RENREN = 4;

	/**
	 * Stays 0 until setCurWeibo is called; with 0 the getCur* methods serve the POCO lists.
	 */
	public static int curWeibo = 0;

	/** 选中的用户 */
	public static ArrayList<AtItemInfo> mPocoChooseList = null;
	public static ArrayList<AtItemInfo> mSinaChooseList = null;
	public static ArrayList<AtItemInfo> mQQChooseList = null;
	public static ArrayList<AtItemInfo> mRenrenChooseList = null;

	/** 打开@页面时选中用户的副本，取消时还原 */
	public static ArrayList<AtItemInfo> mPocoChooseListTemp = null;
	public static ArrayList<AtItemInfo> mSinaChooseListTemp = null;
	public static ArrayList<AtItemInfo> mQQChooseListTemp = null;
	public static ArrayList<AtItemInfo> mRenrenChooseListTemp = null;

	/** 最近@过的用户 */
	public static ArrayList<AtItemInfo> mPocoRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mSinaRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mQQRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mRenrenRecentlyChooseList = null;

	/** 关注的用户 */
	private static ArrayList<AtItemInfo> mPocoItemList = null;
	private static ArrayList<AtItemInfo> mSinaItemList = null;
	private static ArrayList<AtItemInfo> mQQItemList = null;
	private static ArrayList<AtItemInfo> mRenrenItemList = null;

	/** 正在下载的关注用户，JsonParser 逐页加入 */
	public static ArrayList<AtItemInfo> tempAtItemList = null;

	/** 头像缓存 */
	public static List<ImgAndPath> mUserHeadIconsCache = null;

	public static OnSelectAtNumListener mOnSelectAtNumListener;

	/** 分页 */
	public static boolean pocoHasnext = false;
	public static boolean sinaHasnext = false;
	public static boolean qqHasnext = false;
	public static boolean renrenHasnext = false;
	/**
	 * POCO pages by an offset, while the other accounts count pages from 1.
	 */
	public static int curIndexofPoco = 0;
	public static int curPageOfSina = 1;
	public static int curPageOfQQ = 1;
	public static int curPageOfRenren = 1;
	public static String pocoLastUser = null;
	public static String qqLastUser = null;
	public static String renrenLastUser = null;
	/** QQ 每页的人数 */
	public static final int QQ_PAGE_SIZE = 200;

	/** 各账号关注列表的更新时间，JsonParser 写入 */
	private static long[] lastUpdateTime = new long[5];

	/**
	 * One queue is shared by all accounts; getCurQueue creates it on first use.
	 */
	private static AsyncImageQueue mQueue = null;

	public interface OnSelectAtNumListener {
		public void callBack();
	}

	public static int getCurWeibo() {
		return curWeibo;
	}

	public static void setCurWeibo(int weibo) {
		curWeibo = weibo;
	}

	public static ArrayList<AtItemInfo> getPocoChooseListInstance() {
		if (mPocoChooseList == null) {
			mPocoChooseList = new ArrayList<AtItemInfo>();
		}
		return mPocoChooseList;
	}

	public static ArrayList<AtItemInfo> getSinaChooseListInstance() {
		if (mSinaChooseList == null) {
			mSinaChooseList = new ArrayList<AtItemInfo>();
		}
		return mSinaChooseList;
	}

	public static ArrayList<AtItemInfo> getQQChooseListInstance() {
		if (mQQChooseList == null) {
			mQQChooseList = new ArrayList<AtItemInfo>();
		}
		return mQQChooseList;
	}

	public static ArrayList<AtItemInfo> getRenrenChooseListInstance() {
		if (mRenrenChooseList == null) {
			mRenrenChooseList = new ArrayList<AtItemInfo>();
		}
		return mRenrenChooseList;
	}

	public static ArrayList<AtItemInfo> getPocoItemListInstance() {
		if (mPocoItemList == null) {
			mPocoItemList = new ArrayList<AtItemInfo>();
		}
		return mPocoItemList;
	}

	public static ArrayList<AtItemInfo> getSinaItemListInstance() {
		if (mSinaItemList == null) {
			mSinaItemList = new ArrayList<AtItemInfo>();
		}
		return mSinaItemList;
	}

	public static ArrayList<AtItemInfo> getQQItemListInstance() {
		if (mQQItemList == null) {
			mQQItemList = new ArrayList<AtItemInfo>();
		}
		return mQQItemList;
	}

	public static ArrayList<AtItemInfo> getRenrenItemListInstance() {
		if (mRenrenItemList == null) {
			mRenrenItemList = new ArrayList<AtItemInfo>();
		}
		return mRenrenItemList;
	}

	public static ArrayList<AtItemInfo> getTempAtItemListInstanse() {
		if (tempAtItemList == null) {
			tempAtItemList = new ArrayList<AtItemInfo>();
		}
		return tempAtItemList;
	}

	public static List<ImgAndPath> getUserHeadIconsInstance() {
		if (mUserHeadIconsCache == null) {
			mUserHeadIconsCache = new ArrayList<ImgAndPath>();
		}
		return mUserHeadIconsCache;
	}

	/** The cached head icon of url (ignoring case), or null. */
	public static ImgAndPath getUserHeadIcon(String url) {
		// Scans the list in order, so the first icon whose URL matches is returned. A null url
		// matches nothing.
		for (ImgAndPath icon : getUserHeadIconsInstance()) {
			if (icon.getUrl().equalsIgnoreCase(url)) {
				return icon;
			}
		}
		return null;
	}

	public static AsyncImageQueue getCurQueue() {
		if (mQueue == null) {
			mQueue = new AsyncImageQueue();
		}
		return mQueue;
	}

	/** 当前账号关注的用户 */
	public static ArrayList<AtItemInfo> getCurItemList() {
		switch (curWeibo) {
		case SINA:
			return getSinaItemListInstance();
		case QQ:
			return getQQItemListInstance();
		case RENREN:
			return getRenrenItemListInstance();
		default:
			return getPocoItemListInstance();
		}
	}

	/** 当前账号选中的用户 */
	public static ArrayList<AtItemInfo> getCurChooseItemList() {
		switch (curWeibo) {
		case SINA:
			return getSinaChooseListInstance();
		case QQ:
			return getQQChooseListInstance();
		case RENREN:
			return getRenrenChooseListInstance();
		default:
			return getPocoChooseListInstance();
		}
	}

	/** 当前账号最近@过的用户 */
	public static ArrayList<AtItemInfo> getCurRecentlyChooseItemList() {
		// Creates all four recent lists first, so the switch never returns null.
		intAllRecentlyChooseList();
		switch (curWeibo) {
		case SINA:
			return mSinaRecentlyChooseList;
		case QQ:
			return mQQRecentlyChooseList;
		case RENREN:
			return mRenrenRecentlyChooseList;
		default:
			return mPocoRecentlyChooseList;
		}
	}

	public static void intAllRecentlyChooseList() {
		if (mPocoRecentlyChooseList == null) {
			mPocoRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if (mSinaRecentlyChooseList == null) {
			mSinaRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if (mQQRecentlyChooseList == null) {
			mQQRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if (mRenrenRecentlyChooseList == null) {
			mRenrenRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
	}

	/** Puts each account's chosen users at the head of its recent list, each user once. */
	public static void addAllAtChooseListToRecentely() {
		intAllRecentlyChooseList();
		// The chosen lists may still be null; addToRecently skips those.
		addToRecently(mPocoChooseList, mPocoRecentlyChooseList);
		addToRecently(mSinaChooseList, mSinaRecentlyChooseList);
		addToRecently(mQQChooseList, mQQRecentlyChooseList);
		addToRecently(mRenrenChooseList, mRenrenRecentlyChooseList);
	}

	private static void addToRecently(List<AtItemInfo> chosen, List<AtItemInfo> recently) {
		if (chosen == null) {
			return;
		}
		// Walks the chosen users from last to first and inserts each at the head, which keeps
		// their order. For example, chosen [a, b] and recent [c] give [a, b, c]. Any older entry
		// with the same @ name is removed first, so each user appears once.
		for (int i = chosen.size() - 1; i >= 0; i--) {
			AtItemInfo item = chosen.get(i);
			remove(recently, item.getmStrAtName());
			recently.add(0, item);
		}
	}

	/**
	 * The fields are set to null rather than cleared, so lists already handed out keep their
	 * contents. The next get*Instance call makes a new empty list. Recent and followed lists are
	 * kept.
	 */
	public static void clearAllChooseAt() {
		mPocoChooseList = null;
		mSinaChooseList = null;
		mQQChooseList = null;
		mRenrenChooseList = null;
		mPocoChooseListTemp = null;
		mSinaChooseListTemp = null;
		mQQChooseListTemp = null;
		mRenrenChooseListTemp = null;
	}

	/** Chooses the user for the current account, unless a user of that @ name is chosen already. */
	public static void addItemByName(AtItemInfo item) {
		ArrayList<AtItemInfo> list = getCurChooseItemList();
		for (AtItemInfo chosen : list) {
			// A chosen user with a null @ name never matches. A new item with a null @ name is
			// always added.
			if (chosen.getmStrAtName() != null && chosen.getmStrAtName().equalsIgnoreCase(item.getmStrAtName())) {
				return;
			}
		}
		list.add(item);
	}

	/** Unchooses the user of this @ name (ignoring case) for the current account. */
	public static void removeItemByStr(String atName) {
		remove(getCurChooseItemList(), atName);
	}

	private static void remove(List<AtItemInfo> list, String atName) {
		// Removing through the iterator drops every case-insensitive match in one pass, without
		// skipping elements.
		Iterator<AtItemInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next().getmStrAtName();
			if (name != null && name.equalsIgnoreCase(atName)) {
				iterator.remove();
			}
		}
	}

	/** Removes the A-Z index rows that sortByPinYin put in. */
	public static void clearLetterItem(List<AtItemInfo> list) {
		// sortByPinYin expects a list without letter rows. A letter row has no nickname, so its
		// key would be empty and it would sort among the users under "#".
		Iterator<AtItemInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getLetter() != null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Sorts the users by the pinyin of their names (Latin letters as they are, case ignored) and
	 * puts an index row before the first user of each letter. Names that do not start with a
	 * letter come last, under "#".
	 */
	public static void sortByPinYin(List<AtItemInfo> list) {
		// Each key is computed once, so the comparator does not convert names again on every
		// comparison. AtItemInfo does not override equals, so the map is keyed by object identity.
		final HashMap<AtItemInfo, String> keys = new HashMap<AtItemInfo, String>();
		for (AtItemInfo item : list) {
			keys.put(item, pinYin(item.getStrOfUserNickName()));
		}
		Collections.sort(list, new Comparator<AtItemInfo>() {
			public int compare(AtItemInfo a, AtItemInfo b) {
				String ka = keys.get(a);
				String kb = keys.get(b);
				// Users whose key starts with A-Z sort before "#" users. Within each group keys
				// compare as plain strings: "li" sorts before "wang", and "Bob" has the key "bob",
				// so he sorts among the Bs.
				boolean la = !"#".equals(letterOf(ka));
				boolean lb = !"#".equals(letterOf(kb));
				if (la != lb) {
					return la ? -1 : 1;
				}
				return ka.compareTo(kb);
			}
		});
		String last = null;
		for (int i = 0; i < list.size(); i++) {
			String letter = letterOf(keys.get(list.get(i)));
			// The letter row goes in at i, and the user it heads moves to i+1. The i++ here and
			// the loop's i++ then step past that user. Example: [an, bai, bo] becomes [A, an, B,
			// bai, bo].
			if (!letter.equals(last)) {
				list.add(i, AtItemInfo.letter(letter));
				i++;
				last = letter;
			}
		}
	}

	/**
	 * Each Chinese character becomes the first of its pinyin readings, lowercase and without tone,
	 * with ü written as v. Any other character, or one whose conversion fails, is kept and
	 * lowercased. For example, "李A" gives "lia". A null name gives "", which files under "#".
	 */
	private static String pinYin(String name) {
		StringBuilder key = new StringBuilder();
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (char c : name.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				key.append(pinyin[0]);
			} else {
				key.append(Character.toLowerCase(c));
			}
		}
		return key.toString();
	}

	private static String letterOf(String key) {
		// Only the first character decides the letter. Digits, punctuation and an empty key all
		// give "#".
		char c = key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** JsonParser calls this when the followed users of an account have been read. */
	public static void setUpdated(int weibo) {
		// The account number indexes the array, and its five slots cover 0 to 4. Other numbers are
		// ignored.
		if (weibo >= 0 && weibo < lastUpdateTime.length) {
			lastUpdateTime[weibo] = System.currentTimeMillis();
		}
	}

	/** When the current account's followed users were last read, or null if never. */
	public static String getLastUpdateTiem() {
		long time = curWeibo >= 0 && curWeibo < lastUpdateTime.length ? lastUpdateTime[curWeibo] : 0;
		// Zero means setUpdated has not run for this account in this process.
		if (time == 0) {
			return null;
		}
		return "最后更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static int getPocoInedex() {
		return curIndexofPoco;
	}

	public static int getQQNextIndex() {
		// Turns the 1-based page into a user offset. For example, page 1 gives 0 and page 3 gives
		// 400.
		return (curPageOfQQ - 1) * QQ_PAGE_SIZE;
	}

	public static boolean getPocoHasnext() {
		return pocoHasnext;
	}

	public static boolean getQQHasnext() {
		return qqHasnext;
	}

	public static boolean getRenrenHasnext() {
		return renrenHasnext;
	}
}
