/*
 * Read-only holder for a contact list reply: a list of entries, each an id and a name, plus a
 * total count; no field has a setter.
 */
package com.jalvolia.zhengju.cloud.customer.bean;

import java.util.List;

public class ContactListBean {

    private List<ContactsBean> contacts;//联系人列表
    private int totalCount;//联系人总数

    public List<ContactsBean> getContacts() {
        return contacts;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class ContactsBean {

        private String id;//联系人id
        private String certName;//联系人姓名

        public String getId() {
            return id;
        }

        public String getCertName() {
            return certName;
        }
    }
}
