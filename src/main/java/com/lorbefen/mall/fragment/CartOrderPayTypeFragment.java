/*
 * Lets the user choose between two payment methods and stamps the choice on the order. A tap on a
 * row sets payType and moves the check icon to that row's selector, while the other selector gets
 * the empty circle. Alipay is the default until a tap. update() ignores the settlement.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.utils.AndroidUtil;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;

/**
 * 支付方式
 */
public class CartOrderPayTypeFragment extends CartOrderFragment {
	public static final int ALIPAY = 1;
	public static final int WEIXIN = 2;
	public static final int UNIONPAY = 3;
	static public CartOrderPayTypeFragment newInstance() {
		Bundle bundle = new Bundle();
		CartOrderPayTypeFragment fragment = new CartOrderPayTypeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private int payType = ALIPAY; // 支付方式
	@ViewInject(R.id.alipay_select)
	private IconFontTextView alipaySelect;
	@ViewInject(R.id.weixin_select)
	private IconFontTextView weixinSelect;
	@ViewInject(R.id.alipay_layout)
	private RelativeLayout alipay_layout;
	@ViewInject(R.id.weixin_layout)
	private RelativeLayout weixin_layout;
	@Override
	public void update(MKSettlementResponse info) {

	}

	@Override
	protected int provideLayoutId() {
		return R.layout.fragment_cart_order_pay_type;
	}

	@Override
	protected void initView() {
		alipay_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = ALIPAY;
				alipaySelect.setBackgroundColor(getResources().getColor(R.color.transparent));
				alipaySelect.setText(getString(R.string.iconFontChecked));
				weixinSelect.setBackgroundResource(R.drawable.unselect);
				weixinSelect.setText("");
			}
		});
		
		weixin_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = WEIXIN;
				weixinSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
				weixinSelect.setText(getString(R.string.iconFontChecked));
				alipaySelect.setBackgroundResource(R.drawable.unselect);
				alipaySelect.setText("");
			}	
		});
	}

	@Override
	public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
		// WeChat is checked at order time, not on tap: if its client package is not installed, the
		// thrown AddOrderIllegalArgumentException stops the order from being built and carries the
		// message for the user.
		if (payType == WEIXIN) {
			// 判断是否已经安装微信客户端，没有安装直接抛错
			if (!AndroidUtil.checkApkExist(activity, "com.tencent.mm")) {
				throw new AddOrderIllegalArgumentException("请先安装微信客户端");
			}
		}
		// The payment id is the constant itself, 1 for Alipay or 2 for WeChat.
		mkOrder.setPayment_id(payType);
		return mkOrder;
	}
	
	public int getPayType() {
		return payType;
	}
}
