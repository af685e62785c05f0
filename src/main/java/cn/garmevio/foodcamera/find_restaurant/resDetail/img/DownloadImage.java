/*
 * Keeps a URL's response body as a file named by MD5Utils.toMD5 of the URL and returns that file's
 * path, downloading only when the file is absent. The one-argument constructor puts files under
 * FoodCamera/find on external storage when it is mounted and SDUtils.isSDAvailable; otherwise it
 * uses the app's cache directory.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage {
    private File cacheDir;
    public static HashSet<String> uriSet = new HashSet<String>();
    
    /**
     * 构造方法
     * 
     * @param mContext
     *            上下文
     * @param flag
     *            标识符
     */
    public DownloadImage(Context mContext, int flag) 
    {
        // This constructor always uses the app's internal cache directory, whatever the state of
        // external storage.
        cacheDir = mContext.getCacheDir();
    }
    
    public DownloadImage(Context mContext)
    {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable) 
		{
			cacheDir = new File(Environment.getExternalStorageDirectory(), "FoodCamera"
					+ "/find");
			
			if( !cacheDir.exists() )
			{
				// A failed mkdirs is only logged; a later download into this folder would then
				// fail when it opens the file.
				boolean b = cacheDir.mkdirs();
				System.out.println("mkdir in sdcard result:"+b);
			}
		} else 
		{
			cacheDir = mContext.getCacheDir();
		}
    }

    /**
     * 图片下载
     * 
     * @param path
     *            图片路径
     * @return 下载完成的图片路径
     */
    public String download(String path) throws Exception
    {
        // 获取图片存放地址
        File dFile = new File(cacheDir, MD5Utils.toMD5(path));
        // Both branches return the same path. A file that already exists is never refreshed, so
        // the first successful download of a URL is served from then on.
        String myPath;

        // 判断文件是否存在，不存在就下载，存在就直接放图片地址
        if (!dFile.exists()) 
        {
        	// 下载
        	InputStream inStream = UrlConnectionUtil.getRequest(path);
        	System.out.println(inStream);
        	FileOutputStream outStream = null;
        	boolean done = false;
        	try
        	{
        		// Append mode is opened only when the file does not exist, so writing starts from
        		// an empty file.
        		outStream = new FileOutputStream(dFile, true);
        		byte[] buffer = new byte[1024];
        		int len;
        		// The copy stops when read returns -1 (end of stream) and would also stop on a
        		// read of 0 bytes.
        		while ((len = inStream.read(buffer)) > 0) 
        		{
        			outStream.write(buffer, 0, len);
        		}
        		outStream.close();
        		done = true;
        	}
        	finally
        	{
        		// The nested finally blocks close the input, close the output and delete an
        		// incomplete file, each still running even if an earlier close throws.
        		try
        		{
        			inStream.close();
        		}
        		finally
        		{
        			try
        			{
        				if (outStream != null) outStream.close();
        			}
        			finally
        			{
        				if (!done) dFile.delete();
        			}
        		}
        	}
            myPath = dFile.toString();
        } 
        else 
        {
           myPath = dFile.toString();
        }
        return myPath;
    }

}
