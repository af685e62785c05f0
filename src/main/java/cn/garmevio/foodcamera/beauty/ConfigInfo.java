/*
 * Holds the user's settings as public fields: feature and sharing toggles, photo size, account and
 * session strings for several sharing services, camera focus, flash and mode codes, timer delays,
 * GIF options and the grid choice. The no-argument constructor sets the defaults for a new
 * configuration. The copy constructor duplicates another instance field by field, and since each
 * field is a primitive or an immutable String, the copy shares no mutable state with its source.
 */
package cn.garmevio.foodcamera.beauty;

public class ConfigInfo {
	/**
	 * Defaults come from the no-argument constructor. boolShowHelp, boolShowBeautifyHelp,
	 * boolShowBeautifyTip and boolTickSound start true, while boolAutoUpload, boolFullScreen and
	 * boolNoSound start false.
	 */
	public boolean boolAutoUpload;
	public boolean boolJustWifi;
	public boolean boolAttachDate;
	public boolean boolAutoOpenCamera;
	public boolean boolRememberLastLens;
	public boolean boolShowHelp;
	public boolean boolShowBeautifyHelp;
	public boolean boolFirstRun;
	public boolean boolSaveCameraPhoto;
	public boolean boolTickSound;
	public boolean boolFullScreen;
	public boolean boolShowBeautifyTip;
	public boolean boolShowNewFeatures;
	public boolean boolShowShareFeatures;
	public boolean boolNoSound;
	/**
	 * The five per-service switches from here to boolQzoneSwitch all default to true.
	 */
	public boolean boolSinaWeiboSwitch;
	public boolean boolPocoWeiboSwitch;
	public boolean boolQQWeiboSwitch;
	public boolean boolRenRenSwitch;
	public boolean boolQzoneSwitch;
	public boolean boolGIFuseBigSize;
	public boolean boolShowAlphaAdjustBar;

	public int nPhotoSize;
	/**
	 * Account and session values are kept as Strings, including the expiry and save-time entries.
	 * Each one defaults to the empty string rather than null, so callers can compare or measure
	 * them without a null check.
	 */
	public String strPocoUserName;
	public String strPocoAccount;
	public String strPocoPassword;
	public String strPocoUserNick;
	public String strSinaUserId;
	public String strSinaWeiboUserName;
	public String strSinaAccessToken;
	public String strSinaWeiboUserNick;
	public String strSinaAccessTokenSecret;
	public String strQQAccessToken;
	public String strQQAccessTokenSecret;
	public String strQQWeiboUserName;
	public String strQQWeiboUserNick;
	public String strHelpFlags;
	public String strRenRenAccessToken;
	public String strRenRenRefreshToken;
	public String strRenRenExpiresIn;
	public String strRenRenSaveTime;
	public String strRenRenNickName;
	public String strQzoneAccessToken;
	public String strQzoneOpenId;
	public String strQzoneExpiresIn;
	public String strQzoneSaveTime;
	public String strQzoneNickName;
	public String strBindedPocoAccount;
	public String strCardSender;
	public String strDontUpdateVer;
	
	/**
	 * nFocusMode and nFlashMode hold codes from FocusMode and FlashMode, and n4GMode and n2GMode
	 * hold CameraMode codes.
	 */
	public int nFocusMode;
	public int nFlashMode;
	public int nCameraMode;
	public int n1PMode;
	public int n4GMode;
	public int n2GMode;
	/**
	 * There are five timer delay slots, and only nTakePicDelay3 has a non-zero default, 2.
	 */
	public int nTakePicDelay1;
	public int nTakePicDelay2;
	public int nTakePicDelay3;
	public int nTakePicDelay4;
	public int nTakePicDelay5;
	public int nCameraGIFTime;
	public float fCameraGIFSC;
	public int nCameraGrid;

	/**
	 * Every String field starts as the empty string, so a fresh instance holds no null fields. The
	 * other fields are also given explicit values, even where Java's default would be the same.
	 */
	public ConfigInfo() {
		boolAutoUpload			= false;
		boolJustWifi			= true;
		boolAttachDate			= false;
		boolAutoOpenCamera		= false;
		boolRememberLastLens	= false;
		boolShowHelp			= true;
		boolShowBeautifyHelp	= true;
		boolFirstRun			= true;
		boolSaveCameraPhoto		= false;
		boolTickSound			= true;
		boolFullScreen			= false;
		boolShowBeautifyTip		= true;
		boolShowNewFeatures		= true;
		boolShowShareFeatures	= true;
		boolNoSound				= false;		
		boolSinaWeiboSwitch		= true;
		boolPocoWeiboSwitch		= true;
		boolQQWeiboSwitch		= true;
		boolRenRenSwitch		= true;
		boolQzoneSwitch			= true;		
		boolGIFuseBigSize		= false;
		boolShowAlphaAdjustBar	= true;
		
		// The photo size defaults to 640.
		nPhotoSize		= 640;
		strPocoUserName			= "";
		strPocoAccount			= "";
		strPocoPassword			= "";
		strPocoUserNick			= "";		
		strSinaUserId				= "";
		strSinaWeiboUserName	= "";
		strSinaAccessToken		= "";
		strSinaWeiboUserNick 	= "";
		strSinaAccessTokenSecret= "";		
		strQQAccessToken					= "";
		strQQAccessTokenSecret				= "";
		strQQWeiboUserName					= "";
		strQQWeiboUserNick					= "";		
		strHelpFlags						= "";
		strRenRenAccessToken				= "";
		strRenRenRefreshToken				= "";
		strRenRenExpiresIn					= "";
		strRenRenSaveTime					= "";
		strRenRenNickName					= "";		
		strQzoneAccessToken					= "";
		strQzoneOpenId						= "";
		strQzoneExpiresIn					= "";
		strQzoneSaveTime					= "";
		strQzoneNickName					= "";		
		strBindedPocoAccount				= "";
		strCardSender						= "";
		strDontUpdateVer						= "";
		
		nFocusMode		= FocusMode.AUTO;
		nFlashMode				= FlashMode.OFF;
		nCameraMode				= 0;
		n1PMode					= 0;
		n4GMode					= CameraMode.MODE_2G;
		n2GMode					= CameraMode.MODE_4G;
		nTakePicDelay1			= 0;
		nTakePicDelay2			= 0;
		nTakePicDelay3			= 2;
		nTakePicDelay4			= 0;
		nTakePicDelay5			= 0;
		// nCameraGIFTime and nCameraGrid both start at 1, and the float fCameraGIFSC starts at
		// 0.15.
		nCameraGIFTime			= 1;
		fCameraGIFSC			= 0.15f;
		nCameraGrid				= 1;
	}
	
	/**
	 * Copies each field one to one. A field added to the class needs a line here as well as one in
	 * the default constructor; otherwise copies get false, 0 or null for it.
	 */
	public ConfigInfo(ConfigInfo _info) {
		this.boolAutoUpload			= _info.boolAutoUpload;
		this.boolJustWifi			= _info.boolJustWifi;
		this.boolAttachDate			= _info.boolAttachDate;
		this.boolAutoOpenCamera		= _info.boolAutoOpenCamera;
		this.boolRememberLastLens	= _info.boolRememberLastLens;
		this.boolShowHelp			= _info.boolShowHelp;
		this.boolShowBeautifyHelp	= _info.boolShowBeautifyHelp;
		this.boolShowNewFeatures	= _info.boolShowNewFeatures;
		this.boolShowShareFeatures	= _info.boolShowShareFeatures;
		this.boolFirstRun			= _info.boolFirstRun;
		this.boolSaveCameraPhoto	= _info.boolSaveCameraPhoto;
		this.boolTickSound			= _info.boolTickSound;
		this.boolFullScreen			= _info.boolFullScreen;
		this.boolNoSound			= _info.boolNoSound;
		this.boolShowBeautifyTip	= _info.boolShowBeautifyTip;
		this.boolSinaWeiboSwitch	= _info.boolSinaWeiboSwitch;
		this.boolPocoWeiboSwitch	= _info.boolPocoWeiboSwitch;
		this.boolQQWeiboSwitch	= _info.boolQQWeiboSwitch;
		this.boolRenRenSwitch	= _info.boolRenRenSwitch;
		this.boolQzoneSwitch	= _info.boolQzoneSwitch;	
		this.boolGIFuseBigSize			= _info.boolGIFuseBigSize;
		this.boolShowAlphaAdjustBar			= _info.boolShowAlphaAdjustBar;
		this.nPhotoSize							= _info.nPhotoSize;
		this.strPocoUserName			= _info.strPocoUserName;
		this.strPocoAccount					= _info.strPocoAccount;
		this.strPocoPassword					= _info.strPocoPassword;
		this.strPocoUserNick					= _info.strPocoUserNick;	
		this.strSinaAccessToken					= _info.strSinaAccessToken;
		this.strSinaAccessTokenSecret					= _info.strSinaAccessTokenSecret;
		this.strSinaWeiboUserName					= _info.strSinaWeiboUserName;
		this.strSinaWeiboUserNick					= _info.strSinaWeiboUserNick;
		this.strSinaUserId					= _info.strSinaUserId;		
		this.strQQAccessToken					= _info.strQQAccessToken;
		this.strQQAccessTokenSecret					= _info.strQQAccessTokenSecret;
		this.strQQWeiboUserName					= _info.strQQWeiboUserName;
		this.strQQWeiboUserNick					= _info.strQQWeiboUserNick;	
		this.strRenRenAccessToken				= _info.strRenRenAccessToken;
		this.strRenRenRefreshToken				= _info.strRenRenRefreshToken;
		this.strRenRenExpiresIn					= _info.strRenRenExpiresIn;
		this.strRenRenSaveTime					= _info.strRenRenSaveTime;
		this.strRenRenNickName					= _info.strRenRenNickName;	
		this.strQzoneAccessToken				= _info.strQzoneAccessToken;
		this.strQzoneExpiresIn					= _info.strQzoneExpiresIn;
		this.strQzoneOpenId					= _info.strQzoneOpenId;
		this.strQzoneSaveTime					= _info.strQzoneSaveTime;
		this.strQzoneNickName					= _info.strQzoneNickName;	
		this.strBindedPocoAccount					= _info.strBindedPocoAccount;	
		this.strHelpFlags					= _info.strHelpFlags;	
		this.strSinaUserId					= _info.strSinaUserId;
		this.strCardSender					= _info.strCardSender;
		this.strDontUpdateVer					= _info.strDontUpdateVer;
		this.nFocusMode							= _info.nFocusMode;
		this.nFlashMode						= _info.nFlashMode;
		this.nCameraMode						= _info.nCameraMode;
		this.n1PMode					= _info.n1PMode;
		this.n4GMode		= _info.n4GMode;
		this.n2GMode	= _info.n2GMode;
		this.nTakePicDelay1		= _info.nTakePicDelay1;
		this.nTakePicDelay2		= _info.nTakePicDelay2;
		this.nTakePicDelay3		= _info.nTakePicDelay3;
		this.nTakePicDelay4		= _info.nTakePicDelay4;
		this.nTakePicDelay5		= _info.nTakePicDelay5;
		this.nCameraGIFTime				=_info.nCameraGIFTime;
		this.fCameraGIFSC				=_info.fCameraGIFSC;
		this.nCameraGrid						=_info.nCameraGrid;
	}
}
