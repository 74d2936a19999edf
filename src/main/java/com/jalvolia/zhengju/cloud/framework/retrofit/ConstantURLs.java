/*
 * Endpoint strings for ApiStores: one base address plus relative paths resolved against the base
 * URL, with {name} segments filled by @Path arguments. Every value is a static final String
 * literal, which keeps it a compile-time constant that can appear inside annotations.
 */
package com.jalvolia.zhengju.cloud.framework.retrofit;

/**
 * Relative paths have no leading slash, so each resolves under the base path, e.g. LOGIN is
 * appended after BaseUrl's trailing "/"; CHANGE_PSW and UPDATE_APK are absolute and used as
 * written. WILL_DETAIL and CHANGE_WILL hold the same string, and CREATE_ORDER serves both listing
 * and creating orders, so editing one such value moves every call that uses it.
 */
public class ConstantURLs {

    //-------------------------1.登录--------------------------//


    /*---------------------------基础地址-----------------------*/

    public static final String BaseUrl = "https://app.example/";

    /*---------------------------login-----------------------*/

    /**
     * 发送手机验证码
     */

    public static final String PHONE_VERIFY = "api/v1/auth/sign_up/sms";


    /**
     * 注册
     */


    public static final String REGISTER = "api/v1/auth/sign_up";


    /**
     * 1.登录
     */
    public static final String LOGIN = "api/v1/auth/sign_in";



    //-------------------------1.登录--------------------------//

    //-------------------------2.遗嘱--------------------------//



    /**
     * 1.遗嘱列表
     */
    public static final String WILL_LIST = "api/v1/will?";

    /**
     * 2.遗嘱详情
     */
    public static final String WILL_DETAIL = "api/v1/will/{willId}";


    /**
     * 3.创建遗嘱
     */
    public static final String CREATE_WILL = "api/v1/will";

    /**
     * 4.修改遗嘱
     */

    public static final String CHANGE_WILL = "api/v1/will/{willId}";


    /**
     * 5.联系人
     */
    public static final String NEW_ADD_CONTACT = "api/v1/will/contact";


    /**
     * 6.取消遗嘱
     */

    public static final String CANCEL_WILL = "api/v1/will/cancellation/{willId}";

    /**
     * 7.确认授权
     */

    public static final String CONFIRM_WILL = "api/v1/will/confirm/{willId}";

    /**
     * 8.订单列表
     */
    public static final String CREATE_ORDER = "api/v1/order";

    /**
     * 9.预付款
     */

    public static final String CHANGE_ORDER = "api/v1/order/{willId}";

    /**
     * 10.续费
     */
    public static final String RENEW_ORDER = "api/v1/order/renew/{willId}";


    /**
     * 12.微信支付
     */

    public static final String WEI_XIN_PAY = "api/v1/order/pay/{orderId}";



    /**
     * 12.支付提示语与价格
     */

    public static final String PAY_MSG = "api/v1/order/fee/list";

    /**
     * 14.实名认证
     */
    public static final String FIRST_REAL_NAME = "api/v1/user/certification";


    /**
     * 15.直播
     */

    public static final String LIVE_URL = "api/v1/live/push_url";


    /**
     * 16.获取通讯录
     */

    public static final String GET_CONTACT = "api/v1/will/contact/list";



    //----------------------------------------------My-----------------------------------------//



    /**
     * 1.其他实名认证
     */

    public static final String OTHER_REAL_NAME = "api/v1/user/face_verify/init";

    /**
     * 2.个人信息
     */

    public static final String PROFILE = "api/v1/user/profile";


    /**
     * 3.修改密码
     */

    public static final String CHANGE_PSW = "https://app.example/userApp/editPwd";

    /**
     * 9.图片验证码
     */

    public static final String PHONE_PIC = "api/v1/auth/captcha/{phone}";

    /**
     * 6.用户协议
     */
    public static final String AGREE = "api/v1/common/user_agreement";

    /**
     * 7.隐私协议
     */
    public static final String PRIVACY = "api/v1/common/privacy_policy";

    /**
     * 8.注意事项
     */
    public static final String NOTICE = "api/v1/common/notice_for_use";


    /**
     * 9.关于我们
     */
    public static final String ABOUT_US = "api/v1/common/about_us";

    /**
     * 10.更新
     */

    public static final String UPDATE_APK = "https://app.example/appVersionUp/getVersion";


}
