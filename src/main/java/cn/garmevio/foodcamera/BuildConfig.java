package cn.garmevio.foodcamera;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
