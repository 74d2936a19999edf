package com.jalvolia.zhengju.cloud.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.lu_ping.VideoRecordConfigActivity;
import com.jalvolia.zhengju.cloud.customer.property.PropertyActivity;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.weixin.WeiXinPayActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Past payment: WXPayEntryActivity gets the live URL and opens the recording screen, which certifies the user and starts pushing. */
@RunWith(RobolectricTestRunner.class)
public class PaidToRecordingTest {

    @Test
    public void paidOrderOpensRecordingWhichCertifiesThenPushes() throws Exception {
        Backend.login("13900040002", "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        String willId = Backend.order(1);
        // What the cashier leaves behind once it has asked WeChat to pay.
        SPUtils.put(app, "willId", willId);
        SPUtils.put(app, "titleName", "我的意愿");
        SPUtils.put(app, "changeForm", "");
        WeiXinPayActivity cashier = Robolectric.buildActivity(WeiXinPayActivity.class).setup().get();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        Backend.get().confirmPayment(willId);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);
        assertEquals("微信支付成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(Backend.idle(entry::isFinishing, 6000));
        assertTrue(cashier.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRecordConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtmp://localhost/live/" + willId, intent.getStringExtra("pushUrl"));
        assertEquals("normal", intent.getStringExtra("type"));
        assertEquals(willId, intent.getStringExtra("willId"));

        VideoRecordConfigActivity record = Robolectric.buildActivity(VideoRecordConfigActivity.class, intent).setup().get();
        View start = record.findViewById(R.id.btn_start_record);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_real_name).getVisibility());
        assertEquals(View.GONE, start.getVisibility());
        ((EditText) record.findViewById(R.id.et_cert_name)).setText("张三");
        record.findViewById(R.id.btn_real_name).performClick();
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) record.findViewById(R.id.et_cert_no)).setText("11010119900101123x");
        record.findViewById(R.id.btn_real_name).performClick();
        assertTrue(Backend.idle(() -> start.getVisibility() == View.VISIBLE, 5000));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("姓名: 张三\n身份证号: 11010119900101123X",
                ((TextView) record.findViewById(R.id.tv_record_info)).getText().toString());
        assertEquals(true, SPUtils.get(app, "isRealName", false));

        AlivcLivePusher pusher = ReflectionHelpers.getField(record, "mPusher");
        assertFalse(pusher.isPushing());
        start.performClick();
        assertTrue(pusher.isPushing());
        assertEquals("rtmp://localhost/live/" + willId, pusher.getPushUrl());
        Intent property = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(PropertyActivity.class.getName(), property.getComponent().getClassName());
        assertEquals("normal", property.getStringExtra("type"));
        assertEquals("我的意愿", property.getStringExtra("titleName"));
        assertEquals(willId, property.getStringExtra("willId"));
    }

    @Test
    public void liveUrlFailureAfterPaymentStopsTheSpinnerAndSaysSo() throws Exception {
        Backend.login("13900040009", "pw123456");
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Backend.offline();
        try {
            entry.onResp(paid);
            View progress = entry.findViewById(R.id.progressbar_pay_result);
            assertTrue(Backend.idle(() -> progress.getVisibility() == View.GONE, 5000));
            assertEquals("获取推流地址,请求失败!", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.get();
        }
    }
}
