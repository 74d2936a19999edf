/*
 * Update-check response whose code is a String rather than BaseResponseBody's int, so it must be
 * compared as text such as "9"; data holds the notes and the download address.
 */
package com.jalvolia.zhengju.cloud.updata;

public class UpDateApkBean {

    private String code;//"9" 表示有新版本
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String updateMsg;//更新说明
        private String url;//下载地址

        public String getUpdateMsg() {
            return updateMsg;
        }

        public String getUrl() {
            return url;
        }
    }
}
