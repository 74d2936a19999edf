/*
 * Lists wills as card rows showing name, update time, number, state text and expiry, and the
 * status code decides which action buttons are made visible. Taps go to the five ItemClick
 * callbacks, which must be set through setClickListener before a button is pressed. Share and void
 * first open a dialog inflated from dialog_custom_view; share can copy its text to the clipboard,
 * and void asks for confirmation. The adapter keeps the caller's list, and addData only appends to
 * it, so the caller must notify the view of the new rows.
 */
package com.jalvolia.zhengju.cloud.customer.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dtf.face.utils.StringUtil;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.bean.WillBean;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;

import java.util.List;

/**
 * 意愿列表适配器
 */
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {


    /**
     * Public, and also set through setClickListener; every button handler calls it directly.
     */
    public ItemClick mItemClick;
    private Context context;
    private List<WillBean.WillsBean> willsBeanList;

    /**
     * Appends to the list given to the constructor, so that list must be non-null and modifiable.
     * The new rows appear only after the adapter is notified.
     */
    public void addData(List<WillBean.WillsBean> list) {
        willsBeanList.addAll(list);
    }

    public CustomerAdapter(Context context, List<WillBean.WillsBean> willsBeanList) {
        this.context = context;
        this.willsBeanList = willsBeanList;
    }



    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false);
        return new CustomerViewHolder(view);
    }

    /**
     * Each status is its own view type, so a recycled holder only ever shows rows of the status
     * whose buttons and colours it was given.
     */
    @Override
    public int getItemViewType(int position) {
        // The raw status is used as the type, so an unlisted value such as 4 still gets its own
        // pool of holders.
        return willsBeanList.get(position).getStatus();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, @SuppressLint("RecyclerView") int position) {
        WillBean.WillsBean willsBean = willsBeanList.get(position);

        holder.tvItemEmergencyName.setText(willsBean.getName());// 名称
        holder.tvEmergencyCreateTime.setText(willsBean.getUpdatedAt());// 更新时间

        // Read once per bind; the change button's lambda captures it, so a tap acts on the status
        // the row had when it was bound.
        int status = willsBean.getStatus(); //状态

        //编号
        holder.tvNumber.setText("编号: " + willsBean.getId());

        // When no case matches, the state text stays empty and no button is made visible here.
        String stateText = "";
        // Cases only make buttons visible or turn colours grey and never reset them: a holder is
        // reused only for rows of the same status (getItemViewType), so the layout's defaults
        // must be hidden, enabled and the normal colours.
        switch (status) {
            case 1://保管中
                holder.btnItemShare.setVisibility(View.VISIBLE);
                holder.btnItemChange.setVisibility(View.VISIBLE);
                holder.btnItemCancel.setVisibility(View.VISIBLE);
                holder.btnItemPreview.setVisibility(View.VISIBLE);
                holder.btnItemRenew.setVisibility(View.VISIBLE);
                stateText = "保管中";
                break;
            case 2://作废
                holder.btnItemPreview.setVisibility(View.VISIBLE);
                // 设置颜色变灰
                int colorGray = context.getResources().getColor(R.color.dark_gray_text);
                holder.tvItemEmergencyName.setTextColor(colorGray);
                holder.tvEmergencyCreateTime.setTextColor(colorGray);
                holder.tvTvEmergencyState.setTextColor(colorGray);
                holder.tvItemEmergencySaveTime.setTextColor(colorGray);
                holder.tvNumber.setTextColor(colorGray);

                // The card gets the emergency_item_bg image so the overlay below is drawn over it.
                // Alpha 150 of 255 with SRC_ATOP darkens only the image's non-transparent pixels.
                holder.cardView_item.setBackground(context.getDrawable(R.mipmap.emergency_item_bg));

                //灰色浮层
                holder.cardView_item.getBackground().setColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

                // Grey background and text give the disabled preview button a matching look.
                holder.btnItemPreview.setBackground(context.getDrawable(R.drawable.bg_gray));
                holder.btnItemPreview.setTextColor(context.getResources().getColor(R.color.dark_gray_text));


                // Only status 2 disables preview; its holders are reused only for other status 2 rows.
                holder.btnItemPreview.setEnabled(false); //禁用预览按钮


                stateText = "已作废";
                break;
            case 3://已失效
                holder.btnItemPreview.setVisibility(View.VISIBLE);
                holder.btnItemRenew.setVisibility(View.VISIBLE);
                stateText = "已失效";
                break;
            case 5://待确认
                holder.btnItemChange.setVisibility(View.VISIBLE);
                stateText = "待确认";
                break;
        }


        holder.tvTvEmergencyState.setText(stateText); // 保管状态

        //预览
        String pdfUrl = willsBean.getPdfUrl();
        // With no pdf address the preview button does nothing.
        if (pdfUrl != null && !pdfUrl.isEmpty()) {

            // The listener is set again on each bind, and it is cleared in the else branch, so a
            // recycled holder never previews an earlier row's will.
            holder.btnItemPreview.setOnClickListener(view -> {
                mItemClick.previewOnItemClick(view, willsBean.getId());
            });
        } else {
            holder.btnItemPreview.setOnClickListener(null);
        }

        // 续期
        holder.btnItemRenew.setOnClickListener(view -> {
            // Passes the raw expiresAt string, which may be null or empty; only the label below
            // trims it to the date part.
            mItemClick.renewOnItemClick(view, willsBean.getId(), willsBean.getExpiresAt());
        });

        //有效期
        if (!StringUtil.isNullorEmpty(willsBean.getExpiresAt())) {
            // Keeps only the text before the first space, e.g. "2030-01-01 12:00:00" shows as
            // "2030-01-01". With no expiry the text is cleared.
            holder.tvItemEmergencySaveTime.setText("有效期至：" + willsBean.getExpiresAt().split(" ")[0]);
        } else {
            // A recycled holder would otherwise keep showing the previous row's expiry.
            holder.tvItemEmergencySaveTime.setText("");
        }

        // Each tap builds a new dialog. Cancel and confirm are hidden, so copy is its only action
        // button.
        holder.btnItemShare.setOnClickListener(view -> {

            // Inflated with a null parent because setView on the AlertDialog supplies the
            // container.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_view, null, false);

            final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
            //标题
            TextView tv_title_alert = dialogView.findViewById(R.id.tv_custom_dialog_title);
            tv_title_alert.setText("分 享");

            //内容
            TextView tv_content_alert = dialogView.findViewById(R.id.tv_dialog_content);
            tv_content_alert.setVisibility(View.VISIBLE);
            tv_content_alert.setGravity(Gravity.CENTER);
            tv_content_alert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The leading &nbsp; entities indent the first line once the text goes through
            // Html.fromHtml.
            String content = String.format("&nbsp;&nbsp;&nbsp;&nbsp;%s 在示例平台“防患于未然”APP创建了一份财产清单和处置意愿（编号 %s)，并委托示例服务商将其电子数据在北京市东方公证处进行电子数据保管。", willsBean.getName(), willsBean.getId());
            // fromHtml turns the four &nbsp; entities into non-breaking spaces, so the copy action
            // puts the formatted text on the clipboard rather than the raw HTML.
            tv_content_alert.setText(Html.fromHtml(content));


            //取消
            TextView cancel_alert = dialogView.findViewById(R.id.custom_cancel);
            cancel_alert.setVisibility(View.GONE);

            //确认
            TextView confirm_alert = dialogView.findViewById(R.id.custom_confirm);
            confirm_alert.setVisibility(View.GONE);


            //复制
            TextView copy_alert = dialogView.findViewById(R.id.custom_copy);
            copy_alert.setVisibility(View.VISIBLE);
            copy_alert.setText("复 制");
            copy_alert.setOnClickListener(view1 -> {

                // Copies what the dialog shows and then closes the dialog, so a second copy means
                // opening share again.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboard.setPrimaryClip(ClipData.newPlainText("label", tv_content_alert.getText()));
                T.showShort(context, "复制成功");
                alertDialog.dismiss();
            });

            alertDialog.show();

        });

        //修改
        holder.btnItemChange.setOnClickListener(view -> {

            //记录文件名称
            SPUtils.put(context, "titleName", willsBean.getName());

            //待确认
            if (5 == status) {
                // Status 5 takes the edit path with id and name, and status 1 takes the payment
                // path with id only. The change button is made visible only in cases 1 and 5
                // above, and in both cases the name is stored under "titleName" first.
                mItemClick.changeOnItemClick(view, willsBean.getId(), willsBean.getName());
            }//保管中
            else if (1 == status) {
                mItemClick.changePayOnItemClick(view, willsBean.getId());
            }
        });

        //作废
        holder.btnItemCancel.setOnClickListener(view -> {
            // Voiding needs a confirmation. Cancel only closes the dialog, and confirm calls
            // cancelOnItemClick and then closes it.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_view, null, false);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
            //标题
            TextView tv_title_alert = dialogView.findViewById(R.id.tv_custom_dialog_title);
            tv_title_alert.setText("提示");

            //内容
            TextView tv_content_alert = dialogView.findViewById(R.id.tv_dialog_content);
            tv_content_alert.setVisibility(View.VISIBLE);
            tv_content_alert.setGravity(Gravity.CENTER);
            tv_content_alert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_content_alert.setText("是否将本意愿作废");

            //取消
            TextView cancel_alert = dialogView.findViewById(R.id.custom_cancel);
            cancel_alert.setOnClickListener(view12 -> {
                alertDialog.dismiss();
            });

            //确认
            TextView confirm_alert = dialogView.findViewById(R.id.custom_confirm);
            confirm_alert.setOnClickListener(view1 -> {
                // Passes view, the row's void button from the outer lambda, not view1, the
                // dialog's confirm view.
                mItemClick.cancelOnItemClick(view, willsBean.getId());

                alertDialog.dismiss();
            });

            alertDialog.show();
        });

    }

    @Override
    public int getItemCount() {
        // Returns zero when the list is null. The other methods read the list without a null
        // check, so they need it set.
        return willsBeanList != null ? willsBeanList.size() : 0;
    }

    public void setClickListener(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Each callback gets the tapped view and the will's id. Beyond the dialogs and storing the
     * name, the adapter leaves every action to the implementer.
     */
    public interface ItemClick {
        void changeOnItemClick(View view, String id, String name);//修改

        void changePayOnItemClick(View view, String id);//付款

        void previewOnItemClick(View view, String id);//预览

        void renewOnItemClick(View view, String id, String expiresAt);//续期

        void cancelOnItemClick(View view, String id);//作废
    }


    public class CustomerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item_controls;
        private TextView tvItemEmergencyName, tvNumber, tvEmergencyCreateTime, tvTvEmergencyState, tvItemEmergencySaveTime;
        private Button btnItemShare, btnItemChange, btnItemCancel, btnItemPreview, btnItemRenew;

        private CardView cardView_item;

        /**
         * Looked up once here so binds reuse the references; these ids must exist in
         * item_customer, or the fields are null.
         */
        public CustomerViewHolder(View view) {
            super(view);


            ll_item_controls = (LinearLayout) view.findViewById(R.id.ll_item_controls);
            tvItemEmergencyName = (TextView) view.findViewById(R.id.tv_item_emergency_name);// 名称
            tvEmergencyCreateTime = (TextView) view.findViewById(R.id.tv_emergency_create_time);// 制定时间
            tvTvEmergencyState = (TextView) view.findViewById(R.id.tv_tv_emergency_state);//保管状态
            tvItemEmergencySaveTime = (TextView) view.findViewById(R.id.tv_item_emergency_save_time);//有效期
            btnItemShare = (Button) view.findViewById(R.id.btn_item_share);//分享按钮
            btnItemChange = (Button) view.findViewById(R.id.btn_item_change);//修改按钮
            btnItemCancel = (Button) view.findViewById(R.id.btn_item_cancel);//作废按钮
            btnItemPreview = (Button) view.findViewById(R.id.btn_item_preview);//预览按钮
            btnItemRenew = (Button) view.findViewById(R.id.btn_item_renew);//续期按钮

            cardView_item = (CardView) view.findViewById(R.id.cardView_item);
            tvNumber = view.findViewById(R.id.tv_number);

        }
    }

}
