/*
 * Plain mutable holder pairing an order id with a will id as strings; both start null until set,
 * and toString prints each value in quotes.
 */
package com.jalvolia.zhengju.cloud.weixin.bean;

public class OrderPayMsgBean {

    private String orderId;//订单Id
    private String willId;//遗嘱id

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getWillId() {
        return willId;
    }

    public void setWillId(String willId) {
        this.willId = willId;
    }

    @Override
    public String toString() {
        return "OrderListBean{" +
                "orderId='" + orderId + '\'' +
                ", willId='" + willId + '\'' +
                '}';
    }
}
