/*
 * Tests login from the Me tab of MainActivity. After a good sign-in, the stored preferences hold
 * isLogin, userName and accessToken, the tab shows the phone and 未实名, and the home list reloads
 * with the seeded will. A wrong password shows the server's message, and isLogin stays false. A
 * real name registered through the API with a fresh token then shows as 已实名, with the certificate
 * name in place of the phone.
 */
package com.jalvolia.zhengju.cloud.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.me.about_me.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Logging in from the 我的 tab: stored login, the profile on the Me tab, the home list reloaded. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Context used for the SPUtils reads and for ApiClient2.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginShowsProfileAndReloadsHome() throws Exception {
        String phone = "13900000021";
        Backend.login(phone, "Pw_12345");
        Backend.seedWill("我的意愿", 5);
        // Clearing the preferences makes the Me tab open logged out. The account created just
        // above still exists for signIn to use.
        SPUtils.clear(app);
        MainActivity main = Backend.meTab();
        main.findViewById(R.id.ll_to_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // signIn returns the login screen, and finishing it means the login was accepted.
        assertTrue(Backend.signIn(phone, "Pw_12345").isFinishing());
        assertEquals(true, SPUtils.get(app, "isLogin", false));
        assertEquals(phone, SPUtils.get(app, "userName", ""));
        assertFalse(((String) SPUtils.get(app, "accessToken", "")).isEmpty());
        TextView realName = main.findViewById(R.id.tv_is_real_name);
        // The real-name label is filled in after the sign-in rather than at once, so the test
        // waits for 未实名.
        assertTrue(Backend.idle(() -> "未实名".contentEquals(realName.getText()), 5000));
        assertEquals(phone, ((TextView) main.findViewById(R.id.tv_me_username)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView_exit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_fragment_me_to_login).getVisibility());

        // Advances the main looper one second so posted work behind the home reload can run before
        // the count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView home = main.findViewById(R.id.recycler_view_customer);
        // One row is expected: the will seeded above.
        assertTrue(Backend.idle(() -> home.getAdapter().getItemCount() == 1, 5000));

        main.findViewById(R.id.rl_about_order).performClick();
        assertEquals(OrderActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndCertifiedUserSeesName() throws Exception {
        String phone = "13900000022";
        Backend.get().addUser(phone, "Pw_12345");
        MainActivity main = Backend.meTab();

        // A refused password leaves the login screen open instead of finishing it.
        assertFalse(Backend.signIn(phone, "Pw_54321").isFinishing());
        assertEquals("登录失败: 手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SPUtils.get(app, "isLogin", false));

        // Gets a token straight from the login endpoint, prefixed with "Bearer ", to register the
        // real name without the UI before the second sign-in.
        String token = "Bearer " + ApiClient2.getApiStores(app).login(ApiClient2.toRequestBody(
                "{\"phone\":\"" + phone + "\",\"password\":\"Pw_12345\"}")).toBlocking().first().getData().getAccessToken();
        ApiClient2.getApiStores(app).firstRealName(token, ApiClient2.toRequestBody(
                "{\"certName\":\"张三\",\"certNo\":\"110101199001011234\"}")).toBlocking().first();
        assertTrue(Backend.signIn(phone, "Pw_12345").isFinishing());
        TextView realName = main.findViewById(R.id.tv_is_real_name);
        // After this sign-in, the label reads 已实名 and the username field shows the certificate
        // name 张三 in place of the phone.
        assertTrue(Backend.idle(() -> "已实名".contentEquals(realName.getText()), 5000));
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_me_username)).getText().toString());
        assertEquals(true, SPUtils.get(app, "isRealName", false));
    }
}
