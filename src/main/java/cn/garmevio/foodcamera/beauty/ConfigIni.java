/*
 * Reads the raw config resource as INI-style text and keeps two values from its [appconfig]
 * section in static fields: miniver as a string, and show_market as a flag that is true only for
 * the value 1. Until readConfig sets them, the getters return the initial values shown here.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.res.Resources;

import cn.garmevio.foodcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ConfigIni {
	public static String		sMiniVer = "";
	public static boolean		sShowMarket = true;
	
	public static String getMiniVer(){
		return sMiniVer;
	}
	
	public static boolean queryShowMarket()
	{
		return sShowMarket;
	}
	
	public static void readConfig(Resources res) {		
		try{
			InputStream is = res.openRawResource(R.raw.config);  
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
		
			// Reads the whole stream in 10240-byte chunks into a growing buffer before parsing
			// anything.
			byte[] buf = new byte[10240];
			int len = 0;
			int readLen = -1;
		
			while (true) {
				readLen = is.read(buf, 0, 10240);
				if (readLen == -1)
					break;

				temp.write(buf, 0, readLen);
				len += readLen;
			}		
		
	        buf = temp.toByteArray();		
			is.close();
		
			// The bytes are decoded with the platform default charset.
			String str = new String(buf);
			String[] lines = str.split("\n");
			String section = "";
			String key = "";
			String value = "";
			if(lines != null){
				int idx1, idx2;
				int lineCount;
				lineCount = lines.length;
				String str2;
				for(int i=0; i<lineCount; i++){
					str2 = lines[i];
					// Lines are split on newline and any carriage return is stripped, so CRLF
					// files parse the same way as LF files.
					str2 = str2.replace("\r", "");
					str2 = str2.replace("\n", "");
					// Any line containing '[' sets the section to the text between the first '['
					// and the first ']'. For example, "[appconfig]" gives appconfig.
					if(str2.indexOf('[') != -1){
						idx1 = str2.indexOf('[');
						idx2 = str2.indexOf(']');
					
						if(idx1 != -1 && idx2 != -1){
							section = str2.substring(idx1+1, idx2);
						}
					}else{						
						// The line splits at the first '=' only, so "miniver=a=b" gives key
						// miniver and value "a=b". Neither part is trimmed, so "miniver = x"
						// yields the key "miniver ", which matches nothing.
						idx1 = str2.indexOf('=');
						if(idx1 != -1){
							key = str2.substring(0, idx1);
							value = str2.substring(idx1+1);
						}
						
						if(section.equals("appconfig")){
							if(key.equals("miniver"))
							{
								sMiniVer = value;
							}
							else if (key.equals("show_market"))
							{
								// Only the exact value "1" gives true; "true" or " 1" gives false.
								sShowMarket = value.equals("1") ? true : false;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			
		}
	}
}
