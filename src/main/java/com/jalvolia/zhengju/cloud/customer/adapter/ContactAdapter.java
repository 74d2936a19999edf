/*
 * Shows each contact's cert name in a RecyclerView row and, when the row's name area is tapped,
 * passes the contact's id and name to the listener given through setClickListener. The adapter
 * keeps the list it was handed, so rows follow that list's contents. onBindViewHolder reads the
 * list by position, and getItemCount reports its size, or zero when it is null. Child views are
 * looked up once per holder and reused by every later bind.
 */
package com.jalvolia.zhengju.cloud.customer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.bean.ContactListBean;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private final Context context;
    private List<ContactListBean.ContactsBean> mBeanList;
    /**
     * Set through setClickListener; it must be set before any name is tapped, because the click
     * handler calls it directly.
     */
    public ItemClick mItemClick; // 声明自定义的接口

    public ContactAdapter(Context context, List<ContactListBean.ContactsBean> mBeanList) {
        this.context = context;
        this.mBeanList = mBeanList;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact_details_view, parent, false);
        return new ContactViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ContactListBean.ContactsBean contactsBean = mBeanList.get(position);
        // The id and name are held in finals so the listener captures this row's values, not
        // whatever the holder shows after it is recycled.
        final String id = contactsBean.getId();
        final String certName = contactsBean.getCertName();
        holder.tvContactName.setText(certName);
        // Each bind sets a new listener that replaces the old one, so a recycled row never reports
        // an earlier contact.
        holder.llContactName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClick.onClickItemListener(view, id, certName);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeanList != null ? mBeanList.size() : 0;
    }

    public void setClickListener(ItemClick itemClick) {
        mItemClick = itemClick;

    }

    public interface ItemClick {
        void onClickItemListener(View view, String id, String certName);
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContactName;
        private TextView tvContactName;

        public ContactViewHolder(View view) {
            super(view);

            // Looked up once here so binds reuse the references; these ids must exist in
            // item_contact_details_view, or the fields are null.
            llContactName = (LinearLayout) view.findViewById(R.id.ll_contact_name);
            tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
        }
    }

}
