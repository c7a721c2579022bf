/*
 * Maps image URLs to files in a private cache directory. ImageLoader reads pictures through
 * getFile, and it writes downloads into getCachePath before renaming them onto that file.
 */
package cn.galdedex.imageloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;

/**
 * 图片文件缓存: the folder "images" in the app's cache dir, one file per URL named by the MD5
 * of the URL.
 *
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** URL 对应的缓存文件 (it may not exist yet) */
	public File getFile(String url) {
		// The directory is recreated on each lookup in case it was removed after construction.
		cacheDir.mkdirs();
		// A null URL shares the file of the empty string.
		return new File(cacheDir, md5(url == null ? "" : url));
	}

	/** 缓存目录 */
	public File getCachePath() {
		return cacheDir;
	}

	/** 清除缓存文件 */
	public void clearFiles() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf drops the sign extension of negative bytes; e.g. the byte 0xAB
				// gives "ab". Each name is therefore 32 lower-case hex digits.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the decimal hash code, which can be negative and can collide.
			return String.valueOf(s.hashCode());
		}
	}
}
