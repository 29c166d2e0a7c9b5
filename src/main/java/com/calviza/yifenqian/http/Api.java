/*
 * Declares the app's HTTP contract as Retrofit annotations: each abstract method maps to one
 * server endpoint, giving its HTTP verb, its relative path, and the names its arguments use on the
 * wire as query parameters, form fields, path segments, multipart parts or a raw body. Retrofit
 * builds an implementation of the interface at runtime and resolves each relative path against the
 * base URL given to its builder. Most methods return a Call wrapping HttpResult<T>, which the
 * caller must execute or enqueue. Two methods return RxJava Observables, which need an RxJava call
 * adapter. Four methods exchange org.json JSONObject values, which need a converter that handles
 * that type.
 */
package com.calviza.yifenqian.http;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import com.ekoo.prizeclaw.resp.bean.ProvinceBean;
import com.calviza.yifenqian.bean.DollRoomBean;
import com.calviza.yifenqian.bean.MyDollBean;
import com.calviza.yifenqian.bean.TaokeRoomBean;
import com.calviza.yifenqian.hpage.bean.BannerPage;
import com.calviza.yifenqian.hpage.bean.PersonAddress;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.hpage.bean.PopBean;
import com.calviza.yifenqian.hpage.bean.PrizeCountBean;
import com.calviza.yifenqian.hpage.bean.SystemBulletin;
import com.calviza.yifenqian.hpage.bean.VersionInfoBean;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.login.bean.AddressInfoPage;
import com.calviza.yifenqian.me.bean.AppInfo;
import com.calviza.yifenqian.me.bean.BroadCastDtl;
import com.calviza.yifenqian.me.bean.CatchRecordPage;
import com.calviza.yifenqian.me.bean.ChatDtlPageBean;
import com.calviza.yifenqian.me.bean.CustomerBean;
import com.calviza.yifenqian.me.bean.DiamondDtlPageBean;
import com.calviza.yifenqian.me.bean.DiamondsPageBean;
import com.calviza.yifenqian.me.bean.Empty;
import com.calviza.yifenqian.me.bean.InvitationMsgBean;
import com.calviza.yifenqian.me.bean.KefuBean;
import com.calviza.yifenqian.me.bean.MyInvitationInfoBean;
import com.calviza.yifenqian.me.bean.MyOrderBean;
import com.calviza.yifenqian.me.bean.OrderResultBean;
import com.calviza.yifenqian.me.bean.PicExchangeRoleBean;
import com.calviza.yifenqian.me.bean.PicOfflineMachineBean;
import com.calviza.yifenqian.me.bean.PlayingNoteBean;
import com.calviza.yifenqian.me.bean.RulesBean;
import com.calviza.yifenqian.me.bean.SignDtlBean;
import com.calviza.yifenqian.me.bean.ToptagBean;
import com.calviza.yifenqian.me.bean.WechatBean;
import com.calviza.yifenqian.pay.bean.AliPayBean;
import com.calviza.yifenqian.pay.bean.WXpayBean;
import com.calviza.yifenqian.pay.bean.XcxPayBean;
import com.calviza.yifenqian.play.bean.MachineDetailBean;
import com.calviza.yifenqian.play.bean.SuccessRecord;
import com.calviza.yifenqian.play.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface Api {

    /**
     * The password goes in the form body, the other three values in the query string.
     * The server reads these exact names, so keep their spelling.
     */
    @FormUrlEncoded
    @POST("ums/register")
    Call<HttpResult<Object>> register(@Query("account") String account
            , @Query("dynamicCode") String dynamicCode
            , @Field("pwd") String pwd
            , @Query("regTypeEnum") String regTypeEnum);

    @POST
    Call<JSONObject> dropout(@Url String url, @Body JSONObject jsonObject);

    @POST
    Call<JSONObject> findPwd(@Url String url, @Body JSONObject jsonObject);

    /**
     * Also takes the caller's URL and a raw JSONObject. Nothing here constrains which keys the
     * body carries, so both the keys and the endpoint must match what the server expects.
     */
    @POST
    Call<JSONObject> updatePwd(@Url String url, @Body JSONObject jsonObject);

    /**
     * 获取验证码
     */
    @POST("core/common/sms/send")
    Call<HttpResult<Object>> getPhoneNum(@Query("phoneNumber") String phoneNumber
            , @Query("smsType") String smsType);

    /**
     * The meaning of voucher depends on loginType, which the server interprets. The client passes
     * both through unchanged, loginType in the query string and voucher in the form body.
     */
    @FormUrlEncoded
    @POST("ums/login")
    Call<HttpResult<PersonalBean>> login(@Query("account") String account
            , @Query("loginType") String loginType
            , @Field("voucher") String voucher);

    @POST("third/login")
    Call<HttpResult<PersonalBean>> thirdLogin(@Query("account") String account
            , @Query("accountIdentity") String accountIdentity
            , @Query("accountTypeEnum") String accountTypeEnum
            , @Query("accountIcon") String accountIcon
            , @Query("accountName") String accountName);

    /**
     * 验证第三方是否绑定手机号
     */
    @GET("third/hasBindMobile")
    Call<HttpResult<Object>> isBindPhone(@Query("accountIdentity") String accountIdentity
            , @Query("accountType") String accountType);

    /**
     * 第三方账号绑定手机号
     */
    @POST("third/bindMobile")
    Call<HttpResult<Object>> bindPhone(@Query("mobile") String mobile
            , @Query("code") String code);

    /**
     * 获取banner图
     */
    @GET("cms/advertisements/bannerList2")
    Call<HttpResult<BannerPage>> getBannerList();

    /**
     * 系统公告
     */
    @GET("cms/advertisements/systemBulletin")
    Call<HttpResult<SystemBulletin>> getSystemBannerList();

    /**
     * The parameter is a primitive int, so it is always present in the query. A value of 0 is sent
     * literally as advertisementId=0.
     */
    @GET("cms/advertisements/advertisemenDetail")
    Call<HttpResult<BroadCastDtl>> getBroadCastDtl(@Query("advertisementId") int advertisementId);

    /**
     * The id is substituted into the path, so id 15 requests front/machine/15. Retrofit's RxJava
     * adapter starts a new request on each subscription. A non-2xx response reaches the subscriber
     * as an error rather than as an HttpResult.
     */
    @GET("front/machine/{id}")
    Observable<HttpResult<MachineDetailBean>> machineDetail(@Path("id") int id);

    /**
     * Passes no arguments, so the server must tell which account to sign out from the request
     * itself, not from anything supplied here.
     */
    @GET("ums/logout")
    Call<HttpResult<Object>> logout();

    /**
     * Returns the Empty bean, so callers can only act on the HttpResult wrapper around it.
     */
    @GET("front/member/updateMsgTime")
    Call<HttpResult<Empty>> updateMsgTime();

    /**
     * Calls the same endpoint as getUserInfo but parses the response into PersonalBean through a
     * Call. A change to this response shape affects both beans.
     */
    @GET("front/member/personalCenter")
    Call<HttpResult<PersonalBean>> getPersonalInfo();

    /**
     * The same personalCenter response as getPersonalInfo, parsed into UserInfoBean and delivered
     * as an Observable. This suits callers that chain it with machineDetail.
     */
    @GET("front/member/personalCenter")
    Observable<HttpResult<UserInfoBean>> getUserInfo();

    /**
     * 获取banner图片配置
     */
    @GET("core/common/dd/datadicts/banner_img_zhuawawa_yfq")
    Call<HttpResult<ToptagBean>> getBannerImg();

    /**
     * 获取客服二维码
     */
    @GET("core/common/dd/datadicts/pic_kefu_erweima")
    Call<HttpResult<KefuBean>> getKefuerweima();

    /**
     * 获取活动
     */
    @GET("activity/pop")
    Call<HttpResult<PopBean>> getPop();


    /**
     * 获取机器列表
     */
    @GET("front/machine/machineListBySetInMysqlFull")
    Call<HttpResult<DollRoomBean>> getRoomList(@Query("listType") int listType
            , @Query("machineNo") String machineNo
            , @Query("type") String type
            , @Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize);

    /**
     * 获取机器列表
     */
    @GET("front/machine/machineListBySetInMysqlFullhkoppo")
    Call<HttpResult<DollRoomBean>> getRoomListyykj(@Query("listType") int listType
            , @Query("machineNo") String machineNo
            , @Query("type") String type
            , @Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize);


    /**
     * 机器搜索
     */
    @GET("front/machine/machineSearchListFull")
    Call<HttpResult<DollRoomBean>> getSearchRoomList(@Query("filter") int filter
            , @Query("Key") String key
            , @Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize);

    /**
     * 机器搜索
     */
    @GET("front/machine/machineSearchListFullpianyifeilingshi")
    Call<HttpResult<DollRoomBean>> getSearchRoomListpianyifeilingshi(@Query("filter") int filter
            , @Query("Key") String key
            , @Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize);

    /**
     * 淘客的机器列表
     */
    @GET("front/machine/taokeList")
    Call<HttpResult<TaokeRoomBean>> getTaokeList(@Query("filter") int filter
            , @Query("type") String type
            , @Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize);

    /**
     * 获取签到详情
     */
    @GET("front/memberSign/querySignDetail")
    Call<HttpResult<SignDtlBean>> getSignDetail();

    /**
     * 分享送奖励
     */
    @POST("front/memberSign/userSign")
    Call<HttpResult<Object>> userSign(@Query("signId") String signId);

    /**
     * 转发奖励
     */
    @GET("front/memberSign/transmitAward")
    Call<HttpResult<Empty>> transmitAward();

    /**
     * 检测是否邀请成功过
     */
    @POST("front/memberSign/queryInviteMember")
    Call<HttpResult<Empty>> queryInviteMember(@Query("signId") String signId);


    /**
     * 查询入群信息
     */
    @POST("front/memberSign/queryWechatMember")
    Call<HttpResult<Empty>> queryWechatMember(@Query("signId") String signId);

    /**
     * 发送入群奖励
     */
    @POST("front/memberSign/insertWechatMember")
    Call<HttpResult<Empty>> insertWechatMember(@Query("signId") String signId);

    /**
     * 新用户送钻石
     */
    @GET("front/memberSign/newUserAward")
    Call<HttpResult<Object>> userAward();

    /**
     * 查看钻石数量
     */
    @GET("front/memberSign/diamondsNumber")
    Call<HttpResult<PrizeCountBean>> getPrizeCount();

    /**
     * 修改个人信息
     */
    @PUT("front/member")
    Call<HttpResult<Empty>> editUserInfo(@QueryMap HashMap<String, Object> hashMap);

    /**
     * 获取七牛token
     */
    @GET("core/pictures/qiniu/zhuawawa")
    Call<HttpResult<String>> getQiNiuToken();

    /**
     * 上传机器图片
     */
    @POST("front/machine/updateMachinePic")
    @Multipart
    Call<HttpResult<Object>> updateMachinePic(@Part MultipartBody.Part avatar);

    /**
     * 上传机器图片
     */
    @POST("front/machine/updateMachinePicNG")
    @Multipart
    Call<HttpResult<Object>> updateMachinePicNG(@Part MultipartBody.Part avatar);

    /**
     * 获取vivo引流配置
     */
    @GET("core/common/dd/datadicts/vivo_open_yinliu_yy")
    Call<HttpResult<WechatBean>> getVivoOpenYinliu();

    /**
     * 获取oppo配置
     */
    @GET("core/common/dd/datadicts/oppo_open_pianyi_yykj")
    Call<HttpResult<WechatBean>> getoppoopenpianyiyykj();

    /**
     * 获取微信号
     */
    @GET("core/common/dd/datadicts/wechat")
    Call<HttpResult<WechatBean>> getWechat();

    /**
     * 获取dot号
     */
    @GET("front/member/tabdot?dotid=988988")
    Call<HttpResult<WechatBean>> tabdot();

    /**
     * 意见反馈
     */
    @POST("front/message/feedBack")
    Call<HttpResult<Object>> advice(@Query("contact") String contact
            , @Query("content") String content
            , @Query("type") int type);

    /**
     * 获取置顶标签
     */
    @GET("core/common/dd/datadicts/top_tag_yifenqian")
    Call<HttpResult<ToptagBean>> getTopTag();

    /**
     * 获取玩法说明
     */
    @GET("core/common/dd/datadicts/playing_note")
    Call<HttpResult<PlayingNoteBean>> getPlayingNote();

    /**
     * 获取规则
     */
    @GET("front/message/getPolicy")
    Call<HttpResult<RulesBean>> getRules();

    /**
     * 关于我们
     */
    @GET("front/message/officialNews")
    Call<HttpResult<AppInfo>> aboutUs(@Query("platformType") String platformType);

    /**
     * 获取我的客服
     */
    @GET("front/message/customerServer")
    Call<HttpResult<CustomerBean>> getCustomerServer();

    /**
     * 获取版本信息
     */
    @GET("front/appVersion")
    Call<HttpResult<VersionInfoBean>> getVersionInfo();

    /**
     * 提交邀请码
     */
    @POST("front/invitation/bind")
    Call<HttpResult<Empty>> invitationBind(@Query("invitationCode") int invitationCode);

    /**
     * 我的邀请信息
     */
    @GET("front/invitation/myInvitationInfo")
    Call<HttpResult<MyInvitationInfoBean>> myInvitationInfo();

    /**
     * 获取邀请信息列表
     */
    @POST("front/invitation/list")
    Call<HttpResult<InvitationMsgBean>> invitationMsg();


    /**
     * The four payOrder methods send the same two query parameters and differ only in path and
     * response bean. Each bean has to match the JSON returned by its own path, so copying a method
     * to a new path also means checking its result type.
     */
    @POST("front/memberAccount/payOrder")
    Call<HttpResult<WXpayBean>> wxPayOrder(@Query("rechargeTypeEnum") String rechargeTypeEnum
            , @Query("payTypeEnum") String payTypeEnum);

    /**
     * The response is parsed as AliPayBean rather than WXpayBean, although the request carries the
     * same rechargeTypeEnum and payTypeEnum parameters as wxPayOrder.
     */
    @POST("front/memberAccount/payOrderyfqzww")
    Call<HttpResult<AliPayBean>> aliPayOrder(@Query("rechargeTypeEnum") String rechargeTypeEnum
            , @Query("payTypeEnum") String payTypeEnum);

    /**
     * The response is parsed as XcxPayBean. Only the path and this result type separate it from
     * the other payOrder calls.
     */
    @POST("front/memberAccount/payOrderxcxhuiju")
    Call<HttpResult<XcxPayBean>> wxPayhuijuOrder(@Query("rechargeTypeEnum") String rechargeTypeEnum
            , @Query("payTypeEnum") String payTypeEnum);

    /**
     * Sends the same request as wxPayOrder and reuses WXpayBean, so both paths must return the
     * same field layout.
     */
    @POST("front/memberAccount/payOrderNLB")
    Call<HttpResult<WXpayBean>> wxPayOrderNLB(@Query("rechargeTypeEnum") String rechargeTypeEnum
            , @Query("payTypeEnum") String payTypeEnum);

    @DELETE("front/memberAccount/recharge")
    Call<HttpResult<OrderResultBean>> gererateOrder(@Query("rechargeType") String rechargeType
            , @Query("payType") String payType);

    /**
     * Both values are plain Strings, so the caller must format idArray into whatever joined form
     * the server parses. Retrofit only percent-encodes the value and does not split or join it.
     */
    @POST("front/memberAccount/exchangeDiamonds")
    Call<HttpResult<Object>> convertDiamon(@Query("idArray") String idArray
            , @Query("amt") String amt);

    /**
     * The query name is machineid, all lower case, while successRecord sends machineId. Each
     * spelling has to match what its own endpoint reads.
     */
    @POST("front/memberAccount/exchangeDoll")
    Call<HttpResult<Object>> exchangeDoll(@Query("machineid") String machineid);

    /**
     * Shares the front/machine base with machineDetail but sends the id as a query parameter, not
     * a path segment, using DELETE.
     */
    @DELETE("front/machine")
    Call<HttpResult<Empty>> exitOnLookers(@Query("id") String id);

    /**
     * 获取所有地区
     */
    @GET("core/adminAreas/all")
    Call<HttpResult<ArrayList<ProvinceBean>>> getAllAreas();

    /**
     * 获取地址列表
     */
    @GET("front/memberAddress/userAddress")
    Call<HttpResult<AddressInfoPage>> getAddressList(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 获取具体地址
     */
    @GET("front/memberAddress/getAddress")
    Call<HttpResult<PersonAddress>> getAddressById(@Query("id") int id);

    /**
     * 获取默认地址
     */
    @GET("front/memberAddress/getDefaultAddress")
    Call<HttpResult<PersonAddress>> getDefAddress();

    /**
     * 新增地址
     */
    @POST("front/memberAddress/addAddress")
    Call<HttpResult<Object>> saveAddress(@Query("address") String address
            , @Query("city.id") int cityId
            , @Query("consigneeName") String consigneeName
            , @Query("contactNO") String contactNO
            , @Query("district.id") int districtId
            , @Query("province.id") int provinceId
            , @Query("isDefault") String isDefault);

    /**
     * 删除地址
     */
    @POST("front/memberAddress/deleteAddress")
    Call<HttpResult<Object>> delAddress(@Query("id") int id);

    /**
     * 取消默认地址
     */
    @POST("front/memberAddress/cancelDefault")
    Call<HttpResult<Object>> cancelAddress(@Query("id") int id);

    /**
     * 设置默认地址
     */
    @POST("front/memberAddress/setDefaultAddress")
    Call<HttpResult<Object>> setDefAddress(@Query("id") int id);

    /**
     * 修改地址
     */
    @POST("front/memberAddress/modifyAddress")
    Call<HttpResult<Object>> updateAddress(@Query("address") String address
            , @Query("city.id") int cityId
            , @Query("consigneeName") String consigneeName
            , @Query("contactNO") String contactNO
            , @Query("district.id") int districtId
            , @Query("province.id") int provinceId
            , @Query("id") int id);

    /**
     * 发出订单
     */
    @POST("front/sendRecord/dollSendRemark")
    Call<HttpResult<Object>> sendDoll(@Query("addressId") String addressId
            , @Query("idArray") String idArray
            , @Query("remark") String remark);

    /**
     * 获取我的订单
     */
    @GET("front/sendRecord/myOrder")
    Call<HttpResult<MyOrderBean>> getMyOrders(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 获取我的娃娃
     */
    @GET("front/memberDoll/myDoll")
    Call<HttpResult<MyDollBean>> getMyDoll(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 获取充值详情
     */
    @GET("front/memberAccount/payDetails")
    Call<HttpResult<DiamondsPageBean>> getDiamonds();

    /**
     * 获取钻石明细
     */
    @GET("front/memberAccount/accountDetails")
    Call<HttpResult<DiamondDtlPageBean>> getDiamondDtl(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 获取聊天记录
     */
    @GET("getMysqlData.php")
    Call<HttpResult<ChatDtlPageBean>> getMysqlData(@Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize
            , @Query("memberid") int memberid);

    /**
     * Takes the same parameters and returns the same bean as getMysqlData, but calls another
     * script. Paths here have no leading slash, so they are appended to the base URL's path. A
     * leading slash would resolve them against the host root instead.
     */
    @GET("getMysqlDataOne.php")
    Call<HttpResult<ChatDtlPageBean>> getMysqlDataOne(@Query("pageNo") int pageNo
            , @Query("pageSize") int pageSize
            , @Query("memberid") int memberid);

    /**
     * A GET that carries the message text in the query string, which Retrofit percent-encodes. The
     * response is parsed as ChatDtlPageBean, like the two read calls above.
     */
    @GET("insMysqlData.php")
    Call<HttpResult<ChatDtlPageBean>> insMysqlData(@Query("sendmemberid") int sendmemberid
            , @Query("recvmemberid") int recvmemberid
            , @Query("msg") String msg);

    /**
     * Unlike dropout, findPwd and updatePwd, this call has a fixed path. It sends its JSONObject
     * body to app/getLastedApp relative to the base URL, through the same JSONObject conversion.
     */
    @POST("app/getLastedApp")
    Call<JSONObject> wechatLogin(@Body JSONObject jsonObject);

    /**
     * 抓取记录
     */
    @GET("front/captureRecord/dollRecord")
    Call<HttpResult<CatchRecordPage>> getCatchRecord(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("flag") int flag);

    /**
     * 获取抓取成功记录
     */
    @GET("front/memberDoll/successRecord")
    Call<HttpResult<SuccessRecord>> successRecord(@Query("machineId") int machineId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);


    /**
     * 获取机器下线图片
     */
    @GET("core/common/dd/datadicts/pic_offline_machine")
    Call<HttpResult<PicOfflineMachineBean>> getPicOfflineMachine();


    /**
     * 获取兑换规则图片
     */
    @GET("core/common/dd/datadicts/pic_exchange_role")
    Call<HttpResult<PicExchangeRoleBean>> getPicExchangeRole();

    /**
     * 获取服务器地址
     */
    @GET("core/common/dd/datadicts/pic_sever_url")
    Call<HttpResult<WechatBean>> getPicSeverUrl();

    /**
     * 删除用户
     */
    @GET("front/memberAccount/deleteMember")
    Call<HttpResult<Object>> deleteMember();
}
