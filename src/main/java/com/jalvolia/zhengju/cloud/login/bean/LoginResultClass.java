package com.jalvolia.zhengju.cloud.login.bean;

/**
 * 登录接口返回: code, message 以及 data 中的 accessToken.
 */
public class LoginResultClass {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String accessToken;//登录令牌

        public String getAccessToken() {
            return accessToken;
        }
    }
}
