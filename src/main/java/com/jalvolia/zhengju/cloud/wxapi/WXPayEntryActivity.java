/*
 * Receives WeChat payment results and, after a successful payment, uses the stored "changeForm"
 * value to choose between reporting a renewal and fetching a live push URL to open the video
 * recording screen. onCreate binds the views, then initData passes the launching intent to the
 * WeChat API, which calls back onReq or onResp on this activity. onResp shows a result dialog for
 * pay responses. On success, a renewal posts event codes 10 and 9 and finishes, while an update or
 * a purchase calls initLiveUrl. initLiveUrl reads the token, will id and identity data from
 * SPUtils, requests the push URL, and schedules the recording screen two seconds later through
 * mTimer, which onDestroy cancels.
 */
package com.jalvolia.zhengju.cloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.lu_ping.VideoRecordConfigActivity;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.weixin.bean.LiveUrlBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Bound in initView and used by initData and initClick.
     */
    private TextView tv_title;
    private RelativeLayout rl_back_icon;
    /**
     * Made visible while the push URL request runs and hidden again when the request fails or is
     * rejected.
     */
    private ProgressBar progressbar_pay_result;
    //跳转录制前的计时,页面销毁时取消
    private Subscription mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);
        HouLogUtils.e("微信支付回调0");
        // initView runs first because initData and initClick use the views it binds.
        initView();
        initData();
        initClick();
    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        tv_title.setText("支付结果");
        rl_back_icon.setVisibility(View.VISIBLE);
        //微信支付
        IWXAPI api = WXAPIFactory.createWXAPI(this, (String) SPUtils.get(this, "appid", ""));
        // handleIntent reads the intent WeChat launched this activity with and calls onReq or
        // onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        rl_back_icon = findViewById(R.id.rl_back_icon);
        progressbar_pay_result = findViewById(R.id.progressbar_pay_result);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged.
        HouLogUtils.e("微信支付回调1");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HouLogUtils.e("微信支付回调2");
        // result starts empty, and the default branch keeps it empty, so the dialog shows no
        // message for unlisted codes.
        String result = "";
        int errCode = baseResp.errCode;
        HouLogUtils.e("onResp() errCode = " + errCode);
        // Only pay responses are handled; any other response type is logged above and otherwise
        // ignored.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // For example, ERR_OK gives the success text, ERR_USER_CANCEL the cancel text and
            // ERR_COMM the failure text; any other code leaves the message empty.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "微信支付成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消微信支付";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "微信支付失败";
                    break;
                default:
                    result = "";
                    break;
            }
            // The dialog appears for every pay response, successful or not, before the success
            // branch below runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果");
            builder.setMessage(result);
            builder.show();
            builder.create();
            // Uses the errCode captured above, so only a successful payment moves on.
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                // changeForm must have been stored in SPUtils by the screen that started the
                // payment; an empty or unrecognised value falls through to the purchase branch.
                String changeForm = (String) SPUtils.get(this, "changeForm", "");
                if ("renew".equals(changeForm)) {
                    T.showShort(this, "续费成功");
                    // Posts EventBusCommonUtils codes 10 and 9 to the default EventBus, in that
                    // order, before closing this screen.
                    EventBus.getDefault().post(new EventBusCommonUtils(10));
                    EventBus.getDefault().post(new EventBusCommonUtils(9));
                    finish();
                } else if ("update".equals(changeForm)) {
                    //更新遗嘱,调起录制
                    initLiveUrl(changeForm);
                } else {
                    // 购买遗嘱,调起录制
                    initLiveUrl("");
                }
            }
        }
    }

    //获取推流地址后跳转录制
    private void initLiveUrl(String changeForm) {
        // The progress bar stays visible until the request fails, is rejected, or the success path
        // moves on.
        progressbar_pay_result.setVisibility(View.VISIBLE);
        // The token and the will id come from SPUtils; empty strings are sent if they were never
        // stored.
        String accessToken = (String) SPUtils.get(this, "accessToken", "");
        String willId = (String) SPUtils.get(this, "willId", "");
        // The request is subscribed on an IO thread and delivered on the main thread, so both
        // callbacks below may touch views directly.
        ApiClient2.getApiStores(this).liveUrl("Bearer " + accessToken, willId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponseBody<LiveUrlBean>>() {
                    @Override
                    public void call(BaseResponseBody<LiveUrlBean> liveUrlBeanBaseResponseBody) {
                        // A null body leads to no further action.
                        if (liveUrlBeanBaseResponseBody != null) {
                            // Success needs both code 0 and the exact message "success"; any other
                            // combination shows the server's message as a toast.
                            if (liveUrlBeanBaseResponseBody.getCode() == 0
                                    && "success".equals(liveUrlBeanBaseResponseBody.getMessage())) {
                                LiveUrlBean data = liveUrlBeanBaseResponseBody.getData();
                                // A null data payload leads to no further action.
                                if (data != null) {
                                    String pushUrl = data.getPushUrl();
                                    Intent intent = new Intent(WXPayEntryActivity.this,
                                            VideoRecordConfigActivity.class);
                                    intent.putExtra("pushUrl", pushUrl);
                                    String titleName = (String) SPUtils.get(WXPayEntryActivity.this,
                                            "titleName", "");
                                    intent.putExtra("titleName", titleName);
                                    boolean isRealName = (boolean) SPUtils.get(WXPayEntryActivity.this,
                                            "isRealName", false);
                                    // Name, id number and gender are added only for real-name
                                    // users, while the isRealName flag itself is added in both
                                    // cases.
                                    if (isRealName) {
                                        String certName = (String) SPUtils.get(WXPayEntryActivity.this,
                                                "certName", "");
                                        intent.putExtra("certName", certName);//真实姓名
                                        String certNo = (String) SPUtils.get(WXPayEntryActivity.this,
                                                "certNo", "");
                                        intent.putExtra("certNo", certNo);//真实身份证号
                                        String gender = (String) SPUtils.get(WXPayEntryActivity.this,
                                                "gender", "");
                                        intent.putExtra("gender", gender);//性别
                                    }
                                    intent.putExtra("isRealName", isRealName);//实名认证
                                    // For example, changeForm "update" gives type "change", and
                                    // the empty string passed for a purchase gives type "normal".
                                    if ("update".equals(changeForm)) {
                                        intent.putExtra("type", "change");//更新遗嘱
                                    } else {
                                        intent.putExtra("type", "normal");//购买遗嘱
                                    }
                                    intent.putExtra("willId", willId);//遗嘱Id
                                    // Observable.timer emits once after two seconds on RxJava's
                                    // computation scheduler; the subscription is kept in mTimer so
                                    // onDestroy can cancel the jump if this activity is destroyed
                                    // first.
                                    mTimer = Observable.timer(2, TimeUnit.SECONDS)
                                            .subscribe(new Action1<Long>() {
                                                @Override
                                                public void call(Long time) {
                                                    // No observeOn is applied, so this runs on the
                                                    // timer's thread; it opens the recording screen,
                                                    // posts event code 9 and then finishes.
                                                    startActivity(intent);
                                                    EventBus.getDefault().post(new EventBusCommonUtils(9));
                                                    finish();
                                                }
                                            });
                                }
                            } else {
                                T.showShort(WXPayEntryActivity.this,
                                        liveUrlBeanBaseResponseBody.getMessage());
                                progressbar_pay_result.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An UnauthorizedException opens LoginActivity without hiding the progress
                        // bar or finishing this activity; any other error shows a toast and hides
                        // the bar.
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(WXPayEntryActivity.this, "获取推流地址,请求失败!");
                            progressbar_pay_result.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null unless the success path scheduled the jump; unsubscribing stops a jump
        // that is still pending.
        if (mTimer != null) {
            mTimer.unsubscribe();
        }
    }
}
