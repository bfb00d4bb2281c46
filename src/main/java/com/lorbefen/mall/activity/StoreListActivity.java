/*
 * Lists one seller's stores in a pull-to-refresh list, loading 20 at a time by offset. Pulling
 * down reloads from offset 0. Pulling up appends the next page until the number loaded reaches the
 * server's total. When FOR_RESULT is set, tapping a store returns it under RESULT_STORE and closes
 * the screen.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreSellerListResponse;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.StoreAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.List;

public class StoreListActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys shared with callers: FOR_RESULT turns on pick mode, SELLER_ID selects the
     * seller, and RESULT_STORE carries the chosen store back.
     */
    public static final String KEY_FOR_RESULT = "FOR_RESULT";
    public static final String KEY_RESULT_STORE = "RESULT_STORE";
    public static final String KEY_SELLER_ID = "SELLER_ID";

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * Recomputed after each successful load; while true, pull-up sends no request.
     */
    private boolean isLastPage = false;
    private StoreAdapter adapter;
    private long sellerId;
    /**
     * Offset of the next page. After each successful load it equals the number of stores in the
     * adapter.
     */
    private long offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        InjectUtils.injectViews(this);

        // Defaults to 0 when the caller passes no seller id.
        sellerId = getIntent().getLongExtra(KEY_SELLER_ID, 0);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                offset = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Past the last page no request is sent, but the refresh indicator still has to be
                // stopped.
                if (isLastPage) {
                    UIUtil.toast(StoreListActivity.this, "没有更多数据了");
                    stopRefresh();
                } else {
                    initData();
                }
            }
        });
        boolean forResult = getIntent().getBooleanExtra(KEY_FOR_RESULT, false);
        if (forResult) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the list view's header takes the first position
                    position -= 1;
                    // The bounds check also ignores taps on rows outside the data, such as a
                    // footer.
                    if (position >= 0 && position < adapter.getCount()) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_RESULT_STORE, adapter.getItem(position));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        // BOTH turns on pull-down as well as pull-up refreshing.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new StoreAdapter(this);
        listView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // Copied before the request, so the callback chooses between refresh and append from the
        // offset this request used, even if the field changes before the response arrives.
        final long offset = this.offset;
        MKStoreCenter.getStoreSellerList(offset, 20, sellerId, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                stopRefresh();
                MKStoreSellerListResponse response = (MKStoreSellerListResponse) mkBaseObject;
                List<MKStore> listModels = response.getData().getStore_list();
                // An empty later page leaves the adapter untouched; an empty first page clears it.
                if (listModels != null && (offset == 0 || listModels.size() > 0)) {
                    if (offset == 0) {
                        adapter.refresh(listModels);
                    } else {
                        adapter.loadMore(listModels);
                    }
                }
                // With a total of 45, pages of 20, 20 and 5 bring the offset to 20, 40 and 45, and
                // isLastPage becomes true only after the third.
                StoreListActivity.this.offset = adapter.getCount();
                isLastPage = StoreListActivity.this.offset >= response.getData().getTotal_count();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                UIUtil.toast(StoreListActivity.this, mkBaseObject.getMsg());
                stopRefresh();
            }

            @Override
            public void onError() {
                UIUtil.toast(StoreListActivity.this, "网络连接异常");
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        // Posting defers onRefreshComplete to a later pass of the UI thread's queue, so it also
        // runs after any refresh listener that called it has returned.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }
}
