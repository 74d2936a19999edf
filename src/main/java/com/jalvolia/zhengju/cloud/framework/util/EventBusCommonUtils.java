package com.jalvolia.zhengju.cloud.framework.util;

/**
 * EventBus 消息: 0 登录, 8 退出登录, 9 关闭收银台, 10 刷新意愿列表
 */
public class EventBusCommonUtils {

    /**
     * One of the codes listed above; LoginActivity posts 0 after a successful login.
     */
    private final int type;

    public EventBusCommonUtils(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
