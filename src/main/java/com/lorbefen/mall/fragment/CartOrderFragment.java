package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.utils.InjectUtils;

/**
 * One section of the checkout screen: it shows the settlement (update) and fills its part of the
 * order (processMKOrder), refusing with AddOrderIllegalArgumentException.
 */
public abstract class CartOrderFragment extends Fragment {
    protected Activity activity;
    protected View contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for subclasses; set when attached.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(provideLayoutId(), container, false);
        // Views are injected before initView, so initView can use the annotated fields.
        InjectUtils.injectViews(this, contentView);
        initView();
        return contentView;
    }

    /**
     * support-v4 r7 has no nested fragments: children live in the activity's manager, and their
     * containers are found in the activity's view tree.
     */
    protected FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    protected abstract int provideLayoutId();

    protected abstract void initView();

    /**
     * Called with each settlement result to refresh this section.
     */
    public abstract void update(MKSettlementResponse info);

    /**
     * Returns the order with this section's part filled in, or throws to stop the order with a
     * message.
     */
    public abstract MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException;

    /** The discount section overrides this with the amount due; 0 for the others. */
    public long discountAmount() {
        return 0;
    }

    /**
     * A checked exception, so every caller of processMKOrder must handle it.
     */
    public static class AddOrderIllegalArgumentException extends Exception {
        public AddOrderIllegalArgumentException(String message) {
            super(message);
        }
    }
}
