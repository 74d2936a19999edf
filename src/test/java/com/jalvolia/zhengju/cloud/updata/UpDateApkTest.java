package com.jalvolia.zhengju.cloud.updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UpDateApkTest {

    private static final byte[] APK = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noNewerVersion() throws Exception {
        Backend.get().setVersion(0, "", new byte[0]);
    }

    /** The update dialog that MainActivity's check shows, or null once maxMs passed. */
    private static UpDateApkDialog offer(long maxMs) throws Exception {
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idle(() -> shown(UpDateApkDialog.class) != null, maxMs);
        return shown(UpDateApkDialog.class);
    }

    private static <D extends Dialog> D shown(Class<D> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** No offer while the app is current; a newer version's message with its line breaks; 以后再说 finishes. */
    @Test
    public void offerShowsMessageAndLaterFinishes() throws Exception {
        Backend.get().setVersion(0, "当前版本", APK);
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            assertNull(offer(0));
        } finally {
            RxJavaHooks.reset();
        }

        Backend.get().setVersion(1, "修复已知问题\\n优化体验", APK);
        UpDateApkDialog dialog = offer(5000);
        assertEquals("修复已知问题\n优化体验", ((TextView) dialog.findViewById(R.id.tv_apk_update_mes)).getText().toString());
        ShadowLog.clear();
        dialog.findViewById(R.id.update_apk_later_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("稍后更新", ShadowLog.getLogsForTag("HouLog").get(0).msg);
    }

    /** 立即更新 downloads every byte behind the progress dialog, with a length or without, then installs only an APK signed as this app. */
    @Test
    public void updateNowInstallsOnlyApkSignedAsThisApp() throws Exception {
        Signature own = new Signature("0a0b0c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        Backend.get().setVersion(1, "", APK);
        File apk = new File(Environment.getExternalStorageDirectory() + "/app-release.apk");

        assertNull(update(apk, "com.other.app", own));
        assertFalse(apk.exists());
        assertNull(update(apk, app.getPackageName(), new Signature("0d0e0f")));
        assertFalse(apk.exists());
        Intent install = update(apk, app.getPackageName(), own);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Backend.idle(() -> apk.length() == APK.length, 2000));
        Backend.get().setApkChunked(true);
        try {
            assertNotNull("a download without a length installs too", update(apk, app.getPackageName(), own));
        } finally {
            Backend.get().setApkChunked(false);
        }
    }

    /** A download that can't be written closes the progress dialog and says so. */
    @Test
    public void unwritableDownloadClosesTheDialogAndSaysSo() throws Exception {
        Backend.get().setVersion(1, "", APK);
        File apk = new File(Environment.getExternalStorageDirectory() + "/app-release.apk");
        assertTrue(apk.mkdirs());
        try {
            offer(5000).findViewById(R.id.update_apk_btn).performClick();
            assertTrue(Backend.idle(() -> "更新下载失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(shown(ProgressDialog.class).isShowing());
        } finally {
            apk.delete();
        }
    }

    /** Offers the update, taps 立即更新 with the download read as archive of (packageName, signer); the installer intent or null. */
    private Intent update(File apk, String packageName, Signature signer) throws Exception {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        UpDateApkDialog dialog = offer(5000);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_apk_update_mes)).getText().toString().startsWith("为了给大家提供更好的服务"));
        dialog.findViewById(R.id.update_apk_btn).performClick();
        assertTrue(Backend.idle(() -> shown(ProgressDialog.class) != null && !shown(ProgressDialog.class).isShowing(), 10000));
        assertEquals(APK.length, shown(ProgressDialog.class).getProgress());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
