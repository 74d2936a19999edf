/*
 * Holds one response of order records together with a total count; ChangeWillTest reads the first
 * order after calling getOrderList(token, 1, 10). Amounts and durations are strings, for example
 * amount "149" and addedStorageDuration "1", so they must be parsed before any arithmetic, while
 * type is a number.
 */
package com.jalvolia.zhengju.cloud.me.about_me.bean;

import java.util.List;

public class OrderListBean {

    private List<OrdersBean> orders;//订单列表
    private int totalCount;//订单总数

    public List<OrdersBean> getOrders() {
        return orders;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class OrdersBean {

        private String id;//订单id
        private int type;//1 创建意愿, 其它 修改意愿
        private String amount;//订单金额(元)
        private String storageDuration;//保管年限
        private String addedStorageDuration;//增加的保管年限
        private String createdAt;//发起时间

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getStorageDuration() {
            return storageDuration;
        }

        public String getAddedStorageDuration() {
            return addedStorageDuration;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
