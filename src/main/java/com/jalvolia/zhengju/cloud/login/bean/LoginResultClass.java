package com.jalvolia.zhengju.cloud.login.bean;

import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;

/**
 * 登录接口返回: code, message 以及 data 中的 accessToken.
 */
public class LoginResultClass extends BaseResponseBody<LoginResultClass.DataBean> {

    public static class DataBean {

        /**
         * Stored as "accessToken"; Backend.token sends it as "Bearer " + token.
         */
        private String accessToken;//登录令牌

        public String getAccessToken() {
            return accessToken;
        }
    }
}
