/*
 * Lets the user pick the refund type, then forwards all received extras to RefundFragmentActivity
 * and closes. start stores the order and sku uids and three amounts under the same keys that
 * RefundFragmentActivity.start uses. One shared click listener maps refund_return to TYPE_RETURN
 * and any other button to TYPE_REFUND.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbefen.mall.R;

/**
 * For a shipped item: choose 仅退款 or 退货退款, then the refund form.
 */
public class RefundServiceChooseActivity extends BaseFragmentActivity {

    /** Amounts in cents (fen). */
    public static void start(Context context, String order_uid, String sku_uid,
                             long payment_amount, long discount_amount, long point_amount) {
        Intent intent = new Intent(context, RefundServiceChooseActivity.class);
        intent.putExtra("order_uid", order_uid);
        intent.putExtra("sku_uid", sku_uid);
        intent.putExtra("amount", payment_amount);
        intent.putExtra("discount_amount", discount_amount);
        intent.putExtra("point", point_amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_service_choose);

        // One listener for both buttons; the type is chosen by the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                // refund_return gives TYPE_RETURN (20), refund_only gives TYPE_REFUND (10);
                // missing amounts are passed as 0.
                RefundFragmentActivity.start(RefundServiceChooseActivity.this, i.getStringExtra("order_uid"), i.getStringExtra("sku_uid"),
                        v.getId() == R.id.refund_return ? RefundFragmentActivity.TYPE_RETURN : RefundFragmentActivity.TYPE_REFUND,
                        i.getLongExtra("amount", 0), i.getLongExtra("discount_amount", 0), i.getLongExtra("point", 0));
                // Closed so that going back from the form skips this choice screen.
                finish();
            }
        };
        findViewById(R.id.refund_only).setOnClickListener(listener);
        findViewById(R.id.refund_return).setOnClickListener(listener);
    }
}
