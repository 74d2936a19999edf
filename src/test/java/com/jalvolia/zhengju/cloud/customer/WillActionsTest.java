/*
 * Exercises the share, void and preview actions of a single row in the home list against the test
 * Backend. Each test first calls listWith. It logs in its own phone number, seeds one 保管中 will,
 * opens MainActivity and stores the list and the will id in fields. first() and the assertions
 * then read those fields, so listWith must run before either is used.
 */
package com.jalvolia.zhengju.cloud.customer;

import static com.jalvolia.zhengju.cloud.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.pdf.PDFShowActivity;
import com.jalvolia.zhengju.cloud.framework.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share, void and preview from a row of the home list. */
@RunWith(RobolectricTestRunner.class)
public class WillActionsTest {

    /**
     * This field is set by listWith and read by first(), so polling can fetch the current row
     * again after a reload.
     */
    private RecyclerView list;
    private String willId;

    @Test
    public void shareCopiesTheTextToTheClipboard() throws Exception {
        // Share opens the "分 享" dialog, and its custom_copy button writes the share text to the
        // system clipboard.
        listWith("13900000201", "我的房产").findViewById(R.id.btn_item_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("分 享", text(share.findViewById(R.id.tv_custom_dialog_title)));
        share.findViewById(R.id.custom_copy).performClick();
        String copied = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The copied text must contain the will's title and its seeded id, and the text is passed
        // as the failure message so a mismatch shows what was copied.
        assertTrue(copied, copied.contains("我的房产 在示例平台") && copied.contains("（编号 " + willId + ")"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // A successful copy also toasts "复制成功" and closes the dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void voidAsksThenListShowsVoided() throws Exception {
        View row = listWith("13900000202", "要作废的");
        row.findViewById(R.id.btn_item_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否将本意愿作废", text(confirm.findViewById(R.id.tv_dialog_content)));
        // Confirming sends the void request, and the row changes only after the list reloads,
        // hence the polling.
        confirm.findViewById(R.id.custom_confirm).performClick();
        // The row is looked up through first() on each poll rather than the saved row, so the
        // check sees whatever view the list holds after the reload.
        assertTrue(until(() -> "已作废".equals(text(first().findViewById(R.id.tv_tv_emergency_state)))));
        assertEquals("意愿已作废!", ShadowToast.getTextOfLatestToast());
        assertFalse(first().findViewById(R.id.btn_item_preview).isEnabled());
    }

    @Test
    public void voidRefusedShowsTheServerMessage() throws Exception {
        View row = listWith("13900000203", "已在别处作废");
        // The will is voided through the API first, so the void sent from the stale row is refused
        // and the toast shows "该意愿不能作废".
        Backend.api().cancelWill(willId, Backend.token()).toBlocking().first();
        row.findViewById(R.id.btn_item_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_confirm).performClick();
        assertTrue(until(() -> "该意愿不能作废".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void previewOpensTheWillThenItsLetter() throws Exception {
        listWith("13900000204", "要预览的").findViewById(R.id.btn_item_preview).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // The detail screen starts asynchronously. getNextStartedActivity consumes the intent, so
        // the lambda keeps it in the one-element array for the checks below.
        assertTrue(until(() -> (started[0] = app.getNextStartedActivity()) != null));
        Intent detail = started[0];
        assertEquals(PDFShowActivity.class.getName(), detail.getComponent().getClassName());
        // A startFrom of "detail" gives the title 查看意愿 and a confirm button labelled 查看保管函 that
        // leads on to the letter.
        assertEquals("detail", detail.getStringExtra("startFrom"));
        assertTrue(detail.getStringExtra("previewUrl").endsWith("files/preview/" + willId));
        PDFShowActivity will = Robolectric.buildActivity(PDFShowActivity.class, detail).setup().get();
        assertEquals("查看意愿", text(will.findViewById(R.id.tv_title)));
        assertEquals("查看保管函", text(will.findViewById(R.id.btn_pdf_confirm)));
        assertTrue(until(() -> will.findViewById(R.id.progressbar_pdf).getVisibility() == View.GONE));

        // The confirm button starts a second PDFShowActivity with startFrom "letter" and the
        // files/letter URL for the same will id.
        will.findViewById(R.id.btn_pdf_confirm).performClick();
        Intent letter = app.getNextStartedActivity();
        assertEquals("letter", letter.getStringExtra("startFrom"));
        assertTrue(letter.getStringExtra("previewUrl").endsWith("files/letter/" + willId));
        PDFShowActivity shown = Robolectric.buildActivity(PDFShowActivity.class, letter).setup().get();
        assertEquals("查看保管函", text(shown.findViewById(R.id.tv_title)));
        // The letter screen hides the confirm button, so the chain ends here.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_pdf_confirm).getVisibility());
    }

    /** Logs phone in with one seeded 保管中 will and opens the home list; returns the will's row. */
    private View listWith(String phone, String title) throws Exception {
        Backend.login(phone, "pw123456");
        willId = Backend.seedWill(title, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler_view_customer);
        // Each test logs in with its own phone number, and the wait expects exactly one laid-out
        // row, the seeded will.
        assertTrue(until(() -> list.getChildCount() == 1));
        return first();
    }

    private View first() {
        return list.getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
