package cn.galdedex.common;

/**
 * APP消息常量
 */
public class AppConstants {
    /**
     * 普通订单
     */
    public static final String NORM_ORDER = "1";

    /**
     * 购买券的订单
     */
    public static final String SALE_ORDER = "2";

    /**
     * 退款完成
     */
    public static final String ORDER_BACKDONE = "4";

    /**
     * 取消订单，未支付状态
     */
    public static final String ORDER_CANCEL = "1";

    /**
     * 已支付，待消费的状态
     */
    public static final String ORDER_NOUSED = "2";

    /**
     * 已消费
     */
    public static final String ORDER_DONE = "9";
    /**
     * 完成
     */
    public static final String ORDER_OK = "99";

    /**
     * 待支付
     */
    public static final String ORDER_WAITPAY = "0";

    /**
     * 未使用的券
     */
    public static final String TICKET_NOUSED = "2";

    /** 一页显示的条数 */
    public static final int items = 20;
}
