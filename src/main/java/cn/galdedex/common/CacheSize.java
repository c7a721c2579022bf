/*
 * Measures how many bytes a directory or a single file takes on disk and formats a byte count for
 * display. getFileSize recurses into subdirectories, and its total is meant to be passed to
 * FormetFileSize.
 */
package cn.galdedex.common;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 缓存大小计算
 *
 */
public class CacheSize {

	/** 目录大小 (字节), summed over all files below it */
	public long getFileSize(File dir) throws Exception {
		long size = 0;
		File[] list = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, so a file passed in
		// directly still reports its own length.
		if (list == null) {
			return dir.isFile() ? dir.length() : 0;
		}
		for (File f : list) {
			size += f.isDirectory() ? getFileSize(f) : f.length();
		}
		return size;
	}

	/** 单个文件大小 (字节), 0 when it does not exist */
	public long getFileSizes(File f) throws Exception {
		return f.isFile() ? f.length() : 0;
	}

	/** 格式化大小: "0K", "12.5K", "1.23M", "2G" */
	public String FormetFileSize(long fileS) {
		// Locale.US fixes the decimal point as "." whatever the device locale; e.g. 1536 bytes
		// gives "1.5K" and 5 MiB gives "5M".
		DecimalFormat df = new DecimalFormat("0.##",
				DecimalFormatSymbols.getInstance(Locale.US));
		if (fileS < 1024L * 1024) {
			return df.format(fileS / 1024.0) + "K";
		} else if (fileS < 1024L * 1024 * 1024) {
			return df.format(fileS / (1024.0 * 1024)) + "M";
		}
		return df.format(fileS / (1024.0 * 1024 * 1024)) + "G";
	}
}
