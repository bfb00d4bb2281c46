/*
 * Shows the user's orders in five swipeable tabs, each an OrderListFragment created for one order
 * status code, and reacts to the result of a payment screen. initView builds the fragments, the
 * indicator bar and the adapter, and initIntentData then picks the starting tab from the launching
 * intent. A scrollRefresh flag, reset to false on every resume, decides whether switching tabs
 * reloads the newly shown list. While the public payTypeFragment is visible above the shaded
 * backLayout, the back key, a tap on the shade or onStop removes it through hideFragment.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.indicator.IndicatorViewPager;
import com.lorbefen.mall.custom.indicator.ScrollIndicatorView;
import com.lorbefen.mall.custom.indicator.slidebar.ColorBar;
import com.lorbefen.mall.custom.indicator.transition.OnTransitionTextListener;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.OrderListFragment;
import com.lorbefen.mall.fragment.PayTypeFragment;
import com.lorbefen.mall.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单页
 */
public class MyOrderActivity extends BaseFragmentActivity {

    /** 全部订单fragment标记 */
    public static final int ALLFRAGMENT = 0;
    /** 待付款订单fragment标记 */
    public static final int PAYFRAGMENT = 1;
    /** 待发货订单fragment标记 */
    public static final int SENDFRAGMENT = 2;
    /** 待收货订单fragment标记 */
    public static final int RECEIVEFRAGMENT = 3;
    /** 待评论订单fragment标记 */
    public static final int COMMENTFRAGMENT = 4;

    /** 全部订单 */
    public static final int ALLORDER = 0;
    /** 待付款 */
    public static final int UNPAY = 10;
    /** 已取消 */
    public static final int CANCEL = 20;
    /** 商家关闭 */
    public static final int CANCEL_BY_SELLER = 21;
    /** 待发货 */
    public static final int UNSENED = 30;
    /** 待收货 */
    public static final int UNRECEIVE = 40;
    /** 待评论 */
    public static final int UNCOMMENT = 50;
    /** 已评论 */
    public static final int COMMENTED = 60;
    /** 退款中 */
    public static final int REFUNDING = 70;
    /** 已退款 */
    public static final int REFUNDED = 80;
    /**
     * Tab positions 0 to 4 follow the order of CONTENT, and the *FRAGMENT constants that the
     * page-change listener and getFragmentForPage use name that same order, so a tab can only be
     * added or moved by editing all three together.
     */
    private ViewPager viewPager;
    private ScrollIndicatorView indicatorView;
    private IndicatorViewPager indicatorViewPager;
    private MyOrderAdapter myOrderAdapter;
    /**
     * Created once in initView and never replaced, so getFragmentForPage and the page-change
     * listener always reach the same instances.
     */
    private OrderListFragment unpayFragment, sendFragment, receiveFragment, commentFragment, allFragment;
    /**
     * Its length fixes the tab count, each tab's width and the slide bar's width.
     */
    private static final String[] CONTENT = new String[]{"全部", "待付款", "待发货", "待收货", "待评价"};
    // 标记是否需要刷新
    public boolean scrollRefresh = false;
    public int offset = 0;
    public int count = 15;

    /** 阴影层 */
    public FrameLayout backLayout;
    // 支付方式选择
    public PayTypeFragment payTypeFragment;

    // 标签页选中颜色id
    int selectColorId = R.color.themeColor;
    // 标签页未选中颜色id
    int unSelectColorId = R.color.tab_top_unselect;
    private Dialog deleteDialog;
    private List<MKOrder> list = new ArrayList<>();

    /**
     * initView must run before initIntentData, because initIntentData calls setCurrentItem on
     * indicatorViewPager, which stays null until initView creates it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        initIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, so tab switches stop reloading until
        // setScrollRefresh(true) is called again.
        setScrollRefresh(false);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Each fragment receives an order status code, not its tab index; for example, the tab at
        // position 1 gets UNPAY, which is 10.
        unpayFragment = OrderListFragment.getInstance(UNPAY);
        sendFragment = OrderListFragment.getInstance(UNSENED);
        receiveFragment = OrderListFragment.getInstance(UNRECEIVE);
        commentFragment = OrderListFragment.getInstance(UNCOMMENT);
        allFragment = OrderListFragment.getInstance(ALLORDER);
        // 初始化订单列表滚动栏
        viewPager = (ViewPager) findViewById(R.id.order_moretab_viewPager);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.order_moretab_indicator);

        // The bar is one fifth of the screen minus 12 dp, which leaves a 6 dp gap on each side of
        // a tab.
        ColorBar colorBar = new ColorBar(this,getResources().getColor(R.color.themeColor),10);
        // Example: a 1080 px screen split over 5 tabs gives 216 px per tab, and if 12 dp comes to
        // 36 px the bar is 180 px wide.
        int width = AndroidUtil.getDisplayMetrics(this).widthPixels;
        colorBar.setWidth(width / CONTENT.length - AndroidUtil.dpToPx(12,this));
        colorBar.setHeight(4);
        indicatorView.setScrollBar(colorBar);
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));
        // The ViewPager's own limit is set first, and the tab count is then passed through the
        // IndicatorViewPager that wraps it.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        indicatorViewPager.setPageOffscreenLimit(CONTENT.length);
        myOrderAdapter = new MyOrderAdapter(getSupportFragmentManager(), this);
        indicatorViewPager.setAdapter(myOrderAdapter);

        // currentItem is a tab position, which is why it is compared with the *FRAGMENT constants
        // and not the status codes; positions outside 0 to 4 do nothing.
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // With the flag false, the tab only shows its list as it is and triggers no
                // reload.
                if (scrollRefresh){
                    switch (currentItem){
                        case ALLFRAGMENT:
                            allFragment.getData(true);
                            break;
                        case PAYFRAGMENT:
                            unpayFragment.getData(true);
                            break;
                        case SENDFRAGMENT:
                            sendFragment.getData(true);
                            break;
                        case RECEIVEFRAGMENT:
                            receiveFragment.getData(true);
                            break;
                        case COMMENTFRAGMENT:
                            commentFragment.getData(true);
                            break;
                    }
                }
            }
        });

        // 阴影层
        backLayout = (FrameLayout) findViewById(R.id.black_background);

        // The shade closes the pay-type sheet only while that sheet is visible; otherwise a tap on
        // it does nothing.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payTypeFragment != null && payTypeFragment.isVisible()) {
                    hideFragment();
                }
            }
        });
    }

    /**
     * 跳转来源 0：我的->全部订单 1：我的->待付款 2：我的->待发货 3：我的->待收货 4：我的->待评论
     */
    private void initIntentData() {
        // orderType starts as "0", so a VIEW intent without a URI opens the "all" tab. A missing
        // query parameter or extra gives null, and null or any value outside "0" to "4" matches no
        // branch and leaves the pager on its default item. For example, a URI with order_type=3
        // selects RECEIVEFRAGMENT.
        if (getIntent() != null) {
            String orderType = "0";
            String action = getIntent().getAction();
            if (Intent.ACTION_VIEW.equals(action)){
                Uri uri = getIntent().getData();
                if (uri != null){
                    orderType = uri.getQueryParameter("order_type");
                }
            }else {
                orderType = getIntent().getStringExtra("order_type");
            }
            if ("0".equals(orderType)) {
                indicatorViewPager.setCurrentItem(ALLFRAGMENT, true);
            } else if ("1".equals(orderType)) {
                indicatorViewPager.setCurrentItem(PAYFRAGMENT, true);
            } else if ("2".equals(orderType)) {
                indicatorViewPager.setCurrentItem(SENDFRAGMENT, true);
            } else if ("3".equals(orderType)) {
                indicatorViewPager.setCurrentItem(RECEIVEFRAGMENT, true);
            } else if ("4".equals(orderType)) {
                indicatorViewPager.setCurrentItem(COMMENTFRAGMENT, true);
            }

        }
    }

    /**
     * Closes the pay-type sheet when the page leaves the screen, so it is not left on top when the
     * page is shown again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 隐藏支付方式
        if (payTypeFragment != null && payTypeFragment.isVisible()) {
            hideFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled here; other keys go straight to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
            //取消支付
            if (payTypeFragment != null && payTypeFragment.isVisible())
            {
                hideFragment();
                return true;
            }
            //返回个人中心
            Intent intent = new Intent(MyOrderActivity.this, MainActivity.class);
            intent.putExtra("tag", MineFragment.TAG);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 隐藏顶层支付方式fragment
     */
    private void hideFragment() {
        // The caller must make sure payTypeFragment is not null, because it is passed to remove();
        // every caller here checks this first.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        // commitAllowingStateLoss lets the removal commit even after the activity state has been
        // saved, which can be the case when this runs from onStop.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(payTypeFragment)
                .commitAllowingStateLoss();

        backLayout.setVisibility(View.GONE);
        // Clearing the field makes the later visibility checks in onKeyDown, onStop and the shade
        // click skip hideFragment.
        payTypeFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled for any request or result code, as long as an Intent came back.
        // The order id and amount are read from MKStorage, with "0" when nothing was stored.
        if (data != null) {
            String order_uid = MKStorage.getStringValue("order_uid","0");
            String sum_money = MKStorage.getStringValue("sum_money","0");
            //支付状态
            String union_result = data.getExtras().getString("pay_result");
            if(!TextUtils.isEmpty(union_result))
            {
                // The comparison ignores case. "success" opens the success page; "fail" and
                // "cancel" both return to the unpaid tab and reload it; any other value is
                // ignored.
                if (union_result.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(this,PaySuccessActivity.class);
                    intent.putExtra("order_uid",order_uid);
                    intent.putExtra("sum_money",String.valueOf(sum_money));
                    // Passed as an int extra, not a string like the other extras.
                    intent.putExtra("fragmentTag",2);
                    intent.putExtra("pay_type","银联支付");
                    startActivity(intent);
                } else if (union_result.equalsIgnoreCase("fail")) {
                    indicatorViewPager.setCurrentItem(PAYFRAGMENT,true);
                    unpayFragment.getData(true);
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    indicatorViewPager.setCurrentItem(PAYFRAGMENT,true);
                    unpayFragment.getData(true);
                }
            }
        }
    }

    /** tab 适配器 */
    private class MyOrderAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The screen width is read once, when the adapter is created, and every tab is sized from
         * it.
         */
        private LayoutInflater inflate;
        private int width;
        private Fragment fragment;

        public MyOrderAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = AndroidUtil.getDisplayMetrics(context).widthPixels;
        }


        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if(convertView == null){
                // The inflated tab_top root is cast to TextView just below, so that layout's root
                // must be a TextView.
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            // Example: on a 1080 px screen each tab is 1080 / 5 = 216 px wide and 36 dp high,
            // centred vertically.
            int tabItemWidth = width / CONTENT.length;
            TextView textView = (TextView) convertView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tabItemWidth,AndroidUtil.dpToPx(36,MyOrderActivity.this));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams);
            textView.setText(CONTENT[position]);
            textView.setTextSize(14);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            int padding = AndroidUtil.dpToPx(10, MyOrderActivity.this);
            // The bottom padding is half the side padding, which lifts the text slightly above the
            // slide bar.
            textView.setPadding(padding, 0, padding, padding / 2);
            return convertView;

        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // The result is kept in the fragment field, and the default case leaves it unchanged.
            // A position outside 0 to 4 therefore returns the last fragment this method returned,
            // or null before the first call.
            switch (position) {
                case ALLFRAGMENT:
                    fragment = allFragment;
                    break;
                case PAYFRAGMENT:
                    fragment = unpayFragment;
                    break;
                case SENDFRAGMENT:
                    fragment = sendFragment;
                    break;
                case RECEIVEFRAGMENT:
                    fragment = receiveFragment;
                    break;
                case COMMENTFRAGMENT:
                    fragment = commentFragment;
                    break;
                default:
            }
            return fragment;
        }
    }


    /**
     * The flag is public, so other code can turn on reloading when tabs are switched.
     */
    public boolean isScrollRefresh() {
        return scrollRefresh;
    }

    public void setScrollRefresh(boolean scrollRefresh) {
        this.scrollRefresh = scrollRefresh;
    }
}
