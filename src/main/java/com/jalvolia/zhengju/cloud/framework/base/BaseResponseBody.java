/*
 * Generic Gson target for a response's code, message and typed data; fields have getters only and
 * are filled by deserialization.
 */
package com.jalvolia.zhengju.cloud.framework.base;

/**
 * 接口统一返回格式: {"code": 0, "message": "success", "data": ...}
 */
public class BaseResponseBody<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
