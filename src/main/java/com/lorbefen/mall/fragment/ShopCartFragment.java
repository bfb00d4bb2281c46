/*
 * Shopping cart screen that reloads the cart from MKCartCenter on every resume, lists the items
 * through a CartGoodAdapter sharing this fragment's list, and runs in one of two modes switched by
 * the title bar's right button. In pay mode the right text is "编辑": selected items feed a running
 * total and checkout. In delete mode the right text is "完成": selected items are removed after a
 * confirm dialog. The current mode is read back from the title bar and pay button texts rather
 * than kept in a field, while two flags remember each mode's all-select state. Selection changes
 * made inside the list reach this fragment as EventBus events, which recompute the total and sync
 * the all-select box.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.uikit.component.IconFontTextView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.adapter.CartGoodAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.CartDeleteGoodEvent;
import com.lorbefen.mall.event.CartDeleteSelectEvent;
import com.lorbefen.mall.event.CartRefreshEvent;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopCartFragment extends BaseFragment{

    public static String TAG = ShopCartFragment.class.getName();
    private ListView cartListView;
    private LinearLayout nullLayout;
    private RelativeLayout cartLayout;
    private TitleBar titleBar;
    private IconFontTextView allSelect;
    private CartGoodAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, and each change must be followed by notifyDataSetChanged for the list
     * view to match.
     */
    private List<MKCartItem> cartList = new ArrayList<MKCartItem>();
    /**
     * All-select state for pay mode; delete mode keeps its own flag below, so switching modes can
     * restore the box each mode last showed.
     */
    private boolean isPayAllSelect = false;
    private boolean isDeleteAllSelect = false;
    /**
     * Rebuilt from zero on every calcSumMoney call as the integer sum of price times quantity over
     * cart-selected items only.
     */
    private int sumMoney = 0;

    private RelativeLayout payLayout;
    private TextView goPay;
    private TextView sumMoneyText;
    private LinearLayout all_select_layout;

    /**
     * Looked up in the hosting activity's view hierarchy, not the fragment's, because the badge
     * sits outside this fragment's layout.
     */
    private TextView topNum;//购物车数量

    /**
     * Built once in initDialog and shown from the pay button, a list long press and
     * CartDeleteGoodEvent.
     */
    private Dialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before initListener attaches listeners to them, and before
        // registering for events whose handlers touch those views.
        initView();
        initListener();
        // Registration here is undone in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    /**
     * @Description：初始化UI
     *
     * @return：void
     */
    private void initView(){
        cartListView = (ListView) getView().findViewById(R.id.cart_list_view);
        nullLayout = (LinearLayout) getView().findViewById(R.id.cart_null);

        all_select_layout = (LinearLayout) getView().findViewById(R.id.all_select_layout);
        cartLayout = (RelativeLayout) getView().findViewById(R.id.shop_cart_layout);
        titleBar = (TitleBar) getView().findViewById(R.id.cart_title);
        allSelect = (IconFontTextView) getView().findViewById(R.id.cart_all_select);

        payLayout = (RelativeLayout) getView().findViewById(R.id.cart_pay_layout);
        goPay = (TextView) getView().findViewById(R.id.shop_cart_go_pay);
        sumMoneyText = (TextView) getView().findViewById(R.id.shop_cart_sum_money);

        topNum = (TextView) getActivity().findViewById(R.id.cart_top_num);

        // The adapter gets the live cartList, not a copy, so item flags set here are what it
        // renders.
        adapter = new CartGoodAdapter(getActivity(), cartList);
        cartListView.setAdapter(adapter);

        initDialog();
    }

    /**
     * @Description：初始化监听器
     *
     * @return：void
     */
    private void initListener(){
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // "编辑" means the screen is still in pay mode, so this click switches to delete
                // mode; the else branch switches back.
                if(TextUtils.equals("编辑", titleBar.getRightText())){
                    titleBar.setRightText("完成");
                    adapter.notifyDataSetChanged();

                    sumMoneyText.setVisibility(View.GONE);
                    goPay.setBackgroundResource(R.drawable.shape_border_red);
                    goPay.setText("删除");
                    goPay.setTextColor(getResources().getColor(R.color.themeColor));

                    //编辑的时候重置状态
                    for (MKCartItem cartItem : cartList) {
                        cartItem.setDeleteEdit(true);
                    }

                    // The box is redrawn from the delete-mode flag so pay-mode all-select is not
                    // carried over into delete mode.
                    if(isDeleteAllSelect){
                        allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                        allSelect.setText(getString(R.string.iconFontChecked));
                    }else{
                        allSelect.setBackgroundResource(R.drawable.unselect);
                        allSelect.setText("");
                    }

                }else{
                    //点击完成，刷新adapter
                    titleBar.setRightText("编辑");
                    adapter.notifyDataSetChanged();

                    sumMoneyText.setVisibility(View.VISIBLE);
                    goPay.setBackgroundResource(R.drawable.shape_ring_full_red);
                    goPay.setText("去结算");
                    goPay.setTextColor(getResources().getColor(R.color.white));

                    //完成的时候重置状态
                    for (MKCartItem cartItem : cartList) {
                        cartItem.setDeleteEdit(false);
                    }

                    // Returning to pay mode restores the box from the pay-mode flag, which delete
                    // mode never changed.
                    if(isPayAllSelect){
                        allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                        allSelect.setText(getString(R.string.iconFontChecked));
                    }else{
                        allSelect.setBackgroundResource(R.drawable.unselect);
                        allSelect.setText("");
                    }
                }
            }
        });

        all_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same box toggles a different flag and a different per-item selection
                // depending on the mode.
                if(TextUtils.equals("编辑", titleBar.getRightText())){
                    //支付模式下
                    if(isPayAllSelect){
                        isPayAllSelect = false;
                        allSelect.setBackgroundResource(R.drawable.unselect);
                        allSelect.setText("");
                    }else{
                        isPayAllSelect = true;
                        allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                        allSelect.setText(getString(R.string.iconFontChecked));
                    }
                    for (MKCartItem cartItem : cartList) {
                        cartItem.setCartSelect(isPayAllSelect);
                    }

                    // Only pay-mode selection affects the total, so only this branch recomputes
                    // it.
                    calcSumMoney();
                }else {
                    //删除模式下
                    if(isDeleteAllSelect){
                        isDeleteAllSelect = false;
                        allSelect.setBackgroundResource(R.drawable.unselect);
                        allSelect.setText("");
                    }else{
                        isDeleteAllSelect = true;
                        allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
                        allSelect.setText(getString(R.string.iconFontChecked));
                    }
                    for (MKCartItem cartItem : cartList) {
                        cartItem.setDeleteSelect(isDeleteAllSelect);
                    }
                }

                // One refresh covers both branches, since each changed flags on every item.
                adapter.notifyDataSetChanged();
            }
        });



        goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text tells the mode; any text other than "去结算" means delete mode.
                if(!TextUtils.equals("去结算", goPay.getText().toString())){
                    //删除
                    for (MKCartItem cartItem : cartList) {
                        // The dialog opens on the first delete-selected item found; the toast is
                        // reached only when no item is selected.
                        if(cartItem.isDeleteSelect()){
                            deleteDialog.show();
                            return;
                        }
                    }
                    UIUtil.toast(getActivity(), "您还没有选择需要删除的商品哦");
                    return;
                }

                ArrayList<MKCartItem> selectCart = new ArrayList<MKCartItem>();
                // Only cart-selected items are collected and sent to the order screen; the cart
                // itself is not changed here.
                for (MKCartItem cartItem : cartList) {
                    if(cartItem.isCartSelect()){
                        selectCart.add(cartItem);
                    }
                }

                if(selectCart.size() == 0){
                    UIUtil.toast(getActivity(), "您还没有选择商品哦");
                }else {
                    Intent intent = new Intent(getActivity(), CartOrderActivity2.class);
                    intent.putExtra("cart_items", selectCart);
                    intent.putExtra("from_shop_cart", true);
                    intent.putExtra("source_type", 1);
                    startActivity(intent);
                }

            }
        });


        cartListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press opens the delete dialog only in delete mode, and returns true to
                // consume the press in either mode.
                if(TextUtils.equals("删除", goPay.getText().toString())){
                    deleteDialog.show();
                }

                return true;
            }
        });


    }

    /**
     * @Description: 获取购物车列表
     *
     * @return：void
     */
    public void initData(){
        showLoading(false);
        MKCartCenter.getCartList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                // The list is cleared only on success, so after a failure the old items stay in
                // memory while the empty view is shown.
                cartList.clear();
                MKCartResponse mkCartResponse = (MKCartResponse) mkBaseObject;
                // A zero total count takes the empty branch without reading the item list;
                // otherwise the items are copied in, the list shown, and the total and badge
                // rebuilt.
                if(mkCartResponse.getData().getTotal_count() != 0){
                    for (MKCartItem mkCartItem : mkCartResponse.getData().getCart_item_list()) {
                        cartList.add(mkCartItem);
                    }
                    adapter.notifyDataSetChanged();
                    showCartList(true);
                    calcSumMoney();
                }else{
                    showCartList(false);
                }

            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
                // Failure and error both fall back to the empty view.
                showCartList(false);
            }

            @Override
            public void onError() {
                hideLoading();
                showCartList(false);
            }
        });
    }

    /**
     * Raised after an item's selection changes; the total is recomputed and the pay-mode box set
     * to match the items.
     */
    public void onEventMainThread(CartRefreshEvent event){
        if(event.isRefresh){
            calcSumMoney();
            setPayAllSelect();
        }
    }


    /**
     * The box is checked only when every item is cart-selected; the first unselected item clears
     * the flag and returns early.
     */
    private void setPayAllSelect(){
        for (MKCartItem cartItem : cartList) {
            if(!cartItem.isCartSelect()){
                isPayAllSelect = false;
                allSelect.setBackgroundResource(R.drawable.unselect);
                allSelect.setText("");
                return;
            }
        }

        isPayAllSelect = true;
        allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
        allSelect.setText(getString(R.string.iconFontChecked));
    }

    /**
     * Delete-mode counterpart of setPayAllSelect, checking each item's delete selection instead.
     */
    public void onEventMainThread(CartDeleteSelectEvent event){
        if(event.isDelete){
            for (MKCartItem cartItem : cartList) {
                if(!cartItem.isDeleteSelect()){
                    isDeleteAllSelect = false;
                    allSelect.setBackgroundResource(R.drawable.unselect);
                    allSelect.setText("");
                    return;
                }
            }

            isDeleteAllSelect = true;
            allSelect.setBackgroundColor(getResources().getColor(R.color.transparent));
            allSelect.setText(getString(R.string.iconFontChecked));
        }
    }

    /**
     * Lets the list ask for the same confirm dialog as the pay button.
     */
    public void onEventMainThread(CartDeleteGoodEvent event){
        if(event.isDelete){
            deleteDialog.show();
        }
    }


    private void initDialog(){

        // The null check keeps the dialog from being rebuilt if this runs again.
        if(deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            TextView title = (TextView) view.findViewById(R.id.pay_type_label);
            title.setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            // Buttons are looked up after setContentView, since the dialog can only find views
            // inside its content.
            Button buttonOne = (Button) deleteDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteDialog.findViewById(R.id.method_two);

            // The first button only closes the dialog and leaves the cart as it is.
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The uids of delete-selected items are gathered and passed to removeCart as
                    // an array in list order.
                    List<String> cart_item_uid_list = new ArrayList<String>();
                    for (MKCartItem cartItem : cartList) {
                        if(cartItem.isDeleteSelect()){
                            cart_item_uid_list.add(cartItem.getCart_item_uid());
                        }
                    }

                    MKCartCenter.removeCart(cart_item_uid_list.toArray(new String[cart_item_uid_list.size()]), new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                            // An iterator is used so items can be removed while walking the list;
                            // removing inside a for-each loop would throw
                            // ConcurrentModificationException.
                            Iterator<MKCartItem> iterator = cartList.iterator();
                            while (iterator.hasNext()) {
                                MKCartItem cartItem = iterator.next();
                                if(cartItem.isDeleteSelect()){
                                    iterator.remove();
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // When nothing is left, both flags and the box are reset and the edit
                            // button hidden; showCartList(false) also clears the badge, so
                            // calcSumMoney is not needed here.
                            if(cartList.size() == 0){
                                showCartList(false);
                                isPayAllSelect = false;
                                isDeleteAllSelect = false;
                                titleBar.hideRight();
                                allSelect.setBackgroundResource(R.drawable.unselect);
                                allSelect.setText("");
                            }else{
                                showCartList(true);
                                // Otherwise the total and badge are rebuilt from the remaining
                                // items.
                                calcSumMoney();
                            }
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {
                            // On failure or error the dialog closes and the local list is left
                            // unchanged.
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            deleteDialog.dismiss();
                        }
                    });

                }
            });
        }
    }

    /**
     * The total counts only cart-selected items, but the badge counts the quantity of every item;
     * for example A priced "100" with quantity 2 and selected plus unselected B priced "50" with
     * quantity 1 gives sumMoney 200 and cartNum 3.
     */
    private void calcSumMoney(){
        sumMoney = 0;
        int cartNum = 0;
        for (MKCartItem cartItem : cartList) {
            if(cartItem.isCartSelect()){
                sumMoney += NumberUtil.strToInt(cartItem.getWireless_price()) * cartItem.getNumber();
            }
            cartNum += cartItem.getNumber();
        }

        // The integer total is turned into display text by NumberUtil.getFormatPrice.
        sumMoneyText.setText("合计：￥"+ NumberUtil.getFormatPrice(sumMoney));

        // The count is saved through DataUtil and the badge hidden when it is below 1.
        DataUtil.setCartNum(getActivity(), cartNum);
        if(cartNum < 1 ){
            topNum.setVisibility(View.GONE);
        }else{
            topNum.setVisibility(View.VISIBLE);
            topNum.setText(String.valueOf(cartNum));
        }

    }

    /**
     * Switches between the list with its pay bar and the empty view, also toggling the title bar's
     * edit button.
     */
    private void showCartList(boolean isShow){
        if(isShow){
            nullLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            titleBar.showRight();
        }else{
            nullLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            titleBar.hideRight();
            // The empty view also hides the badge and sets the saved count to zero.
            topNum.setVisibility(View.GONE);
            DataUtil.setCartNum(null, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both all-select flags and the box are reset before each reload, so selection shown by
        // the box does not survive leaving and returning.
        isDeleteAllSelect = false;
        isPayAllSelect = false;
        allSelect.setBackgroundResource(R.drawable.unselect);
        allSelect.setText("");
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated so events stop reaching views that are
        // gone.
        EventBus.getDefault().unregister(this);
    }


}
