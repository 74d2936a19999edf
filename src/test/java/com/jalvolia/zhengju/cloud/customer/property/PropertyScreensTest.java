/*
 * Drives PropertyActivity and PropertyAfterMarriageActivity: rows of five asset kinds, heirs
 * picked from the contact dialog or from a newly added contact, the marriage question, and the
 * extras handed on to SignActivity. Contacts are created through ApiClient2 or Backend.api()
 * before the screens open. The expected JSON then names heirs by the ids that getContact returns.
 * Asset lists travel as parcelable array extras, and json() turns them into Gson text for exact
 * comparison. SignActivity's result is fed back by hand with receiveResult to check that both
 * screens close with RESULT_OK.
 */
package com.jalvolia.zhengju.cloud.customer.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.bean.ContactListBean;
import com.jalvolia.zhengju.cloud.customer.connection.AddNewConnectionActivity;
import com.jalvolia.zhengju.cloud.customer.sign.SignActivity;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The property screens: rows of each kind, heirs from the contact list or a new contact, the marriage question. */
@RunWith(RobolectricTestRunner.class)
public class PropertyScreensTest {

    /**
     * Each entry gives one asset kind's add button, row container and delete view, in the same
     * order as the assetType entries of the expected assetsList JSON.
     */
    private static final int[][] KINDS = {
            {R.id.btn_house_add, R.id.ll_property_container_house, R.id.tv_house_property_del},
            {R.id.btn_car_add, R.id.ll_property_container_car, R.id.tv_car_property_del},
            {R.id.btn_finance_add, R.id.ll_property_container_finance, R.id.tv_finance_property_del},
            {R.id.btn_digitization_add, R.id.ll_property_container_digitization, R.id.tv_digitization_property_del},
            {R.id.btn_other_add, R.id.ll_property_container_other, R.id.tv_other_property_del}};

    @Test
    public void rowsAndHeirsGoOnToSigningWithOrWithoutAssetsAfterMarriage() throws Exception {
        Backend.login("13900040003", "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        // The token is rebuilt from the accessToken that login stored in SPUtils, with a "Bearer "
        // prefix, and used directly with ApiClient2.
        String token = "Bearer " + SPUtils.get(app, "accessToken", "");
        // 李四 is added before the screen opens, so the contact dialog already lists it when the
        // first heir is picked.
        ApiClient2.getApiStores(app).addContact(token, ApiClient2.toRequestBody(
                "{\"certName\":\"李四\",\"phone\":\"13900041111\",\"certNo\":\"110101198001011234\"}")).toBlocking().first();
        Intent start = new Intent(app, PropertyActivity.class)
                .putExtra("type", "normal").putExtra("titleName", "我的意愿").putExtra("willId", "1001");
        PropertyActivity property = Robolectric.buildActivity(PropertyActivity.class, start).setup().get();
        for (int[] kind : KINDS) {
            LinearLayout rows = property.findViewById(kind[1]);
            // Two taps give two rows. Deleting the first row must leave exactly one for every
            // kind, so each kind keeps one row for the form below.
            property.findViewById(kind[0]).performClick();
            property.findViewById(kind[0]).performClick();
            assertEquals(2, rows.getChildCount());
            rows.getChildAt(0).findViewById(kind[2]).performClick();
            assertEquals(1, rows.getChildCount());
        }
        // The house row that is left was the second one added and keeps the label 房屋产权2; deleting
        // the first row does not renumber it.
        assertEquals("房屋产权2", text(property, R.id.tv_house_name));
        Dialog before = ShadowDialog.getLatestDialog();
        // With the required fields empty, submitting only toasts "必须信息不能为空". The latest dialog
        // staying the same shows that the marriage question was not opened.
        property.findViewById(R.id.btn_property).performClick();
        assertEquals("必须信息不能为空", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        type(property, R.id.et_house_address, "北京市朝阳区1号");
        pick(property.findViewById(R.id.tv_house_successor), "李四");
        type(property, R.id.et_car_name, "大众");
        type(property, R.id.et_car_plate, "京A12345");
        property.findViewById(R.id.tv_car_successor).performClick();
        // The contact dialog appears only after the contacts are loaded, so the test waits for a
        // dialog other than the one captured before.
        assertTrue(Backend.idle(() -> ShadowDialog.getLatestDialog() != before, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_new_connection).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNewConnectionActivity.class.getName(), add.getComponent().getClassName());
        AddNewConnectionActivity contact = Robolectric.buildActivity(AddNewConnectionActivity.class, add).setup().get();
        type(contact, R.id.et_connection_name, "王五");
        type(contact, R.id.et_connection_phone, "13900042222");
        type(contact, R.id.et_connection_cert_no, "110101198502021234");
        // Submitting the new contact finishes AddNewConnectionActivity once the request succeeds
        // and toasts "添加联系人成功".
        contact.findViewById(R.id.btn_add_connection).performClick();
        assertTrue(Backend.idle(contact::isFinishing, 5000));
        assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
        // Tapping the car heir again lists 王五 this time, so the dialog loads the contacts again
        // each time it opens.
        pick(property.findViewById(R.id.tv_car_successor), "王五");
        type(property, R.id.et_finance_institution, "工商银行");
        pick(property.findViewById(R.id.tv_finance_successor), "李四");
        type(property, R.id.et_digitization_address, "微信");
        pick(property.findViewById(R.id.tv_digitization_successor), "李四");
        type(property, R.id.et_other_address, "字画一幅");
        pick(property.findViewById(R.id.tv_other_successor), "王五");
        // The ids are read after both contacts exist. The test relies on the server listing them
        // in the order they were added: 李四 first, 王五 second.
        List<ContactListBean.ContactsBean> contacts = ApiClient2.getApiStores(app).getContact(token)
                .toBlocking().first().getData().getContacts();
        String li = contacts.get(0).getId(), wang = contacts.get(1).getId();
        // Fields the test never types come out as "" (remark, account). financialAssetType comes
        // out as 银行存款 without being chosen.
        String assets = "[{\"assetType\":\"RealEstate\",\"address\":\"北京市朝阳区1号\",\"inheritor\":\"" + li + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"MotorVehicle\",\"brand\":\"大众\",\"licensePlate\":\"京A12345\",\"inheritor\":\"" + wang + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"FinancialAsset\",\"financialAssetType\":\"银行存款\",\"bankOrInstitution\":\"工商银行\",\"inheritor\":\"" + li + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"DigitalAsset\",\"platform\":\"微信\",\"account\":\"\",\"inheritor\":\"" + li + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"OtherAsset\",\"description\":\"字画一幅\",\"inheritor\":\"" + wang + "\",\"remark\":\"\"}]";

        property.findViewById(R.id.btn_property).performClick();
        Dialog marry = ShadowDialog.getLatestDialog();
        assertEquals("请问您是否需要声明婚后财产?", ((TextView) marry.findViewById(R.id.tv_marry_dialog_title)).getText().toString());
        // Answering no goes straight to SignActivity with the main assets only, and no
        // marriageArrayList extra is set.
        marry.findViewById(R.id.marry_cancel).performClick();
        Intent sign = shadowOf(property).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(assets, json(sign, "assetsList"));
        assertEquals(null, sign.getParcelableArrayListExtra("marriageArrayList"));

        property.findViewById(R.id.btn_property).performClick();
        // Answering yes instead starts PropertyAfterMarriageActivity for a result, carrying the
        // start intent's extras on to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.marry_confirm).performClick();
        Intent afterIntent = shadowOf(property).getNextStartedActivityForResult().intent;
        assertEquals(PropertyAfterMarriageActivity.class.getName(), afterIntent.getComponent().getClassName());
        PropertyAfterMarriageActivity after = Robolectric.buildActivity(PropertyAfterMarriageActivity.class, afterIntent).setup().get();
        after.findViewById(R.id.btn_other_add).performClick();
        type(after, R.id.et_other_address, "婚后字画");
        pick(after.findViewById(R.id.tv_other_successor), "李四");
        after.findViewById(R.id.btn_property).performClick();
        // The after-marriage screen hands SignActivity both lists plus the titleName, type and
        // willId that PropertyActivity was started with.
        sign = shadowOf(after).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(assets, json(sign, "assetsList"));
        assertEquals("[{\"assetType\":\"OtherAsset\",\"description\":\"婚后字画\",\"inheritor\":\"" + li + "\",\"remark\":\"\"}]",
                json(sign, "marriageArrayList"));
        assertEquals("我的意愿", sign.getStringExtra("titleName"));
        assertEquals("normal", sign.getStringExtra("type"));
        assertEquals("1001", sign.getStringExtra("willId"));

        // The results are delivered from the top of the stack down: SignActivity's OK finishes the
        // after-marriage screen with OK, and that OK then finishes PropertyActivity with OK.
        shadowOf(after).receiveResult(sign, Activity.RESULT_OK, null);
        assertTrue(after.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
        shadowOf(property).receiveResult(afterIntent, Activity.RESULT_OK, null);
        assertTrue(property.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(property).getResultCode());
    }

    @Test
    public void sameNamedHeirsKeepTheirOwnIdsOnBothScreens() throws Exception {
        Backend.login("13900040007", "pw123456");
        Application app = RuntimeEnvironment.getApplication();
        for (String phone : new String[]{"13900043333", "13900044444"}) {
            // Two contacts share the name 李四 and differ only by phone, so heirs must be matched by
            // id and cannot be told apart by name.
            Backend.api().addContact(Backend.token(), ApiClient2.toRequestBody(
                    "{\"certName\":\"李四\",\"phone\":\"" + phone + "\"}")).toBlocking().first();
        }
        List<ContactListBean.ContactsBean> contacts = Backend.api().getContact(Backend.token()).toBlocking().first().getData().getContacts();
        PropertyActivity property = Robolectric.buildActivity(PropertyActivity.class, new Intent(app, PropertyActivity.class)
                .putExtra("type", "normal")).setup().get();
        LinearLayout houses = property.findViewById(R.id.ll_property_container_house);
        for (int row = 0; row < 2; row++) {
            property.findViewById(R.id.btn_house_add).performClick();
            ((EditText) houses.getChildAt(row).findViewById(R.id.et_house_address)).setText("地址" + row);
            // choose picks by row index, not by name, so row 0 takes the first contact and row 1
            // the second, though both show 李四.
            choose(houses.getChildAt(row).findViewById(R.id.tv_house_successor), row);
        }
        property.findViewById(R.id.btn_property).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.marry_confirm).performClick();
        Intent afterIntent = shadowOf(property).getNextStartedActivityForResult().intent;
        PropertyAfterMarriageActivity after = Robolectric.buildActivity(PropertyAfterMarriageActivity.class, afterIntent).setup().get();
        LinearLayout others = after.findViewById(R.id.ll_property_container_other);
        for (int row = 0; row < 2; row++) {
            after.findViewById(R.id.btn_other_add).performClick();
            choose(others.getChildAt(row).findViewById(R.id.tv_other_successor), row);
        }
        after.findViewById(R.id.btn_property).performClick();
        Intent sign = shadowOf(after).getNextStartedActivityForResult().intent;
        String first = contacts.get(0).getId(), second = contacts.get(1).getId();
        // Each house row keeps the id of its own pick. With matching by name, both rows could
        // carry the same id.
        assertEquals("[{\"assetType\":\"RealEstate\",\"address\":\"地址0\",\"inheritor\":\"" + first + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"RealEstate\",\"address\":\"地址1\",\"inheritor\":\"" + second + "\",\"remark\":\"\"}]",
                json(sign, "assetsList"));
        // The other-asset rows were given no description, so it comes out as "" while the
        // inheritor ids still follow the row that was picked.
        assertEquals("[{\"assetType\":\"OtherAsset\",\"description\":\"\",\"inheritor\":\"" + first + "\",\"remark\":\"\"},"
                + "{\"assetType\":\"OtherAsset\",\"description\":\"\",\"inheritor\":\"" + second + "\",\"remark\":\"\"}]",
                json(sign, "marriageArrayList"));
    }

    @Test
    public void failedDetailClosesBothScreensBeforeAnEmptyFormCanReplaceTheAssets() throws Exception {
        Backend.login("13900040008", "pw123456");
        // With the Backend offline, the detail request that "change" mode makes on opening fails.
        Backend.offline();
        try {
            // Both screens are tried in turn. Each must finish itself and toast the detail
            // failure, so no empty form is left open.
            for (Class<? extends Activity> screen : new Class[]{PropertyActivity.class, PropertyAfterMarriageActivity.class}) {
                Activity change = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("type", "change")).setup().get();
                assertTrue(Backend.idle(change::isFinishing, 5000));
                assertEquals("意愿-获取意愿详情,请求失败!", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Backend.get() sits in finally so it runs even when an assertion above fails.
            Backend.get();
        }
    }

    /** Taps a row's heir field and picks the contact in the given row of the contact dialog. */
    private static void choose(View successor, int row) throws Exception {
        // The dialog is captured first so the wait can tell the newly opened contact dialog from
        // an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        successor.performClick();
        assertTrue(Backend.idle(() -> ShadowDialog.getLatestDialog() != before, 5000));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_choice_contact_person);
        // ll_contact_name is the part of a contact row that is tapped to choose it, and row is a
        // laid-out child index.
        list.getChildAt(row).findViewById(R.id.ll_contact_name).performClick();
    }

    /** Taps a row's heir field and picks name from the contact dialog. */
    private static void pick(View successor, String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        successor.performClick();
        assertTrue(Backend.idle(() -> ShadowDialog.getLatestDialog() != before, 5000));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_choice_contact_person);
        // Every laid-out contact row is checked, and the row whose tv_contact_name equals name is
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.ll_contact_name).performClick();
            }
        }
        // After the pick, the heir field must show the chosen name, which also catches a name that
        // was never found.
        assertEquals(name, ((TextView) successor).getText().toString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String json(Intent intent, String extra) {
        // Gson serialises the parcelable list in field order. A missing extra gives the text
        // "null", which is why the no-marriage case checks the extra itself.
        return new Gson().toJson(intent.getParcelableArrayListExtra(extra));
    }
}
