/*
 * Lets the user pick a delivery mode for an order: express, delivery by the store, or self-pickup.
 * Each radio choice swaps a matching child fragment into the container, and the entered consignee
 * is carried between the two address-based modes. When the order is submitted, the checked mode's
 * child fills the order and this fragment sets the delivery id. Activity results are forwarded to
 * the child that owns them. Outside the shop-cart flow, the seller's supported delivery types are
 * fetched to hide options the store does not offer.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreDeliveryTypeSupportResponse;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.UIUtil;

public class DistributionModeFragment extends CartOrderFragment {


    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    /**
     * Child manager, so the mode fragments are nested inside this one and replaced in the same
     * container.
     */
    private FragmentManager childFragmentManager;
    /**
     * The three mode fields always point at the most recently created instance of each mode, and
     * stay null until that mode is first chosen.
     */
    private DistributionExpressFragment expressFragment;
    private DistributionExpressByStoreFragment expressByStoreFragment;
    private DistributionSelfPickupFragment selfPickupFragment;
    /**
     * Copied from the arguments in initView and passed to the store-based modes and the
     * store-support query.
     */
    private long seller_id;
    /**
     * Radio id of the mode shown before the current change; the listener reads the consignee from
     * the fragment behind this id.
     */
    private int preCheckedId;

    public static DistributionModeFragment newInstance(boolean from_shop_cart, long seller_id) {
        Bundle args = new Bundle();
        args.putLong("SELLER_ID", seller_id);
        args.putBoolean("from_shop_cart", from_shop_cart);
        DistributionModeFragment fragment = new DistributionModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_distribution_mode;
    }

    @Override
    protected void initView() {

        ImageView stripeImage = (ImageView) contentView.findViewById(R.id.top_stripe);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        stripeImage.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(activity), bitmap));

        childFragmentManager = getChildFragmentManager();


        // Read before the listener is set so that every later mode switch has the seller id
        // available.
        seller_id = getArguments().getLong("SELLER_ID");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // carry the entered consignee over to the newly selected delivery mode
                MKConsignee consignee = null;
                // Only express and shop-send collect a consignee, so leaving self-pickup (or any
                // other id) passes null and the new mode starts empty.
                switch (preCheckedId) {
                    case R.id.express:
                        consignee = expressFragment.getConsignee();
                        break;
                    case R.id.shopSend:
                        consignee = expressByStoreFragment.getConsignee();
                        break;
                    default:
                        break;
                }

                FragmentTransaction t = childFragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.express:
                        // Assigning the field inside the replace call keeps processMKOrder and
                        // onActivityResult talking to the instance now on screen, not one already
                        // removed.
                        t.replace(R.id.fragmentContainer, expressFragment = DistributionExpressFragment.newInstance(consignee));
                        break;
                    case R.id.shopSend:
                        t.replace(R.id.fragmentContainer, expressByStoreFragment =
                                DistributionExpressByStoreFragment.newInstance(consignee, seller_id));
                        break;
                    case R.id.pickupSelf:
                        t.replace(R.id.fragmentContainer, selfPickupFragment =
                                DistributionSelfPickupFragment.newInstance(seller_id));
                        break;
                    default:
                        break;
                }
                t.commit();
                // Recorded after the swap so the next change reads the consignee from the fragment
                // just shown.
                preCheckedId = checkedId;
                ((CartOrderActivity2) activity).clearInputPointAndBalance();
            }
        });
        // The starting mode is express, and the express fragment is installed with no consignee.
        preCheckedId = R.id.express;
        radioGroup.check(preCheckedId);
        childFragmentManager.beginTransaction().replace(R.id.fragmentContainer,
                expressFragment = DistributionExpressFragment.newInstance(null)).commit();


        boolean from_shop_cart = getArguments().getBoolean("from_shop_cart");
        // Store support is only queried when the page is not opened from the shop cart; otherwise
        // every option stays as laid out.
        if (!from_shop_cart) {
            checkSellerDeliveryType();
        }
    }

    private void checkSellerDeliveryType() {
        MKStoreCenter.getStoreDeliveryTypeSupport(seller_id, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKStoreDeliveryTypeSupportResponse response = (MKStoreDeliveryTypeSupportResponse) mkBaseObject;
                MKStoreDeliveryTypeSupportResponse.Data data = response.getData();
                // With null data the radio group's visibility is left unchanged; otherwise the
                // group is shown and each store-based option is hidden unless the store supports
                // it.
                if (data != null) {
                    radioGroup.setVisibility(View.VISIBLE);
                    boolean support_delivery = data.isSupport_delivery();
                    boolean support_pick_up = data.isSupport_pick_up();
                    contentView.findViewById(R.id.shopSend).setVisibility(support_delivery ? View.VISIBLE : View.GONE);
                    contentView.findViewById(R.id.pickupSelf).setVisibility(support_pick_up ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // On a failed or errored query the whole selector is hidden, so the user stays on
                // the default express mode.
                radioGroup.setVisibility(View.GONE);
                com.brilelia.lib.utils.UIUtil.toast(activity, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                radioGroup.setVisibility(View.GONE);
                com.brilelia.lib.utils.UIUtil.toast(activity, "网络连接异常");
            }
        });
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        // The order's delivery id is 1 for express, 2 for self-pickup and 3 for shop-send; the
        // chosen child validates and fills the order first, so its exception stops this method
        // before the id is set.
        int delivery_id = 0;
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.express:
                delivery_id = 1;
                expressFragment.processMKOrder(mkOrder);
                break;
            case R.id.pickupSelf:
                delivery_id = 2;
                selfPickupFragment.processMKOrder(mkOrder);
                break;
            case R.id.shopSend:
                delivery_id = 3;
                expressByStoreFragment.processMKOrder(mkOrder);
                break;
            default:
                // No checked radio button means no mode, so submission is rejected with a prompt
                // to choose a delivery mode.
                throw new AddOrderIllegalArgumentException("请选择配送方式");
        }
        mkOrder.setDelivery_id(delivery_id);

        return mkOrder;
    }

    @Override
    public void update(MKSettlementResponse settlementResponse) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Store-choice results belong to the self-pickup child and are passed on only if that
        // child has been created.
        if (requestCode == DistributionSelfPickupFragment.REQUEST_CODE_CHOOSE_SHOP) {
            if (selfPickupFragment != null) {
                selfPickupFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Address-management results go only to the mode that is currently checked, so the address
        // is not written into the mode that is hidden.
        if (requestCode == CartOrderActivity2.RESULT_MANAGE_ADDRESS) {

            if (R.id.express == radioGroup.getCheckedRadioButtonId()) {
                if (expressFragment != null) {
                    expressFragment.onActivityResult(requestCode, resultCode, data);

                }
            }


            if (R.id.shopSend == radioGroup.getCheckedRadioButtonId()) {
                if (expressByStoreFragment != null) {
                    expressByStoreFragment.onActivityResult(requestCode, resultCode, data);
                }
            }

        }

    }

    /**
     * Delivery mode adds no discount of its own to the order total.
     */
    @Override
    public long discountAmount() {
        return 0;
    }
}
