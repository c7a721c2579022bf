/*
 * Renders text as a QR code bitmap. zxing encodes the content into a module matrix at the
 * requested size, and each matrix cell is copied as black or white into an ARGB pixel array that
 * fills the bitmap.
 */
package cn.galdedex.imageloader;

import java.util.EnumMap;
import java.util.Map;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成 (zxing)
 *
 */
public class EncodingHandler {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * 生成二维码: a black-on-white sizePx x sizePx bitmap of the UTF-8 content. Null or empty
	 * content throws WriterException.
	 */
	public static Bitmap createQRCode(String content, int sizePx) throws WriterException {
		if (content == null || content.length() == 0) {
			throw new WriterException("empty content");
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Without this hint zxing encodes in ISO-8859-1, which cannot hold Chinese text.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
				sizePx, sizePx, hints);
		// The matrix can be larger than sizePx when the code needs more modules than that, so the
		// bitmap takes its size from the matrix.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row-major layout: pixel (x, y) sits at y*width + x, which matches setPixels with a
			// stride of width.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
