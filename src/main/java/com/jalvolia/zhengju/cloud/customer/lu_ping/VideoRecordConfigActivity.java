/*
 * Screen that comes before the property form in the will-recording flow. It verifies the user's
 * real name if needed, starts a live push to the address passed in, and then opens
 * PropertyActivity for a result. initData uses the isRealName extra to show either the name-and-ID
 * form or the known identity with the start button. A successful realName call caches the identity
 * and switches the screen to the start button. The pusher lives as long as the activity: a start
 * tap begins the push if none is running, a RESULT_OK from the property flow stops it, and
 * onDestroy stops it if it is still pushing.
 */
package com.jalvolia.zhengju.cloud.customer.lu_ping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alivc.live.pusher.AlivcLivePusher;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.lu_ping.bean.RealNameBean;
import com.jalvolia.zhengju.cloud.customer.property.PropertyActivity;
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

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 录制配置: 未实名的用户先填写姓名与身份证号完成实名认证; 开始录制后向 pushUrl 推流,
 * 并打开财产填写页面. 整个流程完成(RESULT_OK)后停止推流并关闭.
 */
public class VideoRecordConfigActivity extends BaseActivity {

    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private LinearLayout ll_real_name;
    private EditText et_cert_name;
    private EditText et_cert_no;
    private Button btn_real_name;
    private TextView tv_record_info;
    private Button btn_start_record;
    private ProgressBar progressbar_record;

    private String mPushUrl;
    /**
     * Shown in tv_record_info; taken from intent extras when the user is already verified,
     * otherwise from the verification reply.
     */
    private String mCertName;
    private String mCertNo;
    /**
     * One pusher per activity instance; its isPushing state decides whether a start tap begins a
     * new push and whether onDestroy must stop it.
     */
    private final AlivcLivePusher mPusher = new AlivcLivePusher();
    /**
     * Request code for the property screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int START_RESULT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_video_record_config);
        initView();
        initData();
        initClick();
    }

    private void initView() {
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_real_name = (LinearLayout) findViewById(R.id.ll_real_name);
        et_cert_name = (EditText) findViewById(R.id.et_cert_name);
        et_cert_no = (EditText) findViewById(R.id.et_cert_no);
        btn_real_name = (Button) findViewById(R.id.btn_real_name);
        tv_record_info = (TextView) findViewById(R.id.tv_record_info);
        btn_start_record = (Button) findViewById(R.id.btn_start_record);
        progressbar_record = (ProgressBar) findViewById(R.id.progressbar_record);
    }

    private void initData() {
        tv_title.setText("录制意愿");
        rl_back_icon.setVisibility(View.VISIBLE);
        mPushUrl = getIntent().getStringExtra("pushUrl");
        HouLogUtils.e("pushUrl = " + mPushUrl);
        // A missing extra counts as not verified, so the form is shown by default.
        if (getIntent().getBooleanExtra("isRealName", false)) {
            mCertName = getIntent().getStringExtra("certName");
            mCertNo = getIntent().getStringExtra("certNo");
            showRecord();
        } else {
            //未实名,先实名认证
            ll_real_name.setVisibility(View.VISIBLE);
            // Hiding the start button keeps a push from beginning before the identity is known.
            btn_start_record.setVisibility(View.GONE);
        }
    }

    /**
     * 显示实名信息与开始录制按钮
     */
    private void showRecord() {
        ll_real_name.setVisibility(View.GONE);
        // With name A and number B this shows two lines, "姓名: A" and "身份证号: B"; a missing extra
        // prints as the word null through string concatenation.
        tv_record_info.setText("姓名: " + mCertName + "\n身份证号: " + mCertNo);
        btn_start_record.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //实名认证
        btn_real_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String certName = et_cert_name.getText().toString();
                String certNo = et_cert_no.getText().toString();
                // Only emptiness is checked; nothing here checks the format of the ID number.
                if (certName.isEmpty()) {
                    T.showShort(VideoRecordConfigActivity.this, "请填写真实姓名");
                } else if (certNo.isEmpty()) {
                    T.showShort(VideoRecordConfigActivity.this, "请填写身份证号");
                } else {
                    realName(certName, certNo);
                }
            }
        });

        //开始录制
        btn_start_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from the property screen without finishing leaves the push running.
                if (!mPusher.isPushing()) {
                    mPusher.startPush(mPushUrl);
                    HouLogUtils.e("开始推流: " + mPusher.getPushUrl());
                }
                // Type, title and will id are forwarded unchanged from this screen's own intent,
                // so PropertyActivity sees what the launcher passed in.
                Intent intent = new Intent(VideoRecordConfigActivity.this, PropertyActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("titleName", getIntent().getStringExtra("titleName"));
                intent.putExtra("willId", getIntent().getStringExtra("willId"));
                // Waiting for a result lets this screen stop the push and close itself once the
                // whole flow reports RESULT_OK.
                startActivityForResult(intent, START_RESULT);
            }
        });
    }

    /**
     * 实名认证
     */
    private void realName(String certName, String certNo) {
        // The bar stays visible until one of the two callbacks hides it.
        progressbar_record.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("certName", certName);
        params.put("certNo", certNo);
        String accessToken = (String) SPUtils.get(this, "accessToken", "");
        ApiClient2.getApiStores(this)
                .firstRealName("Bearer " + accessToken, ApiClient2.toRequestBody(new Gson().toJson(params)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponseBody<RealNameBean>>() {
                    @Override
                    public void call(BaseResponseBody<RealNameBean> body) {
                        progressbar_record.setVisibility(View.GONE);
                        if (body != null) {
                            if (body.getCode() == 0 && "success".equals(body.getMessage())) {
                                RealNameBean data = body.getData();
                                // Values from the reply, not the typed ones, are kept and then
                                // displayed.
                                mCertName = data.getCertName();
                                mCertNo = data.getCertNo();
                                // 缓存实名信息
                                SPUtils.put(VideoRecordConfigActivity.this, "isRealName", true);
                                SPUtils.put(VideoRecordConfigActivity.this, "certName", mCertName);
                                SPUtils.put(VideoRecordConfigActivity.this, "certNo", mCertNo);
                                // Gender is stored only when the reply has one, so a value saved
                                // earlier is not overwritten with null.
                                if (data.getGender() != null) {
                                    SPUtils.put(VideoRecordConfigActivity.this, "gender", data.getGender());
                                }
                                T.showShort(VideoRecordConfigActivity.this, "实名认证成功");
                                // Switches the screen to the start-record state in place; initData
                                // reads the intent only in onCreate, so its isRealName extra is
                                // not consulted again.
                                showRecord();
                            } else {
                                T.showShort(VideoRecordConfigActivity.this, body.getMessage());
                            }
                        } else {
                            T.showShort(VideoRecordConfigActivity.this, "实名认证接口,请求失败!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressbar_record.setVisibility(View.GONE);
                        HouLogUtils.e("实名认证失败: " + throwable.getMessage());
                        // Other failures are only logged, leaving the form visible for another
                        // attempt.
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(VideoRecordConfigActivity.this, "登录已过期,请重新登录.");
                            startActivity(new Intent(VideoRecordConfigActivity.this, LoginActivity.class));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //意愿签署完成,停止推流并关闭
        if (requestCode == START_RESULT && resultCode == RESULT_OK) {
            mPusher.stopPush();
            // Passes success on to this screen's own caller so the earlier screens can close as
            // well.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers every exit other than the RESULT_OK path, such as back or the back icon while a
        // push is active.
        if (mPusher.isPushing()) {
            mPusher.stopPush();
        }
    }
}
