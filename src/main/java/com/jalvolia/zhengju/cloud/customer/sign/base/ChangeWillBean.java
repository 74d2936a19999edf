/*
 * Read-only reply to a create or change call: the will's id and its preview address.
 */
package com.jalvolia.zhengju.cloud.customer.sign.base;

/**
 * 创建/修改意愿的返回: 意愿id 和生成的预览PDF地址
 */
public class ChangeWillBean {

    private String id;//意愿id
    private String previewUrl;//预览地址

    public String getId() {
        return id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
