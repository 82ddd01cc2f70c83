/*
 * Holds the server addresses the app calls, one field per endpoint, plus one activity request
 * code. The endpoints cover video, social posts and comments, reports, user profile and addresses,
 * goods and orders, balances and withdrawals, and tasks. Most endpoints are baseUrl followed by a
 * path, while a few spell out a different host in full. All fields are public and static but not
 * final, so any class can reassign them.
 */
package com.ky.youke.utils;

public class StringUtil {
    /**
     * Derived fields copy baseUrl once, when the class is initialised. Reassigning baseUrl later
     * leaves every concatenated URL below still pointing at the old host.
     */
    public static String baseUrl = "https://task.example";    //请求后台的基地址
    /**
     * The image base ends with a slash, so relative image paths are appended without a separator.
     * baseUrl has no trailing slash, and every path added to it below starts with one.
     */
    public static String imgbaseUrl = "https://cdn.example/";  //图片服务器的基地址
    /**
     * These endpoints, and several others below, name their host outright and so are unaffected by
     * baseUrl.
     */
    public static String hompageVideoIndicator = "https://pm.example/api/moves/videotype.html";
    public static String hompageVideoList = "https://pm.example/api/moves/videolist.html";
    /**
     * Letter case and the .html suffix vary from path to path (both /api/Dynamic/ and
     * /api/dynamic/ appear). Each string is sent exactly as written, not built from a pattern.
     */
    public static String hompageVideoDetail = baseUrl + "/api/moves/videopage.html";
    public static String delVideoComment = baseUrl + "/api/moves/delcomment.html";
    public static String doReportVideoComment = baseUrl + "/api/Dynamic/dorepost.html";
    public static String dopariseVideo = "https://pm.example/api/moves/doparise.html";
    public static String doZan_cancleZan = baseUrl + "/api/dynamic/create_p.html";
    public static String getVideoZanList = baseUrl + "/api/moves/parise.html";
    public static String getVideoCommentList = "https://pm.example/api/moves/comment";
    public static String submitVideoComment = "https://pm.example/api/moves/docomment";
    public static String playVideoReword = baseUrl + "/api/moves/goldcoins.html";

    public static String localUrl = "http://local.example";
    /**
     * For example, this resolves to baseUrl followed by /api/User/getUserInfo.html.
     */
    public static String getUserMsg = baseUrl + "/api/User/getUserInfo.html";
    public static String getUserYuerCoin = baseUrl + "/api/User/getusermoney";
    public static String getBanner = baseUrl + "/api/index/advers.html";
    public static String saveUserMsg = baseUrl + "/api/user/personal.html";
    public static String getAddressList = baseUrl + "/api/user/getaddress.html";
    public static String delAddress = baseUrl + "/api/user/deladdress.html";
    public static String getDynamicList = baseUrl + "/api/Dynamic/alldynamic";
    public static String getFollowDynamicList = baseUrl + "/api/Dynamic/follow_index";
    /**
     * Uses the other host, even though the neighbouring dynamic endpoints are built from baseUrl.
     */
    public static String doFollow = "https://pm.example/api/Dynamic/follow.html";
    public static String getDynamicDetail = baseUrl + "/api/dynamic/index.html";
    public static String getDynamicZan = baseUrl + "/api/dynamic/Praise.html";
    public static String getDynamicComment = baseUrl + "/api/dynamic/comment.html";
    public static String sendDynamicComment = baseUrl + "/api/dynamic/create_c.html";
    public static String delDynamicComment = baseUrl + "/api/dynamic/del.html";
    public static String getReportType = baseUrl + "/api/Moves/reporttype.html";
    public static String doReportComment = baseUrl + "/api/moves/dorepost.html";
    public static String doReportDynamic = baseUrl + "/api/Dynamic/Report_dorepost.html";
    public static String getUserCenterDynamic = baseUrl + "/api/dynamic/index";
    public static String uploadPic = baseUrl + "/api/Upload/alone.html";
    public static String uploadPic_ = baseUrl + "/api/upload/imgs.html";
    public static String publicDynamic = baseUrl + "/api/dynamic/create";
    public static String addNewAddress = baseUrl + "/api/user/setaddress.html";
    public static String editAddress = baseUrl + "/api/user/saveaddress.html";
    public static String getRuleNotice = baseUrl + "/api/index/noticepage.html";
    public static String getGoodsList = baseUrl + "/api/index/getgoods";
    public static String goodsDetail = baseUrl + "/api/index/getdetail";
    public static String confirmOrder = baseUrl + "/api/order/confirmorder";
    public static String doOrder = baseUrl + "/api/order/setorder";
    public static String getOrderDetail = baseUrl + "/api/order/getorder";
    public static String getOrderList = baseUrl + "/api/order/getorderlist";
    /**
     * Field names and paths do not line up: cancleOrder calls orderdel and delOrder calls
     * ordershow. Choose the field by the path the server should receive.
     */
    public static String cancleOrder = baseUrl + "/api/order/orderdel";
    public static String delOrder = baseUrl + "/api/order/ordershow";
    public static String doReceipt = baseUrl + "/api/order/ordersure";
    public static String getYuerDetail = baseUrl + "/api/User/getexpensesrecord";
    public static String getCoinDetail = baseUrl + "/api/User/getgoldcoinrecord";
    public static String doWidthDraw = baseUrl + "/api/service/applycash.html";
    public static String getBankList = baseUrl + "/api/service/banklist.html";
    public static String doRecharge = baseUrl + "/api/order/recharge";
    public static String getReviewList = baseUrl + "/api/user/reviewlist";
    public static String doReviewChild = baseUrl + "/api/user/review";
    public static String getTaskAreaData = baseUrl + "/api/Mission/mission_type ";
    public static String getTaskList = baseUrl + "/api/Mission/index.html";
    public static String getTaskType = baseUrl + "/api/Mission/typelist";
    public static String getTaskDetail = baseUrl + "/api/mission/missiondetail";
    public static String acceptTask = baseUrl + "/api/mission/accept_mission";
    public static String getMyTask = baseUrl + "/api/Mission/user_mission";
    public static String getMyTaskDetail = baseUrl + "/api/mission/u_missiondetail";
    public static String submitMyTask = baseUrl + "/api/mission/submit_mission";
    public static String inviteList = baseUrl + "/api/user/invitation";
    public static String getMoney_SVIP = baseUrl + "/api/user/useramount";
    public static String payMoney = baseUrl + "/api/pay/recharge";
    public static String upLevel = baseUrl + "/api/user/uplevel";
    public static String getlevellist = baseUrl + "/api/user/getlevellist";


    /**
     * Request code for the app-install result. 11111 is below 65536, the limit FragmentActivity
     * places on request codes, and it must differ from other codes used by the same activity.
     */
    public static int requestCode_Install = 11111;//请求安卓应用的安装

}
