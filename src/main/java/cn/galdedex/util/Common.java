/*
 * Collects unrelated static helpers used across the app: network state, dp and screen metrics,
 * version data from the package manager, password encryption, number and text formatting,
 * card-number masking, and a check whether an Intent can be handled. None of them keeps state.
 */
package cn.galdedex.util;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

/**
 * 公共工具方法
 *
 */
public class Common {

	/**
	 * DES key of the password encryption (8 bytes). The server keeps and compares the
	 * Base64 strings only, so it must not change once accounts exist.
	 */
	private static final byte[] DES_KEY = "gDx#15wz".getBytes(StandardCharsets.US_ASCII);

	/** 网络状态 */
	public enum StateNet {
		WIFI, MOBILE, BadNet
	}

	/**
	 * 当前网络状态: BadNet when there is no active, connected network.
	 */
	public static StateNet netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return StateNet.BadNet;
		}
		// Any connected type other than Wi-Fi is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? StateNet.WIFI
				: StateNet.MOBILE;
	}

	/** dp 转 px, rounded to the nearest pixel */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative values; e.g. 5 dp at density 1.5 gives
		// 7.5 + 0.5, which is 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度 (px) */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 (px) */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 版本号 (versionCode), 0 when unknown */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 版本名称 (versionName), "" when unknown */
	public static String getVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 ask for the basic package data only. A missing package gives null, which
			// both callers turn into their defaults.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 密码加密: DES/ECB/PKCS5Padding over the UTF-8 bytes with {@link #DES_KEY}, returned as
	 * Base64 (NO_WRAP). Null stays null.
	 */
	public static String encryptToDES(String text) {
		if (text == null) {
			return null;
		}
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(DES_KEY));
			// ECB with no IV makes the result depend only on the text, so equal passwords always
			// give equal strings. PKCS5 pads to whole 8-byte blocks; e.g. a 6-byte password gives
			// 8 bytes, which is 12 Base64 characters.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the string on one line, with no trailing newline.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// DES is part of every Java runtime; reaching here is a platform fault
			throw new IllegalStateException("DES encryption failed", e);
		}
	}

	/**
	 * 去掉小数末尾的0和小数点: "12.00" → "12", "1.50" → "1.5". Null gives "".
	 */
	public static String subZeroAndDot(String s) {
		if (s == null) {
			return "";
		}
		s = s.trim();
		// Only strings that contain a dot lose trailing zeros, so "100" stays whole. The first
		// pass stops at the dot, e.g. "10.0" becomes "10." and then "10".
		if (s.indexOf('.') >= 0) {
			s = s.replaceAll("0+$", "");
			s = s.replaceAll("\\.$", "");
		}
		return s;
	}

	/**
	 * 全角转半角: the ideographic space becomes a space, full-width ASCII forms
	 * (U+FF01..U+FF5E) their ASCII counterparts. Null gives "".
	 */
	public static String toDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space lies outside the full-width block and needs a case of its own.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// The full-width block sits 0xFEE0 above ASCII; e.g. U+FF21 'Ａ' becomes U+0041
				// 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * 卡号中间部分用星号遮盖: a number longer than 10 characters keeps its first 5 and last 5, and
	 * each character between them becomes one asterisk, e.g. "123456789012" gives "12345**89012".
	 * Null gives "", and 10 or fewer characters are shown unchanged.
	 */
	public static String maskCardNo(String mStr) {
		if (mStr == null) {
			return "";
		} else if (mStr.length() > 10) {
			// An 11-character number hides one character: "12345678901" gives "12345*78901".
			String mReplace = mStr.substring(5, mStr.length() - 5);
			String mXing = "";
			for (int i = 0; i < mReplace.length(); i++) {
				mXing += "*";
			}
			mStr = mStr.substring(0, 5) + mXing + mStr.substring(mStr.length() - 5);
		}
		return mStr;
	}

	/** 判断是否有应用能处理该 Intent */
	public static boolean judge(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && !list.isEmpty();
	}
}
