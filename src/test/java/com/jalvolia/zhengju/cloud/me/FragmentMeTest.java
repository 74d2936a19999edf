/*
 * Logs in, seeds one will, and checks that the Me tab and the home list both show the logged-in
 * state. It then logs out through the exit dialog. After the confirm, the dialog is closed, the
 * preferences are cleared, the name is blank, the exit card is hidden, the login prompt is shown
 * and the home list is empty with the create card visible. The orders row must then refuse with
 * "请先登录!" and start nothing.
 */
package com.jalvolia.zhengju.cloud.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Logging out from the 我的 tab: 退出登录, confirm, both tabs back to the logged-out state. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {

    @Test
    public void logoutClearsBothTabs() throws Exception {
        String phone = "13900000031";
        Backend.login(phone, "Pw_12345");
        Backend.seedWill("我的意愿", 5);
        // Both tabs live in one MainActivity, so the home list can be checked from the same
        // activity.
        MainActivity main = Backend.meTab();
        TextView name = main.findViewById(R.id.tv_me_username);
        assertEquals(phone, name.getText().toString());
        // Lets the home list's load run before the count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView home = main.findViewById(R.id.recycler_view_customer);
        assertTrue(Backend.idle(() -> home.getAdapter().getItemCount() == 1, 5000));

        main.findViewById(R.id.tv_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // marry_confirm is the confirm button of the exit dialog. Clicking it performs the logout.
        dialog.findViewById(R.id.marry_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("退出登录成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SPUtils.get(main, "isLogin", false));
        assertEquals("", SPUtils.get(main, "accessToken", ""));
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.cardView_exit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fragment_me_to_login).getVisibility());
        // The count is checked at once, with no wait, so the list must be emptied as part of the
        // logout itself.
        assertEquals(0, home.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView_create_emergency).getVisibility());

        main.findViewById(R.id.rl_about_order).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // Null means the orders row started no activity while logged out.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
