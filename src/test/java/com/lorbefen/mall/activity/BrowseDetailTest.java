/*
 * Drives the item detail screen against the local test shop. It covers how an item's title,
 * prices, promotions, SKUs and web pages are shown, how status and stock block buying, and the
 * gift and brand links. It also covers the SKU sheet's chips and quantity limits, adding to cart
 * and buying now with a login detour, collecting, and the share link. Screens are opened through
 * open() or buildActivity, and their controllers are kept in opened so closeScreens can tear every
 * one down after each test. The detail field holds the most recently opened detail screen, which
 * the helpers read.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.BrowseUi.screen;
import static com.lorbefen.mall.BrowseUi.shown;
import static com.lorbefen.mall.BrowseUi.tap;
import static com.lorbefen.mall.activity.ShellKit.click;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.ShopCartFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Item detail (jobs 7, 7a, 11, 12, 14, 15, 19), the SKU sheet (8), add to cart (9) and buy now (10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseDetailTest {

    /**
     * Replaced by each open(), so a test that opens several items only inspects the last one while
     * the earlier screens stay alive in opened.
     */
    private DetailActivity detail;
    /**
     * The wildcard lets detail and checkout controllers share one list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() { // a live detail screen would also answer the next test's login
        // Runs pause, stop and destroy in lifecycle order; a controller a test already removed and
        // destroyed itself is not here, so its teardown is not repeated.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Returns only once loading has ended either way: the have-good view shows for a found item,
     * and the no-good view for an unknown uid such as i99 or a failed request.
     */
    private void open(String uid) {
        TestShop.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_uid", uid);
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        opened.add(c);
        detail = c.get();
        TestShop.idleUntil(() -> shown(detail, R.id.detail_have_good) || shown(detail, R.id.detail_no_good));
    }

    /**
     * Logs a fresh user in first, so the detail screen starts with a session.
     */
    private void loggedInAt(String uid) {
        TestShop.connect();
        TestShop.loginNewUser("13940");
        open(uid);
    }

    private String text(int id) {
        return TestShop.text(detail, id);
    }

    private ViewGroup chips() {
        return detail.findViewById(R.id.sku_item_attr);
    }

    /**
     * The SKU sheet is added as a fragment under the tag sku, so its presence in the fragment
     * manager is what open means here.
     */
    private boolean sheetOpen() {
        return detail.getSupportFragmentManager().findFragmentByTag("sku") != null;
    }

    @Test
    public void detailShowsTheItemItsPromotionsSkusAndPages() {
        open("i03");
        assertEquals("充电宝 10000mAh", text(R.id.title));
        assertEquals("89.00", text(R.id.price));
        assertEquals("￥129.00", text(R.id.origin_price));
        assertTrue(shown(detail, R.id.origin_price));
        // Derived from the two prices above: 89 / 129 ≈ 0.690, shown with one decimal.
        assertEquals("6.9折", text(R.id.discount));
        assertEquals("青禾", text(R.id.brand_name));
        assertEquals("优惠", text(R.id.manjian_flag));
        assertEquals("满199.00元，减20.00元\n\n满99.00元，包邮", text(R.id.manjian_text));
        ViewGroup skus = detail.findViewById(R.id.sku_layout);
        assertEquals("白色", ((TextView) skus.getChildAt(0).findViewById(R.id.sku_text)).getText().toString());
        // The second SKU row shows the first SKU's stock followed by a suffix; the count is read
        // from the loaded item, so the test does not pin a number.
        assertEquals(detail.mkItem.getItem_sku_list()[0].getStock_num() + "件", ((TextView) skus.getChildAt(1).findViewById(R.id.sku_text)).getText().toString());
        assertFalse(shown(detail, R.id.sellout));
        assertTrue(shown(detail, R.id.store_list_layout));
        WebView desc = detail.findViewById(R.id.item_desc_webview);
        WebView comments = detail.findViewById(R.id.item_comment_webview);
        // Both pages come from the local server's detail page, differing only in the type
        // parameter, and each carries the item uid.
        assertEquals("http://127.0.0.1:18731/detail.html?type=content&item_uid=i03", shadowOf(desc).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18731/detail.html?type=comment&item_uid=i03", shadowOf(comments).getLastLoadedUrl());
        click(detail, R.id.item_comment);
        assertTrue(shown(detail, R.id.item_comment_webview_layout));
        click(detail, R.id.item_desc);
        assertTrue(shown(detail, R.id.item_desc_webview_layout));
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick(); // first picture
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void statusAndStockDecideWhetherTheItemCanBeBought() {
        // Three items, each with its own reason in the sellout view; for the first two the buttons
        // are made unclickable, not just hidden.
        open("i06");
        assertEquals("商品已售罄", text(R.id.sellout));
        assertFalse(detail.findViewById(R.id.addcart).isClickable());
        assertFalse(detail.findViewById(R.id.buy).isClickable());
        open("i13");
        assertEquals("商品已下架", text(R.id.sellout));
        assertFalse(detail.findViewById(R.id.buy).isClickable());
        open("i07");
        assertEquals("商品即将开售", text(R.id.sellout));
        assertTrue(text(R.id.countDown).startsWith("距离开售还有"));
        // The countdown text is kept so that, after the screen is destroyed and the clock moves on
        // by 2 s, an unchanged text shows the timer stopped.
        String left = text(R.id.countDown);
        // Removing the controller here keeps closeScreens from tearing it down a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy(); // leaving stops the countdown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(left, text(R.id.countDown));
        open("i99");
        assertTrue(shown(detail, R.id.detail_no_good));
        click(detail, R.id.detail_no_good_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void giftAndBrandLinksOpenTheirPages() {
        open("i15");
        TextView promo = detail.findViewById(R.id.manjian_text);
        assertTrue(promo.getText().toString().contains("赠送 玻璃茶杯"));
        // The promotion text is a Spanned whose first ClickableSpan is the gift link; calling
        // onClick directly needs no touch position and should open the gift item i25.
        Spanned spanned = (Spanned) promo.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(promo);
        assertEquals("i25", next(detail).getStringExtra("item_uid"));
        // The brand row opens the goods list filtered by brand, and the id travels as a string, so
        // a string extra is compared.
        click(detail, R.id.brand_layout);
        Intent brand = next(detail);
        assertEquals(GoodsListActivity.class.getName(), screen(brand));
        assertEquals("2", brand.getStringExtra("brand_id"));
    }

    @Test
    public void skuSheetChoosesChipsAndKeepsTheQuantityInBounds() {
        open("i08");
        click(detail, R.id.addcart);
        assertTrue(sheetOpen());
        assertTrue(shown(detail, R.id.detail_background));
        assertEquals("纯棉T恤", text(R.id.sku_title));
        assertEquals("59.00", text(R.id.sku_price));
        assertEquals("数量（1件起购）", text(R.id.number));
        assertEquals(List.of("−", "1", "+"), TestShop.texts((View) detail.findViewById(R.id.sku_number).getParent()));
        // Confirming with nothing chosen is refused with a prompt naming what to choose.
        click(detail, R.id.sku_confirm);
        assertTrue(toast().startsWith("请选择"));
        tap(chips(), "黑色");
        tap(chips(), "L");
        // A second tap on a chosen chip clears it, so only the colour is left and the prompt names
        // the size, with a trailing space, as the exact toast below shows.
        tap(chips(), "L"); // and off again
        click(detail, R.id.sku_confirm);
        assertEquals("请选择尺码 ", toast());
        tap(chips(), "L");
        opened.get(opened.size() - 1).pause().resume(); // back from another app: each row once, the choice kept
        // The container holds one row per attribute, colour and size for i08, so rows added again
        // on resume would raise this count to four.
        assertEquals(2, chips().getChildCount());
        click(detail, R.id.sku_confirm);
        // This colour and size pair is out of stock, so the sheet will not confirm it.
        assertEquals("该商品没有库存了", toast());
        // Quantity has a floor of 1: minus at 1 leaves it there.
        click(detail, R.id.sku_minus);
        assertEquals("1", text(R.id.sku_number));
        click(detail, R.id.sku_close);
        assertFalse(sheetOpen());
        assertFalse(shown(detail, R.id.detail_background));

        open("i12"); // one colour (chosen already), at most 3 a order
        click(detail, R.id.buy);
        // The label adds the per-order limit to the minimum.
        assertEquals("数量（1件起购，每单限购3件）", text(R.id.number));
        // Two pluses take the quantity from 1 to 3, the order limit; a third is refused with the
        // limit toast and the number stays at 3.
        click(detail, R.id.sku_plus);
        click(detail, R.id.sku_plus);
        assertEquals("3", text(R.id.sku_number));
        click(detail, R.id.sku_plus);
        assertEquals("该商品最多购买3件哦", toast());
        assertEquals("3", text(R.id.sku_number));
        // Back closes the sheet rather than the screen, and the looper is idled so the fragment
        // removal is committed before it is checked.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheetOpen());

        open("i11");
        click(detail, R.id.addcart);
        tap(chips(), "42"); // 9 in stock
        // Eight pluses take 1 to 9, the stock of this size; the next plus hits the stock cap,
        // whose toast differs from the order limit's.
        for (int i = 0; i < 8; i++) {
            click(detail, R.id.sku_plus);
        }
        assertEquals("9", text(R.id.sku_number));
        click(detail, R.id.sku_plus);
        assertEquals("最大库存了", toast());
    }

    @Test
    public void addToCartLogsInFirstThenAddsTheChosenSku() {
        TestShop.connect();
        String phone = TestShop.loginNewUser("13940");
        // The account exists but its token is cleared, so the screen opens logged out and the
        // phone can be reused on the login screen.
        MKUserCenter.clearToken();
        open("i03");
        click(detail, R.id.addcart);
        // Confirming while logged out sends the user to login, and the login intent names the
        // add-to-cart context.
        click(detail, R.id.sku_confirm);
        Intent login = next(detail);
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertEquals("detail-addcart", login.getStringExtra("loginContext"));
        // The login screen is built from that intent; once it succeeds, the detail screen, still
        // alive, finishes the add, as its toast and cart badge show.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.password)).setText("123456");
        screen.findViewById(R.id.login).performClick();
        TestShop.idleUntil(() -> "加入购物车成功".equals(toast()));
        assertTrue(shown(detail, R.id.cart_num));
        TestShop.Result r = new TestShop.Result();
        MKCartCenter.getCartList(r);
        int added = 0;
        // Sums the quantities of every cart line for SKU i03-1, so exactly one unit must have been
        // added in all.
        for (MKCartItem line : ((MKCartResponse) r.await().success).getData().getCart_item_list()) {
            added += "i03-1".equals(line.getSku_uid()) ? line.getNumber() : 0;
        }
        assertEquals(1, added);
    }

    @Test
    public void buyNowHandsTheChosenSkuToTheOrderScreen() {
        loggedInAt("i08");
        click(detail, R.id.buy);
        tap(chips(), "白色");
        tap(chips(), "M");
        click(detail, R.id.sku_plus);
        click(detail, R.id.sku_confirm);
        Intent order = next(detail);
        assertEquals(CartOrderActivity2.class.getName(), screen(order));
        // The order screen gets a source type of 2 and seller 1 beside the chosen line.
        assertEquals(2, order.getIntExtra("source_type", 0));
        assertEquals(1L, order.getLongExtra("SELLER_ID", 0));
        @SuppressWarnings("unchecked")
        ArrayList<MKCartItem> items = (ArrayList<MKCartItem>) order.getSerializableExtra("cart_items");
        assertEquals(1, items.size());
        assertEquals("i08-1", items.get(0).getSku_uid());
        // One plus from the starting 1 makes 2.
        assertEquals(2, items.get(0).getNumber());
        // The sheet showed 59.00, and the line carries it in hundredths as the string 5900.
        assertEquals("5900", items.get(0).getWireless_price());
        ActivityController<CartOrderActivity2> checkout = Robolectric.buildActivity(CartOrderActivity2.class, order).setup();
        opened.add(checkout);
        // The checkout screen joins opened so it is torn down too, and the test waits until its
        // SKU description view exists before reading it.
        TestShop.idleUntil(() -> checkout.get().findViewById(R.id.skuDesc) != null);
        // Each chosen value is followed by a space, which explains the trailing space.
        assertEquals("白色 M ", TestShop.text(checkout.get(), R.id.skuDesc));
    }

    @Test
    public void collectUncollectAndGoToCart() {
        loggedInAt("i03");
        click(detail, R.id.collect);
        TestShop.idleUntil(() -> "加入收藏成功".equals(toast()));
        // A collected item turns the collect text to the theme colour; the server's collection
        // then lists i03 first.
        assertEquals(detail.getResources().getColor(R.color.themeColor), ((TextView) detail.findViewById(R.id.collect)).getCurrentTextColor());
        TestShop.Result r = new TestShop.Result();
        MKUserCenter.getCollectionList(0, 20, r);
        assertEquals("i03", ((MKItemListResponse) r.await().success).getData().getItem_list()[0].getItem_uid());
        click(detail, R.id.collect);
        TestShop.idleUntil(() -> "取消收藏成功".equals(toast()));
        // Uncollecting returns the text to grey.
        assertEquals(detail.getResources().getColor(R.color.default_gray_9), ((TextView) detail.findViewById(R.id.collect)).getCurrentTextColor());
        TestShop.Result after = new TestShop.Result();
        MKUserCenter.getCollectionList(0, 20, after);
        // The server answers an empty list through fail rather than success.
        assertTrue(after.await().fail != null); // an empty collection
        click(detail, R.id.rl_goto_cart);
        // The cart button opens the main screen on the cart tab.
        Intent cart = next(detail);
        assertEquals(MainActivity.class.getName(), screen(cart));
        assertEquals(ShopCartFragment.TAG, cart.getStringExtra("tag"));
    }

    /** The share panel's SMS button carries the link; a logged-out " " code adds nothing (S2). */
    private String sharedLink() {
        // Opens the share panel as a dialog; the latest dialog is that panel.
        click(detail, R.id.more);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_message).performClick();
        // The SMS body holds the title and the link, so removing the title leaves just the link.
        return next(detail).getStringExtra("sms_body").replace(text(R.id.title), "");
    }

    @Test
    public void shareLinkCarriesTheInvitationCodeOnlyWhenLoggedIn() {
        open("i03");
        MKStorage.setStringValue("selfCode", " "); // as logging out leaves it
        assertEquals("http://127.0.0.1:18731/detail.html?item_uid=i03", sharedLink());
        MKStorage.setStringValue("selfCode", "K7Q2"); // as logging in leaves it
        // The code goes into self_code between a leading 1 and the item uid.
        assertEquals("http://127.0.0.1:18731/detail.html?item_uid=i03&self_code=1-K7Q2-i03", sharedLink());

        MKStorage.setStringValue("selfCode", "");
        String link = "http://127.0.0.1:18731/detail.html?item_uid=i05&self_code=1-Z9-i05";
        // Opened from a view link, so the screen reads the item uid from the URI instead of an
        // extra.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        opened.add(c);
        detail = c.get();
        TestShop.idleUntil(() -> detail.mkItem != null);
        // The incoming self_code is stored under preCode.
        assertEquals("1-Z9-i05", MKStorage.getStringValue("preCode", null)); // the inviter, sent with a later order
        assertEquals(link, sharedLink()); // a shared link passes the incoming one on
    }

    @Test
    public void loggedOutCollectAndCartAskForALogin() {
        open("i03");
        click(detail, R.id.collect);
        // Logged out, collecting and going to the cart each send the user to login with their own
        // context string.
        assertEquals("detail-collect", next(detail).getStringExtra("loginContext"));
        click(detail, R.id.rl_goto_cart);
        assertEquals("shopcart", next(detail).getStringExtra("loginContext"));
        detail.getSkuUid(null, 1, DetailActivity.ADD_CART_ACTION); // a sheet that reports no SKU
        assertEquals("detail-addcart", next(detail).getStringExtra("loginContext"));
        // Only the login redirect happens; no toast is shown.
        assertNull(toast());
    }
}
