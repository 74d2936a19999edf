/*
 * Retrofit service interface for the app's backend, where each method returns an RxJava 1
 * Observable that sends its request when subscribed. Paths come from the static import of
 * ConstantURLs, and each {name} placeholder in a path must match one @Path parameter, whose value
 * Retrofit substitutes URL-encoded. Most calls take the session token as the Authorization header
 * and a ready-made RequestBody, whose own content type is what gets sent. Most typed results are
 * wrapped in BaseResponseBody, some calls return a bean directly, and phonePic and downloadApk
 * return the raw ResponseBody.
 */
package com.jalvolia.zhengju.cloud.framework.retrofit;

import com.jalvolia.zhengju.cloud.customer.bean.ContactListBean;
import com.jalvolia.zhengju.cloud.customer.bean.WillBean;
import com.jalvolia.zhengju.cloud.customer.detail.bean.WillDetailBean;
import com.jalvolia.zhengju.cloud.customer.lu_ping.bean.RealNameBean;
import com.jalvolia.zhengju.cloud.customer.sign.base.ChangeWillBean;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.login.bean.LoginResultClass;
import com.jalvolia.zhengju.cloud.me.about_me.bean.AboutUsBean;
import com.jalvolia.zhengju.cloud.me.about_me.bean.OrderListBean;
import com.jalvolia.zhengju.cloud.me.about_me.bean.ProfileBean;
import com.jalvolia.zhengju.cloud.register.bean.PhoneSendBean;
import com.jalvolia.zhengju.cloud.updata.UpDateApkBean;
import com.jalvolia.zhengju.cloud.weixin.bean.LiveUrlBean;
import com.jalvolia.zhengju.cloud.weixin.bean.OrderPayMsgBean;
import com.jalvolia.zhengju.cloud.weixin.bean.PayMsgBean;
import com.jalvolia.zhengju.cloud.weixin.bean.WeiXinPayMsgBean;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

import static com.jalvolia.zhengju.cloud.framework.retrofit.ConstantURLs.*;

public interface ApiStores {









    //------------------------------------------------------登录


    /**
     * 发送验证码
     */
    @POST(PHONE_VERIFY)
    Observable<PhoneSendBean> sendPhone(@Body RequestBody requestBody);

    /**
     *注册
     */

    @POST(REGISTER)
    Observable<PhoneSendBean> register(@Body RequestBody requestBody);


    /**
     * 登录
     */
    @POST(LOGIN)
    Observable<LoginResultClass> login(@Body RequestBody requestBody);



    //---------------------------------------------------登录

    /**
     * 首页信息
     * page  页码	Number	true	第一页 1
     * pageSize  每页显示数目	Number
     * true	默认10
     */
    @GET(WILL_LIST)
    Observable<BaseResponseBody<WillBean>> willList(@Header("Authorization") String token, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 遗嘱详情
     */
    @GET(WILL_DETAIL)
    Observable<BaseResponseBody<WillDetailBean>> willDetail(@Path("willId") String willId, @Header("Authorization") String token);

    /**
     * 生前遗嘱
     * title
     * 主题内容	String	true	生前遗嘱
     * from	发件人	String	true
     * to	收件人	String	true
     * signInfo 签名电子文件	String	true
     * remark	备注	String
     * signId	签名id	String	true
     * remindStatus	提醒状态	String	true	是否提醒1-打开2-关闭
     * remindCount	提醒次数	Number	true
     * frequency	提醒频率(多久一次 单位分钟)	Number	true
     * voidCount	作废次数	Number	true
     * contactInfos	联系人id列表	String[]	true	经过判断的联系人id，往后排序
     */
    @POST(CREATE_WILL)
    Observable<BaseResponseBody<ChangeWillBean>> createWill(@Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * Uses the same path template as willDetail, and PUT here versus GET there selects updating
     * instead of reading. willId fills {willId}, the token goes in Authorization, and the
     * RequestBody carries the new content; the reply uses the same ChangeWillBean wrapper as
     * createWill.
     */
    @PUT(CHANGE_WILL)
    Observable<BaseResponseBody<ChangeWillBean>> changeWill(@Path("willId") String willId, @Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * 取消创建
     */

    @PUT(CANCEL_WILL)
    Observable<BaseResponseBody<Boolean>> cancelWill(@Path("willId") String willId, @Header("Authorization") String token);

    /**
     * 确认授权
     */
    @PUT(CONFIRM_WILL)
    Observable<BaseResponseBody<Boolean>> confirmWill(@Path("willId") String willId, @Header("Authorization") String token);


    /**
     * 取得订单列表
     */
    @GET(CREATE_ORDER)
    Observable<BaseResponseBody<OrderListBean>> getOrderList(@Header("Authorization") String token, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 预下单
     */
    @POST(CREATE_ORDER)
    Observable<BaseResponseBody<OrderPayMsgBean>> createOrder(@Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * 取消订单--审核失败
     */
    @PUT(CHANGE_ORDER)
    Observable<BaseResponseBody<OrderPayMsgBean>> changeOrder(@Path("willId") String willId, @Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * 续费订单
     */
    @POST(RENEW_ORDER)
    Observable<BaseResponseBody<OrderPayMsgBean>> renewOrder(@Path("willId") String willId, @Header("Authorization") String token, @Body RequestBody requestBody);

    /**
     * 微信支付请求后台
     *
     * @param token
     * @param orderId （预下单接口传回来的值）
     */
    @POST(WEI_XIN_PAY)
    Observable<BaseResponseBody<WeiXinPayMsgBean>> weiXinPayMsg(@Header("Authorization") String token, @Path("orderId") String orderId, @Body RequestBody requestBody);

    /**
     * 查询付款费用
     */
    @GET(PAY_MSG)
    Observable<BaseResponseBody<PayMsgBean>> payMsg(@Header("Authorization") String token);


    /**
     * 实名认证
     */

    @POST(FIRST_REAL_NAME)
    Observable<BaseResponseBody<RealNameBean>> firstRealName(@Header("Authorization") String token, @Body RequestBody requestBody);


    /**
     * 直播
     */

    @GET(LIVE_URL)
    Observable<BaseResponseBody<LiveUrlBean>> liveUrl(@Header("Authorization") String token, @Query("willId") String willId);


    /**
     * 上传通讯录
     */
    @POST(NEW_ADD_CONTACT)
    Observable<BaseResponseBody<Boolean>> addContact(@Header("Authorization") String token, @Body RequestBody requestBody);


    /**
     * 获取通讯录
     */
    @GET(GET_CONTACT)
    Observable<BaseResponseBody<ContactListBean>> getContact(@Header("Authorization") String token);

    //--------------------------------------我的模块--------------------------------------

    /**
     * 其他实名认证
     */

    @FormUrlEncoded
    @POST(OTHER_REAL_NAME)
    Observable<BaseResponseBody<RealNameBean>> otherRealName(@Header("Authorization") String token, @Field("metaInfo") String metaInfo);

    /**
     * 个人信息
     */
    @GET(PROFILE)
    Observable<BaseResponseBody<ProfileBean>> profile(@Header("Authorization") String token);

    /**
     * 修改密码
     */

    @FormUrlEncoded
    @POST(CHANGE_PSW)
    Observable<LoginResultClass> changePsw(@Field("USERNAME") String userid, @Field("oldPsw") String oldPsw, @Field("PASSWORD") String newPsw);

    /**
     * 验证码-图片验证码
     * 获取某个手机号验证吗图片验证码
     * 需要注意的是，这里的返回是byeArray格式，所有需要进行额外的转换处理
     */
    @GET(PHONE_PIC)
    Observable<ResponseBody> phonePic(@Path("phone") String phone);

    /**
     * 用户协议
     */
    @GET(AGREE)
    Observable<BaseResponseBody<AboutUsBean>> agree();

   /**
     * 注意事项
     */
    @GET(NOTICE)
    Observable<BaseResponseBody<AboutUsBean>> notice();

    /**
     * 帮助中心-xxx介绍
     * paymentType : 0:注册告知书 1:法律申明 2:常见问题 3:服务内容介绍 4.关于
     */
    @GET(PRIVACY)
    Observable<BaseResponseBody<AboutUsBean>> privacy(@Query("paymentType") int paymentType);

    /**
     * 帮助中心-xxx介绍
     * paymentType : 0:注册告知书 1:法律申明 2:常见问题 3:服务内容介绍 4.关于
     */
    @GET(ABOUT_US)
    Observable<BaseResponseBody<AboutUsBean>>  aboutUs(@Query("paymentType") int paymentType);
    //-------------------   apk下载更新        -------------------//

    @GET
    @Streaming
    Observable<ResponseBody> downloadApk(@Url String url);

    /**
     * Both this request and changePsw use absolute URLs with form fields and no Authorization
     * header.
     */
    @FormUrlEncoded
    @POST(UPDATE_APK)
    Observable<UpDateApkBean> isUpdate(@Field("versionCode") String versionCode);


}
