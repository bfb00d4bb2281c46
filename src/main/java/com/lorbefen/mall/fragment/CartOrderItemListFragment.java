/*
 * Shows the cart items in a list and turns them into order lines. The items arrive through the
 * fragment arguments and are read in initView(). update() builds a new adapter with the
 * settlement's direct discounts each time, so the list reflects the latest response.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CartOrderAdapter;
import com.lorbefen.mall.annotation.ViewInject;

import java.util.ArrayList;

public class CartOrderItemListFragment extends CartOrderFragment {

	private static final String KEY_CART_ITEM_LIST = "KEY_CART_ITEM_LIST";

	public static CartOrderItemListFragment newInstance(ArrayList<MKCartItem> cartItems) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_CART_ITEM_LIST, cartItems);
		CartOrderItemListFragment fragment = new CartOrderItemListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@ViewInject(R.id.listView)
	private ListView listView;

	private ArrayList<MKCartItem> cartItems;

	@Override
	protected int provideLayoutId() {
		return R.layout.fragment_cart_order_item_list;
	}

	@Override
	protected void initView() {
		cartItems = (ArrayList<MKCartItem>) getArguments().getSerializable(KEY_CART_ITEM_LIST);
	}

	@Override
	public MKOrder processMKOrder(MKOrder mkOrder) {
		ArrayList<MKOrder.OrderItem> orderItems = new ArrayList<>();
		// Gift items are skipped; each other item's SKU, icon, name and quantity become one order
		// line. A cart holding only gifts gives an empty array, not null, and the array replaces
		// any earlier item list on the order.
		for (MKCartItem cartItem : cartItems) {
			if (cartItem.isGift()) {
				continue;
			}
			MKOrder.OrderItem orderItem = mkOrder.new OrderItem();
			orderItem.setSku_uid(cartItem.getSku_uid());
			orderItem.setIcon_url(cartItem.getIcon_url());
			orderItem.setItem_name(cartItem.getItem_name());
			orderItem.setNumber(cartItem.getNumber());
			orderItems.add(orderItem);
		}
		mkOrder.setOrder_item_list(orderItems.toArray(new MKOrder.OrderItem[orderItems.size()]));
		return mkOrder;
	}

	@Override
	public void update(MKSettlementResponse info) {
		listView.setAdapter(new CartOrderAdapter(activity, cartItems, info.getData().getSettlement_info().getDirect_discount_list()));
	}
}
