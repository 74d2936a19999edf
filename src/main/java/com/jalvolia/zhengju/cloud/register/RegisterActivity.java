/*
 * Runs phone-number registration in three steps: fetch a captcha image for an 11-character phone,
 * request an SMS code with the phone and the typed captcha, then submit the phone, SMS code and
 * password. Each request goes through ApiClient2 on the IO scheduler and is handled on the main
 * thread. A reply counts as success only when its code is 0 and its message equals "success". A
 * successful SMS request starts a 60-second CountDownTimer that keeps the SMS button disabled, and
 * onDestroy cancels that timer. A successful registration closes the activity, while a failed one
 * fetches a fresh captcha.
 */
package com.jalvolia.zhengju.cloud.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.register.bean.PhonePicBean;
import com.jalvolia.zhengju.cloud.register.bean.PhoneSendBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterActivity extends AppCompatActivity {

    private ImageView ivLoginBg;
    private LinearLayout llLoginBottom;
    private EditText etRegisterUsername;
    private EditText etVerificationCode;
    private Button btnVerificationCode;
    private EditText etRegisterPwd;
    private EditText etRegisterPwdAgain;
    private Button btnUserRegister;
    private TextView tvToLogin;
    private ProgressBar progressbar_register;
    //图形验证码
    private EditText etVerificationCodePic;
    //展示图形验证码的视图
    private ImageView ivVerificationCodePic;

    private Button btn_register_code;
    //短信验证码倒计时,页面销毁时取消
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_register);
        initView();

        initOnClick();
    }

    /**
     * 初始化监听器
     */
    private void initOnClick() {
        //短信验证码
        btnVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS request needs both the phone and the typed captcha. A failed check has
                // already shown its toasts, so nothing else happens here.
                if (isPhoneAndCaptchaFilled()) {
                    //判断通过,发送短信获取短信验证码
                    getPhoneSend(etRegisterUsername.getText().toString(),
                            etVerificationCodePic.getText().toString());
                }
            }
        });

        //注册
        btnUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first failing check. With an empty phone, for example, only the
                // phone and captcha toasts appear, and the password and SMS fields are not checked
                // yet.
                if (isPhoneAndCaptchaFilled() && isPasswordValid() && isSMSCode()) {
                    //注册
                    registerFromNet(etRegisterUsername.getText().toString(),
                            etVerificationCode.getText().toString(),
                            etRegisterPwd.getText().toString());
                }

            }
        });

        //去登录
        tvToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });

        //右下角获取图形验证码
        btn_register_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etRegisterUsername.getText().toString();
                // Only the length is checked here, so any 11 characters pass this test.
                if (s.length() == 11) {
                    getPhonePic(etRegisterUsername.getText().toString());
                } else {
                    T.showShort(RegisterActivity.this, "请输入正确的手机号");
                }
            }
        });

        //图形验证码
        ivVerificationCodePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the captcha image sends the same request as btn_register_code, which
                // matters because a successful load hides that button and leaves the image as the
                // way to request a new captcha.
                String s = etRegisterUsername.getText().toString();
                if (s.length() == 11) {
                    getPhonePic(etRegisterUsername.getText().toString());
                } else {
                    T.showShort(RegisterActivity.this, "请输入正确的手机号");
                }
            }
        });
    }

    /**
     * Submits the SMS code, not the captcha, together with the phone and password, and shows the
     * progress bar until a reply or an error arrives.
     */
    private void registerFromNet(String phoneStr, String verificationCodeStr, String passwordStr) {
        //显示进度条
        progressbar_register.setVisibility(View.VISIBLE);
        //创建HashMap（Key-Value键值对）--->Map接口
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneStr);
        params.put("code", verificationCodeStr);
        params.put("password", passwordStr);

        String json = new Gson().toJson(params);//将HashMap转为json
        RequestBody requestBody = ApiClient2.toRequestBody(json);
        ApiClient2.getApiStores(RegisterActivity.this).register(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, PhoneSendBean>() {
                    // Turning any error into null lets the subscriber below treat a network or
                    // parse failure as a missing reply, instead of leaving it as an unhandled
                    // onError.
                    @Override
                    public PhoneSendBean call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribe(new Action1<PhoneSendBean>() {
                    @Override
                    public void call(PhoneSendBean phoneSendBean) {
                        if (phoneSendBean != null) {//接口请求成功
                            int code = phoneSendBean.getCode();
                            String message = phoneSendBean.getMessage();

                            // Both conditions are required. Code 0 with any other message, or the
                            // message "success" with a non-zero code, falls to the failure branch
                            // and shows the server message.
                            if (code == 0 && "success".equals(message)) {
                                //注册成功,关闭注册界面
                                T.showLong(RegisterActivity.this, "注册成功");
                                // The bar is hidden before finish, and the other two branches hide
                                // it too, so it disappears in every outcome.
                                progressbar_register.setVisibility(View.GONE);
                                finish();
                            } else {
                                //注册失败
                                T.showLong(RegisterActivity.this, "注册失败: " + phoneSendBean.getMessage());
                                //重新请求接口，刷新图形验证码
                                getPhonePic(etRegisterUsername.getText().toString());
                                progressbar_register.setVisibility(View.GONE);
                            }
                        } else {//接口请求失败
                            progressbar_register.setVisibility(View.GONE);
                            T.showShort(RegisterActivity.this, "注册接口请求失败!");
                        }
                    }
                });
    }

    /**
     * 校验手机号、图形验证码是否为空
     *
     * @return
     */
    private boolean isPhoneAndCaptchaFilled() {
        // Each field is checked even after an earlier one fails, so both toasts can appear
        // together, and b stays true only if neither text is empty. Whitespace-only input counts
        // as filled because nothing is trimmed.
        boolean b = true;
        //手机号
        String phone = etRegisterUsername.getText().toString();
        if (phone.isEmpty()) {
            b = false;
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
        }

        //图形验证码
        String picCaptcha = etVerificationCodePic.getText().toString();
        if (picCaptcha.isEmpty()) {
            b = false;
            Toast.makeText(this, "请填写图形验证码", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    /**
     * 判断两次输入的密码是否一致
     *
     * @return
     */
    private boolean isPasswordValid() {
        // All three checks always run. An empty pair passes the equality test because "" equals
        // "", so it raises only the two empty-field toasts. "abc" against an empty second field
        // raises both the second-field toast and the mismatch toast.
        boolean b = true;

        //密码校验
        String pwd = etRegisterPwd.getText().toString();
        if (pwd.isEmpty()) {
            b = false;
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        }

        //确认密码校验
        String pwdAgain = etRegisterPwdAgain.getText().toString();
        if (pwdAgain.isEmpty()) {
            b = false;
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
        }

        if (pwd.equals(pwdAgain)) {
            //判断通过
        } else {
            b = false;
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    /**
     * 判断短信验证码是否为空
     *
     * @return
     */
    private boolean isSMSCode() {
        // Only emptiness is checked here; the code's length and content are judged by the server's
        // reply to registerFromNet.
        boolean b = true;
        //手机验证码(短信验证码)
        String smsCode = etVerificationCode.getText().toString();
        if (smsCode.isEmpty()) {
            b = false;
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    private void initData() {
    }

    /**
     * Must run before initOnClick, which attaches listeners to the views found here and would
     * throw NullPointerException on fields that are still null.
     */
    private void initView() {
        ivLoginBg = (ImageView) findViewById(R.id.iv_login_bg);
        llLoginBottom = (LinearLayout) findViewById(R.id.ll_login_bottom);
        etRegisterUsername = (EditText) findViewById(R.id.et_register_username);
        //图形验证码
        etVerificationCodePic = (EditText) findViewById(R.id.et_verification_code_pic);
        //图形验证码展示视图
        ivVerificationCodePic = (ImageView) findViewById(R.id.iv_verification_code_pic);

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        btnVerificationCode = (Button) findViewById(R.id.btn_verification_code);
        etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
        etRegisterPwdAgain = (EditText) findViewById(R.id.et_register_pwd_again);

        btnUserRegister = (Button) findViewById(R.id.btn_user_register);
        tvToLogin = (TextView) findViewById(R.id.tv_to_login);
        progressbar_register = (ProgressBar) findViewById(R.id.progressbar_register);
        btn_register_code = (Button) findViewById(R.id.btn_register_code);
    }

    /**
     * 发送短信验证码的接口请求(根据输入的手机号、图形验证码)
     */
    private void getPhoneSend(String phone, String captcha) {
        //创建HashMap（Key-Value键值对）--->Map接口
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);

        String json = new Gson().toJson(params);//将HashMap转为json
        RequestBody requestBody = ApiClient2.toRequestBody(json);

        ApiClient2.getApiStores(RegisterActivity.this).sendPhone(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, PhoneSendBean>() {
                    // As in registerFromNet, an error becomes null and is then reported by the
                    // outer else branch with a generic toast.
                    @Override
                    public PhoneSendBean call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribe(new Action1<PhoneSendBean>() {
                    @Override
                    public void call(PhoneSendBean phoneSendBean) {

                        //接口调用成功
                        if (phoneSendBean != null) {
                            int code = phoneSendBean.getCode();
                            String message = phoneSendBean.getMessage();
                            // Success needs code 0 and the message "success". Any other reply
                            // shows the server message and starts no timer, so the button stays
                            // enabled for another try.
                            if (code == 0 && "success".equals(message)) {
                                //实现60秒的倒计时
                                T.showShort(RegisterActivity.this, "短信验证码已发送,请稍后...");
                                //CountDownTimer(倒计时总时间,时间间隔)
                                //1分钟倒计时
                                mCountDownTimer = new CountDownTimer(1 * 60 * 1000, 1 * 1000) {
                                    @Override
                                    public void onTick(long timePeriod) {
                                        // Integer division truncates, so 59400 ms remaining shows
                                        // as 59 seconds.
                                        long time = timePeriod / 1000;
                                        HouLogUtils.e("剩余时间：" + time + " 秒");

                                        btnVerificationCode.setText(time + " 秒后再次获取");
                                        //获取验证码按钮不可点击
                                        btnVerificationCode.setEnabled(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        HouLogUtils.e("倒计时完成");
                                        //获取验证码按钮重新显示、并且可以点击
                                        btnVerificationCode.setText("获取短信验证码");
                                        btnVerificationCode.setEnabled(true);
                                    }
                                }.start();
                            } else {

                                //接口返回失败的原因
                                T.showShort(RegisterActivity.this, phoneSendBean.getMessage());
                            }
                        } else {
                            T.showShort(RegisterActivity.this, "获取验证码接口错误");
                        }


                    }
                });

    }

    /**
     * 图形验证码接口
     *
     * @param phoneStr
     */
    private void getPhonePic(String phoneStr) {
        // Unlike the other two requests, this one parses the raw ResponseBody with Gson itself and
        // passes a separate error Action1, so request failures go to that second callback rather
        // than through onErrorReturn.
        ApiClient2.getApiStores(RegisterActivity.this)
                .phonePic(phoneStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {

                        Gson gson = new Gson();
                        PhonePicBean bean = null;
                        try {
                            // responseBody.string() reads the body and can throw IOException,
                            // which the catch below turns into a toast.
                            bean = gson.fromJson(responseBody.string(), PhonePicBean.class);

                            int code = bean.getCode();
                            String message = bean.getMessage();
                            if (code == 0 && "success".equals(message)) {
                                PhonePicBean.DataBean data = bean.getData();
                                // A success reply without data leaves the current image and the
                                // button unchanged.
                                if (data != null) {
                                    // 显示图形验证码,隐藏右下角获取验证码按钮
                                    btn_register_code.setVisibility(View.GONE);
                                    String captcha = data.getCaptcha();
                                    // The captcha string is split on commas and its second piece
                                    // is Base64-decoded, so the value needs at least one comma
                                    // with the encoded image after it. decodeByteArray then turns
                                    // the bytes into the Bitmap that Glide displays.
                                    String[] split = captcha.split(",");
                                    byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                                    Glide.with(RegisterActivity.this).load(bitmap).into(ivVerificationCodePic);

                                }
                            } else {
                                Toast.makeText(RegisterActivity.this,
                                        message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            T.showShort(RegisterActivity.this, "获取图形验证码失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //请求失败时只记录日志,避免未处理的错误导致崩溃
                        HouLogUtils.e(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful SMS request, hence the null check. Cancelling
        // it stops onTick and onFinish from touching the button after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
