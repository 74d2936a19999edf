/*
 * Receives WeChat SDK callbacks: on creation it builds an API object from the app id stored under
 * "appid" and hands it the launching intent, which dispatches to onReq or onResp; both only write
 * log lines.
 */
package com.jalvolia.zhengju.cloud.wxapi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty app id is used when none has been stored.
        WXAPIFactory.createWXAPI(this, (String) SPUtils.get(this, "appid", "")).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        HouLogUtils.e("11111");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HouLogUtils.e("22222");
        // The error code is only logged; the activity is not finished here.
        HouLogUtils.e("onResp() errCode = " + baseResp.errCode);
    }
}
