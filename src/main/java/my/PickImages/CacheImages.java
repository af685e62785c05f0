/*
 * Holds the picker's shared static state. This covers the active screen (curAct), one
 * AsyncImageQueue per screen, the thumbnail caches, the selection lists and limits, and the single
 * AsynImageLoader. Most containers are created lazily by get...Instance methods and reset by the
 * clear methods. The loader thread reads curAct through getCurQueue on its own thread, so changing
 * curAct redirects which queue the next MSG_RUN_SDCARD takes from. It also changes the thumbnail
 * size. None of this state is synchronized.
 */
package my.PickImages;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.garmevio.foodcamera.blog.at.AsyncImageQueue;

public class CacheImages {

	/**
	 * These are the values for curAct and pickImageFrom. curAct starts at 0, which matches none of
	 * them, so the switches fall to their defaults: the puzzle queue and a size of 24.
	 */
	public static final int FOLDER = 1;
	public static final int GIF = 2;
	public static final int PUZZLE = 3;

	/**
	 * Never created in this class; addItemByStr needs it assigned first, or it throws
	 * NullPointerException.
	 */
	public static List<String> mChoosePathList = null;

	/**
	 * The default of 8 matches the PUZZLE default of pickImageFrom; setPickImageFrom overwrites
	 * it.
	 */
	public static int MAX_SELECTED_NUM = 8;
	public static int Min_SELECTED_NUM = 2;
	public static OnSelectPicsListener mOnSelectPicsListener;
	public static int pickImageFrom = PUZZLE;
	public static int curAct = 0;

	public static AsyncImageQueue mFolder_Queue = null;
	public static AsyncImageQueue mGif_Queue = null;
	public static AsyncImageQueue mPuzzle_Queue = null;
	private static boolean beautify = false;

	public static void setBeautify(boolean bl) {
		beautify = bl;
	}

	public static boolean getBeautify() {
		return beautify;
	}

	public static AsynImageLoader mAsynImageLoader = null;

	/**
	 * Creates and starts the thread on first use, so loadImage called afterwards finds it alive
	 * and does not return early.
	 */
	public static AsynImageLoader getAsynImageLoaderInstance() {
		if (mAsynImageLoader != null) {
			return mAsynImageLoader;
		} else {
			mAsynImageLoader = new AsynImageLoader();
			mAsynImageLoader.start();
			return mAsynImageLoader;
		}
	}

	/**
	 * The reference is cleared after quit because a Java Thread cannot be started twice; the next
	 * get builds a new loader.
	 */
	public static void shutAsynImageLoader() {
		if (mAsynImageLoader != null) {
			mAsynImageLoader.quit();
			mAsynImageLoader = null;
		}
	}

	public static void setOnSelectPicsListener(OnSelectPicsListener listener) {
		mOnSelectPicsListener = listener;
	}

	private static List<FolderItemInfo> mFolderList = null;

	/**
	 * The queues are nulled so getCurQueue makes fresh ones. The two icon caches are emptied but
	 * kept, so anyone holding them sees the same list empty. mFolderList is left untouched.
	 */
	public static void clearAllThumbIcons() {
		if (mFolder_Queue != null) {
			mFolder_Queue.clearAll();
			mFolder_Queue = null;
		}

		if (mGif_Queue != null) {
			mGif_Queue.clearAll();
			mGif_Queue = null;
		}

		if (mPuzzle_Queue != null) {
			mPuzzle_Queue.clearAll();
			mPuzzle_Queue = null;
		}
		if (mFolderIconsCache != null) {
			mFolderIconsCache.clear();
		}

		if (mImageIconsCache != null) {
			mImageIconsCache.clear();

		}
	}

	// 缓存 File夹 文件夹Icon等
	public static List<ImgAndPath> mFolderIconsCache = null;

	public static List<ImgAndPath> getFolderIconsInstance() {
		if (mFolderIconsCache != null) {
			return mFolderIconsCache;
		} else {
			mFolderIconsCache = new ArrayList<ImgAndPath>();
			return mFolderIconsCache;
		}
	}

	// / 文件夹中图片缓存
	public static List<ImgAndPath> mImageIconsCache = null;

	public static List<ImgAndPath> getImageIconsInstance() {
		if (mImageIconsCache != null) {
			return mImageIconsCache;
		} else {
			mImageIconsCache = new ArrayList<ImgAndPath>();
			return mImageIconsCache;
		}
	}

	/**
	 * A linear, case-insensitive scan with no break, so if two entries match, the later one's
	 * bitmap is returned. Returns null if the cache was never created or nothing matches.
	 */
	public static Bitmap getImageCacheImg(String curItemStrOfUrl) {
		Bitmap mBitmap = null;
		if (mImageIconsCache == null) {
			return mBitmap;
		} else {
			if (mImageIconsCache != null) {
				for (int mi = 0; mi < mImageIconsCache.size(); mi++) {
					if (mImageIconsCache.get(mi).getUrl()
							.equalsIgnoreCase(curItemStrOfUrl)) {
						mBitmap = mImageIconsCache.get(mi).getImg();
					}
				}
			}
			return mBitmap;
		}
	}

	/**
	 * The same scan over the folder-icon cache: the last match wins, and the result is null on no
	 * match.
	 */
	public static Bitmap getFolderCacheImg(String curItemStrOfUrl) {
		Bitmap mBitmap = null;
		if (mFolderIconsCache == null) {
			return mBitmap;
		} else {
			for (int mi = 0; mi < mFolderIconsCache.size(); mi++) {
				if (mFolderIconsCache.get(mi).getUrl()
						.equalsIgnoreCase(curItemStrOfUrl)) {
					mBitmap = mFolderIconsCache.get(mi).getImg();
				}

			}
			return mBitmap;
		}

	}

	public static List<String> mPuzzleChooseList = null;

	public static List<String> getPuzzleChooseListInstance() {
		if (mPuzzleChooseList == null) {
			mPuzzleChooseList = new ArrayList<String>();
		}
		return mPuzzleChooseList;
	}

	public static ArrayList<HashMap<String, Bitmap>> mPuzzleCacheList = null;

	public static ArrayList<HashMap<String, Bitmap>> getPuzzleCacheListInstance() {
		if (mPuzzleCacheList == null) {
			mPuzzleCacheList = new ArrayList<HashMap<String, Bitmap>>();
		}
		return mPuzzleCacheList;
	}

	/**
	 * Empties, then drops, both lists, so the next get...Instance call makes new ones while old
	 * holders see empty lists.
	 */
	public static void clearAllPuzzledata() {
		if (mPuzzleChooseList != null) {
			mPuzzleChooseList.clear();
			mPuzzleChooseList = null;
		}

		if (mPuzzleCacheList != null) {
			mPuzzleCacheList.clear();
			mPuzzleCacheList = null;
		}

	}

	/**
	 * PUZZLE allows 8 picks; any other source allows 30.
	 */
	public static void setPickImageFrom(int from) {
		pickImageFrom = from;
		if (pickImageFrom == PUZZLE) {
			setMaxSelectNum(8);
		} else {
			setMaxSelectNum(30);
		}
	}

	/**
	 * Example: curAct FOLDER gives 12, GIF gives 28, and PUZZLE or the initial 0 gives 24.
	 */
	public static int getCurQueueMaxSize() {
		int mSize = 24;
		switch (curAct) {
		case FOLDER:
			mSize = 12;
			break;
		case GIF:
			mSize = 28;
			break;
		case PUZZLE:
			mSize = 24;
			break;
		default:
			mSize = 24;
			break;
		}
		return mSize;
	}

	/**
	 * Unknown curAct values, including the initial 0, use the puzzle queue.
	 */
	public static AsyncImageQueue getCurQueue() {
		AsyncImageQueue queueInstance = null;
		switch (curAct) {
		case FOLDER:

			queueInstance = getFolderQueueInstance();
			break;
		case GIF:
			queueInstance = getGifQueueInstance();

			break;
		case PUZZLE:
			queueInstance = getPuzzleQueueInstance();
			break;
		default:
			queueInstance = getPuzzleQueueInstance();
			break;
		}
		return queueInstance;
	}

	static AsyncImageQueue getFolderQueueInstance() {
		if (mFolder_Queue != null) {
			return mFolder_Queue;
		} else {
			mFolder_Queue = new AsyncImageQueue();
			return mFolder_Queue;
		}
	}

	private static AsyncImageQueue getGifQueueInstance() {
		if (mGif_Queue != null) {
			return mGif_Queue;
		} else {
			mGif_Queue = new AsyncImageQueue();
			return mGif_Queue;
		}

	}

	private static AsyncImageQueue getPuzzleQueueInstance() {
		if (mPuzzle_Queue != null) {
			return mPuzzle_Queue;
		} else {
			mPuzzle_Queue = new AsyncImageQueue();
			return mPuzzle_Queue;
		}
	}

	public static int getPickImageFrom() {
		return pickImageFrom;
	}

	public static void setCurActivity(int index) {
		curAct = index;
	}

	public static int getCurActivity() {
		return curAct;
	}

	public static void setMaxSelectNum(int num) {
		MAX_SELECTED_NUM = num;
	}

	public static int getMaxSelectNum() {
		return MAX_SELECTED_NUM;
	}

	public static List<FolderItemInfo> getFolderListInstance() {
		if (mFolderList == null) {
			mFolderList = new ArrayList<FolderItemInfo>();
		}
		return mFolderList;
	}

	/**
	 * Unlike clearAllPuzzledata, keeps the list object and only empties it.
	 */
	public static void clearFolderList() {
		if (mFolderList != null) {
			mFolderList.clear();
		}
	}

	public static void clearAllGifdata() {
		if (mChoosePathList != null) {
			mChoosePathList.clear();
		}
	}

	/**
	 * Returns the new count, for example 3 after the third add; duplicates are not checked.
	 */
	public static int addItemByStr(String mUrl) {

		mChoosePathList.add(mUrl);
		return mChoosePathList.size();
	}

	/**
	 * The array is sized by getSize, so a null list yields an empty array rather than a null one.
	 */
	public static String[] getGifImgs() {
		int index = 0;

		String[] nString = new String[getSize()];
		if (mChoosePathList != null) {
			for (int i = 0; i < mChoosePathList.size(); i++) {

				nString[index++] = mChoosePathList.get(i);
			}
		}
		return nString;
	}

	/**
	 * Returns a copy of the puzzle choices; the array is empty when the list was never created.
	 */
	public static String[] getPuzzleImgs() {
		int index = 0;
		String[] nString = new String[mPuzzleChooseList == null ? 0 : mPuzzleChooseList.size()];
		if (mPuzzleChooseList != null) {
			for (int i = 0; i < mPuzzleChooseList.size(); i++) {
				nString[index++] = mPuzzleChooseList.get(i);
			}
		}
		return nString;
	}

	public static int getSize() {
		return mChoosePathList == null ? 0 : mChoosePathList.size();
	}

	/**
	 * Removes only the first case-insensitive match, so a duplicate path stays selected once more.
	 */
	public static void removeItemByStr(String mUrl) {
		if (mChoosePathList != null) {
			for (int i = 0; i < mChoosePathList.size(); i++) {
				if (mChoosePathList.get(i).equalsIgnoreCase(mUrl)) {
					mChoosePathList.remove(i);
					return;
				}
			}

		}
	}

	/**
	 * Receives the chosen paths as an array once selection is done.
	 */
	public interface OnSelectPicsListener {
		public void onSelected(String[] result);
	}

}
