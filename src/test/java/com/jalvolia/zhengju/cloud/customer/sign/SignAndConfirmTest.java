/*
 * Drives one will from recording to a confirmed PDF, against the test backend, for a logged-in
 * user who has a paid order and one contact. Robolectric records each started activity instead of
 * launching it. So the test builds every next screen by hand from the intent its predecessor
 * started: record, then property, then sign, then PDF. The results are then handed back up the
 * chain in reverse. The test checks that each screen finishes with RESULT_OK, that the pusher
 * stops, and that the home list held from the start shows the new will.
 */
package com.jalvolia.zhengju.cloud.customer.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.lu_ping.VideoRecordConfigActivity;
import com.jalvolia.zhengju.cloud.customer.pdf.PDFShowActivity;
import com.jalvolia.zhengju.cloud.customer.property.PropertyActivity;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Create, from recording to the end: property, signing, createWill, the PDF confirmed, and every screen closing. */
@RunWith(RobolectricTestRunner.class)
public class SignAndConfirmTest {

    @Test
    public void drawnSignatureCreatesWillWhoseConfirmClosesTheFlowAndListsIt() throws Exception {
        Backend.login("13900040004", "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        // The id returned here is reused in the push URL, the expected preview URL and the final
        // willDetail lookup, so all three refer to the same will.
        String willId = Backend.order(1);
        Backend.get().confirmPayment(willId);
        // Adds exactly one contact, so the successor dialog later has a row at child index 0 to
        // click.
        Backend.api().addContact(Backend.token(), ApiClient2.toRequestBody("{\"certName\":\"李四\",\"phone\":\"13900041111\"}"))
                .toBlocking().first();
        Backend.noticesRead();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is taken from the main screen before the flow starts, so the later check sees
        // it reload in place without rebuilding MainActivity.
        RecyclerView list = main.findViewById(R.id.recycler_view_customer);
        // The create card being visible is the state checked before recording begins.
        assertTrue(Backend.idle(() -> main.findViewById(R.id.cardView_create_emergency).getVisibility() == View.VISIBLE, 5000));

        Intent intent = new Intent(app, VideoRecordConfigActivity.class).putExtra("pushUrl", "rtmp://localhost/live/" + willId)
                .putExtra("titleName", "我的意愿").putExtra("isRealName", true).putExtra("certName", "张三")
                .putExtra("certNo", "110101199001011234").putExtra("type", "normal").putExtra("willId", willId);
        VideoRecordConfigActivity record = Robolectric.buildActivity(VideoRecordConfigActivity.class, intent).setup().get();
        record.findViewById(R.id.btn_start_record).performClick();
        // The pusher is read by reflection before the chain runs, so the test can check that it is
        // still pushing after the PDF step and stopped after the results return.
        AlivcLivePusher pusher = ReflectionHelpers.getField(record, "mPusher");
        // The same intent object is passed back later in receiveResult, so each screen gets its
        // result for the request it made.
        Intent toProperty = shadowOf(record).getNextStartedActivityForResult().intent;
        PropertyActivity property = Robolectric.buildActivity(PropertyActivity.class, toProperty).setup().get();
        property.findViewById(R.id.btn_digitization_add).performClick();
        ((EditText) property.findViewById(R.id.et_digitization_address)).setText("微信");
        property.findViewById(R.id.tv_digitization_successor).performClick();
        // The contact dialog appears after the click rather than at once, so the test waits for it
        // before reaching into its list.
        assertTrue(Backend.idle(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_choice_contact_person)).getChildAt(0)
                .findViewById(R.id.ll_contact_name).performClick();
        property.findViewById(R.id.btn_property).performClick();
        // marry_cancel is clicked in the dialog that btn_property opens. The test expects the sign
        // screen to be started after that choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.marry_cancel).performClick();
        Intent toSign = shadowOf(property).getNextStartedActivityForResult().intent;

        SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().visible().get();
        sign.findViewById(R.id.btn_sign_submit).performClick();
        // Submitting with an empty pad must be refused with a toast, and no screen is started.
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());
        View pad = sign.findViewById(R.id.sign_view);
        // One stroke of three events: down at (20,20), a move to (80,60) at time 10, and up at
        // (120,40) at time 20. The pad must then count as signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 40, 0));
        sign.findViewById(R.id.btn_sign_submit).performClick();
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The PDF screen is started only after the submission completes, so the test keeps asking
        // the shadow until an intent shows up.
        assertTrue(Backend.idle(() -> (started[0] = shadowOf(sign).getNextStartedActivityForResult()) != null, 5000));
        Intent toPdf = started[0].intent;
        assertEquals(PDFShowActivity.class.getName(), toPdf.getComponent().getClassName());
        assertEquals("sign", toPdf.getStringExtra("startFrom"));
        // The preview URL is the backend base URL, then files/preview/, then the will id.
        assertEquals(Backend.get().baseUrl() + "files/preview/" + willId, toPdf.getStringExtra("previewUrl"));
        assertEquals(willId, toPdf.getStringExtra("willId"));

        PDFShowActivity pdf = Robolectric.buildActivity(PDFShowActivity.class, toPdf).setup().get();
        // Confirm is clicked only once the progress bar is GONE, so the preview has finished
        // loading first.
        assertTrue(Backend.idle(() -> pdf.findViewById(R.id.progressbar_pdf).getVisibility() == View.GONE, 5000));
        pdf.findViewById(R.id.btn_pdf_confirm).performClick();
        assertTrue(Backend.idle(pdf::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        // Event 10 has the list reload: the will is there, 保管中.
        assertTrue(Backend.idle(() -> list.getChildCount() == 1, 5000));
        assertEquals("我的意愿", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_emergency_name)).getText().toString());
        assertEquals("保管中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tv_emergency_state)).getText().toString());
        // The platform typed on the property screen ("微信") must be stored on the server as the
        // first asset of the will.
        assertEquals("微信", Backend.api().willDetail(willId, Backend.token()).toBlocking().first()
                .getData().getAssets().get(0).getPlatform());

        assertTrue(pusher.isPushing());
        // Results go innermost first: sign gets the PDF's result, property gets sign's, and record
        // gets property's. Each screen is then expected to have finished with RESULT_OK.
        shadowOf(sign).receiveResult(toPdf, Activity.RESULT_OK, null);
        shadowOf(property).receiveResult(toSign, Activity.RESULT_OK, null);
        shadowOf(record).receiveResult(toProperty, Activity.RESULT_OK, null);
        for (Activity screen : new Activity[]{sign, property, record}) {
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
        // The pusher is expected to stop only once the record screen has received its result.
        assertFalse(pusher.isPushing());
    }
}
