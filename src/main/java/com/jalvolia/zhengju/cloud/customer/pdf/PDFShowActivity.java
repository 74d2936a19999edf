/*
 * Shows a PDF downloaded from the "previewUrl" Intent extra. The "startFrom" extra sets the title
 * and what the bottom button does. In "sign" mode the button confirms a will through the API; in
 * "detail" mode it opens a second instance of this screen for the letter URL; in "letter" mode it
 * is hidden. onCreate binds views, reads the extras, starts the download and then wires the two
 * click listeners. getPdf opens the stream on a background thread and hands it to the PDF view on
 * the main thread.
 */
package com.jalvolia.zhengju.cloud.customer.pdf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PDFShowActivity extends AppCompatActivity {
    /**
     * Taken from the "previewUrl" extra and passed unchanged to getPdf, which opens it as a URL.
     */
    private String mPreviewUrl;
    /**
     * Known values are "sign", "detail" and "letter"; a missing extra leaves this null, and every
     * equals check against it is then false.
     */
    private String mStartFrom;
    private PDFView pdfView;
    private Button btn_pdf_confirm;
    private ProgressBar mProgressBar;
    private RelativeLayout rl_back_icon;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_show);

        // initData reads the views that initView looks up, so this order is required.
        initView();
        initData();
        getPdf(mPreviewUrl);

        btn_pdf_confirm.setOnClickListener(v -> {
            // For example, with startFrom "detail" the click starts a new screen whose previewUrl
            // is this screen's letterUrl extra and whose startFrom is "letter"; that new screen
            // hides the button.
            if ("sign".equals(mStartFrom)) {
                confirmWill();
            } else {
                Intent intent = new Intent(PDFShowActivity.this, PDFShowActivity.class);
                intent.putExtra("previewUrl", getIntent().getStringExtra("letterUrl"));
                intent.putExtra("startFrom", "letter");
                startActivity(intent);
            }
        });

        rl_back_icon.setOnClickListener(v -> {
            finish();
        });
    }

    private void initData() {
        mPreviewUrl = getIntent().getStringExtra("previewUrl");
        mStartFrom = getIntent().getStringExtra("startFrom");
        // The back area is made visible in every mode.
        rl_back_icon.setVisibility(View.VISIBLE);
        // In "detail" mode the progress bar shows until the download's onPostExecute hides it. The
        // button is relabelled only when a non-empty letterUrl extra exists; otherwise it is
        // removed.
        if ("detail".equals(mStartFrom)) {
            tv_title.setText("查看意愿");
            mProgressBar.setVisibility(View.VISIBLE);
            String letterUrl = getIntent().getStringExtra("letterUrl");
            if (letterUrl != null && !letterUrl.isEmpty()) {
                btn_pdf_confirm.setText("查看保管函");
            } else {
                btn_pdf_confirm.setVisibility(View.GONE);
            }
        } else if ("letter".equals(mStartFrom)) {
            btn_pdf_confirm.setVisibility(View.GONE);
            tv_title.setText("查看保管函");
        }

    }

    private void initView() {
        pdfView = findViewById(R.id.pdfView);
        mProgressBar = findViewById(R.id.progressbar_pdf);
        btn_pdf_confirm = findViewById(R.id.btn_pdf_confirm);
        rl_back_icon = findViewById(R.id.rl_back_icon);
        tv_title = findViewById(R.id.tv_title);
    }

    @SuppressLint("CheckResult")
    private void confirmWill() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Reads the stored access token, with an empty default, for the Bearer header below.
        String accessToken = (String) SPUtils.get(this, "accessToken", "");
        String willId = getIntent().getStringExtra("willId");
        // The request runs on the io scheduler, and its callbacks are delivered on the main
        // thread, so they can update views directly.
        ApiClient2.getApiStores(this).confirmWill(willId, "Bearer " + accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanBaseResponseBody -> {
                    if (booleanBaseResponseBody != null) {
                        String message = booleanBaseResponseBody.getMessage();
                        if (message != null) {
                            // Success needs code 0, the message "success" and a true data flag.
                            // Only then does the screen set RESULT_OK, post event 10 and close.
                            if (booleanBaseResponseBody.getCode() == 0 && "success".equals(message)) {
                                if (booleanBaseResponseBody.getData()) {
                                    setResult(RESULT_OK);
                                    EventBus.getDefault().post(new EventBusCommonUtils(10));
                                    finish();
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            } else {
                                // Any other code or message is shown to the user as a toast, using
                                // the server's own text.
                                T.showShort(PDFShowActivity.this, message);
                                runOnUiThread(() -> {
                                    mProgressBar.setVisibility(View.GONE);
                                });
                            }
                        }
                    } else {
                        T.showShort(PDFShowActivity.this, "意愿-确认意愿接口,请求失败!");
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // An UnauthorizedException sends the user to the login screen; every other
                    // error shows a generic failure toast.
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    } else {
                        T.showShort(PDFShowActivity.this, "意愿-确认意愿接口,请求失败!");
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void getPdf(String pdfUrl) {
        // The network open cannot run on the main thread, so the stream is opened in
        // doInBackground and consumed in onPostExecute.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask runs the second step
            // on the main thread after the first finishes.
            private InputStream input;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If opening the stream fails, input stays null and onPostExecute says so.
                    input = new URL(pdfUrl).openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                super.onPostExecute(val);
                if (input == null) {
                    T.showShort(PDFShowActivity.this, "PDF文件加载失败!");
                } else {
                    // The PDF view reads the still-open remote stream.
                    pdfView.fromStream(input).load();
                }
                // Hidden in both outcomes, so a failed download does not leave the spinner
                // running.
                mProgressBar.setVisibility(View.GONE);
            }
        };
        asyncTask.execute();
    }

}
