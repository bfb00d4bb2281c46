/*
 * Lets the user choose a payment channel for an existing order and then starts payment through it.
 * getInstance stores the order id and amount as arguments. onActivityCreated reads them, shows the
 * amount, hides the channel rows the company configuration does not support, and wires the click
 * handlers. Tapping a channel row updates payType and the check marks. Tapping the pay button
 * first registers the chosen type with updatePayment, then fetches payment parameters with
 * getPayment and passes them to the matching MKPay call, routing the user to PaySuccessActivity or
 * OrderDetailActivity.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class PayTypeFragment extends BaseFragment implements View.OnClickListener{

    private IconFontTextView alipaySelect, weixinSelect, unionSelect;
    private TextView sumTextView;
    private String orderUid;
    /**
     * Defaults to ALIPAY, so pressing pay without tapping any row sends type 1.
     */
    private int payType = ALIPAY;
    private long sumOfMoney;
    /**
     * These codes go to the order center as strings through String.valueOf, so ALIPAY is sent as
     * "1", WEIXIN as "2" and UNIONPAY as "3".
     */
    private static final int ALIPAY = 1;
    private static final int WEIXIN = 2;
    private static final int UNIONPAY = 3;

    /**
     * The argument keys written here must match the keys initView reads back.
     */
    public static PayTypeFragment getInstance(String orderUid, long sumOfMoney){
        PayTypeFragment fragment = new PayTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_uid", orderUid);
        bundle.putLong("sum_money", sumOfMoney);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the view to the container
        // afterwards.
        return inflater.inflate(R.layout.fragment_pay_type, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through getActivity().findViewById, which searches the activity's whole
        // hierarchy, so this lookup has to wait until the fragment's view is attached; that is why
        // it runs here and not in onCreateView.
        initView();
        initListener();
    }

    private void initView(){
        // Assumes the fragment was created through getInstance; otherwise getArguments returns
        // null and this line throws.
        orderUid = getArguments().getString("order_uid");
        sumOfMoney = getArguments().getLong("sum_money");
        alipaySelect = (IconFontTextView) getActivity().findViewById(R.id.alipay_select);
        weixinSelect = (IconFontTextView) getActivity().findViewById(R.id.weixin_select);
        unionSelect = (IconFontTextView) getActivity().findViewById(R.id.union_select);
        sumTextView = (TextView) getActivity().findViewById(R.id.pay_type_price);
        sumTextView.setText(NumberUtil.getFormatPrice ( sumOfMoney ));

        // Each channel row is visible only when its configuration flag is true, so a hidden row
        // can never be tapped to select that channel.
        getActivity().findViewById(R.id.alipay_layout).setVisibility(CompanyConfiguration.getInstance().isAlipaySupport() ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.weixin_layout).setVisibility(CompanyConfiguration.getInstance().isWxpaySupport() ? View.VISIBLE : View.GONE);
        getActivity().findViewById(R.id.union_pay_layout).setVisibility(CompanyConfiguration.getInstance().isUnionpaySupport() ? View.VISIBLE : View.GONE);
    }

    private void initListener(){
        getActivity().findViewById(R.id.alipay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.weixin_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.union_pay_layout).setOnClickListener(this);

        getActivity().findViewById(R.id.go_to_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three row cases works the same way: it sets payType, puts the checked icon
        // glyph on the chosen indicator with a transparent background, and clears the other two
        // indicators back to the unselect drawable. For example, tapping the WeChat row sets
        // payType to 2 and blanks the Alipay and UnionPay indicators.
        switch (v.getId()){
            case R.id.alipay_layout:
                payType = ALIPAY;
                alipaySelect.setText(getString(R.string.iconFontChecked));
                alipaySelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                weixinSelect.setText("");
                unionSelect.setText("");

                weixinSelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setBackgroundResource(R.drawable.unselect);
                break;
            case R.id.weixin_layout:
                payType = WEIXIN;
                weixinSelect.setText(getString(R.string.iconFontChecked));
                weixinSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                alipaySelect.setText("");
                unionSelect.setText("");

                alipaySelect.setBackgroundResource(R.drawable.unselect);
                unionSelect.setBackgroundResource(R.drawable.unselect);
                break;
            case R.id.union_pay_layout:
                payType = UNIONPAY;
                unionSelect.setText(getString(R.string.iconFontChecked));
                unionSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                alipaySelect.setText("");
                weixinSelect.setText("");

                alipaySelect.setBackgroundResource(R.drawable.unselect);
                weixinSelect.setBackgroundResource(R.drawable.unselect);
                break;
            case R.id.go_to_pay:
                // 重新调用选择支付方式接口
                showLoading(false);
                // The chosen type is sent to the server first, and getPayment is requested only
                // after the server accepts it. If this call fails, its message is toasted and no
                // payment starts.
                MKOrderCenter.updatePayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        // The first indicator is hidden and a new one is shown, so the spinner
                        // stays up across both requests.
                        hideLoading();
                        showLoading(false);
                        MKOrderCenter.getPayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {
                                // Hidden before the isAdded guard, so the indicator is dismissed
                                // even if the screen has gone.
                                hideLoading();
                                // The user may have left the screen while the request was in flight.
                                if (!isAdded()) return;
                                final MKPaymentResponse response = (MKPaymentResponse)baseObject;
                                // The amount sent to the success screen or storage comes from the
                                // server response, not from sumOfMoney, so it reflects what the
                                // server will actually charge.
                                final long payAmount = response.getData().getPay_amount();
                                switch (payType){
                                    case ALIPAY:
                                        // Alipay needs both the params object and its param value.
                                        // If either is missing, the user goes straight to the
                                        // order detail screen.
                                        if(response.getData().getParams() != null && response.getData().getParams().getParam() != null){
                                            MKPay.aliPay(getActivity(), response.getData().getParams().getParam(), new MKPay.PayServiceListener() {
                                                @Override
                                                public void onSuccess(PayResult result) {
                                                    Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    intent.putExtra("sum_money", String.valueOf(payAmount));
                                                    intent.putExtra("pay_type", "支付宝支付");
                                                    startActivity(intent);
                                                    // Finishing the host activity removes the payment
                                                    // screen from the back stack after either Alipay
                                                    // outcome.
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void onFail(PayResult result) {
                                                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });
                                        }else{
                                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                        break;
                                    case WEIXIN:
                                        // Without the WeChat app installed, only a toast is shown;
                                        // the user stays on this screen and can pick another
                                        // channel.
                                        if(!AndroidUtil.checkApkExist(getActivity(), "com.tencent.mm")){
                                            UIUtil.toast(getActivity(), "请先安装微信客户端");
                                        }else if(response.getData().getParams() == null){
                                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }else{
                                            // No result listener is passed to weixinPay, so the
                                            // order id and amount are kept in MKStorage, under the
                                            // same keys the Alipay success intent uses.
                                            MKStorage.setStringValue("order_uid", orderUid);
                                            MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                            MKPay.weixinPay(getActivity(), response.getData().getParams(), getString(R.string.wx_app_id));
                                        }
                                        break;
                                    case UNIONPAY:
                                        // Unlike the Alipay and WeChat branches, this fallback
                                        // opens order detail without finishing the current
                                        // activity.
                                        if(response.getData().getParams() == null){
                                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                        }else{
                                            MKStorage.setStringValue("order_uid", orderUid);
                                            MKStorage.setStringValue("sum_money", String.valueOf(payAmount));
                                            // UnionPay receives only the transaction number from
                                            // getTn, and the order id and amount are stored first,
                                            // as in the WeChat branch.
                                            MKPay.unionPay(getActivity(), response.getData().getParams().getTn(), "00");
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {
                                // A rejected getPayment only dismisses the indicator and shows no
                                // message, while a network error below shows the generic
                                // http_error toast.
                                hideLoading();
                            }

                            @Override
                            public void onError() {
                                hideLoading();
                                // getString and getActivity need an attached fragment; getString
                                // throws once the fragment is detached, so the guard must come
                                // before the toast.
                                if (!isAdded()) return;
                                UIUtil.toast(getActivity(), getString(R.string.http_error));
                            }
                        });
                    }

                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        hideLoading();
                        // baseObject.getMsg() carries the server's reason for rejecting the
                        // payment type change.
                        if (!isAdded()) return;
                        UIUtil.toast(getActivity(), baseObject.getMsg());
                    }

                    @Override
                    public void onError() {
                        hideLoading();
                        if (!isAdded()) return;
                        UIUtil.toast(getActivity(), getString(R.string.http_error));
                    }
                });
                break;
        }
    }
}
