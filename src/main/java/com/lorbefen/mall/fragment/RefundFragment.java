/*
 * Builds the refund form's arguments and, after the base fragment sets up its view, labels the
 * service row by refund type.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilelia.lib.business.order.refund.MKOrderRefund;
import com.lorbefen.mall.activity.RefundFragmentActivity;

/**
 * The refund form of RefundFragmentActivity; the service row shows the refund type.
 */
public class RefundFragment extends BaseRefundFragment {

    /** Amounts in cents (fen); together they cap the refund. */
    public static RefundFragment newInstance(MKOrderRefund refund, int type, long amount, long discount_amount, long point) {
        // The keys are fixed strings; "type" is read back by that name in initView below.
        Bundle args = new Bundle();
        args.putSerializable("obj", refund);
        args.putInt("type", type);
        args.putLong("amount", amount);
        args.putLong("discount_amount", discount_amount);
        args.putLong("point", point);
        RefundFragment fragment = new RefundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Runs after super.initView. Any type other than TYPE_RETURN, including the 0 that getInt
        // gives when the key is absent, is labeled 仅退款.
        tv_service.setText(getArguments().getInt("type") == RefundFragmentActivity.TYPE_RETURN ? "退货退款" : "仅退款");
    }
}
