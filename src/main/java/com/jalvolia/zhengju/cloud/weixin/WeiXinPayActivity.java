/*
 * Runs a checkout screen that loads fee amounts from the server, lets the user pick a number of
 * storage years, and then pays for a new, updated or renewed will order through the WeChat Pay
 * SDK. The intent extra "changeForm" picks the mode: "update" and "renew" are matched by name, and
 * anything else, including a missing extra, takes the create path. getPayMsgFromNet fills the
 * BigDecimal fee fields and the first texts. The plus and minus handlers then share yearSize,
 * mExpiryDate and those fees to redraw the storage cost, expiry date and total. The pay button
 * creates an order through the mode's endpoint and passes the returned orderId to getWeiXinPayMsg,
 * and startWeiXinPay sends the signed request to WeChat while saving the mode in SPUtils.
 */
package com.jalvolia.zhengju.cloud.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.weixin.bean.OrderPayMsgBean;
import com.jalvolia.zhengju.cloud.weixin.bean.WeiXinPayMsgBean;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keeps the chosen year count, the fees and the expiry text in fields, so the fee response, the
 * plus and minus handlers and the order requests all read the same state. Network callbacks are
 * observed on the main thread, as are clicks and the EventBus handler, so these fields are only
 * touched from that thread.
 */
public class WeiXinPayActivity extends AppCompatActivity {

    private Button btnPaySubtract, btnPayAdd, btnSavePay;
    private TextView tvPayYear, tvPayTips, tvPaySaveCost, tvPayWillCost, tvPayAllCost, tv_title,tv_pay_name;
    private ProgressBar progressbar_pay;
    private RelativeLayout rl_back_icon;
    /**
     * Read once in initData and sent as a Bearer header by the fee, create, renew and WeChat-pay
     * requests; updateOrder reads the token from SPUtils again on its own.
     */
    private String mAccessToken;
    /**
     * Never drops below 1 because the minus handler refuses at 1, and has no upper bound. It is
     * sent as storageDuration for create and renew and as addedStorageDuration for update.
     */
    private int yearSize = 1;//当前选择的预交年限
    /**
     * All three stay null until a successful fee response. mStorage is assigned last of the three,
     * so a non-null mStorage means all of them are set, which is why the handlers check only
     * mStorage.
     */
    private BigDecimal mWillFee, mStorage, mStorageFirstYear;//意愿费用，存储费用，首年存储费用
    /**
     * changeFrom comes from the intent extra named "changeForm". expiresAt must be yyyy-MM-dd text
     * and is only read in renew mode.
     */
    private String changeFrom,expiresAt;//expiresAt存储期限的截至日期
    /**
     * Holds display text "yyyy年M月d日". Renew sets it from the fee response, while create and update
     * first set it on a plus click. A failed parse turns it into "", and later additions and
     * subtractions keep it as "".
     */
    private String mExpiryDate;//存储费用到期时间
    private LinearLayout llPayYear,llPaySaveCost,llPayAllCost,llPayCreate;//llPayYear存储年限；llPaySaveCost存储费用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin_pay);
        // initView must run first, because initData and initOnClick both use the views it looks
        // up.
        initView();
        initData();
        initOnClick();
    }

    private void initData() {

        tv_title.setText("收银台");
        rl_back_icon.setVisibility(View.VISIBLE);

        // With no saved token this is "", and every request then sends the header "Bearer " with
        // nothing after it.
        mAccessToken = (String) SPUtils.get(this, "accessToken","");
        // The extra key is "changeForm" even though the field is changeFrom. A null value sends
        // every later branch down the create path.
        changeFrom = getIntent().getStringExtra("changeForm");//获取是从哪个界面跳过来的--changeFrom
        expiresAt = getIntent().getStringExtra("expiresAt");
        //changeFrom分为create  update renew
        getPayMsgFromNet();//从接口中获取支付金额
    }

    //获取支付信息
    private void getPayMsgFromNet() {

        // The spinner is hidden on a response and on an error. The fee fields stay null until a
        // successful load, and +/- refuse to count until then.
        progressbar_pay.setVisibility(View.VISIBLE);
        ApiClient2.getApiStores(this).payMsg("Bearer " + mAccessToken)
                .subscribeOn(Schedulers.io())//网络请求在子线程中，请求网络
                .observeOn(AndroidSchedulers.mainThread())//更新界面在主线程中
                .subscribe(body -> {
                    progressbar_pay.setVisibility(View.GONE);
                    // A null body ends with only the spinner hidden, so the fee fields stay null
                    // and plus and minus keep showing the failure toast.
                    if (body != null) {
                        // Both code 0 and the exact message "success" are needed; any other reply
                        // shows the server's message instead.
                        if (body.getCode() == 0 && "success".equals(body.getMessage())) {
                            //显示支付金额
                            mStorageFirstYear = new BigDecimal(body.getData().getStorageFirstYear());//首年存储费用
                            // mWillFee is first loaded with the update-will fee, and only the
                            // create branch below overwrites it with the create fee. Renew
                            // therefore adds the update fee into its total.
                            mWillFee = new BigDecimal(body.getData().getWillUpdate());//更新意愿费用
                            mStorage = new BigDecimal(body.getData().getStorage());//存储费用
                            // Update mode shows only the will fee and hides the year, storage and
                            // total rows. The sums below are still written into those hidden
                            // views.
                            if ("update".equals(changeFrom)) {
                                tvPayWillCost.setText(mWillFee + "元");
                                tv_pay_name.setText("更新意愿");
                                tvPayTips.setVisibility(View.GONE);//隐藏存储期限
                                llPayYear.setVisibility(View.GONE);
                                llPaySaveCost.setVisibility(View.GONE);
                                llPayAllCost.setVisibility(View.GONE);
                            } else if ("renew".equals(changeFrom)){
                                llPayAllCost.setVisibility(View.GONE);
                                llPayCreate.setVisibility(View.GONE);
                                // The renew expiry date is the incoming expiresAt (yyyy-MM-dd)
                                // plus the year count shown on screen. That count is 1 when this
                                // first runs, so expiresAt 2024-03-01 becomes "2025年3月1日". If
                                // expiresAt is missing or fails to parse, mExpiryDate is "".
                                mExpiryDate = addYears(expiresAt, tvPayYear.getText().toString());//到期时间
                                tvPayTips.setText("首年" + mStorageFirstYear + "元，之后"+mStorage+"元/年，有效期至"+mExpiryDate);
                            }else {
                                mWillFee = new BigDecimal(body.getData().getWillCreate());//创建意愿费用
                                tvPayWillCost.setText(mWillFee + "元");
                                // Create mode starts at one year, so the tip shows today plus one
                                // year from getExpiryAfterYears(1). The date is not stored in
                                // mExpiryDate until the first plus click.
                                tvPayTips.setText("首年" + mStorageFirstYear + "元，之后"+mStorage+"元/年，保管至" + getExpiryAfterYears(1));
                            }

                            // The create path bills the first year only through mStorageFirstYear,
                            // so its storage line counts yearSize - 1 years. Update and renew
                            // count all yearSize years. With storage 100 and yearSize 3, this
                            // shows 200元 for create and 300元 for update or renew.
                            if ("update".equals(changeFrom) || "renew".equals(changeFrom)){
                                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize))+ "元");
                            }else {
                                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize - 1)) + "元");
                            }
                            HouLogUtils.e("保管费用= " + mStorage);
                            HouLogUtils.e("首年保管费用= " + mStorageFirstYear);
                            HouLogUtils.e("创建意愿费用= " + mWillFee);


                            BigDecimal all_cost = null;
                            // The total is the first-year fee plus the storage amount from the
                            // rule above plus mWillFee. With first year 150, storage 100, will fee
                            // 30 and yearSize 2, create gives 150 + 100 + 30 = 280, and update or
                            // renew gives 150 + 200 + 30 = 380. Both click handlers repeat this
                            // formula, so the three copies must change together.
                            if ("update".equals(changeFrom)||"renew".equals(changeFrom)){
                                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize))).add(mWillFee);
                            }else {
                                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize - 1))).add(mWillFee);
                            }
                            tvPayAllCost.setText(all_cost + "元");

                        } else {
                            T.showShort(WeiXinPayActivity.this, body.getMessage());
                        }
                    }
                }, throwable -> {
                    // An expired login opens the login screen over this one; other errors are
                    // reported here.
                    progressbar_pay.setVisibility(View.GONE);
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                        Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                        startActivity(intent);
                    } else {
                        T.showShort(WeiXinPayActivity.this, "获取支付金额接口,请求失败!");
                    }
                });
    }

    /**
     * Returns today's date moved forward by years, in the "yyyy年M月d日" format shown to the user.
     * Calendar clamps a Feb 29 start to Feb 28 in a non-leap year.
     */
    private String getExpiryAfterYears(int years) {

        //设置到期时间
        Calendar ca = Calendar.getInstance();    //获取当前日期
        //获取到期时间
        SimpleDateFormat beginSdf = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());

        // 设置保管到期时间：在当前日期上加years年
        ca.add(Calendar.YEAR, +years);

        return beginSdf.format(ca.getTime()); // 到期时间

    }

    //在当前到期时间的基础上加上一年
    private String addOneYear(String endTime) {
        // Parses the same "yyyy年M月d日" text that the other helpers produce, so it only accepts
        // values made by this class. Null or unparsable input returns "", and "" itself never
        // parses, so the failure repeats on every later call.
        SimpleDateFormat beginSdf = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        Date endDate = null;
        try {
            endDate = beginSdf.parse(endTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Calendar ca = Calendar.getInstance();
        //获取到期时间
        ca.setTime(endDate);
        // Calendar moves Feb 29 to Feb 28 in a non-leap year. So 2024年2月29日 becomes 2025年2月28日,
        // and subtractOneYear then gives 2024年2月28日, not the starting Feb 29.
        ca.add(Calendar.YEAR, +1);//到期日期加一年

        return beginSdf.format(ca.getTime()); // 到期日期
    }

    //在当前到期时间的基础上减去一年
    private String subtractOneYear(String endTime) {
        // Mirror of addOneYear that moves back one year. It takes the same input format and gives
        // the same "" result when parsing fails.
        SimpleDateFormat beginSdf = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        Date endDate = null;
        try {
            endDate = beginSdf.parse(endTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Calendar ca = Calendar.getInstance();
        //获取到期时间
        ca.setTime(endDate);
        ca.add(Calendar.YEAR, -1);//到期日期减一年

        return beginSdf.format(ca.getTime()); // 到期日期
    }


    /**
     * 在截至日期（yyyy-MM-dd）的基础上加上指定年数，返回新的到期日期
     */
    private String addYears(String date, String years) {
        // Reads the date as yyyy-MM-dd but returns it in the display format. A null date, a bad
        // date or a non-numeric years string all land in the catch and give "". For example,
        // "2023-12-31" with "2" gives "2025年12月31日".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date endDate = null;
        try {
            endDate = sdf.parse(date);
            if (endDate != null) {
                Calendar ca = Calendar.getInstance();
                ca.setTime(endDate);

                //获取到期时间
                ca.add(Calendar.YEAR, Integer.parseInt(years));
                endDate = ca.getTime();

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        SimpleDateFormat beginSdf = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        return beginSdf.format(endDate); // 到期日期

    }

    /**
     * Wires the pay, minus, plus and back buttons. Every handler branches on changeFrom, which
     * initData has already set by the time any click arrives.
     */
    private void initOnClick() {

        //确认保存支付信息，发起支付
        btnSavePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the order endpoint by mode. It does not check that the fee request
                // finished, so a tap before fees load sends yearSize 1.
                if ("update".equals(changeFrom)){//如果是从更新意愿界面过来的
                    updateOrder();
                } else if ("renew".equals(changeFrom)){
                    renewOrder();
                } else {
                    createOrderFromNet();
                }
            }
        });
        //点击减号按钮时，预交年限减一，保管金额同步变化
        btnPaySubtract.setOnClickListener(v -> {
            if (mStorage == null) {//支付金额未获取
                T.showShort(WeiXinPayActivity.this, "获取支付金额接口,请求失败!");
                return;
            }
            // Keeps yearSize at 1 or more, so create's yearSize - 1 multiplier never goes
            // negative.
            if (yearSize == 1){
                Toast.makeText(WeiXinPayActivity.this,"保管年限不能为0年",Toast.LENGTH_SHORT).show();
                return;
            }
            yearSize = yearSize - 1;//减少预交年限
            tvPayYear.setText(String.valueOf(yearSize));//设置到期年限
            //获取到期时间
            if ("update".equals(changeFrom)||"renew".equals(changeFrom)){
                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize)) + "元");//设置存储费用
                if (mExpiryDate == null){
                    Date endDate = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
                    mExpiryDate = sdf.format(endDate);
                }
            }else {
                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize - 1)) + "元");//设置存储费用
            }
            // This runs for every origin, so mExpiryDate must hold a "yyyy年M月d日" string by now. For
            // update it starts as null, which is why today's date is filled in above. If parsing
            // fails, mExpiryDate becomes "" and stays "" on later clicks.
            mExpiryDate = subtractOneYear(mExpiryDate);
            // After any click the tip uses the 保管至 wording, which replaces the 有效期至 wording that
            // renew showed on load.
            tvPayTips.setText("首年" + mStorageFirstYear + "元，之后" + mStorage + "元/年，保管至" + mExpiryDate);
            BigDecimal all_cost = null;
            if ("update".equals(changeFrom)||"renew".equals(changeFrom)){
                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize))).add(mWillFee);
            }else {
                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize - 1))).add(mWillFee);
            }
            tvPayAllCost.setText(all_cost + "元");//设置总金额
        });
        //点击加号按钮时，预交年限加一，保管金额同步变化
        btnPayAdd.setOnClickListener(v -> {
            if (mStorage == null) {//支付金额未获取
                T.showShort(WeiXinPayActivity.this, "获取支付金额接口,请求失败!");
                return;
            }
            // There is no upper limit on the year count, so each tap adds one more year to the
            // cost and the date.
            yearSize = yearSize + 1;
            tvPayYear.setText(String.valueOf(yearSize));//设置到期年限
            //获取到期时间
            if ("update".equals(changeFrom)){
                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize)) + "元");//设置存储费用
                // Update and create recompute the date from today plus yearSize each time. Renew
                // instead steps the previous mExpiryDate forward one year, so it relies on mExpiryDate already
                // being set by the fee request.
                mExpiryDate = getExpiryAfterYears(yearSize);
            }else if ("renew".equals(changeFrom)){
                mExpiryDate = addOneYear(mExpiryDate);
                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize))+ "元");
            } else {
                mExpiryDate = getExpiryAfterYears(yearSize);
                tvPaySaveCost.setText(mStorage.multiply(new BigDecimal(yearSize - 1)) + "元");//设置存储费用
            }
            tvPayTips.setText("首年" + mStorageFirstYear + "元，之后" + mStorage + "元/年，保管至" + mExpiryDate);
            BigDecimal all_cost = null;
            if ("update".equals(changeFrom) || "renew".equals(changeFrom)){
                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize))).add(mWillFee);
            }else {
                all_cost = mStorageFirstYear.add(mStorage.multiply(new BigDecimal(yearSize - 1))).add(mWillFee);
            }
            tvPayAllCost.setText(all_cost + "元");//设置总金额
        });

        //点击返回按钮，关闭当前活动
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends the chosen year count for the will named by the intent's "willId" extra. On success
     * the returned willId is saved under "willId", and the orderId goes on to getWeiXinPayMsg.
     */
    private void renewOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("storageDuration", yearSize);
        Gson gson = new Gson();
        RequestBody body = ApiClient2.toRequestBody(gson.toJson(params));
        //需要续期的意愿的willId
        String willId = getIntent().getStringExtra("willId");
        //获取续期订单接口
        ApiClient2.getApiStores(this).renewOrder(willId, "Bearer " + mAccessToken, body)
                .subscribeOn(Schedulers.io())//网络请求在子线程中，请求网络
                .observeOn(AndroidSchedulers.mainThread())//更新界面在主线程中
                .subscribe(new Action1<BaseResponseBody<OrderPayMsgBean>>() {
                    @Override
                    public void call(BaseResponseBody<OrderPayMsgBean> body) {

                        if (body != null) {
                            String message = body.getMessage();
                            // A null message, or a success reply with null data, ends the flow
                            // without any toast.
                            if (message != null){
                                if (body.getCode() == 0 && "success".equals(message)) {

                                    OrderPayMsgBean data = body.getData();
                                    if (data != null) {
                                        //获取orderId
                                        String orderId = data.getOrderId();
                                        //将willId存入Sp文件
                                        SPUtils.put(WeiXinPayActivity.this,"willId",data.getWillId());
                                        getWeiXinPayMsg(orderId);

                                    }

                                } else {
                                    T.showShort(WeiXinPayActivity.this, message);
                                }
                            }
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取创建意的愿订单接口,请求失败!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                            Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取创建意的愿订单接口,请求失败!");
                        }
                    }
                });

    }

    /**
     * Same two-step flow as renewOrder, but with no willId in the path. The willId from the
     * response is saved under "willId" before the pay parameters are requested.
     */
    private void createOrderFromNet() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("storageDuration", yearSize);
        Gson gson = new Gson();

        RequestBody body = ApiClient2.toRequestBody(gson.toJson(params));

        //获取创建意愿订单接口
        ApiClient2.getApiStores(this).createOrder("Bearer " + mAccessToken, body)
                .subscribeOn(Schedulers.io())//网络请求在子线程中，请求网络
                .observeOn(AndroidSchedulers.mainThread())//更新界面在主线程中
                .subscribe(new Action1<BaseResponseBody<OrderPayMsgBean>>() {
                    @Override
                    public void call(BaseResponseBody<OrderPayMsgBean> body) {

                        if (body != null) {
                            String message = body.getMessage();
                            if (message != null){
                                if (body.getCode() == 0 && "success".equals(message)) {

                                    OrderPayMsgBean data = body.getData();
                                    if (data != null) {
                                        //获取orderId
                                        String orderId = data.getOrderId();
                                        //将willId存入Sp文件
                                        SPUtils.put(WeiXinPayActivity.this,"willId",data.getWillId());
                                        getWeiXinPayMsg(orderId);

                                    }

                                } else {
                                    T.showShort(WeiXinPayActivity.this, message);
                                }
                            }
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取创建意的愿订单接口,请求失败!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                            Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取创建意的愿订单接口,请求失败!");
                        }
                    }
                });


    }


    /**
     * Reads the token from SPUtils again instead of using mAccessToken. Both values come from the
     * same "accessToken" key.
     */
    private void updateOrder() {

        String mToken = (String) SPUtils.get(this, "accessToken", "");
        //需要更新的意愿的willId
        String willId = getIntent().getStringExtra("willId");


        HashMap<String, Object> params = new HashMap<>();
        // Update sends the year count as addedStorageDuration, while create and renew send
        // storageDuration.
        params.put("addedStorageDuration", yearSize);
        Gson gson = new Gson();

        RequestBody body = ApiClient2.toRequestBody(gson.toJson(params));

        //获取更新意愿订单接口
        ApiClient2.getApiStores(this).changeOrder(willId,"Bearer " + mToken, body)
                .subscribeOn(Schedulers.io())//网络请求在子线程中，请求网络
                .observeOn(AndroidSchedulers.mainThread())//更新界面在主线程中
                .subscribe(new Action1<BaseResponseBody<OrderPayMsgBean>>() {
                    @Override
                    public void call(BaseResponseBody<OrderPayMsgBean> body) {

                        if (body != null) {
                            String message = body.getMessage();
                            if (message != null){
                                if (body.getCode() == 0 && "success".equals(message)) {

                                    OrderPayMsgBean data = body.getData();
                                    if (data != null) {
                                        //获取orderId
                                        String orderId = data.getOrderId();
                                        //获取返回的willId
                                        String oldWillId = data.getWillId();
                                        //将willId存入Sp文件
                                        SPUtils.put(WeiXinPayActivity.this, "willId", oldWillId);
                                        // The returned willId is stored under both "willId" and
                                        // "lastWillId".
                                        SPUtils.put(WeiXinPayActivity.this, "lastWillId", oldWillId);
                                        getWeiXinPayMsg(orderId);

                                    }

                                } else {
                                    T.showShort(WeiXinPayActivity.this, message);
                                }
                            }
                        } else {
                            T.showShort(WeiXinPayActivity.this, "更新意愿的订单接口,请求失败!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                            Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(WeiXinPayActivity.this, "更新意愿的订单接口,请求失败!");
                        }
                    }
                });


    }

    /**
     * Second step of every pay flow. It asks the server for WeChat Pay parameters for orderId,
     * with paymentType fixed to 1 in the JSON body, and hands non-null data to startWeiXinPay.
     */
    private void getWeiXinPayMsg(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("paymentType", 1);
        Gson gson = new Gson();

        RequestBody body = ApiClient2.toRequestBody(gson.toJson(params));

        //获取微信支付信息接口
        ApiClient2.getApiStores(this).weiXinPayMsg("Bearer " + mAccessToken,orderId, body)
                .subscribeOn(Schedulers.io())//网络请求在子线程中，请求网络
                .observeOn(AndroidSchedulers.mainThread())//更新界面在主线程中
                .subscribe(new Action1<BaseResponseBody<WeiXinPayMsgBean>>() {
                    @Override
                    public void call(BaseResponseBody<WeiXinPayMsgBean> body) {

                        if (body != null) {
                            String message = body.getMessage();
                            if (message != null){
                                // As in the order requests, a null message or null data stops here
                                // without a toast.
                                if (body.getCode() == 0 && "success".equals(message)) {

                                    WeiXinPayMsgBean data = body.getData();
                                    if (data != null) {
                                        startWeiXinPay(data);//成功后发起微信支付
                                    }

                                } else {
                                    T.showShort(WeiXinPayActivity.this, message);
                                }
                            }
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取创建意的愿订单接口,请求失败!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getBaseContext(),"登录已过期,请重新登录.");
                            Intent intent = new Intent(getBaseContext(),LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(WeiXinPayActivity.this, "获取微信支付信息接口,请求失败!");
                        }
                    }
                });

    }


    /**
     * Copies the server-provided fields into a PayReq unchanged, sign included. Nothing is signed
     * or checked on the device.
     */
    private void startWeiXinPay(WeiXinPayMsgBean data) {

        String appId = data.getAppid();//应用ID

        String partnerId = data.getPartnerid();//商户号
        String prepayId = data.getPrepayid();//预支付交易会话标识
        String packageValue = data.getPackageName();//扩展字段
        String nonceStr = data.getNoncestr();//	随机字符串
        String timeStamp = data.getTimestamp();//时间戳
        String sign = data.getSign();


        SPUtils.put(this,"appid",appId);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // The boolean result of sendReq is not checked, and this method does not wait for a
        // payment result. It only hands the request to the WeChat app and then records the mode.
        api.sendReq(req);

        //告知是从哪里发起支付的
        if ("update".equals(changeFrom)){
            // Saves the mode under "changeForm": "update" or "renew" by name, and "" for create
            // and any other value, null included.
            SPUtils.put(this,"changeForm","update");
        }else if ("renew".equals(changeFrom)){
            SPUtils.put(this,"changeForm","renew");
        } else {
            SPUtils.put(this,"changeForm","");
        }

    }


    /**
     * Looks up every view that the other methods use. The casts assume each layout id belongs to a
     * widget of the matching type.
     */
    private void initView() {

        btnPaySubtract = (Button) findViewById(R.id.btn_pay_subtract);
        tvPayYear = (TextView) findViewById(R.id.tv_pay_year);
        btnPayAdd = (Button) findViewById(R.id.btn_pay_add);
        tvPayTips = (TextView) findViewById(R.id.tv_pay_tips);
        tvPaySaveCost = (TextView) findViewById(R.id.tv_pay_save_cost);
        tvPayWillCost = (TextView) findViewById(R.id.tv_pay_will_cost);
        tvPayAllCost = (TextView) findViewById(R.id.tv_pay_all_cost);
        btnSavePay = (Button) findViewById(R.id.btn_save_pay);

        progressbar_pay = (ProgressBar) findViewById(R.id.progressbar_pay);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        tv_pay_name = (TextView) findViewById(R.id.tv_pay_name);
        llPayYear = (LinearLayout) findViewById(R.id.llPayYear);//llPayYear存储年限

        llPaySaveCost = (LinearLayout) findViewById(R.id.llPaySaveCost);//llPaySaveCost存储费用

        llPayAllCost = (LinearLayout) findViewById(R.id.llPayAllCost);//总费用

        llPayCreate = (LinearLayout) findViewById(R.id.llPayCreate);//创建意愿金额

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the screen comes back into view, and EventBus throws on a
        // second register of the same subscriber, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because it unregisters only in onDestroy, the screen keeps receiving events while it
        // sits in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusCommonUtils variable) {

        // Only events of type 9 act here: they finish this screen, and every other type is
        // ignored.
        if (variable.getType() == 9) {
            finish();
        }

    }



}
