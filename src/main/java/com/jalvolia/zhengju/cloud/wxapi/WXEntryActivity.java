package com.jalvolia.zhengju.cloud.wxapi;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();
        HouLogUtils.e("11111");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HouLogUtils.e("22222");
        HouLogUtils.e("onResp() errCode = " + baseResp.errCode);
        int type = baseResp.getType();
    }
}
