/*
 * Shows one product's detail screen. It reads an item id from a launch extra or a view link,
 * fetches the item through MKItemCenter, and fills prices, discounts, promotions, SKU rows, the
 * image banner and two web tabs from the response. Add-to-cart and buy open a SkuFragment, which
 * reports the chosen SKU and quantity back through getSkuUid. Those values are kept in fields so
 * that, when the user must log in first, the LoginEvent received afterwards can replay the same
 * action. The loaded item in mkItem is the shared state most handlers read, and it stays null
 * until the fetch succeeds.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemBizProperty;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.IconFontTextView;
import com.brilelia.uikit.component.IndicatorView;
import com.brilelia.uikit.feature.features.ParallaxScrollFeature;
import com.brilelia.uikit.feature.view.TScrollView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.SkuFragment;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the click listener for every view registered in initView and as the SkuFragment
 * listener, so both button taps and SKU choices come back to this one instance.
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        SkuFragment.SkuListener {
    /**
     * Action codes passed to SkuFragment.getInstance and handed back as the action argument of
     * getSkuUid. ADD_CART_ACTION and NOW_BUY_ACTION are also the values skuAction takes on the
     * login replay path.
     */
    public static final int ADD_CART_ACTION = 0;
    public static final int NOW_BUY_ACTION = 1;
    public static final int ITEM_SELECT_ACTION = 2;
    public static final int ITEM_SELECT_SHOW = 3;
    /**
     * Set by setupView when the fetch succeeds and null before that, which is why the click and
     * buy paths test it before reading item data.
     */
    public MKItem mkItem;
    private TextView mItemDesc;
    private TextView mItemComment;
    private IconFontTextView mCollect;
    public FrameLayout backFrameLayout;
    private RelativeLayout mTitleBar;
    private TScrollView mScrollView;
    private TextView cart_num;
    /**
     * Identifier sent to MKItemCenter.getItem. It comes from the "item_uid" extra or from the
     * link's query parameter, and is null when neither is present.
     */
    private String mItemUid;
    /**
     * Whole link the screen was opened with. The share action reuses it when no self code is
     * stored.
     */
    private String url;
    private String preCode;

    /**
     * Entry point for in-app navigation: the id travels as the "item_uid" extra, which initData
     * reads back when the intent is not a view link.
     */
    public static void start(Activity activity, String spu_id) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("item_uid", spu_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // initData must run before getItemData because the request uses mItemUid. initView must
        // also run first because the response callbacks touch haveLayout, noLayout and errorText.
        // The loading indicator stays up until one of those callbacks hides it.
        showLoading(true);
        initData();
        initView();
        getItemData();
        // Registers this screen for LoginEvent delivery to onEventMainThread; destroyEventBus in
        // onDestroy is its pair.
        initEventBus(this);
    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        // Cancelling stops a pending pre-sale countdown from ticking, or from calling showCanBuy,
        // on the views of a finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initData() {
        if (getIntent() != null) {
            // For a view link, both the item id and the self code come from the link's query
            // string. Any other intent supplies the id only as the "item_uid" extra.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri data = getIntent().getData();
                if (data != null) {
                    url = data.toString();
                    mItemUid = data.getQueryParameter("item_uid");
                    preCode = data.getQueryParameter("self_code");
                    if (!TextUtils.isEmpty(preCode)) {
                        // A non-empty self code is persisted under the "preCode" key, so it
                        // outlives this screen. An empty or absent code leaves any stored value
                        // untouched.
                        MKStorage.setStringValue("preCode", preCode);
                    }
                }
            } else {
                mItemUid = getIntent().getStringExtra("item_uid");
            }
        } else {
            UIUtil.toast(this, "参数不合法");
        }
    }

    private TextView errorText;
    private RelativeLayout haveLayout;
    private RelativeLayout noLayout;

    private void initView() {
        mScrollView = (TScrollView) findViewById(R.id.scrollview);
        mTitleBar = (RelativeLayout) findViewById(R.id.titlebar);
        mItemDesc = (TextView) findViewById(R.id.item_desc);
        mItemComment = (TextView) findViewById(R.id.item_comment);
        backFrameLayout = (FrameLayout) findViewById(R.id.detail_background);
        haveLayout = (RelativeLayout) findViewById(R.id.detail_have_good);
        noLayout = (RelativeLayout) findViewById(R.id.detail_no_good);
        errorText = (TextView) findViewById(R.id.detail_no_good_text);
        // The title bar background fades in as the page scrolls: its opacity grows with the
        // vertical offset and reaches full at 500 pixels.
        final ParallaxScrollFeature feature = mScrollView
                .findFeature(ParallaxScrollFeature.class);
        feature.setOnScrollChangedListener(new ParallaxScrollFeature.ScrollChangedListener() {
            @Override
            public void onScrollChangedListener(int left, int top, int oldLeft, int oldTop) {
                ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.default_title_bg));
                // Worked example: top 250 gives 50, then 255 × 0.5 = 127.5, truncated to 127,
                // which is about half opacity. Top 600 gives 120, clamped to 100, which yields
                // 255. A negative overscroll offset clamps to 0, which is fully transparent.
                int alpha = top / 5;
                alpha = alpha < 0 ? 0 : alpha;
                alpha = alpha > 100 ? 100 : alpha;
                alpha = (int) (255.0f * (alpha / 100.0f));
                drawable.setAlpha(alpha);
                mTitleBar.setBackgroundDrawable(null);
                mTitleBar.setBackgroundDrawable(drawable);
            }
        });
        // Each of these ids is handled by onClick below. brand_layout is registered later, in
        // setupView, and only when the item has a brand.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.addcart).setOnClickListener(this);
        findViewById(R.id.buy).setOnClickListener(this);
        findViewById(R.id.rl_goto_cart).setOnClickListener(this);
        findViewById(R.id.detail_background).setOnClickListener(this);
        findViewById(R.id.detail_no_good_back).setOnClickListener(this);
        findViewById(R.id.store_list_layout).setOnClickListener(this);
        mItemDesc.setOnClickListener(this);
        mItemComment.setOnClickListener(this);
        cart_num = ((TextView) findViewById(R.id.cart_num));
        // The badge shows the locally stored cart count, not a server value. Zero or a negative
        // count hides it, and addCart updates the same stored count after a successful add.
        int cartNum = DataUtil.getCartNum(this);
        if (cartNum <= 0) {
            cart_num.setVisibility(View.GONE);
        } else {
            cart_num.setVisibility(View.VISIBLE);
            cart_num.setText(String.valueOf(cartNum));
        }

    }

    private void getItemData() {
        // All three callbacks hide the loading indicator, so the screen never stays on the
        // spinner. Success shows the content layout; the other two paths show the empty-state
        // layout instead.
        MKItemCenter.getItem(mItemUid, new MKBusinessListener() {
            @Override
            public void onSuccess(final MKBaseObject baseObject) {
                MKItemResponse response = (MKItemResponse) baseObject;
                setupView(response.getData().getItem());
                hideLoading();
                haveLayout.setVisibility(View.VISIBLE);
                noLayout.setVisibility(View.GONE);

                boolean bSupportStore = response.getData().isSupport_store(); // 商品是否有门店支持
                // The store list entry is shown only when the response says so. Both failure paths
                // hide it, so no entry remains from the initial layout after a failed load.
                controlStoreListLay(bSupportStore);
            }

            @Override
            public void onFail(final MKBaseObject baseObject) {
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);

                controlStoreListLay(false);
            }

            @Override
            public void onError() {
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);
                // Only the transport-error path replaces the message; onFail keeps whatever text
                // the layout defines.
                errorText.setText("网络错误！");

                controlStoreListLay(false);
            }
        });
    }

    /**
     * 控制门店列表布局
     */
    void controlStoreListLay(boolean bEnable) {
        // GONE rather than INVISIBLE, so the hidden entry also gives up its space in the layout.
        int layoutVisible = bEnable ? View.VISIBLE : View.GONE;
        findViewById(R.id.store_list_layout).setVisibility(layoutVisible);
    }

    /**
     * Fills every product section from a loaded item and runs once per successful fetch. mkItem is
     * assigned first because later steps here, and every handler, read the field rather than this
     * parameter.
     */
    private void setupView(final MKItem item) {
        mkItem = item;
        setupBanner(item);
        ArrayList<Long> prices = new ArrayList<Long>();
        ArrayList<Long> origins = new ArrayList<Long>();
        ArrayList<Double> discounts = new ArrayList<Double>();
        int stock_num = 0;
        // A single pass collects each SKU's sale price, market price and sale-to-market ratio. It
        // also sums the stock, which the stock row at the end displays.
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            prices.add(itemSku.getWireless_price());
            origins.add(itemSku.getMarket_price());
            // Multiplying by 1.0 forces floating-point division. A SKU selling at 8000 with a
            // market price of 10000 gives 0.8, where long division would give 0.
            discounts.add(1.0 * itemSku.getWireless_price() / itemSku.getMarket_price());
            stock_num += itemSku.getStock_num();
        }
        ((TextView) findViewById(R.id.title)).setText(item.getItem_name());
        // A single price is shown when every SKU costs the same. Otherwise the text reads
        // lowest~highest; for example, SKUs at 5900 and 7900 show the formatted 5900, a tilde,
        // then the formatted 7900.
        if (NumberUtil.getLongMin(prices).longValue() == NumberUtil.getLongMax(prices).longValue()) {
            ((TextView) findViewById(R.id.price)).setText(NumberUtil.getFormatPrice(NumberUtil
                    .getLongMin(prices)));
        } else {
            ((TextView) findViewById(R.id.price)).setText(NumberUtil.getFormatPrice(NumberUtil
                    .getLongMin(prices)) + "~" + NumberUtil.getFormatPrice(NumberUtil
                    .getLongMax(prices)));
        }
        if (NumberUtil.getLongMin(origins).longValue() == NumberUtil.getLongMax(origins).longValue()) {
            ((TextView) findViewById(R.id.origin_price)).setText("￥" + NumberUtil.getFormatPrice
                    (NumberUtil
                            .getLongMin(origins)));
        } else {
            ((TextView) findViewById(R.id.origin_price)).setText("￥" + NumberUtil.getFormatPrice
                    (NumberUtil
                            .getLongMin(origins)) + "~" + NumberUtil.getFormatPrice(NumberUtil
                    .getLongMax(origins)));
        }
        // The struck-through original price is hidden when even the lowest ratio is at or above 1,
        // meaning no SKU sells below its market price.
        if (NumberUtil.getDoubleMin(discounts) >= 1) {
            findViewById(R.id.origin_price).setVisibility(View.GONE);
        } else {
            findViewById(R.id.origin_price).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.origin_price)).getPaint().setFlags(Paint
                .STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mCollect = ((IconFontTextView) findViewById(R.id.collect));
        findViewById(R.id.item_desc).setOnClickListener(this);
        findViewById(R.id.item_comment).setOnClickListener(this);
        // The discount badge uses the best (lowest) SKU ratio, scaled to the ten-point scale
        // written with 折. A ratio of 0.8 becomes 8 and is shown as the formatted 8 followed by 折.
        // Both item-level prices must be positive for the badge to be touched at all.
        if (item.getWireless_price() > 0 && item.getMarket_price() > 0) {
            double discount = NumberUtil.getDoubleMin(discounts);
            if (discount < 1) {
                discount = discount * 10;
                // The floor keeps very deep discounts from showing as zero: a ratio of 0.005
                // scales to 0.05 and is raised to 0.1.
                if(discount < 0.1){
                    discount = 0.1;
                }
                findViewById(R.id.discount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.discount)).setText(NumberUtil.getFormatDiscount
                        (Double.valueOf(discount)) + "折");
            } else if (discount == 1) {
                findViewById(R.id.discount).setVisibility(View.GONE);
            }
        }
        if (item.getItem_brand() != null) {
            MKImage.getInstance().getImage(item.getItem_brand().getLogo_url(), MKImage
                    .ImageSize.SIZE_560, (ImageView) findViewById(R.id.brand_image));
            ((TextView) findViewById(R.id.brand_name)).setText(item.getItem_brand().getName());
            findViewById(R.id.brand_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.brand_layout).setVisibility(View.GONE);
        }
        // The collect star starts grey with the tag "collect". collectHandle reads this tag, not
        // the colour, to decide between adding and removing.
        mCollect.setTextColor(getResources().getColor(R.color.default_gray_9));
        mCollect.setTag("collect");
        if (null != item.getBiz_property_list() && item.getBiz_property_list().length > 0) {
            for (MKItemBizProperty itemBizProperty : item.getBiz_property_list()) {
                // Only a business property with exactly this code and the value "1" switches the
                // star to the theme colour and the tag "collected".
                if ("IC_SYS_P_BIZ_000001".equals(itemBizProperty.getCode())) {
                    if ("1".equals(itemBizProperty.getValue())) {
                        mCollect.setTextColor(getResources().getColor(R.color.themeColor));
                        mCollect.setTag("collected");
                    }
                }
            }
        }
        // The description tab runs with JavaScript on, and uses a wide viewport with overview mode
        // so the page fits the screen width. Its spinner is hidden when the page finishes loading.
        // The address is the configured detail address with "&item_uid=" and the uid joined
        // directly to it.
        WebView webview = (WebView) findViewById(R.id.item_desc_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSupportZoom(false);
        WebViewClient descClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.item_desc_webview_progress).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        };
        webview.setWebViewClient(descClient);
        webview.loadUrl(CompanyConfiguration.getInstance().getUrlPicDetail() + "&item_uid=" +
                mkItem.getItem_uid());

        // The comment tab mirrors the description setup, using its own configured list address and
        // its own spinner.
        WebView item_comment_webview = (WebView) findViewById(R.id.item_comment_webview);
        item_comment_webview.getSettings().setJavaScriptEnabled(true);
        item_comment_webview.getSettings().setUseWideViewPort(true);
        item_comment_webview.getSettings().setLoadWithOverviewMode(true);
        item_comment_webview.getSettings().setSupportZoom(false);
        WebViewClient commentClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.item_comment_progress).setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        };
        item_comment_webview.setWebViewClient(commentClient);
        item_comment_webview.loadUrl(CompanyConfiguration.getInstance().getUrlCommentList() +
                "&item_uid=" + mkItem.getItem_uid());

        // One SKU with positive stock is enough for the item to count as available.
        boolean isHave = false;
        for (MKItemSku sku : mkItem.getItem_sku_list()) {
            if (sku.getStock_num() > 0) {
                isHave = true;
                break;
            }
        }

        // With no SKUs or no stock, both buttons are greyed and the sold-out label is shown. The
        // status switch below may replace that label's text.
        if (mkItem.getItem_sku_list() == null || mkItem.getItem_sku_list().length <= 0 || !isHave) {
            showCannotBuy();
            ((TextView) findViewById(R.id.sellout)).setText("商品已售罄");
        } else {
            findViewById(R.id.sellout).setVisibility(View.GONE);
        }

        // The item status sets the final purchase state. Statuses 1–3 show "not yet listed", 5–6
        // show "delisted", and 7 shows "coming soon" with a countdown. Status 4 keeps the
        // stock-based state and hides the label when stock exists. Any other value leaves the
        // stock-based state as it is.
        switch (mkItem.getStatus()) {
            case 1:
            case 2:
            case 3:
                showCannotBuy();
                ((TextView) findViewById(R.id.sellout)).setText("商品未上架");
                break;
            case 4:
                if (isHave) {
                    findViewById(R.id.sellout).setVisibility(View.GONE);
                }
                break;
            case 5:
            case 6:
                showCannotBuy();
                ((TextView) findViewById(R.id.sellout)).setText("商品已下架");
                break;
            case 7:
                showCannotBuy();
                ((TextView) findViewById(R.id.sellout)).setText("商品即将开售");
                TextView countDown = ((TextView) findViewById(R.id.countDown));
                countDown.setVisibility(View.VISIBLE);
                // For example, a remaining sales time of 90 starts the countdown at 90 000 ms.
                beginCountTask(countDown);
                break;
            default:
                break;
        }

        // Every successful load records the item in the scan history. The entry is JSON holding
        // the icon, the name, the item-level sale price as text, and the uid.
        ScanHistoryUtil.addValue(this, JSONUtil.objectToJson(new HistoryItem(item.getIcon_url(),
                item.getItem_name(), String.valueOf(item
                .getWireless_price()), item.getItem_uid())).toString());

        // Builds one promotion line per discount entry, with a blank line between entries.
        StringBuffer manjianInfo = new StringBuffer();

        if (item.getDiscount_info_list() != null && item.getDiscount_info_list().length > 0) {

            String type;
            for (int i = 0; i < item.getDiscount_info_list().length; i++) {
                final MKItemDiscountInfo discountInfo = item.getDiscount_info_list()[i];
                // Entries with a non-positive threshold add no text, although the separator below
                // is still written between entries. Example: threshold 10000, discount 2000 and
                // free postage 1 give 满, the formatted 10000, 元，减, the formatted 2000, 元, then
                // ，包邮.
                if (discountInfo.getConsume() > 0) {
                    manjianInfo.append("满" + NumberUtil.getFormatPrice(discountInfo.getConsume()) + "元");
                    if (discountInfo.getDiscount_amount() > 0) {
                        manjianInfo.append("，减" + NumberUtil.getFormatPrice(discountInfo
                                .getDiscount_amount()) + "元");
                    }
                    if (1 == discountInfo.getFree_postage()) {
                        manjianInfo.append("，包邮");
                    }
                    if (discountInfo.getGift_list() != null && discountInfo.getGift_list().length > 0) {
                        manjianInfo.append("，赠送 " + discountInfo.getGift_list()[0].getItem_name());
                        // giftItem ends up holding the first gift of the last entry that lists
                        // gifts. It is a field so that the click listener below can read it when
                        // tapped.
                        giftItem = discountInfo.getGift_list()[0];
                    }
                }
                if (i < item.getDiscount_info_list().length - 1) {
                    manjianInfo.append("\n\n");
                }
            }

            // Sets the label shown beside the promotion text. With one entry: amount only gives
            // 满减, free postage only gives 包邮, and a gift only gives 赠品. Any mix, or more than one
            // entry, gives the generic 优惠. A non-null but empty gift array matches none of the
            // three specific cases, so it also falls to 优惠.
            if (item.getDiscount_info_list().length == 1) {
                if (item.getDiscount_info_list()[0].getDiscount_amount() > 0
                        && item.getDiscount_info_list()[0].getFree_postage() != 1
                        && item.getDiscount_info_list()[0].getGift_list() == null) {
                    type = "满减";
                } else if (item.getDiscount_info_list()[0].getDiscount_amount() <= 0
                        && item.getDiscount_info_list()[0].getFree_postage() == 1
                        && item.getDiscount_info_list()[0].getGift_list() == null) {
                    type = "包邮";
                } else if (item.getDiscount_info_list()[0].getDiscount_amount() <= 0
                        && item.getDiscount_info_list()[0].getFree_postage() != 1
                        && item.getDiscount_info_list()[0].getGift_list() != null
                        && item.getDiscount_info_list()[0].getGift_list().length > 0) {
                    type = "赠品";
                } else {
                    type = "优惠";
                }
            } else {
                type = "优惠";
            }
            findViewById(R.id.manjian_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.manjian_flag)).setText(type);
            TextView manjian_text = (TextView) findViewById(R.id.manjian_text);
            // When a gift exists, its name becomes a link that opens the gift's own detail screen.
            if (null != giftItem) {
                manjian_text.setClickable(true);
                final View.OnClickListener l = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DetailActivity.start(DetailActivity.this, giftItem.getItem_uid());
                    }
                };
                SpannableString spanableInfo = new SpannableString(manjianInfo.toString());
                // The span covers the first occurrence of the gift name in the text.
                // LinkMovementMethod is what lets the span receive taps.
                int start = manjianInfo.toString().indexOf(giftItem.getItem_name());
                int end = start + giftItem.getItem_name().length();
                spanableInfo.setSpan(new Clickable(l), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                manjian_text.setText(spanableInfo);
                manjian_text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                manjian_text.setText(manjianInfo.toString());
            }
        } else {
            findViewById(R.id.manjian_layout).setVisibility(View.GONE);
        }
        // Builds one row per distinct property name, in order of first appearance, listing that
        // name's values joined with 、. For example, (Color, Red), (Size, M), (Color, Blue) give
        // the rows Color：Red、Blue and Size：M.
        LinearLayout sku_layout = (LinearLayout) findViewById(R.id.sku_layout);
        if (item.getSku_property_list() != null && item.getSku_property_list().length > 0) {
            ArrayList<String> skuNameList = new ArrayList<String>();
            for (MKItemSkuProperty skuProperty : item.getSku_property_list()) {
                if (!skuNameList.contains(skuProperty.getName())) {
                    skuNameList.add(skuProperty.getName());
                }
            }
            for (int i = 0; i < skuNameList.size(); i++) {
                LinearLayout skuView = (LinearLayout) getLayoutInflater().inflate(R.layout
                        .item_detail_sku, null);
                ((TextView) skuView.findViewById(R.id.sku_name)).setText(skuNameList.get(i) +
                        "：");
                StringBuffer skuString = new StringBuffer();
                for (int j = 0; j < item.getSku_property_list().length; j++) {
                    MKItemSkuProperty skuProperty = item.getSku_property_list()[j];
                    if (skuNameList.get(i).equals(skuProperty.getName())) {
                        if (!TextUtils.isEmpty(skuString.toString())) {
                            skuString.append("、");
                        }
                        skuString.append(skuProperty.getValue());
                    }
                }
                ((TextView) skuView.findViewById(R.id.sku_text)).setText(skuString.toString());
                sku_layout.addView(skuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
            }
        }
        // The stock row is always appended after any property rows and shows the total gathered in
        // the first SKU pass.
        LinearLayout stockView = (LinearLayout) getLayoutInflater().inflate(R.layout
                .item_detail_sku, null);
        ((TextView) stockView.findViewById(R.id.sku_name)).setText("库存：");
        ((TextView) stockView.findViewById(R.id.sku_text)).setText(stock_num + "件");
        sku_layout.addView(stockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
    }

    private CountDownTimer countDownTimer;

    /**
     * Counts down the remaining seconds, refreshing the label once per second. When it finishes,
     * it hides the timer, changes the label text and calls showCanBuy, which enables both buttons
     * and then hides that label.
     */
    private void beginCountTask(final TextView countDown) {
        // Multiplying by a long literal keeps the seconds-to-milliseconds product in long
        // arithmetic.
        countDownTimer = new CountDownTimer(mkItem.getSales_remain_time() * 1000L,
                1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDown.setText("距离开售还有" + AndroidUtil.convertTime(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDown.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.sellout)).setText("赶紧抢购吧！！！");
                showCanBuy();
            }
        };
        countDownTimer.start();
    }

    /**
     * Restores both purchase buttons to their red, tappable style. setClickable(false) in
     * showCannotBuy is what stops taps, so this call must restore clickability, not just the look.
     */
    private void showCanBuy() {
        findViewById(R.id.addcart).setBackgroundResource(R.drawable.shape_border_red);
        findViewById(R.id.addcart).setClickable(true);
        ((TextView) findViewById(R.id.addcart)).setTextColor(Color.RED);
        findViewById(R.id.buy).setBackgroundResource(R.drawable.shape_ring_full_red);
        findViewById(R.id.buy).setClickable(true);
        findViewById(R.id.sellout).setVisibility(View.GONE);
    }

    private void showCannotBuy() {
        findViewById(R.id.addcart).setBackgroundResource(R.drawable.shape_full_gray);
        findViewById(R.id.addcart).setClickable(false);
        ((TextView) findViewById(R.id.addcart)).setTextColor(Color.WHITE);
        findViewById(R.id.buy).setBackgroundResource(R.drawable.shape_full_gray);
        findViewById(R.id.buy).setClickable(false);
        findViewById(R.id.sellout).setVisibility(View.VISIBLE);
    }

    /**
     * The banner gets one page per image; with no images it is left as laid out. Each page shows a
     * placeholder until MKImage fills it, and tapping any page opens the full-size gallery with
     * all images.
     */
    private void setupBanner(final MKItem item) {
        if (item.getItem_image_list() != null && item.getItem_image_list().length > 0) {
            final Banner banner = (Banner) findViewById(R.id.banner);
            ArrayList<View> viewList = new ArrayList<View>();
            for (final MKItemImage image : item.getItem_image_list()) {
                final ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout
                        .banneritem, null);
                imageView.setImageResource(R.drawable.loading_default_img);
                MKImage.getInstance().getImage(image.getImage_url(), MKImage.ImageSize.SIZE_560,
                        imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBannerBigPic(item.getItem_image_list());
                    }
                });
                viewList.add(imageView);
            }
            SimpleAdapter adapter = new SimpleAdapter(viewList);
            banner.setAdapter(adapter);
            IndicatorView indicatorView = banner.getIndicatorView();
            if (indicatorView != null) {
                indicatorView.setFocusColor(getResources().getColor(R.color.themeColor));
                indicatorView.setUnfocusColor(getResources().getColor(R.color.banner_unfocus_color));
            }
        }
    }

    private Dialog bannerBigPic;

    /**
     * The full-screen gallery dialog is built on the first call only and then reused, so later
     * calls show the images from that first call. Tapping an image, touching outside the dialog or
     * pressing back dismisses it.
     */
    private void showBannerBigPic(final MKItemImage[] imgs) {
        if (bannerBigPic == null) {
            bannerBigPic = new Dialog(this, R.style.dialog_banner);
            View viewToLoad = LayoutInflater.from(this).inflate(R.layout.itemviewpager, null);
            bannerBigPic.setContentView(viewToLoad);
            bannerBigPic.setCanceledOnTouchOutside(true);
            bannerBigPic.setCancelable(true);
            if (imgs != null && imgs.length > 0) {
                ArrayList<View> viewList = new ArrayList<View>();
                for (final MKItemImage image : imgs) {
                    final ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R
                            .layout.detail_banner_item, null);
                    MKImage.getInstance().getImage(image.getImage_url(), MKImage.ImageSize
                            .SIZE_560, imageView);
                    viewList.add(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (bannerBigPic != null) {
                                bannerBigPic.dismiss();
                            }
                        }
                    });
                }
                SimpleAdapter adapter = new SimpleAdapter(viewList);
                ((Banner) viewToLoad.findViewById(R.id.bigbanner)).setAdapter(adapter);
                IndicatorView indicatorView = ((Banner) viewToLoad.findViewById(R.id.bigbanner))
                        .getIndicatorView();
                if (indicatorView != null) {
                    indicatorView.setFocusColor(getResources().getColor(R.color.themeColor));
                    indicatorView.setUnfocusColor(getResources().getColor(R.color
                            .banner_unfocus_color));
                }
            }
        }
        bannerBigPic.show();
    }

    /**
     * On success, the locally stored cart count grows by the quantity added; for example, 3 stored
     * plus 2 added gives a badge of 5. Failure and error only show a toast and leave the count
     * alone.
     */
    private void addCart(String skuUid, final int num) {
        MKItemCenter.addCart(skuUid, num, new MKBusinessListener() {
            @Override
            public void onSuccess(final MKBaseObject baseObject) {
                UIUtil.toast(DetailActivity.this, "加入购物车成功");
                int cartNum = DataUtil.getCartNum(DetailActivity.this);
                cartNum += num;
                DataUtil.setCartNum(DetailActivity.this, cartNum);
                TextView cart_num = ((TextView) findViewById(R.id.cart_num));
                cart_num.setVisibility(View.VISIBLE);
                cart_num.setText(String.valueOf(cartNum));
                detailSkuSelect();
            }

            @Override
            public void onFail(final MKBaseObject baseObject) {
                MKBaseResponse response = (MKBaseResponse) baseObject;
                UIUtil.toast(DetailActivity.this, "加入购物车失败");
            }

            @Override
            public void onError() {
                UIUtil.toast(DetailActivity.this, "加入购物车失败");
            }
        });
    }

    /**
     * Builds a one-line order for immediate checkout instead of adding to the cart. It does
     * nothing before the item has loaded.
     */
    private void buy(String skuUid, int num) {
        if (mkItem != null) {
            ArrayList<MKCartItem> cartItems = new ArrayList<MKCartItem>();
            MKCartItem mkCartItem = new MKCartItem();
            mkCartItem.setSku_uid(skuUid);
            mkCartItem.setItem_uid(mkItem.getItem_uid());
            mkCartItem.setItem_name(mkItem.getItem_name());
            mkCartItem.setSeller_id(String.valueOf(mkItem.getSeller_id()));
            if (null != mkItem.getItem_brand()) {
                mkCartItem.setItem_brand_id(mkItem.getItem_brand().getId());
            }
            mkCartItem.setCategory_id(String.valueOf(mkItem.getCategory_id()));
            mkCartItem.setItem_type(String.valueOf(mkItem.getItem_type()));
            mkCartItem.setIcon_url(mkItem.getIcon_url());
            mkCartItem.setMarket_price(String.valueOf(mkItem.getMarket_price()));
            mkCartItem.setPromotion_price(String.valueOf(mkItem.getPromotion_price()));
            mkCartItem.setWireless_price(String.valueOf(mkItem.getWireless_price()));
            mkCartItem.setNumber(num);

            mkCartItem.setSale_begin(String.valueOf(mkItem.getSale_begin()));
            mkCartItem.setSale_end(String.valueOf(mkItem.getSale_end()));

            // Selected properties come from the flags on the item's property list. Their values,
            // each followed by a space, form the SKU description. The SKU matching them supplies
            // the sale price, replacing the item-level price set above.
            StringBuffer sb = new StringBuffer();
            ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<MKItemSkuProperty>();
            if (mkItem.getItem_sku_list().length > 0) {
                for (MKItemSkuProperty property : mkItem.getSku_property_list()) {
                    if (property.isSelected()) {
                        sb.append(property.getValue() + " ");
                        selectProperty.add(property);
                    }
                }
                mkCartItem.setItem_sku_desc(sb.toString());

                MKItemSku selectItemSku = getItemSku(selectProperty);
                if (null != selectItemSku) {
                    mkCartItem.setWireless_price(String.valueOf(selectItemSku.getWireless_price
                            ()));
                }
            }

            cartItems.add(mkCartItem);
            // The single-item list goes to the order screen with the seller id and a source_type
            // of 2.
            Intent intent = new Intent(this, CartOrderActivity2.class);
            intent.putExtra("cart_items", cartItems);
            intent.putExtra("SELLER_ID", mkItem.getSeller_id());
            intent.putExtra("source_type", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including when the login screen closes.
        detailSkuSelect();
    }

    /**
     * Last choice reported by the SKU sheet. It is kept in fields so that onEventMainThread can
     * finish add-to-cart or buy with it after a login detour. skuUid is null when the sheet
     * reported no SKU.
     */
    private String skuUid = null;
    private int goodNum = 0;
    private SkuFragment skuFragment;
    private int skuAction;

    @Override
    public void getSkuUid(MKItemSku itemSku, int num, final int action) {
        if (itemSku == null) {
            skuUid = null;
        } else {
            skuUid = itemSku.getSku_uid();
        }
        goodNum = num;
        switch (action) {
            case ADD_CART_ACTION:
                StringBuffer skuDesc = new StringBuffer();
                if (itemSku != null) {
                    for (MKItemSkuProperty property : itemSku.getSku_property_list()) {
                        skuDesc.append(property.getValue() + " ");
                    }
                }
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-addcart");
                    startActivity(intent);
                } else {
                    addCart(skuUid, goodNum);
                }
                break;
            case NOW_BUY_ACTION:
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-buy");
                    startActivity(intent);

                } else {
                    buy(skuUid, goodNum);
                }
                break;
            case ITEM_SELECT_ACTION:
                detailSkuSelect();
                break;
            case ITEM_SELECT_SHOW:
                detailSkuSelect();
                break;
            default:
                break;
        }
    }

    private void detailSkuSelect() {
    }

    private ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<MKItemSkuProperty>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the SKU sheet is visible closes the sheet and consumes the key; otherwise the
        // screen finishes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (skuFragment != null && skuFragment.isVisible()) {
                        detailSkuSelect();
                        hideSkuFragment();
                        return true;
                    }
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                if (mkItem != null) {
                    // The share link is built from the configured host and detail path plus this
                    // item's uid. A non-blank stored "selfCode" is appended as
                    // self_code=1-code-uid; for example, code AB and uid 42 append
                    // &self_code=1-AB-42. Without a stored code, the link the screen was opened
                    // with, if any, replaces the built one.
                    String url = "http://" + getResources().getString(R.string.host) + getResources()
                            .getString(R.string.url_good_detail) + "?item_uid=" + mItemUid;
                    String selfCode = MKStorage.getStringValue("selfCode", "");
                    if (!TextUtils.isEmpty(selfCode.trim())) {
                        url = url + "&self_code=1-" + selfCode + "-" + mItemUid;
                    } else if (!TextUtils.isEmpty(this.url)) {
                        url = this.url;
                    }
                    String title = mkItem.getItem_name();
                    String imageUrl = mkItem.getIcon_url();
                    String content = mkItem.getItem_name();
                    showMoreDialogWithShare(title, content, url, imageUrl, null);
                }
                break;
            case R.id.collect:
                // Collecting requires login; the "detail-collect" context makes onEventMainThread
                // resume collectHandle once login succeeds.
                if (mkItem != null) {
                    if (!MKUserCenter.isLogin()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("loginContext", "detail-collect");
                        startActivity(intent);
                    } else {
                        collectHandle();
                    }
                }
                break;
            // The two tabs swap text colours, selection underline and visible web view. The
            // parameter layout is hidden in both cases.
            case R.id.item_desc:
                mItemComment.setTextColor(getResources().getColor(R.color.default_black));
                mItemDesc.setTextColor(getResources().getColor(R.color.themeColor));
                findViewById(R.id.item_desc_webview_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.item_param_layout).setVisibility(View.GONE);
                findViewById(R.id.item_comment_webview_layout).setVisibility(View.GONE);
                findViewById(R.id.item_desc_selected_line).setVisibility(View.VISIBLE);
                findViewById(R.id.item_comment_selected_line).setVisibility(View.INVISIBLE);
                break;
            case R.id.item_comment:
                mItemComment.setTextColor(getResources().getColor(R.color.themeColor));
                mItemDesc.setTextColor(getResources().getColor(R.color.default_black));
                findViewById(R.id.item_desc_webview_layout).setVisibility(View.GONE);
                findViewById(R.id.item_param_layout).setVisibility(View.GONE);
                findViewById(R.id.item_comment_webview_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.item_desc_selected_line).setVisibility(View.INVISIBLE);
                findViewById(R.id.item_comment_selected_line).setVisibility(View.VISIBLE);
                break;
            case R.id.addcart:
                if (mkItem != null) {
                    skuAction = ADD_CART_ACTION;
                    showSkuFragment(skuAction);
                }
                break;
            case R.id.buy:
                skuAction = NOW_BUY_ACTION;
                showSkuFragment(skuAction);
                break;
            case R.id.rl_goto_cart:
                // The cart lives in MainActivity and is selected by ShopCartFragment.TAG. A user
                // who is not logged in goes to the login screen first, with the context
                // "shopcart".
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "shopcart");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("tag", ShopCartFragment.TAG);
                    startActivity(intent);
                }
                break;
            // The dimmed background behind the SKU sheet acts as a tap-to-close area.
            case R.id.detail_background:
                detailSkuSelect();
                hideSkuFragment();
                break;
            case R.id.detail_no_good_back:
                finish();
                break;
            case R.id.store_list_layout: {
                Intent i = new Intent(this, StoreListActivity.class);
                i.putExtra("FOR_RESULT", false);    // 是否是选择门店
                i.putExtra("SELLER_ID", mkItem.getSeller_id());
                startActivity(i);
            }
            break;
            case R.id.brand_layout:
                if (null != mkItem) {
                    Intent intent = new Intent(this, GoodsListActivity.class);
                    intent.putExtra("brand_id", String.valueOf(mkItem.getItem_brand().getId()));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the favourite state based on the star's tag: "collected" removes the item, anything
     * else adds it. Success flips the colour and tag. Both failure paths re-enable the star and
     * hide the loading indicator while keeping the previous state.
     */
    private void collectHandle() {
        showLoading(false);
        if (mCollect.getTag().equals("collected")) {
            mCollect.setClickable(false);
            String[] items = new String[]{mkItem.getItem_uid()};
            MKItemCenter.deleteCollect(items, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    UIUtil.toast(DetailActivity.this, "取消收藏成功");
                    mCollect.setTextColor(getResources().getColor(R.color.default_gray_9));
                    mCollect.setClickable(true);
                    mCollect.setTag("collect");
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });

        } else {
            String[] items = new String[]{mkItem.getItem_uid()};
            MKItemCenter.addCollect(items, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    UIUtil.toast(DetailActivity.this, "加入收藏成功");
                    mCollect.setTextColor(getResources().getColor(R.color.themeColor));
                    mCollect.setClickable(true);
                    mCollect.setTag("collected");
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });
        }
    }

    private MKItem giftItem;

    /**
     * A single onClick serves both ClickableSpan and View.OnClickListener because their signatures
     * match, and it delegates to the wrapped listener. The span text is drawn in the theme colour
     * with no underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.themeColor));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Delivered on the main thread after login. The context string chosen when the login screen
     * was launched decides which action resumes, using the stored skuUid and goodNum. Contexts not
     * listed here are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        //登录成功后，要根据之前的动作执行对应动作
        if ("detail-addcart".equals(event.loginCotext)) {
            skuAction = ADD_CART_ACTION;
            addCart(skuUid, goodNum);
        } else if ("detail-buy".equals(event.loginCotext)) {
            skuAction = NOW_BUY_ACTION;
            buy(skuUid, goodNum);
        } else if (TextUtils.equals("detail-collect", event.loginCotext)) {
            collectHandle();
        } else if (TextUtils.equals("shopcart", event.loginCotext)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tag", ShopCartFragment.TAG);
            startActivity(intent);
        }
    }

    /**
     * Adds a new SkuFragment for the given action each time, with the tag "sku", and shows the dim
     * background. commitAllowingStateLoss lets the commit run even after the state has been saved,
     * at the cost that the change may not survive a restore.
     */
    private void showSkuFragment(int action) {
        findViewById(R.id.detail_background).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        skuFragment = SkuFragment.getInstance(action);
        skuFragment.setSkuListener(this);
        fragmentTransaction.add(R.id.detail_sku_fragment, skuFragment, "sku")
                .commitAllowingStateLoss();
    }

    /**
     * Acts only while the sheet is visible, so repeated calls do nothing.
     */
    private void hideSkuFragment() {
        if (skuFragment != null && skuFragment.isVisible()) {
            findViewById(R.id.detail_background).setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
            fragmentTransaction.remove(this.skuFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns the distinct property names, each followed by a space. HashSet gives no defined
     * iteration order, so the name order is not fixed.
     */
    private String getSkuKey() {
        Set<String> sku_set = new HashSet<String>();
        for (MKItemSkuProperty p : mkItem.getSku_property_list()) {
            sku_set.add(p.getName());
        }
        StringBuffer sb = new StringBuffer();
        for (Object p : sku_set.toArray()) {
            sb.append(p.toString() + " ");
        }
        return sb.toString();
    }

    /**
     * Looks for the SKU whose properties equal the selection as name/value pairs. Each selected
     * property is marked matched when some property of that SKU has the same name and value, and a
     * SKU is returned when every mark is set. Order does not matter: Color=Red plus Size=M matches
     * a SKU listing Size=M, Color=Red. If nothing matches, the result is null.
     */
    private MKItemSku getItemSku(ArrayList<MKItemSkuProperty> pList) {
        MKItemSku matchedSku = null;
        for (MKItemSku sku : mkItem.getItem_sku_list()) {
            int i = 0;
            // the first sku whose property count differs from the selection ends the search
            if (pList.size() != sku.getSku_property_list().length) {
                return null;
            }
            boolean[] matched = new boolean[pList.size()];
            for (MKItemSkuProperty p : pList) {
                for (int j = 0; j < pList.size(); j++) {
                    if (TextUtils.equals(p.getName(), sku.getSku_property_list()[j].getName()) && TextUtils.equals(p.getValue(), sku.getSku_property_list()[j].getValue())) {
                        matched[i] = true;
                    }
                }
                i++;
            }
            boolean found = true;
            for (boolean propertyMatched : matched) {
                found = found & propertyMatched;
            }
            if (found) {// 找到sku了
                matchedSku = sku;
                break;
            }
        }
        return matchedSku;
    }

    /**
     * Pager adapter over a fixed list of prebuilt views, used by both the banner and the gallery
     * dialog.
     */
    class SimpleAdapter extends PagerAdapter {
        private ArrayList<View> mViewList = new ArrayList<View>();

        public SimpleAdapter(ArrayList<View> list) {
            mViewList = list;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager
            // rebuilds pages instead of keeping old ones.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that is still attached. Removing it first avoids that, and removing a view that is
            // not a child does nothing.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
