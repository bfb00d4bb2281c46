/*
 * Collects the order's discounts (a coupon, account balance and points) plus a buyer note, keeps
 * the amount to pay in step while the user types, and writes the choices into the order. update()
 * stores the price parts in cents from a settlement response, rebuilds the offered coupons and
 * picks the balance and points accounts that the text watchers use as caps. Each edit is clamped,
 * shown as a deduction and passed to the hosting CartOrderActivity2 through updatePrice().
 * processMKOrder() copies the picked coupon, the entered amounts and the note into the order.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.CouponActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BaseTextWatcher;
import com.lorbefen.mall.utils.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单-优惠信息
 */
public class CartOrderDiscountFragment extends CartOrderFragment {

	/**
	 * Key under which newInstance stores the order list; initView reads it back, and the same list
	 * goes to the coupon picker.
	 */
	private static final String KEY_ORDER_LIST = "ORDER_LIST";

	public static CartOrderDiscountFragment newInstance(ArrayList<MKCartOrder> orderList) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ORDER_LIST, orderList);
		CartOrderDiscountFragment fragment = new CartOrderDiscountFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Points account from the settlement (wealth type 2); null until update() sees one, and its
	 * row stays hidden while null.
	 */
	private MKWealth point;
	/**
	 * Balance account (wealth type 1); its amount is in cents, since the watcher compares it with
	 * the entered yuan times 100.
	 */
	private MKWealth wealth;
	/**
	 * Price parts in cents from the last update(); l_mjAmount is the sum of the direct discounts
	 * and l_couponAmount the picked coupon's discount.
	 */
	private long l_totalAmount;
	private long l_expressAmount;
	private long l_couponAmount;
	private long l_mjAmount;
	private MKCoupon coupon;
	private ArrayList<MKCartOrder> orderList = new ArrayList<>();
	private ArrayList<MKCoupon> couponList = new ArrayList<>();
	/**
	 * Money per point: points times ratio gives cents, and cents divided by ratio gives points.
	 */
	private BigDecimal ratio;
	/**
	 * Share of l_totalAmount that points may cover: the account's upper limit over 100, rounded to
	 * two places, so 30 becomes 0.30.
	 */
	private double amountRatio;

	@ViewInject(R.id.point_edit)
	private EditText point_edit;
	@ViewInject(R.id.point_text)
	private TextView point_text;
	@ViewInject(R.id.pointLay)
	private LinearLayout pointLay;

	@ViewInject(R.id.balance_edit)
	private EditText balance_edit;
	@ViewInject(R.id.balance_text)
	private TextView balance_text;
	@ViewInject(R.id.balanceLay)
	private LinearLayout balanceLay;

	@ViewInject(R.id.point_switch)
	private TextView point_switch;
	@ViewInject(R.id.balance_switch)
	private TextView balance_switch;

	@ViewInject(R.id.cart_order_note)
	private EditText cart_order_note;

	@ViewInject(R.id.point_money)
	private TextView point_money;
	@ViewInject(R.id.balance_money)
	private TextView balance_money;

	@ViewInject(R.id.totalAmount)
	private TextView totalAmount;
	@ViewInject(R.id.couponAmount)
	private TextView couponAmount;
	@ViewInject(R.id.balanceAmount)
	private TextView balanceAmount;
	@ViewInject(R.id.expressAmount)
	private TextView expressAmount;
	@ViewInject(R.id.mjAmount)
	private TextView mjAmount;
	@ViewInject(R.id.pointAmount)
	private TextView pointAmount;

	@ViewInject(R.id.coupon_value)
	private TextView coupon_value;

	@ViewInject(R.id.ship_text_count)
	private TextView ship_text_count;

	@ViewInject(R.id.use_coupon_content)
	private RelativeLayout use_coupon_content;

	@Override
	protected void initView() {
		orderList = (ArrayList<MKCartOrder>) getArguments().get(KEY_ORDER_LIST);
		use_coupon_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the coupons offered by the last update() and answers under
				// RESULT_COUPON, which onActivityResult() handles.
				Intent intent = new Intent(activity, CouponActivity.class);
				intent.putExtra("coupon_list", couponList);
				intent.putExtra("order_item_list", orderList);
				startActivityForResult(intent, CartOrderActivity2.RESULT_COUPON);
			}
		});

		// 余额积分选择开关
		final Drawable checkDraw = getResources().getDrawable(R.drawable.unselect);
		// A tap flips the selected state, puts the check drawable on the right when selected,
		// shows or hides that input row and empties its field; emptying re-runs the field's
		// watcher, so its deduction drops to zero and the host is told.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean selected = !v.isSelected();
				v.setSelected(selected);
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(selected ? null : checkDraw, null, selected ? checkDraw : null, null);
				if (v.equals(point_switch)) {
					pointLay.setVisibility(selected ? View.VISIBLE : View.GONE);
					point_edit.setText("");
				} else if (v.equals(balance_switch)) {
					balanceLay.setVisibility(selected ? View.VISIBLE : View.GONE);
					balance_edit.setText("");
				}
			}
		};
		point_switch.setOnClickListener(listener);
		balance_switch.setOnClickListener(listener);

		point_edit.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Three caps apply in turn: the points held, the sum left to pay after discounts
				// and balance, and the upper-limit share of the goods total. Each replace()
				// re-enters this watcher with the capped text, so the later checks also run on it.
				// With a rate of 0.5, typing 600 points gives 300 cents; if only 200 cents remain,
				// the text becomes 400 points.
				long input_point = NumberUtil.strToLong(s.toString());
				if (input_point > point.getAmount()) {
					s.replace(0, s.length(), String.valueOf(point.getAmount()));
				}
				input_point = getRatioPoint2Money();
				long d_value = (l_totalAmount + l_expressAmount - l_mjAmount - l_couponAmount - getInput(balance_edit));
				if (input_point > d_value) {
					s.replace(0, s.length(), String.valueOf(money2Point(d_value)));// 积分抵扣不能超过剩余应付金额
				}

				// 积分抵扣不能超过商品总价乘以抵扣上限比例
				input_point = getRatioPoint2Money();
				// Cap in cents: with a total of 10000 and amountRatio 0.30, points may cover at
				// most 3000, which is 6000 points at a rate of 0.5.
				final long l_amount_ratio = (long) (l_totalAmount * amountRatio);
				if (input_point > l_amount_ratio) {
					input_point = l_amount_ratio;
					s.replace(0, s.length(), String.valueOf(money2Point(input_point)));
				}
				// Read again after the caps because replace() may have changed the text; the shown
				// deduction is money, not points.
				input_point = getRatioPoint2Money();
				point_money.setText(NumberUtil.getFormatPrice(input_point));
				pointAmount.setText("-￥" + NumberUtil.getFormatPrice(input_point));

				updatePrice();
			}
		});

		balance_edit.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Keeps at most two decimals: in "12.345" the dot is at 2 and the length is 6, so
				// text from index 5 is cut, leaving "12.34".
				int pointIndex = str.lastIndexOf(".");
				if (pointIndex != -1 && (str.length() - pointIndex > 3)) {
					s.delete(pointIndex + 3, s.length());
				}

				double d = 0;
				try {
					d = Double.parseDouble(s.toString());
				} catch (NumberFormatException ignored) {
				}
				// Above the balance, the text becomes the balance in yuan, so 5000 cents gives
				// "50.0"; unparsable text counts as 0 and passes.
				if (Math.round(d * 100) > wealth.getAmount()) {
					s.replace(0, s.length(), String.valueOf(wealth.getAmount() / 100d));
				}

				d = 0;
				try {
					d = Double.parseDouble(s.toString());
				} catch (NumberFormatException ignored) {
				}
				// The balance may only cover what discounts, coupon and points leave, just as the
				// point watcher subtracts the entered balance.
				final long d_value = (l_totalAmount + l_expressAmount - l_mjAmount - l_couponAmount - getRatioPoint2Money());
				if (Math.round(d * 100) > d_value) {
					s.replace(0, s.length(), String.valueOf(d_value / 100d));
				}
				balance_money.setText(NumberUtil.getFormatPrice(getInput(balance_edit)));
				balanceAmount.setText("-￥" + NumberUtil.getFormatPrice(getInput(balance_edit)));

				updatePrice();
			}
		});
	}

	/**
	 * Turns cents into points by dividing by ratio to two places; longValue() then drops the
	 * fraction, so 251 cents at a rate of 2 gives 125.50 and then 125 points. Zero or negative
	 * money gives 0 without dividing.
	 */
	long money2Point(long money) {
		return money > 0 ? new BigDecimal(money).divide(ratio, 2, BigDecimal.ROUND_HALF_DOWN).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue() : 0;
	}

	/**
	 * Money value in cents of the typed points: points times ratio, fraction dropped, so 125
	 * points at 0.5 give 62.50 and then 62. An empty or zero field returns 0 without reading
	 * ratio, so it works before a points account has been seen.
	 */
	long getRatioPoint2Money() {
		final long input = getInput(point_edit);
		return input != 0 ? new BigDecimal(input).multiply(ratio).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue() : 0;
	}

	/**
	 * The host must be a CartOrderActivity2; every input change and coupon pick is passed to it
	 * through this call.
	 */
	void updatePrice() {
		((CartOrderActivity2) activity).updatePrice();
	}


	@Override
	public void update(MKSettlementResponse info) {
		// May run again on a new settlement, so the discount sum restarts at 0 and the coupon list
		// is cleared before it is refilled.
		l_totalAmount = info.getData().getSettlement_info().getTotal_price();
		totalAmount.setText(NumberUtil.getFormatPrice(l_totalAmount));

		l_expressAmount = info.getData().getSettlement_info().getDelivery_fee();
		ship_text_count.setText("+￥" + NumberUtil.getFormatPrice(l_expressAmount));
		expressAmount.setText("+￥" + NumberUtil.getFormatPrice(l_expressAmount));

		l_mjAmount = 0;
		if (info.getData().getSettlement_info().getDirect_discount_list() != null) {
			for (MKItemDiscountInfo discountInfo : info.getData().getSettlement_info().getDirect_discount_list()) {
				l_mjAmount += discountInfo.getDiscount_amount();
			}
		}
		if (l_mjAmount > 0) {
			mjAmount.setText("-￥" + NumberUtil.getFormatPrice(l_mjAmount));
		}

		if (couponList.size() > 0) {
			couponList.clear();
		}

		// Only the first available coupon of each discount entry is offered; an entry without
		// coupons offers none.
		if (info.getData().getSettlement_info().getDiscount_info_list() != null) {
			for (MKItemDiscountInfo discount_info : info.getData().getSettlement_info().getDiscount_info_list()) {
				if (discount_info.getAvailable_coupon_list() != null && discount_info.getAvailable_coupon_list().length > 0) {
					couponList.add(discount_info.getAvailable_coupon_list()[0]);
				}

			}
		}

		if (info.getData().getSettlement_info().getWealth_account_list() != null && info.getData().getSettlement_info().getWealth_account_list().length > 0) {
			for (MKWealth item : info.getData().getSettlement_info().getWealth_account_list()) {
				// Type 1 is the balance and type 2 the points account; if a type appears more than
				// once, the last entry wins.
				if (item.getWealth_type() == 1) {// 余额处理
					wealth = item.clone();
					balance_text.setText("账户余额：" + NumberUtil.getFormatPrice(wealth.getAmount()));
				}

				if (item.getWealth_type() == 2) {// 积分处理
					point = item.clone();
					ratio = new BigDecimal(point.getExchange_rate());
					amountRatio = new BigDecimal(point.getUpper_limit() / (double) 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					point_text.setText("账户余额：" + point.getAmount());
				}
			}
		}

		// Hides the rows of missing accounts now that the accounts are known.
		checkBalancePointLayout();
	}

	@Override
	public MKOrder processMKOrder(MKOrder mkOrder) {
		// A coupon is attached only after one was picked in the coupon screen.
		if (coupon != null) {
			mkOrder.setCoupon_list(new MKCoupon[]{coupon});
		}

		// An account present in the settlement is sent even when nothing was entered, then with
		// amount 0.
		List<MKWealth> wealths = new ArrayList<>();
		if (wealth != null) {
			// Amount sent is what the user entered, in cents for balance and points as typed, on
			// copies: the account totals still cap the input if the order is refused.
			MKWealth used = wealth.clone();
			used.setAmount(getInput(balance_edit));
			wealths.add(used);
		}
		if (point != null) {
			MKWealth used = point.clone();
			used.setAmount(getInput(point_edit));
			wealths.add(used);
		}

		if (wealths.size() > 0) {
			mkOrder.setWealth_account_list(wealths.toArray(new MKWealth[wealths.size()]));
		}

		// The memo is set only for non-empty text.
		if (!TextUtils.isEmpty(cart_order_note.getText().toString())) {
			mkOrder.setUser_memo(cart_order_note.getText().toString());
		}

		return mkOrder;
	}

	/**
	 * The divider between the two rows shows only when both rows show; divider2 shows when at
	 * least one does.
	 */
	private void checkBalancePointLayout() {
		View layout_balance = contentView.findViewById(R.id.balance_layout);
		if (wealth == null) {
			layout_balance.setVisibility(View.GONE);
		} else {
			layout_balance.setVisibility(View.VISIBLE);
		}

		View layout_point = contentView.findViewById(R.id.point_layout);
		if (point == null) {
			layout_point.setVisibility(View.GONE);
		} else {
			layout_point.setVisibility(View.VISIBLE);
		}

		if (layout_balance.getVisibility() == View.GONE || layout_point.getVisibility() == View.GONE) {
			contentView.findViewById(R.id.balance_point_divider).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.balance_point_divider).setVisibility(View.VISIBLE);
		}

		if (layout_balance.getVisibility() == View.GONE && layout_point.getVisibility() == View.GONE) {
			contentView.findViewById(R.id.balance_point_divider2).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.balance_point_divider2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public long discountAmount() {
		// Amount still to pay in cents, floored at 0: for example 10000 + 800 − 1000 − 500 − 300
		// for points − 2000 for balance leaves 7000.
		long payable = (l_totalAmount + l_expressAmount - l_mjAmount - l_couponAmount - getRatioPoint2Money() - getInput(balance_edit));
		return payable < 0 ? 0 : payable;
	}

	public long getUsedBalance() {
		return getInput(balance_edit);
	}

	/**
	 * Returns the money value of the points in cents, not the point count.
	 */
	public long getUsedPoint() {
		return getRatioPoint2Money();
	}

	/**
	 * Balance text is in yuan and becomes cents, rounded to the cent; point text stays as typed,
	 * its fractions truncated. Empty or bad text yields 0.
	 */
	private long getInput(EditText ed) {
		long input = 0;
		try {
			String s = ed.getText().toString();
			double number = Double.parseDouble(s);
			if (ed.equals(balance_edit)) {
				number = Math.round(number * 100);
			}
			input = (long) number;
		} catch (NumberFormatException ignored) {
		}
		return input;
	}

	@Override
	protected int provideLayoutId() {
		return R.layout.fragment_cart_order_discount;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The returned list replaces the offered one, and the coupon is taken at the returned
		// position, 0 if none was given; a canceled picker leaves the previous coupon and amount
		// in place.
		if (resultCode == Activity.RESULT_OK && requestCode == CartOrderActivity2.RESULT_COUPON) {
			int position = data.getIntExtra("position", 0);
			couponList = (ArrayList<MKCoupon>) data.getSerializableExtra("coupon_list");
			coupon = couponList.get(position);
			coupon.setSelect(true);
			l_couponAmount = coupon.getDiscount_amount();
			String s = "-￥" + NumberUtil.getFormatPrice(l_couponAmount);
			coupon_value.setText(s);
			couponAmount.setText(s);
			updatePrice();
		}
	}

	/**
	 * Clears only fields whose account exists; the cleared text runs the watchers, which reset the
	 * shown deductions and call updatePrice(). The null checks let it run before the views are
	 * injected.
	 */
	public void clearInput() {
		if (point_edit != null) {
			if (point != null) {
				point_edit.setText("");
			}
		}
		if (balance_edit != null) {
			if (wealth != null) {
				balance_edit.setText("");
			}
		}
	}

}
