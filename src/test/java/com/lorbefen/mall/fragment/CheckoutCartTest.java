/*
 * Robolectric tests of MainActivity's cart tab against the test shop. Each test logs in through
 * TestShop, puts skus in the account's cart with CheckoutSupport.addCart, then builds MainActivity
 * and taps the cart tab. Rows are read through row(), which first lays the list out at a fixed
 * size. Changes are checked twice: on screen (badge, total, toasts, dialogs, started intents) and
 * on the server through serverCart().
 */
package com.lorbefen.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.CheckoutSupport;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The cart tab: list, quantity, select, delete, open an item, settle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutCartTest {
    /**
     * Set by openCart, or by a test that builds the activity itself; list stays null in
     * emptyCartShowsTheEmptyView.
     */
    private MainActivity main;
    private ListView list;

    /**
     * Runs before every test, so each test's cart belongs to the account logged in here.
     */
    @Before
    public void setUp() {
        TestShop.connect();
        TestShop.loginNewUser("13931");
    }

    /** Puts the skus in the cart (i03 twice) and opens the cart tab. */
    private void openCart(String... skus) {
        for (String sku : skus) {
            CheckoutSupport.addCart(sku, sku.equals("i03-1") ? 2 : 1);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.cart_list_view);
        // the hidden tab loads once on resume, and again on the tap
        TestShop.idleUntil(() -> list.getAdapter().getCount() == skus.length);
        ViewGroup content = main.findViewById(android.R.id.content);
        main.findViewById(R.id.navigation_cart_lay).performClick();
        TestShop.idleUntil(() -> content.findViewById(R.id.cover) == null); // no tab's loading view left
        // The pay bar shows only for a non-empty cart; the empty-cart test expects it GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cart_pay_layout).getVisibility());
    }

    /**
     * Measures and lays the list out at 1080×1920 on every call, so it has child views that
     * reflect the adapter's current data. getChildAt counts only the views laid out, so i must be
     * a row that fits on screen.
     */
    private View row(int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private String text(int id) {
        return TestShop.text(main, id);
    }

    /**
     * The third child of the cart title, the edit/done toggle.
     */
    private View titleRight() {
        return ((ViewGroup) main.findViewById(R.id.cart_title)).getChildAt(2);
    }

    /**
     * Asks the server for the cart and blocks on Result.await, so the check sees what the server
     * stored, not what the screen shows.
     */
    private static MKCartItem[] serverCart() {
        TestShop.Result r = new TestShop.Result();
        MKCartCenter.getCartList(r);
        return ((MKCartResponse) r.await().success).getData().getCart_item_list();
    }

    @Test
    public void cartTabListsRowsBadgeAndSelectedTotal() {
        openCart("i03-1", "i05-1");
        assertEquals("充电宝 10000mAh", TestShop.text(row(0).findViewById(R.id.shop_cart_name)));
        assertEquals("2", TestShop.text(row(0).findViewById(R.id.shop_cart_good_num)));
        // The badge counts units, not rows: 2 of i03-1 plus 1 of i05-1 gives 3. With nothing
        // selected, the total is 0.00.
        assertEquals("3", text(R.id.cart_top_num));
        assertEquals("合计：￥0.00", text(R.id.shop_cart_sum_money));

        row(1).findViewById(R.id.shop_cart_select_lay).performClick();
        // Selecting row 1 (i05-1) alone gives 29.00. Selecting all adds the two i03-1 units:
        // 207.00 − 29.00 = 178.00, or 89.00 each.
        assertEquals("合计：￥29.00", text(R.id.shop_cart_sum_money));
        main.findViewById(R.id.all_select_layout).performClick();
        assertEquals("合计：￥207.00", text(R.id.shop_cart_sum_money));
        assertEquals(main.getString(R.string.iconFontChecked), text(R.id.cart_all_select));
    }

    @Test
    public void emptyCartShowsTheEmptyView() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_cart_lay).performClick();
        TestShop.idleUntil(() -> main.findViewById(R.id.cart_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.cart_pay_layout).getVisibility());
        assertEquals(View.GONE, titleRight().getVisibility());
    }

    @Test
    public void plusAndMinusChangeTheQuantityOnTheServer() {
        openCart("i03-1");
        // The quantity control's parent holds minus, count and plus, and decrease is enabled at a
        // count of 2.
        assertEquals(List.of("−", "2", "+"), TestShop.texts((View) row(0).findViewById(R.id.shop_cart_good_num).getParent()));
        assertTrue(row(0).findViewById(R.id.shop_cart_decrease).isEnabled());
        row(0).findViewById(R.id.shop_cart_add).performClick();
        // Each tap goes to the server; the test waits on the badge, then compares the server's
        // stored number.
        TestShop.idleUntil(() -> "3".equals(text(R.id.cart_top_num)));
        assertEquals(3, serverCart()[0].getNumber());

        row(0).findViewById(R.id.shop_cart_decrease).performClick();
        TestShop.idleUntil(() -> "2".equals(text(R.id.cart_top_num)));
        assertEquals(2, serverCart()[0].getNumber());
    }

    @Test
    public void editModeDeletesTheMarkedRowsAfterConfirming() {
        openCart("i03-1", "i05-1");
        // Edit mode turns the title toggle into done and the pay button into delete; pressing
        // delete with nothing marked gives a toast, not a dialog.
        titleRight().performClick();
        assertEquals("完成", TestShop.text(titleRight()));
        assertEquals("删除", text(R.id.shop_cart_go_pay));
        main.findViewById(R.id.shop_cart_go_pay).performClick();
        assertEquals("您还没有选择需要删除的商品哦", ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.shop_cart_select_lay).performClick();
        main.findViewById(R.id.shop_cart_go_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗？", TestShop.text(dialog.findViewById(R.id.pay_type_label)));
        // method_two confirms; once the i03-1 row is gone, i05-1 is the only row left on screen
        // and on the server.
        dialog.findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("1", text(R.id.cart_top_num));
        MKCartItem[] left = serverCart();
        assertEquals(1, left.length);
        assertEquals("i05-1", left[0].getSku_uid());

        // the last row, by a long press
        row(0).findViewById(R.id.item_cart_layout).performLongClick();
        // method_two in the long-press dialog deletes the last row; the empty view then shows and
        // the toggle is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestShop.idleUntil(() -> main.findViewById(R.id.cart_null).getVisibility() == View.VISIBLE);
        assertEquals(0, serverCart().length);
        assertEquals(View.GONE, titleRight().getVisibility());
    }

    @Test
    public void tappingARowOpensTheItem() {
        openCart("i05-1");
        row(0).findViewById(R.id.item_cart_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail link uses the item uid (i05), not the sku uid (i05-1).
        assertTrue(next.getDataString().endsWith("/detail.html?item_uid=i05"));
    }

    @Test
    public void settleHandsTheSelectedRowsToTheOrderScreen() {
        openCart("i03-1", "i05-1");
        main.findViewById(R.id.shop_cart_go_pay).performClick();
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.shop_cart_select_lay).performClick();
        main.findViewById(R.id.shop_cart_go_pay).performClick();
        // Only the selected row (i03-1) goes to CartOrderActivity2, as a serializable list under
        // cart_items, with from_shop_cart true and source_type 1. Settling with nothing selected
        // gave a toast instead.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CartOrderActivity2.class.getName(), next.getComponent().getClassName());
        ArrayList<MKCartItem> items = (ArrayList<MKCartItem>) next.getSerializableExtra("cart_items");
        assertEquals(1, items.size());
        assertEquals("i03-1", items.get(0).getSku_uid());
        assertTrue(next.getBooleanExtra("from_shop_cart", false));
        assertEquals(1, next.getIntExtra("source_type", 0));
    }
}
