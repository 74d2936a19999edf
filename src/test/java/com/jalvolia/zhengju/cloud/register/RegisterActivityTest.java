/*
 * Tests the registration screen. openWithCaptcha builds the screen, types a phone and fetches the
 * picture captcha. The success path answers the captcha and the SMS code with the values the stub
 * backend holds for that phone, sets a matching password, and expects 注册成功, a finished screen and
 * a working login. The failure path checks, in order: a 10-digit phone, empty fields, a wrong
 * captcha that issues no SMS code, missing passwords, a missing SMS code and mismatched passwords.
 * After these, the progress bar stays GONE and the screen stays open.
 */
package com.jalvolia.zhengju.cloud.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** 用户注册: picture captcha, SMS code, then the account; and the checks that refuse bad input. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The screen under test, shared by type and click. It is set by openWithCaptcha or directly by
     * a test, and must be set before either helper runs.
     */
    private RegisterActivity screen;

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Opens the screen for phone and fetches its picture captcha. */
    private void openWithCaptcha(String phone) throws Exception {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.et_register_username, phone);
        // Fetching the captcha must hide this button once the picture has loaded.
        click(R.id.btn_register_code);
        ImageView picture = screen.findViewById(R.id.iv_verification_code_pic);
        assertTrue(Backend.idle(() -> picture.getDrawable() != null, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_register_code).getVisibility());
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        StubBackend backend = Backend.get();
        String phone = "13900000011";
        openWithCaptcha(phone);
        // captchaFor gives the answer the stub issued for this phone, so the SMS request is
        // accepted.
        type(R.id.et_verification_code_pic, backend.captchaFor(phone));
        Button sms = screen.findViewById(R.id.btn_verification_code);
        sms.performClick();
        // Once the SMS is sent, the button is disabled and shows a countdown ending in 秒后再次获取.
        assertTrue(Backend.idle(() -> !sms.isEnabled(), 5000));
        assertTrue(sms.getText().toString().endsWith("秒后再次获取"));

        type(R.id.et_verification_code, backend.smsCodeFor(phone));
        type(R.id.et_register_pwd, "Pw_12345");
        type(R.id.et_register_pwd_again, "Pw_12345");
        click(R.id.btn_user_register);
        assertTrue(Backend.idle(screen::isFinishing, 5000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The new account must accept the password it was registered with.
        assertTrue(Backend.signIn(phone, "Pw_12345").isFinishing());
    }

    @Test
    public void refusesShortPhoneEmptyFieldsWrongCaptchaAndDifferentPasswords() throws Exception {
        StubBackend backend = Backend.get();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A 10-digit phone is refused before any captcha is requested.
        type(R.id.et_register_username, "1390000001");
        click(R.id.btn_register_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_register_username, "");
        click(R.id.btn_user_register);
        // One click raises two toasts, so showedToast is used; the latest toast would show only
        // the last of them.
        assertTrue(ShadowToast.showedToast("请填写手机号"));
        assertTrue(ShadowToast.showedToast("请填写图形验证码"));

        String phone = "13900000012";
        openWithCaptcha(phone);
        type(R.id.et_verification_code_pic, "wrong");
        click(R.id.btn_verification_code);
        assertTrue(Backend.idle(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(screen.findViewById(R.id.btn_verification_code).isEnabled());
        // A wrong captcha must leave the SMS button enabled, and the stub holds no SMS code for
        // the phone.
        assertNull(backend.smsCodeFor(phone));

        click(R.id.btn_user_register);
        assertTrue(ShadowToast.showedToast("请输入密码"));
        assertTrue(ShadowToast.showedToast("请再次输入密码"));
        type(R.id.et_register_pwd, "Pw_12345");
        type(R.id.et_register_pwd_again, "Pw_12345");
        click(R.id.btn_user_register);
        // With both passwords filled in, the next missing field reported is the SMS code.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_verification_code, "123456");
        type(R.id.et_register_pwd_again, "Pw_54321");
        click(R.id.btn_user_register);
        // The mismatch is reported even with an SMS code typed, and the progress bar stays GONE.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar_register).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
