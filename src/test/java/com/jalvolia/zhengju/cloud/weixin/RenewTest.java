package com.jalvolia.zhengju.cloud.weixin;

import static com.jalvolia.zhengju.cloud.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Renew: the row's 续期 opens the cashier in renew mode; once paid the list shows the later expiry. */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {

    @Test
    public void renewPaysForYearsAndTheListShowsTheNewExpiry() throws Exception {
        Backend.login("13900000301", "pw123456");
        String willId = Backend.seedWill("要续期的", 1);
        Backend.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_customer);
        assertTrue(until(() -> list.getChildCount() == 1));
        TextView expiry = list.getChildAt(0).findViewById(R.id.tv_item_emergency_save_time);
        LocalDate expiresAt = LocalDate.parse(expiry.getText().toString().substring("有效期至：".length()));

        list.getChildAt(0).findViewById(R.id.btn_item_renew).performClick();
        Intent cashier = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("renew", cashier.getStringExtra("changeForm"));
        WeiXinPayActivity pay = Robolectric.buildActivity(WeiXinPayActivity.class, cashier).setup().get();
        TextView tips = pay.findViewById(R.id.tv_pay_tips);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy年M月d日");
        assertTrue(until(() -> tips.getText().toString().endsWith("有效期至" + shown.format(expiresAt.plusYears(1)))));
        pay.findViewById(R.id.btn_pay_add).performClick();
        assertTrue(tips.getText().toString().endsWith(shown.format(expiresAt.plusYears(2))));
        assertEquals("100元", ((TextView) pay.findViewById(R.id.tv_pay_save_cost)).getText().toString());

        pay.findViewById(R.id.btn_save_pay).performClick();
        assertTrue(until(() -> "renew".equals(SPUtils.get(pay, "changeForm", ""))));
        Backend.get().confirmPayment(willId);
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        result.onResp(paid);
        assertEquals("续费成功", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertTrue(pay.isFinishing());
        assertTrue(until(() -> expiry(list).equals("有效期至：" + expiresAt.plusYears(2))));
    }

    private static String expiry(RecyclerView list) {
        View row = list.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_item_emergency_save_time)).getText().toString();
    }
}
