/*
 * Downloads a remote file once and serves it from a local cache afterwards. The constructor picks
 * the cache directory. One constructor always uses the app's internal cache. The other uses a
 * "foodCamera" folder on mounted external storage when SDUtils.isSDAvailable allows, and falls
 * back to the internal cache otherwise. download() names each file by MD5Utils.toMD5 of the URL,
 * so a repeated URL returns the existing path without a network call.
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

public class DownloadImage {

	private File cacheDir;
	public static HashSet<String> uriSet = new HashSet<String>();
	
	public DownloadImage(Context mContext, int userid) // 始终使用应用内部缓存目录
	{
			this.cacheDir = (mContext.getCacheDir());
	}
	
	public DownloadImage(Context mContext)// 优先使用SD卡缓存目录
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable)
		{
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera");
			if(!cacheDir.exists()){
				// mkdir creates only this last directory level, and its result is only printed, so
				// a failed mkdir shows up later as an exception when download() opens the file.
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
		String myPath;
		// Any existing file is returned as is; the cleanup in finally deletes partial files, so a
		// failed download is fetched again on the next call.
		if(!dFile.exists()){
			InputStream inStream=null;
			FileOutputStream outStream=null;
			boolean complete=false;
			try{
			inStream=UrlConnectionUtil.getRequest(path);
			// Append mode starts from an empty file here because the file was just found missing.
			outStream=new FileOutputStream(dFile,true);
			byte[] buffer=new byte[1024];
			int len=0;
			while((len=inStream.read(buffer)) >0){
				outStream.write(buffer,0,len);
			}
			inStream.close();
			outStream.close();
			complete=true;
			}finally{
				// complete becomes true only after both streams close, so any exception while
				// reading, writing or closing lands here: the streams are closed quietly and the
				// partial file is deleted before the exception propagates.
				if(!complete){
					if(inStream!=null) try{inStream.close();}catch(Exception e){}
					if(outStream!=null) try{outStream.close();}catch(Exception e){}
					dFile.delete();
				}
			}
			myPath=dFile.toString();

		}else{

			myPath=dFile.toString();
		}
		return myPath;
		
	}

}
