package cn.garmevio.utils;

/**
 * JNI中的像素与数组工具方法
 */
public class JniUtils {
    static {
        // Binds the native methods below once, at class initialization; if the library cannot be
        // loaded, UnsatisfiedLinkError is thrown and none of them can be called.
        System.loadLibrary("utilitys");
    }

    /**
     * 将一个数组的像素上下颠倒
     * @param pixels 数组
     * @param rowCount 行数
     * @param pRowPixCount 每行像素点个数
     */
    public static native void conversePixels(byte[] pixels, int rowCount, int pRowPixCount);

    /**
     * 将一个像素点数组中的像素颜色反转
     * @param pixels 像素点数组
     * @param rowCount 总行数
     * @param rowPixelCount 每行像素点个数
     */
    public static native void reversePixels(int[] pixels, int rowCount, int rowPixelCount);

    /**
     * 将byte数组转换成int数组
     * @param data byte数组
     * @return int数组
     */
    public static native int[] byteArrayToIntArray(byte[] data);
}
