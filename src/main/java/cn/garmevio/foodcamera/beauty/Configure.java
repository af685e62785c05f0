/*
 * Keeps the app's settings, favourite effect combinations, and the lists of photo frames,
 * decorations and collage backgrounds in static fields, and moves them to and from XML files.
 * readConfig first refills the frame list with built-in entries. It then parses config.xml from
 * the private config directory, falling back to the cache directory, and finally calls readFrames
 * to merge frames from external storage and ConfigIni.readConfig. saveConfig writes config.xml and
 * then calls saveFrames and saveBackgrounds. Those two write only entries whose resource type is
 * 1, plus the available counts and the pipe-terminated deleted-id strings. Between a load and a
 * save, callers change the shared lists and ConfigInfo through the add, delete, set and getter
 * methods below.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.foodcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no instance state: every field and method is static, so loaded data lives for the whole
 * process and every caller sees the same lists and the same ConfigInfo.
 */
public class Configure
{
	/**
	 * Resolved against the private config directory by both readConfig and saveConfig; readConfig
	 * alone also looks for it in the cache directory.
	 */
	protected static final String mXmlFile = "config.xml";
	/**
	 * Joined with a slash onto the storage root plus Constant.PATH_FRAMES, both when reading and
	 * when writing.
	 */
	protected static final String mFramesFile = "frames.xml";
	/**
	 * Joined the same way onto Constant.PATH_PUZZLESBG for readBackgrounds and saveBackgrounds.
	 */
	protected static final String mPuzzlesBgFile = "puzzlesbg.xml";
	protected static final String mDecoratesFile = "decorates.xml";
	
	/**
	 * Shared settings object. getConfigInfo hands out a separate ConfigInfo built from it, so
	 * assigning fields on that returned object does not touch this one; changes reach it through
	 * setConfigInfo or the individual setters.
	 */
	protected static ConfigInfo mConfigInfo = new ConfigInfo();
	/**
	 * Favourite frame/effect/decorate triples, rebuilt from effect_info elements whenever
	 * config.xml is found and written back by saveConfig in list order.
	 */
	protected static ArrayList<EffectInfo> mEffectInfos = new ArrayList<EffectInfo>();
	/**
	 * Built-in frames are added first by readConfig; entries from frames.xml have res.type 1 and
	 * are inserted at their clamped index or appended. Only type-1 entries are ever written back
	 * by saveFrames.
	 */
	protected static ArrayList<FrameInfo> mFrameInfos = new ArrayList<FrameInfo>();
	/**
	 * Stays null until readFrames finds the frames directory or setAvaliableFrameCount runs; while
	 * null, saveFrames leaves out the avaliable_count block.
	 */
	protected static HashMap<Integer, Integer> mMapAvaliableFrameCount;	//可用的相框数量，key:相框类型, val:对应类型的数量
	protected static boolean mIsVerified = false;
	/**
	 * Each id, the last one included, ends with a pipe. That is why isFrameDeleted and addFrame
	 * put a pipe in front before searching, so only whole ids match. Example: for "12|345|" and id
	 * 45, the code searches "|12|345|" for "|45|" and finds nothing.
	 */
	protected static String mDelFrameIds = "";		//删除的相框id列表，格式: 'id|id|id|'
	protected static String mIMEI;
	protected static String mDelDecorateIds = "";	//删除的饰品id列表
	/**
	 * In this class it changes only through addDecorate, delDecorate, setDecorateInfo and
	 * clearInvalidDecorate; none of the read or save methods here touches it.
	 */
	protected static ArrayList<DecorateInfo> mDecorates = new ArrayList<DecorateInfo>();	//饰品数据
	protected static int mAvailableDecorateCount;
	/**
	 * Uses the same pipe-terminated id format as mDelFrameIds. It is loaded from del_ids and
	 * written back word for word by saveBackgrounds.
	 */
	protected static String mDelBackgroundIds = "";
	/**
	 * Loaded from the plain text of the avaliable_count element in puzzlesbg.xml and written back
	 * as a single number.
	 */
	protected static int mAvailableBackgroundCount;
	/**
	 * Filled by readBackgrounds and addBackground; only entries with restype 1 are saved.
	 */
	protected static ArrayList<BackgroundInfo> mPuzzlesBgs = new ArrayList<BackgroundInfo>();	//拼图背景

	/**
	 * Loads everything in a fixed order: refill the built-in frames, parse config.xml, clear the
	 * bound account for files from the old location, then readFrames and ConfigIni.readConfig.
	 * readFrames skips file entries whose id is already listed, so the built-in block must run
	 * first for its ids to win. Any IO or parse error, including a NumberFormatException from a
	 * malformed numeric field, leaves this method and the later steps do not run.
	 */
	public static void readConfig(Context cxt) throws Exception
	{
		{
			// Clearing first makes readConfig repeatable: a second call gives one copy of each
			// built-in frame instead of two. It also drops any downloaded frames, which readFrames
			// adds again further down.
			mFrameInfos.clear();

			// Built-in frames come in two shapes. Type 0 has one drawable per aspect ratio (16:9,
			// 4:3, 1:1, 9:16, 3:4) and a white ARGB bkcolor. PIECE style is built from bk, top,
			// middle and bottom drawables.
			FrameInfo frame = new FrameInfo();
			frame.name = "上菜";
			frame.id = 4257;
			frame.res.type = 0;
			frame.res.thumb = R.drawable.photofactory_sp_frame_54thumb;
			frame.res.f16_9 = R.drawable.f54640x320;
			frame.res.f4_3 = R.drawable.f54640x480;
			frame.res.f1_1 = R.drawable.f54640x640;
			frame.res.f9_16 = R.drawable.f54360x640;
			frame.res.f3_4 = R.drawable.f54480x640;
			frame.bkcolor = 0xffffffff;
			mFrameInfos.add(frame);

			// PIECE entries here do not set res.type, so they keep whatever default FrameInfo
			// gives it. Neither built-in shape is written by saveFrames, which keeps only type 1.
			frame = new FrameInfo();
			frame.name = "餐牌推荐";
			frame.res.thumb = R.drawable.photofactory_sp_frame_56thumb;
			frame.id = 4259;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2056_bk;
			frame.res.f_top = R.drawable.f2056_top;
			frame.res.f_middle = R.drawable.f2056_middle;
			frame.res.f_bottom = R.drawable.f2056_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "浓情咖啡";
			frame.res.thumb = R.drawable.photofactory_sp_frame_57thumb;
			frame.id = 4260;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2057_bk;
			frame.res.f_top = R.drawable.f2057_top;
			frame.res.f_middle = R.drawable.f2057_middle;
			frame.res.f_bottom = R.drawable.f2057_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "沙滩风情";
			frame.id = 4261;
			frame.res.type = 0;
			frame.res.thumb = R.drawable.photofactory_sp_frame_58thumb;
			frame.res.f16_9 = R.drawable.f58640x320;
			frame.res.f4_3 = R.drawable.f58640x480;
			frame.res.f1_1 = R.drawable.f58640x640;
			frame.res.f9_16 = R.drawable.f58360x640;
			frame.res.f3_4 = R.drawable.f58480x640;
			frame.bkcolor = 0xffffffff;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "中式清雅";
			frame.id = 4263;
			frame.res.thumb = R.drawable.photofactory_sp_frame_59thumb;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2071_bk;
			frame.res.f_top = R.drawable.f2071_top;
			frame.res.f_middle = R.drawable.f2071_middle;
			frame.res.f_bottom = R.drawable.f2071_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "青花瓷";
			frame.res.thumb = R.drawable.photofactory_sp_frame_60thumb;
			frame.id = 4264;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2060_bk;
			frame.res.f_top = R.drawable.f2060_top;
			frame.res.f_middle = R.drawable.f2060_middle;
			frame.res.f_bottom = R.drawable.f2060_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "蛋糕烘培";
			frame.id = 4265;
			frame.res.type = 0;
			frame.res.thumb = R.drawable.photofactory_sp_frame_61thumb;
			frame.res.f16_9 = R.drawable.f61640x320;
			frame.res.f4_3 = R.drawable.f61640x480;
			frame.res.f1_1 = R.drawable.f61640x640;
			frame.res.f9_16 = R.drawable.f61360x640;
			frame.res.f3_4 = R.drawable.f61480x640;
			frame.bkcolor = 0xffffffff;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "美味橱窗";
			frame.id = 4266;
			frame.res.thumb = R.drawable.photofactory_sp_frame_62thumb;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2072_bk;
			frame.res.f_top = R.drawable.f2072_top;
			frame.res.f_middle = R.drawable.f2072_middle;
			frame.res.f_bottom = R.drawable.f2072_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "水果芬香";
			frame.id = 4267;
			frame.res.thumb = R.drawable.photofactory_sp_frame_63thumb;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2073_bk;
			frame.res.f_top = R.drawable.f2073_top;
			frame.res.f_middle = R.drawable.f2073_middle;
			frame.res.f_bottom = R.drawable.f2073_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "纯天然";
			frame.id = 4268;
			frame.res.thumb = R.drawable.photofactory_sp_frame_64thumb;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2074_bk;
			frame.res.f_top = R.drawable.f2074_top;
			frame.res.f_middle = R.drawable.f2074_middle;
			frame.res.f_bottom = R.drawable.f2074_bottom;
			mFrameInfos.add(frame);

			frame = new FrameInfo();
			frame.name = "厨房推荐";
			frame.res.thumb = R.drawable.photofactory_sp_frame_65thumb;
			frame.id = 4269;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2065_bk;
			frame.res.f_top = R.drawable.f2065_top;
			frame.res.f_middle = R.drawable.f2065_middle;
			frame.res.f_bottom = R.drawable.f2065_bottom;
			mFrameInfos.add(frame);
			
			frame = new FrameInfo();
			frame.name = "日本料理";
			frame.res.thumb = R.drawable.photofactory_sp_frame_66thumb;
			frame.id = 4270;
			frame.res.style = FrameInfo.PIECE;
			frame.res.f_bk = R.drawable.f2066_bk;
			frame.res.f_top = R.drawable.f2066_top;
			frame.res.f_middle = R.drawable.f2066_middle;
			frame.res.f_bottom = R.drawable.f2066_bottom;
			mFrameInfos.add(frame);
		}

		String strUrl;
		// Android's getDir creates the private directory when it is missing, so only the file
		// inside it can be absent.
		File cfgDir = cxt.getDir("config", Context.MODE_PRIVATE);
		strUrl = cfgDir.getAbsolutePath();
		File cfgFile = new File(strUrl, mXmlFile);

		// If nothing has been saved to the config directory yet, config.xml in the cache directory
		// is used instead. oldVer records this so the bound account can be cleared once parsing is
		// done.
		boolean oldVer = false;
		if(cfgFile.exists() == false)
		{
			PLog.out("兼容旧版");
			oldVer = true;
			strUrl = cxt.getCacheDir().getAbsolutePath();
			cfgFile = new File(strUrl, mXmlFile);
		}

		// When neither file exists, parsing is skipped completely: mConfigInfo keeps its current
		// values and mEffectInfos is not cleared.
		if(cfgFile.exists() == true)
		{
			// The reader decodes with the platform default charset; saveConfig encodes with
			// String.getBytes(), which uses the same default, so on one device the text
			// round-trips.
			FileInputStream fs = new FileInputStream(cfgFile);
			InputStreamReader isr = new InputStreamReader(fs);
			try
			{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(isr);
			// Pull loop. Each START_TAG sets strTag; a tag that opens a section also sets strTag2,
			// which sends the following child tags to the right block until another section tag
			// appears. END_TAG events are ignored, so strTag2 stays set after a section closes.
			int nEventCode = parser.getEventType();
			String strTag = "";
			String strTag2 = "";
			int nIndex = -1;
			String strText = null;
			EffectInfo effectInfo = null;
			// Clearing here, inside the exists branch, keeps the existing favourites when no file
			// was found.
			mEffectInfos.clear();

			while(nEventCode != XmlPullParser.END_DOCUMENT)
			{
				strText = null;
				switch(nEventCode)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						strTag = parser.getName();
						if(strTag.equals("login_info"))
						{
							strTag2 = strTag;
						}
						else if(strTag.equals("app_info"))
						{
							strTag2 = strTag;
						}
						else if(strTag.equals("effect_infos"))
						{
							strTag2 = strTag;
						}
						else if(strTag.equals("effect_info"))
						{
							strTag2 = strTag;
							nIndex ++;
							// Each effect_info element appends a fresh EffectInfo at once, so the
							// child tags that follow fill the most recent entry, and list order
							// follows document order.
							effectInfo = new EffectInfo();
							mEffectInfos.add(effectInfo);
						}
						else if(strTag.equals("weibo_info"))
						{
							strTag2 = strTag;
						}
						
						// Unlike the sections below, login_info calls nextText only on the four
						// children it knows. An unknown child is entered by next() instead, and
						// its text events go through the loop unhandled.
						if(strTag2.equals("login_info") == true)
						{
							if(strTag.equals("uid"))
							{
								mConfigInfo.strPocoAccount = parser.nextText();
								
							}
							else if(strTag.equals("psw"))
							{
								mConfigInfo.strPocoPassword = parser.nextText();
							}
							else if(strTag.equals("unm"))
							{
								mConfigInfo.strPocoUserName = parser.nextText();
							}
							else if(strTag.equals("nick"))
							{
								mConfigInfo.strPocoUserNick = parser.nextText();
							}
						}

						// The !strTag.equals(strTag2) guard keeps nextText off the section tag
						// itself, where it would throw because the section holds child elements.
						// Every other child of app_info has its text consumed, even one whose name
						// matches no branch, so unknown settings are skipped over.
						if((strTag2.equals("app_info") == true) && (!strTag.equals(strTag2)))
						{
							String strValue = parser.nextText();
							if(strTag.equals("first_run"))
							{
								// first_run is the only flag here that is on by default: any text
								// other than "0", an empty element included, sets it true. The
								// other flags are true only for exactly "1".
								mConfigInfo.boolFirstRun = !strValue.equals("0");
							}
							else if(strTag.equals("show_help"))
							{
								mConfigInfo.boolShowHelp = strValue.equals("1");
							}
							else if(strTag.equals("show_beautifyhelp"))
							{
								mConfigInfo.boolShowBeautifyHelp = strValue.equals("1");
							}
							else if(strTag.equals("show_newfeatures"))
							{
								mConfigInfo.boolShowNewFeatures = strValue.equals("1");
							}
							else if(strTag.equals("show_sharefeatures"))
							{
								mConfigInfo.boolShowShareFeatures = strValue.equals("1");
							}
							else if(strTag.equals("show_tips"))
							{
								mConfigInfo.boolShowBeautifyTip = strValue.equals("1");
							}
							else if(strTag.equals("auto_upload"))
							{
								mConfigInfo.boolAutoUpload = strValue.equals("1");
							}
							else if(strTag.equals("auto_opencamera"))
							{
								mConfigInfo.boolAutoOpenCamera = strValue.equals("1");
							}
							else if(strTag.equals("upload_justwifi"))
							{
								mConfigInfo.boolJustWifi = strValue.equals("1");
							}
							else if(strTag.equals("attach_date"))
							{
								mConfigInfo.boolAttachDate = strValue.equals("1");
							}
							else if(strTag.equals("remembr_lens"))
							{
								mConfigInfo.boolRememberLastLens = strValue.equals("1");
							}
							else if(strTag.equals("show_alphaadjustbar"))
							{
								mConfigInfo.boolShowAlphaAdjustBar = strValue.equals("1");
							}
							else if(strTag.equals("photo_size"))
							{
								// Integer.parseInt throws on empty or non-numeric text, which ends
								// the whole readConfig call. The finally block below still closes
								// the reader and stream.
								mConfigInfo.nPhotoSize = Integer.parseInt(strValue);
							}
							else if(strTag.equals("focus_mode"))
							{
								// Text other than auto or manual leaves nFocusMode unchanged. On
								// save, saveConfig writes anything that is not MANUAL as auto.
								if(strValue.equals("auto"))
								{
									mConfigInfo.nFocusMode = FocusMode.AUTO;
								}
								else if(strValue.equals("manual"))
								{
									mConfigInfo.nFocusMode = FocusMode.MANUAL;
								}
							}
							else if(strTag.equals("flash_mode"))
							{
								// Flash works the same way: unknown text keeps the current mode,
								// and saveConfig writes any value other than OFF or ON as auto.
								if(strValue.equals("auto"))
								{
									mConfigInfo.nFlashMode = FlashMode.AUTO;
								}
								else if(strValue.equals("off"))
								{
									mConfigInfo.nFlashMode = FlashMode.OFF;
								}
								else if(strValue.equals("on"))
								{
									mConfigInfo.nFlashMode = FlashMode.ON;
								}
							}
							else if(strTag.equals("camera_mode"))
							{
								mConfigInfo.nCameraMode = Integer.parseInt(strValue);
							}else if(strTag.equals("camera_1pmode"))
							{
								mConfigInfo.n1PMode = Integer.parseInt(strValue);
							}else if(strTag.equals("camera_2gmode"))
							{
								mConfigInfo.n2GMode = Integer.parseInt(strValue);
							}else if(strTag.equals("camera_4gmode"))
							{
								mConfigInfo.n4GMode = Integer.parseInt(strValue);
							}
							else if(strTag.equals("takepic_delay1"))
							{
								mConfigInfo.nTakePicDelay1 = Integer.parseInt(strValue);
							}
							else if(strTag.equals("takepic_delay2"))
							{
								mConfigInfo.nTakePicDelay2 = Integer.parseInt(strValue);
							}
							else if(strTag.equals("takepic_delay3"))
							{
								mConfigInfo.nTakePicDelay3 = Integer.parseInt(strValue);
							}
							else if(strTag.equals("takepic_delay4"))
							{
								mConfigInfo.nTakePicDelay4 = Integer.parseInt(strValue);
							}
							else if(strTag.equals("takepic_delay5"))
							{
								mConfigInfo.nTakePicDelay5 = Integer.parseInt(strValue);
							}
							else if(strTag.equals("camera_grid"))
							{
								mConfigInfo.nCameraGrid = Integer.parseInt(strValue);
							}
							else if(strTag.equals("camera_giftime"))
							{
								mConfigInfo.nCameraGIFTime = Integer.parseInt(strValue);
							}
							else if(strTag.equals("camera_gifsc"))
							{
								PLog.out("camera_gifsc:" + strValue);
								// saveConfig writes this float by string concatenation, for
								// example 1.5f as "1.5", which Float.parseFloat reads back to the
								// same value.
								mConfigInfo.fCameraGIFSC = Float.parseFloat(strValue);
							}
							else if(strTag.equals("save_photo"))
							{
								mConfigInfo.boolSaveCameraPhoto = strValue.equals("1");
							}
							else if(strTag.equals("tick_sound"))
							{
								mConfigInfo.boolTickSound = strValue.equals("1");
							}
							else if(strTag.equals("full_screen"))
							{
								mConfigInfo.boolFullScreen = strValue.equals("1");
							}
							else if(strTag.equals("no_sound"))
							{
								mConfigInfo.boolNoSound = strValue.equals("1");
							}
							else if(strTag.equals("camera_gifbigsize"))
							{
								mConfigInfo.boolGIFuseBigSize = strValue.equals("1");
							}
							else if(strTag.equals("card_sender"))
							{
								// These three strings are stored as read. The pull parser returns
								// entity-decoded text, so a card_sender written through escapeXml
								// as "A&amp;B" comes back as "A&B".
								mConfigInfo.strCardSender = strValue;
							}
							else if(strTag.equals("dontupdatever"))
							{
								mConfigInfo.strDontUpdateVer = strValue;
							}
							else if(strTag.equals("helpflags"))
							{
								mConfigInfo.strHelpFlags = strValue;
							}
						}
						
						// Only frame, effect and decorate are recognised. effectInfo cannot be
						// null here, because strTag2 becomes effect_info only in the branch that
						// creates a new entry.
						if((strTag2.equals("effect_info") == true) && (!strTag.equals(strTag2)))
						{
							strText = parser.nextText();
							if(strTag.equals("frame"))
							{
								effectInfo.frame = Integer.parseInt(strText);
							}
							else if(strTag.equals("effect"))
							{
								effectInfo.effect = Integer.parseInt(strText);
							}
							else if(strTag.equals("decorate"))
							{
								effectInfo.decorate = Integer.parseInt(strText);
							}
						}

						// Every child's text is read. Each *_switch tag is on only for exactly
						// "1", and the token and name fields are stored as the unescaped strings
						// saveConfig wrote through escapeXml.
						if((strTag2.equals("weibo_info") == true) && (!strTag.equals(strTag2)))
						{
							strText = parser.nextText();
							if(strTag.equals("qq_token"))
							{
								mConfigInfo.strQQAccessToken = strText;
							}
							else if(strTag.equals("qq_tokensecret"))
							{
								mConfigInfo.strQQAccessTokenSecret = strText;
							}
							else if(strTag.equals("qq_username"))
							{
								mConfigInfo.strQQWeiboUserName = strText;
							}
							else if(strTag.equals("qq_usernick"))
							{
								mConfigInfo.strQQWeiboUserNick = strText;
							}
							else if(strTag.equals("sina_token"))
							{
								mConfigInfo.strSinaAccessToken = strText;
							}
							else if(strTag.equals("sina_tokensecret"))
							{
								mConfigInfo.strSinaAccessTokenSecret = strText;
							}
							else if(strTag.equals("sina_username"))
							{
								mConfigInfo.strSinaWeiboUserName = strText;
							}
							else if(strTag.equals("sina_usernick"))
							{
								mConfigInfo.strSinaWeiboUserNick = strText;
							}
							else if (strTag.equals("poco_account")) 
							{
								mConfigInfo.strBindedPocoAccount = strText;
							}
							else if(strTag.equals("sina_id"))
							{
								mConfigInfo.strSinaUserId = strText;
							}
							else if(strTag.equals("renren_accesstoken"))
							{
								mConfigInfo.strRenRenAccessToken = strText;
							}
							else if(strTag.equals("renren_expiresin"))
							{
								mConfigInfo.strRenRenExpiresIn = strText;
							}
							else if(strTag.equals("renren_refreshtoken"))
							{
								mConfigInfo.strRenRenRefreshToken= strText;
							}
							else if(strTag.equals("renren_savetime"))
							{
								mConfigInfo.strRenRenSaveTime = strText;
							}
							else if(strTag.equals("renren_nickname"))
							{
								mConfigInfo.strRenRenNickName = strText;
							}
							else if(strTag.equals("qzone_accesstoken"))
							{
								mConfigInfo.strQzoneAccessToken = strText;
							}
							else if(strTag.equals("qzone_expiresin"))
							{
								mConfigInfo.strQzoneExpiresIn = strText;
							}
							else if(strTag.equals("qzone_openid"))
							{
								mConfigInfo.strQzoneOpenId= strText;
							}
							else if(strTag.equals("qzone_savetime"))
							{
								mConfigInfo.strQzoneSaveTime = strText;
							}
							else if(strTag.equals("qzone_nickname"))
							{
								mConfigInfo.strQzoneNickName = strText;
							}
							
							else if(strTag.equals("sina_switch"))
							{
								mConfigInfo.boolSinaWeiboSwitch = strText.equals("1");
							}
							else if(strTag.equals("poco_switch"))
							{
								mConfigInfo.boolPocoWeiboSwitch = strText.equals("1");
							}
							else if(strTag.equals("qq_switch"))
							{
								mConfigInfo.boolQQWeiboSwitch = strText.equals("1");
							}
							else if(strTag.equals("renren_switch"))
							{
								mConfigInfo.boolRenRenSwitch = strText.equals("1");
							}
							else if(strTag.equals("qzone_switch"))
							{
								mConfigInfo.boolQzoneSwitch = strText.equals("1");
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}

				// After nextText the parser sits on the element's END_TAG, so next() moves past it
				// without skipping the following sibling's START_TAG.
				nEventCode=parser.next();
			}
			}
			finally
			{
			// InputStreamReader.close also closes the FileInputStream it wraps; the second close
			// then has no further effect.
			isr.close();
			fs.close();
			}
		}

		// Only the bound account string is blanked. The login fields, tokens and settings read
		// from the cache-directory file are kept, and the next saveConfig writes them to the
		// config directory.
		if(oldVer == true)
		{
			// 重置账号
			mConfigInfo.strBindedPocoAccount = "";
		}
		
		// Downloaded frames are merged after the built-ins and after config.xml. If readFrames
		// throws, ConfigIni.readConfig is not reached.
		readFrames();
		ConfigIni.readConfig(cxt.getResources());
	}

	/**
	 * Merges frames.xml from the external frames directory into mFrameInfos and reloads the
	 * available counts and the deleted-id string. It does not clear mFrameInfos, so a second call
	 * without readConfig skips every file frame, because their ids are already listed. If the
	 * directory exists but frames.xml does not, FileInputStream throws FileNotFoundException out
	 * of this method.
	 */
	public static void readFrames() throws Exception
	{
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard != null)
		{
			String strFramesXml = sdcard.getAbsolutePath() + Constant.PATH_FRAMES;
			File framesDir = new File(strFramesXml);

			if(framesDir.exists() == true)
			{
				strFramesXml += "/" + mFramesFile;
				// 已存在的相框id，文件中相同id的相框会被跳过
				int deleteids[] = null;
				// Snapshot of the ids present before parsing. Frames added from this file are not
				// in it, so two file entries that share an id are both added.
				if(mFrameInfos != null)
				{
					int size = mFrameInfos.size();
					deleteids = new int[size];
					for(int i = 0; i < size; ++i)
					{
						deleteids[i] = mFrameInfos.get(i).id;
					}
				}

				if(framesDir.exists() == true)
				{
					FileInputStream fs = new FileInputStream(strFramesXml);
					InputStreamReader isr = new InputStreamReader(fs);
					try
					{
					XmlPullParser parser = Xml.newPullParser();

					parser.setInput(isr);
					int nEventCode = parser.getEventType();
					String strTag = "";
					String strTag2 = "";
					String strText = null;

					FrameInfo frameInfo = null;
					ArrayList<FrameInfo.TextArea> txs = null;
					// These values carry over between count elements: a count with a missing
					// attribute reuses the previous element's value, and -1 is used when there is
					// none yet.
					int avaliableCnt = -1;
					int cntStyle = -1;
					// The map is emptied on every load, so after parsing it holds only this file's
					// counts.
					if(mMapAvaliableFrameCount == null)
					{
						mMapAvaliableFrameCount = new HashMap<Integer, Integer>();
					}
					else
					{
						mMapAvaliableFrameCount.clear();
					}

					while(nEventCode != XmlPullParser.END_DOCUMENT)
					{
						strText = null;
						switch(nEventCode)
						{
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								strTag = parser.getName();
								// A frame must carry a restype attribute. Without one, frameInfo
								// becomes null and the element's children are ignored. A missing
								// id reaches Integer.parseInt(null), which throws
								// NumberFormatException.
								if(strTag.equals("frame") == true)
								{
									frameInfo = new FrameInfo();
									frameInfo.res.type = 1;
									strText = parser.getAttributeValue(null, "id");
									frameInfo.id = Integer.parseInt(strText);
									strText = parser.getAttributeValue(null, "order");
									if(strText != null)
									{
										// Any positive number, for example "1", turns on placement
										// by index; "0" or a negative number means append.
										frameInfo.order = (Integer.parseInt(strText) > 0)?true:false;
									}
									strText = parser.getAttributeValue(null, "index");
									if(strText != null)
									{
										frameInfo.index = Integer.parseInt(strText);
									}
									strText = parser.getAttributeValue(null, "restype");
									if(strText != null)
									{
										frameInfo.res.style = Integer.parseInt(strText);
									}
									else
									{
										frameInfo = null;
									}

									if((deleteids != null) && (frameInfo != null))
									{
										for(int i = 0; i < deleteids.length; ++i)
										{
											if(deleteids[i] == frameInfo.id)
											{
												frameInfo = null;
												break;
											}
										}
									}
									
									// A frame is listed as soon as its start tag is read; the
									// child elements that follow fill in the same object in place.
									if(frameInfo != null)
									{
										if(frameInfo.order == true)
										{
											int index = frameInfo.index;
											// Clamping example: with 12 frames listed, index 20
											// lands at position 12 (the end) and index -3 at 0.
											// Each insert shifts the entries after it, so a later
											// frame's index counts positions in the list as built
											// so far.
											if(index > mFrameInfos.size())
											{
												index = mFrameInfos.size();
											}
											if(index < 0)
											{
												index = 0;
											}
											mFrameInfos.add(index, frameInfo);
										}
										else
										{
											mFrameInfos.add(frameInfo);
										}
									}
								}
								else if(strTag.equals("avaliable_count"))
								{
									// Setting frameInfo to null stops child tags from going to the
									// last frame, so count elements are not treated as frame
									// children.
									frameInfo = null;
									strTag2 = strTag;
								}
								else if(strTag.equals("del_frameids"))
								{
									// The whole id string is taken with nextText and replaces the
									// value in memory, so this element must hold text only.
									strTag2 = strTag;
									mDelFrameIds = parser.nextText();
								}
								// Child tags go to the current frame while frameInfo is non-null.
								// It stays set past the frame's END_TAG until the next frame, a
								// skipped frame or avaliable_count replaces it.
								if(frameInfo != null)
								{
									if(strTag.equals("name"))
									{
										strText = parser.nextText();
										frameInfo.name = strText;
									}
									else if(strTag.equals("thumb"))
									{
										strText = parser.nextText();
										frameInfo.res.thumb = strText;
									}
									else if(strTag.equals("bkcolor"))
									{
										strText = parser.nextText();
										// saveFrames writes bkcolor with Long.toString of an int,
										// so the text can be negative. Parsing as long and
										// narrowing keeps the low 32 bits: both "-1" and
										// "4294967295" give -1.
										frameInfo.bkcolor = (int)(Long.parseLong(strText));
									}
									else if(strTag.equals("pic"))
									{
										// URLDecoder.decode turns %xx sequences into characters
										// and + into a space. saveFrames writes the stored,
										// decoded value back as it is.
										String type = parser.getAttributeValue(null, "type");
										strText = parser.nextText();
										if(type.equals("1_1"))
										{
											frameInfo.res.f1_1 = URLDecoder.decode(strText);
										}
										else if(type.equals("3_4"))
										{
											frameInfo.res.f3_4 = URLDecoder.decode(strText);
										}
										else if(type.equals("4_3"))
										{
											frameInfo.res.f4_3 = URLDecoder.decode(strText);
										}
										else if(type.equals("16_9"))
										{
											frameInfo.res.f16_9 = URLDecoder.decode(strText);
										}
										else if(type.equals("9_16"))
										{
											frameInfo.res.f9_16 = URLDecoder.decode(strText);
										}
										else if(type.equals("bk"))
										{
											frameInfo.res.f_bk = URLDecoder.decode(strText);
										}
										else if(type.equals("top"))
										{
											frameInfo.res.f_top = URLDecoder.decode(strText);
										}
										else if(type.equals("middle"))
										{
											frameInfo.res.f_middle = URLDecoder.decode(strText);
										}
										else if(type.equals("bottom"))
										{
											frameInfo.res.f_bottom = URLDecoder.decode(strText);
										}
									}
									else if(strTag.equals("texts"))
									{
										// Creates a text-area list for one aspect ratio and stores
										// it in the matching txs slot right away, so text elements
										// that follow append straight into the frame. An
										// unrecognised type still gets a list, but it is attached
										// to no slot.
										strTag2 = strTag;
										txs = new ArrayList<FrameInfo.TextArea>();
										String type = parser.getAttributeValue(null, "type");
										if(type.equals("1_1"))
										{
											frameInfo.txs[FrameInfo.F_11] = txs;
										}
										else if(type.equals("4_3"))
										{
											frameInfo.txs[FrameInfo.F_43] = txs;
										}
										else if(type.equals("3_4"))
										{
											frameInfo.txs[FrameInfo.F_34] = txs;
										}
										else if(type.equals("16_9"))
										{
											frameInfo.txs[FrameInfo.F_169] = txs;
										}
										else if(type.equals("9_16"))
										{
											frameInfo.txs[FrameInfo.F_916] = txs;
										}
										else if(type.equals("mix"))
										{
											frameInfo.txs[FrameInfo.F_MIX] = txs;
										}
									}
									else if((strTag2.equals("texts") == true) && (strTag.equals("text")))
									{
										// This branch depends on strTag2 still being texts. It is
										// not reset at END_TAG, so text elements appearing later
										// in the same frame also join the most recent list.
										if(txs != null)
										{
											FrameInfo.TextArea txArea = new FrameInfo.TextArea();
											strText = parser.getAttributeValue(null, "type");
											if(strText != null)
											{
												txArea.type = strText;
											}
											strText = parser.getAttributeValue(null, "pos");
											// A pos other than top or bottom, or no pos at all,
											// leaves the TextArea default in place.
											if("top".equals(strText))
											{
												txArea.pos = FrameInfo.POS_TOP;
											}
											else if("bottom".equals(strText))
											{
												txArea.pos = FrameInfo.POS_BOTTOM;
											}
											strText = parser.getAttributeValue(null, "size");
											if(strText != null)
											{
												txArea.size = Integer.parseInt(strText);
											}
											strText = parser.getAttributeValue(null, "font");
											if(strText != null)
											{
												txArea.font = strText;
											}
											strText = parser.getAttributeValue(null, "color");
											if(strText != null)
											{
												// color must be a decimal int string, which is the
												// form saveFrames writes.
												txArea.color = Integer.parseInt(strText);
											}
											strText = parser.getAttributeValue(null, "x");
											if(strText != null)
											{
												txArea.x = Float.parseFloat(strText);
											}
											strText = parser.getAttributeValue(null, "y");
											if(strText != null)
											{
												txArea.y = Float.parseFloat(strText);
											}
											strText = parser.getAttributeValue(null, "w");
											if(strText != null)
											{
												txArea.w = Float.parseFloat(strText);
											}
											strText = parser.getAttributeValue(null, "h");
											if(strText != null)
											{
												txArea.h = Float.parseFloat(strText);
											}
											strText = parser.getAttributeValue(null, "space");
											if(strText != null)
											{
												txArea.space = Integer.parseInt(strText);
											}
											strText = parser.getAttributeValue(null, "defimg");
											if(strText != null)
											{
												txArea.defimg = strText;
											}
											txs.add(txArea);
										}
									}
								}
								else if((strTag2.equals("avaliable_count") == true) && (!strTag.equals(strTag2)))
								{
									// Each count element adds one style-to-number entry; other
									// tags inside avaliable_count are ignored.
									if(strTag.equals("count"))
									{
										strText = parser.getAttributeValue(null, "style");
										if(strText != null)
										{
											cntStyle = Integer.parseInt(strText);
										}
										strText = parser.getAttributeValue(null, "num");
										if(strText != null)
										{
											avaliableCnt = Integer.parseInt(strText);
										}
										// A style that appears twice keeps the later number.
										mMapAvaliableFrameCount.put(cntStyle, avaliableCnt);
									}
								}
								break;
							case XmlPullParser.END_TAG:
								break;
						}
						nEventCode = parser.next();
					}
					}
					finally
					{
					isr.close();
					fs.close();
					}
				}
			}
		}
	}

	/**
	 * Rewrites frames.xml from scratch, creating the directory if needed. It writes every type-1
	 * frame in list order, then the counts map and the deleted ids. Built-in frames are not
	 * written; readConfig adds them again on each load. Returns false when storage is unavailable,
	 * the directory cannot be made or the write throws.
	 */
	public static boolean saveFrames()
	{
		boolean ret = false;
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard == null)
		{
			return ret;
		}

		String strFramesXml = sdcard.getAbsolutePath() + Constant.PATH_FRAMES;
		File framesDir = new File(strFramesXml);

		// mkdirs is called only when the directory is missing; if it fails, nothing is written.
		if((framesDir.exists()) || (framesDir.mkdirs()))
		{
			strFramesXml += "/" + mFramesFile;
			String strXml = "";
			strXml += "<frames>\n";
			FrameInfo frameInfo;
			int len = mFrameInfos.size();
			for(int i = 0; i < len; ++i)
			{
				frameInfo = mFrameInfos.get(i);
				// Null resource paths are set to "" on the live FrameInfo objects, not on a copy,
				// so after a save those fields read as empty strings instead of null.
				if(frameInfo.res.type == 1)
				{
					if(frameInfo.res.f16_9 == null)
					{
						frameInfo.res.f16_9 = "";
					}
					if(frameInfo.res.f1_1 == null)
					{
						frameInfo.res.f1_1 = "";
					}
					if(frameInfo.res.f3_4 == null)
					{
						frameInfo.res.f3_4 = "";
					}
					if(frameInfo.res.f4_3 == null)
					{
						frameInfo.res.f4_3 = "";
					}
					if(frameInfo.res.f9_16 == null)
					{
						frameInfo.res.f9_16 = "";
					}
					if(frameInfo.res.f_bk == null)
					{
						frameInfo.res.f_bk = "";
					}
					if(frameInfo.res.f_bottom == null)
					{
						frameInfo.res.f_bottom = "";
					}
					if(frameInfo.res.f_middle == null)
					{
						frameInfo.res.f_middle = "";
					}
					if(frameInfo.res.f_top == null)
					{
						frameInfo.res.f_top = "";
					}
					// The attributes match what readFrames expects: order as 1 or 0 and restype
					// taken from res.style, so a saved frame parses back to the same place and
					// style.
					strXml += "\t<frame id=\"" + frameInfo.id + "\" order=\"" + (frameInfo.order?1:0) + "\" index=\"" + frameInfo.index + "\" restype=\"" + frameInfo.res.style + "\">\n";
					// The name is wrapped in CDATA so that characters such as & need no escaping;
					// the values on the following lines are inserted as they stand.
					strXml += "\t\t<name><![CDATA[" + frameInfo.name + "]]></name>\n";
					strXml += "\t\t<thumb>" + frameInfo.res.thumb + "</thumb>\n";
					strXml += "\t\t<bkcolor>" + Long.toString(frameInfo.bkcolor) + "</bkcolor>\n";
					strXml += "\t\t<res>\n";
					strXml += "\t\t\t<pic type=\"1_1\">" + frameInfo.res.f1_1 + "</pic>\n";
					strXml += "\t\t\t<pic type=\"4_3\">" + frameInfo.res.f4_3 + "</pic>\n";
					strXml += "\t\t\t<pic type=\"3_4\">" + frameInfo.res.f3_4 + "</pic>\n";
					strXml += "\t\t\t<pic type=\"16_9\">" + frameInfo.res.f16_9 + "</pic>\n";
					strXml += "\t\t\t<pic type=\"9_16\">" + frameInfo.res.f9_16 + "</pic>\n";
					strXml += "\t\t\t<pic type=\"bk\">" + frameInfo.res.f_bk + "</pic>\n";
					strXml += "\t\t\t<pic type=\"top\">" + frameInfo.res.f_top + "</pic>\n";
					strXml += "\t\t\t<pic type=\"middle\">" + frameInfo.res.f_middle + "</pic>\n";
					strXml += "\t\t\t<pic type=\"bottom\">" + frameInfo.res.f_bottom + "</pic>\n";
					strXml += "\t\t</res>\n";
					// Each non-null txs slot is written with the type string readFrames maps back
					// to the same slot. A slot index with no matching constant is written with an
					// empty type.
					int count = frameInfo.txs.length;
					for(int j = 0; j < count; ++j)
					{
						if(frameInfo.txs[j] != null)
						{
							ArrayList<FrameInfo.TextArea> txs = frameInfo.txs[j];
							FrameInfo.TextArea txa;
							String type = "";
							switch(j)
							{
								case FrameInfo.F_11:
									type = "1_1";
									break;
								case FrameInfo.F_43:
									type = "4_3";
									break;
								case FrameInfo.F_34:
									type = "3_4";
									break;
								case FrameInfo.F_169:
									type = "16_9";
									break;
								case FrameInfo.F_916:
									type = "9_16";
									break;
								case FrameInfo.F_MIX:
									type = "mix";
									break;
							}
							strXml += "\t\t<texts type=\"" + type + "\">\n";
							
							int size = txs.size();
							String pos = "";
							for(int k = 0; k < size; ++k)
							{
								pos = "";
								txa = txs.get(k);
								// Any pos value other than the two constants is written as "",
								// which readFrames then ignores, leaving the default.
								switch(txa.pos)
								{
									case FrameInfo.POS_TOP:
										pos = "top";
										break;
									case FrameInfo.POS_BOTTOM:
										pos = "bottom";
										break;
								}
								strXml += "\t\t\t"
										+"<text"
										+" type=" + '"' + txa.type + '"'
										+" pos=" + '"' + pos + '"'
										+" size=" + '"' + txa.size + '"'
										+" font=" + '"' + txa.font + '"'
										+" color=" + '"' + txa.color + '"'
										+" x=" + '"' + txa.x + '"'
										+" y=" + '"' + txa.y + '"'
										+" w=" + '"' + txa.w + '"'
										+" h=" + '"' + txa.h + '"'
										+" space=" + '"' + txa.space + '"'
										+" defimg=" + '"' + txa.defimg + '"'
										+"></text>\n";
							}
							strXml += "\t\t</texts>\n";
						}
					}
					strXml += "\t</frame>\n";
				}
			}
			
			// If the map was never created, the block is left out. readFrames then starts the next
			// load with an empty map.
			if(mMapAvaliableFrameCount != null)
			{
				strXml += "\t<avaliable_count>\n";
				for(Map.Entry<Integer, Integer> v : mMapAvaliableFrameCount.entrySet())
				{
					strXml += "\t\t\t"
						+"<count"
						+" style=" + '"' + v.getKey() + '"'
						+" num=" + '"' + v.getValue() + '"'
						+"></count>\n";
				}
				strXml += "\t</avaliable_count>\n";
			}
			// Written word for word, so for example "12|34|" comes back unchanged through
			// del_frameids.
			strXml += "\t<del_frameids>" + mDelFrameIds + "</del_frameids>";
			strXml += "</frames>";
			// Encoded with the platform default charset, the same one readFrames decodes with.
			byte[] buf = strXml.getBytes();

			try
			{
				// FileOutputStream replaces any existing file. An exception from open or write is
				// swallowed and ret stays false.
				FileOutputStream fs = new FileOutputStream(strFramesXml);
				fs.write(buf);
				fs.flush();
				fs.close();
				ret = true;
			}
			catch(Exception e)
			{

			}
		}
		return ret;
	}

	/**
	 * Parses puzzlesbg.xml from the external backgrounds directory into mPuzzlesBgs, skipping ids
	 * that are already present, and loads the available count and deleted ids. It does not clear
	 * the list first. readConfig in this class does not call it, so callers invoke it separately.
	 */
	public static void readBackgrounds() throws Exception
	{
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard != null)
		{
			String strBackgroundsXml = sdcard.getAbsolutePath() + Constant.PATH_PUZZLESBG;
			File backgroundsDir = new File(strBackgroundsXml);

			if(backgroundsDir.exists() == true)
			{
				strBackgroundsXml += "/" + mPuzzlesBgFile;
				// 已存在的背景id，文件中相同id的背景会被跳过
				int deleteids[] = null;
				// Snapshot of the ids listed before parsing; entries already in memory win over
				// file entries with the same id.
				if(mPuzzlesBgs != null)
				{
					int size = mPuzzlesBgs.size();
					deleteids = new int[size];
					for(int i = 0; i < size; ++i)
					{
						deleteids[i] = mPuzzlesBgs.get(i).id;
					}
				}

				if(backgroundsDir.exists() == true)
				{
					FileInputStream fs = new FileInputStream(strBackgroundsXml);
					InputStreamReader isr = new InputStreamReader(fs);
					XmlPullParser parser = Xml.newPullParser();

					parser.setInput(isr);
					int nEventCode = parser.getEventType();
					String strTag = "";
					String strTag2 = "";
					String strText = null;

					BackgroundInfo backgroundInfo = null;
					while(nEventCode != XmlPullParser.END_DOCUMENT)
					{
						strText = null;
						switch(nEventCode)
						{
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								strTag = parser.getName();
								// Every bg element produces an entry with restype 1, which is what
								// saveBackgrounds keeps. Only id is required: when it is missing,
								// Integer.parseInt throws NumberFormatException.
								if(strTag.equals("bg") == true)
								{
									strTag2 = strTag;
									backgroundInfo = new BackgroundInfo();
									backgroundInfo.restype = 1;
									strText = parser.getAttributeValue(null, "id");
									backgroundInfo.id = Integer.parseInt(strText);
									strText = parser.getAttributeValue(null, "order");
									if(strText != null)
									{
										backgroundInfo.order = (Integer.parseInt(strText) > 0)?true:false;
									}
									strText = parser.getAttributeValue(null, "index");
									if(strText != null)
									{
										backgroundInfo.index = Integer.parseInt(strText);
									}

									// When the id is already present, the in-memory entry is kept
									// and backgroundInfo becomes null, so the file entry's name,
									// thumb and pic children are ignored.
									if((deleteids != null) && (backgroundInfo != null))
									{
										for(int i = 0; i < deleteids.length; ++i)
										{
											if(deleteids[i] == backgroundInfo.id)
											{
												backgroundInfo = null;
												break;
											}
										}
									}
									
									if(backgroundInfo != null)
									{
										if(backgroundInfo.order == true)
										{
											int index = backgroundInfo.index;
											// Same clamping as for frames: with 5 backgrounds
											// listed, index 9 goes to position 5 and -1 goes to 0.
											if(index > mPuzzlesBgs.size())
											{
												index = mPuzzlesBgs.size();
											}
											if(index < 0)
											{
												index = 0;
											}
											mPuzzlesBgs.add(index, backgroundInfo);
										}
										else
										{
											mPuzzlesBgs.add(backgroundInfo);
										}
									}
								}
								else if(strTag.equals("avaliable_count"))
								{
									// Unlike frames.xml, this avaliable_count holds one number as
									// text, for example <avaliable_count>8</avaliable_count>, read
									// here with nextText.
									strTag2 = strTag;
									strText = parser.nextText();
									mAvailableBackgroundCount = Integer.parseInt(strText);
								}
								else if(strTag.equals("del_ids"))
								{
									strTag2 = strTag;
									mDelBackgroundIds = parser.nextText();
								}
								// Children are routed while strTag2 is bg. It is not cleared at
								// END_TAG, so loose name, thumb or pic tags after a bg closes
								// still update the last background that was kept.
								if(strTag2.equals("bg") && (!strTag.equals(strTag2)))
								{
									if(backgroundInfo != null)
									{
										if(strTag.equals("name"))
										{
											strText = parser.nextText();
											backgroundInfo.name = strText;
										}
										else if(strTag.equals("thumb"))
										{
											strText = parser.nextText();
											backgroundInfo.thumb = strText;
										}
										else if(strTag.equals("pic"))
										{
											strText = parser.nextText();
											backgroundInfo.pic = strText;
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:
								break;
						}
						nEventCode = parser.next();
					}

					isr.close();
					fs.close();
				}
			}
		}
	}

	/**
	 * Rewrites puzzlesbg.xml with every restype-1 background in list order, then the available
	 * count and the deleted ids. The directory is created if missing. Returns false when storage
	 * is unavailable, the directory cannot be made or the write throws.
	 */
	public static boolean saveBackgrounds()
	{
		boolean ret = false;
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard == null)
		{
			return ret;
		}
		
		String strBackgroundsXml = sdcard.getAbsolutePath() + Constant.PATH_PUZZLESBG;
		File backgroundsDir = new File(strBackgroundsXml);

		if((backgroundsDir.exists()) || backgroundsDir.mkdirs())
		{
			strBackgroundsXml += "/" + mPuzzlesBgFile;
			String strXml = "";
			strXml += "<backgrounds>\n";
			BackgroundInfo bgInfo;
			int len = mPuzzlesBgs.size();
			for(int i = 0; i < len; ++i)
			{
				bgInfo = mPuzzlesBgs.get(i);
				// Entries with any other restype are left out and must be supplied again by their
				// own source after each load.
				if(bgInfo.restype == 1)
				{
					// As in saveFrames, nulls are replaced by "" on the live objects themselves.
					if(bgInfo.thumb == null)
					{
						bgInfo.thumb = "";
					}
					if(bgInfo.pic == null)
					{
						bgInfo.pic = "";
					}
					if(bgInfo.name == null)
					{
						bgInfo.name = "";
					}
					strXml += "\t<bg id=\"" + bgInfo.id + "\" order=\"" + (bgInfo.order?1:0) + "\" index=\"" + bgInfo.index + "\">\n";
					strXml += "\t\t<name><![CDATA[" + bgInfo.name + "]]></name>\n";
					strXml += "\t\t<thumb>" + bgInfo.thumb + "</thumb>\n";
					strXml += "\t\t<pic>" + bgInfo.pic + "</pic>\n";
					strXml += "\t</bg>\n";
				}
			}
			// Written as plain text, which is the form readBackgrounds parses with
			// Integer.parseInt.
			strXml += "\t<avaliable_count>" + mAvailableBackgroundCount + "</avaliable_count>\n";
			strXml += "\t<del_ids>" + mDelBackgroundIds + "</del_ids>\n";
			strXml += "</backgrounds>";
			PLog.out(strXml);
			byte[] buf = strXml.getBytes();

			try
			{
				FileOutputStream fs = new FileOutputStream(strBackgroundsXml);
				fs.write(buf);
				fs.flush();
				fs.close();
				ret = true;
			}
			catch(Exception e)
			{

			}
		}
		return ret;
	}

	/**
	 * Writes mConfigInfo and mEffectInfos to config.xml in the private config directory, always
	 * the new location, then saves frames and backgrounds. Returns false only when writing
	 * config.xml throws. The boolean results of saveFrames and saveBackgrounds are not checked, so
	 * a failure in either still returns true.
	 */
	public static boolean saveConfig(Context cxt)
	{
		// Mode constants become the words readConfig parses back: manual, or auto for anything
		// else; flash uses off, on, or auto for anything else.
		String strFocusMode = "auto";
		if(mConfigInfo.nFocusMode == FocusMode.MANUAL)
		{
			strFocusMode = "manual";
		}

		String strFlashMode = "auto";
		if(mConfigInfo.nFlashMode == FlashMode.OFF)
		{
			strFlashMode = "off";
		}
		else if(mConfigInfo.nFlashMode == FlashMode.ON)
		{
			strFlashMode = "on";
		}

		String strXml = "";
		strXml += "<config>\n";
		
		strXml += "\t<login_info>\n";
		// Login fields are wrapped in CDATA without escaping; psw is inserted as it stands.
		strXml += "\t\t<unm><![CDATA[" + mConfigInfo.strPocoUserName + "]]></unm>\n";
		strXml += "\t\t<nick><![CDATA[" + mConfigInfo.strPocoUserNick + "]]></nick>\n";
		strXml += "\t\t<uid><![CDATA[" + mConfigInfo.strPocoAccount + "]]></uid>\n";
		strXml += "\t\t<psw>" + mConfigInfo.strPocoPassword + "</psw>\n";
		strXml += "\t</login_info>\n";
		
		strXml += "\t<app_info>\n";
		// first_run is always written as 0, so once this file is read back readConfig sets
		// boolFirstRun to false.
		strXml += "\t\t<first_run>0</first_run>\n";
		strXml += "\t\t<show_help>" + (mConfigInfo.boolShowHelp?1:0) + "</show_help>\n";
		strXml += "\t\t<show_beautifyhelp>" + (mConfigInfo.boolShowBeautifyHelp?1:0) + "</show_beautifyhelp>\n";
		strXml += "\t\t<show_newfeatures>" + (mConfigInfo.boolShowNewFeatures?1:0) + "</show_newfeatures>\n";
		strXml += "\t\t<show_sharefeatures>" + (mConfigInfo.boolShowShareFeatures?1:0) + "</show_sharefeatures>\n";
		strXml += "\t\t<show_tips>" + (mConfigInfo.boolShowBeautifyTip?1:0) + "</show_tips>\n";
		strXml += "\t\t<auto_upload>" + (mConfigInfo.boolAutoUpload?1:0) + "</auto_upload>\n";
		strXml += "\t\t<auto_opencamera>" + (mConfigInfo.boolAutoOpenCamera?1:0) + "</auto_opencamera>\n";
		strXml += "\t\t<upload_justwifi>" + (mConfigInfo.boolJustWifi?1:0) + "</upload_justwifi>\n";
		strXml += "\t\t<attach_date>" + (mConfigInfo.boolAttachDate?1:0) + "</attach_date>\n";
		strXml += "\t\t<remembr_lens>" + (mConfigInfo.boolRememberLastLens?1:0) + "</remembr_lens>\n";
		strXml += "\t\t<camera_gifbigsize>" + (mConfigInfo.boolGIFuseBigSize?1:0) + "</camera_gifbigsize>\n";
		strXml += "\t\t<save_photo>" + (mConfigInfo.boolSaveCameraPhoto?1:0) + "</save_photo>\n";
		strXml += "\t\t<tick_sound>" + (mConfigInfo.boolTickSound?1:0) + "</tick_sound>\n";
		strXml += "\t\t<full_screen>" + (mConfigInfo.boolFullScreen?1:0) + "</full_screen>\n";
		strXml += "\t\t<no_sound>" + (mConfigInfo.boolNoSound?1:0) + "</no_sound>\n";
		strXml += "\t\t<show_alphaadjustbar>" + (mConfigInfo.boolShowAlphaAdjustBar?1:0) + "</show_alphaadjustbar>\n";
		strXml += "\t\t<photo_size>" + mConfigInfo.nPhotoSize + "</photo_size>\n";
		strXml += "\t\t<focus_mode>" + strFocusMode + "</focus_mode>\n";
		strXml += "\t\t<flash_mode>" + strFlashMode + "</flash_mode>\n";
		// escapeXml turns &, < and > into entities, and the pull parser turns them back on read.
		// For example "A&B" is written as A&amp;B.
		strXml += "\t\t<card_sender>" + escapeXml(mConfigInfo.strCardSender) + "</card_sender>\n";
		strXml += "\t\t<dontupdatever>" + mConfigInfo.strDontUpdateVer + "</dontupdatever>\n";
		strXml += "\t\t<helpflags>" + mConfigInfo.strHelpFlags + "</helpflags>\n";
		strXml += "\t\t<camera_mode>" + mConfigInfo.nCameraMode + "</camera_mode>\n";
		strXml += "\t\t<camera_1pmode>" + mConfigInfo.n1PMode + "</camera_1pmode>\n";
		strXml += "\t\t<camera_2gmode>" + mConfigInfo.n2GMode + "</camera_2gmode>\n";
		strXml += "\t\t<camera_4gmode>" + mConfigInfo.n4GMode + "</camera_4gmode>\n";
		strXml += "\t\t<takepic_delay1>" + mConfigInfo.nTakePicDelay1 + "</takepic_delay1>\n";
		strXml += "\t\t<takepic_delay2>" + mConfigInfo.nTakePicDelay2 + "</takepic_delay2>\n";
		strXml += "\t\t<takepic_delay3>" + mConfigInfo.nTakePicDelay3 + "</takepic_delay3>\n";
		strXml += "\t\t<takepic_delay4>" + mConfigInfo.nTakePicDelay4 + "</takepic_delay4>\n";
		strXml += "\t\t<takepic_delay5>" + mConfigInfo.nTakePicDelay5 + "</takepic_delay5>\n";
		strXml += "\t\t<camera_grid>" + mConfigInfo.nCameraGrid + "</camera_grid>\n";
		strXml += "\t\t<camera_giftime>" + mConfigInfo.nCameraGIFTime + "</camera_giftime>\n";
		strXml += "\t\t<camera_gifsc>" + mConfigInfo.fCameraGIFSC + "</camera_gifsc>\n";

		strXml += "\t</app_info>\n";

		strXml += "\t<weibo_info>\n";
		strXml += "\t\t<qq_token>" + escapeXml(mConfigInfo.strQQAccessToken) + "</qq_token>\n";
		strXml += "\t\t<qq_tokensecret>" + escapeXml(mConfigInfo.strQQAccessTokenSecret) + "</qq_tokensecret>\n";
		strXml += "\t\t<qq_username>" + escapeXml(mConfigInfo.strQQWeiboUserName) + "</qq_username>\n";
		strXml += "\t\t<qq_usernick>" + escapeXml(mConfigInfo.strQQWeiboUserNick) + "</qq_usernick>\n";
		strXml += "\t\t<qq_switch>" + (mConfigInfo.boolQQWeiboSwitch?1:0) + "</qq_switch>\n";
		strXml += "\t\t<sina_token>" + escapeXml(mConfigInfo.strSinaAccessToken) + "</sina_token>\n";
		strXml += "\t\t<sina_tokensecret>" + escapeXml(mConfigInfo.strSinaAccessTokenSecret) + "</sina_tokensecret>\n";
		strXml += "\t\t<sina_id>" + escapeXml(mConfigInfo.strSinaUserId) + "</sina_id>\n";
		strXml += "\t\t<sina_username>" + escapeXml(mConfigInfo.strSinaWeiboUserName) + "</sina_username>\n";
		strXml += "\t\t<sina_usernick>" + escapeXml(mConfigInfo.strSinaWeiboUserNick) + "</sina_usernick>\n";
		strXml += "\t\t<sina_switch>" + (mConfigInfo.boolSinaWeiboSwitch?1:0) + "</sina_switch>\n";
		strXml += "\t\t<poco_account>" + escapeXml(mConfigInfo.strBindedPocoAccount) + "</poco_account>\n";
		strXml += "\t\t<poco_switch>" + (mConfigInfo.boolPocoWeiboSwitch?1:0) + "</poco_switch>\n";
		strXml += "\t\t<renren_accesstoken>" + escapeXml(mConfigInfo.strRenRenAccessToken) + "</renren_accesstoken>\n";
		strXml += "\t\t<renren_expiresin>" + escapeXml(mConfigInfo.strRenRenExpiresIn) + "</renren_expiresin>\n";
		strXml += "\t\t<renren_refreshtoken>" + escapeXml(mConfigInfo.strRenRenRefreshToken) + "</renren_refreshtoken>\n";
		strXml += "\t\t<renren_savetime>" + escapeXml(mConfigInfo.strRenRenSaveTime) + "</renren_savetime>\n";
		strXml += "\t\t<renren_nickname>" + escapeXml(mConfigInfo.strRenRenNickName) + "</renren_nickname>\n";
		strXml += "\t\t<renren_switch>" + (mConfigInfo.boolRenRenSwitch?1:0) + "</renren_switch>\n";
		
		strXml += "\t\t<qzone_accesstoken>" + escapeXml(mConfigInfo.strQzoneAccessToken) + "</qzone_accesstoken>\n";
		strXml += "\t\t<qzone_expiresin>" + escapeXml(mConfigInfo.strQzoneExpiresIn) + "</qzone_expiresin>\n";
		strXml += "\t\t<qzone_openid>" + escapeXml(mConfigInfo.strQzoneOpenId) + "</qzone_openid>\n";
		strXml += "\t\t<qzone_savetime>" + escapeXml(mConfigInfo.strQzoneSaveTime) + "</qzone_savetime>\n";
		strXml += "\t\t<qzone_nickname>" + escapeXml(mConfigInfo.strQzoneNickName) + "</qzone_nickname>\n";
		strXml += "\t\t<qzone_switch>" + (mConfigInfo.boolQzoneSwitch?1:0) + "</qzone_switch>\n";
		strXml += "\t</weibo_info>\n";

		// Favourites are written in list order, which is the order readConfig rebuilds them in.
		strXml += "\t<effect_infos>\n";
		EffectInfo info;
		int len = mEffectInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mEffectInfos.get(i);
			strXml += "\t\t<effect_info>\n";
			strXml += "\t\t\t<frame>" + info.frame + "</frame>\n";
			strXml += "\t\t\t<effect>" + info.effect + "</effect>\n";
			strXml += "\t\t\t<decorate>" + info.decorate + "</decorate>\n";
			strXml += "\t\t</effect_info>\n";
		}
		strXml += "\t</effect_infos>\n";
		strXml += "</config>";

		// Encoded with the platform default charset, matching the default-charset reader in
		// readConfig.
		byte[] buf = strXml.getBytes();

		File cfgDir;
		// Always the private config directory, never the cache-directory location readConfig falls
		// back to, so after one save readConfig stops treating the install as old.
		cfgDir = cxt.getDir("config", Context.MODE_PRIVATE);
		String strUrl = cfgDir.getAbsolutePath();
		String strFileName = strUrl + "/" + mXmlFile;

		try
		{
			FileOutputStream fs = new FileOutputStream(strFileName);
			fs.write(buf);
			fs.flush();
			fs.close();
			// Frames and backgrounds are saved only after config.xml has been written; an
			// exception before this point skips both.
			saveFrames();
			saveBackgrounds();
		}
		catch(Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * String.valueOf turns null into the text "null", so an unset field is saved, and later read
	 * back, as that word. & is replaced first so the & of later entities is not escaped again: "<"
	 * becomes "&lt;", not "&amp;lt;".
	 */
	private static String escapeXml(String s)
	{
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void delaySaveConfig(int delay)
	{

	}

	/**
	 * Stores a new ConfigInfo built from info instead of keeping info itself as the shared state.
	 */
	public static void setConfigInfo(ConfigInfo info)
	{
		mConfigInfo = new ConfigInfo(info);
	}

	/**
	 * Returns a separate ConfigInfo built from the shared one; setting fields on it leaves
	 * mConfigInfo as it is until setConfigInfo is called.
	 */
	public static ConfigInfo getConfigInfo()
	{
		return new ConfigInfo(mConfigInfo);
	}

	/**
	 * The array is independent of mEffectInfos, but its elements are the same EffectInfo objects
	 * the list holds, so changing one changes the saved favourite.
	 */
	public static EffectInfo[] readFavoriteEffects()
	{
		EffectInfo infos[] = new EffectInfo[mEffectInfos.size()];
		EffectInfo info;
		for(int i = 0; i < infos.length; ++i)
		{
			info = mEffectInfos.get(i);
			infos[i] = info;
		}
		return infos;
	}

	/**
	 * Rejects effectInfo if that same object is already listed, or if an entry has equal frame,
	 * decorate and effect. Returns true only when it is appended. Example: with {frame 3, effect
	 * 7, decorate 0} stored, a new object holding those values returns false and is not added.
	 */
	public static boolean addFavoriteEffects(EffectInfo effectInfo)
	{
		boolean r = true;
		EffectInfo info;
		int len = mEffectInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mEffectInfos.get(i);
			if(info == effectInfo)
			{
				r = false;
				break;
			}
			if((info.frame == effectInfo.frame)
					&& (info.decorate == effectInfo.decorate)
					&& (info.effect == effectInfo.effect))
			{
				r = false;
				break;
			}
		}

		if(r)
		{
			mEffectInfos.add(effectInfo);
		}
		return r;
	}

	/**
	 * Removes at most the first entry that is the same object or matches all three values, then
	 * returns the remaining count. The count is unchanged when nothing matched.
	 */
	public static int deleteFavoriteEffects(EffectInfo effectInfo)
	{
		EffectInfo info;
		int len = mEffectInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mEffectInfos.get(i);
			if(info == effectInfo)
			{
				mEffectInfos.remove(i);
				break;
			}
			if((info.frame == effectInfo.frame)
					&& (info.decorate == effectInfo.decorate)
					&& (info.effect == effectInfo.effect))
			{
				mEffectInfos.remove(i);
				break;
			}
		}

		return mEffectInfos.size();
	}

	/**
	 * Keeps list order. When filterStyles is null, every non-null frame is returned; otherwise
	 * only frames whose res.style is in the array. Example: filterStyles {FrameInfo.PIECE} returns
	 * only piece-built frames.
	 */
	public static FrameInfo[] getFrames(int [] filterStyles)
	{
		ArrayList<FrameInfo> frames = new ArrayList<FrameInfo>();
		FrameInfo info;
		int len = mFrameInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mFrameInfos.get(i);
			if(filterStyles != null)
			{
				// Utils.arraySearch serves as a membership test here: a result of 0 or more counts
				// as found.
				if((info != null) && (Utils.arraySearch(filterStyles, info.res.style) >= 0))
				{
					frames.add(info);
				}
			}
			else
			{
				if(info != null)
				{
					frames.add(info);
				}
			}
		}

		len = frames.size();
		FrameInfo [] arr = new FrameInfo[len];
		for(int i = 0; i < len; ++i)
		{
			arr[i] = frames.get(i);
		}
		return arr;
    }
	
	/**
	 * Linear search that returns the first frame with this id, or null when none matches.
	 */
	public static FrameInfo getFrame(int id)
	{
		FrameInfo info;
		int len = mFrameInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mFrameInfos.get(i);
			if(info.id == id)
			{
				return info;
			}
		}
		return null;
	}

	/**
	 * The first frame with the same name or the same id is replaced in place, keeping its position
	 * and leaving mDelFrameIds as it is. Otherwise the frame is inserted at its clamped index or
	 * appended. In that case, if it reports isAvailable(), its id is taken out of the deleted
	 * list. Returns the list size.
	 */
	public static int addFrame(FrameInfo info)
	{
		int len = mFrameInfos.size();
		int i = 0;
		FrameInfo temp;
		for(; i < len; ++i)
		{
			temp = mFrameInfos.get(i);
			if((temp.name.equals(info.name) == true)
					|| (temp.id == info.id))
			{
				break;
			}
		}
		// i < len means the loop stopped on a match, so the new object takes that slot instead of
		// being added a second time.
		if(i < len)
		{
			mFrameInfos.set(i, info);
		}
		else
		{
			int index = info.index;
			if(info.order)
			{
				if(index > len)
				{
					index = len;
				}
				if(index < 0)
				{
					index = 0;
				}
				mFrameInfos.add(index, info);
			}
			else
			{
				mFrameInfos.add(info);
			}
			if(info.isAvailable())
			{
				if(isFrameDeleted(info.id))
				{
					// Example: with "12|34|56|" and id 34, the pipe in front gives "|12|34|56|",
					// replacing "|34|" with "|" gives "|12|56|", and substring(1) leaves "12|56|".
					mDelFrameIds = ("|" + mDelFrameIds).replace("|" + info.id + "|", "|").substring(1);
				}
			}
		}
		return mFrameInfos.size();
	}
	
	/**
	 * With an empty list the search string is just "|", so no id counts as deleted.
	 */
	public static boolean isFrameDeleted(int id)
	{
		return ("|" + mDelFrameIds).contains("|" + id + "|");
	}
	
	/**
	 * Only downloaded frames (res.type 1) are removed. A built-in id leaves the list unchanged and
	 * the size is returned as before. A removed id is appended once, for example "12|" becomes
	 * "12|34|".
	 */
	public static int delFrame(int id)
	{
		FrameInfo info;
		int len = mFrameInfos.size();
		for(int i = 0; i < len; ++i)
		{
			info = mFrameInfos.get(i);
			if((info.id == id) && (info.res.type == 1))
			{
				mFrameInfos.remove(i);
				if((mDelFrameIds != null) && (isFrameDeleted(info.id) == false))
				{
					mDelFrameIds += info.id + "|";
				}
				break;
			}
		}
		return mFrameInfos.size();
	}
	
	/**
	 * Copies only order and index onto the listed frame with the same id. When order is true, the
	 * frame is moved to index, clamped only at the top end against the size after removal; a
	 * negative index makes ArrayList.add throw IndexOutOfBoundsException. When order is false, the
	 * frame stays where it is.
	 */
	public static void setFrameInfo(FrameInfo info)
	{
		FrameInfo f = null;
		int i = 0;
		int len = mFrameInfos.size();
		for(; i < len; ++i)
		{
			FrameInfo temp = mFrameInfos.get(i);
			if(temp.id == info.id)
			{
				f = temp;
				break;
			}
		}
		
		if(f != null)
		{
			f.order = info.order;
			f.index = info.index;
			// Removing first means the clamp is taken against the shorter list: with 10 frames and
			// index 15, the frame ends up at position 9.
			if(f.order)
			{
				mFrameInfos.remove(i);
				int index = f.index;
				if(index > mFrameInfos.size())
				{
					index = mFrameInfos.size();
				}
				mFrameInfos.add(index, f);
			}
		}
	}
	
	/**
	 * Steps back after each removal, so the element that shifts into slot i is checked too.
	 * Example: invalid frames at 3 and 4 are both removed, the second one after it moves into slot
	 * 3.
	 */
	public static void clearInvalidFrame()
	{
		FrameInfo info;
		int i = 0;
		while(i < mFrameInfos.size())
		{
			info = mFrameInfos.get(i);
			if(info.isAvailable() == false)
			{
				mFrameInfos.remove(i);
				--i;
			}
			++i;
		}
	}

	/**
	 * Creates the map on first use; a later call for the same type replaces its number.
	 */
	public static void setAvaliableFrameCount(int type, int num)
	{
		if(mMapAvaliableFrameCount == null)
		{
			mMapAvaliableFrameCount = new HashMap<Integer, Integer>();
		}
		mMapAvaliableFrameCount.put(type, num);
	}

	/**
	 * Sums the numbers of every style found in filterStyles. Example: with {1:5, 2:3} and filter
	 * {2}, it returns 3. A null filter or a map that was never created gives 0, unlike getFrames,
	 * where null means all.
	 */
	public static int getAvaliableFrameCount(int [] filterStyles)
	{
		int r = 0;
		if((mMapAvaliableFrameCount != null) && (filterStyles != null))
		{
			for(Map.Entry<Integer, Integer> v : mMapAvaliableFrameCount.entrySet())
			{
				if(Utils.arraySearch(filterStyles, v.getKey()) >= 0)
				{
					r += v.getValue();
				}
			}
		}
		return r;
	}
	
	/**
	 * Returns a new array of the current entries; later list changes do not show up in it.
	 */
	public static DecorateInfo[] getDecorates()
	{
		return mDecorates.toArray(new DecorateInfo[mDecorates.size()]);
	}
	
	/**
	 * Returns the first decoration with this id, or null.
	 */
	public static DecorateInfo getDecorate(int id)
	{
		DecorateInfo info;
		int len = mDecorates.size();
		for(int i = 0; i < len; ++i)
		{
			info = mDecorates.get(i);
			if(info.id == id)
			{
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Looks for the id followed by a pipe, the form in which delDecorate appends ids.
	 */
	public static boolean isDecorateDeleted(int id)
	{
		return mDelDecorateIds.contains(id + "|");
	}
	
	/**
	 * The first decoration with the same name or id is replaced in place. Otherwise the new one is
	 * inserted at its clamped index or appended. Unlike addFrame, nothing is returned.
	 */
	public static void addDecorate(DecorateInfo decorate)
	{
		int len = mDecorates.size();
		int i = 0;
		DecorateInfo temp;
		for(; i < len; ++i)
		{
			temp = mDecorates.get(i);
			if((temp.name.equals(decorate.name) == true)
					|| (temp.id == decorate.id))
			{
				break;
			}
		}
		if(i < len)
		{
			mDecorates.set(i, decorate);
		}
		else
		{
			int index = decorate.index;
			if(decorate.order)
			{
				if(index > len)
				{
					index = len;
				}
				if(index < 0)
				{
					index = 0;
				}
				mDecorates.add(index, decorate);
			}
			else
			{
				mDecorates.add(decorate);
			}
			// Only a newly inserted decoration that reports isAvailable() has its id-plus-pipe
			// text removed from mDelDecorateIds.
			if(decorate.isAvailable())
			{
				String id = decorate.id + "|";
				if(mDelDecorateIds.contains(id))
				{
					mDelDecorateIds = mDelDecorateIds.replace(id, "");
				}
			}
		}
	}

	/**
	 * Only entries with restype 1 are removed, and each id is appended to mDelDecorateIds once.
	 * Returns the remaining count, unchanged when nothing matched.
	 */
	public static int delDecorate(int id)
	{
		DecorateInfo info;
		int len = mDecorates.size();
		for(int i = 0; i < len; ++i)
		{
			info = mDecorates.get(i);
			if((info.id == id) && (info.restype == 1))
			{
				mDecorates.remove(i);
				if((mDelDecorateIds != null) && (mDelDecorateIds.contains(info.id + "|") == false))
				{
					mDelDecorateIds += info.id + "|";
				}
				break;
			}
		}
		return mDecorates.size();
	}

	/**
	 * Same as setFrameInfo for decorations: only order and index are copied, and a move clamps
	 * only at the top end.
	 */
	public static void setDecorateInfo(DecorateInfo info)
	{
		DecorateInfo d = null;
		int i = 0;
		int len = mDecorates.size();
		for(; i < len; ++i)
		{
			DecorateInfo temp = mDecorates.get(i);
			if(temp.id == info.id)
			{
				d = temp;
				break;
			}
		}
		
		if(d != null)
		{
			d.order = info.order;
			d.index = info.index;
			if(d.order)
			{
				mDecorates.remove(i);
				int index = d.index;
				if(index > mDecorates.size())
				{
					index = mDecorates.size();
				}
				mDecorates.add(index, d);
			}
		}
	}
	
	/**
	 * Removes every decoration that is not isAvailable(), stepping back after each removal so
	 * shifted entries are still checked.
	 */
	public static void clearInvalidDecorate()
	{
		DecorateInfo info;
		int i = 0;
		while(i < mDecorates.size())
		{
			info = mDecorates.get(i);
			if(info.isAvailable() == false)
			{
				mDecorates.remove(i);
				--i;
			}
			++i;
		}
	}
	
	/**
	 * Only changed through setAvailableDecorateCount; nothing in this class loads or saves it.
	 */
	public static int getAvailableDecorateCount()
	{
		return mAvailableDecorateCount;
	}
	
	public static void setAvailableDecorateCount(int count)
	{
		mAvailableDecorateCount = count;
	}
	
	/**
	 * Returns a new array of the current backgrounds.
	 */
	public static BackgroundInfo[] getBackgrounds()
	{
		return mPuzzlesBgs.toArray(new BackgroundInfo[mPuzzlesBgs.size()]);
	}
	
	/**
	 * Returns the first background with this id, or null.
	 */
	public static BackgroundInfo getBackground(int id)
	{
		BackgroundInfo info;
		int len = mPuzzlesBgs.size();
		for(int i = 0; i < len; ++i)
		{
			info = mPuzzlesBgs.get(i);
			if(info.id == id)
			{
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Puts a pipe in front, as isFrameDeleted does, so only whole ids match: "12|345|" does not
	 * count 45 as deleted.
	 */
	public static boolean isBackgroundDeleted(int id)
	{
		return ("|" + mDelBackgroundIds).contains("|" + id + "|");
	}
	
	/**
	 * Matches on id alone, unlike addFrame and addDecorate, which also match by name. A match is
	 * replaced in place; otherwise the background is inserted at its clamped index or appended,
	 * and an available one has its id taken out of the deleted list.
	 */
	public static void addBackground(BackgroundInfo background)
	{
		BackgroundInfo temp;
		int len = mPuzzlesBgs.size();
		int i = 0;
		for(; i < len; ++i)
		{
			temp = mPuzzlesBgs.get(i);
			if(temp.id == background.id)
			{
				break;
			}
		}
		
		if(i < len)
		{
			mPuzzlesBgs.set(i, background);
		}
		else
		{
			int index = background.index;
			if(background.order)
			{
				if(index > len)
				{
					index = len;
				}
				if(index < 0)
				{
					index = 0;
				}
				mPuzzlesBgs.add(index, background);
			}
			else
			{
				mPuzzlesBgs.add(background);
			}
			if(background.isAvailable())
			{
				if(isBackgroundDeleted(background.id))
				{
					// Example: "3|7|" with id 3 becomes "|3|7|", then "|7|", then "7|".
					mDelBackgroundIds = ("|" + mDelBackgroundIds).replace("|" + background.id + "|", "|").substring(1);
				}
			}
		}
	}
	
	/**
	 * Only restype-1 backgrounds are removed, and the id is recorded once in mDelBackgroundIds.
	 * Returns the remaining count.
	 */
	public static int delBackground(int id)
	{
		BackgroundInfo background;
		int len = mPuzzlesBgs.size();
		for(int i = 0; i < len; ++i)
		{
			background = mPuzzlesBgs.get(i);
			if((background.id == id) && (background.restype == 1))
			{
				mPuzzlesBgs.remove(i);
				if((mDelBackgroundIds != null) && (isBackgroundDeleted(background.id) == false))
				{
					mDelBackgroundIds += background.id + "|";
				}
				break;
			}
		}
		return mPuzzlesBgs.size();
	}
	
	/**
	 * Copies order and index onto the listed background; when order is true it is moved, clamping
	 * only at the top end, as setFrameInfo does.
	 */
	public static void setBackgroundInfo(BackgroundInfo info)
	{
		BackgroundInfo d = null;
		int i = 0;
		int len = mPuzzlesBgs.size();
		for(; i < len; ++i)
		{
			BackgroundInfo temp = mPuzzlesBgs.get(i);
			if(temp.id == info.id)
			{
				d = temp;
				break;
			}
		}
		
		if(d != null)
		{
			d.order = info.order;
			d.index = info.index;
			if(d.order)
			{
				mPuzzlesBgs.remove(i);
				int index = d.index;
				if(index > mPuzzlesBgs.size())
				{
					index = mPuzzlesBgs.size();
				}
				mPuzzlesBgs.add(index, d);
			}
		}
	}
	
	/**
	 * Removes every background that is not isAvailable(), stepping back after each removal so the
	 * shifted entry is checked too.
	 */
	public static void clearInvalidBackground()
	{
		BackgroundInfo info;
		int i = 0;
		while(i < mPuzzlesBgs.size())
		{
			info = mPuzzlesBgs.get(i);
			if(info.isAvailable() == false)
			{
				mPuzzlesBgs.remove(i);
				--i;
			}
			++i;
		}
	}
	
	/**
	 * Set by readBackgrounds from the file and by setAvailableBackgroundCount.
	 */
	public static int getAvailableBackgroundCount()
	{
		return mAvailableBackgroundCount;
	}
	
	public static void setAvailableBackgroundCount(int count)
	{
		mAvailableBackgroundCount = count;
	}

	/**
	 * This and the setters below change only the in-memory mConfigInfo; nothing reaches disk until
	 * saveConfig runs.
	 */
	public static void setFocusMode(int nMode)
	{
		mConfigInfo.nFocusMode = nMode;
	}

	public static void setFlashMode(int nMode)
	{
		mConfigInfo.nFlashMode = nMode;
	}
	
	public static void setCamereMode(int nMode)
	{
		mConfigInfo.nCameraMode = nMode;
	}
	
	/**
	 * Stores into nCameraGIFTime, the value saved as camera_giftime.
	 */
	public static void setGIFFrame(int nMode)
	{
		mConfigInfo.nCameraGIFTime = nMode;
	}
	
	/**
	 * Stores the float into fCameraGIFSC, the value saved as camera_gifsc.
	 */
	public static void setGIfTime(float f)
	{
		mConfigInfo.fCameraGIFSC = f;
	}
	public static void setGIfBigSize(boolean f)
	{
		mConfigInfo.boolGIFuseBigSize = f;
	}
	public static void set1PMode(int nMode)
	{
		mConfigInfo.n1PMode = nMode;
	}
	
	public static void set2GMode(int nMode)
	{
		mConfigInfo.n2GMode = nMode;
	}
	
	public static void set4GMode(int nMode)
	{
		mConfigInfo.n4GMode = nMode;
	}
	
	/**
	 * n picks one of five slots, 0 to 4 for delays 1 to 5, and any other n is ignored. Example:
	 * setTakePicDelay(3, 2) sets nTakePicDelay3 to 3.
	 */
	public static void setTakePicDelay(int t, int n)
	{
		switch(n)
		{
			case 0:
				mConfigInfo.nTakePicDelay1 = t;
				break;
			case 1:
				mConfigInfo.nTakePicDelay2 = t;
				break;
			case 2:
				mConfigInfo.nTakePicDelay3 = t;
				break;
			case 3:
				mConfigInfo.nTakePicDelay4 = t;
				break;
			case 4:
				mConfigInfo.nTakePicDelay5 = t;
				break;
		}
	}
	
	public static void setCameraGrid(int nMode)
	{
		mConfigInfo.nCameraGrid = nMode;
	}

	public static void setSaveCameraPhoto(boolean bSave)
	{
		mConfigInfo.boolSaveCameraPhoto = bSave;
	}

	public static boolean getSaveCameraPhoto()
	{
		return mConfigInfo.boolSaveCameraPhoto;
	}

	public static void setTickSound(boolean bTick)
	{
		mConfigInfo.boolTickSound = bTick;
	}

	public static boolean getTickSound()
	{
		return mConfigInfo.boolTickSound;
	}

	public static void setFullScreen(boolean bFullScreen)
	{
		mConfigInfo.boolFullScreen = bFullScreen;
	}

	public static boolean getFullScreen()
	{
		return mConfigInfo.boolFullScreen;
	}

	public static void setPhotoSize(int nSize)
	{
		mConfigInfo.nPhotoSize = nSize;
	}

	public static void setAttachDate(boolean bAttach)
	{
		mConfigInfo.boolAttachDate = bAttach;
	}

	public static void setAutoOpenCamera(boolean bAuto)
	{
		mConfigInfo.boolAutoOpenCamera = bAuto;
	}

	public static void setAutoUpload(boolean bUpload)
	{
		mConfigInfo.boolAutoUpload = bUpload;
	}

	public static void setJustWifi(boolean bJustWifi)
	{
		mConfigInfo.boolJustWifi = bJustWifi;
	}

	public static void setRememberLastLens(boolean bRemember)
	{
		mConfigInfo.boolRememberLastLens = bRemember;
	}

	/**
	 * Token and name setters store the string as given; saveConfig escapes it and readConfig
	 * returns it unescaped.
	 */
	public static void setQQToken(String strToken)
	{
		mConfigInfo.strQQAccessToken = strToken;
	}

	public static String getQQToken()
	{
		return mConfigInfo.strQQAccessToken;
	}

	public static void setQQTokenSecret(String strTokenSecret)
	{
		mConfigInfo.strQQAccessTokenSecret = strTokenSecret;
	}

	public static String getQQTokenSecret()
	{
		return mConfigInfo.strQQAccessTokenSecret;
	}
	
	public static void setQQUserName(String strUserName)
	{
		mConfigInfo.strQQWeiboUserName = strUserName;
	}
	
	public static String getQQUserName()
	{
		return mConfigInfo.strQQWeiboUserName;
	}

	public static void setQQWeiboUserNick(String strWeiboUserNick)
	{
		mConfigInfo.strQQWeiboUserNick = strWeiboUserNick;
	}

	public static String getQQWeiboUserNick()
	{
		return mConfigInfo.strQQWeiboUserNick;
	}

	public static void setQQSwitch(boolean on)
	{
		mConfigInfo.boolQQWeiboSwitch = on;
	}

	public static boolean getQQSwitch()
	{
		return mConfigInfo.boolQQWeiboSwitch;
	}

	public static void setSinaId(String strUserId)
	{
		mConfigInfo.strSinaUserId = strUserId;
	}

	public static String getSinaId()
	{
		return mConfigInfo.strSinaUserId;
	}

	public static void setSinaToken(String strToken)
	{
		mConfigInfo.strSinaAccessToken = strToken;
	}

	public static String getSinaToken()
	{
		return mConfigInfo.strSinaAccessToken;
	}

	public static void setSinaTokenSecret(String strTokenSecret)
	{
		mConfigInfo.strSinaAccessTokenSecret = strTokenSecret;
	}

	public static String getSinaTokenSecret()
	{
		return mConfigInfo.strSinaAccessTokenSecret;
	}
	
	public static void setSinaUserName(String strUserName)
	{
		mConfigInfo.strSinaWeiboUserName = strUserName;
	}
	
	public static String getSinaUserName()
	{
		return mConfigInfo.strSinaWeiboUserName;
	}

	public static void setSinaWeiboUserNick(String strWeiboUserNick)
	{
		mConfigInfo.strSinaWeiboUserNick = strWeiboUserNick;
	}

	public static String getSinaWeiboUserNick()
	{
		return mConfigInfo.strSinaWeiboUserNick;
	}

	public static void setSinaSwitch(boolean on)
	{
		mConfigInfo.boolSinaWeiboSwitch = on;
	}

	public static boolean getSinaSwitch()
	{
		return mConfigInfo.boolSinaWeiboSwitch;
	}

	/**
	 * Whatever the parameter name says, this sets strPocoAccount, the value saved as uid in
	 * login_info.
	 */
	public static void setLoginUid(String strUserName)
	{
		mConfigInfo.strPocoAccount = strUserName;
	}
	
	public static final String getLoginUid()
	{
		return mConfigInfo.strPocoAccount;
	}
	
	public static void setPocoSwitch(boolean on)
	{
		mConfigInfo.boolPocoWeiboSwitch = on;
	}

	public static boolean getPocoSwitch()
	{
		return mConfigInfo.boolPocoWeiboSwitch;
	}
	
	/**
	 * Stored in memory and written by saveConfig as the psw element's text.
	 */
	public static void setLoginPsw(String strPassword)
	{
		mConfigInfo.strPocoPassword = strPassword;
	}
	
	public static final String getLoginPsw()
	{
		return mConfigInfo.strPocoPassword;
	}

	public static void setPocoUserName(String strUserName)
	{
		mConfigInfo.strPocoUserName = strUserName;
	}

	public static void setPocoUserNick(String strUserNick)
	{
		mConfigInfo.strPocoUserNick = strUserNick;
	}
	
	public static String getPocoUserNick()
	{
		return mConfigInfo.strPocoUserNick;
	}

	//人人网
	public static String getRenRenAccessToken()
	{
		return mConfigInfo.strRenRenAccessToken;
	}
	
	public static void setRenRenAccessToken(String accessToken)
	{
		mConfigInfo.strRenRenAccessToken = accessToken;
	}
	
	
	public static String getRenRenExpiresIn()
	{
		return mConfigInfo.strRenRenExpiresIn;
	}

	public static void setRenRenExpiresIn(String expiresIn)
	{
		mConfigInfo.strRenRenExpiresIn = expiresIn;
	}
	
	public static String getRenRenRefreshToken()
	{
		return mConfigInfo.strRenRenRefreshToken;
	}

	public static void setRenRenRefreshToken(String refreshToken)
	{
		mConfigInfo.strRenRenRefreshToken = refreshToken;
	}
	
	public static String getRenRenSaveTime()
	{
		return mConfigInfo.strRenRenSaveTime;
	}
	
	public static void setRenRenSaveTime(String saveTime)
	{
		mConfigInfo.strRenRenSaveTime = saveTime;
	}
	
	public static String getRenRenNickName()
	{
		return mConfigInfo.strRenRenNickName;
	}

	public static void setRenRenNickName(String nickName)
	{
		mConfigInfo.strRenRenNickName = nickName;
	}
	
	public static boolean getRenRenSwitch()
	{
		return mConfigInfo.boolRenRenSwitch;
	}

	public static void setRenRenSwitch(boolean on)
	{
		mConfigInfo.boolRenRenSwitch = on;
	}
	
	// qzone空间
	
	public static String getQzoneAccessToken()
	{
		return mConfigInfo.strQzoneAccessToken;
	}
	
	public static void setQzoneAccessToken(String accessToken)
	{
		mConfigInfo.strQzoneAccessToken = accessToken;
	}
	
	
	public static String getQzoneExpiresIn()
	{
		return mConfigInfo.strQzoneExpiresIn;
	}

	public static void setQzoneExpiresIn(String expiresIn)
	{
		mConfigInfo.strQzoneExpiresIn = expiresIn;
	}
	
	public static String getQzoneOpenId()
	{
		return mConfigInfo.strQzoneOpenId;
	}

	public static void setQzoneOpenId(String openId)
	{
		mConfigInfo.strQzoneOpenId = openId;
	}
	
	public static String getQzoneSaveTime()
	{
		return mConfigInfo.strQzoneSaveTime;
	}
	
	public static void setQzoneSaveTime(String saveTime)
	{
		mConfigInfo.strQzoneSaveTime = saveTime;
	}
	
	public static String getQzoneNickName()
	{
		return mConfigInfo.strQzoneNickName;
	}

	public static void setQzoneNickName(String nickName)
	{
		mConfigInfo.strQzoneNickName = nickName;
	}
	
	public static boolean getQzoneSwitch()
	{
		return mConfigInfo.boolQzoneSwitch;
	}

	public static void setQzoneSwitch(boolean on)
	{
		mConfigInfo.boolQzoneSwitch = on;
	}
	
	
	public static void setCardSender(String strCardSender)
	{
		mConfigInfo.strCardSender = strCardSender;
	}

	/**
	 * Fallback order: the saved card sender if it is non-empty, else strSinaWeiboUserNick, else
	 * strPocoUserNick, else "". The fallback is worked out on every call and never stored.
	 */
	public static String getCardSender()
	{
		String strCardSender;
		if(mConfigInfo.strCardSender != null && mConfigInfo.strCardSender.length() != 0)
		{
			strCardSender = mConfigInfo.strCardSender;
		}
		else
		{
			strCardSender = "";
			if(mConfigInfo.strSinaWeiboUserNick != null && mConfigInfo.strSinaWeiboUserNick.length() > 0)
			{
				strCardSender = mConfigInfo.strSinaWeiboUserNick;
			}
			else if(mConfigInfo.strPocoUserNick != null && mConfigInfo.strPocoUserNick.length() > 0)
			{
				strCardSender = mConfigInfo.strPocoUserNick;
			}
		}

		return strCardSender;
	}

	/**
	 * Returns false once a file written by saveConfig has been loaded, because saveConfig always
	 * writes first_run as 0.
	 */
	public static final boolean isFirstRun()
	{
		return mConfigInfo.boolFirstRun;
	}

	public static final boolean needShowHelp()
	{
		return mConfigInfo.boolShowHelp;
	}

	/**
	 * Clears the flag in memory only; it persists once saveConfig writes show_help as 0.
	 */
	public static void notShowHelpAgain()
	{
		mConfigInfo.boolShowHelp = false;
	}

	public static final boolean needShowTip()
	{
		return mConfigInfo.boolShowBeautifyTip;
	}

	public static void notShowTipAgain()
	{
		mConfigInfo.boolShowBeautifyTip = false;
	}

	public static final boolean needShowBeautifyHelp()
	{
		return mConfigInfo.boolShowBeautifyHelp;
	}

	public static void notShowBeautifyHelpAgain()
	{
		mConfigInfo.boolShowBeautifyHelp = false;
	}

	public static final boolean needShowNewFeatures()
	{
		return mConfigInfo.boolShowNewFeatures;
	}

	public static void notShowNewFeaturesAgain()
	{
		mConfigInfo.boolShowNewFeatures = false;
	}

	public static final boolean needShowShareFeatures()
	{
		return mConfigInfo.boolShowShareFeatures;
	}

	public static void notShowShareFeaturesAgain()
	{
		mConfigInfo.boolShowShareFeatures = false;
	}

	public static final void setDontUpdateVer(String ver)
	{
		mConfigInfo.strDontUpdateVer = ver;
	}

	public static String getDontUpdateVer()
	{
		return mConfigInfo.strDontUpdateVer;
	}
	
	public static boolean getShowAlphaAdjustBar()
	{
		return mConfigInfo.boolShowAlphaAdjustBar;
	}
	
	public static void setShowAlphaAdjustBar(boolean show)
	{
		mConfigInfo.boolShowAlphaAdjustBar = show;
	}

	/**
	 * Returns true while strFlag has not been recorded. Flags are stored as the name followed by a
	 * colon: after clearHelpFlag("crop") the string contains "crop:", and queryHelpFlag("crop")
	 * returns false.
	 */
	public static boolean queryHelpFlag(String strFlag)
	{
		return !(mConfigInfo.strHelpFlags.indexOf(strFlag + ":") != -1);
	}

	/**
	 * Appends the flag only when its name-plus-colon text is not already present, so calling it
	 * repeatedly leaves one entry.
	 */
	public static void clearHelpFlag(String strFlag)
	{
		if(Configure.mConfigInfo.strHelpFlags.indexOf(strFlag + ":") == -1)
		{
			mConfigInfo.strHelpFlags += strFlag + ":";
		}
	}
	
	/**
	 * Logs and returns Build.MODEL, the device model string from the platform.
	 */
	public static String get_machine_mode()
	{
		PLog.out(Build.MODEL);
		return Build.MODEL;
	}
	
	/**
	 * Blanks the stored fields but leaves boolRenRenSwitch as it is; call saveConfig to make the
	 * change persist.
	 */
	public static void clearRenRenConfigure()
	{
		setRenRenAccessToken("");
		setRenRenExpiresIn("");
		setRenRenRefreshToken("");
		setRenRenSaveTime("");
		setRenRenNickName("");
	
	}
	
	/**
	 * Blanks the stored fields but leaves boolQzoneSwitch unchanged; the change persists only
	 * after saveConfig.
	 */
	public static void clearQzoneConfigure()
	{
		setQzoneAccessToken("");
		setQzoneExpiresIn("");
		setQzoneOpenId("");
		setQzoneSaveTime("");
		setQzoneNickName("");
	}
}
