/*
 * Login screen that checks that phone and password are non-empty, sends them through LoginDao and
 * handles its callback. While the request runs, the progress bar is shown. If the result is null,
 * or carries any other code or message, the screen only shows a toast and stays open.
 */
package com.jalvolia.zhengju.cloud.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.bean.LoginResultClass;
import com.jalvolia.zhengju.cloud.login.dao.LoginDao;
import com.jalvolia.zhengju.cloud.register.RegisterActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录界面: 手机号 + 密码. 登录成功后缓存登录状态与令牌, 发出登录事件(0)并关闭.
 */
public class LoginActivity extends BaseActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private EditText et_login_phone;
    private EditText et_login_pwd;
    private Button btn_login;
    private TextView tv_to_register;
    private ProgressBar progressbar_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_login);
        // initView must run first: initData and initClick use the fields it binds, and those are
        // null before it runs.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_to_register = (TextView) findViewById(R.id.tv_to_register);
        progressbar_login = (ProgressBar) findViewById(R.id.progressbar_login);
    }

    private void initData() {
        tv_title.setText("登录");
        rl_back_icon.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes this screen without a result.
                finish();
            }
        });

        //去注册
        tv_to_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        //登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_login_phone.getText().toString();
                String password = et_login_pwd.getText().toString();
                // Neither field is trimmed, so a value made only of spaces passes this check and
                // is sent.
                if (phone.isEmpty()) {
                    T.showShort(LoginActivity.this, "请填写手机号");
                } else if (password.isEmpty()) {
                    T.showShort(LoginActivity.this, "请输入密码");
                } else {
                    login(phone, password);
                }
            }
        });
    }

    /**
     * phone is final because the callback stores it as the user name; password is only passed on.
     */
    private void login(final String phone, String password) {
        progressbar_login.setVisibility(View.VISIBLE);
        LoginDao.login(this, phone, password, new LoginDao.ResultMsg() {
            @Override
            public void result(LoginResultClass lrc) {
                // The progress bar is hidden before any branch runs, so every kind of answer ends
                // the loading state; Backend.signIn waits for exactly this.
                progressbar_login.setVisibility(View.GONE);
                if (lrc == null) {
                    T.showShort(LoginActivity.this, "登录接口请求失败!");
                } else if (lrc.getCode() == 0 && "success".equals(lrc.getMessage())) {
                    HouLogUtils.e("登录成功 phone = " + phone);
                    // isLogin is stored as a Boolean and so must be read with a Boolean default;
                    // Backend.token reads the accessToken saved next.
                    SPUtils.put(LoginActivity.this, "isLogin", true);
                    // getData() is taken to be non-null once code and message mark success.
                    SPUtils.put(LoginActivity.this, "accessToken", lrc.getData().getAccessToken());
                    SPUtils.put(LoginActivity.this, "userName", phone);
                    T.showShort(LoginActivity.this, "登录成功");
                    //通知首页和我的页面刷新
                    EventBus.getDefault().post(new EventBusCommonUtils(0));
                    // The screen closes only on success; Backend.login checks isFinishing to tell
                    // success from failure.
                    finish();
                } else {
                    // The server's message is shown as it is; a null message shows as "null".
                    T.showShort(LoginActivity.this, "登录失败: " + lrc.getMessage());
                }
            }
        });
    }
}
