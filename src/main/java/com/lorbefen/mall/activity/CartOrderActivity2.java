/*
 * Shows an order preview for cart items passed in the intent and places the order. preData turns
 * the items into MKCartOrder entries, and initView attaches four fragments kept in a list whose
 * order drives two passes. setupView hands each fragment the settlement response from initData,
 * and addNewOrder lets each one fill in the MKOrder. After the server creates the order, a second
 * request fetches payment data, and the chosen pay type selects Alipay, WeChat or UnionPay, with
 * failures on this path opening the order detail screen. A UnionPay result extra is handled in
 * onActivityResult.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.CartOrderDiscountFragment;
import com.lorbefen.mall.fragment.CartOrderFragment;
import com.lorbefen.mall.fragment.CartOrderItemListFragment;
import com.lorbefen.mall.fragment.CartOrderPayTypeFragment;
import com.lorbefen.mall.fragment.DistributionModeFragment;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 购物车预览界面
 */
public class CartOrderActivity2 extends BaseFragmentActivity {
    @ViewInject(R.id.cart_order_go_pay)
    private TextView cart_order_go_pay;
    @ViewInject(R.id.sum_pay_value)
    private TextView sum_pay_value;
    /**
     * Amount due as last computed by updatePrice from the discount fragment. onActivityResult
     * reports it as the UnionPay amount.
     */
    private long sumOfMoney;
    private ArrayList<MKCartItem> cartItems = new ArrayList<>();
    /**
     * Set when order creation succeeds. Every later navigation reads it, including the
     * asynchronous pay callbacks and onActivityResult.
     */
    private String orderUid;
    private int sourceType = 0;
    /**
     * Holds one MKCartOrder per cart item, built in preData. It is shared with the discount
     * fragment and the settlement request.
     */
    private ArrayList<MKCartOrder> orderList = new ArrayList<>();
    private CartOrderDiscountFragment discountFragment;
    private CartOrderItemListFragment itemListFragment;
    private DistributionModeFragment deliveryTypeFragment;
    private CartOrderPayTypeFragment payTypeFragment;
    private long seller_id;

    /**
     * Filled in initView in the order delivery, item list, discount, pay type. Both update and
     * processMKOrder walk it in that order.
     */
    private List<CartOrderFragment> fragments = new ArrayList<>();

    public final static int RESULT_MANAGE_ADDRESS = 0;
    public final static int RESULT_COUPON = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order_2);
        InjectUtils.injectViews(this);

        preData();
        initView();
    }

    private void preData() {
        // The extra is expected to hold the cart items. source_type and SELLER_ID default to 0
        // when absent.
        cartItems = (ArrayList<MKCartItem>) getIntent().getSerializableExtra("cart_items");
        sourceType = getIntent().getIntExtra("source_type", 0);
        seller_id = getIntent().getLongExtra("SELLER_ID", 0);
        int len = cartItems.size();
        for (int i = 0; i < len; i++) {
            // Each entry carries the SKU uid, the quantity and the wireless price parsed with
            // NumberUtil.strToLong.
            orderList.add(new MKCartOrder(cartItems.get(i).getSku_uid(),
                    cartItems.get(i).getNumber(), NumberUtil.strToLong(cartItems.get(i).getWireless_price())));
        }
    }

    private void initData() {
        initData(null);
    }

    /**
     * Requests settlement for the current orderList, passing the consignee's uid or null when no
     * consignee is given. On success every fragment is refreshed and the price is recomputed
     * before the loading view is hidden.
     */
    public void initData(MKConsignee consignee) {
        MKCartCenter.getSettlement(orderList, consignee == null ? null : consignee.getConsignee_uid(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                setupView((MKSettlementResponse) baseObject);
                hideLoading();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                UIUtil.toast(CartOrderActivity2.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                UIUtil.toast(CartOrderActivity2.this, "网络连接异常");
            }
        });

    }

    private void initView() {
        deliveryTypeFragment = DistributionModeFragment.newInstance(getIntent().getBooleanExtra("from_shop_cart", false), seller_id);
        itemListFragment = CartOrderItemListFragment.newInstance(cartItems);
        discountFragment = CartOrderDiscountFragment.newInstance(orderList);
        payTypeFragment = CartOrderPayTypeFragment.newInstance();

        fragments.add(deliveryTypeFragment);
        fragments.add(itemListFragment);
        fragments.add(discountFragment);
        fragments.add(payTypeFragment);

        FragmentManager manager = getSupportFragmentManager();
        // All four containers are filled in a single transaction, so the fragments are attached
        // together.
        manager.beginTransaction()
               .replace(R.id.expressContainer, deliveryTypeFragment)
               .replace(R.id.itemListContainer, itemListFragment)
               .replace(R.id.discountContainer, discountFragment)
               .replace(R.id.payTypeContainer, payTypeFragment)
               .commit();

        cart_order_go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewOrder();
            }
        });
    }

    /**
     * Guarded because discountFragment stays null until initView runs.
     */
    public void clearInputPointAndBalance() {
        if (discountFragment != null) {
            discountFragment.clearInput();
        }
    }

    private void setupView(MKSettlementResponse reply) {
        for (CartOrderFragment fragment : fragments) {
            fragment.update(reply);
        }

        updatePrice();
    }

    /**
     * The payable total comes only from discountFragment.discountAmount(), so both the displayed
     * price and sumOfMoney change only when this runs.
     */
    public void updatePrice() {
        sumOfMoney = discountFragment.discountAmount();
        sum_pay_value.setText("需付：" + "￥" + NumberUtil.getFormatPrice(sumOfMoney));
    }

    private void addNewOrder() {
        // A new order is built on each click: no invoice, the intent's source type and any stored
        // preCode as attach info. Each fragment then adds its own part.
        final MKOrder mkOrder = new MKOrder();
        mkOrder.setIs_invoice(false);
        mkOrder.setSource_type(sourceType);

        String preCode = MKStorage.getStringValue("preCode", "");
        if (!TextUtils.isEmpty(preCode)) {
            mkOrder.setAttach_info(preCode);
        }

        try {
            for (CartOrderFragment fragment : fragments) {
                fragment.processMKOrder(mkOrder);
            }
        } catch (CartOrderFragment.AddOrderIllegalArgumentException ex) {
            UIUtil.toast(this, ex.getMessage());
            return;
        }

        showLoading(false);

        // Read once before the request, so the payment branch uses the pay type that was selected
        // at click time.
        final int payType = payTypeFragment.getPayType();
        MKOrderCenter.addOrder(mkOrder, new MKBusinessListener() {

            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();

                MKAddOrderResponse response = (MKAddOrderResponse) baseObject;
                orderUid = response.getData().getOrder_uid();

                // Status "30" skips payment: the success screen opens with amount "0" and pay type
                // 无, and getPayment is not called.
                if (TextUtils.equals("30", response.getData().getOrder_status())) {
                	Intent intent = new Intent(CartOrderActivity2.this, PaySuccessActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("sum_money", "0");
                    intent.putExtra("pay_type", "无");
                    intent.putExtra("fragmentTag", 2);
                    startActivity(intent);
                } else {

                    showLoading(false);
                    // The order exists from this point on. Each failure below therefore opens its
                    // detail screen with fragmentTag 1 instead of staying on the preview.
                    MKOrderCenter.getPayment(response.getData().getOrder_uid(), String.valueOf(payType),
                            new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {
                            hideLoading();
                            MKPaymentResponse response = (MKPaymentResponse) baseObject;
                            // The Alipay and WeChat paths report this server amount, not
                            // sumOfMoney.
                            final long payAmount = response.getData().getPay_amount();
                            // Any other pay type does nothing after the payment data arrives.
                            switch (payType) {
                                case CartOrderPayTypeFragment.ALIPAY:
                                    if (response.getData().getParams() != null
                                            && response.getData().getParams().getParam() != null) {
                                        // Alipay reports to this listener. Success opens the
                                        // pay-success screen with payAmount, and failure opens the
                                        // order detail.
                                        MKPay.aliPay(CartOrderActivity2.this, response.getData().getParams().getParam(),
                                            new MKPay.PayServiceListener() {
                                                @Override
                                                public void onSuccess(PayResult payResult) {
                                                    Intent intent = new Intent(CartOrderActivity2.this, PaySuccessActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    intent.putExtra("sum_money", "" + payAmount);
                                                    intent.putExtra("pay_type", "支付宝支付");
                                                    intent.putExtra("fragmentTag", 2);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onFail(PayResult payResult) {
                                                    Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    intent.putExtra("fragmentTag", 1);
                                                    startActivity(intent);
                                                }
                                            });
                                    } else {
                                        Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                                        intent.putExtra("order_uid", orderUid);
                                        intent.putExtra("fragmentTag", 1);
                                        startActivity(intent);
                                    }
                                    break;
                                case CartOrderPayTypeFragment.WEIXIN:
                                    // This branch starts no activity here to carry extras, so the
                                    // order uid and amount go to MKStorage. The call also needs
                                    // the WeChat app id from resources.
                                    MKStorage.setStringValue("order_uid", orderUid);
                                    MKStorage.setStringValue("sum_money", "" + payAmount);
                                    MKPay.weixinPay(CartOrderActivity2.this, response.getData().getParams(), getString(R.string.wx_app_id));
                                    break;
                                case CartOrderPayTypeFragment.UNIONPAY:
                                    MKStorage.setStringValue("order_uid", orderUid);
                                    MKStorage.setStringValue("sum_money", "" + payAmount);
                                    // Without parameters the order detail screen opens, as in
                                    // the Alipay branch.
                                    if (response.getData().getParams() != null) {
                                        // The transaction number from the params is passed
                                        // together with the fixed argument "00".
                                        MKPay.unionPay(CartOrderActivity2.this, response.getData().getParams().getTn(), "00");
                                    } else {
                                        Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                                        intent.putExtra("order_uid", orderUid);
                                        intent.putExtra("fragmentTag", 1);
                                        startActivity(intent);
                                    }
                                    break;
                            }

                        }

                        @Override
                        public void onFail(MKBaseObject baseObject) {
                            // The failure is cast to MKBaseResponse for its message, which is
                            // toasted before the detail screen opens.
                            MKBaseResponse response = (MKBaseResponse) baseObject;
                            hideLoading();
                            com.lorbefen.mall.utils.UIUtil.toast(CartOrderActivity2.this, response.getMsg());
                            Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                            intent.putExtra("order_uid", orderUid);
                            intent.putExtra("fragmentTag", 1);
                            startActivity(intent);
                        }

                        @Override
                        public void onError() {
                            hideLoading();
                            Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                            intent.putExtra("order_uid", orderUid);
                            intent.putExtra("fragmentTag", 1);
                            startActivity(intent);
                        }
                    });
                }
            }

            // If order creation fails, the loading indicator is cleared and the reason is shown.
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(CartOrderActivity2.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(CartOrderActivity2.this, "网络连接异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is inspected regardless of requestCode or resultCode, and only a
        // pay_result extra affects what happens.
        if (data != null) {
            String union_result = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(union_result)) {
                // Matching ignores case. success opens the pay-success screen with sumOfMoney and
                // 银联支付, fail and cancel open the order detail, and any other value does nothing.
                if (union_result.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(CartOrderActivity2.this, PaySuccessActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("sum_money", "" + sumOfMoney);
                    intent.putExtra("pay_type", "银联支付");
                    intent.putExtra("fragmentTag", 2);
                    startActivity(intent);
                } else if (union_result.equalsIgnoreCase("fail")) {
                    Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("fragmentTag", 1);
                    startActivity(intent);
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    Intent intent = new Intent(CartOrderActivity2.this, OrderDetailActivity.class);
                    intent.putExtra("order_uid", orderUid);
                    intent.putExtra("fragmentTag", 1);
                    startActivity(intent);
                }
            }
        }
    }
}
