/*
 * Screen that collects a contact's name, phone number and ID number and posts them to the
 * add-contact endpoint. onCreate binds the views, sets the title and then wires the clicks. The
 * add button checks each field in turn and calls addContact only when all three are non-empty.
 * addContact shows the progress bar, sends the fields as JSON with the stored bearer token on an
 * IO thread, and handles the reply on the main thread. It closes the screen only when the reply
 * has code 0 and the message "success".
 */
package com.jalvolia.zhengju.cloud.customer.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加联系人(继承人): 姓名、手机号、身份证号. 添加成功后关闭, 回到财产页面重新选择联系人时即可看到.
 */
public class AddNewConnectionActivity extends BaseActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private EditText et_connection_name;
    private EditText et_connection_phone;
    private EditText et_connection_cert_no;
    private Button btn_add_connection;
    private ProgressBar progressbar_add_connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_add_new_connection);
        // initView must run first: initData and initClick use the views it looks up and would
        // throw NullPointerException on null fields otherwise.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_connection_name = (EditText) findViewById(R.id.et_connection_name);
        et_connection_phone = (EditText) findViewById(R.id.et_connection_phone);
        et_connection_cert_no = (EditText) findViewById(R.id.et_connection_cert_no);
        btn_add_connection = (Button) findViewById(R.id.btn_add_connection);
        progressbar_add_connection = (ProgressBar) findViewById(R.id.progressbar_add_connection);
    }

    private void initData() {
        tv_title.setText("添加联系人");
        rl_back_icon.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_add_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is taken as typed, without trimming, so a field holding only spaces passes
                // the empty checks below.
                String certName = et_connection_name.getText().toString();
                String phone = et_connection_phone.getText().toString();
                String certNo = et_connection_cert_no.getText().toString();
                // Checks stop at the first empty field, so one tap shows only one hint, in the
                // order name, phone, ID number.
                if (certName.isEmpty()) {
                    T.showShort(AddNewConnectionActivity.this, "请填写联系人姓名");
                } else if (phone.isEmpty()) {
                    T.showShort(AddNewConnectionActivity.this, "请填写联系人手机号");
                } else if (certNo.isEmpty()) {
                    T.showShort(AddNewConnectionActivity.this, "请填写联系人身份证号");
                } else {
                    addContact(certName, phone, certNo);
                }
            }
        });
    }

    /**
     * 上传联系人
     */
    private void addContact(String certName, String phone, String certNo) {
        // Both callbacks below hide the bar again, whether the request succeeds or fails.
        progressbar_add_connection.setVisibility(View.VISIBLE);
        // Keys are the request's JSON field names; Gson writes the map as one flat object with
        // these three keys.
        Map<String, String> params = new HashMap<>();
        params.put("certName", certName);
        params.put("phone", phone);
        params.put("certNo", certNo);
        String accessToken = (String) SPUtils.get(this, "accessToken", "");
        // The request runs on the IO scheduler and the callbacks on the main thread, since they
        // change views and show toasts.
        ApiClient2.getApiStores(this)
                .addContact("Bearer " + accessToken, ApiClient2.toRequestBody(new Gson().toJson(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    progressbar_add_connection.setVisibility(View.GONE);
                    if (body != null) {
                        // Success needs both code 0 and the exact message "success"; any other
                        // reply shows the server's message and leaves the form open for another
                        // try.
                        if (body.getCode() == 0 && "success".equals(body.getMessage())) {
                            T.showShort(AddNewConnectionActivity.this, "添加联系人成功");
                            // No result is set before finishing, so the caller receives the
                            // default cancelled result.
                            finish();
                        } else {
                            T.showShort(AddNewConnectionActivity.this, body.getMessage());
                        }
                    } else {
                        T.showShort(AddNewConnectionActivity.this, "添加联系人接口,请求失败!");
                    }
                }, throwable -> {
                    // Errors other than UnauthorizedException are only logged, leaving the form as
                    // it was with no toast.
                    progressbar_add_connection.setVisibility(View.GONE);
                    HouLogUtils.e("添加联系人失败: " + throwable.getMessage());
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(AddNewConnectionActivity.this, "登录已过期,请重新登录.");
                        // This screen is not finished here, so it stays in the back stack beneath
                        // the login screen.
                        startActivity(new Intent(AddNewConnectionActivity.this, LoginActivity.class));
                    }
                });
    }
}
