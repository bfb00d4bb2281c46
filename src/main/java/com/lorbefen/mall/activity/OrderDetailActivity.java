/*
 * Loads one order by uid each time the screen resumes and renders it: header fields, the product
 * list, discount rows, the total, a delivery fragment chosen by delivery id, and up to three
 * action buttons whose labels and handlers depend on the order status. The uid comes either from a
 * deep-link query parameter or from an intent extra. Button handlers open other screens, confirm
 * cancel or delete through two reusable dialogs, call MKOrderCenter and then reload or finish, or
 * slide in a payment picker over a dim backdrop that both a backdrop tap and the back key dismiss.
 * Payment results return through onActivityResult, and fragmentTag decides where the back key
 * leads.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.OrderProductAdapter;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.fragment.DistributionExpressByStoreFragment;
import com.lorbefen.mall.fragment.DistributionExpressFragment;
import com.lorbefen.mall.fragment.DistributionSelfPickupFragment;
import com.lorbefen.mall.fragment.PayTypeFragment;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class OrderDetailActivity extends BaseFragmentActivity {
    public static final String KEY_JUST_SHOW = "JUST_SHOW";

    private TextView statusView;
    private TextView numView;
    private TextView dateView;
    private TextView expressView;
    private TextView totalView;
    private ChildListView listView;
    private OrderProductAdapter adapter;
    private ScrollView scrollView;

    private TextView leftButton;
    private TextView centerButton;
    private TextView rightButton;
    private LinearLayout disCountLay;
    private ImageView stripeImage;
    /**
     * Set by each successful load. Every button handler and onActivityResult read it, so they
     * depend on a load having completed first.
     */
    private MKOrder order;

    /**
     * Dim backdrop shown while the payment picker is up; tapping it removes the picker.
     */
    private FrameLayout backLayout;

    private Dialog cancelOrderDialog;
    private Dialog deleteOrderDialog;

    private final Handler mHandler = new Handler();
    /**
     * Most recent payment picker added by OnPayListener, kept so the backdrop tap and the back key
     * can check isVisible and remove it.
     */
    private PayTypeFragment payTypeFragment;

    /**
     * Re-read from the intent on every load. Cancel and delete send this value, while receipt,
     * logistics and payment use the loaded order's own uid.
     */
    private String order_uid;

    /**
     * Stays -1 when the intent has no extras and becomes 0 when extras exist without the key,
     * since getInt defaults to 0. Only a positive value, such as the 2 that PaySuccessActivity
     * sends, makes the back key open MyOrderActivity.
     */
    private int fragmentTag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentTag = getIntent().getExtras().getInt("fragmentTag");
        }

        // Views are bound before initListener, because it attaches a listener to backLayout.
        initView();
        initDialog();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers the first display after onCreate and also refreshes the
        // status and buttons after returning from the payment, comment or logistics screens.
        getOrderDetail();
    }

    private void initView() {
        statusView = (TextView) findViewById(R.id.status);
        numView = (TextView) findViewById(R.id.num);
        dateView = (TextView) findViewById(R.id.date);
        expressView = (TextView) findViewById(R.id.express);
        totalView = (TextView) findViewById(R.id.total);
        listView = (ChildListView) findViewById(R.id.list);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        leftButton = (Button) findViewById(R.id.btn_left_detail);
        centerButton = (Button) findViewById(R.id.btn_center_detail);
        rightButton = (Button) findViewById(R.id.btn_right_detail);
        stripeImage = (ImageView) findViewById(R.id.top_stripe);
        backLayout = (FrameLayout) findViewById(R.id.black_background);
        disCountLay = (LinearLayout) findViewById(R.id.disCountLay);

        // The stripe bitmap and the screen width go to UIUtil.createRepeater, and its result fills
        // the top stripe image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        stripeImage.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(this), bitmap));

    }

    /**
     * Both dialogs inflate the same dialog_choose layout with a different prompt: method_one backs
     * out and method_two performs the action. The null checks keep each dialog built only once.
     */
    private void initDialog() {
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView) view.findViewById(R.id.pay_type_label)).setText("确定要取消吗？");
            cancelOrderDialog.setContentView(view);
            cancelOrderDialog.setCancelable(true);
            cancelOrderDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) cancelOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) cancelOrderDialog.findViewById(R.id.method_two);
            // The backing-out listener dismisses both dialogs, so one class serves either dialog.
            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogCancelOrderListener());
        }

        if (deleteOrderDialog == null) {
            deleteOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView) viewToLoad.findViewById(R.id.pay_type_label)).setText("确定要删除吗？");
            deleteOrderDialog.setContentView(viewToLoad);
            deleteOrderDialog.setCancelable(true);
            deleteOrderDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) deleteOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteOrderDialog.findViewById(R.id.method_two);
            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogDeleteListener());
        }

    }

    private void initListener() {
        // Same removal as the back-key branch in onKeyDown: identical animations, the picker is
        // removed and the backdrop hidden. A tap while no picker is visible does nothing.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payTypeFragment != null && payTypeFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment)
                            .commitAllowingStateLoss();
                    backLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void getOrderDetail(){
        if(getIntent() != null){
            // A deep link carries the uid as the order_uid query parameter; if its data uri is
            // null, the value from the previous load stays. Any other intent reads the order_uid
            // extra, which may be null.
            if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
                Uri uri = getIntent().getData();
                if(uri != null)
                    order_uid = uri.getQueryParameter("order_uid");
            }else {
                order_uid = getIntent().getStringExtra("order_uid");
            }
        }

        // Each of the three callbacks hides this loader, whatever the outcome.
        showLoading(false);
        MKOrderCenter.getOrder(order_uid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKOrderResponse mkOrderResponse = (MKOrderResponse) baseObject;
                order = mkOrderResponse.getData().getOrder();
                // A null order leaves the screen as it was. Only a non-null order rebuilds the
                // adapter, the header and the buttons.
                if (order != null) {
                    adapter = new OrderProductAdapter(OrderDetailActivity.this, order.getOrder_item_list(), new OrderProductAdapter.ItemOnClick() {
                        @Override
                        public void onClick(int position) {
                            // The adapter position indexes straight back into the same
                            // order_item_list array to open that product's detail page.
                            DetailActivity.start(OrderDetailActivity.this, order.getOrder_item_list()[position].getItem_uid());
                        }
                    });
                    adapter.setOrder(order);
                    adapter.setIsDetailActivity(true);
                    listView.setAdapter(adapter);
                    showOrderInfo();
                    // Posting defers the measurement until after the layout pass the new adapter
                    // triggers. ScrollView clamps scrollTo to its scroll range, so a 1200px view
                    // above an 1800px block gives off = -600 and lands at the top.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int off = scrollView.getHeight()
                                    - ((View) listView.getParent().getParent()).getMeasuredHeight();
                            scrollView.scrollTo(0, off);
                        }
                    });
                }
            }
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }


    /**
     * Fills the header from the loaded order, rebuilds the discount rows, swaps in the delivery
     * fragment and sets the buttons. It runs after every successful load.
     */
    private void showOrderInfo() {
        numView.setText(order.getOrder_sn());
        dateView.setText(order.getOrder_time());
        statusView.setText(getOrderStatus(order.getOrder_status()));
        // A delivery fee of exactly 0 shows the 包邮 label; any other fee shows a formatted price.
        if (0 == order.getDelivery_fee()) {
            expressView.setText("包邮");
        } else {
            expressView.setText("￥" + NumberUtil.getFormatPrice(order.getDelivery_fee()));
        }
        MKOrder.Order_discount[] discountList = order.getOrder_discount_list();
        if (discountList != null && discountList.length > 0) {
            // Clearing first keeps a reload from stacking duplicate rows. Each discount then adds
            // one item_discount row holding its label plus "：" and its amount shown as "-￥" plus
            // the formatted value.
            disCountLay.removeAllViews();
            for (MKOrder.Order_discount discount: discountList) {
                View view = View.inflate(this, R.layout.item_discount, null);
                ((TextView) view.findViewById(R.id.discount_desc)).setText(getDiscountDesc(discount) + "：");
                ((TextView) view.findViewById(R.id.discount_value)).setText("-￥" + NumberUtil.getFormatPrice(discount.getDiscount_amount()));
                disCountLay.addView(view);
            }
        }
        totalView.setText("￥" + NumberUtil.getFormatPrice(order.getTotal_amount()));

        // 加入fragment
        int delivery_id = order.getDelivery_id();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;
        // Delivery id 2 builds DistributionSelfPickupFragment with the consignee and store, and 3
        // builds DistributionExpressByStoreFragment. Any other id, including 0 or 1, falls to
        // DistributionExpressFragment with only the consignee.
        switch (delivery_id) {
            case 2:
                fragment = DistributionSelfPickupFragment.newInstance(order.getConsignee(), 0, order.getOrder_store(), true);
                break;
            case 3:
                fragment = DistributionExpressByStoreFragment.newInstance(order.getConsignee(), order.getOrder_store(), true);
                break;
            default:
                fragment = DistributionExpressFragment.newInstance(order.getConsignee(), true);
                break;
        }
        // replace drops whatever fragment the previous load put in the container.
        // commitAllowingStateLoss lets the commit go through even if the network callback arrives
        // after the activity has saved its state, in which case this change is not restored.
        transaction.replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();

        // Runs on each load, so the buttons follow the status most recently returned.
        initButton();
    }

    String getDiscountDesc(MKOrder.Order_discount discount) {
        String desc;
        // Codes "1" and "2" get fixed labels; any other code shows the description text the order
        // itself carries.
        switch (discount.getDiscount_code()){
            case "1":
                desc = "余额";
                break;
            case "2":
                desc = "积分";
                break;
            default:
                desc = discount.getDiscount_desc();
        }
        return desc;
    }

    /**
     * Only statuses 10 to 80 (and 21) set the buttons. Any other status leaves the buttons as the
     * layout or an earlier load left them.
     */
    private void initButton() {
        switch (order.getOrder_status()) {
            case MyOrderActivity.UNPAY:
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("取消订单");
                rightButton.setText("立即支付");
                centerButton.setOnClickListener(new OnCancelOrderListener());
                rightButton.setOnClickListener(new OnPayListener());
                break;

            case MyOrderActivity.CANCEL:
            case MyOrderActivity.REFUNDED:    // 已退款
            case MyOrderActivity.COMMENTED:    // 已评价
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                leftButton.setText("删除订单");
                leftButton.setOnClickListener(new OnDeleteListener());
                break;

            case MyOrderActivity.UNSENED:    // 待发货、退款中
            case MyOrderActivity.REFUNDING:
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("查看物流");
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setText("联系客服");
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.custom_service)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;

            case MyOrderActivity.UNRECEIVE:
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("查看物流");
                rightButton.setText("确认收货");
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnReceiveListener());
                break;

            case MyOrderActivity.UNCOMMENT:
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText("删除订单");
                centerButton.setText("查看物流");
                rightButton.setText("评价订单");
                leftButton.setOnClickListener(new OnDeleteListener());
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnCommentListener());
                break;

            case MyOrderActivity.CANCEL_BY_SELLER:    // 商家已取消
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps a status constant to its label. An unlisted status returns the empty string, which
     * leaves the status view blank.
     */
    private String getOrderStatus(int status_no) {
        String status = "";
        switch (status_no) {
            case MyOrderActivity.UNPAY://待支付
                status = "待支付";
                break;
            case MyOrderActivity.CANCEL://无效单
                status = "无效单";
                break;
            case MyOrderActivity.UNSENED://待发货
                status = "待发货";
                break;
            case MyOrderActivity.UNRECEIVE://待收货
                status = "待收货";
                break;
            case MyOrderActivity.UNCOMMENT://待评价
                status = "待评价";
                break;
            case MyOrderActivity.COMMENTED://已评价
                status = "已评价";
                break;
            case MyOrderActivity.REFUNDING://退款中
                status = "退款中";
                break;
            case MyOrderActivity.REFUNDED://已退款
                status = "已退款";
                break;
            case MyOrderActivity.CANCEL_BY_SELLER://商家已取消
                status = "商家已取消";
                break;
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result intent that carries pay_result is handled, and an empty value returns
        // early. Matching ignores case, so "SUCCESS" counts as success, and any value other than
        // the three listed is ignored.
        if (data != null) {
            String union_result = data.getExtras().getString("pay_result");
            if (TextUtils.isEmpty(union_result)) return;

            if (union_result.equalsIgnoreCase("success")) { // success
                // PaySuccessActivity gets the total as a string and fragmentTag 2, so going back
                // from it reopens this screen, whose back key then opens MyOrderActivity.
                Intent intent = new Intent(this, PaySuccessActivity.class);
                intent.putExtra("order_uid", order_uid);
                intent.putExtra("sum_money", String.valueOf(order.getTotal_amount()));
                intent.putExtra("fragmentTag", 2);
                intent.putExtra("pay_type", "银联支付");
                startActivity(intent);
            } else if (union_result.equalsIgnoreCase("fail")) {
                // Both failure and cancellation reload the order so the screen shows the status
                // the server now holds.
                getOrderDetail();
            } else if (union_result.equalsIgnoreCase("cancel")) {
                getOrderDetail();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the payment picker is visible, the back key only closes it and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (payTypeFragment != null && payTypeFragment.isVisible()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment)
                        .commitAllowingStateLoss();
                backLayout.setVisibility(View.GONE);
                return true;
            }

            // With a positive fragmentTag, MyOrderActivity opens with that tag as the order_type
            // string, e.g. 2 becomes "2", before this screen finishes.
            if (fragmentTag > 0){
                Intent intent = new Intent(this, MyOrderActivity.class);
                intent.putExtra("order_type", String.valueOf(fragmentTag));
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    private class OnCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderDetailActivity.this, OrderCommentActivity.class);
            // The whole loaded order goes in as an extra, which the Intent API accepts only for
            // Serializable or Parcelable values.
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    private class OnReceiveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showLoading(false);
            // Receipt takes an array of ids, and this screen sends just the one. On success the
            // order is reloaded, so the screen shows its new status and buttons.
            String[] orderUids = new String[]{order.getOrder_uid()};
            MKOrderCenter.receiptOrder(orderUids, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    getOrderDetail();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    private class OnDeliveryListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderDetailActivity.this, ExpressActivity.class);
            // ExpressActivity receives the loaded order's uid, not the one read from the intent.
            intent.putExtra("order_uid", order.getOrder_uid());
            startActivity(intent);
        }
    }


    private class OnDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only shows the confirmation; the delete request is sent from OnDialogDeleteListener.
            deleteOrderDialog.show();
        }
    }

    private class OnPayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The backdrop is shown first so a tap outside the picker can close it. Each click
            // builds a new PayTypeFragment from the order uid and total and replaces the stored
            // reference.
            backLayout.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = OrderDetailActivity.this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
            payTypeFragment = PayTypeFragment.getInstance(order.getOrder_uid(), order.getTotal_amount());
            fragmentTransaction.add(R.id.pay_type_fragment_layout, payTypeFragment, "pay_type").commitAllowingStateLoss();
        }
    }

    private class OnCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            cancelOrderDialog.show();
        }
    }

    private class OnDialogDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog closes before the request starts. On success a toast confirms and the
            // screen finishes; on failure or error only the loader hides and the order stays
            // shown.
            deleteOrderDialog.dismiss();
            showLoading(false);
            MKOrderCenter.deleteOrder(order_uid, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    UIUtil.toast(OrderDetailActivity.this, "删除成功");
                    finish();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    private class OnDialogCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            cancelOrderDialog.dismiss();
            showLoading(false);
            // A successful cancel finishes the screen instead of reloading it; failure or error
            // only hides the loader.
            MKOrderCenter.cancelOrder(order_uid, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    finish();
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    private class OnDialogCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismissing a dialog that is not showing has no effect, so both can be dismissed
            // whichever one is open.
            cancelOrderDialog.dismiss();
            deleteOrderDialog.dismiss();
        }
    }

}
