/*
 * Fetches a remote XML catalogue of puzzle backgrounds, compares its ids with Configure's local
 * list to find entries the device still lacks, and downloads their thumbnails and pictures into
 * LOCAL_DIR as .img files. getUpdate and readTinyXml each parse the same catalogue on a worker
 * thread. The first caches it in all and hands the missing entries back through a Handler. The
 * second caches it in tiny, fetches thumbnails for silent- and action-type entries, and fetches
 * pictures for silent-type entries itself. Queued downloads go through pushTask into
 * downloadQueue, which one DownloadRunnable thread at a time drains while posting begin, progress,
 * per-item and completion events to the main looper for every registered OnDownloadListener. The
 * static counters downloadSize, downloadBytes, totalFile and availableCount are shared by these
 * paths, so download resets the byte counters before queuing and the runner's final post clears
 * totalFile.
 */
package cn.garmevio.BackgroundUpdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import cn.garmevio.foodcamera.beauty.BackgroundInfo;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class BackgroundUpdate {
    /**
     * Catalogue type values read from each bg element's type attribute: readTinyXmlProc downloads
     * the picture of this type at once, registers the action type with only its thumbnail, and
     * reads no name, thumb or pic for the default type.
     */
    public static final int TYPE_SILENTDOWN = 1; // 静默更新
    public static final int TYPE_ACTIONDOWN = 2; // 主动更新
    public static final int TYPE_DEFAULT = 3;// 默认
    /**
     * Both values are public and mutable; every local file name and the isInsideLocalDir check are
     * built from LOCAL_DIR at call time, relative catalogue names are appended to DOWN_URL, and
     * any thumb or pic already containing LOCAL_DIR is treated as downloaded.
     */
    public static String LOCAL_DIR = "/sdcard/FoodCamera/appdata/puzzlesbg/";
    public static String DOWN_URL = "http://files.camera-app.example/puzzlesbg/";

    /**
     * When fetching threw, error holds the exception message and list is whatever
     * updateBackgrounds held before, which is null on the first call.
     */
    public interface OnGetUpdateListener {
        void onGetUpdate(BackgroundInfoEx[] list, String error);
    }

    /**
     * Runs the blocking getUpdate() on a new thread and delivers its result through a Handler
     * built here, so the caller must be on a thread with a Looper or the Handler constructor
     * throws.
     */
    public static void getUpdate(final OnGetUpdateListener l) {
        Handler hanlder = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // Stored in the shared updateBackgrounds so pushUpdateDecorate and
                    // DownloadRunnable can later see which entries came from this list; if
                    // getUpdate() throws, the old value stays.
                    updateBackgrounds = getUpdate();
                } catch (Exception e) {
                    error = e.getMessage();
                }

                // Copied into a final local because error is reassigned and the posted Runnable
                // can only capture effectively final values.
                final String fError = error;
                hanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onGetUpdate(updateBackgrounds, fError);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Byte counters for the current batch: download zeroes both and sums item sizes into
     * downloadBytes, and DownloadRunnable adds every chunk it reads to downloadSize for progress
     * callbacks.
     */
    static int downloadSize = 0;
    static int downloadBytes = 0;
    /**
     * Items queued since the runner last went idle; pushTask raises it, and the runner's
     * completion post compares it with the success count and then resets it to 0.
     */
    static int totalFile = 0;
    /**
     * Count of catalogue entries not yet usable locally, recomputed by getUpdateList and
     * readTinyXmlProc and lowered by DownloadRunnable for each finished item that is listed in
     * updateBackgrounds.
     */
    static int availableCount = 0;
    /**
     * Last list delivered by getUpdate(listener), possibly extended by pushUpdateDecorate.
     */
    static BackgroundInfoEx[] updateBackgrounds = null;

    /**
     * Filters the cached catalogue all against Configure.getBackgrounds(). An entry needs an
     * update when no local record has its id, or when the matching local record is not available.
     * Each such entry raises availableCount, but only those whose own isAvailable() is true are
     * returned, with progress and status reset to 0. Example: all holds ids 5, 6 and 7, and
     * locally 5 is available while 6 is not; 6 and 7 are counted, so availableCount is 2. Returns
     * an empty array when all is null or empty.
     */
    public static BackgroundInfoEx[] getUpdateList() {
        availableCount = 0;
        ArrayList<BackgroundInfoEx> results = new ArrayList<BackgroundInfoEx>();
        if (all != null) {
            int count = all.size();
            if (count > 0) {
                BackgroundInfo[] backgrounds = Configure.getBackgrounds();
                int count1 = backgrounds.length;
                for (int i = 0; i < count; i++) {
                    boolean bUpdate = true;
                    BackgroundInfoEx background = all
                            .get(i);

                    if (bUpdate) {
                        for (int j = 0; j < count1; j++) {
                            // Only the first local record with a matching id decides.
                            if (background.id == backgrounds[j].id) {
                                bUpdate = !backgrounds[j]
                                        .isAvailable();
                                break;
                            }
                        }
                    }

                    if (bUpdate) {
                        availableCount++;
                        if (background
                                .isAvailable()) {
                            background.progress = 0;
                            background.status = 0;
                            results.add(background);
                        }
                    }
                }
            }
        }
        // Published even when all is null, so the stored count then becomes 0.
        Configure.setAvailableBackgroundCount(availableCount);
        return results
                .toArray(new BackgroundInfoEx[results.size()]);
    }

    /**
     * Parsed catalogue cached by getUpdate; once set it is reused without another request, and
     * contains and downloadBackground search it by id.
     */
    static ArrayList<BackgroundInfoEx> all = null;

    /**
     * Blocking call that ensures LOCAL_DIR exists (returning null if it cannot be created),
     * downloads and parses the catalogue once into all, and then returns getUpdateList(). Network,
     * HTTP and parse failures are logged and rethrown, and all stays null so a later call tries
     * again.
     */
    static BackgroundInfoEx[] getUpdate() throws Exception {
        File dir = new File(LOCAL_DIR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        if (all == null) {
            ArrayList<BackgroundInfoEx> list = new ArrayList<BackgroundInfoEx>();
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                // The random query value makes every request URL differ, so a cache keyed on the
                // URL cannot answer with an earlier copy.
                URL url = new URL("http://files.camera-app.example/puzzlesbg/backgrounds.xml?random=" +
                        Math.random());

                PLog.out(url.toString());
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                // Only the connect step is limited, to 60 seconds; no read timeout is set here.
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                // Any status other than 200 becomes an exception below, which the catch logs and
                // rethrows.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    XmlPullParser xmlPP = Xml.newPullParser();
                    xmlPP.setInput(inputStream, "UTF-8");

                    BackgroundInfoEx o = null;

                    int eventType = xmlPP.getEventType();
                    // Set to "bg" at the first bg element and never reset, so name, thumb and pic
                    // elements anywhere after it fill whichever entry o was created last.
                    String tag = "";

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String name = xmlPP.getName();
                                // Each bg element starts a new entry, added to list at once so the
                                // child elements that follow can still fill it in.
                                if (name.equals("bg")) {
                                    tag = name;

                                    String id = xmlPP.getAttributeValue(
                                            null, "id");
                                    String type = xmlPP.getAttributeValue(
                                            null, "type");
                                    String order = xmlPP.getAttributeValue(
                                            null, "order");

                                    o = new BackgroundInfoEx();
                                    o.restype = 1;

                                    // A missing or empty id gets list.size() plus a random number
                                    // below 10,000,000; for example, the third entry (size 2) with
                                    // random 0.4 gets 2 + 4,000,000 = 4,000,002. A non-numeric id
                                    // makes parseInt throw, which fails the whole fetch.
                                    if (id != null && id.length() > 0) {
                                        o.id = Integer.parseInt(id);
                                    } else {
                                        o.id = list.size()
                                                + (int) (Math.random() * 10000000);
                                    }
                                    if (type != null && type.length() > 0) {
                                        o.type = Integer.parseInt(type);
                                    }
                                    // order is true only for a value above 0; "0" or a negative
                                    // number sets it false, and a missing attribute leaves the
                                    // field's default.
                                    if (order != null && order.length() > 0) {
                                        int order_temp = Integer
                                                .parseInt(order);
                                        o.order = order_temp > 0;
                                    }

                                    list.add(o);
                                }
                                // Also runs for the bg tag itself, where no branch matches;
                                // nextText moves the parser to the child's end tag.
                                if (tag.equals("bg") && o != null) {
                                    if (name.equals("name")) {
                                        o.name = xmlPP.nextText();
                                    } else if (name.equals("thumb")) {
                                        o.thumb = xmlPP.nextText();
                                    } else if (name.equals("pic")) {
                                        o.pic = xmlPP.nextText();
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = xmlPP.next();
                    }
                    inputStream.close();
                } else {
                    throw new Exception("连接服务器失败");
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    PLog.out(e.getMessage());
                } else {
                    PLog.out("getUpdate fail");
                }
                // Rethrown after logging so getUpdate(listener) can report the message, with all
                // still null.
                throw e;
            } finally {
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Only reached when parsing finished, so a failure never caches a partial list.
            all = list;
        }
        return getUpdateList();
    }

    /**
     * index is the position in the array passed to getThumb(array, ...), and ok is the result of
     * the single-item getThumb.
     */
    public interface OnDownThumbListener {
        void onDownload(boolean ok, BackgroundInfoEx background, int index);
    }

    /**
     * Fetches the thumbnails of backgrounds[start] through start+count-1, clamped to the array
     * length, one after another on a worker thread, and posts each result to a Handler created on
     * the calling thread, which needs a Looper. Example: with length 10, start 8 and count 5, end
     * becomes 10, so indices 8 and 9 are fetched. A start at or past the end fetches nothing.
     */
    public static void getThumb(final BackgroundInfoEx[] backgrounds, final int start, final int count,
                                final OnDownThumbListener listener) {
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int end = start + count;
                if (end > backgrounds.length) {
                    end = backgrounds.length;
                }
                for (int i = start; i < end; i++) {
                    final int index = i;
                    final boolean isOk = getThumb(backgrounds[i]);
                    // Results are posted in index order; for successful items, thumb already holds
                    // the local path when the callback runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownload(isOk, backgrounds[index], index);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Makes sure the entry's thumbnail is on disk and returns true when it is; thumb must be a
     * non-null String. A thumb that already contains LOCAL_DIR counts as done without the file
     * being checked. Otherwise the last extension is replaced by .img under LOCAL_DIR, so "a.png"
     * becomes LOCAL_DIR + "a.img" and "b.c.jpg" becomes LOCAL_DIR + "b.c.img". A name that
     * resolves outside LOCAL_DIR returns false.
     */
    public static boolean getThumb(BackgroundInfoEx decorate) {
        String thumb = (String) decorate.thumb;
        PLog.out(thumb);
        if (thumb.indexOf(LOCAL_DIR) != -1) {
            return true;
        } else {
            String strPic = (String) decorate.thumb;
            String strFile;
            int pos = strPic.lastIndexOf('.');
            if (pos != -1) {
                strFile = LOCAL_DIR + strPic.substring(0, pos) + ".img";
            } else {
                strFile = LOCAL_DIR + strPic + ".img";
            }
            if (!isInsideLocalDir(strFile)) {
                return false;
            }
        /* 判断文件是否存在 */
            boolean exists = false;
            long fileLen = 0;

            File file = new File(strFile);
            if (file.exists()) {
                exists = true;
                fileLen = file.length();
            }
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(DOWN_URL + decorate.thumb);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // An existing file is kept only when its length equals the server's
                    // Content-Length; otherwise, including when the server reports no length (-1),
                    // it is downloaded again and overwritten.
                    if (!exists || (fileLen != conn.getContentLength())) {
                        inputStream = conn.getInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        byte[] buffer = new byte[10240];
                        int l;

                        fos = new FileOutputStream(strFile);
                        while ((l = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, l);
                        }
                        fos.close();
                        os.close();
                        inputStream.close();
                    }
                    // 成功
                    decorate.thumb = strFile;
                    // Also reached when the existing file was reused; thumb now names the local
                    // file, so later calls return early at the LOCAL_DIR check.
                    return true;
                }
            } catch (Exception e) {
                PLog.out(e.getMessage());
            } finally {
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Non-200 responses and any exception end here with false and thumb unchanged.
        return false;
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments, and accepts
     * only a target strictly below LOCAL_DIR. The appended separator keeps a sibling such as
     * puzzlesbg2 from matching and also rejects LOCAL_DIR itself. An IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideLocalDir(String path) {
        try {
            String base = new File(LOCAL_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes an optional stream in finally blocks, ignoring a close failure so it cannot replace
     * the original exception or return value.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copy taken under the queue lock, so callers can iterate it while the runner removes entries;
     * the entries themselves are the live objects whose status and progress keep changing.
     */
    public static BackgroundInfoEx[] getDownloadQueue() {
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            BackgroundInfoEx[] list = new BackgroundInfoEx[count];
            for (int i = 0; i < count; i++) {
                list[i] = downloadQueue.get(i);
            }
            return list;
        }
    }

    /**
     * DownloadRunnable posts every callback to the main looper, while downloadBackground calls
     * onDownloadComplete(null) directly on its caller's thread when the background exists or the
     * cached lookup fails.
     */
    public interface OnDownloadListener {
        void onDownloadComplete(BackgroundInfo[] results);

        void onDownloadedOne(BackgroundInfoEx background);

        void onDownloadBegin(BackgroundInfoEx background);

        /**
         * totalBytes is downloadBytes as summed by download, downloadSize the bytes read so far in
         * the batch, fileCount is totalFile, and fileIndex is the 0-based position of the current
         * item in this runner's pass.
         */
        void onDownloadProgress(int totalBytes, int downloadSize, int fileCount, int fileIndex);
    }

    /**
     * Holds pending and in-progress items and is guarded by its own monitor; an item leaves it
     * only through removeTask, after the runner has tried it.
     */
    private static ArrayList<BackgroundInfoEx> downloadQueue = new ArrayList<BackgroundInfoEx>();
    /**
     * Listeners are notified in registration order; duplicates are allowed and each copy is
     * notified.
     */
    static ArrayList<OnDownloadListener> downloadListeners = new ArrayList<OnDownloadListener>();

    public static void addDownListener(OnDownloadListener l) {
        downloadListeners.add(l);
    }

    /**
     * Removes only the first entry equal to l, so a listener added twice stays registered once.
     */
    public static void removeDownListener(OnDownloadListener l) {
        int index = downloadListeners.indexOf(l);
        if (index != -1) {
            downloadListeners.remove(index);
        }
    }

    /**
     * Linear search of the cached catalogue; returns false until getUpdate has succeeded.
     */
    public static boolean contains(int id) {
        if (all != null) {
            int size = all.size();
            for (int i = 0; i < size; i++) {
                BackgroundInfoEx background = all.get(i);
                if (background != null && background.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends one entry to updateBackgrounds by copying into an array one element longer, so 4
     * entries become 5 with decorate last. Nothing happens when decorate is null or no list has
     * been delivered yet. Entries added here count as listed when DownloadRunnable decides whether
     * to lower availableCount.
     */
    public static void pushUpdateDecorate(BackgroundInfoEx decorate) {
        if (decorate == null || updateBackgrounds == null) {
            return;
        }

        BackgroundInfoEx[] decorates = new BackgroundInfoEx[updateBackgrounds.length + 1];
        int j;
        for (j = 0; j < updateBackgrounds.length; j++) {
            decorates[j] = updateBackgrounds[j];
        }
        decorates[j] = decorate;
        updateBackgrounds = decorates;
    }

    /**
     * 线程锁
     */
    private static Object sReadTinyXmlSync = new Object();

    /**
     * 读取充xml数据种的默认数据
     */
    private static ArrayList<BackgroundInfoEx> tiny = null;

    /**
     * Runs readTinyXmlProc on its own thread and discards the returned array; its only effects are
     * the downloads and the Configure updates it makes.
     */
    public static void readTinyXml() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readTinyXmlProc();
            }
        }).start();
    }

    /**
     * Blocking worker for readTinyXml. It loads the catalogue once into tiny, resetting tiny to
     * null on failure so a later call fetches again. Then, under sReadTinyXmlSync, it reapplies
     * the catalogue to Configure and picks the entries whose id Configure does not yet know.
     * Silent-type picks get their thumbnail and then their picture downloaded on this thread, and
     * action-type picks get only their thumbnail before Configure.addBackground. Returns the
     * picks, or null when LOCAL_DIR cannot be created or loading failed.
     */
    private static BackgroundInfoEx[] readTinyXmlProc() {
        File dir = new File(LOCAL_DIR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        if (tiny == null) {
            tiny = new ArrayList<BackgroundInfoEx>();
            try {
                URL url = new URL("http://files.camera-app.example/puzzlesbg/backgrounds.xml?random=" + Math.random());
                PLog.out(url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    XmlPullParser xmlPP = Xml.newPullParser();
                    xmlPP.setInput(inputStream, "UTF-8");

                    BackgroundInfoEx o = null;

                    int eventType = xmlPP.getEventType();
                    String tag = "";

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String name = xmlPP.getName();
                                if (name.equals("bg")) {
                                    tag = name;

                                    String id = xmlPP.getAttributeValue(null, "id");
                                    String type = xmlPP.getAttributeValue(null, "type");
                                    String order = xmlPP.getAttributeValue(null, "order");

                                    o = new BackgroundInfoEx();
                                    o.restype = 1;

                                    if (id != null && id.length() > 0) {
                                        o.id = Integer.parseInt(id);
                                    } else {
                                        // Same fallback id as in getUpdate, based on tiny's
                                        // current size.
                                        o.id = tiny.size() + (int) (Math.random() * 10000000);
                                    }
                                    if (type != null && type.length() > 0) {
                                        o.type = Integer.parseInt(type);
                                    }
                                    if (order != null && order.length() > 0) {
                                        int order_temp = Integer.parseInt(order);
                                        o.order = order_temp > 0;
                                    }

                                    tiny.add(o);
                                }

                                // Default-type entries keep only their attributes, and pic is read
                                // only for the silent type, so action-type entries hold no pic
                                // after this parse.
                                if (tag.equals("bg") && o != null && o.type != TYPE_DEFAULT) {
                                    if (name.equals("name")) {
                                        o.name = xmlPP.nextText();
                                    } else if (name.equals("thumb")) {
                                        o.thumb = xmlPP.nextText();
                                    } else if (o.type == TYPE_SILENTDOWN &&
                                            name.equals("pic")) {
                                        o.pic = xmlPP.nextText();
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = xmlPP.next();
                    }
                    inputStream.close();
                } else {
                    throw new Exception("连接服务器失败");
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    PLog.out(e.getMessage());
                } else {
                    PLog.out("readTinyXmlProc fail");
                }
                // Dropping the partial list makes the next call start over instead of using
                // half-parsed entries.
                tiny = null;
            }
        }

        if (tiny != null) {
            // Serialises the apply-and-filter step between overlapping calls; the network step
            // above runs outside the lock.
            synchronized (sReadTinyXmlSync) {
                availableCount = 0;

                // Runs before the lookups below, so clearInvalidBackground and getBackgrounds see
                // what setBackgroundInfo stored.
                reorderBackgrounds(tiny);

                Configure.clearInvalidBackground();


                ArrayList<BackgroundInfoEx> results = new ArrayList<BackgroundInfoEx>();
                BackgroundInfo[] backgrounds = Configure.getBackgrounds();
                int count = tiny.size();
                if (count > 0) {
                    int count1 = backgrounds.length;
                    for (int i = 0; i < count; i++) {
                        boolean bUpdate = true;
                        BackgroundInfoEx background = tiny.get(i);

                        if (bUpdate) {
                            for (int j = 0; j < count1; j++) {
                                // Any local record with this id excludes the entry whatever its
                                // availability, unlike getUpdateList.
                                if (background.id == backgrounds[j].id) {
                                    bUpdate = false;
                                    break;
                                }
                            }
                        }
                        if (bUpdate) {
                            // Entries with unknown ids are counted before the availability and
                            // deletion checks. Example: unknown ids 8 (silent, not available), 9
                            // (action, deleted) and 10 (action) give availableCount 3, but only 10
                            // is kept.
                            boolean isDeleted = Configure.isBackgroundDeleted(background.id);
                            availableCount++;
                            if (background.type == TYPE_SILENTDOWN) {
                                bUpdate = background.isAvailable();
                            }
                            if (background.type == TYPE_SILENTDOWN
                                    || background.type == TYPE_ACTIONDOWN) {
                                if (isDeleted) {
                                    bUpdate = false;
                                    PLog.out("已经被删除过了就不要再强制下载了");
                                }
                            }
                            if (bUpdate) {
                                results.add(background);
                            }
                        }
                    }
                }
                Configure.setAvailableBackgroundCount(availableCount);


                // Results are handled in catalogue order on this thread, and each download
                // finishes before the next one starts.
                count = results.size();
                BackgroundInfoEx[] ret = new BackgroundInfoEx[count];
                for (int i = 0; i < count; i++) {
                    ret[i] = results.get(i);
                    if (ret[i].type == TYPE_SILENTDOWN) {
                        // The picture is fetched only when the thumbnail succeeded, and
                        // downloadDecorate then registers the entry itself.
                        if (getThumb(ret[i])) {
                            downloadDecorate(ret[i]);
                        }
                    }
                    if (ret[i].type == TYPE_ACTIONDOWN) {
                        if (getThumb(ret[i])) {
                            // Registered after only the thumbnail was fetched; pic was not read
                            // for this type.
                            Configure.addBackground(ret[i]);
                        }
                    }
                }
                return ret;
            }
        }


        return null;
    }

    /**
     * Hands each entry of orderArrays to Configure.setBackgroundInfo in list order, and does
     * nothing when Configure returns null or the list is null; decorates is only checked, never
     * read.
     */
    private static void reorderBackgrounds(ArrayList<BackgroundInfoEx> orderArrays) {
        BackgroundInfo[] decorates = Configure.getBackgrounds();

        if (decorates == null || orderArrays == null) {
            return;
        }

        int count = orderArrays.size();
        for (int i = 0; i < count; i++) {
            BackgroundInfoEx temp = orderArrays.get(i);
            Configure.setBackgroundInfo(temp);
        }
    }

    /**
     * Queues the full download of one background by id. If Configure already has it available, a
     * message is shown and every listener gets onDownloadComplete(null) on the calling thread.
     * Otherwise the entry is looked up in all, and when all is null the catalogue is first fetched
     * on a worker thread. Failure is reported only while the main activity exists and is not
     * finishing.
     */
    public static void downloadBackground(int id) {

        BackgroundInfo info = Configure.getBackground(id);
        if (info != null && info.isAvailable()) {
            Utils.msgBox(PocoCBeautyMain.main, "背景已存在！");
            int len = downloadListeners.size();
            for (int i = 0; i < len; i++) {
                OnDownloadListener l = downloadListeners.get(i);
                l.onDownloadComplete(null);
            }
        } else {
            if (all != null) {
                boolean ok = false;
                int size = all.size();
                for (int i = 0; i < size; i++) {
                    BackgroundInfoEx ex = all.get(i);
                    if (ex.id == id) {
                        String thumb = null;
                        if (ex.thumb != null) {
                            thumb = (String) ex.thumb;
                        }
                        // A thumbnail already under LOCAL_DIR lets the entry be queued as it is.
                        // Otherwise the thumbnail path is copied from Configure's record with the
                        // same id, and without such a record the request fails.
                        if (thumb != null && thumb.indexOf(LOCAL_DIR) != -1) {
                            // 已经是ok的
                            pushTask(ex);
                            ok = true;
                            break;

                        } else {
                            BackgroundInfo temp = Configure.getBackground(ex.id);
                            if (temp != null) {
                                ex.thumb = temp.thumb;
                                pushTask(ex);
                                ok = true;
                                break;
                            }
                        }
                        // Only the first catalogue entry with this id is tried.
                        break;
                    }
                }
                if (!ok && PocoCBeautyMain.main != null && !PocoCBeautyMain.main.isFinishing()) {
                    Utils.msgBox(PocoCBeautyMain.main, "下载背景失败！");
                    int len = downloadListeners.size();
                    for (int i = 0; i < len; i++) {
                        OnDownloadListener l = downloadListeners.get(i);
                        l.onDownloadComplete(null);
                    }
                }
            } else {
                final int fid = id;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Errors are ignored here; a failed fetch leaves all null, which falls
                            // through to the failure message below.
                            getUpdate();
                        } catch (Exception e) {
                        }

                        boolean ok = false;
                        if (all != null) {
                            int size = all.size();
                            for (int i = 0; i < size; i++) {
                                BackgroundInfoEx ex = all.get(i);
                                // In this branch only a Configure record with this id lets the
                                // entry be queued, and its thumbnail path replaces the
                                // catalogue's.
                                if (ex.id == fid) {
                                    BackgroundInfo temp = Configure.getBackground(ex.id);
                                    if (temp != null) {
                                        ex.thumb = temp.thumb;
                                        pushTask(ex);
                                        ok = true;
                                        break;
                                    }
                                    break;
                                }
                            }
                        }

                        if (!ok && PocoCBeautyMain.main != null && !PocoCBeautyMain.main.isFinishing()) {
                            Utils.msgBox(PocoCBeautyMain.main, "下载背景失败！");
                            // Listener notifications go to the main looper because this branch
                            // runs on its own thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int len = downloadListeners.size();
                                    for (int i = 0; i < len; i++) {
                                        OnDownloadListener l = downloadListeners.get(i);
                                        l.onDownloadComplete(null);
                                    }
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        }
    }


    /**
     * Starts a batch: it zeroes the byte counters, adds each item's size into downloadBytes as the
     * progress total, marks every item status 1 and queues it. Example: sizes 1200 and 800 give
     * downloadBytes 2000. Items whose id is already queued are skipped by pushTask but still
     * counted in downloadBytes.
     */
    public static void download(BackgroundInfoEx[] list) {
        downloadSize = 0;
        downloadBytes = 0;
        for (int i = 0; i < list.length; i++) {
            downloadBytes += list[i].size;
            list[i].status = 1;
            pushTask(list[i]);
        }
    }

    /**
     * Synchronous single download of decorate.pic into LOCAL_DIR, used by readTinyXmlProc for
     * silent-type entries. Status is 2 while it runs, becomes 3 with Configure.addBackground on
     * success, and becomes 4 on failure. A pic that is null, empty or already under LOCAL_DIR
     * leaves count at 0, so the call returns false without any network access.
     */
    public static boolean downloadDecorate(BackgroundInfoEx decorate) {
        decorate.status = 2;

        int count = 0;
        int file = 0;
        String strFile;

        String strPic = (String) decorate.pic;

        if (strPic != null && strPic.length() > 0 && strPic.indexOf(LOCAL_DIR) == -1) {
            count++;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(DOWN_URL + strPic);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[10240];
                    int l;

                    // Local name: the last extension is replaced by .img, so "bg7.jpg" becomes
                    // LOCAL_DIR + "bg7.img", and a name without a dot simply gets .img appended.
                    int pos = strPic.lastIndexOf('.');
                    if (pos != -1) {
                        strFile = LOCAL_DIR
                                + strPic.substring(0, pos) + ".img";
                    } else {
                        strFile = LOCAL_DIR + strPic + ".img";
                    }
                    PLog.out(strFile);
                    // A name that resolves outside LOCAL_DIR is turned into an IOException, so the
                    // catch marks the item failed.
                    if (!isInsideLocalDir(strFile)) {
                        inputStream.close();
                        throw new IOException("invalid file name: " + strPic);
                    }

                    fos = new FileOutputStream(strFile);

                    while ((l = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, l);
                    }
                    fos.close();
                    // Counted only after the whole body was written and closed; a non-200 response
                    // leaves file at 0.
                    file++;
                    decorate.pic = strFile;
                    os.close();
                    inputStream.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                PLog.out("downloadDecorate fail: " + e.getMessage());
            } finally {
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // With a single candidate file, success means exactly one file was written.
        if (count == 0 || file != count) {
            decorate.status = 4;
            return false;
        }

        decorate.status = 3;
        Configure.addBackground(decorate);
        return true;
    }

    /**
     * Drops the first queued entry with this id; the runner calls it after each attempt, whether
     * or not the attempt succeeded.
     */
    private static void removeTask(int id) {
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            for (int i = 0; i < count; i++) {
                BackgroundInfoEx decorate = downloadQueue.get(i);
                if (decorate.id == id) {
                    downloadQueue.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first entry in queue order with status 1, or null when there is none. The
     * monitor is reentrant, so calling this inside the runner's own synchronized block does not
     * block.
     */
    private static BackgroundInfoEx nextTask() {
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    BackgroundInfoEx decorate = downloadQueue.get(i);
                    if (decorate.status == 1) {
                        return decorate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Queues decorate unless an entry with the same id is already queued, setting its status to 1
     * and raising totalFile. If no runner is active, totalFile is reset to the queue size and a
     * new runner thread is started. bRunning is set here under the same lock the runner holds when
     * clearing it, so only one runner starts per idle period. Example: with an idle runner and an
     * empty queue, pushing A and then B gives totalFile 1, then 2, and one thread.
     */
    static void pushTask(BackgroundInfoEx decorate) {
        boolean bExist = false;
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            for (int i = 0; i < count; i++) {
                BackgroundInfoEx decorate1 = downloadQueue.get(i);
                if (decorate.id == decorate1.id) {
                    bExist = true;
                    break;
                }
            }
            if (!bExist) {
                decorate.status = 1;
                downloadQueue.add(decorate);
                totalFile++;
            }
            if (!bExist && !mDownloadRunnable.bRunning) {
                totalFile = downloadQueue.size();
                mDownloadRunnable.bRunning = true;
                Thread t = new Thread(mDownloadRunnable);
                t.start();
            }
        }
    }


    /**
     * Single shared runner instance; each start wraps it in a new Thread, and bRunning tells
     * pushTask whether one is active.
     */
    private static DownloadRunnable mDownloadRunnable = new DownloadRunnable();

    /**
     * Drains downloadQueue until nextTask finds nothing, downloading each pic to LOCAL_DIR,
     * registering successes with Configure and posting listener events to the main looper; on exit
     * it posts the batch summary and saves Configure's backgrounds.
     */
    static class DownloadRunnable implements Runnable {
        public boolean bRunning = false;

        public void run() {
            // Starts from Configure's stored count, which is then lowered for each finished item
            // that appears in updateBackgrounds.
            availableCount = Configure.getAvailableBackgroundCount();
            bRunning = true;
            int fileCount = 0;
            Handler handler = new Handler(Looper.getMainLooper());
            ArrayList<BackgroundInfo> res = new ArrayList<BackgroundInfo>();

            while (true) {
                final BackgroundInfoEx ex;
                // Looking for a task and clearing bRunning happen under the queue lock, matching
                // pushTask's check, so an item pushed after this point starts a fresh runner
                // instead of being missed.
                synchronized (downloadQueue) {
                    ex = nextTask();
                    if (ex == null) {
                        bRunning = false;
                    }
                }
                if (ex != null) {

                    int count = 0;
                    int file = 0;
                    String strFile;
                    ex.status = 2;

                    // 0-based position of this item among those this runner has handled, reported
                    // as fileIndex.
                    final int fFileIndex = fileCount;
                    final BackgroundInfoEx fDecorate = ex;

                    final BackgroundInfoEx backgroundEx = fDecorate;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int size = downloadListeners.size();
                            for (int i = 0; i < size; i++) {
                                OnDownloadListener l = downloadListeners.get(i);
                                l.onDownloadBegin(backgroundEx);
                            }
                        }
                    });

                    int readSize = 0;
                    int[] sizes = new int[1];

                    String strPic = (String) ex.pic;
                    if (strPic != null && strPic.length() > 0) {
                        count++;

                        // A pic already under LOCAL_DIR succeeds only if that file still exists;
                        // nothing is downloaded.
                        if (strPic.indexOf(LOCAL_DIR) != -1) {
                            File f1 = new File(strPic);
                            if (f1.exists()) {
                                file++;
                            }
                        } else {
                            HttpURLConnection conn = null;
                            InputStream inputStream = null;
                            FileOutputStream fos = null;
                            try {
                                URL url = new URL(DOWN_URL + strPic);
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.setConnectTimeout(60000);
                                conn.setDoInput(true);
                                conn.connect();

                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    int size = conn.getContentLength();
                                    int totalSize = 0;
                                    // With one slot, totalSize ends equal to this file's
                                    // Content-Length.
                                    for (int n = 0; n < sizes.length; n++) {
                                        if (n >= 0) {
                                            sizes[n] = size;
                                        }
                                        totalSize += sizes[n];
                                    }

                                    inputStream = conn.getInputStream();
                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[10240];
                                    int l;

                                    int pos = strPic.lastIndexOf('.');
                                    if (pos != -1) {
                                        strFile = LOCAL_DIR
                                                + strPic.substring(0, pos) + ".img";
                                    } else {
                                        strFile = LOCAL_DIR + strPic + ".img";
                                    }
                                    PLog.out(strFile);
                                    if (!isInsideLocalDir(strFile)) {
                                        inputStream.close();
                                        throw new IOException("invalid file name: " + strPic);
                                    }
                                    fos = new FileOutputStream(strFile);

                                    // Each read of up to 10240 bytes posts one progress event, and
                                    // progress is a percentage of this file; for example, 20480 of
                                    // 51200 bytes gives 40.
                                    while ((l = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                        fos.write(buffer, 0, l);
                                        readSize += l;
                                        downloadSize += l;
                                        fDecorate.progress = readSize * 100
                                                / totalSize;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int len = downloadListeners.size();
                                                for (int j = 0; j < len; j++) {
                                                    OnDownloadListener l = downloadListeners
                                                            .get(j);
                                                    l.onDownloadProgress(
                                                            downloadBytes, downloadSize,
                                                            totalFile, fFileIndex);
                                                }
                                            }
                                        });
                                    }
                                    fos.close();
                                    file++;
                                    fDecorate.pic = strFile;
                                    os.close();
                                    inputStream.close();
                                }
                                conn.disconnect();
                            } catch (Exception e) {
                                PLog.out("download fail: " + e.getMessage());
                            } finally {
                                closeQuietly(fos);
                                closeQuietly(inputStream);
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    }
                    // Every attempted item is counted and removed whether or not it succeeded, so
                    // this runner does not retry a failed item.
                    fileCount++;
                    removeTask(ex.id);


                    // Success needs a non-empty pic and the file present; an empty pic leaves
                    // count at 0 and fails.
                    if (count != 0 && file == count) {
                        fDecorate.status = 3;
                        res.add(fDecorate);

                        Configure.addBackground(fDecorate);

                        // availableCount drops only for items that were in the delivered update
                        // list, so an item queued directly from outside that list leaves the count
                        // unchanged.
                        if (updateBackgrounds != null) {
                            boolean isAvailable = false;
                            for (int i = 0; i < updateBackgrounds.length; i++) {
                                if (updateBackgrounds[i].id == fDecorate.id) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                            if (isAvailable) {
                                availableCount--;
                            }
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The count is published on the main looper together with
                                // onDownloadedOne.
                                Configure.setAvailableBackgroundCount(availableCount);
                                int size = downloadListeners.size();
                                for (int i = 0; i < size; i++) {
                                    OnDownloadListener l = downloadListeners.get(i);
                                    l.onDownloadedOne(backgroundEx);
                                }
                            }
                        });
                    } else {
                        fDecorate.status = 4;
                    }
                } else {
                    // The queue is empty, so this runner ends (bRunning was cleared above) after
                    // posting a summary that compares its successes with totalFile.
                    int count = res.size();
                    final BackgroundInfo[] fs = new BackgroundInfo[count];
                    for (int i = 0; i < count; i++) {
                        fs[i] = res.get(i);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PocoCBeautyMain.main != null && !PocoCBeautyMain.main.isFinishing()) {
                                // A short toast means every queued item succeeded; otherwise a
                                // dialog reports the numbers, so totalFile 5 with 3 results shows
                                // 3 succeeded and 2 failed.
                                if (fs.length == totalFile) {
                                    Toast.makeText(PocoCBeautyMain.main, "背景素材下载完毕!", Toast.LENGTH_SHORT).show();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PocoCBeautyMain.main);
                                    AlertDialog alert = builder.create();
                                    alert.setTitle("提示");
                                    String msg;
                                    msg = "背景素材下载完成," + "成功" + fs.length + "个," + "失败" + (totalFile - fs.length) + "个";
                                    alert.setMessage(msg);
                                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
                                    alert.show();
                                }
                            }

                            // Reset so the next batch starts counting from zero.
                            totalFile = 0;
                            Configure.setAvailableBackgroundCount(availableCount);
                            Configure.saveBackgrounds(); //下载完成时，集中一次保存
                            int size = downloadListeners.size();
                            for (int i = 0; i < size; i++) {
                                OnDownloadListener l = downloadListeners.get(i);
                                l.onDownloadComplete(fs);
                            }
                        }
                    });
                    // Leaves the loop; a later pushTask starts a new thread with this same
                    // instance.
                    break;
                }
            }
        }
    }
}
