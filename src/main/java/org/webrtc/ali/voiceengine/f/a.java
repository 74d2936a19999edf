/*
 * Process-wide singleton that forwards hardware earback calls for volume, enabling, init, destroy
 * and a support check to a field of type b, logging each call under the tag
 * HardwareEarbackManager. The field starts null and the constructor assigns it for no brand, so
 * each call here returns its fallback: -1 from the int methods, false from the support check, and
 * nothing from init and destroy. Each method copies the field into a local, null-checks it, and
 * catches any Exception, logging its message instead of rethrowing.
 */
package org.webrtc.ali.voiceengine.f;

import android.content.Context;
import android.os.Build;

import org.webrtc.utils.AlivcLog;

public class a {
    private b a = null;

    private static a b = null;

    /**
     * Double-checked locking builds the instance once; only the first call's context reaches the
     * constructor, and later arguments are ignored.
     */
    public static a a(Context context) {
        if (null == b) {
            synchronized (a.class) {
                if (null == b) {
                    b = new a(context);
                }
            }
        }
        return b;
    }

    private a(Context context) {
        // The brand is trimmed and lowercased so the contains checks ignore case and spacing; for
        // example, " HUAWEI " becomes huawei.
        String brand = Build.BRAND.trim().toLowerCase();
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, brand: " + brand);
        // no device implementation is chosen for any brand, so the device stays null
        if (brand.contains("vivo")) {
        } else if (brand.contains("oppo")) {
        } else if (brand.contains("xiaomi")) {
        } else if (brand.contains("huawei")) {
        } else if (brand.contains("honor")) {
        } else {
        }
    }

    public int a(int volume) {
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, setHardwareEarbackVolume");
        try {
            // Reading the field once into a local keeps the null check and the call on the same
            // reference.
            b device = a;
            if (null != device) {
                return device.a(volume);
            }
        } catch (Exception e) {
            AlivcLog.b("HardwareEarbackManager", "HardwareEarbackManager, setHardwareEarbackVolume error: " + e.getMessage());
        }

        // -1 is returned both when no device is set and when the call threw.
        return -1;
    }

    public int a(boolean enable) {
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, enableHardwareEarback");
        try {
            b device = a;
            if (null != device) {
                return device.a(enable);
            }
        } catch (Exception e) {
            AlivcLog.b("HardwareEarbackManager", "HardwareEarbackManager, enableHardwareEarback error: " + e.getMessage());
        }

        return -1;
    }

    public void a() {
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, destroy");
        try {
            b device = a;
            if (null != device) {
                device.destroy();
            }
        } catch (Exception e) {
            AlivcLog.b("HardwareEarbackManager", "HardwareEarbackManager, destroy error: " + e.getMessage());
        }
    }

    public void b() {
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, init ");
        try {
            b device = a;
            if (null != device) {
                device.b();
            }
        } catch (Exception e) {
            AlivcLog.b("HardwareEarbackManager", "HardwareEarbackManager, init error: " + e.getMessage());
        }
    }

    public boolean c() {
        AlivcLog.c("HardwareEarbackManager", "HardwareEarbackManager, isHardwareEarbackSupported");
        try {
            b device = a;
            if (null != device) {
                return device.a();
            }
        } catch (Exception e) {
            AlivcLog.b("HardwareEarbackManager", "HardwareEarbackManager, isHardwareEarbackSupported error: " + e.getMessage());
        }
        // false covers both a missing device and a thrown exception.
        return false;
    }
}
