/*
 * Gson-filled holder of a single page address.
 */
package com.jalvolia.zhengju.cloud.me.about_me.bean;

public class AboutUsBean {

    private String url;//页面地址

    public String getUrl() {
        return url;
    }
}
