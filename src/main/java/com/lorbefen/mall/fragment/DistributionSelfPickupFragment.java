/*
 * Collects the self-pickup details for an order: the pickup person's name and phone, a pickup
 * date, and the store to collect from. With JUST_SHOW false the fields are editable, and the store
 * is picked in StoreListActivity and comes back through onActivityResult. With JUST_SHOW true, the
 * store and consignee saved in the arguments are only displayed. processMKOrder validates the
 * inputs and writes the consignee, store uid and pickup time into the order. The store field is
 * filled only by the store-list result, so submission depends on that round trip having finished.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.StoreListActivity;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DistributionSelfPickupFragment extends CartOrderFragment {


    @ViewInject(R.id.time)
    private TextView time;
    /**
     * Last date picked in the dialog, fixed at the end of that day; the submitted pickup time
     * comes from the time label, not from this field.
     */
    private GregorianCalendar pickTime;
    @ViewInject(R.id.pickupName)
    private EditText pickupName;
    @ViewInject(R.id.pickupPhone)
    private EditText pickupPhone;
    @ViewInject(R.id.addSellerShop)
    private TextView addSellerShop;
    @ViewInject(R.id.sellerShopAddress)
    private TextView sellerShopAddress;
    @ViewInject(R.id.sellerShopPhone)
    private TextView sellerShopPhone;
    @ViewInject(R.id.sellerShopName)
    private TextView sellerShopName;
    @ViewInject(R.id.seller_shop_layout)
    private LinearLayout seller_shop_layout;
    /**
     * Set only from the store-list result; it stays null until a store is chosen, and
     * processMKOrder rejects the order while it is null.
     */
    private MKStore store;
    private long seller_id;

    /**
     * Shared with DistributionModeFragment, which also forwards results carrying this code to the
     * self-pickup child.
     */
    public static final int REQUEST_CODE_CHOOSE_SHOP = 548;

    public static DistributionSelfPickupFragment newInstance(long seller_id) {
        // Editable form: no saved store or consignee, and JUST_SHOW false.
        return newInstance(null, seller_id, null, false);
    }

    public static DistributionSelfPickupFragment newInstance(MKConsignee consignee,
                                                             long seller_id, MKOrder.OrderStore store, boolean justShow) {
        Bundle args = new Bundle();
        args.putSerializable("store", store);
        args.putSerializable("consignee", consignee);
        args.putBoolean("JUST_SHOW", justShow);
        args.putLong("SELLER_ID", seller_id);
        DistributionSelfPickupFragment fragment = new DistributionSelfPickupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_cart_order_distribution_self_pickup;
    }

    @Override
    protected void initView() {

        // The two modes never mix: editable mode wires up listeners only, and display mode only
        // fills views from the arguments.
        boolean justShow = getArguments().getBoolean("JUST_SHOW");
        if (!justShow) {
            initListener();
        } else {
            MKOrder.OrderStore store = (MKOrder.OrderStore) getArguments().getSerializable("store");
            MKConsignee consignee = (MKConsignee) getArguments().getSerializable("consignee");
            showStoreDetail(store);
            showConsigneeDetail(consignee);
        }
    }

    /**
     * Reads the consignee's getters directly, so display mode needs a consignee in the arguments.
     * The pickup-code row and its divider are shown or hidden together, and both are hidden when
     * the code is null or empty.
     */
    private void showConsigneeDetail(MKConsignee consignee) {

        pickupName.setText(consignee.getConsignee());
        pickupPhone.setText(consignee.getMobile());
        time.setText(consignee.getPickup_time());
        String pickup_code = consignee.getPickup_code();
        TextView tvPickupCode = (TextView) contentView.findViewById(R.id.pickupCode);
        tvPickupCode.setText(pickup_code);
        contentView.findViewById(R.id.pickupCodeLay).setVisibility(TextUtils.isEmpty(pickup_code)?View.GONE:View.VISIBLE);
        contentView.findViewById(R.id.pickupCodeLayDivider).setVisibility(!TextUtils.isEmpty(pickup_code)?View.VISIBLE:View.GONE);
    }

    private void initListener() {

        seller_id = getArguments().getLong("SELLER_ID");

        // One listener serves both the chosen-store card and the add-store link, so tapping either
        // one opens the store list again.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StoreListActivity.class);
                intent.putExtra("FOR_RESULT", true);
                intent.putExtra("SELLER_ID", seller_id);
                // Started from the fragment, so the result comes back with
                // REQUEST_CODE_CHOOSE_SHOP.
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_SHOP);
            }
        };

        seller_shop_layout.setOnClickListener(listener);
        addSellerShop.setOnClickListener(listener);


        //选择时间
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar now = Calendar.getInstance();

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The chosen date is set to 23:59:59, so any time on the current day
                        // counts as not before now. For example, at 10:00 on the 5th, picking the
                        // 5th gives 23:59:59 on the 5th and is accepted, while picking the 4th is
                        // rejected.
                        pickTime = new GregorianCalendar(year, monthOfYear, dayOfMonth, 23, 59, 59);
                        if (pickTime.before(now)) {
                            UIUtil.toast(activity, "提货时间不能早于当前时间");
                            // A rejected date resets the label to today; Calendar months start at
                            // 0, hence the +1, so March shows as 3.
                            time.setText((now.get(Calendar.YEAR)) + "年" +
                                    (now.get(Calendar.MONTH) + 1) + "月" +
                                    (now.get(Calendar.DAY_OF_MONTH)) + "日");
                        } else {
                            time.setText(
                                    (pickTime.get(Calendar.YEAR)) + "年" +
                                            (pickTime.get(Calendar.MONTH) + 1) + "月" +
                                            (pickTime.get(Calendar.DAY_OF_MONTH)) + "日");
                        }
                    }
                };

                // The dialog opens on today's date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, listener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // The label starts at today, so a pickup time is set even if the user never opens the
        // picker.
        Calendar today = Calendar.getInstance();
        time.setText((today.get(Calendar.YEAR)) + "年" +
                (today.get(Calendar.MONTH) + 1) + "月" +
                (today.get(Calendar.DAY_OF_MONTH)) + "日");

        ((CartOrderActivity2) activity).initData(null);
    }

    /**
     * Overload for the store snapshot saved in an order (display mode); it shows the same card as
     * the MKStore version but uses that type's getter names.
     */
    void showStoreDetail(MKOrder.OrderStore store) {
        addSellerShop.setVisibility(View.GONE);
        seller_shop_layout.setVisibility(View.VISIBLE);

        sellerShopName.setText(store.getStore_name());
        sellerShopPhone.setText(store.getStore_mobile());
        sellerShopAddress.setText(store.getStore_address());
    }

    /**
     * Overload for a store returned from the store list.
     */
    void showStoreDetail(MKStore store) {
        addSellerShop.setVisibility(View.GONE);
        seller_shop_layout.setVisibility(View.VISIBLE);

        sellerShopName.setText(store.getStore_name());
        sellerShopPhone.setText(store.getPhone());
        sellerShopAddress.setText(store.getAddress());
    }

    @Override
    public MKOrder processMKOrder(MKOrder mkOrder) throws AddOrderIllegalArgumentException {
        //consignee
        //  pickup_time
        //store_uid
        String name = pickupName.getText().toString();
        // Checks run in order (name, phone, store), so the user sees only the first missing or
        // invalid field.
        if (TextUtils.isEmpty(name)) {
            throw new AddOrderIllegalArgumentException("请输入提货人姓名");
        }
        String phone = pickupPhone.getText().toString();
        // The phone must pass NumberUtil.matchPhone, not just be non-empty.
        if (!NumberUtil.matchPhone(phone)) {
            throw new AddOrderIllegalArgumentException("请输入正确的电话号码");
        }

        if (store == null) {
            throw new AddOrderIllegalArgumentException("请选择自提门店");
        }

        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee(name);
        consignee.setMobile(phone);
        mkOrder.setConsignee(consignee);
        mkOrder.setStore_uid(store.getStore_uid());
        // The pickup time is the label's formatted text, year 年 month 月 day 日, and not a
        // timestamp.
        mkOrder.setPickup_time(time.getText().toString());

        return mkOrder;

    }

    @Override
    public void update(MKSettlementResponse settlementResponse) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes leave the current store and its display as
        // they are.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_SHOP) {
            store = (MKStore) data.getSerializableExtra("RESULT_STORE");
            // A missing store extra clears the selection back to the add-store link, and store
            // stays null, so submission asks for a store again.
            if (store != null) {
                showStoreDetail(store);
            } else {
                addSellerShop.setVisibility(View.VISIBLE);
                seller_shop_layout.setVisibility(View.GONE);
            }
        }
    }
}
