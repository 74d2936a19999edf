package com.jalvolia.zhengju.cloud.updata;

/**
 * 确认/取消按钮回调接口
 */
public interface UpDateApkClickInterface {

    /** 确定 */
    void confirm();

    /** 取消 */
    void cancel();

}
