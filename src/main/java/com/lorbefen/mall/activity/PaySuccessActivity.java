/*
 * Shows the outcome of a completed payment: the order uid, the amount and the payment type, all
 * read from intent extras, plus buttons that lead back to the order or to the home tab. The title
 * bar's left action, the back key and the order button each open OrderDetailActivity with
 * fragmentTag 2, so that screen's back key then leads to MyOrderActivity. No network calls are
 * made here.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.NumberUtil;

public class PaySuccessActivity extends BaseFragmentActivity {
    private TextView orderDetail;
    private TextView backHome;

    private TextView payMoney;
    private TextView payType;
    private TextView order_uid;

    private String orderUid;
    private String sumOfMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        initView();

        initListener();
    }

    private void initView() {
        orderDetail = (TextView) findViewById(R.id.pay_success_order);
        backHome = (TextView) findViewById(R.id.pay_success_back_home);
        payMoney = (TextView) findViewById(R.id.pay_money);
        payType = (TextView) findViewById(R.id.pay_type);

        order_uid = (TextView) findViewById(R.id.order_uid);
        // These extras come from OrderDetailActivity.onActivityResult. sum_money arrives as a
        // string and is passed as-is to NumberUtil.getFormatPrice.
        orderUid = getIntent().getStringExtra("order_uid");
        sumOfMoney = getIntent().getStringExtra("sum_money");

        order_uid.setText("订单号：" + orderUid);

        payMoney.setText("付款金额：￥" + NumberUtil.getFormatPrice(sumOfMoney) + "元");

        payType.setText("付款方式：" + getIntent().getStringExtra("pay_type"));

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        Intent intent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                        intent.putExtra("order_uid", orderUid);
                        intent.putExtra("fragmentTag", 2);
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order screen is started on a back press, and super then applies the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_uid", orderUid);
            intent.putExtra("fragmentTag", 2);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListener() {
        orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                i.putExtra("order_uid", orderUid);
                i.putExtra("fragmentTag", 2);
                startActivity(i);
            }
        });

        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens MainActivity with HomeFragment.TAG in the tag extra.
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                intent.putExtra("tag", HomeFragment.TAG);
                startActivity(intent);
            }
        });
    }
}
