package com.jalvolia.zhengju.cloud.register.bean;

public class PhonePicBean {

    private int code;//0 成功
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

        private String captcha;//图形验证码 "data:image/png;base64,..."

        public String getCaptcha() {
            return captcha;
        }
    }
}
