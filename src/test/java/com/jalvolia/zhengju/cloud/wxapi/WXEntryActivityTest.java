package com.jalvolia.zhengju.cloud.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat starts the entry screen with: the SDK's own message channel, carrying WeChat's token. */
    private static Intent fromWeChat(Bundle message) {
        Application app = RuntimeEnvironment.getApplication();
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = message;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A request from WeChat reaches onReq, a response reaches onResp with its error code. */
    @Test
    public void handlesWeChatRequestAndResponse() {
        Bundle request = new Bundle();
        new GetMessageFromWX.Req().toBundle(request);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        Bundle response = new Bundle();
        resp.toBundle(response);
        ShadowLog.clear();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(request)).setup();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(response)).setup();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("HouLog").forEach(item -> logs.add(item.msg));
        assertEquals(Arrays.asList("11111", "22222", "onResp() errCode = -2"), logs);
    }
}
