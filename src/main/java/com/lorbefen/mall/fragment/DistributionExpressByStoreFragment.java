/*
 * Extends the express consignee view with a store section that is shown only when an order store
 * was passed in the arguments. The first factory stores only the consignee, with JUST_SHOW false,
 * so the store section is never made visible. The second factory also stores the store under
 * "store" and can set JUST_SHOW.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.R;

/**
 * 门店配送：the same address as express; the delivering store is the order's (shown with JUST_SHOW).
 */
public class DistributionExpressByStoreFragment extends DistributionExpressFragment {

    @ViewInject(R.id.store_layout)
    private View store_layout;
    @ViewInject(R.id.store_name)
    private TextView store_name;
    @ViewInject(R.id.store_phone)
    private TextView store_phone;
    @ViewInject(R.id.store_address)
    private TextView store_address;

    /** seller_id is not needed here: the server assigns the store. */
    public static DistributionExpressByStoreFragment newInstance(MKConsignee consignee, long seller_id) {
        DistributionExpressByStoreFragment fragment = new DistributionExpressByStoreFragment();
        fragment.setArguments(args(consignee, false));
        return fragment;
    }

    public static DistributionExpressByStoreFragment newInstance(MKConsignee consignee, MKOrder.OrderStore store, boolean justShow) {
        Bundle args = args(consignee, justShow);
        args.putSerializable("store", store);
        DistributionExpressByStoreFragment fragment = new DistributionExpressByStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // The parent shows the consignee and, unless JUST_SHOW is set, wires address selection and
        // loading before the store section is filled.
        super.initView();
        MKOrder.OrderStore store = (MKOrder.OrderStore) getArguments().getSerializable("store");
        // With no store argument, as from the first factory, store_layout's visibility is left as
        // the layout has it.
        if (store != null) {
            store_layout.setVisibility(View.VISIBLE);
            store_name.setText(store.getStore_name());
            store_phone.setText(store.getStore_mobile());
            store_address.setText(store.getStore_address());
        }
    }
}
