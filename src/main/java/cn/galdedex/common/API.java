/*
 * Builds every server address used by the app as compile-time string constants formed by joining a
 * single host root with path fragments. Help pages sit under HELP_URL, and almost all web-service
 * calls sit under BASE_URL followed by "client/", with signed-in calls under "client/member/".
 * Version lookup and payment calls drop the "client/" segment, and one merchant download page is
 * an absolute address that does not follow the host. Because every value is a static final String
 * built from literals, the Java compiler copies it into each class that uses it, so callers must
 * be rebuilt after any change here.
 */
package cn.galdedex.common;

/**
 * API接口管理类
 *
 */
public class API {


    /**
     * Every address below except MERCHANTDOWNLOAD is derived from this root, so switching servers
     * only means changing this value, and it must keep its trailing slash because the fragments
     * are appended without one.
     */
    private static final String HOST_IP = "https://interface.test.mall.example/";

    /**
     * The root for the REST services; each endpoint adds its own "client/..." or "pay/..." path
     * after it.
     */
    private static final String BASE_URL = HOST_IP + "rest/";

    /**
     * Resolves to the same prefix as BASE_URL + "client/", which the endpoints below spell out in
     * full instead of using this constant.
     */
    private static final String BASEURL = HOST_IP + "rest/client/";

    /**
     * Static HTML help pages are served from this separate folder rather than through the REST
     * service.
     */
    private static final String HELP_URL = HOST_IP + "help/";

    /**
     * 关于我们
     */
    public static final String ABOUTUS = HELP_URL + "aboutUs.html";
    /**
     * 注册协议
     */
    public static final String AGREEMENT = HELP_URL + "regAgreement.html";
    /**
     * 会员卡说明
     */
    public static final String GET_WUZHO = HELP_URL + "wuzhouCardDes.html";
    /**
     * 积分说明
     */
    public static final String SCOREEXPLAIN = HELP_URL + "memberScore.html";

    /**
     * 积分抵现
     */
    public static final String SCOREOFFSET = HELP_URL + "scoreOffset.html";

    /**
     * 红包说明
     */
    public static final String REDPAPEREXPLAIN = HELP_URL + "redEnvelopeDes.html";

    /**
     * 支付帮助
     */
    public static final String PAYHELP = HELP_URL + "payHelp.html";

    /**
     * Login and registration calls use "client/userLoginWebservice/" without the "member/"
     * segment, as do the password-recovery calls further down.
     */
    public static final String GET_CAPTCHA = BASE_URL + "client/userLoginWebservice/getRegVariCode";
    public static final String USER_REGISTER = BASE_URL + "client/userLoginWebservice/registrationUserByMobile";
    public static final String USER_LOGIN = BASE_URL + "client/userLoginWebservice/login";
    /**
     * Home page, activity, category and merchant-circle listings are public calls under "client/",
     * while the recommendation, order and ticket lists next to them go through "client/member/".
     */
    public static final String GET_HOME_DATA = BASE_URL + "client/mobileIndexWebService/getIndexData";
    public static final String GET_HUODONG_GOODSLIST = BASE_URL + "client/mobileGoodsWebService/getActivityGoods";
    public static final String GET_HUODONG_AD = BASE_URL + "client/mobileIndexWebService/getIndexPicture";
    public static final String GET_HOT_CATEGORY = BASE_URL + "client/searchWebService/getSearchCondition";
    public static final String GET_RECOMMEND_LIST = BASE_URL + "client/member/mobileGoodsWebService/getRcommendGoods";
    public static final String GET_CIRCLE_DATA = BASE_URL + "client/mobileIndexWebService/getIndex";
    public static final String GET_CIRCLE_MLIST = BASE_URL + "client/mobileMerchantWebService/getBCMerchantList";
    public static final String GET_GOODS_LIST = BASE_URL + "client/mobileGoodsWebService/indexDataForGoods";
    public static final String GET_HANBAO_INFO = BASE_URL + "client/mobileGoodsWebService/getActivityGoodsInfo";
    /**
     * Calls whose path contains "client/member/" cover per-user data such as orders, tickets,
     * favourites, coupons and score records.
     */
    public static final String GET_ORDER_LIST = BASE_URL + "client/member/mobileOrderWebService/getOrderListByState";
    public static final String GET_TICKET_LIST = BASE_URL + "client/member/ticketWebService/getWZTicGoodsList";
    public static final String GET_TICKET_DETAIL = BASE_URL + "client/member/ticketWebService/getTicketInfoList";
    public static final String GET_VIP_MERCHANT_LIST = BASE_URL + "client/mobileMerchantWebService/getWZCardMerchantList";
    public static final String GET_FAVORITE_LIST = BASE_URL + "client/member/storeWebService/getStoreGoodsList";
    public static final String GET_REDPAPER_LIST = BASE_URL + "client/member/couponWebService/getRedEnvelopes";
    public static final String GET_DISCOUNTTICKET_LIST = BASE_URL + "client/member/couponWebService/getCouponList";
    public static final String GET_SCORELOG_LIST = BASE_URL + "client/member/couponWebService/getScoreRecord";
    public static final String USER_INFO = BASE_URL + "client/member/userWebservice/getUserInfo";
    /**
     * These two calls go through "client/projectWebService/", a service path used by no other
     * constant here.
     */
    public static final String MERCHANTLIST = BASE_URL + "client/projectWebService/getMerchantList";
    public static final String GETSTREETLIST = BASE_URL + "client/projectWebService/getStreetList";
    public static final String VERSIONINFO = BASE_URL + "client/dataWebService/getFunctionVersionInfo";//获取app功能版本信息
    public static final String ALLCITY = BASE_URL + "client/dataWebService/getAllCity";//获取所有城市

    /**
     * Merchant store pictures, store info and merchant comments share
     * "client/mobileMerchantWebService/".
     */
    public static final String MERCHANTPICTURES = BASE_URL + "client/mobileMerchantWebService/getMerchantPictures";
    public static final String MERCHANTFINDINFOBYID = BASE_URL + "client/mobileMerchantWebService/findInfoByMerchantId";//获取门店信息
    /**
     * An absolute address that ignores HOST_IP and uses plain http, so changing the host root
     * leaves this link unchanged.
     */
    public static final String MERCHANTDOWNLOAD = "http://www.mall.example/merchantd.html";
    public static final String COMMONDATA = BASE_URL + "client/dataWebService/getCommonData";//获取基础数据列表

    //APP 版本升级
    public static final String VERSION = BASE_URL + "softVersionWebService/getSoftVersion";//版本升级
    /**
     * Menu details and product comments use the public goods service, while saving a comment goes
     * through the member comment service.
     */
    public static final String MENUDETAILS = BASE_URL + "client/mobileGoodsWebService/getMenuDetails";//点餐
    public static final String SAVECOMMENTONLYTEXT = BASE_URL + "client/member/commentInfoWebService/saveCommentOnlyText";//提交评论
    //商品详情
    public static final String GOOSDETAIL = BASE_URL + "client/mobileGoodsWebService/findGoosDetailInfo";
    public static final String ALLCOMMENTBYGOOSID = BASE_URL + "client/mobileGoodsWebService/findAllCommentByGoosId";
    public static final String GETCOMMENTBYMERCHANTID = BASE_URL + "client/mobileMerchantWebService/getCommentByMerchantId";

    /**
     * The two search calls differ only in the method name at the end of the path and share the
     * search service with GET_HOT_CATEGORY.
     */
    public static final String SEARCH_GOODS_LIST = BASE_URL + "client/searchWebService/searchByCondition";
    public static final String SEARCH_MERCHANT_LIST = BASE_URL + "client/searchWebService/searchMerchantByCondition";

    /**
     * Password recovery and reset are public login-service calls, while password change and the
     * profile edits after it need the member user service.
     */
    public static final String USER_MISSPASS = BASE_URL + "client/userLoginWebservice/postValidateMsgCode";
    public static final String USER_RESETPASS = BASE_URL + "client/userLoginWebservice/restPassword";
    public static final String USER_MODIFYPASS = BASE_URL + "client/member/userWebservice/resetPwd";
    public static final String USER_MODIFYNAME = BASE_URL + "client/member/userWebservice/changeUserName";
    public static final String USER_MODIFYSEX = BASE_URL + "client/member/userWebservice/modifySex";
    /**
     * Changing the mobile number is a two-step flow: the old-number code check comes before the
     * modifyMobile call.
     */
    public static final String USER_MODIFYMOBILE_CHECKOLDM = BASE_URL + "client/member/userWebservice/veriOldVariCode";
    public static final String USER_MODIFYMOBILE = BASE_URL + "client/member/userWebservice/modifyMobile";
    public static final String USER_MODIFYEMAIL = BASE_URL + "client/member/userWebservice/modifyMail";
    public static final String USER_OPINION = BASE_URL + "client/member/userWebservice/feedBack";
    public static final String USER_UPLOADHEAD = BASE_URL + "client/member/userWebservice/uploadHeadImage";

    /**
     * Card password change, binding, unbinding, card info and card business details all use
     * "client/member/wzCardWebService/".
     */
    public static final String UPDATEWZCARDPWD = BASE_URL + "client/member/wzCardWebService/modifyWzCardPwd";
    public static final String WZCARDBANGING = BASE_URL + "client/member/wzCardWebService/bindingWzCard";
    public static final String UNBINDINGWZCARD = BASE_URL + "client/member/wzCardWebService/unBindingWzCard";
    public static final String WZCARDINFO = BASE_URL + "client/member/wzCardWebService/findWzCardInfo";
    /**
     * Refund listing and refund detail reuse the member order service, along with order deletion.
     */
    public static final String GET_BACKORDER_LIST = BASE_URL + "client/member/mobileOrderWebService/getBackDrawListByState";
    public static final String BACKORDERDETAIL = BASE_URL + "client/member/mobileOrderWebService/getInfoByBackdrawId";
    public static final String DELETEORDER = BASE_URL + "client/member/mobileOrderWebService/deleteOrder";
    public static final String WZBUSINESSDETAIL = BASE_URL + "client/member/wzCardWebService/wzBusinessDetail";


    /**
     * Placing an order, fetching order info, favouriting goods and requesting a refund all need a
     * signed-in member path.
     */
    public static final String SUBMITCOMMENT = BASE_URL + "client/member/commentInfoWebService/saveComment";
    public static final String SUBMITORDER = BASE_URL + "client/member/mobileOrderWebService/submitOrder";
    public static final String COMMONORDERINFO = BASE_URL + "client/member/mobileOrderWebService/getCommonOrderInfo";
    public static final String ORDERDETAIL = BASE_URL + "client/member/mobileOrderWebService/getInfoByOrderId";
    public static final String STOREGOODS = BASE_URL + "client/member/storeWebService/addStoreGoods";
    public static final String DELETESTOREGOODS = BASE_URL + "client/member/storeWebService/deleteStoreGoods";
    public static final String APPLYBACKDRAW = BASE_URL + "client/member/mobileOrderWebService/applyBackdraw";
    public static final String APPLYBACK_INFO = BASE_URL + "client/member/mobileOrderWebService/getBackdrawInfo";
    /**
     * Payment endpoints sit directly under "rest/pay/" with no "client/" segment, and each payment
     * channel has its own method name.
     */
    public static final String PAYUNIONPAYDD = BASE_URL + "pay/unionPay";

    public static final String PAYICBCPAY = BASE_URL + "pay/icbcPay";

    /**
     * @Description (保存预支付)
     */
    public static final String PAYPAY = BASE_URL + "pay/pay";

    /**
     * The payment countdown, unlike the other payment-related constants, is read from the member
     * order service.
     */
    public static final String PAYCOUNTDOWN = BASE_URL + "client/member/mobileOrderWebService/getOrderPayCountdown";

    /**
     * Together with PAYUNIONPAYDD, PAYICBCPAY, PAYPAY and PAYALIPAY, this uses the same "pay/"
     * prefix that differs only in the method name.
     */
    public static final String PAYBCMPAY = BASE_URL + "pay/bcmPay";
    /**
     * @Description (支付宝支付)
     */
    public static final String PAYALIPAY = BASE_URL + "pay/aliPay";

    /* 好声音 */
    public static final String GOOD_VOICE = HOST_IP + "voice/voiceApply.jsp?userId=";

}
