/*
 * Tests the orders screen. With 21 orders, the first load shows 20, the newest first with its
 * type, price, term and time. One load-more adds the 21st, and a second one adds nothing.
 * Separately, a stored login whose token the server rejects gives an expiry toast and starts the
 * login screen from the application context, while the orders screen stays open.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** 我的订单: the user's orders by pages of 20, the next page on load-more while more remain; an expired login. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of one TextView in a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersLoadByPagesOfTwenty() throws Exception {
        Backend.login("13900000041", "Pw_12345");
        // Creates 21 orders. Only the last, i = 21, uses 3 and the rest use 1, so the newest row
        // shows 保管3年 for 399元.
        for (int i = 1; i <= 21; i++) {
            Backend.order(i == 21 ? 3 : 1);
        }
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView_order);
        // The adapter is set only once the first page arrives, so it is checked for null before
        // counting. 20 of the 21 orders make the first page.
        assertTrue(Backend.idle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 5000));
        // Lets layout run so findViewByPosition(0) has a laid-out row.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("创建意愿", text(newest, R.id.tv_order_type));
        assertEquals("399元", text(newest, R.id.tv_order_amount));
        assertEquals("保管3年", text(newest, R.id.tv_order_msg));
        // The time must be in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(newest, R.id.tv_order_createdAt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        RefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // Triggers load-more, then advances four seconds so its request and animation can finish.
        assertTrue(refresh.autoLoadMore());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(Backend.idle(() -> list.getAdapter().getItemCount() == 21, 5000));
        assertTrue(refresh.autoLoadMore());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // With all 21 loaded, a second load-more must add nothing. idle returning false means the
        // count stayed 21 for the whole 1000 limit.
        assertFalse(Backend.idle(() -> list.getAdapter().getItemCount() != 21, 1000));
    }

    @Test
    public void expiredLoginOpensLoginScreen() throws Exception {
        // Starts the backend with no user logged in. The preferences then claim a login with a
        // token the server does not know.
        Backend.get();
        SPUtils.put(app, "isLogin", true);
        SPUtils.put(app, "accessToken", "expired-token");
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertTrue(Backend.idle(() -> "登录已过期,请重新登录.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
