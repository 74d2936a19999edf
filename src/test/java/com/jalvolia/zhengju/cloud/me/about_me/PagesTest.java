/*
 * Clicks, in turn, each of three rows on the Me tab: 关于我们, 隐私政策 and 用户协议. Each time it builds
 * whatever activity the started intent names and checks its title. It then checks that its WebView
 * loads the backend base URL plus "pages/" plus that page's name. The four arrays are read by the
 * same index, so their order must match.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 关于我们, 隐私政策, 用户协议 from the 我的 tab: each screen loads the URL its endpoint returns. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void eachPageLoadsItsUrl() throws Exception {
        String base = Backend.get().baseUrl();
        MainActivity main = Backend.meTab();
        int[] rows = {R.id.rl_about_us, R.id.rl_about_privacy, R.id.rl_agreement_us};
        int[] webViews = {R.id.web_view_about_us, R.id.web_view_privacy, R.id.web_view_user_agree};
        String[] titles = {"关于我们", "隐私政策", "用户协议"};
        String[] pages = {"about_us", "privacy_policy", "user_agreement"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The class is resolved from the intent's component name, so one loop serves three
            // different screens.
            Activity page = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            WebView web = page.findViewById(webViews[i]);
            String url = base + "pages/" + pages[i];
            // The expected URL is the failure message, so a failing run names the page.
            assertTrue(url, Backend.idle(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
        }
    }
}
