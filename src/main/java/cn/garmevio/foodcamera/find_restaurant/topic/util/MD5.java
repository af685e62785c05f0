package cn.garmevio.foodcamera.find_restaurant.topic.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，用作缓存文件名和密码串。
 * The one implementation: blog.util.MD5, net.MD5Utils and QUtil.MD5_encode all come here.
 */
public class MD5 {
	/**
	 * The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits.
	 */
	public static String getMd5s(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
