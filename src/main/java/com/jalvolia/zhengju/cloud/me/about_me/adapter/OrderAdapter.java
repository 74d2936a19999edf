/*
 * Binds a list of order records to rows inflated from item_order, one row per list element,
 * showing each order's type label, amount, storage-duration text and creation time. The list given
 * to the constructor is kept by reference, and addData appends to that same list, so the caller
 * and the adapter share it. Each row's four TextViews are looked up once in OrderViewHolder and
 * then reused by onBindViewHolder whenever RecyclerView recycles the row.
 */
package com.jalvolia.zhengju.cloud.me.about_me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dtf.face.utils.StringUtil;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.me.about_me.bean.OrderListBean;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private final List<OrderListBean.OrdersBean> mBeanList;
    private final Context context;
    public ItemClick mItemClick;

    public OrderAdapter(Context context, List<OrderListBean.OrdersBean> orders) {
        this.context = context;
        mBeanList = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderViewHolder holder, final int position) {
        // position indexes straight into mBeanList, so it must be below getItemCount.
        OrderListBean.OrdersBean order = mBeanList.get(position);

        //订单类型
        int type = order.getType();
        // Type 1 shows the create label; every other value, including 0 or an unknown code, shows
        // the modify label.
        if (type == 1) {
            holder.tvOrderType.setText("创建意愿");
        } else {
            holder.tvOrderType.setText("修改意愿");
        }

        //订单金额
        String amount = order.getAmount();
        // A null amount clears the text, so a recycled row never shows the previous order's amount.
        if (amount != null) {
            holder.tvOrderAmount.setText(amount + "元");
        } else {
            holder.tvOrderAmount.setText("");
        }

        //服务器返回的增加保管年限有值时,显示增加保管的年限(沿用保管时长)
        holder.tvOrderMsg.setText("保管" + order.getStorageDuration() + "年");
        // The text is first set to the base form and is replaced only when the added-duration
        // string is non-empty and parses to a number above zero. For example, "3" switches the
        // label, while "0" or an empty value keeps the base label. Integer.valueOf throws
        // NumberFormatException for text that is not a whole number.
        if (!StringUtil.isNullorEmpty(order.getAddedStorageDuration())) {
            if (Integer.valueOf(order.getAddedStorageDuration()) > 0) {
                //显示增加保管多少年
                holder.tvOrderMsg.setText("增加保管" + order.getStorageDuration() + "年");
            }
        }

        //发起时间
        String createdAt = order.getCreatedAt();

        // As with amount, a null time clears the recycled row's old text.
        if (createdAt != null) {
            holder.tvOrderCreatedAt.setText(createdAt);
        } else {
            holder.tvOrderCreatedAt.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mBeanList != null ? mBeanList.size() : 0;
    }

    public void addData(List<OrderListBean.OrdersBean> orders) {
        // RecyclerView redraws only after a notify call, so the caller has to call
        // notifyDataSetChanged or a range notify after this to show the appended rows.
        mBeanList.addAll(orders);
    }

    public void setClickListener(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Holds the row's views so that binding a recycled row doesn't repeat the findViewById
     * lookups.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrderType;
        private TextView tvOrderAmount;
        private TextView tvOrderMsg;
        private TextView tvOrderCreatedAt;

        public OrderViewHolder(View view) {
            super(view);
            tvOrderType = view.findViewById(R.id.tv_order_type);
            tvOrderAmount = view.findViewById(R.id.tv_order_amount);
            tvOrderMsg = view.findViewById(R.id.tv_order_msg);
            tvOrderCreatedAt = view.findViewById(R.id.tv_order_createdAt);
        }
    }

    public interface ItemClick {
        void onClickItemListener(View view, String bool, String orderId);
    }
}
