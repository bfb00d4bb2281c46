/*
 * Builds and submits an order from cart items passed in by intent. The cart items become
 * settlement lines, the user's address list is fetched, and the chosen address is sent with those
 * lines to a settlement request. Its answer fills the list footer with coupons, the balance
 * account, the delivery fee and the price summary. updatePrice recomputes the due amount from the
 * latest settlement, the chosen coupon and the typed balance whenever any of them changes.
 * Submitting creates the order, then either shows success at once or fetches payment parameters
 * for the selected method and opens the success or order-detail screen by the outcome.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKProperty;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CartOrderAdapter;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.db.UnitDbUtil;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch serves the header rows, the footer rows and the pay button, all wired in
 * initListener.
 */
public class CartOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * payType holds one of these codes. addNewOrder sends it as the order's payment id and, as a
     * string, to the payment request. After parameters return, it picks the payment branch.
     */
    private static final int ALIPAY = 1;
    private static final int WEIXIN = 2;
    private static final int UNIONPAY = 3;
    /**
     * Request codes for startActivityForResult.
     */
    private static final int RESULT_MANAGE_ADDRESS = 0;
    /**
     * onActivityResult tells returns apart by these codes, but it checks the pay_result extra
     * before either code, for any request.
     */
    private static final int RESULT_COUPON = 1;

    /**
     * preData replaces this with the intent's list. The adapter displays it, and addNewOrder turns
     * its non-gift entries into order items.
     */
    private List<MKCartItem> cartItems = new ArrayList<>();
    private View header;
    private TextView areaView;
    private TextView addressView;
    private TextView contactView;
    private TextView nullAddressView;
    private IconFontTextView alipaySelect;
    private IconFontTextView weixinSelect;
    private IconFontTextView unionSelect;

    private ListView listView;
    private CartOrderAdapter adapter;
    private View footer;
    /**
     * Changed only by the three payment rows in onClick, so the visible check mark and this value
     * always move together.
     */
    private int payType = ALIPAY;
    private TextView sumPayValue;
    private TextView sumPayDetail;
    /**
     * Due amount in hundredths after every deduction, rebuilt from zero by each updatePrice call.
     * It may go negative, and the UnionPay success screen shows it.
     */
    private long sumOfMoney = 0;
    /**
     * Assigned only from the chosen coupon's quota property and never reset, so it keeps its last
     * value when a later coupon has no quota entry.
     */
    private long couponValue = 0;
    /**
     * Set when order creation succeeds. Every later payment callback and onActivityResult passes
     * it to the next screen.
     */
    private String orderUid;
    private EditText noteText;
    private TextView couponText;
    private RelativeLayout addressLayout;
    /**
     * Null until an address is loaded or returned. Settlement sends its uid when it is set, and
     * addNewOrder reads it directly, but only after submitOrder has seen isHaveAddress true.
     */
    private MKConsignee consignee;
    private TextView balance_text;
    private EditText balance_edit;
    /**
     * Due amount before the typed balance is taken off. It caps the balance field and is the
     * amount shown when an order needs no online payment.
     */
    private long dueBeforeBalance;
    /**
     * Copy of the first settlement account whose type is 1. It is null until one is found, and
     * while null the balance row stays hidden.
     */
    private MKWealth wealth;
    /**
     * Chosen on return from the coupon screen. It adds a coupon list to the order and its quota
     * feeds couponValue.
     */
    private MKCoupon coupon;
    /**
     * Latest settlement answer. updatePrice reads it without a null check, so it must run only
     * after setupView has stored one.
     */
    private MKSettlementResponse response;
    /**
     * Together with non-empty area and contact text, this gates submitOrder.
     */
    private boolean isHaveAddress = false;
    /**
     * Copied from the intent, defaulting to 0, and passed unchanged into the order.
     */
    private int sourceType = 0;
    /**
     * One settlement line per cart item, in cart order. It is sent with every settlement and
     * handed to the coupon screen.
     */
    private ArrayList<MKCartOrder> orderList = new ArrayList<>();
    /**
     * Coupons from the latest settlement. The coupon screen returns a position that indexes this
     * list.
     */
    private ArrayList<MKCoupon> couponList = new ArrayList<>();

    private ImageView stripeImage;
    private TextView order_amount;
    private TextView use_balance;

    /**
     * Loading stays visible until the first settlement answers; a failed or errored settlement
     * hides it and shows why.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order);
        showLoading(true);
        initView();
        // initListener must follow initView, because the views it wires are found there.
        initListener();
        preData();
        // Must follow preData, because its callbacks call initData, which sends orderList.
        // Settlement starts only here, and only when the user is logged in.
        getAddressData();
    }

    private void preData() {
        // The cast needs the extra to be an ArrayList of MKCartItem. If the extra is missing,
        // cartItems is null and size() on the next line throws.
        cartItems = (ArrayList) getIntent().getSerializableExtra("cart_items");
        sourceType = getIntent().getIntExtra("source_type", 0);
        int len = cartItems.size();
        for (int i = 0; i < len; i++) {
            // Each line carries the item's sku, quantity and wireless price, converted from string
            // to long.
            orderList.add(
                new MKCartOrder(
                    cartItems.get(i).getSku_uid(),
                    cartItems.get(i).getNumber(),
                    NumberUtil.strToLong(cartItems.get(i).getWireless_price())
                )
            );
        }
    }

    private void initData() {
        // Sends the address uid when one is chosen, or null otherwise. The result replaces the
        // whole footer state through setupView.
        MKCartCenter.getSettlement(
            orderList,
            consignee == null ? null : consignee.getConsignee_uid(),
            new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    setupView((MKSettlementResponse) baseObject);
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                    UIUtil.toast(CartOrderActivity.this, baseObject.getMsg());
                }

                @Override
                public void onError() {
                    hideLoading();
                    UIUtil.toast(CartOrderActivity.this, getString(R.string.http_error));
                }
            }
        );
    }

    private void initView() {
        // The header and footer are inflated without a parent and attached to the list only in
        // setupView. Their fields therefore cannot be reached by the user before the first
        // settlement answers.
        listView = (ListView) findViewById(R.id.listView);
        sumPayValue = (TextView) findViewById(R.id.sum_pay_value);
        sumPayDetail = (TextView) findViewById(R.id.sum_pay_detail);
        header = LayoutInflater.from(this).inflate(R.layout.header_activity_cart_order, null);
        footer = LayoutInflater.from(this).inflate(R.layout.footer_activity_cart_order, null);
        addressLayout = (RelativeLayout) header.findViewById(R.id.address_layout);
        nullAddressView = (TextView) header.findViewById(R.id.null_address);
        areaView = (TextView) header.findViewById(R.id.default_cart_area);
        addressView = (TextView) header.findViewById(R.id.default_cart_address);
        contactView = (TextView) header.findViewById(R.id.default_cart_contact);
        stripeImage = (ImageView) header.findViewById(R.id.top_stripe);
        // The stripe bitmap is tiled to the full screen width by UIUtil.createRepeater.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        stripeImage.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(this), bitmap));

        alipaySelect = (IconFontTextView) footer.findViewById(R.id.alipay_select);
        weixinSelect = (IconFontTextView) footer.findViewById(R.id.weixin_select);
        unionSelect = (IconFontTextView) footer.findViewById(R.id.union_select);
        couponText = (TextView) footer.findViewById(R.id.coupon_value);
        noteText = (EditText) footer.findViewById(R.id.cart_order_note);
        balance_text = (TextView) footer.findViewById(R.id.balance_text);
        balance_edit = (EditText) footer.findViewById(R.id.balance_edit);
        order_amount = (TextView) footer.findViewById(R.id.order_amount);
        use_balance = (TextView) footer.findViewById(R.id.use_balance);
    }

    private void initListener() {
        // All clickable header and footer views route to this activity's onClick.
        nullAddressView.setOnClickListener(this);
        footer.findViewById(R.id.use_coupon_content).setOnClickListener(this);
        footer.findViewById(R.id.alipay_layout).setOnClickListener(this);
        footer.findViewById(R.id.weixin_layout).setOnClickListener(this);
        footer.findViewById(R.id.union_pay_layout).setOnClickListener(this);
        // Each payment row shows only if the company configuration supports that method. Hidden
        // rows cannot be clicked, so payType can change only to a shown method.
        footer.findViewById(R.id.alipay_layout).setVisibility(CompanyConfiguration.getInstance().isAlipaySupport() ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.weixin_layout).setVisibility(CompanyConfiguration.getInstance().isWxpaySupport() ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.union_pay_layout).setVisibility(CompanyConfiguration.getInstance().isUnionpaySupport() ? View.VISIBLE : View.GONE);
        findViewById(R.id.cart_order_go_pay).setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        // Edits made to the Editable here fire this watcher again, so each nested call sees text
        // that is already trimmed or capped.
        balance_edit.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    // keep at most two decimals and cap at the account balance and the order total
                    int pointIndex = str.lastIndexOf(".");
                    // For example, with "3.456", pointIndex is 1 and 5 − 1 = 4 > 3, so everything
                    // from index 4 is deleted, leaving "3.45".
                    if (pointIndex != -1 && str.length() - pointIndex > 3) {
                        s.delete(pointIndex + 3, s.length());
                    }
                    try {
                        // Text that does not parse, such as a lone ".", is left as typed.
                        // getInputBalance then reads it as 0.
                        double amount = Double.parseDouble(s.toString());
                        // Both wealth amounts and dueBeforeBalance are in hundredths, hence the
                        // ×100. For example, with an account of 2000 and "25" typed, 2500 > 2000
                        // and the text becomes "20.0".
                        if (amount * 100 > wealth.getAmount()) {
                            s.replace(0, s.length(), String.valueOf(wealth.getAmount() / 100.0));
                        }
                        // The text is parsed again because the step above may have replaced it.
                        // The lower of the two caps wins.
                        if (Double.parseDouble(s.toString()) * 100 > dueBeforeBalance) {
                            s.replace(0, s.length(), String.valueOf(dueBeforeBalance / 100.0));
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                // Runs even for empty text, which counts as zero balance.
                updatePrice();

            }
        });
    }

    private void setupView(MKSettlementResponse response) {
        this.response = response;
        // Every settlement rebuilds the coupon and balance state and the price summary from this
        // response.
        MKItemDiscountInfo[] discountInfoList = response.getData().getSettlement_info().getDiscount_info_list();
        couponList.clear();
        // A null discount list is treated as empty, which hides the coupon row.
        for (MKItemDiscountInfo discount_info : discountInfoList != null ? discountInfoList : new MKItemDiscountInfo[0]) {
            // Only the first available coupon of each discount entry is offered; an entry without
            // coupons offers none.
            if (discount_info.getAvailable_coupon_list() != null && discount_info.getAvailable_coupon_list().length > 0) {
                couponList.add(discount_info.getAvailable_coupon_list()[0]);
            }
        }
        // couponList is rebuilt on every settlement, so it holds only the latest settlement's coupons.
        if (couponList.size() > 0) {
            footer.findViewById(R.id.use_coupon_content).setVisibility(View.VISIBLE);
        } else {
            footer.findViewById(R.id.use_coupon_content).setVisibility(View.GONE);
        }
        // Only the first account of type 1 is used. If no account matches, wealth keeps any value
        // it already had.
        MKWealth[] list = response.getData().getSettlement_info().getWealth_account_list();
        if (list != null && list.length > 0) {
            for (MKWealth item : list) {
                if (item.getWealth_type() == 1) {
                    // Cloned so the settlement data keeps the account as the server sent it.
                    wealth = item.clone();
                    balance_text.setText("账户余额：￥" + NumberUtil.getFormatPrice(wealth.getAmount()));
                    break;
                }
            }
        }
        if (wealth == null) {
            footer.findViewById(R.id.balance_layout).setVisibility(View.GONE);
        } else {
            footer.findViewById(R.id.balance_layout).setVisibility(View.VISIBLE);
        }
        // Runs after wealth and response are set, because the due amount and the balance cap both
        // depend on them.
        updatePrice();


        ((TextView) footer.findViewById(R.id.ship_text_count)).setText("+￥" + NumberUtil.getFormatPrice(response.getData().getSettlement_info().getDelivery_fee()));
        // A fresh adapter is built for each settlement so the rows match its direct discount list.
        adapter = new CartOrderAdapter(CartOrderActivity.this, cartItems, response.getData().getSettlement_info().getDirect_discount_list());
        // Removing before adding keeps repeated settlements from stacking extra copies of the
        // header and footer.
        listView.removeHeaderView(header);
        listView.removeFooterView(footer);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
    }

    /**
     * For example, "12.5" gives 1250. Empty or unparsable text gives 0, and the cast drops any
     * fraction below one hundredth.
     */
    private long getInputBalance() {
        String s = balance_edit.getText().toString();
        long balance = 0;
        try {
            balance = (long) (Double.parseDouble(s) * 100);
        } catch (NumberFormatException e) {
        }
        return balance;

    }

    private void addNewOrder() {
        showLoading(false);
        MKOrder mkOrder = new MKOrder();
        ArrayList<MKOrder.OrderItem> orderItemds = new ArrayList<>();
        for (MKCartItem cartItem : cartItems) {
            // Gift items are not sent as order items.
            if (!cartItem.isGift()) {
                MKOrder.OrderItem orderItem = mkOrder.new OrderItem();
                orderItem.setSku_uid(cartItem.getSku_uid());
                orderItem.setIcon_url(cartItem.getIcon_url());
                orderItem.setItem_name(cartItem.getItem_name());
                orderItem.setNumber(cartItem.getNumber());
                orderItemds.add(orderItem);
            }
        }
        mkOrder.setOrder_item_list(orderItemds.toArray(new MKOrder.OrderItem[orderItemds.size()]));
        mkOrder.setConsignee(consignee);
        // Reads consignee without a null check. submitOrder calls this only when an address is
        // present.
        mkOrder.setConsignee_uid(consignee.getConsignee_uid());
        mkOrder.setPayment_id(payType);
        // No invoice is requested, and the delivery id is fixed at 0.
        mkOrder.setIs_invoice(false);
        mkOrder.setDelivery_id(0);
        mkOrder.setSource_type(sourceType);
        if(coupon != null){
            mkOrder.setCoupon_list(new MKCoupon[]{coupon});
        }
        if(wealth != null){
            // The balance sent is the amount typed, not the account total, which still caps the
            // balance field.
            MKWealth used = wealth.clone();
            used.setAmount(getInputBalance());
            mkOrder.setWealth_account_list(new MKWealth[]{used});
        }

        // A stored preCode, when present, goes into the order's attach info.
        String preCode = MKStorage.getStringValue("preCode", "");
        if (!TextUtils.isEmpty(preCode)) {
            mkOrder.setAttach_info(preCode);
        }
        if (!TextUtils.isEmpty(noteText.getText().toString())) {
            mkOrder.setUser_memo(noteText.getText().toString());
        }
        // The installed-app check runs after the order object is built but before any request, so
        // nothing is sent when it fails.
        if (payType == WEIXIN && !AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
            UIUtil.toast(this, "请先安装微信客户端");
            hideLoading();
            return;
        }

        MKOrder.OrderItem[] orderItems = mkOrder.getOrder_item_list();
        for(MKOrder.OrderItem item : orderItems){
            // Logs each sku uid at error level before submission.
            Log.e("sku_uid",item.getSku_uid());
        }

        MKOrderCenter.addOrder(
            mkOrder,
            new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    final MKAddOrderResponse response = (MKAddOrderResponse) baseObject;
                    // Kept in the field because the nested payment callbacks and onActivityResult
                    // need it after this response is gone.
                    orderUid = response.getData().getOrder_uid();
                    // Status "30" is treated as needing no online payment: success is shown at
                    // once with dueBeforeBalance as the amount.
                    if(TextUtils.equals("30", response.getData().getOrder_status())){
                        Intent intent = new Intent(CartOrderActivity.this, PaySuccessActivity.class);
                        intent.putExtra("order_uid", orderUid);
                        intent.putExtra("sum_money", String.valueOf(dueBeforeBalance));
                        intent.putExtra("pay_type", "余额支付");
                        intent.putExtra("fragmentTag", 2);
                        startActivity(intent);

                    }else{
                        // The order already exists at this point. Any payment failure below
                        // therefore leads to the order detail screen rather than back here.
                        showLoading(false);
                        MKOrderCenter.getPayment(
                                response.getData().getOrder_uid(),
                                String.valueOf(payType),
                                new MKBusinessListener() {
                                    @Override
                                    public void onSuccess(MKBaseObject baseObject) {
                                        hideLoading();
                                        final MKPaymentResponse response = (MKPaymentResponse) baseObject;
                                        // The success screen on this path shows the server's pay
                                        // amount, not the locally computed sumOfMoney.
                                        final long payAmount = response.getData().getPay_amount();
                                        switch (payType) {
                                            case ALIPAY:
                                                // Alipay runs only with a parameter string. Without
                                                // one, the order detail opens unpaid.
                                                if (response.getData().getParams() != null && response.getData().getParams().getParam() != null) {
                                                    MKPay.aliPay(
                                                            CartOrderActivity.this,
                                                            response.getData().getParams().getParam(),
                                                            new MKPay.PayServiceListener() {
                                                                @Override
                                                                public void onSuccess(PayResult payResult) {
                                                                    Intent intent = new Intent(CartOrderActivity.this, PaySuccessActivity.class);
                                                                    intent.putExtra("order_uid", orderUid);
                                                                    intent.putExtra("sum_money", String.valueOf(payAmount));
                                                                    intent.putExtra("pay_type", "支付宝支付");
                                                                    intent.putExtra("fragmentTag", 2);
                                                                    startActivity(intent);
                                                                }

                                                                @Override
                                                                public void onFail(PayResult payResult) {
                                                                    // A failed or abandoned Alipay payment opens the
                                                                    // order detail, where the order still exists.
                                                                    Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                                                                    intent.putExtra("order_uid", orderUid);
                                                                    intent.putExtra("fragmentTag", 1);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                    );
                                                } else {
                                                    Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    intent.putExtra("fragmentTag", 1);
                                                    startActivity(intent);
                                                }
                                                break;
                                            case WEIXIN:
                                                // The order uid and amount are written to MKStorage,
                                                // because this branch starts no success or detail
                                                // screen itself.
                                                MKStorage.setStringValue("order_uid", orderUid);
                                                MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                                // Passes the whole params object and the app id from
                                                // string resources.
                                                MKPay.weixinPay(CartOrderActivity.this, response.getData().getParams(), getString(R.string.wx_app_id));
                                                break;
                                            case UNIONPAY:
                                                MKStorage.setStringValue("order_uid", orderUid);
                                                MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                                // UnionPay results come back through
                                                // onActivityResult as the "pay_result" extra;
                                                // without parameters the order detail opens, as
                                                // for Alipay.
                                                if (response.getData().getParams() != null) {
                                                    // Only the params' tn value is passed, with "00" as
                                                    // the last argument.
                                                    MKPay.unionPay(CartOrderActivity.this, response.getData().getParams().getTn(), "00");
                                                } else {
                                                    Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    intent.putExtra("fragmentTag", 1);
                                                    startActivity(intent);
                                                }
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onFail(MKBaseObject baseObject) {
                                        // Order creation succeeded but the payment request failed.
                                        // The message is shown and the order detail opens.
                                        MKBaseResponse response = (MKBaseResponse) baseObject;
                                        hideLoading();
                                        UIUtil.toast(CartOrderActivity.this, response.getMsg());
                                        Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                                        intent.putExtra("order_uid", orderUid);
                                        intent.putExtra("fragmentTag", 1);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError() {
                                        hideLoading();
                                        Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                                        intent.putExtra("order_uid", orderUid);
                                        intent.putExtra("fragmentTag", 1);
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    // If order creation fails, the user stays on this screen with the form intact
                    // and can submit again.
                    hideLoading();
                    UIUtil.toast(CartOrderActivity.this, baseObject.getMsg());
                }

                @Override
                public void onError() {
                    // A network error only hides loading. Unlike onFail, no message is shown.
                    hideLoading();
                }
            }
        );
    }

    /**
     * When the user is not logged in, nothing is requested here, so initData never runs.
     */
    private void getAddressData(){
        if(MKUserCenter.isLogin()){
            MKConsigneeCenter.getConsigneeList(
                new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                        if (response.getData() != null && response.getData().getConsignee_list().length > 0) {
                            for (MKConsignee mkConsignee : response.getData().getConsignee_list()) {
                                // If several entries are marked default, the last one in the list
                                // wins.
                                if (mkConsignee.getIs_default()) {
                                    consignee = mkConsignee;
                                }
                            }
                            // With no default entry, the first address is used.
                            if (consignee == null) {
                                consignee = response.getData().getConsignee_list()[0];
                            }
                            showAddressView();
                            isHaveAddress = true;
                            hasAddress();
                        } else {
                            isHaveAddress = false;
                            nullAddress();
                        }
                        // Settlement runs after the address choice so that the delivery fee
                        // reflects it. With no address it runs with a null uid.
                        initData();
                    }
                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        // A failed or errored address load still settles, just without an address.
                        nullAddress();
                        initData();
                    }
                    @Override
                    public void onError() {
                        nullAddress();
                        initData();
                    }
                }
            );
        }
    }

    /**
     * The header shows either the add-address prompt or the address block, never both.
     */
    private void nullAddress() {
        nullAddressView.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
    }

    private void hasAddress() {
        nullAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Province, city, area and town codes are turned into names through UnitDbUtil. The town part
     * is added only when a name is found.
     */
    private void showAddressView() {
        String province = UnitDbUtil.getProvince(CartOrderActivity.this, String.valueOf(consignee.getProvince_code()));
        String city = UnitDbUtil.getCity(CartOrderActivity.this, String.valueOf(consignee.getCity_code()));
        String area = UnitDbUtil.getArea(CartOrderActivity.this, String.valueOf(consignee.getArea_code()));
        String street = UnitDbUtil.getStreet(this, String.valueOf(consignee.getTown_code()));
        if(TextUtils.isEmpty(street)){
            // For example, with province A, city B, area C and no street, the result is "A-B-C".
            areaView.setText(province + "-" + city + "-" + area);
        }else{
            areaView.setText(province + "-" + city + "-" + area + "-" + street);
        }
        addressView.setText(consignee.getAddress());
        contactView.setText(consignee.getConsignee() + "  " + consignee.getMobile());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            // Assumes the returned intent has extras; getExtras() on an intent without extras
            // returns null.
            String union_result = data.getExtras().getString("pay_result");
            if(!TextUtils.isEmpty(union_result)){
                // Matching ignores case. Any other value besides success, fail and cancel does
                // nothing.
                if(union_result.equalsIgnoreCase("success")){
                    Intent intent = new Intent(CartOrderActivity.this, PaySuccessActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    // The amount shown is sumOfMoney from the last updatePrice, not the server's
                    // pay amount.
                    intent.putExtra("sum_money", String.valueOf(sumOfMoney));
                    intent.putExtra("pay_type", "银联支付");
                    intent.putExtra("fragmentTag", 2);
                    startActivity(intent);
                }else if(union_result.equalsIgnoreCase("fail")){
                    Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("fragmentTag", 1);
                    startActivity(intent);
                }else if(union_result.equalsIgnoreCase("cancel")){
                    Intent intent = new Intent(CartOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("fragmentTag", 1);
                    startActivity(intent);
                }
            }

            // Both the add screen and the manage screen return here. A null consignee switches the
            // header to the add-address prompt.
            if(requestCode == RESULT_MANAGE_ADDRESS){
                consignee = (MKConsignee) data.getSerializableExtra("consignee");
                if(consignee != null){
                    showAddressView();
                    hasAddress();
                    isHaveAddress = true;
                }else{
                    nullAddress();
                    isHaveAddress = false;
                }
                // Re-settles so that the delivery fee and discounts match the new address.
                // setupView then rebuilds the footer.
                initData();
            }

            if(requestCode == RESULT_COUPON){
                // The position defaults to 0 if the extra is missing. It indexes couponList from
                // the latest settlement.
                int position = data.getIntExtra("position", 0);
                coupon = couponList.get(position);
                // Only the price is updated; no new settlement is requested for the coupon.
                coupon.setSelect(true);
                updatePrice();
            }
        }
    }

    /**
     * Due amount = total + delivery − direct discounts − coupon − balance. E.g. 10000 + 800 − 1000
     * − 500 − 2000 leaves 7300 due; dueBeforeBalance is 9300.
     */
    private void updatePrice(){
        // Reads the coupon's "quota" property as its value. If the property is missing,
        // couponValue keeps its previous value.
        if(coupon != null){
            for (MKProperty  property : coupon.getProperty_list()) {
                if (TextUtils.equals("quota", property.getName())) {
                    couponValue = NumberUtil.strToInt(property.getValue());
                    break;
                }
            }
            couponText.setText("-￥"  + NumberUtil.getFormatPrice(String.valueOf(couponValue)));
        }

        // Starts from the settlement total on every call, so repeated calls never apply a
        // deduction twice.
        sumOfMoney = response.getData().getSettlement_info().getTotal_price();
        String sumPayDetail = "￥" + NumberUtil.getFormatPrice(response.getData().getSettlement_info().getTotal_price());
        order_amount.setText(sumPayDetail);
        long delivery_fee = response.getData().getSettlement_info().getDelivery_fee();
        sumOfMoney += delivery_fee;
        sumPayDetail = sumPayDetail +" + " + "￥" + NumberUtil.getFormatPrice(delivery_fee) + "运费";

        long totalManjian = 0;
        if(response.getData().getSettlement_info().getDirect_discount_list() != null) {
            for (MKItemDiscountInfo discountInfo : response.getData().getSettlement_info().getDirect_discount_list()) {
                sumOfMoney -= discountInfo.getDiscount_amount();
                totalManjian += discountInfo.getDiscount_amount();
            }
        }
        if(totalManjian > 0){
            sumPayDetail = sumPayDetail + " - ￥" + NumberUtil.getFormatPrice(totalManjian) + "满减";
        }

        if(couponValue > 0){
            sumOfMoney -= couponValue;
            sumPayDetail = sumPayDetail + " - ￥" + NumberUtil.getFormatPrice(couponValue) + "优惠";
        }
        // Recorded before the balance is taken off, because the balance field's cap and the
        // no-payment success amount both use it.
        dueBeforeBalance = sumOfMoney;
        long balance = getInputBalance();
        // getInputBalance returns 0 for empty text, so the balance line still updates and shows
        // zero.
        if(balance >= 0){
            sumOfMoney -= balance;
            use_balance.setText("￥"+NumberUtil.getFormatPrice(balance));
        }


        // Deductions larger than the total show as zero due, though sumOfMoney itself stays
        // negative.
        if(sumOfMoney < 0){
            sumPayValue.setText("需付：￥0.00");
        }else {
            sumPayValue.setText("需付：￥" + NumberUtil.getFormatPrice(sumOfMoney));
        }
        this.sumPayDetail.setText(sumPayDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three payment rows act as radio buttons. The chosen row gets a transparent
            // background and the check glyph, and the other two get the unselect drawable and
            // empty text.
            case R.id.alipay_layout:
                payType = ALIPAY;
                this.alipaySelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                alipaySelect.setText(getString(R.string.iconFontChecked));
                this.weixinSelect.setBackgroundResource(R.drawable.unselect);
                weixinSelect.setText("");
                this.unionSelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setText("");
                break;
            case R.id.weixin_layout:
                payType = WEIXIN;
                this.weixinSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                weixinSelect.setText(getString(R.string.iconFontChecked));
                this.alipaySelect.setBackgroundResource(R.drawable.unselect);
                alipaySelect.setText("");
                this.unionSelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setText("");
                break;
            case R.id.union_pay_layout:
                payType = UNIONPAY;
                this.unionSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                unionSelect.setText(getString(R.string.iconFontChecked));
                this.weixinSelect.setBackgroundResource(R.drawable.unselect);
                weixinSelect.setText("");
                this.alipaySelect.setBackgroundResource(R.drawable.unselect);
                alipaySelect.setText("");
                break;
            // Submission goes through submitOrder's address check first.
            case R.id.cart_order_go_pay:
                submitOrder();
                break;
            case R.id.address_layout:
                manageAddress();
                break;
            case R.id.null_address:
                addAddress();
                break;
            // Passes the latest settlement's coupons and the order lines. The screen answers with
            // a position through onActivityResult.
            case R.id.use_coupon_content:
                Intent intent = new Intent(this, CouponActivity.class);
                intent.putExtra("coupon_list", couponList);
                intent.putExtra("order_item_list", orderList);
                startActivityForResult(intent, RESULT_COUPON);
                break;
        }
    }

    /**
     * Opens the editor with no consignee. Both address screens share one request code, so both
     * returns are handled the same way.
     */
    private void addAddress(){
        Intent intent = new Intent(this, AddressEditActivity2.class);
        startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
    }

    private void manageAddress() {
        Intent intent = new Intent(this, AddressManageActivity.class);
        // Passes the current consignee, which may be null.
        intent.putExtra("consignee", consignee);
        startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
    }

    private void submitOrder() {
        // Both the area and contact text must be filled and isHaveAddress must be true. This keeps
        // addNewOrder from reading a null consignee.
        if (!TextUtils.isEmpty(areaView.getText()) && !TextUtils.isEmpty(contactView.getText()) && isHaveAddress) {
            addNewOrder();
        } else {
            UIUtil.toast(CartOrderActivity.this, "请先选择地址");
        }
    }
}
