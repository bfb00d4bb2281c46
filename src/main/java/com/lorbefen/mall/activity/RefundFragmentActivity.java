/*
 * Collects and submits a refund request for one item of an order. start packs the order uid, sku
 * uid, type and amounts into the Intent. onCreate builds one MKOrderRefund and gives it to
 * RefundFragment together with the type and amounts. Reasons are requested at startup;
 * showReasonListDialog tries again if none are present, otherwise lets the user pick one, stores
 * its id on the refund and informs the form. submit lets the form validate, then sends the order
 * uid with a one-element list holding the refund, and closes on success.
 */
package com.lorbefen.mall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.refund.MKGetOrderRefundReasonListResponse;
import com.brilelia.lib.business.order.refund.MKOrderRefund;
import com.brilelia.lib.business.order.refund.MKOrderRefundReason;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.RefundFragment;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Collections;

/**
 * 申请退款 for one item of an order: hosts the form (RefundFragment), offers the reasons from the
 * server and sends the refund line.
 */
public class RefundFragmentActivity extends BaseFragmentActivity {
    /** 仅退款 (also what an item not yet shipped gets) */
    public static final int TYPE_REFUND = 10;
    /** 退货退款 */
    public static final int TYPE_RETURN = 20;

    /**
     * The single object that submit sends. This activity sets the sku, the type and the reason id
     * on it.
     */
    private MKOrderRefund refund;
    private RefundFragment fragment;
    /**
     * Null until a successful load that carries data.
     */
    private MKOrderRefundReason[] reasons;

    /** Amounts in cents (fen). */
    public static void start(Context context, String order_uid, String sku_uid, int type,
                             long payment_amount, long discount_amount, long point_amount) {
        // The extra keys here must match those read in onCreate and submit: "order_uid",
        // "sku_uid", "type", "amount", "discount_amount" and "point".
        Intent intent = new Intent(context, RefundFragmentActivity.class);
        intent.putExtra("order_uid", order_uid);
        intent.putExtra("sku_uid", sku_uid);
        intent.putExtra("type", type);
        intent.putExtra("amount", payment_amount);
        intent.putExtra("discount_amount", discount_amount);
        intent.putExtra("point", point_amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        Intent intent = getIntent();
        refund = new MKOrderRefund();
        refund.setSku_uid(intent.getStringExtra("sku_uid"));
        // A missing type extra falls back to TYPE_REFUND (10), both here and for the form.
        refund.setRefund_type(intent.getIntExtra("type", TYPE_REFUND));
        // the form writes amount and description into this same object
        fragment = RefundFragment.newInstance(refund, intent.getIntExtra("type", TYPE_REFUND),
                intent.getLongExtra("amount", 0), intent.getLongExtra("discount_amount", 0), intent.getLongExtra("point", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.refund_container, fragment).commit();

        findViewById(R.id.refund_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Loaded at startup so the reason dialog usually has data when first opened.
        loadReasons();
    }

    private void loadReasons() {
        MKOrderCenter.getOrderRefundReasonList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKGetOrderRefundReasonListResponse response = (MKGetOrderRefundReasonListResponse) baseObject;
                // When the response has no data, reasons keeps its previous value.
                if (response.getData() != null) {
                    reasons = response.getData().getRefund_reason_list();
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // Failure only shows a message; the next tap on the reason row triggers another
                // load.
                UIUtil.toast(RefundFragmentActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                UIUtil.toast(RefundFragmentActivity.this, getString(R.string.http_error));
            }
        });
    }

    /** Called by the form's reason row. */
    public void showReasonListDialog() {
        // With no reasons yet, the tap only starts a load and shows nothing; the user has to tap
        // again after it arrives.
        if (reasons == null || reasons.length == 0) {
            loadReasons();
            return;
        }
        // Labels keep the order of reasons, so the dialog's which indexes reasons directly: which
        // 2 → reasons[2].
        String[] items = new String[reasons.length];
        for (int i = 0; i < reasons.length; i++) {
            items[i] = reasons[i].getRefund_reason();
        }
        new AlertDialog.Builder(this).setTitle("退款原因").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is written to the refund before the form is told, so a submit after this
                // carries the chosen reason.
                refund.setRefund_reason_id(reasons[which].getRefund_reason_id());
                fragment.onWheelResult(reasons[which]);
            }
        }).show();
    }

    private void submit() {
        // The form decides what is missing and reports it; a false result sends nothing.
        if (!fragment.checkInput()) {
            return;
        }
        showLoading(false);
        // The order uid is read from the Intent at submit time; the request carries exactly one
        // refund line.
        MKOrderCenter.refundOrder(getIntent().getStringExtra("order_uid"), Collections.singletonList(refund), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(RefundFragmentActivity.this, "退款申请已提交");
                finish();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // Failures keep the form open with its input so the user can retry.
                hideLoading();
                UIUtil.toast(RefundFragmentActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(RefundFragmentActivity.this, getString(R.string.http_error));
            }
        });
    }
}
