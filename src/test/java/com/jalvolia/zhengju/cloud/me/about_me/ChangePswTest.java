/*
 * Tests password change from the Me tab. submit opens the screen from the intent MainActivity
 * started, types both passwords and presses commit, then returns the screen for checks. With a
 * strong password, the progress bar shows and then goes INVISIBLE, after which only the new
 * password logs in. With a weak one, a toast refuses it and the progress bar is GONE.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 修改密码, opened from the 我的 tab: a strong new password replaces the old one on the server; a weak one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangePswTest {

    /** Taps 修改密码 on the 我的 tab, opens the screen it starts, and submits the two passwords. */
    private static ChangePswActivity submit(String oldPsw, String newPsw) throws Exception {
        MainActivity main = Backend.meTab();
        main.findViewById(R.id.rl_change_psw).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the row really opened the change screen before it is built from that intent.
        assertEquals(ChangePswActivity.class.getName(), intent.getComponent().getClassName());
        ChangePswActivity screen = Robolectric.buildActivity(ChangePswActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_psw)).setText(oldPsw);
        ((EditText) screen.findViewById(R.id.et_new_psw)).setText(newPsw);
        screen.findViewById(R.id.btn_change_psw_commit).performClick();
        return screen;
    }

    @Test
    public void newPasswordLogsInAndOldDoesNot() throws Exception {
        String phone = "13900000061";
        Backend.login(phone, "Old_pw1!");
        // VISIBLE right after the click means the request is in flight. INVISIBLE later marks its
        // end.
        View progress = submit("Old_pw1!", "New_pw2!").findViewById(R.id.pb_change_psw);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Backend.idle(() -> progress.getVisibility() == View.INVISIBLE, 5000));

        // The old password must now fail with the server's message, and the login screen stays
        // open.
        assertFalse(Backend.signIn(phone, "Old_pw1!").isFinishing());
        assertEquals("登录失败: 手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.signIn(phone, "New_pw2!").isFinishing());
    }

    @Test
    public void weakPasswordIsRefused() throws Exception {
        Backend.login("13900000062", "Old_pw1!");
        // "Abcdef12" has letters and digits but no symbol, and it is refused, where "New_pw2!"
        // passes.
        ChangePswActivity screen = submit("Old_pw1!", "Abcdef12");
        assertEquals("新密码过于简单，请重新输入!", ShadowToast.getTextOfLatestToast());
        // GONE here differs from the INVISIBLE seen after a finished request, and shows that the
        // refusal happens without the progress state being entered.
        assertEquals(View.GONE, screen.findViewById(R.id.pb_change_psw).getVisibility());
    }
}
