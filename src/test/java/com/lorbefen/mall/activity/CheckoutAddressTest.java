/*
 * Drives the address list, edit and map screens under Robolectric against the shop server. Each
 * test logs in a fresh user and seeds addresses through TestShop, then opens the list without
 * extras and clicks through to the edit and map screens with ShellKit's follow and type. Results
 * of started screens are handed back by hand with receiveResult. Every save is checked against the
 * consignee list fetched from the server, not only against what the screen shows. openManage sets
 * manage and list, and row depends on both.
 */
package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorbefen.mall.TestShop.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.lorbefen.mall.BrowseUi;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses: the list (AddressManageActivity) and adding / editing one (AddressEditActivity2 with AddressMapActivity). */
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutAddressTest extends ShellKit {
    /**
     * Replaced on every openManage call, so it always refers to the most recently built list
     * screen.
     */
    private AddressManageActivity manage;
    private ListView list;

    @Before
    public void setUp() {
        // A new user per test means the server's address list starts empty, which the first test
        // relies on when it waits for zero rows and expects the empty view.
        TestShop.loginNewUser("13934");
    }

    /** Opens the list as the Mine tab does (no extras) and waits for count rows. */
    private void openManage(int count) {
        // setup() runs create, start and resume, but the rows arrive only after the server
        // answers.
        manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        list = manage.findViewById(R.id.listView);
        // Waiting for the exact count both synchronises with the load and checks how many
        // addresses the server returned.
        TestShop.idleUntil(() -> list.getAdapter().getCount() == count);
    }

    private View row(int i) {
        // Passing a null convertView builds a fresh row each call, so a row fetched earlier does
        // not reflect later changes; that is why the default check re-fetches the row inside its
        // wait.
        return list.getAdapter().getView(i, null, list);
    }

    private static MKConsignee[] serverList() {
        // Reads the list straight from the server, blocking on the Result; the cast assumes the
        // call succeeded, and tests index it in the order the server returns.
        TestShop.Result r = new TestShop.Result();
        MKConsigneeCenter.getConsigneeList(r);
        return ((MKConsigneeListResponse) r.await().success).getData().getConsignee_list();
    }

    @Test
    public void aNewAddressIsPlacedOnTheMapAndSavedAsDefault() {
        openManage(0);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.null_address).getVisibility());
        manage.findViewById(R.id.add_address).performClick();
        AddressEditActivity2 edit = follow(manage, AddressEditActivity2.class);
        type(edit, R.id.address_manage_people_text, "李四");
        type(edit, R.id.address_manage_phone_text, "13912345678");

        edit.findViewById(R.id.address_manage_province_text).performClick();
        AddressMapActivity map = follow(edit, AddressMapActivity.class);
        type(map, R.id.map_province, "北京市");
        type(map, R.id.map_city, "北京市");
        type(map, R.id.map_district, "朝阳区");
        type(map, R.id.map_street, "建外街道");
        type(map, R.id.map_address, "建国门外大街1号");
        map.findViewById(R.id.map_confirm).performClick();
        // The map refuses to confirm while the coordinates are empty, and the screen stays open.
        assertEquals("请填写完整的地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        // The toast count is noted so that the next refusal can be told apart from the earlier
        // toast that has the same text.
        int toasts = ShadowToast.shownToastCount();
        // A latitude of "-" with a valid longitude is a second refused case: the count rises by
        // exactly one and the screen still does not finish.
        type(map, R.id.map_latitude, "-");
        type(map, R.id.map_longitude, "116.4520");
        map.findViewById(R.id.map_confirm).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请填写完整的地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        type(map, R.id.map_latitude, "39.9092");
        type(map, R.id.map_longitude, "116.4520");
        map.findViewById(R.id.map_confirm).performClick();
        // Android would deliver the map's result to the edit screen; here it is replayed by hand
        // with the map's own intent, result code and data.
        shadowOf(edit).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The region line joins province, city, district and street with hyphens, while the
        // detailed address goes to its own field.
        assertEquals("北京市-北京市-朝阳区-建外街道", text(edit.findViewById(R.id.address_manage_province_text)));
        assertEquals("建国门外大街1号", text(edit.findViewById(R.id.address_manage_address)));

        // The default toggle is set before saving, and the server copy is then expected to have
        // is_default true.
        edit.findViewById(R.id.default_address_layout).performClick();
        edit.findViewById(R.id.save).performClick();
        TestShop.idleUntil(edit::isFinishing);
        assertEquals("新建地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        MKConsignee saved = serverList()[0];
        assertEquals("李四", saved.getConsignee());
        assertEquals("朝阳区", saved.getArea());
        assertTrue(saved.getIs_default());
        // Coordinates typed on the map must reach the server unchanged, within a tolerance of
        // 1e-6.
        assertEquals(39.9092, saved.getLatitude(), 1e-6);
        assertEquals(116.4520, saved.getLongitude(), 1e-6);
    }

    @Test
    public void anAddressIsEditedWithoutPickingThePlaceAgain() {
        // The seeded address already carries a region and coordinates, so the edit screen opens
        // with a three-part region line and no street part.
        TestShop.addAddress("李四", "建国路2号");
        openManage(1);
        row(0).findViewById(R.id.address_edit).performClick();
        AddressEditActivity2 edit = follow(manage, AddressEditActivity2.class);
        assertEquals("北京市-北京市-朝阳区", text(edit.findViewById(R.id.address_manage_province_text)));
        type(edit, R.id.address_manage_people_text, "李小四");
        edit.findViewById(R.id.save).performClick();
        // Only the consignee name changes; the save must keep the area and the latitude that were
        // seeded.
        TestShop.idleUntil(edit::isFinishing);

        MKConsignee saved = serverList()[0];
        assertEquals("李小四", saved.getConsignee());
        assertEquals("朝阳区", saved.getArea());
        // Still the seeded latitude, which shows that saving without reopening the map leaves the
        // stored place as it was.
        assertEquals(39.9087, saved.getLatitude(), 1e-6);
    }

    @Test
    public void theListSetsTheDefaultAndDeletesAddresses() {
        TestShop.addAddress("李四", "建国路2号");
        TestShop.addAddress("王五", "中关村大街3号");
        TestShop.addAddress("赵六", "世纪大道100号");
        openManage(3);
        // The second address starts as a plain entry, so its label offers to make it the default.
        assertEquals("设为默认", text(row(1).findViewById(R.id.address_default)));
        row(1).findViewById(R.id.address_default).performClick();
        TestShop.idleUntil(() -> "默认地址".equals(text(row(1).findViewById(R.id.address_default))));
        // Row 1 on screen and index 1 in the server list are the same address, which holds only
        // while both keep insertion order.
        assertTrue(serverList()[1].getIs_default());

        row(2).findViewById(R.id.address_delete).performClick();
        // Deleting asks for confirmation; the dialog's button is found by its label and tapped.
        BrowseUi.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        TestShop.idleUntil(() -> list.getAdapter().getCount() == 2);

        // the edit screen's own delete
        row(0).findViewById(R.id.address_edit).performClick();
        AddressEditActivity2 edit = follow(manage, AddressEditActivity2.class);
        ((ViewGroup) edit.findViewById(R.id.title_address_edit)).getChildAt(2).performClick();
        // method_two is the dialog choice that confirms the delete; the edit screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(edit::isFinishing);
        MKConsignee[] left = serverList();
        // The last row was deleted from the list and the first from the edit screen, so only the
        // second address added is left.
        assertEquals(1, left.length);
        assertEquals("王五", left[0].getConsignee());
    }
}
