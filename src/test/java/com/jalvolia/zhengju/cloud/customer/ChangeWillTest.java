/*
 * Drives the change flow of a will screen by screen under Robolectric against the stub backend,
 * building each next activity from the intent the previous one started. Both tests begin with
 * listWith, which logs in, adds a contact, seeds one will with a real-estate asset and an
 * after-marriage asset, stores the user as verified and taps the row's change button. The
 * pending-will test then goes through recording, both property screens, signing and PDF
 * confirmation, and checks the server copy and the list status. The kept-will test checks the
 * cashier's update mode, the order it creates, and the payment callback handing over to recording.
 */
package com.jalvolia.zhengju.cloud.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.detail.bean.WillDetailBean;
import com.jalvolia.zhengju.cloud.customer.lu_ping.VideoRecordConfigActivity;
import com.jalvolia.zhengju.cloud.customer.pdf.PDFShowActivity;
import com.jalvolia.zhengju.cloud.customer.property.PropertyActivity;
import com.jalvolia.zhengju.cloud.customer.property.PropertyAfterMarriageActivity;
import com.jalvolia.zhengju.cloud.customer.sign.SignActivity;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiStores;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.me.about_me.bean.OrderListBean;
import com.jalvolia.zhengju.cloud.weixin.WeiXinPayActivity;
import com.jalvolia.zhengju.cloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Change: a 待确认 will is recorded, refilled from its detail, re-signed and confirmed; a 保管中 one goes to the cashier first. */
@RunWith(RobolectricTestRunner.class)
public class ChangeWillTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * api, token, willId and heir are filled in by listWith, which each test calls first; JUnit
     * creates a new instance per test, so these values never carry over between tests.
     */
    private ApiStores api;
    private String token, willId, heir;

    @Test
    public void pendingWillIsRecordedRefilledResignedAndConfirmed() throws Exception {
        // false seeds the will with status 5 (待确认), and the change button then leads straight to
        // recording rather than to the cashier.
        MainActivity main = listWith("13900040005", false);
        // The recording screen is started from the application, not from an activity, so the
        // application's plain started-activity queue is checked.
        Intent toRecord = started(app, VideoRecordConfigActivity.class);
        assertEquals("change", toRecord.getStringExtra("type"));
        assertEquals(willId, toRecord.getStringExtra("willId"));
        // Tapping change must open only this flow; any dialog shown beside it would be caught
        // here.
        assertNull("no create-name dialog beside the change flow", ShadowDialog.getLatestDialog());
        VideoRecordConfigActivity record = Robolectric.buildActivity(VideoRecordConfigActivity.class, toRecord).setup().get();
        // In the change flow this button leads on to the asset screen, as the started intent below
        // shows.
        record.findViewById(R.id.btn_start_record).performClick();
        Intent toProperty = started(record, PropertyActivity.class);
        assertEquals("change", toProperty.getStringExtra("type"));

        PropertyActivity property = Robolectric.buildActivity(PropertyActivity.class, toProperty).setup().get();
        LinearLayout houses = property.findViewById(R.id.ll_property_container_house);
        // The asset rows are refilled from the will's detail request, so the test waits for the
        // single seeded house; its heir shows by name, 李四, while the server stores the contact id.
        assertTrue(Backend.idle(() -> houses.getChildCount() == 1, 5000));
        assertEquals("李四", text(property, R.id.tv_house_successor));
        EditText address = property.findViewById(R.id.et_house_address);
        assertEquals("旧地址", address.getText().toString());
        // This edited address is what the final detail check expects the server to have saved.
        address.setText("新地址");
        property.findViewById(R.id.btn_property).performClick();
        // The marriage dialog must be confirmed before the after-marriage screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.marry_confirm).performClick();
        Intent toAfter = started(property, PropertyAfterMarriageActivity.class);

        PropertyAfterMarriageActivity after = Robolectric.buildActivity(PropertyAfterMarriageActivity.class, toAfter).setup().get();
        LinearLayout others = after.findViewById(R.id.ll_property_container_other);
        // Same wait as for the houses: the single 旧字画 row refilled from the detail.
        assertTrue(Backend.idle(() -> others.getChildCount() == 1, 5000));
        assertEquals("李四", text(after, R.id.tv_other_successor));
        EditText description = after.findViewById(R.id.et_other_address);
        assertEquals("旧字画", description.getText().toString());
        description.setText("新字画");
        after.findViewById(R.id.btn_property).performClick();
        Intent toSign = started(after, SignActivity.class);
        assertEquals("change", toSign.getStringExtra("type"));

        SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().visible().get();
        View pad = sign.findViewById(R.id.sign_view);
        // A down at (20, 20) followed by an up at (90, 50) draws a stroke, so the pad holds a
        // signature when it is submitted.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));
        sign.findViewById(R.id.btn_sign_submit).performClick();
        Intent toPdf = started(sign, PDFShowActivity.class);
        PDFShowActivity pdf = Robolectric.buildActivity(PDFShowActivity.class, toPdf).setup().get();
        // Confirming the PDF sends the change; the screen finishing shows that the answer arrived.
        pdf.findViewById(R.id.btn_pdf_confirm).performClick();
        assertTrue(Backend.idle(pdf::isFinishing, 5000));

        // Reads the will back over the API: both assets must carry the new text and still point to
        // the heir's contact id.
        WillDetailBean detail = api.willDetail(willId, token).toBlocking().first().getData();
        assertEquals("新地址", detail.getAssets().get(0).getAddress());
        assertEquals(heir, detail.getAssets().get(0).getInheritor());
        assertEquals("新字画", detail.getAssetsAfterMarriage().get(0).getDescription());
        assertEquals(heir, detail.getAssetsAfterMarriage().get(0).getInheritor());
        RecyclerView list = main.findViewById(R.id.recycler_view_customer);
        // The list refreshes after confirmation, and its first row must then read 保管中.
        assertTrue(Backend.idle(() -> "保管中".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_tv_emergency_state)).getText().toString()), 5000));
    }

    @Test
    public void keptWillGoesToCashierInUpdateModeThenToRecording() throws Exception {
        // true seeds status 1 (confirmed), so the change has to pass through the cashier first.
        listWith("13900040006", true);
        Intent toCashier = started(app, WeiXinPayActivity.class);
        assertEquals("update", toCashier.getStringExtra("changeForm"));
        WeiXinPayActivity cashier = Robolectric.buildActivity(WeiXinPayActivity.class, toCashier).setup().get();
        // The cashier fills its title from a request, hence the wait.
        assertTrue(Backend.idle(() -> "更新意愿".equals(text(cashier, R.id.tv_pay_name)), 5000));
        assertEquals("99元", text(cashier, R.id.tv_pay_will_cost));
        // In update mode the tips, years, storage-cost and total rows are all hidden, leaving only
        // the will cost.
        for (int id : new int[]{R.id.tv_pay_tips, R.id.llPayYear, R.id.llPaySaveCost, R.id.llPayAllCost}) {
            assertEquals(View.GONE, cashier.findViewById(id).getVisibility());
        }
        cashier.findViewById(R.id.btn_save_pay).performClick();
        // The pay button stores the server's payment parameters, so a non-empty appid shows that
        // the order answer arrived.
        assertTrue(Backend.idle(() -> !SPUtils.get(app, "appid", "").equals(""), 5000));
        // Type 2 marks a change (any type other than 1), here with amount "149" and one added year
        // as the stub records them.
        OrderListBean.OrdersBean order = api.getOrderList(token, 1, 10).toBlocking().first().getData().getOrders().get(0);
        assertEquals(2, order.getType());
        assertEquals("149", order.getAmount());
        assertEquals("1", order.getAddedStorageDuration());
        // changeForm and willId are saved for the payment callback, which the test then starts
        // with no extras.
        assertEquals("update", SPUtils.get(app, "changeForm", ""));
        assertEquals(willId, SPUtils.get(app, "willId", ""));

        // The order is marked paid on the stub before the callback is simulated.
        Backend.get().confirmPayment(willId);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        // errCode 0 is WeChat Pay's success code; onResp is called directly rather than through
        // the WeChat app.
        paid.errCode = 0;
        entry.onResp(paid);
        // Up to 6 s for the callback screen to finish; after that the cashier must have finished
        // too, and recording must start with the saved will id.
        assertTrue(Backend.idle(entry::isFinishing, 6000));
        assertTrue(cashier.isFinishing());
        Intent toRecord = started(app, VideoRecordConfigActivity.class);
        assertEquals("change", toRecord.getStringExtra("type"));
        assertEquals(willId, toRecord.getStringExtra("willId"));
    }

    /** A user with one will (confirmed when kept), heir 李四, on the home list; taps the will's change button. */
    private MainActivity listWith(String phone, boolean kept) throws Exception {
        // Each test uses its own phone number, so users and wills from one test never show on
        // another test's list, since one stub serves the whole run.
        Backend.login(phone, "pw123456");
        api = Backend.api();
        token = Backend.token();
        // The asset's inheritor field holds the contact's server-side id, not its name.
        api.addContact(token, ApiClient2.toRequestBody("{\"certName\":\"李四\",\"phone\":\"13900041111\"}")).toBlocking().first();
        heir = api.getContact(token).toBlocking().first().getData().getContacts().get(0).getId();
        // The extra JSON starts with a comma because seedWill appends it after signInfo inside the
        // createWill body.
        willId = Backend.seedWill("旧意愿", kept ? 1 : 5,
                ",\"assets\":[{\"assetType\":\"RealEstate\",\"address\":\"旧地址\",\"inheritor\":\"" + heir + "\",\"remark\":\"\"}],"
                + "\"assetsAfterMarriage\":[{\"assetType\":\"OtherAsset\",\"description\":\"旧字画\",\"inheritor\":\"" + heir
                + "\",\"remark\":\"\"}]");
        // With the notices marked read and the identity stored as verified, nothing covers the
        // home list before the change button is tapped.
        Backend.noticesRead();
        SPUtils.put(app, "isRealName", true);
        SPUtils.put(app, "certName", "张三");
        SPUtils.put(app, "certNo", "110101199001011234");
        // grantAll grants in advance the permissions that the recording path asks for.
        Backend.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_customer);
        // Waits until the one seeded will is the list's only row.
        assertTrue(Backend.idle(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.btn_item_change).performClick();
        return main;
    }

    /** The next screen started (for a result, from an activity) of that class, waiting for the answer that starts it. */
    private static Intent started(Object from, Class<?> screen) throws Exception {
        // A one-slot array lets the polling lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        assertTrue(Backend.idle(() -> {
            // Screens started from an activity are read from its for-result queue; screens started
            // from the application are read from the plain queue.
            if (from instanceof Activity) {
                ShadowActivity.IntentForResult started = shadowOf((Activity) from).getNextStartedActivityForResult();
                next[0] = started == null ? null : started.intent;
            } else {
                next[0] = shadowOf((Application) from).getNextStartedActivity();
            }
            // Intents of other classes are consumed and skipped, and polling continues until one
            // of the wanted class appears or 6 s pass.
            return next[0] != null && next[0].getComponent().getClassName().equals(screen.getName());
        }, 6000));
        return next[0];
    }

    /**
     * Returns the current text of the TextView with that id as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
