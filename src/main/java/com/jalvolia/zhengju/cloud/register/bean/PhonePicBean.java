/*
 * Response whose data carries a captcha image as a data URI; the Base64 image bytes follow the
 * comma.
 */
package com.jalvolia.zhengju.cloud.register.bean;

import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;

public class PhonePicBean extends BaseResponseBody<PhonePicBean.DataBean> {

    public static class DataBean {

        private String captcha;//图形验证码 "data:image/png;base64,..."

        public String getCaptcha() {
            return captcha;
        }
    }
}
