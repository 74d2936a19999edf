/*
 * Drives the customer home list through Robolectric against the test Backend: the first-start
 * notices and guest card, paged loading with per-status row buttons, and a bare CustomerAdapter
 * rebinding rows into reused holders. The tests share no fields. Each builds its own activities
 * through start() or Robolectric directly. The helpers title, count and row turn a dialog title,
 * the adapter size and a row's visible text into plain values, so most assertions compare strings.
 */
package com.jalvolia.zhengju.cloud.customer;

import static com.jalvolia.zhengju.cloud.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.adapter.CustomerAdapter;
import com.jalvolia.zhengju.cloud.customer.bean.WillBean;
import com.jalvolia.zhengju.cloud.framework.MainActivity;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home list (FragmentCustomer, CustomerAdapter) on MainActivity's first tab; a tall screen lays out a whole page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class HomeListTest {

    @Test
    public void firstStartNoticesAreRememberedAndGuestCardLeadsToLogin() throws Exception {
        // No login happens before start(), so MainActivity opens as a guest, and the card tap at
        // the end leads to LoginActivity.
        Backend.get();
        start();
        // The first launch shows the "声 明" dialog, and tapping its custom_copy button replaces it
        // with the "用户声明" dialog.
        assertEquals("声 明", title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_copy).performClick();
        Dialog userNotice = ShadowDialog.getLatestDialog();
        assertEquals("用户声明", title(userNotice));
        // Dismissing this dialog without tapping custom_copy leaves the user notice unanswered,
        // while the first notice counts as answered.
        userNotice.dismiss();

        start();
        // The second launch skips "声 明" and goes straight to the user notice, which shows that the
        // first answer was kept across activity instances.
        assertEquals("用户声明", title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_copy).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        // The user notice was accepted with custom_copy, so this third launch opens no new dialog;
        // assertSame checks that the latest dialog is still the old one.
        MainActivity main = start();
        assertSame(last, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.cardView_create_emergency).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void willsComeByPagesWithEachStatusButtonsAndTheCardFollowsCanCreateOrder() throws Exception {
        // Twelve wills are seeded in all: one with status 3, one with status 2, eight with status
        // 1 and one with status 5. The second argument matches the status values in the JSON of
        // the last test.
        Backend.login("13900000101", "pw123456");
        Backend.seedWill("已过期的", 3);
        Backend.seedWill("作废的", 2);
        for (int i = 0; i < 8; i++) {
            Backend.seedWill("保管" + i, 1);
        }
        String pending = Backend.seedWill("待确认的", 5);
        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.recycler_view_customer);
        View card = main.findViewById(R.id.cardView_create_emergency);
        // The first page holds 10 of the 12 rows. The newest seeded will comes first: 待确认的 at 0,
        // 保管7 down to 保管0 at 1 to 8, 作废的 at 9. 已过期的 is left for the next page.
        assertTrue(until(() -> count(list) == 10));
        assertEquals(View.GONE, card.getVisibility());
        // Each row string is the name, the state and then the labels of the visible buttons in
        // row()'s fixed order. A pending will shows only 修改, a 保管中 will shows all five.
        assertEquals("待确认的 待确认 修改", row(list, 0));
        assertEquals("保管7 保管中 分享修改作废预览续期", row(list, 1));
        assertEquals("作废的 已作废 预览", row(list, 9));
        View voided = list.getChildAt(9);
        // The voided row keeps its 预览 button visible but disabled, and its name is drawn in
        // dark_gray_text.
        assertFalse(voided.findViewById(R.id.btn_item_preview).isEnabled());
        assertEquals(main.getColor(R.color.dark_gray_text),
                ((TextView) voided.findViewById(R.id.tv_item_emergency_name)).getCurrentTextColor());

        RefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // Loading more fetches the second page, which holds only the one remaining will, so the
        // count goes from 10 to 11.
        refresh.autoLoadMore();
        assertTrue(until(() -> count(list) == 11));
        assertEquals("已过期的 已失效 预览续期", row(list, 10));

        // The pending will is confirmed through the API, not the UI, so the list stays stale until
        // it is refreshed.
        Backend.api().confirmWill(pending, Backend.token()).toBlocking().first();
        // The test waits for the layout to return to None so that autoRefresh is not issued while
        // the load-more is still running.
        assertTrue(until(() -> refresh.getState() == RefreshState.None));
        refresh.autoRefresh();
        assertTrue(until(() -> card.getVisibility() == View.VISIBLE));
        // A refresh reloads only the first page, so the row loaded by the load-more is gone again
        // and the count is back to 10.
        assertEquals(10, count(list));
        assertEquals("待确认的 保管中 分享修改作废预览续期", row(list, 0));
    }

    @Test
    public void rowsScrolledIntoRecycledHoldersShowOnlyTheirOwnButtonsExpiryAndPreview() {
        // Five wills cover four statuses. Two of them, P and N, have no expiresAt, and P and N
        // also have no pdfUrl.
        List<WillBean.WillsBean> wills = new Gson().fromJson("[{id:'V',name:'V',status:2,expiresAt:'2030-01-01 00:00:00',pdfUrl:'p'},"
                + "{id:'K',name:'K',status:1,expiresAt:'2031-01-01 00:00:00',pdfUrl:'p'},{id:'P',name:'P',status:5},"
                + "{id:'E',name:'E',status:3,expiresAt:'2020-01-01 00:00:00',pdfUrl:'p'},{id:'N',name:'N',status:1}]",
                new TypeToken<List<WillBean.WillsBean>>() { }.getType());
        // A plain Activity hosts the adapter, so no Backend or MainActivity is involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerAdapter adapter = new CustomerAdapter(screen, wills);
        List<String> previewed = new ArrayList<>();
        adapter.setClickListener(new CustomerAdapter.ItemClick() {
            public void changeOnItemClick(View view, String id, String name) { }
            public void changePayOnItemClick(View view, String id) { }
            public void previewOnItemClick(View view, String id) { previewed.add(id); }
            public void renewOnItemClick(View view, String id, String expiresAt) { }
            public void cancelOnItemClick(View view, String id) { }
        });
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // A view cache size of 0 and a list 10 pixels high make each scroll bind its row into a
        // holder taken from the pool. Any button state or expiry text left from an earlier row
        // would then show.
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        screen.setContentView(list);
        // The rows without expiresAt expect an empty save-time text, so the trailing space is all
        // that follows the buttons and no earlier row's date may show through.
        String[] expected = {"已作废 预览 有效期至：2030-01-01", "保管中 分享修改作废预览续期 有效期至：2031-01-01", "待确认 修改 ",
                "已失效 预览续期 有效期至：2020-01-01", "保管中 分享修改作废预览续期 "};
        for (int position = 0; position < wills.size(); position++) {
            list.scrollToPosition(position);
            // After scrollToPosition, an explicit measure and layout makes the list bind the row
            // at that position, so findViewHolderForAdapterPosition can return it.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 10);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // substring(2) strips the one-letter name and its space, leaving the state, the
            // buttons and the expiry text.
            assertEquals(expected[position], row(list, position).substring(2) + " "
                    + ((TextView) row.findViewById(R.id.tv_item_emergency_save_time)).getText());
            View preview = row.findViewById(R.id.btn_item_preview);
            // Only the status 2 row at position 0 has a disabled preview button and a name in
            // dark_gray_text.
            assertEquals(position != 0, preview.isEnabled());
            assertEquals(position == 0, ((TextView) row.findViewById(R.id.tv_item_emergency_name)).getCurrentTextColor()
                    == screen.getColor(R.color.dark_gray_text));
            if (preview.getVisibility() == View.VISIBLE && preview.isEnabled()) {
                preview.performClick();
            }
        }
        // N's preview button is visible and enabled and gets clicked too, yet only K and E are
        // reported, so the listener is not called for a will without a pdfUrl.
        assertEquals(Arrays.asList("K", "E"), previewed);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static CharSequence title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_custom_dialog_title)).getText();
    }

    private static int count(RecyclerView list) {
        // While no adapter is set the count is 0, so the polling in until() does not fail before
        // the list is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Name, state and the visible buttons of a row as the user sees them. */
    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The
        // h4000dp screen lays out all 11 rows so that positions up to 10 resolve.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.tv_item_emergency_name)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_tv_emergency_state)).getText() + " ");
        // The order of this array fixes the order of the labels in the result, for example
        // "分享修改作废预览续期" for a 保管中 row.
        for (int id : new int[]{R.id.btn_item_share, R.id.btn_item_change, R.id.btn_item_cancel, R.id.btn_item_preview,
                R.id.btn_item_renew}) {
            TextView button = row.findViewById(id);
            // Only VISIBLE buttons are added to the text. A visible but disabled button, such as
            // the voided row's 预览, is still included.
            if (button.getVisibility() == View.VISIBLE) {
                text.append(button.getText());
            }
        }
        return text.toString();
    }
}
