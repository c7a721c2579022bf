/*
 * Does decimal arithmetic on money-like values: doubles and strings become BigDecimal, the
 * operation runs there, and the result goes back to double, so decimal fractions avoid binary
 * rounding. For example, sub(0.3, 0.1) gives 0.2 where plain doubles give 0.19999999999999998.
 */
package cn.galdedex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算 (BigDecimal). Strings are parsed after trimming; a null or
 * non-numeric string throws NumberFormatException.
 *
 */
public class Arith {

	/** 默认除法精度 */
	private static final int DEF_DIV_SCALE = 10;

	private Arith() {
	}

	/** 加法 */
	public static double add(String v1, String v2) {
		return num(v1).add(num(v2)).doubleValue();
	}

	/** 减法 */
	public static double sub(double v1, double v2) {
		return num(v1).subtract(num(v2)).doubleValue();
	}

	/** 减法 */
	public static double sub(String v1, double v2) {
		return num(v1).subtract(num(v2)).doubleValue();
	}

	/** 乘法 */
	public static double mul(String v1, int v2) {
		return num(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 乘法 */
	public static double mul(String v1, String v2) {
		return num(v1).multiply(num(v2)).doubleValue();
	}

	/** 除法, 精确到小数点后10位 */
	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/** 除法, 精确到小数点后10位 */
	public static double div(String v1, double v2) {
		return divide(num(v1), num(v2), DEF_DIV_SCALE);
	}

	/** 除法, 精确到小数点后10位 */
	public static double div(String v1, String v2) {
		return divide(num(v1), num(v2), DEF_DIV_SCALE);
	}

	/**
	 * 除法, 保留 scale 位小数 (四舍五入). A zero divisor throws ArithmeticException.
	 */
	public static double div(double v1, double v2, int scale) {
		return divide(num(v1), num(v2), scale);
	}

	private static double divide(BigDecimal b1, BigDecimal b2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Rounds HALF_UP at the given scale; e.g. div(1, 3) gives 0.3333333333 and div(2, 3, 2)
		// gives 0.67.
		return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
	}

	private static BigDecimal num(double v) {
		// valueOf goes through the double's shortest decimal string, so 0.1 becomes exactly 0.1
		// rather than its full binary expansion.
		return BigDecimal.valueOf(v);
	}

	private static BigDecimal num(String v) {
		if (v == null) {
			throw new NumberFormatException("null");
		}
		// Trimming lets " 12.5 " parse; a blank string still throws.
		return new BigDecimal(v.trim());
	}
}
