/*
 * Writes error-level messages to the Android log under one tag; all output stops when DEBUG is
 * false.
 */
package cn.galdedex.util;

import android.util.Log;

/**
 * 日志输出
 *
 */
public class LogInfo {

	/** 日志标签 */
	private static final String TAG = "galdedex";

	/** 是否输出日志 */
	private static final boolean DEBUG = true;

	/** 输出错误级日志 */
	public static void e(String msg) {
		if (DEBUG) {
			// String.valueOf logs a null message as "null".
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
