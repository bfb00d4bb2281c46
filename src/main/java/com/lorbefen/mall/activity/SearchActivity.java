/*
 * Takes a keyword from the search box and opens GoodsListActivity with it in the "keyword" extra,
 * then finishes. The search button and the keyboard's search action both go through search(),
 * which trims the input and rejects an empty result.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.UIUtil;

/**
 * 搜索：关键字交给商品列表。
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed; other actions return false so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other clicked id is ignored.
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_btn:
                search();
                break;
        }
    }

    private void search() {
        // Trimmed so input of only spaces, such as "  ", becomes empty and is rejected.
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            UIUtil.toast(this, "请输入搜索关键字");
            return;
        }
        // 商品列表打开搜索页前会关闭自己，这里同样关闭，返回时不会回到搜索页
        Intent intent = new Intent(this, GoodsListActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
        finish();
    }
}
