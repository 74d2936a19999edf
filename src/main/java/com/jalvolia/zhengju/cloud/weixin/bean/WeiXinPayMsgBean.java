package com.jalvolia.zhengju.cloud.weixin.bean;

/**
 * 微信支付参数, signed by the server and copied one-to-one into PayReq.
 */
public class WeiXinPayMsgBean {

    private String appid;//应用ID
    private String partnerid;//商户号
    private String prepayid;//预支付交易会话标识
    /**
     * A field cannot be named package because that is a Java keyword, hence packageName.
     */
    private String packageName;//扩展字段
    private String noncestr;//随机字符串
    private String timestamp;//时间戳
    /**
     * The server's signature covers the other fields, so none may be altered before PayReq.
     */
    private String sign;//签名

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
