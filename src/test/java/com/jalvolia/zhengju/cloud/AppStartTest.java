/*
 * Robolectric test of app start. It waits for SplashActivity to launch the next screen, builds
 * MainActivity from that exact intent, checks its tabs and renders the decor view into a PNG.
 * Backend.idle drives the main looper, so timer callbacks and network answers are delivered while
 * the test thread waits.
 */
package com.jalvolia.zhengju.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: SplashActivity under Robolectric (the host) hands over to MainActivity after its 1 s timer; MainActivity
 * shows both tabs. Saves target/start-screen.png, a picture of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashEndsOnMainWithBothTabs() throws Exception {
        // Starting the stub backend sets app.baseUrl, so any request from the splash or main
        // screen reaches the stub.
        Backend.get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda store the intent it found, since lambdas may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the intent is kept in started
        // rather than fetched again.
        assertTrue("SplashActivity started nothing", Backend.idle(
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        Intent next = started[0];
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Backend.idle(splash::isFinishing, 1000)); // finish() follows startActivity on the timer's thread

        // visible() attaches the window, which gives the decor view a size for the drawing below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The condition is always false, so this simply idles the looper for 500 ms to let the
        // tabs and any pending answers settle.
        Backend.idle(() -> false, 500);
        TabLayout tabs = main.findViewById(R.id.table_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText());
        assertEquals("我的", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text)).getText());
        assertEquals(0, tabs.getSelectedTabPosition());

        View root = main.getWindow().getDecorView();
        // The width and height come from the visible layout; if either were zero, createBitmap
        // would throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
