/*
 * Plain mutable holder for four string values: a will-creation flag, a will-update flag, a
 * first-year storage fee and a storage fee, each null until its setter runs.
 */
package com.jalvolia.zhengju.cloud.weixin.bean;

public class PayMsgBean {

    private String willCreate;//创建遗嘱标识
    private String willUpdate;//更新遗嘱标识
    /**
     * The fees are kept as strings, so any caller doing arithmetic on them has to parse them
     * first.
     */
    private String storageFirstYear;//首年仓储费
    private String storage;//仓储费

    public String getWillCreate() {
        return willCreate;
    }

    public void setWillCreate(String willCreate) {
        this.willCreate = willCreate;
    }

    public String getWillUpdate() {
        return willUpdate;
    }

    public void setWillUpdate(String willUpdate) {
        this.willUpdate = willUpdate;
    }

    public String getStorageFirstYear() {
        return storageFirstYear;
    }

    public void setStorageFirstYear(String storageFirstYear) {
        this.storageFirstYear = storageFirstYear;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the text null inside its quotes, because string
        // concatenation converts null that way.
        return "PayMsgBean{" +
                "willCreate='" + willCreate + '\'' +
                ", willUpdate='" + willUpdate + '\'' +
                ", storageFirstYear='" + storageFirstYear + '\'' +
                ", storage='" + storage + '\'' +
                '}';
    }
}
