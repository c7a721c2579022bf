/*
 * Decodes image files in two passes. The first reads only the dimensions; the second decodes with
 * a power-of-two sample size chosen so the result still covers the requested size, which keeps
 * memory use down for ImageLoader.
 */
package cn.galdedex.util;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 *
 */
public class BitmapUtil {

	/**
	 * 按需缩小解码图片文件: the sample size is the largest power of two that keeps the picture
	 * at least reqW x reqH; a side of 0 or less sets no minimum, both so decode full size.
	 * Null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeFile(File f, int reqW, int reqH) {
		if (f == null || !f.isFile() || f.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// With inJustDecodeBounds the decoder fills outWidth and outHeight without allocating
			// pixels.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// e.g. a 4000x3000 file requested at 1000x750: halving to 2000x1500 and then to
			// 1000x750 still fits, but 500x375 does not, so sample ends at 4. One positive side is
			// enough to end the loop once halving drops below it.
			while ((reqW > 0 || reqH > 0)
					&& fits(bounds.outWidth / (sample * 2), reqW)
					&& fits(bounds.outHeight / (sample * 2), reqH)) {
				sample *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(f.getPath(), opts);
		} catch (OutOfMemoryError e) {
			LogInfo.e("decodeFile " + f + ": " + e);
			return null;
		} catch (RuntimeException e) {
			LogInfo.e("decodeFile " + f + ": " + e);
			return null;
		}
	}

	/** whether a side of this size still covers the requested size */
	private static boolean fits(int side, int req) {
		return req <= 0 || side >= req;
	}
}
