/*
 * Gson-filled holder of a single stream push address.
 */
package com.jalvolia.zhengju.cloud.weixin.bean;

public class LiveUrlBean {

    private String pushUrl;//推流地址

    public String getPushUrl() {
        return pushUrl;
    }
}
