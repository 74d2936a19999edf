/*
 * Password-change screen: reads the old and new passwords, checks the new one against a
 * character-class rule, and sends them through ChangePswDao.commit together with the cached user
 * name. A progress bar stays visible from the submit until the callback returns.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.bean.LoginResultClass;
import com.jalvolia.zhengju.cloud.me.about_me.dao.ChangePswDao;

public class ChangePswActivity extends BaseActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private EditText et_old_psw;
    private EditText et_new_psw;
    private Button mBtnChangePswCommit; // 确认提交
    private ProgressBar mProgressBar; // 进度圈

    /**
     * initView must run before initData and initClick, because both use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
        initData();
        initClick();
    }

    /**
     * The commit listener is attached only if the cached isLogin flag is true when the screen is
     * created; otherwise the button has no listener and taps do nothing.
     */
    private void initClick() {
        // 点击确认修改
        if ((boolean) SPUtils.get(this, "isLogin", false)) {
            mBtnChangePswCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 传递用户名
                    String userName = (String) SPUtils.get(v.getContext(), "userName", "");
                    String old_psw = et_old_psw.getText().toString();
                    String new_psw = et_new_psw.getText().toString();
                    // 对新密码进行强度校验,大于某一级别后，方可提交数据到服务器
                    boolean conform = isConform(new_psw);
                    // A failed check shows a "too simple" toast and sends nothing; the old
                    // password is not checked locally at all.
                    if (conform) {
                        // 显示进度圈
                        mProgressBar.setVisibility(View.VISIBLE);
                        // The callback only hides the progress bar; no success or failure message
                        // is shown here, whatever result arrives.
                        ChangePswDao.commit(ChangePswActivity.this, userName, old_psw, new_psw, new ChangePswDao.ResultMsg() {
                            @Override
                            public void result(LoginResultClass lrc) {
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        T.showShort(ChangePswActivity.this, "新密码过于简单，请重新输入!");
                    }

                }
            });
        }
    }

    private void initData() {
        tv_title.setText("修改密码");
        rl_back_icon.setVisibility(View.VISIBLE);
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_change_psw);

        et_old_psw = (EditText) findViewById(R.id.et_old_psw);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        mBtnChangePswCommit = (Button) findViewById(R.id.btn_change_psw_commit);
    }


    /**
     * 判断用户输入的是否是弱密码
     * 要求: 必须包含大写字母，小写字母，数字，特殊字符.
     * @param newPsw 用户输入的新密码.
     * @return true表示符合安全条件, false表示不符合.
     */
    private boolean isConform(String newPsw) {
        // Each pattern needs at least one character of its class anywhere in the string, and there
        // is no length check. Example: "Ab1!" passes, while "abc123!" fails because it has no
        // uppercase letter. Only ~!@#$%^&*_ count as special characters, so "Abc123-" fails.
        if (newPsw.matches("^.*[0-9]+.*$")
                && newPsw.matches("^.*[a-z]+.*$")
                && newPsw.matches("^.*[A-Z]+.*$")
                && newPsw.matches("^.*[~!@#$%^&*_]+.*$")) {
            return true;
        }
        return false;
    }
}
