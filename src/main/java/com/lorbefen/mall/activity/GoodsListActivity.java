/*
 * Shows a paged product list in two interchangeable layouts, a single-column list and a two-column
 * grid, with sort labels and an optional keyword or title taken from the launching intent or a
 * VIEW link. Both layouts share one item list, and each has its own adapter and refresh listener.
 * A pull-down, a sort click or the first display calls getGoods with isFirst true, which clears
 * and reloads from offset 0. A pull-up appends the next page unless the last one is already
 * loaded. Fetches read and update shared fields: order_by, asc, offset and isLastPage. The layout
 * toggle keeps roughly the same item in view when it swaps layouts.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.GridItemAdapter;
import com.lorbefen.mall.adapter.ItemAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Also the default for order_by, so the initial request and the popularity label both send "0"
     * as the order.
     */
    private static final String PRICE_DESC = "0";
    //按价格升序排 1， 0表示价格降序排
    private static final String PRICE_ASC = "1";
    /**
     * The go-top buttons appear once the first visible position exceeds this, that is from
     * position 9 onward.
     */
    private static final int SHOW_BACK_POSITION = 8;
    private TextView salesText, newText, priceText, popularityText;
    private TitleBar titlebar;
    private RelativeLayout searchTitle;
    private LinearLayout rl_price;
    private ImageView uiSwitch, goTop_list, goTop_grid;

    private RelativeLayout list_layout, grid_layout;

    private ItemAdapter adapter;
    private GridItemAdapter gridItemAdapter;
    private PullToRefreshListView listView;
    private PullToRefreshGridView gridView;
    private PullToRefreshBase.OnRefreshListener2 listview_listener, grid_listener;

    /**
     * The only data source for both adapters, so every change must be followed by a notify on both
     * of them.
     */
    private List<MKItem> mkItemList = new ArrayList<MKItem>();
    private String brandId = null;
    private String categoryId = null;
    private String keyword = null;
    /**
     * Start index for the next page request; after each successful load it equals the number of
     * items held.
     */
    private long offset = 0;
    /**
     * Page size requested on every call; it is never changed.
     */
    private int count = 20;

    /**
     * Sort key and direction passed as-is to MKItemCenter.getItemList; each sort branch in onClick
     * overwrites both before it reloads.
     */
    private String order_by = PRICE_DESC;
    private String asc = PRICE_DESC;
    /**
     * True while price is the active sort, so a repeated price click flips the direction instead
     * of restarting at ascending.
     */
    private boolean isSortPrice = false;
    /**
     * Set after each successful load by comparing the loaded count with the server's total count;
     * pull-ups check it before requesting more.
     */
    private boolean isLastPage = false;

    //判断当前的 UI 方式是否为单列
    private boolean isListView = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // The views must be looked up first because the list and grid setup and initData use them;
        // initData must run before the first fetch because getGoods reads brandId, categoryId and
        // keyword.
        initView();
        initListView();
        initGridView();
        initData();
        defaultDisplayGrid();
    }

    private void initView() {
        titlebar = (TitleBar)findViewById(R.id.title_bar);
        searchTitle = (RelativeLayout)findViewById(R.id.good_list_search_title);
        salesText = (TextView)findViewById(R.id.tv_sales);
        newText = (TextView)findViewById(R.id.tv_new);
        popularityText = (TextView)findViewById(R.id.tv_popularity);
        rl_price = (LinearLayout)findViewById(R.id.rl_price);
        priceText = (TextView)findViewById(R.id.tv_price);
        uiSwitch = (ImageView)findViewById(R.id.uiswitch);
        goTop_list = (ImageView)findViewById(R.id.goods_list_go_top);
        goTop_grid = (ImageView)findViewById(R.id.goods_grid_go_top);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
        list_layout = (RelativeLayout) findViewById(R.id.list_layout);
        grid_layout = (RelativeLayout) findViewById(R.id.grid_layout);

        // Highlighted at start because the default order_by matches the one the popularity branch
        // sets.
        popularityText.setTextColor(getResources().getColor(R.color.themeColor));

        salesText.setOnClickListener(this);
        popularityText.setOnClickListener(this);
        goTop_list.setOnClickListener(this);
        goTop_grid.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        uiSwitch.setOnClickListener(this);
        newText.setOnClickListener(this);
        findViewById(R.id.good_list_back).setOnClickListener(this);
    }

    private void initListView() {
        // A pull-down reloads from scratch and a pull-up appends. Both pass the current
        // isListView, so the reply ends the refresh on whichever view was showing when the request
        // left.
        listview_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(
                PullToRefreshBase refreshView) {
                //不增量刷新
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //会增量刷新
                if (isLastPage) {
                    // No request is made here, so NullTask ends the refresh animation the pull
                    // started.
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    new NullTask().execute();
                } else {
                    // isFirst false keeps the current offset, e.g. with 20 items loaded the
                    // request asks for items 20 to 39.
                    getGoods(false, isListView);
                }
            }
        };
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // firstVisibleItem counts the pull header, so the button shows slightly earlier in
                // data terms.
                if (firstVisibleItem > SHOW_BACK_POSITION) {
                    goTop_list.setVisibility(View.VISIBLE);
                } else {
                    goTop_list.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id given by the view is used directly as an index into mkItemList.
                String item_uid = mkItemList.get((int) id).getItem_uid();
                DetailActivity.start(GoodsListActivity.this, item_uid);
            }
        });
        adapter = new ItemAdapter(this, mkItemList);
        listView.setAdapter(adapter);
        // BOTH enables the pull-down and the pull-up gestures, which map to the two listener
        // callbacks.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(listview_listener);
    }

    private void initGridView() {
        // Same behaviour as the list listener; only the view it is attached to differs.
        grid_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(
                PullToRefreshBase refreshView) {
                //不增量刷新
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //会增量刷新
                if (isLastPage) {
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    new NullTask().execute();
                } else {
                    getGoods(false, isListView);
                }
            }
        };
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                if (firstVisibleItem > SHOW_BACK_POSITION) {
                    goTop_grid.setVisibility(View.VISIBLE);
                } else {
                    goTop_grid.setVisibility(View.GONE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_uid = mkItemList.get((int) id).getItem_uid();
                DetailActivity.start(GoodsListActivity.this, item_uid);
            }
        });
        gridItemAdapter = new GridItemAdapter(this, mkItemList);
        gridView.setAdapter(gridItemAdapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(grid_listener);
    }

    private void initData(){
        // Extras give the first values for the filters and title; a missing extra leaves the field
        // null.
        brandId = getIntent().getStringExtra("brand_id");
        categoryId = getIntent().getStringExtra("category_id");
        keyword = getIntent().getStringExtra("keyword");
        String title = getIntent().getStringExtra("title");
        //处理scheme跳转到商品列表
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())){
            // For a VIEW intent with data, all four values are replaced by the link's query
            // parameters, and any parameter absent from the link becomes null even if an extra
            // supplied it.
            Uri uri = getIntent().getData();
            if (uri != null){
                brandId = uri.getQueryParameter("brand_id");
                categoryId = uri.getQueryParameter("category_id");
                keyword = uri.getQueryParameter("keyword");
                title = uri.getQueryParameter("title");
            }
        }
        // A keyword shows the search bar holding that keyword instead of the title bar.
        if (!TextUtils.isEmpty(keyword)){
            searchTitle.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.good_list_search)).setText(keyword);
            titlebar.setVisibility(View.GONE);
        }else {
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
        }
        // A non-empty title takes precedence, so with both keyword and title the title bar wins
        // and the keyword only filters results.
        if (!TextUtils.isEmpty(title)){
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle(title);
        }
    }

    //默认情况下是双列展示形式
    private void defaultDisplayGrid(){
        // Grid is the default, so the grid's refresh is the one completed when the first fetch
        // returns.
        isListView = false;
        grid_layout.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.GONE);
        getGoods(true, isListView);
        // The toggle reads this Boolean tag on every click, so it must be set before the first
        // click can reach onClick.
        uiSwitch.setTag(false);
        uiSwitch.setImageResource(R.drawable.single_row);
    }

    @Override
    public void onClick(View v) {
        // A sort click first greys all sort labels; its branch then highlights its own, so other
        // clicks keep the active sort shown.
        if (v.getId() == R.id.tv_popularity || v.getId() == R.id.tv_sales || v.getId() == R.id.tv_new
                || v.getId() == R.id.rl_price) {
            setSortTextColorGrey();
        }
        switch (v.getId()){
            case R.id.good_list_search_title:
                // This screen closes before the search screen opens, so going back from search
                // skips this list.
                finish();
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            break;
            case R.id.good_list_back:
                finish();
                break;
            case R.id.tv_popularity:
                popularityText.setTextColor(getResources().getColor(R.color.themeColor));
                order_by = PRICE_DESC;
                asc = PRICE_DESC;
                isSortPrice = false;
                // Leaving price sort drops the arrow from the price label; the next price click
                // then starts at ascending.
                setPriceSortDefault();
                offset = 0;
                if (isListView){
                    // The scroll runs before the reload, so the view is at the top when the new
                    // first page replaces the old items.
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.tv_sales:
                salesText.setTextColor(getResources().getColor(R.color.themeColor));
                order_by = "1";
                asc = PRICE_DESC;
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView){
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.tv_new:
                newText.setTextColor(getResources().getColor(R.color.themeColor));
                //按上架时间排序
                order_by = "3";
                asc = PRICE_DESC;
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView){
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.rl_price:
                priceText.setTextColor(getResources().getColor(R.color.themeColor));
                //选中的是价格排序，则切换升序降序方式
                if (isSortPrice){
                    // Toggle example: the first price click sets "1" with the up arrow, a second
                    // sets "0" with the down arrow, and a third sets "1" again.
                    asc = TextUtils.equals(PRICE_DESC, asc)?PRICE_ASC:PRICE_DESC;
                } else {
                    // Coming from another sort, price always starts ascending.
                    asc = PRICE_ASC;
                }
                //根据升序降序方式设置箭头图标
                if (TextUtils.equals(PRICE_ASC, asc)){
                    priceText.setText("价格 " + getString(R.string.iconFontUp));
                } else {
                    priceText.setText("价格 " + getString(R.string.iconFontDown));
                }
                //设置为按价格排序
                isSortPrice = true;
                // Price sort is sent as order "2" with the direction chosen above in asc.
                order_by = "2";
                offset = 0;
                if (isListView){
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.uiswitch:
                // The tag holds the state before this click: true means the list was showing and
                // is now being swapped for the grid.
                boolean isList = (Boolean)v.getTag();
                isListView = !isList;
                v.setTag(isListView);
                if (isList){
                    grid_layout.setVisibility(View.VISIBLE);
                    list_layout.setVisibility(View.GONE);
                    uiSwitch.setImageResource(R.drawable.single_row);
                    // The first visible position of the view being hidden is reused, so the newly
                    // shown view scrolls to roughly the same item; both views share mkItemList, and
                    // the list's pull header is taken off (or added) so positions line up.
                    gridView.getRefreshableView().smoothScrollToPositionFromTop(listView.getRefreshableView().getFirstVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount(), 0, 0);
                } else {
                    list_layout.setVisibility(View.VISIBLE);
                    grid_layout.setVisibility(View.GONE);
                    uiSwitch.setImageResource(R.drawable.double_row);
                    // The grid's first visible position is shifted by the list's header count so
                    // the same item lands at the top of the list.
                    listView.getRefreshableView().smoothScrollToPositionFromTop(gridView.getRefreshableView().getFirstVisiblePosition() + listView.getRefreshableView().getHeaderViewsCount(), 0, 0);
                }
                break;
            case R.id.goods_list_go_top:
                // This scrolls to the very top, header included, while the sort branches use the
                // two-argument overload with zero duration.
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.goods_grid_go_top:
                gridView.getRefreshableView().smoothScrollToPosition(0);
                break;
        }
    }

    //价格恢复默认
    private void setPriceSortDefault(){
        // The text is reset without an arrow; the arrow is added back only by a price click.
        priceText.setText("价格");
    }

    //重置字体颜色
    private void setSortTextColorGrey(){
        // Only the colour is reset here; the clicked branch in onClick then highlights its own
        // label.
        salesText.setTextColor(getResources().getColor(R.color.default_black));
        priceText.setTextColor(getResources().getColor(R.color.default_black));
        popularityText.setTextColor(getResources().getColor(R.color.default_black));
        newText.setTextColor(getResources().getColor(R.color.default_black));
    }

    //获取商品列表， isFirst 代表是否重新获取商品列表,

    private void getGoods(final boolean isFirst, final boolean isListView){
        // A fresh load shows the loading indicator and restarts from index 0, whatever offset the
        // caller had left.
        if (isFirst){
            showLoading(false);
            offset = 0;
        }
        MKItemCenter.getItemList(categoryId, brandId, keyword, order_by,
            asc, offset, count, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    MKItemListResponse response = (MKItemListResponse) baseObject;
                    MKItem[] items = response.getData().getItem_list();
                    if (isFirst){
                        // The list is cleared only when the reply arrives, so the old items stay
                        // on screen while the request is running.
                        mkItemList.clear();
                    }
                    for (MKItem item : items){
                        mkItemList.add(item);
                    }
                    // Both adapters are notified because both wrap mkItemList, including the one
                    // whose layout is hidden.
                    adapter.notifyDataSetChanged();
                    gridItemAdapter.notifyDataSetChanged();
                    // Example: a first page of 20 gives offset 20, and the next pull-up appends
                    // from item 20.
                    offset = mkItemList.size();
                    // Here isListView is the parameter captured at call time, not the field, so
                    // the refresh is completed on the view that started it.
                    if (isListView){
                        listView.onRefreshComplete();
                    } else {
                        gridView.onRefreshComplete();
                    }
                    // Example: with a total count of 35, pages of 20 then 15 give a size of 35,
                    // which is not below 35, so further pull-ups only show the toast.
                    if (mkItemList != null && mkItemList.size() >= response.getData().getTotal_count()) {
                        isLastPage = true;
                    }else {
                        isLastPage = false;
                    }
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                    // Failure and error leave mkItemList, offset and isLastPage as they were; they
                    // only end the refresh and show a message.
                    if (isListView){
                        listView.onRefreshComplete();
                    } else {
                        gridView.onRefreshComplete();
                    }
                    UIUtil.toast(GoodsListActivity.this, "暂时没有商品哦");
                }

                @Override
                public void onError() {
                    hideLoading();
                    if (isListView){
                        listView.onRefreshComplete();
                    } else {
                        gridView.onRefreshComplete();
                    }
                    UIUtil.toast(GoodsListActivity.this, getString(R.string.http_error));
                }
        });
    }

    /**
     * Waits briefly off the main thread and then ends the pull refresh in onPostExecute on the
     * main thread. It is used when a pull-up finds no further page.
     */
    private class NullTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // An interrupt just ends the wait early; the refresh is still completed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // This reads the field at completion time, so it completes whichever layout is showing
            // after the short delay.
            if (isListView){
                listView.onRefreshComplete();
            } else {
                gridView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }
}
