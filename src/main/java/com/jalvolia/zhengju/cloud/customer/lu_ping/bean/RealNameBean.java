/*
 * Read-only result of the real-name verification call: name, ID number and gender, where gender
 * may be null.
 */
package com.jalvolia.zhengju.cloud.customer.lu_ping.bean;

/**
 * 实名认证结果
 */
public class RealNameBean {

    private String certName;//真实姓名
    private String certNo;//身份证号
    private String gender;//性别

    public String getCertName() {
        return certName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getGender() {
        return gender;
    }
}
