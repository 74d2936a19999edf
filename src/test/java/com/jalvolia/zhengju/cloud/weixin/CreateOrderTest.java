package com.jalvolia.zhengju.cloud.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.me.about_me.bean.OrderListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Create, up to payment: the create card, 用户须知, permissions, the name dialog, the cashier, createOrder and the pay request. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {

    @Test
    public void createCardLeadsToCashierWhichOrdersAndAsksWeChatToPay() throws Exception {
        Backend.login("13900040001", "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        Backend.noticesRead();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(R.id.cardView_create_emergency);
        assertTrue(Backend.idle(() -> card.getVisibility() == View.VISIBLE, 5000));
        Backend.grantAll();

        card.performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("用户须知", text(notice, R.id.tv_custom_dialog_title));
        notice.findViewById(R.id.custom_copy).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("创建意愿", text(name, R.id.tv_custom_dialog_title));
        name.findViewById(R.id.custom_confirm).performClick();
        assertEquals("请填写意愿名称", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.et_dialog_name)).setText("我的意愿");
        name.findViewById(R.id.custom_confirm).performClick();
        assertTrue(!name.isShowing());
        assertEquals("我的意愿", SPUtils.get(app, "titleName", ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(WeiXinPayActivity.class.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }

        WeiXinPayActivity pay = Robolectric.buildActivity(WeiXinPayActivity.class, next).setup().get();
        TextView year = pay.findViewById(R.id.tv_pay_year), tips = pay.findViewById(R.id.tv_pay_tips);
        TextView save = pay.findViewById(R.id.tv_pay_save_cost), total = pay.findViewById(R.id.tv_pay_all_cost);
        assertTrue(Backend.idle(() -> total.getText().toString().equals("299元"), 5000));
        assertEquals("199元", text(pay, R.id.tv_pay_will_cost));
        assertEquals("0元", save.getText().toString());
        assertEquals("首年100元，之后50元/年，保管至" + yearsOn(1), tips.getText().toString());
        pay.findViewById(R.id.btn_pay_add).performClick();
        pay.findViewById(R.id.btn_pay_add).performClick();
        assertEquals("3", year.getText().toString());
        assertEquals("100元", save.getText().toString());
        assertEquals("399元", total.getText().toString());
        assertEquals("首年100元，之后50元/年，保管至" + yearsOn(3), tips.getText().toString());
        pay.findViewById(R.id.btn_pay_subtract).performClick();
        assertEquals("2", year.getText().toString());
        assertEquals("50元", save.getText().toString());
        assertEquals("349元", total.getText().toString());
        assertEquals("首年100元，之后50元/年，保管至" + yearsOn(2), tips.getText().toString());
        pay.findViewById(R.id.btn_pay_subtract).performClick();
        pay.findViewById(R.id.btn_pay_subtract).performClick();
        assertEquals("保管年限不能为0年", ShadowToast.getTextOfLatestToast());
        assertEquals("1", year.getText().toString());
        assertEquals("299元", total.getText().toString());
        pay.findViewById(R.id.btn_pay_add).performClick();

        pay.findViewById(R.id.btn_save_pay).performClick();
        assertTrue(Backend.idle(() -> !SPUtils.get(app, "appid", "").equals(""), 5000));
        OrderListBean.OrdersBean order = Backend.api().getOrderList(Backend.token(), 1, 10).toBlocking().first()
                .getData().getOrders().get(0);
        assertEquals(1, order.getType());
        assertEquals("349", order.getAmount());
        assertEquals("2", order.getStorageDuration());
        assertTrue(!SPUtils.get(app, "willId", "").equals(""));
        assertEquals("", SPUtils.get(app, "changeForm", "x"));
    }

    @Test
    public void failedFeeRequestStopsTheSpinnerAndYearButtonsRefuseToCount() throws Exception {
        Backend.login("13900040010", "pw123456");
        Backend.offline();
        try {
            WeiXinPayActivity pay = Robolectric.buildActivity(WeiXinPayActivity.class).setup().get();
            View progress = pay.findViewById(R.id.progressbar_pay);
            assertTrue(Backend.idle(() -> progress.getVisibility() == View.GONE, 5000));
            assertEquals("获取支付金额接口,请求失败!", ShadowToast.getTextOfLatestToast());
            pay.findViewById(R.id.btn_pay_add).performClick();
            pay.findViewById(R.id.btn_pay_subtract).performClick();
            assertEquals("1", text(pay, R.id.tv_pay_year));
        } finally {
            Backend.get();
        }
    }

    private static String text(Object screen, int id) {
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String yearsOn(int years) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy年M月d日").format(day.getTime());
    }
}
