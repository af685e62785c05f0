/*
 * Runs image processing on a background Looper and reports each result to a UI Handler as a
 * HashMap message. The bitmap, path and rotate inputs each build a display-size thumbnail, apply
 * the chosen color (and decorate for bitmaps), pick the nearest aspect key through InitAllDataBmp,
 * and then build the frame with MakeFrame. MakeFrame depends on that key through GetFrameRes, so
 * these inputs set it first, and queue items reuse whatever value the last input left.
 * MSG_CYC_QUEUE pulls one MyItem from m_queue per message and, by its type, shows, retexts, saves,
 * cancels or blurs. Saving also fills the 4G fields that m_imageProcess4G reads.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.garmevio.foodcamera.beauty.Utils;

import java.util.HashMap;

import my.AdvancedSetting.CommonUtil;
import my.Puzzles.PuzzleMode;

import tian.utils.MakeBmp;
import tian.utils.ProcessQueue;

public class MainHandler extends Handler
{
	/**
	 * Codes 100 to 104 and 900 are handled by handleMessage here; codes 200 to 209 are only sent
	 * to m_UIHandler as replies.
	 */
	public static final int MSG_INPUT_BMP = 100;
	public static final int MSG_INPUT_PATH = 101;
	public static final int MSG_INPUT_JOIN = 103;
	public static final int MSG_ROTATE_UPDATE = 104;
	public static final int MSG_INIT_UI = 200;
	public static final int MSG_UPDATE_UI = 201;
	public static final int MSG_UPDATE_TEXT = 202;
	public static final int MSG_CANCEL = 206;
	public static final int MSG_SAVE = 205;
	public static final int MSG_SHOW_WAIT = 207;
	public static final int MSG_BLUR = 208;
	public static final int MSG_ROTATE_UPDATE_UI = 209;

	/**
	 * Tells this handler to take and process one item from m_queue; one message handles at most
	 * one item.
	 */
	public static final int MSG_CYC_QUEUE = 900;

	private Context m_context;
	/**
	 * Item source for MSG_CYC_QUEUE; GetItem may return null, and in that case the message does
	 * nothing.
	 */
	public ProcessQueue m_queue;

	private Handler m_UIHandler;

	//scale type
	private String m_imgScale;

	//for ImageLayout processor
	private ResItemInfo m_color4G;
	/**
	 * Blend strength for the color effect: below 100 the colored image is mixed with an uncolored
	 * copy through DrawMask; the save branch sets it to 100 when the item has no alpha.
	 */
	private int m_alpha4G;
	private ResItemInfo m_decorate4G;

	/**
	 * Callback that applies the effects captured by the last save to a bitmap: color with optional
	 * alpha blend, then decorate. The 4G fields are only set in the MSG_IMAGE_SAVE branch, so the
	 * result depends on the most recent save.
	 */
	public ImageLayout.OnImageProcess m_imageProcess4G = new ImageLayout.OnImageProcess()
	{
		@Override
		public Bitmap onProcess(Bitmap bitmap)
		{
			// The effect calls below work on a mutable bitmap, so an immutable input is first
			// copied to ARGB_8888.
			if(!bitmap.isMutable())
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			// Partial alpha needs the uncolored pixels later for DrawMask, so a copy is taken
			// before ConversionImgColor replaces the bitmap.
			if(m_color4G != null && m_alpha4G < 100)
			{
				Bitmap orgBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				bitmap = ImageProcessor.ConversionImgColor(m_context, m_color4G, bitmap);
				if(!bitmap.isMutable())
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				if(m_color4G != null && m_alpha4G < 100)
					bitmap = ImageProcessor.DrawMask(orgBmp, bitmap, m_alpha4G);
			}
			else
			{
				// With full alpha the colored result is used directly and no original copy is
				// kept.
				bitmap = ImageProcessor.ConversionImgColor(m_context, m_color4G, bitmap);
				if(!bitmap.isMutable())
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			// Decorate always runs last, on top of the color result.
			return ImageProcessor.ConversionImgDecorate(m_context, m_decorate4G, bitmap);
		}
	};

	//for save
	private String m_saveNoFrame;

	/**
	 * The Looper decides which thread runs handleMessage; UIHandler receives every reply message.
	 */
	public MainHandler(Looper looper, Context context, Handler UIHandler)
	{
		super(looper);
		m_context = context;
		m_UIHandler = UIHandler;
		m_imgScale = "";
		m_queue = new ProcessQueue();
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Input branches read their parameters from this map; the queue branch ignores it and
		// reads a MyItem instead.
		HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
		Bitmap tempBmp = null;
		HashMap<String, Object> tempMap = null;
		HashMap<String, Object> sendMap = null;
		Message ui_msg = null;
		int sampleSize;
		// Defaults to 0 when the message carries no rotation.
		int rotation = 0;

		switch(msg.what)
		{
			case MSG_INPUT_BMP://output: org_path, org_thumb, thumb, frame(to display)
			{
				// The full bitmap is taken out, and the map entry is cleared so the message map no
				// longer holds it.
				tempBmp = (Bitmap)map.get("org_bmp");
				map.put("org_bmp", null);
				if(map.get("rotation") != null)
					rotation = (Integer)map.get("rotation");
				// Resizes to out_w by out_h with the requested rotation before anything else, so
				// the saved original and every thumbnail share the same orientation.
				tempBmp = MakeBmp.CreateBitmap(tempBmp, (Integer)map.get("out_w"), (Integer)map.get("out_h"), -1, rotation, Bitmap.Config.ARGB_8888);

				sendMap = new HashMap<String, Object>();
				// The UI gets a temp file path for the original instead of the large bitmap.
				sendMap.put("org_path", Utils.saveTempImage(tempBmp, m_context));

				//create show image;
				tempMap = new HashMap<String, Object>();
				tempMap.put("bmp", tempBmp);
				// Scales the original down to fit fr_w by fr_h; this unprocessed version is sent
				// as org_thumb.
				tempBmp = MakeShowImage(tempMap, (Integer)map.get("fr_w"), (Integer)map.get("fr_h"));
				sendMap.put("org_thumb", tempBmp);

				//process the image
				tempBmp = tempBmp.copy(Bitmap.Config.ARGB_8888, true);
				tempBmp = ImageProcessor.ConversionImgColor(m_context, (ResItemInfo)map.get("color"), tempBmp);
				tempBmp = ImageProcessor.ConversionImgDecorate(m_context, (ResItemInfo)map.get("decorate"), tempBmp);
				sendMap.put("thumb", tempBmp);
				// Shares the processed thumbnail through MainData when image data exists.
				if(MainData.m_imgData != null)
					MainData.m_imgData.m_bmp = tempBmp;

				//create all data thumb
				InitAllDataBmp(tempBmp,(Integer)map.get("fr_w"),(Integer)map.get("fr_h"));

				//create frame
				if(map.get("frame") != null && ((ResItemInfo)map.get("frame")).GetUri() != 0)
					sendMap.put("frame", MakeFrame((ResItemInfo)map.get("frame"), tempBmp.getWidth(), tempBmp.getHeight(), (Integer)map.get("fr_w"), (Integer)map.get("fr_h")));

				// All results go back in one MSG_INIT_UI message; frame is present only when a
				// frame with a nonzero uri was given.
				ui_msg = m_UIHandler.obtainMessage();
				ui_msg.obj = sendMap;
				ui_msg.what = MSG_INIT_UI;
				m_UIHandler.sendMessage(ui_msg);
			}
				break;
			case MSG_INPUT_JOIN:
			{
				sendMap = new HashMap<String, Object>();
				sendMap.put("org_path", map.get("org_path"));

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile((String)map.get("org_path"), opts);
				// Sample size targets a decoded width near half of fr_w: for a 3000 px wide file
				// and fr_w 1080, 6000 / 1080 = 5, giving about 600 px. Files narrower than fr_w
				// use 2.
				sampleSize = 2;
				if(opts.outWidth >= (Integer)map.get("fr_w"))
					sampleSize = (opts.outWidth * 2) / (Integer)map.get("fr_w");
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				tempBmp = Utils.decodeAlphaBitmap((String) map.get("org_path"), sampleSize);
				// Scales the decoded image to width fr_w / 2 with no rotation.
				tempBmp = MakeBmp.CreateBitmap(tempBmp, (Integer)map.get("fr_w") / 2, -1, -1, 0, Bitmap.Config.ARGB_8888);

				sendMap.put("org_thumb", tempBmp);

				ResItemInfo tempInfo = (ResItemInfo)map.get("frame");
				// In join input the frame is painted straight into a mutable copy of the thumbnail
				// rather than built separately; org_thumb keeps the unframed one.
				if(tempInfo != null && tempInfo.GetUri() != 0)
					tempBmp = ImageProcessor.DrawImageFrame(m_context,
							tempInfo.get("top"),
							tempInfo.get("middle"),
							tempInfo.get("bottom"),
							tempBmp.copy(Bitmap.Config.ARGB_8888, true));
				sendMap.put("thumb", tempBmp);

				ui_msg = m_UIHandler.obtainMessage();
				ui_msg.obj = sendMap;
				ui_msg.what = MSG_INIT_UI;
				m_UIHandler.sendMessage(ui_msg);
			}
				break;
			case MSG_INPUT_PATH:
			{
				sendMap = new HashMap<String, Object>();
				sendMap.put("org_path", map.get("org_path"));
				// Rotation is passed both to the UI and to MakeShowImage, which applies it while
				// decoding from the path.
				sendMap.put("rotation", map.get("rotation"));

				//create show image;
				tempMap = new HashMap<String, Object>();
				tempMap.put("path", map.get("org_path"));
				tempMap.put("rotation", map.get("rotation"));
				tempBmp = MakeShowImage(tempMap, (Integer)map.get("fr_w"), (Integer)map.get("fr_h"));
				//exception
				if(tempBmp == null)
					throw new RuntimeException("MyLog--Image does not exist!");
				sendMap.put("org_thumb", tempBmp);

				// Runs CommonUtil.advancedBitmap before the color step; color is applied to a
				// mutable copy so org_thumb stays unchanged.
				tempBmp = CommonUtil.advancedBitmap(tempBmp);
				tempBmp = ImageProcessor.ConversionImgColor(m_context, (ResItemInfo)map.get("color"), tempBmp.copy(Bitmap.Config.ARGB_8888, true));
				sendMap.put("thumb", tempBmp);
				if(MainData.m_imgData != null)
					MainData.m_imgData.m_bmp = tempBmp;

				//create all data thumb
				InitAllDataBmp(tempBmp,(Integer)map.get("fr_w"),(Integer)map.get("fr_h"));

				//create frame
				ResItemInfo tempInfo = (ResItemInfo)map.get("frame");
				if(tempInfo != null && tempInfo.GetUri() != 0)
					sendMap.put("frame", MakeFrame((ResItemInfo)map.get("frame"), tempBmp.getWidth(), tempBmp.getHeight(), (Integer)map.get("fr_w"), (Integer)map.get("fr_h")));

				ui_msg = m_UIHandler.obtainMessage();
				ui_msg.obj = sendMap;
				ui_msg.what = MSG_INIT_UI;
				m_UIHandler.sendMessage(ui_msg);
			}
				break;
			// Same steps as MSG_INPUT_PATH, but the reply is MSG_ROTATE_UPDATE_UI instead of
			// MSG_INIT_UI.
			case MSG_ROTATE_UPDATE:
			{
				sendMap = new HashMap<String, Object>();
				sendMap.put("org_path", map.get("org_path"));
				sendMap.put("rotation", map.get("rotation"));

				//create show image;
				tempMap = new HashMap<String, Object>();
				tempMap.put("path", map.get("org_path"));
				tempMap.put("rotation", map.get("rotation"));
				tempBmp = MakeShowImage(tempMap, (Integer)map.get("fr_w"), (Integer)map.get("fr_h"));
				//exception
				if(tempBmp == null)
					throw new RuntimeException("MyLog--Image does not exist!");
				sendMap.put("org_thumb", tempBmp);

				tempBmp = CommonUtil.advancedBitmap(tempBmp);
				tempBmp = ImageProcessor.ConversionImgColor(m_context,
						(ResItemInfo) map.get("color"),
						tempBmp.copy(Bitmap.Config.ARGB_8888, true));
				sendMap.put("thumb", tempBmp);

				if(MainData.m_imgData != null)
					MainData.m_imgData.m_bmp = tempBmp;

				//create all data thumb
				InitAllDataBmp(tempBmp,(Integer)map.get("fr_w"),(Integer)map.get("fr_h"));

				//create frame
				ResItemInfo tempInfo = (ResItemInfo)map.get("frame");
				if(tempInfo != null && tempInfo.GetUri() != 0)
					sendMap.put("frame", MakeFrame((ResItemInfo)map.get("frame"), tempBmp.getWidth(), tempBmp.getHeight(), (Integer)map.get("fr_w"), (Integer)map.get("fr_h")));

				ui_msg = m_UIHandler.obtainMessage();
				ui_msg.obj = sendMap;
				ui_msg.what = MSG_ROTATE_UPDATE_UI;
				m_UIHandler.sendMessage(ui_msg);
			}
			break;
			case MSG_CYC_QUEUE://input: type
			{
				// Takes the next item; with none queued nothing is sent to the UI.
				MyItem item = (MyItem)m_queue.GetItem();
				Bitmap tempBmp1 = null;
				if(item != null)
				{
					switch((int)(Integer)item.get("type"))
					{
						case MyItem.MSG_IMAGE_SHOW://update the image
						{
							// The mode decides how the frame is handled: painted into the bitmap
							// for MODE_JOIN, built separately otherwise.
							int mode = (Integer)item.get("mode");
							tempBmp = (Bitmap)item.get("bmp");
							// Works on a copy so the bitmap held by the caller is not changed by
							// the effects below.
							if(tempBmp != null)
								tempBmp = tempBmp.copy(Bitmap.Config.ARGB_8888, true);

							//process the image
							if(item.get("color") != null)
							{
								ResItemInfo tempInfo = (ResItemInfo)item.get("color");
								tempBmp = CommonUtil.advancedBitmap(ImageProcessor.ConversionImgColor(m_context, tempInfo, tempBmp));
							}
							item.put("bmp", tempBmp);
							// The pendant entry is only logged here; it does not change the
							// bitmap.
							if(item.get("pendant") != null)
							{
								ResItemInfo tempInfo = (ResItemInfo)item.get("pendant");
								Log.i("stone", "MainHandler---item.get(pendant) !!!!!= null-----");
							}
							else
							{
								Log.i("stone", "MainHandler---item.get(pendant) ===== null-----");
							}

							if(item.get("frame") != null)
							{
								ResItemInfo tempInfo = (ResItemInfo)item.get("frame");
								// In MODE_JOIN the frame is painted into the bitmap itself. In
								// other modes it is built separately and sent under "frame".
								if(mode == PuzzleMode.MODE_JOIN)
								{
									// A frame with uri 0 leaves the bitmap as it is; otherwise the
									// frame, with background image and color, is drawn onto a
									// copy.
									if(tempInfo.GetUri() == 0)
										item.put("bmp", item.get("bmp"));
									else
									{
										tempBmp1 = (Bitmap)item.get("bmp");
										tempBmp1 = ImageProcessor.DrawImageFrame(m_context,
												tempInfo.get("top"),
												tempInfo.get("middle"),
												tempInfo.get("bottom"),
												tempInfo.get("bk_img"),
												(Integer)tempInfo.get("bk_color"),
												tempBmp1.copy(Bitmap.Config.ARGB_8888, true));
										item.put("bmp", tempBmp1);
									}

								}
								else if(tempInfo.GetUri() != 0)
								{
									//if it is a text frame
									if(MainData.m_text.length() > 0 && ((ResItemInfo)item.get("frame")).GetType() == ResItemInfo.TYPE_SCENE)
									{
										// Text scene frames render text in MakeFrame, so the UI is
										// told to show a wait state before that work starts.
										ui_msg = m_UIHandler.obtainMessage();
										ui_msg.what = MSG_SHOW_WAIT;
										m_UIHandler.sendMessage(ui_msg);
									}

									// MakeFrame returns the same ResItemInfo with bmp and
									// CoreItemInfo added, so the item keeps the same object under
									// frame.
									item.put("frame", MakeFrame((ResItemInfo)item.get("frame"), (Integer)item.get("w"), (Integer)item.get("h"), (Integer)item.get("fr_w"), (Integer)item.get("fr_h")));
								}
							}

							ui_msg = m_UIHandler.obtainMessage();
							ui_msg.obj = item;
							ui_msg.what = MSG_UPDATE_UI;
							m_UIHandler.sendMessage(ui_msg);
						}
						break;
						case MyItem.MSG_ADD_TEXT://update the text frame
						{
							if(item.get("frame") != null)
							{
								ResItemInfo tempInfo = (ResItemInfo)item.get("frame");
								// Only rebuilds the frame, with the current MainData text, for
								// nonzero uri; the image is not reprocessed.
								if(tempInfo.GetUri() != 0)
									item.put("frame", MakeFrame(tempInfo, (Integer)item.get("w"), (Integer)item.get("h"), (Integer)item.get("fr_w"), (Integer)item.get("fr_h")));
							}

							ui_msg = m_UIHandler.obtainMessage();
							ui_msg.obj = item;
							ui_msg.what = MSG_UPDATE_TEXT;
							m_UIHandler.sendMessage(ui_msg);
						}
						break;
						case MyItem.MSG_IMAGE_SAVE://save
						{
							Log.i("stone", "MainControl----Onsave-----6666");
							int mode = (Integer)item.get("mode");
							if(mode == PuzzleMode.MODE_JOIN)
							{
								// MODE_JOIN saves from the file at full resolution (sample 1) and
								// draws the frame straight into it.
								tempBmp = Utils.decodeAlphaBitmap((String)item.get("org_path"), 1);
								ResItemInfo tempInfo = (ResItemInfo)item.get("frame");
								if(tempInfo != null && tempInfo.GetUri() != 0)
									tempBmp = ImageProcessor.DrawImageFrame (m_context,
											tempInfo.get("top"),
											tempInfo.get("middle"),
											tempInfo.get("bottom"),
											tempInfo.get("bk_img"),
											(Integer)tempInfo.get("bk_color"),
											tempBmp);

							}
							else
							{
								CoreLayout view = (CoreLayout)item.get("CoreLayout");
								float scale = 1;
								//compute scale
								if(view.GetFrame() == null || view.GetFrame().m_info.get("top") != null)
								{
									// Fit scale: start from out_w / view width and fall back to
									// out_h / view height if the height would overflow. For out
									// 2000x2000 and view 1000x1500, 2 gives 3000 > 2000, so the
									// scale becomes 2000 / 1500, about 1.33.
									scale = (float)(Integer)item.get("out_w") / (float)view.GetViewW();
									if(scale * view.GetViewH() > (Integer)item.get("out_h"))
										scale = (float)(Integer)item.get("out_h") / (float)view.GetViewH();
								}
								else
								{
									// For a frame without a top entry, the output follows the
									// frame image's own size: scale is its width divided by the
									// view width, read from bounds only.
									int origW = 0;
									int origH = 0;
									HashMap<String, Object> tempMap1 = view.GetFrame().m_info;
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inJustDecodeBounds = true;
									if(tempMap1.get("res") != null)
									{
										BitmapFactory.decodeResource(m_context.getResources(), (Integer)tempMap1.get("res"), opts);
										origW = opts.outWidth;
										origH = opts.outHeight;
									}
									else
									{
										BitmapFactory.decodeFile((String)tempMap1.get("path"), opts);
										origW = opts.outWidth;
										origH = opts.outHeight;
									}
									rotation = 0;
									if(tempMap1.get("rotation") != null)
										rotation = (Integer)tempMap1.get("rotation");
									// A 90 or 270 degree rotation swaps width and height without a
									// temp variable: with 1200 and 1600, origW becomes 2800, origH
									// 1200, then origW 1600.
									if(rotation % 180 != 0)
									{
										origW += origH;
										origH = origW - origH;
										origW -= origH;
									}
									// For example a 1600 px frame over an 800 px view gives scale
									// 2.
									scale = (float)origW / (float)view.GetViewW();
								}
								//read scrap data
								m_color4G = (ResItemInfo)item.get("color");
								// These values are stored for m_imageProcess4G; the callback below
								// reads the item directly.
								if(item.get("alpha") != null)
									m_alpha4G = (Integer)item.get("alpha");
								else
									m_alpha4G = 100;
								m_decorate4G = (ResItemInfo)item.get("decorate");
								//save
								tempBmp = view.GetOutputBmp(scale, new CoreView.ImageProcessor()
								{
									@Override
									public Bitmap Conversion(Bitmap bmp)
									{
										// Same color, alpha and decorate order as
										// m_imageProcess4G, with advancedBitmap added at the end.
										if(item.get("color") != null)
										{
											if(item.get("alpha") != null && (Integer)item.get("alpha") < 100)
											{
												Bitmap orgBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
												bmp = ImageProcessor.ConversionImgColor(m_context, (ResItemInfo)item.get("color"), bmp);
												bmp = ImageProcessor.DrawMask(orgBmp, bmp, (Integer)item.get("alpha"));
											}
											else
												bmp = ImageProcessor.ConversionImgColor(m_context, (ResItemInfo)item.get("color"), bmp);
										}
										if(item.get("pendant") != null)
										{
											Log.i("stone", "MainHandler---item.get(pendant) !!!!!= null--save---");
										}
										else
										{
											Log.i("stone", "MainHandler---item.get(pendant) ===== null---save--");
										}
										if(item.get("decorate") != null)
											bmp = ImageProcessor.ConversionImgDecorate(m_context, (ResItemInfo)item.get("decorate"), bmp);
										// The processed frameless bitmap is also saved to a temp
										// file before GetOutputBmp builds the final output.
										bmp = CommonUtil.advancedBitmap(bmp);
										// m_saveNoFrame is set only when this callback runs. In
										// MODE_JOIN it is not touched, so the reply carries
										// whatever an earlier save left, or null.
										m_saveNoFrame = Utils.saveTempImage(bmp, m_context);
										return bmp;
									}
								});
							}

							// The reply carries the final bitmap, the saveOnly value passed
							// through unchanged, and the frameless temp path.
							sendMap = new HashMap<String, Object>();
							sendMap.put("bmp", tempBmp);
							sendMap.put("saveOnly", (String)item.get("saveOnly"));
							sendMap.put("saveNoFrame", m_saveNoFrame);
							ui_msg = m_UIHandler.obtainMessage();
							ui_msg.obj = sendMap;
							ui_msg.what = MSG_SAVE;
							m_UIHandler.sendMessage(ui_msg);

						}
						break;
						case MyItem.MSG_IMAGE_CANCEL://cancel
						{
							// Cancel and blur do no work here; they only forward a bare code to
							// the UI.
							ui_msg = m_UIHandler.obtainMessage();
							ui_msg.what = MSG_CANCEL;
							m_UIHandler.sendMessage(ui_msg);
						}
						break;
						case MyItem.MSG_GOTO_BLUR://blur
						{
							ui_msg = m_UIHandler.obtainMessage();
							ui_msg.what = MSG_BLUR;
							m_UIHandler.sendMessage(ui_msg);
						}
						break;
						default:
							break;
					}
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Picks the aspect key nearest the image's ratio and stores it in m_imgScale for GetFrameRes,
	 * then rebuilds every pendant thumbnail. It returns the input bitmap unchanged.
	 */
	private Bitmap InitAllDataBmp(Bitmap orgBmp, int frW, int frH)
	{
		float imgRatio = (float)orgBmp.getWidth() / (float)orgBmp.getHeight();
		// Distance to each supported ratio: a 1080x1920 image has ratio 0.5625, which is distance
		// 0 from 9/16, so "9_16" is chosen.
		float[] simRatio = new float[]{Math.abs(imgRatio - 1),
				Math.abs(imgRatio - 4f / 3),
				Math.abs(imgRatio - 16f / 9),
				Math.abs(imgRatio - 3f / 4),
				Math.abs(imgRatio - 9f / 16)};
		String[] tempStr = new String[]{"1_1", "4_3", "16_9", "3_4", "9_16"};
		// imgRatio is reused to hold the smallest distance; on a tie the earlier key in the list
		// wins.
		imgRatio = Math.min(Math.min(Math.min(Math.min(simRatio[0], simRatio[1]), simRatio[2]), simRatio[3]), simRatio[4]);

		if(simRatio[0] == imgRatio)
			m_imgScale = tempStr[0];
		else if(simRatio[1] == imgRatio)
			m_imgScale = tempStr[1];
		else if(simRatio[2] == imgRatio)
			m_imgScale = tempStr[2];
		else if(simRatio[3] == imgRatio)
			m_imgScale = tempStr[3];
		else
			m_imgScale = tempStr[4];

		// With no pendant list, only m_imgScale is updated.
		if(MainData.m_pendantDataArr == null)
			return orgBmp;

		int len = MainData.m_pendantDataArr.size();
		int w,h;
		for(int i = 0; i < len; i++)
		{
			CoreItem tempItem = MainData.m_pendantDataArr.get(i);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if(tempItem.m_info.get("res") != null)
				BitmapFactory.decodeResource(m_context.getResources(), (Integer)tempItem.m_info.get("res"), opts);
			else if(tempItem.m_info.get("path") != null)
				BitmapFactory.decodeFile((String)tempItem.m_info.get("path"), opts);
			// Pendant size scales with screen width against a 640 px base, times 0.8: a 200 px
			// pendant on a 1080 px screen gives 200 * 1080 / 640 * 0.8 = 270.
			w = (int)(opts.outWidth * ShareData.m_screenWidth / 640.0F * 0.8F);
			h = (int)(opts.outHeight * ShareData.m_screenWidth / 640.0F * 0.8F);
			// Each side is capped at the frame size.
			if(w >= frW)
				w = frW;
			if(h >= frH)
				h = frH;
			tempItem.m_bmp = MakeShowImage(tempItem.m_info, w, h);
		}
		return orgBmp;
	}

	/**
	 * Builds a bitmap sized to frW by frH from the first source found in info, checked in this
	 * order: bmp, path, res. It throws if none gives a bitmap.
	 */
	public Bitmap MakeShowImage(HashMap<String, Object> info, int frW, int frH)
	{
		Bitmap outBmp = null;

		int rotation = 0;
		if(info.get("rotation") != null)
			rotation = (Integer)info.get("rotation");
		// A rotation entry is applied in every branch through MakeBmp.CreateBitmap.
		if(info.get("bmp") != null)
			outBmp = MakeBmp.CreateBitmap((Bitmap)info.get("bmp"), frW, frH, -1, rotation, Bitmap.Config.ARGB_8888);
		else if(info.get("path") != null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Reads only the file bounds, so the sample size can be chosen before decoding pixels.
			BitmapFactory.decodeFile((String)info.get("path"), opts);
			int origW = opts.outWidth;
			int origH = opts.outHeight;
			// A quarter-turn will swap the sides, so the comparison with frW and frH uses the
			// rotated size.
			if(rotation % 180 != 0)
			{
				origW += origH;
				origH = origW - origH;
				origW -= origH;
			}
			// Takes the smaller integer ratio so neither side falls below the target: 4000x3000
			// into 1000x800 gives min(4, 3) = 3.
			opts.inSampleSize = (origW / frW < origH / frH) ? (origW / frW) : (origH / frH);
			// Files smaller than the target give a ratio of 0, which is raised to 1 (no
			// subsampling).
			if(opts.inSampleSize < 1)
				opts.inSampleSize = 1;
			outBmp = Utils.decodeAlphaBitmap((String)info.get("path"), opts.inSampleSize);
			outBmp = MakeBmp.CreateBitmap(outBmp, frW, frH, -1, rotation, Bitmap.Config.ARGB_8888);
		}
		else if(info.get("res") != null)
		{
			// Resources are decoded at full size and only then scaled.
			outBmp = BitmapFactory.decodeResource(m_context.getResources(), (Integer) info.get("res"));
			outBmp = MakeBmp.CreateBitmap(outBmp, frW, frH, -1, rotation, Bitmap.Config.ARGB_8888);
		}
		//exception
		if(outBmp == null)
			throw new RuntimeException("MyLog--Image is unknown type!");
		return outBmp;
	}

	/**
	 * Chooses which frame image to use for m_imgScale and returns it as res (ORIGIN_LOCAL) or path
	 * (any other origin), plus rotation 90 when a rotated variant stands in.
	 */
	private HashMap<String, Object> GetFrameRes(HashMap<String, Object> inMap)
	{
		HashMap<String, Object> outMap = new HashMap<String, Object>();
		int origin = (Integer)inMap.get("origin");
		// An exact match for the current aspect key is used as is.
		if(inMap.get(m_imgScale) != null)
		{
			if(origin == ResItemInfo.ORIGIN_LOCAL)
				outMap.put("res", inMap.get(m_imgScale));
			else
				outMap.put("path", inMap.get(m_imgScale));
		}
		else if(!m_imgScale.equals("3_4") || inMap.get("4_3") == null || inMap.get("1_1") == null)
		{
			// A 9_16 image with no 9_16 frame uses the 16_9 frame turned 90 degrees, but only when
			// a 1_1 frame also exists.
			if(m_imgScale.equals("9_16") && inMap.get("16_9") != null && inMap.get("1_1") != null)
			{
				if(origin == ResItemInfo.ORIGIN_LOCAL)
					outMap.put("res", inMap.get("16_9"));
				else
					outMap.put("path", inMap.get("16_9"));
				outMap.put("rotation", 90);
			}
			else
			{
				// Otherwise the first key present in the order 1_1, 4_3, 16_9, 3_4 is used, and
				// 9_16 last even if that one is absent.
				if(inMap.get("1_1") != null)
				{
					if(origin == ResItemInfo.ORIGIN_LOCAL)
						outMap.put("res", inMap.get("1_1"));
					else
						outMap.put("path", inMap.get("1_1"));
				}
				else if(inMap.get("4_3") != null)
				{
					if(origin == ResItemInfo.ORIGIN_LOCAL)
						outMap.put("res", inMap.get("4_3"));
					else
						outMap.put("path", inMap.get("4_3"));
				}
				else if(inMap.get("16_9") != null)
				{
					if(origin == ResItemInfo.ORIGIN_LOCAL)
						outMap.put("res", inMap.get("16_9"));
					else
						outMap.put("path", inMap.get("16_9"));
				}
				else if(inMap.get("3_4") != null)
				{
					if(origin == ResItemInfo.ORIGIN_LOCAL)
						outMap.put("res", inMap.get("3_4"));
					else
						outMap.put("path", inMap.get("3_4"));
				}
				else
				{
					if(origin == ResItemInfo.ORIGIN_LOCAL)
						outMap.put("res", inMap.get("9_16"));
					else
						outMap.put("path", inMap.get("9_16"));
				}
			}
		}
		else
		{
			// A 3_4 image with no 3_4 frame uses the 4_3 frame turned 90 degrees when both 4_3 and
			// 1_1 exist.
			if(origin == ResItemInfo.ORIGIN_LOCAL)
				outMap.put("res", inMap.get("4_3"));
			else
				outMap.put("path", inMap.get("4_3"));
			outMap.put("rotation", 90);
		}
		return outMap;
	}

	/**
	 * Builds the frame bitmap and the CoreItemInfo map for a ResItemInfo, stores both on it, and
	 * returns the same object.
	 */
	private HashMap<String, Object> MakeFrame(ResItemInfo frame, int thumbW, int thumbH, int frW, int frH)
	{
		HashMap<String, Object> tempMap = null;

		Bitmap bmp = null;
		// Piece frames are drawn from top, middle and bottom parts onto a blank thumbW by thumbH
		// canvas, so they match the thumbnail size rather than fr_w by fr_h.
		if(frame.GetType() == ResItemInfo.TYPE_PIECE)
		{
			bmp = ImageProcessor.DrawImageFrame(m_context,
					frame.get("top"),
					frame.get("middle"),
					frame.get("bottom"),
					Bitmap.createBitmap(thumbW, thumbH, Bitmap.Config.ARGB_8888));
			// The returned map keeps the parts so the frame can be redrawn at another size.
			tempMap = new HashMap<String, Object>();
			tempMap.put("uri", frame.GetUri());
			tempMap.put("top", frame.get("top"));
			tempMap.put("middle", frame.get("middle"));
			tempMap.put("bottom", frame.get("bottom"));
			tempMap.put("type", 1);

		}
		else
		{
			// Other frames load a whole image chosen for the current aspect key and fit it to frW
			// by frH.
			tempMap = GetFrameRes(frame);
			bmp = MakeShowImage(tempMap, frW, frH);
			//if it is a text frame
			if(frame.GetType() == ResItemInfo.TYPE_SCENE)
			{
				// Scene frames get text drawn into the bitmap: default text when MainData.m_text
				// is empty, else the stored text and name.
				if(MainData.m_text.equals(""))
					MainData.m_textDrawer.drawDefaultText(m_context, bmp, frame.GetUri());
				else
					MainData.m_textDrawer.drawText(m_context, bmp, MainData.m_text, MainData.m_name, frame.GetUri());
				// Type 13 marks a text scene frame in CoreItemInfo; every other frame is marked 1.
				tempMap.put("type", 13);
			}
			else
				tempMap.put("type", 1);
			tempMap.put("uri", frame.GetUri());
		}
		// Writes the results onto the caller's ResItemInfo, so callers see them even without using
		// the return value.
		frame.put("CoreItemInfo", tempMap);
		frame.put("bmp", bmp);
		return frame;
	}
}
