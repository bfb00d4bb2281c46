/*
 * Shows and chooses the consignee for checkout inside CartOrderActivity2. The chosen consignee
 * lives in the fragment's arguments under "consignee": getConsignee, showConsignee and
 * processMKOrder read it, and setConsignee writes it. In edit mode, initView either passes a
 * carried-over consignee straight to initData or fetches the list and picks one. A tap on the
 * address row starts AddressManageActivity, and its result replaces the consignee. With JUST_SHOW
 * true, only the display runs: no click handler, no loading and no initData.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.annotation.ViewInject;

/**
 * 快递配送：收货地址。At checkout it starts with the carried-over consignee or the default one,
 * lets the user choose another, and reloads the settlement for it. JUST_SHOW only shows an order's.
 */
public class DistributionExpressFragment extends CartOrderFragment {

    @ViewInject(R.id.address_layout)
    private View address_layout;
    @ViewInject(R.id.consignee_layout)
    private View consignee_layout;
    @ViewInject(R.id.null_address)
    private TextView null_address;
    @ViewInject(R.id.consignee_contact)
    private TextView consignee_contact;
    @ViewInject(R.id.consignee_address)
    private TextView consignee_address;

    public static DistributionExpressFragment newInstance(MKConsignee consignee) {
        return newInstance(consignee, false);
    }

    public static DistributionExpressFragment newInstance(MKConsignee consignee, boolean justShow) {
        DistributionExpressFragment fragment = new DistributionExpressFragment();
        fragment.setArguments(args(consignee, justShow));
        return fragment;
    }

    /**
     * Shared with DistributionExpressByStoreFragment's factories, so both read the same
     * "consignee" and "JUST_SHOW" keys.
     */
    static Bundle args(MKConsignee consignee, boolean justShow) {
        Bundle args = new Bundle();
        args.putSerializable("consignee", consignee);
        args.putBoolean("JUST_SHOW", justShow);
        return args;
    }

    /** Kept in the arguments, so it can be read before the view exists. */
    public MKConsignee getConsignee() {
        return (MKConsignee) getArguments().getSerializable("consignee");
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_distribution_express;
    }

    @Override
    protected void initView() {
        // Runs before the JUST_SHOW check, so a read-only view still shows the passed consignee,
        // or the empty-address hint when it is null.
        showConsignee();
        if (getArguments().getBoolean("JUST_SHOW")) {
            return;
        }
        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressManageActivity.class);
                intent.putExtra("consignee", getConsignee());
                // The current consignee goes to the address screen. The request code must match
                // the one onActivityResult checks.
                startActivityForResult(intent, CartOrderActivity2.RESULT_MANAGE_ADDRESS);
            }
        });
        // A carried-over consignee skips the list request and goes to the activity at once.
        // Without one, initData is called only after the list request ends, whether it succeeds or
        // fails.
        if (getConsignee() != null) {
            ((CartOrderActivity2) activity).initData(getConsignee());
            return;
        }
        // 默认地址，没有则取第一个
        MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                MKConsignee chosen = null;
                if (response.getData() != null && response.getData().getConsignee_list() != null) {
                    for (MKConsignee consignee : response.getData().getConsignee_list()) {
                        // The first entry is the fallback, and each default entry replaces it, so
                        // with several defaults the last one wins. For example, [A, B(default), C]
                        // picks B; an empty or missing list gives null.
                        if (chosen == null || consignee.getIs_default()) {
                            chosen = consignee;
                        }
                    }
                }
                // Called even with null, so the empty-address hint shows and the activity still
                // gets initData.
                setConsignee(chosen);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // Failure and error are handled like an empty list.
                setConsignee(null);
            }

            @Override
            public void onError() {
                setConsignee(null);
            }
        });
    }

    private void setConsignee(MKConsignee consignee) {
        // a late answer after the user switched delivery mode is dropped
        if (!isAdded()) {
            return;
        }
        // Stored in the arguments so that getConsignee and processMKOrder see the new choice.
        getArguments().putSerializable("consignee", consignee);
        showConsignee();
        ((CartOrderActivity2) activity).initData(consignee);
    }

    private void showConsignee() {
        MKConsignee consignee = getConsignee();
        // Exactly one of consignee_layout and null_address is visible at a time.
        consignee_layout.setVisibility(consignee == null ? View.GONE : View.VISIBLE);
        null_address.setVisibility(consignee == null ? View.VISIBLE : View.GONE);
        if (consignee != null) {
            consignee_contact.setText(consignee.getConsignee() + "  " + consignee.getMobile());
            consignee_address.setText(AddressManageActivity.fullAddress(consignee));
        }
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        MKConsignee consignee = getConsignee();
        // Checkout is refused until a consignee is set. The exception carries the prompt to choose
        // an address first.
        if (consignee == null) {
            throw new AddOrderIllegalArgumentException("请先选择地址");
        }
        mkOrder.setConsignee(consignee);
        mkOrder.setConsignee_uid(consignee.getConsignee_uid());
        return mkOrder;
    }

    /**
     * Settlement updates are ignored; the consignee changes only through setConsignee.
     */
    @Override
    public void update(MKSettlementResponse settlementResponse) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the address screen that carries data counts, so a cancel keeps
        // the current consignee. A null extra clears it.
        if (requestCode == CartOrderActivity2.RESULT_MANAGE_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            setConsignee((MKConsignee) data.getSerializableExtra("consignee"));
        }
    }
}
