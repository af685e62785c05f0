package cn.garmevio.foodcamera.blog.at;

import android.os.Environment;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import my.PickImages.ImgAndPath;

/**
 * Stores the @ screen's downloaded head icons as &lt;folder&gt;/&lt;fileId&gt;.img on a thread of
 * its own, which runs between startSaveThread and shutSaveThread; the item's url is the file id.
 */
public class ImagesUtils {

	private static final LinkedBlockingQueue<ImgAndPath> mQueue = new LinkedBlockingQueue<ImgAndPath>();
	private static Thread mSaveThread;

	public static void startSaveThread() {
		if (mSaveThread != null) {
			return;
		}
		mSaveThread = new Thread("ImagesUtils") {
			@Override
			public void run() {
				String folder = getCurFolderPath();
				try {
					while (!isInterrupted()) {
						ImageSaveUtils.save(mQueue.take(), folder);
					}
				} catch (InterruptedException e) {
				}
			}
		};
		mSaveThread.start();
	}

	/** Stops the thread; icons still waiting are not saved. */
	public static void shutSaveThread() {
		if (mSaveThread != null) {
			mSaveThread.interrupt();
			mSaveThread = null;
		}
		mQueue.clear();
	}

	public static String getCurFolderPath() {
		File folder = new File(Environment.getExternalStorageDirectory(), "foodCamera/atIcons");
		folder.mkdirs();
		return folder.getPath();
	}

	public static void addItem(ImgAndPath item) {
		mQueue.offer(item);
	}
}
