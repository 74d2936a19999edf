/*
 * IOException subtype carrying only a detail message, so IOException handlers catch it.
 */
package com.jalvolia.zhengju.cloud.exception;

import java.io.IOException;

/**
 * 定义因为认证失败的异常
 */
public class UnauthorizedException extends IOException {
    public UnauthorizedException(String detailMessage) {
        super(detailMessage);
    }
}
