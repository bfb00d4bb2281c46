/*
 * Robolectric tests of MainActivity opened on its home tab (tag extra HomeFragment.TAG) against
 * the test shop, plus its category tab. The home page is a list of components built as children of
 * R.id.content. openLoadedHome waits until the server's page has been drawn, recognised by a title
 * it carries, before any tap. Each tap is read back through next(main), and BrowseUi.screen gives
 * the started intent's class name for comparison. Some intents are then built into their screens
 * to check that they load.
 */
package com.lorbefen.mall.fragment.home;

import static com.lorbefen.mall.BrowseUi.screen;
import static com.lorbefen.mall.BrowseUi.tap;
import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.BrowseUi;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.activity.CaptureActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Home tab (jobs 1-4), the home components' links through Nav, and the category tab (job 18). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseHomeTest {

    private MainActivity main;
    private ViewGroup content;

    /**
     * Opens the home tab without connecting or waiting; callers do both as needed.
     */
    private void openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", HomeFragment.TAG);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        content = main.findViewById(R.id.content);
    }

    private void openLoadedHome() {
        TestShop.connect();
        openHome();
        TestShop.idleUntil(() -> withText(content, "热卖商品") != null);
    }

    @Test
    public void homeDrawsTheCachedPageThenTheServersPage() throws Exception {
        TestShop.connect();
        // A one-component page is stored under homepage before the activity exists, so the first
        // draw can only come from this cache.
        MKStorage.setStringValue("homepage", "{\"data\":{\"component\":[{\"valueType\":\"componentTitle\",\"value\":{\"title\":\"上次的首页\"}}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", HomeFragment.TAG);
        // Only create and start run here; resume comes after the cached page has been checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create().start();
        content = controller.get().findViewById(R.id.content);
        assertNotNull(withText(content, "上次的首页")); // drawn before the request's answer can be handled
        controller.resume().visible();
        TestShop.idleUntil(() -> withText(content, "热卖商品") != null);
        assertNull(withText(content, "上次的首页"));
        // every component of the server's page was built: none was skipped by an exception
        JSONObject cached = new JSONObject(MKStorage.getStringValue("homepage", null));
        assertEquals(cached.getJSONObject("data").getJSONArray("component").length(), content.getChildCount());
    }

    @Test
    public void pullDownReloadsTheHomePage() {
        openLoadedHome();
        View first = content.getChildAt(0);
        View scroll = main.findViewById(R.id.scrollview);
        // The drag is judged only by its effect: a new first child in place of the old one, and
        // the scroll view back at top 0.
        BrowseUi.drag(main.findViewById(R.id.refresh_layout), 100, 500);
        TestShop.idleUntil(() -> content.getChildCount() > 0 && content.getChildAt(0) != first && scroll.getTop() == 0);
    }

    @Test
    public void topBarTakesTheThemeColourAsThePageScrolls() {
        openLoadedHome();
        View scroll = main.findViewById(R.id.scrollview);
        View bar = main.findViewById(R.id.search_layout);
        scroll.scrollTo(0, 600);
        // At a scroll of 600, the bar's alpha is 196 with the theme colour's RGB, where the &
        // 0xffffff masks drop alpha; back at 0, it is fully transparent.
        assertEquals(196, ((ColorDrawable) bar.getBackground()).getAlpha());
        assertEquals(main.getResources().getColor(R.color.themeColor) & 0xffffff, ((ColorDrawable) bar.getBackground()).getColor() & 0xffffff);
        scroll.scrollTo(0, 0);
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
    }

    @Test
    public void searchAndScanButtonsOpenTheirScreens() {
        openLoadedHome();
        main.findViewById(R.id.home_search).performClick();
        assertEquals(SearchActivity.class.getName(), screen(next(main)));
        main.findViewById(R.id.home_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), screen(next(main)));
    }

    @Test
    public void componentTapsOpenTheirLinks() {
        openLoadedHome();
        tap(content, "无线蓝牙耳机");
        Intent product = next(main);
        assertEquals(DetailActivity.class.getName(), screen(product));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, product).setup().get();
        // The product tile's intent opens a detail screen whose title becomes the tapped product's
        // name once loaded.
        TestShop.idleUntil(() -> "无线蓝牙耳机".contentEquals(((android.widget.TextView) detail.findViewById(R.id.title)).getText()));

        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only horizontal
        // centring is checked.
        assertEquals(Gravity.CENTER_HORIZONTAL, withText(content, "数码").getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK); // under its icon
        tap(content, "数码");
        Intent category = next(main);
        assertEquals(GoodsListActivity.class.getName(), screen(category));
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, category).setup().get();
        // getRefreshableView unwraps the pull-to-refresh container to the GridView whose adapter
        // holds the category's items.
        GridView grid = ((com.brilelia.uikit.component.refresh.PullToRefreshGridView) list.findViewById(R.id.gridView)).getRefreshableView();
        TestShop.idleUntil(() -> grid.getAdapter().getCount() == 7); // i01..i07 of category 1

        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick(); // the banner's first page
        assertEquals(DetailActivity.class.getName(), screen(next(main)));
        // Every ImageView child of content is clicked; the next intent read must be the web page
        // for the image component's link.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                content.getChildAt(i).performClick(); // the image component
            }
        }
        Intent page = next(main); // a link no screen takes opens as a web page
        assertEquals(WebViewActivity.class.getName(), screen(page));
        assertEquals("http://127.0.0.1:18731/voucher-list.html", page.getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void categoryTabShowsTheCategoryPageAndItsLinks() {
        openLoadedHome();
        main.findViewById(R.id.navigation_classify_lay).performClick();
        // Idling the main looper lets the category tab attach and load its WebView before its URL
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.classify_webview);
        assertEquals("http://127.0.0.1:18731/categories.html", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient is called directly with a list link carrying category_id=2, as a tap
        // inside the page would call it; the app must answer by starting GoodsListActivity with
        // that link as data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18731/list.html?category_id=2&title=服饰");
        Intent list = next(main);
        assertEquals(GoodsListActivity.class.getName(), screen(list));
        assertEquals("2", list.getData().getQueryParameter("category_id"));
    }
}
