/*
 * Shows the user's saved items as a paged list that grows as they scroll, with an edit mode for
 * deleting items. loadData asks for the next page starting at items.size(), appends it, and sets
 * isLastPage when a page comes back short. The scroll listener calls loadData again near the
 * bottom while isLoading and isLastPage allow it. A row tap opens the item's detail page, or in
 * edit mode toggles its uid in selected. delete sends the selected uids and removes matching rows
 * locally on success. showList and setEdit keep the empty view, title-bar button, delete bar and
 * adapter in step with items, isEdit and selected.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 我的收藏：分页列表；编辑模式下勾选后删除，否则点击进入商品详情。
 */
public class MyCollectionActivity extends BaseFragmentActivity {
    /**
     * Page size, also the cut-off for detecting the last page.
     */
    private static final int COUNT = 20;
    private TitleBar titleBar;
    private ListView listView;
    private View emptyView;
    private View deleteView;
    private CollectionAdapter adapter;
    /**
     * All loaded pages in order; its size is the offset sent for the next page, so rows removed by
     * delete lower that offset.
     */
    private List<MKItem> items = new ArrayList<MKItem>();
    /**
     * Uids of checked rows. Cleared on every setEdit call and after a successful delete.
     */
    private Set<String> selected = new HashSet<String>();
    private boolean isEdit = false;
    /**
     * onScroll fires many times per gesture; this flag keeps it from starting a second request
     * while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Set by a short page, a failure or an error, and never reset afterwards, so paging stops for
     * the rest of the activity's life.
     */
    private boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        titleBar = (TitleBar) findViewById(R.id.collection_title);
        listView = (ListView) findViewById(R.id.collection_list);
        emptyView = findViewById(R.id.collection_empty);
        deleteView = findViewById(R.id.collection_delete);
        adapter = new CollectionAdapter();
        listView.setAdapter(adapter);

        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // setEdit clears the selection both when entering and when leaving edit mode.
                setEdit(!isEdit);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly; this list view adds no header rows.
                String uid = items.get(position).getItem_uid();
                if (!isEdit) {
                    DetailActivity.start(MyCollectionActivity.this, uid);
                } else {
                    // remove returns false when the uid was not present, so a single tap toggles
                    // it: selected → removed, unselected → added.
                    if (!selected.remove(uid)) {
                        selected.add(uid);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (!isLoading && !isLastPage && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Fires when the last row is in view. For example, first visible 12 plus 8
                    // visible ≥ 20 total loads from offset 20. totalItemCount > 0 prevents a call
                    // before the first page; a short first page that fits the screen is stopped by
                    // isLastPage.
                    loadData();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        // First page, at offset 0.
        loadData();
    }

    private void loadData() {
        // Set before the request so scroll events during the call are ignored.
        isLoading = true;
        showLoading(false);
        MKUserCenter.getCollectionList(items.size(), COUNT, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                isLoading = false;
                MKItem[] list = ((MKItemListResponse) baseObject).getData().getItem_list();
                items.addAll(Arrays.asList(list));
                // A full page of 20 means more may exist; 7 means this was the last. If the total
                // is an exact multiple of 20, the next request is the one that ends paging,
                // through onFail.
                isLastPage = list.length < COUNT;
                showList();
            }

            // 空列表也走 onFail
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                isLoading = false;
                // No toast on failure; paging is marked done so scrolling stops retrying, and
                // showList shows the empty view if nothing was loaded.
                isLastPage = true;
                showList();
            }

            @Override
            public void onError() {
                hideLoading();
                isLoading = false;
                // A network error also ends paging, so later pages are not requested by scrolling.
                isLastPage = true;
                UIUtil.toast(MyCollectionActivity.this, getString(R.string.http_error));
                showList();
            }
        });
    }

    private void showList() {
        boolean empty = items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // With no rows there is nothing to select, so edit mode is left and its title-bar button
        // is hidden.
        if (empty) {
            setEdit(false);
            titleBar.hideRight();
        } else {
            titleBar.showRight();
        }
        adapter.notifyDataSetChanged();
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        // Cleared so checks from a previous edit session do not carry over.
        selected.clear();
        titleBar.setRightText(edit ? "完成" : "编辑");
        deleteView.setVisibility(edit ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void delete() {
        // An empty selection is refused locally, without a request.
        if (selected.isEmpty()) {
            UIUtil.toast(this, "请选择要删除的商品");
            return;
        }
        showLoading(false);
        MKItemCenter.deleteCollect(selected.toArray(new String[selected.size()]), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                // Removes rows through the iterator, which is required while traversing the list.
                // The screen stays in edit mode with an empty selection.
                Iterator<MKItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    if (selected.contains(iterator.next().getItem_uid())) {
                        iterator.remove();
                    }
                }
                selected.clear();
                UIUtil.toast(MyCollectionActivity.this, "删除成功");
                showList();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // On failure the selection is kept so the user can retry.
                hideLoading();
                UIUtil.toast(MyCollectionActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(MyCollectionActivity.this, getString(R.string.http_error));
            }
        });
    }

    /**
     * Reads items, isEdit and selected straight from the activity; a call to notifyDataSetChanged
     * is needed after any of them changes.
     */
    private class CollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MKItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when rows are deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_collection, parent, false);
            }
            MKItem item = getItem(position);
            CheckBox select = (CheckBox) convertView.findViewById(R.id.collection_select);
            // The checkbox only shows state; toggling happens in the row click handler through
            // selected.
            select.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            select.setChecked(selected.contains(item.getItem_uid()));
            ((TextView) convertView.findViewById(R.id.collection_name)).setText(item.getItem_name());
            ((TextView) convertView.findViewById(R.id.collection_price))
                    .setText("￥" + NumberUtil.getFormatPrice(item.getWireless_price()));
            ImageView image = (ImageView) convertView.findViewById(R.id.collection_image);
            // Reset first because a recycled row view may still show the previous item's image.
            image.setImageResource(R.drawable.loading_default_img);
            if (!TextUtils.isEmpty(item.getIcon_url())) {
                MKImage.getInstance().getImage(item.getIcon_url(), MKImage.ImageSize.SIZE_250, image);
            }
            return convertView;
        }
    }
}
