/*
 * Holds shared constants: a server base address with update XML and asset folder URLs built by
 * appending paths to it, storage subfolder paths under /FoodCamera/appdata, and a version string.
 */
package cn.garmevio.foodcamera.beauty;

public class Constant {
	//网络相关
	public static final String ROOT_URL = "http://fc.foodcam.example";
	
	public static final String URL_FRAMEXML = ROOT_URL + "/android/frameupdate.xml";
	public static final String URL_TINYFRAMEXML = ROOT_URL + "/android/frameupdatetiny.xml";
	public static final String URL_TINYBACKGROUNDXML = ROOT_URL + "/background/tiny.xml";
	/**
	 * This URL and URL_BACKGROUNDS end in '/', so file names can be appended to them directly.
	 */
	public static final String URL_FRAMES = ROOT_URL + "/android/";
	public static final String URL_BACKGROUNDXML = ROOT_URL + "/puzzlesbg/backgrounds.xml";
	public static final String URL_BACKGROUNDS = ROOT_URL + "/puzzlesbg/";	
	
	
	//sd卡相关全局变量
	public static final String PATH_APPDATA					= "/FoodCamera/appdata";
	/**
	 * Each path begins with '/', so it can be appended directly to a storage root path without
	 * adding a separator.
	 */
	public static final String PATH_TEMP					= "/FoodCamera/appdata/temp";
	public static final String PATH_CACHE					= "/FoodCamera/appdata/cache";
	public static final String PATH_FRAMES					= "/FoodCamera/appdata/framev1";
	public static final String PATH_PUZZLESBG				= "/FoodCamera/appdata/puzzlesbg";
	
	public static final String VERSION = "201203201408";
}
