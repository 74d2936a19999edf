/*
 * Read-only holder for a page of wills: the entries, a total count and a flag for whether a new
 * will may be created; nothing here sets any field.
 */
package com.jalvolia.zhengju.cloud.customer.bean;

import java.util.List;

public class WillBean {

    private List<WillsBean> wills;//意愿列表
    private int totalCount;//意愿总数
    private boolean canCreateOrder;//是否可订立意愿

    public List<WillsBean> getWills() {
        return wills;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isCanCreateOrder() {
        return canCreateOrder;
    }

    public static class WillsBean {

        private String id;//意愿编号
        private String name;//意愿名称
        private String updatedAt;//更新时间
        /**
         * Kept as a raw int with no enum or check, so a code outside the listed ones passes
         * through unchanged.
         */
        private int status;//1 保管中 2 已作废 3 已失效 5 待确认
        private String expiresAt;//有效期
        private String pdfUrl;//预览地址

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getStatus() {
            return status;
        }

        public String getExpiresAt() {
            return expiresAt;
        }

        public String getPdfUrl() {
            return pdfUrl;
        }
    }
}
