package cn.galdedex.bean;

/**
 * An element of the getCouponList array. No caller reads any field (only the list's emptiness is
 * used), so the class has no members; Gson ignores every JSON key.
 */
public class CouponItem {
}
