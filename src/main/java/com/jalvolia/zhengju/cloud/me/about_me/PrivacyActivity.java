/*
 * Fetches the privacy policy page address from the server with type 1 and shows it in a WebView.
 * onCreate binds the views, wires the back button, sets the title and starts the single request.
 * The request's Subscription is kept so onDestroy can cancel it before destroyWebView tears down
 * the WebView.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.me.about_me.bean.AboutUsBean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PrivacyActivity extends AppCompatActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private WebView web_view_privacy;
    /** The page request; unsubscribed when the screen is destroyed. */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        initView();
        initClick();
        initData();


    }


    private void initData() {
        tv_title.setText("隐私政策");

        getPrivacyForNet();

    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        rl_back_icon = findViewById(R.id.rl_back_icon);
        tv_title = findViewById(R.id.tv_title);
        web_view_privacy = findViewById(R.id.web_view_privacy);

    }

    /**
     * 获取隐私政策
     */
    private void getPrivacyForNet() {
        // The request type passed to privacy is fixed at 1 here.
        int type = 1;
        mSubscription = ApiClient2.getApiStores(this).privacy(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiForm -> {
                    if (apiForm != null) {
                        // The URL is loaded only for code 0 with message "success" and non-null
                        // data; any other non-null response is ignored without a message, while a
                        // null one gets the failure text.
                        if (apiForm.getCode() == 0 && "success".equals(apiForm.getMessage())) {
                            AboutUsBean aboutUsBean = apiForm.getData();
                            if (aboutUsBean != null) {
                                web_view_privacy.loadUrl(aboutUsBean.getUrl());
                            }
                        }
                    }else{
                        T.showShort(PrivacyActivity.this,"获取隐私政策,请求失败!");
                    }
                }, throwable -> {
                    // An expired login opens LoginActivity over this screen; every other error
                    // gets the same failure text as a null response.
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    } else {
                        T.showShort(PrivacyActivity.this,"获取隐私政策,请求失败!");
                    }
                });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSubscription is assigned during onCreate, before onDestroy can run. Unsubscribing
        // before the teardown keeps a late response from loading into a destroyed WebView.
        mSubscription.unsubscribe();
        destroyWebView(web_view_privacy);
    }

    /**
     * First removes the WebView from its parent, since destroy expects a view that is no longer
     * attached. Then it drops the touch, key and focus listeners and both clients, loads a blank
     * page and pauses to stop the current content, removes child views and finally destroys it.
     * Any Throwable along the way is printed and swallowed, so onDestroy still completes.
     */
    public void destroyWebView(WebView webView) {
        if (webView != null) {
            try {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }

                webView.setOnTouchListener(null);
                webView.setOnKeyListener(null);
                webView.setOnFocusChangeListener(null);
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);

                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

}
