/*
 * Drives the goods list screen against the local test shop. It covers opening from a category link
 * or a keyword, the four sorts, paging by pulling up and down, switching between grid and list,
 * back to top, and reporting an unreachable server on the list, detail and store screens. open()
 * connects and keeps the built screen in list, and grid() and names() read loaded goods from the
 * grid's adapter. tapAndWait taps a control, then waits until the first two names equal an
 * expected pair; this is how each sort's order is checked.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.BrowseUi.screen;
import static com.lorbefen.mall.BrowseUi.shown;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.toast;
import static com.lorbefen.mall.TestShop.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.lorbefen.mall.BrowseUi;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Goods list (job 5): filters, the four sorts, paging, grid/list, back to top, back; a row opens the item (job 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseGoodsListTest {

    private GoodsListActivity list;

    private GoodsListActivity open(Intent intent) {
        TestShop.connect();
        list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        return list;
    }

    private Intent extras(String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra(key, value);
    }

    /**
     * Both the grid and the list sit inside pull-to-refresh wrappers, so one unchecked cast serves
     * both ids.
     */
    private PullToRefreshBase<? extends AbsListView> pull(int id) {
        return (PullToRefreshBase<? extends AbsListView>) list.findViewById(id);
    }

    private AbsListView grid() {
        return pull(R.id.gridView).getRefreshableView();
    }

    /** The names of the first n goods loaded, joined with commas. */
    private String names(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Items come from the adapter, so goods scrolled off screen count as well.
            b.append(i == 0 ? "" : ",").append(((MKItem) grid().getAdapter().getItem(i)).getItem_name());
        }
        return b.toString();
    }

    private void tapAndWait(int id, String firstTwo) {
        list.findViewById(id).performClick();
        // A sort reloads from the server, so the test waits for the new order instead of asserting
        // at once; it fails by timing out if that order never comes.
        TestShop.idleUntil(() -> names(2).equals(firstTwo));
    }

    @Test
    public void categoryLinkListsItsGoodsUnderItsTitleAndARowOpensTheItem() {
        // A view link supplies both the category and the title as query parameters.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18731/list.html?category_id=2&title=服饰")));
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 5); // i08..i12; i13 is delisted
        assertTrue(shown(list, R.id.title_bar));
        assertNotNull(withText(list.findViewById(R.id.title_bar), "服饰"));
        assertTrue(shown(list, R.id.grid_layout));
        // Idling lets the grid lay out its children before child 1 is clicked; position 1 is the
        // second of i08 to i12, so i09.
        shadowOf(Looper.getMainLooper()).idle();
        grid().performItemClick(grid().getChildAt(1), 1, grid().getItemIdAtPosition(1));
        Intent detail = next(list);
        assertEquals(DetailActivity.class.getName(), screen(detail));
        assertEquals("i09", detail.getStringExtra("item_uid"));
    }

    @Test
    public void keywordSearchShowsTheSearchBarAndAMissToasts() {
        open(extras("keyword", "蓝牙"));
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 2);
        assertEquals("无线蓝牙耳机,蓝牙音箱", names(2));
        assertTrue(shown(list, R.id.good_list_search_title));
        assertFalse(shown(list, R.id.title_bar));
        assertEquals("蓝牙", ((TextView) list.findViewById(R.id.good_list_search)).getText().toString());
        // Tapping the search bar closes the list and opens the search screen.
        list.findViewById(R.id.good_list_search_title).performClick();
        assertTrue(list.isFinishing());
        assertEquals(SearchActivity.class.getName(), screen(next(list)));

        open(extras("keyword", "没有这种东西"));
        // A keyword with no matches is reported by a toast, and the list stays open until back is
        // tapped.
        TestShop.idleUntil(() -> "暂时没有商品哦".equals(toast()));
        list.findViewById(R.id.good_list_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFourSortsReorderTheGoods() {
        // Category 3 holds seven goods, enough for each sort to put a different pair first.
        open(extras("category_id", "3"));
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 7);
        assertEquals("精品咖啡豆,云南普洱", names(2)); // popularity: the most popular first
        int theme = list.getResources().getColor(R.color.themeColor);
        assertEquals(theme, ((TextView) list.findViewById(R.id.tv_popularity)).getCurrentTextColor());
        tapAndWait(R.id.tv_sales, "坚果礼盒,燕麦片");
        assertEquals(theme, ((TextView) list.findViewById(R.id.tv_sales)).getCurrentTextColor());
        // Each tap on price flips its direction and rewrites its label, first ascending, then
        // descending.
        tapAndWait(R.id.rl_price, "燕麦片,手工饼干");
        assertEquals("价格 升", ((TextView) list.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(theme, ((TextView) list.findViewById(R.id.tv_price)).getCurrentTextColor());
        tapAndWait(R.id.rl_price, "西湖龙井,云南普洱");
        assertEquals("价格 降", ((TextView) list.findViewById(R.id.tv_price)).getText().toString());
        // Choosing another sort resets the price label and takes the theme colour off sales.
        tapAndWait(R.id.tv_new, "燕麦片,蜂蜜");
        assertEquals("价格", ((TextView) list.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(theme != ((TextView) list.findViewById(R.id.tv_sales)).getCurrentTextColor());
        // Returning to popularity restores the order the screen opened with.
        tapAndWait(R.id.tv_popularity, "精品咖啡豆,云南普洱");
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilTheLastOne() {
        // With no extras the screen lists all goods, 20 a page.
        open(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class));
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 20);
        // Selecting the last loaded row puts the grid at its bottom, where a drag from 400 up to
        // 100 counts as a pull-up.
        grid().setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        BrowseUi.drag(pull(R.id.gridView), 400, 100);
        // The second page adds 4, so 20 + 4 = 24.
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 24); // all but the delisted i13
        assertEquals("平板支架", ((MKItem) grid().getAdapter().getItem(6)).getItem_name());
        grid().setSelection(23);
        shadowOf(Looper.getMainLooper()).idle();
        BrowseUi.drag(pull(R.id.gridView), 400, 100);
        // A pull-up past the last page only toasts, leaving the count at 24.
        TestShop.idleUntil(() -> "暂时没有更多商品了".equals(toast()));
        assertEquals(24, grid().getAdapter().getCount());
        TestShop.idleUntil(() -> pull(R.id.gridView).getScrollY() == 0); // the pull-up indicator closes
        grid().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        BrowseUi.drag(pull(R.id.gridView), 100, 400); // pull down: reloads the first page
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 20);
    }

    @Test
    public void switchingToTheListKeepsThePlaceAndBackToTopScrollsUp() {
        open(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class));
        TestShop.idleUntil(() -> grid().getAdapter().getCount() == 20);
        // Stops at positions 0, 6 and 12, each waiting 400 ms measured on the wall clock.
        for (int p = 0; p <= 12; p += 6) { // every picture in first, so none arrives to relay out the list mid-scroll
            grid().setSelection(p);
            long until = System.currentTimeMillis() + 400;
            TestShop.idleUntil(() -> System.currentTimeMillis() > until);
        }
        assertTrue(shown(list, R.id.goods_grid_go_top));
        list.findViewById(R.id.uiswitch).performClick();
        // Two seconds of looper time let the switch settle before the layouts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(list, R.id.list_layout));
        assertFalse(shown(list, R.id.grid_layout));
        AbsListView rows = pull(R.id.listView).getRefreshableView();
        // The list kept the grid's place: its first visible row is 13, and minus the header that
        // gives 12, the grid's last selection.
        assertEquals(12, rows.getFirstVisiblePosition() - 1); // the list's first row is its pull header
        assertTrue(shown(list, R.id.goods_list_go_top));
        list.findViewById(R.id.goods_list_go_top).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, rows.getFirstVisiblePosition());
        assertFalse(shown(list, R.id.goods_list_go_top));
        // Row 0 is the header, so row 1 is the first item, i01.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals("i01", next(list).getStringExtra("item_uid"));
        list.findViewById(R.id.uiswitch).performClick();
        assertTrue(shown(list, R.id.grid_layout));
    }

    @Test
    public void anUnreachableShopIsReportedOnEachBrowseScreen() {
        TestShop.connect();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both base URLs are in place before MKUrl.init reads
        // them.
        app.getSharedPreferences("url_setting", 0).edit().putString("base_url", "http://127.0.0.1:9").putString("base_https_url", "http://127.0.0.1:9").commit();
        com.brilelia.lib.business.base.MKUrl.init(app); // nothing listens on port 9
        list = Robolectric.buildActivity(GoodsListActivity.class, extras("category_id", "1")).setup().get();
        // Each screen reports the failure its own way: the list and the store list with toasts,
        // and the detail screen through its no-good view.
        TestShop.idleUntil(() -> "网络错误，请稍后再试".equals(toast()));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("item_uid", "i03")).setup().get();
        TestShop.idleUntil(() -> detail.findViewById(R.id.detail_no_good).getVisibility() == View.VISIBLE);
        assertEquals("网络错误！", ((TextView) detail.findViewById(R.id.detail_no_good_text)).getText().toString());
        Robolectric.buildActivity(StoreListActivity.class, new Intent(app, StoreListActivity.class).putExtra("SELLER_ID", 1L)).setup();
        TestShop.idleUntil(() -> "网络连接异常".equals(toast()));
    }
}
