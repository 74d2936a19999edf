/*
 * Shows the splash layout with the status bar set up by StatusBarUtils, then opens MainActivity
 * one second later and finishes itself. Both branches of the stored "isSplash" flag end in the
 * same delayed start, so the flag does not change what the user sees. The timer subscription lives
 * in mTimer so that onDestroy can cancel it.
 */
package com.jalvolia.zhengju.cloud.splash;

import android.content.Intent;
import android.os.Bundle;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SplashActivity extends BaseActivity {

    private Subscription mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_splash);
        // The preference defaults to false, so on a first run with nothing stored the else branch
        // is taken; both branches reach startMain.
        boolean isSplash = (boolean) SPUtils.get(this, "isSplash", false);
        if (isSplash) {
            startMain();
        } else {
            showSplashDialog();
        }
    }

    private void showSplashDialog() {
        startMain();
    }

    private void startMain() {

        // The timer fires on RxJava's computation scheduler, not the main thread; it is
        // unsubscribed in onDestroy, so a splash closed first opens nothing.
        mTimer = Observable.timer(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is set before onDestroy can run, because onCreate reaches startMain on every
        // path.
        mTimer.unsubscribe();
    }
}
