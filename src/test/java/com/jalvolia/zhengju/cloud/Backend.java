package com.jalvolia.zhengju.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiStores;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The one stub backend of a test run, and the wait for answers that arrive on the main looper. */
public final class Backend {

    /**
     * One server per JVM, shared by all tests; nothing here stops it.
     */
    private static StubBackend server;

    private Backend() {
    }

    /** Starts the stub backend once and points the app at it through the base-URL setting. */
    public static synchronized StubBackend get() throws Exception {
        // synchronized, so concurrent callers cannot start two servers.
        if (server == null) {
            server = StubBackend.start();
        }
        // Set on every call, because offline() may have pointed the app at a dead port.
        System.setProperty("app.baseUrl", server.baseUrl());
        return server;
    }

    /** Registers phone on the stub backend and logs it in through LoginActivity; returns the finished screen. */
    public static LoginActivity login(String phone, String password) throws Exception {
        get().addUser(phone, password);
        // signIn returns even when no answer came, so isFinishing is what tells a successful login
        // apart.
        LoginActivity login = signIn(phone, password);
        if (!login.isFinishing()) {
            throw new AssertionError("login did not finish");
        }
        return login;
    }

    /** Types phone and password into a new LoginActivity and taps 登录; returns the screen once the answer arrived. */
    public static LoginActivity signIn(String phone, String password) throws Exception {
        get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        View progress = login.findViewById(R.id.progressbar_login);
        // The wait's result is ignored; on timeout the screen is returned anyway and callers check
        // its state.
        idle(() -> progress.getVisibility() != View.VISIBLE, 5000);
        return login;
    }

    /** Starts MainActivity and opens its 我的 tab. */
    public static MainActivity meTab() throws Exception {
        get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits up to 2 s for tv_exit to exist; a timeout is not reported.
        idle(() -> main.findViewById(R.id.tv_exit) != null, 2000);
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(1).select();
        return main;
    }

    /** The app's API client. */
    public static ApiStores api() {
        return ApiClient2.getApiStores(RuntimeEnvironment.getApplication());
    }

    /** The logged-in user's authorization header. */
    public static String token() {
        // Gives just "Bearer " when nobody has logged in.
        return "Bearer " + SPUtils.get(RuntimeEnvironment.getApplication(), "accessToken", "");
    }

    /** Orders a new will of the logged-in user kept for years; returns its id. Unpaid until confirmPayment(id). */
    public static String order(int years) {
        // Blocks until the answer arrives; call it from the test thread, not from main-looper
        // work.
        return api().createOrder(token(), ApiClient2.toRequestBody("{\"storageDuration\":" + years + "}"))
                .toBlocking().first().getData().getWillId();
    }

    public static String seedWill(String title, int status) throws Exception {
        return seedWill(title, status, "");
    }

    /**
     * Seeds a will of the logged-in user through the app's API client, its order paid: status 5 待确认, 1 保管中,
     * 2 已作废 or 3 已失效 (one year bought two years ago); fields: more createWill JSON members, each led by a comma.
     * Returns its id.
     */
    public static String seedWill(String title, int status, String fields) throws Exception {
        get().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(status == 3 ? -730 : 0)));
        // For status 3 the clock runs 730 days behind while one year is bought, so the will has
        // already expired by today.
        try {
            String willId = order(1);
            get().confirmPayment(willId);
            api().createWill(token(), ApiClient2.toRequestBody("{\"willId\":\"" + willId + "\",\"title\":\"" + title
                    + "\",\"signInfo\":\"x\"" + fields + "}")).toBlocking().first();
            // Status 5 stops after createWill; 1, 2 and 3 are confirmed, and 2 is also cancelled.
            if (status != 5) {
                api().confirmWill(willId, token()).toBlocking().first();
            }
            if (status == 2) {
                api().cancelWill(willId, token()).toBlocking().first();
            }
            return willId;
        } finally {
            get().setClock(Clock.systemDefaultZone());
        }
    }

    /** Points the app at a port where nothing listens, so every request fails as if the network were down. */
    public static void offline() throws IOException {
        // Port 0 picks a free port; once the socket is closed nothing listens there, so
        // connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    /** Marks the first-start notices (声明, 用户声明) as already confirmed, so none covers the home list. */
    public static void noticesRead() {
        // Stored as Strings, so read these keys with a String default.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isShowNotice", "NO");
        SPUtils.put(RuntimeEnvironment.getApplication(), "isUserNotice", "NO");
    }

    /** Grants the permissions the create, change and renew paths ask for, and drawing over other apps. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Drawing over other apps is a setting, not a runtime permission, so it is granted
        // separately.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Idles the main looper until done holds, or for at most timeoutMs. */
    public static boolean idle(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Idles at least once, even when timeoutMs is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Real sleep, so work on other threads can finish and post to the looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // One more round after the deadline, so an answer posted during the last sleep still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Idles the main looper, moving its clock on 50 ms a round (the refresh layout animates), until done holds. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        return idle(() -> {
            // idleFor moves the looper clock forward, so delayed posts and animations run; idle()
            // alone would leave them pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        }, 5000);
    }
}
