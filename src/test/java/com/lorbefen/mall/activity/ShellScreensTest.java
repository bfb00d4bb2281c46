/*
 * Tests the secondary screens reached from the shell: search, the scan text entry, my collection,
 * my history, my coupons, and the share panel of a product page. Product pages are opened through
 * detail, which waits until the title shows the expected name. List rows are tapped through
 * tapRow, which asks the adapter for a row view instead of looking for a laid-out child. Some
 * tests seed server state first through TestShop.login or MKItemCenter and then confirm the
 * outcome with a direct MKUserCenter query. The share tests open the panel through share and read
 * what it started from the page's next intent.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.idleUntil;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.text;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Test;

/** Search, scan, my collection, my history, my coupons, and the share panel of a product page. */
public class ShellScreensTest extends ShellKit {

    private static void tapRow(ListView list, int position) {
        // The position is passed both as the position and as the id of the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private DetailActivity detail(Intent intent, String name) {
        DetailActivity detail = start(DetailActivity.class, intent);
        // Waiting for the title to show the given name means the item has loaded before the caller
        // goes on.
        idleUntil(() -> name.equals(text(detail, R.id.title)));
        return detail;
    }

    private DetailActivity detail(String uid, String name) {
        return detail(new Intent(ctx, DetailActivity.class).putExtra("item_uid", uid), name);
    }

    @Test
    public void searchListsTheMatchingGoods() {
        SearchActivity search = start(SearchActivity.class);
        // An empty search is refused with a toast read right after the click.
        click(search, R.id.search_btn);
        assertEquals("请输入搜索关键字", toast());
        // Spaces around the keyword are trimmed before it is passed on: the list screen shows the
        // bare keyword.
        type(search, R.id.search_edit, " 耳机 ");
        click(search, R.id.search_btn);
        assertTrue(search.isFinishing());
        GoodsListActivity list = follow(search, GoodsListActivity.class);
        assertEquals("耳机", text(list, R.id.good_list_search));
        // Only goods that match the keyword are listed.
        idleUntil(() -> shows(list, "无线蓝牙耳机"));
        assertFalse(shows(list, "智能手环"));
    }

    @Test
    public void scannedLinkOpensItsScreen() {
        CaptureActivity capture = start(CaptureActivity.class);
        // A product-page link typed into the text field opens the detail screen for the item_uid
        // in its query.
        type(capture, R.id.capture_text, "http://127.0.0.1:18731/detail.html?item_uid=i02");
        click(capture, R.id.capture_ok);
        assertTrue(capture.isFinishing());
        detail(next(capture), "智能手环");
    }

    @Test
    public void collectionListsOpensAndRemovesItems() {
        // Logs in a fresh phone and collects two items, so the list starts with exactly two rows.
        TestShop.login("13950000051", "pass51");
        TestShop.Result added = new TestShop.Result();
        MKItemCenter.addCollect(new String[]{"i02", "i03"}, added);
        succeeded(added);
        MyCollectionActivity collection = start(MyCollectionActivity.class);
        ListView list = collection.findViewById(R.id.collection_list);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // Outside edit mode a row tap opens the product; the first row is i03, the second of the
        // two items added.
        tapRow(list, 0);
        detail(next(collection), "充电宝 10000mAh");

        ((ViewGroup) collection.findViewById(R.id.collection_title)).getChildAt(2).performClick(); // 编辑
        // In edit mode the same tap selects the row instead of opening it.
        tapRow(list, 0);
        // Deleting the selected first row, i03, leaves one row, and the server's own list confirms
        // that only i02 remains.
        click(collection, R.id.collection_delete);
        idleUntil(() -> "删除成功".equals(toast()));
        assertEquals(1, list.getAdapter().getCount());

        TestShop.Result left = new TestShop.Result();
        MKUserCenter.getCollectionList(0, 20, left);
        MKItem[] items = ((MKItemListResponse) succeeded(left).success).getData().getItem_list();
        assertEquals(1, items.length);
        assertEquals("i02", items[0].getItem_uid());
    }

    @Test
    public void historyListsViewedItemsNewestFirst() {
        // With nothing viewed in this test, the empty view is shown.
        assertEquals(View.VISIBLE, start(MyHistoryActivity.class).findViewById(R.id.history_empty).getVisibility());
        // Viewing two products records both; the list then holds two rows, newest on top, so row 1
        // is i03.
        detail("i03", "充电宝 10000mAh");
        detail("i02", "智能手环");
        MyHistoryActivity history = start(MyHistoryActivity.class);
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shows(history, "智能手环"));
        tapRow(list, 1);
        detail(next(history), "充电宝 10000mAh");
    }

    @Test
    public void couponCodeIsExchangedIntoTheList() {
        TestShop.login("13950000061", "pass61");
        CouponManageActivity coupons = start(CouponManageActivity.class);
        // A fresh account starts with no coupons, so the empty view shows once the cover is gone.
        idleUntil(() -> coupons.findViewById(R.id.cover) == null);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.null_coupon).getVisibility());
        // An unknown code is refused by the server; a valid code is then exchanged, the list fills
        // with one coupon and the empty view hides.
        type(coupons, R.id.coupon_code, "NOPE");
        click(coupons, R.id.coupon_exchange);
        idleUntil(() -> "兑换码无效".equals(toast()));
        type(coupons, R.id.coupon_code, "WELCOME10");
        click(coupons, R.id.coupon_exchange);
        idleUntil(() -> "兑换成功".equals(toast()));
        ListView list = coupons.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, coupons.findViewById(R.id.null_coupon).getVisibility());
    }

    /** Opens the share panel with the page's "more" button and taps one of its buttons. */
    private static Dialog share(Activity detail, int button) {
        // The panel is the latest dialog, and each button tapped through this helper must close
        // it.
        click(detail, R.id.more);
        Dialog panel = dialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        panel.findViewById(button).performClick();
        idle();
        assertFalse(panel.isShowing());
        return panel;
    }

    /**
     * Taps the SMS button and checks that the started intent is a SENDTO to an empty smsto:
     * address, then returns the prepared message text.
     */
    private static String smsBody(Activity detail) {
        share(detail, R.id.share_message);
        Intent sms = next(detail);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        return sms.getStringExtra("sms_body");
    }

    @Test
    public void sharePanelSharesToWeChatAndShowsWeibo() {
        // Sharing to WeChat shows a success toast, and the Weibo button stays visible on the
        // panel.
        Dialog panel = share(detail("i01", "无线蓝牙耳机"), R.id.share_wechat);
        assertEquals("分享成功", toast());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.share_sina).getVisibility());
    }

    @Test
    public void smsShareCarriesTheLinkWithTheSelfCodeOnlyWhileLoggedIn() {
        // Logging in through the screen stores the seed user's self code, which the shared link
        // then carries.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, "13800138000");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        idleUntil(login::isFinishing);
        // The body is the item name followed by its page link; while logged in, a self_code
        // parameter holding the self code and the item uid is appended.
        String link = "无线蓝牙耳机http://127.0.0.1:18731/detail.html?item_uid=i01";
        assertEquals(link + "&self_code=1-INV1001-i01", smsBody(detail("i01", "无线蓝牙耳机")));

        SettingActivity setting = start(SettingActivity.class);
        // Logs out through the settings screen, confirming with the dialog's method_two button;
        // the intent that logout starts is taken with next, and afterwards the body holds only the
        // name and the link.
        click(setting, R.id.logout);
        dialog().findViewById(R.id.method_two).performClick();
        next(setting);
        assertEquals(link, smsBody(detail("i01", "无线蓝牙耳机")));
    }

    @Test
    public void sharePanelGoesHomeOpensServiceAndCancels() {
        DetailActivity detail = detail("i01", "无线蓝牙耳机");
        // The home button starts MainActivity on the home tab.
        share(detail, R.id.goto_home);
        Intent home = next(detail);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, home.getStringExtra("tag"));
        // The service and cancel buttons each close the panel, and after them the page has started
        // nothing.
        share(detail, R.id.goto_service);
        share(detail, R.id.btn_cancel);
        assertNull(next(detail));
    }
}
