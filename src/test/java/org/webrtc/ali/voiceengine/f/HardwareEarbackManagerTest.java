package org.webrtc.ali.voiceengine.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HardwareEarbackManagerTest {

    /** For every brand no device is chosen: nothing is supported, every call is logged as info. */
    @Test
    public void noBrandGetsAHardwareDevice() {
        for (String brand : new String[]{"vivo", "OPPO", "Xiaomi", "HUAWEI", "HONOR", "samsung"}) {
            ShadowBuild.setBrand(" " + brand + " ");
            ReflectionHelpers.setStaticField(a.class, "b", null);
            ShadowLog.clear();
            a manager = a.a(RuntimeEnvironment.getApplication());
            assertEquals(-1, manager.a(80));
            assertEquals(-1, manager.a(true));
            assertFalse(manager.c());
            manager.b();
            manager.a();
            List<String> logs = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HardwareEarbackManager")) {
                assertEquals(Log.INFO, item.type);
                logs.add(item.msg.substring("HardwareEarbackManager, ".length()));
            }
            assertEquals(Arrays.asList("brand: " + brand.toLowerCase(), "setHardwareEarbackVolume",
                    "enableHardwareEarback", "isHardwareEarbackSupported", "init ", "destroy"), logs);
        }
    }
}
