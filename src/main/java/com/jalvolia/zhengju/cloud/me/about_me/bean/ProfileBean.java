/*
 * Gson-filled user profile whose fields are all Strings and stay null when the response omits
 * them, so callers check certifyId for null or empty before treating the user as verified.
 */
package com.jalvolia.zhengju.cloud.me.about_me.bean;

public class ProfileBean {

    private String nickname;//昵称
    private String phone;//手机号
    private String certName;//实名姓名
    private String certNo;//身份证号码
    private String gender;//性别
    private String certifyId;//实名认证id, 有值表示已实名

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getCertName() {
        return certName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getGender() {
        return gender;
    }

    public String getCertifyId() {
        return certifyId;
    }
}
