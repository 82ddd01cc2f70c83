/*
 * Collects request path strings, grouped by their first path segment: index, video, dynamics,
 * user, payment and orders, and tasks. Nothing here builds a request.
 */
package com.ky.youke.app;

/**
 * Request paths. Callers put the host in front: "https://<host>" + Constant.X. Where StringUtil
 * names the same endpoint, the path is the same.
 */
public class Constant {
    public static final String POST_GET_VERSION_CODE = "/api/index/version";
    public static final String POST_AD_DETAIL = "/api/index/adverdetail";
    public static final String POST_ATICIAL_DETAIL = "/api/index/articledetail";
    public static final String POST_KEFU = "/api/index/kefu";
    public static final String POST_SEARCH = "/api/index/search";
    public static final String POST_GOODS_TYPE = "/api/index/goodstype";
    public static final String GET_GOOD_DETAIL = "/api/index/getdetail";

    /**
     * These two paths end in ".html" while their neighbours do not. The suffix is part of the
     * string and is sent as written.
     */
    public static final String POST_MOVIES_PARISE = "/api/moves/doparise.html";
    public static final String POST_MOVIES_COIN = "/api/moves/goldcoins.html";
    public static final String POST_FABULOUS = "/api/moves/fabulous";
    public static final String POST_SHARE_VIDEO = "/api/moves/sharevideo";
    public static final String POST_DELETE_VIDEO = "/api/moves/delvideo";
    /**
     * Spelled "Moves" with a capital M, unlike the lines above; the path is used exactly as
     * spelled.
     */
    public static final String GET_REPORT_TYPE = "/api/Moves/reporttype.html";
    public static final String POST_UPLOAD_VIDEO = "/api/upload/video";

    /**
     * Some dynamics paths use "Dynamic" and others "dynamic"; each constant is sent with its own
     * spelling.
     */
    public static final String POST_ALL_DYNAMIC = "/api/Dynamic/alldynamic";
    public static final String POST_USER__DYNAMIC_DETAIL = "/api/dynamic/index";
    public static final String POST_USER_PRISE = "/api/dynamic/create_p.html";
    public static final String GET_PRAISE_LIST = "/api/dynamic/Praise.html";
    public static final String POST_DELETE_DYNAMIC_COMMENT = "/api/dynamic/del.html";
    public static final String POST_DYNAMIC_DOREPOST = "/api/Dynamic/Report_dorepost.html";
    public static final String POST_USER_FOLLOW_DYNAMIC = "/api/Dynamic/follow_index";
    /**
     * Both follow constants hold the same path, so either one sends the same request.
     */
    public static final String POST_USER_FOLLOW = "/api/Dynamic/follow.html";
    public static final String POST_USER_FOLLOW_NEW = "/api/Dynamic/follow.html";

    public static final String POST_LIST_GRADE = "/api/user/getlevellist";
    public static final String POST_USER_UPDATE_LEVEL = "/api/user/uplevel";
    public static final String POST_EXPERIENCE_LIST = "/api/user/experiencelist";
    public static final String GET_LEVEL_LIST = "/api/user/levellist";
    public static final String GET_MANAGER_POWER = "/api/user/reviewlist";
    public static final String POST_REVIEW_CHILD = "/api/user/review";
    public static final String POST_EXCHANGE = "/api/user/exchange";
    public static final String POST_DRAW_DATA = "/api/service/drawlist";

    public static final String POST_PRE_RECHARGE = "/api/pay/recharge";
    public static final String POST_EX_PAY = "/api/pay/expay";
    public static final String POST_YUE_PAY = "/api/pay/yuepay";
    public static final String POST_PAYMENT_TYPE = "/api/order/paymenttype";
    public static final String POST_FREIGHT = "/api/order/freight";
    /**
     * The string points at ordershow; the request goes to that path whatever the constant's name
     * says.
     */
    public static final String POST_DELETE_ORDER = "/api/order/ordershow";
    public static final String POST_RECEIPT_ORDER = "/api/order/ordersure";

    public static final String POST_ALL_TASK = "/api/Mission/index.html";
}
