/*
 * Fetches frame catalogs as XML over HTTP and parses each frame element into a FrameInfoEx. Frames
 * already installed according to Configure are filtered out, and the rest have their thumbnails
 * and pictures downloaded into LOCAL_DIR. Each resource field is rewritten to its local path
 * before the frame is registered with Configure. The full catalog is cached in allFrames by
 * getUpdate, while the tiny catalog, cached in tinyFrames, is read by readTinyXml and installs
 * some frame types without user action. Downloads are queued by pushTask and drained by one shared
 * DownloadRunnable thread that reports to listeners on the main looper. All state is static and
 * shared across threads.
 */
package my.FrameUpdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.FrameInfo;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * FrameInfoEx.status moves from 0 (listed) to 1 (queued), 2 (downloading), then 3 (installed) or 4
 * (failed); nextTask only picks entries at 1.
 */
public class FrameUpdate {
    /**
     * Also used as a marker: any resource string containing this path is treated as a file already
     * downloaded, and the download loops skip it.
     */
    public static String LOCAL_DIR = "/sdcard/FoodCamera/appdata/framev1/"; //本地存储目录
    /**
     * Relative resource names from the XML are appended to this prefix to form download URLs; a
     * thumb name a/b.png becomes DOWN_URL + a/b.png.
     */
    public static String DOWN_URL = "http://frames.example/android/"; //下载网址

    /**
     * Sum of the size elements seen while parsing the full catalog. It is reset on each getUpdate
     * call but refilled only when the catalog is parsed, so it reads zero after the first
     * successful load.
     */
    private static int totalSize = 0;
    /**
     * Bytes written by DownloadRunnable across all frames. Only downloadFrame(FrameInfoEx[])
     * resets it, so it keeps growing across separate single-frame downloads.
     */
    static int downloadSize = 0;
    /**
     * Expected byte total for progress. It starts as the sum of declared frame sizes, and the
     * runner corrects it per frame by the gap between the real Content-Length sum and the declared
     * size.
     */
    static int downloadBytes = 0;
    /**
     * Number of frames in the current batch. pushTask raises it, the runner's final callback
     * resets it, and the completion summary compares installed frames against it.
     */
    static int totalFile = 0;
    /**
     * Per-style counts of frames not yet installed. They are rebuilt by getUpdateList and
     * readTinyXmlProc and lowered by the runner when a listed frame installs.
     */
    static int imageCount = 0;
    static int imageCardCount = 0;
    static int pieceCount = 0;
    static int compatibleCount = 0;
    /**
     * Allowed res.style values, set by getUpdate(listener, filter); null lets every style through
     * getUpdateList.
     */
    static int[]mFilter;
    /**
     * Last result of getUpdateList, used by pushUpdateFrame and by the runner when it lowers the
     * per-style counters.
     */
    static FrameInfoEx[] updateFrames = null; //可更新列表
    /**
     * Full catalog. Once it is non-null, getUpdate never fetches it again.
     */
    static ArrayList<FrameInfoEx> allFrames = null; //所有边框列表
    /**
     * Tiny catalog, also loaded once. Any fetch or parse failure sets it back to null so the next
     * call retries.
     */
    private static ArrayList<FrameInfoEx> tinyFrames = null; //超轻量级边框列表
    /**
     * Pending tasks. This list is also the lock for every queue access and for the runner's
     * bRunning decisions.
     */
    private static ArrayList<FrameInfoEx> downloadQueue = new ArrayList<FrameInfoEx>();
    /**
     * Plain ArrayList with no locking; the runner's callbacks iterate it on the main looper.
     */
    static ArrayList<OnDownFrameListener> downloadFrameListeners = new ArrayList<OnDownFrameListener>();
    /**
     * Guards the filtering and install pass of readTinyXmlProc, so two calls cannot interleave
     * their counter resets and Configure updates.
     */
    private static Object sReadTinyXmlSync = new Object();
    /**
     * One runner instance shared by all pushTask calls; its bRunning flag decides whether a new
     * thread is started.
     */
    private static DownloadRunnable mDownloadFrameRunnable = new DownloadRunnable();

    /**
     * The runner posts these callbacks to the main looper. downloadFrame(int) also calls
     * onDownloadComplete(null) directly when nothing could be queued, and a null array there means
     * no frame was downloaded.
     */
    public interface OnDownFrameListener {
        void onDownloadBegin(FrameInfoEx frame);
        /**
         * The runner passes downloadBytes as totalSize, downloadSize as downloadSize, totalFile as
         * the batch size, and the frame's zero-based index within the current runner thread as
         * downloadFile.
         */
        void onDownloadProgress(int totalSize, int downloadSize, int totalFile, int downloadFile);
        void onDownloadedOne(FrameInfoEx frame);
        void onDownloadComplete(FrameInfo[] frames);
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    public static void addDownListener( OnDownFrameListener listener )
    {
        downloadFrameListeners.add(listener);
    }

    public static void removeDownListener( OnDownFrameListener listener )
    {
        // indexOf uses equals, so only the first matching entry is removed, and an absent listener
        // is ignored.
        int t = downloadFrameListeners.indexOf( listener );
        if( t!= -1 )
        {
            downloadFrameListeners.remove( t );
        }
    }

    /**
     * errMsg is null on success. On failure, updateFrames keeps whatever it held before, so frames
     * may be an earlier list or null.
     */
    public interface OnGetUpdateListener {
        void onGetUpdate(FrameInfoEx[] frames, String errMsg);
    }

    /**
     * index is the position in the array passed to getThumb(frames, start, count, listener).
     */
    public interface OnDownThumbListener {
        void onDownload(boolean bSucceeded, FrameInfoEx frame, int index);
    }

    /**
     * Runs the catalog fetch on a new thread and delivers the result on the caller's thread
     * through a Handler. The caller therefore needs a Looper, such as the main thread's, or new
     * Handler() throws.
     */
    public static void getUpdate(final OnGetUpdateListener listener, int[] filter) {
        // Stored before the thread starts because getUpdateList reads mFilter to limit the styles
        // it returns.
        mFilter = filter;
        final Handler hanlder = new Handler();
        new Thread( new Runnable() {
            @Override
            public void run() {
                String errMsg = null;
                try {
                    // This resolves to the static getUpdate(int[]) overload, which loads allFrames
                    // if needed and returns the filtered list.
                    updateFrames = getUpdate(filter);
                }
                catch( Exception e ) {
                    errMsg = e.getMessage();
                }
                final String fErrMsg = errMsg;
                hanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetUpdate( updateFrames, fErrMsg );
                    }
                });
            }
        } ).start();
    }

    /**
     * Downloads thumbnails from frames[start] up to start+count, one at a time on a single
     * background thread, posting each result back in index order. Example: with 10 frames, start 8
     * and count 5, end is clamped to 10 and only indices 8 and 9 are fetched. This method also
     * needs a Looper on the calling thread.
     */
    public static void getThumb(final FrameInfoEx[] frames, final int start, final int count, final OnDownThumbListener listener) {
        final Handler handler = new Handler();
        new Thread( new Runnable() {
            @Override
            public void run() {
                int end = start + count;
                if( end > frames.length ) {
                    end = frames.length;
                }
                for( int i = start; i < end; i ++ ) {
                    final int index = i;
                    // Index and result are captured in final locals because the posted Runnable
                    // runs later, after i has moved on.
                    final boolean isOk = getThumb( frames[i] );
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownload( isOk, frames[index], index );
                        }
                    } );
                }
            }
        } ).start();
    }

    /**
     * Returns true when res.thumb already names a local file, or once the file has been matched on
     * disk or fetched. On success res.thumb is rewritten to the local path, which later calls use
     * to skip the network.
     */
    public static boolean getThumb(final FrameInfoEx frame)
    {
        String thumb = (String) frame.frameInfo.res.thumb;
        PLog.out(thumb);
        //如果缩略图已经存在于本地,直接返回
        if (thumb.indexOf(LOCAL_DIR) == -1 ) //缩略图
        {
            // The local name drops the extension and adds .img under LOCAL_DIR: thumb x/y.jpg
            // gives LOCAL_DIR + x/y.img, and a name with no dot just gets .img appended.
            String strPic = (String) frame.frameInfo.res.thumb;
            int pos = strPic.lastIndexOf('.');
            String strFile = null;
            if (pos != -1) {
                strFile = LOCAL_DIR + strPic.substring(0, pos) + ".img";
            } else {
                strFile = LOCAL_DIR + strPic + ".img";
            }
            // A name such as ../z.png resolves outside LOCAL_DIR, so nothing is written and false
            // is returned.
            if (!isInsideLocalDir(strFile)) {
                return false;
            }

            boolean bSizeValid = false;
            long size = 0;
            File file = new File(strFile);
            if (file.exists()) //如果本地存在,检测文件大小是否符合要求
            {
                size = file.length();
                bSizeValid = true;
            }
            try {
                URL url = new URL(DOWN_URL + frame.frameInfo.res.thumb);
                PLog.out(DOWN_URL + frame.frameInfo.res.thumb);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                // A file already on disk is reused only when its length equals Content-Length.
                // getContentLength gives -1 when the server sends no length, which never matches,
                // so the file is fetched again.
                if (conn.getResponseCode() == 200) {

                    //如果本地已存在相同文件则返回ok
                    if (bSizeValid && size == conn.getContentLength()) {
                        frame.frameInfo.res.thumb = strFile;
                        return true;
                    }

                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    int l;
                    byte[] byteBuffer = new byte[10240];
                    // FileOutputStream overwrites any earlier file of that name. It throws if a
                    // subdirectory in the name does not exist, which lands in the catch below and
                    // returns false.
                    FileOutputStream fileOutputStream = new FileOutputStream(strFile);
                    while ((l = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                        fileOutputStream.write(byteBuffer, 0, l);
                    }

                    fileOutputStream.close();
                    byteOutputStream.close();
                    inputStream.close();
                    frame.frameInfo.res.thumb = strFile;
                    return true;
                }
            } catch (Exception e) {
                // Network and file errors are only logged; control falls through to return false
                // and res.thumb keeps its remote name.
                PLog.out(e.getMessage());
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. A separator
     * is appended to the base so that a sibling such as framev1x is not accepted just because it
     * starts with framev1. Any IOException counts as outside.
     */
    private static boolean isInsideLocalDir(String strFile) {
        try {
            String base = new File(LOCAL_DIR).getCanonicalPath();
            String path = new File(strFile).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    //获取可更新列表
    public static FrameInfoEx[] getUpdateList() {

        // Builds the installable list from allFrames. A frame is dropped when the first local
        // frame with the same name or id is available. Otherwise it is counted by style, then
        // dropped if its style is outside mFilter or its own isAvailable() is false. The counters
        // are reset here so repeated calls do not add up.
        imageCount = 0; imageCardCount = 0; pieceCount = 0; compatibleCount = 0;
        ArrayList<FrameInfoEx> updateFrames = new ArrayList<FrameInfoEx>(); //可更新列表
        if( allFrames == null ) {
            // Catalog not loaded yet: an empty array is returned and the Configure counts are not
            // touched on this path.
            return updateFrames.toArray(new FrameInfoEx[updateFrames.size()]);
        }
        int count = allFrames.size();
        if( count > 0 ) {
            FrameInfo[] localFrames = Configure.getFrames(null);
            int localFrameCount = localFrames.length;
            for( int i = 0; i < count; i ++ ) {
                FrameInfoEx frameInfo = allFrames.get(i);
                //过滤掉已经存在的边框
                boolean bInstall = true;
                if( bInstall ) {
                    for( int j = 0; j < localFrameCount; j ++ ) {
                        // The search stops at the first local match by name or id. If that local
                        // frame is not available, the remote one stays listed so it can be
                        // installed again.
                        if( frameInfo.frameInfo.name.equals( localFrames[j].name ) || frameInfo.frameInfo.id == localFrames[j].id ) {
                            if( localFrames[j].isAvailable() ) { //本地边框可用则不再安装
                                bInstall = false;
                            }
                            break;
                        }
                    }
                }
                if(bInstall) {
                    //统计边框数量
                    switch( frameInfo.frameInfo.res.style) //0 piece, 1 image, 2 compatible, 4 card
                    {
                        // Counting happens before the style filter, so the Configure counts cover
                        // every style even when mFilter limits the returned list.
                        case 0:pieceCount++;break;
                        case 1:imageCount++;break;
                        case 2:compatibleCount++;break;
                        case 4:imageCardCount++;break;
                    }

                    // Example: mFilter {1, 4} keeps image and card frames and drops piece (0) and
                    // compatible (2) frames.
                    if(mFilter != null) {
                        boolean bInclude = false;
                        for(int j = 0; j < mFilter.length; j++) {
                            if(mFilter[j] == frameInfo.frameInfo.res.style) {
                                bInclude = true;
                            }
                        }
                        if(!bInclude) {
                            bInstall = false;
                        }
                    }
                }

                if(bInstall) {
                    if(frameInfo.frameInfo.isAvailable()) {
                        switch (frameInfo.frameInfo.res.style) //0 piece, 1 image, 2 compatible, 4 card
                        {
                            // Blanking the fields a style does not use makes the download loops
                            // skip them, since they ignore empty names. Piece frames keep only bk,
                            // top, middle and bottom; image and card frames keep only the ratio
                            // pictures; compatible frames keep all of them.
                            case 0:
                                frameInfo.frameInfo.res.f16_9 = "";
                                frameInfo.frameInfo.res.f1_1 = "";
                                frameInfo.frameInfo.res.f3_4 = "";
                                frameInfo.frameInfo.res.f4_3 = "";
                                frameInfo.frameInfo.res.f9_16 = "";
                                break;

                            case 1:
                            case 4:
                                frameInfo.frameInfo.res.f_bk = "";
                                frameInfo.frameInfo.res.f_bottom = "";
                                frameInfo.frameInfo.res.f_middle = "";
                                frameInfo.frameInfo.res.f_top = "";
                                break;
                        }

                        //设置安装状态为未安装
                        frameInfo.progress = 0;
                        frameInfo.status = 0;

                        //加入列表
                        updateFrames.add(frameInfo);
                    }
                }
            }

        }

        //更新数量
        Configure.setAvaliableFrameCount(1, imageCount);
        Configure.setAvaliableFrameCount(4, imageCardCount);
        Configure.setAvaliableFrameCount(0, pieceCount);
        Configure.setAvaliableFrameCount(2, compatibleCount);

        return updateFrames.toArray(new FrameInfoEx[updateFrames.size()]);
    }

    //获取下载列表
    public static FrameInfoEx[] getDownloadQueue() {
        // Returns a snapshot array taken under the queue lock, so callers can iterate it while the
        // runner changes the queue; the FrameInfoEx objects in it are the same ones the queue
        // holds.
        FrameInfoEx[] frames = null;
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            frames = new FrameInfoEx[count];
            for( int i = 0; i < count; i ++ ) {
                frames[i] = downloadQueue.get( i );
            }
            return frames;
        }
    }

    /**
     * Linear search of the full catalog by id; returns false when the catalog has not been loaded.
     */
    public static boolean contains( int frameId )
    {
        if( allFrames != null ) {
            int count = allFrames.size();
            for( int i = 0; i < count; i ++ ) {
                FrameInfoEx fie = allFrames.get(i);
                if(fie != null && fie.frameInfo.id == frameId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends by building a new array, so anyone holding the old updateFrames array does not see
     * the added frame. Nothing happens while updateFrames is null.
     */
    public static void pushUpdateFrame( FrameInfoEx frame )
    {
        if( frame != null && updateFrames != null) {
            ArrayList<FrameInfoEx> list = new ArrayList<FrameInfoEx>();
            for(int i = 0; i < updateFrames.length; i++) {
                list.add(updateFrames[i]);
            }
            list.add( frame );
            updateFrames = list.toArray(new FrameInfoEx[list.size()]);
        }
    }

    /**
     * Values of the frame type attribute. Silent frames are fully downloaded by readTinyXmlProc,
     * action frames only get their thumbnail and are registered, and the tiny parser ignores the
     * child elements of default frames.
     */
    final public static int TYPE_SILENTDOWN = 1;
    final public static int TYPE_ACTIONDOWN = 2;
    final public static int TYPE_DEFAULT = 3;

    /**
     * Starts the tiny catalog pass on a new thread and discards the returned array; callers only
     * see its effects on Configure, the counters and the downloaded files.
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
     * Works in three steps. It fetches and parses the tiny catalog once into tinyFrames. Then,
     * under sReadTinyXmlSync, it refreshes Configure and picks frames not installed locally.
     * Finally it fetches each picked frame's thumbnail and either downloads the frame or registers
     * it. Returns null when LOCAL_DIR cannot be created or the fetch fails.
     */
    private static FrameInfoEx[] readTinyXmlProc() {

        File file = new File(LOCAL_DIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }

        // Parsing happens only while tinyFrames is null; later calls reuse the list and go
        // straight to the filtering pass.
        if (tinyFrames == null) {
            tinyFrames = new ArrayList<FrameInfoEx>();
            try {
                URL url = new URL("http://frames.example/android/frameupdatetiny.xml");
                PLog.out(url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    try {

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    int eventType = parser.getEventType();
                    String tag = "";
                    String tag2 = "";
                    FrameInfoEx frameInfo = null;
                    int imgIdx = 0, cardIdx = 0;
                    ArrayList<FrameInfo.TextArea> txtArea = null;
                    // Only START_TAG events are handled: a frame element opens a new FrameInfoEx
                    // and the following elements fill it in. tag stays frame once any frame has
                    // been seen, so each later element applies to the most recent frameInfo.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG: {
                                String tagName = parser.getName();
                                if (tagName.equals("frame")) {
                                    String id = parser.getAttributeValue(null, "id");
                                    String resType = parser.getAttributeValue(null, "restype");
                                    String frame_type = parser.getAttributeValue(null, "type");
                                    String order = parser.getAttributeValue(null, "order");
                                    frameInfo = new FrameInfoEx();
                                    frameInfo.frameInfo.res.type = 1;

                                    // Piece, image and compatible frames share imgIdx while cards
                                    // use cardIdx, so index counts within those two groups; piece,
                                    // card, image gives indices 0, 0, 1. An unknown restype gives
                                    // style -1, which no counter case matches.
                                    if (resType != null) {
                                        if (resType.equals("piece")) {
                                            frameInfo.frameInfo.index = imgIdx++;
                                            frameInfo.frameInfo.res.style = 0;
                                        } else if (resType.equals("image")) {
                                            frameInfo.frameInfo.index = imgIdx++;
                                            frameInfo.frameInfo.res.style = 1;
                                        } else if (resType.equals("compatible")) {
                                            frameInfo.frameInfo.index = imgIdx++;
                                            frameInfo.frameInfo.res.style = 2;
                                        } else if (resType.equals("card")) {
                                            frameInfo.frameInfo.index = cardIdx++;
                                            frameInfo.frameInfo.res.style = 4;
                                        } else {
                                            frameInfo.frameInfo.res.style = -1;
                                        }
                                    }

                                    // The id attribute is read as hexadecimal, so id 1A gives 26.
                                    // Without an id, a random one is made from the list size plus
                                    // a value below 10,000,000.
                                    if (id != null && id.length() > 0) {
                                        frameInfo.frameInfo.id = Integer.parseInt(id, 16);
                                    } else {
                                        frameInfo.frameInfo.id = tinyFrames.size() + (int) (Math.random() * 10000000);
                                    }
                                    if (frame_type != null && frame_type.length() > 0) {
                                        frameInfo.frameInfo.type = Integer.parseInt(frame_type);
                                    }
                                    // Any positive order value sets order to true; 0 or a negative
                                    // value sets false.
                                    if (order != null && order.length() > 0) {
                                        frameInfo.frameInfo.order = Integer.parseInt(order) > 0;
                                    }
                                    // The frame is added to the list as soon as it opens and is
                                    // filled in place as its child elements arrive.
                                    tinyFrames.add(frameInfo);
                                    tag = tagName;
                                }

                                //tag记录当前所在的frame标签,tagName为本次解析到的标签
                                if (tag.equals("frame") && !tagName.equals(tag)) {
                                    // frameInfo.frameInfo.type comes from the frame element's own
                                    // attribute, so whether to skip its children is fixed when the
                                    // frame opens.
                                    if (frameInfo == null || frameInfo.frameInfo.type == TYPE_DEFAULT) {
                                        //默认类型的边框不解析详细信息
                                    } else {
                                        if (tagName.equals("name")) {
                                            frameInfo.frameInfo.name = parser.nextText();
                                        } else if (tagName.equals("bkcolor")) {
                                            String color = parser.nextText();
                                            try {
                                                // Example: 0xFF8800 parses as hex to 16746496, which
                                                // is below 2^24, so full alpha is ORed in and the
                                                // colour becomes opaque. A value that already has
                                                // alpha bits, such as 0x80FF8800, turns negative
                                                // after the int cast and is kept as given. A parse
                                                // error leaves bkcolor unchanged.
                                                if (color.indexOf("0x") != -1) {
                                                    color = color.substring(2);
                                                    long lValue = Long.parseLong(color, 16);
                                                    frameInfo.frameInfo.bkcolor = (int) lValue;
                                                } else {
                                                    long lValue = Long.parseLong(color, 10);
                                                    frameInfo.frameInfo.bkcolor = (int) lValue;
                                                }
                                                if (frameInfo.frameInfo.bkcolor >= 0 && frameInfo.frameInfo.bkcolor < 16777216) {
                                                    frameInfo.frameInfo.bkcolor |= 0xFF000000;
                                                }
                                            } catch (Exception ex) {
                                            }
                                        } else if (tagName.equals("thumb")) {
                                            // URLDecoder.decode turns %XX escapes and + into
                                            // characters before the name is used in URLs and local
                                            // paths.
                                            String thumb = parser.nextText();
                                            thumb = URLDecoder.decode(thumb);
                                            frameInfo.frameInfo.res.thumb = thumb;
                                        } else if (frameInfo.frameInfo.type == TYPE_SILENTDOWN) {
                                            // size, pic and texts are read only for silent frames,
                                            // the only tiny type whose pictures are downloaded
                                            // here.
                                            if (tagName.equals("size")) {
                                                String size = parser.nextText();
                                                frameInfo.size = Integer.parseInt(size);
                                            } else if (tagName.equals("pic")) {
                                                String ratio = parser.getAttributeValue(null, "type");
                                                String pic = parser.nextText();
                                                // The type attribute picks the field, and an unknown
                                                // value drops the picture. A pic element without a
                                                // type attribute makes ratio null, equals then
                                                // throws, and parsing ends through the outer catch.
                                                if (ratio.equals("1_1")) {
                                                    frameInfo.frameInfo.res.f1_1 = URLDecoder.decode(pic);
                                                } else if (ratio.equals("4_3")) {
                                                    frameInfo.frameInfo.res.f4_3 = URLDecoder.decode(pic);
                                                } else if (ratio.equals("3_4")) {
                                                    frameInfo.frameInfo.res.f3_4 = URLDecoder.decode(pic);
                                                } else if (ratio.equals("16_9")) {
                                                    frameInfo.frameInfo.res.f16_9 = URLDecoder.decode(pic);
                                                } else if (ratio.equals("9_16")) {
                                                    frameInfo.frameInfo.res.f9_16 = URLDecoder.decode(pic);
                                                } else if (ratio.equals("bk")) {
                                                    frameInfo.frameInfo.res.f_bk = URLDecoder.decode(pic);
                                                } else if (ratio.equals("top")) {
                                                    frameInfo.frameInfo.res.f_top = URLDecoder.decode(pic);
                                                } else if (ratio.equals("middle")) {
                                                    frameInfo.frameInfo.res.f_middle = URLDecoder.decode(pic);
                                                } else if (ratio.equals("bottom")) {
                                                    frameInfo.frameInfo.res.f_bottom = URLDecoder.decode(pic);
                                                }
                                            } else if (tagName.equals("texts")) {
                                                // A texts element opens a new list and stores it in
                                                // the txs slot for its type: 1_1, 4_3, 3_4, 16_9,
                                                // 9_16 and mix map to indices 0 to 5. Following text
                                                // elements are added to that list. With an unknown
                                                // type the list still collects text elements, but no
                                                // slot holds it.
                                                tag2 = tagName;
                                                txtArea = new ArrayList<FrameInfo.TextArea>();
                                                String ratio = parser.getAttributeValue(null, "type");
                                                if (ratio.equals("1_1")) {
                                                    frameInfo.frameInfo.txs[0] = txtArea;
                                                } else if (ratio.equals("4_3")) {
                                                    frameInfo.frameInfo.txs[1] = txtArea;
                                                } else if (ratio.equals("3_4")) {
                                                    frameInfo.frameInfo.txs[2] = txtArea;
                                                } else if (ratio.equals("16_9")) {
                                                    frameInfo.frameInfo.txs[3] = txtArea;
                                                } else if (ratio.equals("9_16")) {
                                                    frameInfo.frameInfo.txs[4] = txtArea;
                                                } else if (ratio.equals("mix")) {
                                                    frameInfo.frameInfo.txs[5] = txtArea;
                                                }
                                            } else if (tag2.equals("texts") && tagName.equals("text") && txtArea != null) {
                                                // Each text element becomes one TextArea built from
                                                // its attributes, and absent attributes keep the
                                                // TextArea defaults. pos top gives 1 and bottom
                                                // gives 2; any other value leaves pos unchanged.
                                                FrameInfo.TextArea txt = new FrameInfo.TextArea();
                                                String strTmp = parser.getAttributeValue(null, "type");
                                                if (strTmp != null) {
                                                    txt.type = strTmp;
                                                }
                                                strTmp = parser.getAttributeValue(null, "pos");
                                                if (strTmp != null) {
                                                    if (strTmp.equals("top")) {
                                                        txt.pos = 1;
                                                    } else if (strTmp.equals("bottom")) {
                                                        txt.pos = 2;
                                                    }
                                                }
                                                strTmp = parser.getAttributeValue(null, "size");
                                                if (strTmp != null) {
                                                    txt.size = Integer.parseInt(strTmp);
                                                }
                                                strTmp = parser.getAttributeValue(null, "font");
                                                if (strTmp != null) {
                                                    txt.font = strTmp;
                                                }
                                                strTmp = parser.getAttributeValue(null, "color");
                                                if (strTmp != null) {
                                                    // color accepts 0x-prefixed hex or decimal;
                                                    // 0xFFFFFFFF casts to -1. Unlike bkcolor, no alpha
                                                    // is added.
                                                    if (strTmp.startsWith("0x")) {
                                                        txt.color = (int) Long.parseLong(strTmp.substring(2), 16);
                                                    } else {
                                                        txt.color = (int) Long.parseLong(strTmp, 10);
                                                    }
                                                }
                                                strTmp = parser.getAttributeValue(null, "x");
                                                if (strTmp != null) {
                                                    txt.x = Integer.parseInt(strTmp);
                                                }
                                                strTmp = parser.getAttributeValue(null, "y");
                                                if (strTmp != null) {
                                                    txt.y = Integer.parseInt(strTmp);
                                                }
                                                strTmp = parser.getAttributeValue(null, "w");
                                                if (strTmp != null) {
                                                    txt.w = Integer.parseInt(strTmp);
                                                }
                                                strTmp = parser.getAttributeValue(null, "h");
                                                if (strTmp != null) {
                                                    txt.h = Integer.parseInt(strTmp);
                                                }
                                                strTmp = parser.getAttributeValue(null, "defimg");
                                                if (strTmp != null) {
                                                    txt.defimg = strTmp;
                                                }
                                                strTmp = parser.getAttributeValue(null, "space");
                                                if (strTmp != null) {
                                                    txt.space = Integer.parseInt(strTmp);
                                                }

                                                txtArea.add(txt);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }
                    } finally {
                        // The finally closes the stream and the connection even when parsing
                        // throws, before the outer catch resets tinyFrames.
                        inputStream.close();
                        conn.disconnect();
                    }
                } else {
                    // A non-200 response becomes an exception so it takes the same failure path as
                    // network errors.
                    throw new Exception("连接服务器失败");
                }

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    PLog.out(e.getMessage());
                } else {
                    PLog.out("readTinyXml fail");
                }
                // Discards the partly filled list so the next call fetches again instead of
                // reusing half a catalog.
                tinyFrames = null;
                return null;
            }
        }

        if (tinyFrames != null) {
            synchronized (sReadTinyXmlSync) {
                //初始化类变量
                imageCount = 0;
                imageCardCount = 0;
                pieceCount = 0;
                compatibleCount = 0;

                //按服务器列表更新本地边框信息并清理无效边框
                reorderFrames(tinyFrames);
                // Both Configure calls run before getFrames below, so the filtering reads the
                // local list as it stands after them.
                Configure.clearInvalidFrame();

                ArrayList<FrameInfoEx> updateFrames = new ArrayList<FrameInfoEx>(); //可更新列表
                FrameInfo[] localFrames = Configure.getFrames(null);
                int count = tinyFrames.size();
                if (count > 0) {
                    int localFrameCount = localFrames.length;
                    for (int i = 0; i < count; i++) {
                        FrameInfoEx frameInfo = tinyFrames.get(i);
                        //过滤掉已经存在的边框
                        boolean bInstall = true;
                        if (bInstall) {
                            for (int j = 0; j < localFrameCount; j++) {
                                // Unlike getUpdateList, any local match by name or id excludes the
                                // frame, whether or not the local copy is available.
                                if (frameInfo.frameInfo.name.equals(localFrames[j].name) || frameInfo.frameInfo.id == localFrames[j].id) {
                                    bInstall = false;
                                    break;
                                }
                            }
                        }

                        if (bInstall) {
                            //先检测是否被删除过
                            boolean bDel = Configure.isFrameDeleted(frameInfo.frameInfo.id);

                            //统计边框数量
                            switch (frameInfo.frameInfo.res.style) //0 piece, 1 image, 2 compatible, 4 card
                            {
                                // Counting happens before the silent and deleted checks, so the
                                // counts include frames that those checks then skip.
                                case 0:
                                    pieceCount++;
                                    break;
                                case 1:
                                    imageCount++;
                                    break;
                                case 2:
                                    compatibleCount++;
                                    break;
                                case 4:
                                    imageCardCount++;
                                    break;
                            }

                            // Silent frames also need their own isAvailable() to be true; other
                            // types keep bInstall unchanged at this point.
                            if (frameInfo.frameInfo.type == TYPE_SILENTDOWN) {
                                bInstall = frameInfo.frameInfo.isAvailable();
                            }

                            // After a user deletion, only default frames can still pass; silent
                            // and action frames are not brought back.
                            if (frameInfo.frameInfo.type == TYPE_ACTIONDOWN || frameInfo.frameInfo.type == TYPE_SILENTDOWN) {
                                if (bDel) { //这里不光是静默的还要加上主动触发这一类的判断
                                    bInstall = false;
                                    PLog.out("已经被删除过了就不要再强制下载了");
                                }
                            }

                            if (bInstall) {
                                // Same blanking as in getUpdateList, so downloadFrame fetches only
                                // the pictures this style uses.
                                switch (frameInfo.frameInfo.res.style) //0 piece, 1 image, 2 compatible, 4 card
                                {
                                    case 0:
                                        frameInfo.frameInfo.res.f16_9 = "";
                                        frameInfo.frameInfo.res.f1_1 = "";
                                        frameInfo.frameInfo.res.f3_4 = "";
                                        frameInfo.frameInfo.res.f4_3 = "";
                                        frameInfo.frameInfo.res.f9_16 = "";
                                        break;

                                    case 1:
                                    case 4:
                                        frameInfo.frameInfo.res.f_bk = "";
                                        frameInfo.frameInfo.res.f_bottom = "";
                                        frameInfo.frameInfo.res.f_middle = "";
                                        frameInfo.frameInfo.res.f_top = "";
                                        break;
                                }
                                updateFrames.add(frameInfo);
                            }
                        }
                    }

                }

                //更新数量
                Configure.setAvaliableFrameCount(1, imageCount);
                Configure.setAvaliableFrameCount(4, imageCardCount);
                Configure.setAvaliableFrameCount(0, pieceCount);
                Configure.setAvaliableFrameCount(2, compatibleCount);

                count = updateFrames.size();
                // The pre-downloads below run on this thread, one frame after another, while
                // sReadTinyXmlSync is still held.
                FrameInfoEx[] frameInfos = new FrameInfoEx[count];
                for( int i = 0; i < count; i ++ ) {
                    frameInfos[i] = updateFrames.get( i );

                    //在这里先预下载
                    if (frameInfos[i].frameInfo.type == TYPE_SILENTDOWN) {
                        //先下载缩略图
                        boolean succeed = getThumb(frameInfos[i]); //单线程预下载,串行,不再新开线程
                        if (succeed) {
                            // Synchronous download of all the frame's pictures. Its result is
                            // ignored here; on success it has already registered the frame with
                            // Configure.
                            downloadFrame(frameInfos[i]);
                        }
                    }
                    if (frameInfos[i].frameInfo.type == TYPE_ACTIONDOWN) {
                        //先下载缩略图
                        boolean succeed = getThumb(frameInfos[i]); //单线程预下载,串行,不再新开线程
                        if (succeed) {
                            // Action frames are registered with only their thumbnail fetched;
                            // their pictures are not downloaded in this method.
                            Configure.addFrame(frameInfos[i].frameInfo);
                        }
                    }
                }

                // Returns every picked frame, including those whose thumbnail fetch failed.
                return frameInfos;
            }
        }

        return null;
    }

    /**
     * Passes each server frame to Configure.setFrameInfo. It does nothing when Configure returns
     * no local list or the input is null, and no sorting happens in this method.
     */
    private static void reorderFrames( ArrayList<FrameInfoEx> arrayList ) {
        FrameInfo[] localFrames = Configure.getFrames(null);
        if (localFrames != null && arrayList != null) {
            int count = arrayList.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    FrameInfoEx tempFrame = arrayList.get(i);
                    Configure.setFrameInfo(tempFrame.frameInfo);
                }
            }
        }
    }

    //下载边框图片
    public static void downloadFrame(final int frameId)
    {
        // A frame already available locally is not fetched again. A message is shown and listeners
        // get onDownloadComplete(null) at once, on the calling thread.
        FrameInfo frameInfo = Configure.getFrame(frameId);
        if(frameInfo != null && frameInfo.isAvailable()) {
            Utils.msgBox(PocoCBeautyMain.main, "边框已存在！");
            int count = downloadFrameListeners.size();
            for (int i = 0; i < count; i++) {
                OnDownFrameListener listener = downloadFrameListeners.get(i);
                listener.onDownloadComplete(null);
            }
            return;
        }

        // With the catalog loaded, the work is synchronous. The frame is queued only if its
        // thumbnail is already local, or Configure holds a local entry whose thumbnail can be
        // copied.
        if( allFrames != null ) {
            boolean haveTask = false;
            int count = allFrames.size();
            for( int i = 0; i < count; i ++ ) {
                FrameInfoEx frame = allFrames.get( i );
                if( frame.frameInfo.id == frameId ) {
                    String str = null;
                    if( frame.frameInfo.res.thumb != null ) {
                        str = (String)frame.frameInfo.res.thumb;
                    }
                    // A thumbnail path containing LOCAL_DIR means getThumb already stored it, so
                    // the frame can be queued as it is.
                    if(str != null && str.indexOf(LOCAL_DIR) != -1) {
                        pushTask( frame );
                        haveTask = true;
                    } else {
                        FrameInfo localFrame = Configure.getFrame(frame.frameInfo.id);
                        if(localFrame != null) {
                            frame.frameInfo.res.thumb = localFrame.res.thumb;
                            pushTask(frame);
                            haveTask = true;
                        }
                    }
                    break;
                }
            }

            // Reached when the id is not in the catalog or has no usable thumbnail. Nothing is
            // shown or reported if the main activity is gone or finishing.
            if( !haveTask ) {
                if(PocoCBeautyMain.main == null || PocoCBeautyMain.main.isFinishing()) {
                    return;
                }
                Utils.msgBox(PocoCBeautyMain.main, "下载边框失败！");
                int len = downloadFrameListeners.size();
                for( int j = 0; j < len; j ++ ) {
                    OnDownFrameListener listener = downloadFrameListeners.get( j );
                    listener.onDownloadComplete(null);
                }
            }
            return;
        }

        // Catalog not loaded: it is fetched on a new thread and the search is repeated there.
        // Fetch errors are ignored, so a failed fetch simply leads to the failure path below.
        final int fid = frameId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getUpdate(null);
                }
                catch( Exception e ) {

                }
                boolean haveTask = false;
                if( allFrames != null ) {
                    int count = allFrames.size();
                    for( int i = 0; i < count; i ++ ) {
                        FrameInfoEx frame = allFrames.get( i );
                        // On this path the thumbnail is always taken from the Configure entry, so
                        // a frame with no local Configure entry cannot be queued.
                        if( frame.frameInfo.id == fid ) {
                            FrameInfo frameInfo = Configure.getFrame(frame.frameInfo.id);
                            if(frameInfo != null) {
                                frame.frameInfo.res.thumb = frameInfo.res.thumb;
                                pushTask( frame );
                                haveTask = true;
                            }
                            break;
                        }
                    }
                }

                if( !haveTask ) {
                    if (PocoCBeautyMain.main == null || PocoCBeautyMain.main.isFinishing()) {
                        return;
                    }
                    Utils.msgBox(PocoCBeautyMain.main, "下载边框失败！");
                    // Listener calls are posted to the main looper because this code runs on the
                    // worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int len = downloadFrameListeners.size();
                            for (int j = 0; j < len; j++) {
                                OnDownFrameListener listener = downloadFrameListeners.get(j);
                                listener.onDownloadComplete(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    //下载全部边框
    public static void downloadFrame( FrameInfoEx[] frames ) {
        // Starts a new batch: the byte counters are reset, and downloadBytes becomes the sum of
        // declared sizes. Frames of 300 and 500 give 800, which the runner later corrects to the
        // real lengths.
        downloadSize = 0;
        downloadBytes = 0;

        int count = frames.length;
        for( int i = 0; i < count; i ++ ) {
            downloadBytes += frames[i].size;
            // The status is set even for a frame whose id is already queued; pushTask then ignores
            // that frame.
            frames[i].status = 1; //添加到列表中的就是待下载状态

            //将任务加入队列
            pushTask(frames[i]);
        }
    }

    /**
     * Downloads every picture of one frame on the calling thread, without the queue or the
     * listeners. It returns true, and registers the frame with Configure, only when at least one
     * picture was fetched and none failed.
     */
    public static boolean downloadFrame( FrameInfoEx frameInfo )
    {
        FrameInfoEx frameInfoEx = frameInfo;
        frameInfoEx.status = 2; //如果直接调用这个接口的话，默认添加到列表中的就是正在下载

        //下载边框图片
        ArrayList<String> strPics = new ArrayList<String>();
        // The order of these nine entries must match the switch below, which maps indices 0 to 8
        // back to the same fields; text default images follow from index 9.
        strPics.add((String)frameInfoEx.frameInfo.res.f_bk);
        strPics.add((String)frameInfoEx.frameInfo.res.f_top);
        strPics.add((String)frameInfoEx.frameInfo.res.f_middle);
        strPics.add((String)frameInfoEx.frameInfo.res.f_bottom);
        strPics.add((String)frameInfoEx.frameInfo.res.f1_1);
        strPics.add((String)frameInfoEx.frameInfo.res.f3_4);
        strPics.add((String)frameInfoEx.frameInfo.res.f4_3);
        strPics.add((String)frameInfoEx.frameInfo.res.f9_16);
        strPics.add((String) frameInfoEx.frameInfo.res.f16_9);

        //添加文本默认图片
        for( int i = 0; i < frameInfoEx.frameInfo.txs.length; i ++ ) {
            // Default images are added per text area in txs order. Null or empty entries stay in
            // the list and are skipped by the loop.
            ArrayList<FrameInfo.TextArea> txs = frameInfoEx.frameInfo.txs[i];
            if( txs != null ) {
                for( int j = 0; j < txs.size(); j ++ ) {
                    strPics.add( (String) txs.get( j ).defimg );
                }
            }
        }


        int count = 0;
        int total = 0;
        for( int i = 0; i < strPics.size(); i ++ ) {
            String strPic = strPics.get( i );
            if(strPic != null && strPic.length() > 0) {
                // Pictures already local are skipped and not counted in total. A frame whose
                // pictures are all local or empty therefore gets total 0 and returns false.
                if(strPic.indexOf(LOCAL_DIR) != -1) {
                    continue;
                }
                total ++;

                try {
                    URL url = new URL(DOWN_URL + strPic);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(60000);
                    conn.setDoInput(true);
                    conn.connect();

                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                        int l;
                        byte[] byteBuffer = new byte[10240];
                        int pos = strPic.lastIndexOf('.');
                        String strFile = null;
                        if (pos != -1) {
                            strFile = LOCAL_DIR + strPic.substring(0, pos) + ".img";
                        } else {
                            strFile = LOCAL_DIR + strPic + ".img";
                        }
                        PLog.out(strFile);
                        // A path outside LOCAL_DIR is skipped after closing the stream. It was
                        // already counted in total, so the frame ends as failed.
                        if (!isInsideLocalDir(strFile)) {
                            inputStream.close();
                            conn.disconnect();
                            continue;
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(strFile);
                        // A read or write error closes everything and rethrows into the catch
                        // below, so this picture stays uncounted and its field keeps the remote
                        // name.
                        try {
                            while ((l = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                                fileOutputStream.write(byteBuffer, 0, l);
                            }
                        } catch (IOException e) {
                            fileOutputStream.close();
                            inputStream.close();
                            conn.disconnect();
                            throw e;
                        }

                        fileOutputStream.close();
                        count++;

                        //-----------------------------
                        //设置本地地址(替换原有地址)
                        switch( i ) {
                            case 0: frameInfoEx.frameInfo.res.f_bk = strFile; break;
                            case 1: frameInfoEx.frameInfo.res.f_top = strFile; break;
                            case 2: frameInfoEx.frameInfo.res.f_middle = strFile; break;
                            case 3: frameInfoEx.frameInfo.res.f_bottom = strFile; break;
                            case 4: frameInfoEx.frameInfo.res.f1_1 = strFile; break;
                            case 5: frameInfoEx.frameInfo.res.f3_4 = strFile; break;
                            case 6: frameInfoEx.frameInfo.res.f4_3 = strFile; break;
                            case 7: frameInfoEx.frameInfo.res.f9_16 = strFile; break;
                            case 8: frameInfoEx.frameInfo.res.f16_9 = strFile; break;
                            default: {
                                //更新文本默认图片
                                for( int j = 0; j < frameInfoEx.frameInfo.txs.length; j ++ ) {
                                    ArrayList<FrameInfo.TextArea> txs = frameInfoEx.frameInfo.txs[j];
                                    if( txs != null ) {
                                        for(int k = 0; k < txs.size(); k ++ ) {
                                            // Identity comparison: strPic is the very String
                                            // object taken from that TextArea's defimg, so the
                                            // text area it came from gets the local path.
                                            if(strPic == txs.get(k).defimg) {
                                                txs.get(k).defimg = strFile;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        byteOutputStream.close();
                        inputStream.close();
                    }
                    // A non-200 response only disconnects here, and the picture stays uncounted.
                    conn.disconnect();
                }
                catch (Exception e) {

                }
            }
        }

        boolean ret = true;

        // Example: 5 pictures to fetch with 4 written gives status 4 and false. The successful
        // pictures keep their local paths, so calling this again fetches only the rest.
        if( total == 0 || count != total ) {
            ret = false;
            frameInfoEx.status = 4; //下载失败
        }
        else {
            frameInfoEx.status = 3; //下载完成
            Configure.addFrame(frameInfoEx.frameInfo);
        }
        return ret;
    }

    /**
     * Creates LOCAL_DIR if needed and returns null when that fails. Then parses the full catalog
     * once into allFrames and returns getUpdateList(), which filters by mFilter.
     */
    static FrameInfoEx[] getUpdate( int[] filter ) throws Exception {
        File file = new File( LOCAL_DIR );
        if( !file.exists() ) {
            if( !file.mkdirs() ) {
                return null;
            }
        }

        totalSize = 0;
        // The catalog is parsed only while allFrames is null. It is built in a local list and
        // stored only after parsing ends, so a failure leaves allFrames null and no half-built
        // list is ever published.
        if( allFrames == null ) {
            ArrayList<FrameInfoEx> frames = new ArrayList<FrameInfoEx>();

            try {
                URL url = new URL("http://frames.example/android/frameupdate.xml");
                PLog.out(url.toString());
                Log.i("frame_debug","framupdate----url--"+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(60000);
                conn.setDoInput(true);
                conn.connect();

                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    try {

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    int eventType = parser.getEventType();
                    String tag = "";
                    String tag2 = "";
                    FrameInfoEx frameInfo = null;
                    int imgIdx = 0, cardIdx = 0;
                    ArrayList<FrameInfo.TextArea> txtArea = null;
                    // Same element handling as the tiny catalog, except that every frame's
                    // children are read whatever its type, and size is added to totalSize.
                    while( eventType != XmlPullParser.END_DOCUMENT ) {
                        switch( eventType ) {
                            case XmlPullParser.START_TAG: {
                                String tagName = parser.getName();
                                if( tagName.equals( "frame" ) ) {
                                    Log.i("frame_debug","framupdate----url---frame-");
                                    String id = parser.getAttributeValue(null, "id");
                                    String resType = parser.getAttributeValue( null, "restype" );
                                    String frame_type = parser.getAttributeValue(null, "type");
                                    String order = parser.getAttributeValue(null, "order");
                                    frameInfo = new FrameInfoEx();
                                    frameInfo.frameInfo.res.type = 1;

                                    if( resType != null ) {
                                        if(resType.equals("piece")) {
                                            frameInfo.frameInfo.index = imgIdx ++;
                                            frameInfo.frameInfo.res.style = 0;
                                        }
                                        else if(resType.equals("image")) {
                                            frameInfo.frameInfo.index = imgIdx ++;
                                            frameInfo.frameInfo.res.style = 1;
                                        }
                                        else if(resType.equals("compatible")) {
                                            frameInfo.frameInfo.index = imgIdx ++;
                                            frameInfo.frameInfo.res.style = 2;
                                        }
                                        else if(resType.equals("card")) {
                                            frameInfo.frameInfo.index = cardIdx++;
                                            frameInfo.frameInfo.res.style = 4;
                                        }
                                        else {
                                            frameInfo.frameInfo.res.style = -1;
                                        }
                                    }

                                    // Same hexadecimal id rule as the tiny parser: id ff gives
                                    // 255.
                                    if(id != null && id.length() > 0) {
                                        frameInfo.frameInfo.id = Integer.parseInt( id, 16 );
                                    }
                                    else {
                                        frameInfo.frameInfo.id = frames.size() + (int)( Math.random() * 10000000 );
                                    }
                                    if(frame_type != null && frame_type.length() > 0) {
                                        frameInfo.frameInfo.type = Integer.parseInt(frame_type);
                                    }
                                    if(order != null && order.length() > 0) {
                                        frameInfo.frameInfo.order = Integer.parseInt(order) > 0;
                                    }
                                    frames.add( frameInfo );
                                    tag = tagName;
                                }
                                if( tag.equals( "frame" ) && !tagName.equals( tag ) ) {
                                    if( tagName.equals( "name" ) ) {
                                        frameInfo.frameInfo.name = parser.nextText();
                                    }
                                    else if( tagName.equals( "bkcolor" ) ) {
                                        String color = parser.nextText();
                                        try {
                                            if( color.indexOf( "0x" ) != -1 ) {
                                                color = color.substring( 2 );
                                                long lValue = Long.parseLong( color, 16 );
                                                frameInfo.frameInfo.bkcolor = (int)lValue;
                                            }
                                            else {
                                                long lValue = Long.parseLong( color, 10 );
                                                frameInfo.frameInfo.bkcolor = (int)lValue;
                                            }
                                            if( frameInfo.frameInfo.bkcolor >= 0 && frameInfo.frameInfo.bkcolor < 16777216 ) {
                                                frameInfo.frameInfo.bkcolor |= 0xFF000000;
                                            }
                                        }
                                        catch(Exception ex) {

                                        }
                                    }
                                    else if( tagName.equals( "thumb" ) ) {
                                        String thumb = parser.nextText();
                                        thumb = URLDecoder.decode(thumb);
                                        frameInfo.frameInfo.res.thumb = thumb;
                                    }
                                    else if( tagName.equals( "size" ) ) {
                                        String size = parser.nextText();
                                        frameInfo.size = Integer.parseInt( size );
                                        // Three frames of size 100, 250 and 50 give totalSize 400.
                                        totalSize += frameInfo.size;
                                    }
                                    else if( tagName.equals( "pic" ) ) {
                                        String ratio = parser.getAttributeValue( null, "type" );
                                        String pic = parser.nextText();
                                        if(ratio.equals("1_1")) {
                                            frameInfo.frameInfo.res.f1_1 = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("4_3")) {
                                            frameInfo.frameInfo.res.f4_3 = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("3_4")) {
                                            frameInfo.frameInfo.res.f3_4 = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("16_9")) {
                                            frameInfo.frameInfo.res.f16_9 = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("9_16")) {
                                            frameInfo.frameInfo.res.f9_16 = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("bk")) {
                                            frameInfo.frameInfo.res.f_bk = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("top")) {
                                            frameInfo.frameInfo.res.f_top = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("middle")) {
                                            frameInfo.frameInfo.res.f_middle = URLDecoder.decode(pic);
                                        }
                                        else if(ratio.equals("bottom")) {
                                            frameInfo.frameInfo.res.f_bottom = URLDecoder.decode(pic);
                                        }
                                    }
                                    else if(tagName.equals("texts")) {
                                        tag2 = tagName;
                                        txtArea = new ArrayList<FrameInfo.TextArea>();
                                        String ratio = parser.getAttributeValue(null, "type");
                                        if(ratio.equals("1_1")) {
                                            frameInfo.frameInfo.txs[0] = txtArea;
                                        }
                                        else if(ratio.equals("4_3")) {
                                            frameInfo.frameInfo.txs[1] = txtArea;
                                        }
                                        else if(ratio.equals("3_4")) {
                                            frameInfo.frameInfo.txs[2] = txtArea;
                                        }
                                        else if(ratio.equals("16_9")) {
                                            frameInfo.frameInfo.txs[3] = txtArea;
                                        }
                                        else if(ratio.equals("9_16")) {
                                            frameInfo.frameInfo.txs[4] = txtArea;
                                        }
                                        else if(ratio.equals("mix")) {
                                            frameInfo.frameInfo.txs[5] = txtArea;
                                        }
                                    }
                                    else if(tag2.equals("texts") && tagName.equals("text") && txtArea != null) {
                                        FrameInfo.TextArea txt = new FrameInfo.TextArea();
                                        String strTmp = parser.getAttributeValue(null, "type");
                                        if(strTmp != null) {
                                            txt.type = strTmp;
                                        }
                                        strTmp = parser.getAttributeValue(null, "pos");
                                        if(strTmp != null) {
                                            if(strTmp.equals("top")) {
                                                txt.pos = 1;
                                            }
                                            else if(strTmp.equals("bottom")){
                                                txt.pos = 2;
                                            }
                                        }
                                        strTmp = parser.getAttributeValue(null, "size");
                                        if(strTmp != null) {
                                            txt.size = Integer.parseInt(strTmp);
                                        }
                                        strTmp = parser.getAttributeValue(null, "font");
                                        if(strTmp != null) {
                                            txt.font = strTmp;
                                        }
                                        strTmp = parser.getAttributeValue(null, "color");
                                        if(strTmp != null) {
                                            if(strTmp.startsWith("0x")) {
                                                txt.color = (int) Long.parseLong(strTmp.substring(2), 16);
                                            }
                                            else {
                                                txt.color = (int) Long.parseLong(strTmp, 10);
                                            }
                                        }
                                        strTmp = parser.getAttributeValue(null, "x");
                                        if(strTmp != null) {
                                            txt.x = Integer.parseInt(strTmp);
                                        }
                                        strTmp = parser.getAttributeValue(null, "y");
                                        if(strTmp != null) {
                                            txt.y = Integer.parseInt(strTmp);
                                        }
                                        strTmp = parser.getAttributeValue(null, "w");
                                        if(strTmp != null) {
                                            txt.w = Integer.parseInt(strTmp);
                                        }
                                        strTmp = parser.getAttributeValue(null, "h");
                                        if(strTmp != null) {
                                            txt.h = Integer.parseInt(strTmp);
                                        }
                                        strTmp = parser.getAttributeValue(null, "defimg");
                                        if(strTmp != null) {
                                            txt.defimg = strTmp;
                                        }
                                        strTmp = parser.getAttributeValue(null, "space");
                                        if(strTmp != null) {
                                            txt.space = Integer.parseInt(strTmp);
                                        }
                                        txtArea.add(txt);
                                    }
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }
                    } finally {
                        inputStream.close();
                        conn.disconnect();
                    }
                } else {
                    throw new Exception("连接服务器失败");
                }

            } catch (Exception e) {
                if( e.getMessage() != null ) {
                    PLog.out(e.getMessage());
                }
                else {
                    PLog.out("getUpdate fail");
                }
                // Rethrown after logging so getUpdate(listener, filter) can pass the message to
                // its listener.
                throw e;
            }

            allFrames = frames;
        }

        // Runs even when the catalog was already cached, so the counts and the filtered list are
        // rebuilt on every call.
        return getUpdateList();
    }

    //删除一个下载任务
    private static void removeTask( int frameId ) {
        // Removes the first entry with this id. The scan stops right after the removal, so the
        // shifted indices are never used.
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            for (int i = 0; i < count; i++) {
                FrameInfoEx frameInfo = downloadQueue.get(i);
                if (frameInfo.frameInfo.id == frameId) {
                    downloadQueue.remove(i);
                    return;
                }
            }
        }
    }

    //下一个下载任务
    private static FrameInfoEx nextTask() {
        // Returns the first entry with status 1 in insertion order, or null. The entry stays in
        // the queue until removeTask takes it out.
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            if (count > 0) {
                for( int i = 0; i < count; i ++ ) {
                    FrameInfoEx fie = downloadQueue.get( i );
                    if( fie.status == 1 ) {
                        return fie;
                    }
                }
            }
            return null;
        }
    }

    //添加一个下载任务
    static void pushTask( FrameInfoEx frameInfo ) {
        // Adds a frame unless one with the same id is already queued, then starts the runner if it
        // is idle. Both steps hold the downloadQueue lock, which the runner also holds when it
        // decides to stop. A task added while the runner finishes is therefore either seen by its
        // last check or starts a new thread here.
        boolean bFind = false;
        synchronized (downloadQueue) {
            int count = downloadQueue.size();
            for (int i = 0; i < count; i++) {
                FrameInfoEx frameInfoEx = downloadQueue.get(i);
                if (frameInfo.frameInfo.id == frameInfoEx.frameInfo.id) {
                    bFind = true;
                    break;
                }
            }

            if (!bFind) {
                frameInfo.status = 1;
                downloadQueue.add(frameInfo);
                totalFile++;
            }
        }

        if(!bFind) {
            synchronized (downloadQueue) {
                if (!mDownloadFrameRunnable.bRunning) {
                    // A fresh run starts a new batch, so totalFile is reset to the queue length
                    // instead of carrying over the earlier count.
                    totalFile = downloadQueue.size();
                    // Set under the lock before the thread starts, so a second pushTask cannot
                    // start another runner.
                    mDownloadFrameRunnable.bRunning = true;
                    new Thread(mDownloadFrameRunnable).start();
                }
            }
        }
    }

    /**
     * Drains the queue one frame at a time on a background thread. For each frame it downloads the
     * pictures and updates the counters, notifying listeners through the main looper. At the end
     * it posts a summary, then either restarts itself or clears bRunning.
     */
    static class DownloadRunnable implements Runnable
    {
        public boolean bRunning = false;
        @Override
        public void run() {
            bRunning = true;
            // Counts the frames processed by this thread and is passed to listeners as the current
            // file index.
            int index = 0;
            Handler handler = new Handler(Looper.getMainLooper() );

            // Frames installed during this thread's run, reported through onDownloadComplete.
            ArrayList<FrameInfo> completeFrame = new ArrayList<FrameInfo>();
            while (true)
            {
                FrameInfoEx fie = nextTask();
                if( fie == null )
                    break;
                fie.status = 2; //执行下载任务，即下载中

                //下载边框图片
                ArrayList<String> strPics = new ArrayList<String>();
                strPics.add((String)fie.frameInfo.res.f_bk);
                strPics.add((String)fie.frameInfo.res.f_top);
                strPics.add((String)fie.frameInfo.res.f_middle);
                strPics.add((String)fie.frameInfo.res.f_bottom);
                strPics.add((String)fie.frameInfo.res.f1_1);
                strPics.add((String)fie.frameInfo.res.f3_4);
                strPics.add((String)fie.frameInfo.res.f4_3);
                strPics.add((String)fie.frameInfo.res.f9_16);
                strPics.add((String) fie.frameInfo.res.f16_9);

                //添加文本默认图片
                for( int i = 0; i < fie.frameInfo.txs.length; i ++ ) {
                    ArrayList<FrameInfo.TextArea> txs = fie.frameInfo.txs[i];
                    if( txs != null ) {
                        for( int j = 0; j < txs.size(); j ++ ) {
                            strPics.add( (String) txs.get( j ).defimg );
                        }
                    }
                }

                int count = 0;
                int total = 0;
                final FrameInfoEx frameInfoEx = fie;
                // onDownloadBegin is posted before any picture of the frame is fetched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int len = downloadFrameListeners.size();
                        for( int i = 0; i < len; i ++ ) {
                            OnDownFrameListener listener = downloadFrameListeners.get(i);
                            listener.onDownloadBegin(frameInfoEx);
                        }
                    }
                });


                // localOffset is the bytes written for this frame, localSize the sum of
                // Content-Length values for its pictures, and localIndex the frame's index
                // captured for the posted callbacks.
                int localOffset = 0, localSize = 0, localIndex = index;
                // array[j] holds an estimated size for each picture slot; see the progress
                // estimate below.
                int[] array = new int[strPics.size()];

                //检查已存在于本地的文件
                for( int i = 0; i < strPics.size(); i ++ ) {
                    String item = strPics.get( i );
                    if( item != null && item.length() > 0 ) {
                        if( item.indexOf( LOCAL_DIR ) != -1 ) {
                            new File( item ).exists();
                        }
                    }
                }
                for( int i = 0; i < strPics.size(); i ++ ) {
                    String strPic = strPics.get( i );
                    if(strPic != null && strPic.length() > 0) {
                        // Unlike downloadFrame(FrameInfoEx), local entries count toward total and
                        // succeed only if the file still exists. A frame whose pictures are all
                        // local therefore installs as long as they are all on disk.
                        total ++;
                        if(strPic.indexOf(LOCAL_DIR) != -1) {
                            File file = new File( strPic );
                            if( file.exists() ) {
                                count++;
                            }
                            continue;
                        }

                        try {
                            URL url = new URL(DOWN_URL + strPic);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(60000);
                            conn.setDoInput(true);

                            conn.connect();

                            if (conn.getResponseCode() == 200) {
                                int contentLength = conn.getContentLength();
                                localSize += contentLength;
                                int fileSize = 0;
                                // Estimates the frame's total size: slots before i keep their
                                // earlier values, while slot i and every later slot take this
                                // picture's length. With three pictures, a first of 100 bytes
                                // gives 100+100+100 = 300. A second of 50 gives 100+50+50 = 200,
                                // so once both are written progress is 150*100/200 = 75.
                                for( int j = 0; j < array.length; j ++ ) {
                                    if( j >= i )
                                        array[j] = contentLength;
                                    fileSize += array[j];
                                }

                                InputStream inputStream = conn.getInputStream();
                                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                                int l;
                                byte[] byteBuffer = new byte[10240];
                                int pos = strPic.lastIndexOf('.');
                                String strFile = null;
                                if (pos != -1) {
                                    strFile = LOCAL_DIR + strPic.substring(0, pos) + ".img";
                                } else {
                                    strFile = LOCAL_DIR + strPic + ".img";
                                }
                                PLog.out(strFile);
                                // A rejected path counts in total but not in count, so the frame
                                // fails.
                                if (!isInsideLocalDir(strFile)) {
                                    inputStream.close();
                                    conn.disconnect();
                                    continue;
                                }
                                FileOutputStream fileOutputStream = new FileOutputStream(strFile);
                                try {
                                while ((l = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                                    fileOutputStream.write(byteBuffer, 0, l);
                                    // downloadSize grows across every frame of the batch, while
                                    // localOffset feeds only this frame's percent.
                                    downloadSize += l;
                                    localOffset += l;
                                    final int lIndex = localIndex;

                                    // Progress is stored on the frame, and a callback is posted
                                    // for each buffer of up to 10240 bytes written.
                                    int percent = (localOffset * 100) / fileSize;
                                    frameInfoEx.progress = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int len = downloadFrameListeners.size();
                                            for( int i = 0; i < len; i ++ ) {
                                                OnDownFrameListener listener = downloadFrameListeners.get(i);
                                                listener.onDownloadProgress(downloadBytes, downloadSize, totalFile, lIndex);
                                            }
                                        }
                                    });
                                }
                                } catch (IOException e) {
                                    fileOutputStream.close();
                                    inputStream.close();
                                    conn.disconnect();
                                    // The partial file is deleted so no truncated picture stays
                                    // under LOCAL_DIR. The rethrow lands in the catch below and
                                    // the picture stays uncounted.
                                    new File(strFile).delete();
                                    throw e;
                                }

                                fileOutputStream.close();
                                count++;

                                //-----------------------------
                                //设置本地地址(替换原有地址)
                                switch( i ) {
                                    case 0: frameInfoEx.frameInfo.res.f_bk = strFile; break;
                                    case 1: frameInfoEx.frameInfo.res.f_top = strFile; break;
                                    case 2: frameInfoEx.frameInfo.res.f_middle = strFile; break;
                                    case 3: frameInfoEx.frameInfo.res.f_bottom = strFile; break;
                                    case 4: frameInfoEx.frameInfo.res.f1_1 = strFile; break;
                                    case 5: frameInfoEx.frameInfo.res.f3_4 = strFile; break;
                                    case 6: frameInfoEx.frameInfo.res.f4_3 = strFile; break;
                                    case 7: frameInfoEx.frameInfo.res.f9_16 = strFile; break;
                                    case 8: frameInfoEx.frameInfo.res.f16_9 = strFile; break;
                                    default: {
                                        //更新文本默认图片
                                        for( int j = 0; j < frameInfoEx.frameInfo.txs.length; j ++ ) {
                                            ArrayList<FrameInfo.TextArea> txs = frameInfoEx.frameInfo.txs[j];
                                            if( txs != null ) {
                                                for(int k = 0; k < txs.size(); k ++ ) {
                                                    if(strPic == txs.get(k).defimg) {
                                                        txs.get(k).defimg = strFile;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }

                                byteOutputStream.close();
                                inputStream.close();
                            }
                            conn.disconnect();
                        }
                        catch (Exception e) {
                            PLog.out("e:" + e.getMessage());
                        }
                    }
                }

                index ++;
                // Replaces the frame's declared size with its real total in the expected byte
                // count: declared 500 and actual 480 lowers downloadBytes by 20.
                downloadBytes += (localSize - fie.size);
                // The frame is removed whether or not it succeeded, so this run does not retry a
                // failed frame.
                removeTask( frameInfoEx.frameInfo.id );

                // Success needs at least one picture, with every picture either fetched or present
                // locally.
                if( total != 0 && count == total ) {
                    fie.status = 3;
                    completeFrame.add( fie.frameInfo );
                    Configure.addFrame(fie.frameInfo);

                    //如果在可更新列表中则减少可更新数量
                    if(updateFrames != null) {
                        // Counters drop only for frames that are in updateFrames, which are the
                        // frames getUpdateList counted.
                        boolean find = false;
                        for(int i = 0; i < updateFrames.length; i++) {
                            if(updateFrames[i].frameInfo.id == fie.frameInfo.id) {
                                find = true;
                                break;
                            }
                        }
                        if(find) {
                            switch (fie.frameInfo.res.style) {
                                case 0:
                                    pieceCount--;
                                    break;
                                case 1:
                                    imageCount--;
                                    break;
                                case 2:
                                    compatibleCount--;
                                    break;
                                case 4:
                                    imageCardCount--;
                                    break;
                            }
                        }
                    }

                    // The Configure counts and onDownloadedOne go through the main looper, after
                    // the counters have already changed on this thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            //更新数量
                            Configure.setAvaliableFrameCount(1, imageCount);
                            Configure.setAvaliableFrameCount(4, imageCardCount);
                            Configure.setAvaliableFrameCount(0, pieceCount);
                            Configure.setAvaliableFrameCount(2, compatibleCount);

                            int len = downloadFrameListeners.size();
                            for( int i = 0; i < len; i ++ ) {
                                OnDownFrameListener listener = downloadFrameListeners.get(i);
                                listener.onDownloadedOne(frameInfoEx);
                            }
                        }
                    });
                }
                else {
                    fie.status = 4; //下载失败
                }

            }

            final FrameInfo[] fs = new FrameInfo[completeFrame.size()];
            for( int i = 0; i < fs.length; i ++ ) {
                fs[i] = completeFrame.get( i );
            }

            // The summary runs on the main looper after every earlier post from this thread,
            // because the same Handler queues them in order.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if( PocoCBeautyMain.main != null && !PocoCBeautyMain.main.isFinishing() ) {
                        //-----------------------------
                        //提示
                        if(fs.length == totalFile) {

                            if(mFilter != null && Utils.arraySearch(mFilter, 4) == 0) {
                                Toast.makeText(PocoCBeautyMain.main, "贺卡素材下载完毕!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PocoCBeautyMain.main, "边框素材下载完毕!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // Shown when fewer frames installed than totalFile; totalFile 5 with 3
                            // installed reports 3 successes and 2 failures.
                            DialogInterface.OnClickListener listener = null;
                            AlertDialog alert = new AlertDialog.Builder(PocoCBeautyMain.main).create();
                            alert.setTitle("提示" );
                            String msg = "边框素材下载完成,成功"+fs.length+"个,失败"+(totalFile-fs.length)+"个";
                            alert.setMessage(msg);
                            alert.setButton( AlertDialog.BUTTON_POSITIVE, "确定", listener );
                            alert.show();
                        }
                    }
                    // Reset here so the next batch counts from zero; this happens even when the
                    // activity is gone.
                    totalFile = 0;


                    //更新数量
                    Configure.setAvaliableFrameCount(1, imageCount);
                    Configure.setAvaliableFrameCount(4, imageCardCount);
                    Configure.setAvaliableFrameCount(0, pieceCount);
                    Configure.setAvaliableFrameCount(2, compatibleCount);

                    //保存边框信息
                    Configure.saveFrames();

                    int len = downloadFrameListeners.size();
                    for( int i = 0; i < len; i ++ ) {
                        OnDownFrameListener listener = downloadFrameListeners.get(i);
                        listener.onDownloadComplete(fs);
                    }
                }
            });

            // Decided under the queue lock so pushTask cannot add a task unnoticed between this
            // check and clearing bRunning. If work remains, a new thread runs this same runnable
            // with bRunning still true.
            synchronized (downloadQueue) {
                if (nextTask() != null) {
                    new Thread(this).start();
                } else {
                    bRunning = false;
                }
            }
        }
    }
}
