/*
 * Holds the endpoint constants for the HTTP layer: base URLs, relative request paths, and a few
 * login-type and payment codes. All are static final, and the private constructor leaves INSTANCE
 * as the only object. The base URLs are fixed once at class initialization, so later changes to
 * the system property or the image configuration are not seen.
 */
package com.calviza.yifenqian.http.common;

/*
   通用API接口
*/
public final class CommonApi {

    public static final CommonApi INSTANCE = new CommonApi();
/**
 * Read from the api.baseUrl system property when the class loads, with the fixed default
 * otherwise; it ends in a slash, which Retrofit requires of a base URL that has a path.
 */
public static final String BASE_URL = System.getProperty("api.baseUrl", "https://203.0.113.10/zhuawawa/");
    /**
     * Evaluated once during class initialization, so it keeps whatever imageBaseUrl returned at
     * that moment.
     */
    public static final String QI_NIU_BASE_URL = app.util.AppConfig.imageBaseUrl();
    /**
     * Paths have no leading slash, so Retrofit resolves them under the base path: ums/login
     * becomes .../zhuawawa/ums/login, whereas /ums/login would drop the zhuawawa segment.
     */
    public static final String updateHead = "front/member";

    public static final String personalInfo = "front/member/personalCenter";

    //积分签到
    public static final String getSignDetail = "front/memberSign/querySignDetail";

    public static final String userSign = "front/memberSign/userSign";

    public static final String prizeCount = "front/memberSign/diamondsNumber";

    public static final String transmitAward = "front/memberSign/transmitAward";

    public static final String userAward = "front/memberSign/newUserAward";
    public static final String insertWechatMember = "front/memberSign/insertWechatMember";

    public static final String queryWechatMember = "front/memberSign/queryWechatMember";//查询微信绑定

    public static final String queryInviteMember = "front/memberSign/queryInviteMember";



    public static final String login = "ums/login";
    /**
     * Numeric login type codes, distinct from the string codes used for third-party login below.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final String logout = "ums/logout";
    public static final String register = "ums/register";
    public static final String USERINFO = "userInfo";
    public static final String thirdLogin ="third/login";
    /**
     * String provider codes that go with thirdLogin.
     */
    public static final String TYPE_WECHAT = "WX";
    public static final String TYPE_QQ = "QQ";
    public static final String rules = "front/message/getPolicy";
    public static final String machineDetail = "front/machine/{id}";
    public static final String myDoll = "front/memberDoll/myDoll";
    public static final String myOrders = "front/sendRecord/myOrder";
    public static final String convertDiamon = "front/memberAccount/exchangeDiamonds";
    public static final String exchangeDoll = "front/memberAccount/exchangeDoll";
    public static final String successRecord = "front/memberDoll/successRecord";
    public static final String catchRecord = "front/captureRecord/dollRecord";
    public static final String diamondDtl = "front/memberAccount/accountDetails";
    public static final String addressList = "front/memberAddress/userAddress";
    public static final String defualtAdress = "front/memberAddress/setDefaultAddress";
    public static final String cancelAdress = "front/memberAddress/cancelDefault";
    public static final String deleteAddres = "front/memberAddress/deleteAddress";
    public static final String getAddressById = "front/memberAddress/getAddress";
    public static final String getDollList = "front/machine/machineListBySetInMysqlFull";
    public static final String getDollListyykj = "front/machine/machineListBySetInMysqlFullhkoppo";
    public static final String getDollSearchList = "front/machine/machineSearchListFull";
    public static final String getDollSearchListpianyifeilingshi = "front/machine/machineSearchListFullpianyifeilingshi";
    public static final String getBanners = "cms/advertisements/bannerList2";
    public static final String saveAddress = "front/memberAddress/addAddress";
    public static final String updateAddress = "front/memberAddress/modifyAddress";
    /**
     * Paths under core/common/dd/datadicts end with the key of the entry they fetch, so these
     * constants differ only in that last segment.
     */
    public static final String getKefuErweima = "core/common/dd/datadicts/pic_kefu_erweima";
    public static final String getDefAddress = "front/memberAddress/getDefaultAddress";
    public static final String sendDoll = "front/sendRecord/dollSendRemark";
    public static final String customerServer = "front/message/customerServer";
    public static final String getDiamonds = "front/memberAccount/payDetails";
    public static final String getTopTag = "core/common/dd/datadicts/top_tag_yifenqian";
    public static final String getPicExchangeRole = "core/common/dd/datadicts/pic_exchange_role";
    public static final String getPicOfflineMachine = "core/common/dd/datadicts/pic_offline_machine";//下线机器
    public static final String getPlayingNote = "core/common/dd/datadicts/playing_note";
    public static final String getAllAreas = "core/adminAreas/all";
    public static final String getUpLoadToken = "core/pictures/qiniu/zhuawawa";
    public static final String getPhoneCode = "core/common/sms/send";
    public static final String getVersionInfo = "front/appVersion";
    /**
     * Relative like the others, so the download is resolved under the base URL path.
     */
    public static final String downloadApk = "upload/zhuawawa.apk";
    public static final String getSystemBanners="cms/advertisements/systemBulletin";
    public static final String broadcastDtl="cms/advertisements/advertisemenDetail";
    public static final String aboutUs="front/message/officialNews";
    public static final String advice="front/message/feedBack";
    public static final String getTaokeList="front/machine/taokeList";

    public static final String updateMsgTime="front/member/updateMsgTime";
    public static final String getWechat = "core/common/dd/datadicts/wechat";
    public static final String getVivoOpenYinliu = "core/common/dd/datadicts/vivo_open_yinliu_yy";
    public static final String getoppoopenpianyiyykj = "core/common/dd/datadicts/oppo_open_pianyi_yykj";
    /**
     * Carries a fixed query string, so parameters added later go after it; the platform
     * interceptor turns it into tabdot?dotid=988988&platformType=ANDROID.
     */
    public static final String tabdot = "front/member/tabdot?dotid=988988";
    public static final String getBannerImg = "core/common/dd/datadicts/banner_img_zhuawawa_yfq";
    public static final String picSeverUrl = "core/common/dd/datadicts/pic_sever_url";
    public static final String getPop = "activity/pop";
    /**
     * Paths ending in .php are resolved like the rest, against whichever base URL the Api instance
     * was built with.
     */
    public static final String getMysqlData = "getMysqlData.php";
    public static final String getMysqlDataOne = "getMysqlDataOne.php";
    public static final String insMysqlData = "insMysqlData.php";
    public static final String updMysqlData = "updMysqlData.php";
    /**
     * Payment channel codes, sent as plain strings.
     */
    public static final String PAY_WX = "PAY_WX_YY";
    public static final String PAY_ALI = "PAY_ALI_HK";

    /**
     * No other instance can be created; since every member is static, INSTANCE carries no state.
     */
    private CommonApi() {}
}
