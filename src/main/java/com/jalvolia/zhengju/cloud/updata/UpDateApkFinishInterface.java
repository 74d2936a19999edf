package com.jalvolia.zhengju.cloud.updata;

/**
 * 结束
 */
public interface UpDateApkFinishInterface {

    /** 结束 */
    void finishReturn();

}
