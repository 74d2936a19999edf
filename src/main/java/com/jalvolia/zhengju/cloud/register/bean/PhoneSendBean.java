/*
 * Plain code-and-message response, not built on BaseResponseBody, with no data field.
 */
package com.jalvolia.zhengju.cloud.register.bean;

public class PhoneSendBean {

    private int code;//0 成功
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
