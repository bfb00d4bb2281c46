/*
 * Tests the store list screen in the two modes set by the FOR_RESULT extra. As a plain list,
 * reached from the detail screen, it pages and dials a store through a row's call button. As a
 * picker it finishes with the tapped store, or with none, as its result. open() builds the screen
 * and keeps its inner ListView in rows, which the tests search by text. A last test drives
 * StoreAdapter directly, checking that a recycled row drops an earlier picture for the
 * placeholder.
 */
package com.lorbefen.mall.activity;

import static com.lorbefen.mall.BrowseUi.screen;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.toast;
import static com.lorbefen.mall.TestShop.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lorbefen.mall.BrowseUi;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.adapter.StoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import shopstub.ShopServer;

/** The stores that sell an item (job 15), picking a pickup store (16), calling a store (17). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseStoreListTest {

    private StoreListActivity stores;
    private ListView rows;

    /**
     * Does not connect; callers connect first, either themselves or through picker().
     */
    private void open(Intent intent) {
        stores = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        rows = ((PullToRefreshListView) stores.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Connects as a side effect, so open(picker(...)) is ready to load.
     */
    private Intent picker(long sellerId) {
        TestShop.connect();
        return new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class)
                .putExtra("FOR_RESULT", true).putExtra("SELLER_ID", sellerId);
    }

    @Test
    public void detailListsTheStoresThatSellTheItemAndCallsOne() {
        TestShop.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_uid", "i03");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TestShop.idleUntil(() -> detail.findViewById(R.id.store_list_layout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.store_list_layout).performClick();
        Intent list = next(detail);
        assertEquals(StoreListActivity.class.getName(), screen(list));
        // The default passed is true, so reading false proves the extra was set to false.
        assertEquals(false, list.getBooleanExtra("FOR_RESULT", true));
        assertEquals(1L, list.getLongExtra("SELLER_ID", 0));
        open(list);
        TestShop.idleUntil(() -> withText(rows, "海淀门店") != null);
        assertNotNull(withText(rows, "朝阳旗舰店"));
        assertNotNull(withText(rows, "北京市海淀区中关村大街27号"));
        assertNotNull(withText(rows, "营业时间：10:00-22:00"));
        // Dragging from 400 up to 100 pulls up for the next page, and this seller has none.
        BrowseUi.drag(stores.findViewById(R.id.listView), 400, 100);
        TestShop.idleUntil(() -> "没有更多数据了".equals(toast()));
        // Store rows start after a header row, so child 1 is the first store.
        rows.getChildAt(1).findViewById(R.id.storeCall).performClick();
        Intent dial = next(stores);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65000001", dial.getDataString());
    }

    @Test
    public void aTappedStoreIsHandedBackToThePicker() {
        open(picker(1));
        TestShop.idleUntil(() -> withText(rows, "海淀门店") != null);
        // Child 2 is the second store row, which holds the store named in the result.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        assertTrue(stores.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
        assertEquals("海淀门店", ((MKStore) shadowOf(stores).getResultIntent().getSerializableExtra("RESULT_STORE")).getStore_name());
    }

    @Test
    public void aSellerWithoutStoresShowsTheEmptyRowWhichPicksNoStore() {
        open(picker(99));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(rows, "暂无门店信息哦~"));
        // With no stores, the only row is the empty row at child 1, and tapping it still finishes
        // with RESULT_OK but carries no store.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
        assertNull(shadowOf(stores).getResultIntent().getSerializableExtra("RESULT_STORE"));
    }

    @Test
    public void aRecycledRowOfAStoreWithoutAPictureShowsThePlaceholder() {
        // connect() returns the context the adapter needs, and startOnce() returns the server base
        // for the picture URL; the first store has a picture and the second has only a name.
        StoreAdapter adapter = new StoreAdapter(TestShop.connect());
        adapter.refresh(Arrays.asList(new Gson().fromJson("{\"store_image\":\"" + ShopServer.startOnce() + "/img/st1.png\"}", MKStore.class),
                new Gson().fromJson("{\"store_name\":\"新店\"}", MKStore.class)));
        // A null convertView makes a fresh row, whose drawable before loading is the placeholder
        // kept for comparison.
        View row = adapter.getView(0, null, null);
        ImageView image = row.findViewById(R.id.storeImg);
        Drawable placeholder = image.getDrawable();
        TestShop.idleUntil(() -> { // the image loader posts pictures with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != placeholder;
        });
        // Passing the same row as convertView recycles it for the store without a picture;
        // constant states are compared because two drawables loaded from one resource are
        // different objects sharing one state.
        adapter.getView(1, row, null);
        assertEquals(placeholder.getConstantState(), image.getDrawable().getConstantState());
    }
}
