/*
 * Signature screen that submits the will. The user draws on TempSignatureView, and once a
 * signature exists the submit tap calls submitWill. submitWill gathers the will id, title and both
 * asset lists from its own intent and turns the drawing into a Base64 PNG. It posts everything as
 * one JSON body to changeWill or createWill, and on success opens PDFShowActivity for a result. A
 * RESULT_OK from the preview is passed back through setResult.
 */
package com.jalvolia.zhengju.cloud.customer.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.pdf.PDFShowActivity;
import com.jalvolia.zhengju.cloud.customer.property.bean.ConnectionBean;
import com.jalvolia.zhengju.cloud.customer.sign.base.ChangeWillBean;
import com.jalvolia.zhengju.cloud.customer.sign.ui.TempSignatureView;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意愿签字: 在签名板上签名后提交意愿(标题、签名图片、婚前与婚后财产), 然后预览生成的PDF.
 * 预览确认(RESULT_OK)后把结果交回上一页, 整个流程一起关闭.
 */
public class SignActivity extends BaseActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private TempSignatureView sign_view;
    private Button btn_sign_clear;
    private Button btn_sign_submit;
    private ProgressBar progressbar_sign;
    /**
     * Request codes are scoped to the activity that starts the request, so other screens using 200
     * as well has no effect here.
     */
    private static final int START_RESULT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_sign);
        initView();
        initData();
        initClick();
    }

    private void initView() {
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sign_view = (TempSignatureView) findViewById(R.id.sign_view);
        btn_sign_clear = (Button) findViewById(R.id.btn_sign_clear);
        btn_sign_submit = (Button) findViewById(R.id.btn_sign_submit);
        progressbar_sign = (ProgressBar) findViewById(R.id.progressbar_sign);
    }

    private void initData() {
        tv_title.setText("签字");
        rl_back_icon.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //重新签名
        btn_sign_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_view.clear();
            }
        });

        //提交
        btn_sign_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSign is called on the class, so the check reads class-wide state rather than
                // this sign_view instance.
                if (TempSignatureView.isSign()) {
                    submitWill();
                } else {
                    T.showShort(SignActivity.this, "请签名");
                }
            }
        });
    }

    /**
     * 提交意愿: type 为 change/cancel 时修改已有意愿, 否则创建意愿
     */
    private void submitWill() {
        progressbar_sign.setVisibility(View.VISIBLE);
        String type = getIntent().getStringExtra("type");
        String willId = getIntent().getStringExtra("willId");
        // Either list is null when its extra is absent; Gson skips null map values by default, so
        // that key, like a null willId, is left out of the JSON.
        ArrayList<ConnectionBean.Assets> assets = getIntent().getParcelableArrayListExtra("assetsList");
        ArrayList<ConnectionBean.AssetsAfterMarriage> assetsAfterMarriage =
                getIntent().getParcelableArrayListExtra("marriageArrayList");

        //签名图片转为Base64的PNG
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100, so the bytes depend only on the
        // bitmap.
        sign_view.getCacheBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on one line, without the line break every 76 characters
        // that the default flag adds, so the JSON string holds no line breaks.
        String signInfo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        // Object values let the lists sit beside the strings; Gson serialises each asset by its
        // instance fields, so an entry becomes an object of its non-null strings.
        Map<String, Object> params = new HashMap<>();
        params.put("willId", willId);
        params.put("title", getIntent().getStringExtra("titleName"));
        params.put("signInfo", signInfo);
        params.put("assets", assets);
        params.put("assetsAfterMarriage", assetsAfterMarriage);
        RequestBody body = ApiClient2.toRequestBody(new Gson().toJson(params));

        String token = "Bearer " + SPUtils.get(this, "accessToken", "");
        Observable<BaseResponseBody<ChangeWillBean>> request;
        // Both change and cancel use the change endpoint, with willId passed as a separate
        // argument as well as in the body; any other type, null included, creates a new will.
        if ("change".equals(type) || "cancel".equals(type)) {
            request = ApiClient2.getApiStores(this).changeWill(willId, token, body);
        } else {
            request = ApiClient2.getApiStores(this).createWill(token, body);
        }
        HouLogUtils.e("提交意愿 type = " + type + " willId = " + willId);
        // Nothing is sent until subscribe; the request runs on the IO scheduler and both callbacks
        // run on the main thread.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressbar_sign.setVisibility(View.GONE);
                    if (response != null) {
                        // Success needs code 0 and the message "success"; any other reply shows
                        // its message and leaves the signature in place for another try.
                        if (response.getCode() == 0 && "success".equals(response.getMessage())) {
                            ChangeWillBean data = response.getData();
                            //预览意愿
                            Intent intent = new Intent(SignActivity.this, PDFShowActivity.class);
                            intent.putExtra("startFrom", "sign");
                            // The preview gets the returned id rather than the intent's willId,
                            // which matters for a newly created will that had no id.
                            intent.putExtra("previewUrl", data.getPreviewUrl());
                            intent.putExtra("willId", data.getId());
                            startActivityForResult(intent, START_RESULT);
                        } else {
                            T.showShort(SignActivity.this, response.getMessage());
                        }
                    } else {
                        T.showShort(SignActivity.this, "意愿-提交意愿接口,请求失败!");
                    }
                }, throwable -> {
                    // Other failures are only logged, and the signature stays in place.
                    progressbar_sign.setVisibility(View.GONE);
                    HouLogUtils.e("提交意愿失败: " + throwable.getMessage());
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(SignActivity.this, "登录已过期,请重新登录.");
                        startActivity(new Intent(SignActivity.this, LoginActivity.class));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //意愿已确认,关闭整个流程
        if (requestCode == START_RESULT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
