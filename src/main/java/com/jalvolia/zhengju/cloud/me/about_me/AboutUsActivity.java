/*
 * Shows an "about us" screen that asks the server for a page address with aboutUs(1) and loads it
 * into a WebView. The request starts in onCreate after the views and the back button are bound,
 * and its result is delivered on the main thread. onDestroy cancels the request and detaches and
 * destroys the WebView.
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
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.me.about_me.bean.AboutUsBean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AboutUsActivity extends AppCompatActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private WebView web_view_about_us;
    /** The page request; unsubscribed when the screen is destroyed. */
    private Subscription mSubscription;

    /**
     * initView must run first because initClick and initData use the views it binds; initData then
     * starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        initClick();
        initData();
    }

    private void initData() {
        tv_title.setText("关于我们");

        getAboutUsForNet();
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
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view_about_us = (WebView) findViewById(R.id.web_view_about_us);
    }

    private void getAboutUsForNet() {

        mSubscription = ApiClient2.getApiStores(this)
                .aboutUs(1)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponseBody<AboutUsBean>>() {
                    @Override
                    public void call(BaseResponseBody<AboutUsBean> aboutUsBeanBaseResponseBody) {
                        // The URL is loaded only for a non-null body with code 0, message
                        // "success" and non-null data; any other response leaves the WebView blank
                        // without a message.
                        if (aboutUsBeanBaseResponseBody != null && aboutUsBeanBaseResponseBody.getCode() == 0
                                && "success".equals(aboutUsBeanBaseResponseBody.getMessage())) {
                            AboutUsBean data = aboutUsBeanBaseResponseBody.getData();
                            if (data != null) {
                                String url = data.getUrl();
                                web_view_about_us.loadUrl(url);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An expired login toasts and opens LoginActivity on top of this screen
                        // without finishing it.
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                            // 跳转到登录页面
                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);

                        } else {
                            T.showShort(AboutUsActivity.this, "获取关于我们,请求失败!");
                        }
                    }
                });
    }

    /**
     * mSubscription is assigned during onCreate through initData, so it is set by the time
     * onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request and the WebView are torn down here so they do not outlive the activity.
        mSubscription.unsubscribe();
        destroyWebView(web_view_about_us);
    }

    /**
     * Detaches the WebView from its parent first, then clears its listeners and clients so no
     * callbacks reach the activity. It loads about:blank to stop the current page before pausing
     * and destroying the view. Any Throwable is caught and printed, so a failure here does not
     * escape from onDestroy.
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
