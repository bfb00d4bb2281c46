package com.brilelia.lib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.TestShop.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemCenterTest {

    @Before
    public void setUp() {
        TestShop.connect();
    }

    private static MKItemListResponse list(String category, String order, String asc, long offset, int count, Result r) {
        MKItemCenter.getItemList(category, null, null, order, asc, offset, count, r);
        r.await();
        return (MKItemListResponse) (r.success != null ? r.success : r.fail);
    }

    @Test
    public void listPagesInPriceOrderAndAnEmptyPageFails() {
        MKItemListResponse first = list(null, "2", "1", 0, 5, new Result());
        long total = first.getData().getTotal_count();
        assertEquals(5, first.getData().getItem_list().length);
        assertTrue(total > 5);

        long last = -1;
        int seen = 0;
        for (long offset = 0; offset < total; offset += 5) {
            Result page = new Result();
            for (MKItem item : list(null, "2", "1", offset, 5, page).getData().getItem_list()) {
                assertTrue("ascending price", item.getWireless_price() >= last);
                last = item.getWireless_price();
                seen++;
            }
            assertNotNull(page.success);
        }
        assertEquals(total, seen);

        Result past = new Result();
        list(null, "2", "1", total, 5, past);
        assertNotNull("an empty page arrives as onFail", past.fail);

        Result descending = new Result();
        MKItem top = list(null, "2", "0", 0, 1, descending).getData().getItem_list()[0];
        assertEquals(last, top.getWireless_price());
    }

    @Test
    public void listFiltersByCategory() {
        Result r = new Result();
        for (MKItem item : list("1", "0", "0", 0, 50, r).getData().getItem_list()) {
            assertEquals(1, item.getCategory_id());
        }
        Result none = new Result();
        list("999", "0", "0", 0, 20, none);
        assertNotNull(none.fail);
    }

    @Test
    public void getItemReturnsTheItem() {
        Result r = new Result();
        MKItemCenter.getItem("i01", r);
        r.await();
        MKItem item = ((MKItemResponse) r.success).getData().getItem();
        assertEquals("i01", item.getItem_uid());
        assertTrue(item.getItem_sku_list().length > 0);

        Result missing = new Result();
        MKItemCenter.getItem("nope", missing);
        missing.await();
        assertNotNull(missing.fail);
    }
}
