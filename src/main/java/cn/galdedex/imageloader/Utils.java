/*
 * Copies every byte from one stream to another for ImageLoader's downloads, and leaves both
 * streams open for the caller to close.
 */
package cn.galdedex.imageloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 *
 */
public class Utils {

	/** 复制流 until the input ends; neither stream is closed */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int bufferSize = 8 * 1024;
		byte[] bytes = new byte[bufferSize];
		int count;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			// Only count bytes are written, since the last read may fill just part of the buffer.
			os.write(bytes, 0, count);
		}
		os.flush();
	}
}
