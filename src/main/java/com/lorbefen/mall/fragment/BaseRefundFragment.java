/*
 * Shared base for refund request screens. It reads the refund object and the order's paid amount,
 * merchant discount and points from the fragment arguments and adds them up as the refundable
 * maximum. It binds injected views from a layout that subclasses may replace. Two text watchers
 * keep the MKOrderRefund in step with the amount and description fields as the user types, and
 * checkInput validates the reason and amount before submission. Amounts are whole hundredths:
 * typed values are multiplied by 100 and rounded, and totalAmount is divided by 100.0 when written
 * back to the field.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.refund.MKOrderRefund;
import com.brilelia.lib.business.order.refund.MKOrderRefundReason;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.RefundFragmentActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

abstract public class BaseRefundFragment extends BaseFragment {
    protected RefundFragmentActivity activity;
    protected long amount;// 支付总额，不包含商家折扣
    protected long discount_amount;// 商家折扣
    protected long point;// 使用的积分
    protected long totalAmount;// 退款总额
    /**
     * Comes from the "obj" argument and is changed by the watchers, so it must be present before
     * initView runs.
     */
    protected MKOrderRefund refund;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a RefundFragmentActivity, or this cast throws ClassCastException.
        activity = (RefundFragmentActivity) getActivity();
        refund = (MKOrderRefund) getArguments().getSerializable("obj");
        amount = getArguments().getLong("amount", 0);
        discount_amount = getArguments().getLong("discount_amount", 0);
        point = getArguments().getLong("point", 0);
        // Example: amount 900, discount_amount 100 and point 50 give a maximum of 1050, which is
        // 10.50 in the amount field.
        totalAmount = amount + discount_amount + point;
        view = inflater.inflate(provideLayoutId(), null);
        // Views must be injected before initView uses the annotated fields, or those fields would
        // be null.
        InjectUtils.injectViews(this, view);
        initView(inflater, container, savedInstanceState);
        return view;
    }

    @ViewInject(R.id.layout_item_state)
    protected LinearLayout layout_item_state;// 货物状态
    @ViewInject(R.id.tv_item_state)
    protected TextView tv_item_state;

    @ViewInject(R.id.layout_reason)
    protected LinearLayout layout_reason;// 退款原因
    @ViewInject(R.id.tv_reason)
    protected TextView tv_reason;

    @ViewInject(R.id.layout_amount)
    protected LinearLayout layout_amount;
    @ViewInject(R.id.ed_amount)
    protected EditText ed_amount;// 退款金额
    @ViewInject(R.id.tv_max_amount)
    protected TextView tv_max_amount;

    @ViewInject(R.id.spinner_service)
    protected TextView tv_service;

    @ViewInject(R.id.ed_desc)
    protected EditText ed_desc;// 退款描述
    protected View view;

    /**
     * Subclasses that override this must call super, which hides the item-state row and wires the
     * reason, amount and description fields.
     */
    @CallSuper
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_item_state.setVisibility(View.GONE);

        layout_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showReasonListDialog();
            }
        });

        tv_max_amount.setText("最多" + NumberUtil.getFormatPrice(totalAmount) + "元");
        ed_amount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    // Keeps at most two digits after the last dot. In "12.345" the dot is at index
                    // 2 and the length is 6, so everything from index 5 is deleted, leaving
                    // "12.34".
                    int index = str.lastIndexOf(".");
                    if (index != -1) {
                        if (str.length() - index > 3)
                            s.delete(index + 3, s.length());
                    }

                    // 输入不完整（如只输入了"."）时不做上限校验
                    try {
                        double v = Double.parseDouble(s.toString());
                        // Above the maximum, the text is replaced with totalAmount / 100.0: with
                        // 1050, a typed "20" becomes "10.5". The replace fires this watcher again
                        // on the new text.
                        if (Math.round(v * 100) > totalAmount) {
                            s.replace(0, s.length(), String.valueOf(totalAmount / 100.0));
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                // Stores the amount in hundredths as a string, so "10.5" is saved as "1050"; text
                // that does not parse saves "0".
                refund.setRefund_amount(String.valueOf(getInputBalance()));
            }
        });
        // Set after the watcher is attached so the prefilled maximum also reaches refund.
        ed_amount.setText(NumberUtil.getFormatPrice(totalAmount));

        ed_desc.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refund.setRefund_desc(s.toString());
            }
        });
    }

    protected int provideLayoutId() {
        return R.layout.fragment_refund;
    }

    @CallSuper
    public boolean checkInput() {
        // -1 means no reason has been picked yet.
        if (refund.getRefund_reason_id() == -1) {
            UIUtil.toast(activity, "请选择退款原因");
            return false;
        }
        long inputBalance = getInputBalance();
        // Empty or unparsable text such as "." gives 0 here and is reported as a missing amount.
        if (inputBalance == 0) {
            UIUtil.toast(activity, "请输入退款金额");
            return false;
        }
        if (inputBalance > totalAmount) {
            UIUtil.toast(activity, "退款金额最多为￥" + NumberUtil.getFormatPrice(totalAmount));
            return false;
        }
        return true;
    }

    /**
     * Returns the typed amount in hundredths, rounded, or 0 when the text is empty or not a
     * number.
     */
    private long getInputBalance() {
        long money = 0;
        String str = ed_amount.getText().toString();
        try {
            money = Math.round(Double.parseDouble(str) * 100);
        } catch (NumberFormatException e) {
        }
        return money;
    }

    /**
     * Updates only the reason label; this method does not change refund.
     */
    public void onWheelResult(MKOrderRefundReason reason) {
        tv_reason.setText(reason.getRefund_reason());
    }

}
