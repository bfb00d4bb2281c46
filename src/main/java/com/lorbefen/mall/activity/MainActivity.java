/*
 * Hosts the four main tabs, home, classify, cart and mine, as fragments that all stay added to one
 * container; switching hides every one and shows the chosen one. A tab can be chosen by a bottom
 * bar tap, by a view intent whose URI path names a page, by a "tag" extra, or by a LoginEvent, and
 * each of these ends in checkFragment. The cart and mine tabs need a logged-in user; otherwise
 * LoginActivity opens with that tab's tag as loginContext, and the LoginEvent it posts on success
 * brings the user back to the tab. Creation also runs one version check.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
    /**
     * These fields are filled by InjectUtils.injectViews in initView and are null until then, so
     * initView must run before initListener.
     */
    @ViewInject(R.id.navigation_main_icon_font)
    private IconFontTextView navigation_main_icon_font;
    @ViewInject(R.id.navigation_main_lay)
    private RelativeLayout navigation_main_lay;
    @ViewInject(R.id.navigation_classify_icon_font)
    private IconFontTextView navigation_classify_icon_font;
    @ViewInject(R.id.navigation_classify_lay)
    private RelativeLayout navigation_classify_lay;
    @ViewInject(R.id.navigation_cart_icon_font)
    private IconFontTextView navigation_cart_icon_font;
    @ViewInject(R.id.navigation_cart_lay)
    private RelativeLayout navigation_cart_lay;
    @ViewInject(R.id.navigation_mine_icon_font)
    private IconFontTextView navigation_mine_icon_font;
    @ViewInject(R.id.navigation_mine_lay)
    private RelativeLayout navigation_mine_lay;

    private FragmentManager fMgr;
    private HomeFragment homeFragment;
    private ClassifyFragment classifyFragment;
    private ShopCartFragment shopCartFragment;
    private MineFragment mineFragment;
    /**
     * The last tab actually shown, null until the first selection. checkFragment reads it to pick
     * a fallback tab when login is required.
     */
    private String currentCheckedTag;
    /**
     * Per-instance flag, true at construction, so initUpdate runs its check once per activity
     * instance.
     */
    private Boolean isFirst = true;
    /**
     * The four bottom bar layouts in bar order; setSelectedItem walks this list to mark the
     * selected one.
     */
    private List<RelativeLayout> itemsLayout = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long exitTime = 0;
    /**
     * The intent that initData reads, set from getIntent during initView and replaced in
     * onNewIntent.
     */
    private Intent exIntent;

    /**
     * 首页
     * 分类
     * 购物车
     * 我的
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initEventBus(this);
        initView();
        initListener();
        initData();
        initUpdate();
        // Records in storage that the welcome screen is no longer needed once this screen is
        // created.
        MKStorage.setBooleanValue(StartActivity.IS_NEED_WELCOME,false);
    }

    private void initView() {
        InjectUtils.injectViews(this);

        itemsLayout.add(navigation_main_lay);
        itemsLayout.add(navigation_classify_lay);
        itemsLayout.add(navigation_cart_lay);
        itemsLayout.add(navigation_mine_lay);

        fMgr = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager still holds the fragments under
        // their tags. They are reused instead of duplicated, and a new instance is made only for a
        // missing tag.
        homeFragment = fMgr.findFragmentByTag(HomeFragment.TAG) != null ? (HomeFragment) fMgr.findFragmentByTag(HomeFragment.TAG) : new HomeFragment();
        classifyFragment = fMgr.findFragmentByTag(ClassifyFragment.TAG) != null ? (ClassifyFragment) fMgr.findFragmentByTag(ClassifyFragment.TAG) : new ClassifyFragment();
        shopCartFragment = fMgr.findFragmentByTag(ShopCartFragment.TAG) != null ? (ShopCartFragment) fMgr.findFragmentByTag(ShopCartFragment.TAG) : new ShopCartFragment();
        mineFragment = fMgr.findFragmentByTag(MineFragment.TAG) != null ? (MineFragment) fMgr.findFragmentByTag(MineFragment.TAG) : new MineFragment();
        FragmentTransaction fTransaction = fMgr.beginTransaction();

        // Only missing fragments are added, each one hidden, all in one transaction; this method
        // shows no tab itself.
        if (fMgr.findFragmentByTag(HomeFragment.TAG) == null) {
            fTransaction.add(R.id.fragment, homeFragment, HomeFragment.TAG).hide(homeFragment);
        }
        if (fMgr.findFragmentByTag(ClassifyFragment.TAG) == null) {
            fTransaction.add(R.id.fragment, classifyFragment, ClassifyFragment.TAG).hide(classifyFragment);
        }
        if (fMgr.findFragmentByTag(ShopCartFragment.TAG) == null) {
            fTransaction.add(R.id.fragment, shopCartFragment, ShopCartFragment.TAG).hide(shopCartFragment);
        }
        if (fMgr.findFragmentByTag(MineFragment.TAG) == null) {
            fTransaction.add(R.id.fragment, mineFragment, MineFragment.TAG).hide(mineFragment);
        }
        // commitAllowingStateLoss commits even after the state has been saved, accepting that the
        // change can be lost on a restore.
        fTransaction.commitAllowingStateLoss();

        exIntent = getIntent();
    }

    private void initData() {
        if (exIntent != null) {
            String action = exIntent.getAction();
            // A view intent picks the tab from its URI path. Example: a path containing
            // "cart.html" selects the cart, which still goes through the login check. A path
            // matching none of the four names leaves the tab unchanged.
            if (Intent.ACTION_VIEW.equals(action)) {//查看
                Uri uri = exIntent.getData();
                if (uri != null) {
                    String tabName = uri.getPath();
                    if (tabName.contains("index.html")) {
                        setNavigationItem(HomeFragment.TAG);
                    } else if (tabName.contains("categories.html")) {
                        setNavigationItem(ClassifyFragment.TAG);
                    } else if (tabName.contains("cart.html")) {
                        setNavigationItem(ShopCartFragment.TAG);
                    } else if (tabName.contains("mine.html")) {
                        setNavigationItem(MineFragment.TAG);
                    }
                }
            } else {
                // Any other intent can name a tab directly with a "tag" extra holding one of the
                // fragment tags.
                String tag = exIntent.getStringExtra("tag");
                if (!TextUtils.isEmpty(tag)) {
                    setNavigationItem(tag);
                }
            }
        }
    }

    private void initUpdate() {
        if (isFirst) {
            final UpdateVersion uv = new UpdateVersion(this);
            try {
                // Sends the current version name to UpdateService, and the listener hands the
                // returned Version to UpdateVersion.update. An exception thrown while starting the
                // check is printed and otherwise ignored.
                UpdateService.updateVersion(this, uv.getVersionName(), new UpdateService.VersionListener() {
                    @Override
                    public void getVersion(Version version) {
                        uv.update(version);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirst = false;
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // The new intent replaces exIntent, and initData runs again, so a deep link or tag
        // arriving at the running activity switches tabs.
        this.exIntent = data;
        initData();
    }

    /**
     * EventBus回调
     *
     * @param loginEvent
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        // Only the four tab tags are acted on; any other loginContext is ignored here. Example:
        // after a login started from the mine tab, the event carries MineFragment.TAG, and
        // checkFragment now passes the login check and shows the mine tab.
        if (HomeFragment.TAG.equals(loginEvent.loginCotext) || ShopCartFragment.TAG.equals(loginEvent.loginCotext)
                || ClassifyFragment.TAG.equals(loginEvent.loginCotext) || MineFragment.TAG.equals(loginEvent.loginCotext)) {
            setNavigationItem(loginEvent.loginCotext);
        }
    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        // All four fragments are removed in one transaction before super.onDestroy, and "preCode"
        // is cleared in storage.
        FragmentTransaction trx = fMgr.beginTransaction();
        if (homeFragment != null) {
            trx.remove(homeFragment);
        }
        if (classifyFragment != null) {
            trx.remove(classifyFragment);
        }
        if (shopCartFragment != null) {
            trx.remove(shopCartFragment);
        }
        if (mineFragment != null) {
            trx.remove(mineFragment);
        }
        trx.commitAllowingStateLoss();
        MKStorage.setStringValue("preCode","");
        super.onDestroy();
    }

    /**
     * 设置NavigationBar点击事件
     */
    private void initListener() {
        navigation_main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the item that is already selected is ignored; setSelectedItem keeps the
                // selected state in step with the tab shown.
                if (!v.isSelected()) {
                    checkFragment(v.getId());
                }
            }
        });
        navigation_classify_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    checkFragment(v.getId());
                }
            }
        });
        navigation_cart_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    checkFragment(v.getId());
                }
            }
        });
        navigation_mine_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    checkFragment(v.getId());
                }
            }
        });
    }

    /**
     * 设置在点击栏目时相应Fragment的显示隐藏状态
     *
     * @param navigationItemId
     */
    private void checkFragment(int navigationItemId) {

        // Hides all four fragments and then shows one, in a single transaction committed at the
        // end. Each of the four bar ids leaves exactly one fragment shown.
        FragmentTransaction fragmentTransaction = fMgr.beginTransaction();
        hideFragments(fragmentTransaction);

        switch (navigationItemId) {
            case R.id.navigation_main_lay:

                fragmentTransaction.show(homeFragment);
                currentCheckedTag = HomeFragment.TAG;
                setSelectedItem(R.id.navigation_main_lay);
                break;
            case R.id.navigation_classify_lay:

                fragmentTransaction.show(classifyFragment);
                currentCheckedTag = ClassifyFragment.TAG;
                setSelectedItem(R.id.navigation_classify_lay);
                break;
            case R.id.navigation_cart_lay:

                //跳转页面判断是否登陆
                if (MKUserCenter.isLogin()) {
                    fragmentTransaction.show(shopCartFragment);
                    currentCheckedTag = ShopCartFragment.TAG;
                    // shopCartFragment.initData runs on every cart selection, not only the first.
                    shopCartFragment.initData();
                    setSelectedItem(R.id.navigation_cart_lay);
                } else {
                    // When the user is logged out, the tap opens LoginActivity with this tab's tag
                    // and leaves currentCheckedTag unchanged. The bar falls back to classify if
                    // that was current, otherwise to home. Example: on classify, tapping cart
                    // keeps classify shown; with home current or no tab selected yet, home is
                    // shown.
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("loginContext", ShopCartFragment.TAG);
                    startActivity(intent);

                    if (TextUtils.equals(currentCheckedTag, ClassifyFragment.TAG)) {
                        setSelectedItem(R.id.navigation_classify_lay);
                        fragmentTransaction.show(classifyFragment);
                    } else {
                        setSelectedItem(R.id.navigation_main_lay);
                        fragmentTransaction.show(homeFragment);
                    }
                }

                break;
            case R.id.navigation_mine_lay:
                //跳转页面判断是否登陆
                if (MKUserCenter.isLogin()) {
                    fragmentTransaction.show(mineFragment);
                    currentCheckedTag = MineFragment.TAG;
                    setSelectedItem(R.id.navigation_mine_lay);
                } else {
                    // Handles the logged-out case like the cart tab, with MineFragment.TAG as
                    // loginContext.
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("loginContext", MineFragment.TAG);
                    startActivity(intent);

                    if (TextUtils.equals(currentCheckedTag, ClassifyFragment.TAG)) {
                        setSelectedItem(R.id.navigation_classify_lay);
                        fragmentTransaction.show(classifyFragment);
                    } else {
                        setSelectedItem(R.id.navigation_main_lay);
                        fragmentTransaction.show(homeFragment);
                    }
                }

                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 设置选中Layout样式
     *
     * @param resId
     */
    private void setSelectedItem(int resId) {
        // Marks only the item whose id equals resId as selected and gives each item its stated or
        // normal glyph through checkIconFont. An id outside the bar leaves all four unselected.
        for (RelativeLayout item : itemsLayout) {
            item.setSelected(item.getId() == resId ? true : false);
            checkIconFont(item.getId() == resId ? true : false, item.getId());
        }
    }


    /**
     * 添加底部iconfont字形
     *
     * @param isStated
     * @param resId
     */
    private void checkIconFont(boolean isStated, int resId) {
        // Each bar item has a stated and a normal icon string; ids other than the four layouts
        // change nothing.
        switch (resId) {
            case R.id.navigation_main_lay:
                navigation_main_icon_font.setText(isStated ? R.string.iconFontHomeStated : R.string.iconFontHomeNormal);
                break;
            case R.id.navigation_classify_lay:
                navigation_classify_icon_font.setText(isStated ? R.string.iconFontClassifyStated : R.string.iconFontClassifyNormal);
                break;
            case R.id.navigation_cart_lay:
                navigation_cart_icon_font.setText(isStated ? R.string.iconFontShoppingCartStated : R.string.iconFontShoppingCartNormal);
                break;
            case R.id.navigation_mine_lay:
                navigation_mine_icon_font.setText(isStated ? R.string.iconFontMineStated : R.string.iconFontMineNormal);
                break;
        }
    }

    /**
     * 当NavigationBar未启动时选中项及对应页面显示
     *
     * @param tag
     */
    public void setNavigationItem(String tag) {
        // Maps a fragment tag to its bar id; a null or unknown tag does nothing. Deep links, the
        // "tag" extra, LoginEvent and the back key all go through this method.
        if (TextUtils.equals(tag, HomeFragment.TAG)) {
            checkFragment(R.id.navigation_main_lay);
        } else if (TextUtils.equals(tag, ClassifyFragment.TAG)) {
            checkFragment(R.id.navigation_classify_lay);
        } else if (TextUtils.equals(tag, ShopCartFragment.TAG)) {
            checkFragment(R.id.navigation_cart_lay);
        } else if (TextUtils.equals(tag, MineFragment.TAG)) {
            checkFragment(R.id.navigation_mine_lay);
        }
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {

        // Hides all four so that checkFragment can then show a single one.
        if (homeFragment != null) {

            fragmentTransaction.hide(homeFragment);
        }
        if (classifyFragment != null) {
            fragmentTransaction.hide(classifyFragment);
        }
        if (shopCartFragment != null) {
            fragmentTransaction.hide(shopCartFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The first back press returns to home whenever home is not visible. On home, a press
        // shows a toast and stores the time, and a second press within 2000 ms finishes. Example:
        // presses at t and t+1500 ms exit; with presses at t and t+2500 ms, the second only shows
        // the toast again. The method returns true after switching tabs or finishing and false
        // after the toast; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //首页的子页面跳转的首页
            if (fMgr.findFragmentByTag(HomeFragment.TAG) != null && !fMgr.findFragmentByTag(HomeFragment.TAG).isVisible()) {

                FragmentTransaction fragmentTransaction = fMgr.beginTransaction();
                hideFragments(fragmentTransaction);
                // setNavigationItem builds and commits its own transaction through checkFragment.
                setNavigationItem(HomeFragment.TAG);
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();

                flag = false;
            } else {

                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
