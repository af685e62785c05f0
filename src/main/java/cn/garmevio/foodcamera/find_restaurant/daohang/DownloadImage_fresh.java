/*
 * Always refetches. download() deletes any file already stored under MD5Utils.toMD5 of the URL,
 * writes a new copy and returns its path. The constructors choose the directory the same way as
 * DownloadImage: an external "foodCamera" folder when storage is mounted and allowed, otherwise
 * the internal cache. Both classes hash a URL to the same name there, so a fresh download replaces
 * the file that DownloadImage would return.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage_fresh {

	private File cacheDir;
	public static HashSet<String> uriSet = new HashSet<String>();
	
	public DownloadImage_fresh(Context mContext, int userid) // 始终使用应用内部缓存目录
	{
			this.cacheDir = (mContext.getCacheDir());
	}
	
	public DownloadImage_fresh(Context mContext)// 优先使用SD卡缓存目录
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable)
		{
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera");
			if(!cacheDir.exists()){
				System.out.println("mkdir in sdcard result:"+cacheDir.mkdir());
			}
		}
		else
		{
			this.cacheDir = (mContext.getCacheDir());
		}
	}
	public String download(String path)throws Exception{
		
		File dFile=new File(cacheDir,MD5Utils.toMD5(path));
		if(dFile.exists())
			dFile.delete();
		// Requested before the try, so a failed request throws with the old file already deleted
		// and nothing new written.
		InputStream inStream=UrlConnectionUtil.getRequest(path);
		FileOutputStream outStream=null;
		try {
			// Append mode starts from an empty file because any earlier copy was deleted above.
			outStream=new FileOutputStream(dFile,true);
			byte[] buffer=new byte[1024];
			int len=0;
			while((len=inStream.read(buffer)) >0){
				outStream.write(buffer,0,len);
			}
		} catch (Exception e) {
			// DownloadImage serves this same file as a finished cache entry.
			if(outStream!=null)
				try { outStream.close(); } catch (Exception ignored) {}
			dFile.delete();
			throw e;
		} finally {
			// The nested finally closes outStream even when closing inStream throws.
			try {
				if(inStream!=null)
					inStream.close();
			} finally {
				if(outStream!=null)
					outStream.close();
			}
		}
			
		
		return dFile.toString();
		
	}

}
