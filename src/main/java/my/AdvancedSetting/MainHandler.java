/*
 * Runs on the Looper it is given and takes one job from m_queue for each MSG_CYC_QUEUE message. It
 * filters the job's bitmap and sends the same job back to the UI handler as MSG_UPDATE_UI.
 * MSG_IMAGE_SHOW3 jobs also apply colour and decoration and build a frame matched to the picture's
 * nearest aspect ratio. The colour and decoration are kept in fields that m_imageProcess4G reuses.
 * The chosen ratio is kept in m_imgScale for GetFrameRes.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.image.filter;

import java.util.HashMap;

import tian.PhotoFactory.ImageLayout;
import tian.PhotoFactory.ImageProcessor;
import tian.PhotoFactory.ResItemInfo;
import tian.utils.MakeBmp;
import tian.utils.ProcessQueue;

public class MainHandler extends Handler {
	
	public static final int MSG_SHOW_WAIT = 208;
	public static final int MSG_UPDATE_UI = 201;
	public static final int MSG_CYC_QUEUE = 900;
	public ProcessQueue m_queue;
	private Context m_context;
	private Handler m_UIHandler;
	/**
	 * Ratio key chosen by setImageScale, such as "4_3"; empty until the first framed job.
	 */
	private String m_imgScale;
	
	public MainHandler(Looper loop, Context context, Handler uiHandler) {
		super(loop);
		m_context = context;
		m_UIHandler = uiHandler;
		m_imgScale = "";
		m_queue = new ProcessQueue();
	}
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg){
		HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
		switch(msg.what){
		case MSG_CYC_QUEUE:{
			MyItem item = (MyItem)m_queue.GetItem();
			// An empty queue just ends the message, so extra cycle messages do nothing.
			if(null == item)
				return;

			// Each job must carry Float values under brightness, whiteBalance, saturation,
			// contrast and sharpen. Unlike CommonUtil.advancedBitmap, all four filters run even
			// for zero values.
			switch((Integer)item.get("type")){
			case MyItem.MSG_IMAGE_SHOW1:{
				Bitmap temp = (Bitmap)item.get("bmp");
				// The filters work on a mutable ARGB_8888 copy, not on the queued bitmap.
				temp = temp.copy(Bitmap.Config.ARGB_8888, true);
				temp = filter.changeBrightness(temp, (Float)item.get("brightness"));
				temp = filter.whiteBalance_p(temp, (Float)item.get("whiteBalance"));
				temp = filter.changeSaturationAndContrast(temp, (Float)item.get("saturation"),
				(Float)item.get("contrast"));
				temp  = filter.sharpen(temp, ((Float)item.get("sharpen")).intValue());
				// The result replaces "bmp" in the same item, which then becomes the UI message's
				// object.
				item.put("bmp", temp);
				Message msg_update = m_UIHandler.obtainMessage();
				msg_update.obj = item;
				msg_update.what = MSG_UPDATE_UI;
				m_UIHandler.sendMessage(msg_update);
			}break;
			case MyItem.MSG_IMAGE_SHOW3:{
				Bitmap temp = (Bitmap)item.get("bmp");
				temp = temp.copy(Bitmap.Config.ARGB_8888, true);
				temp = filter.changeBrightness(temp, (Float)item.get("brightness"));
				temp = filter.whiteBalance_p(temp, (Float)item.get("whiteBalance"));
				temp = filter.changeSaturationAndContrast(temp, (Float)item.get("saturation"),
				(Float)item.get("contrast"));
				temp  = filter.sharpen(temp, ((Float)item.get("sharpen")).intValue());
				Bitmap tempAdvanced = temp;
				// The filtered bitmap is copied and then recycled, so only the copy goes on to
				// colour and decoration.
				temp = temp.copy(Bitmap.Config.ARGB_8888, true);
				CommonUtil.recyleBitmap(tempAdvanced, "回收高级处理后的图片");
				// Stored before the null checks, so m_imageProcess4G later uses this job's colour
				// and decoration, including null when the job has none.
				m_color4G = (ResItemInfo)item.get("color");
				m_decorate4G = (ResItemInfo)item.get("decorate");
				if(item.get("color") != null){
					ResItemInfo color = (ResItemInfo)item.get("color");
					temp = ImageProcessor.ConversionImgColor(m_context, color, temp);
				}
				if(item.get("decorate") != null){
					ResItemInfo decorate = (ResItemInfo)item.get("decorate");
					temp = ImageProcessor.ConversionImgDecorate(m_context, decorate, temp);
				}
				item.put("bmp", temp);
				if(item.get("frame") != null){
					// The ratio is measured on the processed picture and set before MakeFrame, so
					// GetFrameRes picks the matching frame asset.
					setImageScale(temp, (Integer)item.get("fr_w"), (Integer)item.get("fr_h"));
					ResItemInfo src = (ResItemInfo)item.get("frame");
					// A frame whose GetUri is 0 is left as given. Otherwise "frame" is replaced by
					// MakeFrame's result, which is sized from w and h for piece frames and from
					// fr_w and fr_h for the rest.
					if(src.GetUri() != 0)
						item.put("frame", MakeFrame((ResItemInfo)item.get("frame"), (Integer)item.get("w"), (Integer)item.get("h"), (Integer)item.get("fr_w"), (Integer)item.get("fr_h")));
				}
				Message msg_update = m_UIHandler.obtainMessage();
				msg_update.obj = item;
				msg_update.what = MSG_UPDATE_UI;
				m_UIHandler.sendMessage(msg_update);
			}break;
			default:{
				
			}break;
			}
		}break;
		default:{
			
		}break;
		}
	}
	
	/**
	 * Applies the latest job's colour and then its decoration to any bitmap. It makes a mutable
	 * ARGB_8888 copy when needed, checking again after the colour step before decorating.
	 */
	public ImageLayout.OnImageProcess m_imageProcess4G = new ImageLayout.OnImageProcess(){

		public Bitmap onProcess(Bitmap src){
			Bitmap tempBmp = null;
			if(src.isMutable() == false) tempBmp = src.copy(Bitmap.Config.ARGB_8888, true);
			else tempBmp = src;
			if(m_color4G != null) tempBmp = ImageProcessor.ConversionImgColor(m_context, m_color4G, tempBmp);
			if(tempBmp.isMutable() == false) tempBmp = tempBmp.copy(Bitmap.Config.ARGB_8888, true);
			if(m_decorate4G != null) tempBmp = ImageProcessor.ConversionImgDecorate(m_context, m_decorate4G, tempBmp);
			return tempBmp;
		}
	};
	private ResItemInfo m_color4G;
	private ResItemInfo m_decorate4G;
	/**
	 * Stores the built bitmap under "bmp" and a description map under "CoreItemInfo" in the frame
	 * itself, and returns that same frame.
	 */
	private HashMap<String, Object> MakeFrame(ResItemInfo frame, int thumbW, int thumbH, int frW, int frH){
		Bitmap bmp;
		HashMap<String, Object> map;
		// Piece frames are drawn from top, middle and bottom parts onto a new transparent bitmap
		// of the thumbnail size.
		if(frame.GetType() == ResItemInfo.TYPE_PIECE){
			bmp = ImageProcessor.DrawImageFrame(m_context, frame.get("top"), frame.get(
					"middle"), frame.get("bottom"), Bitmap.createBitmap(
					thumbW, thumbH, Bitmap.Config.ARGB_8888));
			map = new HashMap<String, Object>();
			map.put("uri", frame.GetUri());
			map.put("top", frame.get("top"));
			map.put("middle", frame.get("middle"));
			map.put("bottom", frame.get("bottom"));
			map.put("type", 1);
		}else{
			// Other frames load the asset for the current ratio at frame size. Scene frames also
			// get text, using the default text when the shared text is empty.
			map = GetFrameRes(frame);
			bmp = MakeShowImage(map, frW, frH);
			if(frame.GetType() == ResItemInfo.TYPE_SCENE){
				if(tian.PhotoFactory.MainData.m_text.equals("")){
					tian.PhotoFactory.MainData.m_textDrawer.drawDefaultText(m_context, bmp, frame.GetUri());
				}else{
					tian.PhotoFactory.MainData.m_textDrawer.drawText(m_context, bmp, tian.PhotoFactory.MainData.m_text, tian.PhotoFactory.MainData.m_name, frame.GetUri());
				}
				map.put("type", 13);
			}else{
				map.put("type", 1);
			}
			map.put("uri", frame.GetUri());
		}
		frame.put("CoreItemInfo", map);
		frame.put("bmp", bmp);
		return frame;
	}
	
	/**
	 * Builds a dst_width by dst_height bitmap from the first present source among "bmp", "path"
	 * and "res", applying any "rotation". Throws when no source yields a bitmap.
	 */
	public Bitmap MakeShowImage(HashMap<String, Object> src, int dst_width, int dst_height){
		Bitmap bmp = null;
		int temp_rotation = 0;
		if(src.get("rotation") != null)temp_rotation = (Integer)src.get("rotation");
		
		if(src.get("bmp") != null){
			bmp = MakeBmp.CreateBitmap((Bitmap)src.get("bmp"), dst_width, dst_height, -1, temp_rotation, Bitmap.Config.ARGB_8888);
		}else if(src.get("path") != null){
			//get sampleSize
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)src.get("path"), op);
			int w = op.outWidth;
			int h = op.outHeight;
			// For rotations such as 90 or 270, width and height are swapped, so sampling measures
			// the image as it will appear.
			if(temp_rotation%180 != 0){
				int t = w;
				w = h;
				h = t;
			}
			// Samples by the side with the smaller ratio, floored. For example, 2000 by 1500 into
			// 500 by 500 gives ratios 4 and 3, so inSampleSize 3; a result of 0 is raised to 1
			// below.
			if(w/(float)dst_width < h/(float)dst_height){
				op.inSampleSize = w/dst_width;
			}else{
				op.inSampleSize = h/dst_height;
			}
			if(op.inSampleSize < 1)op.inSampleSize = 1;
			//get bitmap
			Bitmap temp = Utils.decodeAlphaBitmap((String)src.get("path"), op.inSampleSize);
			bmp = MakeBmp.CreateBitmap(temp, dst_width, dst_height, -1, temp_rotation, Bitmap.Config.ARGB_8888);
		}else if(src.get("res") != null){
			bmp = BitmapFactory.decodeResource(m_context.getResources(), ((Integer)src.get("res")));
			bmp = MakeBmp.CreateBitmap(bmp, dst_width, dst_height, -1, temp_rotation, Bitmap.Config.ARGB_8888);
		}
		if(bmp != null){
			return bmp;
		}else{
			throw new RuntimeException("MyLog--Image is unknown type!");
		}
	}
	
	/**
	 * Uses the asset keyed by m_imgScale if present. Otherwise, for portrait ratios where a square
	 * asset also exists, it uses the landscape asset rotated 90 degrees. Failing that, it takes
	 * the first present of 1_1, 4_3, 16_9 and 3_4, then 9_16. Local origins give a resource id
	 * under "res"; other origins give a path under "path".
	 */
	private HashMap<String, Object> GetFrameRes(HashMap<String, Object> res){
		HashMap<String, Object> base_info = new HashMap<String, Object>();
		int origin = (Integer)res.get("origin");
		Log.e("tag", "m_imgScale:" + m_imgScale + "  4_3:" + res.get("4_3") + "  16_9:" + res.get("16_9") + "  1_1:" + res.get("1_1"));
		if(res.get(m_imgScale) != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get(m_imgScale));
			}else{
				base_info.put("path", res.get(m_imgScale));
			}
		}else if(m_imgScale.equals("3_4") && res.get("4_3") != null && res.get("1_1") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("4_3"));
			}else{
				base_info.put("path", res.get("4_3"));
			}
			base_info.put("rotation", 90);
		}else if(m_imgScale.equals("9_16") && res.get("16_9") != null && res.get("1_1") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("16_9"));
			}else{
				base_info.put("path", res.get("16_9"));
			}
			base_info.put("rotation", 90);
		}else if(res.get("1_1") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("1_1"));
			}else{
				base_info.put("path", res.get("1_1"));
			}
		}else if(res.get("4_3") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("4_3"));
			}else{
				base_info.put("path", res.get("4_3"));
			}
		}else if(res.get("16_9") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("16_9"));
			}else{
				base_info.put("path", res.get("16_9"));
			}
		}else if(res.get("3_4") != null){
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("3_4"));
			}else{
				base_info.put("path", res.get("3_4"));
			}
		}else{
			// If 9_16 is also absent, a null is stored and MakeShowImage finds no source and
			// throws.
			if(origin == ResItemInfo.ORIGIN_LOCAL){
				base_info.put("res", res.get("9_16"));
			}else{
				base_info.put("path", res.get("9_16"));
			}
		}
		return base_info;
	}
	
	/**
	 * Picks the standard ratio nearest width/height, e.g. 1000 by 700 gives 1.43, nearest 4/3, so
	 * "4_3". Ties go to the earlier check in the order 1_1, 4_3, 16_9, 3_4.
	 */
	private void setImageScale(Bitmap bmp, int fr_w, int fr_h){
		float ratio = (float)bmp.getWidth()/bmp.getHeight();
		float temp1 = Math.abs(ratio - 1f);
		float temp2 = Math.abs(ratio - 1.3333334f);
		float temp3 = Math.abs(ratio - 1.7777778f);
		float temp4 = Math.abs(ratio - 0.75f);
		float temp5 = Math.abs(ratio - 0.5625f);
		float temp_ratio = Math.min(Math.min(Math.min(Math.min(temp1, temp2), temp3), temp4), temp5);
		if(temp1 == temp_ratio){
			m_imgScale = "1_1";
		}else if(temp2 == temp_ratio){
			m_imgScale = "4_3";
		}else if(temp3 == temp_ratio){
			m_imgScale = "16_9";
		}else if(temp4 == temp_ratio){
			m_imgScale = "3_4";
		}else{
			m_imgScale = "9_16";
		}
	}
	
}
