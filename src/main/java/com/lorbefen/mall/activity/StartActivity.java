/*
 * Opens MainActivity with the home fragment's tag in the "tag" extra and finishes at once, so it
 * does not stay on the back stack.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorbefen.mall.fragment.home.HomeFragment;

/**
 * 启动页：打开首页后关闭自己。
 */
public class StartActivity extends Activity {
    /**
     * MKStorage 布尔值：是否需要欢迎页，MainActivity 显示后置为 false。
     */
    public static final String IS_NEED_WELCOME = "is_need_welcome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tag", HomeFragment.TAG);
        startActivity(intent);
        finish();
    }
}
